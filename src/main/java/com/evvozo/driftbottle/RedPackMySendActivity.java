/*
 * Shows the current user's sent red packets as a paged list under a summary header. initDatas
 * builds the adapter over mListData, fills the header with the user's portrait and asks
 * DataService for the first page, whose reply reaches the handler as 1000 and fills the header
 * totals and the first rows. Pulling up from the end sends a follow-up request keyed by the last
 * row's flagId. Its reply comes back as 1001 or 1002, and 1001 appends to the same list. The
 * isMore value in each page reply decides whether pull-up stays enabled.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.RedPacketMySendAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.QueryMoreMySendRedBottleModel;
import com.evvozo.driftbottle.model.QueryMySendRedBottleModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMySendRedPacketHeadInfo;
import com.evvozo.driftbottle.model.VoMySendRedPacketListItem;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class: RedPackMySendActivity 我发出的红包
 */
public class RedPackMySendActivity extends BaseActivity {
	/**
	 * Shared backing list: the adapter is built over it and every reply appends here, so rows
	 * accumulate across pages.
	 */
	private List<VoMySendRedPacketListItem> mListData;
	private RedPacketMySendAdapter mySendAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View listViewHead;
	
	private ImageView ivHeadImage;
	private TextView tvHeadtxt,tvHeadMoney,tvHeadNumber;
	private final static String HEAD_TXT_STR = "我送出";
	private final static String PAGE_NUM = "20";
	private User myself;
	
