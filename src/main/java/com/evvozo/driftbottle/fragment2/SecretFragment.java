/*
 * Shows a pull-to-refresh list of Secret items for the list kind chosen by the "params2" argument
 * (secretType). On startup, initDatas loads cached secrets from DaoSecret on a background task and
 * posts message 1005. The handler then builds the adapter, picks the refresh mode, schedules an
 * automatic refresh and asks the server to re-check the cached items. Pull gestures set the shared
 * field type and call querySecret; server replies come back to the same handler as 1001 (a page)
 * or 1004 (per-item updates). Broadcasts sent with ACTION carry a branch code that
 * MyBroadcastReceiver dispatches to adapter updates.
 */
package com.evvozo.driftbottle.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.SecretActivity;
import com.evvozo.driftbottle.adapter.SecretAdapter;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.User;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SecretFragment extends BaseFragment2 implements OnRefreshListener2<ListView>{
	/**
	 * The IntentFilter action registered in initEvents; the branch constants below are read from
	 * the "broadcast_extra_branch" extra.
	 */
	public static final String ACTION=SecretFragment.class.getName();
	/**更新心事**/
	public static final int BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET=1;
	/**
	 * Branch 6 is acted on only by lists whose secretType is 0, which force the secret's type to 0
	 * before merging it.
	 */
	public static final int BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET2=6;
	public static final int BROADCAST_BRANCH_CREATE_SECRET=2;
	public static final int BROADCAST_BRANCH_DEL_SECRET=3;
	public static final int BROADCAST_BRANCH_UPDATE_POINT=4;
	public static final int BROADCAST_BRANCH_RESET_REFRESH=5;
	/**更新心事列表**/
	public static final int BROADCAST_BRANCH_UPDATE_SECRET=8;
	private String tag=SecretFragment.class.getSimpleName();
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private SecretAdapter adapterSecret;
	private View mSecretNotify;
	private TextView mSecretNotifyNum;
	/**
	 * Taken from the arguments, default 0; value 2 switches every query to the recommend endpoints
	 * and recommendId keys, and only value 1 handles the create branch.
	 */
	private int secretType;
	private Handler handler=new MHandler(fa){
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the refresh indicator first, so the spinner stops whatever the
			// message code is.
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			switch(msg.what){
			case 1000:
				//发布新的心事成功
				Secret s=(Secret)msg.obj;
				//发送广播
				String clicentId=s.clientId;
				adapterSecret.addOrReplaceUpdate(s, true);
				s.clientId=clicentId;
				BroadcastUtil.bToSecret(fa, s, BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET2);
				BroadcastUtil.bToMySecret(fa, s, BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET);
				// The counter is stored per user; zero or less shows the limit toast after the new
				// secret is already shown and broadcast.
				int num=PreferencesManager.getInt(fa, "limit_secret_num"+UserManager.getInstance().getCurrentUserId());
				if(num<=0){
					showToast(R.string.toast_secret_limit1);
				}
				break;
			case 1001:
				//查询心事列表成功
				HashMap<String, Object> map=(HashMap<String, Object>)msg.obj;
				int resultCode=(Integer)map.get("code");
				if(resultCode==8000){//用户未登录
					((SecretActivity)fa).showLoginDialog();
					return;
				}
				ArrayList<Secret> list=(ArrayList<Secret>)map.get("list");
				// Example: a pull-down returning 20 items empties the adapter and this
				// secretType's table, so only those 20 remain; returning 5 merges them in front of
				// the existing items.
				if(list.size()>=20&&type==0){//如果有下拉刷新，先删除所有心事；将心事表复原并插入最新的心事
					adapterSecret.getList().clear();
					DaoSecret.deleteAll(secretType);
				}
				if(list!=null&&!list.isEmpty()){//如果有心事列表，则全量更新
					if(type==1){//如果是刷新旧数据，却得到了数据，则插入最后
						adapterSecret.addOrReplaceUpdate(list, true, true);
					}else{//否则插入最前
						adapterSecret.addOrReplaceUpdate(list, true);
					}
				}else if(!isFirstRefresh&&type==1){//如果是刷新旧数据，但是数据是空的，则提示没有更多
					To.show(fa, R.string.toast_not_more);
				}
				//如果满20条，则显示两个刷新
				if(type==1){
					if(list!=null&&list.size()>=20){
						mPullView.setMode(Mode.BOTH);
					}else{
						mPullView.setMode(Mode.PULL_FROM_START);
					}
				}else if(isFirstRefresh&&list!=null&&!list.isEmpty()){//如果是第一次刷新回来
					mPullView.setMode(Mode.BOTH);
				}
				// Cleared after any list reply, so from then on an empty load-more shows the
				// no-more toast.
				isFirstRefresh=false;
				break;
			case 1002:
				mPullView.setRefreshing();
				break;
			case 1004:
				//查询某个心事列表是否更新成功
				ArrayList<Secret> newList=(ArrayList<Secret>)msg.obj;
				if(newList!=null&&!newList.isEmpty()&&adapterSecret!=null){
					List<Secret> oldList=adapterSecret.getList();
					if(oldList!=null&&!oldList.isEmpty()){
						List<Secret> delList=new ArrayList<Secret>();
						for (Secret newSecret : newList) {
							//如果新数据状态是删除状态，则加入删除列表
							if(newSecret.state==1){
								delList.add(newSecret);
							}else{
								//查询此对象在列表谁那个的索引
								int index=oldList.indexOf(newSecret);
								if(index!=-1){
									Secret oldSecret=oldList.get(index);
									oldSecret.supportNum=newSecret.supportNum;
									oldSecret.reviewNum=newSecret.reviewNum;
									oldSecret.isSupported=newSecret.isSupported;
									oldList.set(index, oldSecret);
									DaoSecret.update2222(oldSecret);
								}
							}
						}
						// Deleted-state items are collected during the loop and removed from the
						// list and the database in one batch afterwards.
						if(!delList.isEmpty()){
							oldList.removeAll(delList);
							DaoSecret.delete(delList);
						}
						adapterSecret.notifyDataSetChanged();
					}
				}
				break;
			case 1005:
				//设置列表数据
				List<Secret> list2=(List<Secret>)msg.obj;
				// Replaces any existing adapter; this message follows every initSecretList load,
				// including the reset branch.
				adapterSecret=new SecretAdapter(list2, secretType, fa);
				mListView.setAdapter(adapterSecret);
				//如果是未登录
				if(UserManager.getInstance().getCurrentUser()==null&&(secretType==1||secretType==0)){
					//禁用下拉刷新
					mPullView.setMode(Mode.DISABLED);
				}else{
					mPullView.setMode(Mode.PULL_FROM_START);
					MHandler.sendDelayedMsg(1002, handler, 500L);
				}
				querySecretById();
				break;
			case 4000:
				if(msg.obj instanceof Secret){
					Secret s1=(Secret)msg.obj;
					// Both 4000 and 4001 act only when the payload is a Secret, marking
					// clientState 2 before merging or deleting it.
					s1.clientState=2;
					adapterSecret.addOrReplaceUpdate(s1, true);
					BroadcastUtil.bToSecret(fa, s1, BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET2);
					BroadcastUtil.bToMySecret(fa, s1, BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET);
				}
				break;
			case 4001:
				if(msg.obj instanceof Secret){
					Secret s2=(Secret)msg.obj;
					s2.clientState=2;
					adapterSecret.deleteUpdate(s2);
					adapterSecret.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	private BroadcastReceiver receiver=new MyBroadcastReceiver();
	private boolean isFirstRefresh=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
		// getArguments must not be null; "params1" chooses the layout and "params2" the list kind.
		int layoutRes = bundle.getInt("params1", R.layout.fragment_secret_all);
		secretType = bundle.getInt("params2", 0);
        return inflater.inflate(layoutRes, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void initViews() {
		// Views are found through getView(), so this only works after onCreateView has returned
		// the inflated layout.
		mSecretNotify= getView().findViewById(R.id.secret_notify_iv);
		mSecretNotifyNum=(TextView)getView().findViewById(R.id.secret_notify_tv);
		mPullView=(PullToRefreshListView)getView().findViewById(R.id.secret_pullview);
		mListView=mPullView.getRefreshableView();
		super.initViews();
	}
	@Override
	public void initDatas() {
		initSecretList();
		initSecretNofity();
		super.initDatas();
	}
	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		// Registered through BroadcastUtil and unregistered in onDestroy through the activity.
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}
	
	/**
	 * 请求刷新表内的心事（最多60条）
	 */
	private void querySecretById(){
		User mySelf=UserManager.getInstance().getCurrentUser();
		if(mySelf==null||adapterSecret==null){
			return;
		}
		List<Secret> list=adapterSecret.getList();
		LogUtil.e(tag,"list============="+list);
		if(adapterSecret.getCount()==0){
			return;
		}
		JSONArray json=new JSONArray();
		// Example: 80 cached items with 10 of the first 60 not in serverState 1 send 50 ids,
		// because only the first 60 entries are scanned.
		for(int i=0,size=list.size();i<size&&i<60;i++){
			Secret s=list.get(i);
			if(s!=null&&1==s.serverState){
				if(secretType==2){
					json.put(s.recommendId);
				}else{
					json.put(s.secretId);
				}
			}
		}
		MyJSONObject param=new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("idList", json);
		if(secretType==2){
			DataService.queryRecommendSecretById(param, fa, handler);
		}else{
			DataService.querySecretById(param, fa, handler);
		}
	}
	
	/**
	 * 初始化表内数据
	 */
	private void initSecretList(){
		// On a user state error every list but the recommend list (2) disables refresh and loads
		// no cache.
		if(UserManager.getInstance().userStateError(false)&&secretType!=2){
			mPullView.setMode(Mode.DISABLED);
		}else{
			Th.getInstance().addTask(new Thread(){
				@Override
				public void run() {
					super.run();
					List<Secret> list=new ArrayList<Secret>();
					User mySelf=UserManager.getInstance().getCurrentUser();
					if(mySelf!=null){
						// A logged-out user still gets an empty list posted, so the adapter is
						// always created.
						list=DaoSecret.queryAll(secretType);
					}
					MHandler.sendSuccessMsg(1005, list, handler);
				}
				
			});
		}
	}
	
	/**
	 * 下拉刷新或在最后一条要获取更多
	 */
	private int type=0;
	private void querySecret(){
		User mySelf=UserManager.getInstance().getCurrentUser();
		// When nobody is logged in, the fixed id below is sent as the user id.
		String userId="0000000000";
		if(mySelf!=null){
			userId=mySelf.getUserId();
		}
		MyJSONObject param=new MyJSONObject();
		param.put("userId", userId);
		param.put("type", type);
		if(secretType==2){
			param.put("pageNum", 20);
			// The anchor id comes from the adapter for the current direction, or 0 before an
			// adapter exists; recommend lists always ask for 20, others use
			// TextManager.getPageNum(type).
			param.put("recommendId", adapterSecret==null?0:adapterSecret.getRecentlyEffectiveServerId(type, secretType));
			DataService.queryRecommendSecret(param, fa, handler);
		}else{
			param.put("pageNum", TextManager.getPageNum(type));
			param.put("secretId", adapterSecret==null?0:adapterSecret.getRecentlyEffectiveServerId(type, secretType));
			param.put("secretType", secretType);
			DataService.querySecret(param, fa, handler);
		}
	}
	
	/**
	 * 获取心事通知
	 */
	private void initSecretNofity() {
		if(mSecretNotify!=null){
			User mySelf=UserManager.getInstance().getCurrentUser();
			if(mySelf!=null){
				// The badge count is stored per user; a positive count shows the badge with that
				// number, otherwise it is hidden.
				int number=PreferencesManager.getInt(fa, "NOTIFY_SECRET_NUMBER"+mySelf.getUserId());
				mSecretNotify.setVisibility(number>0?View.VISIBLE:View.GONE);
				if(number>0){
					UIManager.setRedPointSize(mSecretNotifyNum, number);
				}
			}else{
				mSecretNotify.setVisibility(View.GONE);
			}
		}
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.secret_create_iv:
			SkipManager.goCreateSecret(fa);
			break;
		case R.id.secret_notify_iv:
			SkipManager.goSecretNotify(fa);
			break;
		}
	}
	@Override
	public void onDestroy() {
		try{
			// unregisterReceiver throws if the receiver is not registered, which the empty catch
			// absorbs before super.onDestroy runs.
			fa.unregisterReceiver(receiver);
			receiver=null;
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		type=0;
		querySecret();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		type=1;
		querySecret();
	}
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int branch=intent.getIntExtra("broadcast_extra_branch", -1);
			switch(branch){
			case BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET:
				//更新
				if(adapterSecret!=null){
					Secret s=(Secret)intent.getSerializableExtra("secret");
					adapterSecret.addOrReplaceUpdate(s, true);
				}
				break;
			case BROADCAST_BRANCH_UPDATE_POINT:
				//更新红点
				initSecretNofity();
				break;
			case BROADCAST_BRANCH_CREATE_SECRET:
				//创建心事
				if(adapterSecret==null||secretType!=1){
					return;
				}
				SecretActivity secretActivity=(SecretActivity)fa;
				if(secretActivity==null){
					return;
				}
				Secret s1=(Secret)intent.getSerializableExtra("secret");
				secretActivity.createSecret(s1, adapterSecret, null, handler, true);
				break;
			case BROADCAST_BRANCH_DEL_SECRET:
				//删除心事
				if(adapterSecret!=null){
					Secret s=(Secret)intent.getSerializableExtra("secret");
					LogUtil.e(tag,"delstart");
					// The list is redrawn only when del reports that the item was removed.
					if(adapterSecret.del(s)){
						LogUtil.e(tag,"delstop");
						adapterSecret.notifyDataSetChanged();
					}
				}
				break;
			case BROADCAST_BRANCH_UPDATE_SECRET:
				if(adapterSecret!=null){
					Secret s=(Secret)intent.getSerializableExtra("secret");
					if(s!=null){
						// The incoming secret takes this list's secretType before it replaces the
						// matching entry.
						s.type=secretType;
						List<Secret> list=adapterSecret.getList();
						if(list!=null&&!list.isEmpty()){
							int index=list.indexOf(s);
							if(index!=-1){
								list.set(index, s);
								adapterSecret.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case BROADCAST_BRANCH_ADD_OR_UPDATE_SECRET2:
				if(adapterSecret!=null&&secretType==0){
					Secret s=(Secret)intent.getSerializableExtra("secret");
					s.type=0;
					adapterSecret.addOrReplaceUpdate(s, true);
				}
				break;
			case BROADCAST_BRANCH_RESET_REFRESH:
				//重设刷新
				initSecretList();
				break;
			}
		}
		
	}

}
