/*
 * Shows a pull-to-load-more list of secrets belonging to the user whose id arrives in the
 * "otherUserId" intent extra. When that id is the current user's, cached rows from DaoSecret are
 * shown first, and the create button and the unread-notification dot are enabled. Each page
 * request goes through DataService.queryMySecret with the shared handler. Local pages are posted
 * to the same handler as message 1001, so both sources reach the adapter through one path. The
 * shared field type is 0 for the first load and 1 after a pull-up, and it selects the adapter
 * cursor, the page number and the isMore handling. A broadcast receiver keeps the list in step
 * with changes made on other screens.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.SecretAdapter;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkinManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySecretActivity extends SecretBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Action of the intent filter registered in initEvents; these broadcasts carry
	 * "broadcast_extra_branch" set to one of the RECEIVER_BRANCH_* values.
	 */
	public static final String ACTION = MySecretActivity.class.getSimpleName();
	/**
	 * Branch: replace the matching secret in the list, or insert it at the top if it is absent.
	 */
	public static final int RECEIVER_BRANCH_ADD_OR_UPDATE_SECRET = 1;
	//创建秘密
	public static final int RECEIVER_BRANCH_CREATE_SECRET = 2;
	//删除秘密feed
	public static final int RECEIVER_BRANCH_DEL_SECRET = 3;
	/**
	 * Branch: re-read the unread notification count and show or hide the action-bar dot.
	 */
	public static final int RECEIVER_BRANCH_UPDATE_POINT = 4;
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private SecretAdapter adapterSecret;
	private View mActionBarPoint;
	private View mCreateSecret;
	private User mySelf;
	private String mySelfId;
	
	/**
	 * Whose secrets are shown; equal to mySelfId means the viewer is looking at their own secrets.
	 */
	private String otherUserId;
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_secret);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.secret_pullview);
		mListView = mPullView.getRefreshableView();
		mActionBarPoint = findViewById(R.id.action_bar_right_point);
		mCreateSecret = findViewById(R.id.secret_create_iv);
		super.initViews();
	}

	@Override
	public void initDatas() {
		//获取前一页传递的值
		otherUserId = getIntent().getStringExtra("otherUserId");
		//是否为自己的秘密
		mySelf = UserManager.getInstance(this).getCurrentUser();
		// Both ids are needed to build every request, so the screen closes instead of loading.
		if (mySelf == null || TextUtils.isEmpty(otherUserId)) {
			To.show(this, R.string.toast_error);
			finish();
			return;
		}
		mySelfId = mySelf.getUserId();
		if (TextUtils.isEmpty(mySelfId)) {
			To.show(this, R.string.toast_error);
			finish();
			return;
		}
		initActionBar();
		/**
		 * 我的秘密,从数据库读取
		 * 取出我的秘密数据库的所有数据
		 */
		List<Secret> list = null;
		// Only the user's own secrets are read from the database; for another user list stays null
		// and no adapter exists until the first result reaches the handler.
		if (TextUtils.equals(otherUserId, mySelf.getUserId())) {
			   list = DaoSecret.queryMySelfAll(0);
		}
		initAdapter(list);
		/**
		 * 我的秘密,从网络取
		 */
		queryMySecret();
		//初始化秘密消息通知
		initSecretNofity();
		//初始化发布秘密icon
		initCheckCreateIcon();
		//初始化皮肤
		initTheme();
		//加载更多
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//空数据展示
		UIManager.setEmptyView(this, mListView, R.drawable.empty_view_secret, R.string.secret_my_attention_warn);
		super.initDatas();
	}
	
	private void initTheme() {
		Drawable secret_create = SkinManager.getDrawable(3, this);
		// If the skin has no drawable for this slot, the layout's default background is kept.
		if (secret_create != null) {
			mCreateSecret.setBackgroundDrawable(secret_create);
		}
	}

	private void initAdapter(List<Secret> list) {
		//初始化adapter
		if (list != null) {
			adapterSecret = new SecretAdapter(list, 0, this);
			mListView.setAdapter(adapterSecret);
		}
	}
	
	private void initActionBar() {
		//我的秘密界面title
		if (TextUtils.equals(otherUserId, mySelf.getUserId())) {
			TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_my_secret, null, R.drawable.action_bar_notify);
		} else {
			TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_ta_secret);
		}
	}
	
	private void initCheckCreateIcon() {
		// The button is made visible only on the user's own page; otherwise it keeps the
		// visibility set in the layout.
		if (TextUtils.equals(otherUserId, mySelfId)) {
			mCreateSecret.setVisibility(TextUtils.equals(otherUserId, mySelfId) ? View.VISIBLE : View.GONE);
		}
	}
	
	private void initSecretNofity() {
		if (TextUtils.equals(otherUserId, mySelfId)) {
			// The unread count is stored per user under "NOTIFY_SECRET_NUMBER" plus the user id;
			// any value above 0 shows the dot.
			mActionBarPoint.setVisibility(PreferencesManager.getInt(this, "NOTIFY_SECRET_NUMBER" + mySelfId) > 0 ? View.VISIBLE: View.GONE);
		}
	}
	
	/**
	 * 请求参数包含:用户id,秘密id,目标用户id,更新时间,页面索引,type
	 */
	private void queryMySecret() {
		// Builds the page request: secretId is the adapter's cursor for the current type, or 0
		// before any adapter exists. updateTime is the stored value on the user's own page and 0
		// otherwise, and pageNum is derived from both by TextManager.
		MyJSONObject param = new MyJSONObject();
		//用户id
		param.put("userId", mySelfId);
		//秘密id
		int secretId = 0;
		if (adapterSecret != null) {
			secretId = adapterSecret.getId(type);
		}
		param.put("secretId", secretId);
		//秘密拉取时最小更新时间
		long updateTime = 0;
		// Another user's secrets are not cached, so their request always starts with updateTime 0.
		if (TextUtils.equals(otherUserId, mySelf.getUserId())) {
			updateTime = PreferencesManager.getLong(this, "query_my_secret_updatetime" + mySelfId);
		}
		//目标用户id
		param.put("targetUserId", otherUserId);
		param.put("updateTime", updateTime);
		//页面索引
		param.put("pageNum", TextManager.getPageNum(updateTime, type));
		param.put("type", type);
		DataService.queryMySecret(param, this, handler);
	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		// Listens for ACTION broadcasts until onDestroy removes the receiver.
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}
	

	/**
	 * The notify icon only opens the notification screen on the user's own page.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secret_create_iv:
			//跳转到发布秘密界面
			SkipManager.goCreateSecret(this);
			break;
		case R.id.action_bar_right_iv:
			if (TextUtils.equals(otherUserId, mySelfId)) {
				SkipManager.goSecretNotify(this);
			}
			break;
		default:
			break;
		}
	}
	
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * 0 for the first load; set to 1 by the first pull-up and never set back to 0 in this class.
	 */
	private int type = 0;
	
	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so that super.onDestroy still runs if the receiver is not
		// registered with this context.
		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// From here on, requests and results are handled as "load more".
		type = 1;
		List<Secret> list = null;
		if (TextUtils.equals(otherUserId, mySelf.getUserId())) {
			// The adapter's current count is the database offset. For example, with 20 rows shown,
			// queryMySelfAll(20) returns the rows after them.
			list = DaoSecret.queryMySelfAll(adapterSecret != null ? adapterSecret.getCount() : 0);
		}
		if (list == null || list.isEmpty()) {
			// With no more local rows, or on another user's page, the next page comes from the
			// network.
			queryMySecret();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			map.put("isMore", 1);
			// isMore 1 keeps pull-up enabled, because the database may still hold more rows.
			MHandler.sendSuccessMsg(1001, map, handler);
		}
	}

	
	/**
	 * 收到别人赞过我的秘密的通知,收到自己发布秘密动态成功,收到自己删除秘密成功的通知,收到秘密通知未读数和全部为已读操作
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The default -1 matches no case, so broadcasts without a branch are ignored.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
			case RECEIVER_BRANCH_ADD_OR_UPDATE_SECRET:
				Secret s = (Secret) intent.getSerializableExtra("secret");
				// Only secrets whose author is the user being shown are applied; indexOf matches
				// through Secret's equals.
				if (adapterSecret != null && s != null && s.userInfo != null && TextUtils.equals(s.userInfo.getUserId(), otherUserId)) {
					List<Secret> list = adapterSecret.getList();
					if (list != null) {
						int index = list.indexOf(s);
						if (index != -1) {
							list.set(index, s);
						} else {
							list.add(0, s);
						}
						adapterSecret.notifyDataSetChanged();
					}
				}
				break;
			case RECEIVER_BRANCH_CREATE_SECRET:
				Secret secret = (Secret) intent.getSerializableExtra("secret");
				// The new secret goes through the base class's createSecret and is then passed on
				// with BroadcastUtil.bToSecret.
				createSecret(secret, adapterSecret, null, handler, true);
				//发布秘密成功后通知刷新
				BroadcastUtil.bToSecret(MySecretActivity.this, secret, 1);
				break;
			case RECEIVER_BRANCH_DEL_SECRET:
				if (adapterSecret != null) {
					adapterSecret.deleteUpdate((Secret) intent.getSerializableExtra("secret"));
				}
				break;
			case RECEIVER_BRANCH_UPDATE_POINT:
				initSecretNofity();
				break;
			}
		}

	}
	
	private Handler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch so the pull indicator stops for every message, whatever its
			// command.
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			int command = msg.what;
			switch (command) {
			case 1001:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					//判断是否有是否还有更多
					if (type == 1) {
						// After a pull-up, isMore 1 keeps loading enabled and any other value
						// turns pulling off; the first load keeps the mode set in initDatas.
						mPullView.setMode(1 == (Integer) map.get("isMore") ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
					}
					List<Secret> list = (List<Secret>) map.get("list");
					// This is how another user's page, or an empty cache, gets its adapter.
					if (adapterSecret == null) {
						initAdapter(list);
					} else {
						//刷新
						if (adapterSecret.addData(list, type)) {
							adapterSecret.notifyDataSetChanged();
						}
					}
				}
				break;
			// Result of a like or unlike: the returned secret replaces its row and is passed on so
			// other screens update.
			case 4000:
				//赞，取消赞
				Object obj = msg.obj;
				if (obj instanceof Secret) {
					Secret secret = (Secret) obj;
					secret.clientState = 2;
					adapterSecret.addOrReplaceUpdate(secret, false);
					BroadcastUtil.bToSecret(MySecretActivity.this, secret, 1);
				}
				break;
			// Result of a delete: the row is removed, the list is redrawn and the deletion is
			// broadcast.
			case 4001:
				//删除秘密
				Object obj1 = msg.obj;
				if (obj1 instanceof Secret) {
					Secret secret = (Secret) obj1;
					secret.clientState = 2;
					adapterSecret.deleteUpdate(secret);
					adapterSecret.notifyDataSetChanged();
					BroadcastUtil.bToSecret(MySecretActivity.this, secret, 3);
				}
				break;
			// A changed secret replaces its row and is passed on like the like result.
			case 1000:
				Secret secret = (Secret) msg.obj;
				adapterSecret.addOrReplaceUpdate(secret, false);
				BroadcastUtil.bToSecret(MySecretActivity.this, secret, 1);
				break;
			}
		}
			
	};
}
