/*
 * Shows one picked-up bottle and routes the user's response to it. initDatas either posts a bottle
 * passed in the intent to the handler as message 1000, or asks DataService for a bottle (the
 * normal branch) or for activity info (the special-bottle branch), giving it the handler to report
 * back on. The handler fills the views, checks the balance before opening a paid bottle, and shows
 * the special-bottle overlay. bottleModel is the state shared by the handler and every click
 * method, so those methods assume a 1000 or 1004 message has set it first. For a task bottle, the
 * confirm button can download a package through the inner DownloadTask and hand it to the
 * installer.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.Attachment;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.SmileUtils;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.CustomDialog;
import org.apache.http.client.methods.HttpGet;
import com.selrelio.ui.emoji.EmojiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ClassName: FishingBottleActivity
 * @Description: 取瓶子页面
 */
@SuppressLint("HandlerLeak")
public class FishingBottleActivity extends BaseActivity {
	/**
	 * Window in milliseconds used by cancel(): touchTime advances only when at least this long has
	 * passed since the last recorded press.
	 */
	private long waitTime = 5000;// 监听时间
	/**
	 * Timestamp of the last press that opened a new window; it starts at 0, so the first cancel
	 * always records the current time.
	 */
	private long touchTime = 0;

	/** 从那边跳转 特殊瓶子跳转界面标识 **/
	public static final int INTENT_BRANCH_SPECIAL_BOTTLE_TYPE = 1;
	/** 从那边跳转 常规跳转界面标识 **/
	public static final int INTENT_BRANCH_NOR = 3;

	/** 用来标识从哪里tiaozhuan **/
	private int branch;

	/**
	 * Set from the intent or from handler message 1000 or 1004, and null until data arrives;
	 * onBackPressed uses that null to tell a page that is still loading apart from a loaded one.
	 */
	private BottleInfo bottleModel;// 瓶子实体类
	/**
	 * Fetched in initDatas and read by fillData for suffix strings, so fillData must not run
	 * before initDatas.
	 */
	private Resources rs;// 资源管理器
	/**
	 * Its label is rewritten per bottle type in fillData, and clicks on it go to sure().
	 */
	private TextView mSure;// 确定按钮

	/**
	 * Stays hidden until message 1000 brings a non-null bottle, so nothing bottle-specific shows
	 * while loading.
	 */
	private View mPickUpContainer;// 整个捡起瓶子的容器

	/**
	 * Null when nobody is logged in; onClick re-reads it before gated actions, so it can change
	 * while the page is open.
	 */
	private User mySelf;

