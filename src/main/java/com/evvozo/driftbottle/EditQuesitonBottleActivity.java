/*
 * Screen for writing a question bottle: the user types text (with a live count out of 140), may
 * insert emoji from an in-page keyboard, may attach one photo from the camera or album, and can
 * mark the bottle anonymous. On load it asks the server how many bottles the user may still send,
 * and the send click is refused while that stored count is zero or below. Text bottles go through
 * DataService, and photo bottles are posted as a multipart request with an inline callback. The
 * shared handler receives all asynchronous results: the picked photo path, the remaining count,
 * text-send success, and message 1001, which broadcasts to the main screen and closes.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BaseModelEx2;
import com.evvozo.driftbottle.model.QueryThrowNumModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.BottleRestClient;
import com.elmetec.net.DataService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selrelio.ui.emoji.EmojiEditText;
import com.selrelio.ui.emoji.EmojiKeyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class EditQuesitonBottleActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, EmojiKeyboard.EventListener {
	private final static int TYPE_NOT_ATTACH = 0;
	private final static int TYPE_ATTACH_IMG = 1;
	@SuppressWarnings("unused")
	private final static int TYPE_ATTACH_VOICE = 2;

	private TextView actionBarRightText;
	private TextView mThrowBottle;

	private TextView mContentTextNum;
	private EmojiEditText mInput;
	private ImageView mContentImg;
	private EmojiKeyboard mFaceContainer;

	private ToggleButton mAnonymous;

	private User myself;
	private Resources rs;
	/**
	 * 当前附件类型，0为无附件，1为图片，2为语音
	 */
	private int attachmentType = TYPE_NOT_ATTACH;

	// Local path of the picked photo, set by the handler's photo case and reset to empty when
	// request 5 returns result 5; the viewer and the upload both read it.
	private String uploadimgPath;

	/**
	 * 捞瓶子次数
	 */
	private int answerBottleNum = 0;

	/**
	 * 抛出成功后 随机展示不同提示语
	 */
	private void throwBottleSuccessRandomToast() {
		// nextInt(3) yields 0, 1 or 2, so only the first three entries of throwbottle_tip are ever
		// chosen.
		To.show(this, rs.getStringArray(R.array.throwbottle_tip)[new Random().nextInt(3)]);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_question_bottle);
		TitleManager.addView(this, null, R.string.action_bar_cancel, -1,
				R.string.bottle_type_question, null, -1);
		TitleManager.setBackgroundTransparent(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		actionBarRightText = (TextView) findViewById(R.id.action_bar_right_text);
		mThrowBottle = (TextView) findViewById(R.id.edit_bottle_send_tv);
		mContentTextNum = (TextView) findViewById(R.id.edit_bottle_content_text_num);
		mInput = (EmojiEditText) findViewById(R.id.edit_bottle_input);
		mContentImg = (ImageView) findViewById(R.id.edit_bottle_content_img);
		mFaceContainer = (EmojiKeyboard) findViewById(R.id.edit_bottle_face_container);
		mAnonymous = (ToggleButton) findViewById(R.id.bottle_anonymous);
		super.initViews();
	}

	@Override
	public void initDatas() {
		rs = getResources();
		myself = UserManager.getInstance().getCurrentUser();
		// 查询当前可以捞瓶子的次数
		queryThrowNum();
		UIManager.ghostView(findViewById(R.id.edit_bottle_sel_img));
		super.initDatas();
	}

	@Override
	public void initEvents() {
		mInput.setOnClickListener(this);
		mInput.addTextChangedListener(this);
		mFaceContainer.setEventListener(this);
		mContentImg.setOnClickListener(this);
		super.initEvents();
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.edit_bottle_sel_img:
			// A new pick is allowed when an image is already attached; the new path simply
			// replaces the old one.
			if (attachmentType == TYPE_NOT_ATTACH
					|| attachmentType == TYPE_ATTACH_IMG) {
				showPickDialog();
			}
			break;
		case R.id.edit_bottle_face:
			if (mFaceContainer.isShown()) {
				mFaceContainer.setVisibility(View.GONE);
			} else {
				// The soft keyboard is hidden before the emoji panel is shown so the two are not
				// open at the same time.
				UIManager.hideSoftInputIsShow(this, mInput);
				mFaceContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.edit_bottle_send_tv:
			// If the count query never succeeded, for example when logged out, the value is still
			// 0 and every send attempt shows this toast.
			if (answerBottleNum <= 0) {
				showToast(R.string.toast_question_bottle_not_enough);
				return;
			}
			if (TextManager.checkContent(mInput, this)) {
				ready2Send();
			}
			break;
		case R.id.edit_bottle_input:
			mFaceContainer.setVisibility(View.GONE);
			break;
		case R.id.edit_bottle_content_img:
			if (attachmentType == TYPE_ATTACH_IMG) {
				// 跳转到查看图片界面
				ArrayList<String[]> list = new ArrayList<String[]>();
				// The viewer receives one entry whose two slots both hold the same local file URL.
				String url = "file://" + uploadimgPath;
				String[] imgUrls = new String[] { url, url };
				list.add(imgUrls);
				SkipManager.goShowImgActivity(this, list, -1, 2);
			}
			break;
		case R.id.bottle_anonymous:
			setAnonymous(mAnonymous.isChecked());
			break;
		case R.id.action_bar_left_text:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置匿名勾选
	 * 
	 * @param isChecked
	 */
	private void setAnonymous(boolean isChecked) {
		// Sets the text colour and also the checked state, so calling it keeps both in step with
		// the given flag.
		if (isChecked) {
			mAnonymous.setTextColor(rs.getColor(R.color.white));
		} else {
			mAnonymous.setTextColor(rs.getColor(R.color.gray_text));
		}
		mAnonymous.setChecked(isChecked);
	}

	/**
	 * 准备发送瓶子
	 */
	public void ready2Send() {
		// 获取文本
		String content = TextManager.getStringByET(mInput);
		// Text-only bottles broadcast and close the screen 200 ms after the request starts;
		// picture bottles close once the server accepts them.
		if (attachmentType == TYPE_NOT_ATTACH) {
			submitText(content);
			MHandler.sendDelayedMsg(1001,handler,200);
		} else {
			submitAttachment(content);
		}
		UIManager.hideSoftInputIsShow(this, mInput);
	}

	/**
	 * 提交图片问题
	 * 
	 * @param content
	 */
	private void submitAttachment(String content) {
		// Sends a multipart request whose fields are mostly fixed values; only userId, content,
		// isSecret, contentType and the optional file vary.
		RequestParams rp = new RequestParams();
		String userId = UserManager.getInstance(this).getCurrentUserId();
		rp.put("userId", userId);
		rp.put("content", content);
		rp.put("remark", 0);
		rp.put("useType", "1");
		// 瓶子类型
		rp.put("bottleType", "4014");
		rp.put("come", "6000");
		rp.put("isShare", "1");
		rp.put("addType", "9000");
		if (mAnonymous != null) {
			rp.put("isSecret", mAnonymous.isChecked() ? "1" : "0");
		}
		// With a non-empty path and a successful save, contentType is 5001; if scaling or saving
		// throws, it falls back to 5000.
		int contentType = 5000;
		if (attachmentType == TYPE_ATTACH_IMG) {
			if (!TextUtils.isEmpty(uploadimgPath)) {
				contentType = 5001;
			}
			// If scaling or saving the image throws, the request is still posted, without the
			// attathUrl part, as a text bottle.
			try {
				Bitmap bitmap = MediaManager.fitScreenZoom(uploadimgPath, this,
						true);
				File uploadFile = MediaManager.saveImgAndRecycle(bitmap);
				rp.put("attathUrl", uploadFile);
			} catch (Exception e) {
				contentType = 5000;
			}
		}
		rp.put("contentType", contentType);
		BottleRestClient.postWithAttath("BottleOss/bottlefile", rp,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The screen closes only when the JSON parses and its code is exactly "0";
						// any other code or a parse error leaves it open with no message.
						String result = new String(responseBody);
						if (!TextUtils.isEmpty(result)) {
							Gson g = new Gson();
							try {
								BaseModelEx2 baseModel = g.fromJson(result,
										BaseModelEx2.class);
								if (baseModel != null
										&& !TextUtils.isEmpty(baseModel
												.getCode())
										&& "0".equals(baseModel.getCode())) {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										if (jsonObject != null) {
											// isFirst equal to 1 triggers the first-throw reward
											// request before the success toast.
											if (jsonObject.optInt("isFirst") == 1) {
												// 完成首次抛瓶子任务
												getTaskJL();
											}
											//成功谈1个toast
											throwBottleSuccessRandomToast();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// 保存最后一次抛漂流瓶的时间
									MyApplication.getApp().getSpUtil().setLastThrowTime();
									// The close message is sent even if the JSONObject parse above
									// threw, because it sits outside that try block.
									MHandler.sendDelayedMsg(1001,handler,200);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network or HTTP error, a toast is shown and the screen stays open,
						// so the user can send again.
						showToast(R.string.toast_http_post_error);
					}
				});
	}

	/**
	 * 提交文本问题
	 * 
	 * @param content
	 */
	private void submitText(String content) {
		// Only the fields shown are sent. The outcome arrives on the handler, whose case 1002
		// expects an Integer result.
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("content", content);
		// 瓶子类型
		param.put("bottleType", "4014");
		if (mAnonymous != null) {
			param.put("isSecret", mAnonymous.isChecked() ? "1" : "0");
		}
		DataService.throwBottle(param, this, handler);
	}

	/**
	 * 服务器调用 获取奖励
	 */
	private void getTaskJL() {
		// The task type and bottleId "0" are fixed values. The reply goes to the shared handler,
		// whose case 1000 formats a String into the firstthrow toast.
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("deviceId", TextManager.getDeviceId());
		// 任务类别
		param.put("type", "stask1002");
		param.put("version", TextManager.getVersionCode());
		param.put("channel", TextManager.getChannel());
		// 瓶子ID
		param.put("bottleId", "0");

		DataService.doTask(param, this, handler);
	}

	/**
	 * 查询当前用户可以捞瓶子的次数
	 */
	private void queryThrowNum() {
		MyJSONObject param = new MyJSONObject();
		// Without a current user no query is made, so answerBottleNum stays 0 and sending remains
		// blocked.
		if (myself == null) {
			showToast(R.string.toast_tip_unlogin);
		} else {
			param.put("userId", myself.getUserId());
			// 1003 is passed twice as message codes, matching the handler case that reads a
			// QueryThrowNumModel.
			DataService.queryThrowNum(param, this, 1003,
					1003, handler);
		}
	}

	/**
	 * 设置头部捞瓶子次数提示
	 */
	private void setActionBarRightText(int answerNumber) {
		// The view is looked up again if the field is still null, so the method does not depend on
		// initViews having run first.
		if (actionBarRightText == null) {
			actionBarRightText = (TextView) findViewById(R.id.action_bar_right_text);
		}
		// For example, 3 shows the right-bar prefix string followed by "3", 0 shows the dedicated
		// zero text, and a negative count hides the view.
		if (answerNumber > 0) {
			actionBarRightText.setVisibility(View.VISIBLE);
			actionBarRightText
					.setText(rs.getString(R.string.action_bar_edit_question_bottle_right)
							+ answerNumber);
		} else if (answerNumber == 0) {
			actionBarRightText.setVisibility(View.VISIBLE);
			actionBarRightText
					.setText(R.string.action_bar_edit_question_bottle_right_zero);
		} else {
			actionBarRightText.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择上传图片
	 */
	private void showPickDialog() {
		UIManager.hideSoftInputIsShow(this, mInput);
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_sheet_camera));
		list.add(new DialogData(R.string.dialog_action_sheet_album));
		UIManager.getDialogListActionSheet(this, list,
				new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The switch uses the item's string resource id, not the position, so
						// reordering the list does not change which action runs.
						switch (list.get(position).itemName) {
						case R.string.dialog_action_sheet_album:
							MediaManager
									.getPhotoFromAlbum(EditQuesitonBottleActivity.this);
							break;
						case R.string.dialog_action_sheet_camera:
							MediaManager
									.getPhotoFromCamera(EditQuesitonBottleActivity.this);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 to 3 are handed to MediaManager together with the handler, whose
		// WHAT_SEL_PHOTO_SUCCESS case stores the resulting path.
		if (1 == requestCode
				|| 2 == requestCode
				|| 3 == requestCode) {
			MediaManager.onActivityResult(this, requestCode, resultCode, data,
					handler);
		} else if (requestCode == 5 && resultCode == 5) {
			uploadimgPath = "";
			attachmentType = TYPE_NOT_ATTACH;
			mContentImg.setVisibility(View.GONE);
		}
	}

	// ***************************内部类************************

	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MHandler.WHAT_SEL_PHOTO_SUCCESS:
				// Stores the path, shows it as a file URL in the preview and switches the
				// attachment type so ready2Send takes the upload path.
				uploadimgPath = (String) msg.obj;
				ImageManager.display("file://" + uploadimgPath, mContentImg);
				mContentImg.setVisibility(View.VISIBLE);
				attachmentType = TYPE_ATTACH_IMG;
				break;
			case 1000:
				// 第一次参与执行的代码块
				showToast(String.format(
						getResources().getString(R.string.firstthrow),
						(String) msg.obj));
				break;
			case 1001:
				// Two broadcasts, with arguments 1 and 4, go to the main screen before this screen
				// closes.
				BroadcastUtil.bToMain(EditQuesitonBottleActivity.this, 1);
				BroadcastUtil.bToMain(EditQuesitonBottleActivity.this, 4);
				onBackPressed();
				break;
			case 1002:
				// 文字抛出成功
				Integer number = (Integer) msg.obj;
				// A result of 1 means this was the first throw, so the reward request is made; any
				// other value skips it.
				if (number == 1) {
					// 文字抛出返回结果为1时 完成首次瓶子抛出 则做第一次抛瓶子任务奖励处理
					getTaskJL();
				}
				// 保存最后一次抛漂流瓶的时间
				MyApplication.getApp().getSpUtil().setLastThrowTime();
				throwBottleSuccessRandomToast();
				break;
			case 1003:
				// A null model leaves both the stored count and the header text unchanged.
				QueryThrowNumModel model = (QueryThrowNumModel) msg.obj;
				if (model != null) {
					answerBottleNum = model.getAnswerBottleNum();
					setActionBarRightText(answerBottleNum);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 输入的文本字数
		int number = s.length();
		mContentTextNum.setText(number + "/140");

		mThrowBottle.setEnabled(number < 5 ? false : true);
	}

	/**
	 * 点击表情
	 */
	@Override
	public void onEmojiSelected(String res) {
		// Emoji insertion and deletion go through EmojiKeyboard so they act on mInput's cursor
		// rather than on the whole text.
		EmojiKeyboard.input(mInput, res);
	}

	@Override
	public void onBackspace() {
		EmojiKeyboard.backspace(mInput);
	}

	@Override
	public void onBackPressed() {
		// The soft keyboard is hidden before leaving, and the exit animation is set after super so
		// it applies to this close.
		UIManager.hideSoftInputIsShow(this, mInput);
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}

}
