/*
 * Shows order records (ChangeNote) as list rows, editing a caller-supplied list in place. addData
 * merges a fetched page by replacing, inserting or dropping entries, while remove and getId work
 * on the same list. No mutator calls notifyDataSetChanged, so callers must. getView chooses which
 * detail rows appear from each note's type and state.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.ChangeNote;
import com.elmetec.manager.TextManager;

import java.util.ArrayList;
import java.util.List;

public class MyGiftAdapter extends BaseAdapter {

	private Context context;
	private List<ChangeNote> list;
	
	public MyGiftAdapter(List<ChangeNote> list, Context context) {
		this.context = context;
		this.list = list;
	}
	
	public List<ChangeNote> getList() {
		return list;
	}
	
	/**
	 * A location of 0 inserts new notes at the head, and any other value appends them. Unlike the
	 * bottle adapter, no id ordering check filters them.
	 */
	public boolean addData(List<ChangeNote> list, int location) {
		boolean bln = false;
		if (list != null && list.size() != 0) {
			List<ChangeNote> addList = new ArrayList<ChangeNote>();
			List<ChangeNote> deleteList = new ArrayList<ChangeNote>();
			
			for (ChangeNote info : list) {
				// Notes with a state of 3 are collected and removed from the list after the
				// additions.
				if (info.state == 3) { // 不显示，因此要先删除列表中的该数据
					deleteList.add(info);
				} else {
					int index = this.list.indexOf(info);
					if (index != -1) {
						// The matched note, found by ChangeNote equality, is replaced in place,
						// and bln is true when the replaced element was non-null.
						if (this.list.set(index, info) != null) {
							bln = true;
						}else{
							bln = false;
						}
					} else {
						addList.add(info);
					}
				}
			}
			if (!addList.isEmpty()) {
				if (location == 0) {
					bln = this.list.addAll(0, addList);
				} else {
					bln = this.list.addAll(addList);
				}
			}
			if (!deleteList.isEmpty()) {
				// As in the bottle adapter, the returned flag comes from the last operation that
				// ran: removeAll, else addAll, else the last set.
				bln = this.list.removeAll(deleteList);
			}
		}
		return bln;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_mygift, null);
		}
		TextView orderId = ViewHolder.get(convertView, R.id.order_id);
		TextView orderName = ViewHolder.get(convertView, R.id.order_name);
		TextView orderAddress = ViewHolder.get(convertView, R.id.order_address);
		TextView orderMsg = ViewHolder.get(convertView, R.id.order_msg);
		TextView orderTime = ViewHolder.get(convertView, R.id.order_time);
		TextView orderResult = ViewHolder.get(convertView, R.id.order_result);
		TextView realName = ViewHolder.get(convertView, R.id.real_name);
		
		ChangeNote dj = list.get(position);
		orderId.setText("兑换单号:" + dj.orderId);
		orderName.setText("兑换值："+ dj.csName);
		// Only type 3 reveals the real-name row, and the account row below, and only when the
		// field is non-empty. Both rows are hidden in every other case because recycled rows may
		// still show them.
		if (dj.type == 3) {
			if (dj.name == null || dj.name.length() == 0) {
				realName.setVisibility(View.GONE);
			} else {
				realName.setVisibility(View.VISIBLE);
				realName.setText("真实姓名:" + dj.name);
			}
		} else {
			realName.setVisibility(View.GONE);
		}
		if (dj.type == 3) {
			if (dj.address == null || dj.address.length() == 0) {
				orderAddress.setVisibility(View.GONE);
			} else {
				orderAddress.setVisibility(View.VISIBLE);
				orderAddress.setText("支付宝账号:" + dj.address);
			}
		} else {
			orderAddress.setVisibility(View.GONE);
		}
		// The reason row is hidden for a state of 1 even when a remark exists.
		if (1 == dj.state || dj.remark == null || dj.remark.length() == 0) {
			orderMsg.setVisibility(View.GONE);
		} else {
			orderMsg.setVisibility(View.VISIBLE);
			orderMsg.setText("原因:" + dj.remark);
		}
		// A state of 0 or 1 selects its own label and colour, and any other value falls to the
		// failure label in red.
		if (dj.state == 0) {
			orderResult.setText(context.getResources().getString(R.string.toast_tv_converting));
			orderResult.setTextColor(context.getResources().getColor(
							R.color.blue_theme));
		} else if (dj.state == 1) {
			orderResult.setText(context.getResources().getString(R.string.toast_tv_converted));
			orderResult.setTextColor(context.getResources().getColor(
							R.color.order_color));
		} else {
			orderResult.setText(context.getResources().getString(R.string.toast_tv_convert_failure));
			orderResult.setTextColor(context.getResources().getColor(
					R.color.red));
		}
		orderTime.setText(TextManager.formatTime(context, dj.createTime));
		return convertView;
	}

	/**
	 * Appends without refreshing, so the caller must call notifyDataSetChanged.
	 */
	public void addItemLast(List<ChangeNote> datas) {
		list.addAll(datas);
	}

	public void reset(List<ChangeNote> datas) {
		list.clear();
		list.addAll(datas);
	}

	/**
	 * A probe note holding only orderId is removed via List.remove. It matches only where
	 * ChangeNote's equality treats the probe as equal to a stored note. An empty id or an empty
	 * list returns false.
	 */
	public boolean remove(String orderId) {
		boolean bln = false;
		if (!TextUtils.isEmpty(orderId) && list != null && !list.isEmpty()) {
			ChangeNote info = new ChangeNote();
			info.orderId = orderId;
			bln = list.remove(info);
		}
		return bln;
	}

	/**
	 * Returns the first note's changeId for a type of 0 and the last note's for any other value,
	 * or "0" when the list is null or empty.
	 */
	public String getId(int type) {
		String notifyId = "0";
		if (list != null && getCount() != 0) {
			if (type == 0) {
				notifyId = list.get(0).changeId;
			} else {
				notifyId = list.get(getCount() - 1).changeId;
			}
		}
		return notifyId;
	}
	
}
