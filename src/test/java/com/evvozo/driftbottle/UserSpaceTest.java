package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.elmetec.manager.SkipManager;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.Visitor;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * User space: the own page leads to the personal info and the album, and another user sees both on that page; those who
 * opened it are among the visitors, each once.
 */
public class UserSpaceTest extends AppTest {

    @Test
    public void aPhotoViewerAskedForBlackOpensOnBlack() {
        Activity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, new Intent(context, ImageViewPagerActivity.class)
                .putExtra(ImageViewPagerActivity.VIEW_PAGE_IS_TRANSLUCENT, false)).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) viewer.getWindow().getDecorView().getBackground().getCurrent()).getColor());
    }

    @Test
    public void ownPageInfoAlbumAndOthersPage() throws Exception {
        User ann = signUp("13900000021", "Ann", "pw");

        // Ann's own page, and from it her personal info: a new signature
        VzoneActivity zone = Robolectric.buildActivity(VzoneActivity.class).setup().get();
        TextView name = zone.findViewById(R.id.tv_name);
        waitUntil(() -> "Ann".contentEquals(name.getText()));
        zone.findViewById(R.id.action_bar_right_text).performClick();
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, nextStarted()).setup().get();
        ((EditText) info.findViewById(R.id.person_info_descript)).setText("sea lover");
        info.findViewById(R.id.action_bar_right_text).performClick();
        waitUntil(info::isFinishing);

        // her level row opens her level screen
        zone.findViewById(R.id.vzone_fans_container).performClick();
        assertEquals(LevelInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // her album: a photo picked from the gallery is uploaded and shown
        zone.findViewById(R.id.tv_album).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, nextStarted()).setup().get();
        album.findViewById(R.id.action_bar_right_text).performClick();
        Intent pick = nextStarted();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        GridView grid = album.findViewById(R.id.album_gv);
        waitUntil(() -> grid.getAdapter().getCount() == 1);

        // Bob opens Ann's page: her signature and her one photo
        signUp("13900000022", "Bob", "pw");
        VzoneActivity2 other = openPage(ann);
        assertEquals("Ann", ((TextView) other.findViewById(R.id.vzone_name)).getText().toString());
        assertEquals("sea lover", ((TextView) other.findViewById(R.id.vzone_user_info_sign)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.vzone_photos_index).getVisibility());

        // Ann's visitors: Bob; then Carol too, and the list opened again shows each of them once; so it does after Bob's
        // second visit (once a list has stored it), him first, as the newest
        seesVisitors(1);
        signUp("13900000023", "Carol", "pw");
        openPage(ann);
        seesVisitors(2);
        logIn("13900000022", "pw");
        openPage(ann);
        visitors();
        assertEquals("Bob", ((Visitor) seesVisitors(2).getAdapter().getItem(0)).userInfo.getNickName());
    }

    VzoneActivity2 openPage(User owner) throws Exception {
        Activity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        SkipManager.goVzone(host, owner.getUserId());
        VzoneActivity2 page = Robolectric.buildActivity(VzoneActivity2.class, nextStarted()).setup().get();
        waitUntil(() -> page.findViewById(R.id.vzone_root).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Ann, logged in, opens her visitors: the list once the server's answer is handled. */
    ListView visitors() throws Exception {
        logIn("13900000021", "pw");
        ListView list = Robolectric.buildActivity(VisitorActivity.class).setup().get().findViewById(R.id.lv_allvisitor);
        requestsAnswered();
        return list;
    }

    /** Her visitors list shows n rows. */
    ListView seesVisitors(int n) throws Exception {
        ListView list = visitors();
        assertEquals(n, list.getAdapter().getCount());
        return list;
    }
}
