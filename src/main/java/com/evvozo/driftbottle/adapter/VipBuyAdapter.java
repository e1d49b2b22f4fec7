/*
 * Fills a VIP purchase list: one row per VipBuyModel, followed by two extra rows. The first extra
 * row shows VIP status text and the second shows the VIP introduction. Both are single views
 * inflated in the constructor and returned for every request of their position. Product rows show
 * icon, name, original price, colored discount text and a price button that reports its position
 * to VIPBuyActivity.onClickBuyButton. Prices arrive as integers in hundredths and are shown
 * without trailing ".0" when whole.
 */
package com.evvozo.driftbottle.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.VIPBuyActivity;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.elmetec.manager.ImageManager;

import java.util.List;

public class VipBuyAdapter extends BaseAdapter {

	/**
	 * Row kinds chosen by getViewType from the position relative to list.size().
	 */
	private static final int VIEW_TYPE_VIP_ITEM = 0;
	private static final int VIEW_TYPE_VIP_LAST_DAY = 1;
	private static final int VIEW_TYPE_VIP_INFO = 2;

	private List<VipBuyModel> list;

	private VIPBuyActivity context;

	/**
	 * The two extra rows are inflated once and reused; setVipInfo writes into tvVipLastDay inside
	 * vipLastDayView.
	 */
	private View vipIntroduceView;
	private View vipLastDayView;
	private SpannableString vipInfo;
	private TextView tvVipLastDay;

	public VipBuyAdapter(List<VipBuyModel> list, VIPBuyActivity context) {
		super();
		this.list = list;
		this.context = context;
		vipIntroduceView = LayoutInflater.from(context).inflate(R.layout.activity_vip_introduce, null);
		vipLastDayView = LayoutInflater.from(context).inflate(R.layout.vip_list_text, null);
		tvVipLastDay = (TextView) vipLastDayView.findViewById(R.id.tv_user_vip_info);
	}

	public int getCount() {
		// Two rows more than the data: position list.size() is the status row and list.size()+1 is
		// the introduction row.
		return list.size() + 2;
	}

	public Object getItem(int position) {
		// Positions of the two extra rows return null because they have no model.
		if (position >= 0 && position <= list.size()) {
			if (position < list.size()) {
				return list.get(position);
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		switch (getViewType(position)) {
		case VIEW_TYPE_VIP_ITEM:
			// The extra rows are tagged with themselves, so a recycled view carrying one of those
			// tags is replaced by a fresh item layout; a view tagged with a Holder is reused.
			if (convertView == null || convertView.getTag().equals(vipIntroduceView)
					|| convertView.getTag().equals(vipLastDayView)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.vip_buy_list_item, null);
				holder = new Holder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_vip_icon);
				holder.btPrice = (TextView) convertView.findViewById(R.id.bt_vip_price);
				holder.tvVipName = (TextView) convertView.findViewById(R.id.tv_vip_name);
				holder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_price);
				holder.tvDiscountInfo = (TextView) convertView.findViewById(R.id.tv_discount_info);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			VipBuyModel m = list.get(position);
			if (m != null) {
				ImageManager.display(m.getIcon(), holder.ivIcon);
				holder.tvVipName.setText(m.getName());
				holder.tvOldPrice.setText("原价" + getPrice(m.getPrice()));
				holder.tvDiscountInfo.setText(getDiscountInfoStr(m.getDisName()));
				holder.btPrice.setText("￥" + getPrice(m.getDisPrice()));
				// The listener passes the list position, which matches the model index because the
				// product rows come first.
				final int p = position;
				holder.btPrice.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						context.onClickBuyButton(p);
					}
				});
			}
			break;
		case VIEW_TYPE_VIP_LAST_DAY:
			// The same instance is always returned, so any text set through setVipInfo stays in
			// place.
			convertView = vipLastDayView;
			convertView.setTag(vipLastDayView);
			break;
		case VIEW_TYPE_VIP_INFO:
			convertView = vipIntroduceView;
			convertView.setTag(vipIntroduceView);
			break;
		}
		return convertView;
	}

	public SpannableString getDiscountInfoStr(String str) {
		SpannableString ss;
		if (str != null && !str.equals("")) {
			// Underscores become spaces and a trailing space is added, so "A_BC" displays as "A BC
			// ".
			String[] arr = str.split("_");
			String info = "";
			for (int i = 0; i < arr.length; i++) {
				info += arr[i] + " ";
			}
			ss = new SpannableString(info);
			ForegroundColorSpan colorOne = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text));
			// The first segment is gray; from its end up to the length of the source string is
			// red, which leaves the trailing space uncolored. For "A_BC", gray covers "A" and red
			// covers " BC".
			ss.setSpan(colorOne, 0, arr[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorTwe = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
			ss.setSpan(colorTwe, arr[0].length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			ss = new SpannableString("");
		}
		return ss;
	}

	public String getPrice(int p) {
		// If the value divides evenly by 100 the integer form is used: 1500 gives "15", while 1550
		// gives 15.5 and so "15.5".
		double d = p / 100.0;
		int i = p / 100;
		if (d == i) {
			return "" + i;
		} else {
			return "" + d;
		}
	}

	public int getViewType(int position) {
		// With three models, position 3 is the status row, position 4 the introduction, and
		// positions 0 to 2 are product items.
		return position == list.size() ? VIEW_TYPE_VIP_LAST_DAY : (position == (list.size() + 1) ? VIEW_TYPE_VIP_INFO
				: VIEW_TYPE_VIP_ITEM);
	};

	public class Holder {
		public TextView tvVipName;
		public TextView tvDiscountInfo;
		public TextView tvOldPrice;
		public TextView btPrice;
		public ImageView ivIcon;
	}

	public SpannableString getVipInfo() {
		return vipInfo;
	}

	public void setVipInfo(SpannableString vipInfo) {
		this.vipInfo = vipInfo;
		// Updates the shared status row directly, so the next time that row is shown it carries
		// the new text.
		tvVipLastDay.setText(vipInfo);
	}

	public List<VipBuyModel> getList() {
		return list;
	}

	public void setList(List<VipBuyModel> list) {
		this.list = list;
	}

}
