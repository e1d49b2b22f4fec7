package com.evvozo.driftbottle;

import static com.evvozo.driftbottle.TelephoneBoothTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.MoMaUtil;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Meeting: the random voice match over SIP, and the log of those who liked one's meeting bottle with its choices. */
public class MeetingTest extends AppTest {

    @Test
    public void matchedMeetingCallIsLikedAndEnded() throws Exception {
        User partner = signUp("13800000501", "partner", "pass123");
        User me = signUp("13800000502", "seeker", "pass123");
        SipService sip = service(SipService.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.toTelBoothCall(host, 0, 0);
        CallInOrOutActivity meeting = Robolectric.buildActivity(CallInOrOutActivity.class, nextStarted()).setup().get();
        waitFor(sip::isMeeting);

        assertTrue(sip.receiveCall(partner.getUserId(), 0));
        waitFor(() -> sip.getMyTalkingInfo().getCallInfo().getCallState() == SipCallSession.InvState.CONFIRMED);
        SipCallSession call = sip.getMyTalkingInfo().getCallInfo();
        View like = meeting.findViewById(R.id.tb_call_bottom_btn_like);
        waitFor(() -> like.getVisibility() == View.VISIBLE && like.isShown());

        like.performClick();
        waitFor(() -> servers.api.one("callLoves", "userId", me.getUserId()) != null);
        JSONObject love = servers.api.one("callLoves", "userId", me.getUserId());
        assertEquals(partner.getUserId(), love.optString("targeterId"));
        assertEquals("1", love.optString("loveTag"));
        assertEquals("0", love.optString("callType"));

        meeting.findViewById(R.id.iv_call_bottom_btn_hangup_btn).performClick();
        waitFor(() -> call.getCallState() == SipCallSession.InvState.DISCONNECTED && !sip.isMeeting());
    }

    @Test
    public void likedMeetingBottleIsInTheOwnersLogAndChosenIntoChat() throws Exception {
        User owner = signUp("13800000511", "owner", "pass123");
        User fisher = signUp("13800000512", "fisher", "pass123");
        BottleInfo bottle = new BottleInfo();
        bottle.bottleId = "77";
        bottle.content = "meet me";
        bottle.userInfo = owner;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goFishingMeetingBottleActivity(bottle, host);
        Activity fishing = Robolectric.buildActivity(FishingMeetingBottleActivity.class, nextStarted()).setup().get();
        fishing.findViewById(R.id.iv_like_btn).performClick();
        waitFor(() -> servers.api.one("metLove", "toUserId", owner.getUserId()) != null);

        // the owner logs in and opens the meeting log
        Recorder login = new Recorder();
        DataService.login(new JSONObject().put("userName", "13800000511").put("pwd", MoMaUtil.md5("pass123")), context, login);
        login.await(1004);
        SkipManager.goMeetingLog(host);
        Activity log = Robolectric.buildActivity(MeetingLogActivity.class, nextStarted()).setup().get();
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.meeting_pullview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 2);
        int at = list.getHeaderViewsCount();
        assertEquals(fisher.getUserId(), ((VoMeetLoveInfo) list.getAdapter().getItem(at)).getUserId());
        list.performItemClick(null, at, 0);

        Activity chose = Robolectric.buildActivity(MeetingChoseActivity.class, nextStarted()).setup().get();
        assertEquals("fisher", ((TextView) chose.findViewById(R.id.tv_username)).getText().toString());
        chose.findViewById(R.id.iv_like_btn).performClick();
        Intent chat = nextStarted();
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains(fisher.getUserId()));
        waitFor(() -> servers.api.one("metLove", "toUserId", owner.getUserId()) == null);
    }
}
