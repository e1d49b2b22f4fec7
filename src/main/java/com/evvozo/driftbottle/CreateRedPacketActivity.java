/*
 * Screen for creating a red-packet bottle: the user picks an amount from a table of
 * amount-to-person-limit pairs, a sex restriction and an optional message, then sends it with
 * DataService.throwBottle. The table comes from cached preferences or, if none is cached, from
 * built-in defaults that a server query may later replace. The user's shanbei balance is fetched
 * at start. All replies arrive on one MHandler, which stores the balance and the table in view
 * tags and fields that checkMoneyNum and the send checks read. A message 1002 broadcasts to the
 * main screen and closes the page.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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

public class CreateRedPacketActivity extends BaseActivity {
    /**
     * Type code passed to queryConstantData to request the red-packet amount table.
     */
    public static final String DATA_RED_PACKET = "1004";
    private TextView mPermission;
    private TextView mSelMoney;
    private TextView mCurrMoneyNum;
    private TextView mPersonNumLimit;
    private EditText mPersonNumLimitEt;
    private EditText mExtraEt;
    private TextView mSend;

    private Resources rs;

    /**
     * Amount table of DataValueModel entries, where the key is an amount and the value is its
     * person limit; the amount dialog maps a clicked position straight into this list.
     */
    private List<DataValueModel> redPacketList;

    private Handler handler = new MHandler(this) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages 1000 and 1001 answer the start-up queries; any other message, such as a
            // failure or 1002, ends a send, so the send button disabled in onClick is enabled
            // again here.
            if (msg.what != 1000 && msg.what != 1001) {
                mSend.setEnabled(true);
            }
            switch (msg.what) {
                case 1000:
                    // Only an Integer shanbei is accepted. The balance is kept in mCurrMoneyNum's
                    // tag, which checkMoneyNum compares amounts against; until this message
                    // arrives the tag is null and any amount passes.
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {
                        Object shanbeiObj = map.get("shanbei");
                        if (shanbeiObj != null && shanbeiObj instanceof Integer) {
                            int moneyNum = (Integer) shanbeiObj;
                            mCurrMoneyNum.setText("扇贝余额：" + moneyNum);
                            mCurrMoneyNum.setTag(moneyNum);
                        }
                    }
                    break;
                case 1001:
                    // 1001 is the what code that queryRedPacketConstantData passes, so this
                    // replaces the default table with the server's table, sorted by
                    // DataValueModel's own ordering.
                    QueryConstantDataModel model = (QueryConstantDataModel) msg.obj;
                    if (model != null) {
                        redPacketList = model.getDataList();
                        Collections.sort(redPacketList);
                    }
                    break;
                case 1002:
                    BroadcastUtil.bToMain(CreateRedPacketActivity.this, 1);
                    BroadcastUtil.bToMain(CreateRedPacketActivity.this, 4);
                    CreateRedPacketActivity.this.onBackPressed();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Default table used when nothing is cached: key[i] is an amount and value[i] is its person
     * limit, so 500 allows 10 people and 5000 allows 200. The two arrays must stay the same
     * length.
     */
    private int[] key = new int[]{500, 1000, 2000, 3000, 5000};
    private int[] value = new int[]{10, 25, 60, 100, 200};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_red_packet);
        TitleManager.addView(this, null, R.string.action_bar_cancel, -1, R.string.bottle_type_red_packet,
                null, R.drawable.action_bar_red_pack_help);
        TitleManager.setBackgroundRed(this);
        super.onCreate(savedInstanceState);
    }

    @Override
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
        rs = getResources();
        // Starts on the first default pair, 500 with a limit of 10 held in the tag; only the tag
        // is set, so the limit text appears only once an amount is chosen.
        mSelMoney.setText("" + key[0]);
        mPersonNumLimit.setTag(value[0]);

        redPacketList = new ArrayList<>();
        String data = myApp.getSpUtil().getRedPacketInfo();
        // With no cache, the defaults are shown at once and the server query may replace them
        // later; with a cache, the JSON is parsed and no query is made.
        if (data == null || TextUtils.equals(data, "")) {
            buildRedPacketList();
            queryRedPacketConstantData();
        } else {
            Gson gson = new Gson();
            QueryConstantDataModel queryData = gson.fromJson(data, QueryConstantDataModel.class);
            redPacketList = queryData.getDataList();
            Collections.sort(redPacketList);
        }

        initMoneyNum();

        super.initDatas();
    }

    public void buildRedPacketList() {
        for (int i = 0; i < key.length; i++) {
            DataValueModel model = new DataValueModel();
            model.setDataKey(key[i] + "");
            model.setDataValue(value[i] + "");
            redPacketList.add(model);
        }
    }

    /**
     * Skipped when no user is logged in, in which case the balance tag stays null and
     * checkMoneyNum never rejects an amount.
     */
    private void initMoneyNum() {
        final User mySelf = UserManager.getInstance(this).getCurrentUser();
        if (mySelf != null) {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", mySelf.getUserId());
            DataService.queryMoney(param, this, handler);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_red_packet_sel_money_num_container:
                ArrayList<DialogData> list = new ArrayList<>();
                // Dialog rows are built in list order, so the clicked position indexes
                // redPacketList directly; a key that is not an integer is shown as 0.
                for (DataValueModel m : redPacketList) {
                    int i = TextManager.isIntStr(m.getDataKey()) ? Integer.parseInt(m.getDataKey()) : 0;
                    list.add(new DialogData(i + "", true));
                }
                UIManager.getListDialogComm(this, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DataValueModel model = redPacketList.get(position);
                        // An amount above the known balance shows a toast and leaves the previous
                        // amount and limit in place.
                        if (checkMoneyNum(model.getDataKey())) {
                            mSelMoney.setText(model.getDataKey());
                            int i = TextManager.isIntStr(model.getDataValue()) ? Integer.parseInt(model.getDataValue()) : 0;
                            mPersonNumLimit.setText("人数上限：" + i + "人");
                            mPersonNumLimit.setTag(i);
                        }
                    }
                }).show();
                break;
            case R.id.create_red_packet_go_recharge:
                SkipManager.goRecharge(this);
                break;
            case R.id.create_red_packet_sel_per:
                final ArrayList<DialogData> list1 = new ArrayList<DialogData>();
                list1.add(new DialogData(R.string.dialog_action_sheet_packet_all));
                list1.add(new DialogData(R.string.dialog_action_sheet_packet_girl));
                list1.add(new DialogData(R.string.dialog_action_sheet_packet_boy));
                UIManager.getDialogListActionSheet(this, list1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mPermission.setText(list1.get(position).itemName);
                    }
                }).show();
                break;
            case R.id.create_red_packet_send:

                // Checks run in this order: amount within balance, limit present, an integer,
                // positive, and at most the limit tag. The first failure shows a toast and stops.
                // For example, amount 1000 with limit tag 25 accepts 1 to 25 people.
                if (checkMoneyNum(TextManager.getStringByTV(mSelMoney))) {
                    String limitStr = TextManager.getStringByET(mPersonNumLimitEt);
                    if (TextUtils.isEmpty(limitStr)) {
                        showToast(R.string.toast_red_packet_num_cannot_null);
                        return;
                    }

                    if (!TextManager.isIntStr(limitStr)) {
                        showToast(R.string.toast_red_packet_num_error);
                        return;
                    }

                    int limitNum = Integer.parseInt(limitStr);
                    if (limitNum <= 0) {
                        showToast(R.string.toast_red_packet_num_error);
                        return;
                    }

                    Object currLimitNum = mPersonNumLimit.getTag();
                    if (currLimitNum != null && limitNum > (int) currLimitNum) {
                        showToast(R.string.toast_red_packet_person_num_error);
                        return;
                    }

                    // Disabled to block duplicate sends until the handler receives a reply other
                    // than 1000 or 1001.
                    mSend.setEnabled(false);

                    MyJSONObject param = new MyJSONObject();
                    param.put("userId", UserManager.getInstance(this).getCurrentUserId());
                    String extraContent = TextManager.getStringByET(mExtraEt);
                    if (TextUtils.isEmpty(extraContent)) {
                        extraContent = rs.getString(R.string.default_extra);
                    }
                    param.put("content", extraContent);
                    // 创建红包操作时，bottleType为固定值4012
                    param.put("bottleType", "4012");
                    String mPermissionStr = TextManager.getStringByTV(mPermission);
                    // 1000 所有人，1001 女生，1002 男生
                    int permissionType = 1000;
                    // The permission is read back from the label text, so any text other than the
                    // exact girl and boy strings sends 1000.
                    if (TextUtils.equals(mPermissionStr, rs.getString(R.string.dialog_action_sheet_packet_girl))) {
                        permissionType = 1001;
                    } else if (TextUtils.equals(mPermissionStr, rs.getString(R.string.dialog_action_sheet_packet_boy))) {
                        permissionType = 1002;
                    }
                    param.put("sexType", permissionType);
                    // Joins amount and person count as amount_limit, so amount 1000 with 20 people
                    // gives "1000_20".
                    param.put("rule", TextManager.getStringByTV(mSelMoney) + "_" + limitStr);
                    DataService.throwBottle(param, this, handler);
                }

                break;
            case R.id.action_bar_left_text:
                onBackPressed();
                break;
            case R.id.action_bar_right_iv:
                SkipManager.goRedPacketHelp(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animation on every close, including the one after a 1002 message.
        overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
    }

    /***
     * 请求红包常量资料
     */
    public void queryRedPacketConstantData() {
        MyJSONObject param = new MyJSONObject();
        param.put("type", DATA_RED_PACKET);
        DataService.queryConstantData(param, this, 1001, handler);
    }

    /**
     * Accepts either a String amount or an Integer string resource id whose text is the amount.
     * Text that is not an integer and a missing balance tag both count as affordable, so it
     * returns false only when the number exceeds the balance, for example 2000 against a balance
     * of 1500.
     */
    private boolean checkMoneyNum(Object moneyNumInfo) {
        boolean result = true;
        String currSelMoneyNumStr;
        if (moneyNumInfo instanceof Integer) {
            currSelMoneyNumStr = rs.getString((int) moneyNumInfo);
        } else {
            currSelMoneyNumStr = (String) moneyNumInfo;
        }
        if (TextManager.isIntStr(currSelMoneyNumStr)) {
            int currSelMoneyNum = Integer.parseInt(currSelMoneyNumStr);
            Object currMoneyNumObj = mCurrMoneyNum.getTag();
            if (currMoneyNumObj != null && currSelMoneyNum > (int) currMoneyNumObj) {
                showToast(R.string.toast_lack_money);
                result = false;
            }
        }
        return result;
    }
}
