/*
 * Gives typed access to one SharedPreferences file named "config" in private mode, plus the key
 * names the app stores in it. getPreferencesInstance caches that file and getEditorInstance caches
 * one Editor from it in static fields, so every setter shares that Editor and commits right after
 * its put. Getters return fixed defaults when a key is missing: 0, the empty string, false or an
 * empty set. Two helpers turn stored second counts into display text.
 */
package com.elmetec.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvozo.driftbottle.MyApplication;

import java.util.HashSet;
import java.util.Set;

public class PreferencesManager {

	/**
	 * Values are stored under these exact strings, so changing a string makes earlier saved data
	 * unreachable and readers fall back to defaults. Several strings end in a suffix such as
	 * _V3_5_0, so a new suffix starts again from the default.
	 */
	public static final String VERSION_CODE = "versionCode";
	
	public static final String KEY_VERSION = "keyVersion";//最新版本号，与服务器上的
	
	public static final String IS_SHOW_OLD_USER_GUIDE = "IS_SHOW_OLD_USER_GUIDE_V4.2.0";// 是否开启首页 向导
	
	public static final String IS_SHOW_NEW_USER_GUIDE = "IS_SHOW_NEW_USER_GUIDE_V3_5_0";

	public static final String IS_SHOW_OLD_USER_PERSON_CENTER_MLSC_NEW = "IS_SHOW_OLD_USER_PERSON_CENTER_MLSC_NEW_V3_9_1";

	public static final String SERVER_CONFIG = "server_config";//服务器配置
	
	public static final String MLSC = "mlsc";//用户的魅力分值
	public static final String REGMONEY = "regMoney";//用户的酌币（漂流）
	public static final String SEND_GIFT_MONEY = "sendGiftMoney";//用户的酌币（社区）
	public static final String AUTH = "auth";
	
	/**
	 * Non-VIP and VIP keys share each suffix and differ only in the leading 0 or 1, e.g. 0net
	 * versus 1net.
	 */
	public static final String UNVIP_NET = "0net";
	public static final String UNVIP_PIC = "0pic";
	public static final String UNVIP_THROW = "0throw";
	public static final String UNVIP_ATTENTION = "0attention";
	public static final String UNVIP_FANS = "0fans";
	public static final String UNVIP_VISITOR = "0visitor";
	public static final String UNVIP_BAIDUISSHOWTOP = "0baiduisShowTop";
	public static final String UNVIP_THROW4014NUM = "0throw4014Num";
	public static final String UNVIP_BOTTLENUM = "0bottleNum";
	
	public static final String UNVIP_SAY_HELLO_NUM = "0sayHelloNum";
	public static final String VIP_SAY_HELLO_NUM = "1sayHelloNum";
	
	public static final String VIP_NET = "1net";
	public static final String VIP_PIC = "1pic";
	public static final String VIP_THROW = "1throw";
	public static final String VIP_ATTENTION = "1attention";
	public static final String VIP_FANS = "1fans";
	public static final String VIP_VISITOR = "1visitor";
	public static final String VIP_BAIDUISSHOWTOP = "1baiduisShowTop";
	public static final String VIP_THROW4014NUM = "1throw4014Num";
	public static final String VIP_BOTTLENUM = "1bottleNum";
	
	public static final String CHAT_BG_NEW = "chat_bg_new";
	public static final String CHAT_PIC_NEW = "chat_pic_new";
	public static final String CHAT_GAME_NEW = "chat_game_new";
	//联系人
	public static final String FRIEND_UPDATE = "friend_update";
	
	public static final String GIFT_TOP_UPDATETIME = "gift_top_updatetime";
	public static final String QUERY_GIFT_NOTICE_FLAGID = "query_gift_notice_flagid";
	
	public static final String SCREEN_W = "screen_w";
	public static final String SCREEN_H = "screen_h";
	//客服消息
	public static final String MSG_FRIEND_NEW = "msg_friend_new";
	//客服消息
	public static final String SYS_BBS_NEW = "sys_bbs_new";
	//客服消息数量
	public static final String SYS_BBS_NUMBER = "sys_bbs_number";
	//客服消息数量
	public static final String SYS_BBS_NUMBER_RED_POINT = "sys_bbs_number_red_point";
	
	public static final String NEW_QUERY_VISITOR_UPDATETIME = "new_query_visitor_updatetime";
	//私密
	public static final String QUERY_MY_SECRET_UPDATETIME = "query_my_secret_updatetime";
	//动态
	public static final String QUERY_MY_BOTTLE_LIST_UPDATETIME = "query_my_bottle_list_updatetime";
	//动态时光区自动补刷新条目数量
	public static final String MY_BOTTLE_DYNAMIC_NUMBER = "MY_BOTTLE_DYNAMIC_NUMBER";
	//私密时光区自动补刷新条目数量
	public static final String NOTIFY_SECRET_NUMBER = "NOTIFY_SECRET_NUMBER";

