/*
 * Holds the UI-facing state of one SIP call and can be passed between Android components as a
 * Parcelable. setCallInfo derives isTalking and sipAccState from the session's call state and call
 * type. setStateToFreedom resets every field to idle defaults. initNewCall builds a fresh instance
 * from a session. writeToParcel and the Parcel constructor must keep the same field order, because
 * each read consumes the next value written.
 */
package com.normetix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.normetix.api.SipCallSession;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.LogUtil;

public class TalkingCallInfo implements Parcelable {

	public static final String THIS_FILE = "TalkingCallInfo";

	/**
	 * 拨打电话中
	 */
	public static final int SIP_ACC_STATE_TEL_CALLING = 0;
	/**
	 * 匹配中
	 */
	public static final int SIP_ACC_STATE_MEETING = 1;
	/**
	 * 通话中
	 */
	public static final int SIP_ACC_STATE_TALKING = 2;
	/**
	 * 空闲中
	 */
	public static final int SIP_ACC_STATE_FREEDOM = 3;

	/**
	 * 匹配中显示的信息(一个替代一个)
	 */
	// 我在为你匹配大神，请稍后...
	public final static int CALL_SHOW_MSG_STATE_MEETING_1 = 0;
	// 再困您几分钟，很快就好...
	public static final int CALL_SHOW_MSG_STATE_MEETING_2 = 1;
	// 稍安勿躁，一会就匹配成功...
	public static final int CALL_SHOW_MSG_STATE_MEETING_3 = 2;

	/**
	 * 匹配完成后显示的消息(一个替代一个)
	 */
	public static final int CALL_SHOW_MSG_STATE_MEETING_I_LIKE_TA = 4;
	public static final int CALL_SHOW_MSG_STATE_MEETING_TA_LIKE_I = 5;
	//互相喜欢
	public static final int CALL_SHOW_MSG_STATE_MEETING_LIKE_EACHOTHER = 6;
	// 对方不喜欢你
	public static final int CALL_SHOW_MSG_STATE_MEETING_I_HATE_TA = 7;
	// 不显示
	public static final int CALL_SHOW_MSG_STATE_HIDE = 8;

	// 免费通话的倒计时
	public static final int CALL_SHOW_MSG_STATE_COUNTDOWN = 9;

	private boolean isTalking; // 是否在通话过程中
	private SipCallSession callInfo; //通话中信息

	private boolean isOpenSpacker = true; // 扬声器是否打开
	private boolean isLove = false; // 是否喜欢该用户
	private boolean isHide = false; // 是否隐身
	private int price = 0; // 通话价格
	private int freeTime = 0; // 免费时间

	/**
	 * Holds one of the CALL_SHOW_MSG_STATE_* values; setStateToFreedom and initNewCall both reset
	 * it to CALL_SHOW_MSG_STATE_HIDE.
	 */
	private int showMsgState = CALL_SHOW_MSG_STATE_HIDE;
	

	/**
	 * 添加当前sip账号的状态
	 */
	private int sipAccState;

	private User targetUserInfo;

	/**
	 * callInfo must not be null, since its state is read before anything else. The state set here
	 * is then recomputed by setCallInfo. For example, a CONFIRMED call of type 2 is first marked
	 * TEL_CALLING, then becomes TALKING. A DISCONNECTED call of type 2 ends with callInfo cleared
	 * to null.
	 */
	public static TalkingCallInfo initNewCall(SipCallSession callInfo) {
		TalkingCallInfo call = new TalkingCallInfo();
		if (callInfo.getCallState() != SipCallSession.InvState.DISCONNECTED) {// 如果没有挂断
			call.setIsTalking(true);
			// 呼叫类型 2: 电话, 0: 语音匹配
			if (callInfo.getCallType() == 2) {
				call.setSipAccState(SIP_ACC_STATE_TEL_CALLING);
			} else if (callInfo.getCallType() == 0) {
				call.setSipAccState(SIP_ACC_STATE_MEETING);
			}
		} else {
			call.setIsTalking(false);
			call.setSipAccState(SIP_ACC_STATE_FREEDOM);
		}

		// The setters after this restore the per-call defaults that setCallInfo may or may not
		// have reset.
		call.setCallInfo(callInfo);
		call.setIsLove(false);
		call.setIsOpenSpacker(true);
		call.setIsHide(false);
		call.setPrice(0);
		call.setFreeTime(0);
		call.setShowMsgState(CALL_SHOW_MSG_STATE_HIDE);
		return call;
	}

	/**
	 * Starts idle: not talking, account state FREEDOM, no session.
	 */
	public TalkingCallInfo() {
		super();
		isTalking = false;
		sipAccState = SIP_ACC_STATE_FREEDOM;
	}

