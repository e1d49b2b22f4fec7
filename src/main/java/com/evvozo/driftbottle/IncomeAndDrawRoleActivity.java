/*
 * Shows the rules for moving income to the wallet as one block of text fetched from the server.
 * initDatas sends DataService.getIncomeWithdrawRole with an empty parameter object and the codes
 * 1000 for success and 1001 for failure. The handler puts the returned role text into the main
 * TextView, or shows the error message as a toast.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetIncomeWithdrawRoleModel;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.elmetec.manager.TitleManager;
import com.elmetec.net.DataService;

/**
 * 收益提现规则界面
 *
 */
public class IncomeAndDrawRoleActivity extends BaseActivity {
	
	//主规则文本框
	private TextView tvIncomeDrawRoleMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title bar are set up before super.onCreate runs.
		setContentView(R.layout.activity_income_draw_role);
		TitleManager.addView(this, R.drawable.action_bar_back,
				R.string.action_bar_income_draw_role);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		tvIncomeDrawRoleMain = (TextView) findViewById(R.id.tv_income_draw_role_main_txt);
	}
	
	@Override
	public void initEvents() {
		super.initEvents();
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		//获取收益提现规则
		getIncomeWithdrawRole();
	}
	
	/**
	 * 获取收益至钱包规则
	 */
	private void getIncomeWithdrawRole() {
		MyJSONObject params = new MyJSONObject();
		// The two codes passed here are the message codes the handler switches on.
		DataService.getIncomeWithdrawRole(params, this,
				1000,
				1001, handler);

	}
	
	/**
	 * 消息处理
	 */
	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//获取收益至钱包规则请求成功
			case 1000:
				GetIncomeWithdrawRoleModel ret = (GetIncomeWithdrawRoleModel) msg.obj;
				// A null result leaves the text unchanged.
				if (ret != null) {
					IncomeAndDrawRoleActivity.this.updateMainText(ret
							.getRole());
				}
				break;
			//获取收益至钱包规则请求失败
			case 1001:
				NetBaseModel retError = (NetBaseModel) msg.obj;
				if (retError != null) {
					IncomeAndDrawRoleActivity.this.showToast(retError.getMsg());
				}
				break;
			default:
				break;
			}
		}
	};
	
	//更新主文本数据
	private void updateMainText(String text) {
		// Guarded so that a reply arriving before the view has been looked up is ignored.
		if (tvIncomeDrawRoleMain != null) {
			tvIncomeDrawRoleMain.setText(text);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
	
	
	
	
	

}
