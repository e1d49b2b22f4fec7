/*
 * Exercises gifts against the fake server with two users, using asMe to read the logged-in user's
 * balances straight from the server. The first test buys a rose in LwscActivity for the other
 * user, then follows the gift's notice and the thanks back through GiftActivity, a thanks screen
 * and Chat2Activity, acting as each user in turn. The second gives five roses on the server, sets
 * an exchange password, and drives the charm store and order screens. It checks that a wrong
 * password leaves the roses uncashed, that the right one cashes all five, and that the cash-in is
 * then listed.
 */
package com.evvozo.driftbottle;

import com.elmetec.manager.MoMaUtil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.net.DataService;

import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts. */
public class GiftsTest extends EconomyTest {

    /** The gift shop gives a rose to the other user: scallops paid, the receiver's charm grows, and the gift's notice is on his messages tab. */
    @Test
    public void giftShopGivesAGift() throws Exception {
        User b = signUp("13800150002", "B", "pwd123");
        // A signs up last, so she is the app's user while the shop is open, and asMe reads her
        // balance.
        User a = signUp("13800150001", "A", "pwd123");
        Intent intent = new Intent(context, LwscActivity.class).putExtra("userId", b.getUserId())
                .putExtra("visitUserId", a.getUserId()).putExtra("fromChat", false);
        LwscActivity shop = Robolectric.buildActivity(LwscActivity.class, intent).setup().get();
        GridView grid = shop.findViewById(R.id.lwsc_gv);
        // The grid's four cells are the gifts; getView builds cell 0, the rose, to pass to
        // performItemClick.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // dialog_bt_sure confirms the purchase, and the shop finishing marks the gift as done.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitUntil(shop::isFinishing);

        assertEquals(shop.getString(R.string.toast_give_gift_success), ShadowToast.getTextOfLatestToast());
        JSONObject rose = servers.api.call("queryGiftCharm", new JSONObject().put("targetId", b.getUserId()))
                .getJSONArray("charmList").getJSONObject(0);
        assertEquals(1, rose.getInt("totalGiftNum"));
        // 90 is what A has left after paying for one rose.
        assertEquals(90, asMe("queryShanbei").getInt("shanbei"));

        // B, back in the app, finds the gift's notice on his messages tab
        logIn("13800150002", "pwd123");
        conversationOnTheMessagesTab("99999999");

        // B thanks A for it (答谢); A, back in the app, reads the thanks in her chat with B
        GiftActivity toThank = Robolectric.buildActivity(GiftActivity.class,
                new Intent().putExtra("intent_extra_branch", GiftActivity.INTENT_BRANCH_NO_THANKS)).setup().get();
        // The refreshable ListView inside the pull-to-refresh wrapper is the one that holds the
        // rows.
        ListView gifts = ((com.handmark.pulltorefresh.library.PullToRefreshListView) toThank.findViewById(R.id.lv_gift)).getRefreshableView();
        // The count includes header and footer views, so a gift row exists only once the count
        // exceeds them.
        waitUntil(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > gifts.getHeaderViewsCount() + gifts.getFooterViewsCount());
        MyBottleTest.row(gifts, 0).findViewById(R.id.bt_dx).performClick();
        Activity thanks = next();
        ((EditText) thanks.findViewById(R.id.daxie_content)).setText("thank you, A");
        thanks.findViewById(R.id.action_bar_right_text).performClick();
        waitUntil(thanks::isFinishing);
        im.logout2();
        logIn("13800150001", "pwd123");
        // getMsg is asked to fetch A's messages, and the wait below polls the local DaoMsg store
        // until one from B is there.
        DataService.getMsg(context);
        // she opens the chat once the thanks has reached her phone (a chat opened while it is stored may miss it)
        waitUntil(() -> !DaoMsg.queryAll(b.getUserId(), 0).isEmpty());
        Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(b.getUserId(), "B", "", "2007", 1, context)).setup().get();
        ListView history = chat.findViewById(R.id.chat_lv);
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // The chat row shows the text with a space on each side, so the expected string carries
        // both spaces.
        assertEquals(" thank you, A ", MyBottleTest.text(MyBottleTest.row(history, 0), R.id.listitem_chat_text));
    }

    /** Five roses got are cashed in the charm store: only with the exchange password, then listed among the cash-ins. */
    @Test
    public void giftsCashInWithTheExchangePassword() throws Exception {
        User a = signUp("13800150003", "A", "pwd123");
        String authA = PreferencesManager.getString(context, "auth");
        User b = signUp("13800150004", "B", "654321");
        for (int i = 0; i < 5; i++) {
            // Each call uses A's saved auth, because B has been the current user since his signUp;
            // the five calls are the five roses.
            servers.api.call("giveGift", new JSONObject().put("myId", a.getUserId()).put("auth", authA).put("giftId", "1").put("targetId", b.getUserId()));
        }
        asMe("setPwd", "pwd", MoMaUtil.md5("654321"), "setType", 1); // B's exchange password, as Settings sets it
        MlscActivity store = Robolectric.buildActivity(MlscActivity.class).setup().get(); // the charm store's gifts-for-money tab
        ListView cash = store.findViewById(R.id.giftlist_new);
        waitUntil(() -> cash.getAdapter() != null && cash.getAdapter().getCount() > 0);
        // its goods, opened again, show once: the store answers none newer than the goods the app keeps (when its requests are done)
        GridView goods = store.findViewById(R.id.giftlist);
        waitUntil(() -> goods.getCount() == 3);
        GridView again = Robolectric.buildActivity(MlscActivity.class).setup().get().findViewById(R.id.giftlist);
        requestsAnswered();
        assertEquals(3, again.getCount());
        // Tapping the first cash item's price starts MlscOrderActivity; started returns that
        // intent so the screen can be built from it.
        cash.getAdapter().getView(0, null, cash).findViewById(R.id.listitem_new_charm_price).performClick();
        MlscOrderActivity order = Robolectric.buildActivity(MlscOrderActivity.class, started(MlscOrderActivity.class)).setup().get();
        PasswordsAndPhoneTest.awaitOrderChecks(order);
        ((EditText) order.findViewById(R.id.et_zhifubao_name)).setText("B");
        ((EditText) order.findViewById(R.id.et_zhifubao)).setText("b@example.com");
        order.findViewById(R.id.btn_mlsc_order_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("兑换 5元，需 5 个玫瑰", ((TextView) password.findViewById(R.id.dialog_input_exchange_content)).getText().toString());
        ((EditText) password.findViewById(R.id.dialog_input_exchange_pwd)).setText("123456");
        // No button is pressed after the wrong password is typed; the wait ends on the toast for a
        // wrong exchange password.
        waitUntil(() -> "兑换密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000, asMe("queryChangeGift", "changeType", 1).getInt("code"));

        // The order is sent again, and the new dialog takes the right password; the order screen
        // finishes once the exchange is accepted.
        order.findViewById(R.id.btn_mlsc_order_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_exchange_pwd)).setText("654321");
        waitUntil(order::isFinishing);
        // canChangeNum 0 means all five roses were cashed.
        assertEquals(0, asMe("queryGiftCharm", "targetId", b.getUserId()).getJSONArray("charmList").getJSONObject(0).getInt("canChangeNum"));

        MyGiftActivity2 cashIns = Robolectric.buildActivity(MyGiftActivity2.class,
                new Intent(context, MyGiftActivity2.class).putExtra("queryType", 1)).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) cashIns.findViewById(R.id.list)).getRefreshableView();
        TelephoneBoothTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position 0 of the adapter is a header, so the first cash-in is at 1.
        assertEquals("玫瑰", ((com.evvozo.driftbottle.model.ChangeNote) list.getAdapter().getItem(1)).csName);
        // the line under the cash-ins (the service's contact) is no order: a long press on it offers no delete
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The long-click listener is called directly, with a null view, on the last position,
        // which is the service line.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getAdapter().getCount() - 1, 0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
