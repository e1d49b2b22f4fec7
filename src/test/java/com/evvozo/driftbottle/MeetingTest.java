/*
 * Tests the random meeting call over SIP between a man and a woman, and the bottle the call leaves
 * behind. His calls go through meetingCall, which taps the floating bottle and connects him to the
 * partner. The test checks that her like during the free minute makes the call free, that likes
 * each way make the two friends, and that a later call without a like is charged. hangUp advances
 * the call's clock before hanging up, so the charge depends on the seconds passed. After that, she
 * logs in, and the bottle's like leads from her meeting log into a chat with him. The account
 * balance and the love records are read straight from the server's tables to check what the
 * screens did.
 */
package com.evvozo.driftbottle;

import static com.evvozo.driftbottle.TelephoneBoothTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.view.MeetingCallBottleView;
import com.elmetec.view.MeetingCallFirstDialog;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normetix.service.SipService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Meeting: a man and a woman matched at random over SIP like each other, and the meeting bottles the call leaves lead through the log into chat. */
public class MeetingTest extends AppTest {

    @Test
    public void likesInTheMeetingCallAndOnItsBottleLeadThroughTheLogIntoChat() throws Exception {
        User her = signUp("13800000501", "Lily", "pass123");
        String herAuth = PreferencesManager.getString(context, "auth");
        User him = signUp("13800000502", "Tom", "pass123");
        // Changing his identity type on the server makes him the man, so the match is between a
        // man and a woman.
        servers.api.one("users", "userId", him.getUserId()).put("identityType", "2006"); // he is a man (sign-up makes women)
        logIn("13800000502", "pass123");
        imLoggedIn();
        SipService sip = service(SipService.class);

        // matched with her at his meeting screen: her like (as her phone sends it) shows on his call screen, then he likes her
        // (waitUntil: the call's clock stays within its free minute, in which his screen tells of her like)
        CallInOrOutActivity meeting = meetingCall(sip, her);
        // Her like is sent to the server under her own auth, as her phone would send it, while his
        // session stays logged in.
        servers.api.call("setLoveUser", new JSONObject().put("myId", her.getUserId()).put("auth", herAuth)
                .put("targeterId", him.getUserId()).put("loveTag", 1).put("callType", 0));
        TextView said = meeting.findViewById(R.id.tv_call_msg_show_text);
        waitUntil(() -> said.isShown() && "对方被你打动了，可以一直愉快地免费畅聊了哦！".equals(said.getText().toString()));
        meeting.findViewById(R.id.tb_call_bottom_btn_like).performClick();
        waitUntil(() -> said.getText().toString().startsWith("你们已互相喜欢"));
        // her like in the free time makes the call free however long; their likes each way make them friends
        int balance = servers.api.one("users", "userId", him.getUserId()).optInt("shanbei");
        hangUp(sip, meeting, 200);
        assertEquals(balance, servers.api.one("users", "userId", him.getUserId()).optInt("shanbei"));
        assertFriend(her);
        // his next call, once it shows her, shows none of the last call's likes (你们…喜欢…), and without a like of hers
        // it costs 0.10 a started minute past the free minute
        CallInOrOutActivity next = meetingCall(sip, her);
        TextView nextSaid = next.findViewById(R.id.tv_call_msg_show_text);
        waitFor(() -> "Lily".equals(((TextView) next.findViewById(R.id.tv_call_user_name)).getText().toString()));
        assertFalse(nextSaid.getText().toString(), nextSaid.isShown() && nextSaid.getText().toString().startsWith("你们"));
        hangUp(sip, next, 200);
        // Without her like, the 200 seconds span four started minutes. One minute is free and
        // three are charged at 0.10, which the assertion counts as 30.
        assertEquals(balance - 30, servers.api.one("users", "userId", him.getUserId()).optInt("shanbei"));

        // he fishes her meeting bottle from his sea and likes it
        FishingMeetingBottleActivity bottle = fishFromTheSea(FishingMeetingBottleActivity.class);
        assertEquals("Lily", ((TextView) bottle.findViewById(R.id.tv_username)).getText().toString());
        bottle.findViewById(R.id.iv_like_btn).performClick();
        waitFor(bottle::isFinishing);

        // she finds the meeting conversation on her messages tab: its log lists him, and her like opens the chat with him
        im.logout2();
        logIn("13800000501", "pass123");
        assertFriend(him);
        conversationOnTheMessagesTab("99999916").run();
        MeetingLogActivity log = Robolectric.buildActivity(MeetingLogActivity.class, started(MeetingLogActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.meeting_pullview)).getRefreshableView();
        // rows counts only the header and footer, so a count above it means at least one log
        // entry.
        int rows = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getAdapter().getCount() > rows);
        // The first entry comes right after the header rows.
        int at = list.getHeaderViewsCount();
        assertEquals(him.getUserId(), ((VoMeetLoveInfo) list.getAdapter().getItem(at)).getUserId());
        list.performItemClick(null, at, 0);
        MeetingChoseActivity chose = Robolectric.buildActivity(MeetingChoseActivity.class, started(MeetingChoseActivity.class)).setup().get();
        assertEquals("Tom", ((TextView) chose.findViewById(R.id.tv_username)).getText().toString());
        chose.findViewById(R.id.iv_like_btn).performClick();
        Intent chat = started(Chat2Activity.class);
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains(him.getUserId()));
        // The server's record of her like names her as the sender and him as the target.
        assertEquals(her.getUserId(), servers.api.one("metLove", "toUserId", him.getUserId()).optString("userId")); // her like reaches him
        // After her like, the entry leaves the log, so only the header and footer rows remain.
        waitFor(() -> list.getAdapter().getCount() == rows);
    }


    /** He taps the meeting-call bottle on his main screen (the first time, its terms' button too) and is matched with the partner over SIP. */
    private CallInOrOutActivity meetingCall(SipService sip, User partner) throws Exception {
        // Each call starts from a fresh main screen, because the bottle sits on the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sea = (ViewGroup) main.findViewById(R.id.main_f1_root);
        // A one-element array lets the lambda store the bottle it finds. The lambda keeps the last
        // meeting-call bottle in the sea's top child.
        View[] bottle = {null};
        // the bottle floats, and the main screen has the meeting's free time (queryVIPConstantData) that the call screen reads
        waitFor(() -> {
            ViewGroup floating = (ViewGroup) sea.getChildAt(sea.getChildCount() - 1);
            for (int i = 0; i < floating.getChildCount(); i++) {
                bottle[0] = floating.getChildAt(i) instanceof MeetingCallBottleView ? floating.getChildAt(i) : bottle[0];
            }
            // The free time has to be saved before the tap, because the call screen reads it when
            // it opens.
            return bottle[0] != null && PreferencesManager.getInt(context, "encounterFreeTime", 0) > 0;
        });
        // Clearing the started activities makes started find the call screen from this tap, and
        // not from an earlier screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bottle[0].performClick();
        // The terms dialog shows only on the first use, so it is confirmed only when it is open.
        if (ShadowDialog.getLatestDialog() instanceof MeetingCallFirstDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure1).performClick();
        }
        CallInOrOutActivity meeting = Robolectric.buildActivity(CallInOrOutActivity.class, started(CallInOrOutActivity.class)).setup().get();
        waitFor(sip::isMeeting);
        // The partner's call is accepted only after SIP is in meeting mode. It must report
        // success.
        assertTrue(sip.receiveCall(partner.getUserId(), 0));
        View like = meeting.findViewById(R.id.tb_call_bottom_btn_like);
        waitFor(like::isShown);
        return meeting;
    }

    /** The logged-in user's friends list shows the friend. */
    private static void assertFriend(User friend) throws InterruptedException {
        ListView friends = Robolectric.buildActivity(ConcernActivity.class).setup().get().findViewById(R.id.friends_lv);
        // The check expects exactly one friend, so a duplicate or extra friend also fails it.
        waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        assertEquals(friend.getUserId(), ((Friend) friends.getAdapter().getItem(0)).userInfo.getUserId());
    }

    /** They talk for seconds on the call's clock and he hangs up: the SIP stand-in tells the call's end once the server has it. */
    private static void hangUp(SipService sip, CallInOrOutActivity meeting, int seconds) throws InterruptedException {
        // Running the main looper for this many seconds moves the call's clock forward, and the
        // call's charge is worked out from that time.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        meeting.findViewById(R.id.iv_call_bottom_btn_hangup_btn).performClick();
        // Waiting for both flags to clear means the call's end has gone through before the balance
        // is read.
        waitFor(() -> !sip.isMeeting() && !sip.getMyTalkingInfo().isTalking());
    }
}
