/*
 * Drives the in-call screen of a random voice-matching call. While ringing it shows a waiting
 * animation. Once talking it shows the partner's portrait and name, a free-time countdown followed
 * by a billing chronometer, and like, hate, speaker, switch-partner and hang-up controls. Call
 * updates arrive through updateCallState, which stores the session, refreshes the layout mode and
 * timers, and on disconnect decides whether to restart matching at once or first show a balance or
 * notice panel. A numeric show-message state, kept in the shared TalkingCallInfo and mirrored to
 * the IOnCallActionTrigger, orders the rotating tips and the like/hate notices. Server replies and
 * delayed tip steps come back through one MHandler, and talkingCallInfo and the trigger must be
 * set before the fragment starts or receives clicks.
 */
package com.evvozo.driftbottle.fragment2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;
import com.normetix.models.TalkingCallInfo;
import com.normetix.ui.incall.IOnCallActionTrigger;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.QueryTelephoneBalanceModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.CallRechargeHelper;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SpannableUtil;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.MeetingCallWaitView;
import com.elmetec.view.MyCountDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that also serves as the click listener for its buttons, dispatching on view id in
 * onClick.
 */
public class MeetingCallInFragment extends BaseFragment2 implements
		View.OnClickListener {
	/**
	 * Sent as callType with every like or hate request in setLoveUser.
	 */
	public static final int CALL_TYPE = 0;
	/**
	 * loveTag value sent for a like; SET_HATE sends 0 for a hate.
	 */
	public static final int SET_LOVE = 1;
	public static final int SET_HATE = 0;
	private static final String THIS_FILE = "MeetingCallInFragment";

	/**
	 * data
	 */
	private int price;
	/**
	 * Free period in seconds, read once in onCreateView. It is compared with the elapsed seconds
	 * from getPassTime and multiplied by 1000 for the chronometer base.
	 */
	private int freeTime;
	/**
	 * Current user. Its gender picks the tip set and, together with the partner's gender, decides
	 * which notices appear.
	 */
	private User myself;
	/**
	 * Set by the finish-panel recharge button so that the next onResume restarts matching.
	 */
	private boolean onResumeIsNeedToRestartMeeting = false;
	/**
	 * Snapshot of the last session fields, refreshed on each updateCallState; a null session
	 * resets them to fixed defaults.
	 */
	private boolean cachedCanRecord;
	private int cachedInvState;
	private int cachedMediaState;
	private boolean cachedIsHold;
	private boolean cachedIsRecording;
	/**
	 * Host callback for call actions. onClick and several state methods use it without a null
	 * check, so it must be set before the view is used.
	 */
	private IOnCallActionTrigger mIOnCallActionTrigger;
	/**
	 * Current SIP session, null when there is no call. The tip rotation in the handler only
	 * advances while it is null.
	 */
	private SipCallSession callInfo;
	/**
	 * Shared per-call record holding the show-message state and the like, hate and speaker flags,
	 * so they survive the fragment being recreated.
	 */
	private TalkingCallInfo talkingCallInfo;
	private User targetUserInfo;

	/**
	 * Single handler for server replies and for the delayed tip steps.
	 */
	private MHandler handler = new MHandler(fa) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1000 carries the partner's User, which is passed to the trigger and drawn. A null
			// object still overwrites targetUserInfo but skips the update.
			case 1000:
				targetUserInfo = (User) msg.obj;
				if(targetUserInfo != null){
					mIOnCallActionTrigger.setTargetUserInfo(targetUserInfo);
					updateTargetInfo();
				}
				break;
			case 1001://server
				NetBaseModel model = (NetBaseModel)msg.obj;
				break;
			case 1003://err
				model = (NetBaseModel)msg.obj;
				break;
			// 1004 advances the tip rotation. The first entry still marked isShow is shown, marked
			// done and its progress recorded, and the next step is scheduled after that entry's
			// time. When none is left, the tip box is hidden.
			case 1004:
				// The rotation stops as soon as a call session is held.
				if(callInfo != null){
					return;
				}
				boolean ishide = true;
				for(int i = 0; i < msgList.size(); i++){
					MsgModel mo = msgList.get(i);
					if(mo.isShow){
						ishide = false;
						msgList.get(i).isShow = false;
						String msgStr = null;
						// Only the first tip carries placeholders. For example, encounterFreeTime
						// 300 gives 300/60 = 5 minutes for %d, and encounterPrice 50 gives 50/100f
						// = 0.50 for %.2f.
						if(i == 0){
							msgStr = String.format(mo.msgStr, PreferencesManager.getInt(fa,
									"encounterFreeTime")/60,
									(float)(PreferencesManager.getInt(fa,"encounterPrice")/100f));
						}else{
							msgStr = mo.msgStr;
						}
						showMsgRoot(msgStr,false);
						// Tip i maps to progress state i (0, 1 or 2), which setShowMsgState turns
						// into the isShow flags for a later initMsgListState.
						if(i == 0){
							setShowMsgState(0);
						}else if(i == 1){
							setShowMsgState(1);
						}else if(i == 2){
							setShowMsgState(2);
						}
						// Delays come from initMsgList, so the first tip stays 5 * 1000 = 5000 ms
						// and each of the next two stays 2000 ms.
						handler.sendEmptyMessageDelayed(1004,mo.time);
						break;
					}
				}
				if(ishide){
					hideMsgRoot();
				}
				break;
			// 1005 is the balance query result. If balance plus income is below encounterPrice,
			// the recharge panel appears; otherwise matching restarts at once. Example: balance 30
			// and income 10 against price 50 gives 40 < 50, so showBoyRestartMeeting runs.
			case 1005:
				QueryTelephoneBalanceModel baseModel = (QueryTelephoneBalanceModel) msg.obj;
				if(baseModel != null){
					int userBalance = baseModel.getBalance() + baseModel.getIncome();
					if(userBalance < PreferencesManager.getInt(fa,
							"encounterPrice")){
						showBoyRestartMeeting();
					}else{
						restartMeeting();
					}
				}
				break;
			// 1006, the other code passed by queryBalance, restarts matching without showing a
			// panel.
			case 1006:
				restartMeeting();
				break;
			}
		};
	};
	private MeetingCallWaitView meetingCallWaitView;
	private LinearLayout linBottomView;
	/**
	 * view
	 */
	private ImageView ivTelephoneTalkingBg;
	private LinearLayout linTopView;
	private View ivHangupBtn;
	private TextView tvCallMsgTxt;
	private TextView tvRechargeBtn;
	private ImageView ivCloseToSmall;
	private View rootView;
	private ImageView ivCallUserPortrait;
	private TextView tvCallUserName;
	private LinearLayout linAudioBtnRoot;
	private LinearLayout linLikeBtnRoot;
	private LinearLayout linHateBtnRoot;
	private View linChangeBtnRoot;
	private ToggleButton tbAudio;
	private ToggleButton tbLike;
	private ToggleButton tbHate;
	private TextView tvCallLikeTxt;
	private TextView tvCallHateTxt;
	/** 免费时间结束后显示的通话计时 */
	private Chronometer elapsedTime;
	private MyCountDownView myCountDownView;
	private TextView tvCallState;
	private RelativeLayout relCallMsgShowRoot;
	private RelativeLayout relFinishCallRoot;
	private TextView tvFinishCallShowMsg;
	private TextView tvFinishRestartMeetingBtn;
	private TextView tvFinishRechargeBtn;
	private ImageView ivFinishCancelBtn;
	/**
	 * Holds one tip: its text, a pending flag that is cleared once shown, and a display time
	 * already converted to milliseconds.
	 */
	class MsgModel{
		/** 提示文字，按自己的性别读取不同的数组 */
		public String msgStr;
		/** 是否还需显示 */
		public boolean isShow;
		/** 显示时长，毫秒 */
		public long time;
	}
	/** 待显示的提示列表 */
	private List<MsgModel> msgList = new ArrayList<>();
	/** msg数组-提示男 */
	private String[] arrayManMsgStr = new String[]{"匹配到女性瓶友，%d分钟时间内打动对方，对方点击喜欢就可免费畅聊哟;若对方未点喜欢，将以%.2f元/分钟计时收费！","为对方讲个笑话，唱首歌，打动Ta的芳心","用心聊，你会有意想不到的收获"};
	/** msg数组-提示男时间 */
	private long [] arrayManMsgTime = new long[]{5, 2, 2};
	/** msg数组-提示女 */
	private String[] arrayGrilMsgStr = new String[]{"匹配到男性瓶友，觉得对方不错，记得在%d分钟内点击喜欢ta，让他可以和你免费畅聊!","记得要优雅含蓄，也要落落大方哟~","用心聊，你会有意想不到的收获"};
	/** msg数组-提示女时间 */
	private long [] arrayGrilMsgTime = new long[]{5, 2, 2};
	/**
	 * True while the elapsed connect time is under freeTime. It chooses between countdown and
	 * chronometer and changes the wording of the like notices.
	 */
	private boolean isInFreeTime = true;
	/**
	 * Whether the call reached the talking layout; setCallStateHangup and onCallStateDisConnected
	 * branch on it.
	 */
	private  boolean callIsTalking = false;
	/**是否点击了切换按钮*/
	private boolean isChangeMeeting = false;
	/**
	 * Requests the bar slide animation once more after a partner switch; firstCreatAnimation
	 * clears it.
	 */
	private boolean changePerson = false;
	/** 点击挂断按钮挂断后不再显示提示 */
	private boolean flag2 = false;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Settings are read before the tip list is built. msgList holds three entries because both
		// arrays have three, and setShowMsgState and initMsgListState index 0 to 2 directly.
		rootView = inflater.inflate(R.layout.fragment_meeting_call, container,
				false);
		myself = UserManager.getInstance().getCurrentUser();
		price = PreferencesManager.getInt(fa,
				"encounterPrice", 0);
		freeTime = PreferencesManager.getInt(fa,
				"encounterFreeTime", 0);
		// The male tip set is used for boys and the female set otherwise.
		if (User.isBoy(myself.getIdentityType())) {
			initMsgList(arrayManMsgStr,arrayManMsgTime);
		} else {
			initMsgList(arrayGrilMsgStr,arrayGrilMsgTime);
		}
		return rootView;
	}
	
	/**
	 * Appends one pending MsgModel per text, turning the seconds array into milliseconds. Both
	 * arrays must be the same length, and msgList is not cleared first, so a second call would
	 * append duplicates.
	 */
	private void initMsgList(String[] arrayStr,long[] arrayTime){
		for(int i = 0; i < arrayStr.length; i++){
			MsgModel msg = new MsgModel();
			msg.isShow = true;
			msg.msgStr = arrayStr[i];
			msg.time = arrayTime[i] * 1000;
			msgList.add(msg);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void initViews() {
		super.initViews();
		// These lookups need rootView, so initViews must run after onCreateView.
		ivCallUserPortrait = (ImageView) rootView
				.findViewById(R.id.call_user_portrait);
		tvCallUserName = (TextView) rootView.findViewById(R.id.tv_call_user_name);
		tvCallState = (TextView) rootView
				.findViewById(R.id.tv_call_state);
		myCountDownView = (MyCountDownView) rootView.findViewById(R.id.count_down_view);
		tvRechargeBtn = (TextView) rootView.findViewById(R.id.tv_recharge_btn);
		tvCallMsgTxt = (TextView) rootView
				.findViewById(R.id.tv_call_msg_show_text);
		ivCloseToSmall = (ImageView) rootView
				.findViewById(R.id.iv_close_to_small_view);
		ivHangupBtn = rootView
				.findViewById(R.id.iv_call_bottom_btn_hangup_btn);
		meetingCallWaitView = (MeetingCallWaitView) rootView.findViewById(R.id.meeting_call_wait_view);
		tvCallHateTxt = (TextView) rootView.findViewById(R.id.tv_call_bottom_hate_txt);
		tvCallLikeTxt = (TextView) rootView.findViewById(R.id.tv_call_bottom_like_txt);
		tvFinishCallShowMsg = (TextView) rootView.findViewById(R.id.tv_finish_call_msg_show_text);
		tvFinishRestartMeetingBtn = (TextView) rootView.findViewById(R.id.tv_restart_meeting_btn);
		tvFinishRechargeBtn = (TextView) rootView.findViewById(R.id.tv_finfish_recharge_btn);
		ivFinishCancelBtn = (ImageView) rootView.findViewById(R.id.iv_finish_call_msg_cancel_btn);
		ivTelephoneTalkingBg = (ImageView) rootView.findViewById(R.id.iv_telephone_talking_bg);
		tbAudio = (ToggleButton) rootView
				.findViewById(R.id.tb_call_bottom_btn_audio);
		tbLike = (ToggleButton) rootView
				.findViewById(R.id.tb_call_bottom_btn_like);
		tbHate = (ToggleButton) rootView
				.findViewById(R.id.tb_call_bottom_btn_hate);
		linAudioBtnRoot = (LinearLayout) rootView
				.findViewById(R.id.call_bottom_btn_audio_root);
		linLikeBtnRoot = (LinearLayout) rootView
				.findViewById(R.id.call_bottom_btn_like_root);
		linHateBtnRoot = (LinearLayout) rootView
				.findViewById(R.id.call_bottom_btn_hate_root);
		linChangeBtnRoot = rootView
				.findViewById(R.id.call_bottom_btn_change_root);
		elapsedTime = (Chronometer) rootView.findViewById(R.id.elapsedTime);
		linTopView = (LinearLayout) rootView.findViewById(R.id.tel_booth_call_top_root);
		linBottomView = (LinearLayout) rootView.findViewById(R.id.tel_booth_call_bottom_root);
		relCallMsgShowRoot = (RelativeLayout) rootView.findViewById(R.id.rel_call_msg_show_root);
		relFinishCallRoot = (RelativeLayout) rootView.findViewById(R.id.rel_finish_call_root);
	}

	

	@Override
	public void initDatas() {
		super.initDatas();
	}


	@Override
	public void initEvents() {
		super.initEvents();
		linAudioBtnRoot.setOnClickListener(this);
		linLikeBtnRoot.setOnClickListener(this);
		linHateBtnRoot.setOnClickListener(this);
		linChangeBtnRoot.setOnClickListener(this);
		tvRechargeBtn.setOnClickListener(this);
		ivCloseToSmall.setOnClickListener(this);
		ivFinishCancelBtn.setOnClickListener(this);
		// The countdown shows the remaining free time; when it reaches zero, updateElapsedTimer
		// switches to the chronometer.
		myCountDownView.setmCountDownListeren(new MyCountDownView.CountDownListeren() {
			
			@Override
			public void onFinish() {
				updateElapsedTimer();
			}

			@Override
			public void onCount(int count) {
				if(myCountDownView != null){
					String txt = "倒计时:";
					String str = txt+getmmssTime(count);
					// Above 120 seconds the text is plain. At 120 or less, the time part is
					// coloured red from the end of the prefix, and while still in the tip phase
					// (state 8 or at most 2) the low-time notice is shown on each tick.
					if(count > 120){
						myCountDownView.setText(str);
					}else{
						myCountDownView.setText(SpannableUtil.buildStringWithColor(fa,str,R.color.red,txt.length(),str.length()));
						LogUtil.d(THIS_FILE,"onCount msgstate:" + talkingCallInfo.getShowMsgState());
						if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_VERY_BEGINING ||
								talkingCallInfo.getShowMsgState() <= SHOWMSG_STATE_SHOWONE){
							showCountdownMsg();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Formats seconds as minutes and seconds. For example, 125 gives 125/60 = 2 and 125%60 = 5, so
	 * "02:05"; minutes are not wrapped into hours.
	 */
	public  String getmmssTime(int count){
		int mm = count / 60;
		int ss = count % 60;
		return String.format("%02d:%02d",mm,ss);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the session and partner from the shared record, so a recreated fragment resumes
		// where the call was.
		if(talkingCallInfo != null){
			callInfo = talkingCallInfo.getCallInfo();
			targetUserInfo = talkingCallInfo.getTargetUserInfo();
		}
		if(callInfo != null){
			// The call counts as talking when its state equals 5 or its last status code is 200;
			// both must differ for it to be treated as not talking.
			if(callInfo.getCallState() != 5 && callInfo.getLastStatusCode() != 200){
				callIsTalking = false;
			}else{
				callIsTalking = true;
			}
			getUserInfo(callInfo.getRemoteContact());
			updateCallState(callInfo);
		}else{
			setCallStateRing();
			updateTargetInfo();
		}
		// Restoring the buttons also restarts the tip rotation through initMsgListState.
		setButtonState();
		firstCreatAnimation();
	}
	
	/**
	 * Each view's Y is read inside post so that it reflects layout. The top bar slides up and the
	 * bottom bar slides down by dimen_160 over one second. This happens only when the top bar's Y
	 * is negative, the bottom bar's Y is beyond the screen height, or changePerson is set; a
	 * runnable that passes clears changePerson.
	 */
	private void firstCreatAnimation(){
		linTopView.post(new Runnable() {
			@Override
			public void run() {
				float y = linTopView.getY();
				if(y >= 0 && !changePerson){
					return;
				}else{
					changePerson = false;
				}
				ObjectAnimator ani2 = ObjectAnimator.ofFloat(linTopView, "Y", y, -(getResources().getDimension(R.dimen.dimen_160)) + y);
				ani2.setDuration(1000);
				ani2.start();
			}
		});
		linBottomView.post(new Runnable() {
			@Override
			public void run() {
				float y = linBottomView.getY();
				if(y <= UIManager.getDisplayMetrics(fa).heightPixels && !changePerson){
					return;
				}else{
					changePerson = false;
				}
				ObjectAnimator ani2 = ObjectAnimator.ofFloat(linBottomView, "Y", y, getResources().getDimension(R.dimen.dimen_160) + y);
				ani2.setDuration(1000);
				ani2.start();
			}
		});
	}
	
	/**
	 * Reverses those offsets: the top bar moves down and the bottom bar up by dimen_160 from their
	 * current Y, together, over one second.
	 */
	public void closeAnimation(){
		ObjectAnimator ani1 = ObjectAnimator.ofFloat(linTopView, "Y", linTopView.getY(), linTopView.getY() + getResources().getDimension(R.dimen.dimen_160));
		ObjectAnimator ani2 = ObjectAnimator.ofFloat(linBottomView, "Y", linBottomView.getY(), linBottomView.getY() + - (getResources().getDimension(R.dimen.dimen_160)));
		AnimatorSet as = new AnimatorSet();
		as.playTogether(ani1,ani2);
		as.setDuration(1000);
		as.start();
	}
	
	/**
	 * Measures the view with unspecified width and height specs and returns its natural size as
	 * {width, height}.
	 */
	private int[] getViewWandH(View v){
		int[] result = new int[2];
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		result[0] = v.getMeasuredWidth();
		result[1] = v.getMeasuredHeight();
		LogUtil.d(THIS_FILE,"getMeasuredWidth:"+result[0]+"     getMeasuredHeight:"+result[1]);
		return result;
	}

	@Override
	public void onClick(View v) {
		// Fetched before the switch, so the trigger must already be set even for buttons that do
		// not use the session.
		SipCallSession nowCallsInfo = mIOnCallActionTrigger.getNowCallSession();
		switch (v.getId()) {
		case R.id.tv_recharge_btn:
			Log.d(THIS_FILE,"tv_recharge_btn");
			CallRechargeHelper mCallRechargeHelper = new CallRechargeHelper(fa,null);
			mCallRechargeHelper.showDialog();
			break;
		// Speaker toggle: checked sends trigger event 9 and unchecked sends 10, but only when a
		// session exists (see dispatchTriggerEvent).
		case R.id.tb_call_bottom_btn_audio:
			if(tbAudio.isChecked()){
				dispatchTriggerEvent(9);
			}else{
				dispatchTriggerEvent(10);
			}
			
			break;
		case R.id.call_bottom_btn_change_root:
			Log.d(THIS_FILE,"call_bottom_btn_change_root");
			// Switching partner marks the change so that onCallStateDisConnected restarts matching
			// directly, and it replays the bar animation.
			if (nowCallsInfo != null) {
				changePerson = true;
				isChangeMeeting = true;
				if (nowCallsInfo.isBeforeConfirmed()
						&& nowCallsInfo.isIncoming()) {
					// go on answer
					dispatchTriggerEvent(3);
				} else {
					// In other case, hangup
					if(!nowCallsInfo.isAfterEnded()){
						dispatchTriggerEvent(1);
					}
				}
			}
			break;
		// Hate is a single choice. Both toggles lock and like greys out, and the request and state
		// change are sent only if the toggle ended up checked. The toggles are then forced to
		// hate-only and mirrored to the trigger.
		case R.id.tb_call_bottom_btn_hate:
			Log.d(THIS_FILE,"call_bottom_btn_hate_root");
			tbLike.setEnabled(false);
			tbHate.setEnabled(false);
			setLikeBtnToUnClick();
			if(tbHate.isChecked()){
				setLoveUser(SET_HATE);
				setShowMsgState(SHOWMSG_STATE_I_HATE_TARGTE);
			}
			tbLike.setChecked(false);
			tbHate.setChecked(true);
			mIOnCallActionTrigger.setLove(tbLike.isChecked());
			mIOnCallActionTrigger.setHate(tbHate.isChecked());
			break;
		// Hanging up ends matching and sets flag2 so that later tips stay hidden.
		case R.id.iv_call_bottom_btn_hangup_btn:
			Log.d(THIS_FILE,"tv_hangup_btn");
			if (mIOnCallActionTrigger != null) {
				mIOnCallActionTrigger.setIsMeeting(false);
				mIOnCallActionTrigger.finishAllCall();
				relCallMsgShowRoot.setVisibility(View.GONE);
				meetingCallWaitView.setVisibility(View.GONE);
				flag2 = true;
			}
			break;
		// Mirror of the hate branch, using like and SET_LOVE.
		case R.id.tb_call_bottom_btn_like:
			tbLike.setEnabled(false);
			tbHate.setEnabled(false);
			setHateBtnToUnClick();
			if(tbLike.isChecked()){
				setLoveUser(SET_LOVE);
				setShowMsgState(SHOWMSG_STATE_I_LIKE_TARGTE);
			}
			tbLike.setChecked(true);
			tbHate.setChecked(false);
			mIOnCallActionTrigger.setLove(tbLike.isChecked());
			mIOnCallActionTrigger.setHate(tbHate.isChecked());
			break;
		case R.id.iv_close_to_small_view:
			Log.d(THIS_FILE,"iv_close_to_small_view");
			mIOnCallActionTrigger.closeView();
			break;
		case R.id.iv_finish_call_msg_cancel_btn:
			Log.d(THIS_FILE,"iv_finish_call_msg_cancel_btn");
			if (mIOnCallActionTrigger != null) {
				mIOnCallActionTrigger.setIsMeeting(false);
				mIOnCallActionTrigger.finishAllCall();
			}
			break;
		// Marks that matching should restart when the fragment next resumes.
		case R.id.tv_finfish_recharge_btn:
			Log.d(THIS_FILE,"tv_finfish_recharge_btn");
			onResumeIsNeedToRestartMeeting = true;
			CallRechargeHelper callRechargeHelper = new CallRechargeHelper(fa,null);
			callRechargeHelper.showDialog();
			break;
		case R.id.tv_restart_meeting_btn:
			Log.d(THIS_FILE,"tv_restart_meeting_btn");
			restartMeeting();
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * Moves the show-message state machine and refreshes the notice. Mutual like (6) is sticky:
	 * once reached, any call only redraws it. My like (4) and the partner's like (5) combine into
	 * 6 when the other is already recorded, while hate (7) and countdown (9) are set directly. Tip
	 * states 0 to 2 only move forward: they are ignored while the state is 9 or any higher value
	 * other than 8, and they update the isShow flags without redrawing. Example: from 8, a request
	 * of 0 passes; from 4, a request of 1 is ignored.
	 */
	public void setShowMsgState(int state){
		if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_LIKE_EACHOTHER) {
			updateShowMsgUi();
		}else if(state == SHOWMSG_STATE_I_LIKE_TARGTE){
			if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_TARGET_LIKE_ME){
				talkingCallInfo.setShowMsgState(SHOWMSG_STATE_LIKE_EACHOTHER);
			}else{
				talkingCallInfo.setShowMsgState(SHOWMSG_STATE_I_LIKE_TARGTE);
			}
			mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
			updateShowMsgUi();
		}else if(state == SHOWMSG_STATE_TARGET_LIKE_ME){
			if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_I_LIKE_TARGTE){
				talkingCallInfo.setShowMsgState(SHOWMSG_STATE_LIKE_EACHOTHER);
			}else{
				talkingCallInfo.setShowMsgState(SHOWMSG_STATE_TARGET_LIKE_ME);
			}
			mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
			updateShowMsgUi();
		}else if(state == SHOWMSG_STATE_LIKE_EACHOTHER){
			talkingCallInfo.setShowMsgState(SHOWMSG_STATE_LIKE_EACHOTHER);
			mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
			updateShowMsgUi();
		}else if(state == SHOWMSG_STATE_I_HATE_TARGTE){
			talkingCallInfo.setShowMsgState(SHOWMSG_STATE_I_HATE_TARGTE);
			mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
			updateShowMsgUi();
		}else if(state == SHOWMSG_STATE_SHOW_COUNTDOWN){
			talkingCallInfo.setShowMsgState(SHOWMSG_STATE_SHOW_COUNTDOWN);
			mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
			updateShowMsgUi();
		}else if (talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOW_COUNTDOWN) {//上面没走下来  然后判断如果当前状态是倒计时  不在走下面的
			return;
		}else if(talkingCallInfo.getShowMsgState() > state && talkingCallInfo.getShowMsgState() != SHOWMSG_STATE_VERY_BEGINING){
			return;
		}else if(state == SHOWMSG_STATE_SHOWTHREE_SHOWTWO_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = true;
			msgList.get(2).isShow = true;
			talkingCallInfo.setShowMsgState(state);
			mIOnCallActionTrigger.setShowMsgState(state);
		}else if(state == SHOWMSG_STATE_SHOWTWO_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = false;
			msgList.get(2).isShow = true;
			talkingCallInfo.setShowMsgState(state);
			mIOnCallActionTrigger.setShowMsgState(state);
		}else if(state == SHOWMSG_STATE_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = false;
			msgList.get(2).isShow = false;
			talkingCallInfo.setShowMsgState(state);
			mIOnCallActionTrigger.setShowMsgState(state);
		}
	}
	
	/**
	 * Redraws the notice for reaction and countdown states; tip states 0 to 2 leave the tip box to
	 * the handler's rotation.
	 */
	private void updateShowMsgUi(){
		if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_LIKE_EACHOTHER){
			showLikeEachother();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_I_LIKE_TARGTE){
			showILikeU();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_TARGET_LIKE_ME){
			showTargetLikeU();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_I_HATE_TARGTE){
			showIHateU();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOW_COUNTDOWN){
			showCountdownMsg();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWTHREE_SHOWTWO_SHOWONE){
			
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWTWO_SHOWONE){
			
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWONE){
			
		}
	}

	public TalkingCallInfo getTalkingCallInfo() {
		return talkingCallInfo;
	}

	public void setTalkingCallInfo(TalkingCallInfo talkingCallInfo) {
		this.talkingCallInfo = talkingCallInfo;
	}

	public User getTargetUserInfo() {
		return targetUserInfo;
	}

	public void setTargetUserInfo(User targetUserInfo) {
		this.targetUserInfo = targetUserInfo;
	}

	/**
	 * Stores the shared record first so that the session overload writes into it; the record must
	 * not be null.
	 */
	public void updateCallState(TalkingCallInfo talkingCallInfo) {
		setTalkingCallInfo(talkingCallInfo);
		updateCallState(talkingCallInfo.getCallInfo());
	}

	/**
	 * Keeps the shared record's session in sync before redrawing.
	 */
	public void updateCallState(SipCallSession aCallInfo) {
		callInfo = aCallInfo;
		if(talkingCallInfo != null){
			talkingCallInfo.setCallInfo(callInfo);
		}
		// A null session means the call is gone: the timers stop, the cached fields reset and the
		// hang-up layout appears.
		if (callInfo == null) {
			updateElapsedTimer();
			cachedInvState = -1;
			cachedMediaState = 4;
			cachedCanRecord = false;
			cachedIsRecording = false;
			cachedIsHold = false;
			setCallStateHangup();
		} else {
			// The partner is fetched only while unknown; once known, it is just redrawn.
			if(targetUserInfo == null){
				getUserInfo(callInfo.getRemoteContact());
			}else{
				updateTargetInfo();
			}
			Log.d(THIS_FILE, "Set call state : " + callInfo.getCallState());

			updateRemoteName();
			updateCallStateBar();
			updateQuickActions();

			updateElapsedTimer();

			cachedInvState = callInfo.getCallState();
			cachedMediaState = callInfo.getMediaStatus();
			cachedCanRecord = callInfo.canRecord();
			cachedIsRecording = callInfo.isRecording();
			cachedIsHold = callInfo.isLocalHeld();
		}
	}

	private void updateRemoteName() {

	}

	/**
	 * Chooses the status text and layout mode from the session. Ended takes priority over held,
	 * and held over ringing, so a held call shows on_hold; a confirmed, unheld call leaves
	 * stateText at -1 and the text unchanged. Before confirmation the layout rings, after
	 * confirmation it talks, and once ended the disconnect flow runs.
	 */
	private void updateCallStateBar() {
		int stateText = -1;
		if (callInfo.isAfterEnded()) {
			stateText = R.string.call_state_disconnected;
		} else {
			if (callInfo.isLocalHeld() || callInfo.isRemoteHeld()) {
				stateText = R.string.on_hold;
			} else if (callInfo.isBeforeConfirmed()) {
				if (callInfo.isIncoming()) {
					stateText = R.string.call_state_incoming;
				} else {
					stateText = R.string.call_state_calling;
				}
			}
		}
		if(callInfo.isBeforeConfirmed() && !callInfo.isAfterEnded()){
			setCallStateRing();
		}else if(!callInfo.isAfterEnded()){
			setCallStateTalking();
		}else{
			onCallStateDisConnected();
		}

		if (stateText != -1) {
			tvCallState.setText(stateText);
		}
	}

	private void updateQuickActions() {
	}

	/**
	 * Switches between the free countdown and the billing chronometer. Example: with freeTime 300
	 * and 120 seconds passed, the countdown starts at 180; after 300 seconds the countdown is
	 * hidden and any tip-phase or countdown notice is removed.
	 */
	private void updateElapsedTimer() {
		if (callInfo == null) {
			if (elapsedTime != null) {
				isInFreeTime = true;
				elapsedTime.stop();
			}
		} else {
			Log.d(THIS_FILE,callInfo.getConnectStart() + "      SystemClock.elapsedRealtime():"+SystemClock.elapsedRealtime() + "       d:"+(SystemClock.elapsedRealtime() - callInfo.getConnectStart()) / 1000);
			long passTime = getPassTime();
			LogUtil.d(THIS_FILE,"passTime :" + passTime + "     talkingCallInfo.getFreeTime()："+talkingCallInfo.getFreeTime());
			// The early return leaves the chronometer hidden and untouched during the free period;
			// if the countdown view were null, execution would fall through.
			if(passTime < freeTime){
				if(myCountDownView != null){
					isInFreeTime = true;
					myCountDownView.setCount(freeTime - (int)passTime);
					myCountDownView.setVisibility(View.VISIBLE);
					elapsedTime.setVisibility(View.GONE);
					myCountDownView.start();
					return;
				}
			}else{
				isInFreeTime = false;
				myCountDownView.setVisibility(View.GONE);
				elapsedTime.setVisibility(View.VISIBLE);
				if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_VERY_BEGINING || 
						talkingCallInfo.getShowMsgState() <= SHOWMSG_STATE_SHOWONE ||
						talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOW_COUNTDOWN){
					hideMsgRoot();
				}
			}
			// 计费计时从免费时间结束后开始
			elapsedTime.setBase(callInfo.getConnectStart() + freeTime * 1000 - 500);

			int state = callInfo.getCallState();
			switch (state) {
			// INCOMING falls through to the pre-connect states, which hide the chronometer.
			case SipCallSession.InvState.INCOMING:

			case SipCallSession.InvState.CALLING:
			case SipCallSession.InvState.EARLY:
			case SipCallSession.InvState.CONNECTING:
				elapsedTime.setVisibility(View.GONE);
				break;
			// A confirmed call runs the chronometer unless it is held locally; a hold stops it,
			// and a later update restarts it from the same base.
			case SipCallSession.InvState.CONFIRMED:
				com.normetix.utils.Log.v(THIS_FILE,
						"we start the timer now ");
				if (!callInfo.isLocalHeld()) {
					elapsedTime.start();
					elapsedTime.setVisibility(View.VISIBLE);
					myCountDownView.setVisibility(View.GONE);
				} else {
					elapsedTime.stop();
					elapsedTime.setVisibility(View.GONE);
				}
				break;
			// Ended states stop and hide the chronometer, then fall into default.
			case SipCallSession.InvState.DISCONNECTED:
			case SipCallSession.InvState.NULL:
				elapsedTime.stop();
				elapsedTime.setVisibility(View.GONE);
			default:
				break;
			}
		}
		
	}

	/**
	 * Set the visibility of a view to a state while fading it.
	 * 
	 * @param v
	 *            View to animate
	 * @param in
	 *            is the animation fade in
	 */
	private void setVisibleWithFade(View v, boolean in) {
		// Fades in only when the view is not already visible, and fades out only when it is not
		// already gone, so repeated calls do not replay the 500 ms animation; the visibility is
		// set right after starting it.
		if ((v.getVisibility() != View.VISIBLE) || !in) {
			if ((v.getVisibility() != View.GONE) || in) {
				Animation anim = AnimationUtils.loadAnimation(getContext(),
						in ? android.R.anim.fade_in : android.R.anim.fade_out);
				anim.setDuration(500);
				v.startAnimation(anim);
				v.setVisibility(in ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Ringing layout: only the hang-up button and waiting animation remain, and the tip box is
	 * hidden. callIsTalking is cleared, so setCallStateHangup skips its layout changes if the call
	 * ends before talking.
	 */
	public void setCallStateRing() {
		LogUtil.d(THIS_FILE,"setCallStateRing");
		setVisibleWithFade(ivTelephoneTalkingBg, false);
		callIsTalking = false;
		linTopView.setVisibility(View.INVISIBLE);
		linBottomView.setVisibility(View.VISIBLE);
		ivCallUserPortrait.setVisibility(View.INVISIBLE);
		tvCallState.setVisibility(View.GONE);
		elapsedTime.setVisibility(View.INVISIBLE);
		myCountDownView.setVisibility(View.INVISIBLE);
		linAudioBtnRoot.setVisibility(View.GONE);
		ivHangupBtn.setVisibility(View.VISIBLE);
		linLikeBtnRoot.setVisibility(View.GONE);
		linHateBtnRoot.setVisibility(View.GONE);
		linChangeBtnRoot.setVisibility(View.GONE);
		meetingCallWaitView.setVisibility(View.VISIBLE);
		meetingCallWaitView.play();
		relFinishCallRoot.setVisibility(View.GONE);
		hideMsgRoot();
	}

	/**
	 * Talking layout: the background fades in, the waiting animation stops and every control
	 * appears. While still in the tip phase, the one-choice warning is shown.
	 */
	public void setCallStateTalking() {
		LogUtil.d(THIS_FILE,"setCallStateTalking");
		callIsTalking = true;
		setVisibleWithFade(ivTelephoneTalkingBg, true);
		meetingCallWaitView.setVisibility(View.INVISIBLE);
		meetingCallWaitView.stop(); 
		linTopView.setVisibility(View.VISIBLE);
		linBottomView.setVisibility(View.VISIBLE);
		ivCallUserPortrait.setVisibility(View.VISIBLE);
		tvCallState.setVisibility(View.GONE);
		tvCallState.setText("");
		elapsedTime.setVisibility(View.VISIBLE);
		myCountDownView.setVisibility(View.INVISIBLE);
		linAudioBtnRoot.setVisibility(View.VISIBLE);
		ivHangupBtn.setVisibility(View.VISIBLE);
		linLikeBtnRoot.setVisibility(View.VISIBLE);
		linHateBtnRoot.setVisibility(View.VISIBLE);
		linChangeBtnRoot.setVisibility(View.VISIBLE);
		relFinishCallRoot.setVisibility(View.GONE);
		if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_VERY_BEGINING || 
				talkingCallInfo.getShowMsgState() <= SHOWMSG_STATE_SHOWONE){
			showLikeOnecChange();
		}
	}

	/**
	 * Changes the layout only when the call had been talking, resetting the buttons and stopping
	 * the countdown.
	 */
	public void setCallStateHangup() {
		LogUtil.d(THIS_FILE,"setCallStateHangup");
		if(callIsTalking){
			setVisibleWithFade(ivTelephoneTalkingBg, false);
			linTopView.setVisibility(View.VISIBLE);
			linBottomView.setVisibility(View.VISIBLE);
			ivCallUserPortrait.setVisibility(View.VISIBLE);
			tvCallState.setText(R.string.call_state_disconnected);
			tvCallState.setVisibility(View.VISIBLE);
			elapsedTime.setVisibility(View.INVISIBLE);
			if(myCountDownView != null){
				myCountDownView.stop();
			}
			meetingCallWaitView.setVisibility(View.INVISIBLE);
			meetingCallWaitView.stop();
			relFinishCallRoot.setVisibility(View.GONE);
			resetAllButton();
			hideMsgRoot();
		}
	}
	
	/**
	 * Returns the toggles to their defaults: speaker checked, both choices enabled and both
	 * buttons in their clickable look.
	 */
	private void resetAllButton(){
		tbHate.setChecked(false);
		tbAudio.setChecked(true);
		tbLike.setChecked(false);
		tbHate.setEnabled(true);
		tbLike.setEnabled(true);
		setLikeBtnToClick();
		setHateBtnToClick();
	}

	/**
	 * Nothing happens until the partner is known; after that the notice is redrawn because some
	 * notices depend on the partner's gender.
	 */
	private void updateTargetInfo() {
		if(targetUserInfo == null){
			return;
		}
		ImageManager.displayPortrait(targetUserInfo.getHeadImg(), ivCallUserPortrait);
		tvCallUserName.setText(targetUserInfo.getNickName());
		updateShowMsgUi();
	}


	/**
	 * 从服务器获取用户信息
	 */
	private void getUserInfo(String userId) {
		//获取SipUri中phone
		String text = SipUri.getDisplayedSimpleContact(userId);

		// The remote contact is reduced to its simple displayed form and sent as id; the reply
		// comes back to handler.
		MyJSONObject param = new MyJSONObject();
		param.put("id", text);

		DataService.queryUserInfo(param, fa, handler);
	}
	

	/**
	 * 分发通用触发事件
	 */
	private void dispatchTriggerEvent(int whichHandle) {
		// Events are dropped when there is no current session.
		SipCallSession nowCallsInfo = mIOnCallActionTrigger.getNowCallSession();
		if (nowCallsInfo != null) {
			mIOnCallActionTrigger.onTrigger(whichHandle, nowCallsInfo);
		}
	}

	public IOnCallActionTrigger getmIOnCallActionTrigger() {
		return mIOnCallActionTrigger;
	}

	public void setmIOnCallActionTrigger(
			IOnCallActionTrigger mIOnCallActionTrigger) {
		this.mIOnCallActionTrigger = mIOnCallActionTrigger;
	}

	/**
	 * Refreshes callInfo from the shared record, then posts the choice with the partner id, so a
	 * session must be present at this point. Replies use codes 1001 and 1002 on handler.
	 */
	private void setLoveUser(int islove) {
		if(talkingCallInfo != null){
			callInfo = talkingCallInfo.getCallInfo();
		}
		String targeterId = SipUri
				.getDisplayedSimpleContact(callInfo.getRemoteContact());
		MyJSONObject param = new MyJSONObject();
		param.put("targeterId", targeterId);
		param.put("loveTag", islove);
		param.put("callType", CALL_TYPE);

		DataService.setLoveUser(param, fa, 
				1001,
				1002, handler);
	}
	


	/**
	 * Restores the toggles from the shared record. When the love and hate flags are equal, both
	 * stay enabled; when exactly one is set, both lock and the other button greys out. It ends by
	 * restarting the tip flow for the stored state.
	 */
	private void setButtonState() {
		if(talkingCallInfo != null){
			tbLike.setChecked(talkingCallInfo.isLove());
			tbHate.setChecked(talkingCallInfo.isHide());
			tbAudio.setChecked(talkingCallInfo.isOpenSpacker());
			if(talkingCallInfo.isLove() == talkingCallInfo.isHide()){
				tbLike.setEnabled(true);
				tbHate.setEnabled(true);
			}else{
				tbLike.setEnabled(false);
				tbHate.setEnabled(false);
				if(talkingCallInfo.isLove()){
					setHateBtnToUnClick();
				}
				if(talkingCallInfo.isHide()){
					setLikeBtnToUnClick();
				}
			}
			initMsgListState();
		}
		
	}
	/** 状态机状态 等于8时表示初始化 */
	private static final int SHOWMSG_STATE_VERY_BEGINING = 8; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_SHOWTHREE_SHOWTWO_SHOWONE = 0; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_SHOWTWO_SHOWONE = 1; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_SHOWONE = 2; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_I_LIKE_TARGTE = 4; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_TARGET_LIKE_ME = 5; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_LIKE_EACHOTHER = 6; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_I_HATE_TARGTE = 7; 
	/** 状态机状态 */
	private static final int SHOWMSG_STATE_SHOW_COUNTDOWN = 9; 
	
	/**
	 * Rebuilds the isShow flags for the stored tip progress and schedules the next rotation step
	 * 3000 ms later; state 2 leaves nothing pending, so that step only hides the box. Reaction
	 * states show their notice at once, and other values such as 9 do nothing here.
	 */
	private void initMsgListState(){
		LogUtil.d(THIS_FILE,"talkingCallInfo.getShowMsgState()" + talkingCallInfo.getShowMsgState());
		if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_VERY_BEGINING){
			msgList.get(0).isShow = true;
			msgList.get(1).isShow = true;
			msgList.get(2).isShow = true;
			handler.sendEmptyMessageDelayed(1004,3000);
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWTHREE_SHOWTWO_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = true;
			msgList.get(2).isShow = true;
			handler.sendEmptyMessageDelayed(1004,3000);
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWTWO_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = false;
			msgList.get(2).isShow = true;
			handler.sendEmptyMessageDelayed(1004,3000);
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_SHOWONE){
			msgList.get(0).isShow = false;
			msgList.get(1).isShow = false;
			msgList.get(2).isShow = false;
			handler.sendEmptyMessageDelayed(1004,3000);
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_LIKE_EACHOTHER){
			showLikeEachother();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_I_LIKE_TARGTE){
			showILikeU();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_TARGET_LIKE_ME){
			showTargetLikeU();
		}else if(talkingCallInfo.getShowMsgState() == SHOWMSG_STATE_I_HATE_TARGTE){
			showIHateU();
		}
	}
	
	
	/**
	 * flag2 keeps the tip box hidden after the user hangs up; the recharge button appears only
	 * when requested.
	 */
	private void showMsgRoot(String str,boolean isShowBtn){
		if(flag2){
			relCallMsgShowRoot.setVisibility(View.GONE);
		}else{
			relCallMsgShowRoot.setVisibility(View.VISIBLE);
			tvCallMsgTxt.setText(str);
			if(isShowBtn){
				tvRechargeBtn.setVisibility(View.VISIBLE);
			}else{
				tvRechargeBtn.setVisibility(View.GONE);
			}
		}
	}
	
	private void hideMsgRoot(){
		relCallMsgShowRoot.setVisibility(View.GONE);
	}
	
	/**
	 * Low-time warning for cross-gender calls only: same gender or an unknown side hides the box.
	 * It is skipped once a reaction state is reached, and the boy's version offers the recharge
	 * button. Example: encounterPrice 150 is formatted as 1.50.
	 */
	private void showCountdownMsg(){
		if(myself != null && targetUserInfo != null && talkingCallInfo != null){
			if(User.isBoy(myself.getIdentityType()) == User.isBoy(targetUserInfo.getIdentityType())){
				hideMsgRoot();
				return;
			}
		}else{
			hideMsgRoot();
			return;
		}
		if(talkingCallInfo.getShowMsgState() > SHOWMSG_STATE_SHOWONE && talkingCallInfo.getShowMsgState() != SHOWMSG_STATE_VERY_BEGINING){
			return;
		}
		if(User.isBoy(myself.getIdentityType())){
			String str = String.format("免费通话时间只剩2分钟，2分钟后将以每分钟%.2f元计时收费。为不影响到正常通话，请先充值费用！",
					(float)(PreferencesManager.getInt(fa,"encounterPrice",0)/100f));
			showMsgRoot(str,true);
		}else{
			String str = String.format("免费通话时间只剩2分钟，您未喜欢对方，2分钟后您将以每分钟%.2f元向对方收费。",
					(float)(PreferencesManager.getInt(fa,"encounterPrice",0)/100f));
			showMsgRoot(str,false);
		}
	}
	
	/**
	 * The wording depends on whether the genders differ, on the free period and on the user's
	 * gender. Only a girl in a cross-gender call during the free period gets the free-chat
	 * wording.
	 */
	public void showILikeU(){
		String str = null;
		if(myself != null && targetUserInfo != null && talkingCallInfo != null){
			if(User.isBoy(myself.getIdentityType()) == User.isBoy(targetUserInfo.getIdentityType())){
				str = "你已喜欢了对方，互相喜欢即可成为好友！";
			}else{
				if(isInFreeTime){
					if(User.isBoy(myself.getIdentityType())){
						str = "你已喜欢了对方，互相喜欢即可成为好友！";
					}else{
						str = "你点击了喜欢，倒计时结束后，对方无需支付话费与你畅聊！";
					}
				}else{
					if(User.isBoy(myself.getIdentityType())){
						str = "你已喜欢了对方，互相喜欢即可成为好友！";
					}else{
						str = "你已喜欢了对方，互相喜欢即可成为好友！";
					}
				}
			}
			showMsgRoot(str,false);
		}else{
			hideMsgRoot();
		}
	}
	
	/**
	 * Shown only when both users and the shared record are known.
	 */
	public void showIHateU(){
		String str = "你点击了讨厌，以后邂逅语音你将不会再邂逅到对方";
		if(myself != null && targetUserInfo != null && talkingCallInfo != null){
			showMsgRoot(str,false);
		}else{
			hideMsgRoot();
		}
		
	}
	
	/**
	 * Only a boy in a cross-gender call during the free period sees this notice; every other case
	 * hides the box.
	 */
	public void showTargetLikeU(){
		String str = "对方被你打动了，可以一直愉快地免费畅聊了哦！";
		if(myself != null && targetUserInfo != null && talkingCallInfo != null){
			if(User.isBoy(myself.getIdentityType()) == User.isBoy(targetUserInfo.getIdentityType())){
				hideMsgRoot();
			}else{
				if(isInFreeTime){
					if(User.isBoy(myself.getIdentityType())){
						showMsgRoot(str,false);
					}else{
						hideMsgRoot();
					}
				}else{
					hideMsgRoot();
				}
			}
		}else{
			hideMsgRoot();
		}
	}
	
	/**
	 * Clickable look, restored by resetAllButton.
	 */
	private void setHateBtnToClick(){
		tbHate.setBackgroundResource(R.drawable.selector_call_hate);
		tvCallHateTxt.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Greyed look used once the other choice has been made; the caller handles the toggle's
	 * enabled flag.
	 */
	private void setHateBtnToUnClick(){
		tbHate.setBackgroundResource(R.drawable.call_hate_icon_unclickable);
		tvCallHateTxt.setTextColor(getResources().getColor(R.color.white_50));
	}
	
	private void setLikeBtnToClick(){
		tbLike.setBackgroundResource(R.drawable.selector_call_like);
		tvCallLikeTxt.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void setLikeBtnToUnClick(){
		tbLike.setBackgroundResource(R.drawable.call_like_icon_unclickable);
		tvCallLikeTxt.setTextColor(getResources().getColor(R.color.white_50));
	}
	
	/**
	 * Cross-gender calls during the free period get gender-specific wording; all other cases get
	 * the general one.
	 */
	public void showLikeEachother(){
		String str = null;
		if(myself != null && targetUserInfo != null && talkingCallInfo != null){
			if(isInFreeTime && User.isBoy(myself.getIdentityType()) != User.isBoy(targetUserInfo.getIdentityType())){
				if(User.isBoy(myself.getIdentityType())){
					str = "你们已互相喜欢，可在好友列表中找到她，你已可以和她免费畅聊了！";
				}else{
					str = "你们已互相喜欢，可在好友列表中找到他，倒计时结束后，对方无需支付话费与你畅聊！";
				}
			}else{
				str = "你们喜欢彼此了，可在好友列表中找到他！";
			}
			showMsgRoot(str,false);
		}else{
			hideMsgRoot();
		}
	}
	
	/**
	 * One-choice warning shown when the talking layout appears during the tip phase.
	 */
	public void showLikeOnecChange(){
		String str = "你只有一次点选喜欢或讨厌的机会，慎重选择哟!";
		showMsgRoot(str,false);
	}
	
	/**
	 * Applies the hang-up layout, hides every control except hang-up, then picks the next step.
	 * Matching restarts at once unless a talking cross-gender call lasted at least 180 seconds and
	 * was not a partner switch; in that case a boy's balance is queried and a girl sees the notice
	 * panel. Example: after 200 seconds between a boy user and a girl partner, queryBalance runs
	 * and message 1005 decides.
	 */
	public void onCallStateDisConnected(){
		setCallStateHangup();
		linAudioBtnRoot.setVisibility(View.INVISIBLE);
		ivHangupBtn.setVisibility(View.VISIBLE);
		linLikeBtnRoot.setVisibility(View.INVISIBLE);
		linHateBtnRoot.setVisibility(View.INVISIBLE);
		linChangeBtnRoot.setVisibility(View.INVISIBLE);
		if(callIsTalking){
			if (talkingCallInfo.getCallInfo() == null) {
				restartMeeting();
			} else {
				if (isChangeMeeting) {
					restartMeeting();
				} else {
					LogUtil.d(THIS_FILE,"oncallstate disconnected passtime:" + getPassTime());
					if (getPassTime() >= 180) {
						if (myself == null) {
							restartMeeting();
						} else if (targetUserInfo == null) {
							restartMeeting();
						} else if (User.isBoy(myself.getIdentityType()) == User
								.isBoy(targetUserInfo.getIdentityType())) {
							restartMeeting();
						} else {
							if (User.isBoy(myself.getIdentityType())) {
								// 查询用户余额 然后确定
								queryBalance();
							} else {
								showGirlRestartMeeting();
							}
						}
					} else {
						restartMeeting();
					}
				}
			}
		}else{
			restartMeeting();
		}
	}
	
	/**
	 * Panel with only the restart button, in the solid orange look.
	 */
	private void showGirlRestartMeeting(){
		relFinishCallRoot.setVisibility(View.VISIBLE);
		tvFinishCallShowMsg.setText("可能由于对方余额已不足或网络不稳定，本次通话已自动挂断！");
		tvFinishRestartMeetingBtn.setVisibility(View.VISIBLE);
		tvFinishRechargeBtn.setVisibility(View.GONE);
		tvFinishRestartMeetingBtn.setBackgroundResource(R.drawable.selector_comm_orage_bt);
		tvFinishRestartMeetingBtn.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Panel with both the restart and recharge buttons, with restart drawn in the transparent
	 * orange look.
	 */
	private void showBoyRestartMeeting(){
		relFinishCallRoot.setVisibility(View.VISIBLE);
		tvFinishCallShowMsg.setText("您的余额已不足，无法进行付费通话，为不影响您的正常使用，请尽快充值费用!");
		tvFinishRestartMeetingBtn.setVisibility(View.VISIBLE);
		tvFinishRechargeBtn.setVisibility(View.VISIBLE);
		tvFinishRestartMeetingBtn.setBackgroundResource(R.drawable.selector_comm_orage_tran_bt);
		tvFinishRestartMeetingBtn.setTextColor(getResources().getColor(R.color.call_dialog_btn_orange));
	}
	
	/**
	 * Sends a loading message first, then an empty request; replies come back as 1005 or 1006.
	 */
	private void queryBalance(){
		MHandler.sendLoading(handler);
		MyJSONObject param = new MyJSONObject();
		DataService.queryBalance(param, fa,
				1005, 1006,
				handler);
	}
	
	/**
	 * Whole seconds since the connect start, truncated by integer division, or 0 with no session;
	 * for example, 185999 ms gives 185.
	 */
	private long getPassTime(){
		return talkingCallInfo.getCallInfo() == null ? 0 :
				 (SystemClock.elapsedRealtime() - talkingCallInfo.getCallInfo().getConnectStart()) / 1000;
	}
	
	/**
	 * Clears the finish panel and the switch flag before asking the host to match again.
	 */
	private void restartMeeting(){
		relFinishCallRoot.setVisibility(View.GONE);
		isChangeMeeting = false;
		mIOnCallActionTrigger.restartMeeting();
	}

	@Override
	public void onPause() {
		LogUtil.d(THIS_FILE,"MeetingCallInFragment  onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		LogUtil.d(THIS_FILE,"MeetingCallInFragment  onresume");
		super.onResume();
		// The restart is delayed 500 ms, and the flag is cleared either way so that it fires only
		// once.
		if(onResumeIsNeedToRestartMeeting){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					restartMeeting();
				}
			}, 500);
		}
		onResumeIsNeedToRestartMeeting = false;
	}
	
	@Override
	public void onDestroy() {
		// Stops the countdown so that its ticks end before the fragment is destroyed.
		if(myCountDownView != null){
			myCountDownView.stop();
		}
		super.onDestroy();
	}

}
