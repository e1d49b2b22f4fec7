/*
 * Shows red-packet notifications in a list and keeps that list in step with batches the caller
 * fetches. addData merges a batch into the held list: entries with state 1 are removed, entries
 * already present by equals are replaced in place, and new ones go to the front or the back
 * depending on location. getLastNotifyId returns the msgId at the matching end so the caller can
 * page from it. getView builds a name line and a content line from the notification's user, its
 * bottle and the amount, choosing the wording first by the bottle's redType and then by the
 * notification type. getList and getListNotify return the same list object that addData and
 * delNotify change.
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
import com.evvozo.driftbottle.entity.RedBottleNotify;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包通知的适配器
 */
public class NotifyAdapter extends BaseAdapter {

	/**
	 * 数据实体
	 */
	private List<RedBottleNotify> list;

	public List<RedBottleNotify> getList() {
		return list;
	}

	private Context context;
	/**
	 * 当前登录用户
	 */
	private User mySelf;

	public NotifyAdapter(List<RedBottleNotify> list, Context context) {
		this.list = list;
		this.context = context;
		// The current user is read once here, and getView compares senders against this stored
		// value.
		mySelf = UserManager.getInstance(context).getCurrentUser();
	}

	/**
	 * 得到最后一条的Id 获取历史的红包数据需要使用
	 * 
	 * @param location
	 *            0为第一条，其他为最后一条
	 */
	public String getLastNotifyId(int location) {
		// "0" is returned when there is nothing to page from, whether the list is null or empty.
		String lastId = "0";
		if (list == null || getCount() == 0) {
			return lastId;
		}
		// Location 0 means the head of the list; any other value, negative included, means the
		// tail, matching where addData puts new items.
		if (location == 0) {
			lastId = list.get(0).msgId;
		} else {
			lastId = list.get(getCount() - 1).msgId;
		}
		return lastId;
	}

	/**
	 * The parameter shadows the field, so this.list is the adapter's data and list is the incoming
	 * batch.
	 */
	public boolean addData(ArrayList<RedBottleNotify> list, int location) {
		boolean result = false;
		if (list != null && list.size() != 0) {

			List<RedBottleNotify> needAddList = new ArrayList<RedBottleNotify>();
			List<RedBottleNotify> needDelList = new ArrayList<RedBottleNotify>();
			for (RedBottleNotify info : list) {
				// State-1 entries are only collected here and removed after the adds; removeAll
				// then drops every element equal to one of them, including one just added from
				// this same batch.
				if (info.state == 1) {
					// 如果消息状态=1，表示删除红包通知，则将存储的该类型消息给删除
					needDelList.add(info);

				} else {
					// indexOf relies on RedBottleNotify.equals, so that method decides which
					// notifications count as the same one.
					int index = this.list.indexOf(info);
					if (index != -1) {
						// 如果已存在该条消息，但是其中有一些字段可能更改，则更新
						if (this.list.set(index, info) != null) {
							result = true;
						} else {
							result = false;
						}
					} else {
						needAddList.add(info);
					}
				}
			}

			// The batch keeps its own order: list [c, d] plus new [a, b] gives [a, b, c, d] at
			// location 0, otherwise [c, d, a, b].
			if (!needAddList.isEmpty()) {
				if (location == 0) {
					result = this.list.addAll(0, needAddList);
				} else {
					result = this.list.addAll(needAddList);
				}
			}

			if (!needDelList.isEmpty()) {
				// The return value is the outcome of the last step that ran: removal if any, else
				// adding, else the last in-place update, and false for a null or empty batch.
				result = this.list.removeAll(needDelList);
			}

		}

		// No notifyDataSetChanged is issued here, so the caller must refresh the list view after a
		// merge.
		return result;
	}

	/**
	 * 获取所有的红包数据
	 * 
	 * @return
	 */
	public List<RedBottleNotify> getListNotify() {
		return list;
	}

	/**
	 * 将红包通知数据移除
	 * 
	 * @param redNotify
	 */
	public boolean delNotify(RedBottleNotify redNotify) {
		boolean result = false;
		if (list != null && redNotify != null) {
			// Removes only the first element equal to redNotify, and again without refreshing the
			// list view.
			result = list.remove(redNotify);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_comm, null);
		}

		// listitem资源
		ImageView mPortrait = ViewHolder.get(convertView,
				R.id.listitem_comm_portrait);
		TextView mName = ViewHolder
				.get(convertView, R.id.listitem_comm_name);
		TextView mContent = ViewHolder.get(convertView,
				R.id.listitem_comm_content);
		TextView mTime = ViewHolder.get(convertView,
				R.id.listitem_comm_time);

		// userInfo is the user attached to this notification, the other party in both wordings
		// below.
		RedBottleNotify itemInfo = (RedBottleNotify) getItem(position);
		User userInfo = itemInfo.userInfo;
		// 设置时间。
		mTime.setText(TextManager.formatTime(context, itemInfo.getTime));

		ImageManager.displayPortrait(User.getPortrait(mySelf, userInfo),
				mPortrait);

		// 名字和内容的StringBuffer
		StringBuffer sbName = new StringBuffer();
		StringBuffer sbContent = new StringBuffer();

		// A bottle with redType 1 takes the first wording and ignores itemInfo.type; any other
		// bottle, or none, falls to the type switch.
		BottleInfo bottleInfo = itemInfo.bottleInfo;
		// 1：表示拉人红包
		if (bottleInfo != null && 1 == bottleInfo.redType) {
			// 自己发的拉人红包的信息。
			User bottlUserInfo = bottleInfo.userInfo;
			if (bottlUserInfo != null
					&& TextUtils.equals(bottlUserInfo.getUserId(),
							mySelf.getUserId())) {

				sbName.append("我发给").append(userInfo.getNickName())
						.append("的红包");

				sbContent.append(userInfo.getNickName()).append("抢到了")
						.append(itemInfo.money).append("扇贝");

			} else {

				sbName.append(userInfo.getNickName()).append("发来的红包");

				sbContent.append("我抢到了").append(itemInfo.money).append("扇贝");
			}

		} else {

			// Types other than 1000 and 1001 leave both lines empty.
			switch (itemInfo.type) {
			// 我抢到别人扔的红包后，我会接收到的通知。
			case 1000:
				if (userInfo != null) {
					sbName.append(userInfo.getNickName()).append("扔的红包瓶");
				}
				sbContent.append("我抢到了").append(itemInfo.money).append("扇贝");
				break;

			// 我扔的红包被别人抢了，我会接收到的通知。
			case 1001:

				if (bottleInfo != null) {
					sbName.append("我扔的").append(bottleInfo.money)
							.append("扇贝红包瓶");
				}

				if (userInfo != null) {
					sbContent.append(userInfo.getNickName()).append("抢到了")
							.append(itemInfo.money).append("扇贝");
				}
				break;
			default:
				break;
			}
		}

		// Both views are set on every bind, even to empty text, so text from a recycled row never
		// remains.
		mName.setText(sbName);
		mContent.setText(sbContent);

		return convertView;
	}
}