	public static final String REPAIR_MY_BOTTLE_BUG = "repair_my_bottle_bug";

	//最后展示的漂流瓶条数
	public static final String LAST_SHOW_BOTTLE_NUMBER = "LAST_SHOW_BOTTLE_NUMBER";

	//手机通道开关试验
    public static final int PHONE_ON = 0;             // PHONE_SWITCH=0的时候开启双通道
    public static final int PHONE_OFF = 1;            // PHONE_SWITCH=1的时候取消手机通道

	/**
	 * Holds PHONE_ON or PHONE_OFF; an unset key reads as 0 through getInt(context, key), the same
	 * value as PHONE_ON.
	 */
	public static final String PHONE_SWITCH = "phoneOff";

	//服务器地址管理
	public static final String ip_http = "ip_http";
	public static final String im_http = "im_http";
	public static final String port_http = "port_http";

	public static final String NOTIFY_RING = "notify_ring";
	public static final String NOTIFY_VIBRATOR = "notify_vibrator";

	//聊天背景主题
	public static final String CURR_USE_SKIN_NAME = "curr_use_skin_name";
	public static final String BG_MUSIC = "bg_music";

	public static final String FIRST_CHAT_BUBBLE_DIALOG = "first_chat_bubble_dialog";

	//time时间差
	public static final String TIME_DIFFERENCE_WITH_SERVER_TIME = "TIME_DIFFERENCE_WITH_SERVER_TIME";


	//时光区免漂流瓶开关
	public static final String QUERY_GAME_RESULT_LIST_UPDATE_TIME = "query_game_result_list_update_time";
	public static final String QUERY_GAME_RESULT_LIST_UPDATE_TIME_FGI = "query_game_result_list_update_time_fgi";
	/**
	 * TIMEGAME_CHATSECOND and TIMEGAME_COMMSECOND are read as long second counts by the formatters
	 * at the end of this class.
	 */
	public static final String TIMEGAME_CHATSECOND = "timegame_chatsecond";
	public static final String TIMEGAME_COMMSECOND = "timegame_commsecond";
	public static final String TIMEGAME_ACCSECOND = "timegame_accsecond";
	public static final String TIMEGAME_COUNTSECOND = "timegame_countsecond";
	public static final String FGI_CREATE_TIME = "fgi_create_time";
	public static final String FGI_CHAT_WARN = "fgi_chat_warn";
	public static final String FGI_SEL_BOTTLE_WARN = "fgi_sel_bottle_warn";

	/**创建登录电话开关**/
	public static final String MEETING_CALL_PRICE = "encounterPrice";
	public static final String MEETING_CALL_FREE_TIME = "encounterFreeTime";

	public static final String MEETING_CALL_BOTTLE_FIRST_CLICK = "meeting_call_bottle_first_click";

	public static final String CURR_USER_FILTER_GENDER = "CURR_USER_FILTER_GENDER";

	/**查询动态时最新的魅语和礼物记录时间戳*/
	public static final String QUERY_CHANGE_GIFT_LOG_UPDATE_TIME = "query_change_gift_log_update_time";
	public static final String QUERY_RED_BOTTLE_MSG_UPDATE_TIME = "query_red_bottle_msg_update_time";
	public static final String QUERY_NEED_ANSWER_GIFT_LOG_UPDATE_TIME = "query_need_answer_gift_log_update_time";

	//发布私密提醒
	public static final String CREATE_SECRET_WARN = "create_secret_warn";

	// 是否是老用户
	public static final String IS_OLD_USER = "IS_OLD_USER";
	// 一秒电话认证情况
	public static final String USER_CALL_ATTESTATION_STATE = "user_call_attestation_state";

	//提示发第一颗漂流瓶
	public static final String FIRST_FG_BOTTLE = "first_fg_bottle";

	public static final String FIRST_MEET = "first_meet";//第一次电话邂逅

	//性别修改弹出一次对话框
	public static final String DIALOG_UPDATE_GENDER = "dialog_update_gender";

	public static final String LIMIT_SECRET_NUM = "limit_secret_num";
	public static final String LIMIT_MONEY_PIC_NUM = "limit_money_pic_num";
	public static final String LIMIT_SAY_HELLO_NUM = "limit_say_hello_num";

	public static final String TAB_BAR_DISCOVER_NEW_ICON = "tab_bar_discover_new_icon_v4.1.0";
	public static final String TAB_BAR_ME_NEW_ICON = "tab_bar_me_new_icon_v4.1.0";
	public static final String TAB_BAR_THROW_ICON = "tab_bar_throw_icon";

