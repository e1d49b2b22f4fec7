/*
 * Places calls from the booth list over SipService and checks the bill on both sides through the
 * call income screens. The first test sets the callee's price to 100 a minute and the caller's
 * balance to 500 on the API server. It then makes three calls: one hung up while ringing, and two
 * that talk for 30 and 150 seconds of looper time. call() passes the booth's warning and builds
 * the call screen, and talk() waits for the answer, lets the seconds pass and hangs up. waitFor
 * moves the main looper on by 100 ms per poll so the app's timers advance. The other tests set a
 * price with the wheel dialog and follow the income screen's links.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.view.widget.views.WheelView;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoTelBoothUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calls out from the telephone booth list go over SIP to confirmed and are hung up; each is billed at the callee's price per
 * started minute, as the caller's balance and the callee's income and orders show.
 */
public class TelephoneBoothTest extends AppTest {

    @Test
    public void callFromTheBoothListIsAnsweredAndHungUp() throws Exception {
        User callee = signUp("13800000401", "voice", "pass123");
        // The callee gets a voice sign-off, its length and a call price of 100; the screens show
        // 100 as 1.00.
        servers.api.one("users", "userId", callee.getUserId()).put("signVoice", "http://x/files/v.amr").put("signVoiceTime", 5).put("callPrice", 100);
        User me = signUp("13800000402", "caller", "pass123");
        // A balance of 500 shows as 5.00, which is under 10.00, so call() meets the low-balance
        // warning on every call.
        servers.api.one("users", "userId", me.getUserId()).put("shanbei", 500);
        // service() gives the running SipService, whose talking info holds the current call
        // session.
        SipService sip = service(SipService.class);

        // the booth lists paid callers of both sexes (the choice screen keeps this filter)
        PreferencesManager.setBoolean(context, "telephone_chose_free", false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.toTelephoneBooth(host, 1);
        TelephoneBoothActivity booth = Robolectric.buildActivity(TelephoneBoothActivity.class, nextStarted()).setup().get();
        PullToRefreshListView pull = booth.findViewById(R.id.tel_booth_user_pullview);
        ListView list = pull.getRefreshableView();
        // the user pulls the list down (under this host the booth's own delayed setRefreshing does not reach the listener)
        booth.onPullDownToRefresh(pull);
        // The list fills after the server answers, and position() stays -1 until the callee's row
        // appears.
        waitFor(() -> position(list, callee) >= 0);

        // hung up while it rings: never connected, it bills nothing (the ringing screen's frames would move the clock on to the
        // answer; the wait still moves it on by a little, for a layout the call screen has asked for blocks its other messages,
        // the SIP service's binding among them, until a frame comes)
        ShadowChoreographer.setPaused(true);
        CallInOrOutActivity calling = call(booth, list, callee);
        // The session exists but is not yet confirmed, so the call is still ringing.
        waitFor(() -> sip.getMyTalkingInfo().getCallInfo() != null && sip.getMyTalkingInfo().getCallInfo().isBeforeConfirmed());
        SipCallSession ringing = sip.getMyTalkingInfo().getCallInfo();
        calling.findViewById(R.id.iv_call_bottom_btn_hangup_btn).performClick();
        // Frames resume once the hang-up has been clicked.
        ShadowChoreographer.setPaused(false);
        // The ringing session ends disconnected and the call screen closes; the sums below show it
        // billed nothing.
        waitFor(() -> ringing.getCallState() == SipCallSession.InvState.DISCONNECTED && calling.isFinishing());
        // half a minute, then two and a half: one and three started minutes at 1.00 a minute
        talk(sip, call(booth, list, callee), callee, 30);
        talk(sip, call(booth, list, callee), callee, 150);
        // the first call was made on an earlier day, in an earlier month, as an operator would have it in the server's data:
        // today's and this month's sums leave it out
        servers.api.one("calls", "cost", 100).put("createTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(32));

        SkipManager.goMyCallIncome(host, CallIncomeActivity.ACTIVITY_TYPE_PAY);
        CallIncomeActivity pay = Robolectric.buildActivity(CallIncomeActivity.class, nextStarted()).setup().get();
        waitFor(() -> pay.findViewById(R.id.tv_call_pay_balance) != null);
        // The balance is 500 − 100 − 300 = 100, shown as 1.00.
        assertEquals(String.format("%.2f", 1f), ((TextView) pay.findViewById(R.id.tv_call_pay_balance)).getText().toString());
        for (int id : new int[] {R.id.tv_call_pay_today_num, R.id.tv_call_pay_momth_num}) {
            // Today's and this month's pay hold the 300 call alone, shown as 3.00.
            assertEquals(String.format("%.2f", 3f), ((TextView) pay.findViewById(id)).getText().toString());
        }

        // the callee logs in and looks at her income and its orders
        logIn("13800000401", "pass123");
        SkipManager.goMyCallIncome(host, CallIncomeActivity.ACTIVITY_TYPE_INCOME);
        CallIncomeActivity income = Robolectric.buildActivity(CallIncomeActivity.class, nextStarted()).setup().get();
        waitFor(() -> income.findViewById(R.id.tv_call_income_today) != null);
        int[] ids = {R.id.tv_call_income_today, R.id.tv_call_income_month_num, R.id.tv_call_income_all_num, R.id.tv_call_income_can_take_num};
        // Today and month are 3.00 each; all income and the amount that can be taken are 4.00,
        // covering both billed calls.
        float[] sums = {3f, 3f, 4f, 4f};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(String.format("%.2f", sums[i]), ((TextView) income.findViewById(ids[i])).getText().toString());
        }
        // today's orders leave the earlier month's call out, all the orders hold it
        int[] lists = {R.id.call_income_today_root, R.id.call_income_all_root};
        // Today's orders hold only the 3.00 call; all orders list it before the 1.00 call dated 32
        // days back.
        float[][] money = {{3f}, {3f, 1f}};
        for (int l = 0; l < lists.length; l++) {
            income.findViewById(lists[l]).performClick();
            CallOrderListActivity orders = Robolectric.buildActivity(CallOrderListActivity.class, nextStarted()).setup().get();
            ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.call_order_pullview)).getRefreshableView();
            // Unwrapping the HeaderViewListAdapter makes index 0 the first order rather than a
            // header row.
            ListAdapter items = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
            waitFor(() -> items.getCount() > 0);
            assertEquals(money[l].length, items.getCount());
            for (int i = 0; i < money[l].length; i++) {
                View row = items.getView(i, null, rows);
                assertEquals(String.format("%.2f", money[l][i]), ((TextView) row.findViewById(R.id.call_order_money)).getText().toString());
            }
        }
    }

    @Test
    public void attestedUserSetsTheCallPriceFromTheWheel() throws Exception {
        User me = signUp("13800000403", "anchor", "pass123");
        // the voice attestation was approved
        servers.api.one("users", "userId", me.getUserId()).put("authState", 2).put("callPrice", 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyCallIncome(host, CallIncomeActivity.ACTIVITY_TYPE_INCOME);
        CallIncomeActivity income = Robolectric.buildActivity(CallIncomeActivity.class, nextStarted()).setup().get();
        waitFor(() -> income.findViewById(R.id.person_center_price_root) != null);

        income.findViewById(R.id.person_center_price_root).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheelview_call_price);
        // One step is a third of the wheel's height, and at least 1 pixel, so the drag still moves
        // when the wheel has no height under the test host.
        float step = Math.max(1, wheel.getHeight() / 3f);
        // The touch goes down at 10 steps and moves up to 8, a drag of two steps, after which the
        // expected price is 200.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10 * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 8 * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 8 * step, 0));
        dialog.findViewById(R.id.tv_dialog_enter).performClick();

        waitFor(() -> !dialog.isShowing());
        // The server stores 200, and the label shows it as 2.0 a minute, on the same 100-to-1.00
        // scale as the balance.
        assertEquals(200, servers.api.one("users", "userId", me.getUserId()).optInt("callPrice"));
        assertEquals("2.0元/分钟", ((TextView) income.findViewById(R.id.person_center_price_txt)).getText().toString());
    }

    @Test
    public void incomeScreenLeadsToTheRuleTheOrdersAndTheVoiceAttestation() throws Exception {
        signUp("13800000404", "earner", "pass123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyCallIncome(host, CallIncomeActivity.ACTIVITY_TYPE_INCOME);
        CallIncomeActivity income = Robolectric.buildActivity(CallIncomeActivity.class, nextStarted()).setup().get();
        waitFor(() -> income.findViewById(R.id.tv_rule) != null);

        income.findViewById(R.id.tv_rule).performClick();
        Activity rule = Robolectric.buildActivity(IncomeAndDrawRoleActivity.class, nextStarted()).setup().get();
        // The rule screen's text arrives from the server, so the test waits for the expected
        // sentence.
        waitFor(() -> "收益满100扇贝可提现".equals(((TextView) rule.findViewById(R.id.tv_income_draw_role_main_txt)).getText().toString()));

        income.findViewById(R.id.call_income_all_root).performClick();
        Intent orders = nextStarted();
        assertEquals(CallOrderListActivity.class.getName(), orders.getComponent().getClassName());
        // This only checks that the orders screen builds from its intent.
        Robolectric.buildActivity(CallOrderListActivity.class, orders).setup();

        // not attested yet: the price entry asks for the voice attestation, which reads out a server article
        income.findViewById(R.id.person_center_price_root).performClick();
        // The dialog asks for voice attestation, and its first button opens AudioSignActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure1).performClick();
        Activity sign = Robolectric.buildActivity(AudioSignActivity.class, nextStarted()).setup().get();
        // The article counts as loaded once its text ends with the full-width full stop.
        waitFor(() -> ((TextView) sign.findViewById(R.id.tv_attestation_text)).getText().toString().endsWith("。"));
        String article = ((TextView) sign.findViewById(R.id.tv_attestation_text)).getText().toString();
        assertTrue(article, article.length() > 5);
    }

    /** Calls the user from the booth list: the balance under 10.00 is warned of, and its second button calls anyway. */
    private static CallInOrOutActivity call(TelephoneBoothActivity booth, ListView list, User callee) throws InterruptedException {
        // position() gives an adapter position that includes headers, which performItemClick takes
        // as it is.
        list.performItemClick(null, position(list, callee), 0);
        // the booth's loading dialog may show meanwhile: wait for the warning itself
        Dialog[] warning = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The last showing dialog that has a dialog_sure2 button is kept, which passes
                // over the loading dialog.
                warning[0] = d.isShowing() && d.findViewById(R.id.dialog_sure2) != null ? d : warning[0];
            }
            return warning[0] != null;
        });
        // The second button goes on with the call despite the low balance.
        warning[0].findViewById(R.id.dialog_sure2).performClick();
        Intent call = nextStarted();
        assertEquals(CallInOrOutActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(CallInOrOutActivity.class, call).setup().get();
    }

    /** The callee answers, they talk for seconds on the call's clock, and the caller hangs up. */
    private static void talk(SipService sip, CallInOrOutActivity calling, User callee, int seconds) throws InterruptedException {
        waitFor(() -> sip.getMyTalkingInfo().getCallInfo() != null
                && sip.getMyTalkingInfo().getCallInfo().getCallState() == SipCallSession.InvState.CONFIRMED);
        SipCallSession session = sip.getMyTalkingInfo().getCallInfo();
        // The confirmed session's remote contact must contain the callee's id.
        assertTrue(session.getRemoteContact(), session.getRemoteContact().contains(callee.getUserId()));
        // The talk seconds start only once the call screen shows its elapsed time.
        waitFor(() -> calling.findViewById(R.id.elapsedTime).getVisibility() == View.VISIBLE);
        // Moving the looper clock by the given seconds makes the call last that long as the app
        // measures it.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);

        calling.findViewById(R.id.iv_call_bottom_btn_hangup_btn).performClick();
        waitFor(() -> session.getCallState() == SipCallSession.InvState.DISCONNECTED);
        // Both the session ending and the screen closing are awaited before the next call is
        // placed.
        waitFor(calling::isFinishing);
    }

    /** Like waitUntil, and lets the app's delayed messages and animations come due. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitUntil(() -> {
            // Each poll advances the main looper's clock by 100 ms, so a wait of n polls moves it
            // n × 100 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static int position(ListView list, User user) {
        // The scan stops at once while the list has no adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only booth user rows are matched, by user id; other items fail the type check and
            // are passed over.
            if (item instanceof VoTelBoothUserInfo && user.getUserId().equals(((VoTelBoothUserInfo) item).getUserInfo().getUserId())) {
                return i;
            }
        }
        return -1;
    }
}
