/*
 * Shows a user's call-income screen: today's, this month's and total earnings, the withdrawable
 * balance, the per-minute answering price and a voice-sign row, all read from a GetUserCostModel
 * handed in through the constructor or setDataModel before initDatas runs. initViews binds the
 * views, initEvents attaches the click handlers and initDatas fills in the values. A withdrawal
 * starts in getPriceInfo; its reply reaches the handler as message 1000, which opens
 * CallDrawMoneyDialog, and the item the user picks comes back through onChose and opens an order
 * screen. The order, certification and voice-sign screens report back through onActivityResult
 * under codes 1001, 1101 and 1102, which update the model and the views.
 */
package com.evvozo.driftbottle.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.evvozo.driftbottle.model.QueryCharmModel;
import com.evvozo.driftbottle.model.StoreModel;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.SpannableUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.BlueBtnMsgDialog;
import com.elmetec.view.CallDrawMoneyDialog;
import com.elmetec.view.ChangeCallPriceDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own views and as the callback for both the price dialog and
 * the draw-money dialog, so each dialog reports its choice back into this instance.
 */
public class MyCallIncomeFragment extends BaseFragment2 implements View.OnClickListener, ChangeCallPriceDialog.OnCallPriceListener, CallDrawMoneyDialog.OnChoseDrawMoney{

	private static final String THIS_FILE = "MyCallIncomeFragment";

	private View rootView;
	
	/** 声音签收 */
	private RelativeLayout relAudioSignRoot;

	private LinearLayout linTodayIncome;

	private LinearLayout linAllIncome;

	private LinearLayout linMonthIncome;

	private LinearLayout linGetMoney;

	private TextView tvCallIncomeToday;

	private TextView tvCallIncomeAll;

	private TextView tvCallIncomeMomth;

	private TextView tvCallIncomeCanTake;

	private TextView tvCallIncomePrice;

	private TextView tvTakeIncomeBtn;
	
	private TextView tvRuleBtn;

	private RelativeLayout relRoot;

