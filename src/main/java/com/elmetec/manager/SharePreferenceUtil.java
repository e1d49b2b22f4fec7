/*
 * Typed getters and setters over one SharedPreferences file for one user. Each setter commits on
 * its own and synchronously, so a value is on disk when it returns. The user's own settings and
 * counts are kept apart from cached server data and the current bottle's state: the cache-only
 * clear removes the latter, and the full clear wipes the whole file.
 */
package com.elmetec.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One user's preferences (file userId + MyApplication.PREFERENCE_NAME): screen lock flag, guest
 * pick-up count, balance, brushes, limits and cached server data.
 */
public class SharePreferenceUtil {

	private static final String SCREEN_LOCKED = "screen_locked";
	private static final String YK_PICK_UP_NUM = "yk_pick_up_num";
	private static final String MY_MONEY = "my_money";
	private static final String BRUSH = "brush";
	private static final String LAST_THROW_TIME = "last_throw_time";
	private static final String SIGN_DATA = "sign_data";
	private static final String VISITOR_NUM_LIMIT = "visitor_num_limit";
	private static final String RED_PACKET_INFO = "red_packet_info";
	private static final String OLD_CHARM_CACHE = "old_charm_cache";
	private static final String DEVICE_ID = "device_id";
	private static final String SUPPORT = "support";
	private static final String BOTTLE_COMMENT = "bottle_comment";
	private static final String COMMENT_TIME = "comment_time";

	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		// The file is private to the app, and its name comes from the caller, so a different user
		// gets a different file.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 是否锁屏: set from the settings, read at start to show the lock-screen login. */
	public boolean isScreenLocked() {
		return sp.getBoolean(SCREEN_LOCKED, false);
	}

	public void setScreenLocked(boolean locked) {
		sp.edit().putBoolean(SCREEN_LOCKED, locked).commit();
	}

	/** 游客剩余的捞瓶次数, ConstantManager.YK_MAX_PICKUP_NUM at first. */
	public int getYkPickUpNum() {
		// Before the first pick-up the count starts at the full allowance from ConstantManager.
		return sp.getInt(YK_PICK_UP_NUM, ConstantManager.YK_MAX_PICKUP_NUM);
	}

	/** 游客捞一次瓶子, 次数减一 */
	public void dealYkPickUpNum() {
		// The count is clamped at 0, so picking up again after it is used up does not go negative.
		sp.edit().putInt(YK_PICK_UP_NUM, Math.max(0, getYkPickUpNum() - 1)).commit();
	}

	public int getMyMoney() {
		return sp.getInt(MY_MONEY, 0);
	}

	public void setMyMoney(int money) {
		sp.edit().putInt(MY_MONEY, money).commit();
	}

	public int getBrush() {
		return sp.getInt(BRUSH, 0);
	}

	public void setBrush(int brush) {
		sp.edit().putInt(BRUSH, brush).commit();
	}

	/** 保存抛瓶时间 */
	public void setLastThrowTime() {
		// Uses the device clock, not the server-adjusted time from TextManager.getServerTime.
		sp.edit().putLong(LAST_THROW_TIME, System.currentTimeMillis()).commit();
	}

	public void setSignData(String json) {
		sp.edit().putString(SIGN_DATA, json).commit();
	}

	public int getVisitorNumLimit() {
		return sp.getInt(VISITOR_NUM_LIMIT, 0);
	}

	public void setVisitorNumLimit(int num) {
		sp.edit().putInt(VISITOR_NUM_LIMIT, num).commit();
	}

	public String getRedPacketInfo() {
		return sp.getString(RED_PACKET_INFO, "");
	}

	public void setRedPacketInfo(String json) {
		sp.edit().putString(RED_PACKET_INFO, json).commit();
	}

	public String getOldCharmCache() {
		return sp.getString(OLD_CHARM_CACHE, "");
	}

	public void setOldCharmCache(String json) {
		sp.edit().putString(OLD_CHARM_CACHE, json).commit();
	}

	public String getDeviceId() {
		return sp.getString(DEVICE_ID, "");
	}

	public void setDeviceId(String deviceId) {
		sp.edit().putString(DEVICE_ID, deviceId).commit();
	}

	/** 当前瓶子是否点过赞 */
	public void setSupport(boolean support) {
		sp.edit().putBoolean(SUPPORT, support).commit();
	}

	/** 删除当前瓶子的评论草稿 */
	public void delBottleComment() {
		sp.edit().remove(BOTTLE_COMMENT).commit();
	}

	public void updateCommentTime(long time) {
		sp.edit().putLong(COMMENT_TIME, time).commit();
	}

	/** 清理缓存: the cached server data and the current bottle's state. */
	public void clearApplicatioinCache() {
		clearApplicatioinCache(false);
	}

	/** all: also the user's own settings, balance and counts (logout, switching account). */
	public void clearApplicatioinCache(boolean all) {
		if (all) {
			// clear also removes the device id, so TextManager.getDeviceId reads it from the phone
			// again and stores it on the next call.
			sp.edit().clear().commit();
		} else {
			// Screen lock, guest count, balance, brush, throw time, visitor limit and device id
			// are kept in this mode.
			sp.edit().remove(RED_PACKET_INFO).remove(OLD_CHARM_CACHE).remove(SIGN_DATA).remove(SUPPORT)
					.remove(BOTTLE_COMMENT).remove(COMMENT_TIME).commit();
		}
	}
}
