// Stand-in for the SIP stack's InCallMediaControl (the in-call audio settings page; no audio here).
package com.normetix.ui.incall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.service.SipService;

/** Two switches, microphone mute and speaker, that act on the bound SipService. */
public class InCallMediaControl extends Activity implements CompoundButton.OnCheckedChangeListener {

	private ISipService service;
	private CheckBox mute;
	private CheckBox speaker;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			try {
				MediaState state = service == null ? null : service.getCurrentMediaState();
				if (state != null) {
					mute.setChecked(state.isMicrophoneMute);
					speaker.setChecked(state.isSpeakerphoneOn);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mute = new CheckBox(this);
		mute.setText("静音");
		speaker = new CheckBox(this);
		speaker.setText("扬声器");
		root.addView(mute);
		root.addView(speaker);
		setContentView(root);
		bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
		mute.setOnCheckedChangeListener(this);
		speaker.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (service == null) {
			return;
		}
		try {
			if (button == mute) {
				service.setMicrophoneMute(checked);
			} else {
				service.setSpeakerphoneOn(checked);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}
}
