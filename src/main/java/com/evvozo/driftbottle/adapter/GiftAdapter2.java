/*
 * Backs a list of Gift records whose rows show the giver's profile, the gift picture, time, price
 * and charm, plus an optional thank-you button. addData merges incoming pages into the shared list
 * by replacing, inserting or dropping items. getGiftUId reads the first or last giftUId for
 * paging, and getView binds rows from the same list. DXClickListener reads the list again at click
 * time and launches ThrowDaxiePingActivity for a result, so the hosting context must be an
 * Activity.
 */
package com.evvozo.driftbottle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.ThrowDaxiePingActivity;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter2 extends BaseAdapter {

	/**
	 * Held by reference and changed in place by addData and remove; getList hands out this same
	 * object.
	 */
	private List<Gift> list;

	private Context context;

	/**
	 * When 3, getView hides the thank-you button; any other value, including the default 0, shows
	 * it.
	 */
	private int branch;
	
	public GiftAdapter2(List<Gift> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setBranch(int branch) {
		this.branch = branch;
	}

	/**
	 * Items flagged isBack == 1 are collected and removed. Others replace an equal entry in place,
	 * matched through indexOf and so through Gift.equals, or are queued as new. New items go to
	 * the front when location is 0 and to the end otherwise, keeping their incoming order. The
	 * returned flag comes from the last step that ran: removal if any, else insertion, else the
	 * last replacement. Null or empty input returns false.
	 */
	public boolean addData(List<Gift> list, int location){
		boolean result = false;
		if (list != null && list.size() != 0) {
			List<Gift> needAddList = new ArrayList<Gift>();
			List<Gift> needDelList = new ArrayList<Gift>();
			for (Gift info : list) {
				if (info.isBack == 1) {
					needDelList.add(info);
				}else {
					int index = this.list.indexOf(info);
					if (index != -1) {
						// List.set returns the previous element, so result is true only when the
						// replaced slot held a non-null gift.
						if (this.list.set(index, info) != null) {
							result = true;
						}else {
							result = false;
						}
					}else {
						needAddList.add(info);						
					}
				}
			}
			if (!needAddList.isEmpty()) {
				if(location == 0){
					result = this.list.addAll(0, needAddList);
				}else {
					result = this.list.addAll(needAddList);
				}
			}
			if (!needDelList.isEmpty()) {
				result = this.list.removeAll(needDelList);
			}
		}
		return result;
	}
	
	public List<Gift> getList() {
		return list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
 		// A recycled row is reused when given; every view below is rebound so the earlier row's
 		// data is overwritten.
 		if (convertView == null) {
 			convertView = View.inflate(context, R.layout.listitem_gift, null);
 		}
		ImageView iv_head =  ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_username =  ViewHolder.get(convertView, R.id.tv_username);
		LinearLayout tv_vip_level =  ViewHolder.get(convertView, R.id.tv_vip_level);
		ImageView iv_giftpic =  ViewHolder.get(convertView, R.id.iv_giftpic);
		TextView tv_date =  ViewHolder.get(convertView, R.id.tv_gift_date);
		TextView tv_giftname =  ViewHolder.get(convertView, R.id.tv_gift_name);
		TextView tv_giftprice =  ViewHolder.get(convertView, R.id.tv_gift_price);
		TextView tv_xg =  ViewHolder.get(convertView, R.id.tv_gift_charm);
		Button bt_dx = ViewHolder.get(convertView, R.id.bt_dx);

		Gift mm = list.get(position);
		
		User userInfo = mm.userInfo;
		User.setUserInfo(iv_head, tv_username, tv_vip_level, userInfo.getHeadImg(), userInfo.getIdentityType(),
				userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
		ImageManager.display(mm.picUrl, iv_giftpic,false);
		tv_date.setText(TextManager.formatTime(mm.giveTime));
		tv_giftname.setText(mm.giftName);
		tv_giftprice.setText("价格：" + mm.price);
		tv_xg.setText("魅力+" + mm.charm);
		if (branch == 3) {
			bt_dx.setVisibility(View.GONE);
		}else {
			// Enabled state, text and background are set again on each bind because a recycled row
			// may carry different settings.
			bt_dx.setVisibility(View.VISIBLE);
			bt_dx.setOnClickListener(new DXClickListener(position));
			bt_dx.setEnabled(true);
			bt_dx.setText("答谢");
			bt_dx.setBackgroundResource(R.drawable.selector_comm_bt_bg_blue);
		}
		return convertView;
	}
	
	class DXClickListener implements View.OnClickListener{
		int position;
		DXClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View arg0) {
			// The position was captured at bind time and the list may have shrunk since, so it is
			// rechecked before reading.
			if(position >= 0 && position < getCount()){
				Gift mm = list.get(position);
				Intent i = new Intent(context, ThrowDaxiePingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				i.putExtra("userId", UserManager.getInstance().getCurrentUserId());
				i.putExtra("position", position);
				i.putExtra("myGiftsModel", mm);
				((Activity)context).startActivityForResult(i, 12);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Gift getItem(int arg0) {
		// An index past the end gives null instead of throwing; a negative index still reaches
		// List.get.
		return arg0 < list.size()?list.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public boolean remove(Gift gift) {
		boolean result = false;
		if (list != null && !list.isEmpty()) {
			result = list.remove(gift);
		}
		return result;
	}

	/**
	 * 获取第一条或者最后一条的giftUId
	 */
	public String getGiftUId(int type) {
		// Returns "0" when the list is empty. Type 0 picks the first item and any other value
		// picks the last, e.g. with three items type 1 gives list.get(2).giftUId.
		String notifyId = "0";
		if (list != null && getCount() != 0) {
			if (type == 0) {
				notifyId = list.get(0).giftUId;
			} else {
				notifyId = list.get(getCount() - 1).giftUId;
			}
		}
		return notifyId;
	}

}
