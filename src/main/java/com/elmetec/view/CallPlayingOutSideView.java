/*
 * ImageView that cycles through three frames, one per second, while playing. A main-looper Handler
 * posts message 0 to itself with a delay, and each delivery advances the frame and schedules the
 * next. stop clears pending messages, and detaching from the window calls stop.
 */
package com.elmetec.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvozo.driftbottle.R;

public class CallPlayingOutSideView extends ImageView{
	private Handler handler;
	private static final int TIME=1000;
	private  boolean isRunning =false;
	private int count=0;
	private int []imageRes=new int[]{R.drawable.call_outside_icon_play_0,R.drawable.call_outside_icon_play_1,R.drawable.call_outside_icon_play_2};

	public CallPlayingOutSideView(Context context) {
		this(context,null);
	}

	public CallPlayingOutSideView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CallPlayingOutSideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isRunning = false;
		init();
	}
	private void init() {
		handler=new Handler(Looper.getMainLooper()){
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Checking isRunning ends the chain if a message is still delivered after stop.
				if(isRunning){
					callBack();
					handler.sendMessageDelayed(Message.obtain(handler, 0),TIME);
				}
			}
		};

	}
	public void callBack(){
		if(CallPlayingOutSideView.this!=null){
			count++;
			// count wraps by the array length: 0→1→2→0. play shows frame 0 but leaves count as it
			// was, so a restart continues from the last index.
			count=count% imageRes.length;
			  setImageResource(imageRes[count]);
		}
	}

	public void play(){
		if(!isRunning){
			isRunning=true;
			setImageResource(imageRes[0]);
			handler.sendMessageDelayed(Message.obtain(handler, 0),TIME);
		}

		       }

	public void stop(){
		if (isRunning){
			isRunning=false;
			// Removing what message 0 did cancels the pending tick, so no frame changes after
			// stopping.
			handler.removeMessages(0);

		}
	}
	@Override protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
