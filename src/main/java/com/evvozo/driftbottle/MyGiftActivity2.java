/*
 * Shows the current user's gift-exchange orders or, when the intent's "queryType" is
 * QUERY_TYPE_INCOME, their withdrawal records, in a pull-up-to-load list. queryGift requests one
 * page of PAGE_NUM orders starting after the changeId cursor, and its response handler either
 * replaces the adapter contents or appends to them. The shared handler then refreshes the adapter
 * and shows the footer. Pulling up posts MORE or FINISH to the same handler depending on isLast. A
 * long press deletes an order through DataService, whose reply reaches that handler as message
 * 1000 carrying the row index.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.MyGiftAdapter2;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.ChangeNote;
import com.evvozo.driftbottle.model.QueryGiftModel;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 我的礼物 分离提现的界面
 *
 */
public class MyGiftActivity2 extends BaseActivity{
	private static final int PAGE_NUM=8;
	/**
	 * Sent as "type" for gift records; QUERY_GIFT_TYPE_INCOME is sent under a different key,
	 * "changeType".
	 */
	private static final String QUERY_GIFT_TYPE_MLSC="0";
	private static final String QUERY_GIFT_TYPE_INCOME="1";
	/**
	 * MORE, FINISH and FRESH are message codes for the shared handler; FINISH being 0 and MORE 1
	 * is what the pull-up listener's literal msg.what values rely on.
	 */
	private final int MORE=1;
	private final int FINISH=0;
	private final int FRESH = 2;
	private PullToRefreshListView mPullRefreshListView;
	MyGiftAdapter2 adapter;
	/**
	 * Set once a response reports no further pages or fails; pull-up then only completes the
	 * refresh instead of requesting.
	 */
	private boolean isLast;
	private TextView footerView;
	LinearLayout ll_load_progressbar;
	QueryGiftModel baseModel;
	private TextView emptyView;
	String userId;
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page it holds the last
	 * row's changeId.
	 */
	int changeId = 0;
	View noMessageView;
	private List<ChangeNote> mInfos;

	public static final int QUERY_TYPE_MLSC = 0;
	public static final int QUERY_TYPE_INCOME = 1;
	private int queryType = QUERY_TYPE_MLSC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if(intent!=null){
			// Any other value leaves the title and empty-state text unset, and the request carries
			// neither type key.
			queryType = intent.getIntExtra("queryType",QUERY_TYPE_MLSC);
		}

