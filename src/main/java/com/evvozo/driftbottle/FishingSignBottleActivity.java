/*
 * Shows a picked-up sign bottle passed in the intent: author, date, reply count, text and
 * thumbnail. The bottle arrives as a serialized BottleInfo under PARAMS1 and is kept in a field,
 * because the click handlers read it later. setUserInfo fills the author row, swapping in a fixed
 * portrait and name when the bottle is anonymous. onClick needs a signed-in user for confirm,
 * portrait and report; without one it sends the viewer to the login chooser first. Every exit
 * through a close control or the back key sends a broadcast to the main screen before the activity
 * finishes.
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
public class FishingSignBottleActivity extends BaseActivity {

    /**
     * isSecret equal to this value marks the bottle as anonymous, which hides the author's
     * identity in the header and blocks opening their profile.
     */
    private static final String ANONYMOUS = "1";

    /**参数key1*/
    public static final String PARAMS1 = "model";

    /**捞瓶详情*/
    private BottleInfo bottleModel;
    /**自己*/
    private User mySelf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fishing_question_chat_sign_bottle);
        super.onCreate(savedInstanceState);
        View mPickUpContainer = findViewById(R.id.fishing_bottle_container);
        ImageView mPortrait = (ImageView) findViewById(R.id.pick_up_bottle_user_info_portrait);
        TextView mNameVip = (TextView) findViewById(R.id.person_center_userinfo_username);

        LinearLayout linNameLevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);
        EmojiTextView mContentText = (EmojiTextView) findViewById(R.id.pick_up_bottle_content_text);
        ImageView mContentImage = (ImageView) findViewById(R.id.pick_up_bottle_content_image);

        TextView mReport = (TextView) findViewById(R.id.pick_up_bottle_report);

        TextView mTitle = (TextView) findViewById(R.id.pick_up_title_tv);
        TextView mSure = (TextView) findViewById(R.id.fishing_bottle_sure_tv);
        TextView mTime = (TextView) findViewById(R.id.pick_up_bottle_question_time);
        TextView mReviewNum = (TextView) findViewById(R.id.pick_up_bottle_question_num_text);

        mySelf = UserManager.getInstance().getCurrentUser();
        // The launching intent must carry a BottleInfo under PARAMS1, because bottleModel and its
        // userInfo are read below with no null check.
        bottleModel = (BottleInfo) getIntent().getSerializableExtra(PARAMS1);
        mPickUpContainer.setVisibility(View.VISIBLE);

        User userInfo = bottleModel.userInfo;
        mTitle.setText(R.string.bottle_type_sign);
        mTime.setVisibility(View.VISIBLE);
        // createTime is passed to new Date(long), so it is read as milliseconds since the epoch.
        mTime.setText(DateUtil.dateToDateString(new Date(bottleModel.createTime), DateUtil.DATE_FORMA1));


        mSure.setText(R.string.bottle_type_sign_sure_btn);

        mReviewNum.setVisibility(View.VISIBLE);
        // The count is joined with the reply suffix, so a reviewNum of 5 shows as "5个回复".
        mReviewNum.setText(bottleModel.reviewNum + "个回复");
        mReviewNum.setTextColor(getResources().getColor(R.color.white));
        mReviewNum.setBackgroundResource(R.drawable.bg_fishing_sign_bottle_comm_num);

        setUserInfo(bottleModel.isSecret, mPortrait, mNameVip, null, linNameLevel, null, userInfo);

        String contentText = bottleModel.content;
        if (!TextUtils.isEmpty(contentText)) {
            mContentText.setText("" + contentText);
            mContentText.setVisibility(View.VISIBLE);
        }

        String contentImgUrl = bottleModel.shortPic;
        // A null shortPic becomes "", so the check below takes the branch that hides the image.
        if (TextUtils.isEmpty(contentImgUrl)) {
            contentImgUrl = "";
        }

        if (!TextUtils.isEmpty(contentImgUrl)) {
            ImageManager.display(contentImgUrl, mContentImage);
            mContentImage.setVisibility(View.VISIBLE);
            mContentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = bottleModel.picNum;
                    String url = bottleModel.url;
                    // The tapped thumbnail opens a gallery only when picNum is above 1. For
                    // example, picNum 3 passes the whole subList as "imageUrls", while picNum 1 or
                    // 0 opens the single viewer with bottleModel.url rather than the thumbnail
                    // URL.
                    if (num > 1) {
                        List<Attachment> subList = bottleModel.subList;
                        Intent intent = new Intent(FishingSignBottleActivity.this, ImageFrameShowActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("imageUrls", (Serializable) subList);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FishingSignBottleActivity.this, SingleImageFrameShowActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("imageUrl", url);
                        startActivity(intent);
                    }
                }
            });
        } else {
            mContentImage.setVisibility(View.GONE);
        }
        mReport.setVisibility(View.VISIBLE);

        // mySelf is null when nobody is signed in, and only in that case is dealYkPickUpNum called
        // on the app's SpUtil.
        if (mySelf == null) {
            MyApplication.getApp().getSpUtil().dealYkPickUpNum();
        }
    }

    private void setUserInfo(String isSecret, ImageView mPortrait, TextView mNameVip,
                             ImageView mNameVipIcon, LinearLayout mNameLevel, TextView mAgeGender,
                             User userInfo) {
        String portraitUrl, nickName;
        if (TextUtils.equals(isSecret, ANONYMOUS)) {
            portraitUrl = User.isBoy(userInfo.getIdentityType())
                    ? "2130838408" : "2130838408";
            portraitUrl = "drawable://" + portraitUrl;
            nickName = getResources().getString(R.string.sectet_anonymity);
            User.setUserInfo(mPortrait, mNameVip, mNameLevel, portraitUrl,
                    "3000", nickName, userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
        } else {
            portraitUrl = userInfo.getHeadImg();
            nickName = userInfo.getNickName();
            User.setUserInfo(mPortrait, mNameVip, mNameLevel, portraitUrl,
                    userInfo.getIdentityType(), nickName, userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
        }
    }

    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fishing_bottle_sure_tv
                || viewId == R.id.pick_up_bottle_user_info_portrait
                || viewId == R.id.pick_up_bottle_report) {
            // The user is fetched again on every click, so a login made after onCreate counts. The
            // early return lets the cases below call mySelf without a null check.
            mySelf = UserManager.getInstance(this).getCurrentUser();
            if (mySelf == null) {
                SkipManager.goLoginChose(this);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.pick_up_bottle_user_info_portrait:
                String bottleUserId = bottleModel.userInfo.getUserId();
                // The author's profile opens only when the bottle is neither the viewer's own nor
                // anonymous.
                if (!TextUtils.equals(bottleUserId, mySelf.getUserId())
                        && !TextUtils.equals(bottleModel.isSecret, ANONYMOUS)) {
                    SkipManager.goVzone(this, bottleUserId);
                }
                break;
            case R.id.pick_up_bottle_cancel_tv:
            case R.id.header_red_packet_closed:
            case R.id.fishingbottle_special_bottle_close:
                // The close controls go through onBackPressed so that they also send the
                // main-screen broadcast.
                onBackPressed();
                break;
            case R.id.fishing_bottle_sure_tv:// 确定
                SkipManager.goSignBottle(bottleModel, this);
                finish();
                break;
            case R.id.pick_up_bottle_report:
                User bottleUserInfo = bottleModel.userInfo;
                // The report carries the bottle id, the reporter's id, the author's id and
                // nickname, a fixed type of 2 and the bottle text.
                SkipManager.goReport(this, bottleModel.bottleId, mySelf.getUserId(),
                        bottleUserInfo.getUserId(), bottleUserInfo.getNickName(),
                        2, bottleModel.content);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The broadcast is sent before super.onBackPressed(), which finishes the activity.
        BroadcastUtil.bToMain(this, 4);
        super.onBackPressed();
    }
}
