/*
 * Blurs the image at the path in PARAMS_INPUT1 for a chat with the user in PARAMS_INPUT2, shows
 * the result, and returns it with result code 16 under PARAMS_OUT1. The blur runs in a task handed
 * to Th.getInstance().addTask and reports back through the handler as message 1001. Choosing to
 * use it saves the blurred bitmap and a screen-fitted copy of the original in another task, which
 * sends the blurred File back as message 1000; cancel returns an empty string instead. For
 * non-friends it also shows a per-user counter read from preferences and, the first time only, a
 * guide overlay pointing at it.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;
import com.elmetec.view.FloatGuideView;

import java.io.File;

public class PreviewMoneyPicActivity extends BaseActivity {

	//原图路径
	private String path;
	private Bitmap outBitmap;
	private Resources rs;
	private View mCancel,mSend;
	private String otherUserId;

	//传递过来的参数
	public static final String PARAMS_INPUT1 = "params_input1";
	public static final String PARAMS_INPUT2 = "params_input2";
	//回传过去的参数
	public static final String PARAMS_OUT1 = "params_out1";

	/**
	 * Message 1001 displays the blurred bitmap, or ends the screen with an error when blurring
	 * gave null; message 1000 returns the saved blurred File, passed as a Serializable, with code
	 * 16.
	 */
	private Handler handler = new MHandler(this){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1001:
				if(outBitmap == null){
					showToast(R.string.toast_error);
					finish();
					return;
				}
				ImageView mIv = (ImageView) findViewById(R.id.set_conversation_bg_iv);
				mIv.setImageBitmap(outBitmap);
				break;
			case 1000:
				Intent data = new Intent();
				data.putExtra(PARAMS_OUT1, (File)msg.obj);
				setResult(16, data);
				finish();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置界面
		setContentView(R.layout.activity_pre_view_money_pic);

		//获取传递过来的参数
		Intent intent = getIntent();
		path = (String) intent.getSerializableExtra(PARAMS_INPUT1);
		otherUserId = (String) intent.getSerializableExtra(PARAMS_INPUT2);
		// Both extras are required; if either is missing the screen ends before any view or task
		// is set up.
		if(TextUtils.isEmpty(path) || TextUtils.isEmpty(otherUserId)){

			showToast(R.string.toast_error);
			finish();
			return;
		}

		// mCancel holds set_conversation_bg_v and mSend holds set_conversation_bg_x; both are
		// disabled together after any choice, and onBackPressed reads mCancel.
		mCancel = findViewById(R.id.set_conversation_bg_v);
		mSend = findViewById(R.id.set_conversation_bg_x);

		rs = getResources();

		//图片进行处理
		picHandle();
		//初始化提醒框
		initLimitNumGuide();
	}

	//进行图片模糊处理
	private void picHandle() {

		Th.getInstance().addTask(new Thread(){

			@Override
			public void run() {
				//模糊处理
				outBitmap = MediaManager.blur(PreviewMoneyPicActivity.this, path);
				// Sent even when blur returns null; the handler checks for that case.
				MHandler.sendSuccessMsg(1001, handler);

				super.run();
			}

		});

	}


	public void onClick(View v){
		switch(v.getId()){
		case R.id.set_conversation_bg_x://取消
			// Disabling both buttons blocks a second choice and also makes onBackPressed ignore
			// back presses from here on, including while the save task runs.
			mCancel.setEnabled(false);
			mSend.setEnabled(false);

			//释放内存
			MediaManager.recycle(outBitmap);

			Intent data = new Intent();
			data.putExtra(PARAMS_OUT1, "");
			//返回结果
			setResult(16, data);
			finish();
			break;
		case R.id.set_conversation_bg_v://使用
			mCancel.setEnabled(false);
			mSend.setEnabled(false);
			MHandler.sendLoading(handler);
			Th.getInstance().addTask(new Thread(){

				@Override
				public void run() {
					super.run();

					//处理图片
					File bgBlur = MediaManager.saveImgAndRecycle2(outBitmap);
					// The screen-fitted original is saved under a name made from the MD5 of the
					// blurred file's absolute path plus a fixed suffix, so it can be located from
					// the blurred file alone.
					MediaManager.saveImgAndRecycle2(MediaManager.fitScreenZoom(path, PreviewMoneyPicActivity.this, true), SafeManager.MD5Encrypt(bgBlur.getAbsolutePath()) + "gauss_pic_src_suffix_myself");
					MHandler.sendSuccessMsg(1000, bgBlur, handler);
				}

			});

			break;
		}
	}

	@Override
	public void onBackPressed() {
		if(mCancel.isEnabled()){
			super.onBackPressed();
		}
	}

	private void initLimitNumGuide(){
		//分条件弹出提示
		final User mySelf = UserManager.getInstance().getCurrentUser();

		//非好友
		if(mySelf != null && !DaoFriend.queryIsFriend(otherUserId)){
			// Friends, and the case of no current user, get no counter at all.
			final TextView mSecretLimit = (TextView) findViewById(R.id.create_secret_limit);
			int num = PreferencesManager.getInt(this, "limit_money_pic_num"+mySelf.getUserId());

			// Stored values of 99999 or more mean no limit and hide the counter; negative values
			// show as 0, so -2 displays the label followed by 0.
			if(num >= 99999){
				//无上限
				mSecretLimit.setVisibility(View.GONE);

			}else{
				if(num < 0){
					num = 0;
				}

				mSecretLimit.setVisibility(View.VISIBLE);
				mSecretLimit.setText(rs.getString(R.string.toady_limit_secret_num) + num);

				//请求引导显示标志
				final boolean flag = PreferencesManager.getBoolean(this, "guide_money_pic_num_limit"+mySelf.getUserId());

				// The flag is stored as true before the guide is built, so the guide appears only
				// on the first visit for each user id.
				if(!flag){
					//设置引导已经显示过了
					PreferencesManager.setBoolean(this, "guide_money_pic_num_limit"+mySelf.getUserId(), true);


					//第一次进入, 显示引导文字
					mSecretLimit.setBackgroundResource(R.drawable.bg_money_pic_limit_num_guide);
					mSecretLimit.setTextColor(rs.getColor(R.color.light_black));

					// Posted so it runs after layout, when the counter's height and window
					// location are known.
					mSecretLimit.post(new Runnable()
					{
						@Override

						public void run() {
							final RelativeLayout rl = new RelativeLayout(PreviewMoneyPicActivity.this);
							//生成引导显示
							final View tv = new FloatGuideView(mSecretLimit, PreviewMoneyPicActivity.this);
							final FrameLayout ft = (FrameLayout)PreviewMoneyPicActivity.this.getWindow()
									.getDecorView();
							// Tapping the guide removes it and the arrow layer, and restores the
							// counter's normal background and text color.
							tv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 点击消失
									ft.removeView(tv);
									ft.removeView(rl);
									mSecretLimit.setBackgroundResource(R.drawable.bg_secret_limit_num);
									mSecretLimit.setTextColor(rs.getColor(R.color.white_80));
								}
							});
							ft.addView(tv);
							ImageView iv1 = new ImageView(PreviewMoneyPicActivity.this);
							int w1 = rs.getDimensionPixelOffset(R.dimen.guide_money_pic_num_limit_w);
							int h1 = rs.getDimensionPixelOffset(R.dimen.guide_money_pic_num_limit_h);
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w1, h1);
							int[] location1 = new int[2];
							mSecretLimit.getLocationInWindow(location1);
							// Places the arrow image two thirds of its width left of the counter
							// and just below it; with the counter at x=600 and w1=90, leftMargin
							// is 600 - 60 = 540.
							params1.leftMargin = location1[0] - w1*2/3;
							params1.topMargin = location1[1] + mSecretLimit.getHeight();
							iv1.setLayoutParams(params1);
							iv1.setImageResource(R.drawable.guide_money_pic_num_limit);
							rl.addView(iv1);
							ft.addView(rl);
						}
					});
				}
			}
		}
	}

}
