/*
 * Adds helpers that talk to the StubServers API directly rather than through the app. They
 * register another user by captcha and newReg, call any function as a given user, and poll a
 * server-side check until it holds.
 */
package com.evvozo.driftbottle;

import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.PreferencesManager;

import org.json.JSONObject;

/** What the bottle tests share: another user on another phone, server calls. */
public abstract class BottleJobTest extends AppTest {

    /** A user registered straight at the server (another phone): its userInfo, with its auth. */
    JSONObject otherUser(String phone, String name) throws Exception {
        String sent = servers.api.call("getCaptcha", new JSONObject().put("myId", "0000000000").put("userName", phone)).getString("msg");
        // The code is the first four-digit run of the captcha message; the userInfo returned
        // includes the userId and auth that call uses.
        return servers.api.call("newReg", new JSONObject().put("myId", "0000000000").put("userName", phone).put("nickName", name)
                .put("pwd", MoMaUtil.md5("pw")).put("captcha", sent.replaceAll("\\D*(\\d{4}).*", "$1"))).getJSONObject("userInfo");
    }

    /** Calls the server as that user (null: the app's user). */
    JSONObject call(JSONObject user, String function, Object... kv) throws Exception {
        // With a null user, the app's current id and its stored "auth" preference are used, so the
        // call acts as the logged-in app user.
        JSONObject p = user == null
                ? new JSONObject().put("myId", com.elmetec.manager.UserManager.getInstance().getCurrentUserId())
                        .put("auth", PreferencesManager.getString(context, "auth"))
                : new JSONObject().put("myId", user.getString("userId")).put("auth", user.getString("auth"));
        // kv alternates keys and values; an odd count throws ArrayIndexOutOfBoundsException, and a
        // key that is not a String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return servers.api.call(function, p);
    }

    /** Waits until the server call answers with what the check wants. */
    static void waitFor(ServerCheck check) throws InterruptedException {
        waitUntil(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                // A failing call ends the wait at once as an AssertionError instead of being
                // retried.
                throw new AssertionError(e);
            }
        });
    }

    interface ServerCheck {
        boolean holds() throws Exception;
    }
}
