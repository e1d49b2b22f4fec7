// Stand-in for the SIP stack's IOnCallActionTrigger (what the in-call pages ask of their activity).
package com.normetix.ui.incall;

import com.evvozo.driftbottle.model.User;
import com.normetix.api.SipCallSession;

public interface IOnCallActionTrigger {

	/**
	 * An action on a call: 1 or 4 hang up, 2 answer, 3 reject, 5/6 mute on/off, 7/8 bluetooth
	 * on/off, 9/10 speaker on/off, 12 toggle hold, 13 media settings, 17/18 start/stop recording.
	 */
	void onTrigger(int whichAction, SipCallSession call);

	void onDisplayVideo(boolean show);

	SipCallSession getNowCallSession();

	void setIsMeeting(boolean isMeeting);

	void setLove(boolean isLove);

	void setHate(boolean isHate);

	void setShowMsgState(int msgState);

	void setTargetUserInfo(User user);

	void closeView();

	void finishAllCall();

	void restartMeeting();

	void quitActivityWithAmin();
}
