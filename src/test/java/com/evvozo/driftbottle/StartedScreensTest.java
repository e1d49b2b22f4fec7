/*
 * Starts screens through SkipManager from a plain host activity, and builds each one from the
 * intent it sent. A user is logged in locally through UserManager, with no sign-up on the server.
 * open() turns the last started intent into a running activity and lets posted work run, so each
 * go-method is checked to yield a screen that builds with its extras. Two screens are also driven:
 * the telephone choice returns result 18 and keeps its choice, and the lock screen stays open when
 * no password is set.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The screens SkipManager and its callers start open with the extras they are given. */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensTest {

    /**
     * host is rebuilt before each test and is the context that every SkipManager call starts from.
     */
    private Activity host;

    @Before
    public void setUp() {
        User me = new User("1000000001");
        me.setNickName("me");
        // The login is local only, and the screens see this user as the current one.
        UserManager.getInstance().login(me);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the screen the host was sent to, with the intent the helper built. */
    private Activity open() {
        Intent next = AppTest.nextStarted();
        // The go-method must have started something, or the test fails here.
        assertNotNull(next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            // Idling runs work the screen posted during setup, so errors in that work surface in
            // this test.
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    @Test
    public void screensOpenWithTheirCallersExtras() {
        BottleInfo bottle = new BottleInfo();
        bottle.bottleId = "b1";
        bottle.content = "hello";
        SkipManager.goBottleDetail("b1", bottle, host);
        open();
        SkipManager.goWebFrameWithCache("about:blank", bottle, host);
        open();
        SkipManager.goHTML(host, "about:blank");
        open();
        SkipManager.goOtherBeach("u2", "ta", host);
        open();
        SkipManager.goLwsc("u2", true, 8, host);
        open();
        SkipManager.goMlsc(host);
        open();
        SkipManager.goTop(host, 1);
        open();
        SkipManager.goRecharge(host);
        open();
        SkipManager.goVIPBuyActivity(host);
        open();
        SkipManager.goAlbum(host);
        open();
        SkipManager.goPersonInfo(host);
        open();
        SkipManager.goSjrw(host);
        open();
        SkipManager.goTalkMsg(host);
        open();
        SkipManager.goInfomation("news", 3, host);
        open();
        host.startActivity(new Intent(host, SetActivity.class));
        open();
    }

    @Test
    public void telephoneChoiceAnswers18AndIsKept() {
        SkipManager.toTelephoneChose(host);
        Activity chose = open();
        chose.findViewById(R.id.telephone_chose_free).performClick();
        chose.findViewById(R.id.action_bar_right_text).performClick();
        assertTrue(chose.isFinishing());
        assertEquals(18, shadowOf(chose).getResultCode());
        // The choice is stored as a boolean preference under the same key that TelephoneBoothTest
        // sets.
        assertTrue(PreferencesManager.getBoolean(chose, "telephone_chose_free", false));
    }

    @Test
    public void lockScreenStaysWithoutAPassword() {
        SkipManager.goLockScreen(host);
        Activity lock = open();
        lock.findViewById(R.id.action_bar_right_text).performClick();
        // With no password set, confirming keeps the lock screen open and starts nothing.
        assertFalse(lock.isFinishing());
        assertTrue(AppTest.nextStarted() == null);
    }
}
