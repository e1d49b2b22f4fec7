/*
 * Lets a user write a secret with text, an optional photo and an anonymity switch, and hands the
 * finished Secret to a broadcast before closing. A photo comes in through onActivityResult, which
 * passes it to MediaManager, which posts WHAT_SEL_PHOTO_SUCCESS to the handler. The handler stores
 * the path in photoUrl and checks the send button again. Text edits check it too through
 * afterTextChanged. The daily quota is read from preferences under "limit_secret_num" plus the
 * user id, shown in mSecretLimit and checked again on send. On a user's first visits a floating
 * guide points at the quota and the anonymity switch. Both back paths go through an exit
 * confirmation dialog.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.view.FloatGuideView;

import java.util.ArrayList;

public class CreateSecretActivity extends BaseActivity implements TextWatcher{

	private String photoUrl;
	
	/** 秘密内容 */
	private EditText mContent;
	
	/** 图片 */
	private ImageView mPhoto;
	
	/** 发布按钮 */
	private TextView mSend;
	
	/** 是否匿名 */
	private ToggleButton mAnonymousToggle;
	
	/** 剩下的秘密个数 */
	private TextView mSecretLimit;
	
	/**
	 * Set at the start of initDatas, and both initLimitNum and the guide's posted runnable read
	 * it, so it must be assigned before they run.
	 */
	private Resources rs;
	
	/** 处理从相机或相册获取的图片 */
	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MHandler.WHAT_SEL_PHOTO_SUCCESS:// 从相机或相册获取图片
				String strUrl = (String) msg.obj;
				if (!TextUtils.isEmpty(strUrl)) {
					photoUrl = strUrl;
					ImageManager.display("file://"+photoUrl,mPhoto,false);
					// A photo lets empty text be sent, so the send button's state is worked out
					// again from the current text length.
					setEnabled(TextManager.getStringByET(mContent).length());
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_secret);
		TitleManager.addView(this, R.string.action_bar_secret);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		mPhoto = (ImageView) findViewById(R.id.create_secret_icon);
		mContent = (EditText) findViewById(R.id.create_secret_et);
		mAnonymousToggle = (ToggleButton) findViewById(R.id.anonymous_toggle);
		mSend = (TextView) findViewById(R.id.create_secret_send);
		mSecretLimit = (TextView) findViewById(R.id.create_secret_limit);
		
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		// This must come before initLimitNum and initSecretGuide, which read rs.
		rs = this.getResources();
		
		initLimitNum();
		
		initWarn();
		
		initSecretGuide();
		
		UIManager.ghostView(findViewById(R.id.create_secret_icon));
		super.initDatas();
	}

	/**
	 * 设置秘密用户引导
	 */
	private void initSecretGuide() {
		// Each guide is shown at most once per user. firstView is set only when its flag is unset
		// and the quota is below 99999, which is when the counter is visible. secondView is set
		// only when its flag is unset and isUpdateVer is false.
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null) return;
		
		final View firstView;
		final View secondView;
		boolean flag ;
		boolean flag1;
		
		flag = PreferencesManager.getBoolean(this,"guide_secret_num_limit"+mySelf.getUserId());
		flag1 = PreferencesManager.getBoolean(this,"guide_secret_anonymous"+mySelf.getUserId());
		
		if(flag){
			firstView = null;
		}else{
			int limitNum = PreferencesManager.getInt(this,"limit_secret_num"+mySelf.getUserId(),getSecretLimitDefValue(mySelf));
			if(limitNum < 99999){
				firstView = mSecretLimit;
			}else{
				firstView = null;
			}
		}
		if(flag1){
			secondView = null;
		}else{
			if(TextManager.isUpdateVer()){
				secondView = null;
			}else{
				secondView = findViewById(R.id.anonymous_container);
			}
		}
		
		if(firstView == null && secondView == null)return;
		if(firstView != null){
			// The flags are saved as soon as a guide is chosen, so it will not come back even if
			// the user leaves without tapping it.
			PreferencesManager.setBoolean(this, "guide_secret_num_limit"+mySelf.getUserId(), true);
			mSecretLimit.setBackgroundResource(R.drawable.bg_money_pic_limit_num_guide);
		}
		if(secondView != null){
			PreferencesManager.setBoolean(this,"guide_secret_anonymous"+mySelf.getUserId(),true);
		}
		
		// Posting waits until the views are laid out, so getLocationInWindow, getWidth and
		// getHeight give real values.
		mSecretLimit.post(new Runnable() {
			@Override
			public void run() {
				final RelativeLayout rl = new RelativeLayout(CreateSecretActivity.this);
				final FloatGuideView tv = new FloatGuideView(firstView,secondView,CreateSecretActivity.this);
				
				final FrameLayout ft = (FrameLayout) CreateSecretActivity.this.getWindow().getDecorView();
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap on the mask removes both overlays and puts back the counter's
						// normal background in place of the guide background set earlier.
						ft.removeView(tv);
						ft.removeView(rl);
						mSecretLimit.setBackgroundResource(R.drawable.bg_secret_limit_num2);
					}
				});
				
				ft.addView(tv);//添加蒙版
				
				if(firstView != null){
					ImageView iv = new ImageView(CreateSecretActivity.this);
					int w = rs.getDimensionPixelOffset(R.dimen.guide_secret_num_limit_w);
					int h = rs.getDimensionPixelOffset(R.dimen.guide_secret_num_limit_h);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
					int[] location = new int[2];
					mSecretLimit.getLocationInWindow(location);
					// The arrow sits above the counter, two thirds of the way across it. For
					// example, x = 100 and width = 300 give leftMargin = 300 and topMargin = y −
					// h.
					params.leftMargin = location[0] + mSecretLimit.getWidth()*2/3;
					params.topMargin = location[1] - h;
					iv.setLayoutParams(params);
					iv.setImageResource(R.drawable.guide_secret_num_limit);
					rl.addView(iv);
				}
				
				if(secondView != null){
					ImageView iv = new ImageView(CreateSecretActivity.this);
					int w = rs.getDimensionPixelOffset(R.dimen.guide_secret_anonymous_w);
					int h = rs.getDimensionPixelOffset(R.dimen.guide_secret_anonymous_h);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
					int[] location = new int[2];
					secondView.getLocationInWindow(location);
					// This arrow starts two thirds of its own width left of the container's x, and
					// its top is at the container's bottom edge.
					params.leftMargin = location[0] - w*2/3;
					params.topMargin = location[1] + secondView.getHeight();
					iv.setLayoutParams(params);
					iv.setImageResource(R.drawable.guide_secret_anonymous);
					rl.addView(iv);
				}
				
				ft.addView(rl);

			}
		});
		
	}

	private void initLimitNum() {
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null) return;

		// With nothing stored, the quota falls back to 5 or 15 by identity type. A value of 99999
		// or more hides the counter, and a negative value is shown as 0.
		int num = PreferencesManager.getInt(this, "limit_secret_num"+mySelf.getUserId(),getSecretLimitDefValue(mySelf));
		if(num >= 99999){
			mSecretLimit.setVisibility(View.GONE);
		}else{
			if(num < 0){
				num = 0;
			}
			mSecretLimit.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			String textRes = rs.getString(R.string.toady_limit_secret_num);
			sb.append(textRes).append(num);
			SpannableStringBuilder builder = new SpannableStringBuilder(sb);
			ForegroundColorSpan span = new ForegroundColorSpan(rs.getColor(R.color.blue_theme));
			// Only the number after the label is coloured. With a 4-character label and a quota of
			// 5, the span covers [4, 5).
			builder.setSpan(span, textRes.length(), sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSecretLimit.setText(builder);
		}
	}

	private int getSecretLimitDefValue(User mySelf) {
		return User.isBoy(mySelf.getIdentityType()) ? 5 : 15 ;
	}

	private void initWarn() {
	}

	@Override
	public void initEvents() {
		mContent.addTextChangedListener(this);
		super.initEvents();
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_secret_icon://照片
			if(TextUtils.isEmpty(photoUrl)){
				showSelPhotoDialog();
			}else{
				// When a photo already exists, tapping it opens the image viewer with the same
				// file URL as both entries of the pair.
				ArrayList<String[]> list = new ArrayList<String[]>();
				String url ="file://"+photoUrl;
				String[] imgUrls = {url,url};
				list.add(imgUrls);
				SkipManager.goShowImgActivity(this, list, -1, 1);
			}
			break;

		case R.id.create_secret_send:
			String contentText = TextManager.getStringByET(mContent);
			User mySelf = UserManager.getInstance(this).getCurrentUser();
			if(mySelf == null){
				SkipManager.goLoginChose(this);
			}else{
				// When checkIsWarn returns true, the tap does nothing.
				if(UserManager.getInstance().checkIsWarn()){//判断黑名单 不能发送
				}else{
					int num = PreferencesManager.getInt(this,"limit_secret_num"+mySelf.getUserId(),getSecretLimitDefValue(mySelf));
					// The quota is read again at send time, and at zero or below only a toast is
					// shown.
					if(num <= 0){
						showToast(R.string.toast_secret_limit);
					}else{
					Secret s = new Secret();
					String mySelfId = mySelf.getUserId();
					// isSecret is 1 when the anonymity toggle is checked and 0 otherwise.
					s.isSecret = mAnonymousToggle.isChecked()?1:0;
					s.clientId = TextManager.getCid(mySelfId);
					s.belongUserId = mySelfId;//secret属于谁
					s.content = contentText;
					s.createTime = TextManager.getServerTime(this);
					if(!TextUtils.isEmpty(photoUrl)){
						// contentType 5001 marks a post with a photo and 5000 a text-only post.
						s.contentType = 5001;
						s.url = photoUrl;
					}else{
						s.contentType = 5000;
					}
					// The Secret goes out through broadcast code 2, and the activity closes right
					// away without waiting for any result.
					BroadcastUtil.bToSecret(this, s, 2);
					LogUtil.i(tag,"创建的时候的========="+ s);
					finish();
				}
			 }
			}
			break;
		case R.id.anonymous_toggle:
			mAnonymousToggle.setChecked(mAnonymousToggle.isChecked());
			break;
		case R.id.action_bar_left_iv://返回
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	private String tag = CreateSecretActivity.class.getSimpleName();
	
	@Override
	public void afterTextChanged(Editable s) {
		setEnabled(s.length());
	}

	/**
	 * Without a photo, the text needs at least 6 characters. With a photo, an empty text or one of
	 * 6 or more characters enables send, but 1 to 5 characters do not. For example, length 3 with
	 * a photo gives disabled.
	 */
	private void setEnabled(int length) {
		if(TextUtils.isEmpty(photoUrl)){
			mSend.setEnabled(length < 6 ? false : true);
		}else{
			if(length == 0){
				mSend.setEnabled(true);
			}else{
				mSend.setEnabled(length < 6 ? false : true);
			}
		}
	}
	
	/** 弹出   退出 */
	private void showExitDialog(){
		final Dialog dialog = new Dialog(this,R.style.dialog_drop_animation);
		View dialogView = View.inflate(this,R.layout.dialog_t2_txt_2_black_bt, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// The dialog is shown only while the activity is not finishing, and its two listeners are
		// attached either way.
		if(!isFinishing()){
			dialog.show();
		}
		
		//取消
		dialogView.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定 退出
		dialogView.findViewById(R.id.tv_dialog_enter).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}
	/** 展示选择图片 */
	private void  showSelPhotoDialog(){
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_sheet_camera));
		list.add(new DialogData(R.string.dialog_action_sheet_album));
		Dialog dialog = UIManager.getDialogListActionSheet(this, list, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are told apart by the string resource id they were built with, not by
				// their position.
				switch (list.get(position).itemName) {
				case R.string.dialog_action_sheet_camera:
					MediaManager.getPhotoFromCamera(CreateSecretActivity.this);
					break;
				case R.string.dialog_action_sheet_album:
					MediaManager.getPhotoFromAlbum(CreateSecretActivity.this);
					break;
				}
			}
		});

		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pair 4/4 removes the photo, puts back the grey placeholder and checks the send
		// button again. Every other result goes to MediaManager, which reports a chosen photo
		// through the handler.
		if(requestCode == 4  && resultCode == 4){
			photoUrl = null;
			mPhoto.setImageResource(R.drawable.create_secret_gray);
			setEnabled(TextManager.getStringByET(mContent).length());
		}else{
			MediaManager.onActivityResult(this, requestCode, resultCode, data, handler);
		}
	}
	
	
}