	/**
	 * Booleans arrive as 1/0 ints, and the fields are read in exactly the order writeToParcel
	 * wrote them; reordering either side shifts every later value.
	 */
	protected TalkingCallInfo(Parcel in) {
		isTalking = in.readInt() == 1 ? true : false;
		callInfo = in.readParcelable(SipCallSession.class.getClassLoader());
		isOpenSpacker = in.readInt() == 1 ? true : false;
		isLove = in.readInt() == 1 ? true : false;
		isHide = in.readInt() == 1 ? true : false;
		price = in.readInt();
		freeTime = in.readInt();
		sipAccState = in.readInt();
		showMsgState = in.readInt();
		// The user is deserialized from the parcel, so the receiver gets its own instance.
		targetUserInfo = (User) in.readSerializable();
	}

	public static final Creator<TalkingCallInfo> CREATOR = new Creator<TalkingCallInfo>() {
		@Override
		public TalkingCallInfo createFromParcel(Parcel in) {
			return new TalkingCallInfo(in);
		}

		@Override
		public TalkingCallInfo[] newArray(int size) {
			return new TalkingCallInfo[size];
		}
	};

	public SipCallSession getCallInfo() {
		return callInfo;
	}

	/**
	 * Call type 2 is a phone call and 0 a voice match. A null session, or a disconnected phone
	 * call, wipes all state through setStateToFreedom. A disconnected match keeps the session but
	 * marks the account FREEDOM and not talking.
	 */
	public void setCallInfo(SipCallSession callInfo) {

		this.callInfo = callInfo;
		if (callInfo == null) {
			setStateToFreedom();
		} else {
			LogUtil.d(THIS_FILE, "callInfo:" + callInfo.getCallState());
			// 需要的就是当前SipCallSession的状态
			if (callInfo.getCallState() == SipCallSession.InvState.DISCONNECTED) {
				// 如果是拨打的电话
				if (callInfo.getCallType() == 2) {
					setStateToFreedom();
				} else {
					// 挂断继续保留
					isTalking = false;
					sipAccState = SIP_ACC_STATE_FREEDOM;
					this.callInfo = callInfo;
				}

			} else if (callInfo.getCallState() == SipCallSession.InvState.EARLY
					|| callInfo.getCallState() == SipCallSession.InvState.CONNECTING
					|| callInfo.getCallState() == SipCallSession.InvState.CONFIRMED) {// 正在通话中
				isTalking = true;
				sipAccState = SIP_ACC_STATE_TALKING;
			} else {

				// Any other non-disconnected state is still in progress; the account state follows
				// the call type, and a type other than 0 or 2 leaves sipAccState as it was.
				isTalking = true;
				if (callInfo.getCallType() == 2) {
					sipAccState = SIP_ACC_STATE_TEL_CALLING;
				} else if (callInfo.getCallType() == 0) {

					sipAccState = SIP_ACC_STATE_MEETING;
				}
			}
		}

	}

	/**
	 * Clears the session, target user, price, free time and flags together, so that no value from
	 * the last call carries into the next one.
	 */
	public void setStateToFreedom() {
		sipAccState = SIP_ACC_STATE_FREEDOM;
		callInfo = null;
		isTalking = false;
		isOpenSpacker = true;
		isLove = false;
		isHide = false;
		price = 0;
		freeTime = 0;
		showMsgState = CALL_SHOW_MSG_STATE_HIDE;
		targetUserInfo = null;
	}

	public int getShowMsgState() {
		return showMsgState;
	}

	public void setShowMsgState(int showMsgState) {
		this.showMsgState = showMsgState;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setIsHide(boolean isHide) {
		this.isHide = isHide;
	}

	public boolean isLove() {
		return isLove;
	}

	public void setIsLove(boolean isLove) {
		this.isLove = isLove;
	}

	public boolean isOpenSpacker() {
		return isOpenSpacker;
	}

	public void setIsOpenSpacker(boolean isOpenSpacker) {
		this.isOpenSpacker = isOpenSpacker;
	}

	public boolean isTalking() {
		return isTalking;
	}

	public void setIsTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}

	public int getFreeTime() {
		return freeTime;
	}

	public void setFreeTime(int freeTime) {
		this.freeTime = freeTime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSipAccState() {
		return sipAccState;
	}

	public void setSipAccState(int sipAccState) {
		this.sipAccState = sipAccState;
	}

	public User getTargetUserInfo() {
		return targetUserInfo;
	}

	public void setTargetUserInfo(User targetUserInfo) {
		this.targetUserInfo = targetUserInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them back; the session goes
	 * through writeParcelable and the user through writeSerializable, so User must be
	 * Serializable.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isTalking ? 1 : 0);
		dest.writeParcelable(callInfo, flags);
		dest.writeInt(isOpenSpacker ? 1 : 0);
		dest.writeInt(isLove ? 1 : 0);
		dest.writeInt(isHide ? 1 : 0);
		dest.writeInt(price);
		dest.writeInt(freeTime);
		dest.writeInt(sipAccState);
		dest.writeInt(showMsgState);
		dest.writeSerializable(targetUserInfo);
	}

}
