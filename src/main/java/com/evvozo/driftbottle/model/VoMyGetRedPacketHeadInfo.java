/*
 * Carries a head image URL, a total money amount and a count for packets received, all as Strings,
 * with plain accessors.
 */
package com.evvozo.driftbottle.model;

public class VoMyGetRedPacketHeadInfo {
    private String headImg;//	String	是	头像url

    /**
     * Both the amount and the count are Strings, so any sum, comparison or formatting must be done
     * by the caller after parsing.
     */
    private String totalMoney;// String	是	我收到的红包总额

    private String redBottleNum;//String	是	成功领取的红包数量

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getRedBottleNum() {
        return redBottleNum;
    }

    public void setRedBottleNum(String redBottleNum) {
        this.redBottleNum = redBottleNum;
    }
}
