/*
 * Builds Game_Cq_Activity from an intent filled the way a chat message fills it, with a
 * GameOpponentModel whose content holds both players' rounds, and checks the result text the
 * screen renders. It uses the plain Robolectric runner, so no server or login is involved.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evvozo.driftbottle.model.GameOpponentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The challenger opens an answered guessing game from its chat message, as ChatAdapter does. */
@RunWith(RobolectricTestRunner.class)
public class GameResultTest {

    @Test
    public void challengerSeesTheRoundsAndTheResult() {
        GameOpponentModel model = new GameOpponentModel();
        model.setUserId("2");
        model.setNickName("B");
        model.setBottleId("b1");
        model.setMoney(50);
        // stone, stone, stone against scissors, scissors, cloth: two rounds won, one lost
        model.setContent("0|0|0_1|1|2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game_Cq_Activity.class);
        intent.putExtra("money", 50);
        intent.putExtra("GameOpponentModel", model);
        intent.putExtra("fromChat", true);
        intent.putExtra("bUId", "u1");
        Game_Cq_Activity a = Robolectric.buildActivity(Game_Cq_Activity.class, intent).setup().get();

        String result = ((TextView) a.findViewById(R.id.game_cq_result)).getText().toString();
        // Only the first round, the third round and the verdict are checked; startsWith and
        // endsWith pin them to the start and end of the text.
        assertTrue(result, result.startsWith("第1局：你出石头，对方出剪刀"));
        assertTrue(result, result.contains("第3局：你出石头，对方出布"));
        assertTrue(result, result.endsWith("你赢了"));
    }
}
