/*
 * Builds JSON POST requests for named server functions and sends them asynchronously through one
 * shared OkHttpClient. A request from createRequest can be passed to addRequest, which creates the
 * client on first use and enqueues the call, so results arrive only through the given Callback.
 */
package com.elmetec.net;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.android.volley.toolbox.my.MyJsonObjectRequest;
import com.evvozo.driftbottle.MyApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 空间数据获取
 *
 */
public class DataService3 {

    /**
     * Shared by every addRequest call; it stays null until the first call creates it.
     */
    private static OkHttpClient client;

    public synchronized static void queryNewSpaceInfo(final JSONObject param, final Context c, final Handler handler) {

    }

    public static Request createRequest(String funcation, JSONObject params){
        // The body is the string addCommParams returns for the function name and params, posted as
        // UTF-8 JSON; the same function name also picks the URL through makeUrl.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), MyJsonObjectRequest.addCommParams(funcation, params));

        Request request = new Request.Builder()
                .addHeader("vers", String.valueOf(MyApplication.versionCode))
                .addHeader("User-Agent", "cyrus-Android "+ Build.VERSION.RELEASE +"-"+ Build.MODEL)
                .url(DataService.makeUrl(funcation))
                .post(body)
                .build();
        return request;
    }

    public static void addRequest(Request request, final Callback callBack ){
        if(client == null){
            client = new OkHttpClient();
            // Each timeout is 60 * 1000 ms = 60 s; they are set only when the client is first
            // created.
            client.setConnectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            client.setReadTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        }

        client.newCall(request).enqueue(callBack);
    }

}
