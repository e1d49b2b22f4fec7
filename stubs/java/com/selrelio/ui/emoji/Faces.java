// Stand-in for the emoji library's face table: the face images of com.selrelio.gifface.R and their codes in text.
package com.selrelio.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.selrelio.gifface.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A face stands in text as the name of its image, "f_static_000" to "f_static_106"; the keyboard
 * hands out that name and the text views show it as the image.
 */
class Faces {

	private static final Pattern CODE = Pattern.compile("f_static_\\d{3}");
	private static Map<String, Integer> faces;

	/** The face codes with their drawable ids, in order. */
	static synchronized Map<String, Integer> all() {
		if (faces == null) {
			List<String> names = new ArrayList<String>();
			for (Field field : R.drawable.class.getFields()) {
				if (CODE.matcher(field.getName()).matches()) {
					names.add(field.getName());
				}
			}
			Collections.sort(names);
			faces = new LinkedHashMap<String, Integer>();
			for (String name : names) {
				try {
					faces.put(name, R.drawable.class.getField(name).getInt(null));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return faces;
	}

	/** Shows each face code in the text that has no image yet as its image, size pixels high. */
	static void addSpans(Context context, Spannable text, int size) {
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Integer id = all().get(matcher.group());
			if (id == null || text.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length > 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new MyImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