	/**
	 * Receives the reply to getPriceInfo, which passes 1000 as its code to
	 * DataService.queryCharmStore, and turns the returned list into the draw-money dialog.
	 */
	private MHandler handler = new MHandler(fa) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				QueryCharmModel model = (QueryCharmModel) msg.obj;
				if (model != null) {
					// A null list and an empty list get the same failure toast as a null model, so
					// the dialog only opens with at least one item.
					if (model.getStoreList() == null || model.getStoreList().size() == 0) {
						showToast(R.string.toast_get_money_list_fail);
					} else {
						showDrawMoney(model.getStoreList());
					}
				} else {
					showToast(R.string.toast_get_money_list_fail);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Certification states, stored in preferences under "user_call_attestation_state"; when
	 * nothing is stored, the state read back is USER_ATTESTATION_NEVER.
	 */
	public static final int USER_ATTESTATION_NEVER = 0;
	public static final int USER_ATTESTATION_ING = 1;
	public static final int USER_ATTESTATION_SUCCESS = 2;
	public static final int USER_ATTESTATION_FAIL = 3;
	public static final int USER_ATTESTATION_CANT = 4;
	/**
	 * The in-memory copy of the stored state; it decides the voice-sign row's visibility, the
	 * price label and the branch taken when the price row is clicked.
	 */
	private int userAttestationState = USER_ATTESTATION_NEVER;
	/**
	 * Source of every amount and of the auth state; it stays null with the no-argument constructor
	 * unless setDataModel is called, and initDatas then leaves the income fields unset.
	 */
	private GetUserCostModel dataModel;

	
	public MyCallIncomeFragment(){
	    
	}
	
	public MyCallIncomeFragment(GetUserCostModel dm){
	    this.dataModel = dm;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_call_income, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}


	@Override
	public void initViews() {
		super.initViews();
		// Puts a back icon, the title and a right-hand text into the title bar.
		TitleManager.addView(fa, R.drawable.action_bar_back, R.string.action_bar_telephone_income, R.string.action_bar_teltphone_income_getorder);

		// 今日收益
		linTodayIncome = (LinearLayout) rootView.findViewById(R.id.call_income_today_root);

		// 累计收益
		linAllIncome = (LinearLayout) rootView.findViewById(R.id.call_income_all_root);

		// 当月收益
		linMonthIncome = (LinearLayout) rootView.findViewById(R.id.call_income_month_root);

		// 可提取余额
		linGetMoney = (LinearLayout) rootView.findViewById(R.id.call_income_can_take_root);
		
		//声音签收
		relAudioSignRoot = (RelativeLayout) rootView.findViewById(R.id.person_center_audio_sign_root);

		// 今日收益
		tvCallIncomeToday = (TextView) rootView.findViewById(R.id.tv_call_income_today);

		// 累计收益
		tvCallIncomeAll = (TextView) rootView.findViewById(R.id.tv_call_income_all_num);

		// 当月收益
		tvCallIncomeMomth = (TextView) rootView.findViewById(R.id.tv_call_income_month_num);

		// 可提取余额
		tvCallIncomeCanTake = (TextView) rootView.findViewById(R.id.tv_call_income_can_take_num);

		// 接听价格
		tvCallIncomePrice = (TextView) rootView.findViewById(R.id.person_center_price_txt);
		
		// 提取收益
		tvTakeIncomeBtn = (TextView)rootView.findViewById(R.id.tv_take_income_btn);
		
		//	提取规则
		tvRuleBtn = (TextView)rootView.findViewById(R.id.tv_rule);
		
		relRoot = (RelativeLayout) rootView.findViewById(R.id.rel_root);
	}

	@Override
	public void initEvents() {
		super.initEvents();
		linTodayIncome.setOnClickListener(this);
		linAllIncome.setOnClickListener(this);
		linMonthIncome.setOnClickListener(this);
		linGetMoney.setOnClickListener(this);
		tvTakeIncomeBtn.setOnClickListener(this);
		tvRuleBtn.setOnClickListener(this);
	}

	@Override
	public void initDatas() {
		super.initDatas();
		userAttestationState = PreferencesManager.getInt(fa, "user_call_attestation_state", USER_ATTESTATION_NEVER);
		//通话认证显示 签收语音
		if(userAttestationState != USER_ATTESTATION_SUCCESS){
			relAudioSignRoot.setVisibility(View.GONE);
		}else{
			if(userAttestationState != USER_ATTESTATION_CANT){
				relAudioSignRoot.setVisibility(View.VISIBLE);
			}
		}
		
		// Amounts arrive in hundredths and are printed with two decimals, for example 1234 becomes
		// "12.34".
		if (dataModel != null && dataModel.getCostIncome() != null) {
			// 数字转换成字符串，当月，当日
		    tvCallIncomeToday.setText(String.format("%.2f", dataModel.getCostIncome().getTodayIncome() /100f));
		    tvCallIncomeAll.setText(String.format("%.2f", dataModel.getCostIncome().getTotalIncome() /100f));
		    tvCallIncomeMomth.setText(String.format("%.2f", dataModel.getCostIncome().getMonthIncome() /100f));
		    
		    // 可提取余额
		    tvCallIncomeCanTake.setText(String.format("%.2f", dataModel.getCostIncome().getIncome()/100f));
		    // The price label is set only here, once costIncome exists, so it stays untouched when
		    // the model is missing.
		    setIncomePriceText();
		}

	}

	/**
	 * Maps the stored state to the price label. Only in the success state does the model's auth
	 * state decide the label, and only auth state 2 with a non-zero price shows an amount.
	 */
	private void setIncomePriceText() {
		if(userAttestationState == USER_ATTESTATION_NEVER){
			tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.free), R.color.gray_text));	
		}else if(userAttestationState == USER_ATTESTATION_ING){
			tvCallIncomePrice.setText(R.string.attestation_ing);
		}else if(userAttestationState == USER_ATTESTATION_SUCCESS){
			switch (dataModel.getAuthState()) {
			case 0:
				tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.free), R.color.gray_text));
				break;
			case 1:
				tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.telephone_attestating), R.color.gray_text));
				break;
			case 2:
				if(dataModel.getCostIncome().getPrice() == 0){
					tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.free), R.color.gray_text));
				}else{
					// The price is divided as a double, not formatted, so 150 becomes "1.5元/分钟"
					// and 200 becomes "2.0元/分钟".
					tvCallIncomePrice.setText((dataModel.getCostIncome().getPrice() / 100.0) + "元/分钟");		
				}
				break;
			case 3:
                tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.free), R.color.gray_text));
                break;
			default:
				break;
			}
			
		}else if(userAttestationState == USER_ATTESTATION_FAIL){
			tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.attestation_fail), R.color.gray_text));
		}else if(userAttestationState == USER_ATTESTATION_CANT){
			tvCallIncomePrice.setText(SpannableUtil.buildStringWithColor(fa, getString(R.string.free), R.color.gray_text));
		}
	}

	@Override
	public void onClick(View v) {
		// The three income rows open the same order list; the second argument is 0 for today, 1
		// for the month and 2 for the total.
		switch (v.getId()) {

		// 今日收益
		case R.id.call_income_today_root:
			SkipManager.goCallOrderList(fa, 0, 0);
			break;

		// 累计收益
		case R.id.call_income_all_root:
			SkipManager.goCallOrderList(fa, 2, 0);
			break;

		// 当月收益
		case R.id.call_income_month_root:
			SkipManager.goCallOrderList(fa, 1, 0);
			break;

		// 我的收益
		case R.id.person_center_my_pay:
			SkipManager.goMyCallIncome(fa, 2);
			break;

		// 设置价格
		case R.id.person_center_price_root:
			// Price changes are refused while a call is in progress; the return skips the rest of
			// onClick.
			if (MyApplication.getApp().isTalking()) {
				showToast(R.string.toast_cant_set_in_talking);
				return;
			}

			if(userAttestationState == USER_ATTESTATION_NEVER){
				showAttestionDialog();
			}else if(userAttestationState == USER_ATTESTATION_ING){
				showToast(R.string.toast_meeting);
			}else if(userAttestationState == USER_ATTESTATION_SUCCESS){
				onClickPrice();
			}else if(userAttestationState == USER_ATTESTATION_FAIL){
				showToast(R.string.toast_meet_fail);
			}else if(userAttestationState == USER_ATTESTATION_CANT){
				showToast(R.string.toast_no_update);
			}
			
			break;
			
		// 声音签收
		case R.id.person_center_audio_sign_root:
			if (MyApplication.getApp().isTalking()) {
				showToast(R.string.toast_cant_set_in_talking);
				return;
			}
			// Passes the current sign-voice value and request code 1102, so a newly recorded audio
			// URL comes back through onActivityResult.
			SkipManager.goCallAudioSign(fa, 1,dataModel.getCostIncome().getSignVoice(), 1102);
			break;
			
		// 规则
		case R.id.tv_rule:
			SkipManager.toIncomeDrawRole(fa);
			break;
			
		// 提取收益
		case R.id.tv_take_income_btn:
			if(MyApplication.getApp().isTalking()){
				showToast(R.string.toast_cant_do_in_talking);
				return;
			}
			// Fetches the withdrawable amounts; the dialog opens later in the handler, not here.
			getPriceInfo();
			break;

		// 订单记录
		case R.id.action_bar_right_text:
		    SkipManager.goMlscOrderLog(1, fa);
			break;

		default:
			break;
		}
	}

	/**
	 * Reached only in USER_ATTESTATION_SUCCESS. Auth state 0 starts certification under code 1101,
	 * 2 opens the price editor, and 1 and 3 only show a toast.
	 */
	private void onClickPrice() {
		switch (dataModel.getAuthState()) {
		case 0:
			//申请认证
			SkipManager.goCallAudioSign(fa, 0, 1101);
			break;
		case 1:
			//认证中
			showToast(R.string.toast_renzing_please_wait);
			break;
		case 2:
			//编辑价格
			showPriceDialog();
			break;
		case 3:
			showToast(R.string.toast_renz_fail);
			break;
		default:
			break;
		}
	}

	private void showPriceDialog() {
		ChangeCallPriceDialog.OnCallPriceListener listener = this;
		// The dialog offers the model's price list, and the chosen price returns through
		// onChangePrice.
		ChangeCallPriceDialog dia =new ChangeCallPriceDialog(fa, dataModel.getPriceList(), R.style.dialog_drop_animation);
		dia.setOnBirthListener(listener);
		dia.show();
		
	}

	private void showAttestionDialog() {
		BlueBtnMsgDialog dialog = new BlueBtnMsgDialog(fa, R.style.dialog_drop_animation, "付费语音功能需通过申请官方认证才可开通使用！", getResources().getString(R.string.action_bar_telephone_attestation), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipManager.goCallAudioSign(fa, 0, 1101);
			}
		}, null);
		dialog.show();
		// The icon and padding are applied after show(), so they act on the message view of the
		// displayed dialog.
		dialog.getTvMsgText().setCompoundDrawables(null, UIManager.createDrawable(getResources(), R.drawable.attestion_dialog_icon), null, null);
		dialog.getTvMsgText().setCompoundDrawablePadding(MoMaUtil.dip2px(fa, 20.0F));
		dialog.getTvMsgText().setGravity(Gravity.LEFT);
		
	}

	/**
	 * 获取提现价格
	 */
	private void getPriceInfo() {
		MyJSONObject param = new MyJSONObject();
		param.put("updateTime", 0);// 更新时间，首次传0
		param.put("deviceId", TextManager.getDeviceId(fa));
		param.put("type", 3);
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		// The reply is delivered to the handler under message code 1000.
		DataService.queryCharmStore(param, fa, 1000, handler);
	}
	
	/**
	 * 选择提取的金额
	 * 
	 * @param list 可选的提取金额
	 */
	private void showDrawMoney(List<StoreModel> list) {
		CallDrawMoneyDialog dialog = new CallDrawMoneyDialog(fa, R.style.action_sheet);
		dialog.setModelList(list);
		dialog.setOnChoseDrawMoney(this);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sizes the window to the full screen width and anchors it to the bottom, so it appears as
		// a sheet.
		lp.width = UIManager.getDisplayMetrics(fa).widthPixels;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.action_sheet_animation);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Request code 1001 makes the order screen's result land in the withdrawal branch of
	 * onActivityResult.
	 */
	private void drawMoney(String charmCsId, int charmPrice, String csName){
		SkipManager.goMlscOrder(charmCsId,charmPrice, csName, null, 1001, fa);
	}
	
	/**
	 * 是否为周一
	 */
	private boolean isMonday() {
		long currServerTime = TextManager.getServerTime(fa);
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(currServerTime));
		// Calendar numbers Sunday as 1, so Monday is "2". The date comes from the server time
		// rather than the device clock.
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		LogUtil.d(THIS_FILE, "week:" + mWay);
		if (TextUtils.equals("2", mWay)) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//提取收益
		case 1001:
			if(resultCode == Activity.RESULT_OK){
				// A missing "income" extra gives 0, which shows a balance of zero.
				int income = data.getIntExtra("income", 0);
				refreshIncome(income);
			}
			break;	
		//认证
		case 1101:
			if(resultCode == Activity.RESULT_OK){
                int attestationType = data.getIntExtra("attestationType", 0);
                refreshAttestationType(attestationType);
            }
			break;	
		//签收	
		case 1102:
			if(resultCode == Activity.RESULT_OK){
				String audioUrl = data.getStringExtra("audioUrl");
				refreshAudioUrl(audioUrl);
            }
			break;	
		default:
			break;
		}
	}

	/**
	 * Storing the URL in the model means the next voice-sign launch passes the new recording.
	 */
	private void refreshAudioUrl(String audioUrl) {
		dataModel.getCostIncome().setSignVoice(audioUrl);
	}

	private void refreshAttestationType(int attestationType) {
	    // The same value becomes the model's auth state, the stored preference and the field, so
	    // the switch in setIncomePriceText reads it back; for example, 2 leads to the price
	    // branch.
	    dataModel.setAuthState(attestationType);
        PreferencesManager.setInt(fa, "user_call_attestation_state", attestationType);
        userAttestationState = attestationType;
        //通话认证显示 签收语音
        if(userAttestationState != USER_ATTESTATION_SUCCESS){
        	relAudioSignRoot.setVisibility(View.GONE);
        }else{
        	if(userAttestationState != USER_ATTESTATION_CANT){
        		relAudioSignRoot.setVisibility(View.VISIBLE);
       }
	}
        setIncomePriceText();
	}
	
	private void refreshIncome(int income) {
	    // Unlike initDatas this does not use "%.2f": 1234 becomes "12.34", but 1200 becomes
	    // "12.0".
	    tvCallIncomeCanTake.setText(income  /100.0 + "");
	}
	
	public GetUserCostModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(GetUserCostModel dataModel) {
		this.dataModel = dataModel;
	}

	@Override
	public void onChangePrice(String price) {
		// Shows the dialog's string as given, without the hundredths conversion used elsewhere.
		tvCallIncomePrice.setText(price);
	}

	@Override
	public void onChose(StoreModel model) {
		// The weekday check runs before the balance check, so on any other day the toast appears
		// whatever the balance.
		if (!isMonday()) {
			showToast(R.string.toast_a_opr_every_week);
			return;
		}
		// Balance and item price are compared in the same hundredths unit; for example, a balance
		// of 5000 allows an item priced 3000 but not one priced 6000.
		if (dataModel.getCostIncome().getIncome() >= model.getPrice()) {
			drawMoney(model.getCsId(), model.getPrice(), model.getCsName());
		} else {
			showToast(R.string.toast_no_money_to_draw);
		}
		
	}

}
