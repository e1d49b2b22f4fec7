/*
 * Plays one secret's life between two accounts. Ann posts it, Bob opens it from the all-secrets
 * page and comments, and Ann gets that comment as an IM push. She opens it from the notice list,
 * replies, and sees the comment count in her own secrets. Users switch through signUp and logIn,
 * and each screen is built from the intent the previous one started, as read by nextStarted. Every
 * check that depends on a server answer polls with waitUntil, and page() finds a feed page's pull
 * list by the fragment order of SecretActivity.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elmetec.manager.PreferencesManager;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.fragment2.SecretFragment;
import com.evvozo.driftbottle.model.SecertNotifyModel;
import com.evvozo.driftbottle.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Secrets: one user tells a secret in the feed, another finds it and comments, the first gets the notice, replies, and finds both comments in her secrets. */
public class SecretsTest extends AppTest {


    /** The pull view of the page (0 my attention, 1 recommended, 2 all) of the feed. */
    static PullToRefreshListView page(SecretActivity feed, int index) {
        // The index picks the fragment in the order the fragment manager lists them.
        View fragment = ((SecretFragment) feed.getSupportFragmentManager().getFragments().get(index)).getView();
        return (PullToRefreshListView) fragment.findViewById(R.id.secret_pullview);
    }

    @Test
    public void tellFindCommentAndNotice() throws Exception {
        // Bob signs up first and Ann last, so the first feed is opened as Ann.
        signUp("13900000032", "Bob", "pw");
        User ann = signUp("13900000031", "Ann", "pw");

        // Ann tells a secret from the feed
        SecretActivity feed = Robolectric.buildActivity(SecretActivity.class).setup().get();
        feed.findViewById(R.id.secret_create_iv).performClick();
        CreateSecretActivity create = Robolectric.buildActivity(CreateSecretActivity.class, nextStarted()).setup().get();
        ((EditText) create.findViewById(R.id.create_secret_et)).setText("I cannot swim");
        create.findViewById(R.id.create_secret_send).performClick();
        ListView annsFeed = page(feed, 0).getRefreshableView();
        // Waits past the header and footer rows for a real first row, and for that secret's
        // serverState to be 1 after the send.
        waitUntil(() -> annsFeed.getAdapter() != null && annsFeed.getAdapter().getCount() > annsFeed.getHeaderViewsCount() + annsFeed.getFooterViewsCount()
                && ((Secret) annsFeed.getAdapter().getItem(annsFeed.getHeaderViewsCount())).serverState == 1);
        // Ann's feed is finished before the switch to Bob.
        feed.finish();

        // Bob finds it among all secrets and comments on it
        logIn("13900000032", "pw");
        SecretActivity bobsFeed = Robolectric.buildActivity(SecretActivity.class).setup().get();
        bobsFeed.findViewById(R.id.secret_tabs_all).performClick();
        // the pull-down refresh of all secrets (this pull-to-refresh library's setRefreshing starts none)
        ((SecretFragment) bobsFeed.getSupportFragmentManager().getFragments().get(2)).onPullDownToRefresh(page(bobsFeed, 2));
        ListView all = page(bobsFeed, 2).getRefreshableView();
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() > all.getHeaderViewsCount() + all.getFooterViewsCount());
        // The row view is built by the adapter itself and clicked, which starts the detail screen
        // carrying the secret as a Serializable extra.
        View row = all.getAdapter().getView(all.getHeaderViewsCount(), null, all);
        row.performClick();
        Intent toDetail = nextStarted();
        assertEquals("I cannot swim", ((Secret) toDetail.getSerializableExtra("secret")).content);
        SecretDetailActivity detail = Robolectric.buildActivity(SecretDetailActivity.class, toDetail).setup().get();
        ((EditText) detail.findViewById(R.id.bottle_detail_comments_et)).setText("me neither");
        detail.findViewById(R.id.bottle_detail_send_ib).performClick();

        // Ann, back in her feed, connects to IM: the push of Bob's comment shows the bell with its count
        logIn("13900000031", "pw");
        SecretActivity annsFeed1 = Robolectric.buildActivity(SecretActivity.class).setup().get();
        View fragment = ((SecretFragment) annsFeed1.getSupportFragmentManager().getFragments().get(0)).getView();
        // The bell stays hidden before the IM connection, so the count below can only come from
        // the push delivered after imLoggedIn.
        assertEquals(View.GONE, fragment.findViewById(R.id.secret_notify_iv).getVisibility());
        imLoggedIn();
        waitUntil(() -> fragment.findViewById(R.id.secret_notify_iv).getVisibility() == View.VISIBLE);
        // There is one comment so far, so the count reads 1.
        assertEquals("1", ((TextView) fragment.findViewById(R.id.secret_notify_tv)).getText().toString());

        // the bell opens the notice of Bob's comment
        fragment.findViewById(R.id.secret_notify_iv).performClick();
        SecretNotifyActivity notices = Robolectric.buildActivity(SecretNotifyActivity.class, nextStarted()).setup().get();
        ListView noticeList = ((PullToRefreshListView) notices.findViewById(R.id.secret_notity_pullview)).getRefreshableView();
        int first = noticeList.getHeaderViewsCount();
        // List positions include the header rows, so the first notice sits at the header count.
        waitUntil(() -> noticeList.getAdapter().getItem(first) != null);
        SecertNotifyModel notice = (SecertNotifyModel) noticeList.getAdapter().getItem(first);
        assertEquals("Bob", notice.getNickName());
        assertEquals("me neither", notice.getReContent());

        // she opens the comment from the notice and replies to Bob
        noticeList.performItemClick(null, first, 0);
        SecretOneCommentActivity thread = Robolectric.buildActivity(SecretOneCommentActivity.class, nextStarted()).setup().get();
        ListView replies = ((PullToRefreshListView) thread.findViewById(R.id.bottle_detail_lv)).getRefreshableView();
        waitUntil(() -> replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount());
        ((EditText) thread.findViewById(R.id.bottle_detail_comments_et)).setText("lessons then?");
        thread.findViewById(R.id.bottle_detail_send_ib).performClick();
        // The success toast marks the reply as sent.
        waitUntil(() -> context.getString(R.string.toast_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's review query for the notice's comment must list Ann's reply first.
        JSONObject sub = servers.api.call("querySecretReview", new JSONObject().put("myId", ann.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth")).put("reId", notice.getReId()));
        assertEquals("lessons then?", sub.getJSONArray("reviewList").getJSONObject(0).getString("reContent"));

        // her secret, with both comments, among her secrets
        SecretActivity annsFeed2 = Robolectric.buildActivity(SecretActivity.class).setup().get();
        annsFeed2.findViewById(R.id.action_bar_right_iv).performClick();
        MySecretActivity mine = Robolectric.buildActivity(MySecretActivity.class, nextStarted()).setup().get();
        ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.secret_pullview)).getRefreshableView();
        // Her secret's review count reaches 2: Bob's comment and Ann's reply.
        waitUntil(() -> mineList.getAdapter() != null && mineList.getAdapter().getCount() > mineList.getHeaderViewsCount() + mineList.getFooterViewsCount()
                && ((Secret) mineList.getAdapter().getItem(mineList.getHeaderViewsCount())).reviewNum == 2);
    }
}
