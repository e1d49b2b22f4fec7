/*
 * Checks the report and appeal screens as SkipManager opens them. A report reaches the API server
 * only once a cause is picked, and the picked row's position is stored as the cause. An appeal is
 * sent once its text is long enough. Each test reads back the single record the server stored and
 * the latest toast.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A user reports another's bottle with a chosen cause; a blocked user appeals. */
public class ReportAndAppealTest extends AppTest {

    @Test
    public void reportSendsTheChosenCauseAndCloses() throws Exception {
        User other = signUp("13800000101", "other", "pass123");
        User me = signUp("13800000102", "me", "pass123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the report screen for bottle b9 with both users' ids, the other's name, 2 and the
        // reported text; the recorded intent is then built into the screen.
        SkipManager.goReport(host, "b9", me.getUserId(), other.getUserId(), "other", 2, "spam text");
        Intent next = nextStarted();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();

        // Sending before any cause is picked stores no report.
        report.findViewById(R.id.action_bar_right_text).performClick();
        assertTrue(servers.api.all("reports").isEmpty());

        ListView list = report.findViewById(R.id.report_listview);
        // Clicking position 7 with id 7 makes the stored cause the string "7".
        list.performItemClick(list.getChildAt(7), 7, 7);
        report.findViewById(R.id.action_bar_right_text).performClick();
        // The test waits for the screen to finish before it reads the stored report.
        waitUntil(report::isFinishing);

        JSONObject sent = servers.api.one("reports");
        assertEquals(other.getUserId(), sent.optString("targetId"));
        assertEquals("7", sent.optString("cause"));
        assertEquals("spam text", sent.optString("content"));
        assertEquals(report.getString(R.string.toast_report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appealNeedsFiveCharactersAndIsSent() throws Exception {
        User me = signUp("13800000103", "me", "pass123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goAppeal(host);
        AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class, nextStarted()).setup().get();

        EditText input = appeal.findViewById(R.id.appeal_input);
        input.setText("abcd");
        // Four characters keep the send button disabled, and the longer text below enables it.
        assertTrue(!appeal.findViewById(R.id.appeal_bt).isEnabled());
        input.setText("please unblock me");
        appeal.findViewById(R.id.appeal_bt).performClick();
        waitUntil(appeal::isFinishing);

        JSONObject sent = servers.api.one("appeals");
        assertEquals(me.getUserId(), sent.optString("userId"));
        assertEquals("please unblock me", sent.optString("content"));
        assertEquals(appeal.getString(R.string.toast_appeal_commit), ShadowToast.getTextOfLatestToast());
    }
}
