/*
 * Shows the current user's drift bottles in a pull-to-refresh list. The adapter is first filled
 * from the local DaoBottleInfo store, then a network query is sent through DataService. Its reply
 * comes back to the shared handler as a message with what 1000, and the handler merges it into the
 * adapter. Pulling up reads the next local chunk and falls back to the network only when that
 * chunk is empty. A local chunk is posted to the same handler as a success message, so both
 * sources are merged the same way. Broadcasts on ACTION refresh the unread dot, and results from
 * child screens update or remove a row.
 */
package com.evvozo.driftbottle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.MyBottleAdapter;
import com.evvozo.driftbottle.db.DaoBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBottleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final String ACTION = MyBottleActivity.class.getName();// 广播action
	private PullToRefreshListView mPullView;// 谈粒粒列表
	private MyBottleAdapter adapterMyBottle;// 适配器
	private BroadcastReceiver receiver = new MyBroadcastReceiver();// 广播接收器
	private ListView mListView;
	private int type = 0;// 查询策略：0 为首次加载，1 为上拉加载更多
	public static final int BROADCAST_BRANCH_POINT = 1;// 未读动态，昵称和头示
	public static final int BROADCAST_BRANCH_UPDATE_BOTTLEINFO = 2;// 刷新我的漂流瓶列表数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_bottle);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_mybottle,null,R.drawable.action_bar_notify);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.lv_talk);
		mListView = mPullView.getRefreshableView();
		
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		initAdapter(DaoBottleInfo.queryAll(0));
		queryMyBottleList();
		UIManager.setEmptyView(this,mListView,R.drawable.talk_no_bottle,R.string.tip_no_Talks);
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		updateUnreadHead();
		
		super.initDatas();
	}

	private void initAdapter(List<BottleInfo> list) {
		if(list!=null){
			adapterMyBottle = new MyBottleAdapter(list, this);
			mListView.setAdapter(adapterMyBottle);
		}
	}
	
	@Override
	public void initEvents() {
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		mPullView.setOnRefreshListener(this);
		
		super.initEvents();
	}
	
	private void queryMyBottleList(){
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if(mySelf!=null){
			MyJSONObject param = new MyJSONObject();
			// bId comes from the adapter for the current type, or 0 when no adapter exists yet
			// because the local store returned null.
			param.put("bId", adapterMyBottle!=null?adapterMyBottle.getId(type):0 );
			param.put("pageNum", TextManager.getPageNum(type) );
			// The last update time is stored under a key suffixed with the user id, so each
			// account keeps its own sync point.
			param.put("updateTime", PreferencesManager.getLong(this, "query_my_bottle_list_updatetime"+mySelf.getUserId()));
			param.put("type", type);
			DataService.queryMyBottleList(param, this, handler);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_right_iv://去消息动态
				SkipManager.goTalkMsg(this);
				break;
			default:break;
		}
	}
	
	private Handler handler = new MHandler(this){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The pull indicator is stopped for every message, not only for success, so it never
			// stays spinning.
			mPullView.onRefreshComplete();
			switch(msg.what){
				case 1000:
					HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;
					if(map!=null){
						// The pull mode changes only on load-more: isMore 1 keeps pulling from the
						// end enabled and anything else disables it. Local chunks always send
						// isMore 1, so pulling stays enabled while local rows remain.
						if(type==1) 
							mPullView.setMode(1==(Integer)map.get("isMore")?PullToRefreshBase.Mode.PULL_FROM_END:PullToRefreshBase.Mode.DISABLED);
						
						@SuppressWarnings("unchecked")
						ArrayList<BottleInfo> list = (ArrayList<BottleInfo>) map.get("list");
						if(list!=null){
							// With no adapter yet, the reply becomes the adapter's list as is.
							if(adapterMyBottle==null){
								initAdapter(list);
							}else {
								
								//返回数据达到一整页时，先清空已有列表再添加
								if(list.size()>=60&&type==0)
									adapterMyBottle.getList().clear();
								
								// The adapter reports whether anything changed, and only then is a
								// redraw requested.
								if(adapterMyBottle.addData(list,type)){
									adapterMyBottle.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				default:break;
			}
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == Activity.RESULT_OK) {
			// Only results for request codes 11, 10 or 7 carry the bottle extras read here.
			if (requestCode == 11 || 10 == requestCode || 7 == requestCode) {
				String bottleId = data.getStringExtra("bottleId");
				int position = data.getIntExtra("position", -1);
				boolean isDelete = data.getBooleanExtra("DeleteDone", false);
				if (isDelete) {
					if (!TextUtils.isEmpty(bottleId)) {
						// A placeholder holding only bottleId is what adapter.remove receives to
						// find the row.
						BottleInfo bottleInfo = new BottleInfo();
						bottleInfo.bottleId = bottleId;
						adapterMyBottle.remove(bottleInfo);
						adapterMyBottle.notifyDataSetChanged();
					}
				} else {
					
					int answerNum = data.getIntExtra("answerNum", -1);
					int supportNum = data.getIntExtra("supportNum", -1);
					int commentNum = data.getIntExtra("commentNum", -1);
					
					// position defaults to -1 when the extra is missing.
					BottleInfo bottleInfo = (BottleInfo) adapterMyBottle.getItem(position);
					// Returns when no row was found or when none of the three counts was sent
					// back.
					if(bottleInfo==null||(supportNum==-1&&commentNum==-1&&answerNum==-1)) return;
					
					// Support and comment counts are added as deltas, while answerNum replaces the
					// old value. For example, useNum 5 with supportNum 2 gives 7.
					if(supportNum!=-1) bottleInfo.useNum += supportNum;
					if(commentNum!=-1) bottleInfo.reviewNum += commentNum;
					if(answerNum!=-1) bottleInfo.answerNum = answerNum;
					adapterMyBottle.notifyDataSetChanged();
				}
			}
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing branch extra gives -1 and is ignored. BROADCAST_BRANCH_UPDATE_BOTTLEINFO
			// has no case here, so it is ignored as well.
			switch(intent.getIntExtra("broadcast_extra_branch", -1)){
				case BROADCAST_BRANCH_POINT:
					updateUnreadHead();
					break;
				default:break;
			}
		}
	}
	
	public void updateUnreadHead() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		TextView newMsg = (TextView) findViewById(R.id.action_bar_right_point);
		if(mySelf!=null&&newMsg!=null){
			int number = PreferencesManager.getInt(this, "MY_BOTTLE_DYNAMIC_NUMBER" + mySelf.getUserId());
			// The dot becomes INVISIBLE rather than GONE, so the title bar layout keeps its space.
			// It shows only when this user's stored count is above 0.
			newMsg.setVisibility(number>0?View.VISIBLE:View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed, so destroying the screen does not fail
		// because of it.
		try{
			unregisterReceiver(receiver);
			receiver = null;
		}catch(Exception e){}
		
	}

	/**
	 * Left empty, since the list is set to pull from the end only.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//先分段读取本地数据，本地没有时再请求网络
		
		type = 1;
		// The adapter's row count is the offset into the local store. For example, with 20 rows
		// shown, queryAll(20) reads the chunk after them.
		List<BottleInfo> list = DaoBottleInfo.queryAll(adapterMyBottle!=null?adapterMyBottle.getCount():0);
		if(list==null||list.isEmpty()){
			queryMyBottleList();
		}else{
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("list",list);
			map.put("isMore",1);
			MHandler.sendSuccessMsg(1000,map, handler);
		}
	}
}
