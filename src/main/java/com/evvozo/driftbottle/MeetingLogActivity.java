/*
 * Shows the current user's meeting records as a list that pages in both directions, merging
 * records stored in the local database with server results. On start it shows up to PAGE_NUM rows
 * from the database, then asks the server for newer ones. Pull-down asks the server for records
 * newer than the first item. Pull-up first reads older rows from the database and asks the server
 * only when none remain. Server replies reach the handler as codes 1000 (older, appended) or 1001
 * (newer, prepended), are saved to the database and are merged into mList, which the adapter
 * shows. A broadcast with branch 0 removes one record by flagId from both the list and the
 * database.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.MeetingLogAdapter;
import com.evvozo.driftbottle.db.DaoMeetLoveInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.DBMeetLoveInfoModel;
import com.evvozo.driftbottle.model.QueryMetLoveModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 相遇记录类
 */
public class MeetingLogActivity extends BaseActivity{
	/**
	 * Sent as the "type" parameter. "1" maps to result code 1000; any other value maps to 1001.
	 */
	public static final String PUSH_TYPE_DOWN = "0";
	public static final String PUSH_TYPE_UP = "1";
	/**
	 * Page size for both the database queries and the server's pageNum.
	 */
	public static final int PAGE_NUM = 20;
	public static final String ACTION = SecretActivity.class.getSimpleName();
	public static final int DELETE_ONE_ITEM = 0;

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Kept newest first: index 0 supplies the cursor for newer records and the last index the
	 * cursor for older ones. It is handed to the adapter again after each change.
	 */
	private List<VoMeetLoveInfo > mList;
	
	private MeetingLogAdapter mAdapter;
	private User myself;

	private MHandler handler = new MHandler(MeetingLogActivity.this) {

		public void handleMessage(android.os.Message msg) {
			// Runs before the switch, so the pull indicator stops for every message, including
			// codes the switch ignores.
			mPullToRefreshListView.onRefreshComplete();
			super.handleMessage(msg);

			switch(msg.what){
			case 1000:
				//上拉：服务器返回的较旧数据追加到末尾
				QueryMetLoveModel querydataDown = (QueryMetLoveModel) msg.obj;
				if (querydataDown != null) {
					// "0" means nothing older remains. PULL_FROM_START turns off pull-up
					// and keeps pull-down.
					if (TextUtils.equals("0", querydataDown.getIsMore())) {
						mPullToRefreshListView
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPullToRefreshListView
								.setMode(PullToRefreshBase.Mode.BOTH);
					}
					List<VoMeetLoveInfo> list = querydataDown.getMetLoveList();
					if (list != null) {
						// Records are stored under the current user so later pull-ups can page
						// through them from the database.
						DaoMeetLoveInfo.saveAll(list, myself.getUserId());
						if(mList==null){
							mList=new ArrayList<>();
						}
						mList.addAll(list);
						mAdapter.setmList(mList);
						updateList();
					}
				}
				break;
			case 1001:
				//下拉：服务器返回的最新数据插到前面
				QueryMetLoveModel querydata = (QueryMetLoveModel) msg.obj;
				if (querydata != null) {
					List<VoMeetLoveInfo> list = querydata.getMetLoveList();
					if (list != null) {
						DaoMeetLoveInfo.saveAll(list, myself.getUserId());
						if(mList==null){
							mList=new ArrayList<>();
						}
						// The server list is extended in place: [n1,n2] plus [a,b] gives
						// [n1,n2,a,b], and mList then refers to that list object.
						list.addAll(mList);
						mList =list;
						mAdapter.setmList(mList);
						updateList();
					}
				}
				break;
			case 1002:
				//上拉已从数据库取到数据
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}

		}

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_meeting_log);
		TitleManager.addView(this, R.string.action_bar_meetinglog);
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void initViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.meeting_pullview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		mList = new ArrayList<>();
		
		myself = UserManager.getInstance(MeetingLogActivity.this)
				.getCurrentUser();

		mListView = mPullToRefreshListView.getRefreshableView();
		mAdapter = new MeetingLogAdapter(MeetingLogActivity.this, mList);
		
		mListView.setAdapter(mAdapter);
		
		initDBdata();
		
		BroadcastUtil.bToConversation("99999916",MeetingLogActivity.this,2);
		
