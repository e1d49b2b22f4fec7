/*
 * Single-choice list of report reasons. setSelPosition stores the index and sets each Report's
 * checked flag so that only that row is marked. getView shows the check mark from the flag, not
 * from selPosition.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Report;
import com.evvozo.driftbottle.entity.ViewHolder;

import java.util.List;

/**
 * 举报原因列表，单选：选中的一行显示勾
 */
public class ReportAdapter extends BaseAdapter {

	private Context context;
	private List<Report> list;
	/** -1: nothing chosen yet */
	private int selPosition = -1;

	public ReportAdapter(Context context, List<Report> list) {
		this.context = context;
		this.list = list;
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

	public int getSelPosition() {
		return selPosition;
	}

	/**
	 * For example, setSelPosition(2) on four reasons sets checked to false, false, true, false. An
	 * index of -1 or one out of range clears every flag. It does not notify, so the caller
	 * refreshes the list.
	 */
	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).checked = i == selPosition;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_report, null);
		}
		TextView tv = ViewHolder.get(convertView, R.id.listitem_report_tv);
		ImageView check = ViewHolder.get(convertView, R.id.listitem_report_check);
		Report r = list.get(position);
		tv.setText(r.text);
		// INVISIBLE rather than GONE keeps the check mark's space, so the reason text does not
		// shift when the choice changes.
		check.setVisibility(r.checked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
