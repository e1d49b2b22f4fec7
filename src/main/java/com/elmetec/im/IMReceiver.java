/*
 * Receives XMPP stanzas through Smack's StanzaListener, keeps only Message packets addressed to
 * the current user, and routes each one by the msgType and subType values in its jabber:x:event
 * extension. Chat notices and pull-style push notices compare the server's receiptId with a
 * per-user stored maximum, fetch newer data through DataService when the client is behind, and
 * then send a receipt. Type 3 pushes trigger broadcasts, game-state queries or background work,
 * and send no receipt. queryTimeGameState hands its result to a main-looper Handler that picks
 * broadcasts by subtype and may call notification, which posts a system notification and can raise
 * a conversation's unread count on a worker thread.
 */
package com.elmetec.im;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user is cached when the listener is built; if it was null then, processPacket reads
 * it again for each packet until one is found.
 */
public class IMReceiver implements StanzaListener {
    private static final String tag = IMReceiver.class.getSimpleName();
    private Context context;
    private User mySelf;

    /**
     * 直推消息
     */
    private static final String IM_TYPE_PUSH_DIRECT = "2";
    /**
     * 消息推送
     */
    private static final String IM_TYPE_PUSH = "1";
    /**
     * 聊天信息
     */
    public static final String IM_TYPE_CHAT = "0";
    /**
     * 单条推送:subtype为事件类型，这种消息不需要客户端回执
     */
    public static final String IM_TYPE_PUSH_NO_GET = "3";

    public IMReceiver(Context context) {
        this.context = context;
        mySelf = UserManager.getInstance().getCurrentUser();
    }

