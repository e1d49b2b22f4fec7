/*
 * Shows the logged-in user's personal space. On load it sends an account request and a space-info
 * request for the current user's id. A shared handler fills the header, level, counters, gift
 * label and album photo from the space-info reply. When that reply is for the logged-in user, it
 * also updates the stored level and broadcasts picture, fan and gift counts to the "me" screen.
 * Opening the profile editor sets a flag so that onResume requests the space info again, and a
 * successful reply clears it.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.fragment2.MainMeFragment;
import com.evvozo.driftbottle.model.QueryUInfoBModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.evvozo.driftbottle.model.VzoneUserInfo;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

public class VzoneActivity extends BaseActivity {
	private ImageView mAlbumPhoto;
	private TextView mLevel,mFans,mLove,mCharm,mGift,mScore,mRich,mLevelUp;
	private String myId;
	public static final  int REQUEST_CODE_ADDPHOTO  = 101;
	private Resources rs;
	private String picUrl;
	protected final int REFRESH = 1;
	// set when the profile editor is opened, so the space info is reloaded on return
	private boolean isNeetToUpateUserInfo = false;
	private User mySelf;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.activity_vzone);
		 TitleManager.addView(this,R.drawable.action_bar_back, R.string.action_bar_tv_myzone,R.string.action_bar_edit_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared only in the handler's info-success branch, so a reload that never
		// reports success is tried again on the next resume.
		if(isNeetToUpateUserInfo){
			queryNewSpaceInfo();
		}
	}

	@Override
	public void initViews() {
		mAlbumPhoto = (ImageView) findViewById(R.id.vzone_album_arrow_photo);
		mLevel = (TextView) findViewById(R.id.tv_level);
		mFans = (TextView) findViewById(R.id.tv_fans);
		mLove = (TextView) findViewById(R.id.tv_love);
		mCharm = (TextView) findViewById(R.id.tv_charm);
		mGift = (TextView) findViewById(R.id.vzone_gift_arrow_icon);
		mScore = (TextView) findViewById(R.id.vzone_score_number);
		mRich = (TextView) findViewById(R.id.vzone_rich_number);	
		mLevelUp = (TextView) findViewById(R.id.tv_level_up);
		mSV = findViewById(R.id.my_vzone_sv);
		super.initViews();
	}

	@Override
	public void initDatas() {
		// With no current user the activity finishes at once: no request is sent, myId and rs stay
		// unset, and super.initDatas is skipped.
		mySelf = UserManager.getInstance(this).getCurrentUser();
		if(mySelf ==null){
			VzoneActivity.this.finish();
		}else{
			myId = mySelf.getUserId();
			rs = getResources();
			// Both requests post to the same handler, and each reply is told apart by msg.what, so
			// the two may complete in either order.
			queryCharmAndMoney();
			queryNewSpaceInfo();
			super.initDatas();
		}
	}

	/**
	 * A null info leaves every view as it was. This relies on rs, which initDatas sets before
	 * either request is sent.
	 */
	public void initUserInfo(VzoneUserInfo vzoneUserInfo){
		if(vzoneUserInfo !=null){
			ImageView mPortrait = (ImageView) findViewById(R.id.iv_head);
			TextView mUserName = (TextView) findViewById(R.id.tv_name);
			LinearLayout mUserInfoLevel = (LinearLayout) findViewById(R.id.vzone_levle);
			TextView mSign = (TextView) findViewById(R.id.tv_sign);
			TextView my_vzone_game_score = (TextView) findViewById(R.id.my_vzone_game_score);
			
			int vip = vzoneUserInfo.getIsVIP();
			User.setUserInfo(mPortrait, mUserName, mUserInfoLevel, 
					vzoneUserInfo.getTempHeadImg(),	vzoneUserInfo.getIdentityType(),
					vzoneUserInfo.getNickName(), vip,
					vzoneUserInfo.getLevel(),vzoneUserInfo.getBadgeList());
			int textColor;
			// Only an isVIP value of exactly 1 gets the VIP name colour; any other value gets the
			// plain colour.
			if(vip==1){
				textColor = rs.getColor(R.color.username_vip);
			}else{
				textColor = rs.getColor(R.color.light_black);
			}
			mUserName.setTextColor(textColor);
			String descript = vzoneUserInfo.getDescript();
			if(TextUtils.isEmpty(descript)){
				mSign.setText(R.string.no_sign);
			}else{
				mSign.setText(descript);
			}
			StringBuffer sbLevel = new StringBuffer("LV.");
			sbLevel.append(vzoneUserInfo.getLevel());
			mLevel.setText(sbLevel);
			
			// A nextLevelDays of 0 is shown as the top level. For example, 5 shows the update-time
			// text, then 5, then the day text, inside full-width parentheses.
			if(vzoneUserInfo.getNextLevelDays()!=0){
				mLevelUp.setText("（"+rs.getString(R.string.vzone_update_time)+vzoneUserInfo.getNextLevelDays()+rs.getString(R.string.vzone_day)+"）");
			}else{
				mLevelUp.setText("（"+rs.getString(R.string.max_level_txt)+"）");
			}
			int pointNum = vzoneUserInfo.getPointNum();
			mScore.setText(pointNum+"");
			mRich.setText(""+vzoneUserInfo.getFortune());
			int love = vzoneUserInfo.getLoveNum();
			// Counts above 9999 are capped for display: 12000 shows "9999+", while 9999 shows
			// "9999". The same rule applies to charm and fans.
			mLove.setText(love>9999?"9999+":String.valueOf(love));
			int charm = vzoneUserInfo.getCharm();
			mCharm.setText(charm>9999?"9999+":String.valueOf(charm));
			int fans = vzoneUserInfo.getFansNum();
			mFans.setText(fans>9999?"9999+":String.valueOf(fans));
			int gift = vzoneUserInfo.getGiftNum();
			// A gift count of 3 shows 礼物(3); a count of 0 shows the no-gifts text instead.
			if(gift!=0){
				mGift.setText("礼物(" + gift + ")");
			}else{
				mGift.setText("暂无礼物");
			}
			my_vzone_game_score.setText(TextManager.formatGameResult(vzoneUserInfo.getScore()));
		}
	}

	public void initAlbum(String url){
		ImageManager.display(url,mAlbumPhoto,true);
	}

	private View mSV;

	private void queryNewSpaceInfo(){
		MyJSONObject param = new MyJSONObject();
		param.put("userId", myId);
		DataService.queryNewSpaceInfo(param, this, handler,true);
	}
	/**
	 * These are the msg.what values the handler dispatches on, and they must match what
	 * DataService posts for each query.
	 */
	protected final static int RESULT_GET_INFO_SUCCESS = 1002, RESULT_GET_ACCOUNT_SUCCESS = 1003;

	private void queryCharmAndMoney(){
		MyJSONObject param = new MyJSONObject();
		param.put("userId", myId);
		param.put("deviceId", TextManager.getDeviceId());
		DataService.queryAccount(param,this,handler);
	}
	private MHandler handler = new MHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case RESULT_GET_INFO_SUCCESS:
					isNeetToUpateUserInfo = false;
					QueryUInfoBModel spModel = (QueryUInfoBModel) msg.obj;

					// mySelf is checked here because the user-id comparison below dereferences it.
					if (null != spModel && VzoneActivity.this.mySelf != null) {
						VzoneUserInfo vzoneUserInfo = spModel.getUserInfo();
						if (null != vzoneUserInfo) {

							// The space view is revealed only once info has arrived, and only if
							// it is not already showing.
							if(mSV!=null&&mSV.isShown()==false)
								mSV.setVisibility(View.VISIBLE);

							picUrl = vzoneUserInfo.getPicUrl();
							initUserInfo(vzoneUserInfo);
							initAlbum(picUrl);
							// Level update and broadcast happen only when the returned user id
							// equals the logged-in user's id. Branch 2 tells the "me" screen's
							// receiver to refresh its picture, fan and gift counts.
							if(TextUtils.equals(vzoneUserInfo.getUserId(),VzoneActivity.this.mySelf.getUserId())){
								UserManager.getInstance(VzoneActivity.this).updateUserLevel(vzoneUserInfo.getLevel());
								Intent intent = new Intent(MainMeFragment.ACTION);
								intent.putExtra("broadcast_extra_branch", 2);
								intent.putExtra("picNum", vzoneUserInfo.getPicNum());
								intent.putExtra("fansNum", vzoneUserInfo.getFansNum());
								intent.putExtra("giftNum", vzoneUserInfo.getGiftNum());
								sendBroadcast(intent);
							}
						}

					}
					break;
				case RESULT_GET_ACCOUNT_SUCCESS:
					UserAccountInfo accountInfo = (UserAccountInfo) msg.obj;

					if(accountInfo!=null){
						// The account balance is not shown here; it is only written to the app's
						// stored preferences.
						MyApplication.getApp().getSpUtil().setMyMoney(accountInfo.getAccountInfo().getMoney());
					}
				default:
					break;
			}
		}
	};

	public void onClick(View v){
		switch(v.getId()){
		
		case R.id.tv_album:
			SkipManager.goAlbum(this);
			break;
		case R.id.vzone_secret_root://秘密相册
			SkipManager.goMySecret(myId, this);
			break;
		case R.id.vzone_gift_root://礼物墙
			SkipManager.goGiftWall(myId, this);
			break;
		case R.id.vzone_fans_container:
			SkipManager.goLevelInfo(myId, this);
			break;
		case R.id.vzone_score_root:
			SkipManager.goScoreInfo(myId, this);
			break;
		case R.id.rl_charm:
			if (TextUtils.equals(myId, myId)) {
				SkipManager.goMlsc(VzoneActivity.this);
			}
			break;
		case R.id.rl_fans:
			if (TextUtils.equals(myId, myId)) {
				SkipManager.goFans(VzoneActivity.this);
			}
			break;
		case R.id.rl_game:
			SkipManager.goGameRecord(VzoneActivity.this);
			break;
		// The right action-bar text opens the profile editor. The flag is set so that returning to
		// this screen reloads the space info in onResume.
		case R.id.action_bar_right_text:
			SkipManager.goPersonInfo(VzoneActivity.this);
			isNeetToUpateUserInfo = true;
			break;
		}
	}
}
