/*
 * Launches the app from its launcher intent and follows each activity it starts. Every screen is
 * built in turn, five seconds of main-looper time are let pass, and services() is run after each.
 * shows() walks a screen's views into one bracketed line of texts and pictures, and startAndPrint
 * prints that line for each screen. When IMService is running, startAndPrint then waits for the IM
 * login and for pushes to be read. The test launches three times in one run, so each start sees
 * what earlier ones left.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.service.IMService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, with Robolectric doing the host's part: the app is launched from its launcher as
 * Android launches it, against the stand-in servers of stubs/, and each screen it goes on to is
 * opened in turn and printed with what it shows; each service that it starts runs, and the IM login is printed.
 * `mvn -B -q test -Dtest=StartTest` runs it.
 */
public class StartTest extends AppTest {

    /** Launches the app from its launcher and follows each screen it starts; gives them in order. */
    static List<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        // The loop ends when a screen has started nothing more within the idle time, and each next
        // screen is built from the exact intent that was recorded.
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(screen, intent).setup().get());
            // Idling five seconds lets delayed starts come due before the next started activity is
            // read.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            services();
            // getNextStartedActivity consumes the recorded intent, so each start is followed once.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screens;
    }

    /** The texts and pictures that a screen shows. */
    static String shows(View view) {
        // A hidden view gives nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView with text gives that text in brackets and stops there; an empty one falls
        // through and, not being a ViewGroup, gives "".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return "[" + ((TextView) view).getText() + "]";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return "[picture]";
        }
        // Containers join their children's results in order, so a group holding a label "A" and an
        // image with a drawable gives "[A][picture]".
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    /**
     * start is only printed, to tell the launches apart.
     */
    static Activity startAndPrint(int start) throws Exception {
        System.out.println("Start " + start + ":");
        Activity showing = null;
        for (Activity screen : launch()) {
            // A screen that is already finishing is marked as left, and any other as showing.
            System.out.println("  " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (left)" : " (showing)")
                    + ": " + shows(screen.getWindow().getDecorView()));
            // The last screen built is the one returned.
            showing = screen;
        }
        IMService im = (IMService) services().get(IMService.class);
        // If no IMService is among the services, the IM and push part is skipped.
        if (im != null) {
            waitUntil(() -> im.getConn() != null && im.getConn().isAuthenticated());
            System.out.println("  IM: logged in as " + im.getConn().getUser() + " at " + im.getConn().getHost() + ":" + im.getConn().getPort());
            // the pushes waiting for the user (the welcome at sign-up) are fetched and handled, the app's task in front
            String pushes = "maxPushId" + UserManager.getInstance().getCurrentUserId();
            // The highest push id read is kept per user under "maxPushId" plus the user id; a
            // value above 0 means pushes were fetched.
            waitUntil(() -> PreferencesManager.getLong(RuntimeEnvironment.getApplication(), pushes) > 0);
            System.out.println("  pushes: read up to " + PreferencesManager.getLong(RuntimeEnvironment.getApplication(), pushes));
        }
        return showing;
    }

    @Test
    public void startsShowTheGuideThenTheMainScreenWithItsTabsThenLogInToIm() throws Exception {
        // The first launch ends on the guide.
        assertEquals(GuideActivity.class, startAndPrint(1).getClass());

        // The second launch in the same test ends on MainActivity instead.
        Activity main = startAndPrint(2);
        assertEquals(MainActivity.class, main.getClass());
        String shown = shows(main.getWindow().getDecorView());
        for (String tab : new String[] {"[大海]", "[发现]", "[消息]", "[我]"}) {
            assertTrue(tab + " in " + shown, shown.contains(tab));
        }

        // a user signs up: at the next start, the main screen's IMService logs them in to IM
        signUp("13800000001", "Starter", "pw123456");
        startAndPrint(3);
        IMService im = (IMService) services().get(IMService.class);
        // The IM user name is the current user's id followed by "@".
        assertTrue(im.getConn().getUser().startsWith(UserManager.getInstance().getCurrentUserId() + "@"));
    }
}
