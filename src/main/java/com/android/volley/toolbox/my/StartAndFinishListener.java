/*
 * Hooks around a request: onStart posts a loading message through MHandler only when isShow is
 * true, and onFinish does nothing unless overridden.
 */
package com.android.volley.toolbox.my;

import com.evvozo.driftbottle.entity.MHandler;

public class StartAndFinishListener {
    MHandler mHandler;
    public StartAndFinishListener( MHandler handler) {
        this.mHandler = handler;
    }
    public void onStart(boolean isShow){
        if (isShow) {
            MHandler.sendLoading(mHandler);
        }
    }
    public void onFinish(){

    }
}
