/*
 * Serializable record of one comment on a secret, with public fields that the getters and setters
 * also expose. Its three constructors fill none, one or eight of the fields; none of them sets _id
 * or belongUserId, and belongUserId is the only field marked with ORMLite's @DatabaseField.
 * createTime and sortCode are primitives, but their constructor parameters and accessors use Long
 * and Integer, so values are boxed and unboxed at each crossing.
 */
package com.evvozo.driftbottle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class SecretComment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the same text as the name of the _id field, just as RE_ID does for reId.
	 */
	public final static String _ID = "_id";
	/**
	 * Left at 0 by every constructor; only direct assignment sets it.
	 */
	public int _id;
	/**
	 * 评论ID
	 */
	public final static String RE_ID = "reId";
	public String reId;
	/**
	 * 评论的父Id
	 */
	public String parentId;
	/**
	 * 秘密ID
	 */
	public String secretId;
	/**
	 * 发布评论的人
	 */
	public String userId;
	/**
	 * 接受评论的人
	 */
	public String toUserId;
	/**
	 * 归属的用户Id
	 */
	@DatabaseField
	public String belongUserId;
	/**
	 * 评论生成的时间
	 */
	public long createTime;
	/**
	 * 评论内容
	 */
	public String data;
	/**
	 * 排序字段
	 */
	public int sortCode;

	public SecretComment() {

	}

	public SecretComment(String reId) {
		super();
		this.reId = reId;
	}

	/**
	 * createTime and sortCode are unboxed on assignment, so passing null for either throws
	 * NullPointerException.
	 */
	public SecretComment(String reId, String parentId, String secretId,
			String userId, String toUserId, Long createTime, String data,
			Integer sortCode) {
		this.reId = reId;
		this.parentId = parentId;
		this.secretId = secretId;
		this.userId = userId;
		this.toUserId = toUserId;
		this.createTime = createTime;
		this.data = data;
		this.sortCode = sortCode;
	}

	public String getReId() {
		return reId;
	}

	public void setReId(String reId) {
		this.reId = reId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSecretId() {
		return secretId;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * Unboxes its argument, so null throws NullPointerException; getCreateTime never returns null
	 * because it boxes the primitive.
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Integer getSortCode() {
		return sortCode;
	}

	public void setSortCode(Integer sortCode) {
		this.sortCode = sortCode;
	}

}