	// 自己编写的Handler
	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Resets the open-animation repeat limit to its minimum on every message, whatever its
			// what code.
			openPacketAniRepeatLimitNum = OPEN_ANI_MIN_REPEAT;
			super.handleMessage(msg);
			// Codes: 1000 bottle loaded, 1003 account info loaded, 1001 balance check before
			// opening, 1004 special bottle info, 4000 close the page.
			switch (msg.what) {
			// 获取瓶子信息
			case 1000:
				Object obj = msg.obj;
				bottleModel = (BottleInfo) obj;
				// A null payload leaves the container hidden and the page blank.
				if (bottleModel != null) {
					mPickUpContainer.setVisibility(View.VISIBLE);
					fillData();
					// With no logged-in user, each shown bottle is counted through dealYkPickUpNum
					// on the shared preferences helper.
					if (mySelf == null) {
						MyApplication.getApp().getSpUtil().dealYkPickUpNum();
					}
				}
				break;
			case 1001:
				// 打开红包
				int money = (Integer) msg.obj;
				// Compares the bottle's price with the balance passed on by case 1003: a price of
				// 50 against a balance of 30 opens the recharge prompt, while 30 against 30 goes
				// on to the game.
				if (bottleModel.money > money) {// 如果余额不足
					CustomDialog cd = new CustomDialog();
					cd.showSelectDialog(FishingBottleActivity.this, "扇贝不足~~请先充值", new CustomDialog.CustomDialogClickListener() {

						@Override
						public void confirm() {
							Intent i = new Intent(FishingBottleActivity.this, RechargeActivity.class);
							// NO_USER_ACTION marks the switch as not started by the user, so this
							// activity's onUserLeaveHint is not called for it.
							i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(i);
						}

						// Declining the prompt leaves the page as it is.
						@Override
						public void cancel() {

						}
					});
				} else {

					// 获取相关资料
					User user = bottleModel.userInfo;
					String headUrl = user.getHeadImg();
					String userId = user.getUserId();
					String nickName = user.getNickName();

					// 跳转游戏界面
					SkipManager.goGame_Cq_Yz(headUrl, userId, nickName, bottleModel.money, bottleModel.bottleId,
							bottleModel.content, 100, FishingBottleActivity.this);
					// The game screen has the sender's details, price, bottle id and content, and
					// this page closes so Back does not return to the opened bottle.
					finish();
				}
				break;
			case 1003:
				// Turns an account lookup into a 1001 message that carries only the money amount,
				// so case 1001 always receives an Integer.
				UserAccountInfo userAccountInfo = ((UserAccountInfo) msg.obj);
				MHandler.sendSuccessMsg(1001, userAccountInfo.getAccountInfo().getMoney(),
						handler);
				break;
			case 1004:
				specialBottle(msg);
				break;
			// Lets anything posting to this handler close the page.
			case 4000:
				finish();
				break;
			}
		}

	};

	/**
	 * Shows the special-bottle overlay only when the payload is non-null and its bottleType is
	 * 4013; any other payload is ignored. The button text is remark followed by " >>". A click
	 * listener that opens redirectUrl in a cached web frame, passing the bottle, is attached only
	 * when isRedirect is nonzero; with 0 no listener is set here.
	 */
	private void specialBottle(Message msg) {
		bottleModel = (BottleInfo) msg.obj;
		if (bottleModel == null) {
			return;
		}

		if (bottleModel == null || !TextUtils.equals(bottleModel.bottleType, "4013")) {
			return;
		}

		findViewById(R.id.fishingbottle_special_bottle_root).setVisibility(View.VISIBLE);
		ImageView mImg = (ImageView) findViewById(R.id.fishingbottle_special_bottle_img);
		TextView mSure = (TextView) findViewById(R.id.fishingbottle_special_bottle_sure);

		ImageManager.display12Radius(bottleModel.url, mImg);
		int isRedirect = bottleModel.isRedirect;
		mSure.setText(bottleModel.remark + " >>");
		if (isRedirect == 0) {
		} else {
			mSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SkipManager.goWebFrameWithCache(bottleModel.redirectUrl, bottleModel, FishingBottleActivity.this);
				}
			});
		}
	}

	private Dialog pd;
	/**
	 * The value the handler assigns to openPacketAniRepeatLimitNum on every message.
	 */
	private static final int OPEN_ANI_MIN_REPEAT = 1;
	// 开启红包的动画循环次数下线
	private int openPacketAniRepeatLimitNum = Integer.MAX_VALUE;
	// 开启红包的动画当前循环次数
	private int openPacketAniCurrRepeatNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_bottle);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds the two views the handler touches; they must be bound before message 1000 is handled,
	 * because the handler shows mPickUpContainer and fillData writes mSure.
	 */
	@Override
	public void initViews() {
		mSure = (TextView) findViewById(R.id.fishing_bottle_sure_tv);
		mPickUpContainer = findViewById(R.id.fishing_bottle_container);
		super.initViews();
	}

	@Override
	public void initDatas() {
		// Reads resources and the current user before branching, since both request builders and
		// fillData depend on them.
		rs = this.getResources();
		mySelf = UserManager.getInstance(this).getCurrentUser();
		Intent intent = getIntent();
		// Gives -1 when the extra is absent, and any value other than
		// INTENT_BRANCH_SPECIAL_BOTTLE_TYPE takes the normal path.
		branch = intent.getIntExtra("intent_extra_branch", -1);
		if (branch == INTENT_BRANCH_SPECIAL_BOTTLE_TYPE) {
			// 特殊瓶子类型跳转
			// 获取补充上的数据
			String bottleId = intent.getStringExtra("bottleId");
			// 向服务器请求 活动信息
			getActiveBottleInfo(bottleId);
		} else {
			// A bottle passed in the intent is posted through the handler rather than shown
			// directly, so it goes through the same display path as a server result.
			bottleModel = (BottleInfo) intent.getSerializableExtra("model");
			if (bottleModel == null) {
				getNorBottle();
			} else {
				// 给出数据
				MHandler.sendSuccessMsg(1000, bottleModel, handler);
			}
		}
		super.initDatas();
	}

	/**
	 * @Description:请求服务器取瓶子
	 */
	private void getNorBottle() {
		// Sent as the userId when nobody is logged in.
		String mySelfId = "0000000000";
		if (mySelf != null) {
			mySelfId = mySelf.getUserId();
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelfId);
		// The app's version code goes with the request.
		param.put("version", TextManager.getVersionCode());
		// DataService gets the handler, so the result comes back as a handler message rather than
		// a return value.
		DataService.getBottle(param, this, handler);
	}

	/**
	 * 请求服务器获取活动信息
	 * 
	 * @param bottleId
	 */
	private void getActiveBottleInfo(String bottleId) {
		// Sent as the userId when nobody is logged in, as in getNorBottle.
		String mySelfId = "0000000000";
		if (mySelf != null) {
			mySelfId = mySelf.getUserId();
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelfId);
		param.put("bottleId", bottleId);
		DataService.getActiveBottleInfo(param, this, handler);
	}

	/**
	 * Sets the title, button text, content and author views for bottleModel. fromOther == 1 takes
	 * priority over bottleType: the title is cleared and the author row and report link are shown.
	 * Otherwise, types 4001, 4006 and 4011 show the author and content, with the report link only
	 * for 4006 and 4011. 4003 appends the award to the content, 4008 shows the report link and its
	 * title, 4010 shows smiley text and a tappable image, 4002 closes the page, and any other type
	 * keeps the layout defaults.
	 */
	private void fillData() {
		String bottleType = bottleModel.bottleType;

		View mUserInfoCotainer = findViewById(R.id.pick_up_bottle_user_info_container);
		ImageView mPortrait = (ImageView) findViewById(R.id.pick_up_bottle_user_info_portrait);
		TextView mNameVip = (TextView) findViewById(R.id.person_center_userinfo_username);
		User userInfo = bottleModel.userInfo;

		TextView mContentTitlte = (TextView) findViewById(R.id.pick_up_title_tv);
		EmojiTextView mContentText = (EmojiTextView) findViewById(R.id.pick_up_bottle_content_text);
		ImageView mContentImg = (ImageView) findViewById(R.id.pick_up_bottle_content_img);
		TextView mReport = (TextView) findViewById(R.id.pick_up_bottle_report);
		LinearLayout lin_person_center_userinfo_level = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);

		int fromOther = bottleModel.fromOther;

		if (fromOther == 1) {
			mContentTitlte.setText("");
			mSure.setText(R.string.join_discuss);
			setTextImg(mContentText, mContentImg);
			mUserInfoCotainer.setVisibility(View.VISIBLE);
			User.setUserInfo(mPortrait, mNameVip, lin_person_center_userinfo_level, userInfo.getHeadImg(), userInfo.getIdentityType(),
					userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(),userInfo.getBadgeList());
			mReport.setVisibility(View.VISIBLE);
		} else {
			if (TextUtils.equals(bottleType, "4001") || TextUtils.equals(bottleType, "4006") || TextUtils.equals(bottleType, "4011")) {
				mUserInfoCotainer.setVisibility(View.VISIBLE);
				User.setUserInfo(mPortrait, mNameVip, lin_person_center_userinfo_level, userInfo.getHeadImg(), userInfo.getIdentityType(),
						userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(),userInfo.getBadgeList());
				setTextImg(mContentText, mContentImg);
				if (TextUtils.equals(bottleType, "4001")) {
					mContentTitlte.setText(R.string.bottle_type_discuss);
					mSure.setText(R.string.join_discuss);
				} else if (TextUtils.equals(bottleType, "4006") || TextUtils.equals(bottleType, "4011")) {
					mContentTitlte.setText(R.string.bottle_type_discuss);
					mSure.setText(R.string.join_discuss);
					mReport.setVisibility(View.VISIBLE);
				}
			} else if (TextUtils.equals(bottleType, "4002")) {
				finish();
			} else if (TextUtils.equals(bottleType, "4003")) {
				mContentTitlte.setText(R.string.bottle_type_task);
				mSure.setText(R.string.receive_task);
				String contentText = bottleModel.content;

				mContentText.setVisibility(View.VISIBLE);

				String awardType = bottleModel.awardType;
				int awardNum = bottleModel.awardNum;
				// awardType must be non-null here. Content "Reward: " with awardNum 5 becomes
				// "Reward: 5" followed by the scallop_str string for award1001, or followed by the
				// bottle string for any other award type.
				if (awardType.equals("award1001")) {
					contentText = contentText + awardNum + rs.getString(R.string.scallop_str);
				} else {
					contentText = contentText + awardNum + rs.getString(R.string.bottle);
				}

				mContentText.setText(contentText);
				String contentImgUrl = bottleModel.shortPic;
				if (!TextUtils.isEmpty(contentImgUrl)) {
					ImageManager.display(contentImgUrl, mContentImg);
					mContentImg.setVisibility(View.VISIBLE);
				}
			} else if (TextUtils.equals(bottleType, "4008")) {
				mReport.setVisibility(View.VISIBLE);
				mContentTitlte.setText(R.string.bottle_type_blast);
				mSure.setText(R.string.open);
			} else if (TextUtils.equals(bottleType, "4010")) {
				String contentText = bottleModel.content;
				if (!TextUtils.isEmpty(contentText)) {
					// SmileUtils returns spannable text, and the SPANNABLE buffer type keeps those
					// spans editable in the view.
					mContentText.setText(SmileUtils.getSmiledText(this, contentText), TextView.BufferType.SPANNABLE);
					mContentText.setVisibility(View.VISIBLE);
				}
				String contentImgUrl = bottleModel.shortPic;
				if (!TextUtils.isEmpty(contentImgUrl)) {
					ImageManager.display(contentImgUrl, mContentImg);
					mContentImg.setVisibility(View.VISIBLE);
					mContentImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the image opens redirectUrl in a cached web frame, with -1
							// where the special-bottle path passes the bottle.
							SkipManager.goWebFrameWithCache(bottleModel.redirectUrl, -1, FishingBottleActivity.this);
						}
					});
				}

				mContentTitlte.setText(R.string.bottle_type_surprised);
				mSure.setText(R.string.open);
			}
		}
	}

	/**
	 * Shows the content text and the preview image only when each one is non-empty; otherwise the
	 * view keeps its layout visibility. Tapping the image opens the multi-image viewer with
	 * subList when picNum is above 1, and the single viewer with url otherwise. For example,
	 * picNum 3 opens the list screen, and 1 or 0 opens the single one.
	 */
	private void setTextImg(EmojiTextView mContentText, ImageView mContentImg) {
		String contentText = bottleModel.content;
		if (!TextUtils.isEmpty(contentText)) {
			mContentText.setText("" + contentText);
			mContentText.setVisibility(View.VISIBLE);
		}
		String contentImgUrl = bottleModel.shortPic;
		if (!TextUtils.isEmpty(contentImgUrl)) {
			ImageManager.display(contentImgUrl, mContentImg);
			mContentImg.setVisibility(View.VISIBLE);

			mContentImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = bottleModel.picNum;
					String url = bottleModel.url;

					if (num > 1) {
						List<Attachment> subList = bottleModel.subList;
						Intent intent;
						intent = new Intent(FishingBottleActivity.this, ImageFrameShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrls", (Serializable) subList);
						startActivity(intent);
					} else {
						Intent intent;
						intent = new Intent(FishingBottleActivity.this, SingleImageFrameShowActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("imageUrl", url);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * 填充 用户信息 包括昵称，头像，年龄，性别(当那个参数为NULL时表示没有这项)
	 * 
	 * @param mPortrait
	 *            用户头像
	 * @param mNameVip
	 *            用户昵称
	 * @param mNameVipIcon
	 *            用户VIP标志
	 * @param mNameLevel
	 *            用户等级
	 * 
	 * @param mAgeGender
	 *            用户年龄和性别标志
	 * @param userInfo
	 *            用户信息
	 */
	private void setUserInfo(ImageView mPortrait, TextView mNameVip, ImageView mNameVipIcon, TextView mNameLevel, TextView mAgeGender,
			User userInfo) {
		// Any of the optional views may be null and is then skipped; the VIP icon is hidden first
		// and shown again only when getIsVIP() is 1.
		if (mNameVipIcon != null) {
			mNameVipIcon.setVisibility(View.GONE);
		}
		ImageManager.displayPortrait(userInfo.getHeadImg(), mPortrait);
		mNameVip.setText(userInfo.getNickName());
		if (mNameLevel != null) {
			// A level of 7 is shown as "LV.7".
			mNameLevel.setText("LV." + userInfo.getLevel());
		}
		Resources rs = FishingBottleActivity.this.getResources();
		if (userInfo.getIsVIP() == 1) {
			mNameVip.setTextColor(rs.getColor(R.color.username_vip));
			if (mNameVipIcon != null) {
				mNameVipIcon.setVisibility(View.VISIBLE);
			}
		}

		if (mAgeGender != null) {
			// The age text is set first, and then setGender receives the same view along with the
			// identity type.
			mAgeGender.setText(String.valueOf(userInfo.getAge()));
			User.setGender(userInfo.getIdentityType(), rs, mAgeGender);
		}
	}

	/**
	 * 
	 * @Description: 处理点击事件
	 */
	public void onClick(View v) {
		// 首先判断是否登录了
		int viewId = v.getId();
		// Confirm, portrait and report need a logged-in user; mySelf is re-read first so that a
		// login made after initDatas counts. Cancel and close work without a login.
		if (viewId == R.id.fishing_bottle_sure_tv || viewId == R.id.pick_up_bottle_user_info_portrait || viewId == R.id.pick_up_bottle_report) {
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);// 跳转登录注册界面
				return;
			}
		}
		switch (viewId) {
		case R.id.pick_up_bottle_user_info_portrait:
			portrait();
			break;
		case R.id.pick_up_bottle_cancel_tv:
			cancel();
			break;
		case R.id.fishing_bottle_sure_tv:
			sure();
			break;
		case R.id.pick_up_bottle_report:
			report();
			break;
		case R.id.fishingbottle_special_bottle_close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only types 4001, 4006 and 4011 open a profile, and only when the bottle's author differs
	 * from the current user; the onClick gate ensures mySelf is non-null here.
	 */
	private void portrait() {
		String bottleType = bottleModel.bottleType;
		if (TextUtils.equals(bottleType, "4001") || TextUtils.equals(bottleType, "4006") || TextUtils.equals(bottleType, "4011")) {
			String mySelfId = mySelf.getUserId();
			String bottleUserId = bottleModel.userInfo.getUserId();
			if (!TextUtils.equals(bottleUserId, mySelfId)) {// 不是自己的瓶子才有可能跳转到他的个人中心界面
				SkipManager.goVzone(FishingBottleActivity.this, bottleUserId);
			}
		}
	}

	/**
	 * 确定按钮的 点击事件
	 */
	private void sure() {
		String bottleType = bottleModel.bottleType;
		// A bottle with fromOther == 1 opens the detail screen by id alone and returns before any
		// type check.
		if (bottleModel.fromOther == 1) {
			SkipManager.goBottleDetail(bottleModel.bottleId, FishingBottleActivity.this);
			finish();
			return;
		}

		if (TextUtils.equals(bottleType, "4001")) {
			SkipManager.goBottleDetail(bottleModel.bottleId, bottleModel, FishingBottleActivity.this);
			finish();
		} else if (TextUtils.equals(bottleType, "4003")) {
			// For 4003 the task kind is held in remark: 10100 opens the market page through
			// doSupport, 10101 downloads a package when external storage exists, and anything else
			// opens url in a web frame.
			String taskType = bottleModel.remark;
			if (taskType.equals("10100")) {// 给予评论
				doSupport();
			} else if (taskType.equals("10101")) {
				if (MoMaUtil.isExitsSdcard()) {
					String path = MyApplication.mAppPath + "/.temp/download/";
					File dir = new File(path);
					// mkdirs creates the whole path, and the fixed file name means each download
					// replaces the previous one.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, "task.apk");
					DownloadTask dlt = new DownloadTask(file);
					dlt.execute();
				} else {
					To.show(FishingBottleActivity.this, R.string.toast_no_space);
				}
			} else {
				SkipManager.goWebFrameWithCache(bottleModel.url, -1, FishingBottleActivity.this);
			}
		} else if (TextUtils.equals(bottleType, "4006") || TextUtils.equals(bottleType, "4011")) {
			SkipManager.goBottleDetail(bottleModel.bottleId, bottleModel, FishingBottleActivity.this);
			finish();
		} else if (TextUtils.equals(bottleType, "4002")) {
			finish();
		} else if (TextUtils.equals(bottleType, "4008")) {
			finish();
		} else if (TextUtils.equals(bottleType, "4010")) {
			// For 4010 the confirm button acts only when isRedirect is 0; for other values
			// navigation is left to the image tap set in fillData.
			if (bottleModel.isRedirect == 0) {
				SkipManager.goBottleDetail(bottleModel.bottleId, bottleModel, FishingBottleActivity.this);
				finish();
			}
		}
	}

	/**
	 * Builds a market details intent for the app's own package and picks one handler for it. The
	 * channel meta-data value is read first, and the last resolved activity whose class name
	 * contains it is chosen. With exactly one handler, that handler is used; with several and no
	 * match, an index is drawn at random. With none, nothing is started.
	 */
	private void doSupport() {
		String channelId = "";
		int index = -1;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			channelId = channel == null ? "" : channel;
		} catch (PackageManager.NameNotFoundException e) {

		}
		String packageName = "com.evvozo.driftbottle";
		PackageManager packageManager = getPackageManager();
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		marketIntent = marketIntent.setData(marketUri);
		List<ResolveInfo> resolves = packageManager.queryIntentActivities(marketIntent, 0);
		for (int i = 0; i < resolves.size(); i++) {
			ResolveInfo resolveInfo = resolves.get(i);
			String activityName = resolveInfo.activityInfo.name;
			if (activityName.contains(channelId)) {
				index = i;
			}
		}
		if (resolves.size() > 0) {
			if (resolves.size() == 1) {
				index = 0;
			} else {
				if (index == -1) {
					Random random = new Random();
					index = random.nextInt(resolves.size() - 1);
				}
			}
			ResolveInfo resolveInfo = resolves.get(index);
			String pkg = resolveInfo.activityInfo.packageName;
			String activity = resolveInfo.activityInfo.name;
			Uri uri = Uri.parse("market://details?id=" + packageName);
			marketIntent.setData(uri);
			// Setting the class name pins the chosen store activity, so the system shows no
			// chooser.
			marketIntent.setClassName(pkg, activity);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(marketIntent, 100);
		}
	}

	/**
	 * Hands the downloaded file to the system installer through a file URI with the
	 * package-archive MIME type.
	 */
	private void installApk(File t) {
		Uri uri = Uri.fromFile(t);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * @Description: 取消按钮的 点击事件
	 */
	private void cancel() {
		// Broadcasts code 4 to the main screen first. For types 4001, 4002, 4006 and 4011 it then
		// clears the stored support flag and bottle comment, and for 4001 it also resets the
		// comment time to 0. The page closes in every case.
		BroadcastUtil.bToMain(this, 4);
		
		String bottleType = bottleModel.bottleType;
		long currentTime = System.currentTimeMillis();
		// Suppose a press records 10000 ms: a press at 13000 keeps 10000, and a press at 16000
		// records 16000.
		if (currentTime - touchTime >= waitTime) {
			touchTime = currentTime;
		}

		if (TextUtils.equals(bottleType, "4001") || TextUtils.equals(bottleType, "4002") || TextUtils.equals(bottleType, "4006")
				|| TextUtils.equals(bottleType, "4011")) {
			MyApplication.getApp().getSpUtil().setSupport(false);
			MyApplication.getApp().getSpUtil().delBottleComment();
			if (TextUtils.equals(bottleType, "4001")) {
				MyApplication.getApp().getSpUtil().updateCommentTime(0);
			}
		}
		finish();
	}

	/**
	 * @Description: 举报按钮的 点击事件
	 */
	private void report() {

		// Only types 4006, 4011 and 4008 can be reported; the reporter id, the author's id and
		// name, the content and the fixed kind 2 go to the report screen.
		String bottleType = bottleModel.bottleType;
		if (TextUtils.equals(bottleType, "4006") || TextUtils.equals(bottleType, "4011") || TextUtils.equals(bottleType, "4008")) {
			if (mySelf == null) {
				Intent intent = new Intent(this, SysLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			} else {
				User bottleUserInfo = bottleModel.userInfo;
				SkipManager.goReport(this, bottleModel.bottleId, mySelf.getUserId(), bottleUserInfo.getUserId(), bottleUserInfo.getNickName(),
						2, bottleModel.content);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Once a bottle is loaded, Back behaves like cancel, so the same broadcast and cleanup
		// run.
		if (bottleModel != null) {
			cancel();
		} else {
			// bottleModel为空时数据尚在加载
			super.onBackPressed();
		}
	}

	/**
	 * 异步下载任务安装包
	 * 
	 */
	public class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		/**
		 * Target file given by the caller; the progress views are created in onPreExecute and read
		 * by the later callbacks.
		 */
		File file;
		ProgressBar progress;
		TextView progressText;
		Button bt;

		public DownloadTask(File file) {
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the outer pd field so onPostExecute can dismiss it; the Back key cancels the
			// dialog, which cancels the task and interrupts it.
			pd = new Dialog(FishingBottleActivity.this, R.style.dialogStyle);
			pd.setTitle("下载中");
			pd.setCancelable(true);// 可以用“返回键”取消
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);// 取消异步任务
				}
			});
			pd.show();
			// The content view is inflated after the first show and set to full width; its button
			// cancels the dialog, just like the Back key.
			View v = LayoutInflater.from(FishingBottleActivity.this).inflate(R.layout.download, null);
			progress = (ProgressBar) v.findViewById(R.id.myProssBarhandle);
			progressText = (TextView) v.findViewById(R.id.myProssBarhandleText);
			bt = (Button) v.findViewById(R.id.bt);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pd.cancel();
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			pd.setContentView(v, lp);
			pd.show();
		}

		/**
		 * 在子线程中运行，耗时代码放在此函数中
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 0 after streaming the body of bottleModel.url into file. Returns -1 when the
			// status is not 200, when the entity is missing or reports zero length, or when any
			// exception is thrown.
			int result = 0;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(bottleModel.url);

				HttpResponse response = httpclient.execute(httpget);
				if (200 == response.getStatusLine().getStatusCode()) {
					HttpEntity entity = response.getEntity();
					if (entity == null || entity.getContentLength() == 0) {
						return -1;
					}
					long length = entity.getContentLength();
					progress.setMax((int) (2 * length));

					FileOutputStream fileStream = new FileOutputStream(file);
					InputStream input = entity.getContent();

					byte[] buffer = new byte[1024];
					int offset = 0;
					long totalLength = 0;

					// Reads in 1 KB blocks and publishes the running byte count after each write;
					// three full reads publish 1024, 2048 and 3072.
					while ((offset = input.read(buffer)) > 0) {
						totalLength += offset;
						fileStream.write(buffer, 0, offset);
						publishProgress((int) totalLength);
					}

					fileStream.close();
					input.close();
				} else {
					result = -1;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setProgress(values[0]);
			// The percentage is progress divided by max, truncated to an int: 512 of 2048 gives
			// 25%.
			float num = (float) progress.getProgress() / (float) progress.getMax();
			int result = (int) (num * 100);
			progressText.setText(result + "%");
			super.onProgressUpdate(values);
		}

		/**
		 * 运行在主线程中，在doInBackground之后执行
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// A cancelled task does not reach this method. The dialog is dismissed only if it is
			// still showing; then -1 shows a failure toast, and any other result shows a finished
			// toast and passes the file to installApk.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (result == -1) {
				To.show(FishingBottleActivity.this, R.string.toast_download_fail_sx);
			} else {
				To.show(FishingBottleActivity.this, R.string.toast_download_finish);
				installApk(file);
			}
			super.onPostExecute(result);
		}
	}

}
