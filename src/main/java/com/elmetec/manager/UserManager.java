/*
 * Holds access to the logged-in user, which lives on the application object as myself, and builds
 * checks on that user. The checks cover ban warnings against server time, blocked-state tests that
 * can show a toast, a login gate that redirects to login, and VIP validity. Login copies or stores
 * a User and then prepares per-user preferences. Logout and the update methods change that same
 * shared object, so every check reads whatever was set last. One lazily created instance is shared
 * through getInstance.
 */
package com.elmetec.manager;

import android.content.Context;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserInfoModel;

/**
 * 单独用一个类来管理用户信息
 * 
 */
public class UserManager
{

	// 双重检查加锁的单例,volatile确保所有线程访问该变量会直接的从共享内存中读取该变量的修改
	private volatile static UserManager INSTANCE = null;

	/**
	 * Lock for the second check in getInstance; the first, unlocked check skips it once the
	 * instance exists.
	 */
	private static Object INSTANCE_LOCK = new Object();

	public static UserManager getInstance(Context context)
	{
		if (INSTANCE == null)
		{
			synchronized (INSTANCE_LOCK)
			{
				if (INSTANCE == null)
				{
					// Created only under the lock after a second null test, so threads that race
					// past the first test still end up with one instance.
					INSTANCE = new UserManager();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 警告返回true，否则返回false
	 * @return
	 */
	public boolean checkIsWarn() 
	{
		boolean isWarn = false;
		User myself = getCurrentUser();
		if (myself != null) 
		{
			long time =  TextManager.getServerTime();
			// A warning shows only when forbitStopTime is later than TextManager.getServerTime(); an equal
			// or earlier stop time does not warn. With no current user nothing is shown and the
			// result is false.
			if (time < myself.forbitStopTime) 
			{
				// A forbitTimes of 99999 picks the fixed-text toast; any other value is formatted
				// into the hour message, so 12 fills the placeholder with 12.
				if (myself.forbitTimes ==99999) 
				{
					To.show(MyApplication.getApp(), R.string.toast_user_warn_forever_must_not); 
				}
				else
					To.show(MyApplication.getApp(),String.format(MyApplication.getApp().getResources().getString(R.string.toast_user_warn_hour_must_not), myself.forbitTimes));
				// Returns true whenever the stop time lies ahead, whichever toast was shown.
				isWarn = true;
			}
		}
		return isWarn;
	}
	
	/** 
	 * 检测拉黑状态
	 * 
	 * @param isToast
	 * @return
	 */
	public boolean userStateError(boolean isToast) 
	{
		return userStateError(getCurrentUser(), isToast);
	}

	/** 
	 * 检测拉黑状态
	 */
	public boolean userStateError() 
	{
		return userStateError(getCurrentUser());
	}

	/**
	 * 检测拉黑状态
	 */
	private boolean userStateError(User user) 
	{
		return userStateError(user,true);
	}

	/**
	 * 检测拉黑状态
	 */
	private boolean userStateError(User user,boolean isToast) 
	{
		boolean error = false;
		if (user != null) 
		{
			int state = user.getState();
			// Any of these five state codes counts as blocked; a null user or any other state
			// returns false without a toast.
			if (state == 4 || state == 2 || state == 5 || state == 3 || state == 6) 
			{
				if (isToast) 
				{
					To.show(MyApplication.getApp(), R.string.toast_seal_state_and_can_not_be_viewed);
				}
				error = true;
			}
		}
		return error;
	}

	/**
	 * 检测登录状态
	 * @param context
	 * @return
	 */
	public boolean userInfoOrUserStateError(Context context) 
	{
		// Starts as true so both failure paths return true: with no user the caller is sent to
		// login, and with a blocked state the toast shows through the one-argument overload.
		boolean error = true;
		User user = getCurrentUser();
		if (user == null)
		{ 
			SkipManager.goLoginChose(context);
		}
		else if (!userStateError(user)) 
		{
			error = false;
		}
		return error;
	}

	public static UserManager getInstance()
	{
		return getInstance(null);
	}

	/**
	 * 获取当前用户昵称
	 * @return
	 */
	public String getCurrentUserName()
	{
		User user = getCurrentUser();
		if (user != null)
		{
			return user.getNickName();
		}
		// Returns an empty string rather than null when no user is set; getCurrentUserId does the
		// same, and its result is appended to a preference key in DataService2.
		return "";
	}

	public String getCurrentUserId()
	{
		User user = getCurrentUser();
		if (user != null)
		{
			return user.getUserId();
		}
		return "";
	}

	public boolean isVip()
	{
		User user = getCurrentUser();
		if (user != null)
		{
			// VIP only if the flag is 1 and server time has not passed vipStopTime: with a stop
			// time of 5000, a server time of 5000 gives true and 5001 gives false.
			return user.getIsVIP() == 1 ? ((TextManager.getServerTime() > user.getVipStopTime()) ? false : true) : false;
		}
		return false;
	}

	public int getCurrentUserVip()
	{
		// Goes through the shared instance rather than this, which gives the same result because
		// getInstance only ever creates one instance.
		return UserManager.getInstance().isVip() ? 1 : 0;
	}

	/**
	 * 注销账号,清除用户信息
	 */
	public void logout()
	{
		// Clearing myself makes getCurrentUser return null, so the name and id fall back to empty
		// strings and the login gate redirects.
		MyApplication.getApp().setMySelf(null);
		LogUtil.e(this, "用户信息===========" + MyApplication.getApp().getMySelf());
	}

	/**
	 * 单纯的获取当前用户信息
	 * 
	 * @return
	 */
	public User getCurrentUser()
	{
		User user = null;
		MyApplication myApp = MyApplication.getApp();
		// When getApp returns null, no user is reported.
		if (myApp != null)
		{
			user = myApp.getMySelf();
		}
		return user;
	}

	/**
	 * 登陆，保存用户信息
	 */
	public void login(User user)
	{
		saveUserInfo(user);
	}

	/**
	 * 登陆，保存用户信息
	 */
	public void login(UserInfoModel userInfoModel)
	{
		// Builds a fresh User from the model's profile fields, including state and vipStopTime,
		// which the blocked and VIP checks read.
		User user = new User();
		user.setUserId(userInfoModel.getUserId());
		user.setProvince(userInfoModel.getProvince());
		user.setCity(userInfoModel.getCity());
		user.setNickName(userInfoModel.getNickName());
		user.setIdentityType(userInfoModel.getIdentityType());
		user.setDescript(userInfoModel.getDescript());
		user.setIsVIP(userInfoModel.getIsVIP());
		user.setTempHeadImg(userInfoModel.getTempHeadImg());
		user.setAge(userInfoModel.getAge());
		user.setJob(userInfoModel.getJob());
		user.setHobby(userInfoModel.getHobby());
		user.setConstell(userInfoModel.getConstell());
		user.setBirthday(userInfoModel.getBirthday());
		user.setHeadImg(userInfoModel.getHeadImg());
		user.setLevel(userInfoModel.getLevel());
		user.setVipStopTime(userInfoModel.getVipStopTime());
		user.setState(userInfoModel.getState());

		saveUserInfo(user);
	}

	// 存储用户信息
	private void saveUserInfo(User user)
	{
		MyApplication.getApp().setMySelf(user);
		LogUtil.e(this, "用户信息===========" + MyApplication.getApp().getMySelf());

		// user must be non-null: it is stored first, and then its id is read for the preferences
		// call.
		MyApplication.getApp().getSpUtil(true, user.getUserId());
	}

	/**
	 * 更新是否是VIP用户信息
	 */
	public void updateUserInfo(boolean isVip)
	{
		MyApplication myApp = MyApplication.getApp();
		User user = myApp.getMySelf();
		// Both update methods change the stored User in place, and both do nothing when nobody is
		// logged in.
		if (user != null)
		{
			user.setIsVIP(isVip ? 1 : 0);
			myApp.setMySelf(user);
		}
	}

	/**
	 * 更新用户等级信息
	 */
	public void updateUserLevel(int level)
	{
		MyApplication myApp = MyApplication.getApp();
		User user = myApp.getMySelf();
		if (user != null)
		{
			user.setLevel(level);
			myApp.setMySelf(user);
		}
	}

}
