/*
 * Has A give B gift 3 through asMe, then opens TopActivity and compares the top name on its first
 * two fragment pages.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.driftbottle.model.User;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rankings. */
public class RankingsTest extends EconomyTest {

    /** After A gives B a ring, the charm board leads with B and the wealth board with A; */
    @Test
    public void boardsRankByCharmAndWealth() throws Exception {
        User b = signUp("13800160002", "B", "pwd123");
        signUp("13800160001", "A", "pwd123");
        assertEquals(0, asMe("giveGift", "giftId", "3", "targetId", b.getUserId()).getInt("code"));

        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        List<Fragment> pages = top.getSupportFragmentManager().getFragments();
        // first returns null until a page's adapter holds a row, so the wait covers both boards
        // loading. Page 0 must lead with B and page 1 with A.
        waitUntil(() -> first(pages.get(0)) != null && first(pages.get(1)) != null);
        assertEquals("B", first(pages.get(0)));
        assertEquals("A", first(pages.get(1)));
    }

    private static String first(Fragment page) {
        ListView list = page.getView().findViewById(R.id.top_people_lv);
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return null;
        }
        // Builds row 0 through the adapter's getView with no recycled view, so the name is read
        // even if the ListView has laid out no children.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_top_username)).getText().toString();
    }
}
