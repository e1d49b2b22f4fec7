/*
 * Shows a grid of the gifts rewarded for one bottle, named by the intent's "bottleId". pickupData
 * requests PAGENUM entries after flagId, the giftUId of the last loaded gift ("0" for the first
 * page). The handler appends each reply to myGifts and re-feeds the adapter. Scrolling to the last
 * cell loads the next page while hasMore is true and no load is running. Tapping a cell opens a
 * popup with the giver's portrait, nickname, charm and give time; tapping the portrait opens that
 * giver's zone.
 */
package com.evvozo.driftbottle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.GiftWallAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.MyGiftsModel;
import com.evvozo.driftbottle.model.QueryRewardGiftByBottleModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.BackGridView;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class MyReswardGiftWallActivity extends BaseActivity implements View.OnClickListener{

	GiftWallAdapter giftwallAdapter;

	BackGridView gv_giftwall;

	List<MyGiftsModel> myGifts;

	private User myself;

	/**全局变量 当前页数 下标从1开始*/
	int pageIndex;

	/**全局变量 当前最后一条礼物的id*/
	String giftUId;

	/**全局变量 用户签名的id*/
	String userId;

	/**全局变量 访问者的id*/
	String visitUserId;

	static final int PAGENUM = 16;

	protected final int REFRESH = 1;

	/**全局变量 是否有更多数据*/
	boolean hasMore = false;

	/**
	 * Guards against overlapping page requests; cleared on both a reply and a load failure.
	 */
	boolean isloading = false;

	/**
	 * Gift times are shown as month and day only.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

	private String bottleId;

	/**
	 * 1         是普通用户
	 * 0         是自己
	 */
	int identityflag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Content and title are set before super.onCreate.
		setContentView(R.layout.my_resward_giftwall);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_title_reward_user_wall);
		super.onCreate(savedInstanceState);
		myself = UserManager.getInstance(this).getCurrentUser();
		bottleId = getIntent().getStringExtra("bottleId");
		// With no userId, the viewer is treated as the owner: both ids become the current user and
		// identityflag is 0.
		if (TextUtils.isEmpty(userId)) {
			userId = visitUserId = UserManager.getInstance(this).getCurrentUserId();
			identityflag = 0;
		}else {
			if (TextUtils.isEmpty(visitUserId)) {
				visitUserId = userId;
				identityflag =0;
			}else {
				if (userId.equals(visitUserId)) {
					identityflag =0;
				}else {
					identityflag =1;
				}
			}

		}
		myGifts = new LinkedList<MyGiftsModel>();
		initView();
	}

	private void initView() {
		gv_giftwall = (BackGridView) findViewById(R.id.wgv_giftwall);
		giftwallAdapter = new GiftWallAdapter() ;
		gv_giftwall.setAdapter(giftwallAdapter);
		gv_giftwall.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int postion,
											long id) {
				// The grid position indexes myGifts directly, so the adapter must hold the same
				// list in the same order.
				final MyGiftsModel model = myGifts.get(postion);

				View popupView = getLayoutInflater().inflate(R.layout.view_popup_giftwall, null);

				TextView tv_name = (TextView) popupView.findViewById(R.id.tv_name);
				TextView tv_charm = (TextView) popupView.findViewById(R.id.tv_charm);
				TextView tv_time = (TextView) popupView.findViewById(R.id.tv_time);
				ImageView iv_head = (ImageView) popupView.findViewById(R.id.iv_head);

				ImageManager.displayPortrait(model.getHeadImg(), iv_head);

				iv_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SkipManager.goVzone(MyReswardGiftWallActivity.this, model.getUserId());

					}
				});

				tv_name.setText("赠送者: "+model.getNickName());
				tv_charm.setText("魅力: +"+model.getCharm());
				tv_time.setText("赠送时间: "+sdf.format(model.getGiveTime()));

				final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// A non-null background lets the popup close on outside touches on platform
				// versions that require one.
				popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));

				int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
				int[] location = new int[2];
				view.findViewById(R.id.iv_head).getLocationOnScreen(location);

				//气泡高度
				int popHeight = MoMaUtil.dip2px(MyReswardGiftWallActivity.this, 90);

				int[] popupLocation = new int[2];

				view.findViewById(R.id.iv_head).getLocationInWindow(popupLocation);

				int paddingbottom = MoMaUtil.dip2px(MyReswardGiftWallActivity.this, 140);

				// Example: with a screen height of 1920, a head top at 1500, and dip2px giving 270
				// and 420, the sum 2190 exceeds 1920. The popup is then drawn 270 above the head
				// at 1230; otherwise it drops below the head.
				if((location[1]+popHeight+paddingbottom)>screenHeight){

					popupWindow.showAtLocation((View) view.findViewById(R.id.iv_head), Gravity.NO_GRAVITY, location[0], location[1]-popHeight);
				}else {

					popupWindow.showAsDropDown(view.findViewById(R.id.iv_head));

				}

			}
		});

		gv_giftwall.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Fires only when scrolling stops or changes state with the last cell in view, so
				// one page is requested per scroll.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && !isloading) {
					isloading = true;
					pickupData();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
											 int visibleItemCount, int totalItemCount) {

			}
		});

		giftUId = "0";
		pageIndex = 1;
		myGifts.clear();
		pickupData();

	}

	private void pickupData() {
		// The cursor is taken from the loaded list itself, not from giftUId or pageIndex.
		String flagId = "0";
		if (myGifts != null && myGifts.size() != 0) {
			flagId = myGifts.get(myGifts.size() - 1).getGiftUId();
		}

		MyJSONObject param = new MyJSONObject();
		// userId and bottleId are sent only when present.
		if (myself != null) {
			param.put("userId", myself.getUserId());
		}
		if (bottleId != null) {
			param.put("bottleId", bottleId);
		}
		param.put("flagId", flagId);
		param.put("pageNum", PAGENUM);

		DataService.queryRewardGiftByBottle(param, this, 1000, 1000, handler);

	}

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000://拉取礼物墙数据的返回消息值
					isloading = false;
					QueryRewardGiftByBottleModel model = (QueryRewardGiftByBottleModel) msg.obj;
					if (model == null) {
						showToast(R.string.toast_error);
						finish();
						return;
					}
					// Code 100060 closes the screen with a notice that the bottle cannot be
					// viewed.
					if (TextUtils.equals(model.getCode(),String.valueOf(100060))){
						showToast(R.string.toast_this_bottle_is_pornographic_and_can_not_be_viewed);
						finish();
						return;
					}
					myGifts.addAll(model.getLogList());
					// An empty result leaves hasMore unchanged and skips the adapter refresh.
					if (myGifts == null || myGifts.size() == 0) {
						return;
					}
					// Any isMore other than "0", including null, counts as more data.
					hasMore = !TextUtils.equals(model.getIsMore(),"0");
					if (hasMore) {
						pageIndex++;
						giftUId = myGifts.get(myGifts.size() - 1).getGiftUId();
					}
					// The adapter gets the whole accumulated list; the posted REFRESH message then
					// redraws it.
					giftwallAdapter.reset(myGifts);
					Message msg2 = Message.obtain();
					msg2.what = REFRESH;
					handler.sendMessage(msg2);
					break;
				case MHandler.WHAT_LOAD_FAIL:
					isloading = false;
					break;
				case REFRESH:
					giftwallAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_bar_left_iv:
				finish();
				break;
			default:
				break;
		}
	}

}
