// Stand-in for the wheel widget library's AbstractWheelTextAdapter (text items for WheelView).
package com.elmetec.view.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each item's text in a view made from the item layout (a plain TextView when the layout is
 * 0), in the TextView with the item text id (the whole item view when that id is 0). The current
 * item's text is maxsize sp, the others minsize sp.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	protected int currentItem;
	protected int maxsize;
	protected int minsize;

	private final ArrayList<View> textViews = new ArrayList<View>();
	private final ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
			int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.currentItem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The text views this adapter has filled so far. */
	public ArrayList<View> getTestViews() {
		return textViews;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = convertView != null ? convertView : newItemView(parent);
		TextView text = textView(view);
		text.setText(getItemText(index));
		text.setTextSize(index == currentItem ? maxsize : minsize);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newItemView(parent);
		textView(view).setText("");
		return view;
	}

	private View newItemView(ViewGroup parent) {
		View view = itemResourceId == 0 ? new TextView(context) : inflater.inflate(itemResourceId, parent, false);
		textViews.add(textView(view));
		return view;
	}

	private TextView textView(View view) {
		return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are stored but never notified in this stub; the wheel library's adapter base
		// calls them through notifyDataChangedEvent.
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
