/*
 * List adapter for meeting records: each row shows the portrait, nickname, age and formatted time.
 * The list can be swapped through setmList and may be null, which shows an empty list.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;

import java.util.List;

/**
 * 缘分记录列表：头像、昵称、年龄、时间
 */
public class MeetingLogAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied. setmList swaps it without notifying, so callers refresh the
	 * view themselves.
	 */
	private List<VoMeetLoveInfo> mList;

	public MeetingLogAdapter(Context context, List<VoMeetLoveInfo> mList) {
		this.context = context;
		this.mList = mList;
	}

	public void setmList(List<VoMeetLoveInfo> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not reached while it is
		// null.
		return mList == null ? 0 : mList.size();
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_meeting_log, null);
		}
		ImageView head = ViewHolder.get(convertView, R.id.listitem_meeting_log_head);
		TextView name = ViewHolder.get(convertView, R.id.listitem_meeting_log_name);
		TextView age = ViewHolder.get(convertView, R.id.listitem_meeting_log_age);
		TextView time = ViewHolder.get(convertView, R.id.listitem_meeting_log_time);
		VoMeetLoveInfo info = mList.get(position);
		ImageManager.displayPortrait(info.getHeadImg(), head);
		name.setText(info.getNickName());
		// Converted to text because setText(int) would treat the age as a resource id.
		age.setText(String.valueOf(info.getAge()));
		// A null time sets an empty string rather than skipping the call. Otherwise a recycled row
		// would keep the previous row's time.
		time.setText(info.getLoveTime() == null ? "" : DateUtil.longToDateString(info.getLoveTime(), DateUtil.TIME_FORMAT));
		return convertView;
	}
}
