/*
 * Shows one red-packet bottle as a header above a paged list of the users who claimed it.
 * initDatas reads the branch, bottle and user from the intent. It then builds the action bar and
 * the header. For every branch except the chat-opened one, it also fetches the first page through
 * queryRedBottleInfo. Pulling up from the end fetches the next page, using the adapter's last id
 * as the cursor. Replies arrive on the handler, which ends the refresh and appends the returned
 * receivers through initUserList. The branch value steers the title, the right icon, the adapter
 * mode and the query type.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.CommAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RedEnvelopeReceiver;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.BottleInfoModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.RedBottleInfoHeaderView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 红包信息列表页面
 */
public class RedPacketDetailActivity extends BaseActivity {

    /**
     * 瓶子信息录入分支
     */
    public static final int INTENT_BRANCH_NOT = 1;//不录入瓶子信息

    public static final int INTENT_BRANCH_MYSELF = 2;//线上我自己的瓶子信息

    public static final int INTENT_BRANCH_OTHERUSER_FROM_MAIN = 3;//线上录入别人的,从主存链接获取到的瓶子信息

    public static final int INTENT_BRANCH_OTHERUSER_FROM_NOTIFY = 4;//线上录入别人的,从通知获取到的瓶子信息

    public static final int INTENT_BRANCH_MYSELF_FORM_MY_SEND = 5;//我发的红包详情

    public static final int INTENT_BRANCH_OTHER_FORM_MY_GET = 6;//别人发的红包,我收的红包详情

