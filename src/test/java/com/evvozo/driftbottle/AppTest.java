/*
 * Base class for the Robolectric tests. The StubServers start once per class; before each test the
 * app's static state and ORMLite DAOs are reset, its database is reopened and the app is pointed
 * at the servers. Helpers do Android's part where Robolectric only records it: they start
 * services, hand SipService's binder to binds and set the running task. Other helpers drive the
 * app as a user would, signing up and logging in through DataService, idling the main looper until
 * replies are handled, opening the screens the app started and fishing a bottle from the main
 * screen's sea. After each test it waits for outstanding HTTP calls and logs IM out.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import org.robolectric.Robolectric;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.view.ViewGroup;
import android.content.Intent;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.net.DataService;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;
import com.evvozo.driftbottle.stubserver.StubServers;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.normetix.service.SipService;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in servers, the app pointed at them, and users made through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by every test in a class; set in startServers and stopped once the class is done.
     */
    protected static StubServers servers;
    /** The app's services that run, one of each class as Android keeps them. */
    private static final Map<Class<?>, Service> running = new HashMap<>();
    /**
     * The Robolectric application, passed as the context of DataService calls.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by imLoggedIn so that endTheApp can log that connection out.
     */
    protected IMService im;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StubServers.start(0);
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @Before
    public void pointTheAppHere() throws Exception {
        // A new app each test: what the app keeps in statics (preferences, current user, managers) starts anew.
        for (String[] f : new String[][] {{"com.elmetec.manager.PreferencesManager", "sp"},
                {"com.elmetec.manager.PreferencesManager", "editor"}, {"com.elmetec.manager.UserManager", "INSTANCE"},
                {"com.elmetec.manager.MyNotificationManager", "INSTANCE"}, {"com.evvozo.driftbottle.db.DaoSecretComment", "instance"}}) {
            // Each named static is set to null by reflection; getDeclaredField fails the setup if
            // a class no longer has that field.
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and the app's tables, whose DAOs bind once a process: to this test's database, as the app opens it at its start
        for (String dao : new String[] {"MeetLoveInfo", "Secret", "GiftNote", "GiftTop", "Conversation", "Msg", "Friend", "Visitor",
                "GameNotify", "RedBottleNotify", "Gift", "BottleInfo", "ChangeNote"}) {
            for (java.lang.reflect.Field field : Class.forName("com.evvozo.driftbottle.db.Dao" + dao).getDeclaredFields()) {
                // Only fields typed as ORMLite Dao are cleared; the other statics of the DAO
                // classes keep their values.
                if (field.getType() == com.j256.ormlite.dao.Dao.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // initDB is private, so it is invoked by reflection on the app; it must come after the
        // loop above, which cleared the DAOs it binds.
        java.lang.reflect.Method initDB = MyApplication.class.getDeclaredMethod("initDB");
        initDB.setAccessible(true);
        initDB.invoke(MyApplication.getApp());
        // pointApp runs after the statics are reset, so that reset cannot clear what it sets.
        servers.pointApp();
        // Services from the previous test are forgotten, so service() creates new ones.
        running.clear();
        inFront(new ComponentName(context, MainActivity.class));
    }

    /**
     * The app's process ends with the test: its HTTP replies are handled within it (a reply that came later would run in
     * the next test's app), and its IM connections close, so none outlives its servers.
     */
    @After
    public void endTheApp() throws Exception {
        requestsAnswered();
        // The test's own IMService and the running one may be the same object, or null; every
        // non-null one gets logout2.
        for (IMService s : new IMService[] {im, (IMService) running.get(IMService.class)}) {
            if (s != null) {
                s.logout2();
            }
        }
    }

    /**
     * Android's part for the app's services, which Robolectric only records: each service that the app has started
     * is created (once) and started; SipService, which the app binds to call through its binder, hands that binder to
     * the app's binds. Gives the running services by class.
     */
    public static Map<Class<?>, Service> services() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        // Drains Robolectric's queue of started-service intents, with last holding the previous
        // one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; last = i) {
            if (i != last) { // (Robolectric records a bind among the starts: the app binds with the intent it has just started)
                // An explicit component names the class; an implicit intent is resolved through
                // the package manager to the service's class name.
                run(Class.forName(i.getComponent() != null ? i.getComponent().getClassName()
                        : app.getPackageManager().resolveService(i, 0).serviceInfo.name), i);
            }
        }
        // The live static map, so later starts show in it.
        return running;
    }

    /** The running service of that class; one that the app has not started yet is started as its main screen starts it. */
    public static <T extends Service> T service(Class<T> type) throws ClassNotFoundException {
        Service s = services().get(type);
        // A service that is not running yet is created and started with an explicit intent for its
        // own class.
        return type.cast(s != null ? s : run(type, new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    private static Service run(Class<?> type, Intent start) {
        // computeIfAbsent creates each class once; later starts reuse that instance and only call
        // onStartCommand again.
        Service s = running.computeIfAbsent(type, t -> {
            Service created = Robolectric.buildService(t.asSubclass(Service.class)).create().get();
            if (created instanceof SipService) {
                // The binder from onBind is registered for the SipService component, so the app's
                // bindService receives it.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                        new ComponentName(created, t), created.onBind(start));
            }
            return created;
        });
        // The start id is always 1 and the flags are 0.
        s.onStartCommand(start, 0, 1);
        return s;
    }

    /** Keeps each message the app's callbacks send to the handler. */
    public static class Recorder extends Handler {
        public final List<Message> got = new ArrayList<>();

        public Recorder() {
            // Messages run on the main looper, which await and waitUntil idle.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is kept, because the looper recycles the dispatched Message after
            // handleMessage returns.
            got.add(Message.obtain(msg));
        }

        /** Waits for the message what (or a failure) and gives its object. */
        public Object await(int what) throws InterruptedException {
            // Up to 400 rounds of idling plus a 50 ms sleep, about 20 seconds, before giving up.
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Message m : got) {
                    // A WHAT_LOAD_FAIL message also ends the wait, and the assert then fails with
                    // that message's object in its text.
                    if (m.what == what || m.what == MHandler.WHAT_LOAD_FAIL) {
                        // The message is removed so that a later await for the same what needs a
                        // new one; returning at once avoids iterating the changed list.
                        got.remove(m);
                        assertEquals("reply to " + what + ": " + m.obj, what, m.what);
                        return m.obj;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("no reply " + what);
        }
    }

    /** Waits until the app's HTTP requests are all answered and their replies handled on the main looper (and those that sends). */
    static void requestsAnswered() throws Exception {
        // The private static client is read by reflection; null means DataService has made no
        // request yet, so there is nothing to wait for.
        java.lang.reflect.Field client = DataService.class.getDeclaredField("client");
        client.setAccessible(true);
        if (client.get(null) == null) {
            return;
        }
        com.squareup.okhttp.Dispatcher requests = ((com.squareup.okhttp.OkHttpClient) client.get(null)).getDispatcher();
        waitUntil(() -> {
            // Calls are still queued or running, so the wait goes on.
            if (requests.getRunningCallCount() + requests.getQueuedCallCount() > 0) {
                return false;
            }
            // Replies are handled on the main looper; the count is read again because a handled
            // reply can start a new request.
            shadowOf(Looper.getMainLooper()).idle();
            return requests.getRunningCallCount() + requests.getQueuedCallCount() == 0;
        });
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 seconds, and then an AssertionError.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Android's part: the task in front, with that screen on top (UIManager.isMyApp reads it, as the app's push handling
     * does). Each test starts with the app's own task in front, as Android gives a running app.
     */
    protected static void inFront(ComponentName top) {
        // One task with the given top activity replaces the tasks that ActivityManager reports.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The app's IMService, once it has logged the app's user in to IM. */
    protected IMService imLoggedIn() throws Exception {
        // Starts IMService if needed and keeps it in im, so it is logged out after the test.
        im = service(IMService.class);
        waitUntil(() -> im.getConn() != null && im.getConn().isAuthenticated());
        return im;
    }

    /** The user opens the main screen's messages tab and the app logs in to IM: the conversation conId comes onto the tab. Gives the tap on it. */
    Runnable conversationOnTheMessagesTab(String conId) throws Exception {
        // setup runs create, start and resume on the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bar_msg_container).performClick();
        imLoggedIn();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.conversation_history_pullview)).getRefreshableView();
        // A one-element array, because the lambda cannot assign a local variable.
        int[] at = {-1};
        waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Only Conversation items are compared, so header rows and other rows are passed
                // over.
                if (list.getAdapter().getItem(i) instanceof Conversation && conId.equals(((Conversation) list.getAdapter().getItem(i)).conId)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The returned tap uses the position found, which counts any header rows of the list.
        return () -> list.performItemClick(null, at[0], 0);
    }

    /** The user's other phone, logged in to the stand-in XMPP server with that resource. */
    public static XMPPTCPConnection phone(String userId, String auth, String resource) throws Exception {
        // Plain TCP with security disabled, to the host, port and domain that StubServers uses.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost(StubServers.HOST)
                .setPort(StubServers.IM_PORT).setServiceName(StubServers.IM_DOMAIN)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        // The resource tells this connection apart from the app's own login of the same user.
        c.login(userId, auth, resource);
        return c;
    }

    /** Logs the user in as the login screen does (login, then the app keeps them logged in). */
    public User logIn(String phone, String password) throws Exception {
        Recorder handler = new Recorder();
        // The password is sent as its MoMaUtil.md5 hash, as the app sends it.
        DataService.login(new JSONObject().put("userName", phone).put("pwd", MoMaUtil.md5(password)), context, handler);
        return (User) handler.await(1004);
    }

    /** Registers a user by phone as RegisterActivity does (captcha, then newReg); the app keeps them logged in. */
    public User signUp(String phone, String nickName, String password) throws Exception {
        Recorder handler = new Recorder();
        DataService.getCaptcha(new JSONObject().put("userName", phone).put("captchaType", 1), 7, context, handler);
        // The captcha reply carries its text under "msg", and the first four-digit run in it is
        // the code.
        String sent = (String) ((Map<?, ?>) handler.await(1001)).get("msg");
        // A small head image file for newReg to upload.
        File head = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        JSONObject reg = new JSONObject().put("userName", phone).put("pwd", MoMaUtil.md5(password))
                .put("captcha", sent.replaceAll("\\D*(\\d{4}).*", "$1")).put("nickName", nickName)
                .put("identityType", "2007").put("birthday", "1990-05-01");
        DataService.newReg(reg, head.getPath(), context, handler);
        return (User) handler.await(1004);
    }

    /**
     * The screen started last (Robolectric keeps one list for the whole app), passing over the day's sign-in that a main
     * screen may start at any moment; null when none is left.
     */
    static Intent nextStarted() {
        Intent i;
        // DaySignActivity intents are dropped and the next one is read; null ends the loop.
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (i != null && i.getComponent() != null && DaySignActivity.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** Waits for the screen started next and opens it. */
    static Activity next() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The intent is assigned inside the condition, so the one found is kept when the wait
        // ends.
        waitUntil(() -> (intent[0] = nextStarted()) != null);
        try {
            // The started intent goes to the new activity, so the activity sees the extras it was
            // started with.
            return Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0])
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen of that class started (the main screen may meanwhile start the day's sign-in). */
    public static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Intents of other classes are consumed and lost; the loop stops at the first match or
            // when the queue is empty.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the main screen, fishes the first bottle floating in its sea and opens the screen of that class it starts. */
    public static <T extends Activity> T fishFromTheSea(Class<T> fished) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sea = (ViewGroup) main.findViewById(R.id.main_f1_root);
        // The bottle is taken as the first child of the sea's last child, once that child is a
        // RelativeLayout that has children.
        waitUntil(() -> sea.getChildAt(sea.getChildCount() - 1) instanceof RelativeLayout
                && ((ViewGroup) sea.getChildAt(sea.getChildCount() - 1)).getChildCount() > 0);
        // Earlier starts are cleared, so started finds the screen this tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ViewGroup) sea.getChildAt(sea.getChildCount() - 1)).getChildAt(0).performClick();
        return Robolectric.buildActivity(fished, started(fished)).setup().get();
    }
}
