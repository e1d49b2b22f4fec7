/*
 * Edits the signed-in user's profile. initDatas fills the fields and gender from the cached user,
 * and leaves the screen if no user is signed in. Tapping the head picks a gallery photo via
 * MediaManager; its result comes back through onActivityResult to the handler, which keeps the
 * file path and shows it. Commit sends the texts and that path to updateUserInfo. On success (what
 * 1001) the cached user is updated, stored via myApp, announced by broadcast, and the screen
 * closes.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

/**
 * 个人资料: the current user's profile. Head picture (from the gallery), nickname, signature, job
 * and hobby are saved through updateUserInfo.
 */
public class PersonInfoActivity extends BaseActivity {

	private ImageView mHead;
	private EditText mNickName, mDescript, mJob, mHobby;
	private User mySelf;
	/** 新选的头像文件, null while the head is unchanged */
	private String headPath;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MHandler.WHAT_SEL_PHOTO_SUCCESS:
				headPath = (String) msg.obj;
				ImageManager.displayPortrait("file://" + headPath, mHead);
				break;
			case 1001:// 保存成功
				User user = (User) msg.obj;
				// The texts are read from the fields as they stand when the answer arrives and
				// copied into the cached user.
				mySelf.setNickName(TextManager.getStringByET(mNickName));
				mySelf.setDescript(TextManager.getStringByET(mDescript));
				mySelf.setJob(TextManager.getStringByET(mJob));
				mySelf.setHobby(TextManager.getStringByET(mHobby));
				// The head URLs are replaced only when the server returns a non-empty temp head;
				// otherwise the old head is kept, for example when no new photo was chosen.
				if (user != null && !TextUtils.isEmpty(user.getTempHeadImg())) {
					mySelf.setTempHeadImg(user.getTempHeadImg());
					mySelf.setHeadImg(user.getHeadImg());
				}
				// The user is stored and the broadcast sent before finish, so other screens can
				// show the new profile.
				myApp.setMySelf(mySelf);
				BroadcastUtil.bToUpdateUserInfo(PersonInfoActivity.this);
				showToast(R.string.toast_http_post_success);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_info);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_person_info, R.string.action_bar_commit);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mHead = (ImageView) findViewById(R.id.person_info_head);
		mNickName = (EditText) findViewById(R.id.person_info_nickname);
		mDescript = (EditText) findViewById(R.id.person_info_descript);
		mJob = (EditText) findViewById(R.id.person_info_job);
		mHobby = (EditText) findViewById(R.id.person_info_hobby);
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf == null) {
			// Nothing is shown without a user, and onClick's save relies on mySelf being set here.
			finish();
			return;
		}
		ImageManager.displayPortrait(mySelf.getTempHeadImg(), mHead);
		mNickName.setText(mySelf.getNickName());
		mDescript.setText(mySelf.getDescript());
		mJob.setText(mySelf.getJob());
		mHobby.setText(mySelf.getHobby());
		TextView gender = (TextView) findViewById(R.id.person_info_gender);
		// The label comes from User.isBoy on the identity type; setGender then styles the same
		// view from that type.
		gender.setText(User.isBoy(mySelf.getIdentityType()) ? R.string.person_info_boy : R.string.person_info_girl);
		User.setGender(mySelf.getIdentityType(), getResources(), gender);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_head:
			MediaManager.getPhotoFromAlbum(this);
			break;
		case R.id.action_bar_right_text:
			String nickName = TextManager.getStringByET(mNickName);
			// Only the nickname is required; description, job and hobby may be sent empty.
			if (TextUtils.isEmpty(nickName)) {
				showToast(R.string.toast_nickname_cannot_null);
				return;
			}
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("nickName", nickName);
			param.put("descript", TextManager.getStringByET(mDescript));
			param.put("job", TextManager.getStringByET(mJob));
			param.put("hobby", TextManager.getStringByET(mHobby));
			// headPath stays null unless a photo was picked, so the update carries a new head only
			// after a choice.
			DataService.updateUserInfo(param, headPath, this, handler);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to MediaManager with the handler, whose WHAT_SEL_PHOTO_SUCCESS
		// case receives the chosen path.
		MediaManager.onActivityResult(this, requestCode, resultCode, data, handler);
	}
}
