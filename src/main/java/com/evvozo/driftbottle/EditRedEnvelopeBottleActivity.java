/*
 * Screen for composing a red-packet bottle. It keeps a table of coin amounts and receiver limits.
 * The table comes from cached JSON, or from built-in defaults that a server query then replaces.
 * It also asks for the user's balance and keeps it as a tag on mCurrMoneyNum. A shared handler
 * receives three replies: 1000 carries the balance, 1001 the table, and 1002 broadcasts to the
 * main screen and closes. onClick checks the chosen amount against the balance, checks the typed
 * receiver count against the limit kept as a tag on mPersonNumLimit, and then sends the throw
 * request.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.DataValueModel;
import com.evvozo.driftbottle.model.QueryConstantDataModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** 
 * 创建红包漂流瓶页面
 * */
public class EditRedEnvelopeBottleActivity extends BaseActivity {

	/**
	 * Type code sent by queryRedPacketConstantData to ask the server for the amount/limit table.
	 */
	public static final String DATA_RED_PACKET = "1004";

	private TextView mPermission;// 选择权限
	private TextView mSelMoney;// 选择的游戏币数量 echo
	private TextView mCurrMoneyNum;// 当前用户所拥有的游戏币数量 echo
	private TextView mPersonNumLimit;// 根据选择游戏币配置上限人数 echo
	private EditText mPersonNumLimitEt;// 编辑领取人数上限
	private EditText mExtraEt;// 编辑留言
	private TextView mSend;// 投掷！
	private Resources rs;
	/**
	 * Rows of the amount dialog in the same order, so the dialog's click position indexes straight
	 * into this list; it is sorted by DataValueModel's natural ordering.
	 */
	private List<DataValueModel> redPacketList;

