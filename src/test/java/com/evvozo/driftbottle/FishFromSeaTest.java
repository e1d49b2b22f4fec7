/*
 * Throws a bottle for another user on the fake server, then has app users fish it through
 * fishFromTheSea and checks the screen that opens for it. The question test loops over two users,
 * each fishing, answering and waiting until the server lists the answer, so the second user sees
 * the first answer counted; the asker, logged back in, then finds both in My bottles. The game
 * test backs out of the fished game, then polls another user's getBottle until the same bottle
 * comes back.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Fishing from the sea of the main screen: the bottle fished opens in the screen of its type. */
public class FishFromSeaTest extends BottleJobTest {

    /** A question bottle stays in the sea: two users fish and answer it, and its asker sees both answers. */
    @Test
    public void questionBottleFishedFromTheSeaOpensForAnswering() throws Exception {
        JSONObject bob = otherUser("13800000064", "Bob");
        String bottleId = call(bob, "throwBottle", "bottleType", "4014", "content", "what is the sea like?").getString("bottleId");
        for (String[] user : new String[][] {{"13800000065", "Alice"}, {"13800000069", "Carol"}}) {
            signUp(user[0], user[1], "pw123456");
            Activity fished = fishFromTheSea(FishingQuestionBottleActivity.class);
            assertEquals("what is the sea like?", ((TextView) fished.findViewById(R.id.pick_up_bottle_content_text)).getText().toString());
            assertEquals("Alice".equals(user[1]) ? "0个回答" : "1个回答", // Carol, after Alice has answered
                    ((TextView) fished.findViewById(R.id.pick_up_bottle_question_num_text)).getText().toString());
            fished.findViewById(R.id.fishing_bottle_sure_tv).performClick();
            // Under Robolectric the start is only recorded, so the intent is checked and then
            // built into a screen here.
            Intent answering = nextStarted();
            assertEquals(QuestionBottleActivity.class.getName(), answering.getComponent().getClassName());
            assertEquals(bottleId, answering.getStringExtra("bottleId"));
            Activity question = Robolectric.buildActivity(QuestionBottleActivity.class, answering).setup().get();
            // an answer is sent once the screen has loaded the bottle
            waitUntil(() -> MyBottleTest.text(question.getWindow().getDecorView(), R.id.bottle_detail_content_text).contains("sea like"));
            ((EditText) question.findViewById(R.id.bottle_detail_comments_et)).setText("answer of " + user[1]);
            question.findViewById(R.id.bottle_detail_send_ib).performClick();
            // The loop moves on only once the server lists this user's answer, which is why
            // Carol's pass sees one answer counted.
            waitFor(() -> call(null, "queryAnswerBottleInfo", "bottleId", bottleId).getJSONArray("answerList").toString().contains(user[1]));
        }

        // Bob, on the app: his My bottles lists the question with both answers, and it opens on them
        logIn("13800000064", "pw");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyBottle(host);
        Activity mine = next();
        ListView list = (ListView) mine.findViewById(R.id.lv_talk).findViewById(android.R.id.list);
        // The adapter's count includes header and footer views, so data has loaded only once the
        // count exceeds them.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Row 0 is the question, with 2 answers: Alice's and Carol's.
        assertEquals("2条回答", MyBottleTest.text(MyBottleTest.row(list, 0), R.id.tv_question_talk_answer));
        MyBottleTest.row(list, 0).performClick();
        ListView answers = (ListView) next().findViewById(android.R.id.list);
        int shown = answers.getHeaderViewsCount() + answers.getFooterViewsCount();
        // With headers and footers counted once in shown, a count two beyond it means both answers
        // have loaded.
        waitUntil(() -> answers.getAdapter().getCount() - shown == 2);
    }

    /** A game bottle left unplayed goes back into the sea, where another can fish it. */
    @Test
    public void gameBottleLeftUnplayedGoesBackIntoTheSea() throws Exception {
        JSONObject bob = otherUser("13800000066", "Bob");
        JSONObject carol = otherUser("13800000067", "Carol");
        String bottleId = call(bob, "throwBottle", "bottleType", "4009", "content", "0|1|2").getString("bottleId");
        signUp("13800000068", "Alice", "pw123456");

        Activity fished = fishFromTheSea(FishingGameBottleActivity.class);
        // onBackPressed leaves the fished game without playing it.
        fished.onBackPressed();
        waitFor(() -> {
            // Carol keeps asking the server until getBottle hands her the very bottle Alice left;
            // any other bottle keeps the poll going.
            JSONObject got = call(carol, "getBottle").optJSONObject("bottleInfo");
            return got != null && bottleId.equals(got.optString("bottleId"));
        });
    }

    /** Opens the main screen and fishes the first bottle floating in its sea: the screen that opens for it. */
}
