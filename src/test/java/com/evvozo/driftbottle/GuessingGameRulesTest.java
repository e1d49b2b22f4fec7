/*
 * Checks how the result screen scores three rounds of the guessing game and how the challenge
 * screen refuses a send with unfinished rounds. challengerSees feeds the result screen a game
 * whose content is the challenger's moves, then "_", then the opponent's moves, each as
 * "|"-separated digits, and reads the line it shows. A content with no "_" part has no answer yet.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.evvozo.driftbottle.model.GameOpponentModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The guessing game's rules: how three rounds make the result, and a challenge needs a move in each round. */
@RunWith(RobolectricTestRunner.class)
public class GuessingGameRulesTest {

    /**
     * Opens the result screen for one game and returns its result line, read as the challenger,
     * whose moves come first in the content.
     */
    static String challengerSees(String content) {
        GameOpponentModel model = new GameOpponentModel();
        model.setNickName("B");
        model.setMoney(10);
        model.setContent(content);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game_Cq_Activity.class).putExtra("GameOpponentModel", model);
        Game_Cq_Activity a = Robolectric.buildActivity(Game_Cq_Activity.class, intent).setup().get();
        return ((TextView) a.findViewById(R.id.game_cq_result)).getText().toString();
    }

    @Test
    public void roundsMakeWinDrawOrLoss() {
        // a win, a loss and a draw even out
        assertTrue(challengerSees("0|0|0_1|2|0").endsWith("平局"));
        assertTrue(challengerSees("0|1|2_0|1|2").endsWith("平局"));
        // cloth beats stone, stone beats scissors, scissors beat cloth
        assertTrue(challengerSees("0|1|2_2|0|1").endsWith("你输了"));
        assertEquals("等待中", challengerSees("0|1|2"));
    }

    @Test
    public void aChallengeNeedsAMoveInEachRound() {
        Game_cq_tz a = Robolectric.buildActivity(Game_cq_tz.class).setup().get();
        LinearLayout rounds = a.findViewById(R.id.game_cq_tz_rounds);
        ((RadioGroup) rounds.getChildAt(1)).getChildAt(0).performClick();
        ((RadioGroup) rounds.getChildAt(3)).getChildAt(2).performClick();
        a.findViewById(R.id.game_cq_tz_send).performClick();
        assertEquals("请出完三局拳", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
