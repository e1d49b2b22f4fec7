/*
 * Checks that starting a payment without completing it creates an order on the test server but
 * changes nothing on the user. Each test signs up and notes or sets the user's scallops. It then
 * opens a buy screen through SkipManager from a bare host activity, picks a price and the second
 * channel of the action sheet, and reads the orders and users records back from servers.api.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying VIP through WeChat pay: the order is made, the payment stays unpaid, nothing is granted. */
public class PurchaseTest extends AppTest {

    @Test
    public void unpaidVipOrderGrantsNothing() throws Exception {
        User me = signUp("13800000201", "buyer", "pass123");
        int scallops = servers.api.one("users", "userId", me.getUserId()).optInt("shanbei");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goVIPBuyActivity(host);
        // The intent that SkipManager starts is captured by nextStarted(), and VIPBuyActivity is
        // built from it so it gets the same extras.
        VIPBuyActivity vip = Robolectric.buildActivity(VIPBuyActivity.class, nextStarted()).setup().get();

        waitUntil(() -> vip.findViewById(R.id.bt_vip_price) != null);
        TextView price = vip.findViewById(R.id.bt_vip_price);
        assertEquals("￥30", price.getText().toString());
        price.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView channels = sheet.findViewById(R.id.action_sheet_list_lv);
        // Position 1 of the action sheet is picked here and in the next test, where the order's
        // payType comes out as WEIXIN.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        waitUntil(() -> vip.getString(R.string.toast_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject order = servers.api.one("orders", "userId", me.getUserId());
        assertEquals("1000", order.optString("useType"));
        // money holds 100 times the shown price, so ￥30 gives 3000. state 0 is the unpaid order,
        // and the user's VIP flag and scallops stay unchanged.
        assertEquals(3000, order.optInt("money"));
        assertEquals(0, order.optInt("state"));
        JSONObject user = servers.api.one("users", "userId", me.getUserId());
        assertEquals(0, user.optInt("isVIP"));
        assertEquals(scallops, user.optInt("shanbei"));
    }

    @Test
    public void unpaidCallTimeRechargeFromThePayScreenGrantsNothing() throws Exception {
        User me = signUp("13800000202", "caller", "pass123");
        // The record returned by servers.api.one gets 700 scallops, so the last check can tell
        // whether the recharge added any.
        servers.api.one("users", "userId", me.getUserId()).put("shanbei", 700);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyCallIncome(host, CallIncomeActivity.ACTIVITY_TYPE_PAY);
        CallIncomeActivity pay = Robolectric.buildActivity(CallIncomeActivity.class, nextStarted()).setup().get();
        TelephoneBoothTest.waitFor(() -> pay.findViewById(R.id.tv_call_pay_recharge) != null);

        pay.findViewById(R.id.tv_call_pay_recharge).performClick();
        TelephoneBoothTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_chose_2) != null);
        TextView second = ShadowDialog.getLatestDialog().findViewById(R.id.tv_chose_2);
        assertEquals("30元", second.getText().toString());
        second.performClick();
        ListView channels = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list_lv);
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        // Waits for the order record itself to appear, since no toast is awaited in this flow.
        TelephoneBoothTest.waitFor(() -> servers.api.one("orders", "userId", me.getUserId()) != null);

        JSONObject order = servers.api.one("orders", "userId", me.getUserId());
        // useType differs from the VIP order's, while the 30元 choice again gives money 3000 and
        // state 0.
        assertEquals("1002", order.optString("useType"));
        assertEquals("WEIXIN", order.optString("payType"));
        assertEquals(3000, order.optInt("money"));
        assertEquals(0, order.optInt("state"));
        assertEquals(700, servers.api.one("users", "userId", me.getUserId()).optInt("shanbei"));
    }
}
