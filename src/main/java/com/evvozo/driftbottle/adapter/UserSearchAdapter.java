/*
 * Binds a list of Friend search results to rows showing avatar, name, badges, bottle count and a
 * follow toggle button. The button's label comes from the Friend's attentionId, and a click
 * decides between follow and unfollow by comparing that label with the string resources. Each
 * action sends a request through DataService with an MHandler callback. On success the callback
 * edits the same Friend object held in the list, calls notifyDataSetChanged so the row redraws,
 * then hands the Friend to a second DataService call. updateFriendAttentionState lets outside code
 * copy an attentionId into a matching list entry.
 */
package com.evvozo.driftbottle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserSearchAdapter extends BaseAdapter{

	private List<Friend> list;
	private Context context;
	private Resources rs;
	
	public UserSearchAdapter(List<Friend> list,Context context) {
		this.list = list;
		this.context = context;
		// Cached once so getView can build the bottle-count label without fetching resources for
		// each row.
		rs = context.getResources();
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
		// A recycled row is rebound in place; ViewHolder.get looks up the children of whichever
		// view is passed.
		if(convertView==null) {
			convertView = View.inflate(context, R.layout.listitem_search_user, null);
		}
		ImageView search_user_portrait = ViewHolder.get(convertView, R.id.search_user_portrait);
		TextView search_user_name = ViewHolder.get(convertView, R.id.search_user_name);
		LinearLayout search_user_badge = ViewHolder.get(convertView, R.id.search_user_badge);
		final TextView search_user_bt = ViewHolder.get(convertView, R.id.search_user_bt);
		TextView search_user_bottle_number = ViewHolder.get(convertView, R.id.search_user_bottle_number);
		
		final Friend friend = (Friend) getItem(position);
		// Rows with no Friend or no userInfo get no binding and no click listener.
		if(friend!= null && friend.userInfo != null) {
			final User model = friend.userInfo;
			// Label text from resources followed by the raw count, for example the label then
			// "12".
			search_user_bottle_number.setText(rs.getString(R.string.vzone_user_info_bottlenum) + model.bottleNumber);
			User.setUserInfo(search_user_portrait, search_user_name, search_user_badge,
					model.getHeadImg(), model.getIdentityType(),
					model.getNickName(), model.getIsVIP(), model.getLevel(),
					model.getBadgeList());
			// An attentionId of "0" means the current user does not follow this person, so the
			// button offers to follow; any other id is the existing follow record and offers to
			// unfollow.
			if(TextUtils.equals(String.valueOf(0), friend.attentionId)) {
				search_user_bt.setText(R.string.attention);
			} else {
				search_user_bt.setText(R.string.cancel_attention);
			}
			search_user_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's current text, not the model, selects the action, so the labels
					// set above must match these resource strings exactly.
					String text_status = TextManager.getStringByTV(search_user_bt);
					//添加关注
					if(TextUtils.equals(text_status ,context.getResources().getString(R.string.attention))) {
						MyJSONObject params = new MyJSONObject();
						// The follow request pairs the current user's id with the target user's
						// id.
						params.put("userId", UserManager.getInstance().getCurrentUserId());
						params.put("bUserId", model.getUserId());
						DataService.addAttention(params, context, new MHandler(context) {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch(msg.what) {
								// Message code 1000 carries a map with the server result; any
								// other message code is ignored here.
								case 1000:
									Map<String, Object> infoMap = (Map<String, Object>) msg.obj;
									if (infoMap == null) {
										return;
									}
									int code = (Integer) infoMap.get("code");
									// Code 100027 means the follow was refused; a cancelable
									// dialog offers a jump to the VIP purchase screen, and either
									// button dismisses it.
									if (code == 100027) {
										final Dialog dialog = new Dialog(context, R.style.dialog_drop_animation);
										View dl_v = View.inflate(context, R.layout.dialog_t2_title_txt_2_blue_bt, null);
										dialog.setContentView(dl_v);
										dialog.setCancelable(true);
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
										TextView tv_dialog_cancel = (TextView) dl_v.findViewById(R.id.tv_dialog_cancel);
										TextView tv_dialog_enter = (TextView) dl_v.findViewById(R.id.tv_dialog_enter);
										TextView tv_t2_title_txt = (TextView) dl_v.findViewById(R.id.tv_dialog_center_txt);
										tv_t2_title_txt.setText(R.string.dialog_can_not_attention);
										tv_dialog_enter.setText(R.string.dialog_go_buy_vip);
										tv_dialog_enter.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												SkipManager.goVIPBuyActivity(context);
												dialog.dismiss();
											}
										});
										tv_dialog_cancel.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}
										});
									} else {
										// On any other code the returned Friend supplies the new
										// attentionId for this relationship.
										Friend relationship  = (Friend) infoMap.get("friend");
										
										// Fill in the ids on the list's Friend before it is passed
										// on to DataService below.
										if(friend.userInfo != null) {
											friend.userId = friend.userInfo.getUserId();
											friend.belongUserId = UserManager.getInstance().getCurrentUserId();
										}
										friend.attentionId = relationship.attentionId;
										// The captured friend is the list element itself, so
										// redrawing shows the cancel label on this row.
										notifyDataSetChanged();
										DataService.addAttention(friend, (Integer) infoMap.get("isFriend"), context);
									}
									break;
								}
							}
						});
					} 
					//取消关注
					else if (TextUtils.equals(text_status, context.getResources().getString(R.string.cancel_attention))) {
						MyJSONObject params = new MyJSONObject();
						// The unfollow request takes a list of attention ids; here it holds only
						// this row's id.
						JSONArray attentionIdList = new JSONArray();
						attentionIdList.put(friend.attentionId);
						params.put("attentionIdList", attentionIdList );
						params.put("userId", UserManager.getInstance().getCurrentUserId());
						params.put("delType", 1000);
						DataService.delAttention(params,context, new MHandler(context) {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch(msg.what) {
								// Code 1003 is the only message handled as a successful unfollow.
								case 1003:
									if(friend.userInfo != null) {
										friend.userId = friend.userInfo.getUserId();
										friend.belongUserId = UserManager.getInstance().getCurrentUserId();
									}
									// Resetting to "0" switches the button back to the follow
									// label on the next redraw.
									friend.attentionId = String.valueOf(0);
									notifyDataSetChanged();
									DataService.delAttention(friend, context);;
									break;
								}
							}
						});
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 发送网络请求成功后  用于更新界面
	 */
	public boolean updateFriendAttentionState(Friend f) {
		// Returns true only when the list is non-empty and contains an entry equal to f by
		// Friend.equals.
		boolean isSuccess = false;
		 if(list != null && !list.isEmpty() && f != null){
			int index = list.indexOf(f);
			if(index != -1){
				// Only the stored attentionId is copied; nothing here redraws the list.
				list.get(index).attentionId = f.attentionId;
				isSuccess = true;
			}
		 }
		return isSuccess;
	}
}
