/*
 * Shows a centered order dialog built from the bill model passed in the "GetCurrentBillModel"
 * extra, and ties the activity's life to that dialog. onCreate and onNewIntent both read the extra
 * into the shared date field and then call filter, which builds a CallOrderDialog, wires its
 * cancel and recharge views, and shows it. Dismissing the dialog by any route finishes the
 * activity, and onDestroy dismisses a dialog that is still on screen.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evvozo.driftbottle.model.GetCurrentBillModel;
import com.elmetec.manager.CallRechargeHelper;
import com.elmetec.view.CallOrderDialog;

/**
 *    中间位置弹出窗口
 */
public class ShowDialogAcitvity extends BaseActivity  {

    Dialog dialog;
     GetCurrentBillModel date;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        date= (GetCurrentBillModel) getIntent().getSerializableExtra("GetCurrentBillModel");
        filter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new bill here; without this line the rebuilt dialog would
        // still show the bill from the first launch.
        date= (GetCurrentBillModel) intent.getSerializableExtra("GetCurrentBillModel");
        filter();
    }

    public void filter() {
        dialog = new CallOrderDialog(this, R.style.call_order_dialog,date);
        dialog.setCanceledOnTouchOutside(true);
        // Finishing on dismiss covers back, an outside touch and the cancel button alike, so no
        // bare activity is left behind once the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dialog_cancel:
                        dialog.dismiss();
                        break;
                      default:
                        break;
                }
            }
        };
        ((CallOrderDialog) dialog).setListener(R.id.iv_dialog_cancel, l);
        // The recharge button opens a recharge dialog over this one without dismissing it, so this
        // activity stays open underneath.
        View.OnClickListener l2 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    //   充值
                new CallRechargeHelper(ShowDialogAcitvity.this, null).showDialog();
            }
        };
        ((CallOrderDialog) dialog).setListener(R.id.tv_call_order_dialog_recharge, l2);
    }

    @Override
    protected void onDestroy() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
        super.onDestroy();
    }
}