	private boolean isMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_red_packet_my_send);

		TitleManager.addView(this, R.string.action_bar_red_packet_my_send);
		TitleManager.setBackgroundRed(this);
		isMore = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		super.initViews();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.red_packet_my_send_lv);
		listViewHead = View.inflate(this, R.layout.red_packet_checklist_head_view, null);
		ivHeadImage = (ImageView) listViewHead.findViewById(R.id.header_red_packet_portrait);
		tvHeadtxt = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_txt);
		tvHeadMoney = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_money);
		tvHeadNumber = (TextView) listViewHead.findViewById(R.id.tv_red_packet_head_number);
		mListData = new ArrayList<VoMySendRedPacketListItem>();
	}

	@Override
	public void initEvents() {
		super.initEvents();
		// Only pulling from the end triggers a refresh, so the empty pull-down callback is not
		// reached while this mode holds.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryMoreMySendRedBottle();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if(mySendAdapter != null){
					// The item comes from the list's own adapter, which counts the header row, so
					// position needs no offset; the header row yields null and the click is
					// skipped.
					VoMySendRedPacketListItem itemData = (VoMySendRedPacketListItem) adapterView.getAdapter().getItem(position);
					if(itemData != null){
						// The row is turned into a BottleInfo together with the current user
						// before the detail screen opens with the value 5.
						BottleInfo bottleInfo = new BottleInfo(itemData,myself);
						SkipManager.goRedPackDetail(bottleInfo, myself, 5, RedPackMySendActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void initDatas() {
		super.initDatas();
		mListView = mPullToRefreshListView.getRefreshableView();
		mySendAdapter = new RedPacketMySendAdapter(this, mListData);
		mListView.setAdapter(mySendAdapter);
		mListView.addHeaderView(listViewHead);
		mySendAdapter.notifyDataSetChanged();
		
		// Before any reply the header shows only the portrait; passing null money and count blanks
		// both text fields.
		myself = UserManager.getInstance(this).getCurrentUser();
		if(myself != null){
			setHeadView(myself.getTempHeadImg(), null, null);
		}
		// The first page is requested only after mListData and the adapter exist, because its
		// reply appends to them.
		queryMySendRedBottle();
	}
	
	/**
	 * Empty or null values blank a field instead of showing a bare suffix: a money of "120" shows
	 * as 120扇贝 and a count of "3" as 总数:3个红包.
	 */
	private void setHeadView(String headImgUrl,String headMoney,String headNumber){
		ImageManager.displayPortrait(headImgUrl, ivHeadImage);
		tvHeadtxt.setText(HEAD_TXT_STR);
		if(TextUtils.isEmpty(headMoney)){
			tvHeadMoney.setText("");
		}else{
			tvHeadMoney.setText(headMoney+"扇贝");
		}
		if(TextUtils.isEmpty(headNumber)){
			tvHeadNumber.setText("");
		}else{
			tvHeadNumber.setText("总数:"+headNumber+"个红包");
		}
	}

	/**
	 * Receives the DataService replies: 1000 carries the first page, 1001 a further page, and 1002
	 * only stops the pull-up spinner.
	 */
	private MHandler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				final QueryMySendRedBottleModel mQueryModel = (QueryMySendRedBottleModel) msg.obj;
				if (null != mQueryModel) {
					// 设置是否有更多数据
					if(!TextUtils.isEmpty(mQueryModel.getIsMore()) && !TextUtils.equals("0", mQueryModel.getIsMore())){// 有更多数据
						// Any non-empty value other than "0" counts as more: "1" keeps pull-up
						// enabled, while null, "" or "0" disable it.
						isMore = true;
		    			mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
					}else{
						isMore = false;
		    			mPullToRefreshListView.setMode(Mode.DISABLED);
					}
					// 显示头的数据
					VoMySendRedPacketHeadInfo mRedBottleInfo = mQueryModel.getRedBottleInfo();
					// Header totals come only from the first-page reply; the follow-up reply
					// updates rows and the pull-up mode alone.
					if(mRedBottleInfo != null){
						setHeadView(myself.getTempHeadImg(), mRedBottleInfo.getTotalMoney(), mRedBottleInfo.getRedBottleNum());
					}
					List<VoMySendRedPacketListItem> mRedBottleList = mQueryModel.getRedBottleList();
					// An empty or missing page leaves the list and adapter untouched.
					if(mRedBottleList!= null && mRedBottleList.size() > 0){
						mListData.addAll(mRedBottleList);
						mySendAdapter.setmList(mListData);
						mySendAdapter.notifyDataSetChanged();
					}
				}
				break;
				
			case 1001:
				// The spinner is stopped before the reply is read, so it ends even when the reply
				// carries no model.
				mPullToRefreshListView.onRefreshComplete();
				QueryMoreMySendRedBottleModel mQueryMoreModel = (QueryMoreMySendRedBottleModel)msg.obj;
				if(mQueryMoreModel != null){
					// 设置是否有更多数据
					if(!TextUtils.isEmpty(mQueryMoreModel.getIsMore()) && !TextUtils.equals("0", mQueryMoreModel.getIsMore())){// 有更多数据
						isMore = true;
		    			mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
					}else{
						isMore = false;
		    			mPullToRefreshListView.setMode(Mode.DISABLED);
					}
					List<VoMySendRedPacketListItem> mRedBottleList = mQueryMoreModel.getRedBottleList();
					if(mRedBottleList!= null && mRedBottleList.size() > 0){
						mListData.addAll(mRedBottleList);
						mySendAdapter.setmList(mListData);
						mySendAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1002:
				// Ends the pull-up spinner with no data change; it is also sent directly when
				// there is no row to page from.
				mPullToRefreshListView.onRefreshComplete();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 拉取我发出的红包
	 */
	private void queryMySendRedBottle(){
		MyJSONObject json = new MyJSONObject();
		if(myself != null){
			json.put("userId", myself.getUserId());
		}
		// The first request carries no flagId cursor; the page value is the same constant the
		// follow-up request sends.
		json.put("pageNum", PAGE_NUM);
		DataService.queryMySendRedBottle(json, RedPackMySendActivity.this, 1000, handler);
	}
	
	/**
	 * 拉取更多 我发出的红包
	 */
	private void queryMoreMySendRedBottle(){
		// The last loaded item's flagId is the paging cursor, so with no item loaded the pull-up
		// just ends.
		if(mySendAdapter.getCount() == 0){
			handler.sendEmptyMessage(1002);
			return;
		}
		// Rows are only ever appended, so the last adapter row is the newest loaded one and its
		// flagId marks where the next page starts.
		VoMySendRedPacketListItem itemData = (VoMySendRedPacketListItem) mySendAdapter.getItem(mySendAdapter.getCount() - 1);
		MyJSONObject json = new MyJSONObject();
		if(myself != null){
			json.put("userId", myself.getUserId());
		}
		
		json.put("flagId", itemData.getFlagId());
		json.put("pageNum", PAGE_NUM);
		// Both reply codes are handed over; each ends the spinner in the handler, and only 1001
		// carries rows.
		DataService.queryMoreMySendRedBottle(json, RedPackMySendActivity.this, 1001, 1002,handler);
	}
}
