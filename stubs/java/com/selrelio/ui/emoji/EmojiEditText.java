// Stand-in for the emoji library's EmojiEditText (an EditText that shows face codes as images).
package com.selrelio.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** Shows every face code typed, pasted or set in it as the face image. */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		this(context, null);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Faces.addSpans(getContext(), s, (int) (getTextSize() * 1.3f));
			}
		});
	}
}
