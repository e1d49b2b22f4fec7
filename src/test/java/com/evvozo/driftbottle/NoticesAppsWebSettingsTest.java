/*
 * Covers system notices and the pages they open, app recommendations with their download and
 * install, the logout in settings, and the version check that downloads an update. Notices, apps
 * and releases are put into the server first, and each screen is reached through the matching
 * SkipManager call. installed follows a download to the installer intent and reads the package
 * file it points to, so the tests compare exactly the bytes the server gave.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.entity.AppRecomm;
import com.evvozo.driftbottle.service.DownFileService;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** System notices and their pages, app recommendations, settings, and the version check with its update download. */
public class NoticesAppsWebSettingsTest extends AppTest {

    /** The package the app hands to the installer (other screens the app starts meanwhile are passed over). */
    static byte[] installed() throws Exception {
        // A one-element array lets the lambda keep the installer intent once it is found.
        Intent[] install = new Intent[1];
        waitUntil(() -> {
            // Each pass takes started intents until the installer intent is found or none are
            // left. Non-installer intents are dropped as they are read.
            for (Intent i; install[0] == null && (i = shadowOf(MyApplication.getApp()).getNextStartedActivity()) != null; ) {
                install[0] = "application/vnd.android.package-archive".equals(i.getType()) ? i : null;
            }
            return install[0] != null;
        });
        // The bytes are read from the file path in the installer intent.
        return Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
    }

    @Test
    public void aSystemNoticeOpensItsPage() throws Exception {
        servers.api.notice("停服维护", "今晚零点维护一小时");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goSysBBS(host);
        Activity bbs = next();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) bbs.findViewById(R.id.sys_bbs_pullview)).getRefreshableView();
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The row at position 1 is the notice itself. The check above needs more than one item
        // before it is read.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(StartTest.shows(row), StartTest.shows(row).contains("[停服维护]"));

        list.performItemClick(row, 1, 1);
        Activity page = next();
        assertEquals(HTMLActivity.class, page.getClass());
        assertEquals("停服维护", ((TextView) page.findViewById(R.id.action_bar_middle_text)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.html_wv)).getLastLoadedUrl();
        // The page's address points to the test server.
        assertTrue(url, url.startsWith("http://" + com.evvozo.driftbottle.stubserver.StubServers.HOST));
    }

    @Test
    public void aRecommendedAppDownloadsAndInstalls() throws Exception {
        byte[] apk = "PK chess".getBytes();
        servers.api.recommend("象棋", "双人对弈", apk);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goAppRecomm(host);
        Activity apps = next();
        ListView list = (ListView) apps.findViewById(R.id.app_recomm_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(StartTest.shows(row).contains("[象棋][双人对弈]"));

        row.findViewById(R.id.item_app_comm_download).performClick();
        assertArrayEquals(apk, installed());
        // The snapshot is taken after the install, so the download has already been counted in it.
        JSONObject app = servers.api.call("queryRecommendList", new JSONObject()).getJSONArray("list").getJSONObject(0);
        // The install is reported to the server after the installer starts, so the count is
        // polled.
        waitUntil(() -> servers.api.call("queryRecommendList", new JSONObject()).optJSONArray("list").optJSONObject(0).optInt("installs") == 1);
        assertEquals(1, app.getInt("downloads"));
    }

    @Test
    public void aRecommendedAppThatFailsToDownloadCanBeTriedAgain() throws Exception {
        servers.api.recommend("围棋", "黑白对弈", "PK go".getBytes());
        JSONObject gone = servers.api.one("apps", "name", "围棋");
        // Changing the address leaves nothing to download at it, so the download fails.
        gone.put("url", gone.getString("url") + ".gone"); // its file is no longer on the server
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goAppRecomm(host);
        ListView list = (ListView) next().findViewById(R.id.app_recomm_listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int at = 0;
        // Other apps may also be listed, so the row is found by its name.
        while (!"围棋".equals(((AppRecomm) list.getAdapter().getItem(at)).name)) {
            at++;
        }
        list.getAdapter().getView(at, null, list).findViewById(R.id.item_app_comm_download).performClick();
        waitUntil(() -> host.getString(R.string.toast_down_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the download button is enabled again, so the user can try again.
        assertTrue(list.getAdapter().getView(at, null, list).findViewById(R.id.item_app_comm_download).isEnabled());
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "PK new release".getBytes();
        servers.api.release(73, "4.3.0：更好的海", apk);
        signUp("13800000051", "Hal", "pass1234");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is started here as the app would start it, so the version check runs.
        service(DownFileService.class); // the app starts it when it starts
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && StartTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[4.3.0：更好的海]"));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.tv_dialog_enter).performClick();
        // Confirming the offer shows the toast straight away, before the package reaches the
        // installer.
        assertEquals(main.getString(R.string.toast_now_download_most_new), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(apk, installed());
    }

    @Test
    public void theSettingsLogOut() throws Exception {
        signUp("13800000052", "Ida", "pass1234");
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Waiting for the phone number shows the settings screen has loaded the user before logout
        // is tapped.
        waitUntil(() -> "13800000052".equals(((TextView) set.findViewById(R.id.set_phone_text)).getText().toString()));
        set.findViewById(R.id.set_logout).performClick();
        // Logout clears the user at once, shows its toast and closes the settings screen.
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals(set.getString(R.string.toast_logout_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    @Test
    public void aBottlesWebPageLoadsAndAnswersItsCallerOnBack() throws Exception {
        servers.api.notice("活动", "扔瓶子送扇贝");
        String url = servers.api.call("querySysNotice", new JSONObject()).getJSONArray("noticeList").getJSONObject(0).getString("redirectUrl");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is opened from a plain host activity so that its result can be read.
        SkipManager.goWebFrameWithCache(url, 7, host);
        Activity page = next();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.html_wv)).getLastLoadedUrl());
        page.findViewById(R.id.action_bar_left_iv).performClick();
        assertTrue(page.isFinishing());
        // Leaving by the back arrow finishes the page and returns RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
