/*
 * Renders a ranking list of GiftTop entries with each user's portrait, name, badges, gift amount
 * and a rank marker. getHeaderRecordId and getFooterRecordId expose the two ends of the list for
 * paging, and addFooter appends the next page to the same list. Tapping a row opens that user's
 * space.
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
import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.fragment2.GiftBBSTopFragment;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;

import java.util.List;

public class GiftBBSTopAdapter extends BaseAdapter {

	private List<GiftTop> list;
	private Context context;

	public GiftBBSTopAdapter(List<GiftTop> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}
	
	/**
	 * 得到首个对象的id
	 */
	public int getHeaderRecordId() {
		// Both id getters return 0 when the list is empty.
		int id = 0;
		if (list != null && !list.isEmpty()) {
			id = list.get(0).recordId;
		}
		return id;
	}

	/**
	 * 得到末尾对象的id
	 */
	public int getFooterRecordId() {
		int id = 0;
		if (list != null && !list.isEmpty()) {
			id = list.get(getCount() - 1).recordId;
		}
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_top, null);
		}

		ImageView mPortrait = ViewHolder.get(convertView,
				R.id.listitem_top_portrait);
		TextView mUsername = ViewHolder.get(convertView,
				R.id.listitem_top_username);
		LinearLayout mBadge = ViewHolder.get(convertView,
                R.id.listitem_top_badge);
		TextView mPosition = ViewHolder.get(convertView,
				R.id.listitem_top_position);

		GiftTop obj = (GiftTop) getItem(position);
		final User userInfo = obj.userInfo;
		// 设置数据
		if(userInfo != null){
		    User.setUserInfo(mPortrait, mUsername, mBadge, userInfo.getHeadImg(),
                    userInfo.getIdentityType(), userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList(), 
                    GiftBBSTopFragment.class.getSimpleName(), 
                    GiftBBSTopFragment.class.getSimpleName(), 
                    obj.giftMoney);
		}
		
		// 根据不同位置显示来来
		if (position < 3) {
			// The top three positions get a medal drawable and empty text; later ones show the
			// 1-based rank, e.g. position 3 shows "4". Text and background are set in both
			// branches so a recycled row does not keep the other style.
			switch (position) {
			case 0:
				mPosition.setBackgroundResource(R.drawable.badge_gift_1);
				break;
			case 1:
				mPosition.setBackgroundResource(R.drawable.badge_gift_2);
				break;
			case 2:
				mPosition.setBackgroundResource(R.drawable.badge_gift_3);
				break;
			}
			mPosition.setText("");
		} else {
			mPosition.setBackgroundResource(R.drawable.bg_top_list_item);
			mPosition.setText(String.valueOf(position + 1));
		}

		// A new listener is set on every bind and captures this row's userInfo; it does nothing
		// when that is null.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userInfo != null) {
					SkipManager.goVzone(context, userInfo.getUserId());
				}
			}
		});
		return convertView;
	}

	/**
	 * 加载footer
	 */
	public boolean addFooter(List<GiftTop> list) {
		boolean result = false;
		// Appends the page in order to the end of the list; returns false when the adapter's list
		// is null.
		if (this.list != null) {
			result = this.list.addAll(list);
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

}
