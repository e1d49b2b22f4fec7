// Stand-in for the emoji library's EmojiTextView (a TextView that shows face codes as images).
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder faces = new SpannableStringBuilder(text);
		Faces.addSpans(getContext(), faces, (int) (getTextSize() * 1.3f));
		super.setText(faces, type == BufferType.EDITABLE ? type : BufferType.SPANNABLE);
	}
}