    public static final int INTENT_BRANCH_CHAT_OPEN_PACKET = 7;//通过聊天页面打开的红包

    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private CommAdapter adapterUser;
    private BottleInfo bottleInfo;
    private User mySelf;
    private int branch;
    private String bottleId;
    private View mWarn;
    private User userInfo;
    ArrayList<RedEnvelopeReceiver> userList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_red_packet_detail);
        TitleManager.setBackgroundRed(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mWarn = findViewById(R.id.red_packet_detail_warn);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.red_packet_detail_lv);
        super.initViews();
    }

    @Override
    public void initDatas() {
        Intent intent = getIntent();
        mySelf = UserManager.getInstance(this).getCurrentUser();
        // Defaults to -1 when the extra is absent. That value matches no branch constant, so both
        // switches fall through, the adapter gets no branch, and the query type stays 1000.
        branch = intent.getIntExtra("intent_extra_branch", -1);
        bottleInfo = (BottleInfo) intent.getSerializableExtra("bottleInfo");
        userInfo = (User) intent.getSerializableExtra("userInfo");

        userList = new ArrayList<RedEnvelopeReceiver>();
        // When both a bottle and an explicit user arrive, the explicit user becomes
        // redPacketTargetUser; otherwise the bottle's own owner is used. Without a bottle,
        // bottleId stays null and is sent as null in every query.
        if (bottleInfo != null){
            this.bottleId = bottleInfo.bottleId;
            if (userInfo != null) {
                bottleInfo.redPacketTargetUser = userInfo;
            } else {
                User userInfoModel = bottleInfo.userInfo;
                bottleInfo.redPacketTargetUser = userInfoModel ;
            }
        }
        // Must be taken before initBottleInfo, which adds the header to this list.
        mListView = mPullToRefreshListView.getRefreshableView();
        initActionBar();
        initBottleInfo();
        // 设置数据填充器
        adapterUser = new CommAdapter(userList, this);
        adapterUser.setBottleInfo(bottleInfo);
        //分支配置
        switch (branch){
            case INTENT_BRANCH_MYSELF:
                adapterUser.setBranch(1);
                break;
            case INTENT_BRANCH_OTHERUSER_FROM_MAIN:
                adapterUser.setBranch(2);
                break;
        }
        mListView.setAdapter(adapterUser);
        //网络端获取数据
        if(INTENT_BRANCH_CHAT_OPEN_PACKET == branch){
            mWarn.setVisibility(View.VISIBLE);
            mPullToRefreshListView
                    .setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
        }else{
            queryRedBottleInfo();
            mPullToRefreshListView
                    .setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
        }

        super.initDatas();
    }

    /**
     *  加载瓶子信息Header
     */
    private void initBottleInfo(){

        if (bottleInfo != null) {
            BottleInfoModel bottleInfoModel = new BottleInfoModel();
            bottleInfoModel.setBottleInfo(bottleInfo);
            mListView.addHeaderView(new RedBottleInfoHeaderView(bottleInfoModel, userInfo, branch, this));
        }
    }

    /**
     * 加载ActionBar
     */
    private void initActionBar() {
        int leftIvRes = R.drawable.action_bar_back;
        String titleString = null;
        int rightIvRes = -1;

        if (bottleInfo != null) {
            User userInfoModel = bottleInfo.userInfo;
            if (userInfoModel != null) {
                titleString = userInfoModel.getNickName() + "的红包";
            }else if (userInfo != null){
                titleString = userInfo.getNickName() + "的红包";
            }
        }
        if (branch == INTENT_BRANCH_MYSELF_FORM_MY_SEND){
            titleString = "我的红包";
        }
        if (branch == INTENT_BRANCH_OTHERUSER_FROM_MAIN || branch == INTENT_BRANCH_OTHERUSER_FROM_NOTIFY) {
            rightIvRes = R.drawable.action_bar_chat;
        }
        TitleManager.addView(this, leftIvRes, titleString, null, rightIvRes);
    }

    /**
     * 添加领取红包用户列表
     */
    private void initUserList(ArrayList<RedEnvelopeReceiver> userList) {
        // An empty or null page is read as the end of the data, so further pulling is disabled.
        // For example, a page of 20 followed by a page of 0 stops paging. A non-empty page is
        // appended to the adapter's existing list rather than replacing it.
        if (userList == null || userList.size() == 0) {
            mPullToRefreshListView
                    .setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            adapterUser.getList().addAll(userList);
            adapterUser.notifyDataSetChanged();
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * 查询红包领取用户列表
     */
    private void queryRedBottleInfo(){
        MyJSONObject param = new MyJSONObject();
        param.put("bottleId",bottleId);
        param.put("userId",mySelf.getUserId());
        // Branch 1 maps to type 1000, branch 2 to 1001, and branches 3 and 4 to 1002. Every other
        // branch, including 5, 6 and -1, keeps the default of 1000.
        int type = 1000;
        switch (branch){
            case INTENT_BRANCH_NOT:
                type = 1000;
                break;
            case INTENT_BRANCH_MYSELF:
                type = 1001;
                break;
            case INTENT_BRANCH_OTHERUSER_FROM_MAIN:
            case INTENT_BRANCH_OTHERUSER_FROM_NOTIFY:
                type = 1002;
                break;
        }
        param.put("type", type);
        // "0" is used only while no adapter exists. initDatas creates the adapter before the first
        // query, so even the first request takes its id from getLastId. Each request asks for up
        // to 20 rows after that id.
        String id = "0";
        if (adapterUser != null) {
            id = adapterUser.getLastId();
        }
        param.put("id", id);
        param.put("pageNum", 20);
        DataService.queryRedBottleInfo(param, this, handler);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        /**
         * 上拉刷新瓶子,查询红包领取
         */
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryRedBottleInfo();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_right_iv:
                // The chat icon first marks the bottle with type "4012". It calls keepUserBottle
                // with 3 unless redType is 1. It then opens chat with the explicit user, or else
                // the bottle's owner, or else with empty strings when neither is present.
                bottleInfo.bottleType = "4012";
                if (bottleInfo.redType != 1) {
                    DataService.keepUserBottle(bottleInfo,3);
                }
                BottleInfoModel bottleInfoModel = new BottleInfoModel();
                bottleInfoModel.setBottleInfo(bottleInfo);
                String userId = "";
                String nickName = "";
                String headImg = "";
                String genderId = "";
                if (userInfo != null) {
                    userId = userInfo.getUserId();
                    nickName = userInfo.getNickName();
                    headImg  = userInfo.getHeadImg();
                    genderId = userInfo.getIdentityType();
                } else if (bottleInfo != null){
                    User user = bottleInfo.userInfo;
                    if (user != null) {
                        userId = user.getUserId();
                        nickName = user.getNickName();
                        headImg  = user.getHeadImg();
                        genderId = user.getIdentityType();
                    }
                }
                SkipManager.goChat2Activity(userId,nickName,headImg,genderId,1, this);
                break;
            // The warning view shown for chat-opened packets leads to the red-packet notice
            // screen.
            case R.id.red_packet_detail_warn:
                SkipManager.goRedPackNotify(this);
                break;
        }
    }

    /**
     * Code 4000 (failure) only stops the refresh spinner. Code 1000 also reads the result map and,
     * unless the reply code is 8003, hands its "userList" to initUserList. A reply with 8003
     * leaves both the list and the pull mode unchanged.
     */
    private Handler handler = new MHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 查询用户失败
                case 4000:
                    mPullToRefreshListView.onRefreshComplete();
                    break;

                // 查询用户成功
                case 1000:
                    mPullToRefreshListView.onRefreshComplete();
                    HashMap<String, Object> resultMap = (HashMap) msg.obj;
                    // The map must hold an Integer under "code"; if it is missing, unboxing throws
                    // NullPointerException.
                    int code = (Integer)resultMap.get("code");
                    if (code != 8003) {
                        ArrayList<RedEnvelopeReceiver> list = (ArrayList) resultMap.get("userList");
                        initUserList(list);
                    }
                    break;
            }
        }
    };
}
