/*
 * Chat conversation row stored through ORMLite, with the other party and the last message kept as
 * serialized blobs. msgToConversation builds one from a message by picking whichever side is not
 * the current user; one message type is sent to a fixed conversation id instead. Equality and
 * hashing use conId only, so a conversation and its updates count as the same entry in
 * collections. String constants give the column names for queries.
 */
package com.evvozo.driftbottle.entity;

import android.text.TextUtils;

import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.io.Serializable;
import java.util.Locale;

public class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;


    public static final int CON_TYPE_NOR = 0; // 普通

    public static final int CON_TYPE_SAY_HELLO = 1; // 打招呼

    public static final int STATE_NOR = 0; // 正常状态

    public static final int STATE_DEL = 1; // 删除状态

    /**
     * Resolves to "conversation", the lowercase class name under the default locale.
     */
    public static final String TABLE_NAME = Conversation.class.getSimpleName().toLowerCase(Locale.getDefault());

    /**
     * These constants equal the field names below, which ORMLite uses as column names by default.
     */
    public static final String LAST_MESSAGE = "lastMessage";

    public static final String BG_URL = "bgUrl";

    public static final String CON_ID = "conId";

    public static final String CON_TYPE = "conType";

    public static final String UPDATE_TIME = "updateTime";

    public static final String UN_READ_MSG_COUNT = "unReadMsgCount";

    public static final String STATE = "state";

    @DatabaseField(generatedId = true)
    public int _id;

    /** 会话ID，一般为对方用户ID */
    @DatabaseField
    public String conId;

    /** 会话对方的信息 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public User user;

    /** 最后一条消息 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public Msg lastMessage;

    /** 背景图地址 **/
    @DatabaseField
    public String bgUrl;

    /** 未读消息数 */
    @DatabaseField
    public int unReadMsgCount;

    /** 更新时间 */
    @DatabaseField
    public long updateTime;
    
    /***
     * 0正常， 1删除
     */
    @DatabaseField
    public int state;
    
    /**
     * Id of the logged-in user who owns this row, so several accounts on one device keep separate
     * lists.
     */
    @DatabaseField
    public String belongUserId;

    /**
     * 0：普通， 1：打招呼
     */
    @DatabaseField
    public int conType;
    
    public Conversation() {

    }

    public Conversation(String conId) {

        this.conId = conId;
    }

    /***
     * 消息转换为 会话
     * 
     * @param msg
     * @return
     */
    public static Conversation msgToConversation(Msg msg) {
        return msgToConversation(msg, true);
    }

    /**
     * 消息转换为 会话
     * 
     * @param msg
     * @param isKeepMsgType
     *            true：特定类型的消息使用固定的 conId；false：全部由Msg
     *            中MsgSend 与MsgReceiver 生成 conId
     * @return
     */
    public static Conversation msgToConversation(Msg msg, boolean isKeepMsgType) {
        Conversation conversation = null;
        User mySelf = UserManager.getInstance().getCurrentUser();
        // Returns null when no user is logged in, the message is null, or either side of the
        // message is missing.
        if (mySelf == null || msg == null) {
            return null;
        }
        User msgSender = msg.msgSender;
        User msgReceiver = msg.msgReceiver;
        if (msgSender == null || msgReceiver == null) {
            return null;
        }

        String mySelfId = mySelf.getUserId();
        boolean isReceiverMe = TextUtils.equals(msgReceiver.getUserId(), mySelfId);
        User tmpUser = isReceiverMe ? msgSender : msgReceiver;
        conversation = new Conversation();
        if (tmpUser != null) {
            conversation.user = tmpUser;
            conversation.conId = tmpUser.getUserId();
        }
      
        Msg.MsgContent msgContent = msg.msgContent;
        if (msgContent != null && isKeepMsgType) {
            switch (msgContent.msgType) {
                // When isKeepMsgType is true, a type 5006 message goes to one fixed conversation
                // id whoever sent it; with false, the peer's id is kept.
                case 5006: // 此类型消息归入固定会话
                    conversation.conId = "99999923";
                    break;
                default:
                    break;
            }
        }
        conversation.lastMessage = msg;
        // updateTime comes from TextManager.getServerTime, not from the message.
        conversation.updateTime = TextManager.getServerTime(); // 用自己的时间为准
        conversation.belongUserId = mySelfId;
        return conversation;
    }
    
    /**
     * Only conId takes part, matching equals below.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((conId == null) ? 0 : conId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Conversation other = (Conversation) obj;
        if (conId == null) {
            if (other.conId != null) return false;
        } else if (!conId.equals(other.conId)) return false;
        return true;
    }
    
    @Override
    public String toString() {
        return "Conversation{" + "_id=" + _id + ", conId='" + conId + '\'' + ", user=" + user + ", lastMessage="
                + lastMessage + ", unReadMsgCount=" + unReadMsgCount + ", updateTime=" + updateTime + ", state=" + state
                + ", belongUserId='" + belongUserId + '\'' + ", conType=" + conType + '}';
    }
    
    /**
     * 判断是否是从海滩过来漂流瓶聊天
     * @param con
     * @return
     */
    public static boolean isFromBeach(Conversation con) {
        // A null conversation counts as not from the beach; otherwise the answer depends only on
        // its last message.
        if (con == null) {
            return false;
        }
        
        return Msg.isFromBeach(con.lastMessage);
    }
}
