package com.evvozo.driftbottle;

import static com.evvozo.driftbottle.TelephoneBoothTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;

import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Random voice match: the meeting call waits over SIP, a match connects, the user likes the partner and hangs up. */
public class MeetingTest extends AppTest {

    @Test
    public void matchedMeetingCallIsLikedAndEnded() throws Exception {
        User partner = signUp("13800000501", "partner", "pass123");
        User me = signUp("13800000502", "seeker", "pass123");
        SipService sip = Robolectric.setupService(SipService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SipService.class), sip.onBind(null));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.toTelBoothCall(host, 0, 0);
        CallInOrOutActivity meeting = Robolectric.buildActivity(CallInOrOutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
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
}
