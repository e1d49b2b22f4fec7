/*
 * Drives the bottle-throwing screens through Robolectric and checks the result on the server. Each
 * test signs a new user up, builds SelBottleTypeActivity, clicks a type button and takes the
 * activity next() yields as the editor. The thrown bottle is read back through the queryMyBottle
 * call, after waitFor has seen it arrive. The question test first needs a bottle by a second user,
 * so the asker has something to answer. questionEditor holds the steps the question test repeats,
 * from the type choice to a typed question.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Throwing a bottle: the type is chosen, the editor opened from there throws it into the server's sea. */
public class ThrowBottleTest extends BottleJobTest {

    @Test
    public void chatBottleReachesTheSea() throws Exception {
        // A fresh user, so the single bottle later found in queryMyBottle can only be this throw.
        signUp("13800000051", "Thrower", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_chat).performClick();
        // The chat button starts the editor; next() gives that started activity.
        Activity editor = next();
        assertFalse(editor.findViewById(R.id.edit_bottle_send_tv).isEnabled()); // nothing typed: a tap throws nothing
        ((EditText) editor.findViewById(R.id.edit_bottle_input)).setText("anyone out there?");
        editor.findViewById(R.id.edit_bottle_send_tv).performClick();
        // Reading the list only after it holds exactly one entry keeps getJSONObject(0) from
        // failing on a throw that has not arrived yet.
        waitFor(() -> call(null, "queryMyBottle").getJSONArray("bottleList").length() == 1);
        JSONObject bottle = call(null, "queryMyBottle").getJSONArray("bottleList").getJSONObject(0);
        // The chat type button's bottle must arrive typed "4000".
        assertEquals("4000", bottle.getString("bottleType"));
        assertEquals("anyone out there?", bottle.getString("content"));
    }

    /** The question editor throws only once its user has answered: the server counts the answers. */
    @Test
    public void questionBottleWaitsForAnAnswerOfTheThrowers() throws Exception {
        JSONObject bob = otherUser("13800000052", "Bob");
        // Bob's bottle has the same type the question editor throws, "4014", so the asker has a
        // question to answer below.
        String bobs = call(bob, "throwBottle", "bottleType", "4014", "content", "a question of bob's").getString("bottleId");
        signUp("13800000053", "Asker", "pw123456");
        Activity editor = questionEditor();
        // First try with no answer given yet: only a toast comes back and no bottle is thrown.
        editor.findViewById(R.id.edit_bottle_send_tv).performClick();
        assertEquals(editor.getString(R.string.toast_question_bottle_not_enough), ShadowToast.getTextOfLatestToast());

        // The asker answers Bob's bottle, raising the answer count the server keeps for the asker.
        call(null, "addAnswer", "bottleId", bobs, "content", "my answer");
        // A new editor is opened because the answer count is read when the editor opens; the old
        // one still holds the count from before the answer.
        Activity again = questionEditor();
        ((ToggleButton) again.findViewById(R.id.bottle_anonymous)).setChecked(true);
        // The anonymous toggle is on, which the server reports as isSecret "1".
        again.findViewById(R.id.edit_bottle_send_tv).performClick();
        // One bottle, not two: the refused first try left nothing on the server.
        waitFor(() -> call(null, "queryMyBottle").getJSONArray("bottleList").length() == 1);
        JSONObject bottle = call(null, "queryMyBottle").getJSONArray("bottleList").getJSONObject(0);
        assertEquals("4014", bottle.getString("bottleType"));
        assertEquals("1", bottle.getString("isSecret"));
    }

    /** The timed finger game's type first warns of the time each side has to play. */
    @Test
    public void timedGameWarnsOfItsTimeFirst() throws Exception {
        signUp("13800000054", "Timer", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_game_fgi).performClick();
        // The dialog text is matched exactly, so any change to that string resource fails this
        // test.
        assertEquals("双方需在3分钟内出拳，超过3分钟未出拳视为认输",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.first_send_fgi_content2)).getText().toString());
    }

    /** The question editor, opened from the type choice, with a question typed and its answer count read. */
    Activity questionEditor() throws Exception {
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        // The question type is behind the bottle_type_comment button.
        types.findViewById(R.id.bottle_type_comment).performClick();
        Activity editor = next();
        TextView count = (TextView) editor.findViewById(R.id.action_bar_right_text);
        // The answer count in the action bar's right text shows only after it loads; the tests tap
        // send only once it is visible.
        waitUntil(() -> count.getVisibility() == View.VISIBLE);
        ((EditText) editor.findViewById(R.id.edit_bottle_input)).setText("what do you see?");
        return editor;
    }
}
