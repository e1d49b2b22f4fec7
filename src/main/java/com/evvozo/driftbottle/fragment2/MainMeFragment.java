/*
 * Drives the personal-center tab: user header, counters for gifts, fans, photos, balance and
 * charm, and entry badges. initViews binds the views, and initDatas fills them from the current
 * user. Requests to DataService carry the fragment's handler, and its messages 1000, 1002 and 1003
 * update the user header, the space counts and the balance. The counter fields are state shared by
 * the handler, the receiver and refreshUI, and every change is drawn through updateNumber. A
 * receiver on ACTION, the fully qualified class name, accepts branches 2 to 5. onResume redraws
 * the header from the current user each time the tab comes back.
 */
package com.evvozo.driftbottle.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.QueryUInfoBModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.evvozo.driftbottle.model.VzoneUserInfo;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

public class MainMeFragment extends BaseFragment2 {
	
	/**
	 * Unlike the discover tab, the filter uses the fully qualified class name, so senders must use
	 * this exact string.
	 */
	public static final String ACTION = MainMeFragment.class.getName();
	
	/**
	 * RECEIVER_BRANCH_POINT has no case in the receiver, so a broadcast with branch 1 changes
	 * nothing.
	 */
	public static final int RECEIVER_BRANCH_POINT = 1;
	
	public static final int RECEIVER_BRANCH_UPDATE_INFO_NUM = 2;
	public static final int BROADCAT_BRANCH_FRESH_USER_INFO = 3;
	public static final int RECEIVER_BRANCH_UPDATE_CHARM_NEW_ICON = 4;
	public static final int RECEIVER_BRANCH_UPDATE_MONEY = 5;
	
	private static final String tag = MainMeFragment.class.getSimpleName();
	private Handler handler;
	
	private ImageView mPortrait;
	private TextView mUserName;
	private TextView mSign;
	private TextView txtFans;
	private TextView txtGift;
	private TextView txtPic;
	private LinearLayout mUserLevel;
	private TextView txtScallop;
	private TextView txtChram;
	
	private View txtVzone;
	
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	
	private Resources rs;
	
	/**
	 * These counters persist between refreshes and are reset to 0 only when there is no current
	 * user.
	 */
	private int fansNum;
	private int gifeNum;
	private int photoNum;

