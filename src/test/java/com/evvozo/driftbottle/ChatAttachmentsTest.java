/*
 * Robolectric end-to-end tests of chat attachments, run against the test servers and IM service
 * provided by AppTest. aliceChatsWithBob signs up both users, logs Alice in and opens her chat
 * with Bob. Each test then sends one kind of attachment and checks what the server holds for Bob,
 * using bobsMessage, which polls until a message arrives. Each test passes its own phone prefix so
 * its accounts stay separate. speak fakes a voice recording, and getQuietly reads private fields
 * from inside lambdas.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Msg;
import android.widget.GridView;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.DownFileService;
import com.evvozo.driftbottle.service.IMService;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Chat attachments: what Alice sends Bob from the chat screen besides text and album pictures. */
public class ChatAttachmentsTest extends AppTest {

    User bob;
    /**
     * Bob's auth, read right after his sign-up and before Alice's, since both come from the same
     * stored "auth" preference.
     */
    String bobAuth;

    /** Bob and Alice sign up; Alice, logged in, opens her chat with Bob. */
    Chat2Activity aliceChatsWithBob(String phone) throws Exception {
        // Phones are the prefix plus a digit. For "1390000005", Bob is "13900000051" and Alice
        // "13900000052", which is why the paid-picture test logs Bob in with 13900000051.
        bob = signUp(phone + "1", "Bob", "pw");
        bobAuth = PreferencesManager.getString(context, "auth");
        signUp(phone + "2", "Alice", "pw");
        imLoggedIn();
        return Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(bob.getUserId(), "Bob", "", "2006", 3, context)).setup().get();
    }

    /** The content of the message Bob fetches from the server. */
    JSONObject bobsMessage() throws Exception {
        // A one-element array lets the lambda hand out the fetched list, since it cannot assign a
        // local variable.
        JSONArray[] list = new JSONArray[1];
        waitUntil(() -> {
            try {
                // Polls getMsg for Bob from msgId 0 until at least one message exists.
                list[0] = servers.api.call("getMsg", new JSONObject().put("myId", bob.getUserId()).put("auth", bobAuth).put("msgId", 0))
                        .getJSONArray("list");
                return list[0].length() > 0;
            } catch (Exception e) {
                // Lambdas here cannot throw checked exceptions, so failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        // Takes the last entry, parses its "json" string and returns the msgContent object.
        return new JSONObject(list[0].getJSONObject(list[0].length() - 1).getString("json")).getJSONObject("msgContent");
    }

    @Test
    public void aGiftChosenInTheShopIsSentInTheChat() throws Exception {
        Chat2Activity chat = aliceChatsWithBob("1390000004");
        chat.findViewById(R.id.btn_gift).performClick();
        ShadowActivity.IntentForResult toShop = shadowOf(chat).getNextStartedActivityForResult();
        // The gift button opens the shop for a result under request code 8.
        assertEquals(8, toShop.requestCode);
        LwscActivity shop = Robolectric.buildActivity(LwscActivity.class, toShop.intent).setup().get();
        GridView grid = shop.findViewById(R.id.lwsc_gv);
        // Waits for the shop's four gifts to load, then picks the first one.
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Confirms the purchase in the dialog the pick opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitUntil(shop::isFinishing);
        // Robolectric does not deliver results between activities on its own, so the shop's result
        // is handed to the chat by hand.
        shadowOf(chat).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());

        JSONObject content = bobsMessage();
        assertEquals(content.toString(), 5007, content.getInt("msgType"));
        // The gift's price is 10.
        assertEquals(content.toString(), 10, content.getJSONObject("gift").getInt("price"));
        // Alice pays once for it
        assertEquals(90, servers.api.call("queryShanbei", new JSONObject().put("myId", UserManager.getInstance().getCurrentUserId())
                .put("auth", PreferencesManager.getString(context, "auth"))).getInt("shanbei"));
    }

    @Test
    public void aPaidPictureIsSentLockedAndBobPaysToSeeIt() throws Exception {
        Chat2Activity chat = aliceChatsWithBob("1390000005");
        // A small PNG in a temp file stands for the picture chosen from the album.
        File png = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album answers request 15 (a paid picture); Alice previews it blurred and sends it
        chat.onActivityResult(15, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPreview = shadowOf(chat).getNextStartedActivityForResult();
        // The chat opens the blurred preview under request code 16.
        assertEquals(16, toPreview.requestCode);
        PreviewMoneyPicActivity preview = Robolectric.buildActivity(PreviewMoneyPicActivity.class, toPreview.intent).setup().get();
        ImageView blurred = preview.findViewById(R.id.set_conversation_bg_iv);
        // Waits until the blurred image is drawn before sending.
        waitUntil(() -> blurred.getDrawable() != null);
        // Tapping this view sends the picture, and the preview then finishes.
        preview.findViewById(R.id.set_conversation_bg_v).performClick();
        waitUntil(preview::isFinishing);
        shadowOf(chat).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        JSONObject content = bobsMessage();
        assertEquals(content.toString(), 5014, content.getInt("msgType"));
        JSONObject pic = content.getJSONObject("pic");
        // The picture's price is 10.
        assertEquals(10, pic.getInt("price"));
        String alice = UserManager.getInstance().getCurrentUserId();

        // Bob logs in on his phone: the picture comes locked; he pays to see it
        im.logout2();
        // Both the IM session and the app's own login are ended, so Bob starts from a logged-out
        // state.
        MyApplication.getApp().logout();
        SysLoginActivity login = Robolectric.buildActivity(SysLoginActivity.class).setup().get();
        LoginTest.typeAndLogIn(login, "13900000051", "pw");
        waitUntil(login::isFinishing);
        // A fresh IM service is created and initialised for Bob's session.
        im = Robolectric.setupService(IMService.class);
        im.init(true, context);
        // the picture reaches his phone as he logs in to IM, then he opens the chat (one opened while it is stored may miss it)
        waitUntil(() -> !DaoMsg.queryAll(alice, 0).isEmpty());
        Chat2Activity bobsChat = Robolectric.buildActivity(Chat2Activity.class,
                SkipManager.goChat2Intent(alice, "Alice", "", "2006", 1, context)).setup().get();
        ListView history = bobsChat.findViewById(R.id.chat_lv);
        waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        // The newest message is the last item in the list, and it must still be the locked type.
        Msg locked = (Msg) history.getAdapter().getItem(history.getAdapter().getCount() - 1);
        assertEquals(5014, locked.msgType);
        SkipManager.goSeeMoneyIMG(locked, bobsChat);
        // Builds the activity that goSeeMoneyIMG started for a result.
        SeeMoneyImgActivity see = Robolectric.buildActivity(SeeMoneyImgActivity.class,
                shadowOf(bobsChat).getNextStartedActivityForResult().intent).setup().get();
        // Advances the main looper four seconds so delayed work on the pay screen can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("1", ((TextView) see.findViewById(R.id.see_money_sel_money1)).getText().toString()); // 10 shown as 1, 0
        // Bob confirms payment, and the test waits for the success toast.
        see.findViewById(R.id.see_money_sel_money_sure).performClick();
        waitUntil(() -> see.getString(R.string.toast_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // Bob's balance after paying is checked with the same call used for Alice.
        assertEquals(90, servers.api.call("queryShanbei", new JSONObject().put("myId", bob.getUserId())
                .put("auth", PreferencesManager.getString(context, "auth"))).getInt("shanbei"));
        // the clear picture is unlocked for Bob
        File clear = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(pic.getString("picUrl")));
        waitUntil(clear::exists);
    }

    /** Alice presses to speak; the recorder writes its file (Robolectric's writes none): speech of that many ms. */
    byte[] speak(Chat2Activity chat, View talk, int length) throws Exception {
        // A down touch starts recording. recordFile is private, so it is read by reflection once
        // it is set.
        chat.onTouch(talk, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        java.lang.reflect.Field field = Chat2Activity.class.getDeclaredField("recordFile");
        field.setAccessible(true);
        waitUntil(() -> getQuietly(field, chat) != null);
        File recorded = (File) getQuietly(field, chat);
        // The bytes begin with the AMR file header.
        byte[] speech = "#!AMR\n speech".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(speech);
        }
        // Registers the duration with ShadowMediaPlayer so the recording's length reads back as
        // length ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(recorded)), new ShadowMediaPlayer.MediaInfo(length, 0));
        return speech;
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndSent() throws Exception {
        Chat2Activity chat = aliceChatsWithBob("1390000006");
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        byte[] speech = speak(chat, talk, 3000);
        // Lifting the finger at 3000 ms ends the recording and sends it.
        chat.onTouch(talk, MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));

        JSONObject content = bobsMessage();
        assertEquals(content.toString(), 5004, content.getInt("msgType"));
        // The sent length matches the 3000 ms given to speak.
        assertEquals(3000, content.getJSONObject("audio").getInt("length"));
        // Bob's phone fetches the recording to play it
        try (java.io.InputStream in = new java.net.URL(content.getJSONObject("audio").getString("url")).openStream()) {
            assertEquals(new String(speech, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aVoiceMessageHeldPastTheMinuteIsSentOnce() throws Exception {
        Chat2Activity chat = aliceChatsWithBob("1390000008");
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        speak(chat, talk, 60000);
        // The finger is lifted only after the 60-second limit has already ended the take, so this
        // up event must not send a second message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the minute's limit ends the take
        chat.onTouch(talk, MotionEvent.obtain(0, 61000, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(60000, bobsMessage().getJSONObject("audio").getInt("length"));
        waitUntil(() -> DaoMsg.queryAll(bob.getUserId(), 0).stream().noneMatch(m -> m.state == 2)); // her sends have ended
        // Exactly one voice message (type 5004) exists in Alice's store for Bob.
        assertEquals(1, DaoMsg.queryAll(bob.getUserId(), 0).stream().filter(m -> m.msgType == 5004).count());
    }

    @Test
    public void aVideoPreviewedIsUploadedAndSent() throws Exception {
        service(DownFileService.class); // MyApplication starts it
        Chat2Activity chat = aliceChatsWithBob("1390000007");
        File video = File.createTempFile("clip", ".mp4");
        byte[] frames = "mp4 frames".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(frames);
        }
        File thumb = File.createTempFile("clip", ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the recorder's preview sends it to the chat
        Activity preview = Robolectric.buildActivity(com.evvozo.driftbottle.video.activity.FFmpegPreviewActivity.class,
                new Intent().putExtra("path", video.getPath()).putExtra("imagePath", thumb.getPath())).setup().get();
        preview.findViewById(R.id.preview_send).performClick();
        // not on wifi: Alice agrees to send over the mobile network
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_enter) != null);
        // Accepts sending over the mobile network.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_enter).performClick();

        JSONObject content = bobsMessage();
        assertEquals(content.toString(), 5003, content.getInt("msgType"));
        // Downloads the uploaded video and compares it with the written bytes.
        try (java.io.InputStream in = new java.net.URL(content.getJSONObject("video").getString("videoUrl")).openStream()) {
            assertEquals(new String(frames, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aClipPlaysWhenItsPlayButtonIsTapped() throws Exception {
        // An empty temp file is used; its size, duration and data source are registered with the
        // shadows so the player can prepare it.
        File clip = File.createTempFile("clip", ".mp4");
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity player = Robolectric.buildActivity(com.evvozo.driftbottle.videosys.video.PlayVideoActivity.class,
                new Intent().putExtra("path", clip.getPath())).setup().get();
        player.findViewById(R.id.iv_play_btn).performClick();
        // mPlayer is private, so reflection is used to check that it is playing.
        java.lang.reflect.Field field = player.getClass().getDeclaredField("mPlayer");
        field.setAccessible(true);
        assertTrue(((MediaPlayer) getQuietly(field, player)).isPlaying());
    }

    /**
     * Reads a field and turns IllegalAccessException into an unchecked exception, so it can be
     * used inside lambdas.
     */
    static Object getQuietly(java.lang.reflect.Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
