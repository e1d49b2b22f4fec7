/*
 * Backs a list of redemption entries: each non-null Charm becomes a row showing its gift count and
 * a price button, and each null entry stands for the footer. The constructor builds that footer
 * once, adding one gray text line per Charm that has a nonzero charm or gift count, then a fixed
 * closing line saying redeemed money arrives in three working days. getItemViewType picks between
 * the two row kinds, and getView inflates a row layout or reuses the prebuilt footer, then binds
 * Charm fields only for normal rows. Tapping an enabled price passes the Charm's need count, id,
 * price and name to the hosting activity when it is an MlscActivity.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MlscActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.ViewHolder;

import java.util.ArrayList;

/**
 * 新版的金额说明适配器
 */
public class NewCharmAdapter extends BaseAdapter {

	/**
	 * 底部说明布局的类型 (赠送说明布局)
	 */
	private static final int VIEW_TYPE_FOOTER = 0;

	/**
	 * 普通item的类型 (中间具体说明区域)
	 */
	private static final int VIEW_TYPE_NOR = 1;

	/**
	 * 列表数据
	 */
	private ArrayList<Charm> list;

	private Context context;

	/**
	 * The one footer view built in the constructor; every null entry in the list is drawn with
	 * this same instance.
	 */
	private View footerView;

	/**
	 * 资源文件
	 */
	private Resources rs;

	public NewCharmAdapter(ArrayList<Charm> list, Context context) {
		this.context = context;
		this.list = list;

		rs = context.getResources();
		footerView = View.inflate(context, R.layout.footer_new_charm, null);
		LinearLayout mRoot = (LinearLayout) footerView
				.findViewById(R.id.footer_new_charm_content_root);

		// Iterates the list passed in, so the list must be non-null here, as getCount also
		// requires.
		for (Charm charm : list) {
			// Null entries, and entries with both charm and totalGiftNum at zero, add no help
			// line; for example, a Charm with charm 0 and totalGiftNum 3 still gets one.
			if (charm == null
					|| (charm.charm == 0 && charm.totalGiftNum == 0)) {
				continue;
			}

			TextView tv = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, rs.getDimensionPixelSize(R.dimen.dimen4), 0, 0);
			tv.setLayoutParams(params);
			tv.setTextColor(rs.getColor(R.color.gray_text));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					rs.getDimensionPixelSize(R.dimen.text_size_14));
			// Fills the gift_help format with the name, need count and money, in that order, so
			// the string resource must take three string arguments.
			String s = String.format(rs.getString(R.string.gift_help),
					charm.charmName, String.valueOf(charm.needNum),
					String.valueOf(charm.money));
			tv.setText(s);
			mRoot.addView(tv);
		}

		// This closing line is always added after the per-charm lines, so the footer has at least
		// this line even when every entry is skipped.
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, rs.getDimensionPixelSize(R.dimen.dimen4), 0, 0);
		tv.setLayoutParams(params);
		tv.setTextColor(rs.getColor(R.color.gray_text));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				rs.getDimensionPixelSize(R.dimen.text_size_14));
		tv.setText("兑换金额需三个工作日到账");
		mRoot.addView(tv);
	}

	@Override
	public int getCount() {

		// Null entries are counted too, since they are the footer rows.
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

	// 返回两种布局. 展示goods的和 只展示文字的
	@Override
	public int getViewTypeCount() {
		// Must match the two type constants, 0 and 1, because ListView needs every type below this
		// count.
		return 2;
	}

	/**
	 * @param position
	 * @return 如果该Charm为null则返回VIEW_TYPE_FOOTER,否则返回VIEW_TYPE_NOR
	 */
	@Override
	public int getItemViewType(int position) {
		Charm charm = list.get(position);
		// A null entry marks the footer position; any other entry is a normal row.
		return charm == null ? VIEW_TYPE_FOOTER : VIEW_TYPE_NOR;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		int type = getItemViewType(position);
		// ListView hands back a recycled view only for the same view type, so a reused footer
		// stays the footer and a reused row keeps the listitem_new_charm layout.
		if (convertView == null) {
			switch (type) {
			case VIEW_TYPE_NOR:
				convertView = View
						.inflate(context, R.layout.listitem_new_charm, null);
				break;
			case VIEW_TYPE_FOOTER:
				convertView = footerView;
				break;
			default:
				break;
			}
		}

		// Footer rows need no binding because their text was fixed in the constructor.
		if (VIEW_TYPE_NOR == type) {
			final Charm charm = list.get(position);
			TextView listitem_new_charm_total = ViewHolder.get(convertView,
					R.id.listitem_new_charm_total);
			TextView listitem_new_charm_num = ViewHolder.get(convertView,
					R.id.listitem_new_charm_num);
			TextView listitem_new_charm_price = ViewHolder.get(convertView,
					R.id.listitem_new_charm_price);
			View listitem_new_charm_line = ViewHolder.get(convertView,
					R.id.listitem_new_charm_line);

			// The null checks let the row layout leave out any of these views without a crash.
			if (listitem_new_charm_num != null) {

				listitem_new_charm_num.setText(charm.charmName + "礼物数：");
			}
			final int totalGiftNum = charm.totalGiftNum;
			int needNum = charm.needNum;

			if (listitem_new_charm_total != null) {

				listitem_new_charm_total.setText(String.valueOf(totalGiftNum));
			}

			if (listitem_new_charm_price != null) {

				// 礼物数达到兑换所需数量才可点击
				if (totalGiftNum >= needNum) {
					// Equal counts are enough: totalGiftNum 5 with needNum 5 enables the price,
					// while 4 disables it, and a disabled view does not fire the click listener
					// set below.
					listitem_new_charm_price.setEnabled(true);
				} else {
					listitem_new_charm_price.setEnabled(false);
				}
				listitem_new_charm_price.setText(charm.money + "元");
				// A new listener replaces the one from the previous binding, so a recycled row
				// always acts on this position's Charm.
				listitem_new_charm_price.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Outside an MlscActivity the tap does nothing.
						if (context instanceof MlscActivity) {
							((MlscActivity) context).giftOnclick(charm.needNum, 3,
									String.valueOf(charm.charmId), "", 2, charm.money + "元", "个" + charm.charmName);
						}
					}
				});
			}

			if (listitem_new_charm_line != null) {

				// The divider is hidden only when this row is at the last position of the whole
				// list, footer entries included, so a row followed by a footer keeps its line.
				listitem_new_charm_line
				.setVisibility(position == getCount() - 1 ? View.GONE
						: View.VISIBLE);
			}
		}
		return convertView;
	}
}
