/*
 * Runs the drift-bottle sea scene. It builds the island, the two wave layers and a bottle layer at
 * runtime, places normal bottles on the beach and on the sea, and refills them on a cycle whose
 * length and per-cycle quota come from the server. Network replies, bottle counts and countdown
 * ticks all arrive as messages to the one Handler built in initHandler and are applied in its
 * handleMessage. Per-user preference keys (bottles shown, bottles picked this cycle, cycle expiry)
 * carry the schedule across sessions, and a Timer drives the on-screen countdown to the next
 * batch. initDatas creates the handler before the queries and the posted scene setup that send to
 * it.
 */
package com.evvozo.driftbottle.fragment2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.BottleInfoModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkinManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.MeetingCallBottleView;
import com.elmetec.view.MeetingCallFirstDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Touching a normal bottle removes it, requests a bottle from the server and may schedule a
 * refill. The server reply (1007) opens a screen chosen by the bottle type. A broadcast on ACTION
 * updates the account-state banner.
 */
public class MainFragment extends BaseFragment2
{

    public TextView mActionBarRightText;

    public TextView main_f1_user_state_bt;

    public TextView main_f1_user_state_content;

    public TextView main_f1_user_state_content0;

    private View main_f1_user_state_root;

    /**
     * The receiver is registered with this action string in initEvents, so senders must use the
     * fully qualified class name as the intent action.
     */
    public static final String ACTION = MainFragment.class.getName();

    /**
     * Tick length of the countdown timer in milliseconds. The same amount is subtracted from
     * delayedTime on each tick.
     */
    private static final int COUNTDOWN_SHOW_PERIOD = 1000;

    /** 最多展示的普通瓶子数量 */
    private static final int BOTTLE_SHOW_MAX_NUMBER = 5;

    /**
     * Decoded once in initViews. It is the image for every normal sea bottle and the width
     * reference for all random x ranges, including beach bottles that use other images.
     */
    private Bitmap bitmapBottleH; // 海面上普通瓶子的图片

    /**
     * Holds only normal bottles, on both beach and sea. Its size is what dealBottle compares with
     * the maximum and what gets saved as LAST_SHOW_BOTTLE_NUMBER. Special and meeting-call bottles
     * are not added here.
     */
    public ArrayList<ImageView> bottles = new ArrayList<ImageView>();
    RelativeLayout mBottleContainer2;

    /**
     * Re-entry guard for MyOnClickListener. It is cleared on entry and set back on every exit path
     * after that point, so a second tap during handling is ignored.
     */
    private boolean bottleCanClick = true;

    private Handler handler;

    private RelativeLayout mRoot;

    private View mCountdown;

    private TextView mCountdownTime;

    private View mSeawaterBg, mBeachBg;

    private ImageView mSkyIv;

    private ImageView mLandView;

    private ImageView mThemeColorSeaWaveIv; // 动态

    private ImageView mWhiteSeaWaveIv; // 动态

    private int widthPixels;

    private int heightPixels;

    /**
     * The single activity or red-packet bottle currently on screen. While it is non-null, a new
     * 1006 reply only replaces its tag instead of adding another view. Picking it resets this
     * field to null.
     */
    private View viewSpecialBottle;

    /**
     * Wall-clock time of the last accepted refresh. fershBottle rejects calls within 30000 ms of
     * it.
     */
    private long lastFreshBottle;

    /** 生成瓶子的周期（毫秒） */
    private int BUILD_BOTTLE_CYCLE = 120 * 1000;

    /** 一个周期默认出现20只 */
    private int BOTTLE_DEAL_NUMBER = 20;

    /**
     * On the first batch at most this many normal bottles go to the beach, and the rest of the
     * batch goes to sea.
     */
    private static final int BEACH_MAX_BOTTLE_NUMBER = 2; // 沙滩上最多展示默认2只

    private static final int CREATE_BOTTLE_TYPE_AT_BEACH = 2; // 状态 生成的瓶子 在沙滩上

    private static final int CREATE_BOTTLE_TYPE_AT_SEA = 1; // 状态 生成的瓶子 在海上

    private static final int BOTTLE_TYPE_ACTIVITY = 3; // 活动漂流瓶

    private static final int BOTTLE_TYPE_RED = 2; // 红漂流瓶

    private static final int BOTTLE_TYPE_NOR = 1; // 普通漂流瓶

    /**
     * Subset of bottles on the beach. createBottle reads its first entry to place a second beach
     * bottle on the opposite half.
     */
    private ArrayList<ImageView> beachBottles = new ArrayList<ImageView>(); // 放在海滩上的瓶子集合

    /**
     * Subset of bottles on the sea. Both subsets are kept in step with bottles when a bottle is
     * picked or the scene is refreshed.
     */
    private ArrayList<ImageView> seaBottles = new ArrayList<ImageView>(); // 放在海上的瓶子集合

    private Resources rs;

    private String tag = MainFragment.class.getSimpleName();

    /** 延时生成时间，默认不生成 */
    private long delayedTime = -1;

    /** 定时器执行倒计时任务 */
    private Timer timerCountdown;

    /**
     * Timer and task are created together in startCountdownTask and cleared together in
     * stopCountdownTask. The task runs on the Timer's own thread and counts delayedTime down.
     */
    private TimerTask timerTaskCountdown;

    /** 粒子第一次展示 */
    private boolean isInitBottle = true;

    /** 界面未启动时暂存的待生成瓶子数，不为-1时在onResume中再次处理 */
    private int needBottleNum = -1;

    /**
     * Sea bottles take 30 s to drift down and grow from 40% to full size, while rocking ±10
     * degrees in a 3 s back-and-forth loop.
     */
    private static final int DURATION_SCALE_AND_TRANSITION = 30000;

    private static final float SCALE_END = 1F;

    private static final float SCALE_START = 0.4F;

    private static final int DURATION_ROTATION = 3000;

    private static final int ROTATION = 10;

    private MyOnClickListener moc = new MyOnClickListener();

    private Typeface typeface;

    private boolean isOldUser;

    private static final int BOTTLE_TYPE_MEETING_CALL = 4; // 电话瓶

    /**
     * 接受广播的分支标识
     */
    public static final int BROADCAST_BRANCH_CANCEL_APPEAL = 1; // 封号

    public static final int BROADCAST_BRANCH_SUBMIT_APPEAL = 2; // 提交申诉

    public static final int BROADCAST_BRANCH_CHECK_USER_STATE = 3; // 扔完后检查用户状态

    /**
     * Dispatches on the int extra "broadcast_extra_branch". A missing or unknown value falls back
     * to -1 and matches no case.
     */
    private BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    private class MyBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Branches 1 and 2 only change the banner text and hide its button. Branch 3
            // re-evaluates the cached user state, passing along the "subType" extra.
            switch (intent.getIntExtra("broadcast_extra_branch", -1))
            {
            case BROADCAST_BRANCH_CANCEL_APPEAL:
                main_f1_user_state_root.setVisibility(View.VISIBLE);
                main_f1_user_state_bt.setVisibility(View.GONE);
                main_f1_user_state_content.setText(R.string.user_state_warn_freeze);
                break;
            case BROADCAST_BRANCH_SUBMIT_APPEAL:
                main_f1_user_state_root.setVisibility(View.VISIBLE);
                main_f1_user_state_bt.setVisibility(View.GONE);
                main_f1_user_state_content.setText(R.string.user_state_warn_appealing);
                break;
            case BROADCAST_BRANCH_CHECK_USER_STATE:
                checkUserState(intent.getIntExtra("subType", -1));
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, so the fragment machinery attaches the returned root
        // itself.
        return inflater.inflate(R.layout.main_f1, container, false);
    }

