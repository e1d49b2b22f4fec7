/*
 * A red-packet notification persisted as a local table row through ORMLite annotations, with a
 * generated _id key, the owning user, a type of 1000 or 1001, a state of 0 or 1, the amount and
 * the time it was taken. The original bottle and the user are stored as serialized blobs. Identity
 * for equals and hashCode rests only on msgId, so two rows with different _id but the same msgId
 * count as one notification.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class RedBottleNotify implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Column names matching the field names, for building queries against this table.
	 */
	public static final String _ID = "_id";
	public static final String MSG_ID = "msgId";
	public static final String GET_TIME = "getTime";
	
	@DatabaseField(generatedId = true)
	public int _id;
	
	@DatabaseField(columnName = "belongUserId")
	public String belongUserId;

	@DatabaseField
	public String msgId;
	
	public static final int TYPE_OTHERUSER_PACKET = 1000;//好友领取了你的红包
	public static final int TYPE_MYSELF_PACKET = 1001;//领取红包
	
	@DatabaseField
	public int type;
	
	public static final int STATE_NOR = 0;//正常
	public static final int STATE_DEL = 1;//已删除
	@DatabaseField
	public int state;//状态

	@DatabaseField
	public int money;//金额

	@DatabaseField
	public long getTime;//领取时间

	/**
	 *原始漂流瓶信息
	 */
	@DatabaseField(dataType= DataType.SERIALIZABLE)
	public BottleInfo bottleInfo;
	
	@DatabaseField(dataType= DataType.SERIALIZABLE)
	public User userInfo;
	
	public RedBottleNotify(){}
	
	public RedBottleNotify(String notifyId) {
		this.msgId = notifyId;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RedBottleNotify that = (RedBottleNotify) o;

		// Equal when both msgId values are null or both are equal strings.
		return !(msgId != null ? !msgId.equals(that.msgId) : that.msgId != null);

	}

	@Override
	public int hashCode() {
		// Uses the same field as equals and gives 0 for a null msgId, so equal objects always hash
		// alike.
		return msgId != null ? msgId.hashCode() : 0;
	}
}