		setContentView(R.layout.activity_mygift2);
		noMessageView = findViewById(R.id.no_message);
		noMessageView.setVisibility(View.GONE);
		emptyView = (TextView) findViewById(R.id.tv_no_message);
		if (queryType==QUERY_TYPE_INCOME){
			TitleManager.addView(this,R.string.action_bar_teltphone_income_getorder);
			emptyView.setText("暂无提现记录");
			emptyView.setCompoundDrawables(null, UIManager.createDrawable(getResources(), R.drawable.empty_draw_icon), null, null);
		}else if(queryType==QUERY_TYPE_MLSC){
			TitleManager.addView(this, R.string.action_bar_tv_myGift);
			emptyView.setText(getResources().getString(R.string.tip_no_exchange_draw));
			emptyView.setCompoundDrawables(null, UIManager.createDrawable(getResources(), R.drawable.emptygift), null, null);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new MyGiftAdapter2(this);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		addListViewFooterView();

		registerForContextMenu(actualListView);

		// Only pulling from the bottom refreshes, which is why onPullDownToRefresh does nothing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		actualListView.setAdapter(adapter);

		userId = UserManager.getInstance(this).getCurrentUserId();

		// First load: isLoadMore false makes the response replace the adapter contents.
		queryGift(false);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Message msg = Message.obtain();
				if(isLast){
					//最后
					msg.what = 0;
				}else{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		});

		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int arg2, long arg3) {

				final int position = arg2;
				LogUtil.d("position", ""+position);
				// The item is read through the list's own adapter, so header and footer positions
				// can yield no ChangeNote.
				final ChangeNote item = (ChangeNote) parent.getAdapter().getItem(position);
				if(item==null) return false;

				UIManager.getDialog(MyGiftActivity2.this, "是否删除此订单?", "确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						switch (v.getId()) {
						case R.id.dialog_bt_sure:
							// This index is handed to DataService and comes back as msg.obj in
							// handler case 1000, where it is removed from the adapter.
							delChangeInfo(item.getOrderId(), position-1);
							break;

						default:
							break;
						}
					}
				}).show();

				return false;

			}
		});
	}


	private void addListViewFooterView() {
		footerView=new TextView(this);
		footerView.setText("有问题可咨询客服QQ:123456789");
		footerView.setTextColor(getResources().getColor(R.color.gray_text));
		mPullRefreshListView.getRefreshableView().addFooterView(footerView);
		// Stays hidden until the first FRESH or delete message makes it visible.
		footerView.setVisibility(View.GONE);
	}
	/**
	 * isLoadMore selects append versus replace and whether the pull-to-refresh spinner and "no
	 * more" label are updated.
	 */
	private void queryGift(final boolean isLoadMore) {

		// 查询礼物订单列表
		MyJSONObject param = new MyJSONObject();
		param.put("userId", userId);
		param.put("deviceId", TextManager.getDeviceId(this));
		param.put("changeId", changeId);			//分页标记，取上一页最后一条的changeId
		param.put("pageNum", PAGE_NUM);			//页的大小


		if(queryType==QUERY_TYPE_MLSC){
			param.put("type", QUERY_GIFT_TYPE_MLSC);
		}else if(queryType==QUERY_TYPE_INCOME){
			param.put("changeType", QUERY_GIFT_TYPE_INCOME);
		}

		MHandler queryGiftHandler = new MHandler(this){
			@Override
			public void handleMessage(Message msg) {

				// A load-more request always ends the spinner, even when the response fails.
				if (isLoadMore) {
					mPullRefreshListView.onRefreshComplete();
				}
				super.handleMessage(msg);

				switch (msg.what) {
					case 1000:

						baseModel = (QueryGiftModel) msg.obj;

						// A missing model or code is treated as the end of data, so later pulls
						// stop requesting.
						if (baseModel == null || TextUtils.isEmpty(baseModel.getCode())) {
							showToast(R.string.toast_load_error);
							isLast = true;
							if (isLoadMore) {
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
							}
							return;
						}
						mPullRefreshListView.onRefreshComplete();

						if ("0".equals(baseModel.getCode())) {

							if (baseModel.getChangeList()!=null) {

								if (isLoadMore) {
									adapter.addItemLast(baseModel.getChangeList());
								}else {
									adapter.reset(baseModel.getChangeList());
								}

								if (!isLoadMore) {
									((ListView)mPullRefreshListView.getRefreshableView()).setSelection(((ListView)mPullRefreshListView.getRefreshableView()).getFirstVisiblePosition());
								}
								// When the list is non-empty, its last changeId must be numeric.
								// For example, a last changeId of "57" makes the next request send
								// changeId 57.
								if (!baseModel.getChangeList().isEmpty()) {
									String mChangeId = ((ChangeNote) baseModel.getChangeList().get(baseModel.getChangeList().size()-1)).changeId;
									changeId = Integer.parseInt(mChangeId);
								}
								// An isMore value other than "1" or "0" leaves isLast as it was.
								if ("1".equals(baseModel.getIsMore())) {
									isLast = false;
								}else if ("0".equals(baseModel.getIsMore())) {
									isLast = true;
									if (isLoadMore) {
										mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
									}
								}
								// Notifying the adapter is posted rather than done inline, so it
								// runs after this message finishes.
								Message msg2 = Message.obtain();
								msg2.what = FRESH;
								handler.sendMessage(msg2);

							} else {
								// A successful response with no list is shown as the empty state,
								// even during load-more.
								mPullRefreshListView.setVisibility(View.GONE);
								noMessageView.setVisibility(View.VISIBLE);
							}
						} else if ("1000".equals(baseModel.getCode())) {
							//没有数据
							if (!isLoadMore) {
								mPullRefreshListView.setVisibility(View.GONE);
								noMessageView.setVisibility(View.VISIBLE);
							}
							isLast = true;
							if (isLoadMore) {
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
							}

						} else {
							isLast = true;
							if (isLoadMore) {
								mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多了");
							}
						}
						break;
				}

			}
		};
		// The list is shown before every request; the response switches back to the empty view if
		// nothing comes back.
		noMessageView.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		DataService.queryChangeGift(param, this, queryGiftHandler, 1000);
	}
	private MHandler handler = new MHandler(this)
	{
		@Override
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case MORE:
				mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
				mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
				queryGift(true);
				break;
			case FINISH:
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("没有更多");
				mPullRefreshListView.onRefreshComplete();
				break;
				case FRESH:
					adapter.notifyDataSetChanged();
					footerView.setVisibility(View.VISIBLE);
					break;
				// Delete reply: msg.obj is the adapter index that delChangeInfo passed to
				// DataService.
				case 1000:
					int position = (Integer) msg.obj;
					adapter.removeByPosition(position);
					adapter.notifyDataSetChanged();
					footerView.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * 删除订单
	 */

	private void delChangeInfo(String orderId,int position) {
		MyJSONObject param=new MyJSONObject();
		param.put("userId", userId);
		param.put("orderId", orderId);
		DataService.delChangeInfo(param, this, 1000,position,handler);

	}

	/**
	 * Handles the action bar's left icon by closing the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_left_iv:
				finish();
				break;
		}
	}
}
