// Stand-in for the SIP stack's SipCallSession (the state of one call; no real SIP stack here).
package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/** One call as the stand-in SipService moves it through its states. */
public class SipCallSession implements Parcelable {

	/** Invite session states, in the order a call passes them. */
	public static class InvState {
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;
	}

	/** Media states of a call. */
	public static class MediaState {
		public static final int NONE = 0;
		public static final int ACTIVE = 1;
		public static final int LOCAL_HOLD = 2;
		public static final int REMOTE_HOLD = 3;
	}

	private int callId;
	private int callType;
	private String remoteContact;
	private boolean incoming;
	private int callState = InvState.NULL;
	private int mediaStatus = MediaState.NONE;
	private int lastStatusCode;
	private long callStart;
	private long connectStart;
	/** Wall-clock ms when confirmed, as the SIP server stamps it (kept by the stand-in's own session, not parcelled). */
	private long connectTime;
	private boolean recording;

	public SipCallSession(int callId, String remoteContact, boolean incoming, int callType) {
		this.callId = callId;
		this.remoteContact = remoteContact;
		this.incoming = incoming;
		this.callType = callType;
		callStart = SystemClock.elapsedRealtime();
	}

	protected SipCallSession(Parcel in) {
		callId = in.readInt();
		callType = in.readInt();
		remoteContact = in.readString();
		incoming = in.readInt() == 1;
		callState = in.readInt();
		mediaStatus = in.readInt();
		lastStatusCode = in.readInt();
		callStart = in.readLong();
		connectStart = in.readLong();
		recording = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callType);
		dest.writeString(remoteContact);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeInt(lastStatusCode);
		dest.writeLong(callStart);
		dest.writeLong(connectStart);
		dest.writeInt(recording ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SipCallSession> CREATOR = new Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};

	/** Moves the call to a state with the SIP status code that brought it there. */
	public void setCallState(int state, int statusCode) {
		callState = state;
		lastStatusCode = statusCode;
		if (state == InvState.CONFIRMED) {
			connectStart = SystemClock.elapsedRealtime();
			connectTime = System.currentTimeMillis();
			mediaStatus = MediaState.ACTIVE;
		} else if (state == InvState.DISCONNECTED) {
			mediaStatus = MediaState.NONE;
			recording = false;
		}
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public int getCallId() {
		return callId;
	}

	/** 2 for a telephone booth call, 0 for a meeting (random voice match) call. */
	public int getCallType() {
		return callType;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public int getCallState() {
		return callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	/** Elapsed-realtime milliseconds when the call was made or came in. */
	public long getCallStart() {
		return callStart;
	}

	/** Elapsed-realtime milliseconds when the call was confirmed; 0 before that. */
	public long getConnectStart() {
		return connectStart;
	}

	/** Wall-clock milliseconds when the call was confirmed; 0 before that. */
	public long getConnectTime() {
		return connectTime;
	}

	public boolean isBeforeConfirmed() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING;
	}

	public boolean isAfterEnded() {
		return callState == InvState.DISCONNECTED;
	}

	public boolean isLocalHeld() {
		return mediaStatus == MediaState.LOCAL_HOLD;
	}

	public boolean isRemoteHeld() {
		return mediaStatus == MediaState.REMOTE_HOLD;
	}

	public boolean canRecord() {
		return callState == InvState.CONFIRMED && !recording;
	}

	public boolean isRecording() {
		return recording;
	}
}
