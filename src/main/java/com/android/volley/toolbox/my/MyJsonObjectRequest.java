/*
 * Builds Volley POST requests whose body is one string: the caller's JSON plus common fields,
 * passed through SafeManager.URLParamsEncrypt, then AES-encrypted and Base64-encoded. Every
 * constructor resolves the URL through DataService.makeUrl and runs addCommParams before the
 * superclass sees the body. The three constructors differ only in how the success and error
 * listeners are supplied. encrypt and decrypt share generateKey, which derives the key again from
 * SafeManager.encrypt2 on every call, so both directions use the same key.
 */
package com.android.volley.toolbox.my;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvozo.driftbottle.MyApplication;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.net.MyBase64;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 自定义json请求
 */
public class MyJsonObjectRequest extends JsonObjectRequest {
    static String tag = MyJsonObjectRequest.class.getSimpleName();

    /**
     * @param funcation  = 接口名称
     * @param jsonObject = 请求参数，自定义EntityRequest
     * @param handler    = 异常处理
     * @param successlistener
     */
    public MyJsonObjectRequest(final String funcation, JSONObject jsonObject, Handler handler, Response.Listener<JSONObject> successlistener) {
        //addCommParams(jsonObject)这个方法最重要
        super(Method.POST, DataService.makeUrl(funcation), addCommParams(funcation, jsonObject), successlistener,
                new MyErrorListener(handler));

    }

    /**
     * @param funcation  = 接口名称
     * @param jsonObject = 请求参数，自定义EntityRequest
     * @param handler    = 异常处理
     * @param successlistener
     */
    public MyJsonObjectRequest(final String funcation, JSONObject jsonObject, Handler handler, Response.Listener<JSONObject> successlistener, Response.ErrorListener errorlistener) {
        //addCommParams(jsonObject)这个方法最重要
        super(Method.POST, DataService.makeUrl(funcation), addCommParams(funcation, jsonObject), successlistener, errorlistener);
    }

    /**
     * Both listeners come from the callback object, so its wrappers call onFinish after either
     * outcome.
     */
    public MyJsonObjectRequest(final String funcation, JSONObject jsonObject, Handler handler, MyVolleyCallBackListener callback) {
        //addCommParams(jsonObject)这个方法最重要
        super(Method.POST, DataService.makeUrl(funcation), addCommParams(funcation, jsonObject), callback.getmSuccess(), callback.getMyError());
    }

    /**
     * 添加固定参数
     */
    public static synchronized String addCommParams(String funcation, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            String myId = UserManager.getInstance().getCurrentUserId();
            // An empty or missing user id is replaced with a fixed ten-character placeholder so
            // the field is always present; auth below follows the same rule.
            if (TextUtils.isEmpty(myId)) {
                myId = "0000000000";
            }
            jsonObject.put("myId", myId);
            jsonObject.put("come", 6000);
            String auth = PreferencesManager.getString(MyApplication.getApp(), "auth");
            if (TextUtils.isEmpty(auth)) {
                auth = "0000000000";
            }
            jsonObject.put("auth", auth);
            jsonObject.put("vers", MyApplication.versionCode);
            jsonObject.put("deviceId", TextManager.getDeviceId());
            jsonObject.put("appChannel", TextManager.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject data = SafeManager.URLParamsEncrypt(jsonObject);
        LogUtil.e(tag, funcation + " ====加密参数====   " + data);

        // encrypt returns null when it fails, and that null then becomes the request body.
        String encrypted = encrypt(data.toString());
        return encrypted;
    }

    private static final String ALGO = "AES";// 加密的算法

    /**
     * Encrypts the bytes of Data in the platform default charset and returns them Base64-encoded
     * through MyBase64, or null if any step throws.
     */
    public static String encrypt(String Data) {
        String encryptedValue = null;
        try {
            Key key = generateKey();
            Cipher cipher = Cipher.getInstance(ALGO);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encVal = cipher.doFinal(Data.getBytes());
            encryptedValue = MyBase64.encode(encVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedValue;
    }

    /**
     * SHA-1 yields 20 bytes, and keeping the first 16 gives a 128-bit AES key, so the same
     * encrypt2 string always produces the same key.
     */
    private static Key generateKey() throws Exception {
        byte[] keyValue = SafeManager.encrypt2().getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        keyValue = Arrays.copyOf(sha.digest(keyValue), 16);
        Key key = new SecretKeySpec(keyValue, ALGO);
        return key;
    }

    /**
     * Reverses encrypt: it Base64-decodes with MyBase64, then decrypts with the same derived key;
     * unlike encrypt, failures propagate to the caller.
     */
    public static String decrypt(String encryptedData) throws Exception {
        Key key = generateKey();
        Cipher cipher = Cipher.getInstance(ALGO);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] decordedValue = MyBase64.decode(encryptedData);
        byte[] decValue = cipher.doFinal(decordedValue);
        String decryptedValue = new String(decValue);
        return decryptedValue;
    }
}
