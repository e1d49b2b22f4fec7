/*
 * Friend, following or fan row stored through ORMLite, with the user's profile serialized into one
 * column. type tells fan, following or mutual friend apart, and state marks deleted rows. Equality
 * uses userId only, while sorting uses sortLetters, which is never stored.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Friend implements Serializable, Comparable<Friend> {

    public static final int ATTENTION_STATE_NOT = 0;

    public static final int STATE_DEL = 1; // 已被删除

    public static final int STATE_NOR = 0; // 正常

    public static final int TYPE_FRIEND = 2; // 粉丝也同时是朋友

    public static final int TYPE_ATTENTION = 1; // 关注

    public static final int TYPE_FANS = 0; // 粉丝

    public static final String _ID = "_id";

    public static final String ATTENTION_ID = "attentionId";

    public static final String USER_ID = "userId";

    public static final String TYPE = "type";

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int _id;

    /** 好友.关注.粉丝的 帐号 **/
    @DatabaseField
    public String userId;

    /**
     * It has no DatabaseField, so it is not saved and must be set after loading before friends are
     * sorted.
     */
    public String sortLetters;

    /**
     * 0：粉丝,1：关注, 2：朋友
     */
    @DatabaseField
    public int type;

    /** 好友.关注.粉丝的 信息 **/
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public User userInfo;

    /** 关注Id **/
    @DatabaseField
    public String attentionId;

    /** 所属用户 **/
    @DatabaseField
    public String belongUserId;

    /** 状态 0:正常 1:表示已删 **/
    @DatabaseField
    public int state;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // Two friends are equal when their userId matches, whatever their type or state; two null
        // ids are equal.
        return null != userId ? userId.equals(friend.userId) : friend.userId == null;
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public int compareTo(Friend another) {
        // Plain String ordering of sortLetters; a null value on either side throws
        // NullPointerException.
        return this.sortLetters.compareTo(another.sortLetters);
    }

}
