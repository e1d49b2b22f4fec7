package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.evvozo.driftbottle.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: gifts. */
public class GiftsTest extends EconomyTest {

    /** The gift shop gives a rose to the other user: scallops paid, the receiver's charm grows. */
    @Test
    public void giftShopGivesAGift() throws Exception {
        User b = signUp("13800150002", "B", "pwd123");
        User a = signUp("13800150001", "A", "pwd123");
        Intent intent = new Intent(context, LwscActivity.class).putExtra("userId", b.getUserId())
                .putExtra("visitUserId", a.getUserId()).putExtra("fromChat", false);
        LwscActivity shop = Robolectric.buildActivity(LwscActivity.class, intent).setup().get();
        GridView grid = shop.findViewById(R.id.lwsc_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitUntil(shop::isFinishing);

        assertEquals(shop.getString(R.string.toast_give_gift_success), ShadowToast.getTextOfLatestToast());
        JSONObject rose = servers.api.call("queryGiftCharm", new JSONObject().put("targetId", b.getUserId()))
                .getJSONArray("charmList").getJSONObject(0);
        assertEquals(1, rose.getInt("totalGiftNum"));
        assertEquals(90, asMe("queryShanbei").getInt("shanbei"));
    }
}
