/*
 * Static helpers that fill in an activity's action bar and colour its background. addView shows
 * only the title-bar parts whose arguments are given, and by default wires the left text and left
 * image to finish the activity. A fixed set of activities, matched by simple class name, is left
 * without that finish listener. The shorter addView overloads all delegate to the seven-argument
 * form with null or -1 for the parts they omit. setBackgroundColor backs the transparent and red
 * presets.
 */
package com.elmetec.manager;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvozo.driftbottle.AppealActivity;
import com.evvozo.driftbottle.BottleDetailActivity;
import com.evvozo.driftbottle.CreateSecretActivity;
import com.evvozo.driftbottle.EditChatBottleActivity;
import com.evvozo.driftbottle.EditQuesitonBottleActivity;
import com.evvozo.driftbottle.EditRedEnvelopeBottleActivity;
import com.evvozo.driftbottle.EditSignBottleActivity;
import com.evvozo.driftbottle.Game_Cq_Activity;
import com.evvozo.driftbottle.QuestionBottleActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.SeeMoneyImgActivity;
import com.evvozo.driftbottle.SendPacketActivity;
import com.evvozo.driftbottle.WebFrameWithCacheActivity;

/**
 * Stateless; every method is static and works on the views of the activity passed in.
 */
public class TitleManager {

    /**
     * 标题栏添加控件
     * @param activity
     * @param leftTextRes
     * @param leftIvRes
     * @param middleTextRes
     * @param rightTextRes
     */
    public static void addView(final Activity activity, final int[] ids,Object leftTextRes, int leftIvRes, Object middleTextRes, Object rightTextRes, int rightIvRes) {

        // left_text
        if (leftTextRes != null) {
            // The activity's layout must contain the action bar ids; parts that are not asked for
            // keep the visibility the layout gives them.
            TextView mLeftTv = (TextView) activity.findViewById(R.id.action_bar_left_text);
            mLeftTv.setVisibility(View.VISIBLE);
            UIManager.setText(mLeftTv, leftTextRes);
            // For these activities the left text gets no listener here, so a tap on it is left to
            // the activity's own code.
            if (TextUtils.equals(activity.getClass().getSimpleName(), EditChatBottleActivity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), EditRedEnvelopeBottleActivity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), Game_Cq_Activity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), SendPacketActivity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), EditQuesitonBottleActivity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), EditSignBottleActivity.class.getSimpleName())
                    || TextUtils.equals(activity.getClass().getSimpleName(), AppealActivity.class.getSimpleName())
                    ) {
            } else {
                mLeftTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

        }
        // left_iv
        if (leftIvRes > 0) {
            ImageButton mLeftIv = (ImageButton) activity.findViewById(R.id.action_bar_left_iv);
            mLeftIv.setVisibility(View.VISIBLE);
            mLeftIv.setImageResource(leftIvRes);
            // Same rule as the left text, with its own list: these activities get no finish
            // listener on the left image.
            if (TextUtils.equals(BottleDetailActivity.class.getSimpleName(), activity.getClass().getSimpleName() )) {
            } else if (TextUtils.equals(SeeMoneyImgActivity.class.getSimpleName(),activity.getClass().getSimpleName())){

            } else if (TextUtils.equals(QuestionBottleActivity.class.getSimpleName(),activity.getClass().getSimpleName())){

            } else if (TextUtils.equals(CreateSecretActivity.class.getSimpleName(),activity.getClass().getSimpleName())){

            }else if (TextUtils.equals(WebFrameWithCacheActivity.class.getSimpleName(),activity.getClass().getSimpleName())){

            } else {
                mLeftIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }

        }
        // middle
        if (middleTextRes != null) {
            TextView mMiddleTv = (TextView) activity.findViewById(R.id.action_bar_middle_text);
            mMiddleTv.setVisibility(View.VISIBLE);
            UIManager.setText(mMiddleTv, middleTextRes);

        }

        // right
        if (rightTextRes != null) {
            TextView mRightText = (TextView) activity.findViewById(R.id.action_bar_right_text);
            mRightText.setVisibility(View.VISIBLE);
            UIManager.setText(mRightText, rightTextRes);
        }

        // right_iv
        if (rightIvRes > 0) {
            ImageButton mRightIv = (ImageButton) activity.findViewById(R.id.action_bar_right_iv);
            mRightIv.setVisibility(View.VISIBLE);
            mRightIv.setImageResource(rightIvRes);
        }
        if (ids != null) {
            for (int id : ids) {
            }
        }

    }

    /**
     * Passes -1 for the right image, so none is shown.
     */
    public static void addView(Activity activity, int leftIvRes, Object middleTextRes, Object rightTextRes) {
        addView(activity, null, null, leftIvRes, middleTextRes, rightTextRes, -1);
    }

    public static void addView(Activity activity, int leftIvRes, Object middleTextRes, Object rightTextRes, int rightIvRes) {
        addView(activity, null, null, leftIvRes, middleTextRes, rightTextRes, rightIvRes);
    }

    public static void addView(Activity activity, int leftIvRes, Object middleTextRes) {
        addView(activity, null, null, leftIvRes, middleTextRes, null, -1);
    }


    /**
     * Most common form: back arrow on the left that finishes the activity unless it is excluded
     * above, a title in the middle, and nothing on the right.
     */
    public static void addView(Activity activity, Object middleTextRes) {
        addView(activity, null, null, R.drawable.action_bar_back, middleTextRes, null, -1);
    }

    /**
     * 设置背景色
     *
     * @param activity
     * @param color
     */
    public static void setBackgroundColor(Activity activity, int color) {
        if (activity != null) {
            // Looks up the bar by the support design library's action_bar id; if the layout has no
            // such view, nothing changes.
            View mSecondContainer = activity.findViewById(android.support.design.R.id.action_bar);
            if (mSecondContainer != null) {
                // 0 is fully transparent and is applied as is. Any other colour is rebuilt from
                // red, green and blue, which forces full opacity: 0x80FF0000 becomes 0xFFFF0000,
                // and 0x80000000 becomes opaque black.
                if (color == 0) {
                    mSecondContainer.setBackgroundColor(color);
                } else {
                    mSecondContainer.setBackgroundColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
                }
            }
        }
    }

    /**
     * 设置背景颜色透明
     */
    public static void setBackgroundTransparent(Activity activity) {
        setBackgroundColor(activity, 0);

    }

    /**
     * 设置背景红色
     */
    public static void setBackgroundRed(Activity activity) {
        // The activity must not be null here, because getResources runs before
        // setBackgroundColor's null check.
        setBackgroundColor(activity, activity.getResources().getColor(R.color.action_bar_bg_red_packet));
    }

}
