/*
 * Builds a server request that carries the logged-in user's id and the auth string stored in
 * preferences, then adds the caller's alternating key and value pairs. It hands the request
 * straight to the fake server, bypassing the app's screens.
 */
package com.evvozo.driftbottle;

import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;

import org.json.JSONObject;

/** What the gift, ranking, level and skin tests share: asking the server as the logged-in user. */
public abstract class EconomyTest extends AppTest {

    /** The server's answer to function for the user the app has logged in. */
    JSONObject asMe(String function, Object... kv) throws Exception {
        JSONObject p = new JSONObject().put("myId", UserManager.getInstance().getCurrentUserId())
                .put("auth", PreferencesManager.getString(context, "auth"));
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return servers.api.call(function, p);
    }
}
