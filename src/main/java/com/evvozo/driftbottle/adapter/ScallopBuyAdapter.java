/*
 * Backs the scallop purchase list in RechargeActivity, with one row per VipBuyModel package plus
 * one extra last row showing the scallop balance. getViewType picks the row kind by position.
 * getView either binds a package row, whose price button calls back into the activity, or returns
 * the single balance view built in the constructor. setLastScallopNum and noLogin write that
 * balance view's text directly, and setLastScallopNum also stores the number through the app's
 * SpUtil.
 */
package com.evvozo.driftbottle.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.RechargeActivity;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.elmetec.manager.ImageManager;

import java.util.List;

public class ScallopBuyAdapter extends BaseAdapter {

	/**
	 * Typed as RechargeActivity rather than a plain Context so buy clicks can call
	 * onClickBuyButton.
	 */
	private RechargeActivity context;
	private List<VipBuyModel> list;
	private static final int VIEW_TYPE_SCALLOP_ITEM = 0;
	private static final int VIEW_TYPE_SCALLOP_NUM = 1;
	private View vipScallopLastNumView;
	private TextView tvScallopLastNum;

	/** 最新的扇贝数量 */
	private int lastScallopNum = 0;

	public ScallopBuyAdapter(List<VipBuyModel> list, RechargeActivity context) {
		super();
		this.list = list;
		this.context = context;
		// Inflated once; the same instance is returned for the balance row on every getView call.
		vipScallopLastNumView = View.inflate(context,
				R.layout.scallop_list_text, null);
		tvScallopLastNum = (TextView) vipScallopLastNumView
				.findViewById(R.id.tv_last_scallop_num);
	}

	
	
	@Override
	public int getCount() {
		// One more than the package count for the trailing balance row, so an empty list still
		// shows the balance.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position <= list.size()) {
			if (position < list.size()) {
				return list.get(position);
			}
		}
		// The balance row and any out-of-range position have no model.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		switch (getViewType(position)) {
		case VIEW_TYPE_SCALLOP_ITEM:

			Holder holder = null;
			if (null == convertView
					|| convertView.getTag().equals(vipScallopLastNumView)) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.buy_scallop_list_item, null);
				holder = new Holder();
				holder.ivScallopIcon = (ImageView) convertView
						.findViewById(R.id.iv_scallop_icon);
				holder.btScallopPrice = (TextView) convertView
						.findViewById(R.id.bt_scallop_price);
				holder.tvScallopName = (TextView) convertView
						.findViewById(R.id.tv_scallop_name);
				holder.tvDiscountInfo = (TextView) convertView
						.findViewById(R.id.tv_scallop_discount_info);
				holder.tvOldPrice = (TextView) convertView
						.findViewById(R.id.tv_scallop_old_price);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			VipBuyModel model = list.get(position);
			if (model != null) {
				final int index = position;
				ImageManager.display(model.getIcon(), holder.ivScallopIcon);
				holder.tvScallopName.setText(model.getName());
				holder.tvOldPrice.setText("");
				holder.tvDiscountInfo.setText(getDiscountInfoStr(model
						.getDisName()));
				holder.btScallopPrice.setText(
						"￥" + getPrice(model.getDisPrice()));

				// Set again on each bind so a recycled row buys the package at its current
				// position.
				holder.btScallopPrice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.onClickBuyButton(index);
					}
				});
			}

			break;

		case VIEW_TYPE_SCALLOP_NUM:
			convertView = vipScallopLastNumView;
			// Tagging the view with itself lets the package branch recognize it when it comes back
			// recycled.
			convertView.setTag(vipScallopLastNumView);
			break;
		}

		return convertView;
	}

	public SpannableString getDiscountInfoStr(String disName) {
		SpannableString spanString = null;
		// 以 _ 分隔，第一段灰色，其余红色
		if (disName != null && !disName.equals("")) {
			// Underscores become spaces, so offsets in the new string match those in disName:
			// "a_bc" becomes "a bc ", gray covers 0 to 1 ("a") and red covers 1 to 4 (" bc"),
			// leaving the trailing space uncolored.
			String[] array = disName.split("_");
			String newStr = "";
			for (int i = 0; i < array.length; i++) {
				newStr = newStr + array[i] + " ";
			}
			spanString = new SpannableString(newStr);

			ForegroundColorSpan colorOne = new ForegroundColorSpan(context
					.getResources().getColor(R.color.gray_text));
			spanString.setSpan(colorOne, 0, array[0].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan colorTwe = new ForegroundColorSpan(context
					.getResources().getColor(R.color.red));
			spanString.setSpan(colorTwe, array[0].length(), disName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Null or empty input yields an empty span, which clears the view.
			spanString = new SpannableString("");
		}
		return spanString;
	}

	/**
	 * The price arrives in fen, and whole yuan print without decimals: 1500 gives "15", while 1550
	 * gives "15.5".
	 */
	public String getPrice(int priceInFen) {
		double yuan = (priceInFen / 100d);
		int wholeyuan = priceInFen / 100;
		if (yuan == wholeyuan) {
			return "" + wholeyuan;
		} else {
			return "" + yuan;
		}
	}

	public int getViewType(int position) {
		// Only the index just past the last package is the balance row.
		if (position == list.size()) {
			return VIEW_TYPE_SCALLOP_NUM;
		} else {
			return VIEW_TYPE_SCALLOP_ITEM;
		}
	}

	public class Holder {
		public ImageView ivScallopIcon;
		public TextView tvScallopName;
		public TextView btScallopPrice;
		public TextView tvDiscountInfo;
		public TextView tvOldPrice;
	}

	public List<VipBuyModel> getList() {
		return list;
	}

	public void setList(List<VipBuyModel> list) {
		this.list = list;
	}

	public int getLastScallopNum() {
		return lastScallopNum;
	}

	public void setLastScallopNum(int lastScallopNum) {
		this.lastScallopNum = lastScallopNum;
		String text = "还剩:" + lastScallopNum + "扇贝";
		SpannableString spanString = new SpannableString(text);

		ForegroundColorSpan colorOne = new ForegroundColorSpan(context
				.getResources().getColor(R.color.gray_text));
		// The first three characters are the prefix "还剩:" and are gray; the number and unit after
		// it are blue, e.g. 20 gives "还剩:20扇贝".
		spanString.setSpan(colorOne, 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorTwe = new ForegroundColorSpan(context
				.getResources().getColor(R.color.blue_pre));
		spanString.setSpan(colorTwe, 3, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvScallopLastNum.setText(spanString);
		MyApplication.getApp().getSpUtil().setMyMoney(lastScallopNum);
	}

	/**
	 * 提示用户没登陆
	 */
	public void noLogin() {
		// Replaces only the balance text; lastScallopNum keeps its previous value.
		tvScallopLastNum.setText("亲：你还没登录");

	}
}
