/*
 * Draws the same order rows as MyGiftAdapter but owns its own LinkedList, which starts empty and
 * is filled only through addItemLast and reset. Child views are looked up once per inflated row,
 * cached in a Holder, and attached with setTag. The mutators do not refresh the list view, so
 * callers must call notifyDataSetChanged.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.ChangeNote;
import com.elmetec.manager.TextManager;

import java.util.LinkedList;
import java.util.List;

public class MyGiftAdapter2 extends BaseAdapter {

	Context context ;
	LinkedList<ChangeNote> mInfos;
	
	public MyGiftAdapter2(Context context) {
		this.context = context;
		mInfos =  new LinkedList<ChangeNote>();
	}
	
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Created lazily from the parent's context on the first inflate and reused for every later
	 * row.
	 */
	private LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		// A new row is inflated and gets a fresh Holder, and a recycled row takes its Holder from
		// the tag. That cast holds only because every row this adapter receives back was made
		// here.
		if (convertView == null) {
			if (inflater==null) {
				inflater =LayoutInflater.from(parent.getContext());
			}
			convertView = inflater.inflate(R.layout.listitem_mygift, null);

			viewHolder = new Holder();
			  viewHolder.orderId = (TextView) convertView.findViewById(R.id.order_id);
			  viewHolder.orderName = (TextView) convertView.findViewById(R.id.order_name);
			  viewHolder.orderAddress = (TextView) convertView.findViewById(R.id.order_address);
			  viewHolder.orderMsg = (TextView) convertView.findViewById(R.id.order_msg);
			  viewHolder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			  viewHolder.orderResult = (TextView) convertView.findViewById(R.id.order_result);
			  viewHolder.realName = (TextView) convertView.findViewById(R.id.real_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		ChangeNote dj = mInfos.get(position);
		viewHolder.orderId.setText("兑换单号:" + dj.orderId);
		viewHolder.orderName.setText("兑换值："+ dj.csName);
		// Same rule as MyGiftAdapter: the real-name and account rows appear only for type 3 with
		// non-empty values, and every other case hides them so recycled rows are cleared.
		if (3 == dj.type) {
			if (null==dj.name||0 == dj.name.length()) {
				viewHolder.realName.setVisibility(View.GONE);
			} else {
				viewHolder.realName.setVisibility(View.VISIBLE);
				viewHolder.realName.setText("真实姓名:" + dj.name);
			}
		} else {
			viewHolder.realName.setVisibility(View.GONE);
		}
		if (3 == dj.type) {
			if (null==dj.address||0 == dj.address.length()) {
				viewHolder.orderAddress.setVisibility(View.GONE);
			} else {
				viewHolder.orderAddress.setVisibility(View.VISIBLE);
				viewHolder.orderAddress.setText("支付宝账号:" + dj.address);
			}
		} else {
			viewHolder.orderAddress.setVisibility(View.GONE);
		}
		// Reason row: it is hidden for a state of 1 or when the remark is empty.
		if (1 == dj.state|| dj.remark==null||0 == dj.remark.length()) {
			viewHolder.orderMsg.setVisibility(View.GONE);
		} else {
			viewHolder.orderMsg.setVisibility(View.VISIBLE);
			viewHolder.orderMsg.setText("原因:" + dj.remark);
		}
		// A state of 0 means in progress and 1 means done, and any other value shows the failure
		// label in red.
		if (0 == dj.state) {
			viewHolder.orderResult.setText(context.getResources().getString(R.string.toast_tv_converting));
			viewHolder.orderResult.setTextColor(context.getResources().getColor(R.color.blue_theme));
		} else if (1 == dj.state) {
			viewHolder.orderResult.setText(context.getResources().getString(R.string.toast_tv_converted));
			viewHolder.orderResult.setTextColor(context.getResources().getColor(R.color.order_color));
		} else {
			viewHolder.orderResult.setText(context.getResources().getString(R.string.toast_tv_convert_failure));
			viewHolder.orderResult.setTextColor(context.getResources().getColor(R.color.red));
		}
		viewHolder.orderTime.setText(TextManager.formatTime(context, dj.createTime));

		return convertView;
	}

	public void addItemLast(List<ChangeNote> datas) {
		mInfos.addAll(datas);
	}

	/**
	 * The elements of datas are copied into mInfos, so later changes to the datas list itself do
	 * not reach the adapter.
	 */
	public void reset(List<ChangeNote> datas) {
		mInfos.clear();
		mInfos.addAll(datas);
	}


    static class Holder {
		TextView orderId;
		TextView orderName;
		TextView orderAddress;
		TextView orderMsg;
		TextView orderTime;
		TextView orderResult;
		TextView realName;
    }
    
	/**
	 * An out-of-range position is ignored silently. After a removal the caller still has to call
	 * notifyDataSetChanged.
	 */
	public void removeByPosition(int position) {
		if (position < 0 || position >= mInfos.size()) {
			return;
		}
		mInfos.remove(position);
	}
}
