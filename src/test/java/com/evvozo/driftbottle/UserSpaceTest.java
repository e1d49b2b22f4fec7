package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;

/** User space: the own page leads to the personal info and the album, and another user sees both on that page. */
public class UserSpaceTest extends AppTest {

    @Test
    public void ownPageInfoAlbumAndOthersPage() throws Exception {
        User ann = signUp("13900000021", "Ann", "pw");

        // Ann's own page, and from it her personal info: a new signature
        VzoneActivity zone = Robolectric.buildActivity(VzoneActivity.class).setup().get();
        TextView name = zone.findViewById(R.id.tv_name);
        waitUntil(() -> "Ann".contentEquals(name.getText()));
        zone.findViewById(R.id.action_bar_right_text).performClick();
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.person_info_descript)).setText("sea lover");
        info.findViewById(R.id.action_bar_right_text).performClick();
        waitUntil(info::isFinishing);

        // her level row opens her level screen
        zone.findViewById(R.id.vzone_fans_container).performClick();
        assertEquals(LevelInfoActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());

        // her album: a photo picked from the gallery is uploaded and shown
        zone.findViewById(R.id.tv_album).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(zone).getNextStartedActivity()).setup().get();
        album.findViewById(R.id.action_bar_right_text).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GridView grid = album.findViewById(R.id.album_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 1);

        // Bob opens Ann's page: her signature and her one photo
        signUp("13900000022", "Bob", "pw");
        Activity bobs = Robolectric.buildActivity(GameActivity.class).setup().get();
        SkipManager.goVzone(bobs, ann.getUserId());
        VzoneActivity2 other = Robolectric.buildActivity(VzoneActivity2.class, shadowOf(bobs).getNextStartedActivity()).setup().get();
        waitUntil(() -> other.findViewById(R.id.vzone_root).getVisibility() == View.VISIBLE);
        assertEquals("Ann", ((TextView) other.findViewById(R.id.vzone_name)).getText().toString());
        assertEquals("sea lover", ((TextView) other.findViewById(R.id.vzone_user_info_sign)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.vzone_photos_index).getVisibility());
    }
}