	// 新手引导变量
	public static final String GUIDE_SECRET_NUM_LIMIT = "guide_secret_num_limit";
	public static final String GUIDE_MONEY_PIC_NUM_LIMIT = "guide_money_pic_num_limit";
	public static final String GUIDE_SAY_HELLO_NUM_LIMIT = "guide_say_hello_num_limit";

	public static final String NO_SEND_CHAT_CONTENT_TEXT = "no_send_chat_content_text";
	public static final String FIRST_USE_MONEY_PIC = "first_use_money_pic";
	public static final String NOTIFY_SECRET_NEW_ATTENTION = "notify_secret_new_attention";
	public static final String GUIDE_SECRET_ANONYMOUS = "guide_secret_anonymous";
	//token过期时间
	public static final String BOTTLE_EXPRIE_TIME = "BOTTLE_EXPRIE_TIME";

	/**
	 * Created from whichever Context first reaches getPreferencesInstance; later contexts are
	 * ignored, which is harmless because a named preferences file belongs to the whole app.
	 */
	private static SharedPreferences sp;
	
	/**
	 * One Editor shared by all setters; each setter commits at once, so no edit stays pending
	 * between calls.
	 */
	private static SharedPreferences.Editor editor;

	private static SharedPreferences getPreferencesInstance(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sp;
	}

	/**
	 * Built from the cached SharedPreferences, so it edits the same config file whatever context
	 * is passed later.
	 */
	private static SharedPreferences.Editor getEditorInstance(Context context) {
		if (editor == null) {
			editor = getPreferencesInstance(context).edit();
		}
		return editor;
	}

	public static void setString(Context context, String key, String value) {
		// commit() writes synchronously and returns whether it succeeded; the result is dropped
		// here, and a call on the main thread blocks it for the disk write.
		getEditorInstance(context).putString(key, value).commit();
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getEditorInstance(context).putBoolean(key, value).commit();
	}

	public static void setInt(Context context, String key, int value) {
		getEditorInstance(context).putInt(key, value).commit();
	}

	public static void setFloat(Context context, String key, float value) {
		getEditorInstance(context).putFloat(key, value).commit();
	}

	public static void setSet(Context context, String key, Set<String> value) {
		getEditorInstance(context).putStringSet(key, value).commit();
	}

	public static void setLong(Context context, String key, long value) {
		getEditorInstance(context).putLong(key, value).commit();
	}

	/**
	 * Returns a boxed Long, 0 for a missing key; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static Long getLong(Context context, String key) {
		return getPreferencesInstance(context).getLong(key, 0);
	}

	/**
	 * A missing key reads as the empty string rather than null.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferencesInstance(context).getString(key, defValue);
	}

	/**
	 * A missing key reads as false; the overload below lets the caller choose the default.
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPreferencesInstance(context).getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean undefine) {
		return getPreferencesInstance(context).getBoolean(key, undefine);
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferencesInstance(context).getInt(key, defValue);
	}

	/**
	 * A missing key yields a new empty HashSet on each call, so callers get no null for it.
	 */
	public static Set<String> getSet(Context context, String key) {
		return getPreferencesInstance(context).getStringSet(key, new HashSet<String>());
	}

	/**
	 * Formats the stored chat duration in seconds. Zero, negative or missing gives the default
	 * "1分钟". Under 60 seconds shows the seconds, e.g. 45 gives "45秒". Otherwise it shows whole
	 * minutes, e.g. 150 gives 2.5 and so "2分钟", and 119 gives "1分钟".
	 */
	public static String getTIMEGAME_CHATSECOND(){
		long time = getLong(MyApplication.getApp(), TIMEGAME_CHATSECOND);
		String second ="1分钟";
		if(time <=0){
			return second;
		}else {
			// Dividing by 60.0 and then casting to int drops the fraction, so minutes always round
			// down.
			double timeTemp = time / 60.0;
			int s = (int) timeTemp;
			if(s<=0){
				second=time+"秒";
			}else{
				second=s+"分钟";
			}
		}
		return second;
	}

	/**
	 * Same formatting as the chat helper, but it reads TIMEGAME_COMMSECOND and defaults to "3分钟",
	 * e.g. 200 gives 3.33 and so "3分钟", and 30 gives "30秒".
	 */
	public static String getTIMEGAME_COMMSECOND(){
		long time = getLong(MyApplication.getApp(), TIMEGAME_COMMSECOND);
		String second ="3分钟";
		if(time <=0){
			return second;
		}else {
			double timeTemp = time / 60.0;
			int s = (int) timeTemp;
			if(s<=0){
				second=time+"秒";
			}else{
				second=s+"分钟";
			}
		}
		return second;
	}

}
