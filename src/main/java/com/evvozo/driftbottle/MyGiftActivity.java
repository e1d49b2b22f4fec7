/*
 * Lists the current user's gift exchange records (ChangeNote) in a pull-to-refresh list with a
 * footer line of text below the rows. It loads local records first, then sends a network query,
 * and merges both through one handler. Pulling up reads the next local chunk and queries the
 * network only when that chunk is empty. A long press asks for confirmation and sends a delete
 * request. Its reply arrives as what 1001 and removes the matching row.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.MyGiftAdapter;
import com.evvozo.driftbottle.db.DaoChangeNote;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.ChangeNote;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemLongClickListener {
	/**
	 * These two values also serve as the paging type: QUERY_TYPE_MLSC (0) for the first load and
	 * QUERY_TYPE_INCOME (1) for load-more.
	 */
	public static final int QUERY_TYPE_MLSC 	= 0;
	public static final int QUERY_TYPE_INCOME  	= 1;
	private ListView mListView;
	private PullToRefreshListView mPullView;
	private MyGiftAdapter adapter;
	/**
	 * Starts at 0 (first load) and becomes QUERY_TYPE_INCOME once the user pulls up.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mygift);
		super.onCreate(savedInstanceState);
		TitleManager.addView(this, R.string.action_bar_tv_myGift);
	}

	@Override
	public void initViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullView.getRefreshableView();
		
		super.initViews();
	}

	@Override
	public void initDatas() {
		initAdapter(DaoChangeNote.queryAll(0));
		addListViewFooterView();
		queryGift();
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		UIManager.setEmptyView(this,mListView,R.drawable.emptygift, R.string.tip_no_exchange_income);
		
		super.initDatas();
	}

	public void onClick(View v) {
		
	}

	private void initAdapter(List<ChangeNote> list) {
		if(list!=null){
			adapter = new MyGiftAdapter(list, this);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	public void initEvents() {
		mPullView.setOnRefreshListener(this);
		mListView.setOnItemLongClickListener(this);
		
		super.initEvents();
	}

	/**
	 * Adds a gray text footer under the last row. The footer also counts as a list position when
	 * an item is long-pressed.
	 */
	private void addListViewFooterView(){
		TextView footerView = new TextView(this);
		footerView.setText(R.string.call_service);
		footerView.setTextColor(getResources().getColor(R.color.gray_text));
		mListView.addFooterView(footerView);
	}
	
	private void queryGift(){
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf!=null){
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("deviceId", TextManager.getDeviceId());
			// changeId comes from the adapter for the current type, or 0 when no adapter exists.
			param.put("changeId", adapter!=null?adapter.getId(type):0);
			param.put("pageNum", TextManager.getPageNum(type));
			param.put("updateTime", PreferencesManager.getLong(this, "query_change_gift_log_update_time"+mySelf.getUserId()));
			param.put("type",type);
			// changeType is always QUERY_TYPE_MLSC, whatever the paging type.
			param.put("changeType", QUERY_TYPE_MLSC);
			DataService.queryChangeGift(param, this, handler);
		}
	}
	
	private MHandler handler = new MHandler(this){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Stops the pull indicator on every reply, including deletes and failures.
			mPullView.onRefreshComplete();
			switch(msg.what){
				case 1000:
					Map<String,Object> map = (Map<String,Object>) msg.obj;
					if(map!=null){
						// On load-more, isMore 1 keeps pulling from the end enabled and any other
						// value disables it. Local chunks always send 1.
						if(type==QUERY_TYPE_INCOME) mPullView.setMode(1==(Integer)map.get("isMore")?PullToRefreshBase.Mode.PULL_FROM_END:PullToRefreshBase.Mode.DISABLED);
						
						List<ChangeNote> list = (List<ChangeNote>) map.get("list");
						if(list!=null){
							if(adapter==null){
								initAdapter(list);
							}else{
								//返回数据达到一整页时，先清空已有列表再添加
								if(list.size()>=60&&type==QUERY_TYPE_MLSC)
									adapter.getList().clear();
								// The paging type is mapped to 0 or 1 for addData, and only a
								// reported change triggers a redraw.
								if(adapter.addData(list,type==QUERY_TYPE_MLSC?0:1)) adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 1001:
					// msg.obj is taken as a String id for adapter.remove.
					if(adapter.remove((String)msg.obj)) adapter.notifyDataSetChanged();
					break;
				default:break;
			}
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		type = QUERY_TYPE_INCOME;
		// The adapter's count is the offset into the local store, so 15 shown rows read the chunk
		// after the first 15.
		List<ChangeNote> list = DaoChangeNote.queryAll(adapter!=null?adapter.getCount():0);
		if(list==null||list.isEmpty()){
			queryGift();
		}else{
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("list",list);
			map.put("isMore",1);
			MHandler.sendSuccessMsg(1000,map, handler);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			int position, long id) {
		
		// The item is read through parent.getAdapter(), which includes the footer. Long-pressing
		// the footer gives null because it was added without data, so the method returns early.
		final ChangeNote item = (ChangeNote) parent.getAdapter().getItem(position);
		if(item==null) return false;
		UIManager.getDialog(this,"是否删除此订单?", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the confirm button sends the delete request, and its reply reaches the
				// handler as what 1001.
				switch(view.getId()){
					case R.id.dialog_bt_sure:
						MyJSONObject param = new MyJSONObject();
						param.put("userId", UserManager.getInstance().getCurrentUserId());
						param.put("orderId", item.orderId);
						DataService.delChangeInfo(param, MyGiftActivity.this, handler);
						break;
					default:break;
				}
			}
		}).show();
		
		// Always returns false, so the long click is never reported as consumed.
		return false;
	}

}
