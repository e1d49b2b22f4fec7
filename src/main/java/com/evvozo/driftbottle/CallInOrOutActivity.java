/*
 * Runs a call screen for two kinds of calls, chosen by callType (2 or 0), and drives them through
 * a bound remote SIP service. onCreate sets the layout and starts the bind. When the service
 * connects, it either places the pending outgoing call or starts a meeting call. Service
 * broadcasts refresh the shared call array under callMutex and post UI runnables that pick the
 * priority call and pass its state to the fragment on screen. The fragments call back through
 * IOnCallActionTrigger for hangup, answer, mute and similar actions. Closing goes through
 * delayedQuit, which fades out and then, after two seconds, finishes or restarts a meeting.
 */
package com.evvozo.driftbottle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.models.TalkingCallInfo;
import com.normetix.service.SipService;
import com.normetix.ui.incall.IOnCallActionTrigger;
import com.normetix.ui.incall.InCallMediaControl;
import com.normetix.utils.CallsUtils;
import com.normetix.utils.keyguard.KeyguardWrapper;
import com.evvozo.driftbottle.fragment2.BaseFragment2;
import com.evvozo.driftbottle.fragment2.MeetingCallInFragment;
import com.evvozo.driftbottle.fragment2.TelBoothCallInFragment;
import com.evvozo.driftbottle.model.SetEncounterFlagModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.view.circular.animation.ViewAnimationUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视讯 呼入 呼出 页面
 */
public class CallInOrOutActivity extends BaseActivity implements IOnCallActionTrigger {
	private static final String THIS_FILE = "CallInOrOutActivity";

	/**
	 * Intent extra holding the id to dial; it is read only on the outgoing path when callType is
	 * 2, and makeCall consumes it once the service connects.
	 */
	public static final String PARAMS_TARGET_CALL_ID = "targetCallId";

	/** 话务 参数，呼出时，通过putExtra设置话务类型 */
	public static final String PARAMS_CALL_TYPE = "callType";
	/** 话务 参数，呼出时，通过putExtra设置话费单价 */
	public static final String PARAMS_PRICE = "price";
	/** 话务 参数，呼出时，通过putExtra设置免费时间 */
	public static final String PARAMS_FREE_TIME = "freeTime";
	/** 话务 参数，呼出时，通过putExtra设置查看对方信息的时候显示的消息状态 */
	public static final String PARAMS_MSG_STATE = "msgState";

	/** 主界面布局视图 */
	private View mRoot;

	/** Fragment管理者 */
	private FragmentManager mFragmentManager;
	/** 事务开始者 */
	private FragmentTransaction mFragmentTransaction;
	/** 电话亭呼入呼出时的显示页面 */
	private TelBoothCallInFragment mTelBoothCallInFragment;
	/** 随机流通话呼入呼出后的通话页面 */
	private MeetingCallInFragment mMeetingCallInFragment;

	/** 电源管理 */
	private PowerManager powerManager;
	/** 电源锁 */
	private PowerManager.WakeLock wakeLock;
	/** 锁屏管理 */
	private KeyguardWrapper keyguardManager;


	/** 定时退出Timer */
	private Timer quitTimer;

	/** 通话类型，2为电话亭，0为视讯流 */
	private int callType = 2;

	/** 服务实例 */
	private ISipService service = null;
	/** 服务连接 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// makeCall does nothing while service is null, so the outgoing call waiting in
			// needCall and callToId is placed here, once the binder arrives.
			service = ISipService.Stub.asInterface(arg1);
			//准备显示此页面了，收起Sip页面
			try {
				service.hideSmallCallView();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// callType was set in initDatas; any other value neither dials nor starts a meeting.
			if (callType == 2) {
				//电话亭
				if (needCall && !TextUtils.isEmpty(callToId)) {
					//需要呼出
					makeCall(callToId);
				}
			} else if (callType == 0) {
				//视讯流通话
				try {
					service.startMeetingCall();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing service makes each service != null guard skip its remote call until the
			// next bind.
			service = null;
		}
	};
	/** 是否需要呼叫 */
	private boolean needCall = false;
	/** 需要呼叫的对象的id */
	private String callToId = "";

	/** 呼叫变化锁 */
	private Object callMutex = new Object();
	/** 小休/呼出等状态下的多个活动的通话 */
	private SipCallSession[] callsInfo = null;
	/** 当前所绑定的通话 */
	private int nowCallId = -1;
	/**
	 * Latest snapshot of the bound call. CALL_CHANGED refreshes it from the service when nowCallId
	 * is set, UpdateUIFromCallRunnable replaces it with the priority call, and getNowCallSession
	 * returns it as is.
	 */
	private SipCallSession nowCallsInfo = null;

