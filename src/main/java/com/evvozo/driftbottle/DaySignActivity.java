/*
 * A daily check-in screen. It gets the sign-in data as a serializable intent extra, fills the
 * prize view and shows today's state and the day number in the cycle. Pressing start disables the
 * button, tells the view to start and asks DataService for the prize; the reply comes back to the
 * handler as 1002 or as a failure. The handler is also given to ViewSignMain, so messages from the
 * view arrive in the same switch. The back key is ignored, so the close button is the only exit,
 * and it works only while start is enabled.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetSignPrizeModel;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.ViewSignMain;

public class DaySignActivity extends BaseActivity {

	/**
	 * Intent extra key under which the caller passes a QuerySignInDataModel. Without it nothing is
	 * filled in.
	 */
	public static final String PARAMS1 = "model";
	private static final String tag = DaySignActivity.class.getSimpleName();

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001://每日签到数据
					QuerySignInDataModel querySignInDataModel = (QuerySignInDataModel) msg.obj;
					if (null != querySignInDataModel){
						Gson gson = new Gson();
						// Each time sign-in data arrives, it is also saved as JSON through the
						// app's SpUtil.
						myApp.getSpUtil().setSignData(gson.toJson(querySignInDataModel));
						mViewSignMain.setViewData(querySignInDataModel.getPrizeList());
					}

					break;
				case 1002://每日签到按钮点击后获取签到奖励
					GetSignPrizeModel getSignPrizeModel = (GetSignPrizeModel) msg.obj;
					if (null != getSignPrizeModel){
						//签过了
						if (TextUtils.equals(getSignPrizeModel.getCode(), String.valueOf(8005))){
							mViewSignMain.setResult(true, "", 1);
							To.show(DaySignActivity.this, R.string.toast_sign_signed);
							finish();
						}else {//没签过
							// Otherwise the won prize's id is handed to the view with state 3.
							mViewSignMain.setResult(true, getSignPrizeModel.getPrizeInfo().getPrizeId(), 3);
						}
					}
					break;
				case MHandler.WHAT_LOAD_FAIL:
				case 1003:
					//显示失败
					mViewSignMain.setResult(true, "", 0);
					mStartSign.setEnabled(true);
					To.show(DaySignActivity.this, R.string.toast_sign_error);
					break;
				case 1004://编辑信息
					QuerySignInDataModel.PrizeMolel prizeMolel = (QuerySignInDataModel.PrizeMolel) msg.obj;
					if (null != prizeMolel){
						// A prize of type "2" first triggers a refresh of the user's own profile,
						// then the bottle editor opens with the prize and this screen closes.
						if (TextUtils.equals(prizeMolel.getType(), String.valueOf(2))) {
							DataService.queryMySelfInfo();
						}
						SkipManager.goEditSignBottle(prizeMolel, DaySignActivity.this);
						finish();
					}


					break;
				case 1005://标记奖品已点击 不可再次点击

					mViewSignMain.setUnclick();
					break;
				case 1006://标记奖品还未点击 可点击

					mViewSignMain.setClick();
					break;
				default:
					break;
			}
		}
	};

	private TextView mSignDayNum;
	private ViewSignMain mViewSignMain;
	private TextView mStartSign;
	private User mySelf; // 登录用户
	private QuerySignInDataModel signInData;//签到信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_day_sign);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mViewSignMain = (ViewSignMain) findViewById(R.id.sign_view);
		mViewSignMain.setHandler(handler);
		mSignDayNum = (TextView) findViewById(R.id.sign_day_num);

		mStartSign = (TextView) findViewById(R.id.start_sign);
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance().getCurrentUser();
		// Without a logged-in user the screen closes at once.
		if(mySelf == null){
			finish();
		}else {
			QuerySignInDataModel serializable = (QuerySignInDataModel) getIntent().getSerializableExtra(PARAMS1);
			signInData = serializable;
			if (null != serializable) {

				Gson gson = new Gson();
				myApp.getSpUtil().setSignData(gson.toJson(serializable));
				mViewSignMain.setViewData(serializable.getPrizeList());
				String lastSignDate = DateUtil.longToDateString(serializable.getSignLogInfo().getSignTime(), DateUtil.DATE_FORMAT);
				String nownDate = DateUtil.longToDateString(TextManager.getServerTime(this), DateUtil.DATE_FORMAT);
				// Both times are formatted as date strings with the same pattern, so any earlier
				// sign-in on the same calendar day makes the prizes unclickable.
				if (TextUtils.equals(lastSignDate, nownDate)){ //已签到
					mViewSignMain.setUnclick();
				}else {
					mViewSignMain.setClick();
				}
				// Sign-ins run in a 7-day cycle, and the day shown is the remainder plus one. For
				// example, times = 9 gives 9 % 7 = 2, so the label reads day 3.
				int result = signInData.getSignLogInfo().getTimes()%7;
				mSignDayNum.setText(String.format(getResources().getString(R.string.sign_day), String.valueOf(result+1)));

			}
		}

	}

	@Override
	public void initEvents() {

		super.initEvents();
	}

	@Override
	public void onBackPressed() {
		//屏蔽物理返回键
	}

	/**
	 * 获取签到奖励
	 */
	public void getSignPrize() {
		// The view's start animation begins before the request is sent, and DataService replies to
		// the handler.
		if(null != mySelf){

			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			mViewSignMain.startSign();
			DataService.getSignPrize(param,DaySignActivity.this,handler);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_sign://签到
				// The button is disabled before the request is sent, so it cannot be pressed twice
				// and close is blocked until a failure enables it again.
				mStartSign.setEnabled(false);
				getSignPrize();
				break;
			case R.id.sign_closed://关闭
				// Close works only while the sign button is enabled: before signing has started,
				// or after it failed.
				if (mStartSign.isEnabled()){
					finish();
				}
				break;
		}
	}


}
