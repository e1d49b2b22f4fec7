// Stand-in for the SIP stack's SipService (calls over SIP): moves calls through their states, no audio.
package com.normetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.elmetec.net.DataService;
import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.normetix.models.TalkingCallInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the account SipAccountManager stored and the calls of this device. An outgoing call goes
 * CALLING, then EARLY (ringing) after a second, then CONFIRMED when the far end picks up two seconds
 * later; {@link #receiveCall} is a call coming in from the network (INCOMING until answered; a
 * meeting match while meeting is connected a second later).
 * Hang-up ends a call as DISCONNECTED; a confirmed call that ends is first reported to the API
 * server (report). Each change is broadcast as CALL_CHANGED with the call as
 * "call_info"; audio routing changes as MEDIA_CHANGED; an incoming call also as
 * CALL_COMMING_WITH_INFO, and it opens the call screen.
 */
public class SipService extends Service {

	public static final String ACTION_CALL_CHANGED = "com.normetix.service.CALL_CHANGED";
	public static final String ACTION_MEDIA_CHANGED = "com.normetix.service.MEDIA_CHANGED";
	public static final String ACTION_CALL_COMMING_WITH_INFO = "com.normetix.service.CALL_COMMING_WITH_INFO";
	public static final String ACTION_INCALL = "com.bottle.phone.action.MYINCALL";

