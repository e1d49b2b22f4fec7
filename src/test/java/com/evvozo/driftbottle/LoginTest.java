/*
 * Covers the ways into and out of a session: account login from the login choice, a failed
 * third-party sign-in, login on the lock screen, and two forced logouts. A forced logout comes
 * either from a newer server login that invalidates the app's token or from a second IM login with
 * the same resource. Each test starts from a known state by signing up or logging out first. The
 * forced-logout tests clear or drain the started activities, so that the exit screen they look for
 * was started by the event under test.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.model.User;
import java.util.concurrent.TimeUnit;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Logging in: by account from the login choice, by a third-party sign-in, on the lock screen; and the forced logout. */
public class LoginTest extends AppTest {

    /**
     * Fills in the account and password fields and taps the action bar's right text, which submits
     * on both the login screen and the lock screen.
     */
    static void typeAndLogIn(Activity login, String account, String pwd) {
        ((EditText) login.findViewById(R.id.et_mail)).setText(account);
        ((EditText) login.findViewById(R.id.et_psw)).setText(pwd);
        login.findViewById(R.id.action_bar_right_text).performClick();
    }

    @Test
    public void accountLoginFromTheLoginChoice() throws Exception {
        signUp("13800000031", "Ann", "pass1234");
        // Logging out after signing up leaves no current user, so a user after the login comes
        // only from the login itself.
        MyApplication.getApp().logout();
        Activity chose = Robolectric.buildActivity(LoginChoseActivity.class).setup().get();
        chose.findViewById(R.id.tv_login).performClick();
        Activity login = next();

        typeAndLogIn(login, "13800000031", "wrong99");
        // A wrong password must show the error toast and leave no one logged in. The same login
        // screen is then reused for the correct password.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserManager.getInstance().getCurrentUser());

        typeAndLogIn(login, "13800000031", "pass1234");
        waitUntil(() -> login.isFinishing());
        assertEquals("Ann", UserManager.getInstance().getCurrentUser().getNickName());
        // A successful login closes the login screen and the login choice under it.
        assertTrue("the login choice closes", chose.isFinishing());
    }

    @Test
    public void aThirdPartySignInThatFailsLeavesTheChoiceOpen() throws Exception {
        MyApplication.getApp().logout();
        Activity chose = Robolectric.buildActivity(LoginChoseActivity.class).setup().get();
        chose.findViewById(R.id.ll_qq).performClick();
        waitUntil(() -> chose.getString(R.string.toast_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserManager.getInstance().getCurrentUser());
        // nextStarted returning null shows that the failure started no other screen.
        assertNull(nextStarted());
        assertTrue(!chose.isFinishing());
    }

    @Test
    public void theLockScreenAsksForTheLoginBeforeTheMainScreen() throws Exception {
        signUp("13800000032", "Bea", "pass1234");
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Tapping this setting turns on the lock screen for the next starts.
        set.findViewById(R.id.set_lock_screen).performClick();
        StartTest.launch(); // the first start shows the guide
        java.util.List<Activity> screens = StartTest.launch();
        // The last screen of the second start is the one the app stops on, which must be the lock
        // screen.
        Activity lock = screens.get(screens.size() - 1);
        assertEquals(LockScreenLoginActivity.class, lock.getClass());

        typeAndLogIn(lock, "13800000032", "pass1234");
        waitUntil(() -> lock.isFinishing());
        // The main screen opens only after the lock screen's login succeeds.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLoginElsewhereForcesTheLogout() throws Exception {
        signUp("13800000033", "Cai", "pass1234");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the main looper for three seconds lets the main screen's startup work finish,
        // and clearing the started list keeps that work out of the check below.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        shadowOf(main).clearNextStartedActivities();
        // the same account logs in on another device: the app's token is no longer valid
        servers.api.call("login", new JSONObject().put("userName", "13800000033").put("pwd", com.elmetec.manager.MoMaUtil.md5("pass1234")));
        // Opening the settings makes the app use the stale token, and that leads to the exit
        // screen.
        Robolectric.buildActivity(SetActivity.class).setup();
        Activity force = Robolectric.buildActivity(ForceExitActivity.class, started(ForceExitActivity.class)).setup().get();
        // The exit screen has already cleared the current user before its dialog is answered.
        assertNull(UserManager.getInstance().getCurrentUser());
        // Confirming the dialog sends the user back to the login choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_enter).performClick();
        assertEquals(LoginChoseActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSecondImLoginEndsTheFirstAppsSession() throws Exception {
        User dee = signUp("13800000034", "Dee", "pass1234");
        // The auth token saved at sign-up is the one the other phone logs in with.
        String auth = PreferencesManager.getString(context, "auth");
        Robolectric.buildActivity(MainActivity.class).setup();
        imLoggedIn();
        waitUntil(() -> MyApplication.getApp().getImService() == im); // set last in its login, once it listens to its connection

        // Dee logs in to IM on another phone, with the resource the app uses
        XMPPTCPConnection otherPhone = phone(dee.getUserId(), auth, "mob");
        try {
            Intent exit = started(ForceExitActivity.class);
            // The exit screen is told why the user was logged out, and the app's own IM connection
            // is closed.
            assertEquals(context.getString(R.string.dialog_more_user_login_error), exit.getStringExtra("msgStr"));
            assertTrue(!im.getConn().isConnected());
            assertTrue(otherPhone.isAuthenticated());
        } finally {
            // The other phone's connection is closed even when an assertion fails, so it cannot
            // affect later tests.
            otherPhone.disconnect();
        }
    }
}
