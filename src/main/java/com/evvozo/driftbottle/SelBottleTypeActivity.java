/*
 * Shows a menu of bottle types and opens the editor for the chosen one. The entries slide in one
 * after another: openAniu posts six delayed messages that each carry a view id, and the handler
 * animates that view. When the last entry's animation ends, the tab-bar new-icon setup runs. The
 * FGI entry shows a warning dialog on the first three taps per user, counted in preferences,
 * before going straight to the editor.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

@SuppressLint("HandlerLeak")
public class SelBottleTypeActivity extends BaseActivity {
	private static final String TAG = SelBottleTypeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sel_bottle_type);
		TitleManager.addView(this, -1, null,null,R.drawable.action_bar_x);
		TitleManager.setBackgroundTransparent(this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initDatas() {
		openAniu();
		super.initDatas();
	}
	
	private void initThrowTabbarNew() {
		// When TextManager.isUpdateVer() is false, only the flag is set to true and the icon view
		// is not touched. Otherwise the stored flag decides whether the new icon is hidden.
		if (!TextManager.isUpdateVer()) {
			PreferencesManager.setBoolean(SelBottleTypeActivity.this,"tab_bar_throw_icon", true);
		} else {
			boolean hiddenTipsThrow = PreferencesManager.getBoolean(SelBottleTypeActivity.this, "tab_bar_throw_icon");
			View mNewIcon = findViewById(R.id.main_throw_iv_new);
			mNewIcon.setVisibility(hiddenTipsThrow ? View.GONE : View.VISIBLE);
		}
	}

	private void initDiscoverTabbarNew() {
	}

	/**
	 * Posts one message per entry at 100 ms steps, each with that entry's view id as its object,
	 * so the handler can find and animate it.
	 */
	private void openAniu() {
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_comment,handler,100);
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_game_fgi,handler,200);
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_chat,handler,300);
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_red_packet,handler,400);
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_game,handler,500);
		MHandler.sendDelayedMsg(1007,R.id.bottle_type_more,handler,600);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bottle_type_game_fgi:
			// Nothing happens when UIManager.isCanSendFGI() is false.
			if(UIManager.isCanSendFGI()){
				int j = PreferencesManager.getInt(this, "fgi_sel_bottle_warn"+UserManager.getInstance().getCurrentUserId());
				// A per-user counter in preferences. Taps at counts 0, 1 and 2 show the warning
				// and store 1, 2 and 3. At count 3 the dialog is skipped and the editor opens.
				if(j<3){
					showFGIWarnDialog();
					j++;
					PreferencesManager.setInt(this, "fgi_sel_bottle_warn"+UserManager.getInstance().getCurrentUserId(), j);
					return;
				}
				SkipManager.goEditFGIBottle(SelBottleTypeActivity.this);
				finish();
			}
			break;
		case R.id.bottle_type_game:
			SkipManager.goEditGameBottle(null,UserManager.getInstance(this).getCurrentUserId(),-1,SelBottleTypeActivity.this);
			finish();
			break;
		case R.id.bottle_type_comment:
		SkipManager.goEditQuestionBottle(SelBottleTypeActivity.this);
		finish();
			break;
		case R.id.bottle_type_red_packet:
			
			SkipManager.goEditRedEnvelopeBottle(SelBottleTypeActivity.this);
			finish();
			break;
		case R.id.bottle_type_chat:
			SkipManager.goEditChatBottle("4000", SelBottleTypeActivity.this);
			finish();
			break;
			
		case R.id.action_bar_right_iv:
			onBackPressed();
			break;
		}
	}
	
	private void showFGIWarnDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
		View view = View.inflate(this, R.layout.dialog_t4_first_send_fgi,null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		if (!this.isFinishing()) {
			dialog.show();
		}
		TextView mContent2 = (TextView) view.findViewById(R.id.first_send_fgi_content2);
		// The same preference value fills both placeholders of the warning text.
		String TIMEGAME_COMMSECOND = PreferencesManager.getTIMEGAME_COMMSECOND();
		mContent2.setText(String.format(getResources().getString(R.string.dialog_content_fgi_content2), TIMEGAME_COMMSECOND,TIMEGAME_COMMSECOND));
		view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						SkipManager.goEditFGIBottle(SelBottleTypeActivity.this);
						finish();
					}
				});
		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	private Handler handler = new MHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1007:
				Animation loadAnimation = AnimationUtils.loadAnimation(SelBottleTypeActivity.this, R.anim.slide_in_from_up_to_middle);
				// msg.obj holds the view id posted by openAniu; the view is made visible just
				// before its slide-in starts.
				TextView targetView = (TextView) findViewById((Integer)msg.obj);
				loadAnimation.setAnimationListener(new MyAnimationListener(targetView));
				targetView.setVisibility(View.VISIBLE);
				targetView.startAnimation(loadAnimation);
				break;
			}
		}
	};
	private class MyAnimationListener implements Animation.AnimationListener {
		private TextView targetView;
		public MyAnimationListener(TextView targetView){
			this.targetView = targetView;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if(targetView!=null){
				targetView.clearAnimation();
				if(R.id.bottle_type_more==targetView.getId()){
					initDiscoverTabbarNew();
					initThrowTabbarNew();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit with the top-exit animation after the activity finishes.
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}
}
