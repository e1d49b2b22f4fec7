/*
 * Maps one gift-ranking row to an ORMLite table: a generated local key, belongUserId, a recordId,
 * a serialized User blob and an integer giftMoney.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Title:GiftTop
 * Description: 礼物排行的表
 * 
 */
public class GiftTop implements Serializable{

	private static final long serialVersionUID = -4912215534546964636L;
	
	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField(columnName = "belongUserId")
	public String belongUserId;
	
	@DatabaseField
	public int recordId;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User userInfo;
	
	@DatabaseField
	public int giftMoney;
	
	/**
	 * Column name for recordId, used when querying rows by it.
	 */
	public static final String RECORD_ID = "recordId";

}
