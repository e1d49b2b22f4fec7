/*
 * Fills a list with the red packets the user has received, one row per VoMyGetRedPacketListItem,
 * using the row layout of the sent list. getView takes the sender's nickname from the item's user
 * info, the time from its bottle info and the amount from the item itself. It hides the count
 * field, which only the sent list fills. The backing list is held by reference and can be swapped
 * with setmList.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.VoMyGetRedPacketListItem;
import com.evvozo.driftbottle.model.VoRedPacketBottleInfo;
import com.elmetec.manager.TextManager;

import java.util.List;

public class RedPacketMyGetAdapter extends BaseAdapter {
	private List<VoMyGetRedPacketListItem> mList;
	private Context context;
	/**
	 * The list is stored as given, so later changes the caller makes to it show up in getCount and
	 * getView.
	 */
	public RedPacketMyGetAdapter(Context context, List<VoMyGetRedPacketListItem> data) {
		this.mList=data;
		this.context=context;
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView ==null) {
			convertView=View.inflate(context, R.layout.listitem_redpacket_mysend, null);
		}
		TextView tv_time;
		TextView tv_username;
		TextView tv_money;
		TextView tv_number;
		tv_time=ViewHolder.<TextView>get(convertView, R.id.tv_my_send_time);
		tv_username=ViewHolder.<TextView>get(convertView, R.id.tv_my_send_user_name);
		tv_money=ViewHolder.<TextView>get(convertView, R.id.tv_my_send_money);
		tv_number=ViewHolder.<TextView>get(convertView, R.id.tv_my_send_number);
		
		VoMyGetRedPacketListItem model = mList.get(position);
		VoRedPacketBottleInfo item = model.getBottleInfo();
		tv_username.setText(model.getUserInfo().getNickName());
		tv_time.setText(TextManager.formatTime(item.getCreateTime()));
		tv_money.setText(model.getMoney()+"扇贝");
		// INVISIBLE rather than GONE keeps the field's space, so the row keeps the same layout as
		// in the sent list.
		tv_number.setVisibility(View.INVISIBLE);
	
		
		return convertView;
	}
	public List<VoMyGetRedPacketListItem> getmList() {
		return mList;
	}
	/**
	 * Replacing the list does not redraw anything; notifyDataSetChanged must follow.
	 */
	public void setmList(List<VoMyGetRedPacketListItem> mList) {
		this.mList = mList;
	}
	

}
