/*
 * Binds GiftsModel items as cells showing picture, name, price, charm, a new marker and a VIP
 * marker. getView also sets spacing padding from each cell's position.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.GiftsModel;
import com.elmetec.manager.ImageManager;

import java.util.List;

public class LwscAdapter extends BaseAdapter {

	private List<GiftsModel> list;
	private Context context;

	public LwscAdapter(List<GiftsModel> list, Context context) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_lwsc, null);
		}
		ImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_mz = ViewHolder.get(convertView, R.id.tv_mz);
		TextView tv_jg = ViewHolder.get(convertView, R.id.tv_jg);
		TextView tv_charm = ViewHolder.get(convertView, R.id.tv_charm);
		ImageView iv_new_icon = ViewHolder.get(convertView, R.id.iv_head_new_incon);
		ImageView listitem_lwsc_vip = ViewHolder.get(convertView, R.id.listitem_lwsc_vip);
		// 设置间距
		int t = position;
		// Positions 0 to 3 give t / 4 == 0 and get 10 px top padding; e.g. position 5 gives 5 / 4
		// = 1 and gets 10 px bottom padding instead. Padding is set on every bind so a recycled
		// cell does not keep the other setting.
		if (t / 4 == 0) {
			convertView.setPadding(0, 10, 0, 0);
		} else {
			if (getCount() / 4 + getCount() % 4 == 0) {
			}
			if (t >= 0) {
				convertView.setPadding(0, 0, 0, 10);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}
		}

		GiftsModel dj = list.get(position);
		ImageManager.display(dj.getShortPic(), iv_head);
		tv_mz.setText(dj.getGiftName());
		tv_jg.setText(dj.getPrice() + "扇贝");
		tv_charm.setText("魅力 +" + dj.getCharm());
		// The new marker shows only when getIsNew equals the string "1"; a null value compares as
		// not equal.
		if (TextUtils.equals(String.valueOf(1), dj.getIsNew())) {
			iv_new_icon.setVisibility(View.VISIBLE);
		} else {
			iv_new_icon.setVisibility(View.GONE);
		}
		
		// The VIP marker shows only when giftType is 1.
		listitem_lwsc_vip.setVisibility((dj.giftType == 1 ? View.VISIBLE : View.GONE));
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GiftsModel getItem(int arg0) {
		// An index past the end gives null instead of throwing.
		return arg0 < list.size() ? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
