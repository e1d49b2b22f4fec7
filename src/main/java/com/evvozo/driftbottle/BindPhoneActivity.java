/*
 * Drives one of four trade-password screens, chosen by the int extra "intent_extra_branch": bind a
 * phone and set a password, set a password for an already bound phone, reset, or change. The user
 * enters a phone number or email, or it is prefilled and locked from the "phone" extra, then
 * requests a captcha. A Timer posts ticks to the shared handler, which counts down on the request
 * button. After captcha verification, handler message 1003 swaps the captcha panel for the
 * password panel and keeps the user name and captcha. The finish button checks two matching
 * six-character passwords and sends an MD5-hashed request chosen by branch; messages 1006 to 1009
 * show a toast, broadcast to other screens and finish.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.SkinManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机号码
 * 设置交易密码
 * 修改密码
 * 找回密码
 *
 */
public class BindPhoneActivity extends BaseActivity {
    // 从intent中获取分支
    //1,跳到设置交易密码界面，流程是：绑定手机-获取验证码-输入验证码与密码--设置
    //2,跳到设置交易密码界面，流程是：已绑定手机-获取验证码--设置为交易密码
    //3,跳到重置交易密码界面，流程是：手机号获取验证码-输入验证码与密码--重置
    //4,跳到修改交易密码界面，流程是：输入原密码,输入手机号获取验证码--修改密码

    /**
     * 设置交易密码跟绑定手机号
     */
    public static final int SET_EXCHANGE_PASSWOED_NO_BIND_PHONE = 1;
    /**
     * 已绑定手机号，设置交易密码
     */
    public static final int SET_EXCHANGE_PASSWOED_BOUND_PHONE = 2;
    /**
     * 重置交易密码或忘记密码
     */
    public static final int FORGET_EXCHANGE_PASSWOED = 3;
    /**
     * 修改交易密码
     */
    public static final int CHANGE_EXCHANGE_PASSWOED = 4;
    /**
     * 绑定手机号
     */
    public static final String BIND_MOBILE_TYPE = "1002";
    /**
     * 找回交易密码类型
     */
    public static final String FIND_PWD_EXCHANGE_PWD_TYPE = "1";
    /**
     * The setType value that setPwd sends in branch 2.
     */
    public static final String SET_PWD_EXCHANGE_PWD_TYPE = "0";
    public static final String UPDATA_PWD_EXCHANGE_PWD_TYPE = "1";

    //绑定手机获取验证码
    public static final int GET_VCODE_TYPE_BIND_PHONE = 4;

