package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Chat attachments: what Alice sends Bob from the chat screen besides text and album pictures. */
public class ChatAttachmentsTest extends AppTest {

    IMService im;
    User bob;
    String bobAuth;

    @After
    public void leaveIm() {
        if (im != null) {
            im.logout2();
        }
    }

    /** Bob and Alice sign up; Alice, logged in, opens her chat with Bob. */
    Chat2Activity aliceChatsWithBob(String phone) throws Exception {
        bob = signUp(phone + "1", "Bob", "pw");
        bobAuth = PreferencesManager.getString(context, "auth");
        signUp(phone + "2", "Alice", "pw");
        im = Robolectric.setupService(IMService.class);
        im.init(true, context);
        return Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 3, context)).setup().get();
    }

    /** The content of the message Bob fetches from the server. */
    JSONObject bobsMessage() throws Exception {
        JSONArray[] list = new JSONArray[1];
        waitUntil(() -> {
            try {
                list[0] = servers.api.call("getMsg", new JSONObject().put("myId", bob.getUserId()).put("auth", bobAuth).put("msgId", 0))
                        .getJSONArray("list");
                return list[0].length() > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return new JSONObject(list[0].getJSONObject(list[0].length() - 1).getString("json")).getJSONObject("msgContent");
    }

    @Test
    public void aGiftChosenInTheShopIsSentInTheChat() throws Exception {
        Chat2Activity chat = aliceChatsWithBob("1390000004");
        chat.findViewById(R.id.btn_gift).performClick();
        ShadowActivity.IntentForResult toShop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(8, toShop.requestCode);
        LwscActivity shop = Robolectric.buildActivity(LwscActivity.class, toShop.intent).setup().get();
        GridView grid = shop.findViewById(R.id.lwsc_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitUntil(shop::isFinishing);
        shadowOf(chat).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());

        JSONObject content = bobsMessage();
        assertEquals(content.toString(), 5007, content.getInt("msgType"));
        assertEquals(content.toString(), 10, content.getJSONObject("gift").getInt("price"));
        // Alice pays once for it
        assertEquals(90, servers.api.call("queryShanbei", new JSONObject().put("myId", UserManager.getInstance().getCurrentUserId())
                .put("auth", PreferencesManager.getString(context, "auth"))).getInt("shanbei"));
    }
}
