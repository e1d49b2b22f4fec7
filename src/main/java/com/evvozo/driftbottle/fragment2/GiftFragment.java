/*
 * Shows one user's received gifts for one charm tab in a four-column grid, loading pages of 20
 * through DataService.queryGiveGiftList. The user id and Charm arrive as fragment arguments under
 * PARAMS1 and PARAMS2, and both must be present before initDatas runs. When the shown user is the
 * current user, a list saved in application storage is displayed first. Each reply then re-saves
 * the whole adapter list under the same key on a background task. Reaching the last cell while no
 * request is pending and isMore is 1 loads the next page, and tapping a gift opens a popup about
 * its giver.
 */
package com.evvozo.driftbottle.fragment2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.GiftWallAdapter2;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	/**
	 * Argument key for the target user's id string.
	 */
	public static final String PARAMS1 = "params1";
	/**
	 * Argument key for the serializable Charm tab whose charmId filters the gifts.
	 */
	public static final String PARAMS2 = "params2";

	private Charm tab;
	private User mySelf;
	private String otherUserId;
	private GiftWallAdapter2 adapterGiftWall;
	private GridView mGridView;
	/**
	 * Set when a next-page request starts and cleared by the handler, so scrolling cannot start a
	 * second request while one is pending.
	 */
	private boolean isLoading;
	private MHandler handler = new MHandler(fa){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply, including an error, ends the pending request.
			isLoading = false;
			switch (msg.what) {
			case 1000:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					// Only replies to next-page requests (type 1) update isMore, so the first load
					// leaves it at its initial 1.
					if ((Integer)map.get("type") == 1) {
						isMore = (Integer)map.get("isMore");
					}
					List<Gift> list = (List<Gift>) map.get("list");
					if (list != null) {
						if (adapterGiftWall == null) {
							// The first reply with no adapter builds one. Later replies append
							// with addItemLast and redraw only when it reports a change.
							initAdapter((ArrayList<Gift>) list);
						} else {
							if (adapterGiftWall.addItemLast(list)) {
								adapterGiftWall.notifyDataSetChanged();
							}
						}
					}
					// Only the current user's own wall is cached. The key is the one read in
					// initDatas: Gift's simple name, then charmId, then the user id.
					if (mySelf != null && TextUtils.equals(mySelf.getUserId(), otherUserId)) {
						Th.getInstance().addTask(new Thread(){
							@Override
							public void run() {
								//Сохранить подарить информацию, удобный следующий Другие Посмотрите 
								MyApplication.getApp().saveObject(adapterGiftWall.getList(), Gift.class.getSimpleName() + tab.charmId + mySelf.getUserId());
								super.run();
							}
						});
					}
				}
				break;
			}

		}
	};
	private String tag = GiftFragment.class.getSimpleName();
	/**
	 * A value of 1 allows loading another page. It is replaced by the isMore of each next-page
	 * reply.
	 */
	private int isMore = 1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The grid is built in code rather than inflated, and it fills its parent.
		mGridView = new GridView(inflater.getContext());
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mGridView.setSelector(R.color.transparent);
		mGridView.setNumColumns(4);
		return mGridView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initDatas() {
		otherUserId = getArguments().getString(PARAMS1);
		tab = (Charm) getArguments().getSerializable(PARAMS2);
		mySelf = UserManager.getInstance().getCurrentUser();

		if (mySelf != null && TextUtils.equals(otherUserId, mySelf.getUserId())) {
			// The cached list may be null on a first visit. initAdapter then uses an empty list,
			// so the empty view can show.
			ArrayList<Gift> listGift = (ArrayList<Gift>) MyApplication.getApp().readObject((Gift.class.getSimpleName() + tab.charmId + mySelf.getUserId()));
			initAdapter(listGift);
		}
		UIManager.setEmptyView(fa, mGridView, R.drawable.gift_box_empty_image, R.string.there_is_not_gift);
		// The first request uses type 0. Its recordId comes from the cached adapter if one was
		// created above, otherwise it is 0.
		queryGiveGiftList(0);

		super.initDatas();
	}

	private void initAdapter(ArrayList<Gift> list) {
		if (list == null) {
			list = new ArrayList<Gift>();
		}
		adapterGiftWall = new GiftWallAdapter2(list, fa);
		mGridView.setAdapter(adapterGiftWall);
	}

	@Override
	public void initEvents() {
		mGridView.setOnItemClickListener(this);
		mGridView.setOnScrollListener(this);
		super.initEvents();
	}

	private void queryGiveGiftList(int type) { 
		int recordId = 0;
		if (adapterGiftWall != null) {
			// The adapter picks the boundary gift id for the given direction.
			recordId = adapterGiftWall.getLastGiftUId(type);
		}
		MyJSONObject param = new MyJSONObject();
		param.put("targetId", otherUserId);
		param.put("pageNum", 20);
		param.put("charmId", tab.charmId);
		param.put("recordId", recordId);
		param.put("type", type);
		DataService.queryGiveGiftList(param, fa, handler);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked on each scroll-state change. For example, with 20 gifts shown, the next page is
		// requested once cell 19 is visible, no request is pending and isMore is 1.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && isMore == 1) {
			isLoading = true;
			queryGiveGiftList(1);
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapterGiftWall != null) {
			Gift model = adapterGiftWall.getItem(position);
			if (model != null) {
				final User userInfo = model.userInfo;
				if (userInfo != null) {
					View popupView = View.inflate(fa, R.layout.view_popup_giftwall2, null);
					TextView tv_name = (TextView) popupView.findViewById(R.id.tv_name);
					TextView tv_charm = (TextView) popupView.findViewById(R.id.tv_charm);
					TextView tv_time = (TextView) popupView.findViewById(R.id.tv_time);
					ImageView iv_head = (ImageView) popupView.findViewById(R.id.iv_head);
					User.setPortraitGender(iv_head, userInfo.getHeadImg(), userInfo.getIdentityType());
					// Each text view shows a fixed label followed by, in turn, the giver's name,
					// the charm gained and the formatted give time.
					tv_name.setText("\u8d60\u9001\u8005: " + userInfo.getNickName());
					tv_charm.setText("\u9b45\u529b: +" + model.charm);
					tv_time.setText("\u8d60\u9001\u65f6\u95f4: " + TextManager.formatTime(model.giveTime));
					// сделать всплывающие окна
					PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setTouchable(true);
					popupWindow.setOutsideTouchable(true);
					// An empty background drawable lets touches outside the popup dismiss it on
					// older platform versions.
					popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
					//Вычисляем высоту экрана и вспомогательные средства отображения
					int screenHeight = fa.getWindowManager().getDefaultDisplay().getHeight();
					int[] location = new int[2];
					view.findViewById(R.id.iv_head).getLocationOnScreen(location);
					//рассчитать высоту экрана окна всплывающего окна 
					int popHeight = MoMaUtil.dip2px(fa, 90);//Высоту всплывающего окна
					int[] popupLocation = new int[2];
					view.findViewById(R.id.iv_head).getLocationInWindow(popupLocation);
					int paddingbottom = MoMaUtil.dip2px(fa, 140);
					// If the popup plus a 140dp margin would pass the screen bottom, the popup
					// opens above the portrait instead. For example, if the two dp values come to
					// 270 and 420 px and the portrait top is at 1300 on a 1920 px screen, the sum
					// is 1990, so the popup opens at y 1030.
					if((location[1] + popHeight + paddingbottom) > screenHeight){
						popupWindow.showAtLocation((View) view.findViewById(R.id.iv_head), Gravity.NO_GRAVITY, location[0], location[1] - popHeight );
					} else {
						popupWindow.showAsDropDown(view.findViewById(R.id.iv_head));  
					}
					// Tapping the portrait inside the popup calls goVzone with the giver's user
					// id.
					iv_head.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SkipManager.goVzone(fa, userInfo.getUserId());
						}
					});
				}
			}
		}
	}


}
