/*
 * Lists people who can be called in a pull-to-refresh list, pages the list from the server, and
 * checks the caller's balance before starting a paid call. Pull-down and pull-up requests share
 * pageNum, isMore and the gender and free filters read from preferences. Their results come back
 * to one handler, which either replaces the list (1005) or appends a page (1000). A tapped entry
 * is kept in callToUserInfo until the balance reply (1002) decides between a recharge dialog, a
 * warning dialog or an immediate call. A SIP service is bound in initDatas and unbound in
 * onDestroy.
 */
package com.evvozo.driftbottle;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.normetix.api.ISipService;
import com.normetix.service.SipService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.TelephoneBoothListAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.QueryTelBoothListModel;
import com.evvozo.driftbottle.model.QueryTelephoneBalanceModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoTelBoothUserInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.CallRechargeHelper;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.TelBoothMsgDialog;

import java.util.ArrayList;
import java.util.List;

public class TelephoneBoothActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mPullView;
	private List<VoTelBoothUserInfo> mList;
	private TelephoneBoothListAdapter adapterTelephoneBooth;
	private VoTelBoothUserInfo callToUserInfo;
	private boolean isChoseBoy;
	private boolean isChoseGirl;
	private boolean isChoseFree;
	private int userBalance;
	private ListView mListView;

	/**
	 * Codes handled: 1000/1001 page loaded or failed, 1005/1006 first page loaded or failed, 1004
	 * no more pages, 1002/1003 balance loaded or failed, 1007 delayed start of a refresh.
	 */
	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {
			// 加载更多主播列表成功
			case 1000:
				mPullView.onRefreshComplete();
				QueryTelBoothListModel baseModel = (QueryTelBoothListModel) msg.obj;
				if (baseModel != null) {
					// isMore is stored before the null-list check, so pull-up uses the new value
					// even when the list is missing; that early return skips the empty view and
					// mode update below.
					isMore = baseModel.getIsMore();
					if (baseModel.getList() == null) {
						showToast(R.string.toast_donot_have_data);
						return;
					}
					mList.addAll(baseModel.getList());
					adapterTelephoneBooth.setmList(mList);
					adapterTelephoneBooth.notifyDataSetChanged();
					// pageNum only moves forward after a page has actually been added, so a failed
					// load retries the same page.
					pageNum++;

				} else {
					showToast(R.string.toast_get_list_fail);
				}
				// flag makes the empty view be installed once, after the first result, so it does
				// not show before any data has arrived.
				if (!flag) {
					flag = true;
					UIManager.setEmptyView(TelephoneBoothActivity.this, mListView, R.drawable.empty_view_telephone_booth, R.string.empty_view_telephone_booth);
				}
				// With isMore == 1 both pull directions stay on; otherwise only pull-down stays,
				// so the user cannot ask for a page that does not exist.
				mPullView.setMode(1 ==isMore?PullToRefreshBase.Mode.BOTH:PullToRefreshBase.Mode.PULL_FROM_START);
				break;
				// 获取主播列表失败
			case 1001:
				showToast(R.string.toast_get_list_fail);
				mPullView.onRefreshComplete();
				if (!flag) {
					flag = true;
					UIManager.setEmptyView(TelephoneBoothActivity.this, mListView, R.drawable.empty_view_telephone_booth, R.string.empty_view_telephone_booth);
				}
				break;
			// 没有更多数据
			case 1004:
				mPullView.onRefreshComplete();
				mPullView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
				// 刷新主播列表成功
			case 1005:
				mPullView.onRefreshComplete();
				QueryTelBoothListModel baseModel1 = (QueryTelBoothListModel) msg.obj;
				if (baseModel1 != null) {
					isMore = baseModel1.getIsMore();
					if (baseModel1.getList() == null) {
						showToast(R.string.toast_donot_have_data);
						return;
					}
					// A refresh replaces the whole list with page 1; pageNum becomes 2, so the
					// next pull-up asks for page 2.
					mList = baseModel1.getList();
					adapterTelephoneBooth.setmList(mList);
					adapterTelephoneBooth.notifyDataSetChanged();
					pageNum++;

				} else {
					showToast(R.string.toast_get_list_fail);
				}
				mPullView.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			// 刷新主播列表失败
			case 1006:
				showToast(R.string.toast_get_list_fail);
				mPullView.onRefreshComplete();
				break;
			// 获取用户余额成功
			case 1002:
				QueryTelephoneBalanceModel telephoneBalanceModel = (QueryTelephoneBalanceModel) msg.obj;
				if (telephoneBalanceModel != null) {
					// Spendable money is balance plus income. For a price of 100: 80 is too little
					// and opens the recharge dialog, 500 is enough but at most 1000 and opens the
					// warning dialog, and 1500 places the call at once.
					userBalance = telephoneBalanceModel.getBalance() + telephoneBalanceModel.getIncome();

					// 判断用户余额是否充足
					if (callToUserInfo != null){
						if (userBalance < callToUserInfo.getPrice()) {// 余额不足，不可播打
							dialogNeedToRecharge();
						} else if (userBalance >= callToUserInfo.getPrice()
								&& userBalance <= 1000) {// 余额不多，为了不影响服务，请及时充值！
							dialogWillNotEnoughMoney();
						} else {// 余额充足
							// 直接播打
							placeCall(callToUserInfo.getUserInfo().getUserId(), callToUserInfo.getPrice());
							// Cleared only after a direct call; the warning dialog's call button
							// reads callToUserInfo later, so it is kept in that branch.
							callToUserInfo = null;
						}
					}
				} else {
					showToast(R.string.toast_get_money_fail);
				}
				break;
			case 1003:
				showToast(R.string.toast_get_money_fail);
				break;
			// 延时
			case 1007:
				// Starts the pull-down refresh from code, which in this library leads to
				// onPullDownToRefresh and loads page 1.
				mPullView.setRefreshing();
				break;
			}

		};

	};
	
	/**
	 * flag tracks whether the empty view is installed; pageNum is the next page to request,
	 * starting at 1; isMore is the server's "more pages" value, where 1 means yes.
	 */
	private boolean flag=false;
	private int pageNum = 1;
	private int isMore = 1;
	
	private ServiceConnection connection=new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d(tag, "sipservice ========成功");
			// Turns the binder into the ISipService proxy and registers right away; service stays
			// null until this callback runs and goes back to null on disconnect.
			TelephoneBoothActivity.this.service=ISipService.Stub.asInterface(service);
			try {
				TelephoneBoothActivity.this.service.registrationFromIM();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service=null;
		}
	};
	private String tag=TelephoneBoothActivity.class.getSimpleName();
	private ISipService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_telephone_booth);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		super.initViews();
		mPullView = (PullToRefreshListView) findViewById(R.id.tel_booth_user_pullview);
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullView.getRefreshableView();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initDatas() {
		super.initDatas();
		// The list and adapter are created here, before updateUserList clears the list and
		// notifies the adapter.
		mList = new ArrayList<VoTelBoothUserInfo>();
		adapterTelephoneBooth = new TelephoneBoothListAdapter(this, mList);
		mListView.setAdapter(adapterTelephoneBooth);
		bindSipService();
		updateUserList();
		clearGuideNewIcon();
	}

	private void clearGuideNewIcon() {
		// Sets the preference flag for the tab bar's "new" icon and tells the main screen through
		// two broadcasts.
		PreferencesManager.setBoolean(this, "tab_bar_discover_new_icon_v4.1.0", true);
		BroadcastUtil.bToMain(this, 11);
		BroadcastUtil.bToMainDiscover(this, 1);
	}

	/**
	 * 初始化事件
	 */
	@Override
	public void initEvents() {
		super.initEvents();
		mListView.setOnItemClickListener(this);
		mPullView.setOnRefreshListener(this);
	}

	private void refreshComplete() {
		// Posted instead of a request when there are no more pages, so the pull-up indicator still
		// ends.
		handler.sendEmptyMessage(1004);
	}

	/**
	 * 第一次获取收费主播列表
	 */
	private void firstGetChargeUserList() {
		// Same request as getChargeUserList, but its results come back as 1005/1006, so the
		// handler replaces the list instead of appending to it.
		MyJSONObject param = new MyJSONObject();
		param.put("page", pageNum);
		// Filters are sent as 1 or 0 taken from the flags read in updateUserList.
		param.put("selectMan", isChoseBoy?1:0);
		param.put("selectWoman", isChoseGirl?1:0);
		param.put("free", isChoseFree?1:0);
		DataService.getChargeUserList(param, this, 1005, 1006, handler);
	}

	/**
	 * 获取收费主播列表
	 */
	private void getChargeUserList() {
		MyJSONObject param = new MyJSONObject();
		param.put("page", pageNum);
		param.put("selectMan", isChoseBoy?1:0);
		param.put("selectWoman", isChoseGirl?1:0);
		param.put("free", isChoseFree?1:0);
		DataService.getChargeUserList(param, this, 1000, 1001, handler);
	}

	/**
	 * 获取用户余额
	 */
	private void queryBalance() {
		MyJSONObject param = new MyJSONObject();
		// No parameters are sent; the result returns as 1002 or 1003.
		DataService.queryBalance(param, this, 1002, 1003, handler);
	}

	/**
	 * 记录播打对象并查询余额，余额结果决定是否播打
	 * 
	 * @param target
	 */
	private void makeCall(VoTelBoothUserInfo target) {
		// The target is kept until the balance reply arrives, because the handler reads it to
		// choose a dialog or place the call.
		callToUserInfo = target;
		queryBalance();
	}

	/**
	 * 计费播打
	 * 
	 * @param targetId
	 * @param price
	 */
	public void placeCall(String targetId, int price) {
		// Passes the price and target id on to the call screen.
		SkipManager.toTelBoothCall(this,price,0,targetId);
	}

	private void dialogNeedToRecharge() {
		TelBoothMsgDialog msgDialog = new TelBoothMsgDialog(this, R.style.dialog_drop_animation, "您的余额已不足，请先充值后使用此服务！", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开充值对话框
				new CallRechargeHelper(TelephoneBoothActivity.this, null).showDialog();
			}
		},null);
		
		// The balance reply can arrive after the activity starts finishing, and the dialog is only
		// shown while it is not.
		if (!isFinishing()){
			msgDialog.show();
		}
		
	}
	
	/**
	 * 余额不多提示充值/直接播打
	 */
	private void dialogWillNotEnoughMoney() {
		TelBoothMsgDialog msgDialog = new TelBoothMsgDialog(this, R.style.dialog_drop_animation, "您的余额已不多，为了不影响服务，请及时充值！", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开充值对话框
				new CallRechargeHelper(TelephoneBoothActivity.this, null).showDialog();
			}
		},new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second button goes ahead with the call despite the low balance, using the
				// target that was kept in callToUserInfo.
				placeCall(callToUserInfo.getUserInfo().getUserId(), callToUserInfo.getPrice());
			}
		});
		
		if (!isFinishing()){
			msgDialog.show();
		}
	}

	private void setTitieBar() {
		// Chooses the title's right label from the free and gender filters; if neither gender is
		// chosen, the starting value is kept.
		int rightStrRes=R.string.action_bar_teltphone_online_girl;
		
		if (isChoseFree) {
			if (isChoseBoy && isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_free_online_all;
			} else if (isChoseBoy && !isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_free_online_boy;
			} else if (!isChoseBoy && isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_free_online_girl;
			}
		}else{
			if (isChoseBoy && isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_online_all;
			} else if (isChoseBoy && !isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_online_boy;
			} else if (!isChoseBoy && isChoseGirl) {
				rightStrRes=R.string.action_bar_teltphone_online_girl;
			}
		}
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_telephone_booth,rightStrRes);
	}

	private void updateUserList() {
		// Resets paging and empties the list before the filters are read again, so old entries
		// never mix with results from new filters.
		pageNum = 1;
		mList.clear();
		adapterTelephoneBooth.notifyDataSetChanged();
		// Both genders default to chosen and free defaults to off when nothing has been saved yet.
		isChoseBoy = PreferencesManager.getBoolean(TelephoneBoothActivity.this, "telephone_chose_boy", true);
		isChoseGirl = PreferencesManager.getBoolean(TelephoneBoothActivity.this, "telephone_chose_girl", true);
		isChoseFree = PreferencesManager.getBoolean(TelephoneBoothActivity.this, "telephone_chose_free", false);
		setTitieBar();
		// The first load is started through code 1007 after 500 ms instead of being requested
		// directly here.
		MHandler.sendDelayedMsg(1007, handler, 500);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.action_bar_right_text:
			User mySelf = UserManager.getInstance().getCurrentUser();
			// With no signed-in user, the login chooser opens instead of the filter screen; a
			// banned user gets neither.
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				return;
			}
			if (!mySelf.isBanDo(this)) { 
				SkipManager.toTelephoneChose(this);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When request and result codes are both 18, the list is reloaded from page 1 with the
		// filters saved in preferences.
		if (requestCode == 18 && resultCode == 18) {
			isMore = 1;
			mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			updateUserList();
		}
	}

	private void bindSipService() {
		Intent intent=new Intent(this,SipService.class);
		// Setting the package keeps the intent explicit to this app; BIND_AUTO_CREATE creates the
		// service if it is not running.
		intent.setPackage(getPackageName());
		bindService(intent, connection, Service.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		if (adapterTelephoneBooth!=null&&adapterTelephoneBooth.getmPlayAudioHepler()!=null) {
			// Resets the adapter's audio player so playback stops when the screen leaves the
			// foreground.
			adapterTelephoneBooth.getmPlayAudioHepler().mediaPlayerReset();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adapterTelephoneBooth!=null&&adapterTelephoneBooth.getmPlayAudioHepler()!=null) {
			adapterTelephoneBooth.getmPlayAudioHepler().mediaPlayerReset();
		}
		// Matches the bindService call in initDatas.
		unbindService(connection);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User mySelf = UserManager.getInstance().getCurrentUser();
		// 未注册 且 未登录
		if (mySelf == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		if (mySelf.isBanDo(this)) return;
		if (MyApplication.getApp().isTalking()) {
			showToast(R.string.toast_cant_make_call_in_talking);
			return;
		}
		VoTelBoothUserInfo model = (VoTelBoothUserInfo) parent.getAdapter().getItem(position);
		if (model != null) {
			// 是否是自己的判断
			if (TextUtils.equals(mySelf.getUserId(), model.getUserInfo().getUserId())) {
				showToast(R.string.toast_cant_call_myself);
				return;
			}
			// 播打处理
			makeCall(model);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting at page 1 makes the 1005 reply replace the list.
		pageNum = 1;
		firstGetChargeUserList();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only asks for the next page while the server reported more pages; otherwise the 1004
		// message just ends the pull.
		if (1==isMore) {
			getChargeUserList();
		}else{
			refreshComplete();
		}
	}
}
