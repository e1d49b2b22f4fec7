/*
 * Shows another user's profile page, with photos, gifts, secrets, profile details, fans and likes,
 * and a bottom bar that depends on how the page was opened. initDatas sends one space-info
 * request. Case 1002 of handler then fills the fields userInfo, isLove and photoList and builds
 * every section from them. Button clicks send further requests (follow, like, balance checks), and
 * their replies come back through the same handler, keyed by msg.what. Some buttons end the page
 * with result codes 251, 252 or 253 for the caller to act on. The telephone-booth entry also binds
 * a SIP service.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.service.SipService;
import com.evvozo.driftbottle.adapter.VzonePhotoAdapter;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.QueryTelephoneBalanceModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoTelBoothUserInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.CallRechargeHelper;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkinManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.TelBoothMsgDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 用户主页
 */
public class VzoneActivity2 extends BaseActivity {

	private static final String THIS_FILE = "VzoneActivity2";
	/**
	 * Values of the "intent_extra_branch" extra. initUserInfo uses them to choose the bottom bar,
	 * and showMore uses them to choose how reporting works. Any other value, including the default
	 * of -1, takes the general layout.
	 */
	public static final int INTENT_BRANCH_SECRET = 1;// 秘密墙
	public static final int INTENT_BRANCH_MEET = 2;// 邂逅
	public static final int INTENT_BRANCH_TOP = 3;// 置顶
	public static final int INTENT_BRANCH_GIFT_BBS_NOTE = 4;// 礼物墙-帖子评论
	public static final int INTENT_BRANCH_TELEPHONE_BOOTH = 5;// 用户余额不足，拨打电话进入

	private User userInfo;// 用户个人资料
	/**
	 * 用户id
	 */
	private String otherUserId;
	private TextView mFansNumber, mPhotosPraise;
	private List<PhotoWallModel> photoList;
	/**
	 * 是否点赞
	 */
	private int isLove;
	/**
	 * 是不是电话亭过来的，如果传过来的数据不为空的话，就是电话亭过来
	 */
	private VoTelBoothUserInfo telBoothUserInfo;

	/** 分支 */
	private int branch;
	/**
	 * 加关注/取消关注的TextView
	 */
	private TextView mBottomMark;
	private View mBottomChatRoot;
	/**
	 * 标记
	 */
	private View mBottomRoot3;
	private View mBottomRoot2;
	/** 正常状态下的底部 */
	private View mBottomRoot;

	/** 互动“拨打”的提示信息TextView */
	private TextView mBottomCallAuth;

	/**
	 * 获取“基本资料”这个txt并设置图标用的
	 */
	private TextView mBaseInfoIcon;

	private boolean isSyaHello;// 标记发送了打招呼


	// 礼物赠送价格
	private static final int MEET_GIFT_PRICE = 100;

