/*
 * Manages a small floating call view that SipService shows over other screens through
 * WindowManager. The view is attached only while shown and detached when hidden, with getParent
 * checked so repeated show or hide calls don't add or remove it twice. Call updates reach
 * updateSmallViewUi, which keeps talkingCallInfo and thisCall and either sends numbered messages
 * to the view's handler to change its display or hides it. A tap opens a call screen chosen by
 * meeting mode and SIP account state, then blocks further taps for ten seconds. Dragging moves the
 * window.
 */
package com.normetix.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.normetix.api.SipCallSession;
import com.normetix.models.TalkingCallInfo;
import com.normetix.ui.CallOutSideView;
import com.normetix.utils.Log;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;

public class SmallCallViewManager {

	public static final String THISFILE = "SmallCallViewManager";

	// 提示窗体界面用户移动
	WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager = null;
	public CallOutSideView mCallOutSideView = null;
	/**
	 * Starting position used when the params are built, so the view first appears at the top-left
	 * origin.
	 */
	private int viewOrX = 0;
	private int viewOrY = 0;
	/**
	 * Last dragged position, compared on ACTION_UP to tell a drag from a tap.
	 */
	private int nowX = 0;
	private int nowY = 0;
	private TalkingCallInfo talkingCallInfo;
	private SipService service;
	private boolean canOnClick = true;
	private Context mContext;
	private Handler handler;
	private SipCallSession thisCall;
	
