/*
 * Lets the user write a bottle message, optionally attach a photo, and send it as the bottle type
 * named by the intent extra "bottleType". The text field and the emoji keyboard share one input; a
 * text watcher keeps the character count current and enables sending at five characters. A photo
 * comes from the camera or album picker: the result goes through onActivityResult to MediaManager
 * and comes back to the handler, which stores the path and sets attachmentType to 1. Sending takes
 * one of two paths: text-only bottles use DataService.throwBottle, and bottles with an attachment
 * are posted as a multipart request. The shared handler shows results and, on what 1001, notifies
 * the main screen and closes.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BaseModelEx2;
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
import com.elmetec.view.BuyDialog;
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

@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class EditChatBottleActivity extends BaseActivity implements View.OnClickListener, TextWatcher, EmojiKeyboard.EventListener {

	// Read from the intent in onCreate and sent unchanged by both submit paths; "4011" and "4000"
	// also pick the title.
	private String bottleType;
	private ImageView mContentImg;
	/** 生成随机toast */
	private void throwBottleSuccessRandomToast() {
		// nextInt(3) yields 0, 1 or 2, so throwbottle_tip must hold at least three entries, and
		// only the first three are ever shown.
		To.show(this, getResources().getStringArray(R.array.throwbottle_tip)[new Random().nextInt(3)]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_bottle);
		// TextUtils.equals is null-safe, so a missing extra or any other code leaves title at -1.
		int title = -1;
		bottleType = getIntent().getStringExtra("bottleType");
		if (TextUtils.equals(bottleType, "4011")) {
			title = R.string.bottle_type_comment;
		} else if (TextUtils.equals(bottleType, "4000")) {
			title = R.string.bottle_type_chat;
		}
		
		TitleManager.addView(this, null,
				Integer.valueOf(R.string.action_bar_cancel),
				-1,
				Integer.valueOf(title),
				null,
				-1);
		super.onCreate(savedInstanceState);
	}
	
	private TextView mThrowBottle;
	private TextView mContentTextNum;
	private EmojiEditText mInput;
	private EmojiKeyboard mFaceContainer;
	@Override
	public void initViews() {
		mThrowBottle = (TextView) findViewById(R.id.edit_bottle_send_tv);
		mContentTextNum = (TextView) findViewById(R.id.edit_bottle_content_text_num);
		mInput = (EmojiEditText) findViewById(R.id.edit_bottle_input);
		mContentImg = (ImageView) findViewById(R.id.edit_bottle_content_img);
		
		mFaceContainer = (EmojiKeyboard) findViewById(R.id.edit_bottle_face_container);
		
		
		super.initViews();
	}
	@Override
	public void initDatas() {
		UIManager.showSoftInput(this, mInput);

		UIManager.ghostView(findViewById(R.id.edit_bottle_sel_img));
		super.initDatas();
	}

	@Override
	public void initEvents() {
		
		// Tapping the text field hides the emoji panel (the edit_bottle_input case in onClick).
		mInput.setOnClickListener(this);
		mInput.addTextChangedListener(this);
	
		mFaceContainer.setEventListener(this);
		
		// Tapping the preview opens the full-size viewer, but only while a photo is attached.
		mContentImg.setOnClickListener(this);
		
		super.initEvents();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing screen slides out with from_top_exit
		// instead of the default animation.
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}
	
	// 0 means no attachment and 1 a picked photo; any other value, in practice 2, is sent as a raw
	// file with contentType 5004.
	private int attachmentType = 0;
	private boolean isThrowable = true;
	@Override
	public void onClick(View v) {
		final int viewid = v.getId();
		switch (viewid) {
		case R.id.edit_bottle_sel_img: {
			// An attachment other than a photo must be dropped before picking one: confirming the
			// dialog clears the path, the type and the preview, then opens the picker.
			if (attachmentType != 0
					&& attachmentType != 1) {
				final BuyDialog dialogToBuy = new BuyDialog(this,
						R.style.style_dialog_ballon, getResources().getString(R.string.confirm));
				dialogToBuy.show();
				dialogToBuy.setContent(null, getResources().getString(R.string.dialog_tip_bottol_audio));
				dialogToBuy.setOnSubmitClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogToBuy.dismiss();
						uploadimgPath = "";
						attachmentType = 0;
						mContentImg.setVisibility(View.GONE);
						showPickDialog();
					}
				});
			} else {
				showPickDialog();
			}
			break;
		}
		case R.id.edit_bottle_face: {
			
			// The soft keyboard is hidden before the emoji panel appears, so the two never show at
			// once.
			if (mFaceContainer.isShown()) {
				mFaceContainer.setVisibility(View.GONE);
			} else {
				UIManager.hideSoftInputIsShow(this, mInput);
				mFaceContainer.setVisibility(View.VISIBLE);
			}
			
			break;
		}

		case R.id.edit_bottle_send_tv:
			// The send button only sends once TextManager.checkContent accepts the input.
			if (TextManager.checkContent(mInput, this)) {
				ready2Send();
			}
			break;

		case R.id.edit_bottle_input:
			mFaceContainer.setVisibility(View.GONE);
			break;
		case R.id.edit_bottle_content_img: {
			if (attachmentType == 1) {
				ArrayList<String[]> list = new ArrayList<String[]>();
				String url = "file://" + uploadimgPath;
				String[] imgUrls = { url, url };
				list.add(imgUrls);
				SkipManager.goShowImgActivity(this, list, -1,
						2);
			} else if (attachmentType == 2) {

			}
			break;
		}
		case R.id.action_bar_left_text:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	
	
	/** 准备就绪,开始发送 */
	public void ready2Send() {
		// Text-only bottles go through DataService; bottles with an attachment are posted as a
		// multipart request. Text-only bottles close the screen via message 1001 200 ms later
		// without waiting for the reply; attachment bottles close once the server accepts them.
		String content = TextManager.getStringByET(mInput);
		if (attachmentType == 0) {
			//不用判空了
			submitText(content);
			MHandler.sendDelayedMsg(1001, handler, 200);
		} else {
			submitAttachment(content);
		}
		UIManager.hideSoftInputIsShow(this, mInput);
	}
	
	private void submitAttachment(String content) {

		RequestParams rp = new RequestParams();
		String userId = UserManager.getInstance(this).getCurrentUserId();
		rp.put("userId", userId);
		rp.put("content", content);
		rp.put("remark", fileLength);
		rp.put("useType", "1");
		rp.put("bottleType", bottleType);
		rp.put("come", "6000");
		rp.put("isShare", "1");
		rp.put("addType", "9000");

		// Stays 5000 unless an attachment is present. For example, attachmentType 1 with path
		// "/sdcard/a.jpg" gives 5001, and a scaling failure sets it back to 5000.
		int contentType = 5000;
		if (attachmentType == 1) {

			if (!TextUtils.isEmpty(uploadimgPath)) {
				contentType = 5001;
			}

			File uploadFile;
			try {
				// The picture is scaled to the screen and saved again before upload. If that
				// throws, the request still goes out without attathUrl, as a text bottle.
				Bitmap bitmap = MediaManager.fitScreenZoom(uploadimgPath, this,
						true);
				uploadFile = MediaManager.saveImgAndRecycle(bitmap);

				// RequestParams.put with a File throws FileNotFoundException when the file is
				// absent, which is why the call sits inside the try.
				rp.put("attathUrl", uploadFile);
			} catch (Exception e) {
				contentType = 5000;
			}

		} else if (attachmentType == 2) {
			// 暂时不用
			if (!TextUtils.isEmpty(uploadimgPath)) {
				contentType = 5004;
			}
			// If the file cannot be put, the request still goes out without attathUrl, but
			// contentType stays 5004.
			try {
				rp.put("attathUrl", new File(uploadimgPath));
			} catch (Exception e) {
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
						isThrowable = true;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Only code "0" counts as accepted. Any other code, or a body Gson cannot
						// parse, leaves the screen open with no message.
						String responseText = new String(responseBody);
						if (!TextUtils.isEmpty(responseText)) {
							Gson gson = new Gson();
							try {
								BaseModelEx2 baseModel = gson.fromJson(
										responseText, BaseModelEx2.class);
								if (baseModel != null
										&& !TextUtils.isEmpty(baseModel
												.getCode())
										&& "0".equals(baseModel.getCode())) {
									JSONObject jsonObject;
									try {
										// The body is parsed a second time to read isFirst. A
										// JSONException here skips the reward and the toast, but
										// the throw time is still saved and the screen still
										// closes.
										jsonObject = new JSONObject(
												responseText);
										if (jsonObject != null) {
											int isFirst = jsonObject
													.optInt("isFirst");
											if (isFirst == 1) {
												getTaskJL();
											}
											throwBottleSuccessRandomToast();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									MyApplication.getApp().getSpUtil().setLastThrowTime();
									MHandler.sendDelayedMsg(1001, handler, 200);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed upload only shows a toast; the screen stays open, so the user
						// can send again.
						showToast(R.string.toast_http_post_error);
					}
				});
	}

	private void submitText(String content) {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance(this).getCurrentUserId());
		param.put("content", content);
		param.put("bottleType", bottleType);
		// Only userId, content and bottleType are sent; the reply is delivered to the shared
		// handler.
		DataService.throwBottle(param, this, handler);
	}

	/** 首次抛瓶任务奖励请求 */
	private void getTaskJL() {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		param.put("deviceId", TextManager.getDeviceId());
		param.put("type", "stask1002");
		param.put("version", TextManager.getVersionCode());
		param.put("channel", TextManager.getChannel());
		param.put("bottleId", "0");
		// The reply to the reward request also goes to the shared handler.
		DataService.doTask(param, this, handler);
	}

	/** 弹出提示框 */
	private void showPickDialog() {
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.dialog_action_sheet_camera));
		list.add(new DialogData(R.string.dialog_action_sheet_album));
		// The click is matched on each item's string id, not on its position, so reordering the
		// list does not change the actions.
		UIManager.getDialogListActionSheet(this, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (list.get(position).itemName) {
				case R.string.dialog_action_sheet_album:
					MediaManager.getPhotoFromAlbum(EditChatBottleActivity.this);
					break;
				case R.string.dialog_action_sheet_camera:
					MediaManager.getPhotoFromCamera(EditChatBottleActivity.this);
					break;

				default:
					break;
				}
			}
		}).show();
	}

	// Null until a photo is picked and "" after one is removed; TextUtils.isEmpty in
	// submitAttachment treats both as no file.
	private String uploadimgPath;
	private int fileLength;
	/** 消息处理 */
	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MHandler.WHAT_SEL_PHOTO_SUCCESS: { // 获取图片
				uploadimgPath = (String) msg.obj;
				ImageManager.display("file://" + uploadimgPath, mContentImg);
				mContentImg.setVisibility(View.VISIBLE);
				attachmentType = 1;
				break;
			}
			case 1000: {
				// msg.obj must be a String; it is formatted into the firstthrow text.
				String tip = String.format(getResources().getString(R.string.firstthrow),
						(String) msg.obj);
				showToast(tip);
				break;
			}
			// Posted by ready2Send, or after an attachment upload is accepted.
			case 1001: {
				// 页面缓冲完毕,发送广播并结束本界面.
				BroadcastUtil.bToMain(EditChatBottleActivity.this, 1);
				BroadcastUtil.bToMain(EditChatBottleActivity.this, 4);
				onBackPressed();
				break;
			}
			case 1002: {
				// msg.obj must be a non-null Integer: the comparison unboxes it, so null would
				// throw.
				Integer isFirst = (Integer) msg.obj;
				if (isFirst == 1) {
					getTaskJL();
				}
				// 抛瓶成功,保存抛瓶时间
				MyApplication.getApp().getSpUtil().setLastThrowTime();
				throwBottleSuccessRandomToast();
				break;
			}
			default:
				break;
			}

		}
	};

	/** 根据加载代码加载图片 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Codes 1 to 3 are passed to MediaManager together with the handler.
		switch (requestCode) {
		case 1:
		case 2:
		case 3: {

			MediaManager.onActivityResult(this, requestCode, resultCode, data,
					handler);
			break;
		}
		case 5: {
			// Only result code 5 removes the photo; any other result keeps it.
			if (resultCode == 5) {
				// 删除绘图
				uploadimgPath = "";
				attachmentType = 0;
				mContentImg.setVisibility(View.GONE);
			}
			break;
		}

		default:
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

	@Override
	public void afterTextChanged(Editable s) {
		// The count is the length of the editable text: 4 characters leave sending disabled, 5
		// enable it.
		int number = s.length();
		mContentTextNum.setText(String.format(
				getString(R.string.text_limit_140), number));
		mThrowBottle.setEnabled(number < 5 ? false : true);
	}

	@Override
	public void onEmojiSelected(String res) {
		// Insertion and deletion are handled by EmojiKeyboard's static helpers, acting on mInput.
		EmojiKeyboard.input(mInput, res);
	}

	@Override
	public void onBackspace() {
		EmojiKeyboard.backspace(mInput);
	}
	

}
