/*
 * Launches the app's screens. Most static methods here build an explicit Intent for one activity
 * class, put the caller's values into extras under fixed string keys, and start it from the given
 * Context. Many public overloads fill in defaults, such as a branch number, -1 for "no result" or
 * null ids, and then call a fuller or private method, so which extras a screen receives depends on
 * the overload used. Methods that cast the Context to Activity, to wait for a result or to set a
 * transition animation, need an Activity caller. The map-based path through switcher and
 * switcherFor copies only String and Integer entries into the intent.
 */
package com.elmetec.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvozo.driftbottle.AlbumActivity;
import com.evvozo.driftbottle.AppRecommActivity;
import com.evvozo.driftbottle.AppealActivity;
import com.evvozo.driftbottle.AudioSignActivity;
import com.evvozo.driftbottle.BindPhoneActivity;
import com.evvozo.driftbottle.BottleDetailActivity;
import com.evvozo.driftbottle.BottleNotifyActivity;
import com.evvozo.driftbottle.CallInOrOutActivity;
import com.evvozo.driftbottle.CallIncomeActivity;
import com.evvozo.driftbottle.CallOrderListActivity;
import com.evvozo.driftbottle.Chat2Activity;
import com.evvozo.driftbottle.ConcernActivity;
import com.evvozo.driftbottle.CreateSecretActivity;
import com.evvozo.driftbottle.DaySignActivity;
import com.evvozo.driftbottle.EditChatBottleActivity;
import com.evvozo.driftbottle.EditFGIBottleActivity;
import com.evvozo.driftbottle.EditGameBottleActivity;
import com.evvozo.driftbottle.EditQuesitonBottleActivity;
import com.evvozo.driftbottle.EditRedEnvelopeBottleActivity;
import com.evvozo.driftbottle.EditSignBottleActivity;
import com.evvozo.driftbottle.FGIForceReceiveActivity;
import com.evvozo.driftbottle.FGIRecordActivity;
import com.evvozo.driftbottle.FansActivity;
import com.evvozo.driftbottle.FishingBottleActivity;
import com.evvozo.driftbottle.FishingChatBottleActivity;
import com.evvozo.driftbottle.FishingFGIBottleActivity;
import com.evvozo.driftbottle.FishingGameBottleActivity;
import com.evvozo.driftbottle.FishingMeetingBottleActivity;
import com.evvozo.driftbottle.FishingQuestionBottleActivity;
import com.evvozo.driftbottle.FishingRedEnvolopeBottleActivity;
import com.evvozo.driftbottle.FishingSignBottleActivity;
import com.evvozo.driftbottle.ForceExitActivity;
import com.evvozo.driftbottle.GameActivity;
import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.GameMsgActivity;
import com.evvozo.driftbottle.GameRecordActivity;
import com.evvozo.driftbottle.Game_Cq_Yz;
import com.evvozo.driftbottle.Game_cq_tz;
import com.evvozo.driftbottle.GiftActivity;
import com.evvozo.driftbottle.GiftBBSActivity;
import com.evvozo.driftbottle.GiftBBSHelpActivity;
import com.evvozo.driftbottle.GiftWallActivity;
import com.evvozo.driftbottle.GuideActivity;
import com.evvozo.driftbottle.HTMLActivity;
import com.evvozo.driftbottle.IncomeAndDrawRoleActivity;
import com.evvozo.driftbottle.InfomationActivity;
import com.evvozo.driftbottle.IntegralInfoActivity;
import com.evvozo.driftbottle.LevelInfoActivity;
import com.evvozo.driftbottle.LockScreenLoginActivity;
import com.evvozo.driftbottle.LoginChoseActivity;
import com.evvozo.driftbottle.LwscActivity;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MeetingChoseActivity;
import com.evvozo.driftbottle.MeetingLogActivity;
import com.evvozo.driftbottle.MlscActivity;
import com.evvozo.driftbottle.MlscOrderActivity;
import com.evvozo.driftbottle.ModifyPwdActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.MyBottleActivity;
import com.evvozo.driftbottle.MyGiftActivity;
import com.evvozo.driftbottle.MyGiftActivity2;
import com.evvozo.driftbottle.MyReswardGiftWallActivity;
import com.evvozo.driftbottle.MySecretActivity;
import com.evvozo.driftbottle.MySkinActivity;
import com.evvozo.driftbottle.OtherBeachActivity;
import com.evvozo.driftbottle.PersonInfoActivity;
import com.evvozo.driftbottle.PreviewChatBGActivity;
import com.evvozo.driftbottle.PreviewMoneyPicActivity;
import com.evvozo.driftbottle.PwdInputActivity;
import com.evvozo.driftbottle.PwdSetActivity;
import com.evvozo.driftbottle.QuestionBottleActivity;
import com.evvozo.driftbottle.QuestionBottleMoreCommentActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.RechargeActivity;
import com.evvozo.driftbottle.RedPackCheckListActivity;
import com.evvozo.driftbottle.RedPackMyGetActivity;
import com.evvozo.driftbottle.RedPackMySendActivity;
import com.evvozo.driftbottle.RedPackNotifyActivity;
import com.evvozo.driftbottle.RedPacketDetailActivity;
import com.evvozo.driftbottle.RedPacketHelpActivity;
import com.evvozo.driftbottle.RegisterActivity;
import com.evvozo.driftbottle.RegisterStepPhoneActivity;
import com.evvozo.driftbottle.ReportActivity;
import com.evvozo.driftbottle.SayHelloActivity;
import com.evvozo.driftbottle.SearchUserActivity;
import com.evvozo.driftbottle.SecretActivity;
import com.evvozo.driftbottle.SecretDetailActivity;
import com.evvozo.driftbottle.SecretNotifyActivity;
import com.evvozo.driftbottle.SecretOneCommentActivity;
import com.evvozo.driftbottle.SeeMoneyImgActivity;
import com.evvozo.driftbottle.SelBottleTypeActivity;
import com.evvozo.driftbottle.SendPacketActivity;
import com.evvozo.driftbottle.ShowDialogAcitvity;
import com.evvozo.driftbottle.ShowImgActivity;
import com.evvozo.driftbottle.SjrwActivity;
import com.evvozo.driftbottle.SkinDetailActivity;
import com.evvozo.driftbottle.SkinStoreActivity;
import com.evvozo.driftbottle.SysBBSActivity;
import com.evvozo.driftbottle.SysLoginActivity;
import com.evvozo.driftbottle.TelephoneBoothActivity;
import com.evvozo.driftbottle.TelephoneChoseActivity;
import com.evvozo.driftbottle.TopActivity;
import com.evvozo.driftbottle.VIPBuyActivity;
import com.evvozo.driftbottle.VisitorActivity;
import com.evvozo.driftbottle.VzoneActivity;
import com.evvozo.driftbottle.VzoneActivity2;
import com.evvozo.driftbottle.WebFrameNoCacheActivity;
import com.evvozo.driftbottle.WebFrameWithCacheActivity;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.entity.Skin;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.evvozo.driftbottle.model.GetCurrentBillModel;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.evvozo.driftbottle.model.TousuModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.evvozo.driftbottle.model.VoQuestionBottleAnswerUserInfo;
import com.evvozo.driftbottle.model.VoTelBoothUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Only static members and no per-call state; because most overloads end in a few shared launchers,
 * changing an extra key in a shared method changes what every caller of that screen sends.
 */
public class SkipManager {
	/**
	 * Log tag built from the simple class name; in the code shown, only goReport uses it when
	 * logging the report content.
	 */
	private static String tag = SkipManager.class.getSimpleName();

