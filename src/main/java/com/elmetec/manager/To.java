/*
 * Shows centered short toasts for a String or a string resource id, always through the application
 * context. One static Toast is created on the first call and reused, so later messages replace its
 * text instead of queuing new toasts.
 */
package com.elmetec.manager;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.evvozo.driftbottle.MyApplication;

public class To {

	private static Toast toast;

	public static void show(Context ctx, Object object) {
		show(object, Toast.LENGTH_SHORT);
	}

	public static void show(Object object) {
		show(object, Toast.LENGTH_SHORT);
	}

	private static void show(Object object, int length) {
		Context ctx = MyApplication.getApp();
		if(ctx == null || object==null) {
			return;
		}
		if (toast == null) {
			if(object instanceof String){
				toast = Toast.makeText(ctx, (String) object, length);
			}
			// An Integer is passed as a string resource id, not shown as a number.
			if(object instanceof Integer){
				toast = Toast.makeText(ctx, (Integer)object, length);
			}
		} else {
			if(object instanceof String){
				toast.setText((String)object);
			}
			if(object instanceof Integer){
				toast.setText((Integer)object);
			}
		}
		// Still null if the first object was neither String nor Integer.
		if(toast!=null){
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}


	}

}
