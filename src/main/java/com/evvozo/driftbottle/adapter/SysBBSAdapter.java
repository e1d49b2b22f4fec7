/*
 * Shows system bulletins in a list, one row each with title, formatted time and content. After the
 * row is laid out, a separate hint view appears when the content reaches three lines.
 * addDataToFooter appends a further page of bulletins to the same backing list.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.SysBBS;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.elmetec.manager.TextManager;

import java.util.List;

public class SysBBSAdapter extends BaseAdapter {

	private List<SysBBS> list;
	private Context context;

	public SysBBSAdapter(List<SysBBS> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * Appends only when both lists exist and the new data is non-empty, otherwise it returns
	 * false. It does not call notifyDataSetChanged.
	 */
	public boolean addDataToFooter(List<SysBBS> data) {
		boolean result = false;
		if (list != null && data != null && !data.isEmpty()) {
			result = list.addAll(data);
		}
		return result;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_sysbbs, null);
		}
		
		final TextView listitem_sysbbs_title = (TextView) ViewHolder.get(convertView, R.id.listitem_sysbbs_title);
		final TextView listitem_sysbbs_point = (TextView) ViewHolder.get(convertView, R.id.listitem_sysbbs_point);
		TextView listitem_sysbbs_time = (TextView) ViewHolder.get(convertView, R.id.listitem_sysbbs_time);
		final TextView listitem_sysbbs_content = (TextView) ViewHolder.get(convertView, R.id.listitem_sysbbs_content);
		TextView listitem_sysbbs_detailed = (TextView) ViewHolder.get(convertView, R.id.listitem_sysbbs_detailed);
		
		SysBBS sysbbs = (SysBBS) getItem(position);
		listitem_sysbbs_title.setText(sysbbs.title);
		listitem_sysbbs_time.setText(TextManager.formatTime(context, sysbbs.createTime));
		listitem_sysbbs_content.setText(sysbbs.content);
		
		// 内容达到3行时显示省略提示
		listitem_sysbbs_content.post(new Runnable() {
			
			@Override
			public void run() {
				if(listitem_sysbbs_content.getLineCount() >= 3){
					listitem_sysbbs_point.setVisibility(View.VISIBLE);
				}else{
					listitem_sysbbs_point.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

}
