/*
 * Game history notice stored through ORMLite. It records who played, the bottle, the state of the
 * notice, the coins spent and whether this user was the host. The string constants are the field
 * names used as column names in queries. Equality is decided only by bUId.
 */
package com.evvozo.driftbottle.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 游戏历史记录
 *
 */
public class GameNotify implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Values for isHost: 0 when this user is not the host settling the points, 1 when this user
	 * is.
	 */
	public static final int IS_HOST_RECEIVER = 0;
	public static final int IS_HOST_SENDER = 1;
	public static final int RESULT_SHU = 0;      //输，失败
	public static final int RESULT_PING = 1;     //平
	public static final int RESULT_YING = 2;     //赢
	
	/**
	 * 处理中
	 */
	public static final int STATE_HANDLE = 0;
	/**
	 * 已查看
	 */
	public static final int STATE_LOOKED=2;
	/**
	 * 未查看
	 */
	public static final int STATE_UNLOOK=1;
	public static final int STATE_RESUF=3;
	/**
	 * 超时
	 */
	public static final int STATE_TIMEOUT=4;
	
	/**
	 * Each string equals a field name and serves as its ORMLite column name in query builders.
	 */
	public static final String BOTTLE_TYPE="bottleType";  //通常对应xmpp里的content
	public static final String CREATE_TIME="createTime";  //通常对应 xmpp里的datetime
	public static final String B_UID="bUId";    //通常对应到 xmpp jid
	public static final String STATE="state";   //状态
    /**
     * 自增的字段id
     */
    @DatabaseField(generatedId = true)
    public int _id;
    /**
     * 用户Id
     */
    @DatabaseField
    public String userId;
    /**
     * 瓶子ID
     */
    @DatabaseField
    public String bottleId;
    
    /**
     * 扔掷时间
     */
    @DatabaseField
    public long createTime;
    
    /**
     * 头像
     */
    @DatabaseField
    public String headImg;
    
    /**
     * 内容
     */
    @DatabaseField
    public String content;
    /**
     * 状态    0：待处理；1：未查看；2：已看；4：超时
     */
    @DatabaseField
    public int state;
    
    /**
     * 瓶子类型	类型 1-纸条，2-语音
     */
    @DatabaseField()
    public int bottleType;
    
    /**
     * 遇见类型
     */
    @DatabaseField()
    public int comeType;
    
	/**
     * 昵称
     */
    @DatabaseField
    public String nickName;
    
    /**
     * id  对应xmpp b 端用户id
     */
    @DatabaseField
    public String bUId ;
    
    /**
     * 所属用户
     */
    @DatabaseField(columnName = "belongUserId")
    public String belongUserId ;
    
    /**
     * 游戏结果
     */
    @DatabaseField
    public String result ;
    
    /**
     * 补分 0.不是做庄者还分者 1.是做庄者还分者
     */
    @DatabaseField
    public int isHost ;
    
    /**
     * 消耗金币数
     */
    @DatabaseField()
    public int money;

    /**
     * Only bUId is compared, so all notices from the same b-side user are equal. List.contains,
     * remove and sets treat them as one, whatever their bottleId or createTime.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        GameNotify that = (GameNotify) o;

        if (bUId != null ? !bUId.equals(that.bUId) : that.bUId != null) return false;

        return true;

    }	
    
    @Override
    public int hashCode() {
        // Kept consistent with equals: a null bUId hashes to 0.
        return bUId != null ? bUId.hashCode() : 0;
    }

}
