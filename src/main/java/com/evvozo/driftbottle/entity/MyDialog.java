/*
 * Wraps Dialog with chainable setters that each return the same dialog, so a caller can set a
 * layout, listeners, animation and position in one expression and end with show2. The context
 * given at construction is kept for inflating the layout, reading screen width and checking
 * whether an Activity is finishing.
 */
package com.evvozo.driftbottle.entity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elmetec.manager.UIManager;

public class MyDialog extends Dialog{

	private Context context;
	private View view;
	private boolean isMatchParent = false; //是否全屏
	
	protected MyDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	public MyDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	public MyDialog(Context context,int theme) {
		super(context,theme);
		init(context);
	}
	
	/**
	 * Must run before setOnClickListener, since that looks up views in the content set here.
	 */
	public MyDialog setContentView2(int layoutId){
		view = View.inflate(context, layoutId, null);
		setContentView(view);
		return this;
	}
	
	public MyDialog setCancelable2(boolean flag){
		setCancelable(flag);
		return this;
	}
	
	public MyDialog setCanceledOnTouchOutside2(boolean cancel){
		setCanceledOnTouchOutside(cancel);
		return this;
	}
	
	public MyDialog show2(){
		// Shows only when the context is an Activity that is not finishing; with any other context
		// show2 returns without showing.
		if(context instanceof Activity){
			Activity act = (Activity) context;
			if(act.isFinishing()) //避免Activity已经关闭了，Dialog还要show
				return this;
			show();
			if(view != null){
			}
		}
		return this;
	}
	
	/*** 增加点击事件 */
	public MyDialog setOnClickListener(int id,final View.OnClickListener listener){
		View v = findViewById(id);
		if(v!=null){
			// The wrapper dismisses the dialog before calling the given listener, so any view
			// registered here also closes it.
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					if(listener!=null)
						listener.onClick(v);
				}
			});
		}
		return this;
	}
	
	/*** 宽度是否全屏 */
	public MyDialog isMatchParent(boolean isMatchParent){
		this.isMatchParent = isMatchParent;
		return this;
	}
	
	/*** 添加动画 */
	public MyDialog setWindowAnimations(int resId){
		Window window = getWindow();
		window.setWindowAnimations(resId);
		return this;
	}
	
	/*** 设置显示位置 */
	public MyDialog setGravity(int gravity){
		Window window = getWindow();
		// The full-width request takes effect only if isMatchParent(true) was called before this
		// method.
		if(isMatchParent){
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = UIManager.getDisplayMetrics(context).widthPixels;		
		}
		window.setGravity(gravity);
		return this;
	}
	
}
