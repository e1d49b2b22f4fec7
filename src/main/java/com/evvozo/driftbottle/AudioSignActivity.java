/*
 * Records a short voice clip with a press-and-hold button and submits it in one of two modes,
 * chosen by the "intent_extra_branch" extra. Mode 0 (the default) is voice attestation against a
 * randomly fetched article; any other value records a voice signature. Pressing starts
 * MediaManager recording on a background task, and releasing runs recordEnd, which keeps the file
 * only if it opens and lasts at least two seconds. The commit button uploads the file, and the
 * upload handler posts code 1002 to the main handler. That handler submits the server URL through
 * setAuthVoice or setSignVoice, then sets a result and finishes on success.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetRandArticleModel;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PlayAudioUtil;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;
import com.elmetec.view.AudioSignPlayView;

import java.io.File;

/**
 * 手机认证 录音
 * 
 */
public class AudioSignActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, PlayAudioUtil.PlayAudioListener {

	private static final String THIS_FILE = "AudioSignActivity";
	private PlayAudioUtil mPlayAudioHepler;
	private RelativeLayout reAttestationRoot;
	private TextView tvAttestationText;
	private TextView tvPressToSpeak;
	private GetRandArticleModel attestationModel;
	private Drawable recordAgainDraw; // 重新录制
	private Drawable startRecordDraw; // 开始录制
	private Drawable recordingDraw;
	/**
	 * Set by the background recording task and read in recordEnd. It is deleted at each new press
	 * and whenever a recording is rejected.
	 */
	private File recordFile;
	/**
	 * Y position of the last press, which ACTION_MOVE compares against the current Y with a
	 * 200-pixel upward threshold.
	 */
	private float downY;
	/**
	 * volatile because the recording task reads it on another thread. If the finger is already up
	 * when startRecorder returns, that task stops the recorder itself.
	 */
	private volatile boolean isTouching;
	/**
	 * Start time of the last accepted press, used for the 500 ms debounce in onTouch.
	 */
	private long lastRecordTime;
	private AudioSignPlayView playBtn;
	/**
	 * The clip to play and upload. It starts from the signVoice extra and is replaced by each
	 * accepted recording.
	 */
	private Audio myAudio;
	/**
	 * Used both as the intent extra key and as the request parameter name in setSignVoice.
	 */
	public static final String SINGVOICE = "signVoice";
	private RelativeLayout relSignMsgShowRoot;
	private int branch = 0;// 默认是 手机认证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_audio_sign);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		super.initViews();
		reAttestationRoot = (RelativeLayout) findViewById(R.id.re_attestation_root);
		relSignMsgShowRoot = (RelativeLayout) findViewById(R.id.rel_sign_msg_show_root);
		tvAttestationText = (TextView) findViewById(R.id.tv_attestation_text);
		tvPressToSpeak = (TextView) findViewById(R.id.btn_press_to_speak);
		playBtn = (AudioSignPlayView) findViewById(R.id.play_btn);
		playBtn.setBtnType(0);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		tvPressToSpeak.setOnTouchListener(this);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while already playing. On start, the duration in milliseconds is divided
				// by 1000 for the button, so 12500 ms shows 12 seconds.
				if (myAudio != null && !playBtn.isPlaying()) {
					mPlayAudioHepler.play(myAudio, new PlayAudioUtil.PlayStartCallback() {

						@Override
						public void onPlayStart() {
							if (null != mPlayAudioHepler
									&& null != mPlayAudioHepler.mediaPlayer) {
								LogUtil.d(THIS_FILE,
										"onPlayStart :"
												+ mPlayAudioHepler.mediaPlayer
														.getDuration());
								playBtn.play(mPlayAudioHepler.mediaPlayer
										.getDuration() / 1000);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void initDatas() {
		super.initDatas();
		branch = getIntent().getIntExtra("intent_extra_branch", 0);

		String signVoice = getIntent().getStringExtra(SINGVOICE);
		myAudio = new Audio();
		myAudio.url = signVoice;
		// No existing URL puts the button in the start-record state; an existing one shows
		// record-again. setAttestation runs afterwards and can override the play button's
		// visibility set here.
		if (TextUtils.isEmpty(myAudio.url)) {
			playBtn.setVisibility(View.INVISIBLE);
			setRecordBtnStateToStartRecord();
		} else {
			playBtn.setVisibility(View.VISIBLE);
			setRecordBtnStateToRecordAgain();
		}

		setTitieBar();
		setAttestation();

		mPlayAudioHepler = new PlayAudioUtil(this, this);
	}

	private void setTitieBar() {
		if (branch == 0) {
			TitleManager.addView(this, R.drawable.action_bar_back,
					R.string.action_bar_telephone_attestation,
					R.string.action_bar_commit);
		} else {
			TitleManager.addView(this, R.drawable.action_bar_back,
					R.string.action_bar_build_audio_sign,
					R.string.action_bar_commit);
		}
		findViewById(R.id.action_bar).setBackgroundResource(
				R.drawable.transparent);
	}

	/**
	 * Attestation mode hides the play button and the sign-message area, shows the article area and
	 * requests an article. Signature mode shows the play button only when a clip URL already
	 * exists.
	 */
	private void setAttestation() {
		if (branch == 0) {
			playBtn.setVisibility(View.GONE);
			relSignMsgShowRoot.setVisibility(View.GONE);
			reAttestationRoot.setVisibility(View.VISIBLE);
			getRandArticle();
		} else {
			if (null != myAudio && !TextUtils.isEmpty(myAudio.url)) {
				relSignMsgShowRoot.setVisibility(View.INVISIBLE);
				playBtn.setVisibility(View.VISIBLE);
			} else {
				relSignMsgShowRoot.setVisibility(View.VISIBLE);
				playBtn.setVisibility(View.GONE);
			}
			reAttestationRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * The article area stays hidden unless an article model has arrived.
	 */
	private void updateAttestationText() {
		if (null != attestationModel) {
			reAttestationRoot.setVisibility(View.VISIBLE);
			tvAttestationText.setText(attestationModel.getArticleContent());
		} else {
			reAttestationRoot.setVisibility(View.GONE);
		}
	}

	// 获取语音认证文章
	private void getRandArticle() {
		MyJSONObject param = new MyJSONObject();
		DataService.getRandArticle(param, this,
				1000,
				1001, handler);
	}

	/**
	 * Becomes true only in recordEnd, after a recording passes every check. An existing signVoice
	 * passed in therefore cannot be committed until a new clip is recorded.
	 */
	private boolean canUpload = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_right_text: // 上传按钮
			if (null == myAudio) {
				showToast(R.string.toast_please_upload_after_record);
				return;
			}

			// Playback is reset before uploading so the player is not left holding the file.
			if (mPlayAudioHepler != null) {
				mPlayAudioHepler.mediaPlayerReset();
			}

			if (canUpload) {
				uploadAudio(myAudio);
			} else {
				showToast(R.string.toast_please_upload_after_nor_record);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		switch (v.getId()) {
		case R.id.btn_press_to_speak:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(THIS_FILE, " record start");
				playBtn.stop();
				// The previous file is deleted before the debounce check, so even an ignored press
				// discards it.
				FileManager.deleteFile(recordFile);
				downY = event.getY();
				long mRecordoffset = System.currentTimeMillis()
						- lastRecordTime;
				// A press 300 ms after the last accepted one is ignored. lastRecordTime is updated
				// only for accepted presses.
				if (mRecordoffset < 500) {
					break;
				}
				lastRecordTime = System.currentTimeMillis();
				// Guards against starting a second recording while one is still held.
				if (!isTouching) {
					playBtn.setVisibility(View.VISIBLE);
					isTouching = true;
					isCancelRecord = false;
					checkDestroyChatListSound();
					setRecordBtnStateToRecording();
					Th.getInstance().addTask(new Thread() {
						public void run() {
							// Schedules code 1003 for 60 seconds later; recordEnd removes any
							// pending 1003 message when the finger lifts.
							MHandler.sendDelayedMsg(
									1003,
									handler, 60 * 1000);
							recordFile = MediaManager
									.startRecorder(AudioSignActivity.this);
							if (!isTouching) {
								MediaManager.stopRecorder();
							}
						};
					});
				}
				break;
			case MotionEvent.ACTION_UP:
				recordEnd(-1);
				break;
			case MotionEvent.ACTION_MOVE:
				// In both branches the label stays on the recording text and the recording stays
				// uncancelled.
				if (downY - event.getY() > 200f) {
					tvPressToSpeak.setText(R.string.record_audio_ing);
					isCancelRecord = false;
				} else {
					isCancelRecord = false;
					tvPressToSpeak.setText(R.string.record_audio_ing);
				}
				break;
			default:
				break;
			}
			break;
		default:
			// Any other view falls back to the activity's onTouchEvent.
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	private void checkDestroyChatListSound() {
		mPlayAudioHepler.mediaPlayerReset();
	}

	// 录音结束
	private boolean isCancelRecord = false;

	/**
	 * Stops the recorder before inspecting the file, then validates it in three stages: the file
	 * exists, MediaPlayer can open it, and it lasts at least 2000 ms. Every rejection deletes the
	 * file and leaves canUpload false.
	 */
	private void recordEnd(int audioLength) {
		setRecordBtnStateToRecordAgain();
		Log.d(THIS_FILE, " record end and start to upload");
		isTouching = false;
		MediaManager.stopRecorder();
		handler.removeMessages(
				1003);
		if (isCancelRecord) {
			FileManager.deleteFile(recordFile);
			canUpload = false;
		} else {
			// 检测文件是否存在
			if (null == recordFile || !recordFile.exists()) {
				LogUtil.i(THIS_FILE, "文件不存在，或者为空===" + recordFile);
				To.show(this, R.string.toast_record_less);
				FileManager.deleteFile(recordFile);
				canUpload = false;
			} else {
				// 检测录音时间
				MediaPlayer mPlayer = MediaPlayer.create(this,
						Uri.fromFile(recordFile));
				// MediaPlayer.create returns null when the file cannot be opened as audio.
				if (null == mPlayer) {
					LogUtil.i(THIS_FILE, "mPlayer===" + mPlayer);
					To.show(this, R.string.toast_record_less);
					FileManager.deleteFile(recordFile);
					canUpload = false;
				} else {

					int duration = mPlayer.getDuration();
					mPlayer.release();
					// A 1500 ms clip is rejected; a 2000 ms clip is kept with its length stored in
					// milliseconds.
					if (duration < 2 * 1000) {
						To.show(this, R.string.toast_record_less);
						FileManager.deleteFile(recordFile);
						canUpload = false;
					} else {
						Audio audio = new Audio();
						audio.url = recordFile.getAbsolutePath();
						audio.length = duration;
						canUpload = true;
						myAudio = audio;
					}

				}
			}
		}
	}

	public void uploadAudio(final Audio audio) {
		String path = audio.url;
		// An http path is a clip already on the server. It is swapped for the local cached copy in
		// the audio directory, named by SafeManager.MD5Encrypt of the URL.
		if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
			File file = new File(MediaManager.getDirPathAudio(),
					SafeManager.MD5Encrypt(path));
			path = file.getPath();
		}

		// 上传 录制的签名
		DataService.upload(branch == 0 ? 6 : 7, path, this,
				"uploadsrv/oss/upload.do",new Handler(getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							String serverPath = (String) msg.obj;
							// The local file is mapped to the server path before audio.url is
							// overwritten, since the mapping needs the old local path.
							FileManager.mapAudio(new File(audio.url),
									serverPath);
							audio.url = serverPath;
							Log.d(THIS_FILE, serverPath);
							MHandler.sendSuccessMsg(
									1002,
									audio, handler);
							break;
						case 4000:
							showToast(R.string.toast_upload_record_fail_please_again);
							break;
						}
					};
				});
	}

	private void setRecordBtnStateToRecordAgain() {
		playBtn.stop();
		recordAgainDraw = UIManager.createDrawable(getResources(),
				R.drawable.audio_sign_record_again_nor);
		tvPressToSpeak.setCompoundDrawables(null, recordAgainDraw, null, null);
		tvPressToSpeak.setText(("重新录制"));
	}

	private void setRecordBtnStateToRecording() {
		// The button counts 60 seconds, matching the 60-second delayed message set when recording
		// starts.
		playBtn.play(60);
		recordingDraw = UIManager.createDrawable(getResources(),
				R.drawable.audio_sign_recording_pre);
		tvPressToSpeak.setCompoundDrawables(null, recordingDraw, null, null);
		tvPressToSpeak.setText(R.string.record_audio_ing);
	}

	private void setRecordBtnStateToStartRecord() {
		startRecordDraw = UIManager.createDrawable(getResources(),
				R.drawable.audio_sign_recording_nor);
		tvPressToSpeak.setCompoundDrawables(null, startRecordDraw, null, null);
		tvPressToSpeak.setText(("录制语音"));
	}

	/**
	 * 1000 and 1001 handle the article request, 1002 receives the uploaded clip, 1003 and 1004
	 * mark a successful attestation or signature submit, and 1005 shows a failure message.
	 */
	private MHandler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				GetRandArticleModel baseModel = (GetRandArticleModel) msg.obj;
				if (baseModel != null) {
					attestationModel = baseModel;
					updateAttestationText();
				}
				break;
			case 1001:
				NetBaseModel baseModel2 = (NetBaseModel) msg.obj;
				if (baseModel2 != null) {
					showToast(baseModel2.getMsg());
				}
				break;
			case 1002:
				Audio audio = (Audio) msg.obj;
				if (null != audio) {
					setVoice(audio);
				}
				break;
			case 1003:
				NetBaseModel model3 = (NetBaseModel) msg.obj;
				if (null != model3) {
					showToast(R.string.toast_http_post_success);
					Intent intent = new Intent();
					intent.putExtra("attestationType", 1);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 1004:
				NetBaseModel model4 = (NetBaseModel) msg.obj;
				if (null != model4) {
					showToast(R.string.toast_http_post_success);
					Intent intent = new Intent();
					// uploadAudio was passed myAudio itself, so its url is already the server path
					// by the time this result is returned.
					intent.putExtra("audioUrl", myAudio.url);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 1005:
				NetBaseModel baseModel3 = (NetBaseModel) msg.obj;
				if (baseModel3 != null) {
					showToast(baseModel3.getMsg());
				}
				break;
			default:
				break;
			}
		};
	};

	private void setVoice(Audio audio) {
		if (branch == 0) {
			setAuthVoice(audio);
		} else {
			setSignVoice(audio);
		}
	}

	private void setAuthVoice(Audio audio) {
		MyJSONObject param = new MyJSONObject();
		param.put("authVoice", audio.url);
		// Without a loaded article no articleId can be sent, so the submit stops with a retry
		// toast.
		if (null == attestationModel) {
			showToast(R.string.toast_upload_record_fail_please_again);
			return;
		}
		param.put("articleId", attestationModel.getArticleId());
		DataService.setAuthVoice(param, this,
				1003,
				1005, handler);
	}

	private void setSignVoice(Audio audio) {
		MyJSONObject param = new MyJSONObject();
		param.put(SINGVOICE, audio.url);
		param.put("signVoiceTime", audio.length);
		DataService.setSignVoice(param, this,
				1004,
				1005, handler);
	}

	@Override
	public void onPlayStart() {

	}

	@Override
	public void onPlaying() {

	}

	@Override
	public void onPlayCompletion() {
		playBtn.stop();
	}

	/**
	 * Playback is reset whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		if (mPlayAudioHepler != null) {
			mPlayAudioHepler.mediaPlayerReset();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mPlayAudioHepler != null) {
			mPlayAudioHepler.mediaPlayerReset();
		}
		if (playBtn != null) {
			playBtn.stop();
		}
		// If the finger is still down, recordEnd stops the recorder and checks the file before the
		// activity goes away.
		if (isTouching) {
			recordEnd(-1);
		}

		super.onDestroy();
	}

}
