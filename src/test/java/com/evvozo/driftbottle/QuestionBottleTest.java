/*
 * Has one user, Bob, throw a question or sign bottle through the server. Then the signed-up user,
 * Alice, answers it on the bottle screen and comments on her answer from the answer list. Both
 * tests share answerAndComment, which differs only in the SkipManager entry and the server
 * function used to read answers back. Each UI step is confirmed by polling Bob's view of the
 * bottle through call.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetec.manager.SkipManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A question bottle: another user's question is answered, and the answer gets a comment. */
public class QuestionBottleTest extends BottleJobTest {

    @Test
    public void questionIsAnsweredAndTheAnswerCommented() throws Exception {
        JSONObject bob = otherUser("13800000081", "Bob");
        String bottleId = call(bob, "throwBottle", "bottleType", "4014", "content", "what is the sea like?").getString("bottleId");
        // Alice signs up after Bob's bottle exists, so she is the user who answers it.
        signUp("13800000082", "Alice", "pw123456");
        answerAndComment(bob, bottleId, false);
    }

    /** A sign bottle takes the same screens through its own functions (querySignBottleInfo, addSignBottleAnswer…). */
    @Test
    public void signBottleIsAnsweredAndTheAnswerCommented() throws Exception {
        JSONObject bob = otherUser("13800000083", "Bob");
        String bottleId = call(bob, "throwBottle", "bottleType", "4015", "content", "what is the sea like?").getString("bottleId");
        signUp("13800000084", "Alice", "pw123456");
        answerAndComment(bob, bottleId, true);
    }

    void answerAndComment(JSONObject bob, String bottleId, boolean sign) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (sign) {
            SkipManager.goSignBottle(host, bottleId);
        } else {
            SkipManager.goQuestionBottle(host, bottleId);
        }
        Activity question = next();
        waitUntil(() -> MyBottleTest.text(question.getWindow().getDecorView(), R.id.bottle_detail_content_text).contains("what is the sea like?"));
        ((EditText) question.findViewById(R.id.bottle_detail_comments_et)).setText("salty and wide");
        question.findViewById(R.id.bottle_detail_send_ib).performClick();
        String info = sign ? "querySignBottleInfo" : "queryAnswerBottleInfo";
        // The answer is read as Bob and must be the only one. Its flagId is then the answer id
        // under which the comment is looked up.
        waitFor(() -> call(bob, info, "bottleId", bottleId).getJSONArray("answerList").length() == 1);
        JSONObject answer = call(bob, info, "bottleId", bottleId).getJSONArray("answerList").getJSONObject(0);
        assertEquals("salty and wide", answer.getString("content"));

        ListView answers = (ListView) question.findViewById(android.R.id.list);
        // populateItems makes the ListView create its rows under Robolectric. The first real item
        // sits after the header views, so its index equals the header count.
        shadowOf(answers).populateItems();
        int first = answers.getHeaderViewsCount();
        // More items than headers plus footers means at least one answer row has loaded before it
        // is clicked.
        waitUntil(() -> answers.getAdapter().getCount() > first + answers.getFooterViewsCount());
        shadowOf(answers).performItemClick(first);
        Activity comments = next();
        ((EditText) comments.findViewById(R.id.bottle_detail_comments_et)).setText("very true");
        comments.findViewById(R.id.bottle_detail_send_ib).performClick();
        String answerId = answer.getString("flagId");
        // The comment is confirmed through queryAnswerReviewInfo keyed by the answer's flagId. Its
        // text comes back as reContent.
        waitFor(() -> call(bob, "queryAnswerReviewInfo", "answerId", answerId).getJSONArray("reviewList").length() == 1);
        assertEquals("very true", call(bob, "queryAnswerReviewInfo", "answerId", answerId)
                .getJSONArray("reviewList").getJSONObject(0).getString("reContent"));
    }
}
