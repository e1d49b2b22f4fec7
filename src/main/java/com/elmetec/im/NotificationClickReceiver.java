/*
 * Opens a screen when the user taps a game notification built by IMReceiver.notification. The
 * intent carries a serialized Msg and GameBottleInfo plus a branch code. The continue-challenge
 * branch reopens the game start screen, the chat with the other player, or the main screen. The
 * accept-challenge branch reopens the game start screen or the forced-receive screen. The chosen
 * intent is started in a new task.
 */
package com.elmetec.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvozo.driftbottle.FGIForceReceiveActivity;
import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UserManager;

/**
 * 通知点击跳转广播接收者
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String ACTION = "notificationclickreceiver";
    /**
     * Extra keys for the Msg and the GameBottleInfo. onReceive reads both with
     * getSerializableExtra and casts them back.
     */
    public static final String PARAMS1 = "chatmsg";
    public static final String PARAMS2 = "gamebottleinfo";
    /**
     * Branch codes stored under broadcast_extra_branch. A missing or unknown code leaves the
     * intent null, so nothing opens.
     */
    public static final int BROADCAST_PUSH_TYPE_FGI_GO_ON_CHALLENGE = 1;
    public static final int BROADCAST_PUSH_TYPE_ACCEPT_CHALLENGE = 2;
    private String tag = NotificationClickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e(tag, "我来了");

        Msg chatMsg = (Msg) intent.getSerializableExtra(PARAMS1);
        GameBottleInfo bottleInfo = (GameBottleInfo) intent.getSerializableExtra(PARAMS2);
        Intent i = null;
        MyApplication app = MyApplication.getApp();
        switch (intent.getIntExtra("broadcast_extra_branch", -1)) {
            case BROADCAST_PUSH_TYPE_FGI_GO_ON_CHALLENGE:
                //只有跳转到一个activity是在活跃状态，这样创建的intent
                if (app.isActivate(GameFGIStartActivity.class)) {
                    app.finishActivity(GameFGIStartActivity.class);
                    int branch = 1;
                    if (chatMsg.msgContent.game.comeType == GameBottleInfo.COME_TYPE_BEACH) {
                        branch = 2;
                    }
                    i = SkipManager.goGameFGIStartIntent(chatMsg, branch, context);
                } else {
                    User myUser = chatMsg.msgContent.game.creater;
                    User toUser = chatMsg.msgContent.game.receiver;
                    if (myUser == null || toUser == null) {
                        return;
                    }
                    User otherUser = TextUtils.equals(myUser.userId, UserManager.getInstance().getCurrentUserId()) ? toUser : myUser;
                    // The chat opens only when app.isReceiver is true for the other player.
                    // Otherwise the main screen opens.
                    if (app.isReceiver(otherUser.userId)) {
                        i = SkipManager.goChat2Intent(otherUser.userId,
                                otherUser.nickName, otherUser.headImg,
                                otherUser.identityType, 1, context);
                    } else {
                        i = new Intent(context, MainActivity.class);
                    }
                }
                break;
            case BROADCAST_PUSH_TYPE_ACCEPT_CHALLENGE:
                if (app.isActivate(GameFGIStartActivity.class)) {
                    app.finishActivity(GameFGIStartActivity.class);
                    int branch = 1;
                    if (chatMsg.msgContent.game.comeType == GameBottleInfo.COME_TYPE_BEACH) {
                        branch = 2;
                    }
                    i = SkipManager.goGameFGIStartIntent(chatMsg, branch, context);
                } else {
                    // Any existing FGIForceReceiveActivity is finished before a new one is built
                    // from the bottle info.
                    app.finishActivity(FGIForceReceiveActivity.class);
                    i = SkipManager.goFGIForceReceiveIntent(bottleInfo, context);
                }
                break;
        }
        if (i == null) {
            return;
        }
        // A receiver's context is not an Activity, so NEW_TASK is needed to start one. setFlags
        // replaces any flags the SkipManager intents already had.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
