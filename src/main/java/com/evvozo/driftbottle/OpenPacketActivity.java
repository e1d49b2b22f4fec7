/*
 * Activity that only shows the activity_open_packet layout and has no behaviour of its own.
 */
package com.evvozo.driftbottle;

import android.app.Activity;
import android.os.Bundle;

public class OpenPacketActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_open_packet);
		super.onCreate(savedInstanceState);
	}
}
