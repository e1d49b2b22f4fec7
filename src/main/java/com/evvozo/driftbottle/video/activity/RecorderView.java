/*
 * A plain SurfaceView subclass whose two-argument constructor lets a layout inflate it with its
 * XML attributes.
 */
package com.evvozo.driftbottle.video.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The preview surface of MyFFmpegRecorderActivity (which records nothing through it yet).
 */
public class RecorderView extends SurfaceView {

	public RecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