	/**
	 * The application-wide close of non-main activities is requested first, and only then is
	 * ForceExitActivity started with the message, the status code and barnch under
	 * "intent_extra_branch"; this needs only startActivity, so no Activity cast is made.
	 */
	public static void goForceExit(String msgStr, int statusCode, int barnch, Context context) {
		MyApplication.getApp().finishNotMainActivity();// 关闭除了MainActivity以外的所有Activity
		Intent intent = new Intent(context, ForceExitActivity.class);
		intent.putExtra("msgStr", msgStr);
		intent.putExtra("statusCode", statusCode);
		intent.putExtra("intent_extra_branch",barnch);
		context.startActivity(intent);
	}

	/**
	 * branch goes under "intent_extra_branch", the key that many launchers in this class use for a
	 * caller-chosen branch number.
	 */
	public static void goGift(int branch, Context context) {
		Intent intent = new Intent(context, GiftActivity.class);
		intent.putExtra("intent_extra_branch", branch);
		context.startActivity(intent);
	}

	/**
	 * 
	 * @param category
	 * @param radCode
	 *            小于0时不等待结果
	 * @param context
	 */
	public static void goInfomation(String category, int radCode, Context context) {
		Intent intent = new Intent(context, InfomationActivity.class);
		intent.putExtra("category", category);
		// Any radCode of 0 or more waits for a result, so 0 is a valid request code here, unlike
		// goWebFrameWithCache, goBottleDetail and goQuestionBottle, where 0 means no result; the
		// result path casts context, so it must then be an Activity.
		if (radCode >= 0)
			((Activity) context).startActivityForResult(intent, radCode);
		else
			context.startActivity(intent);
	}

	public static void goGameRecord(Context context) {
		Intent intent = new Intent(context, GameRecordActivity.class);
		context.startActivity(intent);
	}

	public static void goGameMsg(Context context) {
		Intent intent = new Intent(context, GameMsgActivity.class);
		context.startActivity(intent);
	}

	public static void goFGIRecord(Context context) {
		Intent intent = new Intent(context, FGIRecordActivity.class);
		context.startActivity(intent);
	}

	public static void goGiftBBSHelp(Context context) {
		Intent intent = new Intent(context, GiftBBSHelpActivity.class);
		// FLAG_ACTIVITY_NO_USER_ACTION stops the platform from calling onUserLeaveHint on the
		// screen being left; setFlags replaces any flags already on the intent instead of adding
		// to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	public static void goPersonInfo(Context context) {
		Intent intent = new Intent(context, PersonInfoActivity.class);
		context.startActivity(intent);
	}

	public static void goAlbum(Context context) {
		Intent intent = new Intent(context, AlbumActivity.class);
		context.startActivity(intent);
	}

	/** 图宅游戏 */
	public static void goGame_cq_tz(String targetUserId, int reuestCode, Context context) {
		// Chat entry: no opponent model, comeType 1001 and fromChat true, with the result returned
		// under the caller's reuestCode.
		goGame_cq_tz(targetUserId, reuestCode, null, 1001, true, context);
	}

	/** 图宅游戏 */
	public static void goGame_cq_tz(GameOpponentModel model, Context context) {
		// Opponent-model entry: no target user, comeType 1002 and fromChat false; the request code
		// -1 is negative, so the platform delivers no result even though startActivityForResult is
		// used, but the Activity cast still applies.
		String targetUserId = null;
		int reuestCode = -1;
		goGame_cq_tz(targetUserId, reuestCode, model, 1002, false, context);
	}

	/**
	 * Common path for the Game_cq_tz screen: the current user's id is read from UserManager and
	 * sent as "visitUserId", null user ids or models are still written as extras, and the screen
	 * is always started for a result, so context must be an Activity.
	 */
	public static void goGame_cq_tz(String targetUserId, int reuestCode, GameOpponentModel model, int comeType,
			boolean fromChat, Context context) {
		Intent intent = new Intent(context, Game_cq_tz.class);
		intent.putExtra("userId", targetUserId);
		intent.putExtra("visitUserId", UserManager.getInstance(context).getCurrentUserId());
		intent.putExtra("fromChat", fromChat);
		intent.putExtra("comeType", comeType);
		intent.putExtra("GameOpponentModel", model);
		((Activity) context).startActivityForResult(intent, reuestCode);
	}

