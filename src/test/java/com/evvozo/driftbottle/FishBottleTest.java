/*
 * Creates bottles for other users on the fake server through call, signs up the app's own user,
 * and fishes on the other-beach screen that SkipManager.goOtherBeach starts. The first test
 * follows the fished bottle into its detail screen and checks that the reply reaches the thrower's
 * review list. The second checks that the server refuses a restricted bottle to one user while the
 * signed-up user fishes it in the app.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Fishing: a bottle one user threw is fished on their beach by another, who opens it and replies. */
public class FishBottleTest extends BottleJobTest {

    @Test
    public void bottleFishedOnItsThrowersBeachGetsAReply() throws Exception {
        JSONObject bob = otherUser("13800000061", "Bob");
        JSONObject carol = otherUser("13800000062", "Carol");
        // Carol's five bottles fill the sea, so fishing Bob's bottle shows it came from his beach
        // rather than being the only bottle there.
        for (int i = 0; i < 5; i++) {
            call(carol, "throwBottle", "bottleType", "4001", "content", "carol's bottle " + i);
        }
        String bottleId = call(bob, "throwBottle", "bottleType", "4001", "content", "bob's bottle").getString("bottleId");
        signUp("13800000063", "Alice", "pw123456");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goOtherBeach(bob.getString("userId"), "Bob", host);
        Activity beach = next();
        beach.findViewById(R.id.other_beach_fish).performClick();
        Activity fished = next();
        TextView nets = (TextView) beach.findViewById(R.id.other_beach_net_num);
        // Fishing costs a net; the wait ends when the counter reads the other_beach_net_num string
        // formatted with 2.
        waitUntil(() -> nets.getText().toString().equals(beach.getString(R.string.other_beach_net_num, 2)));
        assertEquals("bob's bottle", ((TextView) fished.findViewById(R.id.pick_up_bottle_content_text)).getText().toString());
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        Activity detail = next();
        TextView owner = (TextView) detail.findViewById(R.id.bottle_detail_name);
        // The reply is written only after the owner's name shows, meaning the detail screen has
        // loaded the bottle the reply goes to.
        waitUntil(() -> owner.getText().toString().contains("Bob"));

        ((EditText) detail.findViewById(R.id.bottle_detail_input)).setText("hi Bob, fished it");
        detail.findViewById(R.id.bottle_detail_send).performClick();
        // The server is polled until Bob's bottle has exactly one review, then the list is fetched
        // again to read that review.
        waitFor(() -> call(bob, "queryReview", "bottleId", bottleId).getJSONArray("reviewList").length() == 1);
        JSONArray replies = call(bob, "queryReview", "bottleId", bottleId).getJSONArray("reviewList");
        assertEquals("hi Bob, fished it", replies.getJSONObject(0).getString("reContent"));
        assertEquals("Alice", replies.getJSONObject(0).getString("nickName"));
    }

    /** A red packet for girls only (sexType 1001, as the red packet editors send it): a boy finds the beach empty, a girl fishes it. */
    @Test
    public void redPacketForGirlsIsFishedByGirlsOnly() throws Exception {
        JSONObject bob = otherUser("13800000069", "Bob");
        JSONObject dave = otherUser("13800000070", "Dave");
        call(bob, "throwBottle", "bottleType", "4012", "content", "for the girls", "sexType", 1001, "rule", "10_2");
        // Asked directly on the server, Dave gets code 8015 rather than the bottle.
        assertEquals(8015, call(dave, "getOtherBottle", "beachHost", bob.getString("userId")).getInt("code"));
        signUp("13800000075", "Alice", "pw123456");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goOtherBeach(bob.getString("userId"), "Bob", host);
        Activity beach = next();
        beach.findViewById(R.id.other_beach_fish).performClick();
        Activity fished = next();
        assertEquals("for the girls", ((TextView) fished.findViewById(R.id.pick_up_bottle_content_text)).getText().toString());
    }
}
