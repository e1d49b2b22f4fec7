/*
 * Drives the password, phone and exchange-password screens through Robolectric, then checks both
 * the toasts each screen shows and what the test server accepts afterwards. The static helpers
 * type into fields, request an SMS code and copy it from servers.api.captchas, wait for a toast,
 * and log in directly to prove a change stuck. Each test signs a fresh number up and clicks
 * through the screens. Where a screen checks a value, the wrong value is tried before the right
 * one. The order-screen helpers read a private field by reflection and confirm through two dialogs
 * in turn.
 */
package com.evvozo.driftbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.view.SetExchangeDialog;
import com.elmetec.manager.UserManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Passwords and phone: modify and reset the password, change the bound phone, set and change the exchange password. */
public class PasswordsAndPhoneTest extends AppTest {

    /**
     * Sets the text of the EditText with this id. A view of another type throws
     * ClassCastException, and an id absent from the layout throws NullPointerException.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code for phone and types the one the server sent into the code field. */
    static void enterCode(Activity a, String phone) throws Exception {
        a.findViewById(R.id.input_phone_get_v_code_bt).performClick();
        // The disabled button is taken as the sign that the code request went out. Only then is
        // the code read from servers.api.captchas by phone and typed in.
        waitUntil(() -> !a.findViewById(R.id.input_phone_get_v_code_bt).isEnabled());
        type(a, R.id.input_phone_v_code_et, servers.api.captchas.get(phone));
    }

