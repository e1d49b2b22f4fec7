/*
 * Ends the signed-in session and explains why in a dialog that cannot be dismissed any other way.
 * The app is logged out in onCreate as soon as the dialog is shown, not when the user confirms.
 * The button removes this activity from the app's list and finishes it. It opens the login chooser
 * for status code 99994 or either IM branch.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmetec.manager.SkipManager;

/**
 * 强制退出登录
 */
public class ForceExitActivity extends BaseActivity {

    /**
     * 其他支线进行强制退出逻辑；
     */
    public static final int INTENT_BARNCH_NOR = 0x1;

    /**
     * 账号IM登录失败
     */
    public static final int INTENT_BARNCH_IM_LOGIN_FAIL = 0x2;

    /**
     * 其他设备相同账号登陆IM,强制退出;
     */
    public static final int RECEIVER_BRANCH_SAME_USER_LOGIN_IM = 0x3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_force_exit);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Missing extras default to -1, which matches no branch constant, so unless statusCode is
        // 99994 the button only finishes.
        final int branch = intent.getIntExtra("intent_extra_branch", -1);
        String msgStr = intent.getStringExtra("msgStr");
        final int statusCode = intent.getIntExtra("statusCode", -1);

        final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
        View view = View.inflate(this, R.layout.dialog_t2_txt_1_bt, null);
        dialog.setContentView(view);
        // With both cancel paths off, the button is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView tv_dialog_center_txt = (TextView) view.findViewById(R.id.tv_dialog_center_txt);
        TextView tv_dialog_enter = (TextView) view.findViewById(R.id.tv_dialog_enter);
        tv_dialog_center_txt.setText(msgStr);
        tv_dialog_enter.setText(R.string.btn_sure);
        tv_dialog_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                myApp.removeActivitys(ForceExitActivity.this);
                if (statusCode == 99994
                        || branch == INTENT_BARNCH_IM_LOGIN_FAIL
                        || branch == RECEIVER_BRANCH_SAME_USER_LOGIN_IM) {
                    SkipManager.goLoginChose(ForceExitActivity.this);
                }
                finish();
            }
        });
        // This runs right after show(), so the session is already gone while the message is on
        // screen.
        myApp.logout();
    }

    @Override
    protected void onDestroy() {
        myApp.removeActivitys(this);
        super.onDestroy();
    }
}
