/*
 * Drives the on-screen state of a single booth phone call, whether incoming or outgoing, from SIP
 * session updates that an outside controller pushes in through updateCallState or
 * setTalkingCallInfo. Each update picks one of four button layouts (ringing, connecting, talking,
 * hung up), refreshes the status text and the call timer, and on first sight of a remote contact
 * fetches that user's profile. Network replies for the profile, the like request and the balance
 * query come back as messages to one handler, which updates the same fields. User actions are not
 * carried out here but forwarded to the IOnCallActionTrigger, which must be set before any click
 * or network reply arrives.
 */
package com.evvozo.driftbottle.fragment2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.BoothTelephoneUserHeadView;

import java.util.Timer;
import java.util.TimerTask;

public class TelBoothCallInFragment extends BaseFragment2 implements View.OnClickListener {

    private String tag = TelBoothCallInFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout linAudioBtnRoot;
    private LinearLayout linLikeBtnRoot;
    private View linAnswerBtnRoot;
    private ToggleButton tbAudio;
    private ToggleButton tbLike;

    private BoothTelephoneUserHeadView ivCallUserPortrait;
    private ImageView ivTelephoneTalkingBg;
    private TextView tvCallUserName;
    private TextView tvCallState;
    private View ivHangupBtn;
    private Chronometer elapsedTime; // 通话计时器

    private LinearLayout linTopView;
    private LinearLayout linBottomView;

    private RelativeLayout relCallMsgShowRoot;
    private TextView tvRechargeBtn;
    private TextView tvCallMsgShowText;

    private IOnCallActionTrigger mIOnCallActionTrigger;// 对外触发事件

    /** 通话按鈕狀態：来电，振铃 **/
    private static final int CALL_BTN_STATE_RINGING = 0;
    /** 通话按鈕狀態：通話建立前 **/
    private static final int CALL_BTN_STATE_BEFORE_TALKING = 1;
    /** 通话按鈕狀態：通話建立後 **/
    private static final int CALL_BTN_STATE_TALKING = 2;
    /** 通话按鈕狀態：掛斷 **/
    private static final int CALL_BTN_STATE_HANGUP = 3;

    /** 通話中標誌 **/
    private boolean callIsTalking = false;
    
    /**
     * Has the same value as the literal callType that setLoveUser sends, though that method does
     * not read this constant.
     */
    public static final int CALL_TYPE = 1;

    /**
     * Receives every network callback. Each DataService request passes this handler and its own
     * success code (1000 to 1003), and handleMessage switches on that code.
     */
    private MHandler handler;

    private TalkingCallInfo talkingCallInfo; // 封装过的通话信息
    private SipCallSession callInfo;// sip软件里的通话信息
    private Timer timer; // 获取余额定时器
    private User targetUserInfo;// 对方信息
    private String callToId = "";// 通话对象ID

