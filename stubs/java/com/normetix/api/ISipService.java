// Stand-in for the SIP stack's ISipService (the interface of the bound SipService).
package com.normetix.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.normetix.models.TalkingCallInfo;

/** What a bound client asks of com.normetix.service.SipService. */
public interface ISipService {

	/** The binder SipService hands out; clients in this process get it back as the interface. */
	abstract class Stub extends Binder implements ISipService {
		/**
		 * A binder that does not implement ISipService itself, such as one handed back from
		 * another process, gives null here, unlike an AIDL-generated asInterface, which wraps such
		 * a binder in a proxy that forwards the calls.
		 */
		public static ISipService asInterface(IBinder binder) {
			return binder instanceof ISipService ? (ISipService) binder : null;
		}
	}

	/** Registers the account that SipAccountManager stored, as the IM server asks. */
	void registrationFromIM() throws RemoteException;

	/** Calls the user with that id; callType 2 is a telephone booth call, 0 a meeting call. */
	void makeCallWithCallTypePrice(String callee, int accountId, int price, int freeTime, int callType)
			throws RemoteException;

	void answer(int callId, int statusCode) throws RemoteException;

	void hangup(int callId, int statusCode) throws RemoteException;

	void hold(int callId) throws RemoteException;

	void reinvite(int callId, boolean unhold) throws RemoteException;

	void startRecording(int callId, int way) throws RemoteException;

	void stopRecording(int callId) throws RemoteException;

	SipCallSession[] getCalls() throws RemoteException;

	SipCallSession getCallInfo(int callId) throws RemoteException;

	MediaState getCurrentMediaState() throws RemoteException;

	void setMicrophoneMute(boolean on) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	void setBluetoothOn(boolean on) throws RemoteException;

	/** Starts waiting for a meeting (random voice match) call. */
	void startMeetingCall() throws RemoteException;

	boolean isMeeting() throws RemoteException;

	TalkingCallInfo getMyTalkingCallInfo() throws RemoteException;

	void setTalkingCallInfoMsgState(int msgState) throws RemoteException;

	void setIsLove(boolean isLove) throws RemoteException;

	void setIsHate(boolean isHate) throws RemoteException;

	void setIsOpenSpreaker(boolean isOpen) throws RemoteException;

	void showSmallCallView(int type) throws RemoteException;

	void hideSmallCallView() throws RemoteException;

	/** The floating call window's position on screen: x, y. */
	int[] getSmallViewPosition() throws RemoteException;
}
