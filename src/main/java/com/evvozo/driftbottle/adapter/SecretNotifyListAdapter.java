/*
 * Feeds secret notifications to a list, with an optional extra row at the end. When showType is
 * SHOW_TYPE_UNREAD, getCount reports one slot past the data and getViewType maps that index to the
 * shared lastView, whose click calls onclickAllMsg on the owning activity. Every other row
 * inflates the notification layout, keeps its child views in a Holder stored as the tag, and fills
 * in avatar, name, reply, time and either a thumbnail or the text. Callers switch modes with
 * setShowType and replace the data with setMdata.
 */
package com.evvozo.driftbottle.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.SecretNotifyActivity;
import com.evvozo.driftbottle.model.SecertNotifyModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SmileUtils;
import com.elmetec.manager.TextManager;

import java.util.List;

public class SecretNotifyListAdapter extends BaseAdapter {
	/**
	 * SHOW_TYPE_UNREAD makes getCount add one row past the data for the lastView entry.
	 */
	public final static int SHOW_TYPE_ALL = 0;// 显示全部
	public final static int SHOW_TYPE_UNREAD = 1;// 显示未读

	private static final String TAG = SecretNotifyListAdapter.class
			.getSimpleName();
	private static final int VIEW_TYPE_SECRET = 0;
	private static final int VIEW_TYPE_MORE = 1;

	/** 显示样式 */
	private int showType = 0;

	/**
	 * Inflated once in the constructor and returned for the trailing row. getView sets it as its
	 * own tag, so a recycled view whose tag equals lastView is known to be that row.
	 */
	private View lastView;

	private SecretNotifyActivity mContext;
	private List<SecertNotifyModel> mdata;

	public SecretNotifyListAdapter(SecretNotifyActivity context,
			List<SecertNotifyModel> data2) {
		super();
		mContext = context;
		mdata = data2;

		lastView = LayoutInflater.from(mContext).inflate(
				R.layout.secret_notity_list_last_item, null);

		lastView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.onclickAllMsg();
			}
		});
	}

	@Override
	public int getCount() {
		// Example: 5 items in unread mode give a count of 6, and position 5 is the lastView row.
		if (showType == SHOW_TYPE_UNREAD)
			return (mdata.size() + 1);

		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Position size passes this check and then falls through to null, because the trailing row
		// has no data item.
		if (position < 0 || position > mdata.size())
			return null;

		if (position < mdata.size()) {
			return mdata.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		int itemViewType = getViewType(position);

		switch (itemViewType) {
		case VIEW_TYPE_SECRET:
			// A recycled view that is the lastView row cannot be reused as a notification row, so
			// a fresh layout and Holder are built for it.
			if (convertView == null || convertView.getTag().equals(lastView)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.secret_notify_list_item, null);
				holder = new Holder();
				holder.ivhead = (ImageView) convertView
						.findViewById(R.id.secret_notify_head);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.secret_notify_user_name);
				holder.tvRecontent = (TextView) convertView
						.findViewById(R.id.secret_notify_user_recontent);
				holder.tvtime = (TextView) convertView
						.findViewById(R.id.secret_notify_user_time);
				holder.tvcontent = (TextView) convertView
						.findViewById(R.id.tv_secret_txt);
				holder.ivShortPic = (ImageView) convertView
						.findViewById(R.id.iv_secret_image);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			SecertNotifyModel data = mdata.get(position);

			if (data != null) {
				// An isSecret value of "1" hides the sender: a fixed drawable portrait and the
				// anonymity string replace the head image and nickname.
				if (data.getIsSecret() != null
						&& data.getIsSecret().equals("1")) {
					final String prefix = "drawable://";
					if (User.isBoy(data.getIdentityType())) {
						ImageManager.displayPortrait(prefix + "2130838408",
								holder.ivhead);
					} else {
						ImageManager.displayPortrait(prefix + "2130838408",
								holder.ivhead);
					}

					holder.tvName.setText(mContext.getResources()
							.getString(R.string.sectet_anonymity));

				} else {
					ImageManager.displayPortrait(data.getHeadImg(),
							holder.ivhead);
					holder.tvName.setText(data.getNickName());
				}

				/** 支持 */
				if (data.getAction().equals("1000")) {
					Drawable rightDrawable = mContext.getResources()
							.getDrawable(R.drawable.support_small_ani);
					rightDrawable.setBounds(0, 0,
							rightDrawable.getMinimumWidth(),
							rightDrawable.getMinimumHeight());
					holder.tvRecontent.setText("");
					holder.tvRecontent.setCompoundDrawables(null, null,
							rightDrawable, null);
				}
				else {
					// Clears a support icon that a recycled row may still carry.
					holder.tvRecontent.setCompoundDrawables(null, null, null,
							null);
					holder.tvRecontent.setText(SmileUtils.getSmiledText(
							mContext, data.getReContent()),
							TextView.BufferType.SPANNABLE);
				}
				holder.tvtime.setText(TextManager.formatTime(mContext,
						data.getCreateTime()));
				holder.tvcontent.setText(data.getContent());
				// A non-empty short picture replaces the text. INVISIBLE keeps the hidden view's
				// space, so the row height stays the same.
				if (data.getShortPic() != null
						&& !data.getShortPic().equals("")) {
					ImageManager.display5Radius(data.getShortPic(),
							holder.ivShortPic);
					holder.ivShortPic.setVisibility(View.VISIBLE);
					holder.tvcontent.setVisibility(View.INVISIBLE);
				} else {
					holder.ivShortPic.setVisibility(View.INVISIBLE);
					holder.tvcontent.setVisibility(View.VISIBLE);
				}
			}

			break;
		case VIEW_TYPE_MORE:
			convertView = lastView;
			convertView.setTag(lastView);
			break;
		}

		return convertView;
	}

	/**
	 * @return 0：通知条目，1：显示为更多
	 */
	public int getViewType(int position) {
		// Only the index equal to the data size is the trailing row. In SHOW_TYPE_ALL, getCount
		// never reaches that index.
		return (position == mdata.size()) ? VIEW_TYPE_MORE : VIEW_TYPE_SECRET;
	}

	/**
	 * Caches the child views of one notification row so recycling skips findViewById.
	 */
	public class Holder {
		/** 头像 */
		public ImageView ivhead;
		public TextView tvName;
		/** 回复内容 */
		public TextView tvRecontent;
		/** 时间 */
		public TextView tvtime;
		/** 内容 */
		public TextView tvcontent;
		/** 图片 */
		public ImageView ivShortPic;
	}

	public List<SecertNotifyModel> getMdata() {
		return mdata;
	}

	/**
	 * Swaps the list reference that every count and lookup reads.
	 */
	public void setMdata(List<SecertNotifyModel> mdata) {
		this.mdata = mdata;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
