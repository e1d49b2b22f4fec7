/*
 * Inflates the level-head layout into this RelativeLayout. Every constructor chains to the
 * three-argument one, which inflates the layout, stores the context and calls an empty initView.
 */
package com.elmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.evvozo.driftbottle.R;

  /**
  * 会员等级图标显示布局
  */

public class UserInfoHeadView extends RelativeLayout {

	public UserInfoHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The two-argument inflate with a non-null root attaches the inflated views directly as
		// children.
		LayoutInflater.from(context).inflate(R.layout.view_level_head, this);
		mContext = context;
		initView();
	}
	
	public UserInfoHeadView(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UserInfoHeadView(Context context) {
		this(context, null,0);
	}
	 
	  private void initView() {
	  }
	 
	  private Context mContext;
	  
			 
}
