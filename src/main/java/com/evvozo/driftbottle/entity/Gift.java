/*
 * Received gift row stored through ORMLite, with the sender serialized into one column. It records
 * name, pictures, charm, price, send time, thanks type, returned or deleted flag and owning user.
 * Equality and hashing use giftUId only, so the same gift loaded twice counts as one.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Locale;

/**
 * 礼物
 * 
 */
public class Gift implements Serializable {

    public static final int TYPE_NO_THANKS = 0; // 无感谢

    public static final int TYPE_GIVE_GIFT_NOTE = 1; // 同时发了映示罐或是回瓶子

    public static final int IS_BACK_NOR = 0; // 正常

    public static final int IS_BACK_DEL = 1; // 被退回或删除

    public static final String _ID = "_id";

    /**
     * Resolves to "gift", the lowercase class name under the default locale.
     */
    public static final String TABLE_NAME = Gift.class.getSimpleName().toLowerCase(Locale.getDefault());

    /**
     * Column name constants match the field names below, for building queries.
     */
    public static final String GIFT_UID = "giftUId";

    public static final String GIVE_TIME = "giveTime";

    public static final String TYPE = "type";

    private static final long serialVersionUID = -8477640855685407061L;

    /**
     * Local generated key, separate from giftUId, which identifies the gift itself.
     */
    @DatabaseField(generatedId = true)
    public int _id;

    /** 礼物唯一标识 **/
    @DatabaseField
    public String giftUId;

    @DatabaseField
    public int recordId;

    /** 缩略图 **/
    @DatabaseField
    public String shortPic;

    /** 礼物名 **/
    @DatabaseField
    public String giftName;

    /** 图片地址 **/
    @DatabaseField
    public String picUrl;

    /** 送礼人 **/
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public User userInfo;

    /** 性质 0：无感谢 ， 1：同时发了映示罐或是回瓶子 **/
    @DatabaseField
    public int type;

    /** isBack 是否被退回/删除 0：正常，1：被退回或删除 **/
    @DatabaseField
    public int isBack;

    /** 送礼时间 **/
    @DatabaseField
    public long giveTime;

    /** 魅力值 **/
    @DatabaseField
    public int charm;

    /** 价格 **/
    @DatabaseField
    public int price;

    /** 所属用户 **/
    @DatabaseField
    public String belongUserId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Gift gift = (Gift) o;

        // Two gifts are equal when their giftUId matches, whatever their other fields; two null
        // ids are equal.
        return giftUId != null ? giftUId.equals(gift.giftUId) : gift.giftUId == null;

    }

    @Override
    public int hashCode() {
        return giftUId != null ? giftUId.hashCode() : 0;
    }
}