    //设置交易密码获取验证码
    public static final int GET_VCODE_TYPE_SETING_PW = 5;
    // 修改交易密码的验证码
    public static final int GET_VCODE_TYPE_CHANGE_PW = 6;
    // 重置交易密码的验证码
    public static final int GET_VCODE_TYPE_FORGET_PW = 7;
    //intent传递的主电话号码
    public static final String INTENT_KEY_PHOHE = "phone";
    /**
     * Action of the filter registered in onCreate; any broadcast with this action closes the
     * screen through MyBroadcastReceiver.
     */
    private static final String ACTION = BindPhoneActivity.class.getSimpleName();
    /**
     * One of the four flow constants, or -1 when the extra is missing. With -1, initViews leaves
     * the inflated layout unchanged, getCaptchaType falls back to the bind-phone type, and
     * clickSetExchangeFinish does nothing.
     */
    private int branch;
    /**
     * Countdown length in seconds. Handler message 1001 sets it to 180 or 60 just before
     * startTimer copies it into the button tag, and the tag is what actually counts down.
     */
    public int time = 5;
    /**
     * Created on first use by startTimer, reused for later countdowns, and cancelled in onDestroy.
     */
    private Timer timer;
    private int bindPhoneType;
    /**
     * The running countdown task; startTimer cancels any previous one so two tasks never tick the
     * same button.
     */
    private TimerTask timerTask;
    /**
     * type 手机格式
     */
    private static final int INPUT_TYPE_PHONE = 1;
    /**
     * type 邮箱格式
     */
    private static final int INPUT_TYPE_EMAIL = 2;
    /**
     * 未输入或输入非法信息
     */
    private static final int INPUT_TYPE_ERROR = -1;
    /**
     * 交易密码最多输入字符位数
     */
    private static final int PWD_MAX_LENGTH = 32;
    /**
     * 手机号码最多输入字符位数
     */
    private static final int PHONE_MAX_LENGTH = 11;
    private String tag = BindPhoneActivity.class.getSimpleName();
    /**
     * Registered in onCreate against ACTION and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
    // 获取当前手机号码的控件
    private EditText etUserPhone;
    // 验证码输入框
    private EditText mVcodeEt;
    // 获取验证码倒计时按钮
    private TextView mGetVCodeBt;
    // 输入原密码,确认密码,再次确认密码
    private EditText etOriginalExchangePw, etFirstExchangePw, etSecondExchangePw;
    // 手机号输入布局,输入获取验证码布局,设置交易密码布局,原密码布局
    private View relEdUserPhone, mGetVCodeRoot, mSetExchangePwRoot, mOriginalExchangePwRoot;
    /**
     * Cached in onCreate; used for titles, the countdown text and the button-text checks in
     * verifyVcode.
     */
    private Resources rs;
    // 电话号码
    private TextView mPhone;
    // 获取的验证码跟输入手机号码
    private String inputCaptcha, inputPhone;
    /**
     * The launching intent, kept so initViews can read the "phone" extra.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_bind_phone);
        BroadcastUtil.register(this, broadcastReceiver, new IntentFilter(ACTION));
        super.onCreate(savedInstanceState);
        rs = this.getResources();
        // 从intent中获取分支
        this.intent = this.getIntent();
        // A missing extra gives -1, which matches no switch case in this class.
        branch = intent.getIntExtra("intent_extra_branch", -1);
        // Default title; initViews replaces it for each of the four known branches.
        setTitleText(rs.getString(R.string.action_bar_set_exchange_pwd));
        initViews();
        initTheme();
    }

    /**
     * Gives both finish buttons, on the captcha panel and on the password panel, the skin
     * background. The text color is applied only when a drawable exists and the color lookup does
     * not return -1; otherwise the layout's own look stays.
     */
    private void initTheme() {
        // 初始化主题（更换主题）：变更6区块按钮背景图片
        Drawable drawable = SkinManager.getDrawable(6,BindPhoneActivity.this);
        if (drawable != null) {
            TextView tv_get_vcode_finish = (TextView) findViewById(R.id.tv_get_vcode_finish);
            TextView tv_set_exchange_password_finish = (TextView) findViewById(R.id.tv_set_exchange_password_finish);
            tv_get_vcode_finish.setBackgroundDrawable(drawable);
            tv_set_exchange_password_finish.setBackgroundDrawable(drawable);

            int textColor = SkinManager.getColor(2001,BindPhoneActivity.this);
            if (textColor != -1) {
                tv_get_vcode_finish.setTextColor(textColor);
                tv_set_exchange_password_finish.setTextColor(textColor);
            }
        }
    }

