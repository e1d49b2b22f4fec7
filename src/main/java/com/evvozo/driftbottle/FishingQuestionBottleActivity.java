/*
 * Shows a picked-up question bottle that the caller passes in the intent as a BottleInfo.
 * initDatas fills the title, time, answer count, sender and optional text and picture from that
 * bottle. Tapping the picture opens a gallery or a single-image viewer depending on picNum.
 * setUserInfo either masks the sender as anonymous or shows the real profile. onClick handles
 * answering, reporting and opening the sender's page, and first sends guests to login.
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
import com.selrelio.ui.emoji.EmojiTextView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class FishingQuestionBottleActivity extends BaseActivity {
	/**
	 * Value of isSecret that marks an anonymous sender; it is compared with TextUtils.equals, so a
	 * null isSecret counts as not anonymous.
	 */
	private static final String ANONYMOUS = "1";
	/**
	 * Intent extra key for the BottleInfo to show; initDatas casts it and reads its userInfo at
	 * once, so callers must always supply it.
	 */
	public static final String PARAMS1 = "model";
	private BottleInfo bottleModel;
	private LinearLayout linNameLevel;
	private User mySelf;
	private ImageView mPortrait;// 头像
	private TextView mName, mTitle, mSure, mTime, mReviewNum;// 昵称,标题,回答按钮,时间,回答数
	private EmojiTextView mContentText;// 内容文字
	private ImageView mContentImage;// 内容图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_question_chat_sign_bottle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPortrait = (ImageView) findViewById(R.id.pick_up_bottle_user_info_portrait);// 头像
		mName = (TextView) findViewById(R.id.person_center_userinfo_username);// 名字
		linNameLevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);//等級
		mContentText = (EmojiTextView) findViewById(R.id.pick_up_bottle_content_text);// 内容文本
		mContentImage = (ImageView) findViewById(R.id.pick_up_bottle_content_image);// 内容图片
		mTitle = (TextView) findViewById(R.id.pick_up_title_tv);// 标题
		mSure = (TextView) findViewById(R.id.fishing_bottle_sure_tv);//回答
		mTime = (TextView) findViewById(R.id.pick_up_bottle_question_time);//时间
		mReviewNum = (TextView) findViewById(R.id.pick_up_bottle_question_num_text);//回答数

		super.initViews();
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance().getCurrentUser();
		bottleModel = (BottleInfo) getIntent().getSerializableExtra(PARAMS1);
		User userInfo = bottleModel.userInfo;
		//标题
		mTitle.setText(R.string.bottle_type_question);
		//是否回答
		mSure.setText(R.string.bottle_type_question_sure_btn);
		//时间
		mTime.setText(DateUtil.dateToDateString(new Date(bottleModel.createTime), DateUtil.DATE_FORMA1));
		//回答数
		mReviewNum.setVisibility(View.VISIBLE);
		// Shows the raw count with a suffix, e.g. reviewNum 5 gives "5个回答".
		mReviewNum.setText(bottleModel.reviewNum + "个回答");
		mReviewNum.setTextColor(getResources().getColor(R.color.white));
		// Null is passed for the VIP icon and the age/gender views, so only the portrait, name and
		// level container are filled.
		setUserInfo(bottleModel.isSecret, mPortrait, mName, null, linNameLevel, null, userInfo);
		// 设置文本
		String contentText = bottleModel.content;
		// Empty or null text leaves the text view at whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(contentText)) {
			mContentText.setText(contentText + "");
			mContentText.setVisibility(View.VISIBLE);
		}
		// 设置图片
		String contentImgUrl = bottleModel.shortPic;
		// A null URL becomes an empty string, so the check below treats null and empty the same
		// and hides the picture.
		if (TextUtils.isEmpty(contentImgUrl)) {
			contentImgUrl = "";
		}
		if (!TextUtils.isEmpty(contentImgUrl)) {
			ImageManager.display(contentImgUrl, mContentImage);
			mContentImage.setVisibility(View.VISIBLE);
			mContentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// More than one picture opens the gallery with the whole subList; otherwise
					// the single viewer gets bottleModel.url rather than the shortPic thumbnail
					// shown here.
					int num = bottleModel.picNum;
					String url = bottleModel.url;
					if (num > 1) {
						List<Attachment> subList = bottleModel.subList;
						Intent intent = new Intent(FishingQuestionBottleActivity.this, ImageFrameShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrls", (Serializable) subList);
						startActivity(intent);
					} else {
						Intent intent = new Intent(FishingQuestionBottleActivity.this, SingleImageFrameShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrl", url);
						startActivity(intent);
					}
				}
			});
		} else {
			mContentImage.setVisibility(View.GONE);
		}

		// 游客状态显示钓一下-1
		if (mySelf == null) {
			MyApplication.getApp().getSpUtil().dealYkPickUpNum();
		}
		super.initDatas();
	}

	/**
	 * When anonymous, the portrait, the generation value and the name are replaced with fixed
	 * values. The VIP flag, level and badges still come from the real user.
	 */
	private void setUserInfo(String isSecret, ImageView mPortrait, TextView mNameVip, ImageView mNameVipIcon,
			LinearLayout mNameLevel, TextView mAgeGender, User userInfo) {
		String headImg;
		String name;
		String generation;
		if (TextUtils.equals(isSecret, ANONYMOUS)) {
			if (User.isBoy(userInfo.getIdentityType())) {
				headImg = "drawable://2130838408";// 匿名头像
			} else {
				headImg = "drawable://2130838408";// 匿名头像
			}
			generation = "3000";
			name = getResources().getString(R.string.sectet_anonymity);
			User.setUserInfo(mPortrait, mNameVip, mNameLevel, headImg, generation, name, userInfo.getIsVIP(),
					userInfo.getLevel(), userInfo.getBadgeList());
		} else {
			headImg = userInfo.getHeadImg();
			generation = userInfo.getIdentityType();
			name = userInfo.getNickName();
			User.setUserInfo(mPortrait, mNameVip, mNameLevel, headImg, generation, name, userInfo.getIsVIP(),
					userInfo.getLevel(), userInfo.getBadgeList());
		}
	}

	public void onClick(View v) {
		// The answer button, portrait and report need a logged-in user. The user is read again so
		// that a login after the screen opened counts. Guests go to the login chooser and skip the
		// second switch.
		switch (v.getId()) {
		case R.id.fishing_bottle_sure_tv:
		case R.id.pick_up_bottle_user_info_portrait:// 用户头像
		case R.id.pick_up_bottle_report: 
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				return;
			}
			break;
		}
		
		switch (v.getId()) {
		case R.id.pick_up_bottle_user_info_portrait:// 用户头像
			String userId = bottleModel.userInfo.getUserId();
			// The sender's page opens only for someone else's bottle that is not anonymous, so an
			// anonymous sender cannot be reached through the portrait.
			if (!TextUtils.equals(userId, mySelf.getUserId()) && !TextUtils.equals(bottleModel.isSecret, ANONYMOUS)) {
				SkipManager.goVzone(this, userId);
			}
			break;
		case R.id.pick_up_bottle_cancel_tv:// 取消
			onBackPressed();
			break;
		case R.id.fishing_bottle_sure_tv://回答
			SkipManager.goQuestionBottle(this, bottleModel.bottleId);
			// Closes this screen after starting the answer screen, so backing out of it does not
			// return here.
			finish();
			break;
		case R.id.pick_up_bottle_report:// 举报
			// The reported user is the bottle's real userInfo, even when the header shows the
			// sender as anonymous.
			User toUser = bottleModel.userInfo;
			String reportUserId = mySelf.getUserId();
			String toUnserId = toUser.getUserId();
			String toNickName = toUser.getNickName();
			SkipManager.goReport(this, bottleModel.bottleId,reportUserId, toUnserId, toNickName, 2, bottleModel.content);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the main screen (code 4) before the normal back handling; the cancel button also
		// comes through here.
		BroadcastUtil.bToMain(this, 4);
		super.onBackPressed();
	}

}
