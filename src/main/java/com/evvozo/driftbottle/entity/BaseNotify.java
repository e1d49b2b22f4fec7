/*
 * Base notification parsed from JSON. It holds the sender, the message id and the creation time,
 * and compares instances by id only.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.model.User;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    public User notifierInfo;

    public String notifyId; // 通知的id
    
    public long notifyCreateTime; // 创建时间
    
    /**
     * Fills the given object in place and returns it, so a subclass instance can be passed in. The
     * sender is set only when a "userInfo" object exists; a missing "msgId" gives "" and a missing
     * "getTime" gives 0.
     */
    public static BaseNotify parse(BaseNotify obj, JSONObject json) {
        JSONObject jsonUserInfo = json.optJSONObject("userInfo"); // 发送者信息
        if (jsonUserInfo != null) {
            obj.notifierInfo = User.parse(jsonUserInfo); // 解析对象
        }
        obj.notifyId = json.optString("msgId");
        obj.notifyCreateTime = json.optLong("getTime"); // 创建时间
        return obj;
    }

    /**
     * Hash and equals use only notifyId, so notifications with the same id count as one in sets
     * and maps; two null ids are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((notifyId == null) ? 0 : notifyId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        BaseNotify other = (BaseNotify) obj;
        if (notifyId == null) {
            if (other.notifyId != null) return false;
        } else if (!notifyId.equals(other.notifyId)) return false;
        return true;
    }
    
}
