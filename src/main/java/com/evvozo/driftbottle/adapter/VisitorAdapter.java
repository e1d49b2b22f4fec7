/*
 * Shows a list of Visitor entries, each with the visitor's avatar, name and level badges plus the
 * visit time formatted as month, day, hour and minute. The list is held by reference; setList
 * replaces it and addItemLast appends pages to it, and neither triggers a redraw.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.Visitor;

import java.text.SimpleDateFormat;
import java.util.List;

public class VisitorAdapter extends BaseAdapter {
	
	/**
	 * Shared formatter producing text like "03月15日 14:05"; SimpleDateFormat is not thread-safe, so
	 * it is used only from getView.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	private List<Visitor> list;
	private Context context;
	
	
	public VisitorAdapter(List<Visitor> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public List<Visitor> getList() {
		return list;
	}
	public void setList(List<Visitor> list){
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_visitor, null);
		}
		ImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_username = ViewHolder.get(convertView, R.id.tv_username);
		LinearLayout listitem_visitor_level = ViewHolder.get(convertView,
				R.id.listitem_visitor_level);

		Visitor model = list.get(position);
		// Every Visitor is expected to carry a userInfo here, since its getters are called without
		// a check.
		User userInfo = model.userInfo;
		User.setUserInfo(iv_head, tv_username, listitem_visitor_level, userInfo.getHeadImg(),
				String.valueOf(userInfo.getIdentityType()),userInfo.getNickName(),userInfo.getIsVIP(), userInfo.getLevel(),
				userInfo.getBadgeList());
		// Long.valueOf turns visitsTime into epoch milliseconds, which SimpleDateFormat.format
		// accepts as a Number.
		tv_time.setText(sdf.format(Long.valueOf(model.visitsTime)));
		return convertView;
	}

    public void addItemLast(List<Visitor> datas) {
        // Appends in place; the caller must notify the adapter for new rows to appear.
        list.addAll(datas);
    }
	
}
