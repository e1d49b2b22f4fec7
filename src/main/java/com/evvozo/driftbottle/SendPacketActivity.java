/*
 * Screen for sending a red packet of coins to the user named by the "receiverId" extra. initDatas
 * closes the screen when that extra is empty; otherwise it asks the server for the current user's
 * balance. The handler shows that balance and keeps it as the tag of the balance view. onClick
 * checks the typed amount against that tag before sending the request. A 1001 reply hands the new
 * bottle id and message text back to the caller with result code 45 and closes the screen.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

public class SendPacketActivity extends BaseActivity {
    public static final String PARAMS1 = "receiverId";
    private TextView mSend;// 发送
    private TextView mCurrMoneyNum;
    private EditText mMoney;
    private EditText mContent;
    private Resources rs;
    private String receiverId;// 接收人id

    /**
     * Handles both server replies: 1000 carries a map holding the balance, and 1001 carries the id
     * created for the sent packet.
     */
    private Handler handler = new MHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply except the balance reply and the loading notice re-enables Send, so a
            // pending send is not unlocked by them.
            if (msg.what != 1000 && msg.what != MHandler.WHAT_LOADING) {
                mSend.setEnabled(true);
            }
            switch (msg.what) {
                case 1000: // 查询余额
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {
                        Object shanbeiObj = map.get("shanbei");
                        // Only an Integer balance is kept, so a value of any other type leaves the
                        // tag null and the send check does not limit the amount.
                        if (shanbeiObj != null && shanbeiObj instanceof Integer) {
                            int moneyNum = (Integer) shanbeiObj;
                            mCurrMoneyNum.setText(rs.getString(R.string.surplus_money) + moneyNum);
                            // The tag is the only copy of the balance that the send check reads.
                            mCurrMoneyNum.setTag(moneyNum);
                        }
                    }

                    break;
                case 1001: // 生成红包
                    String bottleId = (String) msg.obj;
                    Intent intent = new Intent();
                    // The caller gets the id as "param1" and the text as "param2", with the same
                    // default text that the request used when the box was empty.
                    intent.putExtra("param1", bottleId);
                    String content = TextManager.getStringByET(mContent);
                    if (TextUtils.isEmpty(content)) {
                        content = rs.getString(R.string.hint_input_extra2);
                    }
                    intent.putExtra("param2", content);
                    setResult(45, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and title bar are set up before super.onCreate runs.
        setContentView(R.layout.activity_send_packet);
        TitleManager.addView(this, null, R.string.action_bar_cancel, -1, R.string.action_bar_send_packet, null, -1);
        TitleManager.setBackgroundRed(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        mCurrMoneyNum = (TextView) findViewById(R.id.create_red_packet_curr_money_num);
        mSend = (TextView) findViewById(R.id.create_red_packet_send);

        mMoney = (EditText) findViewById(R.id.create_red_packet_person_num_limit_et);
        mContent = (EditText) findViewById(R.id.create_red_packet_extra_et);
    }

    @Override
    public void initDatas() {
        super.initDatas();
        receiverId = getIntent().getStringExtra(PARAMS1);
        // Without a receiver there is nothing to send to, so the screen closes before any
        // resources are read or the balance is requested.
        if (TextUtils.isEmpty(receiverId)) {
            finish();
            return;
        }
        rs = getResources();
        initMoneyNum();
    }

    /**
     * 初始化可用币数量
     */
    private void initMoneyNum() {
        // With no current user no query is made, so the tag stays null and any positive amount
        // passes the balance check.
        User mySelf = UserManager.getInstance(this).getCurrentUser();
        if (mySelf != null) {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", mySelf.getUserId());
            DataService.queryMoney(param, this, handler);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the exit animation in place of the default transition.
        overridePendingTransition(R.anim.no_change, R.anim.from_top_exit);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left text is the cancel button and leaves the same way as the back
            // key.
            case R.id.action_bar_left_text:
                onBackPressed();
                break;
            case R.id.create_red_packet_go_recharge: // 去充值
                SkipManager.goRecharge(this);
                break;
            case R.id.create_red_packet_send: // 发红包

                String money = TextManager.getStringByET(mMoney);
                if (TextUtils.isEmpty(money)) { // 为空
                    showToast(R.string.toast_not_input_money);
                    return;
                }
                if (!TextManager.isIntStr(money)) { // 不是整数
                    showToast(R.string.toast_error);
                    return;
                }
                int currSelMoneyNum = Integer.parseInt(money);
                // Zero is rejected here, so "0" gives the invalid-amount toast and not the
                // empty-amount one.
                if (currSelMoneyNum <= 0) {// 不能小于等于0
                    showToast(R.string.toast_not_input_money_err);
                    return;
                }
                Object currMoneyNumObj = mCurrMoneyNum.getTag();
                // Only an amount strictly above the balance is refused: with a balance of 20, 30
                // is rejected and 20 is allowed. If the balance has not arrived yet, this check is
                // skipped.
                if (currMoneyNumObj != null && currSelMoneyNum > (Integer) currMoneyNumObj) { // 币不足
                    showToast(R.string.toast_lack_money);
                    return;
                }
                String mySelfId = UserManager.getInstance().getCurrentUserId();
                if (TextUtils.isEmpty(mySelfId)) { // id为空
                    showToast(R.string.toast_error);
                    return;
                }
                // Disabled so the packet cannot be sent twice while a request is pending. The
                // handler turns it back on when any reply other than the balance reply or the
                // loading notice arrives.
                mSend.setEnabled(false);

                String content = TextManager.getStringByET(mContent);

                MyJSONObject param = new MyJSONObject();
                param.put("userId", mySelfId);
                param.put("receiverId", receiverId);
                // The amount is sent as the typed string, not as the parsed number.
                param.put("money", money);

                if (TextUtils.isEmpty(content)) {
                    content = rs.getString(R.string.hint_input_extra2);
                }
                param.put("content", content);

                DataService.addMsgRed(param, this, handler);

                break;
        }
    }
}
