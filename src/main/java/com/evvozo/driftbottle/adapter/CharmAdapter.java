/*
 * Grid adapter for store items. Items pile up through addItemLast, and each cell shows the
 * picture, name and price. Child views are fetched through ViewHolder, so each id is looked up
 * once per recycled cell.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.manager.ImageManager;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.StoreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 魅力商城的商品格子：图片、名称、价格
 */
public class CharmAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty and only grows. Nothing here calls notifyDataSetChanged, so callers must do it
	 * after adding items.
	 */
	private List<StoreModel> list = new ArrayList<StoreModel>();

	public CharmAdapter(Context context) {
		this.context = context;
	}

	public void addItemLast(List<StoreModel> datas) {
		// datas must not be null, since addAll would throw.
		list.addAll(datas);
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
		// Inflates only when no recycled cell is offered. Every field is then rewritten below, so
		// stale content never shows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.griditem_charm, null);
		}
		ImageView pic = ViewHolder.get(convertView, R.id.griditem_charm_pic);
		TextView name = ViewHolder.get(convertView, R.id.griditem_charm_name);
		TextView price = ViewHolder.get(convertView, R.id.griditem_charm_price);
		StoreModel m = list.get(position);
		ImageManager.display(m.getShortPic(), pic);
		name.setText(m.getCsName());
		// The int is converted to text because setText(int) would read the number as a resource
		// id.
		price.setText(String.valueOf(m.getPrice()));
		return convertView;
	}
}
