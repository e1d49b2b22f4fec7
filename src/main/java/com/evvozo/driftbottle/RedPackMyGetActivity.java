/*
 * Lists the red packets the current user has received, under a header with the user's portrait,
 * total amount and packet count. initDatas attaches the adapter and header, shows the portrait,
 * then asks for the first page, whose result comes back to the handler as message 1000. Pulling up
 * asks for the next page, keyed by the last loaded item's flagId, and the result comes back as
 * 1001 or 1002. Every response's isMore value turns pull-up loading on or off. Both query paths
 * append to the shared mListData, which the adapter displays.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.RedPacketMyGetAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.QueryMoreMyGetRedBottleModel;
import com.evvozo.driftbottle.model.QueryMyGetRedBottleModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMyGetRedPacketHeadInfo;
import com.evvozo.driftbottle.model.VoMyGetRedPacketListItem;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

public class RedPackMyGetActivity extends BaseActivity {
	
	/**
	 * Sent unchanged as pageNum with the first query and every later one; paging itself moves
	 * forward by flagId.
	 */
	private static final String PAGE_NUM = "10";
	private static final String HEAD_TXT_STR = "我抢到";
	/**
	 * Backing list for the adapter; each non-empty page is appended to it and nothing here clears
	 * it.
	 */
	private List<VoMyGetRedPacketListItem> mListData;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RedPacketMyGetAdapter mySendAdapter;
	private View listViewHead;

	/**
	 * Taken from each response's isMore value: an empty value or "0" makes it false, anything else
	 * true.
	 */
	private boolean isMore;
	private User myself;
	
	private ImageView ivHeadImage;
	
	private TextView tvHeadtxt;
	
	private TextView tvHeadMoney;
	
	private TextView tvHeadNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_red_packet_my_get);
		TitleManager.addView(this, R.string.action_bar_red_packet_my_get);
		TitleManager.setBackgroundRed(this);

		// Loading more is assumed possible until the first response says otherwise.
		isMore = true;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		super.initViews();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.red_packet_my_get_lv);

		// Inflated without a parent and attached later with addHeaderView, so the list's positions
		// count this header as row zero.
		listViewHead = View.inflate(this, R.layout.red_packet_checklist_head_view, null);
		ivHeadImage = (ImageView) listViewHead.findViewById(R.id.header_red_packet_portrait);
		tvHeadtxt = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_txt);
		tvHeadMoney = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_money);
		tvHeadNumber = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_number);
		mListData = new ArrayList<VoMyGetRedPacketListItem>();
	}
	
	@Override
	public void initEvents() {
		super.initEvents();

		// Only pull-up is enabled, which is why onPullDownToRefresh below is left empty.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_END);// 监听上拉时间
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
				queryMoreMyGetRedBottle();
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				LogUtil.d("position", position + "");
				
				// The adapter seen here wraps the header, so position counts it; tapping the
				// header yields a null item, which the check below skips.
				VoMyGetRedPacketListItem notify = (VoMyGetRedPacketListItem) parent.getAdapter().getItem(position);
				
				if (notify != null) {
					BottleInfo bottleInfo = new BottleInfo(notify, myself);
					SkipManager.goRedPackDetail(bottleInfo, null, 6, RedPackMyGetActivity.this);
				}
			}
			
		});
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		
		mListView = mPullToRefreshListView.getRefreshableView();
		
		mySendAdapter = new RedPacketMyGetAdapter(this, mListData);
		mListView.setAdapter(mySendAdapter);
		mListView.addHeaderView(listViewHead);
		mySendAdapter.notifyDataSetChanged();
		
		myself = UserManager.getInstance(this).getCurrentUser();
		
		if (myself != null) {
			// The portrait shows at once, with money and count left blank until the first response
			// fills them.
			setHeadView(myself.getTempHeadImg(), null, null);
		}
		
		queryMyGetRedBottle();
	}
	
	/**
	 * A null or empty money or number clears its text instead of showing the suffix alone; for
	 * example money "12" shows "12扇贝" and number "3" shows "总数:3个红包".
	 */
	private void setHeadView(String url, String money, String number) {
	
		ImageManager.displayPortrait(url, ivHeadImage);
		tvHeadtxt.setText(HEAD_TXT_STR);
		if(TextUtils.isEmpty(money)){
			tvHeadMoney.setText("");
		}else{
			tvHeadMoney.setText(money + "扇贝");
		}
		if(TextUtils.isEmpty(number)){
			tvHeadNumber.setText("");
		}else{
			tvHeadNumber.setText("总数:" + number + "个红包");
		}
	}
	
	/**
	 * Sends no flagId, so the server returns the first page; userId is left out when there is no
	 * current user.
	 */
	private void queryMyGetRedBottle() {
		MyJSONObject param = new MyJSONObject();
		if (myself != null) {
			param.put("userId", myself.getUserId());
		}
		param.put("pageNum", PAGE_NUM);
		DataService.queryMyGetRedBottle(param, RedPackMyGetActivity.this, 1000, handler);
	}
	
	private void queryMoreMyGetRedBottle() {
		// With no rows there is no last flagId to page from, so 1002 is sent to stop the pull-up
		// indicator right away.
		if (mySendAdapter.getCount() == 0) {
			handler.sendEmptyMessage(1002);
			return;
		}
		// The adapter's own count leaves out the header, so count minus one is the last loaded
		// row, whose flagId marks where the next page starts.
		VoMyGetRedPacketListItem lastItem = (VoMyGetRedPacketListItem) mySendAdapter.getItem(mySendAdapter.getCount() - 1);
		MyJSONObject param = new MyJSONObject();
		if (myself != null) {
			param.put("userId", myself.getUserId());
		}
		param.put("flagId", lastItem.getFlagId());
		param.put("pageNum", PAGE_NUM);
		// The next page comes back as 1001; the other outcome comes back as 1002, which only ends
		// the refresh.
		DataService.queryMoreMyGetRedBottle(param, this, 1001, 1002, handler);
	}
	
	
	/**
	 * Results are dispatched by message code; for 1000 and 1001, msg.obj holds the parsed response
	 * model.
	 */
	private MHandler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1000:// 查询我抢到的红包
				QueryMyGetRedBottleModel myGetResp = (QueryMyGetRedBottleModel) msg.obj;
				
				if (myGetResp != null) {
					// For example, "1" keeps PULL_FROM_END, while "0" or an empty value switches
					// to DISABLED so pull-up can no longer start.
					if (!TextUtils.isEmpty(myGetResp.getIsMore()) && !TextUtils.equals("0",myGetResp.getIsMore())) {
						isMore = true;
						mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
					} else {
						isMore = false;
						mPullToRefreshListView.setMode(Mode.DISABLED);
					}
					
					VoMyGetRedPacketHeadInfo headInfo = myGetResp.getRedBottleInfo();
					
					if(headInfo != null){
						// Server totals replace the blank money and count, and the user's portrait
						// is reused.
						setHeadView(myself.getTempHeadImg(), headInfo.getTotalMoney(), headInfo.getRedBottleNum());
					}
					
					List<VoMyGetRedPacketListItem> data = myGetResp.getRedBottleList();
					
					// A null or empty page leaves the list and adapter unchanged.
					if (data != null && data.size()  > 0) {
						mListData.addAll(data);
						mySendAdapter.setmList(mListData);
						mySendAdapter.notifyDataSetChanged();
					}
				}

				break;
			case 1001:// 加载更多
				// Ends the refresh first, so the indicator stops even when moreResp is null.
				mPullToRefreshListView.onRefreshComplete();
				QueryMoreMyGetRedBottleModel moreResp = (QueryMoreMyGetRedBottleModel) msg.obj;

				if (moreResp != null) {
					if (!TextUtils.isEmpty(moreResp.getIsMore()) && !TextUtils.equals("0", moreResp.getIsMore())) {
						isMore = true;
						mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
					} else {
						isMore = false;
						mPullToRefreshListView.setMode(Mode.DISABLED);
					}

					List<VoMyGetRedPacketListItem> moreData = moreResp.getRedBottleList();

					if (moreData != null && moreData.size() > 0) {
						mListData.addAll(moreData);
						mySendAdapter.setmList(mListData);
						mySendAdapter.notifyDataSetChanged();
					}
				}

				break;

			// Ends the pull-up refresh without changing the data.
			case 1002:// 加载更多
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		};
	};

}
