/*
 * Describes one received red packet entry: the bottle it came from, when it was taken, the amount,
 * and the sender's details in a nested class. The bottle and user parts are separate objects, and
 * an item with either one unset simply returns null for it.
 */
package com.evvozo.driftbottle.model;

public class VoMyGetRedPacketListItem {
    private VoRedPacketBottleInfo bottleInfo;//	Object	是	漂流瓶Info
    /**
     * A primitive long, so an unset time reads as 0; its getter is named getGetTime because the
     * field itself is called getTime.
     */
    private long getTime;//	Long	是	领取时间
    /**
     * Kept as a String, so callers must parse it before doing arithmetic.
     */
    private String money;//String	是	领取的金额
    private MyGetRedPacketListItemUserInfo userInfo;//	Object	是	用户信息
    /**
     * An int with no meaning assigned in this class; it defaults to 0.
     */
    private int flagId;
    public int getFlagId() {
        return flagId;
    }

    public void setFlagId(int flagId) {
        this.flagId = flagId;
    }

    public VoRedPacketBottleInfo getBottleInfo() {
        return bottleInfo;
    }

    public void setBottleInfo(VoRedPacketBottleInfo bottleInfo) {
        this.bottleInfo = bottleInfo;
    }

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public MyGetRedPacketListItemUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MyGetRedPacketListItemUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing VoMyGetRedPacketListItem, as in
     * outer.new MyGetRedPacketListItemUserInfo().
     */
    public class MyGetRedPacketListItemUserInfo {
        private String nickName;//String	是	昵称
        private String userId;//	String	是	发布用户Id
        private String headImg;//	String	是	用户头像

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }
    }

}
