/*
 * Renders call order records as rows showing the other party, the creation time, an amount and two
 * durations. Two int modes set at construction choose what a row shows: moneyType picks income or
 * payment and its label, and timeType picks the date format. The current user, read once in the
 * constructor, decides which side of each call counts as the other party. setmData and
 * setMoneyType only replace fields, so the caller must call notifyDataSetChanged for the rows to
 * change.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoCallOrderItem;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.UserManager;

import java.util.List;

public class CallOrderListAdapter extends BaseAdapter {
    /**
     * Values for moneyType: income shows toUserIncome, pay shows fromUserPay, each with its own
     * label.
     */
    public static final int MONEY_TYPE_INCOME = 0;
    public static final int MONEY_TYPE_PAY = 1;

    /**
     * Values for timeType; each selects a DateUtil format in getView, and any other value falls
     * back to TIME_FORMAT_CALL_4.
     */
    public static final int ORDER_TYPE_MEETING_PHONE = 0;
    public static final int ORDER_TYPE_BOOTH_PHONE = 1;

    private int moneyType = MONEY_TYPE_INCOME;
    private int timeType = ORDER_TYPE_MEETING_PHONE;

    private Context mContext;
    private List<VoCallOrderItem> mData;
    /**
     * Read from UserManager once at construction, so a change of user afterwards is not seen by
     * this adapter.
     */
    public User myself;

    public CallOrderListAdapter(Context context, List<VoCallOrderItem> data, int moneyType, int timeType) {
        mContext = context;
        mData = data;
        this.moneyType = moneyType;
        this.timeType = timeType;
        myself = UserManager.getInstance().getCurrentUser();
    }

    @Override
    public int getCount() {
        // A null data list counts as empty.
        return (mData == null ? 0 : mData.size());
    }

    @Override
    public Object getItem(int position) {
        return (mData == null ? null : mData.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.listview_call_order_item, null);
        }

        ImageView call_order_user_portrait = ViewHolder.get(convertView, R.id.call_order_user_portrait);
        TextView call_order_user_name = ViewHolder.get(convertView, R.id.call_order_user_name);

        TextView call_order_create_time = ViewHolder.get(convertView, R.id.call_order_create_time);
        TextView call_order_sys_txt = ViewHolder.get(convertView, R.id.call_order_sys_txt);
        TextView call_order_money = ViewHolder.get(convertView, R.id.call_order_money);
        TextView call_order_all_duration = ViewHolder.get(convertView, R.id.call_order_all_duration);
        TextView call_order_pay_duration = ViewHolder.get(convertView, R.id.call_order_pay_duration);

        VoCallOrderItem model = mData.get(position);
        // If my id equals the receiver's id the row shows the caller, otherwise it shows the
        // receiver, so the row always names the other party.
        if (TextUtils.equals(myself.getUserId(), model.getToUserInfo().getUserId())) {// 我是接收方
            ImageManager.displayPortrait(model.getFromUserInfo().getHeadImg(), call_order_user_portrait);
            call_order_user_name.setText(model.getFromUserInfo().getNickName());
        } else {
            ImageManager.displayPortrait(model.getToUserInfo().getHeadImg(), call_order_user_portrait);
            call_order_user_name.setText(model.getToUserInfo().getNickName());
        }

        // Call type 1 shows the name and 0 hides it while keeping its space; any other value
        // leaves the visibility a recycled row already had.
        if (model.getCallType() == 1) {
            call_order_user_name.setVisibility(View.VISIBLE);
        } else if (model.getCallType() == 0) {
            call_order_user_name.setVisibility(View.INVISIBLE);
        }

        if(timeType == ORDER_TYPE_MEETING_PHONE){
            call_order_create_time.setText(DateUtil.longToDateString(model.getCreateTime(), DateUtil.TIME_FORMAT_CALL_3));
        }else if(timeType == ORDER_TYPE_BOOTH_PHONE){
            call_order_create_time.setText(DateUtil.longToDateString(model.getCreateTime(), DateUtil.TIME_FORMAT_CALL_MONTH));
        }else{
            call_order_create_time.setText(DateUtil.longToDateString(model.getCreateTime(), DateUtil.TIME_FORMAT_CALL_4));
        }

        // Amounts are stored in hundredths, so 1234 shows as 12.34; a moneyType outside the two
        // constants leaves both text views untouched.
        if (moneyType == MONEY_TYPE_INCOME) {
            call_order_sys_txt.setText("收益金额");
            call_order_money.setText(String.format("%.2f", (model.getToUserIncome() / 100f)));
        } else if (moneyType == MONEY_TYPE_PAY) {
            call_order_sys_txt.setText("支出金额");
            call_order_money.setText(String.format("%.2f", (model.getFromUserPay() / 100f)));
        }

        String allStr = "总时长:" + DateUtil.getTimeStrWithSecond(model.getDuration());
        SpannableString sp = new SpannableString(allStr);
        // The span ends at 4, the length of the four-character total-duration label, so only the
        // label is gray and the time keeps the default color.
        sp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_text)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        call_order_all_duration.setText(sp);

        String payStr = "付费时长:" + DateUtil.getTimeStrWithSecond(model.getPayDuration());
        SpannableString sp2 = new SpannableString(payStr);
        // Same as above with end 5, the length of the five-character pay-duration label.
        sp2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_text)), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        call_order_pay_duration.setText(sp2);

        return convertView;
    }

    public List<VoCallOrderItem> getmData() {
        return mData;
    }

    public void setmData(List<VoCallOrderItem> mData) {
        this.mData = mData;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

}
