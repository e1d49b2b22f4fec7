/*
 * Backs a fans list that, when the user is not VIP, ends with one extra row asking them to buy
 * VIP. The VIP flag is read from UserManager when the adapter is built and can be changed with
 * setVip; getCount adds the prompt row only when that flag is false and the list is not empty.
 * getViewType marks the position equal to the data size as the prompt, and getView switches
 * between one pre-inflated prompt view and inflated fan rows. The prompt's button starts
 * VIPBuyActivity through launch.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.VIPBuyActivity;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.UserManager;

import java.util.List;

public class FansAdapter extends BaseAdapter {
	private List<Friend> mdata;
	private Context mContext;
	private LayoutInflater inflater;
	private static final int VIEW_TYPE_FANS = 0;
	private static final int VIEW_TYPE_NO_VIP_TIP = 1;
	private boolean isVip = false;
	/**
	 * Inflated once in the constructor and handed out for every prompt row; getView also makes it
	 * its own tag so it can be told apart from fan rows.
	 */
	private View noVipTip;
	private TextView btBuyVip;

	public FansAdapter(Context context, List<Friend> data) {
		this.mContext = context;
		this.mdata = data;
		noVipTip = View.inflate(context, R.layout.fans_list_no_vip, null);
		btBuyVip = (TextView) noVipTip.findViewById(R.id.bt_buy_vip_fans);
		btBuyVip.setOnClickListener(buyVipListener);
		isVip = UserManager.getInstance().isVip();
	}

	@Override
	public int getCount() {
		// Example: with 5 fans, VIP gives 5 rows and non-VIP gives 6, with index 5 as the prompt;
		// with 0 fans both give 0, so the prompt never shows alone.
		if (isVip) {
			return mdata.size();
		} else {
			return mdata.size() == 0 ? mdata.size() : mdata.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Gives null at the prompt position, since only indexes below the data size hold a Friend.
		if ((position >= 0 && position <= mdata.size())
				&& position < mdata.size()) {
			return mdata.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The prompt position equals the data size and still gets its position as id; only
		// positions outside 0..size give -1.
		if (position >= 0 && position <= mdata.size()) {
			return position;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Holder holder = null;
		switch (getViewType(position)) {
		case VIEW_TYPE_FANS:
			// A recycled prompt view can't serve as a fan row, so a new row is inflated when the
			// recycled view's tag is the prompt.
			if (convertView == null || convertView.getTag().equals(noVipTip)) {
				if (inflater == null) {
					this.inflater = LayoutInflater.from(mContext);
				}
				convertView = inflater.inflate(R.layout.fans_list_item, null);
				holder = new Holder();
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_fans_head);
				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_fans_name);
				holder.iv_vip = (LinearLayout) convertView
						.findViewById(R.id.iv_fans_vip_icon);
				convertView.setTag(holder);
			} else {
				// Otherwise the tag is the Holder stored when this row was inflated.
				holder = (Holder) convertView.getTag();
			}
			// 设置数据
			Friend f = mdata.get(position);
			// When the Friend or its userInfo is null, the row keeps whatever a recycled view last
			// showed.
			if (f != null) {
				User model = f.userInfo;
				if (model != null) {
					User.setUserInfo(holder.iv_head, holder.tv_username,
							holder.iv_vip, model.getHeadImg(),
							model.getIdentityType(), model.getNickName(),
							model.getIsVIP(), model.getLevel(),
							model.getBadgeList());
				}
			}
			break;
		case VIEW_TYPE_NO_VIP_TIP:
			// The same prompt instance comes back every time, whatever convertView was passed.
			convertView = noVipTip;
			convertView.setTag(noVipTip);
			break;
		}
		return convertView;
	}

	public int getViewType(int position) {
		// In VIP mode getCount never reaches the data size, so the prompt type only occurs when
		// not VIP.
		return position == mdata.size() ? VIEW_TYPE_NO_VIP_TIP : VIEW_TYPE_FANS;
	}

	public class Holder {
		public ImageView iv_head;
		public TextView tv_username;
		public LinearLayout iv_vip;
	}

	public void launch(Class<?> clazz) {
		Intent intent = new Intent(mContext, clazz);
		// setFlags replaces any flags already on the intent with this value.
		intent.setFlags(262144);
		mContext.startActivity(intent);
	}

	private View.OnClickListener buyVipListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			launch(VIPBuyActivity.class);
		}
	};

	public boolean isVip() {
		return isVip;
	}

	/**
	 * This changes the row count; notifyDataSetChanged is needed afterwards to add or drop the
	 * prompt row.
	 */
	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}

}
