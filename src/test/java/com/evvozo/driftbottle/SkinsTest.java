/*
 * Runs the skin store and my-skins screens against the API server, and reads back scallop balances
 * and skin lists with asMe from EconomyTest. Each grid cell's button shows either a price or the
 * in-use label. button() rebuilds a cell from the adapter, so every read sees the current state.
 * The first test also opens MainActivity to check that the bought skin colours the sea.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Skins. */
public class SkinsTest extends EconomyTest {

    /** Buying a skin with scallops puts it in use and among my skins, and the main screen's sea is the skin's. */
    @Test
    public void buyingASkinUsesItAndKeepsIt() throws Exception {
        signUp("13800180001", "A", "pwd123");
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.theme_store_pullview);
        // Once loaded, the store lists four skins, and the one at index 1 is priced at 50
        // scallops.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        TextView buy = grid.getAdapter().getView(1, null, grid).findViewById(R.id.listitem_skin_store_bt);
        assertEquals("50", buy.getText().toString());
        buy.performClick();
        waitUntil(() -> store.getString(R.string.using).equals(button(grid, 1).getText().toString()));
        // 50 scallops remain after paying 50.
        assertEquals(50, asMe("queryShanbei").getInt("shanbei"));
        // the grid's cell of the skin in use, scrolled to another skin, offers that one
        View used = grid.getAdapter().getView(1, null, grid);
        // The in-use cell of position 1 is reused for position 2, and its button must be enabled
        // there, so the in-use state does not carry over to the other skin.
        assertTrue(grid.getAdapter().getView(2, used, grid).findViewById(R.id.listitem_skin_store_bt).isEnabled());

        MySkinActivity mine = Robolectric.buildActivity(MySkinActivity.class).setup().get();
        GridView myGrid = mine.findViewById(R.id.theme_store_pullview);
        // My skins holds two entries, and the bought one at position 1 is in use.
        waitUntil(() -> myGrid.getAdapter() != null && myGrid.getAdapter().getCount() == 2);
        assertEquals(mine.getString(R.string.using), button(myGrid, 1).getText().toString());
        // The server agrees: the second skin in its list has isUsed 1.
        assertEquals(1, asMe("querySkinList").getJSONArray("skinList").getJSONObject(1).getInt("isUsed"));

        // its package, downloaded and loaded (SkinManager), colours the sea: the skin's, not the default #1E88E5
        View sea = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bg_sea_water);
        // Waits until the sea's background colour is exactly the value the bought skin is expected
        // to give.
        waitUntil(() -> ((ColorDrawable) sea.getBackground()).getColor() == 0xff0b2a4a);
    }

    private static TextView button(GridView grid, int position) {
        // No convertView is passed, so a fresh cell is built and no earlier cell's state leaks in.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.listitem_skin_store_bt);
    }

    /** A VIP skin sends a non-VIP to buy VIP; a skin dearer than the scallops left is refused and nothing is paid. */
    @Test
    public void skinsNeedVipOrEnoughScallops() throws Exception {
        signUp("13800180002", "B", "pwd123");
        SkinStoreActivity store = Robolectric.buildActivity(SkinStoreActivity.class).setup().get();
        GridView grid = store.findViewById(R.id.theme_store_pullview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // For this non-VIP user, skin 3 brings up the dialog that asks to buy VIP.
        button(grid, 3).performClick();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv);
        assertEquals(store.getString(R.string.dialog_content_buy_vip_skin), ask.getText().toString());

        button(grid, 2).performClick();
        // Skin 2 is bought and put in use first.
        waitUntil(() -> store.getString(R.string.using).equals(button(grid, 2).getText().toString()));
        button(grid, 1).performClick();
        // Skin 1 then costs more than the scallops left, and its purchase is refused with a toast.
        waitUntil(() -> "扇贝不足".equals(ShadowToast.getTextOfLatestToast()));
        // 20 scallops remain and the skin list still has two entries, so the refused purchase paid
        // nothing and added nothing.
        assertEquals(20, asMe("queryShanbei").getInt("shanbei"));
        assertEquals(2, asMe("queryMySkin").getJSONArray("skinList").length());
    }
}
