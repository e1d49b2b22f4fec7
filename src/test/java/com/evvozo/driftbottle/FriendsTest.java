/*
 * Drives the friend screens with users made by signUp, switching the app's user with logIn.
 * searchAndFollow finds a user in SearchUserActivity and follows them; the follow test uses it in
 * both directions before checking FansActivity and ConcernActivity. A greeting sent on the server
 * through sayHello is checked under SayHelloActivity, and the chat menu's blacklist entry is
 * toggled twice, checking both the server list and RefuseUser each time. Each list tap is checked
 * by the intent it starts: its Chat2Activity target and its toUserId.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.model.User;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Friends: Alice finds Bob and follows him, Bob sees her among his fans, follows back, and they are friends. */
public class FriendsTest extends AppTest {


    /** Searches the nickname in SearchUserActivity (the one user found, with the bottles thrown) and taps the follow button. */
    void searchAndFollow(String nickName, int bottles) throws Exception {
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_user_et)).setText(nickName);
        // The search is run by tapping the result item under the field.
        search.findViewById(R.id.search_user_content_item).performClick();
        ListView list = search.findViewById(R.id.search_user_lv);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, so the check does not depend on the list
        // having laid it out.
        View row = list.getAdapter().getView(0, null, list);
        // bottles is the number of bottles the caller expects the found user to have thrown.
        assertEquals("瓶子数：" + bottles, ((TextView) row.findViewById(R.id.search_user_bottle_number)).getText().toString());
        TextView follow = row.findViewById(R.id.search_user_bt);
        assertEquals(context.getString(R.string.attention), follow.getText().toString());
        follow.performClick();
        // The item's attentionId reads "0" before the follow; the wait ends once the follow has
        // stored another id in it.
        waitUntil(() -> !"0".equals(((Friend) list.getAdapter().getItem(0)).attentionId));
        assertEquals(context.getString(R.string.cancel_attention),
                ((TextView) list.getAdapter().getView(0, row, list).findViewById(R.id.search_user_bt)).getText().toString());
    }

    @Test
    public void followedBothWaysTheyAreFriendsAndChat() throws Exception {
        User alice = signUp("13900000041", "Alice", "pw");
        User bob = signUp("13900000042", "Bob", "pw");
        // Bob throws one bottle directly on the server with the auth from the last signUp, which
        // is his, so Alice's search shows 1.
        servers.api.call("throwBottle", new JSONObject().put("myId", bob.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth")).put("content", "bob's bottle"));
        logIn("13900000041", "pw");
        searchAndFollow("Bob", 1);

        // Bob: Alice is among his fans
        logIn("13900000042", "pw");
        FansActivity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        ListView fansList = fans.findViewById(R.id.lv_all_fans);
        waitUntil(() -> fansList.getAdapter().getCount() > 0);
        assertEquals(2, fansList.getAdapter().getCount()); // and the tip to buy VIP
        assertEquals("Alice", ((Friend) fansList.getAdapter().getItem(0)).userInfo.getNickName());

        // he follows her back: she is his friend, and a tap on her opens the chat with her
        searchAndFollow("Alice", 0);
        ConcernActivity concern = Robolectric.buildActivity(ConcernActivity.class).setup().get();
        ListView friends = concern.findViewById(R.id.friends_lv);
        waitUntil(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        // performItemClick with a null view at position 0 runs the list's item listener for the
        // only friend.
        friends.performItemClick(null, 0, 0);
        Intent chat = nextStarted();
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice.getUserId(), chat.getStringExtra("toUserId"));
    }
    @Test
    public void aStrangersGreetingIsListedUnderSayHello() throws Exception {
        User alice = signUp("13900000043", "Alice", "pw");
        // Alice's auth is kept before Bob signs up, because the stored auth then becomes Bob's.
        String aliceAuth = PreferencesManager.getString(context, "auth");
        signUp("13900000044", "Bob", "pw");
        // Bob's app is in the foreground and on IM
        imLoggedIn();

        // Alice, on her phone, says hello to Bob
        User bob = UserManager.getInstance().getCurrentUser();
        servers.api.call("sayHello", new JSONObject().put("myId", alice.getUserId()).put("auth", aliceAuth)
                .put("receiverId", bob.getUserId()).put("content", "你好呀"));

        SayHelloActivity hello = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
        ListView list = hello.findViewById(R.id.list);
        // Exactly one conversation, and it is keyed by Alice's id as conId.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        Conversation con = (Conversation) list.getAdapter().getItem(0);
        assertEquals(alice.getUserId(), con.conId);
        list.performItemClick(null, 0, 0);
        Intent chat = nextStarted();
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice.getUserId(), chat.getStringExtra("toUserId"));
    }
    @Test
    public void blacklistedFromTheChatAndClearedAgain() throws Exception {
        User bob = signUp("13900000045", "Bob", "pw");
        User alice = signUp("13900000046", "Alice", "pw");
        // Opened while Alice is the current user, because she signed up last.
        Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 3, context)).setup().get();

        // the chat's menu: report, blacklist, background
        ListView menu = openMenu(chat);
        // Item 1's itemName holds a string resource id, here the blacklist action.
        assertEquals(R.string.dialog_action_sheet_go_blacklist, ((DialogData) menu.getAdapter().getItem(1)).itemName);
        menu.performItemClick(null, 1, 1);
        // The server's list for Alice and the local RefuseUser check must both show Bob before the
        // test goes on.
        waitUntil(() -> blacklist(alice).length() == 1 && RefuseUser.userIsInBlacklist(bob.getUserId()));

        // now the menu offers to clear it
        menu = openMenu(chat);
        assertEquals(R.string.dialog_action_sheet_clear_blacklist, ((DialogData) menu.getAdapter().getItem(1)).itemName);
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> blacklist(alice).length() == 0 && !RefuseUser.userIsInBlacklist(bob.getUserId()));
    }

    /**
     * Taps the action bar's right icon and returns the list inside the action sheet it shows.
     */
    ListView openMenu(Chat2Activity chat) {
        chat.findViewById(R.id.action_bar_right_iv).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_list_lv);
    }

    /** The users the server keeps on the user's blacklist. */
    JSONArray blacklist(User u) {
        // myId comes from u, but auth is whatever is stored in preferences, so u must be the user
        // currently logged in; checked exceptions are rethrown as IllegalStateException so callers
        // need not declare them.
        try {
            return servers.api.call("queryBlackUserList", new JSONObject().put("myId", u.getUserId())
                    .put("auth", PreferencesManager.getString(context, "auth"))).getJSONArray("myBlackUserList");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