		super.initDatas();
	}
	
	@Override
	public void initEvents() {
		
		//注册广播接收者
		BroadcastUtil.register(this, receicer, new IntentFilter(ACTION));
		
		mPullToRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				//可从服务器获取最新数据
				queryMetLove(PUSH_TYPE_DOWN);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				//先从数据库拿
				pushUp();
			}
		});
		
		mListView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VoMeetLoveInfo model = (VoMeetLoveInfo) parent.getAdapter().getItem(position);
				SkipManager.goMeetingChose(MeetingLogActivity.this, model);
			}
		});
		
		super.initEvents();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receicer);
		super.onDestroy();
	}
	
	/**
	 * Shared cursor. pushUp and queryMetLove reset it before use, except when mList is null, where
	 * the previous value is kept.
	 */
	private int lastFlagId = 0;

	/**
	 * 初始化数据时从数据库拿数据
	 */
	private void initDBdata() {
			List<DBMeetLoveInfoModel> dbData = DaoMeetLoveInfo.queryTop(
					myself.getUserId(), PAGE_NUM);
			if(mList==null){
				mList = new ArrayList<>();
			}
			
			if (dbData != null) {
				for(DBMeetLoveInfoModel db : dbData){
					mList.add(db.buildVoMeetLoveInfo());
				}
			}
			
			mAdapter.setmList(mList);
			mAdapter.notifyDataSetChanged();
			
			// Runs after the cached rows are in mList, so the request sends the first row's
			// flagId. With an empty database it sends flagId 0.
			queryMetLove(PUSH_TYPE_DOWN);
	}
	
	//上拉
	private void pushUp() {
		if (mList != null) {
			if (mList.size() != 0) {
				// The last item is the oldest loaded, so its flagId is where queryMore continues.
				lastFlagId = mList.get(mList.size() - 1).getFlagId();

			} else {
				lastFlagId = 0;
			}
		}
		List<DBMeetLoveInfoModel> dbData = DaoMeetLoveInfo
				.queryMore(myself.getUserId(), lastFlagId, PAGE_NUM);
		
		if (dbData!=null&& dbData.size()!=0){

			if(mList==null){
				mList=new ArrayList<VoMeetLoveInfo>();
			}
			for(DBMeetLoveInfoModel db : dbData){
				mList.add(db.buildVoMeetLoveInfo());
			}
			mAdapter.setmList(mList);
			mAdapter.notifyDataSetChanged();
			
			// Lets a database page finish the pull through the handler, in the same way a server
			// reply does.
			MHandler.sendSuccessMsg(1002, null, handler);
		}else{
			// The database has nothing past the cursor, so the server is asked with type "1". Its
			// reply is appended in case 1000.
			queryMetLove(PUSH_TYPE_UP);
		}	
	}
	
	/**
	 * 从服务器拿数据
	 * 
	 */
	private void queryMetLove(String pushType) {
		
		int resultCode;
		if(TextUtils.equals(PUSH_TYPE_UP, pushType)){
			// The code is passed twice to DataService, and the handler switches on msg.what.
			resultCode = 1000;
		}else{
			resultCode = 1001;
		}
		MyJSONObject param = new MyJSONObject();
		if (myself != null) {
			param.put("userId", myself.getUserId());
		}
		// When mList is null no flagId is sent. An empty list sends 0.
		if (mList != null) {
			if (mList.size() != 0) {
				if(TextUtils.equals(PUSH_TYPE_UP, pushType)){
					lastFlagId = mList.get(mList.size()-1).getFlagId();
				}else{
					// Pull-down sends the newest item's flagId so that only records newer than it
					// are returned.
					lastFlagId = mList.get(0).getFlagId();
				}

			} else {
				lastFlagId = 0;
			}
			param.put("flagId", lastFlagId);
		}
		param.put("type", pushType);
		param.put("pageNum", PAGE_NUM);
		
		DataService.queryMetLove(param, MeetingLogActivity.this, resultCode,
				resultCode, handler);
	}

	private void updateList() {
		

		mAdapter.notifyDataSetChanged();

	}
	
	/**
	 * 删除一条数据
	 * @param flagId 要删除记录的flagId
	 */
	private void deleteOneItem(int flagId) {

		if(mList!=null){
			// Only the first match is removed. Breaking right after remove stops the loop from
			// running on shifted indexes.
			for (int i=0;i<mList.size();i++) {
				VoMeetLoveInfo model = mList.get(i);
				if(flagId ==  model.getFlagId()){
					mList.remove(i);
					break;
				}
			}
			mAdapter.setmList(mList);
			mAdapter.notifyDataSetChanged();
		}
		
		//同时删除数据库的
		DaoMeetLoveInfo.deleteOneByFlagId(flagId,myself.getUserId());
	}
	/**
	 * Registered with an ACTION filter in initEvents and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver receicer = new MyBroadcastReceiver();

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//判断广播分支
			int type = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (type) {
			case DELETE_ONE_ITEM:
				int flagId = intent.getIntExtra("flagId", -1);
				deleteOneItem(flagId);
				break;
			}
		}
	}
}
