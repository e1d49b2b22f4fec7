/*
 * Hosts the app's main screen: four tab fragments (home, discover, messages, me) whose containers
 * fragmentToggle shows one at a time, plus the tab bar badges and the action bar buttons. Other
 * components drive it with broadcasts carrying the action ACTION and an int
 * "broadcast_extra_branch", which MyBroadcastReceiver routes to tab switches, badge refreshes,
 * re-login or forced exit. Network results come back through the handler field, keyed by the
 * HANDLER_* codes. Background and sea-wave sounds follow the resume and pause cycle. A repeating
 * 10-minute alarm triggers the super gift notice query, and the scrolling overlay that shows the
 * notices pauses that alarm until it finishes.
 */
package com.evvozo.driftbottle;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetix.service.SetSipNetConfig;
import com.evvozo.driftbottle.db.DaoBottleInfo;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.db.DaoGift;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.db.DaoRedBottleNotify;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.GiftNoteSuper;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.NewUserPageDialog;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.fragment2.ConversationFragment;
import com.evvozo.driftbottle.fragment2.MainDiscoverFragment;
import com.evvozo.driftbottle.fragment2.MainFragment;
import com.evvozo.driftbottle.fragment2.MainMeFragment;
import com.evvozo.driftbottle.model.InitInfo;
import com.evvozo.driftbottle.model.InitModel;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.evvozo.driftbottle.model.QueryVersionModel;
import com.evvozo.driftbottle.model.ScreenInfo;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoVersionInfo;
import com.evvozo.driftbottle.service.DownFileService;
import com.evvozo.driftbottle.service.IMService;
import com.igexin.sdk.PushManager;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.net.DataService2;
import com.elmetec.net.UpdateCacheOfUpperLimit;
import com.elmetec.view.AutoScrollTextView;
import com.elmetec.view.MyTextView;
import com.elmetec.view.SetExchangeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 广播
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Handles the two system actions directly; every other intent, including this activity's
		 * own ACTION broadcasts and the super gift alarm, is routed on the int extra
		 * "broadcast_extra_branch".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, Intent.ACTION_TIME_CHANGED)) {// 修改手机时间，重置定时服务器时间
				// A changed device clock makes locally computed times unreliable, so the server
				// time is fetched again and the reply is posted to handler.
				DataService.queryServerTime(null, MainActivity.this, handler);
			} else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {// 监听网络变化，判断是否开启XMPP服务器
				// The IM service is started only when the application holds no reference to it, so
				// repeated connectivity broadcasts do not start it again while one is present.
				if (myApp.getImService() == null) {
					initXMPP();
				}
			} else {
				// Defaults to -1, which matches no case, so an intent without the extra falls
				// through to default and is ignored.
				int b = intent.getIntExtra("broadcast_extra_branch", -1);
				switch (b) {
				case RECEIVER_BRANCH_SWITCHER_MAIN:// 切换主页
					fragmentToggle(R.id.main_main_f_container, false);
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_MSG_NUMBER:
					updateTabConversationNumber();
					break;
				case MainActivity.RECEIVER_BRANCH_THROW_BOTTLE:// 扔瓶子
					// The throw animation plays only when the home tab is the current one; on
					// other tabs the broadcast has no visible effect.
					if (tabPosition == R.id.main_main_f_container) {// 主页才显示扔瓶子动画
						Animation animationR = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bottle_throw1);
						AnimationSet set = new AnimationSet(false);
						set.addAnimation(animationR);
						final View rl = findViewById(R.id.chuck_bottle_layout);
						rl.setVisibility(View.VISIBLE);
						rl.startAnimation(set);
						// The listener hides the bottle layout again when the animation ends, so
						// it is visible only while the throw animation runs.
						set.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								rl.setVisibility(View.GONE);
							}
						});
					}
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_DISCOVER_POINT:
					initDiscoverTabbarPoint();
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_ME_POINT:
					updateTarMePoint();
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_IM_MSG_NUMBER:
					updateTabConversationNumber();
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_NEW_ICON:
					initThrowTabbarNew();
					initDiscoverTabbarNew();
					initMeTabbarNew();
					initMsgTabbarNew();
					initContactsActionBarNew();
					break;
				case MainActivity.RECEIVER_BRANCH_UPDATE_SKIN:
					break;
				case MainActivity.RECEIVER_BRANCH_LOGIN_SUCCESS:// 登录成功
					// Reloads the badges, filter label, server init data and, for a logged-in
					// user, the per-user queries.
					initInfo();
					break;
				case MainActivity.RECEIVER_BRANCH_REGISTER_SUCCESS:
					// After registration the home tab is forced, the same reload as on login runs,
					// and the new-user dialog is shown.
					fragmentToggle(R.id.main_main_f_container, false);
					initInfo();
					String phone = intent.getStringExtra("phone");
					initGift(phone);
					break;
				case MainActivity.RECEIVER_BRANCH_LOGIN_IM:// 登录IM服务器
					initXMPP();
					break;
				case MainActivity.RECEIVER_BRANCH_SAME_USER_LOGIN_IM:
				case MainActivity.RECEIVER_BRANCH_LOGIN_IM_FAIL:
				case MainActivity.RECEIVER_BRANCH_FORCE_EXIT:
					// All three branches first unregister the SIP account, then open the
					// force-exit screen unless one is already open.
					if (myApp != null) {
						BroadcastUtil.bToSipServiceUnRegisterAcc(MainActivity.this);
						HashMap<String, Activity> activitys = myApp.getActivitys2();
						// The open-activity map is keyed by simple class name; finding
						// ForceExitActivity there breaks out of the switch, so several failure
						// broadcasts in a row open a single force-exit screen.
						if (activitys != null && activitys.get(ForceExitActivity.class.getSimpleName()) != null)// 强制退出界面已打开时不再重复打开
							break;
						if (b == MainActivity.RECEIVER_BRANCH_LOGIN_IM_FAIL) {
							// The two IM failure cases use fixed string resources with status code
							// -1 and mode 2; the generic force exit takes its text and status code
							// from the intent extras and uses mode 1.
							SkipManager.goForceExit(rs.getString(R.string.dialog_login_im_pwd_error), -1, 2, MainActivity.this);
						} else if (b == MainActivity.RECEIVER_BRANCH_SAME_USER_LOGIN_IM) {
							SkipManager.goForceExit(rs.getString(R.string.dialog_more_user_login_error), -1, 2, MainActivity.this);
						} else {
							String msgStr = intent.getStringExtra("msgStr");// 提示内容
							int statusCode = intent.getIntExtra("statusCode", -1);// 错误码
							SkipManager.goForceExit(msgStr, statusCode, 1, MainActivity.this);
						}
					}
					break;
				case MainActivity.BROADCAST_BRANCH_SUPER_GIFT_NOTE:
					// Fired by the repeating alarm set in initSuperGiftNote; with no network the
					// tick is skipped and nothing retries until the next alarm.
					if (DataService.isNetworkConnected(MainActivity.this)) {
						MyJSONObject param = new MyJSONObject();
						// Sends the last stored "query_gift_notice_flagid" value; the reply is
						// posted to handler.
						param.put("flagId", PreferencesManager.getInt(MainActivity.this, "query_gift_notice_flagid"));
						DataService.queryGiftNotice(param, MainActivity.this, handler);
					}
					break;
				case MainActivity.BROADCAST_FORCE_RECEIVE_FGI:// 被强行领取的FGI
					// The game bottle comes from the "PARAMS1" extra as a Serializable and is cast
					// without a type check.
					SkipManager.goFGIForceReceive((GameBottleInfo) intent.getSerializableExtra("PARAMS1"), MainActivity.this);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 切换主页标签广播
	 */
	public static final int RECEIVER_BRANCH_SWITCHER_MAIN = 1;
	/**
	 * 更新消息未读消息标签广播
	 */
	public static final int RECEIVER_BRANCH_UPDATE_MSG_NUMBER = 3;
	/**
	 * 扔瓶子广播
	 */
	public static final int RECEIVER_BRANCH_THROW_BOTTLE = 4;
	/**
	 * 更新“发现”小圆点
	 */
	public static final int RECEIVER_BRANCH_UPDATE_DISCOVER_POINT = 5;
	/**
	 * 更新“我”小圆点
	 */
	public static final int RECEIVER_BRANCH_UPDATE_ME_POINT = 6;
	/**
	 * 更新实时服务的消息条数
	 */
	public static final int RECEIVER_BRANCH_UPDATE_IM_MSG_NUMBER = 7;
	/**
	 * 连接IM服务器广播
	 */
	public static final int RECEIVER_BRANCH_LOGIN_IM = 8;
	/**
	 * 异地登录时
	 */
	public static final int RECEIVER_BRANCH_SAME_USER_LOGIN_IM = 9;
	/**
	 * 账号冲突
	 */
	public static final int RECEIVER_BRANCH_LOGIN_IM_FAIL = 10;
	/**
	 * 更新新特性标签
	 */
	public static final int RECEIVER_BRANCH_UPDATE_NEW_ICON = 11;
	/**
	 * 更新我的皮肤
	 */
	public static final int RECEIVER_BRANCH_UPDATE_SKIN = 12;
	/**
	 * 强制退出
	 */
	public static final int RECEIVER_BRANCH_FORCE_EXIT = 13;
	/**
	 * 注册成功
	 */
	public static final int RECEIVER_BRANCH_REGISTER_SUCCESS = 14;
	/**
	 * 登录成功
	 */
	public static final int RECEIVER_BRANCH_LOGIN_SUCCESS = 15;
	/**
	 * 超级礼物
	 */
	public static final int BROADCAST_BRANCH_SUPER_GIFT_NOTE = 16;
	/**
	 * 被强行领取FGI(用以亮屏)
	 */
	public static final int BROADCAST_FORCE_RECEIVE_FGI = 17;
	/**
	 * The simple class name is both the action in this activity's receiver filter and the action
	 * of the alarm's PendingIntent, so the two must stay equal for the alarm to reach
	 * MyBroadcastReceiver.
	 */
	public static final String ACTION = MainActivity.class.getSimpleName();
	/**
	 * 定时更新公告
	 */
	private final static int HANDLER_QUERY_BBS_INFO = 1004;
	/**
	 * 申诉结果提示
	 */
	private static final int HANDLER_WHETHER_GO_ENTER_BLACK = 1003;
	/**
	 * 筛选性别
	 */
	private final static int HANDLER_FILTER_GENDER = 1002;
	/**
	 * 刷漂流瓶
	 */
	private final static int HANDLER_FRESH_BOTTLE = 1001;
	/**
	 * 超级礼物广播
	 */
	private final static int HANDLER_SUPER_GIFT_NOTE = 1000;
	/**
	 * 初始化信息
	 */
	private static final int HANDLER_QUERY_INIT = 1005;
	/**
	 * 查询版本信息
	 */
	private static final int HANDLER_QUERY_VERSION = 1006;
	/**
	 * 更新“未读信息数量”
	 */
	private static final int HANDLER_UPDATE_UNREAD_NUMBER = 1007;
	/**
	 * 跳签到日
	 */
	private static final int HANDLER_SIGN_IN_DAY = 1008;
	/**
	 * 每日签到成功回调
	 */
	private static final int HANDLER_QUERY_SIGN_DATA_SUCCESS = 1009;
	/**
	 * 首页第一条说说
	 */
	private static final int HANDLER_MAX_ATTENTION_SECRET_ID = 1010;
	/**
	 * 更新用户信息
	 */
	private static final int HANDLER_UPDATE_ME = 1011;
	/**
	 * Written by the HANDLER_QUERY_BBS_INFO case with the String carried in the message.
	 */
	public String isShowTop;
	/**
	 * Every case casts msg.obj to the type its sender posts; a message with another object type
	 * under the same code would throw ClassCastException on the main thread.
	 */
	private Handler handler = new MHandler(this) {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SUPER_GIFT_NOTE:
				List<GiftNoteSuper> list = (List<GiftNoteSuper>) msg.obj;
				showSuperGiftNote(list);
				break;
			case HANDLER_FRESH_BOTTLE:
				// Keeps the brush count in both the field and the application's SpUtil store, so
				// initBrush restores it on the next start.
				hasBrush = (Integer) msg.obj;
				MyApplication.getApp().getSpUtil().setBrush(hasBrush);
				break;
			case HANDLER_FILTER_GENDER:
				// Codes follow getFilterTypeResText: 1000 all, 1001 girl, 1002 boy. For 1002 the
				// label becomes the filter string followed by the boy option in parentheses.
				int type = (Integer) msg.obj;
				if (fMain != null) {
					int resText = fMain.getFilterTypeResText(type);
					fMain.mActionBarRightText.setText(rs.getString(R.string.action_bar_filter) + "(" + rs.getString(resText) + ")");
					User mySelf = UserManager.getInstance(MainActivity.this).getCurrentUser();
					if (mySelf != null) {
						// Stored per user under "CURR_USER_FILTER_GENDER" plus the user id;
						// initFilter reads the same key to restore the label.
						PreferencesManager.setInt(MainActivity.this, "CURR_USER_FILTER_GENDER" + mySelf.getUserId(), type);
					}
				}
				break;
			case HANDLER_WHETHER_GO_ENTER_BLACK:
				String isBan = (String) msg.obj;
				// An empty or null string shows the cancel-appeal toast; any other value shows the
				// appeal-committed toast.
				if (TextUtils.isEmpty(isBan)) {
					To.show(MainActivity.this, R.string.toast_cancel_appeal_success);
				} else {
					To.show(MainActivity.this, R.string.toast_appeal_commit);
				}
				break;
			case HANDLER_QUERY_BBS_INFO:
				isShowTop = (String) msg.obj;
				break;
			case HANDLER_QUERY_INIT:
				InitModel model = (InitModel) msg.obj;
				// A null model, for example from a failed request, is ignored and no cached data
				// is touched.
				if (model != null) {
					initServerSuccess(model);
				}
				break;
			case HANDLER_QUERY_VERSION:
				QueryVersionModel m = (QueryVersionModel) msg.obj;
				// Only a reply with code "0" and version info opens the upgrade dialog; any other
				// code is dropped silently.
				if (m != null && TextUtils.equals(m.getCode(), "0")) {
					showVersionDialog(m.getVersionInfo());
				}
				break;
			case HANDLER_UPDATE_UNREAD_NUMBER:
				// The count comes from the background query in updateTabConversationNumber, so the
				// badge is set on the main thread.
				int result = (Integer) msg.obj;
				UIManager.setRedPointSize(nNewMsgWarn, result);
				break;
			case HANDLER_SIGN_IN_DAY:
				QuerySignInDataModel signModel = (QuerySignInDataModel) msg.obj;
				if (signModel != null) {
					SkipManager.goSignDay(signModel, MainActivity.this);
				}
				break;
			case HANDLER_QUERY_SIGN_DATA_SUCCESS:
				boolean isShowSign = (Boolean) msg.obj;
				// A false value does nothing; true triggers initSign, which asks the server for
				// sign-in data through this same handler.
				if (isShowSign) {
					initSign();
				}
				break;
			case HANDLER_MAX_ATTENTION_SECRET_ID:
				Secret secret = (Secret) msg.obj;
				// The flag is 1 when a newer followed secret exists and 0 otherwise; it is stored
				// per user and read back as number2 in initDiscoverTabbarPoint.
				int isShow = 0;
				if (secret != null) {
					isShow = 1;
				}
				User mySelf = UserManager.getInstance().getCurrentUser();
				if (mySelf != null) {
					PreferencesManager.setInt(MainActivity.this, "notify_secret_new_attention" + mySelf.getUserId(), isShow);
					initDiscoverTabbarPoint();
				}
				break;
			case HANDLER_UPDATE_ME:
				// Arrives about 2000 ms after initUserInfo posts it, so the profile refresh runs
				// after the rest of the startup work.
				DataService.queryMySelfInfo();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Reacts to user info change broadcasts by resetting or re-querying the brush state.
	 */
	private ChangeUserInfoBroadcastReceiver cgeReceiver = new ChangeUserInfoBroadcastReceiver();
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	private FragmentManager fm;
	/**
	 * True between onStart and onStop, letting other code tell whether this screen is started.
	 */
	public boolean isStart = true;// 是否启动
	private MainFragment fMain;// 首页
	public ConversationFragment fMsg;// 信息
	private MainDiscoverFragment fDiscover;// 发现
	private MainMeFragment fMe;// 我
	private TextView mActionBarLeftText;
	private TextView mActionBarRightText;
	private TextView mActionBaMiddleText;
	private ImageView mActionBarRightImageView;
	/**
	 * "发现"未读消息无数量时的小圆点
	 */
	private View mDiscoverPoint;
	/**
	 * "发现"未读消息数量
	 */
	private TextView mDiscoverPointNum;
	/**
	 * 未读会话消息数量
	 */
	private TextView nNewMsgWarn;
	/**
	 * ActionBar的“好友”图片
	 */
	private ImageView mActionBarFriendNew;
	/**
	 * “首页”标签
	 */
	private TextView mTabMain;
	/**
	 * “发现”标签
	 */
	private TextView mTabDiscover;
	/**
	 * “消息”标签
	 */
	private TextView mTabMsg;
	/**
	 * “我”标签
	 */
	private TextView mTabMe;
	/**
	 * “我”有新空间圆点
	 */
	private View mNewMeWarn;
	/**
	 * 顶部ActionBar
	 */
	private View action_bar;
	/**
	 * Holds the container id of the visible tab; it stays 0 until initFragment's first
	 * fragmentToggle, and initFilter and the throw animation compare against it.
	 */
	private int tabPosition;// 当前点击的是哪个tab
	/**
	 * Only the value 1 counts as owning a brush in freshBottle; it is restored from SpUtil, set by
	 * the server reply, the shop result or logout.
	 */
	private int hasBrush = 0;// 刷子数量
	private Resources rs;
	private Timer mTimer;
	private MyTask mTimerTask;
	/**
	 * 按两次返回时间限制
	 */
	private long waitTime = 1500;
	/**
	 * 第一次返回时间
	 */
	private long touchTime = 0;
	/**
	 * Maps each fragment container id to its view; frMap uses the same four ids as keys for the
	 * fragments, and fragmentToggle walks both.
	 */
	private SparseArray<View> mConts = new SparseArray<View>();
	private SparseArray<Fragment> frMap = new SparseArray<Fragment>();
	private String tag = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views already exist when the base class runs
		// its own setup.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		long start = System.currentTimeMillis();
		nNewMsgWarn = (TextView) findViewById(R.id.main_msg_new);
		mNewMeWarn = findViewById(R.id.main_me_new);
		mDiscoverPointNum = (TextView) findViewById(R.id.main_discover_point);
		mDiscoverPoint = findViewById(R.id.main_discover_point2);
		mActionBarLeftText = (TextView) findViewById(R.id.action_bar_left_text);
		mActionBarRightText = (TextView) findViewById(R.id.action_bar_right_text);
		mActionBaMiddleText = (TextView) findViewById(R.id.action_bar_middle_text);
		mActionBarRightImageView = (ImageView) findViewById(R.id.action_bar_right_iv);
		mActionBarFriendNew = (ImageView) findViewById(R.id.action_bar_friend_new);
		mTabMain = (TextView) findViewById(R.id.tab_bar_main);
		mTabDiscover = (TextView) findViewById(R.id.tab_bar_discover);
		mTabMsg = (TextView) findViewById(R.id.tab_bar_msg);
		mTabMe = (TextView) findViewById(R.id.tab_bar_me);
		action_bar = findViewById(R.id.action_bar);
		super.initViews();
		LogUtil.e(tag, "initViews初始化时间=========" + (System.currentTimeMillis() - start));
	}

	@Override
	public void initDatas() {
		long start = System.currentTimeMillis();
		// Must run first: rs is used by initFragment through fragmentToggle. initFragment in turn
		// must precede initInfo, because initFilter only works once tabPosition is the home
		// container and the badge updates call into the fragments.
		rs = getResources();
		initScreenInfo();
		initGuide();
		initSound();
		initXMPP();
		initPush();
		initBrush();
		initFragment();
		initInfo();
		initDiscoverTabbarNew();
		initMeTabbarNew();
		initThrowTabbarNew();
		initMsgTabbarNew();
		queryRedPacketConstantData();
		initServerTime();
		checkSendingMsg();
		queryVersion();
		queryVIPConstantData();
		clearTimeOutData();
		initSuperGiftNote();
		super.initDatas();
		LogUtil.e(tag, "initDatas初始化时间=========" + (System.currentTimeMillis() - start));
	}

	/**
	 * 刷子数量
	 */
	private void initBrush() {
		// Restores the brush count saved by the HANDLER_FRESH_BOTTLE case.
		hasBrush = MyApplication.getApp().getSpUtil().getBrush();
	}

	/**
	 * 初始化声音
	 */
	private void initSound() {
		// The "bg_music" flag is true when music is closed, so sounds are loaded only while it is
		// false.
		boolean close = PreferencesManager.getBoolean(this, "bg_music");
		if (!close) {
			loadSound();
		}
	}

	/**
	 * 引导业
	 */
	private void initGuide() {
		// Both guide flags are set to true on every start of this screen.
		PreferencesManager.setBoolean(this, "IS_SHOW_OLD_USER_GUIDE_V4.2.0", true);
		PreferencesManager.setBoolean(this, "IS_SHOW_NEW_USER_GUIDE_V3_5_0", true);
	}

	/**
	 * 初始化屏幕数据
	 */
	private void initScreenInfo() {
		int wx = PreferencesManager.getInt(this, "screen_w");
		int hx = PreferencesManager.getInt(this, "screen_h");
		// Screen size is measured and cached only when either stored value is zero or negative,
		// for example on the first run.
		if (wx <= 0 || hx <= 0) {
			DisplayMetrics dm = UIManager.getDisplayMetrics(this);
			PreferencesManager.setInt(this, "screen_w", dm.widthPixels);
			PreferencesManager.setInt(this, "screen_h", dm.heightPixels);
		}
	}

	/**
	 * 签到
	 */
	private void initSign() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Without a logged-in user no request is sent.
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.querySignInData(param, this, handler);
		}
	}

	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	/**
	 * 开启超级礼物循环
	 * @return void
	 */
	private void initSuperGiftNote() {
		// The alarm manager and PendingIntent are created once and reused, so later calls to this
		// method reschedule the same alarm instead of adding another.
		if (alarmManager == null) {
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		}
		if (pendingIntent == null) {
			Intent i = new Intent(ACTION);
			i.putExtra("broadcast_extra_branch", MainActivity.BROADCAST_BRANCH_SUPER_GIFT_NOTE);
			pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, i, 0);
		}
		// RTC alarms use wall-clock time and do not wake the device; the first broadcast fires
		// immediately, then every 1000 * 60 * 10 = 600000 ms. Scheduling again with the same
		// PendingIntent replaces the earlier alarm.
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000 * 60 * 10, pendingIntent);
	}

	/**
	 * 取消每10分钟的超级礼物通知提示
	 */
	private void cancelAlarm() {
		// Does nothing if initSuperGiftNote never ran, since both objects are created there.
		if (alarmManager != null && pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * 清除过期数据
	 */
	private void clearTimeOutData() {
		// The deletions run on the Th task queue rather than the main thread, so database work
		// does not block startup.
		Th.getInstance().addTask(new Thread() {

			@Override
			public void run() {
				DaoSecret.deleteTimeOutData();
				DaoRedBottleNotify.deleteTimeOutData();
				DaoGameNotify.deleteTimeOutData("4016");
				DaoGameNotify.deleteTimeOutData("4009");
				DaoGift.deleteTimeOutData();
				super.run();
			}

		});
	}

	private void queryVIPConstantData() {
		DataService.queryVIPConstantData(new MyJSONObject(), this, handler);
	}

	/**
	 * 初始化好有列表
	 */
	private void initFriend() {
		// Loads the friend list for the logged-in user.
		DataService.queryMyFriends(this);
	}

	/**
	 * 初始化漂流瓶,访客,筛选,服务器信息
	 */
	private void initInfo() {
		// The badge, filter, server init and conversation count steps run even when logged out;
		// the block below only runs for a logged-in user.
		initDiscoverTabbarPoint();
		initFilter();
		initServer();
		updateTarMePoint();
		updateTabConversationNumber();
		if (UserManager.getInstance().getCurrentUser() != null) {
			queryLastTimeGame();
			repairBug();
			initUserProperty();
			checkIsHasBrush();// 查询刷子
			initUserInfo();
			initCache();
			DataService.queryMyVistorList(this);
			initFriend();
			initAttentionSecret();
			checkSign();
			DataService.queryBlackUserList(this);
			DataService.getCallAttestationState(this);
		}
	}

	/**
	 * 修复瓶子bug
	 */
	private void repairBug() {
		// Runs once per user id: the first time, it sets the flag, resets the stored bottle list
		// update time to 0 and deletes all local bottle rows; later starts skip it.
		boolean b = PreferencesManager.getBoolean(MainActivity.this, "repair_my_bottle_bug" + UserManager.getInstance().getCurrentUserId());
		if (!b) {
			PreferencesManager.setBoolean(MainActivity.this, "repair_my_bottle_bug" + UserManager.getInstance().getCurrentUserId(), true);
			PreferencesManager.setLong(MainActivity.this, "query_my_bottle_list_updatetime" + UserManager.getInstance().getCurrentUserId(), 0);
			DaoBottleInfo.deleteAll();
		}
	}

	/**
	 * 查询用户属性
	 */
	private void initUserProperty() {
		DataService.queryUserProperty();
	}

	/**
	 * 签到
	 */
	private void checkSign() {
		final User mySelf = UserManager.getInstance().getCurrentUser();
		// The user is only checked for presence; the request itself carries an empty parameter
		// object and its reply goes to handler.
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			DataService.querySignAppear(param, this, handler);
		}
	}

	/**
	 * 查询最后一次游戏的礼物
	 */
	private void queryLastTimeGame() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			// The reply goes to a plain new Handler with no handleMessage override, so this
			// activity does not act on the result itself.
			DataService.queryLastTimeGame(param, this, new Handler());
		}
	}

	/**
	 * 动态展示超级礼物公告
	 */
	private void showSuperGiftNote(List<GiftNoteSuper> newList) {
		// Nothing happens for a null or empty list, so the alarm keeps running and the next tick
		// queries again.
		if (newList != null && newList.isEmpty() != true) {
			// The alarm is paused while notices scroll; the overlay's finish callback restarts it.
			cancelAlarm();
			List<int[]> indexList = new ArrayList<int[]>();
			StringBuffer sb = new StringBuffer();
			for (GiftNoteSuper giftNote : newList) {
				// Each note records three ranges to color. For sender "A", receiver "B" and gift
				// "Rose" the text is "A给B赠送了一Rose" plus eight spaces, with ranges [0,1], [2,3] and
				// [7,19]; the gift range includes the trailing spaces.
				int start0 = sb.length();
				sb.append(giftNote.senderNickName);
				indexList.add(new int[] { start0, sb.length() });
				sb.append("给");
				int start1 = sb.length();
				sb.append(giftNote.receiveNickName);
				indexList.add(new int[] { start1, sb.length() });
				sb.append("赠送了一");
				int start2 = sb.length();
				sb.append(giftNote.giftName);
				sb.append("        ");
				indexList.add(new int[] { start2, sb.length() });
			}
			SpannableString styledText = new SpannableString(sb);
			// An exception from setSpan ends the coloring loop, and the text is still shown with
			// whatever spans were already applied.
			try {
				for (int[] giftNote : indexList) {
					styledText.setSpan(new ForegroundColorSpan(rs.getColor(R.color.super_gift_bbs)), giftNote[0], giftNote[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {

			}
			final View view = View.inflate(this, R.layout.super_gift_bbs, null);
			// The overlay is visible only when UIManager.isMyApp() is true; otherwise it is still
			// added to the window but stays GONE.
			if (view != null && UIManager.isMyApp()) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			// The overlay view is kept on the application so it can be reached outside this
			// activity; the finish callback clears it.
			MyApplication.getApp().superGiftBBSView = view;
			final MyTextView myTextView = (MyTextView) view.findViewById(R.id.spuer_gift_bbs_tv);
			myTextView.setText(styledText);
			final AutoScrollTextView autoScrollTextView = (AutoScrollTextView) view.findViewById(R.id.TextViewNotice);
			autoScrollTextView.setText(styledText);
			autoScrollTextView.init(getWindowManager());
			autoScrollTextView.startScroll();
			// The same application-context WindowManager adds the overlay and later removes it in
			// finish.
			final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
			autoScrollTextView.setScrollListener(new AutoScrollTextView.ScrollListener() {

				@Override
				public void finish() {
					// When the scroll completes, the overlay is removed and the reference cleared;
					// initSuperGiftNote then fires the alarm at once, which starts the next notice
					// query.
					wm.removeView(view);
					MyApplication.getApp().superGiftBBSView = null;
					initSuperGiftNote();// 开始新的循环
				}
			});
			autoScrollTextView.setVisibility(View.VISIBLE);
			myTextView.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			params.format = PixelFormat.TRANSLUCENT;
			// TYPE_TOAST places the bar above the app's windows; not-focusable plus
			// not-touch-modal lets touches outside the bar reach the windows below.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 指定窗口之外的区域可以接收输入事件
			// The bar takes four sevenths of the screen width in integer pixels, for example 1080
			// * 4 / 7 = 617, with the height of one title bar, pinned to the top.
			params.width = UIManager.getDisplayMetrics(this).widthPixels * 4 / 7;
			params.height = rs.getDimensionPixelSize(R.dimen.title_height);
			params.gravity = Gravity.TOP;
			wm.addView(view, params);
		}

	}

	/**
	 * 加载说说信息
	 */
	private void initAttentionSecret() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			// Sends the highest followed secret id stored locally; the reply is posted to handler.
			param.put("secretId", DaoSecret.queryMaxAttentionSecretId());
			DataService.queryNewSecretById(param, this, handler);
		}
	}

	/**
	 * 初始化推送模块
	 */
	private void initPush() {
		// The push SDK is started with the application context rather than the activity.
		PushManager.getInstance().initialize(getApplicationContext());
	}

	/**
	 * 查询红包价格
	 */
	public void queryRedPacketConstantData() {
		MyJSONObject param = new MyJSONObject();
		// Requests constant data of type "1004", with the reply posted to handler under the what
		// code 1016.
		param.put("type", "1004");
		DataService.queryConstantData(param, this, 1016, handler);
	}

	/**
	 * 初始化礼物
	 */
	private void initGift(String phone) {
		// Shows the new-user dialog right after registration with the custom dialog style.
		NewUserPageDialog dialog = new NewUserPageDialog(this, R.style.MyDialogStyle);
		dialog.show();
	}

	/**
	 * 清除已发送的消息(在“发中”状态时,切换其它窗口,该消息将不再发送,在清除消息时统一处理)
	 */
	private void checkSendingMsg() {
		Th.getInstance().addTask(new Thread() {

			@Override
			public void run() {
				ArrayList<Msg> needUpdatelist = new ArrayList<Msg>();
				List<Msg> list = DaoMsg.queryAll();
				for (Msg msg : list) {
					// State 2 marks a message still sending. Such messages are set to 1 and
					// written back in one batch, so after a restart none remain stuck in the
					// sending state.
					if (msg != null && msg.state == 2) {// “发中”状态
						msg.state = 1;
						needUpdatelist.add(msg);
					}
				}
				DaoMsg.updateMsgState(needUpdatelist);
				super.run();
			}

		});
	}

	/**
	 * 更新“我”提示圆点
	 */
	private void updateTarMePoint() {
		// The "me" dot shows when the per-user dynamic count plus the system bulletin flag is
		// above 0. For example 0 + 1 shows it. A logged-out user contributes 0, and INVISIBLE
		// keeps the dot's space in the layout.
		if (fMe != null) {
			fMe.checkTabbarMePoint();
		}
		int number = 0;
		User mySelf = UserManager.getInstance(MainActivity.this).getCurrentUser();
		if (mySelf != null) {
			number = PreferencesManager.getInt(MainActivity.this, "MY_BOTTLE_DYNAMIC_NUMBER" + mySelf.getUserId());// 我的动态条数
		}
		int number2 = PreferencesManager.getInt(MainActivity.this, "sys_bbs_number_red_point");// 系统公告
		mNewMeWarn.setVisibility((number + number2) > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 初始化“发现”未读消息点
	 */
	public void initDiscoverTabbarPoint() {
		// With a positive secret count the numeric badge shows that count and the plain dot is
		// hidden; with a zero count the plain dot shows only if the follow flag is set. For
		// example 3 and 1 give badge "3", while 0 and 1 give the dot. A logged-out user gets
		// neither.
		if (fDiscover != null) {
			fDiscover.initDiscoverItemPoint();
		}
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			mDiscoverPointNum.setVisibility(View.GONE);
			mDiscoverPoint.setVisibility(View.GONE);
		} else {
			int number = PreferencesManager.getInt(MainActivity.this, "NOTIFY_SECRET_NUMBER" + mySelf.getUserId());// 说说
			int number2 = PreferencesManager.getInt(MainActivity.this, "notify_secret_new_attention" + mySelf.getUserId());// 关注
			if (number > 0) {
				mDiscoverPointNum.setVisibility((number + number2) > 0 ? View.VISIBLE : View.GONE);
				UIManager.setRedPointSize(mDiscoverPointNum, number);
				mDiscoverPoint.setVisibility(View.GONE);
			} else {
				mDiscoverPoint.setVisibility((number + number2) > 0 ? View.VISIBLE : View.GONE);
				mDiscoverPointNum.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 初始化标签栏的扔瓶子“新”标识
	 */
	private void initThrowTabbarNew() {
		// When TextManager.isUpdateVer() is false the flag is set to true so no "new" mark
		// appears; otherwise the mark stays visible until the flag becomes true.
		if (!TextManager.isUpdateVer()) {
			PreferencesManager.setBoolean(MainActivity.this, "tab_bar_throw_icon", true);
		} else {
			boolean flag = PreferencesManager.getBoolean(MainActivity.this, "tab_bar_throw_icon");
			View mNewIcon = findViewById(R.id.main_throw_iv_new);
			mNewIcon.setVisibility((flag == true ? View.GONE : View.VISIBLE));
		}
	}

	/**
	 * 初始化标签栏的“我”“新”标识
	 */
	private void initMeTabbarNew() {
		// Same rule as the throw tab, using the flag "tab_bar_me_new_icon_v4.1.0".
		if (!TextManager.isUpdateVer()) {
			PreferencesManager.setBoolean(MainActivity.this, "tab_bar_me_new_icon_v4.1.0", true);
		} else {
			boolean flag = PreferencesManager.getBoolean(MainActivity.this, "tab_bar_me_new_icon_v4.1.0");
			View mNewIcon = findViewById(R.id.tab_bar_me_new);
			mNewIcon.setVisibility((flag == true ? View.GONE : View.VISIBLE));
		}
	}

	/**
	 * 初始化标签栏的“消息”“新”标识
	 */
	private void initMsgTabbarNew() {
	}

	/**
	 * 联系人“新”标识
	 */
	private void initContactsActionBarNew() {
	}

	/**
	 * 初始化标签栏的“发现”“新”标识
	 */
	private void initDiscoverTabbarNew() {
		// Same rule as the throw tab, using the flag "tab_bar_discover_new_icon_v4.1.0".
		if (!TextManager.isUpdateVer()) {
			PreferencesManager.setBoolean(MainActivity.this, "tab_bar_discover_new_icon_v4.1.0", true);
		} else {
			boolean flag = PreferencesManager.getBoolean(MainActivity.this, "tab_bar_discover_new_icon_v4.1.0");
			View mNewIcon = findViewById(R.id.tab_bar_dicover_new);
			mNewIcon.setVisibility((flag == true ? View.GONE : View.VISIBLE));
		}
	}

	/**
	 * 根据本地数据库恢复性别筛选
	 */
	private void initFilter() {
		// Only the home tab shows the filter label, so on other tabs this does nothing. A stored
		// type of 0 or less shows the plain label; 1001 adds the girl option in parentheses, and
		// unknown positive codes fall back to the "all" text.
		if (tabPosition == R.id.main_main_f_container) {
			User mySelf = UserManager.getInstance().getCurrentUser();
			if (mySelf == null) {
				mActionBarRightText.setText(R.string.action_bar_filter);
				return;
			} else {
				int type = PreferencesManager.getInt(this, "CURR_USER_FILTER_GENDER" + mySelf.getUserId());
				if (type <= 0) {// 默认全部
					mActionBarRightText.setText(R.string.action_bar_filter);
				} else {
					int resText = getFilterTypeResText(type);
					mActionBarRightText.setText(rs.getString(R.string.action_bar_filter) + "(" + rs.getString(resText) + ")");
				}
			}
		}
	}

	@Override
	public void initEvents() {
		long start = System.currentTimeMillis();
		findViewById(R.id.tab_bar_throw_bottle).setOnClickListener(this);
		// The user info filter gets priority 3, which orders this receiver among others for
		// ordered broadcasts of that action.
		IntentFilter cgeFilter = new IntentFilter("com.evvozo.driftbottle.userinfochangereceiver");
		cgeFilter.setPriority(3);
		BroadcastUtil.register(this, cgeReceiver, cgeFilter);
		// One receiver listens for this activity's own ACTION plus the system time and
		// connectivity actions; onReceive tells them apart by action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.ACTION);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastUtil.register(this, receiver, filter);
		super.initEvents();
		LogUtil.e(tag, "initEvents初始化时间=========" + (System.currentTimeMillis() - start));
	}

	/**
	 * 获取服务器时间
	 */
	private void initServerTime() {
		DataService.queryServerTime(null, this, handler);
	}

	/**
	 * 更新个人资料
	 */
	private void initUserInfo() {
		// Posts HANDLER_UPDATE_ME after 2000 ms; the handler then calls
		// DataService.queryMySelfInfo.
		MHandler.sendDelayedMsg(HANDLER_UPDATE_ME, handler, 2000);
	}

	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		fm = getSupportFragmentManager();
		// Both sparse arrays must use the same four container ids; a container without a fragment
		// would be shown empty, and a fragment without a container entry would never become
		// visible.
		mConts.put(R.id.main_main_f_container, findViewById(R.id.main_main_f_container));
		mConts.put(R.id.main_discover_f_container, findViewById(R.id.main_discover_f_container));
		mConts.put(R.id.main_msg_f_container, findViewById(R.id.main_msg_f_container));
		mConts.put(R.id.main_me_f_container, findViewById(R.id.main_me_f_container));
		fMain = new MainFragment();
		fDiscover = new MainDiscoverFragment();
		fMsg = new ConversationFragment();
		fMe = new MainMeFragment();
		frMap.put(R.id.main_main_f_container, fMain);
		frMap.put(R.id.main_discover_f_container, fDiscover);
		frMap.put(R.id.main_msg_f_container, fMsg);
		frMap.put(R.id.main_me_f_container, fMe);
		// Starts on the home tab, which also gives tabPosition its first real value.
		fragmentToggle(R.id.main_main_f_container, true);
	}

	/**
	 * 切换fragment
	 * @param conId
	 */
	public void fragmentToggle(int conId, boolean isInit) {
		// Shows only the container whose id equals conId; an id not in mConts hides all four.
		for (int i = 0, size = mConts.size(); i < size; i++) {
			int key = mConts.keyAt(i);
			View value = mConts.get(key);
			if (value != null) {
				value.setVisibility(key == conId ? View.VISIBLE : View.GONE);
			}

		}
		Fragment fragment = frMap.get(conId);
		// A fragment is attached with replace on its first visit only; later switches just toggle
		// container visibility, so fragment state survives tab changes. The commit is
		// asynchronous.
		if (fragment != null && fragment.isAdded() == false) {
			fm.beginTransaction().replace(conId, fragment).commit();
		}
		// Every tab is first reset to its normal icon and gray text; the switch below then
		// highlights the chosen one.
		setTab(mTabMain, R.drawable.tab_bar_main_nor, rs.getColor(R.color.gray_text));
		setTab(mTabDiscover, R.drawable.tab_bar_discover_nor, rs.getColor(R.color.gray_text));
		setTab(mTabMsg, R.drawable.tab_bar_msg_nor, rs.getColor(R.color.gray_text));
		setTab(mTabMe, R.drawable.tab_bar_me_nor, rs.getColor(R.color.gray_text));

		mActionBarLeftText.setVisibility(View.INVISIBLE);
		mActionBarRightText.setVisibility(View.INVISIBLE);
		mActionBarFriendNew.setVisibility(View.GONE);
		action_bar.setVisibility(View.VISIBLE);
		// The heart animation starts only when entering home from another tab, including the first
		// call, since tabPosition is still 0 then.
		if (MainActivity.this.tabPosition != R.id.main_main_f_container) {
			if (conId == R.id.main_main_f_container && fMain != null) {
				fMain.startHeartAni();
			}
		}
		this.tabPosition = conId;
		switch (conId) {
		case R.id.main_main_f_container:
			// The home tab hides the action bar altogether, although its texts are still set for
			// use by onClick and initFilter.
			action_bar.setVisibility(View.GONE);
			setTab(mTabMain, R.drawable.tab_bar_main_checked, rs.getColor(R.color.blue_theme));
			mActionBaMiddleText.setText(R.string.app_name);
			mActionBarRightText.setVisibility(View.VISIBLE);
			mActionBarLeftText.setVisibility(View.VISIBLE);
			mActionBarLeftText.setText(R.string.action_bar_fresh_bottle);
			mActionBarRightImageView.setVisibility(View.INVISIBLE);
			mActionBarRightText.setText(R.string.action_bar_filter);
			if (fMain != null) {
				fMain.initSpecialBottle();
			}
			break;
		case R.id.main_discover_f_container:
			setTab(mTabDiscover, R.drawable.tab_bar_discover_checked, rs.getColor(R.color.blue_theme));
			mActionBaMiddleText.setText(R.string.tab_bar_discover);
			mActionBarRightImageView.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_msg_f_container:
			setTab(mTabMsg, R.drawable.tab_bar_msg_checked, rs.getColor(R.color.blue_theme));
			mActionBaMiddleText.setText(R.string.tab_bar_msg);
			// The messages tab reuses the right text as the contacts button; onClick tells the two
			// uses apart by the label text.
			mActionBarRightText.setVisibility(View.VISIBLE);
			mActionBarRightText.setText(R.string.action_bar_mark_person);
			mActionBarRightImageView.setVisibility(View.INVISIBLE);
			initContactsActionBarNew();
			break;
		case R.id.main_me_f_container:
			setTab(mTabMe, R.drawable.tab_bar_me_checked, rs.getColor(R.color.blue_theme));
			mActionBaMiddleText.setText(R.string.action_bar_me);
			mActionBarRightText.setVisibility(View.INVISIBLE);
			mActionBarRightImageView.setImageResource(R.drawable.person_setting_icon);
			mActionBarRightImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * The third argument is an already resolved color value, as every caller passes
	 * rs.getColor(...), not a resource id.
	 */
	private void setTab(TextView tv, int drawRes, int textColorRes) {
		setTab(tv, UIManager.createDrawable(rs, drawRes), textColorRes);
	}

	private void setTab(TextView tv, Drawable drawRes, int textColorRes) {
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; otherwise the icon could be drawn with empty bounds.
		drawRes.setBounds(0, 0, drawRes.getMinimumWidth(), drawRes.getMinimumHeight());
		tv.setCompoundDrawables(null, drawRes, null, null);
		tv.setTextColor(textColorRes);
	}

	@Override
	protected void onPause() {
		long start = System.currentTimeMillis();
		super.onPause();
		// Pauses both players and cancels the sea-wave timer whenever the screen leaves the
		// foreground.
		checkPauseMusic();
		LogUtil.e(tag, "onPause初始化时间=========" + (System.currentTimeMillis() - start));
	}

	/**
	 * 检查停止背景音乐
	 */
	private void checkPauseMusic() {
		if (mpBg != null && mpBg.isPlaying()) {
			mpBg.pause();
		}
		if (mpSeaWave != null && mpSeaWave.isPlaying()) {
			mpSeaWave.pause();
		}
		stopTimer();
	}

	@Override
	protected void onStart() {
		long start = System.currentTimeMillis();
		isStart = true;
		super.onStart();
		LogUtil.e(tag, "onStart初始化时间=========" + (System.currentTimeMillis() - start));
	}

	@Override
	protected void onStop() {
		long start = System.currentTimeMillis();
		isStart = false;
		super.onStop();
		LogUtil.e(tag, "onStop初始化时间=========" + (System.currentTimeMillis() - start));
	}

	@Override
	protected void onResume() {
		long start = System.currentTimeMillis();
		super.onResume();
		checkIsStartMusic();
		// The SIP service start runs on every resume, not just once.
		startSipService();
		LogUtil.e(tag, "onResume初始化时间=========" + (System.currentTimeMillis() - start));
	}

	/**
	 * 检查是否开启背景音乐
	 */
	private void checkIsStartMusic() {
		boolean isMusicClosed = PreferencesManager.getBoolean(this, "bg_music");
		// Plays only when music is not closed and no call is in progress; otherwise both players
		// are stopped and the timer cancelled.
		if (!isMusicClosed && MyApplication.getApp().isTalking() == false) {
			startMusic();
		} else {
			stopMusic();
		}
	}

	private MediaPlayer mpBg;// 背景音乐
	/**
	 * Not looping; the MyTask timer replays it every 15 seconds while music runs.
	 */
	private MediaPlayer mpSeaWave;// 海浪声音

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and releases both players before the receivers are unregistered.
		stopTimer();
		releaseSound();
		MyApplication.getApp().getSpUtil().clearApplicatioinCache();
		// Unregistering an unregistered receiver throws IllegalArgumentException; the catch
		// ignores it, and the field is nulled only after a successful call.
		try {
			unregisterReceiver(cgeReceiver);
			cgeReceiver = null;
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 44 && resultCode == RESULT_OK) {
			// The "wipe" flag is read from the intent that started this activity, not from the
			// result data; when true the cache is fully cleared and a user info update is
			// broadcast.
			boolean isWipe = getIntent().getBooleanExtra("wipe", false);
			if (isWipe) {// 切换账户
				MyApplication.getApp().getSpUtil().clearApplicatioinCache(true);
				BroadcastUtil.bToUpdateUserInfo(this);
			}
		} else if (requestCode == 43 && resultCode == RESULT_OK) {// 商城
			if (data != null) {
				// A returned "hasBrush" of true sets the count to 1; false or missing data leaves
				// the current value.
				boolean hasBrush = data.getBooleanExtra("hasBrush", false);
				if (hasBrush) {
					this.hasBrush = 1;
				}
			}
		}
	}

	/**
	 * 检查是否有刷子
	 */
	private void checkIsHasBrush() {
		String userId = UserManager.getInstance().getCurrentUserId();
		// An empty user id means no login, so no request is sent.
		if (!TextUtils.isEmpty(userId)) {
			MyJSONObject json = new MyJSONObject();
			json.put("userId", userId);
			DataService.propertyHas(json, this, handler);
		}
	}

	/**
	 * 向服务器请求初始化信息
	 */
	private void initServer() {
		String userId = UserManager.getInstance().getCurrentUserId();
		if (TextUtils.isEmpty(userId)) {
			// Without a logged-in user the request is still sent with the fixed id "0000000000".
			userId = "0000000000";
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", userId);
		int screenVersion = 0;
		if (myApp != null) {
			ScreenInfo myobj = (ScreenInfo) myApp.readObject(ScreenInfo.class.getSimpleName());
			if (myobj != null) {
				// The screen version saved by initServerSuccess is sent back, or 0 when nothing
				// has been saved.
				screenVersion = myobj.screenVersion;
			}
		}
		param.put("screenVersion", screenVersion);

		int version = TextManager.getVersionCode();

		param.put("version", version);
		int keyVersion = PreferencesManager.getInt(MainActivity.this, "keyVersion");

		param.put("keyVersion", keyVersion);
		DisplayMetrics dm = UIManager.getDisplayMetrics(this);
		// Sent as the height-to-width ratio in string form, for example 1920 / 1080 gives
		// "1.7777777777777777".
		double screenInch = (double) dm.heightPixels / dm.widthPixels;
		param.put("screenSize", String.valueOf(screenInch));
		DataService.init(param, this, handler);
	}

	/**
	 * 保存到缓存
	 */
	private void initServerSuccess(InitModel model) {
		if (model != null) {
			InitInfo initInfo = model.getInitInfo();
			if (initInfo != null) {
				String sys_bbs_number = initInfo.sysNotice;
				String locSysNotice = PreferencesManager.getString(this, "sys_bbs_number");
				// A changed notice string raises the bulletin red point and refreshes the "me"
				// dot, then stores the new string so the same notice does not raise it again.
				if (!TextUtils.equals(sys_bbs_number, locSysNotice)) {
					PreferencesManager.setInt(MainActivity.this, "sys_bbs_number_red_point", 1);
					updateTarMePoint();
					PreferencesManager.setString(this, "sys_bbs_number", sys_bbs_number);
				}
				final ScreenInfo screenBaseInfo = initInfo.screenBaseInfo;
				if (screenBaseInfo != null) {
					// Saving the screen object and loading its picture run on the Th queue; the
					// image loader gets a main-looper handler for its callback.
					Th.getInstance().addTask(new Thread() {

						@Override
						public void run() {
							myApp.saveObject(screenBaseInfo, ScreenInfo.class.getSimpleName());
							DataService2.loadImg(new Handler(getMainLooper()), screenBaseInfo.picUrl);
						}

					});
				}
			}
		}
	}

	/**
	 * 加载声音
	 */
	private void loadSound() {
		// Nothing loads during a call. Otherwise old players are released first, so repeated calls
		// leave only one pair; create can return null, so later uses check for null.
		if (MyApplication.getApp().isTalking() == false) {
			releaseSound();
			mpBg = MediaPlayer.create(this, R.raw.bg);
			if (mpBg != null) {
				mpBg.setLooping(true);
			}
			mpSeaWave = MediaPlayer.create(this, R.raw.sea);
		}
	}

	private void releaseSound() {
		if (mpBg != null) {
			mpBg.release();
			mpBg = null;
		}
		if (mpSeaWave != null) {
			mpSeaWave.release();
			mpSeaWave = null;
		}
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// The first press shows a toast and records the time; a second press within 1500 ms
		// finishes. For presses at 0 and 1000 ms the activity closes, while at 0 and 2000 ms the
		// toast shows again and the timer restarts.
		if ((currentTime - touchTime) >= waitTime) {
			showToast(R.string.toast_exit_again);
			touchTime = currentTime;
		} else {
			finish();
		}
	}

	/**
	 * 停止音乐
	 */
	public void stopMusic() {
		if (mpBg != null && mpBg.isPlaying()) {
			// stop rather than pause leaves a player that needs preparing again; startMusic copes
			// by recreating the players through loadSound.
			mpBg.stop();
		}
		if (mpSeaWave != null && mpSeaWave.isPlaying()) {
			mpSeaWave.stop();
		}
		stopTimer();
	}

	/**
	 * 开始播放音乐
	 */
	public void startMusic() {
		// Recreates both players on every call, then starts them and the 15-second wave timer.
		loadSound();
		if (mpBg != null && !mpBg.isPlaying()) {
			mpBg.start();
		}
		if (mpSeaWave != null && !mpSeaWave.isPlaying()) {
			mpSeaWave.start();
		}
		startTimer();
	}

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// A cancelled java.util.Timer and TimerTask cannot be scheduled again, so an existing pair
		// is cancelled and replaced, leaving one schedule active.
		if (mTimer != null && mTimerTask != null) {
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new MyTask();
		}
		if (mTimer != null && mTimerTask != null) {
			// The first wave replay runs after 2000 ms, then every 15000 ms.
			mTimer.schedule(mTimerTask, 2000, 15000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 海浪声音
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread; starting a completed player plays the wave again from the
			// beginning.
			if (mpSeaWave != null) {
				mpSeaWave.start();
			}

		}

	}

	/**
	 * 更新“未读信息”数量
	 */
	private synchronized void updateTabConversationNumber() {
		// The unread count is read on a background thread and posted as
		// HANDLER_UPDATE_UNREAD_NUMBER, so the badge changes on the main thread.
		Th.getInstance().addTask(new Thread() {

			@Override
			public void run() {
				int result = DaoConversation.queryUnreadMsgsCount();
				MHandler.sendSuccessMsg(HANDLER_UPDATE_UNREAD_NUMBER, result, handler);
				super.run();
			}

		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Every click goes to all four fragments first, then the switch below handles the ids
		// owned by this activity.
		if (fMain != null) {
			fMain.onClick(v);
		}
		if (fDiscover != null) {
			fDiscover.onClick(v);
		}
		if (fMsg != null) {
			fMsg.onClick(v);
		}
		if (fMe != null) {
			fMe.onClick(v);
		}
		switch (viewId) {
		case R.id.tab_bar_main_container:// 主页
			fragmentToggle(R.id.main_main_f_container, false);
			break;
		case R.id.tab_bar_discover_container:// 发现
			fragmentToggle(R.id.main_discover_f_container, false);
			break;
		case R.id.tab_bar_msg_container:// 消息
			fragmentToggle(R.id.main_msg_f_container, false);
			break;
		case R.id.tab_bar_me_container:// 我
			User user = UserManager.getInstance(this).getCurrentUser();
			// For a logged-in user the "need my info" flag is cleared and account and space
			// queries start before the tab is shown.
			if (user != null) {// 切换到“我”时，查询个人信息
				MyApplication.getApp().setNeedToGetMyInfo(false);
				fMe.queryAccount();
				fMe.queryNewSpaceInfo();
			}
			fragmentToggle(R.id.main_me_f_container, false);
			break;
		case R.id.tab_bar_throw_bottle:// 扔瓶子
			// Throwing is allowed only when checkIsWarn() is false; a user state error returns,
			// and a banned user stops at isBanDo.
			if (!UserManager.getInstance().checkIsWarn()) {
				if (UserManager.getInstance().userInfoOrUserStateError(this)) {
					return;
				}
				User mySelf = UserManager.getInstance(MainActivity.this).getCurrentUser();
				if (mySelf != null) {
					if (mySelf.isBanDo(this)) {
						break;
					}
				}
				SkipManager.goSelBottleType(MainActivity.this);
			}
			break;
		case R.id.action_bar_left_text:// 刷新漂流瓶
			String text = TextManager.getStringByTV(mActionBarLeftText);
			// The left text only refreshes bottles while it shows the fresh-bottle label that
			// fragmentToggle sets for home.
			if (TextUtils.equals(text, rs.getString(R.string.action_bar_fresh_bottle))) {
				freshBottle();
			}
			break;
		case R.id.action_bar_right_text:
			if (UserManager.getInstance().userInfoOrUserStateError(this)) {
				return;
			}
			final User mySelf = UserManager.getInstance(this).getCurrentUser();
			String text2 = TextManager.getStringByTV(mActionBarRightText);
			// contains is used because the filter label may carry a "(...)" suffix; the exact
			// contacts label opens contacts instead.
			if (text2.contains(rs.getString(R.string.action_bar_filter))) {
				filter(mySelf);
			} else if (TextUtils.equals(text2, rs.getString(R.string.action_bar_mark_person))) {
				SkipManager.goContacts(this);
			}
			break;
		case R.id.action_bar_right_iv:
			Intent intent = new Intent(this, SetActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到筛选
	 */
	public void filter(final User mySelf) {
		// A user with VIP 0 gets a buy dialog leading to VIP purchase. Other users get a
		// three-item sheet whose positions map to codes: 0 to 1000, 1 to 1002 (boy), 2 to 1001
		// (girl), sent through setBottleSexType with the reply on handler.
		if (mySelf.getIsVIP() == 0) {// 非VIP
			UIManager.getDialog(this, R.string.dialog_content_filter_no_vip_warn, R.string.dialog_buy, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_bt_sure:
						SkipManager.goVIPBuyActivity(MainActivity.this);
						break;
					default:
						break;
					}
				}
			}).show();
		} else {// 筛选
			ArrayList<DialogData> list = new ArrayList<DialogData>();
			list.add(new DialogData(R.string.dialog_action_sheet_all));
			list.add(new DialogData(R.string.dialog_action_sheet_boy));
			list.add(new DialogData(R.string.dialog_action_sheet_girl));
			Dialog dialog = UIManager.getDialogListActionSheet(this, list, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int type = 1000;
					switch (position) {
					case 0:
						type = 1000;// 全部
						break;
					case 1:
						type = 1002;// 男
						break;
					case 2:
						type = 1001;// 女
						break;
					default:
						break;
					}
					MyJSONObject param = new MyJSONObject();
					param.put("userId", mySelf.getUserId());
					param.put("type", type);
					DataService.setBottleSexType(param, MainActivity.this, handler);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 刷新漂流瓶
	 */
	public void freshBottle() {
		if (UserManager.getInstance().userInfoOrUserStateError(this)) {
			return;
		}
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		// Refreshing needs a brush (hasBrush equal to 1) or VIP equal to 1; otherwise a purchase
		// dialog opens, and its buy button leads to the VIP shop.
		if (hasBrush != 1 && mySelf.getIsVIP() != 1) {// 没有刷子和VIP
			UIManager.getDialog(this, R.string.dialog_content_fresh_bottle_no_vip_warn, R.string.dialog_buy, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_bt_sure:// 购买
						SkipManager.goVIPBuyActivity(MainActivity.this);
						break;
					default:
						break;
					}
				}
			}).show();
		} else {// 刷漂流瓶
			fMain.fershBottle();
		}
	}

	/**
	 * 按VIP等级缓存上限数据
	 */
	public void initCache() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf != null) {
			// The cache limits follow the current user's VIP level.
			UpdateCacheOfUpperLimit.getInstance().cache(UserManager.getInstance().getCurrentUserVip(), this);
		}
	}

	/**
	 * 根据类型设置“筛选”界面
	 * @param type
	 */
	private int getFilterTypeResText(int type) {
		// Codes match the filter sheet; any unknown code returns the "all" text.
		int resText = R.string.dialog_action_sheet_all;
		switch (type) {
		case 1000:
			resText = R.string.dialog_action_sheet_all;
			break;
		case 1001:
			resText = R.string.dialog_action_sheet_girl;
			break;
		case 1002:
			resText = R.string.dialog_action_sheet_boy;
			break;
		default:
			break;
		}
		return resText;
	}

	/**
	 * 开启XMPP服务
	 */
	private void initXMPP() {
		// Only for a logged-in user. startService keeps the service running on its own, and the
		// bind uses a new connection with empty callbacks on each call.
		if (UserManager.getInstance().getCurrentUser() != null) {
			Intent intent = new Intent(MainActivity.this, IMService.class);
			startService(intent);
			bindService(intent, new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}
			}, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 查询最新版本
	 */
	private void queryVersion() {
		MyJSONObject json = new MyJSONObject();
		// The same code is passed for both reply slots; the handler shows the dialog only for a
		// non-null reply with code "0".
		DataService.queryVersion(json, this, HANDLER_QUERY_VERSION, HANDLER_QUERY_VERSION, handler);
	}

	/**
	 * 根据Model展开升级信息
	 */
	private void showVersionDialog(final VoVersionInfo versionInfo) {
		if (versionInfo != null) {
			// No dialog is built while the activity is finishing.
			if (!isFinishing()) {
				final SetExchangeDialog dia = new SetExchangeDialog(this, R.style.dialog_drop_animation);
				dia.setTitle("升级提示");
				dia.setCenterTxt(versionInfo.getContent());
				dia.setBtnEnterStr("升级");
				// Type "0" shows a cancel button; any other type leaves only the upgrade button.
				if (TextUtils.equals(versionInfo.getType(), "0")) {
					dia.setShowCancel(true);
				} else {
					dia.setShowCancel(false);
				}
				dia.setBtnCancelLisition(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dia.dismiss();
					}
				});
				dia.setBtnEnterLisition(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						To.show(MainActivity.this, R.string.toast_now_download_most_new);
						// Without a running download service instance the service is started with
						// the URL; otherwise the running instance downloads directly.
						if (DownFileService.getInstance() == null) {
							startDownFileService(versionInfo.getAppUrl());
						} else {
							DownFileService.getInstance().downloadApk(versionInfo.getAppUrl());
						}
						dia.dismiss();
					}
				});
				dia.show();
				dia.getTvCenterTxt().setGravity(Gravity.LEFT);
			}
		}
	}

	private void startDownFileService(String url) {
		Intent intent = new Intent(this, DownFileService.class);
		intent.putExtra("url", url);
		startService(intent);
	}

	private void startSipService() {
		// The network settings are applied on the calling thread before the service start thread
		// runs.
		SetSipNetConfig.settingNet(this);
		SetSipNetConfig.settingCanUseNet(this);
		Thread t = new Thread("StartSip") {
			public void run() {
				Intent serviceIntent = new Intent("com.normetix.service.SipService");

				// Setting the package makes the action-based intent explicit, which newer Android
				// versions require to start a service.
				serviceIntent.setPackage(getPackageName());
				serviceIntent.putExtra("outgoing_activity", new ComponentName(MainActivity.this, MyApplication.class));
				// Start service
				startService(serviceIntent);
			};
		};
		t.start();
	}

	private class ChangeUserInfoBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A logout resets the brush count to 0; a login asks the server again. Logout wins if
			// both extras are true.
			if (intent.getBooleanExtra("isLogout", false)) {
				hasBrush = 0;
			} else if (intent.getBooleanExtra("isLogin", false)) {
				checkIsHasBrush();
			}
		}
	}
}
