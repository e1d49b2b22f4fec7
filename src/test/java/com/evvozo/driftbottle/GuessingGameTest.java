/*
 * Plays one full guessing game between two signed-up users against the server and checks what each
 * user sees at each step. Ann sends a challenge, Bob receives it as a message, opens it from his
 * chat and answers it, then Ann gets the answer, opens the result and checks her record. The steps
 * depend on order: each user must log in before their messages are fetched, and each screen is
 * built from the intent the previous click started. play picks the moves on a screen, and gameMsg
 * finds a synced game message in the local database.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.elmetec.manager.SkipManager;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.evvozo.driftbottle.model.User;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Games: one guessing game between two users, from the challenge through the answer to the result and the records. */
public class GuessingGameTest extends AppTest {

    /** Logs in as the user, as the login screen does, and fetches their messages. */
    User logIn(String phone) throws Exception {
        // Logging in alone does not sync messages, so the fetch afterwards is what lets gameMsg
        // find new game messages.
        User u = logIn(phone, "pw");
        DataService.getMsg(context);
        return u;
    }

    /** Picks the moves ("012": stone, scissors, cloth) in the screen's three rounds. */
    static void play(LinearLayout rounds, String moves) {
        // k counts only the radio groups, so other children between the rounds are skipped. A
        // moves string shorter than the number of groups makes charAt throw. For "112", the groups
        // get their children 1, 1 and 2.
        int k = 0;
        for (int i = 0; i < rounds.getChildCount(); i++) {
            if (rounds.getChildAt(i) instanceof RadioGroup) {
                RadioGroup g = (RadioGroup) rounds.getChildAt(i);
                g.getChildAt(moves.charAt(k++) - '0').performClick();
            }
        }
    }

    /**
     * Returns the first stored message in the conversation with conId that has the given type, or
     * null if there is none. Messages without content are skipped, so the type check never
     * dereferences null.
     */
    Msg gameMsg(String conId, int msgType) {
        for (Msg m : DaoMsg.queryAll()) {
            if (conId.equals(m.conId) && m.msgContent != null && m.msgContent.msgType == msgType) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void challengeAnswerResultAndRecord() throws Exception {
        User bob = signUp("13900000012", "Bob", "pw");
        User ann = signUp("13900000011", "Ann", "pw");

        // Ann challenges Bob from his game page: stone, stone, stone for 10 scallops
        Intent toGame = new Intent(context, GameActivity.class).putExtra("userId", bob.getUserId());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, toGame).setup().get();
        game.findViewById(R.id.game_start).performClick();
        Intent toEdit = nextStarted();
        EditGameBottleActivity edit = Robolectric.buildActivity(EditGameBottleActivity.class, toEdit).setup().get();
        play((LinearLayout) edit.findViewById(R.id.game_cq_tz_rounds), "000");
        edit.findViewById(R.id.game_cq_tz_send).performClick();
        // The edit screen finishes only once the send has gone through, so the toast is checked
        // after that.
        waitUntil(edit::isFinishing);
        assertEquals(context.getString(R.string.games_sent), ShadowToast.getTextOfLatestToast());

        // Bob gets the challenge as a game message and answers it from his chat: scissors, scissors, cloth
        logIn("13900000012");
        // Wait until the fetched messages include Ann's challenge, which has type 5008.
        waitUntil(() -> gameMsg(ann.getUserId(), 5008) != null);
        Msg challenge = gameMsg(ann.getUserId(), 5008);
        // The separators are removed so that the three moves compare as one string.
        assertEquals("000", challenge.msgContent.game.content.replace("|", ""));
        // he taps it in his chat with Ann: the game opens against her
        Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(ann.getUserId(), "Ann", "", "2006", 1, context)).setup().get();
        ListView history = chat.findViewById(R.id.chat_lv);
        waitUntil(() -> history.getAdapter().getCount() > 0);
        // Giving the list a size makes it create its rows, so the message row can be found and
        // clicked.
        history.layout(0, 0, 480, 800);
        history.findViewById(R.id.listeitem_chat_content_root).performClick();
        Intent toAnswer = started(Game_Cq_Yz.class);
        assertEquals("Ann", ((GameOpponentModel) toAnswer.getSerializableExtra("GameOpponentModel")).getNickName());
        Game_Cq_Yz answer = Robolectric.buildActivity(Game_Cq_Yz.class, toAnswer).setup().get();
        play((LinearLayout) answer.findViewById(R.id.game_cq_rounds), "112");
        answer.findViewById(R.id.game_cq_sure).performClick();
        TextView bobSees = answer.findViewById(R.id.game_cq_result);
        waitUntil(() -> bobSees.getText().length() > 0);
        // Bob's scissors, scissors, cloth against Ann's stones lose twice and win once, so Bob
        // sees a loss.
        assertTrue(bobSees.getText().toString(), bobSees.getText().toString().endsWith("你输了"));

        // Ann hears of the answer (5011 with the whole game) and looks at it from her game messages
        logIn("13900000011");
        waitUntil(() -> gameMsg(bob.getUserId(), 5011) != null);
        // The full content lists Ann's moves before Bob's: 0|0|0 then 1|1|2.
        assertEquals("0|0|0_1|1|2", gameMsg(bob.getUserId(), 5011).msgContent.game.content);
        assertEquals("你赢了", gameMsg(bob.getUserId(), 5011).msgContent.text); // what her conversation with Bob shows
        GameActivity mine = Robolectric.buildActivity(GameActivity.class).setup().get();
        mine.findViewById(R.id.game_msg).performClick();
        GameMsgActivity msgs = Robolectric.buildActivity(GameMsgActivity.class, nextStarted()).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) msgs.findViewById(R.id.game_msg_pullview)).getRefreshableView();
        // The count has to pass the header count before any real message row exists.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.layout(0, 0, 480, 800);
        View look = list.findViewById(R.id.listitem_game_look_result);
        assertEquals(View.VISIBLE, look.getVisibility());
        msgs.onClick(look);
        Intent toResult = nextStarted();
        GameOpponentModel model = (GameOpponentModel) toResult.getSerializableExtra("GameOpponentModel");
        assertNotNull(model);
        Game_Cq_Activity result = Robolectric.buildActivity(Game_Cq_Activity.class, toResult).setup().get();
        String annSees = ((TextView) result.findViewById(R.id.game_cq_result)).getText().toString();
        // Round 1 is Ann's stone against Bob's scissors. With two wins and one loss, her result is
        // a win.
        assertTrue(annSees, annSees.startsWith("第1局：你出石头，对方出剪刀") && annSees.endsWith("你赢了"));

        // her record: one win
        mine.findViewById(R.id.game_record).performClick();
        GameRecordActivity record = Robolectric.buildActivity(GameRecordActivity.class, nextStarted()).setup().get();
        TextView total = record.findViewById(R.id.game_record_total);
        waitUntil(() -> total.getText().length() > 0);
        // The record counts this one game as a win, with no draws and no losses.
        assertEquals("总战绩：1胜 0平 0负", total.getText().toString());
    }
}
