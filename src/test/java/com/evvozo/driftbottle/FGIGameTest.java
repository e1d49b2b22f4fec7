/*
 * Plays the finger game end to end against the fake server under Robolectric. One user throws a
 * staked game bottle from the edit screen, another fishes it through fishFromTheSea, and both
 * hands are played on GameFGIStartActivity, whose delayed steps are driven by playOn moving the
 * main looper's clock. The tests then check the scallops moved between the two accounts, the
 * record screen, the challenge screen the thrower is shown when the game is taken up, and that a
 * stake the user cannot cover stakes nothing and offers RechargeActivity. Users are switched with
 * signUp and logIn, so each step acts as whoever logged in last.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Games: the timed finger game, thrown into the sea, fished, played from both sides, and its record. */
public class FGIGameTest extends BottleJobTest {

    /** Runs the main looper, its clock moving on (the screen's animations and delayed messages), until the condition holds. */
    static void playOn(BooleanSupplier condition) throws InterruptedException {
        waitUntil(() -> {
            // Each poll idles the main looper for 100 ms of virtual time; messages posted with a
            // delay run only as that clock moves on, so a plain wait would not advance the game
            // screen.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void throwFishPlayAndRecord() throws Exception {
        User ann = signUp("13900000032", "Ann", "pw");

        // Ann throws a finger game with a stake of 50, picks stone and leaves while it floats
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // goEditFGIBottle is started from a bare host activity, and the screen it starts is then
        // picked up with next().
        SkipManager.goEditFGIBottle(host);
        Activity edit = next();
        // Confirms the stake as proposed; the balance check further on shows it is 50.
        edit.findViewById(R.id.fg_bottle_sel_money_ok).performClick();
        GameFGIStartActivity annGame = (GameFGIStartActivity) next();
        annGame.findViewById(R.id.fgi_left_finger).performClick();
        annGame.findViewById(R.id.fgi_bt_start_game).performClick();
        // The wait ends once the right portrait is shown reading her own hand (石头) and the three
        // finger buttons are hidden, which means the throw has played out on screen.
        playOn(() -> annGame.findViewById(R.id.fgi_right_portrait_text).isShown()
                && "石头".equals(((TextView) annGame.findViewById(R.id.fgi_right_portrait_text)).getText().toString())
                && !annGame.findViewById(R.id.fgi_three_bt_root).isShown());
        annGame.findViewById(R.id.finger_closed).performClick();
        // The close button asks for confirmation first; dialog_sure confirms it, and the activity
        // finishes with the bottle still floating.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertTrue(annGame.isFinishing());
        // 50 left after the 50 stake is taken, from a starting balance of 100.
        assertEquals(50, servers.api.one("users", "userId", ann.getUserId()).optInt("shanbei"));

        // Bob fishes it from the sea, accepts and plays scissors: he loses
        User bob = signUp("13900000031", "Bob", "pw");
        Activity fished = fishFromTheSea(FishingFGIBottleActivity.class);
        // The fished screen shows the stake followed by the scallop unit, here 50 and 扇贝.
        assertEquals("50扇贝", ((TextView) fished.findViewById(R.id.game_bottle_txt_money)).getText().toString());
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        GameFGIStartActivity bobGame = (GameFGIStartActivity) next();
        // Bob's screen opens already telling him the other side has played, before he picks a
        // hand.
        assertEquals("对方已出拳", ((TextView) bobGame.findViewById(R.id.fgi_left_portrait_text)).getText().toString());
        // he plays once the screen's first look at the game is answered (one sent before his hand and answered after it
        // shows the game as before it)
        requestsAnswered();
        bobGame.findViewById(R.id.fgi_middle_finger).performClick();
        bobGame.findViewById(R.id.fgi_bt_start_game).performClick();
        // The continue button appearing is taken as the sign that the round's result is in.
        playOn(() -> bobGame.findViewById(R.id.fgi_bt_continue_game).isShown());
        TextView flag = bobGame.findViewById(R.id.fgi_flag);
        // Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom); fgi_s is
        // the one expected for Bob's losing round.
        assertEquals(R.drawable.fgi_s, shadowOf(flag.getCompoundDrawables()[1]).getCreatedFromResId());
        // the winner takes both stakes
        assertEquals(50, servers.api.one("users", "userId", bob.getUserId()).optInt("shanbei"));
        // Worked through: Ann had 50 left after staking, and the winner takes both 50 stakes,
        // giving 150. Bob had 100, lost his 50, and keeps 50.
        assertEquals(150, servers.api.one("users", "userId", ann.getUserId()).optInt("shanbei"));

        // Ann's finger game record lists her win over Bob
        logIn("13900000032", "pw");
        Activity records = Robolectric.buildActivity(GameRecordActivity.class).setup().get();
        records.findViewById(R.id.game_record_time_mora).performClick();
        Activity fgiRecord = next();
        // The pull-to-refresh view wraps the real ListView, so rows are looked up inside
        // getRefreshableView().
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) fgiRecord.findViewById(R.id.fgi_record_pullview)).getRefreshableView();
        TelephoneBoothTest.waitFor(() -> {
            // Forcing a layout on each poll makes the list create row views from its adapter, so
            // findViewById finds a row once the record has arrived.
            list.layout(0, 0, 480, 800);
            return list.findViewById(R.id.fgi_record_name) != null;
        });
        assertEquals("Bob", ((TextView) list.findViewById(R.id.fgi_record_name)).getText().toString());
        // The expected text comes from the game_msg_result_ying string resource rather than a
        // literal.
        assertEquals(context.getString(R.string.game_msg_result_ying), ((TextView) list.findViewById(R.id.fgi_record_result)).getText().toString());
    }

