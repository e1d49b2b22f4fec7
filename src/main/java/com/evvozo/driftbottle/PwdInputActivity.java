/*
 * Collects a password for one of four flows (reset, update, register, and set password while
 * binding a phone), chosen by the integer extra "intent_extra_branch". initDatas stores that extra
 * in branch and configures titles, hints, masking and the third field to match. onClick then
 * validates the fields for the same branch. It either hands the password to RegisterActivity or
 * sends MD5-hashed values to the server through DataService. Replies come back to the shared
 * handler as message codes 1004, 1005 or 1006, and each shows a toast and closes this screen and
 * PwdSetActivity. initDatas reads the view fields assigned in initViews, so it must run after it.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import org.json.JSONObject;

/**
 * 修改密码，重置密码输入界面
 */
public class PwdInputActivity extends BaseActivity {

    /**重置密码，忘记密码流程*/
    public static final int RESET_PWD = 5;
    /**修改密码，个人设置流程*/
    public static final int SET_PWD_UDDATE_PROCESS = 6;
    /**注册流程，设置密码*/
    public static final int SET_PWD_REGISTER_PROCESS = 7;

    /**绑定或者修改电话流程中，设置密码*/
    public static final int SET_PWD_BIND_PHONE_PROCESS = 8;

    /**
     * Holds the original password in the update flow and the new password in every other flow.
     */
    private EditText mFirstEt;
    /**
     * Holds the new password in the update flow and the confirmation in every other flow.
     */
    private EditText mTwoEt;
    private EditText mThreeEt;
    /**
     * Together with mThreeEt, this is made visible only by the update branch. Other branches leave
     * the layout's own visibility.
     */
    private View mThreeEtView;
    private TextView mFinish;
    /**
     * Kept so that onClick can read the "userName" and "captcha" extras passed in by the caller.
     */
    private Intent intent;
    /**
     * Set once in initDatas from the intent. If the extra is missing it is -1, which matches no
     * case, so the fields keep their layout defaults and the finish button does nothing.
     */
    private int branch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pwd_input);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mFirstEt = (EditText) findViewById(R.id.editText1);
        mTwoEt = (EditText) findViewById(R.id.editText2);
        mThreeEt = (EditText) findViewById(R.id.editText3);
        mThreeEtView = findViewById(R.id.editText3view);
        mFinish = (TextView) findViewById(R.id.pwd_set_finish);
        // Called only after every field is assigned, so later setup can use the views.
        super.initViews();
    }

    @Override
    public void initDatas() {
        //获取流程分支
        intent = getIntent();
        // -1 is the value used when the caller passed no branch.
        branch = intent.getIntExtra("intent_extra_branch", -1);
        switch (branch) {
            //重置密码
            case RESET_PWD:
            // Reset and register share the two-field setup and differ only in the title and the
            // button label: register shows "next step" because another screen follows.
            case SET_PWD_REGISTER_PROCESS:
                if (branch == SET_PWD_REGISTER_PROCESS) {
                    TitleManager.addView(this, R.string.action_bar_input_pwd);
                    mFinish.setText(R.string.next_step);
                } else {
                    TitleManager.addView(this, R.string.action_bar_reset_pwd);
                    mFinish.setText(R.string.finish);
                }
                mFirstEt.setHint(R.string.hint_input_pwd);
                mTwoEt.setHint(R.string.hint_input_again_input_pwd);
                mFirstEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Caps input at 32 characters. Both fields share one filter array.
                InputFilter[] fileter = new InputFilter[]{new InputFilter.LengthFilter(32)};
                mFirstEt.setFilters(fileter);
                mTwoEt.setFilters(fileter);
                break;
            //修改密码
            case SET_PWD_UDDATE_PROCESS:
                TitleManager.addView(this, R.string.action_bar_update_pwd);
                mFirstEt.setHint(R.string.hint_input_original_pwd);
                mTwoEt.setHint(R.string.hint_input_new_pwd);
                mThreeEt.setHint(R.string.hint_input_again_input_new_pwd);
                mFirstEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mThreeEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Same 32-character cap, applied to all three fields.
                InputFilter[] fileter2 = new InputFilter[]{new InputFilter.LengthFilter(32)};
                mFirstEt.setFilters(fileter2);
                mTwoEt.setFilters(fileter2);
                mThreeEt.setFilters(fileter2);
                mFinish.setText(R.string.finish);
                // Only this branch shows the third field and its view, because updating needs the
                // original password plus the new password twice.
                mThreeEt.setVisibility(View.VISIBLE);
                mThreeEtView.setVisibility(View.VISIBLE);
                break;

            // Bind-phone flow: the same two-field setup as reset, with the reset title.
            case SET_PWD_BIND_PHONE_PROCESS:
                TitleManager.addView(this, R.string.action_bar_reset_pwd);
                mFinish.setText(R.string.finish);
                mFirstEt.setHint(R.string.hint_input_pwd);
                mTwoEt.setHint(R.string.hint_input_again_input_pwd);
                mFirstEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                InputFilter[] fileter1 = new InputFilter[]{new InputFilter.LengthFilter(32)};
                mFirstEt.setFilters(fileter1);
                mTwoEt.setFilters(fileter1);
                break;
        }
        super.initDatas();
    }

    public void onClick(View v) {
        // Only the finish button is handled; other clicks fall through with no effect.
        switch (v.getId()) {
            //完成
            case R.id.pwd_set_finish:
                // Reused by each branch for its own field values. They start as null so each
                // branch reads only the fields it shows.
                String s1 = null, s2 = null, s3 = null;
                switch (branch) {
                    case RESET_PWD: //重置密码
                    case SET_PWD_REGISTER_PROCESS: //注册
                        s1 = UIManager.getStringByET(mFirstEt);
                        s2 = UIManager.getStringByET(mTwoEt);
                        // Checks run in order: empty, then too short, then mismatch. The first
                        // failure shows its toast and stops. For example, "abc12" typed twice
                        // fails the length test (5 < 6) before the match test is reached.
                        if (TextUtils.isEmpty(s1)) {
                            To.show(this, R.string.toast_input_pwd);
                            return;
                        }
                        if (s1.length() < 6) {
                            To.show(this, R.string.toast_pwd_error);
                            return;
                        }
                        if (!TextUtils.equals(s1, s2)) {
                            To.show(this, R.string.toast_two_times_pwd_no_same);
                            return;
                        }

                        //判断是否是注册分支进来的
                        if (branch == SET_PWD_REGISTER_PROCESS) {
                            //输入密码结束，到下一步填写资料
                            String userName = intent.getStringExtra("userName");
                            String captcha = intent.getStringExtra("captcha");
                            String pwd = s1;
                            // The register flow sends nothing to the server here. The plain
                            // password travels with the username and captcha to RegisterActivity.
                            RegisterActivity.start(this, userName, captcha, pwd);
                        } else {
                            //提交数据到服务器
                            MyJSONObject json = new MyJSONObject();
                            json.put("userName", intent.getStringExtra("userName"));
                            // Only the MD5 digest of the password goes into the request.
                            json.put("newPwd", MoMaUtil.md5(s1));
                            json.put("captcha", intent.getStringExtra("captcha"));
                            // The reply reaches handler, where code 1005 closes this screen.
                            DataService.findPwd(json, this, handler);
                        }
                        break;
                    case SET_PWD_UDDATE_PROCESS: //修改密码
                        s1 = UIManager.getStringByET(mFirstEt);
                        s2 = UIManager.getStringByET(mTwoEt);
                        s3 = UIManager.getStringByET(mThreeEt);
                        if (TextUtils.isEmpty(s1)) {
                            To.show(this, R.string.toast_empty_original_pwd);
                            return;
                        }
                        // The original password's minimum length is checked by TextManager, while
                        // the new password uses a fixed 6 below.
                        if (!TextManager.isGreaterThanPwdMinLength(s1)) {
                            To.show(this, R.string.toast_original_pwd_error);
                            return;
                        }
                        if (TextUtils.isEmpty(s2)) {
                            To.show(this, R.string.toast_empty_new_pwd);
                            return;
                        }
                        if (s2.length() < 6) {
                            To.show(this, R.string.toast_new_pwd_error);
                            return;
                        }
                        // Compares the new password with its confirmation. The original password
                        // is not compared with the new one.
                        if (!TextUtils.equals(s2, s3)) {
                            To.show(this, R.string.toast_two_times_pwd_no_same);
                            return;
                        }

                        // 获取当前用户信息
                        UserManager manager = UserManager.getInstance(this);
                        User current = manager.getCurrentUser();
                        // When no user is logged in, nothing is sent and no message is shown.
                        if (current != null) {
                            try {
                                //提交数据到服务器
                                JSONObject object = new JSONObject();
                                object.put("userId", current.getUserId());
                                object.put("userName", intent.getStringExtra("userName"));
                                object.put("oldPwd", MoMaUtil.md5(s1));
                                object.put("newPwd", MoMaUtil.md5(s2));
                                object.put("captcha", intent.getStringExtra("captcha"));
                                DataService.updatePwd(object, this, handler);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case SET_PWD_BIND_PHONE_PROCESS://注册成功后，设置密码，包含绑定电话
                        String userName = intent.getStringExtra("userName");
                        String captcha = intent.getStringExtra("captcha");
                        String pwd = TextManager.getStringByET(mFirstEt);
                        s1 = UIManager.getStringByET(mFirstEt);
                        s2 = UIManager.getStringByET(mTwoEt);
                        if (TextUtils.isEmpty(s1)) {
                            To.show(this, R.string.toast_input_pwd);
                            return;
                        }
                        // Unlike reset and register, this branch applies TextManager's
                        // minimum-length rule.
                        if (!TextManager.isGreaterThanPwdMinLength(s1)) {
                            To.show(this, R.string.toast_pwd_error);
                            return;
                        }
                        if (!TextUtils.equals(s1, s2)) {
                            To.show(this, R.string.toast_two_times_pwd_no_same);
                            return;
                        }
                        // Sends the "userName" extra as the mobile number, with request type 1000.
                        // The reply arrives as code 1006.
                        bindMobile(userName, captcha, pwd, 1000);
                        break;
                }
                break;
        }
    }

    /**
     * 与交换/绑定手机号码
     */
    private void bindMobile(String mobile, String captcha, String pwd, int type) {
        // Builds the request only when a current user exists. The "pwd" key is added only for a
        // non-empty password, and it is hashed with MD5.
        MyJSONObject json;
        UserManager manager = UserManager.getInstance(this);
        User mySelf = manager.getCurrentUser();
        if (mySelf != null) {
            json = new MyJSONObject();
            json.put("userId", mySelf.getUserId());
            json.put("mob", mobile);
            json.put("captcha", captcha);
            if (!TextUtils.isEmpty(pwd)) {
                json.put("pwd", MoMaUtil.md5(pwd));
            }
            json.put("type", type);
            DataService.bindMobile(json, this, handler);
        }
    }

    /**
     * MHandler is built with this activity. Each message is passed to super.handleMessage before
     * the codes below are handled.
     */
    private Handler handler = new MHandler(this) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After a password update, the session is ended: a toast is shown, a broadcast
                // sends the app back to the home screen, the cached app data is cleared, the user
                // is logged out and a user-info broadcast is sent. Then PwdSetActivity and this
                // screen are closed.
                case 1004: // 修改密码
                    To.show(PwdInputActivity.this, R.string.toast_pwd_set_success);
                    //退出到家页面
                    BroadcastUtil.bToHouse(PwdInputActivity.this, 1);
                    //将sp用户数据清空
                    MyApplication.getApp().getSpUtil().clearApplicatioinCache(true);
                    //登出
                    MyApplication.getApp().logout();
                    BroadcastUtil.bToUpdateUserInfo(PwdInputActivity.this, true, false);
                    //结束PwdSetActivity
                    MyApplication.getApp().finishActivity(PwdSetActivity.class);
                    PwdInputActivity.this.finish();
                    break;
                // A reset does not log anyone out. It only shows a toast and closes PwdSetActivity
                // and this screen.
                case 1005: // 找回密码
                    To.show(PwdInputActivity.this, R.string.toast_reset_pwd_success);
                    //结束PwdSetActivity
                    ((MyApplication) getApplication()).finishActivity(PwdSetActivity.class);
                    PwdInputActivity.this.finish();
                    break;
                case 1006: // 绑定手机号
                    // Reads a separate "bindPhoneType" extra. -1 (missing) shows no toast, 1000
                    // shows the bind message and any other value shows the phone-updated message.
                    int bindPhoneType = getIntent().getIntExtra("bindPhoneType", -1);
                    if (bindPhoneType != -1) {
                        if (bindPhoneType == 1000) {
                            To.show(PwdInputActivity.this, R.string.toast_bind_phone_success);
                        } else {
                            To.show(PwdInputActivity.this, R.string.toast_update_phone_success);
                        }
                    }

                    //发送一手机号已被修改的广播
                    SetActivity.sendBroadcast(PwdInputActivity.this);
                    //结束PwdSetActivity和自己
                    MyApplication myApp = (MyApplication) getApplication();
                    myApp.finishActivity(PwdSetActivity.class);

                    // Finishes this screen last, after PwdSetActivity has been closed through the
                    // application.
                    PwdInputActivity.this.finish();
                    break;
            }
        }
    };
}
