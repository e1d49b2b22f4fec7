/*
 * Fills a list with the red packets the user has sent, one row per VoMySendRedPacketListItem, with
 * every shown value taken from the item's bottle info. getView inflates a row only when no
 * recycled view is offered. It caches the row's four text views in a Holder stored as the view's
 * tag, so a recycled row is rebound without new lookups. The backing list is held by reference and
 * can be swapped with setmList.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.VoMySendRedPacketListItem;
import com.evvozo.driftbottle.model.VoRedPacketBottleInfo;
import com.elmetec.manager.TextManager;

import java.util.List;

public class RedPacketMySendAdapter extends BaseAdapter {
	private List<VoMySendRedPacketListItem> mList;
	private Context context;

	public RedPacketMySendAdapter(Context context,
			List<VoMySendRedPacketListItem> data) {
		this.mList = data;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_redpacket_mysend, null);
			holder = new Holder();
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_my_send_time);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_my_send_user_name);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_my_send_money);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_my_send_number);

			convertView.setTag(holder);
		} else {
			// Every row built above carries a Holder tag, so this cast holds for views this
			// adapter created.
			holder = (Holder) convertView.getTag();

		}
		VoMySendRedPacketListItem item = mList.get(position);

		VoRedPacketBottleInfo model = item.getBottleInfo();
		// The name field shows the bottle's content text here, not a user name.
		holder.tv_username.setText(model.getContent());
		holder.tv_time.setText(TextManager.formatTime(model.getCreateTime()));
		holder.tv_money.setText(model.getMoney() + "扇贝");
		// Shows claimed against total, e.g. openNum 3 and totalNum 10 give "已领取:3/10".
		holder.tv_number.setText("已领取:" + model.getOpenNum() + "/"
				+ model.getTotalNum());

		return convertView;
	}

	/**
	 * Per-row cache of the text views found once when the row is inflated.
	 */
	static class Holder {
		TextView tv_time;
		TextView tv_username;
		TextView tv_money;
		TextView tv_number;
	}

	public List<VoMySendRedPacketListItem> getmList() {
		return mList;
	}

	/**
	 * Replacing the list does not redraw anything; notifyDataSetChanged must follow.
	 */
	public void setmList(List<VoMySendRedPacketListItem> mList) {
		this.mList = mList;
	}

}
