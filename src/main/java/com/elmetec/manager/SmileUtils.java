/*
 * Replaces each face code of the form "f_static_" plus three digits in a text with its drawable,
 * found by reflection on com.selrelio.gifface.R.drawable and shown as a MyImageSpan at a fixed
 * 20dp square. A code with no matching drawable is left as plain text, and null text gives an
 * empty Spannable.
 */
package com.elmetec.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.selrelio.ui.emoji.MyImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字: a face travels in text as its drawable name, "f_static_012" for
 * com.selrelio.gifface.R.drawable.f_static_012, as the emoji keyboard types it. getSmiledText
 * shows each such code as its image.
 */
public class SmileUtils {

	/**
	 * Exactly three digits are required, so a longer run matches only its first three.
	 */
	private static final Pattern FACE = Pattern.compile("f_static_\\d{3}");

	public static Spannable getSmiledText(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher m = FACE.matcher(spannable);
		// The size is converted once per call so that every face in the text gets the same bounds.
		int size = MoMaUtil.dip2px(context, 20);
		while (m.find()) {
			try {
				// The matched text is the field name, so the code itself is the resource id lookup
				// and no table is needed.
				int res = com.selrelio.gifface.R.drawable.class.getField(m.group()).getInt(null);
				Drawable face = context.getResources().getDrawable(res);
				face.setBounds(0, 0, size, size);
				// Exclusive bounds keep text typed right next to the face from joining its span.
				spannable.setSpan(new MyImageSpan(face, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// not one of the faces, or its picture is missing: the code stays as text
			}
		}
		return spannable;
	}
}
