/*
 * End-to-end tests of three bottle kinds through the app's own screens. A red packet and a game
 * bottle are thrown from SelBottleTypeActivity, and a sign bottle from the sign-in prize. Another
 * user, made current by logIn or signUp, then fishes the bottle from the main screen's sea.
 * Balances are checked through queryShanbei or the users table of StubServers, and the asserts
 * imply that a new user starts with 100 scallops.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.entity.RedEnvelopeReceiver;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The red-envelope, game and sign bottles: thrown from their editors into the sea, fished there by another user. */
public class BottleTypesTest extends BottleJobTest {

    /**
     * A red packet of 100 scallops (the server's amounts) for two: taken from Alice as she throws it, Bob and Carol fish it
     * from the sea and get half each; Alice's My bottles counts them, her notices tell who got what.
     */
    @Test
    public void redEnvelopeBottleThrownIntoTheSeaPaysWhoOpensIt() throws Exception {
        // The user signed up last becomes the app's current user, so the second one throws and the
        // first one fishes.
        signUp("13800000091", "Bob", "pw123456");
        signUp("13800000092", "Alice", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_red_packet).performClick();
        Activity editor = next();
        // The editor marks the current-amount view with a tag, and the amount is chosen only after
        // that tag is set.
        waitUntil(() -> editor.findViewById(R.id.create_red_packet_curr_money_num).getTag() != null);
        waitUntil(() -> {
            // the amounts offered are the server's once it has answered: 100, 200, 500, 1000
            editor.findViewById(R.id.create_red_packet_sel_money_num_container).performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv)).getCount() == 4;
        });
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_lv)).performItemClick(null, 0, 0);
        // Row 0 of the dialog gave 100.
        assertEquals("100", ((TextView) editor.findViewById(R.id.create_red_packet_sel_money_num)).getText().toString());
        editor.findViewById(R.id.create_red_packet_send).performClick();
        // Sending without a person count shows this toast and leaves the editor open.
        assertEquals("红包人数不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.create_red_packet_person_num_limit_et)).setText("2");
        editor.findViewById(R.id.create_red_packet_send).performClick();
        waitUntil(editor::isFinishing);
        // The thrower's 100 is taken when the packet is thrown, which leaves 0.
        assertEquals(0, call(null, "queryShanbei").getInt("shanbei"));

        // Switches the app to the first user, who fishes the packet.
        logIn("13800000091", "pw123456");
        Activity fished = fishFromTheSea(FishingRedEnvolopeBottleActivity.class);
        fished.findViewById(R.id.fishing_bottle_open_red_packet).performClick();
        waitUntil(fished::isFinishing);
        Activity detail = Robolectric.buildActivity(RedPacketDetailActivity.class, started(RedPacketDetailActivity.class)).setup().get();
        ListView openers = ((PullToRefreshListView) detail.findViewById(R.id.red_packet_detail_lv)).getRefreshableView();
        // Rows start after the header views, so head is the position of the first opener.
        int head = openers.getHeaderViewsCount();
        waitUntil(() -> openers.getAdapter().getItem(head) != null);
        assertEquals("Bob", ((RedEnvelopeReceiver) openers.getAdapter().getItem(head)).getNickName());
        // 100 split between two openers gives 50 each.
        assertEquals(50, ((RedEnvelopeReceiver) openers.getAdapter().getItem(head)).moneryNum);
        // The opener started with 100 and now has 150.
        assertEquals(150, call(null, "queryShanbei").getInt("shanbei"));
        // The third user, signed up now, is current and fishes the second half of the packet.
        signUp("13800000090", "Carol", "pw123456");
        Activity second = fishFromTheSea(FishingRedEnvolopeBottleActivity.class);
        second.findViewById(R.id.fishing_bottle_open_red_packet).performClick();
        waitUntil(second::isFinishing);

        // Back to the thrower, to see how the two takings show on the thrower's side.
        logIn("13800000092", "pw123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyBottle(host);
        ListView mine = (ListView) next().findViewById(R.id.lv_talk).findViewById(android.R.id.list);
        // Waits for at least one row besides the headers and footers.
        waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > mine.getHeaderViewsCount() + mine.getFooterViewsCount());
        assertEquals("2人领取", MyBottleTest.text(MyBottleTest.row(mine, 0), R.id.tv_red_packet_num));
        Activity notices = Robolectric.buildActivity(RedPackNotifyActivity.class).setup().get();
        ListView told = ((PullToRefreshListView) notices.findViewById(R.id.red_packet_notify_lv)).getRefreshableView();
        // Exactly two notices, one for each opener.
        waitUntil(() -> told.getAdapter() != null && told.getAdapter().getCount() - told.getHeaderViewsCount() - told.getFooterViewsCount() == 2);
        assertEquals("我扔的100扇贝红包瓶", MyBottleTest.text(MyBottleTest.row(told, 0), R.id.listitem_comm_name));
        // Row 0 is the notice of the later opener.
        assertEquals("Carol抢到了50扇贝", MyBottleTest.text(MyBottleTest.row(told, 0), R.id.listitem_comm_content));
    }

    /** Carol opens the last of a packet Bob has fished: Bob is told it is all taken, and its detail shows who got it. */
    @Test
    public void redPacketTakenBeforeItIsOpenedLeadsToWhoGotIt() throws Exception {
        JSONObject alice = otherUser("13800000097", "Alice");
        JSONObject carol = otherUser("13800000098", "Carol");
        // Thrown straight at the server by another user, with the type and rule the test passes;
        // the app's user never sees the editor.
        String bottleId = call(alice, "throwBottle", "bottleType", "4012", "content", "quick", "rule", "100_1").getString("bottleId");
        // The fisher is signed up after the throw and is the app's current user.
        signUp("13800000099", "Bob", "pw123456");
        Activity fished = fishFromTheSea(FishingRedEnvolopeBottleActivity.class);
        // The other user opens the packet between the fishing and the tap, so the fisher's tap
        // finds it taken.
        call(carol, "openRedBottle", "bottleId", bottleId);
        fished.findViewById(R.id.fishing_bottle_open_red_packet).performClick();
        TextView content = (TextView) fished.findViewById(R.id.header_red_packet_content);
        waitUntil(() -> content.getText().toString().equals(fished.getString(R.string.red_packet_over)));
        assertEquals(View.GONE, fished.findViewById(R.id.fishing_bottle_open_red_packet).getVisibility());
        // The fisher's balance stays at the starting 100.
        assertEquals(100, call(null, "queryShanbei").getInt("shanbei"));
        fished.findViewById(R.id.header_red_packet_look).performClick();
        // The look button opens the detail of the same bottle, passed as its bottleInfo extra.
        assertEquals(bottleId, ((BottleInfo) started(RedPacketDetailActivity.class).getSerializableExtra("bottleInfo")).bottleId);
    }

    /** A game bottle thrown from the type choice floats in the sea with its stake; Bob fishes it, plays and loses it to Alice. */
    @Test
    public void gameBottleThrownIntoTheSeaIsPlayedByWhoFishesIt() throws Exception {
        User bob = signUp("13800000093", "Bob", "pw123456");
        User alice = signUp("13800000094", "Alice", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_game).performClick();
        Activity editor = next();
        // GuessingGameTest.play sets the thrower's rounds from "000" before sending.
        GuessingGameTest.play((LinearLayout) editor.findViewById(R.id.game_cq_tz_rounds), "000");
        editor.findViewById(R.id.game_cq_tz_send).performClick();
        waitUntil(editor::isFinishing);
        // The stake of 10 is taken from the thrower on sending.
        assertEquals(90, call(null, "queryShanbei").getInt("shanbei"));

        logIn("13800000093", "pw123456");
        Activity fished = fishFromTheSea(FishingGameBottleActivity.class);
        // The fished screen shows the stake.
        assertEquals("10扇贝", ((TextView) fished.findViewById(R.id.game_bottle_txt_money)).getText().toString());
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        // The sure button starts Game_Cq_Yz, which is opened here with the intent it was started
        // with.
        Activity game = Robolectric.buildActivity(Game_Cq_Yz.class, started(Game_Cq_Yz.class)).setup().get();
        GuessingGameTest.play((LinearLayout) game.findViewById(R.id.game_cq_rounds), "112");
        game.findViewById(R.id.game_cq_sure).performClick();
        TextView result = (TextView) game.findViewById(R.id.game_cq_result);
        waitUntil(() -> result.getText().length() > 0);
        // With "112" played against "000", the result text ends in the loss message.
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("你输了"));
        // The loss moves the stake: the fisher keeps 90 and the thrower ends at 110, both read
        // from the server's users table.
        assertEquals(90, servers.api.one("users", "userId", bob.getUserId()).getInt("shanbei"));
        assertEquals(110, servers.api.one("users", "userId", alice.getUserId()).getInt("shanbei"));
    }

    /** The sign bottle the day's prize opens: thrown, it is fished from the sea in its own screen, which leads to its answers. */
    @Test
    public void signBottleThrownIntoTheSeaIsFishedForAnswering() throws Exception {
        signUp("13800000095", "Bob", "pw123456");
        signUp("13800000096", "Alice", "pw123456");
        Recorder handler = new Recorder();
        DataService.querySignInData(new JSONObject(), context, handler);
        // 1008 is the message that querySignInData sends with its parsed model.
        QuerySignInDataModel data = (QuerySignInDataModel) handler.await(1008);
        Activity signIn = Robolectric.buildActivity(Activity.class).setup().get();
        // The first prize of the sign-in data opens the sign bottle editor from a bare host
        // activity.
        SkipManager.goEditSignBottle(data.getPrizeList().get(0), signIn);
        Activity editor = next();
        ((EditText) editor.findViewById(R.id.edit_bottle_input)).setText("signed in, hello sea");
        editor.findViewById(R.id.edit_bottle_send_tv).performClick();
        // The send is not awaited in the app, so the test polls the server until the bottle is
        // listed.
        waitFor(() -> call(null, "queryMyBottle").getJSONArray("bottleList").length() == 1);
        String bottleId = call(null, "queryMyBottle").getJSONArray("bottleList").getJSONObject(0).getString("bottleId");

        logIn("13800000095", "pw123456");
        Activity fished = fishFromTheSea(FishingSignBottleActivity.class);
        assertEquals("signed in, hello sea", ((TextView) fished.findViewById(R.id.pick_up_bottle_content_text)).getText().toString());
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        Intent answering = started(QuestionBottleActivity.class);
        // Answering goes to QuestionBottleActivity with the fished bottle's id.
        assertEquals(bottleId, answering.getStringExtra("bottleId"));
    }

}
