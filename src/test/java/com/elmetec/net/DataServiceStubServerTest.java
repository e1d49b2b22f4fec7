/*
 * Runs the phone sign-up path end to end against StubServers. DataService asks for a captcha,
 * registers with it and a head image, logs in and queries the user. Each reply arrives on the
 * shared Recorder under the message number that the app's callback sends.
 */
package com.elmetec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.UserManager;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.AppTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

/** The app's own requests (DataService) reach the stand-in server, and its replies come back parsed. */
public class DataServiceStubServerTest extends AppTest {

    /**
     * One Recorder serves every call; each await takes out only the message it waits for.
     */
    final Recorder handler = new Recorder();

    @Test
    public void registerByPhoneLogInAndQueryUserInfo() throws Exception {
        JSONObject captcha = new JSONObject().put("userName", "13800000001").put("captchaType", 1);
        DataService.getCaptcha(captcha, 7, context, handler);
        String sent = (String) ((Map<?, ?>) handler.await(1001)).get("msg");
        // The code is the first four-digit run in the sent text: "code 4821 sent" becomes "4821".
        String code = sent.replaceAll("\\D*(\\d{4}).*", "$1");

        File head = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        JSONObject reg = new JSONObject().put("userName", "13800000001").put("pwd", MoMaUtil.md5("secret1"))
                .put("captcha", code).put("nickName", "Alice").put("identityType", "2007").put("birthday", "1990-05-01");
        DataService.newReg(reg, head.getPath(), context, handler);
        // 1004 is the message that newReg and login send on success; a WHAT_LOAD_FAIL reply fails
        // the test inside await.
        User registered = (User) handler.await(1004);
        assertEquals("Alice", registered.getNickName());
        assertTrue(registered.getHeadImg(), registered.getHeadImg().startsWith(DataService.URL_BASE_PORT_UPLOAD + "files/"));
        // Registering makes the new user the current one without a separate login.
        assertEquals(registered.getUserId(), UserManager.getInstance().getCurrentUserId());

        DataService.login(new JSONObject().put("userName", "13800000001").put("pwd", MoMaUtil.md5("secret1")), context, handler);
        // Logging in with the same phone and the same password hash returns the same user id.
        assertEquals(registered.getUserId(), ((User) handler.await(1004)).getUserId());

        DataService.queryUserInfo(new JSONObject().put("id", registered.getUserId()), context, handler);
        User info = (User) handler.await(1000);
        assertEquals("Alice", info.getNickName());
        assertEquals("2007", info.getIdentityType());
    }
}
