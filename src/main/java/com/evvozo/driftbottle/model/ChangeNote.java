/*
 * Account ledger entry stored through ORMLite, with each field mapped to a column of the same
 * name. The type constants cover income, spending, unspent savings and withdrawal, and the state
 * constants track how a withdrawal is progressing. equals and hashCode depend only on orderId, so
 * two entries with the same external order number count as the same entry in collections.
 */
package com.evvozo.driftbottle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChangeNote implements Serializable {
	/**
	 * 入账
	 */
	public static final int TYPE_EN = 1;
	/**
	 * 出账
	 */
	public static final int TYPE_AC = 2;
	/**
	 * 未花存钱
	 */
	public static final int TYPE_FIC = 0;
	/**
	 * 提现
	 */
	public static final int TYPE_ALIPAY = 3;
	
	/**
	 * 处理中
	 */
	public static final int STATE_HANDLE = 0;
	/**
	 * 处理成功
	 */
	public static final int STATE_HANDLE_SUCCESS=1;
	/**
	 * 处理失败
	 */
	public static final int STATE_HANDLE_FAIL=2;
	/**
	 * 已删除
	 */
	public static final int STATE_DEL=3;
	
	
	public static final String ORDER_ID="orderId";
	
	public static final String CHANGE_TIME="createTime";
	
	public static final String _ID="_id";

	private static final long serialVersionUID = -2744573990629816214L;
	
	@DatabaseField(generatedId = true)
	// 自增的字段id
	public int _id;
	
	/**
	 * 入账类型
	 */
	@DatabaseField
	public int type;

	/**
	 * 入账时间 或 提现时间
	 */
	@DatabaseField
	public long createTime; 	

	/**
	 * 入账用户
	 */
	@DatabaseField
	public String name; 
	
	/**
	 * 入账用户id
	 */
	@DatabaseField
	public String csId; 	
	
	/**
	 * 入账用户 或 提现成功后支付宝账户
	 */
	@DatabaseField
	public String csName; 
	
	/**
	 * 入账用户头像
	 */
	@DatabaseField
	public String shortPic;

	/**
	 * 入账用户头像
	 */
	@DatabaseField
	public String pic;
	
	/**
	 * 入账金额
	 */
	@DatabaseField
	public int price;
	
	/**
	 * 充值信息/提现说明
	 */
	@DatabaseField
	public String remark;
	
	// 备注
	@DatabaseField
	public String descript;	

	/**
	 * 到账标识UUID
	 */
	@DatabaseField
	public String changeId;	
	
	/**
	 * 所属用户 
	 */
	@DatabaseField
	public String belongUserId;
	
	//提现现金状态 0:处理中 1:处理成功 2:处理失败
	@DatabaseField
	public int state;
	
	/**
	 * 外部单号(如果是微信或支付宝的充值才存，其他不存)
	 */
	@DatabaseField
	public String orderId;

	// 支付宝账号 of an ALIPAY exchange
	@DatabaseField
	public String address;

	public String getOrderId() {
		return orderId;
	}
	
	/**
	 * Only orderId is compared. Two entries whose orderId is null are therefore equal, and a
	 * HashSet keeps just one of them, even if their type, price or changeId differ.
	 */
	@Override
	public boolean equals(Object o) { 
		if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;

	    ChangeNote that = (ChangeNote) o;

	    if (orderId != null ? !orderId.equals(that.orderId) : that.orderId != null) return false;

	    return true;
	}
	
	@Override
	public int hashCode() {
		// This matches equals: a null orderId hashes to 0, the same bucket shared by every entry
		// that has no order number.
		return orderId != null ? orderId.hashCode() : 0;
	}
}
