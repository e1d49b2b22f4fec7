/*
 * Hosts three SecretFragment pages in a ViewPager, backed by three radio-button tabs. Each
 * fragment receives a layout id under PARAMS1 and a secret type under PARAMS2. Tab clicks set the
 * page, and onPageSelected checks the matching tab, so the two stay in step whichever one the user
 * touches. The start page is 1 unless a user is logged in whose state is not in error, in which
 * case it is 0. Clicks this class does not handle are passed to the current fragment once the user
 * check passes.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.fragment2.SecretFragment;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;

public class SecretActivity extends SecretBaseActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<Fragment> list;
    private ViewPager mViewPager;
    private RadioButton mMyAttention, mRecomm, mAll;
    /**
     * Bundle keys read by SecretFragment: PARAMS1 holds the page's layout resource and PARAMS2 its
     * secret type.
     */
    public static final String PARAMS1 = "params1";
    public static final String PARAMS2 = "params2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret);
        TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_secret, null,
                R.drawable.action_bar_my_secret);
        mMyAttention = (RadioButton) findViewById(R.id.secret_tabs_my_attention);
        mRecomm = (RadioButton) findViewById(R.id.secret_tabs_romm);
        mAll = (RadioButton) findViewById(R.id.secret_tabs_all);
        mViewPager = (ViewPager) findViewById(R.id.secret_vp);
        list = new ArrayList<Fragment>();

        // Both arrays are indexed by the same i as the loop over topTabs, so the secret_tabs
        // string array must have no more than three entries.
        int[] reslayout = new int[] { R.layout.fragment_secret_my_attention, R.layout.fragment_secret_recommend,
                R.layout.fragment_secret_all };
        // Page 0 gets type 1, page 1 gets type 2 and page 2 gets type 0.
        int[] secretType = new int[] { 1, 2, 0 };
        String[] topTabs = getResources().getStringArray(R.array.secret_tabs);
        int len = topTabs.length;
        for (int i = 0; i < len; i++) {
            SecretFragment t = new SecretFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(PARAMS1, reslayout[i]);
            bundle.putInt(PARAMS2, secretType[i]);
            t.setArguments(bundle);
            list.add(t);
        }
        FragmentAdapter vp = new FragmentAdapter(getSupportFragmentManager(), list);

        mViewPager.setAdapter(vp);
        // An offscreen limit equal to the page count keeps every fragment alive, so the entries in
        // list stay the fragments that are shown.
        mViewPager.setOffscreenPageLimit(vp.getCount());
        mViewPager.setOnPageChangeListener(this);
        /*
         * 首页默认为[看看推荐]页面 如果已登录且用户状态正常则将首页设置为[我的关注]页面
         */
        mViewPager.setCurrentItem(1);
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null && !UserManager.getInstance().userStateError(false)) {
            mViewPager.setCurrentItem(0);
        }
        // Runs on every open, so opening this screen clears the stored count of new attentions.
        clearNewAttentionPoint();
        super.onCreate(savedInstanceState);
    }

    /** 清除新的秘密的关注点 */
    private void clearNewAttentionPoint() {
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            // The count is stored per user id. It is reset and the broadcast with code 5 is sent
            // only when it is non-zero, so repeat opens send nothing.
            int num = PreferencesManager.getInt(this, "notify_secret_new_attention" + mySelf.getUserId());
            if (num != 0) {
                // 清零新关注数
                PreferencesManager.setInt(this, "notify_secret_new_attention" + mySelf.getUserId(), 0);
                // 发广播
                BroadcastUtil.bToMain(this, 5);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.secret_tabs_my_attention:
            mViewPager.setCurrentItem(0);
            break;
        case R.id.secret_tabs_romm:
            mViewPager.setCurrentItem(1);
            break;

        case R.id.secret_tabs_all:
            mViewPager.setCurrentItem(2);
            break;
        case R.id.action_bar_right_iv:
            // 我的秘密
            if (!UserManager.getInstance().userInfoOrUserStateError(this)) {
                SkipManager.goMySecret(UserManager.getInstance().getCurrentUserId(), this);
            }
            break;

        default:
            // Any other view id is passed to the fragment of the current page, but only when the
            // user check passes.
            if (!UserManager.getInstance().userInfoOrUserStateError(this) && mViewPager != null) {
                int index = mViewPager.getCurrentItem();
                if (index > -1 && index <= list.size()) {
                    // 再把剩余的操作交给fragment完成
                    Fragment f = list.get(index);
                    if (f instanceof SecretFragment) {
                        SecretFragment sf = (SecretFragment) f;
                        sf.onClick(v);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Checks the tab that matches the page, so swiping keeps the tab row in step.
        switch (position) {
        case 0:
            mMyAttention.setChecked(true);
            break;
        case 1:
            mRecomm.setChecked(true);
            break;
        case 2:
            mAll.setChecked(true);
            break;
        default:
            break;
        }
        // Pages 0 and 2 call userInfoOrUserStateError, and page 1 does not; its return value is
        // not used here.
        if (position == 2 || position == 0) {
            UserManager.getInstance().userInfoOrUserStateError(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Only the sure button leads to the login choice. The dialog is not shown if it is null or the
     * activity is finishing, since showing one on a finishing activity's window can fail.
     */
    public void showLoginDialog() {
        Dialog dialog = UIManager.getDialog(this,
                R.string.dialog_content_secret_no_login, "登入", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.dialog_bt_sure:
                            SkipManager.goLoginChose(SecretActivity.this);
                            break;

                        default:
                            break;
                        }
                    }
                });
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

}