	private Resources rs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vzone2);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_vzone, null, R.drawable.action_bar_more);
		// The layout and title bar are set before super.onCreate runs, so anything the base class
		// does during creation already finds them in place.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		// 粉丝数
		mFansNumber = (TextView) findViewById(R.id.vzone_fans_number);

		mBottomMark = (TextView) findViewById(R.id.vzone_bottom_mark);

		mBottomCallAuth = (TextView) findViewById(R.id.vzone_bottom_call_auth);
		mBaseInfoIcon = (TextView) findViewById(R.id.vzone_base_info);
		mBottomChatRoot = findViewById(R.id.vzone_bottom_chat_root);
		mBottomRoot3 = findViewById(R.id.vzone_bottom_root_3);
		mBottomRoot2 = findViewById(R.id.vzone_bottom_root_2);
		mBottomRoot = findViewById(R.id.vzone_bottom_root);
		// 图片的点赞数
		mPhotosPraise = (TextView) findViewById(R.id.vzone_photos_praise);
		super.initViews();
	}



	@Override
	public void initDatas() {
		Intent intent = getIntent();
		// Without otherUserId there is nothing to load. The page finishes at once, sends no
		// request and skips the theme and super.initDatas.
		otherUserId = intent.getStringExtra("otherUserId");
		// 电话亭过来，拨打电话时，需要用户的信息。
		telBoothUserInfo = (VoTelBoothUserInfo) intent.getSerializableExtra("VoTelBoothUserInfo");
		// 分支
		branch = intent.getIntExtra("intent_extra_branch", -1);
		if (TextUtils.isEmpty(otherUserId)) {// 缺少参数
			finish();
		} else {
			rs = getResources();

			// 查询空间信息
			MyJSONObject params = new MyJSONObject();
			params.put("userId", otherUserId);
			params.put("visitUserId", UserManager.getInstance().getCurrentUserId());
			// The reply is handled in case 1002 of handler, which fills every section. Until then
			// userInfo is null, and clicks that need it either return early or show an error.
			DataService.querySpaceInfo(params, this, handler);

			initTheme();
			super.initDatas();
		}
	}


	/**
	 * 初始化颜色
	 */
	private void initTheme() {
		// vonze_mark字体颜色
		int color = SkinManager.getColor(2001, this);
		// SkinManager signals "no skin value" with -1 or null, so each check keeps the layout's
		// own look when the skin supplies nothing.
		if (color != -1 )
			mBottomMark.setTextColor(color);

		// vonze_mark背景
		Drawable vonze_mark_bg = SkinManager.getDrawable(2,this);
		if (vonze_mark_bg != null)
			mBottomMark.setBackgroundDrawable(vonze_mark_bg);

		// "基本资料" TextView的小图标
		Drawable vonze_base_user_info = SkinManager.getDrawable(1,this);
		if (vonze_base_user_info != null )
			mBaseInfoIcon.setCompoundDrawables(vonze_base_user_info, null, null, null);
	}


	/**
	 * 根据关注id设置关注按钮的文字和tag
	 *
	 * @param attentionId
	 */
	private void initAttention(String attentionId) {
		// An id of "0" means not following and shows the follow label; any other id shows the
		// unfollow label. For example, "0" gives the attention text, while "57" gives the cancel
		// text and the tag "57". The tag is later sent as the single entry of attentionIdList when
		// unfollowing.
		mBottomMark.setText(TextUtils.equals(String.valueOf(0), attentionId) ? R.string.attention : R.string.cancel_attention);
		mBottomMark.setTag(attentionId);
	}

	private void initUserInfo() {

		// Nothing is shown until the space-info reply has set userInfo.
		if (userInfo != null) {
			// 头像
			ImageView vzone_user_info_portrait = (ImageView) findViewById(R.id.vzone_portrait);
			TextView vzone_user_info_name = (TextView) findViewById(R.id.vzone_name);// 昵称
			LinearLayout vzone_user_info_level = (LinearLayout) findViewById(R.id.vzone_level);// 等级
			TextView vzone_user_info_sign = (TextView) findViewById(R.id.vzone_user_info_sign);// 个性签名
			TextView vzone_user_info_bottlenum = (TextView) findViewById(R.id.vzone_user_info_bottlenum);// 搜索码
			TextView vzone_user_info_gender = (TextView) findViewById(R.id.vzone_user_info_gender);// 性别
			TextView vzone_user_info_birthday = (TextView) findViewById(R.id.vzone_user_info_birthday);// 年龄
			TextView vzone_user_info_con = (TextView) findViewById(R.id.vzone_user_info_con);// 星座
			TextView vzone_user_info_job = (TextView) findViewById(R.id.vzone_user_info_job);// 工作
			TextView vzone_user_info_hobby = (TextView) findViewById(R.id.vzone_user_info_hobby);// 爱好
			TextView vzone_wealth_number = (TextView) findViewById(R.id.vzone_wealth_number);// 财富
			TextView vzone_charm_number = (TextView) findViewById(R.id.vzone_charm_number);// 魅力
			// 个性签名
			vzone_user_info_sign.setText(userInfo.getDescript());
			// 搜索码
			vzone_user_info_bottlenum.setText(userInfo.bottleNumber);
			User.setUserInfo(vzone_user_info_portrait, vzone_user_info_name, vzone_user_info_level, userInfo.getHeadImg(), userInfo.getIdentityType(),
					userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
			// 性别
			vzone_user_info_gender.setText(User.isBoy(userInfo.getIdentityType()) ? R.string.gender_boy : R.string.gender_girl);
			// 年龄
			vzone_user_info_birthday.setText(userInfo.getBirthday());
			// 星座
			vzone_user_info_con.setText(userInfo.getConstell());
			// 工作
			vzone_user_info_job.setText(userInfo.getJob());
			// 爱好
			vzone_user_info_hobby.setText(userInfo.getHobby());
			// 财富
			vzone_wealth_number.setText(String.valueOf(userInfo.getFortune()));
			vzone_charm_number.setText(String.valueOf(userInfo.getCharm()));
			// 粉丝数
			mFansNumber.setText(String.valueOf(userInfo.getFansNum()));
			mPhotosPraise.setText(String.valueOf(userInfo.loveNum));

			// 用户有没有点赞
			mPhotosPraise.setCompoundDrawables(isLove == 0 ? UIManager.createDrawable(rs, R.drawable.vzone_parise_nor) : UIManager.createDrawable(rs, R.drawable.vzone_parised), null, null, null);

			// Each branch shows exactly one of the three bottom roots. Only the telephone-booth
			// branch hides the follow button and shows the call hint.
			if (branch == INTENT_BRANCH_SECRET) {// 秘密墙
				mBottomChatRoot.setVisibility(View.GONE);
				mBottomRoot.setVisibility(View.VISIBLE);
				mBottomRoot2.setVisibility(View.GONE);
				mBottomRoot3.setVisibility(View.GONE);

				mBottomCallAuth.setVisibility(View.GONE);

				mBottomMark.setVisibility(View.VISIBLE);
			} else if (branch == INTENT_BRANCH_MEET) {// 邂逅
				mBottomRoot.setVisibility(View.GONE);
				mBottomRoot2.setVisibility(View.VISIBLE);
				mBottomRoot3.setVisibility(View.GONE);

				mBottomCallAuth.setVisibility(View.GONE);

				mBottomMark.setVisibility(View.VISIBLE);
			} else if (branch == INTENT_BRANCH_TELEPHONE_BOOTH) {// 用户余额不足，拨打电话进入
				// The SIP service is bound only for the telephone-booth entry.
				bindSipService();
				mBottomRoot.setVisibility(View.GONE);
				mBottomRoot2.setVisibility(View.GONE);
				mBottomRoot3.setVisibility(View.VISIBLE);

				// 关注按钮不显示
				mBottomMark.setVisibility(View.GONE);

				mBottomCallAuth.setVisibility(View.VISIBLE);
			} else {// 其它情况
				mBottomMark.setVisibility(View.VISIBLE);
				// 底部聊天root
				mBottomChatRoot.setVisibility(View.VISIBLE);
				mBottomRoot.setVisibility(View.VISIBLE);
				mBottomRoot2.setVisibility(View.GONE);
				mBottomRoot3.setVisibility(View.GONE);

				mBottomCallAuth.setVisibility(View.GONE);
			}
		}
	}

	/** 初始化秘密icon */
	private void initSecrets(List<Secret> secretList) {
		// A null or empty list leaves the container with whatever the layout already holds.
		if (null == secretList || secretList.isEmpty())
			return;

		LinearLayout vzone_secret_container = (LinearLayout) findViewById(R.id.vzone_secret_container);
		// Clearing first means a repeated space-info reply replaces the icons instead of adding to
		// them.
		vzone_secret_container.removeAllViews();

		int size = secretList.size();
		// At most the first three entries are looked at, and skipped entries still count toward
		// that limit. For example, with five secrets where the second is null or has neither image
		// nor text, only two icons appear.
		for (int i = 0; i < size && i < 3; i++) {
			Secret secret = secretList.get(i);
			if (null == secret)
				continue;

			View view = null;
			String contentImg = secret.url;
			// An image URL takes priority; the text is used only when the URL is empty. An entry
			// with neither produces no view.
			if (!TextUtils.isEmpty(contentImg)) {// 图片形式的秘密
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int imgSize = rs.getDimensionPixelSize(R.dimen.portrait_size_48);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgSize, imgSize);
				imageView.setLayoutParams(params);
				ImageManager.display5Radius(contentImg, imageView);
				view = imageView;
			} else {// 文字形式
				String contentText = secret.content;
				if (!TextUtils.isEmpty(contentText)) {
					TextView textView = new TextView(this);
					textView.setGravity(Gravity.CENTER);
					textView.setMaxLines(2);
					textView.setEllipsize(TextUtils.TruncateAt.END);
					textView.setTextColor(rs.getColor(R.color.light_black));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rs.getDimensionPixelSize(R.dimen.text_size_10));
					// Text secrets use the same 48-size square as image secrets, so both kinds
					// line up in the row.
					int imgSize = rs.getDimensionPixelSize(R.dimen.portrait_size_48);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imgSize, imgSize);
					textView.setLayoutParams(params);
					textView.setText(contentText);
					view = textView;
				}
			}

			if (null == view)// 不存在
				continue;

			view.setBackgroundResource(R.drawable.comm_radius_tv);
			vzone_secret_container.addView(view);

			// 添加空隙view
			view = new View(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rs.getDimensionPixelSize(R.dimen.dimen8), 0);
			view.setLayoutParams(params);
			vzone_secret_container.addView(view);
		}
	}

	/** 初始化礼物 */
	private void initGifts(List<GiftsModel> giftList) {
		if (null == giftList || giftList.isEmpty())
			return;

		LinearLayout vzone_gift_container = (LinearLayout) findViewById(R.id.vzone_gift_container);
		vzone_gift_container.removeAllViews();

		int size = giftList.size();
		// Only the first three gifts are shown, each as its short picture.
		for (int i = 0; i < size && i < 3; i++) {
			GiftsModel gift = giftList.get(i);
			ImageView giftImageView = new ImageView(this);
			ImageManager.display(gift.getShortPic(), giftImageView, false);
			vzone_gift_container.addView(giftImageView);
		}

	}

	// 这边就是初始化相册
	private void initPhotos(List<PhotoWallModel> photoList) {
		// 照片序号
		final TextView mPhotoIndex = (TextView) findViewById(R.id.vzone_photos_index);
		// With no photos, one placeholder item keeps the pager from being empty. The index and
		// praise views are hidden, because there is nothing real to count or like.
		if (photoList == null || photoList.isEmpty()) {// 相册为空
			// 默认图片
			if (photoList == null)
				photoList = new ArrayList<PhotoWallModel>();

			PhotoWallModel photo = new PhotoWallModel();
			photo.setPicUrl("drawable://2130837968");
			photoList.add(photo);

			// 照片序号
			mPhotoIndex.setVisibility(View.GONE);
			mPhotosPraise.setVisibility(View.GONE);
		} else {
			mPhotoIndex.setVisibility(View.VISIBLE);

			mPhotosPraise.setVisibility(View.VISIBLE);
		}

		// 照片相册
		ViewPager mPhotosViewPager = (ViewPager) findViewById(R.id.vzone_photos_vp);
		ViewGroup.LayoutParams params = mPhotosViewPager.getLayoutParams();
		// The pager is made square, with the screen width used for both sides.
		params.width = params.height = UIManager.getDisplayMetrics(this).widthPixels;
		VzonePhotoAdapter adapterPhoto = new VzonePhotoAdapter(photoList, this);
		mPhotosViewPager.setAdapter(adapterPhoto);// 相册
		// 相册数目
		final int photoNum = photoList.size();
		// The pager starts on the first page, so the index starts at 1. Later page changes rewrite
		// it; for example, selecting position 2 of 5 photos shows "3/5".
		mPhotoIndex.setText(1 + "/" + photoNum);

		mPhotosViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 设置相册index
				mPhotoIndex.setText((arg0 + 1) + "/" + photoNum);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vzone_secret_root: // 秘密墙root
				SkipManager.goMySecret(otherUserId, this);
				break;
			case R.id.vzone_gift_root: // 礼物墙
				SkipManager.goGiftWall(otherUserId, this);

				break;
			case R.id.vzone_bottom_call: // 拨打底部按钮
				// A call cannot start while one is in progress. Otherwise the phone balance is
				// queried, and case 1006 or 1007 of handler decides what happens next.
				if (MyApplication.getApp().isTalking()) {
					showToast(R.string.toast_cant_make_call_in_talking);
				} else {
					queryBalance();
				}
				break;
			case R.id.vzone_bottom_unlike: // 底部按钮
				// 251 and 253 are result codes for the caller, which decides what unlike and like
				// mean.
				setResult(251);
				finish();
				break;
			case R.id.vzone_bottom_send_gift: // 送礼
				showSendGiftDialog();
				break;
			case R.id.vzone_bottom_like: // 底部按钮
				setResult(253);
				finish();
				break;
			case R.id.vzone_bottom_chat: // 底部按钮
			{
				// isSyaHello is set by onActivityResult after the chat screen returns 6, so a
				// second greeting from the same visit is refused.
				if (isSyaHello) {
					showToast(R.string.toast_many_times_say_hello);
					break;
				}
				// 点击后，查看当前用户是否是男的(是男用户才做次数的控制)
				User mySelf = UserManager.getInstance().getCurrentUser();
				// Only male viewers have a greeting quota. It is read per user id from
				// preferences, and a count of 0 or less stops the greeting: VIP users get a toast
				// and others get the VIP offer.
				if (mySelf != null && User.isBoy(mySelf.getIdentityType())) {
					// 剩余打招呼次数
					int num = PreferencesManager.getInt(this, "limit_say_hello_num" + mySelf.getUserId());
					if (num <= 0) {// 次数用完，就弹出一个弹出框
						// 非VIP，提示VIP强化信息
						if (UserManager.getInstance().isVip()) {// 已是VIP
							showToast(R.string.toast_say_hello_num_more_than);
						} else {
							showVipDialog();// 弹出双按钮Dialog
						}
						return;
					}
				}
				// isBanDo shows its own message, so a banned user gets no toast here.
				if (mySelf != null && mySelf.isBanDo(this))// 被禁止直接返回,内部有提示
					return;
				// 查询黑名单。如果给我加入了黑名单，就提示不能搭话
				if (RefuseUser.userIsInRefuseUserList(otherUserId) != null ) {
					To.show(this,R.string.toast_can_not_say_hello);
					return;
				}

				// userInfo
				Intent chat = new Intent(this, ThrowDxpActivity.class);
				chat.putExtra("toUserId", otherUserId);
				chat.putExtra("toHeadImg", userInfo.getHeadImg());
				chat.putExtra("toUserName", userInfo.getNickName());
				// Request code 6 is matched in onActivityResult to mark that a greeting was sent.
				startActivityForResult(chat, 6);
				break;
			}
			case R.id.vzone_bottom_game:// 底部按钮
			{

				User mySelf = UserManager.getInstance().getCurrentUser();
				// With no current user the game screen cannot be set up, so the login chooser
				// opens instead.
				if (mySelf == null) {// 未注册，跳转登录选择页面
					SkipManager.goLoginChose(this);
				} else {
					SkipManager.goSetGameParameter(otherUserId, mySelf.getUserId(), 1002, -1, this);
				}
				break;
			}
			case R.id.vzone_bottom_gift:// 底部按钮
				SkipManager.goLwsc(otherUserId, false, -1, this);
				break;
			case R.id.vzone_bottom_beach:// 底部按钮
			{
				User mySelf = UserManager.getInstance().getCurrentUser();
				// With no current user, or a banned one, this returns without any message.
				if (mySelf == null || mySelf.isBanDo(this)) {// 被禁止
					return;
				}
				if (RefuseUser.userIsInRefuseUserList(otherUserId) != null ) {
					To.show(this,R.string.toast_toger_blacklist);
					return;
				}
				String nickName = null;
				if (null != userInfo) {
					nickName = userInfo.getNickName();
				}
				SkipManager.goOtherBeach(otherUserId, nickName, this);
				break;
			}
			case R.id.vzone_photos_praise: {// 点赞
				if (userInfo == null) {
					showToast(R.string.toast_error);
					break;
				}
				// Checks the photoList field, which is set from the space-info reply.
				if (photoList == null || photoList.isEmpty()) {
					showToast(R.string.toast_no_album);
					break;
				}

				// The button stays disabled until a like, unlike or 4000 reply re-enables it,
				// which blocks repeated requests while one is pending.
				mPhotosPraise.setEnabled(false);

				MyJSONObject param = new MyJSONObject();
				param.put("photoUserId", otherUserId);
				if (isLove == 0) {// 没有点赞
					DataService.photoLove(param, this, handler);
				} else {// 已点赞
					DataService.cancelPhotoLove(param, this, handler);
				}
				break;
			}
			case R.id.vzone_bottom_mark: {// 底部按钮
				// 加关注，取消关注
				String text = TextManager.getStringByTV(mBottomMark);
				// The action is chosen by comparing the button's current label with the two string
				// resources. A label matching neither does nothing.
				if (TextUtils.equals(text, rs.getString(R.string.attention))) {// 加关注

					MyJSONObject param = new MyJSONObject();
					param.put("userId", UserManager.getInstance().getCurrentUserId());
					param.put("bUserId", otherUserId);
					DataService.addAttention(param, this, handler);

				} else if (TextUtils.equals(text, rs.getString(R.string.cancel_attention))) {
					Object obj = mBottomMark.getTag();
					// Unfollowing needs the attention id stored as the tag by initAttention.
					if (obj == null || !(obj instanceof String)) {
						return;
					}
					MyJSONObject param = new MyJSONObject();
					JSONArray attentionIdList = new JSONArray();
					attentionIdList.put((String) obj);
					param.put("attentionIdList", attentionIdList);
					param.put("userId", UserManager.getInstance().getCurrentUserId());
					param.put("delType", 1000);
					DataService.delAttention(param, this, handler);
				}
				break;
			}
			case R.id.action_bar_right_iv : {
				showMore() ;
				break ;
			}
		}
	}

	/**
	 * 显示提示VIP对话框
	 */
	private void showVipDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
		View dialogView = View.inflate(this, R.layout.dialog_t3_pic_txt_1_btn2, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		ImageView dialog_img = (ImageView) dialogView.findViewById(R.id.dialog_img);
		TextView dialog_content = (TextView) dialogView.findViewById(R.id.dialog_content);
		dialog_img.setImageResource(R.drawable.dialog_vip_img);
		// The shown daily limit comes from preferences and falls back to 15 when the stored value
		// is 0 or less.
		int num = PreferencesManager.getInt(this, "1sayHelloNum");
		if (num <= 0) {
			num = 15;
		}
		dialog_content.setText(String.format(rs.getString(R.string.dialog_say_hello_limit_vip),num));
		// A dialog shown on a finishing activity can throw, so it is shown only while the page is
		// alive.
		if (!isFinishing()) {// Activity被销毁
			dialog.show();
		}
		dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SkipManager.goVIPBuyActivity(VzoneActivity2.this);
				dialog.dismiss();
			}
		});

		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	/** 初始化更多条件 */
	private void showMore() {
		// The report entry needs the nickname, so the menu is not offered before the profile has
		// loaded.
		if (userInfo == null) // 用户信息有误
			return;

		final String mySelfId = UserManager.getInstance().getCurrentUserId();
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		list.add(new DialogData(R.string.report));
		// The second entry toggles between adding to and removing from the blacklist, depending on
		// the current state.
		if (RefuseUser.userIsInBlacklist(otherUserId)) {// 已在黑名单
			list.add(new DialogData(R.string.dialog_action_sheet_clear_blacklist));
		} else {
			list.add(new DialogData(R.string.dialog_action_sheet_go_blacklist));
		}
		Dialog dialog = UIManager.getDialogListActionSheet(this, list, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position maps back to its DialogData, and the string id on that item
				// chooses the action.
				switch (list.get(position).itemName) {
					// 举报
					case R.string.report: {
						// The report screen gets a different final argument for the top branch (1)
						// than for the others (-1). The gift-board branch only shows a success
						// toast.
						if (branch == INTENT_BRANCH_TOP) {// 置顶的用户举报
							SkipManager.goReport(VzoneActivity2.this, mySelfId, otherUserId, userInfo.getNickName(),
									1, 1);
						} else if (branch == INTENT_BRANCH_GIFT_BBS_NOTE) {
							showToast(R.string.toast_report_success);
						} else {
							SkipManager.goReport(VzoneActivity2.this, mySelfId, otherUserId, userInfo.getNickName(),
									1, -1);
						}
						break;
					}
					// 加入黑名单
					case R.string.dialog_action_sheet_go_blacklist: {
						MyJSONObject param = new MyJSONObject();
						param.put("userId", mySelfId);
						param.put("blackUserId", otherUserId);
						// The reply goes to a fresh Handler with no handleMessage override, so
						// this page does not react to the result.
						DataService.addBlackUser(param, VzoneActivity2.this,
								new Handler(VzoneActivity2.this.getMainLooper()));
						break;
					}
					// 移除黑名单
					case R.string.dialog_action_sheet_clear_blacklist: {
						MyJSONObject param = new MyJSONObject();
						param.put("userId", mySelfId);
						param.put("blackUserId", otherUserId);
						DataService.cancelBlackUser(param, VzoneActivity2.this,
								new Handler(VzoneActivity2.this.getMainLooper()));
						break;
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示送礼提示框
	 */
	private void showSendGiftDialog() {
		UIManager.getDialog(VzoneActivity2.this, "小花需要支付" + MEET_GIFT_PRICE + "扇贝哦", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.dialog_bt_sure://确定
					{
						// The balance is fetched first. Case 1005 then either opens the recharge
						// prompt or finishes with result 252.
						queryMoney();
						break;
					}
					default:
						break;
				}
			}
		}).show();
	}

	/**
	 * 扇贝不够
	 */
	private void showNoMoneyDialog() {
		UIManager.getDialog(VzoneActivity2.this, "哇哦，扇贝不够~", "充值", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.dialog_bt_sure://充值
					{
						Intent intent = new Intent(VzoneActivity2.this, RechargeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
						break;
					}
					default:
						break;
				}
			}
		}).show();
	}

	// 获取用户余额
	private void queryMoney() {
		User myself = UserManager.getInstance(this).getCurrentUser();
		MyJSONObject param = new MyJSONObject();
		if (myself != null)
			param.put("userId", myself.getUserId());
		// 1005 is the msg.what the handler's balance branch listens for.
		DataService.queryMoney(param, this, 1005, handler);
	}

	/**
	 * All network replies for this page arrive here, keyed by msg.what.
	 */
	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1005: {// 获取用户余额
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (map != null) {
						Object shanbeiObj = map.get("shanbei");
						if (shanbeiObj != null && shanbeiObj instanceof Integer) {
							int money = (Integer) shanbeiObj;
							MyApplication.getApp().getSpUtil().setMyMoney(money);
							// The latest shell balance is saved before the check. For example, 80
							// is below 100 and opens the recharge prompt, while 100 or more sets
							// result 252 and closes the page for the caller to handle the gift.
							if (money < MEET_GIFT_PRICE) {
								showNoMoneyDialog();
							} else {
								setResult(252);
								finish();
							}
						}
					}
					break;
				}
				case 1000: {// 加关注
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if (map != null) {
						int code = (Integer) map.get("code");
						// Code 100027 means the follow was refused, and a dialog offers the VIP
						// purchase. Any other code is treated as a successful follow.
						if (code == 100027) {
							// 不能关注,跳转购买VIP
							final Dialog dialog = new Dialog(VzoneActivity2.this, R.style.dialog_drop_animation);
							View view = View.inflate(VzoneActivity2.this, R.layout.dialog_t2_title_txt_2_blue_bt, null);
							dialog.setContentView(view);
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							TextView tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
							TextView tv_dialog_enter = (TextView) view.findViewById(R.id.tv_dialog_enter);
							TextView tv_dialog_center_txt = (TextView) view.findViewById(R.id.tv_dialog_center_txt);
							tv_dialog_center_txt.setText(R.string.dialog_can_not_attention);
							tv_dialog_enter.setText(R.string.dialog_go_buy_vip);
							tv_dialog_enter.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 跳转购买vip
									SkipManager.goVIPBuyActivity(VzoneActivity2.this);
									dialog.dismiss();
								}
							});
							tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						} else {// 关注成功
							Friend friend = (Friend) map.get("friend");// 缓存关注关系

							// The relationship cache uses userId and belongUserId, so they are
							// filled from the nested profile before saving.
							if (friend.userInfo != null) {
								friend.userId = friend.userInfo.getUserId();
								friend.belongUserId = UserManager.getInstance().getCurrentUserId();
							}

							if (userInfo != null) {
								// 计数
								int fannum = userInfo.getFansNum() + 1;
								if (fannum < 0) {
									fannum = 0;
								}
								userInfo.fansNum = fannum;
								// 关注人数
								mFansNumber.setText(String.valueOf(fannum));
							}
							// 更新关注god
							initAttention(friend.attentionId);
							// 存储关注关系
							DataService.addAttention(friend, ((Integer) map.get("isFriend")).intValue(),
									VzoneActivity2.this);
							// 发送广播
							BroadcastUtil.bToSearchUser(friend, 1, VzoneActivity2.this);
						}
					}

					break;
				}
				case 1003: {// 取消关注
					// 修改/添加缓存
					Friend friend = new Friend();
					friend.userId = otherUserId;
					friend.userInfo = new User(otherUserId);
					friend.belongUserId = UserManager.getInstance().getCurrentUserId();
					// 更新关注god
					friend.attentionId = String.valueOf(0);
					initAttention(friend.attentionId);
					// 删除数据
					DataService.delAttention(friend, VzoneActivity2.this);
					// 发送广播
					BroadcastUtil.bToSearchUser(friend, 1, VzoneActivity2.this);

					if (userInfo != null) {
						// 计数
						int fannum = userInfo.getFansNum() - 1;
						if (fannum < 0) {
							fannum = 0;
						}
						userInfo.fansNum = fannum;
						// 关注人数
						mFansNumber.setText(String.valueOf(fannum));
					}

					break;
				}
				case 1001: // 点赞
				case 1004: {// 取消点赞
					// Re-enabled before the null check, so the button recovers even if the profile
					// is missing.
					mPhotosPraise.setEnabled(true);
					if (userInfo == null)
						break;
					if (msg.what == 1001) {// 点赞
						mPhotosPraise.setCompoundDrawables(UIManager.createDrawable(rs, R.drawable.vzone_parised),
								null, null, null);
						isLove = 1;
						userInfo.loveNum++;
					} else {// 取消点赞
						mPhotosPraise.setCompoundDrawables(UIManager.createDrawable(rs, R.drawable.vzone_parise_nor),
								null, null, null);
						isLove = 0;
						userInfo.loveNum--;
					}
					// Keeps the count from going negative; for example, unliking at 0 gives -1,
					// which is reset to 0.
					if (userInfo.loveNum < 0)
						userInfo.loveNum = 0;
					// 设置点赞
					mPhotosPraise.setText(String.valueOf(userInfo.loveNum));

					break;
				}
				case 1002: {// 查询空间信息
					HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
					// Fills the shared fields first, because initUserInfo reads userInfo and
					// isLove and the praise click reads photoList.
					photoList = (List<PhotoWallModel>) resultMap.get("photoList");
					List<GiftsModel> giftList = (List<GiftsModel>) resultMap.get("giftList");
					List<Secret> secretList = (List<Secret>) resultMap.get("secretList");
					int attentionId = (Integer) resultMap.get("attentionId");
					userInfo = (User) resultMap.get("userInfo");
					isLove = (Integer) resultMap.get("isLove");

					// 初始化相册
					initPhotos(photoList);

					// 初始化礼物
					initGifts(giftList);

					// 初始化秘密
					initSecrets(secretList);

					// 初始化用户信息
					initUserInfo();

					// 初始化关注god
					initAttention(String.valueOf(attentionId));

					// The page root is made visible only after every section is filled.
					findViewById(R.id.vzone_root).setVisibility(View.VISIBLE);

					break;
				}
				case 1006: {// 获取话费余额成功
					QueryTelephoneBalanceModel baseModel = (QueryTelephoneBalanceModel) msg.obj;
					if (null != baseModel) {
						// The spendable total is balance plus income, compared with the booth
						// price and a fixed 1000. For example, at price 300: a total of 250 asks
						// for a recharge, 800 warns and still allows the call, and 1500 calls at
						// once.
						int userBalance = baseModel.getBalance() + baseModel.getIncome();
						// Without booth information no dialog or call follows.
						if (telBoothUserInfo != null) {
							if (userBalance < telBoothUserInfo.getPrice()) {// 余额不足
								dialogNeedToRecharge();
							} else if (userBalance >= telBoothUserInfo.getPrice() && userBalance <= 1000) {// 余额不多
								dialogWillNotEnoughMoney();
							} else {
								// 进入拨打页面
								makeCall(telBoothUserInfo);
							}
						}
					} else {
						showToast(R.string.toast_get_money_fail);
					}

				}
				break;
				case 1007: {// 获取话费余额失败
					showToast(R.string.toast_get_money_fail);
				}
				break;
				// Re-enables the praise button when the request layer reports a failure that would
				// otherwise leave it disabled.
				case 4000: {// 间接强制更改了isEnabled=false
					if (!mPhotosPraise.isEnabled())
						mPhotosPraise.setEnabled(true);
					break;
				}

			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 6 from the chat screen opened with request code 6 counts as a sent
		// greeting.
		if (resultCode == 6 && requestCode == 6) {
			isSyaHello = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 从电话亭拨打电话
	 *
	 * @param target
	 */
	private void makeCall(VoTelBoothUserInfo target) {
		if (null == target)
			return;

		// Passes the booth price and the target's user id to the call screen.
		SkipManager.toTelBoothCall(VzoneActivity2.this, target.getPrice(), 0, target.getUserInfo().getUserId());
	}


	/**
	 * 获取用户的金钱
	 */
	private void queryBalance() {
		MyJSONObject param = new MyJSONObject();
		// The request carries no parameters. The reply arrives as 1006 on success or 1007 on
		// failure.
		DataService.queryBalance(param, VzoneActivity2.this, 1006, 1007, handler);
	}

	/**
	 * 打开支付框
	 */
	private void dialogNeedToRecharge() {
		// Only the recharge action is offered; the second listener is null, so no way to continue
		// to the call is wired.
		TelBoothMsgDialog dialog = new TelBoothMsgDialog(this, R.style.dialog_drop_animation, "您的余额已不足，请先充值后使用此服务！", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallRechargeHelper(VzoneActivity2.this, null).showDialog();
			}
		}, null);
		if (!isFinishing()) {// Activity被销毁
			dialog.show();
		}
	}

	/**
	 * 仅提示用户，余额不多
	 */
	private void dialogWillNotEnoughMoney() {
		// Offers recharging first, but the second action still goes on to makeCall.
		TelBoothMsgDialog dialog = new TelBoothMsgDialog(this, R.style.dialog_drop_animation, "您的余额已不多，为了不影响服务，请及时充值！", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CallRechargeHelper(VzoneActivity2.this, null).showDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall(telBoothUserInfo);
			}
		});
		if (!isFinishing()) {// Activity被销毁
			dialog.show();
		}
	}

	private ISipService sipService = null;

	private void bindSipService() {
		Intent it = new Intent(this, SipService.class);
		it.setPackage(getPackageName());
		// An explicit intent limited to this package. BIND_AUTO_CREATE starts the service if it is
		// not already running.
		bindService(it, sipConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Keeps sipService in step with the binding: set on connect and cleared when the service
	 * disconnects.
	 */
	private ServiceConnection sipConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			sipService = ISipService.Stub.asInterface(iBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			sipService = null;
		}
	};
}