	/** 服务通知本类的广播接收器，包括通话/视讯流状态捷变 */
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// finishAllCall clears canGetB, so broadcasts that arrive after that no longer touch
			// state or the UI.
			if (!canGetB) {
				return;
			}

			// The call list, the bound call and the talking info are all fetched inside callMutex
			// before the UI refresh is posted, so the runnable reads one consistent snapshot.
			if (action.equals("com.normetix.service.CALL_CHANGED")) {
				// 更新通话状态变化
				if (service != null) {
					try {
						synchronized (callMutex) {
							callsInfo = service.getCalls();
							Log.d(THIS_FILE, "calls list size:" + callsInfo.length);

							if (nowCallId != -1) {
								//更新nSipCallSession的数据
								nowCallsInfo = service.getCallInfo(nowCallId);
							}
							talkingCallInfo = service.getMyTalkingCallInfo();
							LogUtil.d(THIS_FILE, "    talkingCallInfo.getFreeTime()：" + talkingCallInfo.getFreeTime());
							runOnUiThread(new UpdateUIFromCallRunnable());
						}
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Not able to retrieve calls");
					}
				}
			} else if (action.equals("com.normetix.service.MEDIA_CHANGED")) {
				if (service != null) {
					try {
						// Only a state that differs from lastMediaState posts a UI update, so
						// repeated identical broadcasts are dropped; equality is whatever
						// MediaState.equals defines.
						MediaState mediaState = service.getCurrentMediaState();
						Log.d(THIS_FILE, "Media update ...." + mediaState.isSpeakerphoneOn);
						synchronized (callMutex) {
							if (!mediaState.equals(lastMediaState)) {
								lastMediaState = mediaState;
								runOnUiThread(new UpdateUIFromMediaRunnable());
							}
						}
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Can't get the media state ", e);
					}
				}
			} else if (action.equals("com.normetix.service.SHOW_SAS")) {
				SipCallSession call = intent.getParcelableExtra("call_info");
				String sas = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			} else if (action.equals("com.normetix.service.CALL_COMMING_WITH_INFO")) {
				//一通呼入并返回了SipCallSession信息了，绑定所呼入的这通通话
				Log.d(THIS_FILE, "BroadcastReceiver     SipManager.ACTION_CALL_COMMING_WITH_INFO");
				// Binds this screen to the incoming call, so later CALL_CHANGED broadcasts refresh
				// nowCallsInfo from this call id.
				SipCallSession callSession = intent.getParcelableExtra("call_info");
				synchronized (callMutex) {
					nowCallId = callSession.getCallId();
				}

			} else if (action.equals("com.normetix.service.CALL_START_MEETING_SUCCESS")) {
				Log.d(THIS_FILE, "BroadcastReceiver     SipManager.ACTION_CALL_COMMING_WITH_INFO");
				SetEncounterFlagModel model = (SetEncounterFlagModel)
						intent.getSerializableExtra("set_encounter_flag_model");

			} else if (action.equals("com.normetix.service.CALL_MEETING_LIKE_SUCCESS")) {
				// 喜欢(某人／送礼物)成功
				Log.d(THIS_FILE, "BroadcastReceiver    SipManager.ACTION_CALL_MEETING_LIKE_SUCCESS");
				// Message state 5 goes to whichever fragment matches callType; a null fragment is
				// skipped.
				String targetId = intent.getStringExtra("targetId");
				LogUtil.d(THIS_FILE, "like succsee targetId:" + targetId);
				if (callType == 0) {
					if (mMeetingCallInFragment != null) {
						mMeetingCallInFragment.setShowMsgState(5);
					}
				} else if (callType == 2) {
					if (mTelBoothCallInFragment != null) {
						mTelBoothCallInFragment.setShowMsgState(5);
					}
				}
			} else if (action.equals("com.normetix.service.CALL_MEETING_HATE_SUCCESS")) {
				//讨厌某人
				Log.d(THIS_FILE, "BroadcastReceiver    SipManager.ACTION_CALL_MEETING_HATE_SUCCESS");
				if (callType == 0) {
					String targetId = intent.getStringExtra("targetId");
					if (mMeetingCallInFragment != null) {
					}
				}
			}
		}
	};
	/** 通话/会话信息 */
	private TalkingCallInfo talkingCallInfo;
	/** 多媒体设备状态 */
	private MediaState lastMediaState;

	/**  广播发布者是否能返回消息给本类 */
	private boolean canGetB = true;

	String tag = CallInOrOutActivity.class.getSimpleName();
	/** 手势操作 */
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the bind is started before super.onCreate runs; the bind itself
		// completes asynchronously through connection.
		setContentView(R.layout.activity_call_in_or_out);
		bindSipService();
		super.onCreate(savedInstanceState);
		initGestureDetector();
	}

	@Override
	public void initViews() {
		super.initViews();
		// Both fragments are created up front and given this activity as their action trigger;
		// initDatas decides which one is shown.
		mRoot = findViewById(R.id.call_in_or_out_main_fragment);

		mFragmentManager = getSupportFragmentManager();
		mTelBoothCallInFragment = new TelBoothCallInFragment();
		mTelBoothCallInFragment.setmIOnCallActionTrigger(this);
		mMeetingCallInFragment = new MeetingCallInFragment();
		mMeetingCallInFragment.setmIOnCallActionTrigger(this);
	}

	@Override
	public void initDatas() {
		super.initDatas();

		// One transaction is opened here and committed at most once below; the invalid-type branch
		// finishes without committing.
		mFragmentTransaction = mFragmentManager.beginTransaction();

		Intent arg = getIntent();

		// With no call_info extra, the call is built here from the intent's type, price and free
		// time; otherwise the extra carries an existing call session.
		if (arg.getParcelableExtra("call_info") == null) {
			// A missing type extra defaults to 2, and price and free time default to 0.
			callType = arg.getIntExtra(PARAMS_CALL_TYPE, 2);
			//呼叫 新版中异步了，此刻还没创建好通话
			talkingCallInfo = new TalkingCallInfo();
			talkingCallInfo.setPrice(arg.getIntExtra(PARAMS_PRICE, 0));
			talkingCallInfo.setFreeTime(arg.getIntExtra(PARAMS_FREE_TIME, 0));

			if (callType == 0) {
				//接下来的通话是视讯流，执行对应的处理
				talkingCallInfo.setSipAccState(1);
				// The message state defaults to 8 when the extra is absent.
				talkingCallInfo.setShowMsgState(arg.getIntExtra(PARAMS_MSG_STATE, 8));
				mMeetingCallInFragment.setTalkingCallInfo(talkingCallInfo);
				mFragmentTransaction.replace(R.id.call_in_or_out_main_fragment, mMeetingCallInFragment);
				mFragmentTransaction.commit();
			} else if (callType == 2) {
				//接下来通话是电话亭流，执行对应的处理
				talkingCallInfo.setSipAccState(0);
				mTelBoothCallInFragment.setTalkingCallInfo(talkingCallInfo);
				mFragmentTransaction.replace(R.id.call_in_or_out_main_fragment, mTelBoothCallInFragment);
				mFragmentTransaction.commit();
				// The dial itself is deferred: needCall and callToId wait for onServiceConnected,
				// because the service may not be bound yet.
				needCall = true;
				callToId = arg.getStringExtra(PARAMS_TARGET_CALL_ID);
			} else {
				showToast(R.string.toast_create_call_error);
				finish();
				return;
			}
		} else {
			// The single session becomes both the call list and the bound call, so the UI works
			// before the first CALL_CHANGED broadcast; here callType comes from the session, not
			// from the intent.
			talkingCallInfo = arg.getParcelableExtra("call_info");
			if (talkingCallInfo != null && talkingCallInfo.getCallInfo() != null) {
				SipCallSession callInfo = talkingCallInfo.getCallInfo();
				synchronized (callMutex) {
					callsInfo = new SipCallSession[1];
					callsInfo[0] = callInfo;
					nowCallsInfo = callInfo;
					nowCallId = callInfo.getCallId();
				}
				callType = nowCallsInfo.getCallType();
			} else {
				showToast(R.string.toast_call_data_error);
				finish();
			}

			if (callType == 2) {
				mTelBoothCallInFragment.setTalkingCallInfo(talkingCallInfo);
				mFragmentTransaction.replace(R.id.call_in_or_out_main_fragment, mTelBoothCallInFragment);
				mFragmentTransaction.commit();
			} else if (callType == 0) {
				mMeetingCallInFragment.setTalkingCallInfo(talkingCallInfo);
				mFragmentTransaction.replace(R.id.call_in_or_out_main_fragment, mMeetingCallInFragment);
				mFragmentTransaction.commit();
			}

		}

		keyguardManager = KeyguardWrapper.getKeyguardManager(this);

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock wakes and brightens the screen when it is acquired in ringing states and keeps
		// it lit briefly after release. It is not reference counted, so one release frees it
		// however often acquire ran.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "com.normetix.onIncomingCall");
		wakeLock.setReferenceCounted(false);

		// The timer is created once and used by delayedQuit; onDestroy cancels it and sets it to
		// null, after which delayedQuit finishes at once.
		if (quitTimer == null) {
			quitTimer = new Timer("Quit-timer");
		}
	}

	@Override
	public void initEvents() {
		//注册广播
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.normetix.service.CALL_CHANGED");
		intentfilter.addAction("com.normetix.service.MEDIA_CHANGED");
		intentfilter.addAction("com.normetix.service.SHOW_SAS");
		intentfilter.addAction("com.normetix.service.CALL_START_MEETING_SUCCESS");
		//A点喜欢B那么B能给A打招呼
		intentfilter.addAction("com.normetix.service.CALL_MEETING_LIKE_SUCCESS");
		intentfilter.addAction("com.normetix.service.CALL_MEETING_HATE_SUCCESS");
		BroadcastUtil.register(this, callStateReceiver, intentfilter);
		super.initEvents();
	}

	/**
	 * 关闭界面
	 */
	@Override
	public void closeView() {
		Log.d(THIS_FILE, "sdfsdfsdfsdfsdfsdfsdfsdf");
		// Only the fragment that matches callType is animated; with any other callType nothing
		// happens and the activity stays open.
		final View mainVIEW;
		//获得圆心坐标
		if (callType == 2) {
			mainVIEW = mTelBoothCallInFragment.getView();
		} else if (callType == 0) {
			mainVIEW = mMeetingCallInFragment.getView();
		} else {
			mainVIEW = null;
		}
		if (mainVIEW != null) {
			// The centre defaults to the middle of the view. If the service answers, the centre
			// moves to the small window's position plus a quarter of portrait_size_72. E.g.
			// location {40, 300} and a 144 px dimension give width 72 and a centre of (76, 336).
			int cx = mainVIEW.getWidth() / 2;
			int cy = mainVIEW.getHeight() / 2;
			/** 获取小头像View界面位置和宽高 */
			if (service != null) {
				try {
					//获得Sip小悬浮窗的位置
					int[] location = service.getSmallViewPosition();
					//该dimen为小悬浮窗的宽高
					int width = getResources().getDimensionPixelSize(R.dimen.portrait_size_72) / 2;

					cx = location[0] + width / 2;
					cy = location[1] + width / 2;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			//创建扩散动画
			Animator anim = ViewAnimationUtils.createCircularReveal(mainVIEW, cx, cy, mainVIEW.getHeight(), 100);
			// The view height and 100 are passed as the reveal radii, and the animation runs for
			// one second.
			anim.setDuration(1000);
			//动画监听器
			anim.addListener(new AnimatorListenerAdapter() {
				// The small window is shown and the activity finished only after the animation
				// ends, so the reveal plays out in full first.
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mainVIEW.setVisibility(View.INVISIBLE);

					//设置小窗口显示
					try {
						if (service != null) {
							service.showSmallCallView(0);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					finish();
				}
			});
			//触发动画
			anim.start();
		}
	}

	/** 挂断所有通话 */
	@Override
	public void finishAllCall() {
		// Cleared first, so the receiver ignores every later broadcast; delayedQuit then plays the
		// close animation and schedules the exit.
		canGetB = false;
		BroadcastUtil.bToSipServicefinishAllCall(this);
		delayedQuit();
	}

	/** 重新开始随机流通话 */
	@Override
	public void restartMeeting() {
		// Clears the previous partner and call from local state and from the service's talking
		// info, and resets the service message state to 1. It then broadcasts a new meeting start
		// and either swaps in the meeting fragment or puts the shown one back into the ringing
		// state.
		try {
			nowCallsInfo = null;
			if (mMeetingCallInFragment != null) {
				mMeetingCallInFragment.setTargetUserInfo(null);
			}
			if (service != null) {

				//告知Service恢复消息状态
				service.setTalkingCallInfoMsgState(1);

				talkingCallInfo = service.getMyTalkingCallInfo();
				talkingCallInfo.setCallInfo(null);
			}
			Intent send = new Intent();
			send.setAction("com.normetix.service.ACTION_SIP_START_MEETING_CALL");
			sendBroadcast(send);
			// Coming from a booth call, the meeting fragment must replace the current one;
			// otherwise the fragment already shown is reused.
			if (callType != 0) {
				callType = 0;
				if (mMeetingCallInFragment != null) {
					mMeetingCallInFragment.setTalkingCallInfo(talkingCallInfo);
					replaceF(mMeetingCallInFragment);
				}
			} else {
				mMeetingCallInFragment.setTalkingCallInfo(talkingCallInfo);
				// restartMeeting can be reached from the quit timer's thread through
				// finishActivity, so this view change is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMeetingCallInFragment.setCallStateRing();

					}
				});
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTargetUserInfo(User user) {
		try {
			service.getMyTalkingCallInfo().setTargetUserInfo(user);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void quitActivityWithAmin() {
		// Same closing path as finishAllCall, but the service is not told to end calls and
		// broadcasts are still received.
		delayedQuit();

	}

	@Override
	protected void onPause() {

		LogUtil.d(THIS_FILE, "onPause");
		//检测是否锁屏成功，锁屏成功则不显示Sip小窗口，否则需要显示Sip小窗口
		if (!isShowingLocked()) {
			LogUtil.d(THIS_FILE, "!isShowingLocked() == true");
			try {
				if (service != null) {
					service.showSmallCallView(0);
					LogUtil.d(THIS_FILE, " service.showSmallCallView(0);");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		LogUtil.d(THIS_FILE, "onPause   end");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogUtil.d(THIS_FILE, "onResume");
		LogUtil.d(THIS_FILE, "!isShowingLocked() == true");
		// Paired with onPause: the small window shown on leaving is hidden again when the screen
		// returns.
		try {
			if (service != null) {
				//请求隐藏Sip小窗口
				service.hideSmallCallView();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		LogUtil.d(THIS_FILE, "onResume   end");
		super.onResume();
	}

	/**
	 * 装配所有点击事件到对应现实的类处理
	 *
	 * @param v
	 */
	public void onClick(View v) {
		// Layout clicks are routed to the fragment that matches callType; with any other value the
		// click is dropped.
		if (callType == 2) {
			mTelBoothCallInFragment.onClick(v);
		} else if (callType == 0) {
			mMeetingCallInFragment.onClick(v);
		}

	}

	@Override
	public void onTrigger(int whichAction, SipCallSession call) {
		// 以下动作需要作用在有效的通话上
		if (whichAction == 2 || whichAction == 4 || whichAction == 3 || whichAction == 1 || whichAction == 11
				|| whichAction == 12 || whichAction == 17 || whichAction == 18 || whichAction == 19 || whichAction == 15
				|| whichAction == 16 || whichAction == 20 || whichAction == 21) {
			// The listed actions read from call, so a null call or one whose id is -1 stops here.
			// Actions outside the list, such as mute, bluetooth, speaker or the media screen, work
			// without a call.
			if (call == null) {
				Log.e(THIS_FILE, "Try to do an action on a null call !!!");
				return;
			} else if (call.getCallId() == -1) {
				Log.e(THIS_FILE, "Try to do an action on an invalid call !!!");
				return;
			}

		}

		switch (whichAction) {
			// Codes 1 and 4 both hang up with status 0, while code 3 passes 486.
			case 1:
			case 4: {
				// 挂断
				try {
					if (service != null) {
						service.hangup(call.getCallId(), 0);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
			}
			break;
			case 2: {
				// We will answer call
				try {
					if (service != null) {
						Log.d(THIS_FILE, "Answer call " + call.getCallId());
						// When the answered call was not yet confirmed, every other confirmed call
						// that isn't already held locally is put on hold. Only the answered call
						// stays active, judged from the callsInfo snapshot.
						boolean hasBeenHold = false;
						if (call.isBeforeConfirmed()) {
							hasBeenHold = true;
						}

						// 200 is the SIP OK status, used here to accept the call.
						service.answer(call.getCallId(), 200);

						if (hasBeenHold && callsInfo != null) {
							// We should set all calls on hold from this account
							for (SipCallSession callInfo : callsInfo) {
								if ((SipCallSession.InvState.CONFIRMED == callInfo.getCallState())
										&& !callInfo.isLocalHeld()
										&& callInfo.getCallId() != call.getCallId()) {
									Log.d(THIS_FILE, "Hold call " + callInfo.getCallId());
									service.hold(callInfo.getCallId());
								}
							}
						}
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
			}
			break;
			case 3: {
				// 拒接
				try {
					if (service != null) {
						// 486 is the SIP Busy Here status, so the caller gets a rejection rather
						// than a plain hangup.
						service.hangup(call.getCallId(), 486);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}

			}
			break;
			case 5:
			case 6: {
				// 静音开关
				try {
					if (service != null) {
						// Code 5 mutes and 6 unmutes; the same pairing applies to 7 and 8 for
						// bluetooth and to 9 and 10 for the speaker.
						service.setMicrophoneMute(whichAction == 5);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}
			case 7:
			case 8: {
				// 蓝牙开关
				try {
					if (service != null) {
						service.setBluetoothOn(whichAction == 7);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}
			case 9:
			case 10: {
				// 扬声器开关
				try {
					if (service != null) {
						Log.d(THIS_FILE, "Manually switch to speaker");
						service.setSpeakerphoneOn(whichAction == 9);
						service.setIsOpenSpreaker(whichAction == 9);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}
			case 12: {
				// 切换保持状态
				try {
					if (service != null) {
						// A call that is locally held or has no media is resumed with a reinvite;
						// any other media state is put on hold, so repeated triggers toggle.
						if (call.getMediaStatus() == SipCallSession.MediaState.LOCAL_HOLD
								|| call.getMediaStatus() == SipCallSession.MediaState.NONE) {
							service.reinvite(call.getCallId(), true);
						} else {
							service.hold(call.getCallId());
						}
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}
			case 13: {
				Intent intent = new Intent(this, InCallMediaControl.class);
				startActivity(intent);
			}
			break;
			case 17: {
				try {
					if (service != null) {
						service.startRecording(call.getCallId(), 3);
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}
			case 18: {
				try {
					if (service != null) {
						service.stopRecording(call.getCallId());
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to call service method", e);
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * Should we display the video
	 * 
	 * @param show
	 *            true if video should be displayed, false if not
	 */
	@Override
	public void onDisplayVideo(boolean show) {
	}

	/**
	 * Get the now call do not query the information from service,this may cause
	 * a B_current call info
	 * 
	 * @return
	 */
	@Override
	public SipCallSession getNowCallSession() {
		return nowCallsInfo;
	}

	/** 开始兴趣聊 */
	@Override
	public void setIsMeeting(boolean id_meeting) {

		// Starting and stopping are both requests broadcast by action name; nothing here waits for
		// a result.
		if (id_meeting) {
			Intent send = new Intent();
			send.setAction("com.normetix.service.ACTION_SIP_START_MEETING_CALL");
			sendBroadcast(send);
		} else {
			Intent send = new Intent();
			send.setAction("com.normetix.service.ACTION_SIP_STOP_MEETING_CALL");
			sendBroadcast(send);
		}
	}

	@Override
	public void setLove(boolean islove) {
		try {
			service.setIsLove(islove);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setHate(boolean isHate) {

		try {
			service.setIsHate(isHate);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setShowMsgState(int msgState) {
		try {
			service.setTalkingCallInfoMsgState(msgState);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** 切换Fragment */
	private void replaceF(BaseFragment2 fragmentActivity) {
		// commitAllowingStateLoss lets the swap happen even after the activity state is saved,
		// e.g. when a call update or the quit timer arrives while the screen is in the background.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.call_in_or_out_main_fragment, fragmentActivity);
		mFragmentTransaction.commitAllowingStateLoss();
	}

	private void updateCallStateView(String stateStr) {
	}

	/** 多媒体设备状态信息更新界面 */
	private class UpdateUIFromMediaRunnable implements Runnable {
		@Override
		public void run() {

		}
	}

	/** 通话信息发送变化信息 更新界面 */
	private class UpdateUIFromCallRunnable implements Runnable {
		@Override
		public void run() {
			// Counts non-ended calls as held or main and folds the list through getPrioritaryCall
			// under callMutex, then works outside the lock on the chosen call. With call A held
			// and call B live, the result is B and both counts are 1.
			SipCallSession mainCallInfo = null;
			int mainsCalls = 0;
			int heldsCalls = 0;
			synchronized (callMutex) {
				if (callsInfo != null) {

					// Check all calls...
					for (SipCallSession callInfo : callsInfo) {
						Log.d(THIS_FILE, "We have a call " + callInfo.getCallId() + " / " + callInfo.getCallState() + "/"
								+ callInfo.getMediaStatus());

						if (!callInfo.isAfterEnded()) {
							if (callInfo.isLocalHeld()) {
								heldsCalls++;
							} else {
								mainsCalls++;
							}
						}

						mainCallInfo = getPrioritaryCall(callInfo, mainCallInfo);
					}
				}
			}
			if (mainCallInfo != null) {

				// The priority call becomes the bound call and is attached to freshly fetched
				// talking info; if that fetch throws, talkingCallInfo is null and the fragments
				// receive null.
				nowCallsInfo = mainCallInfo;
				if (service != null) {
					try {
						talkingCallInfo = service.getMyTalkingCallInfo();
					} catch (RemoteException e) {
						e.printStackTrace();
						talkingCallInfo = null;
					}
				}
				if (talkingCallInfo != null) {
					talkingCallInfo.setCallInfo(mainCallInfo);
				}

				// 通话状态变化后更新页面
				if (callType == mainCallInfo.getCallType()) {
					if (mainCallInfo.getCallType() == 2) {
						// An attached fragment updates in place; a fragment that isn't attached is
						// given the info and swapped in.
						if (mTelBoothCallInFragment != null && mTelBoothCallInFragment.isAdded()) {
							mTelBoothCallInFragment.updateCallState(talkingCallInfo);
						} else if (mTelBoothCallInFragment != null) {
							mTelBoothCallInFragment.setTalkingCallInfo(talkingCallInfo);
							replaceF(mTelBoothCallInFragment);
						}

					} else if (mainCallInfo.getCallType() == 0) {
						if (mMeetingCallInFragment != null && mMeetingCallInFragment.isAdded()) {
							mMeetingCallInFragment.updateCallState(talkingCallInfo);
						} else if (mMeetingCallInFragment != null) {
							mMeetingCallInFragment.setTalkingCallInfo(talkingCallInfo);
							replaceF(mMeetingCallInFragment);
						}
					}
				}
				if (mainCallInfo != null) {
					Log.d(THIS_FILE, "Active call is " + mainCallInfo.getCallId());
					Log.d(THIS_FILE, "Update ui from call " + mainCallInfo.getCallId() + " state "
							+ CallsUtils.getStringCallState(mainCallInfo, CallInOrOutActivity.this));

					updateCallStateView(CallsUtils.getStringCallState(mainCallInfo, CallInOrOutActivity.this));

					switch (mainCallInfo.getCallState()) {
						case SipCallSession.InvState.CALLING:
						case SipCallSession.InvState.INCOMING:
						case SipCallSession.InvState.EARLY:
						// Dialing and ringing states keep the screen awake; delayedQuit or
						// onDestroy releases the lock.
						case SipCallSession.InvState.CONNECTING: {
							Log.d(THIS_FILE, "Acquire wake up lock");
							if (wakeLock != null && !wakeLock.isHeld()) {
								wakeLock.acquire();
							}
							break;
						}
						//通话已经挂断 断开状态
						case SipCallSession.InvState.NULL:
						// A meeting call lets its fragment handle the disconnect, while any other
						// type starts the closing path. Returning here skips the no-alive-call
						// reset below.
						case SipCallSession.InvState.DISCONNECTED: {
							if (callType == 0) {
								LogUtil.d(THIS_FILE, "DISCONNECTED   mainCallInfo.getCallType() ==  SipManager.ACTION_CALL_TYPE_MEETING");
								mMeetingCallInFragment.onCallStateDisConnected();
							} else {
								LogUtil.d(THIS_FILE, "DISCONNECTED   mainCallInfo.getCallType() == CALL_TYPE_TEL");
								delayedQuit();
							}
							return;
						}
						default: {
							//do nothing
							break;
						}
					}

					Log.d(THIS_FILE, "we leave the update ui function");
				}

				// The binding is cleared only when no call is left outside the ended states; a
				// later incoming-call broadcast sets nowCallId again.
				if (heldsCalls + mainsCalls == 0) {

					nowCallsInfo = null;
					nowCallId = -1;

					Log.d(THIS_FILE, "no alive call");
					//不能在此处finishActivity,有可能不是真正结束通话
				}
			}
		}

	}

	/**
	 * 延迟退出，相当于结束并退出Activity
	 */
	private synchronized void delayedQuit() {
		// Closing animations play only when the matching fragment is attached. The wake lock is
		// then released, and the exit runs after 2000 ms on the timer thread, the same length as
		// the background fade.
		if (callType == 2) {
			if (mTelBoothCallInFragment != null && mTelBoothCallInFragment.isAdded()) {
				mTelBoothCallInFragment.setCallStateHangup(false);
				mTelBoothCallInFragment.closeAnimation();
				startBgAni();
			}
		} else if (callType == 0) {
			if (mMeetingCallInFragment != null && mMeetingCallInFragment.isAdded()) {
				mMeetingCallInFragment.setCallStateHangup();
				mMeetingCallInFragment.closeAnimation();
				startBgAni();
			}
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			Log.d(THIS_FILE, "Releasing wake up lock");
			wakeLock.release();
		}
		Log.d(THIS_FILE, "Start quit timer");
		if (quitTimer != null) {
			quitTimer.schedule(new QuitTimerTask(), 2000);
		} else {
			// Without a timer, as after onDestroy, the exit happens at once.
			finishActivity();
		}

	}

	private void finishActivity() {
		// With no service the screen simply closes. If the service reports a running meeting, the
		// meeting is restarted instead of closing, and a remote failure leaves the screen open.
		if (service == null) {
			finish();
			return;
		}
		try {
			Log.d(THIS_FILE, "service.isMeeting() : " + (service.isMeeting() ? 1 : 0));

			if (!service.isMeeting()) {
				finish();
			} else {
				restartMeeting();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/* 背景的动画 */
	private void startBgAni() {
		// Fades the whole root from opaque to transparent over 2000 ms, matching the quit delay.
		ObjectAnimator bgani = ObjectAnimator.ofFloat(mRoot, "alpha", 1f, 0f);
		bgani.setDuration(2000);
		bgani.start();
	}

	/**符合优先级顺序的call */
	private SipCallSession getPrioritaryCall(SipCallSession call1, SipCallSession call2) {
		// Priority order is non-null, then not ended, then not held locally, then the earlier
		// start; a tie in start time keeps call1. E.g. two live, unheld calls started at 100 and
		// 50 give the one started at 50.
		if (call1 == null) {
			return call2;
		}
		if (call2 == null) {
			return call1;
		}

		if (call1.isAfterEnded()) {
			return call2;
		}
		if (call2.isAfterEnded()) {
			return call1;
		}

		if (call1.isLocalHeld()) {
			return call2;
		}
		if (call2.isLocalHeld()) {
			return call1;
		}

		if (call1.getCallStart() <= call2.getCallStart()) {
			return call1;
		}
		return call2;
	}

	private class QuitTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's background thread, not on the UI thread.
			Log.d(THIS_FILE, "Run quit timer");
			finishActivity();
		}
	}

	/** 连接活动的Service */
	private void bindSipService() {
		Intent sipService = new Intent(this, SipService.class);
		sipService.setPackage("com.normetix.service");
		// BIND_AUTO_CREATE creates the service if it isn't running; the binder arrives later in
		// connection.
		bindService(sipService, connection, Context.BIND_AUTO_CREATE);
	}
	/**
	 * 呼出一个Call
	 *
	 * @param callID
	 *            被呼人的id
	 */
	private void makeCall(String callID) {
		// Places the booth call with the price and free time from talkingCallInfo. The finally
		// block clears the pending request even when the remote call throws, so a later reconnect
		// does not dial again.
		if (service != null && !TextUtils.isEmpty(callID)) {
			try {
				service.makeCallWithCallTypePrice(callID, 0, talkingCallInfo.getPrice(),
						talkingCallInfo.getFreeTime(), 2);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				needCall = false;
				callToId = "";
			}
		}
	}

	/*--------------------------处理外部点击事件--------------------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// Back never leaves directly: it runs closeView, and the key is consumed even when
			// closeView does nothing.
			case KeyEvent.KEYCODE_BACK:
				closeView();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	protected void onStart() {
		// The keyguard is released while the screen is visible and restored in onStop, so these
		// two calls must stay paired.
		super.onStart();
		//解除遮挡此界面的锁屏
		keyguardManager.unlock();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//恢复锁屏
		keyguardManager.lock();
	}

	private boolean isShowingLocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// True while the lock screen restricts input; onPause uses this to decide whether to show
		// the small window.
		boolean flag = km.inKeyguardRestrictedInputMode();
		return flag;
	}

	@Override
	protected void onDestroy() {

		if (!isShowingLocked()) {
			//当前未显示锁屏
		}

		//解除服务绑定
		unbindService(connection);

		//清除Timer
		if (quitTimer != null) {
			// Cancelling stops any pending quit task, so finishActivity won't run after
			// destruction; setting the field to null makes a later delayedQuit finish directly.
			quitTimer.cancel();
			quitTimer.purge();
			quitTimer = null;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		//解除广播绑定
		unregisterReceiver(callStateReceiver);
		super.onDestroy();
	}

	/*------------------------带有手势处理部分-------------------------*/
	/** 初始化手势操作 */
	private void initGestureDetector() {
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings slower than 100 px/s vertically, or downward by more than 200 px, are
				// consumed with no action. An upward fling of more than 200 px closes the screen,
				// for a booth call only once a call is bound. E.g. rawY going from 900 to 600 at
				// 1500 px/s is an upward fling of 300.
				if (Math.abs(velocityY) < 100) {
					LogUtil.d(THIS_FILE, "手指移动的太慢了");
					return true;
				}

				if (e2.getRawY() - e1.getRawY() > 200) {
					LogUtil.d(THIS_FILE, "手势向下 down");
					return true;
				}

				if (e1.getRawY() - e2.getRawY() > 200) {
					LogUtil.d(THIS_FILE, "手势向上 up");
					if (callType == 2) {
						if (nowCallsInfo != null) {
							//已绑定通话才能上滑
							closeView();
						}
					} else {
						closeView();
					}
					return true;
				}

				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector first; its result is ignored and the base handling
		// decides the return value.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