    /**
     * Binds every widget, then sets title and panels by branch. Each known branch starts with the
     * captcha panel shown and the password panel hidden. Branches 2 to 4 swap the phone input for
     * a read-only label when a phone extra is present, and branch 4 also shows the
     * original-password field.
     */
    public void initViews() {
        mPhone = (TextView) findViewById(R.id.iv_user_phone);

        // 手机号输入布局,输入获取验证码布局,设置交易密码布局
        relEdUserPhone = findViewById(R.id.rel_user_phone);
        mGetVCodeRoot = findViewById(R.id.input_v_coe_root);
        mSetExchangePwRoot = findViewById(R.id.lin_set_exchange_password);
        //原密码所在布局
        mOriginalExchangePwRoot = findViewById(R.id.rel_original_password);
        // 获取当前手机号码的控件
        etUserPhone = (EditText) findViewById(R.id.et_user_phone);

        // 验证码输入框
        mVcodeEt = (EditText) findViewById(R.id.input_phone_v_code_et);
        // 获取验证码倒计时按钮
        mGetVCodeBt = (TextView) findViewById(R.id.input_phone_get_v_code_bt);
        // 输入原密码,确认密码,再次确认密码
        etOriginalExchangePw = (EditText) findViewById(R.id.et_original_password);
        etFirstExchangePw = (EditText) findViewById(R.id.et_first_exchange_password);
        etSecondExchangePw = (EditText) findViewById(R.id.et_second_exchange_password);

        switch (branch) {
            // Branch 1 never reads the phone extra, so the user always types the number to bind.
            case BindPhoneActivity.SET_EXCHANGE_PASSWOED_NO_BIND_PHONE:
                setTitleText(rs.getString(R.string.action_bar_set_exchange_pwd));
                // 显示获取验证码布局,隐藏设置交易密码布局
                mGetVCodeRoot.setVisibility(View.VISIBLE);
                mSetExchangePwRoot.setVisibility(View.GONE);
                break;
            case BindPhoneActivity.SET_EXCHANGE_PASSWOED_BOUND_PHONE:
                setTitleText(rs.getString(R.string.action_bar_set_exchange_pwd));
                // 显示获取验证码布局,隐藏设置交易密码布局
                mGetVCodeRoot.setVisibility(View.VISIBLE);
                mSetExchangePwRoot.setVisibility(View.GONE);
                inputPhone = this.intent.getStringExtra(BindPhoneActivity.INTENT_KEY_PHOHE);
                // Even with the input row hidden, the number is still written into etUserPhone and
                // the field is disabled, because getVcode and the captcha check read the number
                // from that field.
                if (!TextUtils.isEmpty(inputPhone)) {
                    // 显示当前绑定手机号,隐藏手机号输入布局
                    // 如果没有获取到手机号，则不进行更改
                    relEdUserPhone.setVisibility(View.GONE);
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText("\u7ed1\u5b9a\u624b\u673a\u53f7" + inputPhone);
                    etUserPhone.setText(inputPhone);
                    etUserPhone.setEnabled(false);
                }
                break;
            case BindPhoneActivity.FORGET_EXCHANGE_PASSWOED:
                setTitleText(rs.getString(R.string.action_bar_reset_exchange_pwd));
                // 显示获取验证码布局,隐藏设置交易密码布局
                mGetVCodeRoot.setVisibility(View.VISIBLE);
                mSetExchangePwRoot.setVisibility(View.GONE);
                // Reset reuses the same prefill as branch 2: the number comes only from the extra
                // and cannot be edited.
                inputPhone = this.intent.getStringExtra(BindPhoneActivity.INTENT_KEY_PHOHE);
                if (!TextUtils.isEmpty(inputPhone)) {
                    // 显示当前绑定手机号,隐藏手机号输入布局
                    // 如果没有获取到手机号，则不进行更改
                    relEdUserPhone.setVisibility(View.GONE);
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText("\u7ed1\u5b9a\u624b\u673a\u53f7" + inputPhone);
                    etUserPhone.setText(inputPhone);
                    etUserPhone.setEnabled(false);
                }
                break;
            case BindPhoneActivity.CHANGE_EXCHANGE_PASSWOED:
                setTitleText(rs.getString(R.string.action_bar_change_exchange_pwd));
                // 显示获取验证码布局,隐藏设置交易密码布局
                mGetVCodeRoot.setVisibility(View.VISIBLE);
                mSetExchangePwRoot.setVisibility(View.GONE);
                // Branch 4 reads the extra before showing the original-password row; the row is
                // shown whether or not a number was passed.
                inputPhone = this.intent.getStringExtra(BindPhoneActivity.INTENT_KEY_PHOHE);
                //显示输入原密码布局
                mOriginalExchangePwRoot.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(inputPhone)) {
                    // 显示当前绑定手机号,隐藏手机号输入布局
                    // 如果没有获取到手机号，则不进行更改
                    relEdUserPhone.setVisibility(View.GONE);
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText("\u7ed1\u5b9a\u624b\u673a\u53f7" + inputPhone);
                    etUserPhone.setText(inputPhone);
                    etUserPhone.setEnabled(false);
                }
                break;
        }
    }

    /**
     * 开始倒计时
     */
    private void startTimer() {
        // Cancelling the old task first means a new request restarts the count instead of running
        // two countdowns at once.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // The starting count goes on the button as text and as an Integer tag. Message 1002
        // decrements the tag, so the tag is the live counter.
        mGetVCodeBt.setText(time + "s");
        mGetVCodeBt.setTag(time);
        // Disabled and unclickable, so no second captcha request can be made during the countdown.
        mGetVCodeBt.setEnabled(false);
        mGetVCodeBt.setClickable(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so it only posts message 1002; the
                // button is updated in handleMessage.
                MHandler.sendSuccessMsg(1002, null, handler);
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // First tick after one second, then one per second. With time 60 the tag goes 60, 59 and
        // so on, and stopTimer runs on the tick that reaches 0, about 60 seconds after the start.
        timer.schedule(timerTask, 1000, 1000);// 每隔1秒执行一次timerTask()
    }

    /**
     * 停止倒计时
     */
    private void stopTimer() {
        // Restores the "get again" text, which verifyVcode treats as an expired code, and
        // re-enables the button. The Timer itself stays alive for the next countdown.
        mGetVCodeBt.setText(R.string.agin_get_v_code);
        mGetVCodeBt.setClickable(true);
        mGetVCodeBt.setEnabled(true);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Receives the DataService results by message code and the countdown ticks as message 1002; it
     * is the only place where the screen moves forward or finishes.
     */
    private Handler handler = new MHandler(this) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count;
            switch (msg.what) {
                // 获取验证码成功
                case 1001:
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    // A result of 2 gives a 180-second wait; any other result gives 60 seconds.
                    if (((Integer) hashMap.get("result")) == 2) {
                        time = 180;
                    } else {
                        time = 60;
                    }
                    startTimer();
                    // Moves focus to the captcha field so the user can type the code right away.
                    mVcodeEt.requestFocus();
                    break;
                case 1002:
                    // Reads the tag that startTimer set. A tag of 1 becomes 0 and stops the timer;
                    // a tag of 5 becomes 4, which is shown through the time format string and
                    // stored back.
                    count = (Integer) (mGetVCodeBt.getTag());
                    count--;
                    if (count == 0) {
                        stopTimer();
                    } else {
                        mGetVCodeBt.setText(String.format(rs.getString(R.string.time), count));
                        mGetVCodeBt.setTag(count);
                    }
                    break;
                case 1003:
                    // 验证验证码成功，来这里，设置密码
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // A null map leaves the captcha panel on screen.
                    if (map != null) {
                        // These stored values, not the text fields, are what the submit methods
                        // send, so the password step uses the same name and captcha that were
                        // verified.
                        inputPhone = (String) map.get("userName");
                        inputCaptcha = (String) map.get("captcha");
                        mGetVCodeRoot.setVisibility(View.GONE);
                        mSetExchangePwRoot.setVisibility(View.VISIBLE);
                    }
                    break;
                // Tells both the order screen and the settings screen (with extra 1), then closes.
                // Only the toast text differs from 1007.
                case 1006:
                    To.show(BindPhoneActivity.this, R.string.toast_exchange_pwd_set_success_and_login_pwd);
                    // 通知订单界面
                    sendBroadcast(new Intent(MlscOrderActivity.ACTION));
                    // 通知设置界面
                    Intent pwIntent = new Intent(SetActivity.ACTION);
                    pwIntent.putExtra("broadcast_extra_branch", 1);
                    sendBroadcast(pwIntent);

                    finish();
                    break;
                // 1007 is the code that setPwd passes to DataService.setPwd.
                case 1007:
                    To.show(BindPhoneActivity.this, R.string.toast_exchange_pwd_set_success);
                    // 通知订单界面
                    sendBroadcast(new Intent(MlscOrderActivity.ACTION));
                    // 通知设置界面
                    Intent pwIntent2 = new Intent(SetActivity.ACTION);
                    pwIntent2.putExtra("broadcast_extra_branch", 1);
                    sendBroadcast(pwIntent2);

                    finish();
                    break;
                // 1008 comes from updatePwd. Unlike 1006 and 1007, only the settings screen is
                // told.
                case 1008:
                    To.show(BindPhoneActivity.this, R.string.toast_update_exchange_pwd_success);
                    // 通知设置界面
                    Intent pwIntentUpdata = new Intent(SetActivity.ACTION);
                    pwIntentUpdata.putExtra("broadcast_extra_branch", 1);
                    sendBroadcast(pwIntentUpdata);

                    finish();
                    break;
                // 1009 comes from findPwd; like 1008, it notifies only the settings screen before
                // closing.
                case 1009:
                    To.show(BindPhoneActivity.this, R.string.toast_reset_exchange_pwd_success);
                    // 通知设置界面
                    Intent pwIntentReset = new Intent(SetActivity.ACTION);
                    pwIntentReset.putExtra("broadcast_extra_branch", 1);
                    sendBroadcast(pwIntentReset);

                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles three buttons by view id; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_phone_get_v_code_bt:// 获取验证码
                getVcode(branch);
                break;
            // Checks the phone or email and the code locally before any network call. Each failed
            // check has already shown its toast, so the case just stops.
            case R.id.tv_get_vcode_finish:// 校验验证码,去设置交易密码界面
                String phoneOrEmailEtStr = UIManager.getStringByET(etUserPhone);
                int typePhone = verifyPhoneOrEmail(phoneOrEmailEtStr);
                if (typePhone == INPUT_TYPE_ERROR) {
                    break;
                }
                // The button text is passed along so verifyVcode can tell whether a countdown is
                // running.
                String getVcodeStr = UIManager.getStringByTV(mGetVCodeBt);
                String vCodeEtStr = UIManager.getStringByET(mVcodeEt);
                boolean verifyVcodeResultboolean = verifyVcode(getVcodeStr, vCodeEtStr);
                if (!verifyVcodeResultboolean) {
                    break;
                }
                verifyCaptcha(phoneOrEmailEtStr, vCodeEtStr);
                break;
            case R.id.tv_set_exchange_password_finish:// 设置交易密码结束
                clickSetExchangeFinish();
                break;
        }
    }

    /**
     * 点击设置交易密码布局的完成按钮
     */
    private void clickSetExchangeFinish() {
        // Every branch first checks the two new passwords with checkInputPassword, then submits
        // with the inputPhone and inputCaptcha kept by message 1003. An unknown branch does
        // nothing.
        switch (branch) {
            case BindPhoneActivity.SET_EXCHANGE_PASSWOED_NO_BIND_PHONE:
                String oneExchnagePw = UIManager.getStringByET(etFirstExchangePw);
                String twoExchnagePw = UIManager.getStringByET(etSecondExchangePw);
                boolean checkResult = checkInputPassword(oneExchnagePw, twoExchnagePw);
                if (checkResult) {
                    bindMobile(inputPhone, inputCaptcha, oneExchnagePw, BIND_MOBILE_TYPE);
                }
                break;
            case BindPhoneActivity.SET_EXCHANGE_PASSWOED_BOUND_PHONE:
                String oneExchnagePw2 = UIManager.getStringByET(etFirstExchangePw);
                String twoExchnagePw2 = UIManager.getStringByET(etSecondExchangePw);
                boolean checkResult2 = checkInputPassword(oneExchnagePw2, twoExchnagePw2);
                if (checkResult2) {
                    setPwd(inputPhone, inputCaptcha, oneExchnagePw2, SET_PWD_EXCHANGE_PWD_TYPE);
                }
                break;
            case BindPhoneActivity.FORGET_EXCHANGE_PASSWOED:
                String oneExchnagePw3 = UIManager.getStringByET(etFirstExchangePw);
                String twoExchnagePw3 = UIManager.getStringByET(etSecondExchangePw);
                boolean checkResult3 = checkInputPassword(oneExchnagePw3, twoExchnagePw3);
                if (checkResult3) {
                    findPwd(inputPhone, inputCaptcha, oneExchnagePw3, BindPhoneActivity.FIND_PWD_EXCHANGE_PWD_TYPE);
                }
                break;
            case BindPhoneActivity.CHANGE_EXCHANGE_PASSWOED:
                String oneExchnagePw4 = UIManager.getStringByET(etFirstExchangePw);
                String twoExchnagePw4 = UIManager.getStringByET(etSecondExchangePw);
                //原密码
                String susExchnagePw4 = UIManager.getStringByET(etOriginalExchangePw);
                // Branch 4 also needs an original password of exactly 6 characters, checked before
                // the new pair, and returns early with a toast on failure.
                if (TextUtils.isEmpty(susExchnagePw4)) {
                    To.show(BindPhoneActivity.this, R.string.toast_src_pwd_cant_empty);
                    return;
                } else if (susExchnagePw4.length() != 6) {
                    To.show(BindPhoneActivity.this, R.string.toast_src_pwd_at_least_6);
                    return;
                }
                boolean checkResult4 = checkInputPassword(oneExchnagePw4, twoExchnagePw4);
                if (checkResult4) {
                    updatePwd(inputPhone, inputCaptcha, susExchnagePw4, oneExchnagePw4, BindPhoneActivity.FIND_PWD_EXCHANGE_PWD_TYPE);
                }
                break;
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    private void setTitleText(String title) {
        TitleManager.addView(this, title);
    }

    /**
     * 获取验证码
     */
    private void getVcode(int branch) {
        // The captcha type comes from the branch, so the server receives the same type here and in
        // verifyCaptcha.
        int captchaType = getCaptchaType(branch);

        String phoneOrEmailStr = UIManager.getStringByET(etUserPhone);
        int type = verifyPhoneOrEmail(phoneOrEmailStr);
        // -1 is INPUT_TYPE_ERROR, and its toast was already shown. Otherwise the detected type, 1
        // for phone or 2 for email, decides how DataService.getCaptcha sends the request.
        if (type != -1) {
            MyJSONObject entity = new MyJSONObject();
            entity.put("userName", phoneOrEmailStr);
            entity.put("captchaType", captchaType);
            DataService.getCaptcha(entity, type, this, handler);
        }
    }

    /**
     * 根据分支获取验证码类型
     *
     * @param branch
     * @return
     */
    private int getCaptchaType(int branch) {
        // Maps branch to captcha type. The last two cross over: branch 3 (reset) gives 7 and
        // branch 4 (change) gives 6.
        switch (branch) {
            case 1:
                return BindPhoneActivity.GET_VCODE_TYPE_BIND_PHONE;
            case 2:
                return BindPhoneActivity.GET_VCODE_TYPE_SETING_PW;
            case 3:
                return BindPhoneActivity.GET_VCODE_TYPE_FORGET_PW;
            case 4:
                return BindPhoneActivity.GET_VCODE_TYPE_CHANGE_PW;
        }
        // Any other branch, including -1, uses the bind-phone type 4.
        return GET_VCODE_TYPE_BIND_PHONE;
    }

    /**
     * 验证输入的验证码是否正确
     */
    private void verifyCaptcha(String phoneOrEmailEtStr, String vCodeEtStr) {
        // Uses the same branch-to-type mapping as getVcode, so the code is checked against the
        // type it was requested with.
        int captchaType = getCaptchaType(this.branch);
        MyJSONObject data = new MyJSONObject();
        data.put("userName", phoneOrEmailEtStr);
        data.put("captcha", vCodeEtStr);
        data.put("captchaType", captchaType);
        DataService.verifyCaptcha(data, this, handler);
    }

    /**
     * 绑定手机号
     *
     * @param inputPhone   要绑定的手机号
     * @param inputCaptcha 获取的验证码
     * @param pwd          密码
     */
    private void bindMobile(String inputPhone, String inputCaptcha, String pwd, String type) {
        // Sends nothing, and shows nothing, when there is no current user.
        User user = UserManager.getInstance(this).getCurrentUser();
        if (user != null) {
            MyJSONObject data = new MyJSONObject();
            data.put("userId", user.getUserId());
            data.put("mob", inputPhone);
            data.put("captcha", inputCaptcha);
            // The password is sent as MoMaUtil.md5 of the entry and left out when empty; the shown
            // callers pass only passwords that checkInputPassword accepted.
            if (!TextUtils.isEmpty(pwd)) {
                data.put("pwd", MoMaUtil.md5(pwd));
            }
            data.put("type", type);
            DataService.bindMobile(data, this, handler);
        }
    }

    /**
     * Sends the new password for an already bound phone; the result comes back to the handler as
     * message 1007.
     */
    private void setPwd(String mobile, String captcha, String pwd, String setType) {
        User user = UserManager.getInstance(this).getCurrentUser();

        if (user != null) {
            MyJSONObject data = new MyJSONObject();
            data.put("userId", user.getUserId());
            data.put("mobile", mobile);
            data.put("captcha", captcha);
            if (!TextUtils.isEmpty(pwd)) {
                data.put("pwd", MoMaUtil.md5(pwd));
            }
            data.put("setType", setType);
            DataService.setPwd(data, this, 1007, handler);
        }
    }


    /**
     * Hashes the old and new passwords separately with MoMaUtil.md5 and routes the result to
     * message 1008.
     */
    private void updatePwd(String userName, String captcha, String oldPwd, String newPwd, String setType) {
        User user = UserManager.getInstance(this).getCurrentUser();
        if (user != null) {
            MyJSONObject data = new MyJSONObject();
            data.put("userId", user.getUserId());
            data.put("userName", userName);
            if (!TextUtils.isEmpty(oldPwd)) {
                data.put("oldPwd", MoMaUtil.md5(oldPwd));
            }
            if (!TextUtils.isEmpty(newPwd)) {
                data.put("newPwd", MoMaUtil.md5(newPwd));
            }
            data.put("captcha", captcha);
            data.put("updateType", setType);
            DataService.updatePwd(data, this, 1008, handler);
        }
    }


    /**
     * 重置交易密码
     *
     * @param userName
     * @param captcha
     * @param pwd     要修改的密码密码
     */
    private void findPwd(String userName, String captcha, String pwd, String findType) {
        // Unlike the other three submit methods, it needs no current user: the account is named
        // only by userName, with the captcha attached.
        MyJSONObject data = new MyJSONObject();
        data.put("userName", userName);
        if (!TextUtils.isEmpty(pwd)) {
            data.put("newPwd", MoMaUtil.md5(pwd));
        }
        data.put("captcha", captcha);
        data.put("findType", findType);
        DataService.findPwd(data, this, 1009, handler);
    }
    /**
     * 验证验证码
     *
     * @param getVCodeStr 获取验证码按钮上的文字
     * @param vCodeEtStr  输入的验证码
     * @return boolean
     */
    private boolean verifyVcode(String getVCodeStr, String vCodeEtStr) {
        // If the button shows the plain "get" text or the "get again" text, no countdown is
        // running: the code was never requested or has expired. While counting, the text is the
        // formatted seconds.
        if (TextUtils.equals(getVCodeStr, rs.getString(R.string.agin_get_v_code)) || TextUtils.equals(getVCodeStr, rs.getString(R.string.get_v_code))) {
            To.show(BindPhoneActivity.this, R.string.toast_v_code_than_time);
            return false;
        }
        // An empty code gets its own toast, separate from a wrongly formatted one.
        if (TextUtils.isEmpty(vCodeEtStr)) {
            To.show(BindPhoneActivity.this, R.string.toast_v_code_no_input);
            return false;
        }

        // The format check is left to TextManager; only codes that pass it go on to the server.
        if (!TextManager.isStandardAuthCodeDigit(vCodeEtStr)) {
            To.show(BindPhoneActivity.this, R.string.toast_v_code_error);
            return false;
        }
        return true;
    }

    /**
     * 验证手机或邮箱
     *
     * @param phoneOrEmailStr
     * @return
     */
    private int verifyPhoneOrEmail(String phoneOrEmailStr) {
        // 输入框为空，弹吐司
        if (TextUtils.isEmpty(phoneOrEmailStr)) {
            // Returns -1, 1 or 2. A string of only digits takes the phone path, for example
            // "12345" is checked as a phone number; anything else is checked as an email. Each -1
            // comes with a toast.
            To.show(BindPhoneActivity.this, R.string.toast_empty_phone_or_email);
            return INPUT_TYPE_ERROR;
        } else {
            // 判断输入的是数字还是字符
            if (TextManager.isIntStr(phoneOrEmailStr)) {
                // 判断输入的手机号码格式是否合法
                boolean isPhone = TextManager.isStandardPNFormat(phoneOrEmailStr);
                if (!isPhone) {
                    // 不合法
                    To.show(BindPhoneActivity.this, R.string.toast_phone_email_error);
                    return INPUT_TYPE_ERROR;
                } else {
                    // 合法手机号
                    return INPUT_TYPE_PHONE;
                }
            } else {
                // 判断输入的邮箱格式是否合法
                boolean isEmail = TextManager.isStandardEmailFormat(phoneOrEmailStr);
                if (!isEmail) {
                    // 不合法
                    To.show(BindPhoneActivity.this, R.string.toast_phone_email_error);
                    return INPUT_TYPE_ERROR;
                } else {
                    // 合法邮箱
                    return INPUT_TYPE_EMAIL;
                }
            }
        }
    }

    /**
     * 验证两次密码是否空或者是输入一致
     *
     * @param oneExchnagePw
     * @param twoExchnagePw
     * @return
     */
    private boolean checkInputPassword(String oneExchnagePw, String twoExchnagePw) {
        // Each entry must be non-empty and exactly 6 characters, checked in that order for the
        // first entry, then the second, then both must match. For example "123456" and "123465"
        // pass both length checks but fail the equality check.
        if (TextUtils.isEmpty(oneExchnagePw)) {
            To.show(BindPhoneActivity.this, R.string.toast_pwd_cant_empty);
            return false;
        } else if (oneExchnagePw.length() != 6) {//交易密码须为6位
            To.show(BindPhoneActivity.this, R.string.toast_pwd_at_least_6);
            return false;
        }

        if (TextUtils.isEmpty(twoExchnagePw)) {
            To.show(BindPhoneActivity.this, R.string.toast_pwd_cant_empty);
            return false;
        } else if (twoExchnagePw.length() != 6) {//交易密码须为6位
            To.show(BindPhoneActivity.this, R.string.toast_pwd_at_least_6);
            return false;
        }
        if (!TextUtils.equals(oneExchnagePw, twoExchnagePw)) {
            To.show(BindPhoneActivity.this, R.string.toast_two_times_pwd_is_not_the_same);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
        // Cancelling the Timer ends any pending ticks, so no 1002 messages arrive after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Ignores the intent's contents; the filter registered in onCreate only lets ACTION through,
     * and receiving it closes the screen.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        public MyBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