	/**
	 * Opens EditGameBottleActivity for a result and then swaps in the from_bottom_enter animation,
	 * with the current screen kept still by no_change. isShowTrack is always false from here, and
	 * comeType passes through unchanged; goEditGameBottle supplies 1000.
	 */
	public static void goSetGameParameter(String targetId, String mySelfId, int comeType, int reuestCode,
			Context context) {
		Intent intent = new Intent(context, EditGameBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("userId", targetId);
		intent.putExtra("visitUserId", mySelfId);
		intent.putExtra("isShowTrack", false);
		intent.putExtra("comeType", comeType);
		((Activity) context).startActivityForResult(intent, reuestCode);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 礼品盒 */
	public static void goGiftBox(String otherUserId, Context context) {
	}

	/** 礼物墙 */
	public static void goGiftWall(String otherUserId, Context context) {
		// The other user's id travels under the generic key "param1", not under "userId" or
		// "otherUserId" as elsewhere.
		Intent intent = new Intent(context, GiftWallActivity.class);
		intent.putExtra("param1", otherUserId);
		context.startActivity(intent);
	}

	public static void goOtherBeach(String otherUserId, String nickName, Context context) {
		Intent otherBeach = new Intent(context, OtherBeachActivity.class);
		// The viewed user's id is sent as "beachHost" and the nickname as "nickName", both
		// unchanged, including null.
		otherBeach.putExtra("beachHost", otherUserId);// 查看的人
		otherBeach.putExtra("nickName", nickName);
		context.startActivity(otherBeach);
	}

	/** 我的主题 */
	public static void goMyTheme(Context context) {
		Intent intent = new Intent(context, MySkinActivity.class);
		context.startActivity(intent);
	}

	/** 皮肤详情 */
	public static void goSkinDetail(Skin skin, Context context) {
		Intent intent = new Intent(context, SkinDetailActivity.class);
		intent.putExtra("skin", skin);
		context.startActivity(intent);
	}

	/** 主题商店 */
	public static void goThemeStore(Context context) {
		Intent intent = new Intent(context, SkinStoreActivity.class);
		context.startActivity(intent);
	}

	/** 系统圈子 */
	public static void goSysBBS(Context context) {
		Intent intent = new Intent(context, SysBBSActivity.class);
		context.startActivity(intent);
	}

	/** 小纸条通知 */
	public static void goTalkMsg(Context context) {
		Intent sendMsg = new Intent(context, BottleNotifyActivity.class);
		sendMsg.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(sendMsg);
	}

	/** 去加载缓存的h5页面 **/
	private static void goWebFrameWithCache(String url, BottleInfo bottleInfo, int branch, int radCode, Context context) {
		// Shared by the three public web-frame launchers below. The url, the optional bottle model
		// and the branch always go into extras, and only a positive radCode asks for a result:
		// goWebFrameWithCache(url, 0, ctx) reaches here with radCode 0 and starts normally, which
		// also works from a non-Activity Context.
		Intent intent = new Intent(context, WebFrameWithCacheActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("PickBottleModel", bottleInfo);
		intent.putExtra("intent_extra_branch", branch);
		if (radCode <= 0)
			context.startActivity(intent);
		else
			((Activity) context).startActivityForResult(intent, radCode);
	}

	/** 咻瓶子带回执 */
	public static void goWebFrameWithCache(String url, BottleInfo bottleInfo, Context context) {
		// Bottle-model entry: branch 1 and radCode -1, so the screen is started without waiting
		// for a result.
		goWebFrameWithCache(url, bottleInfo, 1, -1, context);
	}

	/** 捞瓶子带回执 */
	public static void goWebFrameWithCache(String url, int radCode, Context context) {
		// Url-and-code entry: branch 2 and no bottle model; a result is awaited only when radCode
		// is above 0, and only then must context be an Activity.
		goWebFrameWithCache(url, null, 2, radCode, context);
	}

	public static void goWebFrameWithCache3(String url, int radCode, int branch, Context context) {
		// The caller picks the branch. The argument order here is radCode then branch, while the
		// private method takes branch then radCode, so swapping the two values at a call site
		// changes both the launch mode and the branch.
		goWebFrameWithCache(url, null, branch, radCode, context);
	}

	/** 去丢流瓶界面 */
	private static void goFishingBottleActivity(BottleInfo model, String id, String title, int branch, Context context) {
		// Core for FishingBottleActivity: the public overloads pass either an id and type title
		// with branch 1, or a bottle model with branch 3, and leave the other pair null.
		Intent intent = new Intent(context, FishingBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		intent.putExtra("intent_extra_branch", branch);
		intent.putExtra("bottleId",id);
		intent.putExtra("bottleType", title);
		context.startActivity(intent);
	}

	/** 按瓶子ID和类型跳转 */
	public static void goFishingBottleActivity(String id, String title, Context context) {
		// Id path: the model is null and the branch is 1.
		goFishingBottleActivity(null, id, title, 1, context);
	}
	/** 模型跳转丢瓶子界面 */
	public static void goFishingBottleActivity(BottleInfo model, Context context) {
		// Model path: the id and type title are null and the branch is 3.
		goFishingBottleActivity(model, null, null, 3, context);
	}

	/** 去丢问答瓶子界面 */
	public static void goFishingQuestionBottle(BottleInfo model, Context context) {
		Intent intent = new Intent(context, FishingQuestionBottleActivity.class);
		intent.putExtra("model", model);
		context.startActivity(intent);
	}

	/** 去丢签到瓶子界面 */
	public static void goFishingSignBottle(BottleInfo model, Context context) {
		Intent intent = new Intent(context, FishingSignBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		context.startActivity(intent);
	}

	/** 去丢红包瓶界面 */
	public static void goFishingRedPacketBottleActivity(BottleInfo model, int parmas1, Context context) {
		// parmas1 is stored as "intent_extra_branch"; the two-argument overload below supplies 1.
		Intent intent = new Intent(context, FishingRedEnvolopeBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		intent.putExtra("intent_extra_branch", parmas1);
		context.startActivity(intent);
	}

	/** 去丢红包瓶界面 */
	public static void goFishingRedPacketBottleActivity(BottleInfo model, Context context) {
		goFishingRedPacketBottleActivity(model, 1, context);
	}

	/** 去丢约会瓶界面 */
	private static void goFishingMeetingBottleActivity(BottleInfo model, String id, String title, int branch,
			Context context) {
		// Private, and reached only through the public model overload below, which passes branch 3
		// with a null id and title.
		Intent intent = new Intent(context, FishingMeetingBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		intent.putExtra("intent_extra_branch", branch);
		intent.putExtra("bottleId", id);
		intent.putExtra("bottleType", title);
		context.startActivity(intent);
	}

	/** 去丢聊天瓶界面 */
	public static void goFishingChatBottle(BottleInfo model, Context context) {
		Intent intent = new Intent(context, FishingChatBottleActivity.class);
		intent.putExtra("model", model);
		context.startActivity(intent);
	}

	/** 模型跳转丢瓶子界面 */
	public static void goFishingMeetingBottleActivity(BottleInfo model, Context context) {
		goFishingMeetingBottleActivity(model, null, null, 3, context);
	}

	/** 去游戏页面 */
	public static void goGame(String userId, Context context) {
		// A null userId is still stored as the extra; goGame(Context) relies on that to open the
		// screen without a chosen player.
		Intent intent = new Intent(context, GameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	/** 不进入任何一个玩家页面，进入全局的游戏页面 */
	public static void goGame(Context context) {
		goGame(null,context);
	}
	/** 去丢游戏瓶子界面 */
	public static void goFishingGameBottleActivity(BottleInfo model, Context context) {
		Intent intent = new Intent(context, FishingGameBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		// The branch is fixed at 3 here, the same value that the model overloads of the
		// fishing-bottle and meeting-bottle launchers pass.
		intent.putExtra("intent_extra_branch", 3);
		context.startActivity(intent);
	}

	public static void goSjrw(Context context) {
		Intent intent = new Intent(context, SjrwActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 每日签到界面 */
	public static void goSignDay(QuerySignInDataModel model, Context context) {
		Intent intent = new Intent(context, DaySignActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("model", model);
		context.startActivity(intent);
	}

	/** 充值界面 */
	public static void goRecharge(Context context) {
		Intent intent = new Intent(context, RechargeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 去抢红包详情界面 */
	public static void goRedPackDetail(BottleInfo model, User user, int fromIndex, Context context) {
		// The user is optional: the three-argument overload passes null. fromIndex is stored as
		// "intent_extra_branch", and the bottle goes under "bottleInfo", not "model".
		Intent intent = new Intent(context, RedPacketDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("bottleInfo", model);
		intent.putExtra("userInfo", user);
		intent.putExtra("intent_extra_branch", fromIndex);
		context.startActivity(intent);
	}

	/*** 去抢红包详情界面 ***/
	public static void goRedPackDetail(BottleInfo model, int fromIndex, Context context) {
		// No user model; fromIndex passes straight through.
		goRedPackDetail(model, null, fromIndex, context);
	}

	/** 红包通知 */
	public static void goRedPackNotify(Context context) {
		Intent intent = new Intent(context, RedPackNotifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 约会聚会日志 */
	public static void goMeetingLog(Context context) {
		Intent intent = new Intent(context, MeetingLogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 聚会心动选择 */
	public static void goMeetingChose(Context context, VoMeetLoveInfo model) {
		Intent intent = new Intent(context, MeetingChoseActivity.class);
		intent.putExtra("meetingInfo", model);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 红包审核记录 */
	public static void goRedPackCheckList(Context context) {
		Intent intent = new Intent(context, RedPackCheckListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 我收到的红包 */
	public static void goRedPackMyGet(Context context) {
		Intent intent = new Intent(context, RedPackMyGetActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 我送出的红包 */
	public static void goRedPackMySend(Context context) {
		Intent intent = new Intent(context, RedPackMySendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 红包奖励帮助 */
	public static void goRedPacketHelp(Context context) {
		Intent intent = new Intent(context, RedPacketHelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 丢弃瓶子时，选择瓶子类型 */
	public static void goSelBottleType(Context context) {
		// The screen is started with a plain startActivity, yet context is still cast to Activity
		// for the bottom-enter transition, so a non-Activity context throws ClassCastException
		// after the new screen has already been requested.
		Intent intent = new Intent(context, SelBottleTypeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到问答瓶编辑界面 */
	public static void goEditQuestionBottle(Context context) {
		// Same start-then-animate pattern as goSelBottleType; overridePendingTransition has to
		// follow startActivity to apply to this transition, and it needs an Activity.
		Intent intent = new Intent(context, EditQuesitonBottleActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到娱乐瓶编辑界面 */
	public static void goEditFGIBottle(Context context) {
		Intent intent = new Intent(context, EditFGIBottleActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到聊天瓶编辑界面 */
	public static void goEditChatBottle(String bottletype, Context context) {
		// bottletype is sent as "bottleType"; the screen then opens with the same bottom-enter
		// animation.
		Intent intent = new Intent(context, EditChatBottleActivity.class);
		intent.putExtra("bottleType", bottletype);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到红包瓶编辑界面 */
	public static void goEditRedEnvelopeBottle(Context context) {
		Intent intent = new Intent(context, EditRedEnvelopeBottleActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到游戏瓶编辑界面 */
	public static void goEditGameBottle(String userId, String visitUserId, int requestCode, Context context) {
		// comeType is fixed at 1000; the other arguments pass straight through to
		// goSetGameParameter, so the result comes back under requestCode and the bottom-enter
		// animation is used.
		goSetGameParameter(userId, visitUserId, 1000, requestCode, context);
	}

	/** 到签到瓶编辑界面 */
	public static void goEditSignBottle(QuerySignInDataModel.PrizeMolel model, Context context) {
		Intent intent = new Intent(context, EditSignBottleActivity.class);
		// The prize model is sent under the key "content".
		intent.putExtra("content", model);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 到 我的粉丝界面 */
	public static void goFans(Context context) {
		Intent intent = new Intent(context, FansActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	public static void goMlsc(Context context) {
		Intent intent = new Intent(context, MlscActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 螺帽 的系统通知 */
	public static void goSecretNotify(Context context) {
		Intent intent = new Intent(context, SecretNotifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}
	/** 我的螺帽 */
	public static void goMySecret(String otherUserId,Context context) {
		// otherUserId is stored even when null; the flag is set after the extra, which makes no
		// difference to the intent.
		Intent intent = new Intent(context, MySecretActivity.class);
		intent.putExtra("otherUserId", otherUserId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 显示大图片的Activity */
	public static void goShowImgActivity(Context context, ArrayList<String[]> imageURLs, int defaultItem, int branch) {
		// imageURLs is an ArrayList of String arrays, stored as a Serializable extra; defaultItem
		// and branch pass through unchanged.
		Intent intent = new Intent(context, ShowImgActivity.class);
		intent.putExtra("imageURLs", imageURLs);
		intent.putExtra("defaultItem", defaultItem);
		intent.putExtra("intent_extra_branch", branch);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// branch picks the launch mode: 1 waits for result code 4, 2 waits for result code 5, and
		// any other value starts normally. The three-argument overload passes 3, so it never needs
		// an Activity.
		if (branch == 1) {
			((Activity) context).startActivityForResult(intent, 4);
		} else if (branch == 2) {
			((Activity) context).startActivityForResult(intent, 5);
		} else {
			context.startActivity(intent);
		}
	}

	/** 显示大图片的Activity */
	public static void goShowImgActivity(Context context, ArrayList<String[]> imageURLs, int defaultItem) {
		goShowImgActivity(context, imageURLs, defaultItem, 3);
	}

	/** 去发布螺帽界面 */
	public static void goCreateSecret(Context context) {
		// When checkIsWarn returns true, nothing happens: no screen opens and this method shows no
		// message.
		if(!UserManager.getInstance().checkIsWarn()){
			Intent intent = new Intent(context, CreateSecretActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
		}
	}

	/** 到 螺帽界面 */
	public static void goSecret(Context context) {
		Intent intent = new Intent(context, SecretActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	public static void goGiftBBS(Context context) {
		Intent intent = new Intent(context, GiftBBSActivity.class);
		context.startActivity(intent);
	}

	/** 去 等级进度页面 */
	public static void goLevelInfo(String userId, Context context) {
		// Level info reads the user id under "userId", while goScoreInfo below sends the same kind
		// of id under "otherUserId".
		Intent intent = new Intent(context, LevelInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	/** 去积分明细页面 */
	public static void goScoreInfo(String userId, Context context) {
		// The id goes under "otherUserId", and no flag is set on this intent.
		Intent intent = new Intent(context, IntegralInfoActivity.class);
		intent.putExtra("otherUserId", userId);
		context.startActivity(intent);
	}

	/** 去回复一条螺帽的页面 */
	public static void goSecretOneComment(String secretId, String commentReId, String reId, Context context,
			int radCode) {
		// Short overload: url is null and every other argument passes through.
		goSecretOneComment(null, secretId, commentReId, reId, context, radCode);
	}

	public static void goSecretOneComment(String url, String secretId, String commentReId, String reId,
			Context context, int radCode) {
		// commentReId and reId are separate extras. Only a positive radCode asks for a result: -1
		// or 0 start normally, and 7 waits for code 7 and needs an Activity.
		Intent intent = new Intent(context, SecretOneCommentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("url", url);
		intent.putExtra("reId", reId);
		intent.putExtra("commentReId", commentReId);
		intent.putExtra("secretId", secretId);
		if (radCode <= 0)
			context.startActivity(intent);
		else
			((Activity) context).startActivityForResult(intent, radCode);
	}

	/** 去瓶子详情 */
	public static void goBottleDetail(String bottleId, int position, int radCode, Context context) {
		// List entry: no bottle model and branch 2, with the caller's position and radCode.
		goBottleDetail(bottleId, position, null, 2, context, radCode);
	}

	/** 去瓶子详情 */
	public static void goBottleDetail(String bottleId, Context context) {
		// Id only: position -1, branch 3 and radCode -1, so no result is requested.
		goBottleDetail(bottleId, -1, null, 3, context, -1);
	}

	/** 去瓶子详情 */
	public static void goBottleDetail(String bottleId, BottleInfo bottleInfo, Context context) {
		// With a model already loaded: position -1, branch 4 and no result.
		goBottleDetail(bottleId, -1, bottleInfo, 4, context, -1);
	}

	private static void goBottleDetail(String bottleId, int position, BottleInfo bottleInfo, int branch, Context context,
			int radCode) {
		// Common path for BottleDetailActivity. A radCode of 0 or below starts normally, so the
		// two overloads that pass -1 work from any Context.
		Intent intent = new Intent(context, BottleDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("bottleId", bottleId);
		intent.putExtra("position", position);
		intent.putExtra("intent_extra_branch", branch);
		intent.putExtra("bottleInfo", bottleInfo);
		if (radCode <= 0)
			context.startActivity(intent);
		else
			((Activity) context).startActivityForResult(intent, radCode);
	}

	/** 去 看弹出的一条螺帽详情 */
	public static void goSecretDetail(Secret s, int index, Context context) {
		// index is stored as "secretType".
		Intent intent = new Intent(context, SecretDetailActivity.class);
		intent.putExtra("secret", s);
		intent.putExtra("secretType", index);
		context.startActivity(intent);
	}
	 
	/** 去注册页面 */
	public static void goRegister(Context context,int type,String userName,String captcha,String headImg,String nickName,String partUserId,String gender,String userType,String token) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("type", type);
		// type decides which extras are added. Type 0 sends only userName and captcha. Type 1 also
		// sends headImg, nickName, partUserId, gender, userType and token. Any other type sends
		// just "type". For example goRegister(ctx, 0, "u", "c", "h", ...) drops "h" and every
		// later argument, even when they are not null.
		switch (type) {
		case 0:
			intent.putExtra("userName", userName);
			intent.putExtra("captcha", captcha);
			break;
		case 1:
			intent.putExtra("userName", userName);
			intent.putExtra("captcha", captcha);
			intent.putExtra("headImg", headImg);
			intent.putExtra("nickName", nickName);
			intent.putExtra("partUserId", partUserId);
			intent.putExtra("gender", gender);
			intent.putExtra("userType", userType);
			intent.putExtra("token", token);
			break;
		default:
			break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 到应用推荐 */
	public static void goAppRecomm(Context context) {
		Intent intent = new Intent(context, AppRecommActivity.class);
		context.startActivity(intent);
	}

	/** 到没有缓存功能的HTTP **/
	public static void goHTML(Context context, String url) {
		// Web page without caching: the url goes under "webUrl", and the title bar is turned off
		// through isShowTitle false.
		Intent intent = new Intent(context, WebFrameNoCacheActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("webUrl", url);
		intent.putExtra("isShowTitle", false);
		context.startActivity(intent);
	}
	/** 到HTML页面 **/
	public static void goHTML(String url,String title,int fromBranch,Context context) {
		// The HTMLActivity variant carries a title and the caller's branch, also under "webUrl"
		// for the address.
		Intent intent = new Intent(context, HTMLActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("title", title);
		intent.putExtra("intent_extra_branch", fromBranch);
		context.startActivity(intent);
	}
	
	/**引导页**/
	public static void goGuide(Context context,int requestCode){
		// The value named requestCode is only stored as "intent_extra_branch"; the guide screen
		// starts without waiting for a result.
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra("intent_extra_branch", requestCode);
		context.startActivity(intent);
	}
	/**热门--页面**/
	public static void goTop(Context context,int requestCode){
		// As in goGuide, requestCode becomes the branch extra and no result is requested.
		Intent intent = new Intent(context, TopActivity.class);
		intent.putExtra("intent_extra_branch", requestCode);
		context.startActivity(intent);
	}

	/** 去电话亭首页 */
	public static void toTelephoneBooth(Context context, int requestode) {
		// context is cast to Activity even though only startActivity is called, so it must still
		// be an Activity; requestode becomes the branch extra.
		Intent intent = new Intent(context, TelephoneBoothActivity.class);
		intent.putExtra("intent_extra_branch", requestode);
		((Activity) context).startActivity(intent);
	}

	/** 打电话页面 ，主叫 */
	public static void toTelBoothCall(Context context, int price, int freeTime) {
		// Outgoing call: callType 0, no target id and msgState 8.
		toTelBoothCall(context, price, freeTime, null, 0, 8);
	}

	/** 挂断后--到打电话页面 */
	public static void toTelBoothCall(Context context, int price, int freeTime, int msgState) {
		// Same outgoing call, but the caller's msgState replaces the default 8.
		toTelBoothCall(context, price, freeTime, null, 0, msgState);
	}

	/** 打电话页面，被叫 */
	public static void toTelBoothCall(Context context, int price, int freeTime, String targetId) {
		// Incoming call: callType 2 with the caller's target id and msgState 8.
		toTelBoothCall(context, price, freeTime, targetId, 2, 8);
	}

	private static void toTelBoothCall(Context context, int price, int freeTime, String targetId, int callType,
			int msgEventStatusCallHalt) {
		Intent intent = new Intent(context, CallInOrOutActivity.class);
		intent.putExtra("callType", callType);// 0:主叫 2:被叫
		intent.putExtra("price", price);
		intent.putExtra("freeTime", freeTime);
		intent.putExtra("targetCallId", targetId);
		intent.putExtra("msgState", msgEventStatusCallHalt);
		// NEW_TASK lets this launch from a non-Activity Context, and SINGLE_TOP makes an instance
		// already at the top receive the intent through onNewIntent instead of a second copy being
		// created. setFlags drops any earlier flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/** 去电话亭选择页面 */
	public static void toTelephoneChose(Context context) {
		// The chooser's result comes back with request code 18 to the calling Activity.
		Intent intent = new Intent(context, TelephoneChoseActivity.class);
		((Activity) context).startActivityForResult(intent, 18);
	}

	/** 我的通话收益 */
	public static void goMyCallIncome(Context context, int activityType) {
		Intent intent = new Intent(context, CallIncomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("activityType", activityType);
		context.startActivity(intent);
	}

	/** 去我的热拨单 */
	public static void goCallOrderList(Context context, int orderTimeType, int orderMoneyType) {
		Intent intent = new Intent(context, CallOrderListActivity.class);
		// Both order types pass through as separate int extras.
		intent.putExtra("orderTimeType", orderTimeType);
		intent.putExtra("orderMoneyType", orderMoneyType);
		context.startActivity(intent);
	}
	
	/** 去电话亭录制声音 */
	public static void goCallAudioSign(Context context, int radcode, int requestCode) {
		// Starts with an empty signVoice string rather than null.
		goCallAudioSign(context, radcode, "", requestCode);
	}

	/** 去电话亭录制声音 */
	public static void goCallAudioSign(Context context, int radcode, String signVoice, int requestCode) {
		// radcode is the branch extra and requestCode the result code; they are two separate
		// numbers, and context must be an Activity.
		Intent intent = new Intent(context, AudioSignActivity.class);
		intent.putExtra("intent_extra_branch", radcode);
		intent.putExtra("signVoice", signVoice);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** 去收益提现规则 */
	public static void toIncomeDrawRole(Context context) {
		Intent intent = new Intent(context, IncomeAndDrawRoleActivity.class);
		context.startActivity(intent);
	}

	/** 联系人电话热拨单-显示详情 */
	public static void toShowCallOrder(Context context, int type, GetCurrentBillModel orderModel) {
		// type is the branch extra. The same NEW_TASK and SINGLE_TOP pair as the call screen means
		// this can be opened from any Context.
		Intent intent = new Intent(context, ShowDialogAcitvity.class);
		intent.putExtra("intent_extra_branch", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("GetCurrentBillModel", orderModel);
		context.startActivity(intent);
	}

	/** 带参去到首页,非注册的 */
	public static void goMain(Context context) {
		// Entry that is not a registration: isRegister false and an empty phone string.
		goMainActivity(context, false, "");
	}

	/** 去到首页 */
	public static void goMainActivity(Context context, boolean isRegister, String phone) {
		Intent intent = new Intent(context, MainActivity.class);
		// The main screen gets the flag and both extras in every case, including an empty phone.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isRegister", isRegister);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
	}

	/** 到解锁画面界面 */
	public static void goLockScreen(Context context) {
		Intent intent = new Intent(context, LockScreenLoginActivity.class);

		// fromSplash is always true from this launcher.
		intent.putExtra("fromSplash", true);
		context.startActivity(intent);
	}


	/** 去vip购买界面 */
	public static void goVIPBuyActivity(Context context) {
		Intent intent = new Intent(context, VIPBuyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 去举报界面 */
	public static void goReport(Context context, String userId, String bUserId, String bUserName, int reportType,
			int fromBranch) {
		// No message id and no content, so the report model keeps its defaults for both; the
		// caller's fromBranch is kept.
		goReport(context, null, userId, bUserId, bUserName, reportType, null, fromBranch);
	}

	/**
	 * 去举报界面
	 * 
	 * @param context
	 * @param msgId
	 * @param userId
	 * @param bUserId
	 * @param bUserName
	 * @param reportType
	 * @param content
	 */
	public static void goReport(Context context, String msgId, String userId, String bUserId, String bUserName,
			int reportType, String content) {
		// fromBranch defaults to -1.
		goReport(context, msgId, userId, bUserId, bUserName, reportType, content, -1);
	}

	public static void goReport(Context context, String msgId, String userId, String bUserId, String bUserName,
			int reportType, String content, int fromBranch) {
		// The report fields are bundled into one TousuModel under "tousuModel" instead of separate
		// extras. The id and content are set only when non-empty, so the overloads without them
		// leave those fields as a new TousuModel holds them.
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra("intent_extra_branch", fromBranch);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		TousuModel tm = new TousuModel();
		if (!TextUtils.isEmpty(msgId))
			tm.setId(msgId);
		tm.setbUserName(bUserName);
		tm.setUserId(userId);
		tm.setbUserId(bUserId);
		tm.setReportType(reportType);
		// The content is logged before the empty check, so a null content is logged as the text
		// "null".
		LogUtil.i(tag, "举报内容：==" + content);
		if (!TextUtils.isEmpty(content))
			tm.setContent(content);
		intent.putExtra("tousuModel", tm);
		context.startActivity(intent);
	}

	public static void goLoginChose(Context context, int radCode) {
		// 登录选择页面
		Intent intent = new Intent(context, LoginChoseActivity.class);
		// -1 is the only value that skips the result path. Any other code, including 0 or -5, goes
		// through startActivityForResult and needs an Activity.
		if (radCode != -1)
			((Activity) context).startActivityForResult(intent, radCode);
		else
			context.startActivity(intent);
	}

	public static void goLoginChose(Context context) {
		// Passes -1, so the login chooser starts normally from any Context.
		goLoginChose(context, -1);
	}

	/** 类似登录界面--小纸条里 */
	public static void goSysLogin(Context context) {
		Intent intent = new Intent(context, SysLoginActivity.class);
		context.startActivity(intent);
	}
	
	/** 去签到瓶问答界面
	 * @param bottleInfo：瓶子详情 ，context ：界面跳转Context ,
	 * radCode:结果返回码 如 -1 、3**/
	public static void goSignBottle(BottleInfo bottleInfo, Context context,int radCode) {
		// bottleInfo.bottleId is read directly, so bottleInfo must not be null. Sign bottles use
		// branch 2 and list position 0.
		goQuestionBottle(context,bottleInfo.bottleId,2,0, radCode);
	}
	
	/** 去签到瓶问答界面  
	 * @param bottleInfo：瓶子详情 ，context ：界面跳转Context *  */
	public static void goSignBottle(BottleInfo bottleInfo, Context context) {
		// radCode -1, so the shared method starts without a result.
		goSignBottle(bottleInfo, context, -1);
	}
	
	/** 去问答瓶问答界面
	 * @param bottleId：瓶子详情ID ，context ：界面跳转Context *  */
	public static void goQuestionBottle(Context context, String bottleId) {
		// Question bottle by id: branch 1, position 0 and no result.
		goQuestionBottle(context, bottleId, 1, 0, -1);
	}

	/** 去签到瓶问答界面
	 * @param bottleId：瓶子详情ID ，context ：界面跳转Context *  */
	public static void goSignBottle(Context context, String bottleId) {
		// Sign bottle by id: branch 2, position 0 and no result.
		goQuestionBottle(context, bottleId, 2, 0, -1);
	}
	
	/** 去问答瓶问答界面
	 * @param bottleId：瓶子详情ID ，context ：界面跳转Context ,position：瓶子的列表中的地方 *  */
	public static void goQuestionBottle(Context context, String bottleId, int position, int radCode) {
		// Question bottle from a list: branch 1 with the caller's position and code.
		goQuestionBottle(context, bottleId, 1, position, radCode);
	}

	/** 去问答瓶问答界面
	 * @param bottleId：瓶子详情ID ，context ：界面跳转Context ,
	 * position：瓶子的列表中的地方 ,radCode:结果返回码 如 -1 、3*/
	public static void goQuestionBottle(Context context, String bottleId, int fromBranch, int position, int radCode) {
		Intent intent = new Intent(context, QuestionBottleActivity.class);
		intent.putExtra("bottleId", bottleId);
		intent.putExtra("position", position);
		intent.putExtra("intent_extra_branch", fromBranch);
		// A result is awaited only for radCode above 0. The documented values behave like this: -1
		// gives a plain start, while 3 waits for code 3 and needs an Activity.
		if (radCode > 0)
			((Activity) context).startActivityForResult(intent, radCode);
		else
			context.startActivity(intent);
	}

	/** 去查看瓶子的礼物墙和打赏用户列表 */
	public static void goMyRewardGiftAndUser(Context context, String bottleId) {
		Intent intent = new Intent(context, MyReswardGiftWallActivity.class);
		intent.putExtra("bottleId", bottleId);
		context.startActivity(intent);

	}

	/** 问答瓶全部评论页面 */
	public static void goQuestionBottleMoreComment(int branch, Context context, VoQuestionBottleAnswerUserInfo model,
			String bottleId) {
		// bottleId travels as "flagId". Depending on the overload, the answer model or the bottle
		// id is null.
		Intent intent = new Intent(context, QuestionBottleMoreCommentActivity.class);
		intent.putExtra("flagId", bottleId);
		intent.putExtra("answerInfo", model);
		intent.putExtra("intent_extra_branch", branch);
		context.startActivity(intent);
	}

	/** 问答瓶全部评论页面 */
	public static void goQuestionBottleMoreComment(int branch, Context context, VoQuestionBottleAnswerUserInfo model) {
		// Model only: the bottle id is null.
		goQuestionBottleMoreComment(branch, context, model, null);
	}

	/** 问答瓶全部评论页面 */
	public static void goQuestionBottleMoreComment(int branch, Context context, String bottleId) {
		// Bottle id only: the answer model is null.
		goQuestionBottleMoreComment(branch, context, null, bottleId);
	}

	/**
	 * 问答瓶全部评论页面
	 * 
	 * @param context
	 *            上下文环境
	 * @param model
	 */
	public static void goQuestionBottleMoreComment(Context context, VoQuestionBottleAnswerUserInfo model) {
		// Fixed branch 1 and no bottle id.
		goQuestionBottleMoreComment(1, context, model);
	}

	/** 去空间 */
	public static void goVzone(Context context, String otherUserId, int branch) {
		// TextUtils.equals treats two nulls as equal, so a null otherUserId opens the own-space
		// screen only when the current user id is also null.
		if (TextUtils.equals(otherUserId, UserManager.getInstance().getCurrentUserId())) {
			// Own space: the id goes under "userId", and no result is requested for any branch.
			Intent intent = new Intent(context, VzoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("intent_extra_branch", branch);
			intent.putExtra("userId", otherUserId);
			context.startActivity(intent);
		} else {
			// Another user's space: the id goes under "otherUserId"; branch 2 waits for result
			// code 250 and needs an Activity.
			Intent intent = new Intent(context, VzoneActivity2.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("intent_extra_branch", branch);
			intent.putExtra("otherUserId", otherUserId);
			if (branch == 2) {
				((Activity) context).startActivityForResult(intent, 250);
			} else {
				context.startActivity(intent);
			}
		}
	}
	/**去空间**/
	public static void goVzoneFromTeleBooth(Context context,VoTelBoothUserInfo model,int branch) {
		// model and its getUserInfo() must not be null, because the id is read through both before
		// any check.
		if(TextUtils.equals(model.getUserInfo().getUserId(), UserManager.getInstance().getCurrentUserId())){
			Intent intent = new Intent(context,VzoneActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("intent_extra_branch", branch);
			intent.putExtra("userId", model.getUserInfo().getUserId());
			context.startActivity(intent);
		}else{
			// Besides the id, the whole booth model is sent as "VoTelBoothUserInfo"; branch 2
			// again waits for code 250.
			Intent intent = new Intent(context,VzoneActivity2.class);
			intent.putExtra("intent_extra_branch", branch);
			intent.putExtra("otherUserId", model.getUserInfo().getUserId());
			intent.putExtra("VoTelBoothUserInfo", model);
			if(branch == 2){
				 ((Activity) context).startActivityForResult(intent,250);
			}else{
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 去空间
	 * 
	 * @param context
	 *            上下文环境
	 * @param otherUserId
	 *            对方UserId
	 * 
	 */
	public static void goVzone(Context context, String otherUserId) {
		// branch -1, so the result path is not taken for other users.
		goVzone(context, otherUserId, -1);
	}

	/** 去我的瓶子页面 */
	public static void goMyBottle(Context context) {
		Intent intent = new Intent(context, MyBottleActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 去设置兑换密码 */
	private static void goPwdSet(Context context, String phone, String captcha, int bindPhoneType, int fromBranch) {
		// Sent through switcher, so putExtras keeps only String and Integer values. With
		// goPwdSet(ctx, 5), phone and captcha are null and are left out entirely, while
		// bindPhoneType -1 and fromBranch 5 are sent as Integers.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("intent_extra_branch", fromBranch);
		map.put("userName", phone);
		map.put("captcha", captcha);
		map.put("bindPhoneType", bindPhoneType);
		switcher(context, PwdSetActivity.class, map);
	}

	/** 绑定手机 */
	public static void goSetExchange(Context context, String phone, String bindPhoneType, int fromBranch) {
		// bindPhoneType is a String here but an int in goPwdSet. Both pass putExtras, so the two
		// screens get different extra types under the same key.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("intent_extra_branch", fromBranch);
		map.put("phone", phone);
		map.put("bindPhoneType", bindPhoneType);
		switcher(context, BindPhoneActivity.class, map);
	}

	public static void goRegisterStepPhone(Context context,int branch) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only the branch is sent; no profile extras.
		map.put("intent_extra_branch", branch);
		switcher(context, RegisterStepPhoneActivity.class, map);
	}
	
	
	public static void goRegisterStepPhone(Context context,int branch,String nickName,String partUserId,String gender,String userType,String token) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("intent_extra_branch", branch);
		// headImg is always the empty string, which putExtras keeps because it is a String; any
		// null profile argument is dropped.
		map.put("headImg", "");
		map.put("nickName", nickName);
		map.put("partUserId", partUserId);
		map.put("gender", gender);
		map.put("userType", userType);
		map.put("token", token);
		switcher(context, RegisterStepPhoneActivity.class, map);
	}

	/** 设置兑换密码*/
	public static void goPwdSet(Context context, int fromBranch){
		// No phone, no captcha and bindPhoneType -1.
		goPwdSet(context, null, null, -1, fromBranch);
	}
	
	/** 设置兑换密码*/
	public static void goPwdSet(Context context, int bindPhoneType, int fromBranch){
		// The caller's bindPhoneType replaces the default -1.
		goPwdSet(context, null, null, bindPhoneType, fromBranch);
	}
	
	/** 输入兑换密码 */
	public static void goPwdInput(String phone, String captcha, int fromBranch, Context context) {
		Intent intent = new Intent(context, PwdInputActivity.class);
		// Unlike goPwdSet, the extras are written directly, so a null phone or captcha is stored
		// as a null extra rather than left out.
		intent.putExtra("intent_extra_branch", fromBranch);
		intent.putExtra("userName", phone);
		intent.putExtra("captcha", captcha);
		context.startActivity(intent);
	}

	/** 修改兑换密码 */
	public static void goModifyPwd(Context context) {
		Intent intent = new Intent(context, ModifyPwdActivity.class);
		// The branch comes from ModifyPwdActivity.UPDATE_PWD, not from a caller value.
		intent.putExtra("intent_extra_branch", ModifyPwdActivity.UPDATE_PWD);
		context.startActivity(intent);
	}

	/**
	 * Map-based launch that waits for requestCode, so from must be an Activity.
	 */
	public static void switcherFor(Context from, Class<?> to, int requestCode, Map<String, Object> extras) {
		Intent i = new Intent(from, to);
		putExtras(extras, i);
		((Activity) from).startActivityForResult(i, requestCode);
	}

	public static void switcher(Context from, Class<?> to) {
		// Null extras make putExtras do nothing, so the target starts with no extras.
		switcher(from, to, null);
	}

	public static void switcher(Context from, Class<?> to, Map<String, Object> extras) {
		Intent i = new Intent(from, to);
		putExtras(extras, i);
		from.startActivity(i);
	}

	/** 只传递 String 和 Integer 类型的值 */
	private static void putExtras(Map<String, Object> extras, Intent i) {
		// A null map or an empty key set adds nothing.
		if (extras != null) {
			Set<String> sets = extras.keySet();
			if (sets != null && sets.size() != 0) {
				Iterator<String> it = sets.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					Object obj = extras.get(name);
					// Each value is tested against String and then Integer; anything else,
					// including null, Boolean or Long, is skipped without error. For example
					// {"a":"x","b":5,"c":true} gives extras a and b only.
					if (obj instanceof String) {
						i.putExtra(name, (String) obj);
					}
					if (obj instanceof Integer) {
						i.putExtra(name, (Integer) obj);
					}
				}
			}
		}
	}
	/*** 访客界面 */
	public static void goVisitor(Context context) {
		Intent intent = new Intent(context, VisitorActivity.class);
		context.startActivity(intent);
	}

	/** 去打招呼列表界面 */
	public static void goSayHello(Context context) {
		Intent intent = new Intent(context, SayHelloActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/** 去到聊天界面 */
	public static void goChat2Activity(String toUserId, String toNickname, String headImg, String gender,int branch,
			Context context) {
		// Built through goChat2Intent, so the extras match those seen by callers that only need
		// the Intent.
		Intent intent = goChat2Intent(toUserId, toNickname, headImg, gender, branch, context);
		context.startActivity(intent);
	}

	/** 去到聊天Intent */
	public static Intent goChat2Intent(String toUserId, String toNickname, String toHeadImg, String gender, int branch,
			Context context) {
		// Returns the Intent without starting it. The nickname goes under "toNickName" with a
		// capital N, and the head image under "toHeadImg".
		Intent intent = new Intent(context, Chat2Activity.class);
		intent.putExtra("toUserId", toUserId);
		intent.putExtra("toNickName", toNickname);
		intent.putExtra("toHeadImg", toHeadImg);
		intent.putExtra("gender", gender);
		intent.putExtra("intent_extra_branch", branch);
		return intent;
	}

	/** 初始化 猜拳游戏，然后去游戏界面 */
	public static void goGame_Cq_Yz(String receiverHeadImg, String receiverUserId, String receiverNickName, int money,
			String bottleId, String content, int radeCode, Context context) {
		// New game: position -1, fromChat false, an empty gameId and no message.
		goGame_Cq_Yz(receiverHeadImg, receiverUserId, receiverNickName, money, bottleId, content, -1, radeCode, false,
				"", null, context);
	}

	/** 初始化 猜拳游戏，然后去游戏界面--使用的是游戏已经创建好的ID */
	public static void goGame_Cq_Yz(String receiverHeadImg, String receiverUserId, String receiverNickName, int money,
			String bottleId, String content, int radeCode, boolean fromChat, String gameId, Msg msg, Context context) {
		// Game with an existing id: position -1 and the caller's gameId and msg.
		goGame_Cq_Yz(receiverHeadImg, receiverUserId, receiverNickName, money, bottleId, content, -1, radeCode, true,
				gameId, msg, context);
	}

	/** 初始化 猜拳游戏，然后去游戏界面 */
	public static void goGame_Cq_Yz(String receiverHeadImg, String receiverUserId, String receiverNickName, int money,
			String bottleId, String content, int position, int radeCode, Context context) {
		// New game from a list: the caller's position, fromChat false, an empty gameId.
		goGame_Cq_Yz(receiverHeadImg, receiverUserId, receiverNickName, money, bottleId, content, position, radeCode,
				false, "", null, context);
	}

	public static void goGame_Cq_Yz(String receiverHeadImg, String receiverUserId, String receiverNickName, int money,
			String bottleId, String content, int position, int radeCode, boolean fromChat, Context context) {
		// Like the overload above, but the caller sets fromChat.
		goGame_Cq_Yz(receiverHeadImg, receiverUserId, receiverNickName, money, bottleId, content, position, radeCode,
				fromChat, "", null, context);
	}

	public static void goGame_Cq_Yz(String receiverHeadImg, String receiverUserId, String receiverNickName, int money,
			String bottleId, String content, int position, int radeCode, boolean fromChat, String gameId, Msg msg,
			Context context) {
		// The opponent's details are packed into one GameOpponentModel and sent under
		// "GameOpponentModel". The screen is started for radeCode, so context must be an Activity
		// even when radeCode is negative.
		GameOpponentModel gom = new GameOpponentModel();
		gom.setHeadImg(receiverHeadImg);
		gom.setNickName(receiverNickName);
		gom.setUserId(receiverUserId);
		gom.setMoney(money);
		gom.setBottleId(bottleId);
		gom.setContent(content);
		gom.setPosition(position);
		Intent intent = new Intent(context, Game_Cq_Yz.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("GameOpponentModel", gom);
		intent.putExtra("fromChat", fromChat);
		intent.putExtra("gameId", gameId);
		intent.putExtra("msg", msg);
		((Activity) context).startActivityForResult(intent, radeCode);
	}

	/** 猜心跳前的设置界面 */
	public static void goLwsc(String userId, boolean fromChat, int radeCode, Context context) {
		// The current user comes from UserManager as "visitUserId". A result is awaited only for
		// radeCode above 0, so 0 or -1 works from any Context.
		Intent intent = new Intent(context, LwscActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("visitUserId", UserManager.getInstance(context).getCurrentUserId());
		intent.putExtra("fromChat", fromChat);
		if (radeCode > 0)
			((Activity) context).startActivityForResult(intent, radeCode);
		else
			context.startActivity(intent);
	}

	/** 跳去search界面 */
	public static void goSearchUser(Context context) {
		Intent intent = new Intent(context, SearchUserActivity.class);
		context.startActivity(intent);
	}

	/** 去到红包发送界面 */
	public static void goSendPacket(String receiverId, Context context) {
		Intent intent = new Intent(context, SendPacketActivity.class);
		// Waits for result code 45 and then applies the bottom-enter transition; context must be
		// an Activity.
		intent.putExtra("receiverId", receiverId);
		((Activity) context).startActivityForResult(intent, 45);
		((Activity) context).overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
	}

	/** 魅力商城界面下单跳这个界面 ,来自添加商品页面 */
	public static void goMlscOrder(String charmCsId, int money, int radCode, Context context) {
		// Always waits for radCode, and sends neither "csName" nor "unit".
		Intent intent = new Intent(context, MlscOrderActivity.class);
		intent.putExtra("csId", charmCsId);
		intent.putExtra("money", money);
		((Activity) context).startActivityForResult(intent, radCode);
	}

	/**
	 * receiverNickName and unit pass through unchanged, and the result again comes back under
	 * radCode.
	 */
	public static void goMlscOrder(String charmCsId, int money, String receiverNickName, String unit, int radCode, Context context) {
		Intent intent = new Intent(context, MlscOrderActivity.class);
		intent.putExtra("csId", charmCsId);
		intent.putExtra("csName", receiverNickName);
		intent.putExtra("unit", unit);
		// Same as the other order overload, plus "csName" and the unit of what it takes.
		intent.putExtra("money", money);
		((Activity) context).startActivityForResult(intent, radCode);
	}

	/** 兑换礼品日志界面，兑换记录 */
	public static void goMlscOrderLog(int type, Context context) {
		Intent intent;
		// type 1 opens MyGiftActivity2 and any other type opens MyGiftActivity; both receive the
		// same number as "queryType".
		if (type == 1) {
			intent = new Intent(context, MyGiftActivity2.class);
		} else {
			intent = new Intent(context, MyGiftActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("queryType", type);
		context.startActivity(intent);
	}

	/** 去到--我的关注界面 */
	public static void goContacts(Context context) {
		Intent intent = new Intent(context, ConcernActivity.class);
		context.startActivity(intent);
	}

	/** 去到申诉后台 */
	public static void goAppeal(Context context) {
		Intent intent = new Intent(context, AppealActivity.class);
		context.startActivity(intent);
	}

	/*** 设置聊天界面背景 */
	public static void goSetConversationBG(String bgUrl, Context context) {
		Intent intent = new Intent(context, PreviewChatBGActivity.class);
		// The background url goes under "params"; a caller that handles this result checks request
		// code 14.
		intent.putExtra("params", bgUrl);
		((Activity) context).startActivityForResult(intent, 14);
	}

	/** 赠送钱图片界面 */
	public static void goPreViewMoneyPic(String path, String otherUserId, Context context) {
		// The path and user id go under the generic keys "params_input1" and "params_input2"; the
		// result comes back with code 16.
		Intent intent = new Intent(context, PreviewMoneyPicActivity.class);
		intent.putExtra("params_input1", path);
		intent.putExtra("params_input2", otherUserId);
		((Activity) context).startActivityForResult(intent, 16);
	}

	/*** 显示聊天界面的图片 */
	public static void goSeeMoneyIMG(Msg msg, Context context) {
		// The Msg goes under "params", and the result comes back with code 17.
		Intent intent = new Intent(context, SeeMoneyImgActivity.class);
		intent.putExtra("params", msg);
		((Activity) context).startActivityForResult(intent, 17);
	}

	/*** 游戏确认开始下注 ***/
	public static void goGameFGIStart(Msg msg, int fromBranch, Context context) {
		((Activity) context).startActivityForResult(goGameFGIStartIntent(msg, fromBranch, context), 19);
	}

	/**
	 * Shared with goGameFGIStart, which starts the built intent for result code 19.
	 */
	public static Intent goGameFGIStartIntent(Msg msg, int fromBranch, Context context) {
		Intent intent = new Intent(context, GameFGIStartActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("intent_extra_branch",fromBranch);
		return intent;
	}

	/** 丢流瓶游戏 */
	public static void goFishingFGIBottle(BottleInfo fishingBottle, Context context) {
		Intent intent = new Intent(context, FishingFGIBottleActivity.class);
		// The bottle model is sent under "params1" in lower case, while goFGIForceReceiveIntent
		// uses "PARAMS1"; extra keys are case-sensitive.
		intent.putExtra("params1", fishingBottle);
		context.startActivity(intent);
	}

	/** FGI 强制接收界面 */
	public static void goFGIForceReceive(GameBottleInfo obj, Context context) {
		// Plain startActivity of the built intent, so any Context works.
		context.startActivity(goFGIForceReceiveIntent(obj, context));
	}

	public static Intent goFGIForceReceiveIntent(GameBottleInfo obj, Context context) {
		// Returns the intent without starting it, with the game bottle under "PARAMS1".
		Intent intent = new Intent(context, FGIForceReceiveActivity.class);
		intent.putExtra("PARAMS1", obj);
		return intent;
	}

}
