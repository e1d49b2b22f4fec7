/*
 * Shows a "meeting" bottle as a card with its author's head, name and level, and lets a signed-in
 * user like it, skip it, send a paid flower, report it or open the author's page. The bottle comes
 * from the "model" extra, or is fetched from DataService as a normal or special bottle; every
 * server reply arrives in the shared handler, keyed by message code. Liking, a paid gift and
 * skipping all end in a card animation that finishes the activity. Gifts first query the balance,
 * then either send the gift or show a recharge dialog. A one-time guide overlay points at the like
 * button, remembered per user in preferences.
 */
package com.evvozo.driftbottle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.CustomDialog;
import com.elmetec.view.FloatGuideView;

import java.io.File;

@SuppressLint("HandlerLeak")
public class FishingMeetingBottleActivity extends BaseActivity {

	/**
	 * Value of the "intent_extra_branch" extra that makes initDatas fetch a special bottle by its
	 * "bottleId" extra.
	 */
	public static final int INTENT_BRANCH_SPECIAL_BOTTLE_TYPE = 1;

	/** 扇贝 */
	private static final int GIFT_PRICE = 100;

	private ImageView ivHead;
	private TextView mUserName;
	private LinearLayout linUserLevel;
	private View mLike;

	/**
	 * The card that is made visible once a bottle arrives and is moved and faded by the like and
	 * unlike animations.
	 */
	private View mPickUpContainer;


	private User mySelf;
	/**
	 * Null until a bottle is received; onBackPressed relies on this to tell a loaded card from an
	 * empty screen.
	 */
	private BottleInfo bottleModel;

	/**
	 * Launch mode read from the intent; -1 when the extra is missing.
	 */
	private int branch;

	private Dialog pd;

	private Resources rs;