	private int money;
	/**
	 * 魅力值
	 */
	private int chramNum;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.activity_person_center, container, false);
	}

	@Override
	public void initViews() {
		mPortrait = (ImageView) fa.findViewById(R.id.person_center_userinfo_userhead);
		mUserName = (TextView) fa.findViewById(R.id.person_center_userinfo_username);
		mSign = (TextView) fa.findViewById(R.id.person_center_userinfo_sign);
		txtFans = (TextView) fa.findViewById(R.id.person_center_nav_fans);
		txtGift = (TextView) fa.findViewById(R.id.person_center_nav_gift);
		txtPic = (TextView) fa.findViewById(R.id.person_center_nav_album);
		txtScallop = (TextView) fa.findViewById(R.id.person_center_tv_scallop_r);
		mUserLevel = (LinearLayout) fa.findViewById(R.id.person_center_userinfo_level);
		// txtVzone is kept as a plain View because refreshUI only changes its visibility.
		txtVzone = fa.findViewById(R.id.person_center_userinfo_zone);
		txtChram = (TextView) fa.findViewById(R.id.tv_charm);
	}

	@Override
	public void initDatas() {
		// rs must be set before refreshUI, because refreshUI calls updateNumber, which reads
		// strings from rs.
		rs = getResources();
		// The handler must exist before refreshUI or queryNewSpaceInfo run, because their requests
		// pass it to DataService for the reply.
		initHandler();
		User mySelf = UserManager.getInstance().getCurrentUser();
		refreshUI(mySelf);	// 刷新UI上的头像和名字信息
		initNew();
		initSysBBsNew();
		checkTabbarMePoint();
		queryNewSpaceInfo();
		checkIsTurnOnTelephoneFun();
		super.initDatas();
	}
	
	/**
	 * 设置电话亭内容
	 */
	private void checkIsTurnOnTelephoneFun() {
		
		View mPhoneLine = fa.findViewById(R.id.person_center_call_income_line);
		View mPhoneRoot = fa.findViewById(R.id.person_center_call_income_root);
		
		// A stored "phoneOff" of 0 shows the call-income row and its divider; any other value
		// hides both.
		boolean isFungineeringMode = PreferencesManager.getInt(fa, "phoneOff") == 0;
		
		if (isFungineeringMode) {
			
			mPhoneLine.setVisibility(View.VISIBLE);
			mPhoneRoot.setVisibility(View.VISIBLE);
			
		} else {
			
			mPhoneLine.setVisibility(View.GONE);
			mPhoneRoot.setVisibility(View.GONE);
			
		}
	}
	
	private void initHandler() {
		handler = new MHandler(tag, fa) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// 1000 carries a User and redraws the header; 1003 carries the balance and 1002
				// the space counts.
				case 1000:
					User user = (User) msg.obj;
					refreshUI(user);
					break;
				case 1003:// 余额
					UserAccountInfo account = (UserAccountInfo) msg.obj;
					// Only money is replaced here; the other counters keep their last values
					// before all of them are redrawn.
					money = account.getAccountInfo().getMoney();
					updateNumber();
					break;
				case 1002:// 个人空间
					QueryUInfoBModel model = (QueryUInfoBModel) msg.obj;
					// Null checks on the model and its user info mean an empty reply leaves all
					// four counters unchanged.
					if (model != null) {
						VzoneUserInfo vzoneUserInfo = model.getUserInfo();
						if (vzoneUserInfo != null) {
							gifeNum = vzoneUserInfo.getGiftNum();
							fansNum = vzoneUserInfo.getFansNum();
							photoNum = vzoneUserInfo.getPicNum();
							chramNum= vzoneUserInfo.getCharm();
							updateNumber();
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initNew() {
		
		int gone = View.GONE;
		int vis = View.VISIBLE;

		if (fa != null) {

			View mNewIcon = fa.findViewById(R.id.person_center_call_income_new_icon);

			// Shown only on an update version while the flag is false. In every other case the
			// flag is set to true, hiding the icon from then on.
			if (mNewIcon != null && TextManager.isUpdateVer()) {

				String packageName = "tab_bar_me_new_icon_v4.1.0";

				boolean flag = PreferencesManager.getBoolean(fa, packageName);

				mNewIcon.setVisibility(flag ? gone : vis);

			} else {

				String packageName = "tab_bar_me_new_icon_v4.1.0";
				PreferencesManager.setBoolean(fa, packageName, true);

			}
		}
		
	}
	
	private void initSysBBsNew() {
	}

	@Override
	public void initEvents() {
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1 and, like branch 1, reaches the default case.
			int intExtra = intent.getIntExtra("broadcast_extra_branch", -1);
			
			switch (intExtra) {
				case RECEIVER_BRANCH_UPDATE_INFO_NUM:
					
					// Missing extras default to 0, so a broadcast that omits a count resets that
					// counter to 0. The arguments follow updateInfoNum's order: pic, fans, gift.
					updateInfoNum(intent.getIntExtra("picNum", 0), intent.getIntExtra("fansNum", 0), intent.getIntExtra("giftNum", 0));
					
					break;
					
				case BROADCAT_BRANCH_FRESH_USER_INFO:

					refreshUI(UserManager.getInstance(fa).getCurrentUser());

					break;
					
				case RECEIVER_BRANCH_UPDATE_CHARM_NEW_ICON:
					
					initNew();
					initSysBBsNew();
					break;
					
				case RECEIVER_BRANCH_UPDATE_MONEY:
					
					// The new balance arrives later as handler message 1003.
					queryAccount();
					
					break;

				default:
					break;
			}
		}
		
	}
	
	
	
	private void refreshUI(User user) {
		
		// With no user, the header goes back to the default portrait and every counter is zeroed.
		// The balance text is then cleared after updateNumber has written it.
		if (user == null) {

			// 个人信息
			String defaultHead = "drawable://" + R.drawable.temp_fat_man2;
			ImageManager.displayPortrait(defaultHead, mPortrait);
			
			mPortrait.setBackgroundDrawable(null);
			mUserName.setText(null);
			
			mUserLevel.removeAllViews();
			mSign.setText(null);
			
			txtVzone.setVisibility(View.GONE);

			// 个人空间
			fansNum = 0;
			gifeNum = 0;
			photoNum = 0;
			money = 0;
			chramNum =0;
			updateNumber();

			// 账户
			txtScallop.setText(null);
			
		} else {

			txtVzone.setVisibility(View.VISIBLE);

			MyApplication myApp = MyApplication.getApp();
			
			// A refetch happens when the application flag is set or when charm or money is still
			// 0. A user with 0 charm or 0 balance therefore triggers both requests on every
			// refresh, including each onResume. The flag is cleared first, so only the zero checks
			// cause repeats.
			if (myApp.isNeedToGetMyInfo() || chramNum==0||money==0) {

				myApp.setNeedToGetMyInfo(false);
				queryNewSpaceInfo();	// 请求个人主页头部所需数字信息
				queryAccount();

			}
			
			// 个人信息
			if (!TextUtils.isEmpty(user.bottleNumber)) {
				mSign.setText("瓶子号："+user.bottleNumber);
			}

			String portraitUrl = user.getTempHeadImg();
			
			//个人信息
			int isVIP = user.getIsVIP();
			User.setUserInfo(mPortrait, mUserName, mUserLevel, portraitUrl,
					user.getIdentityType(), user.getNickName(), isVIP, user.getLevel(), user.getBadgeList());
			int color;
			// Only isVIP equal to 1 gets the VIP name color; every other value uses light black.
			if (isVIP == 1) {
				color = rs.getColor(R.color.username_vip);
			} else {
				color = rs.getColor(R.color.light_black);
			}
			mUserName.setTextColor(color);
			
		}
	}

	private void updateNumber() {
		txtGift.setText(String.valueOf(gifeNum));
		txtFans.setText(String.valueOf(fansNum));
		txtPic.setText(String.valueOf(photoNum));
		
		// The balance is written as the number followed by the scallop string, for example 25 and
		// that string; charm is formatted the same way.
		txtScallop.setText(money + rs.getString(R.string.scallop_str));
		
		txtChram.setText(chramNum + rs.getString(R.string.charm));
	}

	@Override
	public void onResume() {
		super.onResume();
		User user = UserManager.getInstance(fa).getCurrentUser();
		refreshUI(user);
	}
	
	@Override
	public void onDestroy() {
		// Any exception from unregistering, such as when the receiver is not registered, is
		// swallowed.
		super.onDestroy();
		try {
			fa.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {

		}
	}

	public void onClick(View v) {
		Integer isVIP =null;
		switch (v.getId()) {
		case R.id.rl_charm:
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goMlsc(fa);
			break;
			
		case R.id.person_center_userinfo_username:
			// When the user check reports an error, the tap ends here. Otherwise a VIP value of 0
			// opens the VIP purchase screen, and any non-zero value does nothing.
			if (UserManager.getInstance().userInfoOrUserStateError(fa))
				break;
			  isVIP = UserManager.getInstance().getCurrentUser().getIsVIP();
			if (isVIP != null && isVIP != 0) {// vip用户不需要跳转
			} else {
				SkipManager.goVIPBuyActivity(fa);
				break;
			}
			
			break;	
		case R.id.person_center_userinfo_container:			
			if (!UserManager.getInstance().userInfoOrUserStateError(fa)) {		
				String userId = UserManager.getInstance().getCurrentUserId();
				SkipManager.goVzone(fa, userId);
			}	
			
			break;
		case R.id.person_center_nav_gift_root:
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goGiftWall(UserManager.getInstance().getCurrentUserId(), fa);
			break;
		case R.id.person_center_nav_album_root:
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goAlbum(fa);
			break;
		case R.id.person_center_nav_fans_root:
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goFans(fa);
			break;
		case R.id.person_center_mybottles://我的瓶子
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goMyBottle(fa);
			
			break;
		case R.id.person_center_call_income_root:	// 话费收益
			if (!UserManager.getInstance().userInfoOrUserStateError(fa)) {
				
				// A missing value reads as 4. State 4 opens call income with argument 1, and any
				// other state with 0.
				int NewAttestationState = PreferencesManager.getInt(fa, "user_call_attestation_state", 4);
				
				if (NewAttestationState != 4) {
					SkipManager.goMyCallIncome(fa, 0);
				} else {
					SkipManager.goMyCallIncome(fa, 1);
				}
			}
			
			break;
		case R.id.person_center_rl_vip:// VIP购买
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goVIPBuyActivity(fa);
			break;
		case R.id.person_center_rl_scallop:// 贝壳余额
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goRecharge(fa);
			break;
		case R.id.person_center_game:// 游戏
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goGame(fa);
			break;
		case R.id.person_center_theme:// 主题
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goThemeStore(fa);
			break;
		case R.id.person_center_rl_task:// 赚取贝壳
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goSjrw(fa);
			break;
		case R.id.person_center_sys_bbs_root:
			SkipManager.goSysBBS(fa);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 个人空间:请求个人主页头部所需数字信息
	 */
	public void queryNewSpaceInfo(){
		String id= UserManager.getInstance().getCurrentUserId();
		// A null or empty user id sends no request, so no 1002 message arrives and the counters
		// keep their values.
		if (!TextUtils.isEmpty(id)) {
			MyJSONObject params = new MyJSONObject();
			params.put("userId", id);
			DataService.queryNewSpaceInfo(params, fa, handler, false);
		}
	}
	
	/**
	 * 余额
	 */
	public void queryAccount() {
		String id = UserManager.getInstance().getCurrentUserId();
		if (!TextUtils.isEmpty(id)) {
			MyJSONObject params = new MyJSONObject();
			params.put("userId", id);
			params.put("deviceId", TextManager.getDeviceId());
			// The reply comes back as handler message 1003.
			DataService.queryAccount(params, fa, handler);
		}
	}
	
	/**
	 * 改变Point:我的瓶子和设置
	 */
	public void checkTabbarMePoint() {
		int vis = View.VISIBLE;
		
		if (fa != null) {
			View mSysBBSPoint = fa.findViewById(R.id.person_center_sysbbs_point);
			View mNewMsg = fa.findViewById(R.id.person_center_mybottles_point);// 我的瓶子的小红点

			User mySelf = UserManager.getInstance(fa).getCurrentUser();
			
			if (mySelf != null) {
				int dynamicMunNew = PreferencesManager.getInt(fa, "MY_BOTTLE_DYNAMIC_NUMBER"
						+ mySelf.getUserId());
				
				int sumPointNum = dynamicMunNew;
				// INVISIBLE rather than GONE keeps each badge's space in the layout whether it
				// shows or not.
				mNewMsg.setVisibility((sumPointNum > 0) ? vis : View.INVISIBLE);
				
			} else {
				mNewMsg.setVisibility(View.INVISIBLE);
			}
			
			// This flag is set to true on every call, regardless of the user.
			PreferencesManager.setBoolean(fa, "IS_SHOW_OLD_USER_PERSON_CENTER_MLSC_NEW_V3_9_1", true);
			int sysBbsRedPoint = PreferencesManager.getInt(fa, "sys_bbs_number_red_point");
			
			mSysBBSPoint.setVisibility(sysBbsRedPoint > 0 ? vis : View.INVISIBLE);
			
		}
	}
	
	/**
	 * Replaces the three space counts; money and charm keep their values.
	 */
	private void updateInfoNum(int pic,int fans,int gift) {
		gifeNum = gift;
		fansNum = fans;
		photoNum = pic;
		updateNumber();
	}
	
}
