package com.normetix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.utils.Log;
import com.evvozo.driftbottle.R;
import com.elmetec.view.CallPlayingOutSideView;
import com.elmetec.view.MyChronometer;

/**
 * 通话时外侧的View
 */
public class CallOutSideView extends RelativeLayout {

    private static final String THISFILE = "CallOutSideView";
    private Context mContext;
    private View rootView;
    private CallPlayingOutSideView ivOutsideBg;
    private TextView tvOutsideText;
    private MyChronometer timer;

    public CallOutSideView(Context context) {
        this(context, null);
    }

    public CallOutSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallOutSideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // With attachToRoot set to true, inflate adds the layout's children to this view and
        // returns this view itself, so rootView holds the same object as this.
        rootView = LayoutInflater.from(context).inflate(R.layout.call_outside_view, this, true);
        initView();
    }

    /**
     * Looks up children of the inflated layout, so it must run after the inflate call in the
     * constructor.
     */
    public void initView() {
        ivOutsideBg = (CallPlayingOutSideView) findViewById(R.id.outside_bg);
        tvOutsideText = (TextView) findViewById(R.id.tv_outside_text);
        timer = (MyChronometer) findViewById(R.id.tv_outside_time);
    }

    /**
     * INVISIBLE rather than GONE keeps the timer's space in the layout, so switching states does
     * not shift the text.
     */
    public void setStateCalling(String str) {
        timer.setVisibility(View.INVISIBLE);
        tvOutsideText.setVisibility(View.VISIBLE);
        tvOutsideText.setText(str);
    }

    /**
     * The base is set before start so the timer counts from the given time; index is reset for the
     * countdown runnable.
     */
    public void setStateTalking(long baseTime) {
        timer.setVisibility(View.VISIBLE);
        tvOutsideText.setVisibility(View.INVISIBLE);
        index = 0;
        timer.setBase(baseTime);
        timer.start();
    }

    /**
     * Bound to the main looper, so messages sent from any thread update the views on the UI
     * thread. For what 1001, obj must be a non-null Long or the unboxing cast throws.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    setStateCalling("拨打中");
                    break;
                case 1001:
                    setStateTalking((Long) msg.obj);
                    break;
                case 1002:
                    setStateCalling("匹配中");
                    break;
            }

        }

    };

    /**
     * Shared by setStateTalking and the runnable below.
     */
    int index = 0;

    /**
     * Each pass writes index into the text view and reposts itself one second later; starting from
     * 0 it shows 0 through 9 and stops once index reaches 10.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            if (index < 10) {
                tvOutsideText.setText(index + "");
                index++;
                handler.postDelayed(run, 1000);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("call", "ondraw");
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void playIcon() {
        // Guards against the layout lacking this child.
        if (ivOutsideBg != null)
            ivOutsideBg.play();
    }

    public void stopIcon() {
        if (ivOutsideBg != null)
            ivOutsideBg.stop();
    }

}