    /**
     * 接收消息
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        LogUtil.i(tag, "消息========" + packet.toXML());
        // Only Message stanzas carry the body and extension read below, so anything else is logged
        // and dropped.
        if (!(packet instanceof Message)) {
            LogUtil.i(tag, "消息格式有误，非message类型========");
            return;
        }

        // Without a user the addressee check below cannot run, so the packet is dropped if the
        // second lookup also returns null.
        if (mySelf == null) {
            LogUtil.i(tag, " user为null,重新获取一次userinfo" + mySelf);
            mySelf = UserManager.getInstance().getCurrentUser();
            LogUtil.i(tag, " user信息重新获取结果" + mySelf);
            if (mySelf == null) {
                return;
            }
        }
        Message newMsg = (Message) packet;
        String toStr = newMsg.getTo();
        String mySelfId = mySelf.getUserId();
        // The recipient check is a substring match on the to-address, so a full JID that contains
        // the user id passes. An empty to-address is rejected.
        if (TextUtils.isEmpty(toStr) || !toStr.contains(mySelfId)) {
            LogUtil.i(tag, "该消息不知道发送给谁" + newMsg);
            return;
        }

        // The routing fields are child elements of an x element in the jabber:x:event namespace.
        // The cast assumes Smack parsed that element as a DefaultExtensionElement.
        DefaultExtensionElement extension = (DefaultExtensionElement) newMsg.getExtension("x",
                "jabber:x:event");
        if (extension == null) {
            LogUtil.i(tag, "协议有误===========" + extension);
            return;
        }
        String imTypeStr = extension.getValue("msgType");//消息类型
        LogUtil.i(tag, "消息类型=imTypeStr===" + imTypeStr);
        // Without a msgType there is no route, so the packet is neither handled nor acknowledged.
        if (TextUtils.isEmpty(imTypeStr)) {
            return;
        }
        String receiptIdStr = extension.getValue("receiptId");//数据更新迭代id
        String subTypeStr = extension.getValue("subType");
        String packetID = newMsg.getPacketID();
        LogUtil.i(tag, "消息类型=receiptIdStr===" + receiptIdStr + "====subTypeStr===="+subTypeStr);

        // A local id from TextManager.getMsgId replaces a missing packet id, so the receipts and
        // the 2003 broadcast below still carry an id.
        if (TextUtils.isEmpty(packetID)) {
            packetID = TextManager.getMsgId();
        }

        if (TextUtils.equals(IM_TYPE_CHAT, imTypeStr)) {//聊天消息
            // The stored maximum is kept per user under maxMsgId followed by the user id. A
            // receiptId above it means the server holds chat messages the client has not fetched.
            // Example: stored 120 and receiptId 125, so getMsg runs and then the receipt is sent.
            // With receiptId 120 only the receipt is sent. A non-numeric receiptId skips both.
            long currMaxMsgId = PreferencesManager.getLong(context, "maxMsgId" + mySelfId);
            if (TextManager.isIntStr(receiptIdStr)) {
                long receiptId = Long.parseLong(receiptIdStr);//服务器记录的当前最大的msgId
                LogUtil.i(tag, "消息类型=receiptId===" + receiptId + "========currMaxMsgId====" + currMaxMsgId);
                if (receiptId > currMaxMsgId) {
                    DataService.getMsg(context);
                }
                DataService.sendReceiptMsg(packetID, imTypeStr, subTypeStr, receiptIdStr);
            }
        }else if(TextUtils.equals(IM_TYPE_PUSH_NO_GET,imTypeStr)){//单推不需要回调消息
            // subType stays -1 when subTypeStr is missing or not numeric, and such packets are
            // dropped.
            int subType = -1;
            if (TextManager.isIntStr(subTypeStr)) {
                subType = Integer.parseInt(subTypeStr);
            }
            if (subType == -1) {
                return;
            }
            JSONObject contentJson = null;
            String bottleId = "";
            // When the body parses as JSON it supplies bottleId and playNum. A parse failure is
            // only printed, which leaves contentJson null and bottleId empty.
            String body=((Message)packet).getBody();
            if (!TextUtils.isEmpty(body)) {
                try {
                    contentJson = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (contentJson != null) {
                    bottleId = contentJson.optString("bottleId");
                }
            }
            switch (subType) {
                case 3001://需要从IM重新注册SIP
                    context.sendBroadcast(new Intent("com.normetix.service.SIP_REGISTER_ACC_FROM_IM"));
                    break;
                case 3002://游戏匹配相关推送，查询游戏瓶状态
                case 3003:
                case 3005:
                case 3006:
                    // These four subtypes share one server query. What happens next is chosen by
                    // subType inside the query's handler.
                    queryTimeGameState(bottleId, subType);
                    break;
                case 3004://定时游戏提醒
                    // bottleId is reassigned above, so it is copied into a final local that the
                    // anonymous Runnable can capture.
                    final String s=bottleId;
                    // The database lookup runs as a Th task, not on the listener's thread.
                    // queryPlayNumResult gets a main-looper Handler so that its reply is handled
                    // on the UI thread.
                    Th.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            Msg msg=DaoMsg.queryMsgByBottleId(s);
                            if (msg!=null){
                                Msg.MsgContent msgContent=msg.msgContent;
                                if (msgContent!=null){
                                    Game game=msgContent.game;
                                    if (game!=null){
                                        MyJSONObject param=new MyJSONObject();
                                        param.put("playNum",game.playNum);
                                        DataService.queryPlayNumResult(msg,param,context,new Handler(context.getMainLooper()));
                                        BroadcastUtil.bToFGIStartTop(msg, 3,context);
                                    }
                                }
                            }
                        }
                    });
                    break;
                case 3007://游戏提醒
                    // Without a parsed body there is no playNum, so nothing is sent.
                    if (contentJson!=null){
                        String playNum=contentJson.optString("playNum");
                        BroadcastUtil.bToFGIStartChat(playNum,context);
                    }
                    break;
            }
        } else{//消息推送
            // subType is parsed the same way as in the type 3 branch.
            int subType = -1;
            if (TextManager.isIntStr(subTypeStr)) {
                subType = Integer.parseInt(subTypeStr);
            }
            if (subType == -1) {
                return;
            }
            // Type 2, and type 1 with subtype 2000, follow the chat pattern but use a separate
            // maxPushId maximum and pull with getPush. A msgType other than 0, 1, 2 or 3 fails
            // both conditions here and is ignored.
            if (TextUtils.equals(IM_TYPE_PUSH_DIRECT, imTypeStr) ||
                    (TextUtils.equals(IM_TYPE_PUSH, imTypeStr) && subType == 2000)) {//需要拉取推送并回执的消息
                long currMaxMsgId = PreferencesManager.getLong(context, "maxPushId" + mySelfId);
                if (TextManager.isIntStr(receiptIdStr)) {
                    long receiptId = Long.parseLong(receiptIdStr);
                    if (receiptId > currMaxMsgId) {
                        DataService.getPush(context);
                    }
                    DataService.sendReceiptMsg(packetID, imTypeStr, subTypeStr, receiptIdStr);
                }
            } else if (TextUtils.equals(IM_TYPE_PUSH, imTypeStr)) {//其他推送
                // 2001 and 2002 refresh message states and acknowledge. 2003 builds a Msg that
                // holds only the packet id and broadcasts it to the chat screens with code 6. Any
                // other subtype does nothing.
                switch (subType) {
                    case 2001:
                    case 2002:
                        DataService.getMsgState(context);
                        DataService.sendReceiptMsg(packetID, imTypeStr, subTypeStr, receiptIdStr);
                        break;
                    case 2003:
                        final Msg msg = new Msg();
                        msg.msgId = packetID;
                        BroadcastUtil.bToChat(msg, 6, context);
                        BroadcastUtil.bToFGIStartChat(msg, 6, context);
                        break;
                }
            }
        }
    }

    /**
     * 查询游戏瓶状态，再根据subType发送广播和通知
     */
    private void queryTimeGameState(final String bottleId, final int subType) {
        MyJSONObject params = new MyJSONObject();
        params.put("bottleId", bottleId);
        params.put("bottleType", "4016");
        // The reply is handled on the main looper. Only what == 1000 is acted on, with msg.obj
        // cast to a Map that holds gameBottleInfo and, for non-beach bottles, chatMsg.
        DataService.queryTimeGameState(subType, params, context, new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (1000 == msg.what) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    LogUtil.e(tag, "map为==" + map);
                    if (map != null) {
                        GameBottleInfo bottleInfo = (GameBottleInfo) map.get("gameBottleInfo");
                        LogUtil.e(tag, "GameBottleInfo为==" + bottleInfo);
                        if (bottleInfo != null) {
                            Msg dzMsg = null;
                            // For beach bottles a Msg is built from the bottle info alone.
                            // Otherwise the chatMsg from the reply is used, and the same
                            // construction serves as a fallback when it is missing, so dzMsg is
                            // never null after this block.
                            if(bottleInfo.comeType == GameBottleInfo.COME_TYPE_BEACH) {
                                dzMsg = new Msg();
                                Msg.MsgContent msgContent = dzMsg.new MsgContent();
                                Game game = new Game();
                                msgContent.game = game;
                                dzMsg.msgContent = msgContent;
                                Msg.updateGameByGameBottleInfo(bottleInfo, game);
                            } else {
                                dzMsg = (Msg) map.get("chatMsg");
                                LogUtil.e(tag, "chatMsg为==" + dzMsg);
                            }
                            if (dzMsg == null) {
                                dzMsg = new Msg();
                                Msg.MsgContent msgContent = dzMsg.new MsgContent();
                                Game game = new Game();
                                msgContent.game = game;
                                dzMsg.msgContent = msgContent;
                                Msg.updateGameByGameBottleInfo(bottleInfo, game);
                            }
                            // 3002 also notifies the main screen with code 17 when
                            // GameFGIStartActivity is not active. 3002 and 3006 also call
                            // notification. Subtypes without a case here produce no output.
                            switch (subType) {
                                case 3002:
                                    MyApplication app = MyApplication.getApp();
                                    if (!app.isActivate(GameFGIStartActivity.class)) {
                                        BroadcastUtil.bToMain(bottleInfo, 17, context);
                                    }
                                    BroadcastUtil.bToFGIStartTop(dzMsg, 5, context);
                                    notification(bottleInfo, dzMsg, subType);
                                    break;
                                case 3003:
                                    BroadcastUtil.bToFGIStartTop(dzMsg, 5, context);
                                    break;
                                case 3006:
                                    BroadcastUtil.bToFGIStartTop(dzMsg, 5, context);
                                    notification(bottleInfo, dzMsg, subType);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 应用不在前台时发出游戏通知；继续挑战时更新会话未读数
     */
    private void notification(GameBottleInfo bottleInfo, Msg dzMsg, int subType) {
        // Both users are needed to work out who the other party is. If either is missing nothing
        // happens, including the unread update.
        User receiveUserInfo = bottleInfo.receiveUserInfo;
        User createUserInfo = bottleInfo.createUserInfo;
        if (receiveUserInfo == null || createUserInfo == null) {
            return;
        }
        final Resources rs = context.getResources();
        // The other party is the receiver when the current user created the game, and the creator
        // otherwise.
        User otherUser = TextUtils.equals(createUserInfo.userId, UserManager.getInstance().getCurrentUserId()) ? receiveUserInfo : createUserInfo;
        // The system notification is posted only when UIManager.isMyApp returns false. Its tap
        // intent goes to NotificationClickReceiver with the message, the bottle info and a branch
        // code that decides which screen opens.
        if (!UIManager.isMyApp()) {
            MyApplication app = MyApplication.getApp();
            // 点击通知后由NotificationClickReceiver处理跳转
            Intent broadcast = new Intent(context, NotificationClickReceiver.class);
            broadcast.putExtra(NotificationClickReceiver.PARAMS1, dzMsg);
            broadcast.putExtra(NotificationClickReceiver.PARAMS2, bottleInfo);
            StringBuffer sb = null;
            // 3006 uses the nickname followed by the notification_fgi12 text and the
            // continue-challenge branch. Other subtypes, which here means 3002, format
            // notification_fgi11 with the nickname and use the accept-challenge branch.
            if (subType == 3006) {
                sb = new StringBuffer(otherUser.nickName);
                sb.append(rs.getString(R.string.notification_fgi12));
                broadcast.putExtra("broadcast_extra_branch", NotificationClickReceiver.BROADCAST_PUSH_TYPE_FGI_GO_ON_CHALLENGE);
            } else {
                broadcast.putExtra("broadcast_extra_branch", NotificationClickReceiver.BROADCAST_PUSH_TYPE_ACCEPT_CHALLENGE);
                sb = new StringBuffer(String.format(rs.getString(R.string.notification_fgi11), otherUser
                        .nickName));
            }
            UIManager.notification2(context, sb.toString(), rs.getString(R.string.app_name),
                    sb.toString(), 1, broadcast);
        }
        // For 3006 the unread count is updated on a worker thread whatever the isMyApp result was.
        if (subType == 3006) {
            final User user = otherUser;
            Th.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    // 如果不是正在和那个人聊天，就把未读数+1
                    MyApplication app = MyApplication.getApp();
                    if (!app.isReceiver(user.userId)) {
                        // Only an existing conversation with that user is updated, and no row is
                        // created. The count is written to the database first, then the
                        // conversation list and the main screen's total are refreshed by
                        // broadcast.
                        Conversation con = DaoConversation.queryConversation(user.userId, 0);
                        if(con != null) {
                            con.unReadMsgCount += 1;// 数据库里+1
                            DaoConversation.updateUnReadMsgCount(con);
                            BroadcastUtil.bToConversation(con, app, 1);// 更新最近会话列表
                            BroadcastUtil.bToMain(context, 7);// 主界面通知总和更新
                        }
                    }
                }
            });
        }
    }
}
