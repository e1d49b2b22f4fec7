/*
 * A leaderboard entry built either from a TopUserInfoModel or from a JSON object. Both paths turn
 * the score string into a Score and always set userScore to a non-null Score, with zeros when the
 * string is absent or malformed. The string constants are the codes for ranking kinds and periods.
 * Only the model path fills level and badgeList; after parse they stay 0 and null.
 */
package com.evvozo.driftbottle.entity;

import android.text.TextUtils;

import com.evvozo.driftbottle.model.TopUserInfoModel;
import com.elmetec.manager.TextManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TopUser implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_CHARM = "top1000";
	public static final String TYPE_WEALTH = "top1001";
	public static final String TYPE_KING = "top1002";
	public static final String TYPE_NEW_PEOPLE = "top1003";
	public static final String QTYPE_WEEK = "hot1001";// 本周瓶王

    public static final String TOP_UNABLE = "1";// 禁用排行榜

	public static final String QTYPE_ALL = "hot1000";// 总瓶王
	public static final String QTYPE_DAY = "hot1002";// 今日瓶王
	public static final String QTYPE_NEW_PEOPLE = "hot1003";// 新秀榜
	/** 用户id */
	public String userId;

	/** 用户昵称 */
	public String userNickName;

	/** 用户头像 */
	public String userPortraitUrl;

	/** 魅力值 */
	public int userCharm;

	/** 财富值 */
	public int userFortune;

	/** 用户性别 */
	public int userGender;

	/** 等级 */
	private int level = 0;

	/** 是否VIP */
	public int userIsVIP;

//	grade 胜负 transport运送 draw平局
	/** 数据 */
	public Score userScore;

	private List<String> badgeList;


	public TopUser(){

	}
	/**
	 * 修改数据以兼容以前
	 * @param model
     */
	public TopUser(TopUserInfoModel model){
		userId = model.getUserId();
		userNickName = model.getNickName();
		userPortraitUrl = model.getHeadImg();
		userCharm = model.getCharm();
		userFortune = model.getFortune();
		// The model's identity type is stored as userGender.
		userGender = model.getIdentityType();
		level = model.getLevel();
		badgeList = model.getBadgeList();

		String isvip = model.getIsVIP();
		// A VIP value that TextManager.isIntStr rejects, such as an empty one, leaves userIsVIP at
		// 0.
		if (TextManager.isIntStr(isvip)) {
			userIsVIP =  Integer.parseInt(isvip);;
		}
		String scoreStr = model.getScore();
		Score sco = new Score();
		if(!TextUtils.isEmpty(scoreStr)){
			// The score string is "win_transport_draw", so "12_5_3" gives win 12, transport 5,
			// draw 3. Any extra parts are ignored. If any of the three parts fails TextManager.isIntStr,
			// all counts stay 0.
			String[] arr = scoreStr.split("_");
			if(arr != null && arr.length>=3){
				String a1 = arr[0];
				String a2 = arr[1];
				String a3 = arr[2];
				if(TextManager.isIntStr(a1) && TextManager.isIntStr(a2) && TextManager.isIntStr(a3)){
					sco.win = Integer.parseInt(a1);
					sco.transport = Integer.parseInt(a2);
					sco.draw = Integer.parseInt(a3);
				}
			}
		}
		userScore = sco;
	}
	public static TopUser parse(JSONObject jObj) {

		TopUser topUser = new TopUser();

		// Missing keys give "" for strings and 0 for numbers, using the org.json opt defaults.
		topUser.userId = jObj.optString("userId");
		topUser.userNickName = jObj.optString("nickName");
		topUser.userPortraitUrl = jObj.optString("headImg");
		topUser.userCharm = jObj.optInt("charm");
		topUser.userFortune = jObj.optInt("fortune");
		topUser.userGender = jObj.optInt("identityType");
		topUser.userIsVIP = jObj.optInt("isVIP");
		String scoreStr = jObj.optString("score");
		Score sco = new Score();
		// Same score rule as the model constructor. For example, "12_5" splits into only two
		// parts, so win, transport and draw all stay 0.
		if(!TextUtils.isEmpty(scoreStr)){
			String[] arr = scoreStr.split("_");
			if(arr != null && arr.length>=3){
				String a1 = arr[0];
				String a2 = arr[1];
				String a3 = arr[2];
				if(TextManager.isIntStr(a1) && TextManager.isIntStr(a2) && TextManager.isIntStr(a3)){
					sco.win = Integer.parseInt(a1);
					sco.transport = Integer.parseInt(a2);
					sco.draw = Integer.parseInt(a3);
				}
			}
		}
		topUser.userScore = sco;

		return topUser;
	}

	/**
	 * badgeList is set only by the model constructor or this setter.
	 */
	public List<String> getBadgeList() {
		return badgeList;
	}

	public void setBadgeList(List<String> badgeList) {
		this.badgeList = badgeList;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
