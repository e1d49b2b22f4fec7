/*
 * Tests daily sign-in, task rewards and user level by driving their screens and checking the
 * server through asMe, which EconomyTest supplies along with Recorder and nextStarted. The sign-in
 * test fetches the sign-in model itself and passes it to the sign screen. The task test finishes a
 * task on the server between two taps on the same row. The level test moves the account's creation
 * time back on the stub server before the level screen opens.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.evvozo.driftbottle.model.User;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Level, daily sign-in and tasks. */
public class DaySignTest extends EconomyTest {

    /** The wheel spins to the prize the server drew and opens the sign bottle with it; the day counts once. */
    @Test
    public void signingInWinsTheDrawnPrize() throws Exception {
        signUp("13800170001", "A", "pwd123");
        // Recorder collects the DataService callback; await blocks until the reply tagged 1008
        // arrives and returns its model.
        Recorder main = new Recorder();
        DataService.querySignInData(new JSONObject(), context, main);
        QuerySignInDataModel model = (QuerySignInDataModel) main.await(1008);
        // The sign screen gets the model through its PARAMS1 extra, as it would from the app.
        DaySignActivity sign = Robolectric.buildActivity(DaySignActivity.class,
                new Intent(context, DaySignActivity.class).putExtra(DaySignActivity.PARAMS1, model)).setup().get();

        sign.findViewById(R.id.start_sign).performClick();
        // Advances the main looper 500 ms at a time so the wheel animation can run until the
        // screen starts the next activity.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditSignBottleActivity.class.getName(), next.getComponent().getClassName());
        // The drawn prize travels to EditSignBottleActivity as the "content" extra.
        QuerySignInDataModel.PrizeMolel prize = (QuerySignInDataModel.PrizeMolel) next.getSerializableExtra("content");
        assertNotNull(prize);
        JSONObject data = asMe("querySignInData");
        // One sign-in is recorded for today.
        assertEquals(1, data.getJSONObject("signLogInfo").getInt("times"));
        assertEquals(1, asMe("querySignAppear").getInt("isAppeared"));
        // A further prize request is answered with code 8005 and not a second prize.
        assertEquals(8005, asMe("getSignPrize").getInt("code"));
    }

    /** A task pays only once it is done, and only once: throwing the first bottle earns its scallops. */
    @Test
    public void taskPaysOnceWhenDone() throws Exception {
        signUp("13800170002", "B", "pwd123");
        SjrwActivity tasks = Robolectric.buildActivity(SjrwActivity.class).setup().get();
        ListView list = tasks.findViewById(R.id.sjrw_lv);
        // The task list loads asynchronously; the test expects four tasks.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Tapping the first task before any bottle is thrown only shows the not-finished toast and
        // leaves the balance at 100.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> "任务还没有完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, asMe("queryShanbei").getInt("shanbei"));

        // Throwing a bottle directly on the server completes the first task.
        asMe("throwBottle", "content", "hello");
        list.performItemClick(null, 0, 0);
        // The second tap pays: the toast reports 5, and 100 + 5 = 105 is checked below.
        waitUntil(() -> "获得5扇贝".equals(ShadowToast.getTextOfLatestToast()));
        // The row's text is rebuilt with the finished marker.
        waitUntil(() -> ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().endsWith("（已完成）"));
        // Claiming stask1002 again pays 0, so the reward is paid only once.
        assertEquals(0, asMe("doTask", "type", "stask1002").getInt("taskShanbei"));
        assertEquals(105, asMe("queryShanbei").getInt("shanbei"));
    }

    /** The level grows with the days of use: nine days after signing up, level 2, five days to the next, and its discount. */
    @Test
    public void levelGrowsWithTheDaysOfUse() throws Exception {
        User me = signUp("13800170003", "C", "pwd123");
        // 9 × 86400000 ms moves Bob's creation time back nine days on the stub server.
        servers.api.one("users", "userId", me.getUserId()).put("createTime", System.currentTimeMillis() - 9 * 86400000L);
        // goLevelInfo starts its screen from an activity, so a bare host activity is built for it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goLevelInfo(me.getUserId(), host);
        Activity level = Robolectric.buildActivity(LevelInfoActivity.class, nextStarted()).setup().get();
        TextView next = level.findViewById(R.id.tv_leve_nextlevel_day);
        // The level text is filled after an asynchronous load.
        waitUntil(() -> next.getText().length() > 0);
        assertEquals("距离下一级还需5天", next.getText().toString());
        assertEquals("LV.2", ((TextView) level.findViewById(R.id.tv_level_user_level)).getText().toString());
        assertEquals("当前等级可享9.8折优惠", ((TextView) level.findViewById(R.id.tv_leve_discount_info)).getText().toString());
    }
}
