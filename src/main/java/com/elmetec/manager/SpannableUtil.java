/*
 * Wraps a string in a SpannableString coloured from a colour resource, either over the whole text
 * or over a start to end range.
 */
package com.elmetec.manager;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableUtil {

	public static SpannableString buildStringWithColor(Context context,
													   String str, int color) {

		// A null str throws here, before any span is made.
		return buildStringWithColor(context, str, color, 0, str.length());
	}

	public static SpannableString buildStringWithColor(Context context,
													   String str, int color, int start, int end) {

		SpannableString sp = new SpannableString(str);
		// The span is exclusive-inclusive, so text later inserted at end also takes the colour.
		sp.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(color)),
				start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;

	}
}
