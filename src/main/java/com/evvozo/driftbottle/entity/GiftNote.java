/*
 * Describes one stored gift record as an ORMLite table row, with a generated local key, the id
 * kept in belongUserId, a creation time and a recordId.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Title:GiftNote
 * Description:礼物记录的表
 * 
 */
public class GiftNote implements Serializable {

	private static final long serialVersionUID = -7548281007375534701L;

	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField(columnName = "belongUserId")
	public String belongUserId;
	@DatabaseField
	public long createTime;
	/**
	 * The receiver, sender and giftInfo objects are stored as serialized blobs, so their classes
	 * must stay Serializable for rows to be written and read back.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User receiver; // 收件人 - 被送礼物的人
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User sender; // 发件人
	@DatabaseField
	public int recordId; // 记录ID
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public GiftsModel giftInfo;

	/**
	 * Names the recordId column so queries can use it without repeating the string.
	 */
	public static final String RECORD_ID = "recordId";
}
