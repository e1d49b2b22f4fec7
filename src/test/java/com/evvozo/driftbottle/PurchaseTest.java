package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
        VIPBuyActivity vip = Robolectric.buildActivity(VIPBuyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        waitUntil(() -> vip.findViewById(R.id.bt_vip_price) != null);
        TextView price = vip.findViewById(R.id.bt_vip_price);
        assertEquals("￥30", price.getText().toString());
        price.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView channels = sheet.findViewById(R.id.action_sheet_list_lv);
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        waitUntil(() -> vip.getString(R.string.toast_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject order = servers.api.one("orders", "userId", me.getUserId());
        assertEquals("1000", order.optString("useType"));
        assertEquals(3000, order.optInt("money"));
        assertEquals(0, order.optInt("state"));
        JSONObject user = servers.api.one("users", "userId", me.getUserId());
        assertEquals(0, user.optInt("isVIP"));
        assertEquals(scallops, user.optInt("shanbei"));
    }
}
