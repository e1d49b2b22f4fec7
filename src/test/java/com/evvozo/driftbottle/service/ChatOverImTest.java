/*
 * Checks both directions of chat between the app's IMService and a second user who talks to the
 * servers directly. Both users are registered through the API with getCaptcha then newReg. Alice
 * is logged into the app and its IM session, and Bob gets his own XMPP connection from phone().
 * Alice's message leaves through IMService.sendMessage and is confirmed by Bob's getMsg after his
 * listener sees a receiptId. Bob's reply is a raw chat stanza with an event extension; the test
 * idles the main looper until DaoMsg holds it under Bob's conversation, and stop() closes Bob's
 * connection.
 */
package com.evvozo.driftbottle.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.TextManager;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.AppTest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Chat over IM: the app's IMService sends to another user, and what another user sends reaches the app. */
public class ChatOverImTest extends AppTest {

    /**
     * Alice's address in the stanza Bob sends is her userId at this domain.
     */
    static final String DOMAIN = "chat.driftbottle.example";
    XMPPTCPConnection bob;

    /** A user registered straight at the server (the other phone): its userInfo, with its auth. */
    JSONObject register(String phone, String name) throws Exception {
        // anon is copied through toString for each request, because put changes the object;
        // without the copy the second request would carry the first one's fields.
        JSONObject anon = new JSONObject().put("myId", "0000000000");
        String sent = servers.api.call("getCaptcha", new JSONObject(anon.toString()).put("userName", phone)).getString("msg");
        // The regex keeps the first run of four digits in the captcha message: "code 1234 sent"
        // becomes "1234".
        return servers.api.call("newReg", new JSONObject(anon.toString()).put("userName", phone).put("nickName", name)
                .put("pwd", MoMaUtil.md5("pw")).put("captcha", sent.replaceAll("\\D*(\\d{4}).*", "$1"))).getJSONObject("userInfo");
    }

    @After
    public void stop() {
        // Null when the test failed before Bob connected.
        if (bob != null) {
            bob.disconnect();
        }
    }

    @Test
    public void messagesReachTheOtherUser() throws Exception {
        // Alice's returned userInfo goes unused; her User comes from logIn below.
        register("13900000001", "Alice");
        JSONObject bobInfo = register("13900000002", "Bob");
        String bobId = bobInfo.getString("userId");

        User alice = logIn("13900000001", "pw");
        IMService im = imLoggedIn();

        bob = phone(bobId, bobInfo.getString("auth"), "phone");
        // Smack calls async listeners on its own threads while the test thread reads the list,
        // hence a copy-on-write list.
        List<Message> toBob = new CopyOnWriteArrayList<>();
        bob.addAsyncStanzaListener(s -> toBob.add((Message) s), new StanzaTypeFilter(Message.class));

        // Alice (the app) to Bob: the server keeps it and tells Bob, who fetches it
        Msg msg = new Msg();
        // MsgContent is an inner class, so it is created through msg.
        Msg.MsgContent content = msg.new MsgContent();
        content.msgType = 5003;
        content.text = "hello bob";
        msg.msgContent = content;
        // The message and its content carry the same msgType, 5003, the value Bob's reply uses
        // too.
        msg.msgType = 5003;
        msg.msgId = TextManager.getCid(alice.getUserId());
        msg.createTime = System.currentTimeMillis();
        msg.msgSender = alice;
        msg.msgReceiver = new User(bobId);
        im.sendMessage(msg);
        // Polls up to 200 times 50 ms, about 10 s, for a stanza whose XML holds a receiptId; a
        // timeout is not failed here but by the getMsg check below.
        for (int i = 0; i < 200 && toBob.stream().noneMatch(m -> m.toXML().toString().contains("<receiptId>")); i++) {
            Thread.sleep(50);
        }
        // Bob fetches with his own userId and auth, as the other phone would.
        JSONObject fetched = servers.api.call("getMsg", new JSONObject().put("myId", bobId)
                .put("auth", bobInfo.getString("auth")).put("msgId", 0));
        // The whole response is the failure message, so a miss shows what came back.
        assertTrue(fetched.toString(), fetched.getJSONArray("list").getJSONObject(0).getString("json").contains("hello bob"));

        // Bob to Alice: the app hears of it over IM, fetches it and keeps it in its conversation with Bob
        Message toAlice = new Message(alice.getUserId() + "@" + DOMAIN, Message.Type.chat);
        // Stanza id and msgId in the body are the same "bob_1".
        toAlice.setStanzaId("bob_1");
        toAlice.setBody(new JSONObject().put("msgId", "bob_1").put("msgType", 5003).put("createTime", System.currentTimeMillis())
                .put("msgContent", new JSONObject().put("msgType", 5003).put("text", "hi alice"))
                .put("msgSender", new JSONObject().put("userId", bobId).put("nickName", "Bob"))
                .put("msgReceiver", new JSONObject().put("userId", alice.getUserId())).toString());
        // The jabber:x:event extension carries msgType "0" and, as subType, the same 5003 as the
        // body.
        DefaultExtensionElement event = new DefaultExtensionElement("x", "jabber:x:event");
        event.setValue("msgType", "0");
        event.setValue("subType", "5003");
        toAlice.addExtension(event);
        bob.sendStanza(toAlice);
        boolean kept = false;
        // Up to 300 rounds of 50 ms, about 15 s; each round idles the main looper so work posted
        // to it runs before the database is read.
        for (int i = 0; i < 300 && !kept; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Msg m : DaoMsg.queryAll()) {
                // |= keeps the flag true once a match is seen; the null check skips stored
                // messages without content.
                kept |= bobId.equals(m.conId) && m.msgContent != null && "hi alice".equals(m.msgContent.text);
            }
        }
        assertTrue("Bob's message is in Alice's conversation with Bob", kept);
    }
}
