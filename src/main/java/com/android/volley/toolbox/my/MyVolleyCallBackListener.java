/*
 * Subclasses supply onResponse. The constructors wrap it in a success listener and an error
 * listener, and both call StartAndFinishListener.onFinish afterwards, so a caller's finish hook
 * runs once whichever way the request ends. MyJsonObjectRequest reads the pair through getmSuccess
 * and getMyError in its constructor, so the setters only take effect if they are called before
 * that request is built.
 */
package com.android.volley.toolbox.my;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 请求回调监听
 *
 */
public abstract class MyVolleyCallBackListener implements Response.Listener<JSONObject> {
    public Response.Listener<JSONObject> mSuccess;
    public MyErrorListener MyError;


    /**
     * Errors get MyErrorListener's default handling, which posts the warning text to handler, and
     * then onFinish runs.
     */
    public MyVolleyCallBackListener(Handler handler, final StartAndFinishListener startAndFinshLinstener) {
        mSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyVolleyCallBackListener.this.onResponse(response);
                if (startAndFinshLinstener != null) {
                    startAndFinshLinstener.onFinish();
                }
            }
        };
        MyError = new MyErrorListener(handler) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (startAndFinshLinstener != null) {
                    startAndFinshLinstener.onFinish();
                }
            }
        };
    }

    /**
     * Every error goes to errorListener instead of the default warning, and then onFinish runs;
     * errorListener is called without a null check.
     */
    public MyVolleyCallBackListener(Handler handler, final StartAndFinishListener startAndFinshLinstener, final MyErrorListener errorListener) {
        mSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyVolleyCallBackListener.this.onResponse(response);
                if (startAndFinshLinstener != null) {
                    startAndFinshLinstener.onFinish();
                }
            }
        };
        MyError = new MyErrorListener(handler) {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
                if (startAndFinshLinstener != null) {
                    startAndFinshLinstener.onFinish();
                }
            }
        };
    }

    @Override
    public abstract void onResponse(JSONObject response);

    public Response.Listener<JSONObject> getmSuccess() {
        return mSuccess;
    }

    public void setmSuccess(Response.Listener<JSONObject> mSuccess) {
        this.mSuccess = mSuccess;
    }

    public MyErrorListener getMyError() {
        return MyError;
    }

    public void setMyError(MyErrorListener myError) {
        MyError = myError;
    }

}
