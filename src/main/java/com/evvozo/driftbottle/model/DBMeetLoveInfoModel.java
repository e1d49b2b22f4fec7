/*
 * ORMLite row that stores one meet-love entry for a local owner, identified by belongUserId. The
 * second constructor copies a VoMeetLoveInfo into the columns, and buildVoMeetLoveInfo copies them
 * back the other way. The badge list is stored as one Gson-encoded JSON text column, because
 * ORMLite maps plain fields, not lists.
 */
package com.evvozo.driftbottle.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

public class DBMeetLoveInfoModel {
	@DatabaseField(generatedId = true)
	// 自增的字段id
	public int _id;
	
	/**
	 * 所属用户 
	 */
	@DatabaseField(columnName = "belongUserId")
	private String belongUserId;
	
	/**
	 * 序号
	 */
	@DatabaseField
	private int flagId;
	
	@DatabaseField
	private String userId;
	
	@DatabaseField
	private String headImg;
	
	@DatabaseField
	private String nickName;
	
	@DatabaseField
	private String loveType;
	
	/**
	 * A boxed Long, so the column can hold null when no time was set.
	 */
	@DatabaseField
	private Long loveTime;
	
	@DatabaseField
	private String bottleId;
	
	@DatabaseField
	private int age;
	
	//被赞列表
	@DatabaseField
	private String badgeList;
	
	@DatabaseField
	private String identityType;
	
	@DatabaseField
	private int isVIP;
	
	@DatabaseField
	private int level;

	/**
	 * 必备方法
	 */
	public DBMeetLoveInfoModel() {
		
	}
	
	/**
	 * Copies every VO field and stamps the owner id passed in. badgeList goes through gson.toJson,
	 * so a list such as ["a","b"] is stored as the text ["a","b"].
	 */
	public DBMeetLoveInfoModel(VoMeetLoveInfo v,String userId) {
		Gson gson = new Gson();
		this.belongUserId = userId;
		this.flagId = v.getFlagId();
		this.userId = v.getUserId();
		this.headImg = v.getHeadImg();
		this.nickName = v.getNickName();
		this.loveType = v.getLoveType();
		this.loveTime = v.getLoveTime();
		this.bottleId = v.getBottleId();
		this.age = v.getAge();
		this.badgeList = gson.toJson(v.getBadgeList());
		this.identityType = v.getIdentityType();
		this.isVIP = v.getIsVIP();
		this.level = v.getLevel();
	}
	
	/**
	 * age, badgeList, identityType, isVIP and level have no getters or setters in this class. They
	 * move only through this method and the copying constructor.
	 */
	public VoMeetLoveInfo buildVoMeetLoveInfo() {
		VoMeetLoveInfo v = new VoMeetLoveInfo();
		v.setBottleId(bottleId);
		v.setFlagId(flagId);
		v.setHeadImg(headImg);
		v.setLoveTime(loveTime);
		v.setLoveType(loveType);
		v.setNickName(nickName);
		v.setUserId(userId);
		v.setAge(age);
		Gson gson = new Gson();  
		@SuppressWarnings("unchecked")
		List<String> e = gson.fromJson(badgeList, List.class); 
		v.setBadgeList(e);
		v.setIsVIP(isVIP);
		v.setLevel(level);
		v.setIdentityType(identityType);
		return v;
	}

	public String getBelongUserId() {
		return belongUserId;
	}

	public void setBelongUserId(String belongUserId) {
		this.belongUserId = belongUserId;
	}

	public int getFlagId() {
		return flagId;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLoveType() {
		return loveType;
	}

	public void setLoveType(String loveType) {
		this.loveType = loveType;
	}

	public Long getLoveTime() {
		return loveTime;
	}

	public void setLoveTime(Long loveTime) {
		this.loveTime = loveTime;
	}

	public String getBottleId() {
		return bottleId;
	}

	public void setBottleId(String bottleId) {
		this.bottleId = bottleId;
	}
	
}
