package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.net.DataService;
import com.evvozo.driftbottle.model.QuerySignInDataModel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: daily sign-in and tasks. */
public class DaySignTest extends EconomyTest {

    /** The wheel spins to the prize the server drew and opens the sign bottle with it; the day counts once. */
    @Test
    public void signingInWinsTheDrawnPrize() throws Exception {
        signUp("13800170001", "A", "pwd123");
        Recorder main = new Recorder();
        DataService.querySignInData(new JSONObject(), context, main);
        QuerySignInDataModel model = (QuerySignInDataModel) main.await(1008);
        DaySignActivity sign = Robolectric.buildActivity(DaySignActivity.class,
                new Intent(context, DaySignActivity.class).putExtra(DaySignActivity.PARAMS1, model)).setup().get();

        sign.findViewById(R.id.start_sign).performClick();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditSignBottleActivity.class.getName(), next.getComponent().getClassName());
        QuerySignInDataModel.PrizeMolel prize = (QuerySignInDataModel.PrizeMolel) next.getSerializableExtra("content");
        assertNotNull(prize);
        JSONObject data = asMe("querySignInData");
        assertEquals(1, data.getJSONObject("signLogInfo").getInt("times"));
        assertEquals(1, asMe("querySignAppear").getInt("isAppeared"));
        assertEquals(8005, asMe("getSignPrize").getInt("code"));
    }

    /** A task pays only once it is done, and only once: throwing the first bottle earns its scallops. */
    @Test
    public void taskPaysOnceWhenDone() throws Exception {
        signUp("13800170002", "B", "pwd123");
        SjrwActivity tasks = Robolectric.buildActivity(SjrwActivity.class).setup().get();
        ListView list = tasks.findViewById(R.id.sjrw_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        waitUntil(() -> "任务还没有完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, asMe("queryShanbei").getInt("shanbei"));

        asMe("throwBottle", "content", "hello");
        list.performItemClick(null, 0, 0);
        waitUntil(() -> "获得5扇贝".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().endsWith("（已完成）"));
        assertEquals(0, asMe("doTask", "type", "stask1002").getInt("taskShanbei"));
        assertEquals(105, asMe("queryShanbei").getInt("shanbei"));
    }
}