	public SmallCallViewManager(SipService context) {
		service = context;
		mCallOutSideView = new CallOutSideView(service.getApplicationContext());
		mContext = context;
		handler = new Handler();
		mWindowManager = (WindowManager) service.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		
		initWMParams();

		mCallOutSideView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until canOnClick is reset by the ten-second timer or by
				// hideOutSideWindow.
				if (canOnClick) {
					canOnClick = false;
					talkingCallInfo = service.getMyTalkingInfo();
					if (talkingCallInfo == null) {
						// With no call info the guard is released at once, so a later tap can
						// retry.
						canOnClick = true;
						return;
					}
					// Routing: in meeting mode with state not 2, the booth screen gets the
					// show-message state. Outside meeting, state 1 opens the booth screen. States
					// 0 and 2 open the in-call screen. Any other state opens nothing, but the
					// timer still starts.
					if (service.isMeeting() && 
							talkingCallInfo.getSipAccState() != 2) {
						SkipManager.toTelBoothCall(context, talkingCallInfo.getPrice(), talkingCallInfo.getFreeTime(), talkingCallInfo.getShowMsgState());
					} else if (talkingCallInfo.getSipAccState() != 2 &&
								talkingCallInfo.getSipAccState() != 0) {
						if(talkingCallInfo.getSipAccState() == 1){
							SkipManager.toTelBoothCall(context, talkingCallInfo.getPrice(), talkingCallInfo.getFreeTime());
						}
					} else {
						// Uses whichever session showOutSideWindow or updateSmallViewUi last
						// stored.
						Intent i = SipService.buildCallUiIntent(
								context, thisCall);
						i.putExtra("call_info", talkingCallInfo);
						i.setAction("com.bottle.phone.action.MYINCALL");
						context.startActivity(i);
					}
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							canOnClick = true;
						}
					}, 10* 1000);
				}
			}
		});

		

		mCallOutSideView.setOnTouchListener(new View.OnTouchListener() {

			int lastX, lastY; // 开始触控的坐标，移动时的坐标
			int paramX, paramY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == mCallOutSideView) {
					switch (event.getAction()) {
					// 按下
					case MotionEvent.ACTION_DOWN:
						lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
						lastY = (int) event.getRawY();
						// Each move places the window at its start position plus the total finger
						// offset. Example: down at raw (200,300) with the window at (0,0), then
						// moving to (260,340), gives (60,40).
						paramX = wmParams.x;
						paramY = wmParams.y;
						break;
					// 移动
					case MotionEvent.ACTION_MOVE:
						Log.d("smallcallViewManager ontouchListener", event.getX()+"      "+event.getY());
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
						nowX = paramX + dx;
						nowY = paramY + dy;
						updateViewPostiton(nowX, nowY);
						break;
					// 抬起
					case MotionEvent.ACTION_UP:
						// Returning true after a move of more than 100 px on either axis consumes
						// the release, so onClick does not fire. Shorter moves fall through and
						// still count as a tap.
						if(Math.abs(paramX-nowX)>100 || Math.abs(paramY-nowY)>100){
							return true;
						}
						break;
					}
				}
				// False lets the view's own touch handling go on, which is what turns a tap into a
				// click.
				return false;
			}
		});

	}

	private void initWMParams() {
		wmParams = new WindowManager.LayoutParams();

		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;

		// Not focusable and not touch-modal, so key input and touches outside the small window go
		// to whatever lies beneath it.
		wmParams.flags =
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		wmParams.flags = wmParams.flags
				| WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
		wmParams.flags = wmParams.flags
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.flags = wmParams.flags
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗口至左上角
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = viewOrX;
		wmParams.y = viewOrY;

		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	}

	public void showOutSideWindow() {
		Log.d("openOutSideWindow", "start");
		
		
		if (service != null) {
			talkingCallInfo = service.getMyTalkingInfo();
		}
		// If the service returns no info, the previously stored thisCall is kept.
		if (talkingCallInfo != null) {
			thisCall = talkingCallInfo.getCallInfo();
		}
		
		if (wmParams == null) {
			initWMParams();
		}
		// In meeting mode the view is always attached, with message 1002 sent first when there is
		// no session. Outside meeting, info with a state other than 3 shows the view. State 3 or
		// missing info shows it only while the session exists and has not ended; otherwise message
		// 1000 is sent and the view is hidden.
		if (service.isMeeting()) {
			if (thisCall == null) {
				mCallOutSideView.getHandler().sendEmptyMessage(1002);
			}
			// A null parent means the view is not attached; adding an already attached view is
			// refused by the window manager.
			if (mCallOutSideView.getParent() == null) {
				mWindowManager.addView(mCallOutSideView, wmParams);
				mCallOutSideView.playIcon();
			
			}
		} else {
			if(talkingCallInfo == null || talkingCallInfo.getSipAccState() == 3){
				if (thisCall == null) {
					// 未接通状态
					mCallOutSideView.getHandler().sendEmptyMessage(1000);
					hideOutSideWindow();
				} else if (thisCall.isAfterEnded()){
					// 已断开状态
					thisCall = null;
					mCallOutSideView.getHandler().sendEmptyMessage(1000);
					hideOutSideWindow();
				} else {
					if (mCallOutSideView.getParent() == null) {
						mWindowManager.addView(mCallOutSideView, wmParams);
						mCallOutSideView.playIcon();
					}
				}
			} else {
				if (mCallOutSideView.getParent() == null) {
					mWindowManager.addView(mCallOutSideView, wmParams);
					mCallOutSideView.playIcon();
				}
			}
		}
	}

	/**
	 * Coordinates are truncated to int. While detached, only the params change, and they take
	 * effect at the next addView.
	 */
	private void updateViewPostiton(float x, float y) {
		if (wmParams == null) {
			initWMParams();
		}

		wmParams.x = (int) x;
		wmParams.y = (int) y;
		if (mCallOutSideView.getParent() != null) {
			mWindowManager.updateViewLayout(mCallOutSideView, wmParams);		
		}
	}

	public void hideOutSideWindow() {
		Log.d("openOutSideWindow", "start");
		// Re-enables taps at once; the pending ten-second runnable later just sets the same value
		// again.
		canOnClick = true;
		if (mCallOutSideView.getParent() != null) {
			mWindowManager.removeView(mCallOutSideView);
		}
	}

	public SipCallSession getThisCall() {
		return thisCall;
	}

	public void setThisCall(SipCallSession thisCall) {
		this.thisCall = thisCall;
		// Clearing the session also hides the window.
		if (this.thisCall == null) {
			hideOutSideWindow();
		}

	}
	
	
	public void updateSmallViewUi(SipCallSession call) {
	
	}
	
	public void updateSmallViewUi(TalkingCallInfo callInfo) {

		if (callInfo != null) {
			LogUtil.d(THISFILE,"sipaccstate:"+callInfo.getSipAccState());
			LogUtil.d(THISFILE,"price:"+callInfo.getPrice()+"      freetime:"+callInfo.getFreeTime());
		}
		
		// Checked in order: no info hides; state 3 outside meeting hides; no session with a state
		// other than 2 or 3 sends 1002 in meeting or 1000 otherwise; a session goes to
		// updateCallStateBar. Anything left is no session with state 2 or 3, which sends 1002 only
		// in meeting.
		talkingCallInfo = callInfo;
		if (talkingCallInfo == null) {
			thisCall = null;
			hideOutSideWindow();
		} else if (talkingCallInfo.getSipAccState() == 3 && !service.isMeeting()) {
			thisCall = null;
			hideOutSideWindow();
		} else if (callInfo.getCallInfo() == null && 
				callInfo.getSipAccState() != 3 && 
				callInfo.getSipAccState() != 2){
			thisCall = callInfo.getCallInfo();
			if (service.isMeeting()) {
				mCallOutSideView.getHandler().sendEmptyMessage(1002);
			} else {
				mCallOutSideView.getHandler().sendEmptyMessage(1000);
			}
		} else if (callInfo.getCallInfo() != null) {
			thisCall = callInfo.getCallInfo();
			updateCallStateBar(thisCall);
		} else if (service.isMeeting()) {
			mCallOutSideView.getHandler().sendEmptyMessage(
					1002);
		}

	}

	private void updateCallStateBar(SipCallSession callInfo) {

		// Not yet confirmed and not ended sends 1002 in meeting or 1000 otherwise. Confirmed and
		// live sends 1001 with the connect start as obj. Ended hides outside meeting, or sends
		// 1002 in meeting.
		if ((callInfo.isBeforeConfirmed() && !callInfo.isAfterEnded())) {
			if (service.isMeeting()) {
				mCallOutSideView.getHandler().sendEmptyMessage(
						1002);
			} else {
				mCallOutSideView.getHandler().sendEmptyMessage(1000);
			}
		} else if (!callInfo.isAfterEnded()) {
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = callInfo.getConnectStart();
			mCallOutSideView.getHandler().sendMessage(msg);
		} else {
			if (!service.isMeeting()) {
				hideOutSideWindow();
			} else {
				mCallOutSideView.getHandler().sendEmptyMessage(
						1002);
			}
		}

	}

	public int getViewPositionX() {

		if (wmParams != null) {
			// The reported position is the window origin shifted 30 px on each axis, or 0 before
			// params exist.
			return wmParams.x + 30;
		}
		return 0;
	}

	public int getViewPositionY() {

		if (wmParams != null) {
			return wmParams.y + 30;
		}
		return 0;
	}
	
}