	private static final long RINGING_AFTER_MS = 1000;
	private static final long ANSWERED_AFTER_MS = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<SipCallSession> calls = new ArrayList<SipCallSession>();
	private final MediaState media = new MediaState();
	private TalkingCallInfo talkingInfo = new TalkingCallInfo();
	private SmallCallViewManager smallView;
	private int nextCallId = 1;
	private boolean meeting;
	/** The registered account's user name and SIP domain; null while none is registered. */
	private String userName;
	private String domain = "";

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.normetix.service.SIP_REGISTER_ACC_FROM_IM".equals(action)) {
				register();
			} else if ("com.normetix.service.SIP_UNREGISTER_ACC".equals(action)) {
				hangupAll();
				userName = null;
			} else if ("com.normetix.service.ACTION_SIP_FINISH_ALL_CALL".equals(action)) {
				hangupAll();
			} else if ("com.normetix.service.ACTION_SIP_START_MEETING_CALL".equals(action)) {
				startMeeting();
			} else if ("com.normetix.service.ACTION_SIP_STOP_MEETING_CALL".equals(action)) {
				meeting = false;
				if (liveCall() == null) {
					talkingInfo.setStateToFreedom();
					smallView.updateSmallViewUi(talkingInfo);
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		smallView = new SmallCallViewManager(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.normetix.service.SIP_REGISTER_ACC_FROM_IM");
		filter.addAction("com.normetix.service.SIP_UNREGISTER_ACC");
		filter.addAction("com.normetix.service.ACTION_SIP_FINISH_ALL_CALL");
		filter.addAction("com.normetix.service.ACTION_SIP_START_MEETING_CALL");
		filter.addAction("com.normetix.service.ACTION_SIP_STOP_MEETING_CALL");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		register();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		hangupAll();
		handler.removeCallbacksAndMessages(null);
		smallView.hideOutSideWindow();
		super.onDestroy();
	}

	public TalkingCallInfo getMyTalkingInfo() {
		return talkingInfo;
	}

	public boolean isMeeting() {
		return meeting;
	}

	/** The intent that opens the call screen (CallInOrOutActivity) on this call. */
	public static Intent buildCallUiIntent(Context context, SipCallSession call) {
		Intent intent = new Intent(ACTION_INCALL);
		intent.setPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (call != null) {
			intent.putExtra("call_info", TalkingCallInfo.initNewCall(call));
		}
		return intent;
	}

	/**
	 * A call from the user with id {@code from} reaches this device (callType 2: telephone booth,
	 * 0: meeting). Refused (false) when no account is registered or a call is going on.
	 */
	public boolean receiveCall(String from, int callType) {
		if (userName == null || liveCall() != null) {
			return false;
		}
		SipCallSession call = newCall(from, true, callType);
		call.setCallState(SipCallSession.InvState.INCOMING, 180);
		talkingInfo = TalkingCallInfo.initNewCall(call);
		changed(call);
		Intent comming = new Intent(ACTION_CALL_COMMING_WITH_INFO);
		comming.setPackage(getPackageName());
		comming.putExtra("call_info", call);
		sendBroadcast(comming);
		startActivity(buildCallUiIntent(this, call).putExtra("call_info", talkingInfo));
		if (callType == 0 && meeting) {
			// a match found while meeting is connected without an answer (the meeting screen has none)
			later(call, SipCallSession.InvState.INCOMING, SipCallSession.InvState.CONFIRMED, 200, RINGING_AFTER_MS);
		}
		return true;
	}

	/** Takes the newest account that SipAccountManager put in the account provider. */
	private void register() {
		Cursor cursor = getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToLast() && cursor.getColumnIndex("username") >= 0) {
			userName = cursor.getString(cursor.getColumnIndex("username"));
			String accId = cursor.getString(cursor.getColumnIndex("acc_id"));
			int at = accId == null ? -1 : accId.indexOf('@');
			domain = at < 0 ? "" : accId.substring(at + 1).replace(">", "");
		}
		cursor.close();
	}

	private void startMeeting() {
		meeting = true;
		if (liveCall() == null) {
			dropEndedCalls();
			talkingInfo = new TalkingCallInfo();
			talkingInfo.setSipAccState(TalkingCallInfo.SIP_ACC_STATE_MEETING);
			smallView.updateSmallViewUi(talkingInfo);
		}
	}

	private SipCallSession newCall(String user, boolean incoming, int callType) {
		dropEndedCalls();
		String contact = "<sip:" + SipUri.encodeUser(user) + "@" + domain + ">";
		SipCallSession call = new SipCallSession(nextCallId++, contact, incoming, callType);
		calls.add(call);
		return call;
	}

	private void dropEndedCalls() {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).isAfterEnded()) {
				calls.remove(i);
			}
		}
	}

	private SipCallSession liveCall() {
		for (SipCallSession call : calls) {
			if (!call.isAfterEnded()) {
				return call;
			}
		}
		return null;
	}

	private SipCallSession find(int callId) {
		for (SipCallSession call : calls) {
			if (call.getCallId() == callId) {
				return call;
			}
		}
		return null;
	}

	/** Moves the call on after a delay if it is still in the state it was in. */
	private void later(final SipCallSession call, final int from, final int to, final int statusCode, long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (call.getCallState() == from) {
					call.setCallState(to, statusCode);
					changed(call);
				}
			}
		}, delay);
	}

	private void hangup(SipCallSession call, int statusCode) {
		if (call == null || call.isAfterEnded()) {
			return;
		}
		if (statusCode == 0) {
			statusCode = call.getCallState() == SipCallSession.InvState.CONFIRMED ? 200 : 487;
		}
		boolean confirmed = call.getCallState() == SipCallSession.InvState.CONFIRMED;
		call.setCallState(SipCallSession.InvState.DISCONNECTED, statusCode);
		if (confirmed) {
			report(call);
		} else {
			changed(call);
		}
	}

	/**
	 * Tells the API server at the address the app is pointed at of a confirmed call that ends, as the
	 * SIP server does: caller, callee, call type, its start and end (elapsedRealtime ms) and the wall-clock time it
	 * was confirmed (connected, the server's time of the call, by which it reads the likes given in it). As the
	 * SIP server bills the call before it answers the hang-up, the end is told (changed) after that.
	 */
	private void report(final SipCallSession call) {
		String remote = SipUri.getDisplayedSimpleContact(call.getRemoteContact());
		final JSONObject p = new JSONObject();
		try {
			p.put("fromUserId", call.isIncoming() ? remote : userName).put("toUserId", call.isIncoming() ? userName : remote)
					.put("callType", call.getCallType()).put("start", call.getConnectStart()).put("end", SystemClock.elapsedRealtime())
					.put("connected", call.getConnectTime());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(DataService.URL_BASE + "sip/callEnded").openConnection();
					c.setDoOutput(true);
					c.getOutputStream().write(p.toString().getBytes("UTF-8"));
					c.getInputStream().close();
					c.disconnect();
				} catch (IOException e) {
					Log.w("SipService", "call report not sent", e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						changed(call);
					}
				});
			}
		}).start();
	}

	private void hangupAll() {
		for (SipCallSession call : new ArrayList<SipCallSession>(calls)) {
			hangup(call, 0);
		}
	}

	/** Tells the talking info, the floating window and the receivers that the call changed. */
	private void changed(SipCallSession call) {
		talkingInfo.setCallInfo(call);
		smallView.updateSmallViewUi(talkingInfo);
		Intent intent = new Intent(ACTION_CALL_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra("call_info", call);
		sendBroadcast(intent);
	}

	private void mediaChanged() {
		Intent intent = new Intent(ACTION_MEDIA_CHANGED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void registrationFromIM() {
			register();
		}

		@Override
		public void makeCallWithCallTypePrice(String callee, int accountId, int price, int freeTime, int callType) {
			if (liveCall() != null) {
				return;
			}
			SipCallSession call = newCall(callee, false, callType);
			talkingInfo = TalkingCallInfo.initNewCall(call);
			talkingInfo.setPrice(price);
			talkingInfo.setFreeTime(freeTime);
			if (userName == null) {
				// No registered account: the call fails at once.
				call.setCallState(SipCallSession.InvState.DISCONNECTED, 401);
				changed(call);
				return;
			}
			call.setCallState(SipCallSession.InvState.CALLING, 100);
			changed(call);
			later(call, SipCallSession.InvState.CALLING, SipCallSession.InvState.EARLY, 180, RINGING_AFTER_MS);
			later(call, SipCallSession.InvState.EARLY, SipCallSession.InvState.CONFIRMED, 200,
					RINGING_AFTER_MS + ANSWERED_AFTER_MS);
		}

		@Override
		public void answer(int callId, int statusCode) {
			SipCallSession call = find(callId);
			if (call == null || call.getCallState() != SipCallSession.InvState.INCOMING) {
				return;
			}
			if (statusCode >= 300) {
				SipService.this.hangup(call, statusCode);
			} else {
				call.setCallState(SipCallSession.InvState.CONFIRMED, 200);
				changed(call);
			}
		}

		@Override
		public void hangup(int callId, int statusCode) {
			SipService.this.hangup(find(callId), statusCode);
		}

		@Override
		public void hold(int callId) {
			setMedia(callId, SipCallSession.MediaState.LOCAL_HOLD);
		}

		@Override
		public void reinvite(int callId, boolean unhold) {
			if (unhold) {
				setMedia(callId, SipCallSession.MediaState.ACTIVE);
			}
		}

		private void setMedia(int callId, int mediaStatus) {
			SipCallSession call = find(callId);
			if (call != null && call.getCallState() == SipCallSession.InvState.CONFIRMED) {
				call.setMediaStatus(mediaStatus);
				changed(call);
			}
		}

		@Override
		public void startRecording(int callId, int way) {
			SipCallSession call = find(callId);
			if (call != null && call.canRecord()) {
				call.setRecording(true);
				changed(call);
			}
		}

		@Override
		public void stopRecording(int callId) {
			SipCallSession call = find(callId);
			if (call != null && call.isRecording()) {
				call.setRecording(false);
				changed(call);
			}
		}

		@Override
		public SipCallSession[] getCalls() {
			return calls.toArray(new SipCallSession[0]);
		}

		@Override
		public SipCallSession getCallInfo(int callId) {
			return find(callId);
		}

		@Override
		public MediaState getCurrentMediaState() {
			return media.copy();
		}

		@Override
		public void setMicrophoneMute(boolean on) {
			media.isMicrophoneMute = on;
			mediaChanged();
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			media.isSpeakerphoneOn = on;
			mediaChanged();
		}

		@Override
		public void setBluetoothOn(boolean on) {
			media.isBluetoothScoOn = on;
			mediaChanged();
		}

		@Override
		public void startMeetingCall() {
			startMeeting();
		}

		@Override
		public boolean isMeeting() {
			return meeting;
		}

		@Override
		public TalkingCallInfo getMyTalkingCallInfo() {
			return talkingInfo;
		}

		@Override
		public void setTalkingCallInfoMsgState(int msgState) {
			talkingInfo.setShowMsgState(msgState);
		}

		@Override
		public void setIsLove(boolean isLove) {
			talkingInfo.setIsLove(isLove);
		}

		/** The pages tell the server themselves (setLoveUser); the call keeps no dislike flag. */
		@Override
		public void setIsHate(boolean isHate) {
		}

		@Override
		public void setIsOpenSpreaker(boolean isOpen) {
			talkingInfo.setIsOpenSpacker(isOpen);
		}

		@Override
		public void showSmallCallView(int type) {
			smallView.showOutSideWindow();
		}

		@Override
		public void hideSmallCallView() {
			smallView.hideOutSideWindow();
		}

		@Override
		public int[] getSmallViewPosition() {
			return new int[] {smallView.getViewPositionX(), smallView.getViewPositionY()};
		}
	};
}