	private Handler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-enabled on every reply but the balance and list replies, so a failed throw lets
			// the user press send again after it was disabled before sending.
			if (msg.what != 1000 && msg.what != 1001) {
				mSend.setEnabled(true);
			}
			switch (msg.what) {
			case 1000:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					Object shanbeiObj = map.get("shanbei");
					if (shanbeiObj != null) {
						if (shanbeiObj instanceof Integer) {
							int moneyNum = ((Integer) shanbeiObj);
							mCurrMoneyNum.setText("扇贝余额：" + moneyNum);
							mCurrMoneyNum.setTag(moneyNum);
						}
					}
				}
				break;
			case 1001:
				// A null model keeps the current list, which is the defaults or the cached table.
				QueryConstantDataModel model = (QueryConstantDataModel) msg.obj;
				if (model != null) {
					redPacketList = model.getDataList();
					// 链表根据比较器排序
					Collections.sort(redPacketList);
				}
				break;
			case 1002:
				// Two broadcasts to the main screen, with codes 1 and 4, are sent before this
				// screen closes.
				BroadcastUtil.bToMain(EditRedEnvelopeBottleActivity.this, 1);
				BroadcastUtil.bToMain(EditRedEnvelopeBottleActivity.this, 4);
				onBackPressed();
				break;
			}
		};
	};

	/**
	 * Parallel default table: key[i] coins allows value[i] receivers, so 500 allows 10 and 5000
	 * allows 200. Both arrays must stay the same length for buildRedPacketList.
	 */
	private int[] key = { 500, 1000, 2000, 3000, 5000 };
	private int[] value = { 10, 25, 60, 100, 200 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_red_packet);

		TitleManager.addView(this, null, R.string.action_bar_cancel, -1, R.string.bottle_type_red_envolope, null, R.drawable.action_bar_red_pack_help);

		TitleManager.setBackgroundRed(this);
		super.onCreate(savedInstanceState);
	}

	public void initViews() {
		mPermission = (TextView) findViewById(R.id.create_red_packet_sel_per_text);
		mSelMoney = (TextView) findViewById(R.id.create_red_packet_sel_money_num);
		mCurrMoneyNum = (TextView) findViewById(R.id.create_red_packet_curr_money_num);
		mPersonNumLimit = (TextView) findViewById(R.id.create_red_packet_person_num_limit);
		mPersonNumLimitEt = (EditText) findViewById(R.id.create_red_packet_person_num_limit_et);
		mExtraEt = (EditText) findViewById(R.id.create_red_packet_extra_et);
		mSend = (TextView) findViewById(R.id.create_red_packet_send);
		super.initViews();
	}

	@Override
	public void initDatas() {
		// The starting choice is key[0] = 500 with limit tag value[0] = 10, so the send check
		// works before anything is picked. Only the tag is set here, not the limit text.
		rs = getResources();
		// 初始化默认选项
		mSelMoney.setText(key[0] + "");
		mPersonNumLimit.setTag(value[0]);
		redPacketList = new ArrayList<DataValueModel>();

		// Cached JSON takes priority; in that branch no server query is made, so the cached table
		// is used as is.
		String data = myApp.getSpUtil().getRedPacketInfo();
		if (data != null && !TextUtils.equals(data, "")) {
			Gson gson = new Gson();
			QueryConstantDataModel queryData = gson.fromJson(data, QueryConstantDataModel.class);
			redPacketList = queryData.getDataList();
			// 链表根据比较器排序
			Collections.sort(redPacketList);
		} else {
			// Defaults fill the list so the amount dialog works before the 1001 reply replaces it.
			buildRedPacketList();
			queryRedPacketConstantData();
		}
		// The balance is requested in both branches.
		initMoneyNum();

		super.initDatas();
	}

	/**
	 * Appends to redPacketList without clearing it, so it expects the empty list created in
	 * initDatas.
	 */
	public void buildRedPacketList() {
		for (int i = 0; i < key.length; i++) {
			DataValueModel model = new DataValueModel();
			model.setDataKey(key[i] + "");
			model.setDataValue(value[i] + "");
			redPacketList.add(model);
		}
	}

	private void initMoneyNum() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		// With no current user no balance query is sent, the balance tag stays null, and any
		// amount passes checkMoneyNum.
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			DataService.queryMoney(param, this, handler);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_red_packet_sel_money_num_container:
			ArrayList<DialogData> list = new ArrayList<DialogData>();
			int i;
			for (DataValueModel m : redPacketList) {
				// A key that is not an integer is shown as 0 but still occupies its row, keeping
				// positions aligned with redPacketList.
				i = TextManager.isIntStr(m.getDataKey()) ? Integer.parseInt(m.getDataKey()) : 0;
				list.add(new DialogData(i + "", true));
			}
			// 选择花费扇贝数
			UIManager.getListDialogComm(this, list, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataValueModel model = redPacketList.get(position);
					// When the balance is too low, checkMoneyNum shows the toast and the previous
					// selection stays.
					if (checkMoneyNum(model.getDataKey())) {
						mSelMoney.setText(model.getDataKey());
						// 反显上限人数
						int parseInt;
						// A non-numeric limit becomes 0, so any positive count typed later fails
						// the limit check (for example 1 > 0).
						if (TextManager.isIntStr(model.getDataValue())) {
							parseInt = Integer.parseInt(model.getDataValue());
						} else {
							parseInt = 0;
						}
						mPersonNumLimit.setText("人数上限：" + parseInt + "人");
						mPersonNumLimit.setTag(parseInt);
					}
				}
			}).show();
			break;
		case R.id.create_red_packet_go_recharge:// 去充值
			SkipManager.goRecharge(this);
			break;
		case R.id.create_red_packet_sel_per:
			ArrayList<DialogData> genderList = new ArrayList<DialogData>();
			// The order of these items is all, girl, boy. The chosen label text is later compared
			// with these same strings to pick sexType.
			genderList.add(new DialogData(R.string.dialog_action_sheet_packet_all));
			genderList.add(new DialogData(R.string.dialog_action_sheet_packet_girl));
			genderList.add(new DialogData(R.string.dialog_action_sheet_packet_boy));
			// 选择性别
			UIManager.getDialogListActionSheet(this, genderList, new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPermission.setText(genderList.get(position).itemName);
				}
			}).show();
			break;

		case R.id.create_red_packet_send:
			// 投掷
			if (checkMoneyNum(TextManager.getStringByTV(mSelMoney))) {
				// 判断人数是否正确
				String limitStr = TextManager.getStringByET(mPersonNumLimitEt);
				if (TextUtils.isEmpty(limitStr)) {
					showToast(R.string.toast_red_packet_num_cannot_null);
					return;
				} else if (!TextManager.isIntStr(limitStr)) {
					showToast(R.string.toast_red_packet_num_error);
					return;
				} else { // 判断输入是否合法
					int limitNum = Integer.parseInt(limitStr);
					if (limitNum <= 0) {
						showToast(R.string.toast_red_packet_num_error);
						return;
					} else { // 判断人数上限是否大于反显人数上限
						Object currLimitNum = mPersonNumLimit.getTag();
						if (currLimitNum != null && limitNum > (Integer) currLimitNum) {
							showToast(R.string.toast_red_packet_person_num_error);
							return;
						}
					}
				}
				// Disabled before the request so a second tap cannot send twice; the handler
				// re-enables it on any reply except 1000 and 1001.
				mSend.setEnabled(false);
				MyJSONObject param = new MyJSONObject();
				param.put("userId", UserManager.getInstance(this).getCurrentUserId());
				String extraContent = TextManager.getStringByET(mExtraEt);
				if (TextUtils.isEmpty(extraContent))
					extraContent = rs.getString(R.string.default_extra);
				param.put("content", extraContent);
				param.put("bottleType", "4012");
				String mPermissionStr = TextManager.getStringByTV(mPermission);
				// sexType comes from the label text: 1000 by default, 1001 when it matches the
				// girl string, 1002 when it matches the boy string.
				int porm = 1000;
				if (TextUtils.equals(mPermissionStr, rs.getString(R.string.dialog_action_sheet_packet_girl)))
					porm = 1001;
				else if (TextUtils.equals(mPermissionStr, rs.getString(R.string.dialog_action_sheet_packet_boy)))
					porm = 1002;
				param.put("sexType", porm);
				// The amount and count are joined with an underscore, for example "2000_40".
				param.put("rule", TextManager.getStringByTV(mSelMoney) + "_" + limitStr);
				DataService.throwBottle(param, this, handler);
			}
			break;
		case R.id.action_bar_left_text:// 取消
			onBackPressed();
			break;
		case R.id.action_bar_right_iv:// 帮助
			SkipManager.goRedPacketHelp(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
	}

	public void queryRedPacketConstantData() {
		MyJSONObject param = new MyJSONObject();
		param.put("type", DATA_RED_PACKET);
		// What-code 1001 routes the reply to the handler's table case.
		DataService.queryConstantData(param, this, 1001, handler);
	}

	/**
	 * 检查扇贝数
	 * 
	 * @param moneyNumInfo
	 *            资源ID or String
	 * @return true 合法
	 */
	private boolean checkMoneyNum(Object moneyNumInfo) {
		// An Integer argument is treated as a string resource id; anything else is cast to String.
		String currSelMoneyNumStr;
		if (moneyNumInfo instanceof Integer) {
			currSelMoneyNumStr = rs.getString((Integer) moneyNumInfo);
		} else {
			currSelMoneyNumStr = (String) moneyNumInfo;
		}
		// A non-numeric amount skips the comparison and returns true. For example, with a balance
		// of 800, "1000" returns false with a toast and "500" returns true.
		if (TextManager.isIntStr(currSelMoneyNumStr)) {
			int currSelMoneyNum = Integer.parseInt(currSelMoneyNumStr);
			Object currMoneyNumObj = mCurrMoneyNum.getTag();
			// 检查扇贝数
			if (currMoneyNumObj != null) {
				int currMoneyNum = (Integer) currMoneyNumObj;
				if (currSelMoneyNum > currMoneyNum) {
					showToast(R.string.toast_lack_money);
					return false;
				}
			}
		}
		return true;
	}

}
