// Stand-in for the SIP stack's account store (the provider behind SipProfile.ACCOUNT_URI).
package com.normetix.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Keeps the SIP accounts in memory, one row per insert, with an "id" column. */
public class SipAccountProvider extends ContentProvider {

	private final List<ContentValues> accounts = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		long id = accounts.size() + 1;
		row.put("id", id);
		accounts.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	/** All accounts, oldest first; the columns are those of the first account. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (accounts.isEmpty()) {
			return new MatrixCursor(new String[] {"id"});
		}
		String[] columns = accounts.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : accounts) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
