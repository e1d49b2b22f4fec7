/*
 * Shows a spinner ProgressDialog with a custom layout and an optional one-shot timeout. setTimeOut
 * stores a delay in milliseconds and a listener. On each onStart with a non-zero delay, a Timer
 * posts a message to mHandler, which calls the listener on the thread that built the dialog.
 * onStop cancels the timer, so stopping the dialog before the delay suppresses the callback.
 */
package com.elmetec.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.elmetec.manager.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 超时系统自带的 dailog
 */
public class TimeOutSysProgressDialog extends ProgressDialog{
	OnTimeOutListener onTimeOutListener;
	private TextView tv_dialog;
	private boolean isExit;
	private Context context;
	private long mTimeOut = 0;
	public TimeOutSysProgressDialog(Context context) {
		super(context,R.style.MyDialog);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setIndeterminate(true);
		// isExit is still false here, so the dialog starts non-cancelable until setExit(true);
		// onCreate later sets isExit without touching cancelable.
		this.setCancelable(isExit);
		this.context= context;
		
	}
	private Timer mTimer = null;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// obtainMessage leaves what at 0, so timer messages take the else branch; what 1001
			// only logs.
			if(msg.what==1001){
				LogUtil.i("TimeOutProgressDialog", "动画===============");
			}else{
				if(onTimeOutListener!=null)
					onTimeOutListener.onTimeOut();
			}
		}
	
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isExit = true;
		setContentView(R.layout.dialog_sys_loading);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
	}
	
	/**
	 * 设置内容
	 * @param msg
	 */
	public void setContent(String msg){
		// tv_dialog is assigned in onCreate, so this must run after the dialog has been created.
		tv_dialog.setText(msg);
	}
	/**
	 * 是否能够退出,true为能
	 */
	public void setExit(boolean isExit){
		this.isExit=isExit;
		setCancelable(isExit);
	}
	
	/**
	 * 设置超时时间
	 * @param t
	 * @param listener
	 */
	public void setTimeOut(long t,OnTimeOutListener listener){
		this.mTimeOut = t;
		// A null listener keeps the previously set one.
		if(listener!=null){
			this.onTimeOutListener = listener;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
	}

	//如果设置了超时时间，才会启动倒计时
	@Override
	public void onStart() {
		super.onStart();
		// A zero delay means no timeout; setTimeOut(5000, l) makes onTimeOut fire about five
		// seconds after onStart.
		if(mTimeOut==0){
			return;
		}
		mTimer = new Timer();
		TimerTask timerTast = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
			}
		};
		// Scheduled once with no period, so the timeout fires at most once per start.
		mTimer.schedule(timerTast, mTimeOut);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isExit){
			dismiss();
		}
	}

	public interface OnTimeOutListener{
		 public void onTimeOut();
	}
}
