package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Throwing a bottle: the type is chosen, the editor opened from there throws it into the server's sea. */
public class ThrowBottleTest extends BottleJobTest {

    @Test
    public void chatBottleReachesTheSea() throws Exception {
        signUp("13800000051", "Thrower", "pw123456");
        Activity types = Robolectric.buildActivity(SelBottleTypeActivity.class).setup().get();
        types.findViewById(R.id.bottle_type_chat).performClick();
        Activity editor = next(types);
        ((EditText) editor.findViewById(R.id.edit_bottle_input)).setText("anyone out there?");
        editor.findViewById(R.id.edit_bottle_send_tv).performClick();
        waitFor(() -> call(null, "queryMyBottle").getJSONArray("bottleList").length() == 1);
        JSONObject bottle = call(null, "queryMyBottle").getJSONArray("bottleList").getJSONObject(0);
        assertEquals("4000", bottle.getString("bottleType"));
        assertEquals("anyone out there?", bottle.getString("content"));
    }
}
