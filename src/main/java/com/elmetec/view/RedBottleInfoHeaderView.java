/*
 * Fills a red-packet header with a portrait, a title line, an amount, a message and a claimed
 * count, inflating its layout into itself. The branch code picks whose nickname and portrait
 * appear: the user stored in the BottleInfo or the User passed in, compared against the current
 * user from UserManager. Nothing is inflated when the model holds no BottleInfo.
 */
package com.elmetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.BottleInfoModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.UserManager;

/**
 * 红包视图
 * 
 */
public class RedBottleInfoHeaderView extends LinearLayout {

	public RedBottleInfoHeaderView(BottleInfoModel bottleInfoModel,
			User userInfo, int branch, Context context) {
		super(context);
		BottleInfo bottleInfo = bottleInfoModel.getBottleInfo();

		if (bottleInfo != null) {
			// isFromChat is always false here, so the claimed count is shown whenever totalNum is
			// positive.
			init(bottleInfo, userInfo, false, branch, context);
		}
	}

	private View init(BottleInfo bottleInfo, User userInfo, boolean isFromChat,
			int branch, Context context) {
		// Inflating with this as root attaches the layout to this view and returns this view; the
		// constructor ignores the return value.
		View mHeader = View.inflate(context, R.layout.header_red_packet_detail,
				this);
		ImageView mPortrait = (ImageView) mHeader
				.findViewById(R.id.header_red_packet_portrait);
		TextView mName = (TextView) mHeader
				.findViewById(R.id.header_red_packet_name);
		TextView mMoney = (TextView) mHeader
				.findViewById(R.id.header_red_packet_money);
		TextView mExtra = (TextView) mHeader
				.findViewById(R.id.header_red_packet_extra);
		TextView mExtraState = (TextView) mHeader
				.findViewById(R.id.header_red_packet_extra_state);
		User mySelf = UserManager.getInstance(context).getCurrentUser();

		if (bottleInfo != null) {
			User userInfoModel = bottleInfo.userInfo;

			String headImg = "";
			StringBuffer textInfo = new StringBuffer();
			// The amount is visible by default; only branch 1 hides it.
			mMoney.setVisibility(View.VISIBLE);
			switch (branch) {
			case 1:
				textInfo.append(userInfoModel.getNickName() + "的红包");
				headImg = userInfoModel.getHeadImg();
				mMoney.setVisibility(View.GONE);
				break;
			case 2:
				// If the passed user is the current user, only the nickname is shown; otherwise
				// the claim text is shown. A null user leaves the text empty and the portrait path
				// "".
				if (userInfo != null) {
					if (TextUtils.equals(userInfo.getUserId(),
							mySelf.getUserId())) {
						textInfo.append(userInfo.getNickName());
					} else {
						textInfo.append(userInfo.getNickName() + "抢到了我的红包");
					}
					headImg = userInfo.getHeadImg();
				}
				break;
			case 3:
				textInfo.append("我抢到了" + userInfoModel.getNickName() + "的红包");
				headImg = userInfoModel.getHeadImg();
				break;
			case 4:
				// The passed user is read without a null check here, as is the stored user in
				// branches 1, 3, 5, 6 and 7, so callers must supply them.
				textInfo.append("我抢到了" + userInfo.getNickName() + "的红包");
				headImg = userInfo.getHeadImg();
				break;
			case 5:
				textInfo.append("我的红包");
				headImg = userInfoModel.getHeadImg();
				break;
			case 6:
				textInfo.append("我抢到了" + userInfoModel.getNickName() + "的红包");
				headImg = userInfoModel.getHeadImg();
				break;
			case 7:
				textInfo.append(userInfoModel.getNickName() + "的红包");
				headImg = userInfoModel.getHeadImg();
				break;
			default:
				// The default branch shows the passed user as the claimer when the stored user is
				// the current user, and otherwise as the one claimed from. With no stored user it
				// shows only the passed user's nickname.
				if (userInfoModel != null) {
					if (TextUtils.equals(mySelf.getUserId(),
							userInfoModel.getUserId())) {
						textInfo.append(userInfo.getNickName() + "抢到了我的红包");
						headImg = userInfo.getHeadImg();
					} else {
						if (userInfo != null) {
							textInfo.append("我抢到了" + userInfo.getNickName() + "的红包");
							headImg = userInfo.getHeadImg();
						}
					}
				} else {
					if (userInfo != null && textInfo != null) {
						textInfo.append(userInfo.getNickName());
						headImg = userInfo.getHeadImg();
					}
				}
				break;
			}

			ImageManager.displayPortrait(headImg, mPortrait);
			mName.setText(textInfo);
			// Example: money 5 gives "5" followed by the scallop_str resource.
			mMoney.setText(new StringBuffer().append(bottleInfo.money)
					.append(getResources().getString(R.string.scallop_str))
					.toString());

			// Branch 7 hides the claimed count and prefixes the message with "附言：".
			if (branch == 7) {
				mExtraState.setVisibility(View.GONE);
				mExtra.setText("附言：" + bottleInfo.content);
			} else {
				mExtra.setText(bottleInfo.content);
				if (!isFromChat) {
					int openNum = bottleInfo.openNum, totalNum = bottleInfo.totalNum;
					// Example: openNum 3 and totalNum 10 show "已经领取了3/10"; a totalNum of 0 or less
					// leaves the view as the layout sets it.
					if (totalNum > 0) {
						mExtraState.setText("已经领取了" + openNum + "/" + totalNum);
						mExtraState.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return mHeader;
	}
}