    /** Bob taking up the game Ann left floating calls her to it on her main screen; 立即应战 leads her on to the game. */
    @Test
    public void takingUpTheGameCallsItsThrowerToIt() throws Exception {
        signUp("13900000035", "Ann", "pw");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goEditFGIBottle(host);
        Activity edit = next();
        edit.findViewById(R.id.fg_bottle_sel_money_ok).performClick();
        GameFGIStartActivity annGame = (GameFGIStartActivity) next();
        // Unlike the first test, no finger is tapped before closing, so Ann leaves her game
        // floating without a hand played.
        annGame.findViewById(R.id.finger_closed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // Ann's main screen is built and put on IM, so it is running to receive the call when Bob
        // takes the game up.
        Robolectric.buildActivity(MainActivity.class).setup();
        imLoggedIn();

        // Bob fishes it and takes it up: Ann's main screen opens the challenge
        signUp("13900000036", "Bob", "pw");
        Activity fished = fishFromTheSea(FishingFGIBottleActivity.class);
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        // started returns the intent that launched FGIForceReceiveActivity; it is built into a
        // screen below as Ann would see it.
        Intent challenge = started(FGIForceReceiveActivity.class);

        logIn("13900000035", "pw");
        // The challenge screen is built only after Ann logs back in, because the intent was
        // started while Bob was the current user.
        Activity receive = Robolectric.buildActivity(FGIForceReceiveActivity.class, challenge).setup().get();
        TextView ok = receive.findViewById(R.id.fgi_force_receive_ok);
        assertEquals("立即应战", ok.getText().toString());
        // the screens started before (Bob's own game screen among them, started as he took it up) are passed over
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ok.performClick();
        // (her main screen may open the challenge again meanwhile, as each of Bob's moves tells her)
        GameFGIStartActivity annPlays = Robolectric.buildActivity(GameFGIStartActivity.class, started(GameFGIStartActivity.class)).setup().get();
        assertTrue(receive.isFinishing());
        // The msg extra carries the game with Bob as its receiver, so the screen Ann opens is the
        // game Bob took up.
        assertEquals("Bob", ((Msg) annPlays.getIntent().getSerializableExtra("msg")).msgContent.game.receiver.nickName);
    }

    /** A stake the user can't pay, to throw or to take up a finger game: nothing is staked and a recharge is offered. */
    @Test
    public void aStakeTheUserCannotPayOffersARecharge() throws Exception {
        JSONObject ann = otherUser("13900000033", "Ann");
        // Ann's game is thrown directly on the server through call, so a 50-scallop game floats
        // for Bob to fish without any screen being used.
        String bottleId = call(ann, "throwTimeGameBottle", "money", 50, "bottleType", "4016", "comeType", 1000).getString("bottleId");
        User bob = signUp("13900000034", "Bob", "pw");
        // 30 is below both the 50 the edit screen proposes and Ann's 50 stake, so both the throw
        // and the take-up must be refused.
        servers.api.one("users", "userId", bob.getUserId()).put("shanbei", 30);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goEditFGIBottle(host);
        Activity edit = next();
        edit.findViewById(R.id.fg_bottle_sel_money_ok).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure) != null); // the lack-money dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity fished = fishFromTheSea(FishingFGIBottleActivity.class);
        // The throw's lack-money dialog is still the latest one here; remembering it lets the wait
        // below tell the new dialog apart from it.
        android.app.Dialog throwDialog = ShadowDialog.getLatestDialog();
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != throwDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure) != null); // the lack-money dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Nothing was staked: the balance is still 30, Bob has no game, and Ann's game has no
        // receiver.
        assertEquals(30, servers.api.one("users", "userId", bob.getUserId()).optInt("shanbei"));
        assertTrue(servers.api.all("games", "userId", bob.getUserId()).isEmpty());
        assertEquals("", servers.api.one("games", "bottleId", bottleId).optString("receiveUserId"));
        // its time runs out: it floats no more
        servers.api.one("games", "bottleId", bottleId).put("bottleEndTime", 0);
    }

}
