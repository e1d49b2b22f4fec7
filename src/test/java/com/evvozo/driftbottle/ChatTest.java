/*
 * Checks that chat messages travel between two users: typed text, an album picture, and a message
 * that arrives while another app is in front and so raises a notification. Each test signs up Bob
 * and then Alice, keeps Bob's auth token from before Alice's sign-up, and logs Alice into IM.
 * Bob's side is either the server's getMsg call or a raw XMPP connection from phone(...), and that
 * connection is always disconnected in finally. Stanzas from the listener are collected in a
 * CopyOnWriteArrayList because Smack delivers them on its own thread while the test polls from
 * another.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.stubserver.StubServers;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Chat: Alice writes to Bob in the chat screen, and the text reaches Bob. */
public class ChatTest extends AppTest {

    @Test
    public void textTypedInTheChatReachesTheOtherUser() throws Exception {
        User bob = signUp("13900000031", "Bob", "pw");
        // Read before Alice's sign-up overwrites the stored token.
        String bobAuth = PreferencesManager.getString(context, "auth");
        signUp("13900000032", "Alice", "pw");
        imLoggedIn();

        // Bob connects as his own user with the resource "phone", separately from the app, which
        // stays logged in as Alice.
        XMPPTCPConnection bobPhone = phone(bob.getUserId(), bobAuth, "phone");
        List<Message> toBob = new CopyOnWriteArrayList<>();
        // Only Message stanzas are collected; the list is checked for any arrival, not for its
        // content.
        bobPhone.addAsyncStanzaListener(s -> toBob.add((Message) s), new StanzaTypeFilter(Message.class));
        try {
            // Alice opens the chat from her friends list (FriendFragment's branch), types and sends
            Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class,
                    SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 3, context)).setup().get();
            assertFalse(chat.findViewById(R.id.btn_send).isEnabled()); // nothing typed: a tap sends nothing
            ((android.widget.EditText) chat.findViewById(R.id.chat_input_content_et)).setText("hello bob");
            // Clicking works here because the text set just above enables the send button.
            chat.findViewById(R.id.btn_send).performClick();

            // Bob hears of a message, and fetches it from the server
            waitUntil(() -> !toBob.isEmpty());
            JSONObject fetched = servers.api.call("getMsg", new JSONObject().put("myId", bob.getUserId())
                    .put("auth", bobAuth).put("msgId", 0));
            // The fetched "json" string must contain the typed text.
            assertTrue(fetched.toString(), fetched.getJSONArray("list").getJSONObject(0).getString("json").contains("hello bob"));

            // back in the chat later, Alice finds it in the history
            Chat2Activity again = Robolectric.buildActivity(Chat2Activity.class,
                    SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 1, context)).setup().get();
            android.widget.ListView history = again.findViewById(R.id.chat_lv);
            // The history loads asynchronously and must hold exactly one row, the message just
            // sent.
            waitUntil(() -> history.getAdapter().getCount() == 1);
            assertEquals("hello bob", ((Msg) history.getAdapter().getItem(0)).msgContent.text);
        } finally {
            // Disconnecting runs even when an assertion fails, so Bob's connection never outlives
            // the test.
            bobPhone.disconnect();
        }
    }
    @Test
    public void aPictureFromTheAlbumIsUploadedAndSent() throws Exception {
        User bob = signUp("13900000033", "Bob", "pw");
        String bobAuth = PreferencesManager.getString(context, "auth");
        signUp("13900000034", "Alice", "pw");
        imLoggedIn();
        File png = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Alice picks a picture from the album in her chat with Bob (the album answers request 2)
        Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 3, context)).setup().get();
        // Calling onActivityResult directly skips the album screen; the data URI points at the
        // temp PNG.
        chat.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // the picture is on the server, and Bob's message points at it
        JSONObject[] got = new JSONObject[1];
        waitUntil(() -> {
            try {
                got[0] = servers.api.call("getMsg", new JSONObject().put("myId", bob.getUserId()).put("auth", bobAuth).put("msgId", 0));
                return got[0].getJSONArray("list").length() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The message's "json" is a JSON string, parsed again to reach msgContent.
        JSONObject content = new JSONObject(got[0].getJSONArray("list").getJSONObject(0).getString("json")).getJSONObject("msgContent");
        assertEquals(5001, content.getInt("msgType"));
        String url = content.getJSONObject("pic").getString("picUrl");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // Reading one byte from the picture URL shows the upload was stored and is served.
            assertTrue(url, in.read() >= 0);
        }
    }
    @Test
    public void aMessageWhileTheAppIsAwayIsNotified() throws Exception {
        User bob = signUp("13900000035", "Bob", "pw");
        String bobAuth = PreferencesManager.getString(context, "auth");
        User alice = signUp("13900000036", "Alice", "pw");
        // another app is in the foreground (UIManager.isMyApp reads the top task)
        inFront(new ComponentName("com.example.launcher", "com.example.launcher.Home"));
        // IM login comes after inFront, so the app already sees itself as out of the foreground
        // when messages arrive.
        imLoggedIn();
        // the welcome notice pushed at sign-up comes first: it takes the app's one notification, which Bob's would replace
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls the notification manager's shadow until the welcome ticker appears; only after
        // that is Bob's message sent.
        waitUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> String.valueOf(n.tickerText).startsWith("欢迎")));

        XMPPTCPConnection bobPhone = phone(bob.getUserId(), bobAuth, "phone");
        try {
            // Alice's IM address is her user id at the stub IM domain.
            Message toAlice = new Message(alice.getUserId() + "@" + StubServers.IM_DOMAIN, Message.Type.chat);
            // The stanza id and the body's msgId are the same value.
            toAlice.setStanzaId("bob_9");
            // The body is a JSON message with msgContent, msgSender and msgReceiver, the fields
            // this app's messages carry.
            toAlice.setBody(new JSONObject().put("msgId", "bob_9").put("msgType", 5003).put("createTime", System.currentTimeMillis())
                    .put("msgContent", new JSONObject().put("msgType", 5003).put("text", "are you there"))
                    .put("msgSender", new JSONObject().put("userId", bob.getUserId()).put("nickName", "Bob"))
                    .put("msgReceiver", new JSONObject().put("userId", alice.getUserId())).toString());
            // The jabber:x:event extension carries msgType "0" and a subType equal to the body's
            // message type.
            DefaultExtensionElement event = new DefaultExtensionElement("x", "jabber:x:event");
            event.setValue("msgType", "0");
            event.setValue("subType", "5003");
            toAlice.addExtension(event);
            bobPhone.sendStanza(toAlice);

            // The notification's ticker has to start with the sender's nickname, Bob.
            waitUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> String.valueOf(n.tickerText).startsWith("Bob")));
        } finally {
            bobPhone.disconnect();
        }
    }
}
