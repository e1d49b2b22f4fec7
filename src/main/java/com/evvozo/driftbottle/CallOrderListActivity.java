/*
 * Shows a paged list of call bills, either income or spending, for today, this month or all time,
 * as chosen by intent extras. initDatas builds an empty list shared with the adapter and fetches
 * page 1. Each successful response appends its items, advances pageNum and records the server's
 * isMore flag. Pulling up from the end requests the next page while isMore is 1; otherwise message
 * 1002 ends the refresh and disables pulling. If the accumulated list is still empty after a
 * response, the list is hidden and the no-message view shown.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.CallOrderListAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetBillModel;
import com.evvozo.driftbottle.model.VoCallOrderItem;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

public class CallOrderListActivity extends BaseActivity implements View.OnClickListener {

	private CallOrderListAdapter mAdapter;
	
	private PullToRefreshListView mCallOrderPullListView;
	
	private List<VoCallOrderItem> mdata;
	
	private ListView mListView;
	
	View noMessageView;
	private TextView emptyView;
	
	private MHandler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// On 1000 the spinner is stopped first, so it ends even when the model is null. 1001
			// only stops the spinner; pageNum is left unchanged, so the same page is requested
			// again on the next pull.
			case 1000: 
				// 获取账单详情成功
				mCallOrderPullListView.onRefreshComplete();
				GetBillModel baseModel = (GetBillModel) msg.obj;
				if (baseModel != null) {
					
					// Taken from every response, so the latest page decides whether pull-up
					// fetches again.
					isMore = baseModel.getIsMore();
					
					mAdapter.setMoneyType(orderMoneyType);
					if (baseModel.getList() != null) {
						// Items are appended rather than replaced, so the list grows page by page;
						// a response with a null list still advances pageNum.
						mdata.addAll(baseModel.getList());
					}
					
					mAdapter.setmData(mdata);
					mAdapter.notifyDataSetChanged();
					
					// For example, after page 1 succeeds pageNum becomes 2, and the next getBill
					// sends "page" 2.
					pageNum ++;  // 每次获取成功后都要+1
					
					// Checked against the whole accumulated list, so it can only trigger when no
					// page so far has brought items.
					if (mdata.size() == 0) {
						mCallOrderPullListView.setVisibility(View.GONE);
						noMessageView.setVisibility(View.VISIBLE);
					} 
				}
				
				break;
			
			case 1001:
				mCallOrderPullListView.onRefreshComplete();
				break;
				
			// Sent by refreshComplete when no more pages remain; the DISABLED mode stops any
			// further pull-up attempts.
			case 1002:
				
				mCallOrderPullListView.onRefreshComplete();
				mCallOrderPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
				
				break;
				
			default:
				break;
			}

		};
	};
	
	public static final int ORDER_TIME_TYPE_TODAY = 0;
	public static final int ORDER_TIME_TYPE_MOMTH = 1;
	public static final int ORDER_TIME_TYPE_ALL = 2;
	
	// orderTimeType : 0 今天，1 本月，2 全部
	// orderMoneyType: 0 收益；1 支出
	private int orderMoneyType = 0;
	private int orderTimeType = 0;
	
	/**
	 * Pages are numbered from 1, and isMore starts at 1 so the first pull-up is allowed before any
	 * response arrives.
	 */
	private int pageNum = 1;
	private int isMore = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_order_list);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		mCallOrderPullListView = (PullToRefreshListView) findViewById(R.id.call_order_pullview);
		// Only pulling from the list end, the load-more gesture, is enabled; the pull-down handler
		// merely completes the refresh.
		mCallOrderPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noMessageView = findViewById(R.id.no_message);
		noMessageView.setVisibility(View.GONE);
		emptyView = (TextView) findViewById(R.id.tv_no_message);
		
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
		
		mCallOrderPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				mCallOrderPullListView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				if (isMore == 1) {
					getBill(orderMoneyType, orderTimeType);
				} else {
					refreshComplete();
				}
			}
			
		});
		
	}
	
	private void refreshComplete() {
		
		// Posted through the handler, so the 1002 case runs on a later pass of the message loop
		// instead of inside the listener callback.
		handler.sendEmptyMessage(1002);
		
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		
		Intent intent = getIntent();
		if (intent != null) {
			orderMoneyType = intent.getIntExtra("orderMoneyType", 0);
			orderTimeType = intent.getIntExtra("orderTimeType", 0);
		}
		
		setTitieBar(orderTimeType, orderMoneyType);

		// Money type 0 gets the income text and icon; any other value gets the pay text and icon.
		if (orderMoneyType == 0) {
			emptyView.setText("暂无收益记录");
			emptyView.setCompoundDrawables(null, UIManager.createDrawable(getResources(), R.drawable.empty_income_icon), null, null);
		} else {
			emptyView.setText(getResources().getString(R.string.tip_no_exchange_pay));
			emptyView.setCompoundDrawables(null, UIManager.createDrawable(getResources(), R.drawable.empty_pay_icon), null, null);
		}
		
		mListView = mCallOrderPullListView.getRefreshableView();
		
		mdata = new ArrayList<VoCallOrderItem>();
		
		// The adapter receives the same list instance that the handler later fills, and setmData
		// in the handler passes that instance again.
		mAdapter = new CallOrderListAdapter(this, mdata, orderMoneyType, orderTimeType);
		mListView.setAdapter(mAdapter);
		
		getBill(orderMoneyType, orderTimeType);
		
	}
	
	private void setTitieBar(int orderTimeType, int orderMoneyType) {
		
		// A combination not matched below, such as money type 1 with time type 2, keeps this
		// today-income title.
		int rightStrRes = R.string.action_bar_call_order_today_income;
		
		if (orderMoneyType == 0) {
			// 收益账单
			if (orderTimeType == 0) {
				rightStrRes = R.string.action_bar_call_order_today_income;
			} else if (orderTimeType == 1) {
				rightStrRes = R.string.action_bar_call_order_momth_income;
			} else if (orderTimeType == 2) {
				rightStrRes = R.string.action_bar_call_order_all_income;
			}
		} else if (orderMoneyType == 1) {
			if (orderTimeType == 0) {
				rightStrRes = R.string.action_bar_call_order_today_pay;
			} else if (orderTimeType == 1) {
				rightStrRes = R.string.action_bar_call_order_momth_pay;
			}
		}

		TitleManager.addView(this, R.drawable.action_bar_back, Integer.valueOf(rightStrRes));
		
	}
	
	private void getBill(int type, int statist) {
		
		MyJSONObject param = new MyJSONObject();
		// Following the field comments, "type" is the money type (0 income, 1 pay) and "statist"
		// the time range (0 today, 1 month, 2 all).
		param.put("type", type);
		param.put("statist", statist);
		param.put("page", pageNum);
		
		DataService.getBill(param, this, 1000, 
				1001, handler);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {}

}
