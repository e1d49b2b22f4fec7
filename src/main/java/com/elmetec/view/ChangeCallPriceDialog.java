/*
 * Lets the user pick a per-minute call price from a wheel, sends it to the server, and on success
 * hands the chosen label to OnCallPriceListener and closes. The prices come in as cents; initPrice
 * builds a matching list of labels, and both lists go to the adapter, so one index selects a label
 * and its cents. The wheel starts on index 0, and the selection is stored only when scrolling
 * finishes. Confirm calls the server only when a listener is set; handler codes 1000 and 1001 mean
 * success and failure.
 */
package com.elmetec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.elmetec.manager.To;
import com.elmetec.net.DataService;
import com.elmetec.view.widget.adapters.AbstractWheelTextAdapter;
import com.elmetec.view.widget.views.OnWheelChangedListener;
import com.elmetec.view.widget.views.OnWheelScrollListener;
import com.elmetec.view.widget.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ChangeCallPriceDialog extends Dialog implements View.OnClickListener {
    private TextView btnCancel, btnSure;

    private OnCallPriceListener onBirthListener;

    /**
     * Kept parallel: arry_price[i] is the label for arry_price_int[i].
     */
    private ArrayList<String> arry_price = new ArrayList<>();
    private List<Integer> arry_price_int = new ArrayList<>();

    private CalendarTextAdapter mPriceapter;

    private Context context;
    private WheelView wvPrice;

    /**
     * Both defaults are replaced in onCreate by the first entry.
     */
    private String currentPrice = "5";

    private int currentPriceInt=0;
    private int maxTextSize = 24;
    private int minTextSize = 16;

    public interface OnCallPriceListener {
        void onChangePrice(String price);
    }

    public ChangeCallPriceDialog(Context context) {
        super(context);
    }

    public ChangeCallPriceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ChangeCallPriceDialog(Context context, List<Integer> list, int theme) {
        super(context, theme);
        this.context = context;
        // The list must hold at least one price, because onCreate reads index 0.
        arry_price_int = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here rather than in a constructor, so the views exist only once the
        // dialog has been created.
        setContentView(R.layout.dialog_set_call_price);

        btnCancel = (TextView) findViewById(R.id.tv_dialog_cancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnSure = (TextView) findViewById(R.id.tv_dialog_enter);
        btnSure.setText("确定");
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);

        wvPrice = (WheelView) findViewById(R.id.wheelview_call_price);
        initPrice();

        mPriceapter = new CalendarTextAdapter(context, arry_price, arry_price_int, 0, maxTextSize, minTextSize);
        wvPrice.setVisibleItems(3);
        wvPrice.setViewAdapter(mPriceapter);
        wvPrice.setCurrentItem(0);
        // Matches the wheel's index 0, so confirming without scrolling sends the first price.
        currentPriceInt=arry_price_int.get(0);
        currentPrice = arry_price.get(0);
        wvPrice.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });
        wvPrice.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Values change only when scrolling stops (onChanged is empty), so a confirm
                // during a scroll sends the previous choice.
                String currentText = (String) mPriceapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mPriceapter);
                currentPrice = currentText;
                currentPriceInt=mPriceapter.getItemInt(wheel.getCurrentItem());
            }
        });
    }

    public void initPrice() {
        if (arry_price_int != null) {
            for (Integer pricrIng : arry_price_int) {
                // Divides cents by 100d: 150 gives "1.5元/分钟" and 100 gives "1.0元/分钟".
                arry_price.add(pricrIng/100d + "元/分钟");
            }
        }
    }


    public void setOnBirthListener(OnCallPriceListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_enter:
                // With no listener set, confirm does nothing and the dialog stays open.
                if (onBirthListener != null) {
                    setCallPrice();
                }
                break;
        }
    }

    /**
     * Enlarges every item view whose text equals the selected label to 24 and shrinks the rest to
     * 16; two equal prices would both be enlarged.
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }


    /**
     * 更改当前设置的电话价格
     */
    private void setCallPrice() {
        MyJSONObject jsonObject = new MyJSONObject();
        // The server gets the integer cents, not the label.
        jsonObject.put("price", currentPriceInt);
        // 1000 and 1001 are passed in as the success and failure codes, and the handler below
        // switches on those same values.
        DataService.setCallPrice(jsonObject, context, 1000, 1001, new MHandler(context) {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000://价格修改成功
                        // The listener gets the display label such as "1.5元/分钟", not the cents.
                        onBirthListener.onChangePrice(currentPrice);
                        dismiss();
                        break;
                    case 1001://价格修改失败
                        To.show(context, R.string.toast_set_fail);
                        break;
                }
            }
        });
    }

    /**
     * The item count comes from the label list, and getItemText and getItemInt read the same index
     * from the two parallel lists.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;
        List<Integer> listInt;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, List<Integer> listInt, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_call_price, 0, currentItem, maxsize, minsize);
            this.list = list;
            this.listInt = listInt;
            // Tells the base adapter which TextView inside item_call_price shows each label.
            setItemTextResource(R.id.tempValue);
        }


        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + list.get(index);
        }

        protected int getItemInt(int index) {
            return listInt.get(index);
        }
    }

}
