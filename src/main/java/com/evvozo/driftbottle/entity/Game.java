/*
 * Serializable game state passed around the app. It carries the bottle id, content, both players,
 * money, play choice, score and timing fields. Two groups of int constants describe states, and
 * string constants code the rock-paper-scissors choices.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;

import java.io.Serializable;

public class Game implements Serializable {

    private static final long serialVersionUID = 116300071357972805L;

    /** 拒绝 */
    public static final int GAME_STATE_REFUSE = 1;

    /** 等待回复 */
    public static final int GAME_STATE_WAITING = 2;

    /** 接收 输 */
    public static final int GAME_STATE_RECEIVED_SHU = 3;

    /** 接收 平 */
    public static final int GAME_STATE_RECEIVED_PING = 4;

    /** 接收 赢 */
    public static final int GAME_STATE_RECEIVED_YING = 5;

    /** 接受但是未读 */
    public static final int GAME_STATE_UNLOOKED = 6;

    /** 初始化状态 **/
    public static final int STATE_INIT = 0;

    /** 接受挑战 **/
    public static final int STATE_ACCEPT_CHALLENGE = 1;

    /** 开始游戏 **/
    public static final int STATE_START_GAME = 2;

    /** 挑战退出 **/
    public static final int STATE_START_CHALLENGE_EXIT = 3;

    /** 开始超时 **/
    public static final int STATE_START_TIME_OUT = 4;

    /** 剪刀 **/
    public static final String GAME_CONTENT_SCISSORS = "1";

    /** 石头 **/
    public static final String GAME_CONTENT_STONE = "0";

    /** 布 **/
    public static final String GAME_CONTENT_CLOTH = "2";

    /** 游戏限制关闭时间 **/
    public long gameEndTime;

    /** 倒计时 **/
    public long bottleEndTime;

    /** 限时碰碰球 的UI状态 **/
    public int gameState;

    /** 限时碰碰球的ID **/
    public String bottleId;

    /** 点子的内容 **/
    public String content;

    /** 飞个瓶子+原文 **/
    public String fgiContent;

    /** 创建者 **/
    public User creater;

    /** 接受者 **/
    public User receiver;

    /** 首领 **/
    public int isFirst;

    /** 金额 **/
    public int money;

    /** 玩法 **/
    public String playNum;

    /** 游戏信息 **/
    public Score score;

    public int comeType;
    
    /** 创建者的游戏状态 */
    public int createrState;
    
    /** 收到者的游戏状态 */
    public int receiverState;
    
    public String bottleType; // 瓶子类型
    
    /**
     * Only money, bottleId, content and gameState are printed.
     */
    @Override
    public String toString() {
        return "Game{" + "money=" + money + ", bottleId='" + bottleId + '\'' + ", content='" + content + '\''
                + ", gameState=" + gameState + '}';
    }
}
