/*
 * Follows a red packet between two users. Alice sends one from the send screen and Bob opens it;
 * it then shows in his received list, and his open notice reaches Alice's chat. A second test
 * checks the sender's list and the detail screen. Users switch through logIn, and after each move
 * the scallop balances are read from the server with the stored auth. Screens are built from the
 * intents that SkipManager or a click starts, captured by nextStarted.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.RedEnvelopeReceiver;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Red packets in chat: Alice sends Bob one, Bob opens it and finds it among the packets he got; its notice comes to Alice. */
public class RedPacketTest extends AppTest {

    /** The logged-in user's scallops, as the server keeps them. */
    int shanbei(String userId) throws Exception {
        // Sends the auth saved in preferences, so the reply belongs to whoever logged in last,
        // while userId only fills myId.
        return servers.api.call("queryShanbei", new JSONObject().put("myId", userId)
                .put("auth", PreferencesManager.getString(context, "auth"))).optInt("shanbei");
    }

    @Test
    public void aliceSendsBobOpensAndSeesItInHisList() throws Exception {
        User bob = signUp("13900000021", "Bob", "pw");
        // Alice is signed up second, and hers is the session that sends the packet.
        User alice = signUp("13900000022", "Alice", "pw");

        // Alice, in her chat with Bob, sends a packet of 30 scallops (Chat2Activity starts it for result 45)
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goSendPacket(bob.getUserId(), chat);
        Intent sendIntent = nextStarted();
        SendPacketActivity send = Robolectric.buildActivity(SendPacketActivity.class, sendIntent).setup().get();
        // The wait ends once the current-money view carries a tag.
        waitUntil(() -> send.findViewById(R.id.create_red_packet_curr_money_num).getTag() != null);
        ((EditText) send.findViewById(R.id.create_red_packet_person_num_limit_et)).setText("30");
        ((EditText) send.findViewById(R.id.create_red_packet_extra_et)).setText("恭喜发财");
        View sendButton = send.findViewById(R.id.create_red_packet_send);
        sendButton.performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the loading notice, which the send posts at once
        // Only one main-looper task has run, so the button is checked before the send completes.
        assertFalse("Send stays off while the packet is on its way", sendButton.isEnabled());
        waitUntil(send::isFinishing);
        ShadowActivity shadowSend = shadowOf(send);
        assertEquals(45, shadowSend.getResultCode());
        // param1 of the result carries the new bottle id, which Bob uses below to query the
        // packet. param2 must echo the greeting.
        String bottleId = shadowSend.getResultIntent().getStringExtra("param1");
        assertEquals("恭喜发财", shadowSend.getResultIntent().getStringExtra("param2"));
        assertEquals(70, shanbei(alice.getUserId()));

        // Bob taps the packet in his chat (ChatAdapter asks queryMsgRed), and opens it
        logIn("13900000021", "pw");
        imLoggedIn();
        Recorder handler = new Recorder();
        DataService.queryMsgRed(new JSONObject().put("userId", bob.getUserId()).put("bottleId", bottleId), true, context, handler);
        // await(1002) yields the reply as a Map. It holds msgRedState, which must be 0 before Bob
        // opens the packet, and the BottleInfo the open screen is started with.
        Map<?, ?> red = (Map<?, ?>) handler.await(1002);
        assertEquals(0, red.get("msgRedState"));
        Activity bobChat = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goFishingRedPacketBottleActivity((BottleInfo) red.get("bottleInfo"), bobChat);
        FishingRedEnvolopeBottleActivity open = Robolectric.buildActivity(FishingRedEnvolopeBottleActivity.class,
                nextStarted()).setup().get();
        open.findViewById(R.id.fishing_bottle_open_red_packet).performClick();
        // Opening finishes the screen and starts RedPacketDetailActivity. Bob's balance rises by
        // the 30 sent, from 100 to 130.
        waitUntil(open::isFinishing);
        Intent detail = nextStarted();
        assertEquals(RedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(130, shanbei(bob.getUserId()));
        // his app tells Alice he opened it (5013)
        waitUntil(() -> servers.api.all("msgs", "senderId", bob.getUserId()).stream().anyMatch(m -> m.optString("json").contains("Bob领取了你的红包")));

        // the packets he got: this one, from Alice
        RedPackCheckListActivity checkList = Robolectric.buildActivity(RedPackCheckListActivity.class).setup().get();
        checkList.findViewById(R.id.tv_my_get_red_pack).performClick();
        RedPackMyGetActivity got = Robolectric.buildActivity(RedPackMyGetActivity.class,
                nextStarted()).setup().get();
        ListView list = ((PullToRefreshListView) got.findViewById(R.id.red_packet_my_get_lv)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Rows are counted net of header and footer views, so exactly one packet must be listed,
        // and the screen's head shows its 30.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("30扇贝", ((TextView) got.findViewById(R.id.tv_red_packet_head_money)).getText().toString());

        // Alice, back in the app, finds the red packets' notices on her messages tab, and in her chat with Bob one line: he opened it
        im.logout2();
        logIn("13900000022", "pw");
        conversationOnTheMessagesTab("99999915");
        // The chat is opened only once the local database holds messages from Bob, so its history
        // has the notice row.
        waitUntil(() -> !DaoMsg.queryAll(bob.getUserId(), 0).isEmpty());
        ListView history = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 1, context)).setup().get().findViewById(R.id.chat_lv);
        waitUntil(() -> history.getAdapter().getCount() > 0);
        // The history must hold exactly one row: the open notice, shown in listitem_gamenotify_my.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("Bob领取了你的红包", MyBottleTest.text(MyBottleTest.row(history, 0), R.id.listitem_gamenotify_my));
    }
    @Test
    public void theSenderSeesWhoOpenedHerPacket() throws Exception {
        User bob = signUp("13900000023", "Bob", "pw");
        User alice = signUp("13900000024", "Alice", "pw");
        // The packet is made through the server API with the auth stored after Alice's sign-up,
        // skipping the send screen. Its money of 20 is the figure checked on the detail screen at
        // the end.
        String bottleId = servers.api.call("addMsgRed", new JSONObject().put("myId", alice.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth")).put("receiverId", bob.getUserId()).put("money", 20)).getString("bottleId");
        logIn("13900000023", "pw");
        // After logIn as Bob, the stored auth is his, so the open call acts as him.
        servers.api.call("openRedBottle", new JSONObject().put("myId", bob.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth")).put("bottleId", bottleId));
        // Bob has sent none: he pulls up his sent packets before their first answer, and nothing more is asked
        PullToRefreshListView none = Robolectric.buildActivity(RedPackMySendActivity.class).setup().get().findViewById(R.id.red_packet_my_send_lv);
        // The refresh listener is private in PullToRefreshBase, so it is fetched by reflection and
        // its pull-up handler is called directly, as a user's pull would.
        java.lang.reflect.Field pulled = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        pulled.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) pulled.get(none)).onPullUpToRefresh(none);
        requestsAnswered();
        logIn("13900000024", "pw");

        // her sent packets, then the one she taps: Bob opened it and got 20
        RedPackMySendActivity sent = Robolectric.buildActivity(RedPackMySendActivity.class).setup().get();
        ListView sentList = ((PullToRefreshListView) sent.findViewById(R.id.red_packet_my_send_lv)).getRefreshableView();
        int head = sentList.getHeaderViewsCount();
        // getItem at the header count is the first sent packet. The wait holds until the adapter
        // has it, and that row is clicked with a null view.
        waitUntil(() -> sentList.getAdapter().getItem(head) != null);
        sentList.performItemClick(null, head, head);
        RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class,
                nextStarted()).setup().get();
        ListView openers = ((PullToRefreshListView) detail.findViewById(R.id.red_packet_detail_lv)).getRefreshableView();
        int detailHead = openers.getHeaderViewsCount();
        waitUntil(() -> openers.getAdapter().getItem(detailHead) != null);
        // moneryNum, read as it stands, must equal the 20 given to addMsgRed, and the opener's
        // nickname must be Bob.
        RedEnvelopeReceiver opener = (RedEnvelopeReceiver) openers.getAdapter().getItem(detailHead);
        assertEquals("Bob", opener.getNickName());
        assertEquals(20, opener.moneryNum);
    }
}
