/*
 * Hosts the start screen of a chat game, using a top fragment and a chat fragment that are
 * declared in the layout. The Msg that opened it comes under PARAMS1, and the source branch under
 * "intent_extra_branch". With no Msg it finishes at once and never looks up the fragments, so
 * every forwarding method checks them for null. Clicks and message updates are passed on to the
 * fragments. The back key is ignored, and on destroy the current conversation id is cleared unless
 * Chat2Activity is still active.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.fragment2.FGIStartChatFragment;
import com.evvozo.driftbottle.fragment2.FGIStartTopFragment;
import com.elmetec.manager.UIManager;

public class GameFGIStartActivity extends BaseActivity {

    /**
     * 消息参数key
     */
    public static final String PARAMS1 = "msg";
    /**
     * 从聊天界面
     */
    public static final int BRANCH_CHAT = 0x1;

    /**
     * 从回瓶界面
     */
    public static final int BRANCH_BEACH = 0x2;

    /**
     * 强制跳转
     */
    public static final int BRANCH_FORCE = 0x3;

    private FGIStartTopFragment mTopFragment;
    public FGIStartChatFragment mChatFragment;

    private int branch;
    private Msg chatMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fgi_start);
        Intent intent = getIntent();
        chatMsg = (Msg) intent.getSerializableExtra(PARAMS1);
        branch = intent.getIntExtra("intent_extra_branch", -1);
        // With no message the fragment fields stay null, and the helpers below then do nothing.
        if (chatMsg == null) {
            finish();
        } else {
            mTopFragment = (FGIStartTopFragment) getSupportFragmentManager().findFragmentById(R.id.fgi_start_top);
            mChatFragment = (FGIStartChatFragment) getSupportFragmentManager().findFragmentById(R.id.fgi_start_chat);
        }
    }

    @Override
    protected void onDestroy() {
        // The conversation id is cleared only when no Chat2Activity is active, so an open chat
        // keeps it.
        if (!myApp.isActivate(Chat2Activity.class)) {
            myApp.setCurrConId(null);
        }
        super.onDestroy();
    }

    /**
     * 是否从回瓶进来
     */
    public boolean isFromBeach() {
        // If branch is not BRANCH_BEACH, this reads chatMsg.msgContent.game with no null checks,
        // so those must be present.
        return branch == BRANCH_BEACH
                || chatMsg.msgContent.game.comeType == GameBottleInfo.COME_TYPE_BEACH;
    }

    public void updateChatMsg(Msg chatMsg) {
        if (mChatFragment != null) {
            mChatFragment.updateChatMsg(chatMsg);
        }
    }

    /**
     * 新消息的playNum是否与当前不同
     */
    public boolean checkPlayNumEq(Msg newMsg) {
        // Any null along either message's path gives false. Otherwise the result is true only when
        // the play numbers differ: current "2" against new "3" gives true, and "2" against "2"
        // gives false.
        return chatMsg != null
                && chatMsg.msgContent != null
                && chatMsg.msgContent.game != null
                && newMsg != null
                && newMsg.msgContent != null
                && newMsg.msgContent.game != null
                && !TextUtils.equals(chatMsg.msgContent.game.playNum, newMsg.msgContent.game.playNum);
    }

    /**
     * Each click is offered to the chat fragment first and then to the top fragment.
     */
    public void onClick(View v) {
        if (mChatFragment != null) {
            mChatFragment.onClick(v);
        }
        if (mTopFragment != null) {
            mTopFragment.onClick(v);
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 退出表情，键盘
     */
    public void resetView() {
        if (mChatFragment != null) {
            UIManager.hideSoftInputIsShow(this, mChatFragment.mInputContentEt);
            // Besides hiding the keyboard, this hides the chat fragment's face container.
            mChatFragment.fgi_start_chat_bottom_face_container.setVisibility(View.GONE);
        }
    }
}
