/*
 * Turns any Volley failure into a fail message on the given handler via MHandler.sendFailMsg,
 * using the fixed WARN text and, when the server did answer, adding its HTTP status in
 * parentheses.
 */
package com.android.volley.toolbox.my;

import android.os.Handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvozo.driftbottle.entity.MHandler;

/**
 * 请求错误监听
 */
public class MyErrorListener implements Response.ErrorListener {
    private static final String WARN = "网络不给力，请稍后重试";
    private Handler handler;

    public MyErrorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error == null) {
            MHandler.sendFailMsg(handler, WARN);
        } else {
            NetworkResponse response = error.networkResponse;
            // A timeout or no-connection error carries no networkResponse, so only plain WARN is
            // sent; a 500 reply gives WARN + "(500)".
            if (response != null) {
                // 提示给用户时附带状态码
                MHandler.sendFailMsg(handler, WARN + "(" + response.statusCode + ")");
            } else {
                MHandler.sendFailMsg(handler, WARN);
            }
        }
    }
}
