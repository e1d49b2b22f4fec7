/*
 * Describes a red packet bottle: its id, amount, total and remaining counts, text and send time.
 * Numbers other than the time are Strings, so this class does no arithmetic on them.
 */
package com.evvozo.driftbottle.model;

public class VoRedPacketBottleInfo {
    private String bottleId;	//String	是	漂流瓶Id
    private String money;	//	红包金额
    /**
     * totalNum and openNum are separate Strings; nothing here checks that the remaining count
     * stays within the total.
     */
    private String totalNum; //	红包总个数
    private String openNum;	//	剩余红包个数
    private String content;  //	String	是	祝福语
    /**
     * A primitive long, so an unset time reads as 0 rather than null.
     */
    private long createTime; //	Long	是	发送时间

    public String getBottleId() {
        return bottleId;
    }

    public void setBottleId(String bottleId) {
        this.bottleId = bottleId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getOpenNum() {
        return openNum;
    }

    public void setOpenNum(String openNum) {
        this.openNum = openNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
