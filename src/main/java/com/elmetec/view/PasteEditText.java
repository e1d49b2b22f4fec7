/*
 * Handles the paste menu item itself. It reads the first clip item, turns it into text with
 * coerceToText and splices the string over the current selection, or inserts it at the cursor when
 * nothing is selected. All other menu items go to EditText.
 */
package com.elmetec.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that pastes the clipboard as plain text at the cursor.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				// A selection end is -1 when there is no selection, so both ends are clamped to 0.
				// min and max order them because a selection can be made backwards.
				int start = Math.max(0, getSelectionStart());
				int end = Math.max(0, getSelectionEnd());
				getText().replace(Math.min(start, end), Math.max(start, end), text.toString());
			}
			// Returning true even with an empty clipboard marks the item as handled, so the
			// default paste never runs.
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
