package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elmetec.manager.PreferencesManager;
import com.evvozo.driftbottle.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Throwing a bottle: the type is chosen, the editor opened from there throws it into the server's sea. */
public class ThrowBottleTest extends AppTest {

    /** What the server holds as the app user's bottles. */
    JSONArray myBottles(User me) throws Exception {
        return servers.api.call("queryMyBottle", new JSONObject().put("myId", me.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth"))).getJSONArray("bottleList");
    }

    /** Opens the screen the activity started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void chatBottleReachesTheSea() throws Exception {
        User me = signUp("13800000051", "Thrower", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_chat).performClick();
        Activity editor = next(types);
        ((EditText) editor.findViewById(R.id.edit_bottle_input)).setText("anyone out there?");
        editor.findViewById(R.id.edit_bottle_send_tv).performClick();
        waitUntil(() -> {
            try {
                return myBottles(me).length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject bottle = myBottles(me).getJSONObject(0);
        assertEquals("4000", bottle.getString("bottleType"));
        assertEquals("anyone out there?", bottle.getString("content"));
    }
}
