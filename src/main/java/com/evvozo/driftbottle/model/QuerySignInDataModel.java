/*
 * Response holder for sign-in data: a list of PrizeMolel entries and one SignLogInfoModel. Both
 * nested classes are inner (non-static) classes, so each instance is tied to an enclosing
 * QuerySignInDataModel and must be created through one, as in outer.new PrizeMolel(). Only
 * getTimes alters what it returns; every other accessor stores or returns the value as given.
 */
package com.evvozo.driftbottle.model;

import java.io.Serializable;
import java.util.List;

/**
 * 查询签到的数据model
 */
public class QuerySignInDataModel extends NetBaseModel implements Serializable{

    private static final long serialVersionUID = -1066682865755474066L;

    private List<PrizeMolel> prizeList;

    private SignLogInfoModel signLogInfo;

    public List<PrizeMolel> getPrizeList() {
        return prizeList;
    }

    public void setPrizeList(List<PrizeMolel> prizeList) {
        this.prizeList = prizeList;
    }

    public SignLogInfoModel getSignLogInfo() {
        return signLogInfo;
    }

    public void setSignLogInfo(SignLogInfoModel signLogInfo) {
        this.signLogInfo = signLogInfo;
    }

    public class PrizeMolel implements Serializable{

        /**
         * These int constants sit beside a String type field, so a caller has to convert one side
         * before comparing them; nothing in this class does that conversion.
         */
        public static final int TYPE_VIP = 0x02;
        public static final int TYPE_FAIL = 0x04;

        private static final long serialVersionUID = -9068317543055303253L;

        private String prizeId;
        private String name;
        private String picUrl;
        private String type;

        public String getPrizeId() {
            return prizeId;
        }
        public void setPrizeId(String prizeId) {
            this.prizeId = prizeId;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getPicUrl() {
            return picUrl;
        }
        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
    }

    public class SignLogInfoModel implements Serializable {

        private static final long serialVersionUID = 6821332201907261642L;

        private int times;
        /**
         * Boxed, so it is null until set; unboxing the result of getSignTime into a long would
         * then throw NullPointerException.
         */
        private Long signTime;

        public Long getSignTime() {
            return signTime;
        }

        public void setSignTime(Long signTime) {
            this.signTime = signTime;
        }

        /**
         * 负数按0处理
         */
        public int getTimes() {
            // The clamp applies only on read: after setTimes(-3) the field still holds -3 and this
            // returns 0, while after setTimes(5) it returns 5.
            return times < 0 ? 0 : times;
        }

        public void setTimes(int times) {
            this.times = times;
        }
    }
}
