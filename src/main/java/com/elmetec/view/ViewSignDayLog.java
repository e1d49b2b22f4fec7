/*
 * Compound view that inflates a row of seven day cells, each with a date label, and holds
 * references to them in two parallel arrays. Construction inflates the layout and then looks up
 * the cells. cleanViewState resets every cell to the unchecked background with white text and
 * hides every date label.
 */
package com.elmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;

/**
 * 签到日志界面
 *
 */
public class ViewSignDayLog extends LinearLayout {

    private Context mcContext;
    private View rootView;

    public ViewSignDayLog(Context context) {
        // Every constructor chains to the three-argument one, so inflation and lookup happen
        // however the view is created.
        this(context, null);
    }
    public ViewSignDayLog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ViewSignDayLog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mcContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout to this view, so inflate returns
        // this view itself and later lookups search its children.
        rootView = mInflater.inflate(R.layout.view_sign_day_log, this);
        initView();
        setView();
    }
    /**
     * 初始化界面
     */
    public void initView(){
        // Both arrays are sized 7 to match the seven day cells in the layout.
        mSquareTextViews = new SquareTextView[7];
        mTextViews = new TextView[7];

        mSquareTextViews[0] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_1);
        mSquareTextViews[1] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_2);
        mSquareTextViews[2] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_3);
        mSquareTextViews[3] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_4);
        mSquareTextViews[4] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_5);
        mSquareTextViews[5] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_6);
        mSquareTextViews[6] = (SquareTextView) rootView.findViewById(R.id.sign_day_log_7);

        mTextViews[0] = (TextView) rootView.findViewById(R.id.sign_day_log_date_1);
        mTextViews[1] = (TextView) rootView.findViewById(R.id.sign_day_log_date_2);
        mTextViews[2] = (TextView) rootView.findViewById(R.id.sign_day_log_date_3);
        mTextViews[3] = (TextView) rootView.findViewById(R.id.sign_day_log_date_4);
        mTextViews[4] = (TextView) rootView.findViewById(R.id.sign_day_log_date_5);
        mTextViews[5] = (TextView) rootView.findViewById(R.id.sign_day_log_date_6);
        mTextViews[6] = (TextView) rootView.findViewById(R.id.sign_day_log_date_7);
    }

    public void setView(){

    }

    /**
     * Index i in both arrays refers to day i + 1, the cell sign_day_log_(i+1) and its label
     * sign_day_log_date_(i+1).
     */
    private SquareTextView[] mSquareTextViews;
    private TextView[] mTextViews;

    /**
     * 清除所有日志的选择状态
     */
    public void cleanViewState() {
        // The loop uses the length of the cell array to index the label array, so both arrays must
        // keep the same length.
        for(int i = 0 ; i < mSquareTextViews.length; i++){
            mSquareTextViews[i].setBackgroundResource(R.drawable.bg_sign_log_uncheck);
            mSquareTextViews[i].setTextColor(mcContext.getResources().getColor(R.color.white));
            // INVISIBLE rather than GONE keeps each label's space, so the row does not shift when
            // the dates are hidden.
            mTextViews[i].setVisibility(View.INVISIBLE);
        }
    }
}
