/*
 * Drives MainActivity under Robolectric for a signed-up user and for a guest. It clicks the Me and
 * Discover tab containers and then each entry on them, checking the profile fields shown and the
 * activity each entry starts. The signed-up test seeds the user's scallops and charm on the fake
 * server before the screen is built, so the Me tab's figures come from that server record.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvozo.driftbottle.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Discover and Me tabs of the main screen for a logged-in user: what they show, where their entries lead. */
public class DiscoverAndMeTabsTest extends AppTest {

    /**
     * Gives an empty string while the view is not yet inflated, so the polling lambdas can call
     * startsWith on the result without a null check.
     */
    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void tabsShowTheUserAndLeadToTheirScreens() throws Exception {
        User me = signUp("13800000301", "tabby", "pass123");
        // Set before MainActivity is built, so the Me tab's first load already returns 42 and 7;
        // the waits below use startsWith, leaving room for any text after the number.
        servers.api.one("users", "userId", me.getUserId()).put("shanbei", 42).put("charm", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tab_bar_me_container).performClick();
        waitUntil(() -> text(main, R.id.person_center_tv_scallop_r).startsWith("42"));
        waitUntil(() -> text(main, R.id.tv_charm).startsWith("7"));
        assertEquals("tabby", text(main, R.id.person_center_userinfo_username));
        main.findViewById(R.id.person_center_rl_scallop).performClick();
        started(RechargeActivity.class);
        main.findViewById(R.id.person_center_rl_vip).performClick();
        started(VIPBuyActivity.class);
        main.findViewById(R.id.person_center_mybottles).performClick();
        started(MyBottleActivity.class);

        main.findViewById(R.id.tab_bar_discover_container).performClick();
        // The Discover tab's views are looked up only after the tab is switched to, so this wait
        // comes before the first findViewById on them.
        waitUntil(() -> main.findViewById(R.id.main_f2_top_root) != null);
        main.findViewById(R.id.main_f2_top_root).performClick();
        started(TopActivity.class);
        main.findViewById(R.id.main_f2_gift_root).performClick();
        started(GiftBBSActivity.class);
        main.findViewById(R.id.main_f2_telephone_root).performClick();
        started(TelephoneBoothActivity.class);
    }

    @Test
    public void aGuestTappingTheNameOnTheMeTabIsSentToLogIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.tab_bar_me_container).performClick();
        // No signUp runs in this test, so no user is logged in when the name view is tapped.
        waitUntil(() -> main.findViewById(R.id.person_center_userinfo_username) != null);
        main.findViewById(R.id.person_center_userinfo_username).performClick();
        started(LoginChoseActivity.class);
    }
}