    /**
     * Holds only when the latest toast equals the resource text exactly, so an earlier toast with
     * other text keeps it waiting.
     */
    static void awaitToast(Activity a, int text) throws Exception {
        waitUntil(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in straight through the server API, bypassing the UI, with the password passed through
     * MoMaUtil.md5. The tests expect code 0 after a successful change.
     */
    static int login(String account, String pwd) throws Exception {
        return servers.api.call("login", new JSONObject().put("userName", account).put("pwd", MoMaUtil.md5(pwd))).getInt("code");
    }

    /**
     * Waiting for the phone text means the settings have loaded the user's data. The phone-change
     * test later reads this same field for the new number.
     */
    Activity settings() throws Exception {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        waitUntil(() -> ((TextView) set.findViewById(R.id.set_phone_text)).getText().length() > 0);
        return set;
    }

    @Test
    public void modifyThePasswordWithTheOldOneAndACode() throws Exception {
        signUp("13800000041", "Dan", "pass1234");
        Activity set = settings();
        set.findViewById(R.id.set_modify_pwd).performClick();
        Activity modify = next();
        type(modify, R.id.editText1, "13800000041");
        enterCode(modify, "13800000041");
        modify.findViewById(R.id.pwd_set_finish).performClick();
        // Finishing the code step starts the input screen. peekNextStartedActivity shows that it
        // has been started before next() takes it.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(modify).peekNextStartedActivity() != null);
        Activity input = next();

        // A wrong old password goes first, with matching new ones, and must bring back the literal
        // toast below. After that only the old-password field is retyped.
        type(input, R.id.editText1, "notmine1");
        type(input, R.id.editText2, "newpass99");
        type(input, R.id.editText3, "newpass99");
        input.findViewById(R.id.pwd_set_finish).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(input, R.id.editText1, "pass1234");
        input.findViewById(R.id.pwd_set_finish).performClick();
        awaitToast(input, R.string.toast_pwd_set_success);
        // A successful change leaves no current user, and the new password then logs in with code
        // 0.
        assertNull("logged out to log in again", UserManager.getInstance().getCurrentUser());
        assertEquals(0, login("13800000041", "newpass99"));
    }

    @Test
    public void resetAForgottenPasswordFromTheLogin() throws Exception {
        signUp("13800000042", "Eve", "pass1234");
        // Logging out first means the forgotten-password entry is reached from the login screen
        // with no session.
        MyApplication.getApp().logout();
        Activity login = Robolectric.buildActivity(SysLoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        Activity phone = next();
        type(phone, R.id.editText1, "13800000042");
        enterCode(phone, "13800000042");
        phone.findViewById(R.id.pwd_set_finish).performClick();
        waitUntil(() -> org.robolectric.Shadows.shadowOf(phone).peekNextStartedActivity() != null);
        Activity input = next();
        type(input, R.id.editText1, "fresh777");
        type(input, R.id.editText2, "fresh777");
        input.findViewById(R.id.pwd_set_finish).performClick();
        awaitToast(input, R.string.toast_reset_pwd_success);
        assertEquals(0, login("13800000042", "fresh777"));
    }

    @Test
    public void changeTheBoundPhoneWithTheLoginPassword() throws Exception {
        signUp("13800000043", "Fay", "pass1234");
        Activity set = settings();
        set.findViewById(R.id.set_phone).performClick();
        Activity bind = next();
        // The SMS code goes to the new phone, while editText4 takes the login password that must
        // match before the switch.
        type(bind, R.id.editText1, "13800000044");
        enterCode(bind, "13800000044");
        type(bind, R.id.editText4, "wrongpwd");
        bind.findViewById(R.id.pwd_set_finish).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, R.id.editText4, "pass1234");
        bind.findViewById(R.id.pwd_set_finish).performClick();
        awaitToast(bind, R.string.toast_update_phone_success);
        // The settings screen opened before the change must show the new number, and that number
        // with the unchanged password must log in.
        waitUntil(() -> "13800000044".equals(((TextView) set.findViewById(R.id.set_phone_text)).getText().toString()));
        assertEquals(0, login("13800000044", "pass1234"));
    }

    @Test
    public void setThenChangeTheExchangePassword() throws Exception {
        signUp("13800000045", "Gus", "pass1234");
        Activity set = settings();
        set.findViewById(R.id.set_exchange_pwd).performClick();
        Activity ex = next();
        // The exchange screen fills in the bound phone itself, so only the code is entered.
        // Finishing that step shows lin_set_exchange_password.
        assertEquals("13800000045", ((EditText) ex.findViewById(R.id.et_user_phone)).getText().toString());
        enterCode(ex, "13800000045");
        ex.findViewById(R.id.tv_get_vcode_finish).performClick();
        waitUntil(() -> ex.findViewById(R.id.lin_set_exchange_password).isShown());
        type(ex, R.id.et_first_exchange_password, "123456");
        type(ex, R.id.et_second_exchange_password, "123456");
        ex.findViewById(R.id.tv_set_exchange_password_finish).performClick();
        awaitToast(ex, R.string.toast_exchange_pwd_set_success);

        // the settings learnt that it is set: the same entry now changes it, with the old one
        Thread.sleep(500);
        // The sleep gives the reply time to arrive, and idling the main looper runs what it
        // posted. The settings entry then opens change mode on the next click.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        set.findViewById(R.id.set_exchange_pwd).performClick();
        Activity change = next();
        enterCode(change, "13800000045");
        change.findViewById(R.id.tv_get_vcode_finish).performClick();
        waitUntil(() -> change.findViewById(R.id.lin_set_exchange_password).isShown());
        type(change, R.id.et_original_password, "123456");
        type(change, R.id.et_first_exchange_password, "654321");
        type(change, R.id.et_second_exchange_password, "654321");
        change.findViewById(R.id.tv_set_exchange_password_finish).performClick();
        awaitToast(change, R.string.toast_update_exchange_pwd_success);
    }

    /** Waits until the order screen knows the user's phone and exchange password state (its 1002 reply), as a user would. */
    static void awaitOrderChecks(Activity order) throws Exception {
        // userBindPhone is private, so it is read by reflection. The wait ends as soon as its
        // value no longer equals the empty string.
        java.lang.reflect.Field phone = order.getClass().getDeclaredField("userBindPhone");
        phone.setAccessible(true);
        waitUntil(() -> {
            try {
                return !"".equals(phone.get(order));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Confirms the charm store order: the address dialog, then the exchange password's dialog. */
    static Dialog order(Activity order) {
        // Each call opens the dialogs anew: the address dialog is confirmed, and the dialog shown
        // next is returned. That is the set-first prompt while no exchange password exists, and
        // the password entry once one is set.
        order.findViewById(R.id.btn_mlsc_order_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCharmStoreOrderWantsTheExchangePasswordSetFirst() throws Exception {
        signUp("13800000046", "Hem", "pass1234");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SkipManager.goMlscOrder("101", 100, 1, host);
        Activity order = next();
        awaitOrderChecks(order);
        type(order, R.id.et_zhifubao, "hem@example.com");
        type(order, R.id.et_zhifubao_name, "Hem");
        Dialog setFirst = order(order);
        // With no exchange password, the prompt's enter button opens the same set-password screen
        // that the settings test uses.
        assertTrue(setFirst instanceof SetExchangeDialog);
        setFirst.findViewById(R.id.tv_dialog_enter).performClick();
        Activity ex = next();
        enterCode(ex, "13800000046");
        ex.findViewById(R.id.tv_get_vcode_finish).performClick();
        waitUntil(() -> ex.findViewById(R.id.lin_set_exchange_password).isShown());
        type(ex, R.id.et_first_exchange_password, "246810");
        type(ex, R.id.et_second_exchange_password, "246810");
        ex.findViewById(R.id.tv_set_exchange_password_finish).performClick();
        awaitToast(ex, R.string.toast_exchange_pwd_set_success);
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        // A wrong exchange password must give its literal toast. The right one passes that check
        // and must stop at the next check, whose literal toast the last wait expects.
        type(order(order), R.id.dialog_input_exchange_pwd, "135799");
        waitUntil(() -> "兑换密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(order(order), R.id.dialog_input_exchange_pwd, "246810");
        waitUntil(() -> "魅力值不足".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }
}
