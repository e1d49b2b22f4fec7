/*
 * Collects a new user's profile (portrait, nickname, birthday, gender, password) and submits it to
 * the server for registration. Each public start overload funnels into one private start that
 * packs the arguments into Intent extras and marks the flow as third-party or phone sign-up.
 * initDatas reads those extras back into fields, and the submit tap in onClick validates the form,
 * builds the JSON request and hands it to DataService with the shared handler. The handler
 * receives both the picked-photo path and the registration result. A broadcast receiver closes
 * this screen when a login-success broadcast arrives.
 */
package com.evvozo.driftbottle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**信息完善页*/
public class RegisterActivity extends BaseActivity {
	private EditText mNickname, mPassword1, mPassword2;
	private String captcha;
	private String gender;
	private String token;

	private String userName;
	private String partUserId;
	private String userType;
	private String headImg;
	/**
	 * Flow kind taken from the "type" extra; it is -1 when the extra is missing, which initDatas
	 * treats like the phone flow.
	 */
	private int type;
	public static final int REGISTER_TYPE_PHONE = 0; 

	public static final int REGISTER_TYPE_THREE = 1;
	private TextView mAge;

	/**
	 * Shared by MediaManager (photo results) and DataService (registration result), so both report
	 * back here on the UI thread.
	 */
	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MHandler.WHAT_SEL_PHOTO_SUCCESS: // 头像选取完成
				String path = (String) msg.obj;
				// An empty path is ignored, so an earlier portrait stays and a cancelled pick
				// keeps the submit check on portraitPath failing.
				if (!TextUtils.isEmpty(path)) {
					portraitPath = path;
					ImageManager.display5Radius(portraitPath, mPortrait);
					mPortraitAddBtn.setVisibility(View.GONE);
				}
				break;
			case 1004: // 注册成功
				MyApplication myApp = (MyApplication) getApplication();
				myApp.finishNotMainActivity();// 关闭除主界面之外的所有界面
				
				
				// Sends userName from the launching intent, not the nickname typed on this screen.
				BroadcastUtil.bToMain(RegisterActivity.this, userName);
				break;

			}
		}
	};
	private ImageView mPortrait, mPortraitAddBtn;
	private RadioButton mGenderBoy, mGenderGril;
	/**
	 * Set only by the handler after a photo is picked; submit is refused while it is empty.
	 */
	private String portraitPath;
	private String mEnterPw = "";

	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	public static final int RECEIVER_LOGIN_SUCCESS = 0;
	/**
	 * Never reset, so the gender hint dialog appears at most once per activity instance.
	 */
	private boolean isShowDialog;
	private View mPasswordRoot;
	private Intent intent;
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	private String tag = RegisterActivity.class.getSimpleName();
	private String nickName;
	private Resources rs;

	/**
	 * 启动注册信息页
	 * 
	 * @param context
	 * @param pwd
	 * @param captcha
	 * @param userName
	 * @param headImg
	 * @param gender
	 * @param partUserId
	 * @param userType
	 * @param token
	 */
	private static void start(Context context, String userName, String captcha,
			String pwd, String headImg, String partUserId, String gender,
			String userType, String token) {

		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("captcha", captcha);
		intent.putExtra("pwd", pwd);
		intent.putExtra("headImg", headImg);
		// The nickname prefill reuses userName; initDatas reads it only in the third-party flow.
		intent.putExtra("nickName", userName);
		intent.putExtra("partUserId", partUserId);
		intent.putExtra("gender", gender);
		intent.putExtra("userType", userType);
		intent.putExtra("token", token);
		// Only a non-null partUserId selects the third-party flow, so the phone overload (which
		// passes null) always yields REGISTER_TYPE_PHONE.
		intent.putExtra("type", partUserId != null ? REGISTER_TYPE_THREE
				: REGISTER_TYPE_PHONE);

		context.startActivity(intent);
	}

	/**
	 * 第三方登录跳转
	 * 
	 * @param context
	 * @param userName
	 * @param headImg
	 * @param partUserId
	 * @param gender
	 * @param userType
	 * @param token
	 */
	public static void start(Context context, String userName, String headImg,
			String partUserId, String gender, String userType, String token) {
		// Captcha and password are null here because a third-party account arrives already
		// identified by partUserId and token.
		RegisterActivity.start(context, userName, null, null, headImg,
				partUserId, gender, userType, token);
	}

	/**
	 * 普通注册页面跳转
	 * 
	 * @param context
	 * @param captcha
	 * @param pwd
	 * @param userName
	 */
	public static void start(Context context, String userName, String captcha,
			String pwd) {
		RegisterActivity.start(context, userName, captcha, pwd, null, null,
				null, null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_step_info);
		setTitleText();
		TitleManager.addView(this, R.drawable.action_bar_back_black,
				R.string.action_bar_register_info,
				R.string.action_bar_register_enter);
		// super.onCreate is called last, after the layout and title bar exist.
		super.onCreate(savedInstanceState);
	}

	/** 设置标题栏及标题文字颜色 */
	private void setTitleText() {
		TitleManager.addView(this, R.drawable.action_bar_back, // 后退箭头
				R.string.action_bar_register_info, // 完善信息
				R.string.action_bar_register_enter); // 完成
		TitleManager.setBackgroundTransparent(this);
		TextView middle = (TextView) findViewById(R.id.action_bar_middle_text);
		middle.setTextColor(getResources().getColor(R.color.black_action_bar));
		TextView right = (TextView) findViewById(R.id.action_bar_right_text);
		right.setTextColor(getResources().getColor(R.color.black_action_bar));

	}

	@Override
	public void initViews() {
		mPortrait = (ImageView) findViewById(R.id.register_portrait);
		mPortraitAddBtn = (ImageView) findViewById(R.id.register_portrait_add);
		mNickname = (EditText) findViewById(R.id.et_user_name);
		mAge = (TextView) findViewById(R.id.register_age_tv);
		mGenderBoy = (RadioButton) findViewById(R.id.register_gender_boy);
		mGenderGril = (RadioButton) findViewById(R.id.register_gender_girl);
		mPasswordRoot = findViewById(R.id.lin_password_root);
		mPassword1 = (EditText) findViewById(R.id.et_pw_1);
		mPassword2 = (EditText) findViewById(R.id.et_pw_2);

		super.initViews();
	}

	public void initDatas() {
		intent = getIntent();
		rs = getResources();
		mPortrait.setBackgroundResource(R.drawable.bg_radius5_white_solid);
		type = intent.getIntExtra("type", -1);
		// The password fields are shown for both flows, so third-party users must also set a
		// password.
		mPasswordRoot.setVisibility(View.VISIBLE);
		// 手机号
		userName = intent.getStringExtra("userName");
		// 验证码
		captcha = intent.getStringExtra("captcha");
		// 用户类型
		userType = intent.getStringExtra("userType");
		// Third-party extras are read only in this flow, so in the phone flow these fields stay
		// null and are sent as null in the request.
		if (type == REGISTER_TYPE_THREE) {
			// 头像
			headImg = intent.getStringExtra("headImg");
			// 昵称
			nickName = intent.getStringExtra("nickName");
			// 第三方账号id
			partUserId = intent.getStringExtra("partUserId");
			// 性别
			gender = intent.getStringExtra("gender");
			// 用户令牌
			token = intent.getStringExtra("token");
		}

		if (nickName != null) {
			mNickname.setText(nickName);
		}

		startRegisterReceiver();
		super.initDatas();
	}
	/**
	 * 开启注册广播接收者
	 */
	private void startRegisterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(LoginChoseActivity.ACTION);
		// The receiver object is created with the field, so registering it here only starts
		// delivery; onDestroy unregisters the same instance.
		BroadcastUtil.register(this, receiver, filter);
	}

	@Override
	public void initEvents() {
		mGenderBoy
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The portrait background becomes blue for male and pink for female as
							// soon as a gender is chosen, before any photo is picked.
							mPortrait
									.setBackgroundResource(R.drawable.bg_radius5_blue_solid);
							showSelGenderDialog();
						}

					}
				});
		mGenderGril
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mPortrait
									.setBackgroundResource(R.drawable.bg_radius5_pink_solid);
							showSelGenderDialog();
						}

					}
				});
		mAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAgeDialog();
			}
		});
		super.initEvents();
	}

	/**
	 * 显示选择性别提示对话框（只显示一次）
	 */
	protected void showSelGenderDialog() {
		if (isShowDialog)
			return;
		isShowDialog = true;

		final Dialog dialog = new Dialog(RegisterActivity.this,
				R.style.dialog_drop_animation);
		View view = View.inflate(RegisterActivity.this,
				R.layout.dialog_t2_txt_1_bt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		view.findViewById(R.id.tv_dialog_enter).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 显示拍照/相册选择对话框
	 */
	private void showPickDialog() {
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_sheet_camera));
		list.add(new DialogData(R.string.dialog_action_sheet_album));

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatches on the item's string resource, not its position, so reordering the
				// list does not change which action runs.
				switch (list.get(position).itemName) {
				case R.string.dialog_action_sheet_camera:
					MediaManager.getPhotoFromCamera(RegisterActivity.this);
					break;
				case R.string.dialog_action_sheet_album:
					MediaManager.getPhotoFromAlbum(RegisterActivity.this);
					break;
				default:
					break;
				}
			}
		};
		Dialog dialog = UIManager.getDialogListActionSheet(this, list, listener);
		dialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_age_tv:
			showAgeDialog();
			break;
		case R.id.register_portrait:
			showPickDialog();
			break;
		case R.id.action_bar_right_text: // 注册完成进行下一步
			// Checks run in a fixed order and stop at the first failure, so the user sees one
			// toast at a time: portrait, nickname, birthday, gender, then password.
			if (TextUtils.isEmpty(portraitPath)) {
				To.show(this, R.string.toast_no_portrait);
				return;
			}
			String nickNameStr = UIManager.getStringByET(mNickname);
			if (TextUtils.isEmpty(nickNameStr)) {
				To.show(this, R.string.toast_no_nickname);
				return;
			}

			String ageStr = UIManager.getStringByTV(mAge);
			// mAge still shows the birthday placeholder until a date is accepted in showAgeDialog,
			// so matching that text means no date was picked.
			if (TextUtils.equals(ageStr, rs.getString(R.string.birthday))) {
				To.show(this, R.string.toast_no_age);
				return;
			}

			// 性别
			if (!mGenderBoy.isChecked() && !mGenderGril.isChecked()) {
				To.show(this, R.string.toast_no_gender);
				return;
			}
			String pw1 = UIManager.getStringByET(mPassword1);
			String pw2 = UIManager.getStringByET(mPassword2);
			if (TextUtils.isEmpty(pw1)) {
				To.show(this, R.string.toast_pwd_cant_empty);
				return;
			}
			// For example "12345" (5 characters) is rejected here, while "123456" passes on to the
			// match check.
			if (pw1.length() < 6) {
				To.show(this, R.string.toast_pwd_at_least_6);
				return;
			}
			if (!TextUtils.equals(pw1, pw2)) {
				To.show(this, R.string.toast_two_times_pwd_is_not_the_same);
				return;
			}

			MyJSONObject param = new MyJSONObject();
			param.put("nickName", nickNameStr);
			param.put("deviceId", TextManager.getDeviceId(RegisterActivity.this));
			param.put("channel", TextManager.getChannel(this));
			param.put("birthday", ageStr);
			param.put("captcha", captcha);
			// 2006 男, 2007 女
			int synGender = mGenderBoy.isChecked() ? 2006 : 2007;
			param.put("identityType", synGender);
			param.put("userType", userType);
			param.put("partUserId", partUserId);
			param.put("token", token);
			param.put("userName", userName);
			// Only the MD5 hash of the password is sent; pw2 served only for the match check.
			param.put("pwd", MoMaUtil.md5(pw1));

			// 上传到服务器
			DataService.newReg(param, TextManager.handleFilePath(this, portraitPath),
					this, handler);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示年月日的对话框
	 */
	private void showAgeDialog() {
		int mDay;
		int mMonth;
		int mYear;
		// 默认日期 1991-01-01
		mYear = 1991;
		// DatePicker months are zero-based, so 0 means January and the default shown is
		// 1991-01-01.
		mMonth = 0;
		mDay = 1;
		// A null listener means the date is read only in the positive button callback below, not
		// on every change.
		final DatePickerDialog dateDialog = new DatePickerDialog(this, null,
				mYear, mMonth, mDay);
		// 设置“确定”按钮
		dateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker dataPicker = dateDialog.getDatePicker();
						int year = dataPicker.getYear();
						int monthOfYear = dataPicker.getMonth();
						int dayOfMonth = dataPicker.getDayOfMonth();
						int id = TextManager.getNewYear(RegisterActivity.this);
						// A date is accepted only if its year is below the value from
						// TextManager.getNewYear; otherwise the dialog closes and mAge keeps its
						// previous text.
						if (year < id) {
							// Month is shifted back to one-based and nothing is zero-padded, e.g.
							// picking 5 March 2000 gives month 2 and the text "2000-3-5", which is
							// what is sent as birthday.
							mAge.setText(new StringBuilder().append(year)
									.append("-").append(monthOfYear + 1)
									.append("-").append(dayOfMonth));
							mAge.setTextColor(getResources().getColor(
									R.color.black));
						}
					}
				});
		dateDialog.show();
	}

	/**
	 * 接收activity返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and album results are passed on to MediaManager, which posts the chosen image
		// path to the handler as WHAT_SEL_PHOTO_SUCCESS.
		MediaManager.onActivityResult(this, requestCode, resultCode, data,
				handler);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing branch extra becomes -1, which falls to default and leaves the screen
			// open.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
			case RECEIVER_LOGIN_SUCCESS:
				// Another screen signalled a completed login, so this registration screen is no
				// longer needed.
				finish();
				break;

			default:
				break;
			}
		}

	}
}
