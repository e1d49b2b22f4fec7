/*
 * Serializable info for a timed game bottle: both users and their game states, host flag, money,
 * bottle type, chosen play, content, end times, creation time and a source code. The source code
 * is 1000 for the beach and 1001 for chat, as the two constants give.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;

import java.io.Serializable;

/**
 * [限时碰碰球]信息
 * 
 * 
 */
public class GameBottleInfo implements Serializable {

    private static final long serialVersionUID = 917777535922953154L;
    
    /** 来源于漂流瓶 */
    public static int COME_TYPE_BEACH = 1000;

    /** 来源于聊天 */
    public static int COME_TYPE_CHAT = 1001;

    /** 限时碰碰球创建者信息 **/
    public User createUserInfo;
    /** 限时碰碰球接收者信息 **/
    public User receiveUserInfo;
    /** 创建者的游戏状态 **/
    public int createState;
    /** 接受者的游戏状态 **/
    public int receiveState;
    /** 创建者是否为首领 **/
    public int isHost;
    /** 金额 **/
         
    public int money;

    /** 瓶子类型 **/
    
    public int bottleType;

    /** 玩法 石头剪刀布０１２ **/
       
    public String playNum;

    /** 任务点子内容创建者点子 **/
       
    public String content;

    /** 任务ID **/
     
    public String bottleId;

    /** 飞个瓶子+原文 **/
    
    public String fgiContent;

    /** 游戏限制关闭时间 **/  
    public long gameEndTime;

    /** 瓶子限制关闭时间 **/
    
    public long bottleEndTime;
    
    /** 来源 海滩1000 聊天1001 */
    public int comeType; 
    
    /** 创建时间 */
    public long createTime;
    
}
