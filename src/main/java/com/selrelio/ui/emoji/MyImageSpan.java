/*
 * Wraps a Drawable as a text ImageSpan with a caller-chosen vertical alignment and makes it
 * cloneable.
 */
package com.selrelio.ui.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan implements Cloneable {

    public MyImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    protected MyImageSpan clone() throws CloneNotSupportedException {
        // Succeeds because the class implements Cloneable; the copy is shallow, so it shares the
        // same Drawable.
        MyImageSpan mis = (MyImageSpan) super.clone();
        return mis;
    }
}
