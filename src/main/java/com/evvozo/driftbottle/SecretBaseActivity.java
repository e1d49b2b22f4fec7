/*
 * Holds the shared logic that creates a secret for the screens that extend this class.
 * createSecret marks the local secret as uploading, attaches the current user and sets type 1.
 * Content type 5001 goes as a compressed image in a multipart upload; other types go as JSON
 * through DataService.createSecret. Image uploads report back through the handler: 1000 with the
 * secret parsed from the server, 4000 with the local secret on failure. The local secret is added
 * to the adapter and broadcast right after the request starts, before any reply arrives.
 */
package com.evvozo.driftbottle;

import android.graphics.Bitmap;
import android.os.Handler;

import com.evvozo.driftbottle.adapter.SecretAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.BottleRestClient;
import com.elmetec.net.DataService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretBaseActivity extends BaseActivity {

    /*********************************************
     * 业务逻辑
     ***********************************************/

    /**
     * 创建秘密
     *
     * @param localSecret
     *            创建的秘密对象
     */
    public void createSecret(final Secret localSecret, final SecretAdapter adapterSecret,
            final SecretAdapter adapterSecretMine, final Handler handler, boolean isUpdateClientId) {
        // A null secret or no logged-in user makes the call do nothing.
        if (localSecret != null) {
            // 创建秘密
            final User mySelf = UserManager.getInstance(this).getCurrentUser();
            if (mySelf != null) {
                // 先标记为上传中
                localSecret.clientState = 1;
                localSecret.userInfo = mySelf;
                // type 1 is copied onto the server's version in onSuccess so that both objects
                // match.
                localSecret.type = 1;
                final String userId = mySelf.getUserId();
                int contentType = localSecret.contentType;
                // Only content type 5001 takes the image upload path; every other value takes the
                // JSON request below.
                if (5001 == contentType) {
                    // 上传图片
                    if (!DataService.isNetworkConnected(handler, this)) {
                        // 没网络
                        MHandler.sendSuccessMsg(4000, localSecret, handler);
                        // Without network only message 4000 is sent; the early return also skips
                        // the adapter insert and the broadcasts at the end.
                        return;
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("userId", userId);
                        params.put("content", localSecret.content);
                        params.put("contentType", localSecret.contentType);
                        params.put("clientId", localSecret.clientId);
                        params.put("isSecret", localSecret.isSecret);
                        // The image at localSecret.url is scaled for upload; if that fails, a
                        // toast is shown and the method returns without a handler message or an
                        // adapter entry.
                        Bitmap bitmap = MediaManager.fitScreenZoom(localSecret.url, this, true);
                        if (bitmap == null) {
                            // 压缩图片失败
                            To.show(this, R.string.toast_error);
                            return;
                        } else {
                            // 保存压缩后的图片
                            final File uploadFile = MediaManager.saveImgAndRecycle(bitmap);
                            // If the saved file cannot be found, the exception is only printed and
                            // the request is still posted.
                            try {
                                params.put("attathUrl", uploadFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            params.put("addType", "9003");
                            // The callbacks run asynchronously, after this method has already
                            // added the local secret to the adapter below.
                            BottleRestClient.postWithAttath("BottleOss/bottlefile", params,
                                    new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            // A body that is not valid JSON is reported as message
                                            // 4000 with the local secret, the same as a transport
                                            // failure.
                                            try {
                                                // The response's "secretNum" is stored per user
                                                // under "limit_secret_num" followed by the user id.
                                                String str = new String(responseBody);
                                                JSONObject response = new JSONObject(str);
                                                // 解析秘密对象
                                                Secret s = Secret.prase(response
                                                        .optJSONObject("scretInfo"), userId);
                                                // 保存秘密数量
                                                PreferencesManager.setInt(
                                                        SecretBaseActivity.this, "limit_secret_num"
                                                                + userId,
                                                        response.optInt("secretNum"));
                                                // 内存中的秘密对象的状态
                                                s.type = localSecret.type;
                                                s.userInfo = mySelf;
                                                // 映射位图
                                                FileManager.mapImg(uploadFile, s.url);
                                                // The compressed upload file is mapped to the server
                                                // URL before the parsed secret is sent as message
                                                // 1000.
                                                MHandler.sendSuccessMsg(1000, s, handler);
                                            } catch (JSONException e) {
                                                // 上传失败
                                                MHandler.sendSuccessMsg(4000, localSecret,
                                                        handler);
                                                e.printStackTrace();
                                            }
                                        }

                                        // Any HTTP or transport failure sends message 4000 with
                                        // the local secret, so the caller can treat it as not
                                        // uploaded.
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                Throwable error) {
                                            // 数据传输失败
                                            MHandler.sendSuccessMsg(4000, localSecret, handler);
                                        }
                                    });
                        }
                    }
                } else {
                    // Sends the same fields as the image path, minus the attachment, and passes
                    // the handler so DataService can report the outcome.
                    MyJSONObject param = new MyJSONObject();
                    param.put("userId", userId);
                    param.put("content", localSecret.content);
                    param.put("contentType", contentType);
                    param.put("clientId", localSecret.clientId);
                    param.put("isSecret", localSecret.isSecret);
                    DataService.createSecret(param, localSecret, this, handler);
                }
                // 将秘密添加到数据源中
                adapterSecret.addOrReplaceUpdate(localSecret, isUpdateClientId);
                // Reached for both paths once a request is started, so the row appears at once
                // with clientState 1; isUpdateClientId is passed through to addOrReplaceUpdate
                // unchanged.
                BroadcastUtil.bToSecret(this, localSecret, 6);// 发送广播
                BroadcastUtil.bToMySecret(this, localSecret, 1);
            }
        }
    };

}
