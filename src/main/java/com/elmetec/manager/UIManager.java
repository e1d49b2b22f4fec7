/*
 * Static helpers for the app's screens cover several jobs: blocking messages on deleted or refused
 * conversations, shortening names, picking an image by screen ratio, adding empty-list views,
 * triggering a media scan, drawing count badges, vibrating, posting notifications, animating a
 * like icon, handling the soft keyboard and building dialogs. The only shared state is a set of
 * static timestamps that throttle vibration and notifications to one per SPACING_TIME. The dialog
 * builders get their window width from getDisplayMetrics through getActionSheet or
 * setDialogLayout. getDisplayMetrics casts the context to Activity, so every dialog builder and
 * getFullImg needs an Activity context.
 */
package com.elmetec.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.DialogAdapter;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UIManager {
	/**
	 * Passed as the type argument of getDialog. A dialog of this type shows both the confirm and
	 * the cancel button.
	 */
	public static final int DIALOG_TYPE_NOR = 1; //普通弹框
	/**
	 * With this type, getDialog hides the cancel button and attaches no listener to it.
	 */
	public static final int DIALOG_TYPE_ONLY_SHOW_SURE = 2; //只显示确定按钮的弹框
	private static long preNotificationTime;
	/**
	 * Set only after a vibration actually happens. Calls made while vibration is turned off in
	 * preferences therefore do not restart the quiet window.
	 */
	private static long preVibratorTime;	//最后一次震动时间
	/**
	 * Minimum gap in milliseconds between two vibrations.
	 */
	private static final long SPACING_TIME = 2000; //间隔时间
	
	//检测瓶子是否可以写回信和,是否可以发私信
	public static boolean conIsDel(Conversation currCon, String fromUserId){
		// True means messaging is blocked. The caller then gets the reason as a toast from one of
		// the two branches, never from both.
		boolean result = false;
		// A conversation whose state is 1 takes precedence, so the refused-user list is consulted
		// only when that check fails.
		if(currCon != null && currCon.state == 1){
			To.show(R.string.toast_bottle_del_not_send_msg);
			result = true;
		}else if(RefuseUser.userIsInRefuseUserList(fromUserId) != null){
			To.show(R.string.toast_now_not_send_msg);
			result = true;
		}
		return result;
	}
	/**
	 * 格式化名字
	 * @param prevName
	 * @return
	 */
	public static String formatName(String prevName){
		String str = prevName;
		// Names longer than 7 characters are cut to the first 7 plus "...". For example,
		// "abcdefghij" becomes "abcdefg...", while a 7-character name, an empty string or null is
		// returned unchanged.
		if(!TextUtils.isEmpty(prevName) && prevName.length() > 7) str = prevName.substring(0, 7) + "...";
		return str;
	}
	/**
	 * 获取适应的全屏图片
	 * @param img800x480
	 * @param img854x480
	 * @param img1184x720
	 * @param img1280x720
	 * @param img1812x1080
	 * @param imgDefault
	 * @param context
	 * @return
	 */
	public static int getFullImg(int img800x480, int img854x480, int img1184x720, int img1280x720,
			int img1812x1080, int imgDefault, Context context){
		// Keys are exact height-to-width ratios of portrait screens. For example, 800.0/480 is
		// about 1.667 and 1280/720.0 is about 1.778, so all five keys are distinct.
		HashMap<Double, Integer> map = new HashMap<Double, Integer>();
		map.put(800.0/480, img800x480);
		map.put(854.0/480, img854x480);
		map.put(1184/720.0, img1184x720);
		map.put(1280/720.0, img1280x720);
		map.put(1812/1080.0, img1812x1080);
		
		DisplayMetrics dm = getDisplayMetrics(context);
		// The lookup needs an exact double match, so it only succeeds when the screen's pixel
		// ratio is computed to the same value as a key. A 480x800 portrait screen gives 800/480.0
		// and maps to img800x480. A landscape screen gives a ratio below 1 and falls back to
		// imgDefault.
		Integer imgRes = map.get(dm.heightPixels / (double)dm.widthPixels);

		return imgRes == null ? imgDefault : imgRes;
	}
	
	/**
	 * 设置listView和gridView的空数据界面
	 * @param context
	 * @param mView
	 * @param drawRes
	 * @param textRes
	 */
	public static void setEmptyView(Context context, Object mView, int drawRes, int textRes){
		// The layout is inflated without a parent, so the match-parent size must be set explicitly
		// before the view is added to the list's container.
		View view = View.inflate(context, R.layout.list_empty_data_view, null); 
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));   
		
		// 设置图标
		if(drawRes != -1){
			ImageView emptyImage = (ImageView) view.findViewById(R.id.iv_empty_image);
			emptyImage.setImageResource(drawRes);
		}
		// 设置文本信息
		if(textRes != -1){
			TextView tv = (TextView) view.findViewById(R.id.tv_empty_txt);
			tv.setText(textRes);
		}
		
		if (mView instanceof ListView) {
			ListView mListView = (ListView) mView;
		
			ViewGroup parent = (ViewGroup) mListView.getParent();
			// The empty view is added as a sibling of the list, and setEmptyView then toggles
			// visibility between the two. Each call adds another view to the parent. An object
			// that is neither a ListView nor a GridView leaves the inflated view unused.
			parent.addView(view);
			mListView.setEmptyView(view);
		} else if (mView instanceof GridView) {
			GridView mGridView = (GridView) mView;
			
			ViewGroup parent = (ViewGroup) mGridView.getParent();
			parent.addView(view);
			mGridView.setEmptyView(view);
		}
	}
	
	/**
	 * 刷新文件夹
	 * @param context
	 * @param filePathOrFile
	 */
	public static void freshFile(Context context, Object filePathOrFile) {
		if (filePathOrFile != null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri data;
			// A File is turned into a file URI. Any other non-null object is cast to String and
			// parsed as a URI as given.
			if (filePathOrFile instanceof File) {
				data = Uri.fromFile((File) filePathOrFile);
			} else {
				data = Uri.parse((String) filePathOrFile);
			}
			intent.setData(data);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * 设置幽灵View
	 * @param mView
	 */
	public static void ghostView(View mView){
		if (mView != null) {
			User mySelf = UserManager.getInstance().getCurrentUser();
			// The view is hidden only when both conditions hold: there is no current user or the
			// user id equals a fixed id, and the build channel equals a fixed channel string. In
			// every other case it is made visible.
			if((mySelf == null || TextUtils.equals(mySelf.getUserId(), "201405071113018082512")) && TextUtils.equals(TextManager.getChannel(), "xiaomi")){
				mView.setVisibility(View.GONE);
			}else{
				mView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 *  设置小红点的尺寸
	 * @param mTargetView
	 * @param number
	 */
	public synchronized static void setRedPointSize(TextView mTargetView, int number){
		if(mTargetView!=null){
			if(number > 0 ){
				Resources rs = mTargetView.getResources();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTargetView.getLayoutParams();
				// Counts from 1 to 9 get a fixed square of dimen16. From 10 upward the badge wraps
				// its content with dimen2 horizontal padding, so the text can widen it.
				if (number <= 9) {
					params.height = params.width = rs.getDimensionPixelSize(R.dimen.dimen16);
				} else {
					params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					int padding = rs.getDimensionPixelSize(R.dimen.dimen2);
					mTargetView.setPadding(padding, 0, padding, 0);
				}
				mTargetView.setLayoutParams(params);
				// Counts up to 999 are shown as digits. For example, 1500 is shown as "····"
				// instead.
				mTargetView.setText(number>999 ? "····" : String.valueOf(number));
				mTargetView.setVisibility(View.VISIBLE);
			} else {
				// Zero or negative counts hide the badge entirely.
				mTargetView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 震动
	 */
	public static void vibrator(){
		if (System.currentTimeMillis() - preVibratorTime >= SPACING_TIME) {
			// A true "notify_vibrator" preference turns vibration off. The phone vibrates for 500
			// ms only when that preference is false.
			if (!PreferencesManager.getBoolean(MyApplication.getApp(), "notify_vibrator")) {
				Vibrator vibrator = (Vibrator)MyApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				preVibratorTime = System.currentTimeMillis();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void notification2(Context context, String tickerText, String contentTitle, 
			String contentText, int notificationId, Intent appIntent){
		
		Notification notification = new Notification();
		//图标
		notification.icon = R.drawable.notification;
		//显示时间
		notification.when = TextManager.getServerTime();
		//点击消除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Default sound is added only when the "notify_ring" preference is false. Otherwise the
		// notification is silent.
		if (!PreferencesManager.getBoolean(context, "notify_ring")) {
			//声音
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		if(System.currentTimeMillis() - preNotificationTime >= SPACING_TIME){
			preNotificationTime = System.currentTimeMillis();
		}
		
		if(appIntent != null){
			// Unlike notification(), the content intent is delivered as a broadcast, and the
			// request code is always 0.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, appIntent,
				          PendingIntent.FLAG_UPDATE_CURRENT);
			//状态栏中显示的提示
			notification.tickerText = tickerText;
			// setLatestEventInfo is the deprecated way to set title, text and click action.
			// Without an appIntent none of these are set, so the notification carries only the
			// icon, time and flags.
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		}
		
		if(context != null){
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
	}
	
	/**
	 * 创建状态栏
	 * @param context
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 * @param notificationId
	 * @param appIntent
	 */
	public static void notification(Context context, String tickerText, String contentTitle, 
			String contentText, int notificationId, Intent appIntent){
		
		// Builds the same notification as notification2, except that tapping it opens an Activity
		// instead of sending a broadcast.
		Notification notification = new Notification();
		//图标
		notification.icon = R.drawable.notification;
		//显示时间
		notification.when = TextManager.getServerTime();
		//点击消除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if (!PreferencesManager.getBoolean(context, "notify_ring")) {
			//声音
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		if(System.currentTimeMillis() - preNotificationTime >= SPACING_TIME){
			preNotificationTime = System.currentTimeMillis();
		}
		
		if(appIntent != null){
			// The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras
			// of an existing matching PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, appIntent,
				          PendingIntent.FLAG_UPDATE_CURRENT);
			//状态栏中显示的提示
			notification.tickerText = tickerText;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		}
		
		if(context != null){
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
	}
	
	/**
	 * 检测前台APP是否是自己的app
	 * @return true:是; false:否
	 */
	public static boolean isMyApp(){
		// Compares the package of the activity on top of the running task stack with this app's
		// package.
		return getVisibleAppPackageName().equals(MyApplication.getApp().getPackageName());
	}
	
	/**
	 * 获取前台显示的app
	 * @return app的包名
	 */
	private static String getVisibleAppPackageName(){
		return getCurrTaskInfo().topActivity.getPackageName();
	}
	
	/**
	 * 获取栈顶运行的app
	 * @return 返回任务信息
	 */
	private static RunningTaskInfo getCurrTaskInfo(){
	      ActivityManager am = (ActivityManager)MyApplication.getApp().getSystemService(Context.ACTIVITY_SERVICE);
	      // Requests at most one task, the one in front. get(0) throws if the returned list is
	      // empty.
	      List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	      RunningTaskInfo currenttask = taskInfo.get(0);
	      return currenttask;
	}
	
		/**
		 * 移动
		 * @param mWhitePoint
		 * @param duration 时间
		 * @param startValue 起始位移
		 * @param endValue 结束位移
		 */
		private static ObjectAnimator translationX(View mWhitePoint, int duration, float startValue, float endValue){
			// Helper that builds a translationX animator for the given duration and start and end
			// offsets. The caller starts it.
			ObjectAnimator translationXAni = ObjectAnimator.ofFloat(mWhitePoint, "translationX", startValue, endValue);
			translationXAni.setDuration(duration);
			return translationXAni;
		}
		/**
		 * 点赞动画效果
		 * @param targetView
		 */
		public static void supportAni(ImageView targetView, final String isSpupport){
			// The view id decides between the small drawables used in comment list items and the
			// regular ones.
			final int viewId = targetView.getId();
			
			if(viewId == R.id.listitem_comment_suport_icon){
				targetView.setImageResource(R.drawable.support_small_ani);
			}else{
				targetView.setImageResource(R.drawable.support_ani);
			}
			// The animation scales the icon up from 1 to 1.2 and then back down to 1.
			ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(targetView, "scaleX", 1, 1.2f);
			ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(targetView, "scaleY", 1, 1.2f);
			AnimatorSet animSet0 = new AnimatorSet();
			animSet0.playTogether(scaleX0, scaleY0);
			
			ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(targetView, "scaleX", 1.2f, 1);
			ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(targetView, "scaleY", 1.2f, 1);
			AnimatorSet animSet1 = new AnimatorSet();
			animSet1.playTogether(scaleX1, scaleY1);
			
			//最后总集合
			AnimatorSet set = new AnimatorSet();
			// The set's duration applies to each child, so each of the two phases lasts 200 ms.
			// The overshoot interpolator makes each phase pass its target briefly.
			set.setDuration(200);
			set.setInterpolator(new OvershootInterpolator());
			set.playSequentially(animSet0, animSet1);
			set.start();
			// The listener is attached right after start(), but the end callback runs later, so it
			// still fires.
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if(viewId == R.id.listitem_comment_suport_icon){
						// When isSpupport is not "1", the icon stays on the animated drawable.
						// When it is "1", it returns to the normal drawable.
						if(!TextUtils.equals(isSpupport, String.valueOf(1))){
							targetView.setImageResource(R.drawable.support_small_ani);
						}else{
							targetView.setImageResource(R.drawable.support_small_nor);
						}
					}else{
						if(!TextUtils.equals(isSpupport, String.valueOf(1))){
							targetView.setImageResource(R.drawable.support_ani);
						}else{
							targetView.setImageResource(R.drawable.support_nor);
						}
					}
					super.onAnimationEnd(animation);
				}
			});
		}
		
		public static Drawable createDrawable(Resources rs, int drRes){
			
			Drawable d = rs.getDrawable(drRes);
			// Bounds are set to the drawable's minimum size, because some callers need them
			// already set, such as TextView.setCompoundDrawables.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			return d;
		}
		
		public static Drawable createDrawable(Context context, int drRes){

			return createDrawable(context.getResources(), drRes);
		}
		
		/**
		 * 安装APK文件 
		 * @param file
		 * @param context
		 */
		public static void install(File file, Context context){ 
	        Intent intent = new Intent(); 
	        // NEW_TASK lets the installer activity start from a context that is not an Activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        intent.setAction(Intent.ACTION_VIEW); 
	        // The APK MIME type routes the file URI to the system package installer.
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
	        context.startActivity(intent); 
		}
		
		
		/**
		 * Returns VISIBLE only when identityflag is 1, the user is not a VIP, and position is 4 or
		 * more. For example, a non-VIP at position 4 gets VISIBLE, position 3 gets GONE, and any
		 * other identityflag gets GONE.
		 */
		public static int visibility(int identityflag, int position, User mySelf){
			int visibility = View.GONE;
			if(identityflag == 1){
				if(mySelf != null && mySelf.getIsVIP() == 1){
					visibility = View.GONE;
				}else if(position < 4){
					visibility = View.GONE;
				}else{
					visibility = View.VISIBLE;
				}
			}
			return visibility;
		}
		public static void showSoftInput(Context context, EditText et){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		}
		public static void hideSoftInputIsShow(InputMethodManager inputMethodManager, EditText et){
			// Hides the keyboard only when the input method is active. The window token of the
			// EditText identifies which window's keyboard to close.
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);  
			}
		}
		public static void hideSoftInputIsShow(Context context, EditText et){
			if(context != null && et != null){
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager.isActive()){
					inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);  
				}
			}
		}
		public static String getStringByET(EditText et){
			// Returns the trimmed text, or an empty string when the view is null.
			return et == null ? "" : et.getText().toString().trim();
		}
		public static String getStringByTV(TextView tv){
			return tv == null ? "" : tv.getText().toString().trim();
		}
		
		/**
		 * 获取 DisplayMetrics
		 * @param context
		 * @return DisplayMetrics
		 */
		public static DisplayMetrics getDisplayMetrics(Context context){
			DisplayMetrics dm = new DisplayMetrics();
			// The cast requires an Activity context. Any other Context type throws
			// ClassCastException here.
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			return dm;
		}
		
		public static Dialog getDialogListActionSheet(final Context context, ArrayList<DialogData> data, final AdapterView.OnItemClickListener onItemClickListener ){
			View   view = View.inflate(context, R.layout.dialog_t5_as_list, null);
			// getActionSheet wires the cancel button, if the layout has one, and docks the sheet
			// at the bottom at full screen width.
			final Dialog dialog = getActionSheet(context, view);
			ListView lv = (ListView) view.findViewById(R.id.action_sheet_list_lv);
			DialogAdapter  adapter = new DialogAdapter(context, data,R.layout.dialog_as_listitem);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The caller's listener runs first, and the sheet closes after any item click,
					// even when no listener was given.
					if(onItemClickListener != null){
						onItemClickListener.onItemClick(parent, view, position, id);
					}
					dialog.dismiss();
				}
			});
			return dialog;
		}
		
		public static Dialog getActionSheet(Context context, View view){
			return getActionSheet(context, view, Gravity.BOTTOM, R.style.action_sheet_animation);
		}
		
		
		public static Dialog getActionSheet(Context context, View view, int gravity, int style){
				final Dialog dialog = new Dialog(context, R.style.action_sheet);
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				
				// The cancel button is optional. Layouts without a view of this id simply lack the
				// dismiss handler.
				View cancle = view.findViewById(R.id.action_sheet_cancel_bt);
				if(cancle != null){
					cancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// The width is written into the window's attribute object so the sheet spans the
				// full screen width.
				lp.width   = getDisplayMetrics(context).widthPixels;
				window.setGravity(gravity);
				window.setWindowAnimations(style);
				
				return dialog;
		}
		
		/**
		 * 设置普通的二选项对话框(最外层为确定的)
		 * @param context
		 * @param contentRes
		 * @param listener 最外层为确定的
		 * @return
		 */
		public static Dialog getDialog(Context context, Object contentRes, 
				boolean clickSurelDimiss, boolean clickCancelDimiss,boolean canceledOnTouchOutside, final View.OnClickListener listener){
			// Passes null for both button labels, so the buttons keep the text from the layout.
			return getDialog(context, contentRes, null,null, clickSurelDimiss, clickCancelDimiss, canceledOnTouchOutside, DIALOG_TYPE_NOR, listener);
		}
		

		/**
		 * 只是最简单的确认按钮
		 * @param context
		 * @param contentRes
		 * @param clickSurelDimiss
		 * @param clickCancelDimiss
		 * @param canceledOnTouchOutside
		 * @param listener
		 * @return
		 */
		public static Dialog getDialogOnlySure(Context context, Object contentRes, 
				boolean clickSurelDimiss, boolean clickCancelDimiss,boolean canceledOnTouchOutside, final View.OnClickListener listener){
			return getDialog(context, contentRes, null,null, clickSurelDimiss, clickCancelDimiss, canceledOnTouchOutside, DIALOG_TYPE_ONLY_SHOW_SURE, listener);
		}
		
		/**
		 * 设置普通的二选项对话框
		 * @param context
		 * @param contentRes
		 * @param sureRes
		 * @param listener 最外层为确定的
		 * @return
		 */
		public static Dialog getDialog(Context context, Object contentRes, 
				Object sureRes, View.OnClickListener listener){
			// Uses defaults: both buttons dismiss the dialog, and tapping outside or pressing back
			// cancels it.
			return getDialog(context, contentRes, sureRes, null,true, true, true, DIALOG_TYPE_NOR, listener);
		}
		
		public static Dialog getDialog(Context context, Object contentRes, 
				Object sureRes, Object cancelRes, boolean clickSurelDimiss, boolean clickCancelDimiss,
				boolean canceledOnTouchOutside, int type, final View.OnClickListener listener){
			View view = View.inflate(context, R.layout.dialog_t1_blue_comm, null);
			
			TextView mContent = (TextView)view.findViewById(R.id.dialog_tv);
			TextView mSure    = (TextView)view.findViewById(R.id.dialog_bt_sure);
			TextView mCancel  = (TextView)view.findViewById(R.id.dialog_bt_cancel);
			
			// setText ignores null, so a null label leaves the text from the layout.
			setText(mContent, contentRes);
			setText(mSure   , sureRes);
			setText(mCancel , cancelRes);
			
			final Dialog dialog = new Dialog(context, R.style.dialog_drop_animation);
			// Both buttons call the same listener with the clicked view, so the listener must
			// check which view it received. The dialog is dismissed after the listener runs, and
			// only if the matching dismiss flag is set.
			mSure.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(listener != null){
						listener.onClick(v);
					}
					if(dialog != null && clickSurelDimiss){
						dialog.dismiss();
					}
				}
			});
			if(type == DIALOG_TYPE_ONLY_SHOW_SURE){
				mCancel.setVisibility(View.GONE);
			}else{
				mCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(listener != null){
							listener.onClick(v);
						}
						if(dialog != null && clickCancelDimiss){
							dialog.dismiss();
						}
					}
				});
			}
			
			// The canceledOnTouchOutside flag also controls cancelling with the back key.
			dialog.setCancelable(canceledOnTouchOutside);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setContentView(view);
			// setDialogLayout sizes the dialog to the screen width minus the default dialog
			// padding and centres it vertically.
			setDialogLayout(context, dialog, 0);
			return dialog;
		}
		
		
		/**
		 * 选择目标对话框
		 * @param context
		 * @param data
		 * @return
		 */
		public static Dialog getListDialogComm(Context context, ArrayList<DialogData> data, Object titleRes, final AdapterView.OnItemClickListener onItemClickListener){
			View   view = View.inflate(context, R.layout.dialog_list, null);
			ListView lv = (ListView) view.findViewById(R.id.dialog_list_lv);
			DialogAdapter  adapter = new DialogAdapter(context, data,R.layout.dialog_listitem);
			lv.setAdapter(adapter);
			// This dialog is centred by setDialogLayout, whereas the action sheet is docked at the
			// bottom.
			final Dialog dialog = new Dialog(context, R.style.dialog_drop_animation);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if(onItemClickListener != null){
						onItemClickListener.onItemClick(parent, view, position, id);
					}
					dialog.dismiss();
				}
			});
			setDialogLayout(context, dialog, 0);
			return dialog;
		}
		
		public static Dialog getListDialogComm2(Context context, ArrayList<DialogData> data, final AdapterView.OnItemClickListener onItemClickListener){
			View   view = View.inflate(context, R.layout.dialog_list, null);
			ListView lv = (ListView) view.findViewById(R.id.dialog_list_lv);
			DialogAdapter  adapter = new DialogAdapter(context, data,R.layout.dialog_listitem);
			lv.setAdapter(adapter);
			// Same as getListDialogComm except for the warn window style.
			final Dialog dialog = new Dialog(context, R.style.warn);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(true);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if(onItemClickListener != null){
						onItemClickListener.onItemClick(parent, view, position, id);
					}
					dialog.dismiss();
				}
			});
			setDialogLayout(context, dialog, 0);
			return dialog;
		}
		
		public static Dialog getListDialogComm(Context context, ArrayList<DialogData> data, final AdapterView.OnItemClickListener onItemClickListener ){
			return getListDialogComm(context, data, null, onItemClickListener);
		}
		
		
		/**
		 * 设置参数
		 * @param context
		 * @param dialog
		 * @param yDelta 宽度边距的尺寸资源,不大于0时用默认边距
		 */
		public static void setDialogLayout(Context context, Dialog dialog, int yDelta){
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			
			Resources rs = context.getResources();
			
			// yDelta is a dimension resource id. Values of 0 or below select
			// R.dimen.dialog_padding.
			if(yDelta <= 0){
				yDelta = R.dimen.dialog_padding;
			}
			// For example, a 1080 px wide screen and a 60 px padding resource give a dialog 1020
			// px wide.
			lp.width   = getDisplayMetrics(context).widthPixels - rs.getDimensionPixelSize(yDelta);
			window.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		public static void setText(TextView target, Object textRes){
			// A String is shown as given, and an Integer is treated as a string resource id. Null
			// and any other type leave the text unchanged.
			if(textRes instanceof String){
				target.setText((String)textRes);
			}
			if(textRes instanceof Integer){
				target.setText((Integer)textRes);
			}
		}
		
		/***
		 * 判断是否可以发送radio和image
		 * @return
		 */
		public static boolean isCanSendFGI(){
			// The stored time is read from preferences under a key made of "fgi_create_time"
			// followed by the current user id. It is then compared against the server time.
			long endTime = PreferencesManager.getLong(MyApplication.getApp(), "fgi_create_time" + UserManager.getInstance().getCurrentUserId());
			long time = TextManager.getServerTime();
			if(time < endTime){
				long miniute = (endTime - time) / 1000;
			}
			return true;
		}
}
