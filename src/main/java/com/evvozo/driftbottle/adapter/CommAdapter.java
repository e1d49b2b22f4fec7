/*
 * Lists receivers of a red envelope with portrait, name, formatted time and amount, backed by a
 * caller-supplied list of RedEnvelopeReceiver. A branch value set through setBranch decides
 * whether the amount becomes tappable. In BRANCH_MYSELF_BOTTLE mode each tap fills the shared
 * bottleInfo with the tapped receiver, stores it through DataService.keepUserBottle and opens a
 * chat with that user. bottleInfo must be set through setBottleInfo before such a tap, because the
 * listener writes into it.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.RedEnvelopeReceiver;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.BottleInfoModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

public class CommAdapter extends BaseAdapter {
	public final static int BRANCH_MYSELF_BOTTLE = 1;
	public final static int BRANCH_OTHERUSER_BOTTLE = 2;
	private Context context;
	private User mySelf;
	private Resources rs;
	private ArrayList<RedEnvelopeReceiver> list;
	private Drawable drawable;

	public CommAdapter(ArrayList<RedEnvelopeReceiver> list, Context context) {
		this.context = context;
		mySelf = UserManager.getInstance(context).getCurrentUser();
		rs = context.getResources();
		this.list = list;
		// Created once and shared by every row that shows the right-hand icon.
		drawable = UIManager.createDrawable(rs, R.drawable.red_packet_chat);
	}
	/**
	 * Starts at 0, matching neither branch constant, so until setBranch is called no row gets the
	 * icon or a click listener.
	 */
	private int branch;
	public void setBranch(int branch){
		this.branch = branch;
	}
	private BottleInfo bottleInfo;
	public BottleInfo getBottleInfo() {
		return bottleInfo;
	}

	public void setBottleInfo(BottleInfo bottleInfo) {
		this.bottleInfo = bottleInfo;
	}
	
	/**
	 * Returns the id of the last receiver, or "0" when the list is null or empty.
	 */
	public String getLastId(){
		String id = "0";
		if(list != null){
			int size = getCount();
			if(size != 0){
				RedEnvelopeReceiver receiver = (RedEnvelopeReceiver)getItem(size-1);
				id = receiver.getId();
			}
		}
		return id;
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
		ImageView mPortrait = ViewHolder.get(convertView,R.id.listitem_comm_portrait);
		TextView mName      = ViewHolder.get(convertView,R.id.listitem_comm_name);
		TextView mContent   = ViewHolder.get(convertView,R.id.listitem_comm_content);
		TextView mTime      = ViewHolder.get(convertView,R.id.listitem_comm_time);
		View mTemp =  ViewHolder.get(convertView, R.id.listitem_comm_temp);
		
		final RedEnvelopeReceiver itemInfo = (RedEnvelopeReceiver) getItem(position);
		ImageManager.displayPortrait(User.getPortrait(mySelf,itemInfo), mPortrait);
		
		mName.setText(itemInfo.getNickName());
		mContent.setText(TextManager.formatTime(context, itemInfo.createTime));
		// Shows moneryNum followed directly by the scallop_str text, e.g. 5 and that string joined
		// with no space.
		mTime.setText(new StringBuffer().append(itemInfo.moneryNum).append(rs.getString(R.string.scallop_str)));
		mTime.setTextColor(rs.getColor(R.color.action_bar_bg_red_packet));
		mTime.setCompoundDrawablePadding(rs.getDimensionPixelSize(R.dimen.dimen16));
		
		if(branch == BRANCH_MYSELF_BOTTLE){
			mTime.setCompoundDrawables(null, null, drawable, null);
			mTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BottleInfoModel bottleInfoModel = new BottleInfoModel();
					bottleInfoModel.setBottleInfo(bottleInfo);

					User userInfoModel = new User();
					userInfoModel.setUserId(itemInfo.getUserId());
					userInfoModel.setNickName(itemInfo.getNickName());
					userInfoModel.setHeadImg(itemInfo.getHeadImg());

					// These writes change the shared bottleInfo object, so every tap overwrites
					// the receiver set by the previous one.
					bottleInfo.userInfo =userInfoModel;
					bottleInfo.redPacketTargetUser = itemInfo;
					bottleInfo.bottleType = "4012";

					DataService.keepUserBottle(bottleInfo, 3);
					SkipManager.goChat2Activity(userInfoModel.getUserId(), userInfoModel.getNickName(), userInfoModel.getHeadImg(), userInfoModel.getIdentityType(), 1, context);
				}
			});
		}
		
		// Always hidden in this list.
		mTemp.setVisibility(View.GONE);

		return convertView;
	}
	public ArrayList<RedEnvelopeReceiver> getList() {
		return list;
	}

	/**
	 * Replaces the list reference without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<RedEnvelopeReceiver> list) {
		this.list = list;
	}

}
