/*
 * Plain serializable holder of three display strings, a gift name and the sender's and receiver's
 * nicknames, with no database mapping.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

/**
 * Title:GiftNoteSuper
 * Description:礼物记录的表
 * 
 */
public class GiftNoteSuper implements Serializable {

	private static final long serialVersionUID = 6649658773640989898L;
	
	public String giftName; // 礼物名字
	public String senderNickName; // 发件人
	public String receiveNickName; // 收件人 - 被送礼物的人
	
}
