/*
 * Builds the discover tab and keeps its badges and entries current. initDatas hides the top entry
 * when the host's isShowTop is "1", then sets the secret red points, the telephone-booth new icon,
 * the telephone rows and the ghosted secret rows. A receiver registered in initEvents on ACTION
 * re-runs the icon steps for branch 1 and the ghosting for branch 2; other values, including
 * branch 3, do nothing. onClick opens the matching screen through SkipManager, and onDestroy
 * unregisters the receiver.
 */
package com.evvozo.driftbottle.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

/**
 * 
 * 发现
 *
 */
public class MainDiscoverFragment extends BaseFragment2{

	/**
	 * Broadcasts reach this fragment only if their action is exactly the simple class name,
	 * because that string is the receiver's filter.
	 */
	public static final String ACTION = MainDiscoverFragment.class.getSimpleName();

	public static final int BRANCH_BROADCAST_BRANCH_UPDATE_NEW_ICON = 1;
	public static final int BRANCH_BROADCAST_BRANCH_UPDATE_VIEW = 2;
	public static final int BRANCH_BROADCAST_UPDATE_RED_POINT = 3;
	
	@Override
	public
	View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_f2, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initDatas() {
		
		View mTop = fa.findViewById(R.id.main_f2_top_root);
		View mLine1 = fa.findViewById(R.id.main_f2_line1);
		
		// The cast throws ClassCastException unless fa is a MainActivity.
		MainActivity mainActivity = (MainActivity) fa;
		String isShowTop = mainActivity.isShowTop;
		
		// TextUtils.equals accepts null, so a null or any value other than "1" leaves the top
		// entry and its divider visible.
		if (TextUtils.equals("1", isShowTop)) {
			
			mTop.setVisibility(View.GONE);
			mLine1.setVisibility(View.GONE);
		
		}
		
		initDiscoverItemPoint();
		initDiscoverTabbarNew();
		initSecretNew();
		initTelephoneBoothNewIcon();
		checkIsTurnOnTelephoneFun();
		ghostView();
		super.initViews();
	}
	
	private void checkIsTurnOnTelephoneFun() {
		
		View mPhoneLine = fa.findViewById(R.id.main_f2_telephone_line);
		View mPhoneRoot = fa.findViewById(R.id.main_f2_telephone_root);
		
		// A stored "phoneOff" of 0 shows the telephone row and its divider; any other value hides
		// both.
		boolean isFungineeringMode = PreferencesManager.getInt(fa, "phoneOff") == 0;
		
		if (isFungineeringMode) {
			
			mPhoneLine.setVisibility(View.VISIBLE);
			mPhoneRoot.setVisibility(View.VISIBLE);
			
		} else {
			
			mPhoneLine.setVisibility(View.GONE);
			mPhoneRoot.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * 电话亭
	 */
	private void initTelephoneBoothNewIcon() {
		
		if (fa != null) {
			View mNewIcon = fa.findViewById(R.id.main_f2_telephone_new);
			
			// The icon shows only on an update version while the stored flag is false. In every
			// other case, including a missing view, the flag is set to true, so the icon stays
			// hidden on later runs.
			if (mNewIcon != null && TextManager.isUpdateVer()) {
				
				String packageName = "tab_bar_discover_new_icon_v4.1.0";
				
				boolean flag = PreferencesManager.getBoolean(fa, packageName);
				
				mNewIcon.setVisibility(flag ? View.GONE : View.VISIBLE);

			} else {
				
				String packageName = "tab_bar_discover_new_icon_v4.1.0";
				PreferencesManager.setBoolean(fa, packageName, true);
				
			}
		}
		
	}
	
	/**
	 * 隐藏发现页部分item
	 */
	private void ghostView() {
		UIManager.ghostView(getView().findViewById(R.id.main_f2_secret_root));
		UIManager.ghostView(getView().findViewById(R.id.main_f2_secret_root_line1));
		UIManager.ghostView(getView().findViewById(R.id.main_f2_secret_root_line2));
	}
	
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	
	@Override
	public void initEvents() {
		// The receiver is registered here and unregistered in onDestroy, so initEvents must run
		// before that.
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing extra yields -1 and falls to the default case.
			int intExtra = intent.getIntExtra("broadcast_extra_branch", -1);
			
			switch (intExtra) {
			case BRANCH_BROADCAST_BRANCH_UPDATE_NEW_ICON:
				
				initDiscoverTabbarNew();
				initSecretNew();
				initTelephoneBoothNewIcon();
				
				break;

			case BRANCH_BROADCAST_BRANCH_UPDATE_VIEW:
				
				ghostView();
				
				break;
				
			default:
				break;
			}
		}
		
	}
	
	
	
	private void initSecretNew() {
	}

	/**
	 * 1级接口的New
	 */
	private void initDiscoverTabbarNew() {
	}
	
	/**
	 * 发现二级接口的红点
	 */
	public void initDiscoverItemPoint() {
		
		int gone = View.GONE;
		int vis = View.VISIBLE;
		
		if (fa != null) {
			TextView mDiscoverSecretPointNum = (TextView) fa.findViewById(R.id.discover_secre_point);

			TextView mDiscoverSecretPoint = (TextView) fa.findViewById(R.id.discover_secre_point2);
			

			User mySelf = UserManager.getInstance(fa).getCurrentUser();

			if (mySelf != null) {
				
				int notify_secret_number = PreferencesManager.getInt(fa, "NOTIFY_SECRET_NUMBER"
						+ mySelf.getUserId());
				
				
				int notify_secret_number2 = PreferencesManager.getInt(fa, "notify_secret_new_attention"
						+ mySelf.getUserId());

				// With a secret count of 3 and an attention count of 2, the numbered badge shows 3
				// and the plain dot hides. With counts 0 and 2, only the dot shows. With 0 and 0,
				// both hide.
				if (notify_secret_number > 0) {
					
					UIManager.setRedPointSize(mDiscoverSecretPointNum, notify_secret_number);
					mDiscoverSecretPointNum.setVisibility((notify_secret_number + notify_secret_number2) > 0 ? vis : gone);
					mDiscoverSecretPoint.setVisibility(gone);
					
				} else {

					
					mDiscoverSecretPoint.setVisibility((notify_secret_number + notify_secret_number2) > 0 ? vis : gone);
					mDiscoverSecretPointNum.setVisibility(gone);
					
				}

			} else {
				// Without a current user, neither badge is shown.
				mDiscoverSecretPoint.setVisibility(gone);
				mDiscoverSecretPointNum.setVisibility(gone);
			}
		}
		
	}

	
	/**
	 * Routes taps by view id. Only the gift entry checks the user state first; the others open
	 * their screens without a check.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_f2_top_root:
			SkipManager.goTop(fa,1);
			break;
		case R.id.main_f2_secret_root:
			SkipManager.goSecret(fa);
			break;
		case R.id.main_f2_gift_root:
			if (!UserManager.getInstance().userInfoOrUserStateError(fa))
				SkipManager.goGiftBBS(fa);
			break;		
		case R.id.main_f2_telephone_root:
			SkipManager.toTelephoneBooth(fa, 1);
			break;
		default:
			break;
		
		}
	}
	

	
	
	
	@Override
	public void onDestroy() {
		
		// Any exception from unregistering, such as when the receiver is not registered, is
		// swallowed so that super.onDestroy still runs.
		try {
			fa.unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
