package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Fishing from the sea of the main screen: the bottle fished opens in the screen of its type. */
public class FishFromSeaTest extends BottleJobTest {

    @Test
    public void questionBottleFishedFromTheSeaOpensForAnswering() throws Exception {
        JSONObject bob = otherUser("13800000064", "Bob");
        String bottleId = call(bob, "throwBottle", "bottleType", "4014", "content", "what is the sea like?").getString("bottleId");
        signUp("13800000065", "Alice", "pw123456");

        Activity fished = fishFromTheSea(FishingQuestionBottleActivity.class);
        assertEquals("what is the sea like?", ((TextView) fished.findViewById(R.id.pick_up_bottle_content_text)).getText().toString());
        fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
        Intent answering = shadowOf(fished).getNextStartedActivity();
        assertEquals(QuestionBottleActivity.class.getName(), answering.getComponent().getClassName());
        assertEquals(bottleId, answering.getStringExtra("bottleId"));
    }

    /** A game bottle left unplayed goes back into the sea, where another can fish it. */
    @Test
    public void gameBottleLeftUnplayedGoesBackIntoTheSea() throws Exception {
        JSONObject bob = otherUser("13800000066", "Bob");
        JSONObject carol = otherUser("13800000067", "Carol");
        String bottleId = call(bob, "throwBottle", "bottleType", "4009", "content", "0|1|2").getString("bottleId");
        signUp("13800000068", "Alice", "pw123456");

        Activity fished = fishFromTheSea(FishingGameBottleActivity.class);
        fished.onBackPressed();
        waitFor(() -> {
            JSONObject got = call(carol, "getBottle").optJSONObject("bottleInfo");
            return got != null && bottleId.equals(got.optString("bottleId"));
        });
    }

    /** Opens the main screen and fishes the first bottle floating in its sea: the screen that opens for it. */
}
