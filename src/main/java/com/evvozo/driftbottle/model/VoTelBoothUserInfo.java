/*
 * Holds a user's profile, a price and a voice clip reference with its length, and is serializable
 * with Java serialization.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;

/**
 * Serializing an instance with a non-null userInfo needs BaseUserInfo to be Serializable too, or
 * writeObject throws NotSerializableException.
 */
public class VoTelBoothUserInfo implements Serializable{
	private static final long serialVersionUID = 2268356701715624086L;
	private String signVoice;
	private int price;
	private BaseUserInfo userInfo;
	/**
	 * Set independently of signVoice, so a clip reference and its length are not checked against
	 * each other.
	 */
	private int signVoiceTime;
	
	public String getSignVoice() {
		return signVoice;
	}
	public void setSignVoice(String signVoice) {
		this.signVoice = signVoice;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public BaseUserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(BaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getSignVoiceTime() {
		return signVoiceTime;
	}

	public void setSignVoiceTime(int signVoiceTime) {
		this.signVoiceTime = signVoiceTime;
	}
	
}
