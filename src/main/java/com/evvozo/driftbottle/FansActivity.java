/*
 * Shows the current user's fans from the local friend table and opens a fan's space when a row is
 * tapped. initDatas builds the list from the database and asks the server for friends. The list is
 * rebuilt from the database only when a broadcast with this class's action carries BRANCH_INIT.
 * The receiver is registered in initEvents and unregistered in onDestroy.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.adapter.FansAdapter;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 粉丝
 */
public class FansActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The value of the "broadcast_extra_branch" extra that makes the receiver rebuild the list.
     */
    public static final int BRANCH_INIT = 1;
    /**
     * The class name serves as the broadcast action, so only intents sent with it reach the
     * receiver.
     */
    public static final String ACTION = FansActivity.class.getName();

    private FansAdapter adapterFans;
    private ListView mListView;                            // 列表对象
    private BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fans);
        TitleManager.addView(FansActivity.this, R.string.action_bar_fans);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mListView = (ListView) findViewById(R.id.lv_all_fans);
    }

    @Override
    public void initDatas() {
        initAdapter();
        DataService.queryMyFriends(this);
        super.initDatas();
    }

    /**
     * Each call makes a new adapter from database rows starting at offset 0, replacing any earlier
     * one. It also sets the picture and text shown when the list is empty.
     */
    private void initAdapter() {
        List<Friend> list = DaoFriend.queryAll(0);
        adapterFans = new FansAdapter(FansActivity.this, list);
        // Setting a fresh adapter redraws the whole list, so a rebuild from the receiver needs no
        // separate notify call.
        mListView.setAdapter(adapterFans);
        UIManager.setEmptyView(this, mListView, R.drawable.fans_no_data_image, R.string.fans_activity_no_fans);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        mListView.setOnItemClickListener(this);
        BroadcastUtil.register(this, myBroadcastReceiver, new IntentFilter(ACTION));
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored unless an adapter exists and the tapped row holds a Friend with user
        // info.
        if (adapterFans != null && position >= 0 && position <= adapterFans.getCount()) {
            Friend model = (Friend) adapterFans.getItem(position);
            if (model != null) {
                User user = model.userInfo;
                if (user != null) {
                    SkipManager.goVzone(this, user.getUserId());
                }
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which falls to the default case and is ignored.
            int branch = intent.getIntExtra("broadcast_extra_branch", -1);
            switch (branch) {
                case BRANCH_INIT:
                    // 初始化列表
                    initAdapter();
                    break;
                default:
                    break;
            }
        }
    }
}