	/**
	 * Dispatches DataService replies and the delayed guide message; case 1000 is also used to show
	 * a bottle passed in the intent.
	 */
	private Handler handler = new MHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				bottleModel = (BottleInfo) msg.obj;
				// A null bottle leaves the card hidden.
				if (bottleModel != null) {
					mPickUpContainer.setVisibility(View.VISIBLE);
					fillData();
					if(mySelf == null){
						MyApplication.getApp().getSpUtil().dealYkPickUpNum();
					}
				}
				break;
			case 1001:// 扇贝
				int money = (Integer) msg.obj;
				// The gift costs exactly GIFT_PRICE: a balance of 99 shows the dialog, 100 sends
				// the gift.
				if (GIFT_PRICE > money) {
					new CustomDialog().showSelectDialog(FishingMeetingBottleActivity.this, "扇贝不足~~请先充值", new CustomDialog.CustomDialogClickListener() {

						@Override
						public void confirm() {
							Intent intent = new Intent(FishingMeetingBottleActivity.this, RechargeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
						}

						@Override
						public void cancel() {
						}
					});
				} else {
					giveMetGift();
				}
				break;
			case 1003:
				UserAccountInfo userAccountInfo = (UserAccountInfo) msg.obj;
				int userCharm = userAccountInfo.getAccountInfo().getMoney();
				if (GIFT_PRICE > userCharm) {
					showNoMoneyDialog();
				} else {
					giveMetGift();
				}
				break;
			// Only stores the bottle; unlike case 1000 it neither shows the card nor fills the
			// views.
			case 1004:
				specialBottle(msg);
				break;
			// Replies to metLove (1005) and giveMetGift (1006) both play the like animation, which
			// finishes the activity.
			case 1005:
				likeAnim(mPickUpContainer);
				break;
			 case 1006:
                 likeAnim(mPickUpContainer);
				break;
			case 1007:
				// 引导图
				mLike.post(new Runnable() {
					@Override
					public void run() {
						 RelativeLayout mGuideContainer = new RelativeLayout(FishingMeetingBottleActivity.this);
						FloatGuideView view = new FloatGuideView(mLike, FishingMeetingBottleActivity.this);
						final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the guide removes both the guide view and the arrow
								// container from the decor view.
								decorView.removeView(view);
								decorView.removeView(mGuideContainer);
							}
						});
						decorView.addView(view);
						ImageView guideType = new ImageView(FishingMeetingBottleActivity.this);
						int guideW = rs.getDimensionPixelOffset(R.dimen.guide_meet_bottle_like_w);
						int guideH = rs.getDimensionPixelOffset(R.dimen.guide_meet_bottle_like_h);
						RelativeLayout.LayoutParams guideLp = new RelativeLayout.LayoutParams(guideW, guideH);
						int[] ints = new int[2];
						mLike.getLocationInWindow(ints);
						// Places the arrow so its right edge meets the button's horizontal centre:
						// with the button at x 300, width 100 and an arrow 200 wide, leftMargin is
						// 150 and the right edge is 350.
						guideLp.leftMargin = ints[0] - guideW + mLike.getWidth() / 2;
						// Puts the arrow's bottom edge on the button's top edge.
						guideLp.topMargin = ints[1] - guideH;
						guideType.setLayoutParams(guideLp);
						guideType.setImageResource(R.drawable.guide_meet_bottle_like);
						mGuideContainer.addView(guideType);
						decorView.addView(mGuideContainer);
					}
				});
				// The flag is set when the message is handled, not when the guide is dismissed, so
				// fillData will not schedule it again for this user.
				PreferencesManager.setBoolean(FishingMeetingBottleActivity.this, "first_meet" + UserManager.getInstance().getCurrentUserId(), true);

				break;
			case 4000:
				finish();
				break;
			}

		}
	};

	private void specialBottle(Message msg) {
		bottleModel = (BottleInfo) msg.obj;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_meeting_bottle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mPickUpContainer = findViewById(R.id.fishing_bottle_container);

		ivHead = (ImageView) findViewById(R.id.iv_head);
		linUserLevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);
		mUserName = (TextView) findViewById(R.id.tv_username);
		mLike = findViewById(R.id.iv_like_btn);
		super.initViews();
	}

	@Override
	public void initDatas() {
		rs = getResources();

		mySelf = UserManager.getInstance(this).getCurrentUser();

		Intent intent = getIntent();
		// Defaults to -1 so a missing extra takes the normal-bottle path.
		branch = intent.getIntExtra("intent_extra_branch", -1);
		if (branch == INTENT_BRANCH_SPECIAL_BOTTLE_TYPE) {
			getActiveBottleInfo(intent.getStringExtra("bottleId"));
		} else {
			bottleModel = (BottleInfo) getIntent().getSerializableExtra("model");
			if (bottleModel == null) {
				getNorBottle();
			} else {
				// A bottle passed in the intent goes through the same handler path as a fetched
				// one, so display logic stays in case 1000.
				MHandler.sendSuccessMsg(1000, bottleModel, handler);
			}
		}


		super.initDatas();
	}

	/**
	 * 获取普通漂流瓶
	 */
	private void getNorBottle() {
		// Used as the user id when no one is signed in.
		String userId = "0000000000";
		if (mySelf != null) {
			userId = mySelf.getUserId();
		}

		MyJSONObject obj = new MyJSONObject();
		obj.put("userId", userId);
		// The app's version code is sent with the request.
		obj.put("version", TextManager.getVersionCode(this));

		DataService.getBottle(obj, this, handler);
	}

	private void getActiveBottleInfo(String bottleId) {

		String userId = "0000000000";
		if (mySelf != null) {
			userId = mySelf.getUserId();
		}

		MyJSONObject mjo = new MyJSONObject();
		mjo.put("userId", userId);
		mjo.put("bottleId", bottleId);
		DataService.getActiveBottleInfo(mjo, this, handler);
	}

	/** 显示用户信息 <br/> 头像、用户名、用户身份 */
	private void fillData() {
		final User userInfo = bottleModel.userInfo;
		// The head, name, level and guide are set only when fromOther is not 1; the head click
		// listener below is attached in both cases.
		if (bottleModel.fromOther != 1) {
			
			ImageManager.display5Radius(userInfo.getHeadImg(), ivHead);
			
			final RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
			// Sets both sides to the view's width once it is laid out, keeping the head square.
			ivHead.post(new Runnable() {
				@Override
				public void run() {
					par.height = par.width = ivHead.getWidth();
					ivHead.setLayoutParams(par);
				}
			});
			
			
			User.setUserInfo(null,mUserName, linUserLevel,null, userInfo.getIdentityType(), userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(),
					userInfo.getBadgeList());
			boolean flag = PreferencesManager.getBoolean(this, "first_meet" + UserManager.getInstance().getCurrentUserId());
			if (!flag) {
				// The guide is shown 1000 ms after the bottle is filled, and only until the
				// per-user flag is stored.
				MHandler.sendDelayedMsg(1007, handler, 1000);
			}
		}

		ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The third argument passed to goVzone here is 2; sure() calls the two-argument
				// form.
				SkipManager.goVzone(FishingMeetingBottleActivity.this, userInfo.getUserId(), 2);
			}
		});

	}

	public void onClick(View v) {
		int id = v.getId();

		// These three taps need a signed-in user; a guest is sent to the login choice and the tap
		// is dropped.
		if (id == R.id.fishing_bottle_sure_tv || id == R.id.pick_up_bottle_user_info_portrait || id == R.id.pick_up_bottle_report) {
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				return;
			}
		}

		switch (id) {
		// 头像
		case R.id.pick_up_bottle_user_info_portrait:
			portrait();
			break;
		case R.id.pick_up_bottle_cancel_tv:
			cancel();
			break;
		case R.id.fishing_bottle_sure_tv:
			sure();
			break;
		case R.id.iv_unlike_btn:
			unlikeAnim(mPickUpContainer);
			break;
		case R.id.iv_send_gift_btn:
			showSendGiftDialog();
			break;
		case R.id.iv_like_btn:
			metLove();
			break;
		case R.id.pick_up_bottle_report:
			report();
			break;
		case R.id.header_red_packet_closed:
		case R.id.fishingbottle_special_bottle_close:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the current user again instead of using mySelf, and sends userId only when someone is
	 * signed in.
	 */
	private void metLove() {
		User myself = UserManager.getInstance(this).getCurrentUser();
		MyJSONObject myJobj = new MyJSONObject();
		if (myself != null) {
			myJobj.put("userId", myself.getUserId());
		}
		myJobj.put("toUserId", bottleModel.userInfo.getUserId());
		myJobj.put("bottleId", bottleModel.bottleId);
		// Both codes passed are 1005, which the handler answers with the like animation.
		DataService.metLove(myJobj, this, 1005, 1005, handler);
	}

	/** 送礼物 */
	private void giveMetGift() {
		User myself = UserManager.getInstance(this).getCurrentUser();
		MyJSONObject myJobj = new MyJSONObject();
		if (myself != null) {
			myJobj.put("userId", myself.getUserId());
		}
		myJobj.put("toUserId", bottleModel.userInfo.getUserId());
		myJobj.put("bottleId", bottleModel.bottleId);
		// Both codes passed are 1006, which the handler answers with the like animation.
		DataService.giveMetGift(myJobj, this, 1006, 1006, handler);
	}

	private void portrait() {

	}

	/**
	 * 确定
	 */
	private void sure() {
		// A fromOther of 1 opens the bottle detail and closes this card; otherwise the author's
		// page opens and the card stays.
		if (bottleModel.fromOther == 1) {
			SkipManager.goBottleDetail(bottleModel.bottleId, this);
			finish();
		} else {
			SkipManager.goVzone(this, bottleModel.userInfo.getUserId());
		}
	}

	/**
	 * 查询扇贝
	 */
	private void queryCharmAndMoney() {
		// The reply reaches the handler, which compares the balance with GIFT_PRICE in case 1001
		// or 1003.
		if (mySelf != null) {
			MyJSONObject myJObj = new MyJSONObject();
			myJObj.put("userId", mySelf.getUserId());
			myJObj.put("deviceId", com.elmetec.manager.TextManager.getDeviceId(this));

			DataService.queryAccount(myJObj, this, handler);
		}

	}

	/**
	 * 安装
	 */
	private void installApk(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * 取消
	 */
	private void cancel() {
		// Tells the main screen before closing, the same call the game bottle screen makes on
		// back.
		BroadcastUtil.bToMain(this, 4);
		finish();
	}

	/**
	 * 举报
	 */
	private void report() {

		if (mySelf == null) {

			Intent intent = new Intent(this, SysLoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		} else {
			User bottleUserInfo = bottleModel.userInfo;
			// Passes 2 and the bottle content along with the bottle and both user ids.
			SkipManager.goReport(this, bottleModel.bottleId, mySelf.getUserId(), bottleUserInfo.getUserId(), bottleUserInfo.getNickName(), 2, bottleModel.content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any launched screen that returns
		// 251, 252 or 253 triggers unlike, a balance query for a gift, or a like.
		switch (resultCode) {
		case 251:
			// Each follow-up runs 500 ms later through the handler instead of inside this
			// callback.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					unlikeAnim(mPickUpContainer);
				}
			}, 500);
			break;
		case 252:
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					queryCharmAndMoney();
				}
			}, 500);
			break;
		case 253:
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					metLove();
				}
			}, 500);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With a bottle shown, back goes through cancel so the main screen is notified; before a
		// bottle arrives it falls back to the default behaviour.
		if (bottleModel != null) {
			cancel();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * 送小花确认对话框
	 */
	private void showSendGiftDialog() {
		// The message quotes a price of 100, the value of GIFT_PRICE.
		UIManager.getDialog(FishingMeetingBottleActivity.this, "小花需要支付100扇贝哦", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_bt_sure:
					// Only the confirm button starts the gift flow, which continues in the handler
					// once the balance arrives.
					queryCharmAndMoney();
					break;
				default:
					break;
				}

			}
		}).show();
	}

	/**
	 * 扇贝不足跳转充值界面
	 */
	private void showNoMoneyDialog() {
		UIManager.getDialog(FishingMeetingBottleActivity.this, "哇哦，扇贝不够~", "充值", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_bt_sure:
					Intent intent = new Intent(FishingMeetingBottleActivity.this, RechargeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					break;
				default:
					break;
				}

			}
		}).show();
	}

	/**
	 * unlike动画<br/>
	 */
	private void unlikeAnim(View card) {
		// Moves the card 200 px left and 200 px down while fading it out over 250 ms, then
		// finishes the activity.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animX = ObjectAnimator.ofFloat(mPickUpContainer, "x", card.getX(), card.getX() - 200);
		ObjectAnimator animY = ObjectAnimator.ofFloat(card, "y", card.getY(), card.getY() + 200);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(card, "alpha", 1.0f, 0.0f);
		// The two play calls chain X with Y and Y with alpha, so all three run together.
		animatorSet.play(animX).with(animY);
		animatorSet.play(animY).with(animAlpha);
		animatorSet.setDuration(250);
		animatorSet.addListener(new MyAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					finish();
				}
		});
		animatorSet.start();
	}

	/**
	 * like动画<br/>
	 */
	private void likeAnim(View card) {
		// Same as unlikeAnim but moves the card 200 px to the right, and it also finishes the
		// activity at the end.
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animX = ObjectAnimator.ofFloat(mPickUpContainer, "x", card.getX(), card.getX() + 200);
		ObjectAnimator animY = ObjectAnimator.ofFloat(card, "y", card.getY(), card.getY() + 200);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(card, "alpha", 1.0f, 0.0f);
		animatorSet.play(animX).with(animY);
		animatorSet.play(animY).with(animAlpha);
		animatorSet.setDuration(250);
		animatorSet.addListener(new MyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				finish();
			}
		});
		animatorSet.start();
	}

	/**
	 * Gives empty bodies for the other listener methods, so each animation only supplies
	 * onAnimationEnd.
	 */
	private abstract class MyAnimatorListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

	}
}