    @Override
    public void initViews()
    {
        // Resources are cached here because initLandView, createBottle and initFilterGender read
        // them later.
        rs = getResources();
        mRoot = (RelativeLayout) fa.findViewById(R.id.main_f1_root);
        mCountdown = fa.findViewById(R.id.f1_countdown_container);
        mCountdownTime = (TextView) fa.findViewById(R.id.f1_countdown_time);
        mSeawaterBg = fa.findViewById(R.id.bg_sea_water);
        mBeachBg = fa.findViewById(R.id.bg_sea_beach);
        mSkyIv = (ImageView) fa.findViewById(R.id.sky_iv);
        // A bitmap is used instead of a drawable because its pixel width is needed to compute
        // bottle positions.
        bitmapBottleH = BitmapFactory.decodeResource(rs, R.drawable.bottle_h);
        mActionBarRightText = (TextView) fa.findViewById(R.id.main_action_bar_right_text);
        main_f1_user_state_root = fa.findViewById(R.id.main_f1_user_state_root);
        main_f1_user_state_content = (TextView) fa.findViewById(R.id.main_f1_user_state_content);
        main_f1_user_state_bt = (TextView) fa.findViewById(R.id.main_f1_user_state_bt);
        main_f1_user_state_content0 = (TextView) fa.findViewById(R.id.main_f1_user_state_content0);
        super.initViews();
    }

    @Override
    public void initDatas()
    {
        // Skips all setup when the fragment is no longer attached, since every step below needs a
        // live context and views.
        if (isAdded())
        {
            initFilterGender();
            // Must come before initThemeView, queryBottleRule and initSpecialBottle, which all
            // pass handler to code that sends messages back to it.
            initHandler();
            initThemeView();
            initSecreenInfo();
            queryBottleRule();
            initSpecialBottle();
            super.initDatas();
        }
    }

    @Override
    public void initEvents()
    {
        // Matched by the unregister in onDestroy.
        BroadcastUtil.register(fa, myBroadcastReceiver, new IntentFilter(ACTION));
        super.initEvents();
    }

