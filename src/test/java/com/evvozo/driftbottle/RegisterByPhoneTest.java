/*
 * Drives phone sign-up through its screens against the test servers, reading the SMS code from the
 * API server's captcha map instead of a phone. The first test clicks from the login choice to the
 * phone step and then to the profile step. It checks the result in UserManager and also by logging
 * in to the server with the MD5 of the password. The second test checks that a wrong code stops at
 * the phone step, and that a missing age or unequal passwords leave no account behind.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.UserManager;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by phone from the login choice: the code sent by SMS, then the profile and password. */
public class RegisterByPhoneTest extends AppTest {

    @Test
    public void aNewUserRegistersWithPhoneCodeProfileAndPassword() throws Exception {
        Activity chose = Robolectric.buildActivity(LoginChoseActivity.class).setup().get();
        chose.findViewById(R.id.tv_register).performClick();
        // The screen started by the register click is the phone step.
        Activity phone = next();
        ((EditText) phone.findViewById(R.id.et_user_phone)).setText("13800000021");
        phone.findViewById(R.id.input_phone_get_v_code_bt).performClick();
        // Both conditions must hold before the code is read: the server has stored a code for this
        // number, and the send button has been disabled.
        waitUntil(() -> servers.api.captchas.containsKey("13800000021")
                && !phone.findViewById(R.id.input_phone_get_v_code_bt).isEnabled());
        ((EditText) phone.findViewById(R.id.input_phone_v_code_et)).setText(servers.api.captchas.get("13800000021"));
        phone.findViewById(R.id.action_bar_right_text).performClick();
        // The code is checked asynchronously, so the profile screen is taken only once an activity
        // start has been recorded.
        waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        RegisterActivity info = (RegisterActivity) next();

        // The portrait is a small file in the app's cache whose first bytes match the start of the
        // PNG signature.
        File head = File.createTempFile("head", ".png", info.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        info.findViewById(R.id.register_portrait).performClick();
        // The portrait click opens a dialog, which is closed; the pick is then delivered directly
        // as the result of request code 2, carrying the file's URI.
        ShadowDialog.getLatestDialog().dismiss();
        info.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));
        // The add marker on the portrait hides once the picked picture has been taken in, which
        // shows the pick was handled.
        waitUntil(() -> info.findViewById(R.id.register_portrait_add).getVisibility() == android.view.View.GONE);
        ((EditText) info.findViewById(R.id.et_user_name)).setText("Nemo");
        info.findViewById(R.id.register_age_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May, and the birthday read back from the
        // server is 1995-5-6.
        date.getDatePicker().updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date callback fill the age field before the form is
        // sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RadioButton) info.findViewById(R.id.register_gender_girl)).setChecked(true);
        ((EditText) info.findViewById(R.id.et_pw_1)).setText("secret99");
        ((EditText) info.findViewById(R.id.et_pw_2)).setText("secret99");
        info.findViewById(R.id.action_bar_right_text).performClick();

        // Registration finishes asynchronously, and a current user being set marks its end.
        waitUntil(() -> UserManager.getInstance().getCurrentUser() != null);
        assertEquals("Nemo", UserManager.getInstance().getCurrentUser().getNickName());
        // A separate server login with the phone number and the MD5 of the password shows the
        // account was stored with that hashed password; code 0 is what this successful case
        // answers.
        JSONObject login = servers.api.call("login", new JSONObject().put("userName", "13800000021").put("pwd", MoMaUtil.md5("secret99")));
        assertEquals(0, login.getInt("code"));
        JSONObject me = login.getJSONObject("userInfo");
        assertEquals("2007", me.getString("identityType"));
        assertEquals("1995-5-6", me.getString("birthday"));
    }

    @Test
    public void aWrongCodeOrAnIncompleteProfileIsRefused() throws Exception {
        // The phone step is started directly, with the branch extra set to 1, and the login choice
        // is skipped.
        Activity phone = Robolectric.buildActivity(RegisterStepPhoneActivity.class,
                new Intent().putExtra("intent_extra_branch", 1)).setup().get();
        ((EditText) phone.findViewById(R.id.et_user_phone)).setText("13800000022");
        phone.findViewById(R.id.input_phone_get_v_code_bt).performClick();
        waitUntil(() -> !phone.findViewById(R.id.input_phone_get_v_code_bt).isEnabled());
        String sent = servers.api.captchas.get("13800000022");
        ((EditText) phone.findViewById(R.id.input_phone_v_code_et)).setText(sent.equals("1234") ? "4321" : "1234");
        phone.findViewById(R.id.action_bar_right_text).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No activity start was recorded, so the flow stayed on the phone step.
        assertNull(nextStarted());

        // The profile step is opened directly with the phone number and the real code as extras,
        // so only its own checks are exercised.
        RegisterActivity info = Robolectric.buildActivity(RegisterActivity.class, new Intent()
                .putExtra("type", 0).putExtra("userName", "13800000022").putExtra("captcha", sent)).setup().get();
        File head = File.createTempFile("head", ".png", info.getCacheDir());
        // An empty file is delivered as the picked portrait.
        info.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) info.findViewById(R.id.et_user_name)).setText("Nemo");
        ((RadioButton) info.findViewById(R.id.register_gender_boy)).setChecked(true);
        ((EditText) info.findViewById(R.id.et_pw_1)).setText("secret99");
        ((EditText) info.findViewById(R.id.et_pw_2)).setText("secret99");
        info.findViewById(R.id.action_bar_right_text).performClick();
        // With no birthday chosen, sending is refused with the no-age toast.
        assertEquals(info.getString(R.string.toast_no_age), ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.register_age_tv).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) info.findViewById(R.id.et_pw_2)).setText("secret98");
        info.findViewById(R.id.action_bar_right_text).performClick();
        assertEquals(info.getString(R.string.toast_two_times_pwd_is_not_the_same), ShadowToast.getTextOfLatestToast());
        // The login still answers 8104, not 0, so none of the refused sends created the account.
        assertEquals(8104, servers.api.call("login", new JSONObject().put("userName", "13800000022")
                .put("pwd", MoMaUtil.md5("secret99"))).getInt("code"));
    }
}
