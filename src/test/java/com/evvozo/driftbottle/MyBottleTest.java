/*
 * Tests the user's own bottle list, the notices of what others wrote on those bottles, and
 * deleting a bottle from its detail screen. Bottles and reviews are created with server calls,
 * either as the signed-up user or as another user. Each screen is opened from the previous one,
 * and row finds a list's real rows past its header. The server's lists are read again to check
 * that a delete or a clear reached the server.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** My bottles: the list shows mine, the notices what others said on them, the detail deletes one. */
public class MyBottleTest extends BottleJobTest {

    /** The row the list shows at position (after its headers). */
    static View row(ListView list, int position) {
        // Populating the items lays out the list's child views. The child index then adds the
        // header count and subtracts the first visible position, so it points to the visible child
        // for position.
        shadowOf(list).populateItems();
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myBottleShowsItsNoticeAndIsDeletedFromItsDetail() throws Exception {
        JSONObject bob = otherUser("13800000071", "Bob");
        signUp("13800000072", "Alice", "pw123456");
        String bottleId = call(null, "throwBottle", "bottleType", "4001", "content", "alice's bottle").getString("bottleId");
        call(bob, "addBottleReview", "bottleId", bottleId, "reContent", "nice bottle");
        // A red packet also creates a record on the server, but the list must still show only the
        // thrown bottle.
        call(null, "addMsgRed", "receiverId", bob.getString("userId"), "money", 20); // a red packet sent in chat is no bottle of hers

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMyBottle(host);
        Activity mine = next();
        ListView list = (ListView) mine.findViewById(R.id.lv_talk).findViewById(android.R.id.list);
        // The list must contain rows beyond its header and footer rows before the first bottle is
        // read.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("alice's bottle", text(row(list, 0), R.id.tv_content));

        mine.findViewById(R.id.action_bar_right_iv).performClick();
        Activity notices = next();
        ListView noticeList = (ListView) notices.findViewById(R.id.bottle_notify_lv);
        waitUntil(() -> noticeList.getAdapter().getCount() == 1);
        assertEquals("Bob", text(row(noticeList, 0), R.id.listitem_comment_name));
        assertEquals("nice bottle", text(row(noticeList, 0), R.id.listitem_comment_content));

        row(list, 0).performClick();
        // Peeking keeps the request intent without taking it off the queue, so next can still open
        // the detail screen. The intent is needed later to hand back the result.
        ShadowActivity.IntentForResult opened = shadowOf(mine).peekNextStartedActivityForResult();
        Activity detail = next();
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.bottle_detail_name).contains("Alice"));
        detail.findViewById(R.id.action_bar_right_text).performClick();
        waitUntil(detail::isFinishing);
        // The delete reaches the server before the result is handed back, so the list's count
        // depends only on the result.
        assertEquals(0, call(null, "queryMyBottle").getJSONArray("bottleList").length());
        // The detail screen's result is handed back to the list screen by hand, and the list then
        // removes the bottle.
        shadowOf(mine).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void noticesShowOthersCommentsUntilCleared() throws Exception {
        JSONObject bob = otherUser("13800000073", "Bob");
        signUp("13800000074", "Alice", "pw123456");
        String bottleId = call(null, "throwBottle", "bottleType", "4001", "content", "alice's bottle").getString("bottleId");
        call(bob, "addBottleReview", "bottleId", bottleId, "reContent", "from bob");
        // Her own reply on her bottle is not a notice, so only Bob's comment is counted.
        call(null, "addBottleReview", "bottleId", bottleId, "reContent", "my own reply");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goTalkMsg(host);
        Activity notices = next();
        ListView list = (ListView) notices.findViewById(R.id.bottle_notify_lv);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("from bob", text(row(list, 0), R.id.listitem_comment_content));

        notices.findViewById(R.id.action_bar_right_text).performClick();
        // Clearing empties the list on the screen, and the server check below shows it was also
        // cleared on the server.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // what the notices show when opened again
        assertEquals(0, call(null, "queryBottleMoving").getJSONArray("msgList").length());
    }
}
