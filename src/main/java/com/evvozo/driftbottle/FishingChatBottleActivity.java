/*
 * Shows a chat bottle the user has picked up: the sender's profile, the text, any picture and the
 * time it was thrown, all taken from the BottleInfo passed in the "model" extra. onClick runs two
 * switches. The first sends a logged-out user to login for the confirm, portrait and report
 * buttons; the second performs the action, so those actions can rely on mySelf being set.
 * Confirming keeps the bottle and opens a chat with its sender, while going back notifies the main
 * screen instead.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.model.Attachment;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.selrelio.ui.emoji.EmojiTextView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 聊天瓶 捞起
 * 
 */
@SuppressLint("HandlerLeak")
public class FishingChatBottleActivity extends BaseActivity {

	private User mySelf;
	private BottleInfo bottleInfo;
	private ImageView mPortrait, mContentImage;
	private TextView mNameVip, mContentText, mTime, mTitle, mSure;
	private LinearLayout linNameLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_question_chat_sign_bottle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mSure = (TextView) findViewById(R.id.fishing_bottle_sure_tv);
		mTitle = (TextView) findViewById(R.id.pick_up_title_tv);
		mPortrait = (ImageView) findViewById(R.id.pick_up_bottle_user_info_portrait);
		mNameVip = (TextView) findViewById(R.id.person_center_userinfo_username);
		linNameLevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);
		mContentText = (EmojiTextView) findViewById(R.id.pick_up_bottle_content_text);
		mContentImage = (ImageView) findViewById(R.id.pick_up_bottle_content_image);
		mTime = (TextView) findViewById(R.id.pick_up_bottle_question_time);
		super.initViews();
	}

	@Override
	public void initDatas() {
		// Null for a guest; initDatas and onClick both act on that.
		mySelf = UserManager.getInstance().getCurrentUser();
		// 获取传递过来的对象
		bottleInfo = (BottleInfo) getIntent().getSerializableExtra("model");
		// The extra and its userInfo are used without null checks, so the caller must pass both.
		User userInfo = bottleInfo.userInfo;
		mTitle.setText(R.string.bottle_type_chat);
		mSure.setText(R.string.bottle_type_chat_sure_btn);
		User.setUserInfo(mPortrait, mNameVip, linNameLevel, userInfo.getHeadImg(), userInfo.getIdentityType(), userInfo
				.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
		setTextImg();
		// createTime is taken as milliseconds since the epoch, as java.util.Date expects.
		mTime.setText(DateUtil.dateToDateString(new Date(bottleInfo.createTime), DateUtil.DATE_FORMA1));
		// 如果是操作人为未登录，就加1
		if (mySelf == null) {
			// Only guests are counted here; a logged-in pick-up skips this.
			MyApplication.getApp().getSpUtil().dealYkPickUpNum();
		}
		super.initDatas();
	}

	/**
	 * 设置显示文本、图片内容
	 */
	private void setTextImg() {
		String contentText = bottleInfo.content;
		// The text view is only made visible here; with empty content it keeps whatever visibility
		// the layout gives it.
		if (!TextUtils.isEmpty(contentText)) {
			mContentText.setText(contentText + "");
			mContentText.setVisibility(View.VISIBLE);
		}
		String contentImgUrl = bottleInfo.shortPic;
		// A null preview address becomes empty, so the check below treats null and "" alike and
		// hides the image.
		if (TextUtils.isEmpty(contentImgUrl)) {
			contentImgUrl = "";
		}
		if (!TextUtils.isEmpty(contentImgUrl)) {
			// The preview shows shortPic, but the single-image viewer opens bottleInfo.url.
			ImageManager.display(contentImgUrl, mContentImage);
			mContentImage.setVisibility(View.VISIBLE);
			mContentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pnum = bottleInfo.picNum;
					String url = bottleInfo.url;
					// picNum picks the viewer: for example 3 pictures open the multi-image viewer
					// with subList, while 0 or 1 opens the single-image viewer.
					if (pnum > 1) {
						// 如果照片数大于1,则查看多张图片
						List<Attachment> subList = bottleInfo.subList;
						Intent intent = new Intent(FishingChatBottleActivity.this, ImageFrameShowActivity.class);
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this screen's onUserLeaveHint from
						// firing when the viewer opens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrls", (Serializable) subList);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FishingChatBottleActivity.this, SingleImageFrameShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrl", url);
						startActivity(intent);
					}

				}
			});
		} else {
			mContentImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBackPressed() {
		// Tells the main screen with branch 4 before this screen closes; the cancel button also
		// ends up here.
		BroadcastUtil.bToMain(FishingChatBottleActivity.this, 4);
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fishing_bottle_sure_tv:
		case R.id.pick_up_bottle_user_info_portrait:
		case R.id.pick_up_bottle_report:
			// Read again on each tap, so a login done after the screen opened is picked up.
			mySelf = UserManager.getInstance().getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				return;
			}
			break;
		default:
			break;
		}
		// Reached only when the id is outside the first switch or mySelf is set, so
		// mySelf.getUserId() below gets a user.
		switch (v.getId()) {
		case R.id.pick_up_bottle_user_info_portrait:
			String bottleUserId = bottleInfo.userInfo.getUserId();
			// Tapping the portrait on one's own bottle does nothing.
			if (!TextUtils.equals(bottleUserId, mySelf.getUserId())) {
				// 如果不是自己扔的瓶子，查看别人空间
				SkipManager.goVzone(FishingChatBottleActivity.this, bottleUserId);
			}
			break;
		case R.id.pick_up_bottle_cancel_tv:
			onBackPressed();
			break;
		case R.id.fishing_bottle_sure_tv: // 提交
			// The button is disabled before the request so a second tap before finish() cannot
			// keep the bottle twice.
			mSure.setEnabled(false);
			mSure.setClickable(false);
			DataService.keepUserBottle(bottleInfo, 1);
			User userInfo = bottleInfo.userInfo;
			SkipManager.goChat2Activity(userInfo.getUserId(), userInfo.getNickName(), userInfo.getTempHeadImg(),
					userInfo.getIdentityType(), 1, FishingChatBottleActivity.this);
			// finish() closes the screen without going through onBackPressed, so no broadcast to
			// the main screen is sent after confirming.
			finish();
			break;
		case R.id.pick_up_bottle_report:
			User bottleUserInfo = bottleInfo.userInfo;
			// The report carries the bottle id, both user ids, the sender's name, the value 2 and
			// the bottle text.
			SkipManager.goReport(this, bottleInfo.bottleId, mySelf.getUserId(), bottleUserInfo.getUserId(),
					bottleUserInfo.getNickName(), 2, bottleInfo.content);
			break;
		}
	}

}
