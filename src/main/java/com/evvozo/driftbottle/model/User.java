/*
 * Holds one user's profile together with the helpers that show it. parse builds a User from a
 * JSONObject key by key, setUserInfo(User) copies every field into another User, and equals and
 * hashCode treat two users as the same when their userId matches. The static helpers pick the head
 * image to show, color a name by gender, and fill a head image, name and badge row into views; the
 * second setUserInfo overload builds on the first. isBanDo hands its decision to UserManager.
 */
package com.evvozo.driftbottle.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetec.manager.ConstantManager;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.BadgeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户实体. The fields carry the server's JSON key names, so Gson and parse read the same keys.
 * Saved by MyApplication.saveObject and stored in blobs, so it stays Serializable.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	// 2006 男, 2007 女 (as RegisterActivity sends it); "3000" stands for an anonymous user
	public static final String IDENTITY_TYPE_BOY = "2006";

	public String userId;
	public String nickName;
	public String headImg;
	// 临时展示的头像: the user's own head image, shown to the user alone
	public String tempHeadImg;
	/**
	 * Compared with IDENTITY_TYPE_BOY by isBoy; any other value, null included, counts as not a
	 * boy.
	 */
	public String identityType;
	public int age;
	public String province;
	public String city;
	public String descript;
	public String job;
	public String hobby;
	public String constell;
	public String birthday;
	/**
	 * Only the value 1 adds the VIP badge in setUserInfo; every other value adds none.
	 */
	public int isVIP;
	public long vipStopTime;
	/**
	 * Always shown as a badge: setUserInfo appends this number to ConstantManager.BADGE_LV.
	 */
	public int level;
	// 2 to 6 are sealed states (UserManager.userStateError)
	public int state;
	// rank badges, keys of BadgeAdapter; level and VIP badges are made from level and isVIP
	public List<String> badgeList;
	public String bottleNumber;
	public int fansNum;
	public int loveNum;
	public int charm;
	public int fortune;
	// 禁言: end time, and the hours (99999 forever)
	public long forbitStopTime;
	public int forbitTimes;

	/**
	 * parse uses this constructor. UserInfoModel and the other subclasses declare no constructor,
	 * so they rely on it too.
	 */
	public User() {
	}

	/**
	 * Sets only userId and leaves every other field at its default, which is enough for lookups
	 * through equals.
	 */
	public User(String userId) {
		this.userId = userId;
	}

	/**
	 * A null json gives null. Missing keys give 0 or an empty string.
	 */
	public static User parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		User user = new User();
		user.userId = json.optString("userId");
		user.nickName = json.optString("nickName");
		user.headImg = json.optString("headImg");
		user.tempHeadImg = json.optString("tempHeadImg");
		user.identityType = json.optString("identityType");
		user.age = json.optInt("age");
		user.province = json.optString("province");
		user.city = json.optString("city");
		user.descript = json.optString("descript");
		user.job = json.optString("job");
		user.hobby = json.optString("hobby");
		user.constell = json.optString("constell");
		user.birthday = json.optString("birthday");
		user.isVIP = json.optInt("isVIP");
		user.vipStopTime = json.optLong("vipStopTime");
		user.level = json.optInt("level");
		user.state = json.optInt("state");
		user.bottleNumber = json.optString("bottleNumber");
		user.fansNum = json.optInt("fansNum");
		user.loveNum = json.optInt("loveNum");
		user.charm = json.optInt("charm");
		user.fortune = json.optInt("fortune");
		user.forbitStopTime = json.optLong("forbitStopTime");
		user.forbitTimes = json.optInt("forbitTimes");
		// badgeList stays null when the key is missing or is not an array. Otherwise each element
		// is read with optString, so the list holds one String per element.
		JSONArray badges = json.optJSONArray("badgeList");
		if (badges != null) {
			user.badgeList = new ArrayList<String>();
			for (int i = 0; i < badges.length(); i++) {
				user.badgeList.add(badges.optString(i));
			}
		}
		return user;
	}

	/**
	 * Copies this user's fields into target (a RedEnvelopeReceiver, for one).
	 */
	public void setUserInfo(User target) {
		// target must not be null. Every field is assigned straight across. badgeList ends up as
		// the same List object in both users, so a change made through one shows in the other.
		// Fields that a subclass adds are not copied.
		target.userId = userId;
		target.nickName = nickName;
		target.headImg = headImg;
		target.tempHeadImg = tempHeadImg;
		target.identityType = identityType;
		target.age = age;
		target.province = province;
		target.city = city;
		target.descript = descript;
		target.job = job;
		target.hobby = hobby;
		target.constell = constell;
		target.birthday = birthday;
		target.isVIP = isVIP;
		target.vipStopTime = vipStopTime;
		target.level = level;
		target.state = state;
		target.badgeList = badgeList;
		target.bottleNumber = bottleNumber;
		target.fansNum = fansNum;
		target.loveNum = loveNum;
		target.charm = charm;
		target.fortune = fortune;
		target.forbitStopTime = forbitStopTime;
		target.forbitTimes = forbitTimes;
	}

	/** The same user when the ids match: RefuseUser finds users in its saved lists by id. */
	@Override
	public boolean equals(Object o) {
		// Two users with null ids are also equal, since TextUtils.equals treats two nulls as
		// equal. A subclass such as VoMeetLoveInfo is equal to a plain User with the same id.
		return o instanceof User && TextUtils.equals(userId, ((User) o).userId);
	}

	@Override
	public int hashCode() {
		// Matches equals: the hash comes only from userId, and a null id hashes to 0.
		return userId == null ? 0 : userId.hashCode();
	}

	public static boolean isBoy(String identityType) {
		// A null or unknown identityType gives false.
		return TextUtils.equals(IDENTITY_TYPE_BOY, identityType);
	}

	/**
	 * The head image to show for user: the viewer's own temporary head image when user is the
	 * viewer, else the user's head image.
	 */
	public static String getPortrait(User mySelf, User user) {
		if (user == null) {
			return null;
		}
		// Example: with mySelf.userId "7", mySelf.tempHeadImg "a.jpg" and user.userId "7", the
		// result is "a.jpg". With user.userId "8", or with a null or empty tempHeadImg, the result
		// is user.headImg.
		if (mySelf != null && TextUtils.equals(mySelf.userId, user.userId)
				&& !TextUtils.isEmpty(mySelf.tempHeadImg)) {
			return mySelf.tempHeadImg;
		}
		return user.headImg;
	}

	/**
	 * True, after a toast, when the current user may not act: a sealed state or a forbid time
	 * not yet over (UserManager's checks).
	 */
	public boolean isBanDo(Context context) {
		UserManager userManager = UserManager.getInstance(context);
		// The || stops once userStateError returns true, so checkIsWarn runs only when the state
		// check passes.
		return userManager.userStateError(true) || userManager.checkIsWarn();
	}

	public static void setGender(String identityType, Resources rs, TextView target) {
		// Blue for IDENTITY_TYPE_BOY; every other value, null included, gives red.
		target.setTextColor(rs.getColor(isBoy(identityType) ? R.color.blue_theme : R.color.red));
	}

	/**
	 * Shows the head image; every gender shares the one default head of ImageManager.
	 */
	public static void setPortraitGender(ImageView portraitView, String portrait, String identityType) {
		ImageManager.displayPortrait(portrait, portraitView);
	}

	/**
	 * Shows head image, name and the badge row (level, VIP, then the rank badges). Null views are
	 * skipped.
	 */
	public static void setUserInfo(ImageView portraitView, TextView nameView, LinearLayout badgeView,
			String portrait, String identityType, String nickName, int isVIP, int level,
			List<String> badgeList) {
		if (portraitView != null) {
			setPortraitGender(portraitView, portrait, identityType);
		}
		if (nameView != null) {
			nameView.setText(nickName);
		}
		if (badgeView != null) {
			// Clears earlier badges first, so calling this again on the same row replaces the
			// badges instead of adding a second set.
			badgeView.removeAllViews();
			List<String> badges = new ArrayList<String>();
			// Order example: with level 5, isVIP 1 and badgeList ["a"], the row shows
			// ConstantManager.BADGE_LV followed by 5, then BADGE_VIP, then "a".
			badges.add(ConstantManager.BADGE_LV + level);
			if (isVIP == 1) {
				badges.add(ConstantManager.BADGE_VIP);
			}
			if (badgeList != null) {
				badges.addAll(badgeList);
			}
			BadgeAdapter adapter = new BadgeAdapter(badges, badgeView.getContext());
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each badge view is built fresh (null convertView) and added at once. The adapter
				// only makes the views and is never attached to a list.
				badgeView.addView(adapter.getView(i, null, badgeView));
			}
		}
	}

	/**
	 * Ranking lists (type and qtype of the board) also show the user's number on the board after
	 * the badges.
	 */
	public static void setUserInfo(ImageView portraitView, TextView nameView, LinearLayout badgeView,
			String portrait, String identityType, String nickName, int isVIP, int level,
			List<String> badgeList, String type, String qtype, int number) {
		setUserInfo(portraitView, nameView, badgeView, portrait, identityType, nickName, isVIP,
				level, badgeList);
		// The number goes after the badges that the first call has just rebuilt. With a null type
		// the row matches the shorter overload.
		if (badgeView != null && type != null) {
			TextView numberView = new TextView(badgeView.getContext());
			numberView.setText(String.valueOf(number));
			badgeView.addView(numberView);
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTempHeadImg() {
		return tempHeadImg;
	}

	public void setTempHeadImg(String tempHeadImg) {
		this.tempHeadImg = tempHeadImg;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getConstell() {
		return constell;
	}

	public void setConstell(String constell) {
		this.constell = constell;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getIsVIP() {
		return isVIP;
	}

	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public long getVipStopTime() {
		return vipStopTime;
	}

	public void setVipStopTime(long vipStopTime) {
		this.vipStopTime = vipStopTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<String> getBadgeList() {
		return badgeList;
	}

	public void setBadgeList(List<String> badgeList) {
		this.badgeList = badgeList;
	}

	public int getFansNum() {
		return fansNum;
	}

	public int getLoveNum() {
		return loveNum;
	}

	public int getCharm() {
		return charm;
	}

	public int getFortune() {
		return fortune;
	}

}
