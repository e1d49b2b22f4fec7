/*
 * Builds a red-packet receiver, a User subclass that adds the amount received, the time it was
 * opened and a string id, from one JSON object.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 红包领取者
 */
public class RedEnvelopeReceiver extends User implements Serializable {

    private static final long serialVersionUID = 1L;
    public int moneryNum;
    public long createTime;
    private String id;

    /**
     * The common user fields come from User.parse and pass through setUserInfo, with the new
     * receiver as its argument. Keys missing from the object fall back to org.json defaults: 0 for
     * "money" and "openTime", and "" for "id".
     */
    public static RedEnvelopeReceiver parse(JSONObject userObj) {

        RedEnvelopeReceiver redEnvelopeReceiver = new RedEnvelopeReceiver();

        User user = User.parse(userObj);
        user.setUserInfo(redEnvelopeReceiver);

        redEnvelopeReceiver.moneryNum = userObj.optInt("money");

        redEnvelopeReceiver.createTime = userObj.optLong("openTime");

        redEnvelopeReceiver.setId(userObj.optString("id"));

        return redEnvelopeReceiver;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
