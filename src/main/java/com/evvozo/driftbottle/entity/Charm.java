/*
 * Serializable charm level record: level id and name, charm value, gifts needed, money,
 * exchangeable gift count and total gifts.
 */
package com.evvozo.driftbottle.entity;

import java.io.Serializable;

public class Charm implements Serializable {

    private static final long serialVersionUID = 8412906672797157184L;

    // 魅力等级id
    public int charmId;
    // 魅力等级名称
    public String charmName;
    // 魅力值
    public int charm;
    // 需要收到礼物的个数
    public int needNum;
    // 钱
    public int money;
    // 可兑换礼物的个数
    public int canChangeNum;
    
    public int totalGiftNum;
}