    private void initFilterGender()
    {
        // Shows a plain filter label for guests and non-VIP users. A VIP gets the saved filter
        // choice appended in parentheses. For example, a stored 1001 gives the action_bar_filter
        // text followed by "(" plus the dialog_action_sheet_girl text plus ")".
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null)
            if (!UserManager.getInstance().isVip())
            {
                mActionBarRightText.setText(R.string.action_bar_filter);
            } else
            {
                // Preference key is per user id. A value of 0 or less means no filter has been
                // chosen.
                int type = PreferencesManager.getInt(fa, "CURR_USER_FILTER_GENDER" + mySelf.getUserId());
                if (type <= 0)
                    mActionBarRightText.setText(R.string.action_bar_filter);
                else
                {
                    int resText = getFilterTypeResText(type);
                    mActionBarRightText.setText(rs.getString(R.string.action_bar_filter) + "(" + rs.getString(resText) + ")");
                }
            }
        else
            mActionBarRightText.setText(R.string.action_bar_filter);
    }

    public int getFilterTypeResText(int type)
    {
        // Maps 1000, 1001 and 1002 to the all, girl and boy strings. Any other value also yields
        // the all string.
        int resText = R.string.dialog_action_sheet_all;
        switch (type)
        {
        case 1000:
            resText = R.string.dialog_action_sheet_all;
            break;
        case 1001:
            resText = R.string.dialog_action_sheet_girl;
            break;
        case 1002:
            resText = R.string.dialog_action_sheet_boy;
            break;
        }
        return resText;
    }

    /**
     * 检查用户当前状态是否是封号、申诉中、申诉失败
     * 
     * @param subType
     *            扔瓶子返回的用户状态信息
     */
    private void checkUserState(int subType)
    {
        // Banner handling for states 3, 4, 5 and 6 per the inline comments. Any other state hides
        // the banner. Nothing happens when no user is cached.
        User mySelf = UserManager.getInstance().getCurrentUser();
        LogUtil.e(tag, " =====" + mySelf);
        if (mySelf != null)
        {
            LogUtil.e(tag, "我的状态呢。。。" + mySelf.getState());
            int state = mySelf.getState();

            // Checked before the state test, so the appeal-success message appears whatever state
            // follows.
            if (subType == 1013)
                To.show(fa, R.string.toast_appeal_success);
            // 封号、申诉中、申诉失败
            if (state == 5 || state == 3 || 6 == state || state == 4)
            {
                // For the four blocked states, other activities are finished and a branch-1
                // broadcast is sent before the banner is shown here.
                MyApplication.getApp().finishNotMainActivity();
                BroadcastUtil.bToMain(fa, 1);
                // 显示提示框并跳转申诉页
                main_f1_user_state_root.setVisibility(View.VISIBLE);
                // Only state 3 shows the button, which leads to the appeal screen. The other
                // states hide it, leaving the banner as text only.
                if (state == 3)
                {
                    // 封号被警示
                    main_f1_user_state_bt.setVisibility(View.VISIBLE);
                    main_f1_user_state_content.setText(R.string.user_state_warn_before_appeal);
                    main_f1_user_state_bt.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            SkipManager.goAppeal(fa);
                        }
                    });
                    main_f1_user_state_content0.setVisibility(View.GONE);
                } else if (state == 5)
                {
                    main_f1_user_state_content0.setVisibility(View.GONE);
                    // 封号
                    main_f1_user_state_content.setText(R.string.user_state_warn_freeze);
                    main_f1_user_state_bt.setVisibility(View.GONE);
                } else if (6 == state)
                {
                    // 申诉失败
                    showToast(R.string.toast_sorry_appleal_fail);
                    // The extra text line is visible only after a failed appeal. Every other
                    // branch hides it.
                    main_f1_user_state_content0.setVisibility(View.VISIBLE);
                    main_f1_user_state_content.setText(R.string.user_state_warn_appeal_fail);
                    main_f1_user_state_bt.setVisibility(View.GONE);
                } else if (state == 4)
                {
                    // 申诉中
                    main_f1_user_state_content0.setVisibility(View.GONE);
                    main_f1_user_state_content.setText(R.string.user_state_warn_appealing);
                    main_f1_user_state_bt.setVisibility(View.GONE);
                }
            } else
            {
                // Hides the extra line together with the root so a later blocked state starts from
                // a known layout.
                main_f1_user_state_content0.setVisibility(View.GONE);
                main_f1_user_state_root.setVisibility(View.GONE);
                LogUtil.e(tag, "一切正常");
            }
        }
    }

    private void initHandler()
    {
        // Message codes: 1000 carries an Integer count of bottles to show, 1002 an animation
        // resource for the countdown panel, 1003 the countdown text, 1004 the bottle-rule string,
        // 1006 the special-bottle query result, 1007 a picked BottleInfo.
        handler = new MHandler(fa)
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Messages that arrive after the fragment is detached are dropped. This covers
                // delayed refills and timer ticks.
                if (isAdded())
                {
                    super.handleMessage(msg);
                    switch (msg.what)
                    {
                    case 1000:

                        Object obj = msg.obj;

                        if (obj != null)
                        {
                            Integer number = (Integer) obj;
                            // When the host activity is not started, the count is parked in
                            // needBottleNum and onResume applies it later. A second parked count
                            // overwrites the first.
                            if (!((MainActivity) fa).isStart)
                                needBottleNum = number;
                            else
                                dealBottle(number);
                        }
                        break;
                    case 1003:
                        String str = (String) msg.obj;

                        // The digital font is loaded lazily on the first tick. If loading throws,
                        // typeface stays null, the default font remains, and the next tick tries
                        // again.
                        if (typeface == null)
                        {
                            try
                            {
                                typeface = Typeface.createFromAsset(fa.getAssets(), "fonts/digital_dream.ttf");
                            } catch (Exception e)
                            {
                            }
                            if (typeface != null)
                                mCountdownTime.setTypeface(typeface);
                        }
                        mCountdownTime.setText(str);
                        break;
                    case 1002:
                        countdownAni((Integer) msg.obj);
                        break;

                    case 1004:
                        String dataValue = (String) msg.obj;
                        if (!TextUtils.isEmpty(dataValue))
                        {
                            // Expects "count_cycle". For example, "20_120000" sets 20 bottles per
                            // cycle and a 120000 ms cycle. A part that is not an integer leaves
                            // its current value unchanged.
                            String[] bottleRule = dataValue.split("_");
                            if (bottleRule != null && bottleRule.length == 2)
                            {
                                String bottleRule0 = bottleRule[0];
                                String bottleRule1 = bottleRule[1];

                                if (TextManager.isIntStr(bottleRule0))
                                {
                                    BOTTLE_DEAL_NUMBER = Integer.parseInt(bottleRule0);
                                    LogUtil.i(tag, "BOTTLE_DEAL_NUMBER===" + BOTTLE_DEAL_NUMBER);
                                }
                                if (TextManager.isIntStr(bottleRule1))
                                {
                                    BUILD_BOTTLE_CYCLE = Integer.parseInt(bottleRule1);
                                    LogUtil.i(tag, "BUILD_BOTTLE_CYCLE===" + BUILD_BOTTLE_CYCLE);
                                }
                            }
                        }
                        break;
                    case 1006:
                        HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                        BottleInfoModel bottleInfoModel = (BottleInfoModel) resultMap.get("bottleInfo");

                        // Returns from handleMessage entirely, so no special bottle is added when
                        // the code is 8004 or no model came back.
                        if (((Integer) resultMap.get("code")) == 8004 || bottleInfoModel == null)
                            return;
                        // 有特殊瓶子
                        String type = bottleInfoModel.getBottleInfo().bottleType;
                        // Types "4013" and "4012" create a sea bottle with the activity or red
                        // image. Any other type creates no view. The model is stored as the view
                        // tag, and the click listener uses that tag to tell special bottles from
                        // normal ones.
                        if (viewSpecialBottle == null)
                        {
                            if (TextUtils.equals(type, "4013"))
                            {
                                // 活动瓶
                                viewSpecialBottle = createBottle(CREATE_BOTTLE_TYPE_AT_SEA, BOTTLE_TYPE_ACTIVITY);

                            } else if (TextUtils.equals(type, "4012"))
                            {
                                // 红包瓶
                                viewSpecialBottle = createBottle(CREATE_BOTTLE_TYPE_AT_SEA, BOTTLE_TYPE_RED);
                            }
                            if (viewSpecialBottle != null)
                                viewSpecialBottle.setTag(bottleInfoModel);
                        } else
                        {
                            viewSpecialBottle.setTag(bottleInfoModel);
                        }

                        break;
                    case 1007:
                        // Reply to the request made by getNorBottle, which passes 1007 as the
                        // reply code.
                        BottleInfo bottleModel = (BottleInfo) msg.obj;
                        if (bottleModel != null)
                            packUpBottle(bottleModel);
                        break;
                    }
                }
            }
        };

    }

    public void onClick(View v)
    {
        // Left action-bar text asks the activity to refresh bottles. Right text opens the filter,
        // but only when the user-info/state check passes.
        switch (v.getId())
        {
        case R.id.main_action_bar_left_text:
            // 刷新
            MainActivity mainActivity = (MainActivity) fa;
            if (mainActivity != null)
                mainActivity.freshBottle();
            break;
        case R.id.main_action_bar_right_text:
            // 过滤
            if (!UserManager.getInstance().userInfoOrUserStateError(fa))
            {
                User mySelf = UserManager.getInstance().getCurrentUser();
                mainActivity = (MainActivity) fa;
                if (mainActivity != null)
                    mainActivity.filter(mySelf);

            }

            break;
        }
    }

    private void initThemeView()
    {

        // 大海背景
        mSkyIv.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (isAdded())
                {
                    // Runs inside a post so the sky and sea views have been laid out and their
                    // getWidth/getHeight values used below are non-zero. Order matters: the
                    // container is placed below the land view, theme drawables go onto the wave
                    // views, and counts need the container to exist.
                    initLandView();
                    initSeawaterAndSeawave();
                    initBottleContainer();
                    checkDealBottleNumber();
                    initTheme();
                    addMeetingCallBottle(0);
                }

            }

        });
    }

    /**
     * 创建瓶子容器
     */
    private void initBottleContainer()
    {
        RelativeLayout.LayoutParams pars2;
        // Created in code and placed below the land view via its id. All bottles are added here,
        // so removeAllViews in fershBottle clears them without touching the scenery.
        mBottleContainer2 = new RelativeLayout(fa);
        pars2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pars2.addRule(RelativeLayout.BELOW, mLandView.getId());

        mBottleContainer2.setLayoutParams(pars2);
        mRoot.addView(mBottleContainer2);

    }

    private void initSeawaterAndSeawave()
    {
        // Old waves are removed first so repeated setup does not stack extra layers.
        mRoot.removeView(mWhiteSeaWaveIv);
        mRoot.removeView(mThemeColorSeaWaveIv);
        mWhiteSeaWaveIv = getImageView(R.drawable.default_theme_white_seawave);
        mThemeColorSeaWaveIv = getImageView(R.drawable.default_theme_color_seawave);

        AnimationManager.setmWhiteSeaWaveIv(mWhiteSeaWaveIv);
        AnimationManager.setmWhiteSeaWaveIv2(mThemeColorSeaWaveIv);
    }

    private ImageView getImageView(int draRes)
    {

        // The view is scaled to screen width, keeping the bitmap's aspect ratio. For example, a
        // 720×100 bitmap on a 1080 px screen is 1080×150.
        int screenW = UIManager.getDisplayMetrics(fa).widthPixels;
        ImageView iv = new ImageView(fa);
        Bitmap bitmapSeawave = BitmapFactory.decodeResource(getResources(), draRes);
        iv.setImageBitmap(bitmapSeawave);
        RelativeLayout.LayoutParams pars3 = new RelativeLayout.LayoutParams(screenW, bitmapSeawave.getHeight() * screenW
                / bitmapSeawave.getWidth());
        iv.setLayoutParams(pars3);
        mRoot.addView(iv);
        int topMargin;
        if (draRes == R.drawable.default_theme_white_seawave)
        {
            // Both waves sit at the sea-plus-sky bottom. The white wave is lifted by only 3.1/5 of
            // its bitmap height, so it overlaps lower than the colored wave, which is lifted by
            // its full bitmap height.
            topMargin = (int) (mSeawaterBg.getHeight() + mSkyIv.getHeight() - bitmapSeawave.getHeight() * 3.1 / 5);
        } else
        {
            topMargin = mSeawaterBg.getHeight() + mSkyIv.getHeight() - bitmapSeawave.getHeight();
        }
        pars3.topMargin = topMargin;
        return iv;
    }

    /**
     * 添加岛屿
     */
    private void initLandView()
    {
        mRoot.removeView(mLandView);
        mLandView = new ImageView(fa);
        // The id 1 is what initBottleContainer's BELOW rule refers to.
        mLandView.setId(1);
        Bitmap bitmapLand = BitmapFactory.decodeResource(getResources(), R.drawable.default_theme_land);
        mLandView.setImageBitmap(bitmapLand);
        mRoot.addView(mLandView);
        int outWidth = bitmapLand.getWidth();
        int outHeight = bitmapLand.getHeight();
        RelativeLayout.LayoutParams pa2 = (RelativeLayout.LayoutParams) mLandView.getLayoutParams();
        int skyW = mSkyIv.getWidth();
        int skyH = mSkyIv.getHeight();
        // A positive skin value is used directly as a RelativeLayout rule verb. Otherwise the
        // island is centered horizontally on the sky.
        int getLandLoc = SkinManager.getInt(3000, fa);
        if (getLandLoc > 0)
        {
            pa2.addRule(getLandLoc);
        } else
        {
            pa2.leftMargin = skyW / 2 - outWidth / 2;
        }
        // The island's vertical center sits on the bottom edge of the sky image.
        pa2.topMargin = skyH - outHeight / 2;
    }

    /**
     * 依照配色来更新View的选项
     */
    public void initTheme()
    {
        // Each skin value replaces the default only when present. The wave views must already
        // exist, which initThemeView's order ensures.
        Drawable getSky = SkinManager.getDrawable(12, fa);
        if (getSky != null)
            mSkyIv.setImageDrawable(getSky);

        int color = SkinManager.getColor(2000, fa);
        // A color of -1 means the skin supplies none.
        if (color != -1)
            mSeawaterBg.setBackgroundColor(color);

        Drawable getSeawater = SkinManager.getDrawable(14, fa);
        if (getSeawater != null)
            mThemeColorSeaWaveIv.setImageDrawable(getSeawater);

        Drawable getSeawave = SkinManager.getDrawable(15, fa);
        if (getSeawave != null)
            mWhiteSeaWaveIv.setImageDrawable(getSeawave);

    }

    private void initSecreenInfo()
    {
        // Cached screen size. widthPixels splits the beach into halves, and heightPixels is passed
        // to the sea-bottle animation.
        DisplayMetrics dm = UIManager.getDisplayMetrics(fa);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
    }

    public void initSpecialBottle()
    {
        // Only logged-in users query for an activity or red-packet bottle. The reply comes back as
        // message 1006.
        String mySelfId = UserManager.getInstance(fa).getCurrentUserId();
        if (!TextUtils.isEmpty(mySelfId))
        {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", mySelfId);
            DataService.queryActiveBottle(param, fa, handler);
        }

    }

    @Override
    public void onResume()
    {
        LogUtil.i(tag, "==========onResume");
        // Applies a count parked by the 1000 handler while the activity was not started.
        // dealBottle resets needBottleNum to -1 only when it actually adds bottles.
        if (needBottleNum != -1)
        {
            LogUtil.i(tag, "onResume===" + needBottleNum);
            dealBottle(needBottleNum);
        }
        super.onResume();
    }

    private void queryBottleRule()
    {
        // Asks the server for the "bottleNum" data item, sending the VIP flag. The reply comes
        // back as message 1004 and overrides the quota and cycle.
        User mySelf = UserManager.getInstance(fa).getCurrentUser();
        if (mySelf != null)
        {
            // 查询粒子数周期
            MyJSONObject param = new MyJSONObject();
            param.put("isVIP", mySelf.getIsVIP());
            param.put("dataName", "bottleNum");
            DataService.queryData(param, fa, handler);
        }
    }

    public void countdownAni(int aniRes)
    {
        // The panel is visible only for the drop-enter animation. Any other resource hides it, and
        // that exit animation still runs on the view.
        mCountdown.setVisibility(aniRes == R.anim.dialog_drop_enter ? View.VISIBLE : View.GONE);
        Animation ani = AnimationUtils.loadAnimation(fa, aniRes);
        mCountdown.startAnimation(ani);
    }

    /**
     * 检查需要展示的瓶子数量
     */
    private void checkDealBottleNumber()
    {
        // Guests always get the full BOTTLE_SHOW_MAX_NUMBER. A first-time user also gets the full
        // set and is flagged old. A returning user gets the saved count, or, if none was left, the
        // cycle schedule in sendDelayedMsg.
        User mySelf = UserManager.getInstance(fa).getCurrentUser();
        LogUtil.d(tag, "检查瓶子数量===start====mySelf===" + mySelf);
        if (mySelf == null)
        {
            // 游客
            MHandler.sendSuccessMsg(1000, BOTTLE_SHOW_MAX_NUMBER, handler);
        } else
        {
            // IS_OLD_USER, LAST_SHOW_BOTTLE_NUMBER, CURR_PICK_UP_NUMBER and BOTTLE_EXPRIE_TIME are
            // all suffixed with the user id, so each account keeps its own schedule.
            String userId = mySelf.getUserId();
            // 依据id来识别新老用户
            isOldUser = PreferencesManager.getBoolean(fa, "IS_OLD_USER" + userId);

            LogUtil.e(tag, "检查瓶子数量==isOldUser====" + isOldUser);
            int needDealNumber = 0;
            if (isOldUser)
            {
                int oldBottleNumber = PreferencesManager.getInt(fa, "LAST_SHOW_BOTTLE_NUMBER" + userId);
                LogUtil.e(tag, "检查瓶子数量==oldBottleNumber====" + oldBottleNumber);
                if (oldBottleNumber <= 0)
                {
                    // 上次没有剩余瓶子，按过期时间延时生成
                    sendDelayedMsg();
                } else
                {
                    // Restores the bottles left on screen last session. For example, a saved 3
                    // shows 3 bottles right away.
                    needDealNumber = oldBottleNumber;
                }
            } else
            {
                // 新用户
                needDealNumber = BOTTLE_SHOW_MAX_NUMBER;
                PreferencesManager.setBoolean(fa, "IS_OLD_USER" + userId, true);
            }

            if (needDealNumber > 0)
            {
                // The count is saved before the message is sent, so it survives even if the
                // fragment goes away before the batch is drawn.
                PreferencesManager.setInt(fa, "LAST_SHOW_BOTTLE_NUMBER" + userId, needDealNumber);
                MHandler.sendSuccessMsg(1000, needDealNumber, handler);
            }
        }
    }

    /**
     * 为0的话表明可以立即展示，否则倒计时等待
     */
    private void sendDelayedMsg()
    {
        // Works out when the next full batch may appear from a stored expiry time measured against
        // server time, then schedules a 1000 message with BOTTLE_SHOW_MAX_NUMBER after that delay.
        long currServerTime = TextManager.getServerTime(fa);
        User mySelf = UserManager.getInstance(fa).getCurrentUser();

        // Stays -1 for guests, so nothing is scheduled for them.
        delayedTime = -1;

        if (mySelf != null)
        {
            // 检查上次记录时间
            String userId = mySelf.getUserId();
            long exprieTime = PreferencesManager.getLong(fa, "BOTTLE_EXPRIE_TIME" + userId);
            LogUtil.e(tag, "userId===" + userId + "==currServerTime==" + currServerTime + "过期时间====" + exprieTime);

            // No stored expiry starts a new cycle. For example, server time T with a 120000 ms
            // cycle stores T+120000 and waits 120000 ms.
            if (exprieTime == 0)
            {
                // 没有记录，一个周期后生成
                delayedTime = BUILD_BOTTLE_CYCLE;
                long cycleTime = currServerTime + BUILD_BOTTLE_CYCLE;
                // 记录过期时间
                LogUtil.e(tag, "一个周期后开始生成瓶子==记录下过期时间=" + cycleTime);
                PreferencesManager.setLong(fa, "BOTTLE_EXPRIE_TIME" + userId, cycleTime);
            } else
            {
                // 已有上次时间
                long timeDi = exprieTime - currServerTime;
                LogUtil.e(tag, "当前时间和过期时间差====" + timeDi);
                // Example: expiry T+120000 checked at T+90000 gives timeDi 30000, so the batch is
                // sent in 30000 ms and the countdown starts. A zero or negative gap sends it right
                // away.
                if (timeDi > 0)
                {
                    // 未过期，在timeDi毫秒后生成瓶子
                    delayedTime = timeDi;
                    LogUtil.e(tag, "还没有过期呢 ===" + timeDi + "毫秒以后开始生成瓶子");
                } else
                {
                    // 已过期，直接生成
                    LogUtil.e(tag, "直接生成瓶子吧");
                    delayedTime = 0;
                }
            }
        }
        // The countdown is shown only for a positive wait. An expired cycle sends the batch with
        // zero delay and no timer.
        if (delayedTime >= 0)
        {
            MHandler.sendDelayedMsg(1000, BOTTLE_SHOW_MAX_NUMBER, handler, delayedTime);

            // delayedTime is now owned by the timer task, which counts it down on its own thread.
            if (delayedTime > 0)
                startCountdownTask();
        }
    }

    /**
     * 开始倒计时
     **/
    private void startCountdownTask()
    {
        // 需保证只有一个倒计时任务存在
        stopCountdownTask();

        // Slides the countdown panel in before the first tick arrives.
        MHandler.sendSuccessMsg(1002, R.anim.dialog_drop_enter, handler);

        // A fixed-rate schedule with no initial delay, so the first tick fires at once and
        // subtracts 1000 ms right away.
        timerCountdown = new Timer();
        timerTaskCountdown = new TimerTask()
        {

            @Override
            public void run()
            {
                // Example: 125000 becomes 124000 on the first tick. That is 2 minutes and (124000
                // % 60000) / 1000 = 4 seconds, shown as "02:04".
                delayedTime -= COUNTDOWN_SHOW_PERIOD;
                StringBuffer result = new StringBuffer();
                // At zero or below the task stops the timer and hides the panel. The result string
                // stays empty, so no text message is sent for this tick.
                if (delayedTime <= 0)
                {
                    LogUtil.i(tag, "倒计时结束");
                    stopCountdownTask();
                } else if (delayedTime < 60 * 1000)
                {
                    // 秒级
                    long number = delayedTime / 1000;
                    result.append("00:");
                    if (number < 10)
                    {
                        result.append("0");
                    }
                    result.append(number);
                } else
                {
                    // 分，秒级
                    long number = delayedTime / (60 * 1000);
                    if (number < 10)
                    {
                        result.append("0");
                    }
                    result.append(number);
                    result.append(":");

                    // Seconds are padded the same way as minutes. For example, 45000 in the branch
                    // above gives "00:45" and 9000 gives "00:09".
                    number = (delayedTime % (60 * 1000)) / 1000;
                    if (number < 10)
                    {
                        result.append("0");
                    }
                    result.append(number);
                }
                if (!TextUtils.isEmpty(result))
                    MHandler.sendSuccessMsg(1003, result.toString(), handler);
            }

        };

        // 周期执行
        timerCountdown.scheduleAtFixedRate(timerTaskCountdown, 0, COUNTDOWN_SHOW_PERIOD);
    }

    private void stopCountdownTask()
    {
        // Safe to call repeatedly: each part is cancelled only if present and then nulled. The
        // exit animation message is sent even when no timer was running.
        if (timerTaskCountdown != null)
        {
            timerTaskCountdown.cancel();
            timerTaskCountdown = null;
        }
        if (timerCountdown != null)
        {
            timerCountdown.cancel();
            timerCountdown = null;
        }
        // Reached from the timer thread when the countdown ends. The change is handed to the
        // handler instead of touching the view directly.
        MHandler.sendSuccessMsg(1002, R.anim.dialog_rise_exit, handler);
    }

    /**
     * The first meeting-call bottle goes on the beach and clears the beach flag. Later ones go to
     * sea while the sea flag is true.
     */
    private boolean isShowMeetingCallOnBeach = true;

    private boolean isShowMeetingCallOnSea = true;

    /**
     * 请求普通瓶
     */
    private void getNorBottle()
    {
        // The server replies under code 1007, and the handler passes the result to packUpBottle.
        User mySelf = UserManager.getInstance(fa).getCurrentUser();
        // Placeholder id sent when nobody is logged in.
        String mySelfId = "0000000000";
        if (mySelf != null)
        {
            mySelfId = mySelf.getUserId();
        }

        MyJSONObject param = new MyJSONObject();
        param.put("userId", mySelfId);
        param.put("version", TextManager.getVersionCode(fa));
        DataService.getBottle(param, fa, 1007, handler);
    }

    /**
     * 捡瓶子
     * 
     * @param bottle
     */
    private void packUpBottle(BottleInfo bottle)
    {
        // Chooses the pickup screen by bottle type string. Type 4013 uses the id-and-type
        // overload, and any unlisted type falls through to the generic bottle screen.
        if (TextUtils.equals(bottle.bottleType, "4014"))
        {
            SkipManager.goFishingQuestionBottle(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4000"))
        {
            SkipManager.goFishingChatBottle(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4015"))
        {
            SkipManager.goFishingSignBottle(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4009"))
        {
            SkipManager.goFishingGameBottleActivity(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4007"))
        {
            SkipManager.goFishingMeetingBottleActivity(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4012"))
        {
            SkipManager.goFishingRedPacketBottleActivity(bottle, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4013"))
        {
            SkipManager.goFishingBottleActivity(bottle.bottleId, bottle.bottleType, fa);
        } else if (TextUtils.equals(bottle.bottleType, "4016"))
        {
            SkipManager.goFishingFGIBottle(bottle, fa);
        } else
        {
            SkipManager.goFishingBottleActivity(bottle, fa);
        }
    }

    /**
     * 获得海面上随机坐标
     * 
     * @return 坐标数组
     */
    public int[] getRandomPositionAtSea()
    {
        // x is uniform in [0, containerWidth − bottleWidth), and y is always 0. The sea animation
        // then moves the bottle down.
        int randomX = 0;
        int[] xy = null;
        if (mBottleContainer2 != null && bitmapBottleH != null)
        {

            int containerW = mBottleContainer2.getWidth();
            randomX = containerW - bitmapBottleH.getWidth();
            // Random.nextInt needs a positive bound. A container narrower than the bottle clamps
            // to 1, which always yields x = 0.
            if (randomX <= 0)
            {
                randomX = 1;
            }
            // 随机产生X坐标
            Random r = new Random();
            randomX = r.nextInt(randomX);

            xy = new int[] { randomX, 0 };

        } else
        {
            xy = new int[] { 0, 0 };
        }
        return xy;
    }

    /**
     * 依据需求生成对应数量的瓶子
     * 
     * @param bottleNum
     */
    protected synchronized void dealBottle(int bottleNum)
    {
        // Synchronized because it is reached from handleMessage and onResume and mutates the
        // bottle lists.
        LogUtil.e(tag, ",新增瓶子数量=" + bottleNum);

        User mySelf = UserManager.getInstance(fa).getCurrentUser();

        // 重置过期时间
        if (mySelf != null)
            PreferencesManager.setLong(fa, "BOTTLE_EXPRIE_TIME" + mySelf.getUserId(), 0);

        // Clearing the expiry first means any later sendDelayedMsg starts a new cycle instead of
        // reusing an old deadline.
        if (bottleNum != 0)
        {
            // 判断当前已展示瓶子数量
            int size = this.bottles.size();

            // No bottles are added once BOTTLE_SHOW_MAX_NUMBER normal bottles are shown, even if
            // bottleNum is larger. The parked needBottleNum is then left unchanged.
            if (size >= BOTTLE_SHOW_MAX_NUMBER)
            {
                LogUtil.i(tag, "当前展示以及有很多瓶子了====" + size);

            } else
            {
                int num = 0;
                // 第一次展示时先在沙滩上放瓶子
                if (beachBottles.size() == 0 && isInitBottle)
                {
                    // 大于2则固定2
                    num = (bottleNum >= BEACH_MAX_BOTTLE_NUMBER ? BEACH_MAX_BOTTLE_NUMBER : bottleNum);
                    // Only the very first batch with an empty beach puts bottles on the sand.
                    // Example: bottleNum 5 puts 2 on the beach and 3 at sea, and later batches go
                    // entirely to sea.
                    isInitBottle = false;
                    showBottle(num, CREATE_BOTTLE_TYPE_AT_BEACH);
                }

                // Sea bottles are added without checking the cap, so one batch can bring the total
                // above BOTTLE_SHOW_MAX_NUMBER.
                showBottle(bottleNum - num, CREATE_BOTTLE_TYPE_AT_SEA);

                // 处理完毕记录数量
                if (mySelf != null)
                    PreferencesManager.setInt(fa, "LAST_SHOW_BOTTLE_NUMBER" + mySelf.getUserId(), this.bottles.size());

                // Marks any parked count from onResume as applied.
                needBottleNum = -1;
            }
        }
    }

    private void showBottle(int num, int type)
    {
        // Always creates normal bottles. Special bottles are created directly by the 1006 handler.
        for (int i = 0; i < num; i++)
        {
            createBottle(type, BOTTLE_TYPE_NOR);
        }
    }

    /**
     * 创建一只瓶子
     * 
     * @param createBottleType
     *            生成在沙滩上还是海面上
     * @param bottleType
     *            瓶子类型，活动瓶，红包瓶，普通瓶
     * @return
     */
    private synchronized View createBottle(int createBottleType, int bottleType)
    {

        // Returns a fresh ImageView even when the container is missing. In that case the view is
        // never added or tracked.
        int[] position = null;
        ImageView mNewBottle = new ImageView(fa);

        if (mBottleContainer2 != null)
        {
            if (createBottleType == CREATE_BOTTLE_TYPE_AT_BEACH)
            {
                // 位置范围
                int containerW = mBottleContainer2.getWidth();
                int containerH = mBottleContainer2.getHeight();
                // Beach x is chosen within half the container width. Example: container 1080 and
                // bottle 80 gives a range of 460 px, and y is one third of the beach height above
                // the container bottom.
                int randomX = containerW / 2 - bitmapBottleH.getWidth();
                int randomY = containerH - (mBeachBg.getHeight() / 3);
                if (randomX <= 0)
                {
                    randomX = 1;
                }

                // 有瓶子则判断坐标
                if (!beachBottles.isEmpty())
                {
                    // A second beach bottle goes on the half opposite the first. If the first is
                    // left of screen center, x becomes 540 + [0, 460) in the example above.
                    View oldView = beachBottles.get(0);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) oldView.getLayoutParams();
                    int leftMargin = params2.leftMargin;
                    // 与第一只偏离
                    // 在左
                    if (leftMargin < widthPixels / 2)
                    {
                        position = new int[] { new Random().nextInt(randomX) + containerW / 2, randomY };
                    } else
                    {
                        position = new int[] { new Random().nextInt(randomX), randomY };
                    }
                } else
                {
                    position = new int[] { new Random().nextInt(randomX), randomY };
                }
                // The bottle image is mirrored by side, so a bottle on the left half gets
                // rightbottle and one on the right half gets leftbottle.
                if (position[0] < widthPixels / 2)
                {
                    mNewBottle.setImageResource(R.drawable.rightbottle);
                } else
                {
                    mNewBottle.setImageResource(R.drawable.leftbottle);
                }
                // Only normal bottles join the beach/sea lists and bottles. Special ones stay out,
                // so they never count toward the cap.
                if (bottleType == BOTTLE_TYPE_NOR)
                    beachBottles.add(mNewBottle);
            } else if (createBottleType == CREATE_BOTTLE_TYPE_AT_SEA)
            {
                // 水面上的漂流瓶
                position = getRandomPositionAtSea();

                // 设置不同类型瓶子图片
                if (bottleType == BOTTLE_TYPE_ACTIVITY)
                {
                    mNewBottle.setImageResource(R.drawable.bottle_activity);
                } else if (bottleType == BOTTLE_TYPE_RED)
                {
                    mNewBottle.setImageResource(R.drawable.bottle_red);
                } else
                {
                    mNewBottle.setImageBitmap(bitmapBottleH);
                }

                // 存放位置
                if (bottleType == BOTTLE_TYPE_NOR)
                    seaBottles.add(mNewBottle);
            }

            // 添加位置
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Positions are margins inside the container, which sits below the island.
            params.leftMargin = position[0];
            params.topMargin = position[1];
            mNewBottle.setLayoutParams(params);

            mNewBottle.setOnClickListener(moc);

            mBottleContainer2.addView(mNewBottle);

            // 存放位置
            if (bottleType == BOTTLE_TYPE_NOR)
                bottles.add(mNewBottle);

            // 海里的瓶子做动画
            if (createBottleType == CREATE_BOTTLE_TYPE_AT_SEA)
            {
                // Only sea bottles drift and grow. Beach bottles stay still at full size.
                startBottleAni(mNewBottle, position[1], heightPixels / 2 + MoMaUtil.dip2px(fa, 10));
            }

        }

        return mNewBottle;
    }

    public void startHeartAni()
    {
        // Does nothing until a meeting-call bottle has been created.
        if (mMeetingCallBottleView != null)
        {
            mMeetingCallBottleView.start();
        }
    }

    /**
     * Always the most recently created meeting-call view, which startHeartAni acts on.
     */
    private MeetingCallBottleView mMeetingCallBottleView;

    private View createMeetingCallBottle(int createBottleType)
    {
        // Builds the meeting-call bottle view. Its type is set to 0 on the beach and 1 at sea
        // before positioning.
        int resHreatBitmap = R.drawable.bottle_hreat_left;
        int resBgBitmap = R.drawable.bottle_left;

        int[] position = null;
        mMeetingCallBottleView = new MeetingCallBottleView(fa, resHreatBitmap, resBgBitmap);
        if (createBottleType == CREATE_BOTTLE_TYPE_AT_BEACH)
        {
            mMeetingCallBottleView.setType(0);
        } else if (createBottleType == CREATE_BOTTLE_TYPE_AT_SEA)
        {
            // 水面
            mMeetingCallBottleView.setType(1);
        }

        // Without a container the view is returned but not placed.
        if (mBottleContainer2 == null)
            return mMeetingCallBottleView;

        if (createBottleType == CREATE_BOTTLE_TYPE_AT_BEACH)
        {
            // 沙滩
            isShowMeetingCallOnBeach = false; // 成功后就不再出现

            // The beach flag is cleared before placement, so the next meeting-call bottle goes to
            // sea. The x range is always the right half of the container, with y clamped to at
            // least 1.
            int containerW = mBottleContainer2.getWidth();
            int containerH = mBottleContainer2.getHeight();
            int randomX = containerW / 2 - bitmapBottleH.getWidth();
            if (randomX <= 0)
            {
                randomX = 1;
            }
            int randomY = containerH - (mBeachBg.getHeight() / 3);
            if (randomY <= 0)
            {
                randomY = 1;
            }

            position = new int[] { new Random().nextInt(randomX) + containerW / 2, randomY };
        } else if (createBottleType == CREATE_BOTTLE_TYPE_AT_SEA)
        {
            // 海面上
            if (bitmapBottleH == null)
            {
                position = new int[] { 0, 0 };
            } else
            {
                // Sea x uses the screen width instead of the container width, again landing in the
                // right half, with y = 0.
                int containerW = UIManager.getDisplayMetrics(fa).widthPixels;
                int randomX = containerW / 2 - bitmapBottleH.getWidth();
                if (randomX <= 0)
                    randomX = 1;
                int randomY = 0;

                position = new int[] { new Random().nextInt(randomX) + containerW / 2, randomY };
            }
        }

        // 添加位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = position[0];
        params.topMargin = position[1];
        mMeetingCallBottleView.setLayoutParams(params);

        mMeetingCallBottleView.setOnClickListener(meetingCallOnclickListener);

        mBottleContainer2.addView(mMeetingCallBottleView);
        if (createBottleType == CREATE_BOTTLE_TYPE_AT_SEA)
        {
            startBottleAni(mMeetingCallBottleView, position[1], heightPixels / 2 + MoMaUtil.dip2px(fa, 10));
        }

        return mMeetingCallBottleView;
    }

    /**
     * Guests only get a login prompt, and banned users get no response. A user already in a call
     * gets a message instead. Otherwise the bottle is replaced 2 s later and the call screen
     * opens, through an explanatory dialog on the very first tap.
     */
    private View.OnClickListener meetingCallOnclickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            User mySelf = UserManager.getInstance(fa).getCurrentUser();
            if (mySelf == null)
            {
                To.show(fa, R.string.toast_tip_unlogin);

            } else if (mySelf != null && mySelf.isBanDo(fa))
            {
                // 被禁止操作时不处理
            } else
            {

                if (MyApplication.getApp().isTalking())
                    showToast(R.string.toast_cant_make_call_in_talking);
                else
                {
                    // Removed before the replacement is queued. addMeetingCallBottle then decides
                    // between beach and sea from the flags.
                    mBottleContainer2.removeView(v);
                    addMeetingCallBottle(2 * 1000);
                    // The flag defaults to true and is written false before the dialog shows, so
                    // the dialog appears once per install.
                    boolean isShowDialog = PreferencesManager.getBoolean(fa, "meeting_call_bottle_first_click", true);
                    // 首次点击弹出提示
                    if (isShowDialog)
                    {
                        PreferencesManager.setBoolean(fa, "meeting_call_bottle_first_click", false);
                        dialogFirstMeetingCall();
                    } else
                        SkipManager.toTelBoothCall(fa, 0, 0);
                }
            }
        }

    };

    private void dialogFirstMeetingCall()
    {
        // The template takes freeTime three times and then the price with two decimals.
        String meetingCall = "匹配到异性瓶友，有%d分钟免费通话，女方在%d分钟内点击喜欢对方，则%d分钟后男方可免费畅聊；否则，男方需向女方付费%.2f/分钟!";
        // The stored free time is divided by 60 and the stored price by 100. For example, 180 and
        // 150 give "3" and "1.50".
        int freeTime = PreferencesManager.getInt(fa, "encounterFreeTime", 0) / 60;
        float price = PreferencesManager.getInt(fa, "encounterPrice", 0) / 100f;

        // The dialog's confirm button opens the same call screen used on later taps.
        MeetingCallFirstDialog dialog = new MeetingCallFirstDialog(fa, R.style.dialog_drop_animation, String.format(meetingCall, freeTime,
                freeTime, freeTime, price), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SkipManager.toTelBoothCall(fa, 0, 0);

            }
        }, null);

        dialog.show();
    }

    /**
     * 瓶子下移、来回摇摆并由小变大
     * 
     * @param newBottle
     * @param transitionYStart
     * @param transitionYEnd
     */
    private void startBottleAni(View newBottle, float transitionYStart, float transitionYEnd)
    {
        // y runs from 0 to the sea height minus half the island height over 30 s. The
        // transitionYStart and transitionYEnd arguments are not used by this animator.
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(newBottle, "y", 0, mSeawaterBg.getHeight() - mLandView.getHeight() / 2);
        transitionY.setDuration(DURATION_SCALE_AND_TRANSITION);
        transitionY.start();

        // 旋转
        ObjectAnimator aniRock = ObjectAnimator.ofFloat(newBottle, "rotation", 0f, ROTATION);
        // Rotation 0→10 degrees reversing forever in 3 s legs gives the rocking motion.
        aniRock.setDuration(DURATION_ROTATION);
        aniRock.setRepeatMode(ObjectAnimator.REVERSE);
        aniRock.setRepeatCount(ObjectAnimator.INFINITE);
        aniRock.start();

        // 缩放
        ObjectAnimator aniScaleX = ObjectAnimator.ofFloat(newBottle, "scaleX", SCALE_START, SCALE_END);
        // Scale runs in step with the drift over the same 30 s, so the bottle grows as it nears
        // the shore.
        ObjectAnimator aniScaleY = ObjectAnimator.ofFloat(newBottle, "scaleY", SCALE_START, SCALE_END);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(DURATION_SCALE_AND_TRANSITION);
        animSet.playTogether(aniScaleX, aniScaleY);
        animSet.start();
    }

    @Override
    public void onDestroy()
    {
        // Pending 1000 messages, such as delayed refills or a scheduled cycle batch, are dropped
        // so they cannot fire after the fragment is destroyed.
        LogUtil.i(tag, "==========onDestroy");
        // 删掉预写的handler逻辑，以免app重进后出现任务紊乱
        if (handler != null)
            handler.removeMessages(1000);
        // Stops the timer thread. Its exit-animation message is ignored by the handler once the
        // fragment is detached.
        stopCountdownTask();
        fa.unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 刷新瓶子
     */
    public void fershBottle()
    {
        // Throttled to one refresh per 30000 ms. A refresh removes every view in the bottle layer,
        // including special and meeting-call bottles, and queues a full set.
        if (System.currentTimeMillis() - lastFreshBottle < 30000)
            To.show(fa, R.string.toast_filter_bottle);
        else
        {
            User mySelf = UserManager.getInstance(fa).getCurrentUser();

            // 水瓶未被捡完，清空水面
            if (bottles.size() > 0)
            {
                // After this clear, size below is 0, so bottleNum is always BOTTLE_SHOW_MAX_NUMBER
                // here.
                mBottleContainer2.removeAllViews();
                bottles.clear();
                seaBottles.clear();
                beachBottles.clear();
            }

            To.show(fa, R.string.toast_bottle_fresh);
            int bottleNum;

            int size = bottles.size();
            if (size == 0)
                bottleNum = BOTTLE_SHOW_MAX_NUMBER;
            else
                bottleNum = BOTTLE_SHOW_MAX_NUMBER - size;

            // 处理完毕记录数量
            if (mySelf != null)
                PreferencesManager.setInt(fa, "LAST_SHOW_BOTTLE_NUMBER" + mySelf.getUserId(), bottleNum);
            // 展示
            if (bottleNum > 0)
            {
                // 倒计时还没停又调用本方法，会导致重复生成
                stopCountdownTask();
                // The count goes through the handler like any other batch. It is parked if the
                // activity is not started.
                MHandler.sendSuccessMsg(1000, bottleNum, handler);
            }

            // Only accepted refreshes update the timestamp, so rejected taps do not extend the
            // wait.
            lastFreshBottle = System.currentTimeMillis();
        }
    }

    /**
     * 添加电话瓶
     * 
     * @param delayedTime
     */
    private void addMeetingCallBottle(int delayedTime)
    {

        // A stored "phoneOff" of 1 disables meeting-call bottles entirely.
        if (1 == PreferencesManager.getInt(fa, "phoneOff"))
            return;

        if (delayedTime <= 0)
            mBottleContainer2.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Beach placement is used first. After that, sea placement is used while the
                    // sea flag remains true.
                    if (isShowMeetingCallOnBeach)
                    {
                        // 沙滩上的灯塔改为电话瓶
                        createMeetingCallBottle(CREATE_BOTTLE_TYPE_AT_BEACH);
                    } else if (isShowMeetingCallOnSea)
                    {
                        createMeetingCallBottle(CREATE_BOTTLE_TYPE_AT_SEA);
                    }

                }
            });
        else
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    if (isShowMeetingCallOnBeach)
                    {
                        // 沙滩上的灯塔改为电话瓶
                        createMeetingCallBottle(CREATE_BOTTLE_TYPE_AT_BEACH);
                    } else if (isShowMeetingCallOnSea)
                    {
                        createMeetingCallBottle(CREATE_BOTTLE_TYPE_AT_SEA);
                    }

                }
            }, delayedTime);
    }

    /**
     * Handles taps on normal and special bottles. The user state, network and guest pick-up
     * allowance are checked before the bottle is removed.
     */
    private class MyOnClickListener implements View.OnClickListener
    {
        public MyOnClickListener()
        {
        }

        @Override
        public void onClick(View v)
        {
            // 用户状态有无问题
            if (!UserManager.getInstance().userStateError())
            {
                // 本地有无网络
                if (DataService.isNetworkConnected(handler, fa))
                {
                    // Set false before the user checks. Every early return below sets it true
                    // again so later taps still work.
                    if (!bottleCanClick)
                        return;
                    else
                        bottleCanClick = false;

                    User mySelf = UserManager.getInstance().getCurrentUser();

                    if (mySelf == null)
                    {
                        // A guest may pick only while the stored allowance is positive. Otherwise
                        // they get the login prompt.
                        int pickUpNum = MyApplication.getApp().getSpUtil().getYkPickUpNum();
                        if (pickUpNum <= 0)
                        {
                            bottleCanClick = true;
                            showToast(R.string.toast_tip_unlogin);
                            return;
                        }
                    } else if (mySelf != null && mySelf.isBanDo(fa))
                    {
                        bottleCanClick = true;
                        return;
                    }

                    // The view is removed from the container before it is dispatched, so a bottle
                    // cannot be picked twice.
                    ImageView lastBottle = (ImageView) v;
                    mBottleContainer2.removeView(lastBottle);

                    // 特殊瓶子
                    BottleInfoModel tag = (BottleInfoModel) lastBottle.getTag();
                    // A tag marks a special bottle. It opens directly, with no server request or
                    // refill, and viewSpecialBottle is cleared so the next 1006 reply can add a
                    // new one.
                    if (tag != null)
                    {
                        BottleInfo bottleInfo = tag.getBottleInfo();
                        if (bottleInfo != null)
                            SkipManager.goFishingBottleActivity(bottleInfo.bottleId, bottleInfo.bottleType, fa);
                        viewSpecialBottle = null;
                    } else
                    {
                        // 普通瓶子
                        // 捡一只水面上的瓶子
                        seaBottles.remove(lastBottle);
                        // 捡一只沙滩上的瓶子
                        beachBottles.remove(lastBottle);
                        // 集合去除当前点击对象
                        bottles.remove(lastBottle);

                        // The reply (1007) opens the pickup screen after the lists have been
                        // updated.
                        getNorBottle();

                        if (mySelf != null)
                        {

                            int lastShowBottleNumber;
                            String userId = mySelf.getUserId();
                            // 本周期已捡的数量
                            int currPickUpNumber = PreferencesManager.getInt(fa, "CURR_PICK_UP_NUMBER" + userId);
                            // Refills continue while fewer than quota minus shown bottles have
                            // been picked. With 20 and 5 that is 15 pickups per cycle, plus the 5
                            // initially shown.
                            if (currPickUpNumber < BOTTLE_DEAL_NUMBER - BOTTLE_SHOW_MAX_NUMBER)
                            {

                                // 2秒后补充瓶子
                                lastShowBottleNumber = bottles.size() + 1;
                                // Tops the sea back up to the cap after 2 s, with at least 1
                                // bottle. For example, 4 left gives a refill of 1, and the saved
                                // count is 5.
                                int dealNumber = BOTTLE_SHOW_MAX_NUMBER - bottles.size();
                                if (dealNumber <= 0)
                                    dealNumber = 1;
                                MHandler.sendDelayedMsg(1000, dealNumber, handler, 2 * 1000);
                                currPickUpNumber += 1;
                            } else
                            {
                                // After the quota is used up, no refills happen. When the last
                                // bottle goes, a new cycle is scheduled and the pick counter
                                // resets to 0.
                                lastShowBottleNumber = bottles.size();
                                if (lastShowBottleNumber == 0)
                                {
                                    // 全部捡完，等待下个周期
                                    sendDelayedMsg();
                                    isOldUser = true;
                                    // 结算后清零
                                    currPickUpNumber = 0;
                                }
                            }

                            // Both counters are saved on every logged-in normal pickup, so
                            // checkDealBottleNumber can resume the cycle next session.
                            PreferencesManager.setInt(fa, "LAST_SHOW_BOTTLE_NUMBER" + userId, lastShowBottleNumber);
                            PreferencesManager.setInt(fa, "CURR_PICK_UP_NUMBER" + userId, currPickUpNumber);
                        }

                    }

                    // Reached only after a bottle was actually handled. The early returns above
                    // restore the flag themselves.
                    bottleCanClick = true;
                }
            }

        }
    }
}