    public TelBoothCallInFragment() {
        // The handler is built in the constructor, so it exists before any lifecycle method posts
        // to it or any request is issued.
        handler = new MHandler(fa) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A null result leaves targetUserInfo null, so the next getUserInfo call will
                    // request the profile again.
                    case 1000: {// 获取用户信息回调handler
                        targetUserInfo = (User) msg.obj;
                        if (targetUserInfo != null) {
                            updateTargetInfo();
                        }
                        break;
                    }
                    case 1001: {// 设置爱慕成功回调handler
                        NetBaseModel baseModel = (NetBaseModel) msg.obj;
                        if (baseModel != null) {
                            // The shared call record is marked as loved before the message state
                            // moves on, so the UI and the trigger agree on the like.
                            mIOnCallActionTrigger.setLove(true);
                            setShowMsgState(4);
                        }
                        break;
                    }
                    case 1002: {// 设置爱慕失败回调handler
                        NetBaseModel baseModel = (NetBaseModel) msg.obj;
                        if (baseModel != null) {
                            // A failed like unchecks the toggle, which onClick otherwise forces to
                            // stay checked.
                            showToast(R.string.toast_like_fail);
                            tbLike.setChecked(false);
                            mIOnCallActionTrigger.setLove(false);
                        }
                        break;
                    }
                    case 1003: {// 查询余额回调handler
                        QueryTelephoneBalanceModel baseModel = (QueryTelephoneBalanceModel) msg.obj;
                        if (baseModel != null) {
                            // Spendable credit is balance plus income. For example, 600 + 300 =
                            // 900 is under 1000, so showMsg(900) is called. At 1000 or more, no
                            // warning appears.
                            int userBalance = baseModel.getBalance() + baseModel.getIncome();
                            if (userBalance < 1000) {
                                showMsg(userBalance);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs on the Timer's own background thread. It only issues the request, and the reply comes
     * back through handler code 1003.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            queryBalance();
        }
    };

    /**
     * Starts in the hangup state, so updateCallStateBar treats a fresh fragment as not yet
     * answered.
     */
    private int callBtnState = CALL_BTN_STATE_HANGUP;

    /**
     * Read by updateCallState when the session becomes null, so the hangup text uses the direction
     * of the last known session.
     */
    private boolean iscoming = false; // 是否是来电，用以判断没接通的电话是否是未接来电，如果是来电就是未接来电，否则就是挂断

    /**
     * Set by the first hangup click so that repeat clicks don't call finishAllCall again.
     * setCallStateHangup also reads it to choose the disconnect text. Nothing in this class resets
     * it.
     */
    boolean isMyHangup = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are only inflated here. initViews looks them up from rootView afterwards, and
        // every state method depends on those lookups.
        rootView = inflater.inflate(R.layout.fragment_tel_booth_call, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivCallUserPortrait = (BoothTelephoneUserHeadView) rootView.findViewById(R.id.call_user_portrait);// 头像
        tvCallUserName = (TextView) rootView.findViewById(R.id.tv_call_user_name);// 用户名字
        tvCallState = (TextView) rootView.findViewById(R.id.tv_call_state);
        // 底部按钮，根据通话状态只显示其中一部分
        ivHangupBtn = rootView.findViewById(R.id.iv_call_bottom_btn_hangup_btn);
        ivTelephoneTalkingBg = (ImageView) rootView.findViewById(R.id.iv_telephone_talking_bg);
        tbAudio = (ToggleButton) rootView.findViewById(R.id.tb_call_bottom_btn_audio);
        tbLike = (ToggleButton) rootView.findViewById(R.id.tb_call_bottom_btn_like);
        linAudioBtnRoot = (LinearLayout) rootView.findViewById(R.id.call_bottom_btn_audio_root);
        linLikeBtnRoot = (LinearLayout) rootView.findViewById(R.id.call_bottom_btn_like_root);
        linAnswerBtnRoot = rootView.findViewById(R.id.call_bottom_btn_answer_root);
        elapsedTime = (Chronometer) rootView.findViewById(R.id.elapsedTime);
        linTopView = (LinearLayout) rootView.findViewById(R.id.tel_booth_call_top_root);
        linBottomView = (LinearLayout) rootView.findViewById(R.id.tel_booth_call_bottom_root);
        relCallMsgShowRoot = (RelativeLayout) rootView.findViewById(R.id.rel_call_msg_show_root);
        tvRechargeBtn = (TextView) rootView.findViewById(R.id.tv_recharge_btn);
        tvCallMsgShowText = (TextView) rootView.findViewById(R.id.tv_call_msg_show_text);
    }

    @Override
    public void initEvents() {
        super.initEvents();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 首次进入通话界面，挂断按钮1秒内不可用
        ivHangupBtn.setEnabled(false);
        // Re-enables the hangup button after 1000 ms, which blocks a stray tap right as the screen
        // opens. An updateCallState call in that window enables it at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ivHangupBtn.setEnabled(true);
            }
        }, 1000);
        // 如果通话信息不为空
        if (talkingCallInfo != null) {
            callInfo = talkingCallInfo.getCallInfo(); // 获取通话对象信息
            if (callInfo != null) { // 如果通话对象信息存在
                updateCallState(callInfo); // 更新通话管理信息
                callToId = callInfo.getRemoteContact(); // 获取对方ID
                getUserInfo(callToId); // 获取用户信息
            } else {
                // With no session yet, the screen shows the outgoing ringing layout: hangup only,
                // no answer button.
                setCallStateRing(false);
            }
            setButtonState(); // 设置用户管理按钮信息
        }
        firstCreatAnimation(); // 开启布局界面的动画
    }

    // 启动定时器，每40s查询一次余额
    private void startTimeStack() {
        // Only called while timer is null, so the single timerTask is scheduled once. The first
        // query runs right away (delay 0) and then every 40000 ms.
        timer = new Timer();
        timer.schedule(timerTask, 0, 40000L);
    }

    // 开启布局界面的动画
    private void firstCreatAnimation() {
        // Posted so getY is read after layout. Before layout the position is not final.
        linTopView.post(new Runnable() {
            @Override
            public void run() {
                float y = linTopView.getY(); // y坐标
                // Only a top bar at a negative y is animated. It moves from y to y minus dimen_160
                // over one second.
                if (!(y >= 0)) {// 顶部布局位于屏幕上方时执行动画
                    ObjectAnimator ani2 = ObjectAnimator.ofFloat(linTopView, "Y", y, -getResources().getDimension(R.dimen.dimen_160) + y);// 设置动画
                    ani2.setDuration(1000);
                    ani2.start();
                }
            }
        });
        linBottomView.post(new Runnable() {
            @Override
            public void run() {
                float y = linBottomView.getY();
                // Animates only when the bottom bar's y is beyond the display height. It moves
                // down by dimen_160 over one second.
                if (!(y <= UIManager.getDisplayMetrics(fa).heightPixels)) { // 底部布局位于屏幕下方时执行动画
                    ObjectAnimator ani2 = ObjectAnimator.ofFloat(linBottomView, "Y", y, getResources().getDimension(R.dimen.dimen_160) + y);
                    ani2.setDuration(1000);
                    ani2.start();
                }
            }
        });
    }

    /**
     * Hides the message banner, then slides the top bar down and the bottom bar up by dimen_160
     * together over one second, the opposite direction of firstCreatAnimation.
     */
    public void closeAnimation() {
        relCallMsgShowRoot.setVisibility(View.GONE);
        ObjectAnimator ani1 = ObjectAnimator.ofFloat(linTopView, "Y", linTopView.getY(), linTopView.getY() + getResources().getDimension(R.dimen.dimen_160));
        ObjectAnimator ani2 = ObjectAnimator.ofFloat(linBottomView, "Y", linBottomView.getY(), linBottomView.getY() + (-getResources().getDimension(R.dimen.dimen_160)));
        AnimatorSet as = new AnimatorSet();
        as.playTogether(ani1, ani2);
        as.setDuration(1000);
        as.start();
    }

    // 点击事件,事件包括充值，扬声器，心动，挂断，关闭通话窗口，接听
    @Override
    public void onClick(View v) {
        // Prefers the session held in the call record and falls back to the trigger's current
        // session. Only the answer branch uses it.
        SipCallSession nowCallsInfo;
        if (talkingCallInfo != null) {
            nowCallsInfo = talkingCallInfo.getCallInfo();
        } else {
            nowCallsInfo = mIOnCallActionTrigger.getNowCallSession();
        }
        switch (v.getId()) {
 // 点击立即充值
            case R.id.tv_recharge_btn:
                new CallRechargeHelper(fa, null).showDialog();
                break;
            // 点击音量打开扬声器
            case R.id.tb_call_bottom_btn_audio:
                // The toggle has already flipped when onClick runs, so isChecked is the new state:
                // checked sends event 9, unchecked sends event 10.
                if (tbAudio.isChecked()) {
                    dispatchTriggerEvent(9); // 传回IOnCallActionTrigger的onTrigger
                } else {// 如果没点击打开扬声器就关闭扬声器
                    dispatchTriggerEvent(10);
                }
                break;
            // 点击挂断
            case R.id.iv_call_bottom_btn_hangup_btn:
                if (!isMyHangup) {// 如果未点击挂断
                    isMyHangup = true; // 标记已经点击
                    relCallMsgShowRoot.setVisibility(View.GONE);
                    mIOnCallActionTrigger.finishAllCall(); // 结束所有通话
                }
                break;
            // 点击心动
            case R.id.tb_call_bottom_btn_like:
                // Sends the like request only when this click turned the toggle on. It is then
                // forced back to checked, so the user cannot undo a like here. Only a failed
                // request (code 1002) clears it.
                if (tbLike.isChecked()) {
                    setLoveUser();
                }
                tbLike.setChecked(true);
               
                break;
            // 点击关闭聊天通话界面
            case R.id.iv_close_to_small_view:
                mIOnCallActionTrigger.closeView();
                break;
            // 点击接听电话；
            case R.id.call_bottom_btn_answer_root:
                // Answering is allowed only for an incoming session that is not yet confirmed.
                // Taps at any other time do nothing.
                if (nowCallsInfo != null && nowCallsInfo.isBeforeConfirmed() && nowCallsInfo.isIncoming()) { // 通话尚未确认且为来电
                    dispatchTriggerEvent(2); // 点击了接听电话
                    // Moving to BEFORE_TALKING right away makes later unconfirmed updates show
                    // "connecting" instead of switching back to the ringing layout.
                    setCallStateBeforeTalking(); // 设置通话前状态
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the record first, then takes its session. The record must not be null.
     */
    public void updateCallState(TalkingCallInfo talkingCallInfo) {
        setTalkingCallInfo(talkingCallInfo);
        updateCallState(talkingCallInfo.getCallInfo());
    }

    // 更新通话状态，电话开始启动通话状态更新
    public void updateCallState(SipCallSession callInfos) {
        // Every update re-enables hangup, even inside the one-second lockout that onStart sets.
        callInfo = callInfos;
        ivHangupBtn.setEnabled(true);
        if (callInfo == null) {// 无通话信息
            updateElapsedTimer();// 更新通话界面的显示计时
            // A null session means the call is gone. iscoming still holds the last direction, so
            // an unanswered incoming call still shows as disconnected.
            setCallStateHangup(iscoming);// 挂断通话
        } else {
            // The balance timer is started only for outgoing calls, and only once. It runs before
            // iscoming is overwritten, but both read the same session.
            if (timer == null && !callInfo.isIncoming()) {// 主叫查询余额方
                startTimeStack(); // 执行timerTask
            }
            iscoming = callInfo.isIncoming();
            Log.d(tag, "Set call state : " + callInfo.getCallState());
            callToId = callInfo.getRemoteContact();
            // Only issues a request while no profile is loaded, so repeated state updates cost no
            // network calls.
            getUserInfo(callToId);
            updateCallStateBar();// 更改通话界面的状态
            updateElapsedTimer();// 更新通话界面的显示计时
        }
    }

    private void updateCallStateBar() {// 更改通话界面的状态
        // The text is chosen by priority: ended, then held, then unconfirmed. A confirmed, live,
        // un-held call leaves it empty, and the old text stays.
        String stateText = "";
        if (callInfo.isAfterEnded()) { // 通話已關閉
            stateText = getResources().getString(R.string.call_state_disconnected);

        } else if (callInfo.isLocalHeld() || callInfo.isRemoteHeld()) {// 通话保持中

            stateText = getResources().getString(R.string.on_hold);
        } else if (callInfo.isBeforeConfirmed()) {// 通话尚未确认
            if (callInfo.isIncoming()) {// 来电中
                stateText = getResources().getString(R.string.call_state_incoming);
            } else {// 呼叫中
                stateText = getResources().getString(R.string.call_state_calling);
            }
        }
        if (callInfo.isBeforeConfirmed() && !callInfo.isAfterEnded()) {// 通话尚未确认且未结束
            // Once the user has answered (BEFORE_TALKING), an unconfirmed session keeps the
            // connecting layout and only changes the text. Any other state goes back to ringing.
            if (callBtnState != CALL_BTN_STATE_BEFORE_TALKING) {// 即正常来电
                setCallStateRing(callInfo.isIncoming());

            } else {// 正在连接中
                stateText = getResources().getString(R.string.call_state_connecting);
            }
        } else {
            if (!callInfo.isAfterEnded()) { // 通話為未關閉
                setCallStateTalking();
            } else { // 通話已關閉
                // The direction comes from the session itself here, not from iscoming.
                setCallStateHangup(callInfo.isIncoming());
            }
        }
        if (!TextUtils.isEmpty(stateText)) {
            tvCallState.setText(stateText);
        }

    }

    // 更新通话时长的显示
    private void updateElapsedTimer() {
        if (callInfo == null) {
            elapsedTime.stop();
            elapsedTime.setVisibility(View.GONE);
        } else {
            Log.d(tag, "" + callInfo.getConnectStart());
            // The base is set on every update, so a running chronometer stays tied to the
            // session's connect start.
            elapsedTime.setBase(callInfo.getConnectStart());
            int state = callInfo.getCallState();
            switch (state) {
                // NULL falls through to DISCONNECTED: both stop and hide the timer.
                case SipCallSession.InvState.NULL: {
                }
                case SipCallSession.InvState.DISCONNECTED: {
                    elapsedTime.stop();
                    elapsedTime.setVisibility(View.GONE);
                    break;
                }
                // CALLING, EARLY and INCOMING fall through to CONNECTING. Each one hides the timer
                // without stopping it.
                case SipCallSession.InvState.CALLING: {// 通話建立中
                }
                case SipCallSession.InvState.EARLY: {// 早期状态
                }
                case SipCallSession.InvState.INCOMING: {// 收到通话邀请
                }
                case SipCallSession.InvState.CONNECTING: {
                    elapsedTime.setVisibility(View.GONE);
                    break;
                }
                case SipCallSession.InvState.CONFIRMED: {
                    com.normetix.utils.Log.v(tag, "we start the timer now ");
                    // A confirmed call held on this side stops and hides the timer. A call held
                    // only by the remote side keeps counting.
                    if (callInfo.isLocalHeld()) {
                        elapsedTime.stop();
                        elapsedTime.setVisibility(View.GONE);
                    } else {// 通话开始，计时器启动
                        elapsedTime.start();
                        elapsedTime.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void setVisibleWithFade(final View v, boolean in) {
        // Skips the animation when the view already matches the target: a fade-in of a VISIBLE
        // view, or a fade-out of a GONE view. An INVISIBLE view fading out is still animated and
        // then set to GONE.
        if ((v.getVisibility() != View.VISIBLE || !in) && (v.getVisibility() != View.GONE || in)) {
            // Animations
            Animation anim = AnimationUtils.loadAnimation(this.getContext(), in ? android.R.anim.fade_in : android.R.anim.fade_out);
            anim.setDuration(500);
            v.startAnimation(anim);
            // Visibility is set right after the animation starts, so the view's final state
            // doesn't wait for the 500 ms fade.
            v.setVisibility(in ? View.VISIBLE : View.GONE);
        }
    }

    /** 来电 **/
    // 设置振铃状态
    public void setCallStateRing(boolean isIncoming) {
        // Clears callIsTalking, so a hangup from this layout on an outgoing call shows the busy
        // text unless the user hung up.
        callBtnState = CALL_BTN_STATE_RINGING;
        callIsTalking = false;
        ivCallUserPortrait.play();// 播放动画
        setVisibleWithFade(ivTelephoneTalkingBg, false);
        tvCallState.setVisibility(View.VISIBLE);
        // The two branches differ only in the answer button, which is shown only for incoming
        // calls.
        if (isIncoming) { // 来电
            linAudioBtnRoot.setVisibility(View.GONE);// 第一个按钮，扬声器
            ivHangupBtn.setVisibility(View.VISIBLE);// 第二个按钮，挂断
            linLikeBtnRoot.setVisibility(View.GONE);// 第三个按钮，爱慕
            linAnswerBtnRoot.setVisibility(View.VISIBLE);// 第四个按钮，接听
        } else { // 拨打电话
            linAudioBtnRoot.setVisibility(View.GONE);
            ivHangupBtn.setVisibility(View.VISIBLE);
            linLikeBtnRoot.setVisibility(View.GONE);
            linAnswerBtnRoot.setVisibility(View.GONE);
        }
    }

    /** 通話前 **/
    public void setCallStateBeforeTalking() {// 设置通话前状态
        LogUtil.d(tag, "setCallStateBeforeTalking");
        callBtnState = CALL_BTN_STATE_BEFORE_TALKING;
        // Counts as talking already, so a hangup during connecting shows a plain disconnect
        // instead of busy.
        callIsTalking = true;
        setVisibleWithFade(ivTelephoneTalkingBg, true);
        tvCallState.setVisibility(View.VISIBLE);
        tvCallState.setText(getResources().getString(R.string.call_state_connecting));// 进入连接中
        ivCallUserPortrait.stop();
        linAudioBtnRoot.setVisibility(View.VISIBLE);// 扬声器
        ivHangupBtn.setVisibility(View.VISIBLE);
        linLikeBtnRoot.setVisibility(View.VISIBLE);// 心动
        linAnswerBtnRoot.setVisibility(View.GONE); // 接听
    }

    /** 通話中 **/
    public void setCallStateTalking() {// 设置通话中状态
        callBtnState = CALL_BTN_STATE_TALKING;
        callIsTalking = true;
        setVisibleWithFade(ivTelephoneTalkingBg, true);
        // The status text is hidden while talking. The chronometer from updateElapsedTimer takes
        // its place.
        tvCallState.setVisibility(View.GONE);
        ivCallUserPortrait.stop();
        linAudioBtnRoot.setVisibility(View.VISIBLE);
        ivHangupBtn.setVisibility(View.VISIBLE);
        linLikeBtnRoot.setVisibility(View.VISIBLE);
        linAnswerBtnRoot.setVisibility(View.GONE);
    }

    /** 挂斷 **/
    public void setCallStateHangup(boolean isIncoming) {// 设置挂断状态
        LogUtil.d(tag, "setCallStateHangup");
        callBtnState = CALL_BTN_STATE_HANGUP;
        setVisibleWithFade(ivTelephoneTalkingBg, false);
        ivCallUserPortrait.stop();
        tvCallState.setVisibility(View.VISIBLE);
        // Incoming calls always show a plain disconnect. Outgoing calls show busy only if they
        // never got to talking and the user did not hang up.
        if (isIncoming) {
            if (tvCallState != null)
                tvCallState.setText(getResources().getString(R.string.call_state_disconnected));
        } else {
            if (callIsTalking || isMyHangup) {
                if (tvCallState != null)
                    tvCallState.setText(getResources().getString(R.string.call_state_disconnected));
            } else {
                if (tvCallState != null)
                    tvCallState.setText(getResources().getString(R.string.call_state_disconnected_busy));// 对方正忙
            }
        }
        // Reset after the text is chosen, because the choice reads the old value.
        callIsTalking = false;
    }

    // 更新用户信息
    private void updateTargetInfo() {
        if (targetUserInfo != null) {
            ImageManager.displayPortrait(targetUserInfo.getHeadImg(), ivCallUserPortrait.getImageView());// 更新用户头像
            // The portrait animation runs only while the call is unconfirmed and not ended,
            // matching the ringing layout.
            if (callInfo != null && callInfo.isBeforeConfirmed() && !callInfo.isAfterEnded()) {// 通话尚未确认且未结束
                ivCallUserPortrait.play();
            } else {
                ivCallUserPortrait.stop();
            }
            tvCallUserName.setText(targetUserInfo.getNickName());// 更新用户昵称
            tvCallUserName.setVisibility(View.VISIBLE);
        }
    }

    // 获取用户信息
    private void getUserInfo(String id) {// 获取用户信息
        if (!TextUtils.isEmpty(id) && targetUserInfo == null) {
            MyJSONObject param = new MyJSONObject();
            // The server id is the simple contact taken from the SIP remote contact, not the raw
            // URI.
            param.put("id", SipUri.getDisplayedSimpleContact(id));
            DataService.queryUserInfo(param, fa, handler);// 获取用户信息特定请求
        }
    }

    /**
     * 设置当前通话信息
     */
    public void setTalkingCallInfo(TalkingCallInfo talkingCallInfos) {// 设置当前通话信息
        talkingCallInfo = talkingCallInfos;
    }

    /**
     * 触发需要触发的事件
     */
    private void dispatchTriggerEvent(int whichHandle) {
        // Uses the trigger's current session instead of the callInfo field. If that session is
        // null, the event is dropped silently.
        SipCallSession callInfo = mIOnCallActionTrigger.getNowCallSession();
        if (callInfo != null) {
            mIOnCallActionTrigger.onTrigger(whichHandle, callInfo);
        }
    }

    public void setmIOnCallActionTrigger(IOnCallActionTrigger mIOnCallActionTrigger) {
        this.mIOnCallActionTrigger = mIOnCallActionTrigger;
    }

    // 设置用户管理按钮信息,是否打开了心动和打开扬声器，并且查询了用户余额
    private void setButtonState() {
        // Called only from onStart inside its null check, so talkingCallInfo is set. It restores
        // the like and speaker toggles from the call record, so a re-opened screen keeps them.
        tbLike.setChecked(talkingCallInfo.isLove());
        tbAudio.setChecked(talkingCallInfo.isOpenSpacker());
        // Each start queries the balance once, for both directions, apart from the timer that runs
        // only for outgoing calls.
        queryBalance();
        initMsgListState();
    }

    // 判断是否两个用户相互喜欢
    private void initMsgListState() {
        // State 6 is the mutual-like state used by setShowMsgState. Only that state restores a
        // banner on start.
        if (talkingCallInfo.getShowMsgState() == 6) {
            showLikeEachother();
        }
    }

    // 设置喜欢状态
    private void setLoveUser() {
        // Re-reads the session from the call record. That record and its session must be present
        // when like is tapped.
        callInfo = talkingCallInfo.getCallInfo();
        String targeterId = SipUri.getDisplayedSimpleContact(callInfo.getRemoteContact());
        MyJSONObject param = new MyJSONObject();
        param.put("targeterId", targeterId);
        param.put("loveTag", 1); // 喜欢

        param.put("callType", 1); // 通话类型：电话亭
        DataService.setLoveUser(param, fa, 1001, 1002, handler);
    }

    // 更新提示消息状态：4 喜欢，5 被打扰，6 彼此喜欢
    public void setShowMsgState(int msgType) {
        // Once state 6 is reached it never changes. Later calls only refresh the banner and don't
        // notify the trigger.
        if (talkingCallInfo.getShowMsgState() == 6) { // 彼此喜歡狀態返回時，直接改變UI
            updateShowMsgUi();
        } else if (msgType == 4) {
            // States 4 and 5 combine: liking (4) after being marked 5 gives 6, and 5 after 4 also
            // gives 6. A repeat of the same type keeps it. Every change is sent to the trigger.
            if (talkingCallInfo.getShowMsgState() == 5) {
                talkingCallInfo.setShowMsgState(6);
            } else {
                talkingCallInfo.setShowMsgState(4);
            }
            mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState());
            updateShowMsgUi();
        } else if (msgType == 5) {
            if (talkingCallInfo.getShowMsgState() == 4) {
                talkingCallInfo.setShowMsgState(6);
            } else {
                talkingCallInfo.setShowMsgState(5);
            }
            mIOnCallActionTrigger.setShowMsgState(talkingCallInfo.getShowMsgState()); // 通知外部当前状态
            updateShowMsgUi();
        }
    }

    /**
     * Only state 6 shows a banner. States 4 and 5 leave the banner as it is.
     */
    private void updateShowMsgUi() {
        if (talkingCallInfo.getShowMsgState() == 6) {
            showLikeEachother();
        }
    }

    public void showLikeEachother() {
        User myself = UserManager.getInstance().getCurrentUser();
        // The banner needs the current user, the loaded profile and the call record. If any is
        // missing, it is hidden.
        if (myself != null && targetUserInfo != null && talkingCallInfo != null) {
            showMsgRoot("你们喜欢彼此了，可在好友列表中找到他！", false);
        } else {
            hideMsgRoot();
        }
    }

    private void hideMsgRoot() {
        relCallMsgShowRoot.setVisibility(View.GONE);
    }

    private void showMsg(int balance) {// 展示余额不足提示
        // A warning appears only during a confirmed, live call with a non-zero price and a
        // positive balance. The price check also keeps the division below from dividing by zero.
        if (talkingCallInfo != null && callInfo != null && !callInfo.isBeforeConfirmed() && !callInfo.isAfterEnded() && talkingCallInfo.getPrice() != 0 && balance > 0) {
            // Integer division rounds down. For example, 950 / 100 gives 9 minutes.
            int lastmin = balance / talkingCallInfo.getPrice(); // 剩余通话分钟数
            String str = "您的话费余额已低于10元，只能通话" + lastmin + "分钟，耗时完将自动挂断，为不影响正常通话，请立即充值！";
            showMsgRoot(str, true);
        }
    }

    /**
     * The recharge button is shown only for the balance warning. The mutual-like banner hides it.
     */
    private void showMsgRoot(String str, boolean isShowBtn) {// str显示通话余额和是否显示充值
        relCallMsgShowRoot.setVisibility(View.VISIBLE);
        tvCallMsgShowText.setText(str);
        if (isShowBtn) {
            tvRechargeBtn.setVisibility(View.VISIBLE);
        } else {
            tvRechargeBtn.setVisibility(View.GONE);
        }
    }

    private void queryBalance() {// 查询通话余额
        MyJSONObject param = new MyJSONObject();
        // An empty request. Success comes back as code 1003. Failure code 1004 falls to the
        // handler's default branch and is ignored.
        DataService.queryBalance(param, fa, 1003, 1004, handler);// 查询余额得请求
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any further balance queries. The timer exists only if an outgoing
        // session was seen.
        if (timer != null) {// 如果查询余额计时器不为空
            timer.cancel();
        }
        super.onDestroy();
    }
}
