/*
 * Collects an account and a name for a gift exchange order, asks the user to confirm, and then
 * routes them by their security status. Users without a payment password get a dialog that leads
 * to phone binding or password setup. Other users get a password-entry dialog whose input is sent
 * with the order. The bound phone, user type and password flag are fetched in onCreate and fetched
 * again whenever a broadcast on ACTION arrives, so they stay current after the user returns from a
 * setup screen. The handler applies the query result (1002) and the order result (1005), or shows
 * a failure toast (1001).
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.ChangeGiftModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.InputExchangeDialog;
import com.elmetec.view.SetExchangeDialog;

import java.util.HashMap;

/**
 * 美礼秀  兑换申请 订单生成页面
 */

public class MlscOrderActivity extends BaseActivity {

	/**
	 * The receiver registered in onCreate listens on this action, which is built from
	 * SetActivity's simple name rather than this class's.
	 */
	public final static String ACTION = SetActivity.class.getSimpleName();
	
	
	private EditText etZhiFuBao;
	private EditText et_zhifubao_name;
	private String userId;
	private Intent intent;
	private String csId;
	private Resources rs;
	/**用户绑定手机号*/
	private String userBindPhone = "";
	/**用户的类型*/
	private String userType = "";
	/**是否设置了支付密码*/
	private String isSetPwd = "";

	/**
	 * Dispatches server replies by message code; the order result closes the screen only when a
	 * model object arrives.
	 */
	private MHandler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1002:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// A null map leaves the previous values, initially empty strings, so the user is
				// treated as having no bound phone and no password.
				if (map != null) {
					userBindPhone = (String) map.get("mobile");
					userType = (String) map.get("userType");
					isSetPwd = (String) map.get("isSetPwd");
				}
				break;
			case 1005://美礼秀  兑换申请  订单生成
				ChangeGiftModel baseModel = (ChangeGiftModel) msg.obj;
				if(baseModel != null){
					showToast(R.string.toast_http_post_success);
					Intent intent=new Intent();
					intent.putExtra("charm", baseModel.getCharm());
					intent.putExtra("newCharm", baseModel.getNewCharm());
					intent.putExtra("money", baseModel.getGiftMoney());
					intent.putExtra("income", baseModel.getIncome());
					// Hands the updated charm, money and income figures back to the calling
					// activity before closing.
					MlscOrderActivity.this.setResult(RESULT_OK, intent);
					finish();
				}else{
					showToast(R.string.toast_http_post_fail);
				}
				break;
			case 1001:
				showToast(R.string.toast_http_post_fail);
				break;

			default:
				break;
			}
			
		}

	};
	private BroadcastReceiver receiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mlsc_order);
		rs = getResources();
		setupView();
		
		TitleManager.addView(this, R.string.action_bar_zhifub_order);
		userId = UserManager.getInstance(this).getCurrentUserId();
		intent=getIntent();
		csId=intent.getStringExtra("csId");
		// Registered before the first status query so a status change that arrives later also
		// triggers a re-query; onDestroy unregisters it.
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		
		checkIsBindChangePwd();
		
		BroadcastUtil.bToMlsc(this);
	}
	
	/**
	 * Sends the status query only when a current user exists; otherwise the three status fields
	 * stay empty and the setup dialog path is taken.
	 */
	private void checkIsBindChangePwd() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryIsBindChangePwd(param, this, 1002, handler);
		}	
	}

	private void setupView() {
		etZhiFuBao=(EditText) findViewById(R.id.et_zhifubao);
		et_zhifubao_name=(EditText) findViewById(R.id.et_zhifubao_name);
	}
	
	public void onClick(final View  v){
		switch(v.getId()){
		case R.id.btn_mlsc_order_send://完成
		    final String name =TextManager.getStringByET(et_zhifubao_name);
		    final String useraddress= TextManager.getStringByET(etZhiFuBao);
			// Both the account and the name must be non-empty before any dialog is built.
			if(TextUtils.isEmpty(useraddress) || TextUtils.isEmpty(name)){
				showToast(R.string.toast_please_input_seriously);
				return;
			}else{
				//弹出提示框
				 final InputExchangeDialog inputDia= new InputExchangeDialog(this, intent.getIntExtra("money", -1), intent.getStringExtra("csName"), intent.getStringExtra("unit"), R.style.dialog_drop_animation){
					
					@Override
					public void titleRightButtonClick() {
						if(TextUtils.isEmpty(userBindPhone)){
							//用户没有绑定的手机号  跳转到绑定手机号界面  type是类型  1为绑定手机号  2为修改手机号
							SkipManager.goSetExchange(
									MlscOrderActivity.this, userBindPhone, userType, 1);
						}else{
							//忘记密码
							SkipManager.goSetExchange(
									MlscOrderActivity.this, userBindPhone, userType, 3);
						}
					}
					
					@Override
					public void inputPasswordFinish(String pwd) {
						//密码录入完毕
						MyJSONObject param = new MyJSONObject();
						param.put("userId", userId);
						param.put("csId", csId);
						param.put("deviceId", TextManager.getDeviceId(MlscOrderActivity.this));
						param.put("address", useraddress);
						// The password is sent as an MD5 hash, together with the values captured
						// when the button was pressed.
						param.put("changePwd", MoMaUtil.md5(pwd));
						param.put("name", name);
						DataService.changeGift(param, MlscOrderActivity.this, handler);
					}
				};
			
				 // Setup dialog shown to users without a payment password; either button dismisses
				 // it.
				 final SetExchangeDialog dia=new SetExchangeDialog(MlscOrderActivity.this,R.style.dialog_drop_animation);
					dia.setBtnCancelLisition(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});
					dia.setBtnEnterLisition(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(TextUtils.isEmpty(userBindPhone)){
								//用户没有绑定的手机号  跳转到绑定手机号界面  type是类型  1为绑定手机号  2为修改手机号
								SkipManager.goSetExchange(
										MlscOrderActivity.this, userBindPhone, userType, 1);
								
							}else{
								//去修改密码
								SkipManager.goSetExchange(
										MlscOrderActivity.this, userBindPhone, userType, 2);
								
							}
							dia.dismiss();
							
						}
					});

				
				
				// The confirmation text shows the entered account on its own line below the
				// prompt.
				UIManager.getDialog(MlscOrderActivity.this,rs.getString(R.string.toast_make_sure_zfb)+"\n"+useraddress, 
						rs.getString(R.string.dialog_sure),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_bt_sure:
							// A null, empty or "0" flag counts as no password; any other value
							// opens the password-entry dialog.
							if(TextUtils.isEmpty(isSetPwd) || TextUtils.equals(isSetPwd, "0")){
								dia.show();
							}else{
								inputDia.show();	
							}							
							break;

						default:
							break;
						}
					}
				}).show();
			}
			break;
		case R.id.action_bar_left_iv:
			finish();
			break;
		}

	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			checkIsBindChangePwd();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	
}
