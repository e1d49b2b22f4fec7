/*
 * Runs the one-to-one chat screen with the user whose id arrives as the toUserId extra: it loads
 * stored messages into ChatAdapter and builds text, picture, coin-picture, voice, video, gift,
 * game and bottle-reply messages. Each message built here goes to send(), which fills it in on a
 * worker task, shows it as sending and saves it. send() then posts an upload step (1010) for
 * pictures and voice, or a direct send (1001) for other types except video (5003), to the handler.
 * A BROADCAST_BRANCH_REACH_SERVER broadcast later marks the message sent; otherwise a delayed 1004
 * check marks it failed if it is still sending. The screen also records voice by press-and-hold,
 * reports read state to the server, and keeps a per-conversation background and unsent draft.
 */
package com.evvozo.driftbottle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.ChatAdapter;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.PushInfo;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.entity.Video;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;
import com.evvozo.driftbottle.videosys.video.RecorderActivity;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.PasteEditText;
import com.selrelio.ui.emoji.EmojiKeyboard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 会话界面
 */
public class Chat2Activity extends BaseActivity implements TextWatcher, AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, EmojiKeyboard.EventListener, View.OnTouchListener {

    // 本界面接收广播使用的Action
    public static final String ACTION = Chat2Activity.class.getName();

    /**
     * Values of the broadcast_extra_branch extra that the receiver below switches on. A broadcast
     * without that extra reads as -1 and falls to the default branch, which does nothing.
     * setReaded sends BROADCAST_BRANCH_UPDATE_MSG_STATE to this same screen through
     * BroadcastUtil.bToChat.
     */
    public static final int BROADCAST_BRANCH_NEW_MSG = 1;
    public static final int BROADCAST_BRANCH_UPDATE_MSG_GAMESTATE2 = 11;
    public static final int BROADCAST_BRANCH_UPDATE_MSG_GAMESTATE = 2;
    public static final int BROADCAST_BRANCH_UPDATE_MSG_STATE = 3;
    public static final int BROADCAST_BRANCH_UPDATE_CON_STATE = 4;
    public static final int BROADCAST_BRANCH_NEW_MSG_SAY_HELLO = 5;
    public static final int BROADCAST_BRANCH_REACH_SERVER = 6;
    public static final int BROADCAST_BRANCH_SEND_VIDEO = 7;
    public static final int BROADCAST_BRANCH_FRESH_NO_FUN = 9; //刷新视频、拍照按钮的可用状态
    public static final int BROADCAST_UPDATE_MSGCONTENT = 10; //更新已显示消息的内容
    public static final int BROADCAST_FGI_CONTINUE_CHALLENGE = 12;//继续应战
    public static final int BROADCAST_FGI_REPLACE_MSG = 13; //替换掉之前消息内容
    public static final int BROADCAST_BRANCH_UPDATE_MSG_FROM_FGIT = 14;//添加或替换消息并滚动到底部

    // intent中的标志位
    public static final int BRANCH_INTENT_CONVERSATION = 1;
    /**
     * Values of the intent_extra_branch extra read in initDatas. BRANCH_INTENT_SAYHELLO picks
     * which list is told that this chat is open. BRANCH_INTENT_NO_CHECK_CONVERSATION lets the
     * screen open even when the conversation check there fails.
     */
    public static final int BRANCH_INTENT_SAYHELLO = 2;
    public static final int BRANCH_INTENT_NO_CHECK_CONVERSATION = 3;
    /**
     * Extra keys read in onActivityResult for a bottle reply (request and result code 45): PARAM1
     * holds the bottle id and PARAM2 the bottle content.
     */
    public static final String PARAM1 = "param1";
    public static final String PARAM2 = "param2";

    /**
     * 当前会话的状态
     */
    private Conversation currCon;
    private ListView mListView;
    /**
     * Copy of the intent_extra_branch value, used in initDatas to choose the conversation check
     * and which list to notify.
     */
    private int branch;
    private PasteEditText mInputContentEt;
    private Resources rs;
    private ImageButton mBottomAudio;
    private ImageButton mBottomMore;
    private ImageButton mPicture;
    private View mBottomSendBt;
    private TextView mBottomLongPressToSpeak;
    private EmojiKeyboard mFaceContainer; // 表情视图容器
    private LinearLayout mFaceRoot;// 表情视图
    private TextView mTakePicture;
    private TextView mVideo;
    private View mCameraGiftRoot;
    /**
     * The partner's id doubles as the conversation id: send sets conId to it, incoming broadcasts
     * are filtered by it, and DaoMsg queries use it.
     */
    private String toUserId;
    private String toNickName;
    private String toHeadImg;
    private String toGender;
    private ServiceConnection serviceConnection;
    /**
     * Current user, read once in initDatas. Preference keys for the draft text, the first-chat
     * bubble and the warning counter join its id with toUserId, so each account keeps separate
     * values per partner.
     */
    private User mySelf;
    private TextView mReceiverFirstChatDialog;
    private TextView mActionbarMiddleTv;
    private View mActionBarRightIv;
    private View mRecordingContainer;
    private TextView mRecordingIv;
    private Drawable recordPre;
    private Drawable recordNor;
    private View mClickAfterAudioViewRoot;
    private ImageView mChatBg;
    private ChatAdapter adapterChat;
    private final Map<String, Integer> sendFailMsg = new HashMap<>();
    /**
     * File of the current or last voice recording. It is deleted on each new press, on cancel, and
     * when the recording turns out too short or unreadable.
     */
    private File recordFile;
    /**
     * Time of the last accepted press on the talk button, used to ignore presses that come less
     * than 500 ms later.
     */
    private long lastRecordTime;
    /**
     * True while the finger is more than 200 px above where it went down. recordEnd then deletes
     * the file instead of sending it.
     */
    private boolean isCancelRecord = false;
    /**
     * Timer and task that post 1006 once a second to drive the recording countdown. Each new
     * recording replaces them, and recordEnd cancels and clears both.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Pulsing animation on the recording indicator, started on press and cancelled in recordEnd.
     */
    private AnimatorSet animSet0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final String tag = Chat2Activity.class.getSimpleName();
    /**
     * True from an accepted press until recordEnd. The recorder-start task checks it while holding
     * the activity lock, so a release that comes before that task runs keeps the recorder from
     * starting.
     */
    public boolean isTouching;
    /**
     * Y position of the press, compared on each move to detect the upward cancel gesture.
     */
    private float downY;


    // 刷新UI的Handler
    private final MHandler handler = new MHandler(this) {
        // Single dispatch point for UI work posted from worker threads, timers and network
        // callbacks. Each what code is one step of sending, recording or list upkeep, and several
        // steps post the next step back to this same handler.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows a message according to its state. 0 (sent) and 1 (failed) only update a
                // row already in the list. 2 (sending) adds a new row and, if it was added,
                // scrolls to the end 100 ms later so the new row is laid out first.
                case 1000:
                    Msg chatMsg = (Msg) msg.obj;
                    switch (chatMsg.state) {
                        case 0:// 发送成功
                        case 1:// 发送失败
                            if (adapterChat.updateMsgState(chatMsg)) {
                                adapterChat.notifyDataSetChanged();
                            }
                            break;
                        case 2:// 正在发送
                            if (adapterChat.addMsg(chatMsg)) {
                                adapterChat.notifyDataSetChanged();
                                MHandler.sendDelayedMsg(1002, handler, 100L);
                            }
                            break;
                    }
                    break;

                // The IM send runs on its own thread handed to SendMsgThread, keeping the network
                // call off this handler.
                case 1001:
                    final Msg chatMsg1 = (Msg) msg.obj;
                    SendMsgThread.put(new Thread() {
                        @Override
                        public void run() {
                            IMService imService = myApp.getImService();
                            LogUtil.e(tag, "WHAT_SUCCESS1 imService===" + imService);
                            // With no IM service, the user gets the cannot-connect toast and the
                            // message is failed at once through 1004. initXMPP then starts and
                            // binds the service so later sends can find it.
                            if (imService == null) {
                                MHandler.sendSuccessMsg(1011, handler);
                                MHandler.sendSuccessMsg(1004, chatMsg1, handler);
                                initXMPP();
                            } else {
                                String result = imService.sendMessage(chatMsg1);
                                LogUtil.i(Chat2Activity.this, "消息发送情况呢======" + result);
                                // A non-empty result from sendMessage leaves the message waiting
                                // for a reach-server broadcast. An empty result is handled as an
                                // immediate failure.
                                if (!TextUtils.isEmpty(result)) {
                                    // 超时仍未送达服务器则视为发送失败
                                    LogUtil.e(tag, "超时开始计时了 120000");
                                    // If no reach-server broadcast sets the row to state 0 within
                                    // 120000 ms (two minutes), the 1004 branch marks it failed.
                                    MHandler.sendDelayedMsg(1004, chatMsg1, handler, 120000L);
                                } else {
                                    MHandler.sendSuccessMsg(1004, chatMsg1, handler);
                                }
                            }
                        }
                    });
                    break;

                // Marks a message failed only while its row is still in state 2, so a late timeout
                // does nothing to a message that already reached the server. Example: a message is
                // sent at t, the reach-server broadcast at t+5 s sets state 0, and the check at
                // t+120 s finds state 0 and skips.
                case 1004:// 发送失败处理
                    Msg msg1 = (Msg) msg.obj;
                    List<Msg> list = adapterChat.getList();
                    LogUtil.e(tag, "list==" + list);
                    if (!list.isEmpty()) {
                        int index = list.indexOf(msg1);
                        LogUtil.e(tag, "index==" + index);
                        if (index != -1) {
                            Msg oldMsg = list.get(index);
                            LogUtil.e(tag, "oldChatMsg==" + oldMsg);
                            if (oldMsg.state == 2) {
                                msg1.state = 1;
                                MHandler.sendSuccessMsg(1000, msg1, handler);
                                // The failed state is saved to the database and pushed to the
                                // conversation list. The say-hello list is then told, with branch
                                // 4, to refresh its state.
                                saveMsgUpdateConversationUI(msg1);

                                // 通知小秘书更新消息状态
                                BroadcastUtil.bToSayHello(msg1.conId, Chat2Activity.this, 4);

                                // After a failure the current XMPP connection is disconnected. The
                                // listener that IMService.getConnectionListener returns for the
                                // ReconnectionManager is then called with
                                // connectionClosedOnError(null), so its handling for a connection
                                // closed with an error runs.
                                IMService imService = myApp.getImService();
                                LogUtil.e(tag, "imService==" + imService);
                                if (imService != null) {
                                    ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(imService.getConn());
                                    LogUtil.e(tag, "reconnectionManager==" + reconnectionManager);
                                    if (reconnectionManager != null) {
                                        ConnectionListener connectionListener = IMService.getConnectionListener(reconnectionManager);
                                        LogUtil.e(tag, "connectionListener==" + connectionListener);
                                        if (connectionListener != null) {
                                            XMPPTCPConnection conn = imService.getConn();
                                            LogUtil.e(tag, "conn==" + conn);
                                            if (conn != null) {
                                                conn.disconnect();
                                            }
                                            connectionListener.connectionClosedOnError(null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

                // Jumps to the last row. Callers post it with a short delay after rows are added.
                case 1002:
                    mListView.setSelection(adapterChat.getLastPosition());
                    break;

                // Picture, coin-picture and voice messages upload their local file first. The
                // message travels in a map with that file's path. Only once the server returns a
                // URL is the message sent through 1001, carrying that URL in place of the local
                // path.
                case 1010:
                    Map<String, Object> paramMap = (Map<String, Object>) msg.obj;
                    final Msg chatMsg4 = (Msg) paramMap.get("chatMsg");
                    String path = (String) paramMap.get("path");

                    // 上传成功后将本地地址替换为服务器返回的地址
                    final Msg.MsgContent msgContent = chatMsg4.msgContent;
                    final int msgType = msgContent.msgType;

                    // Upload callbacks run on the main looper. What 0 carries the server path;
                    // 4000 signals failure.
                    Handler uploadHandler = new Handler(getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 0:
                                    final String serverPath = (String) msg.obj;

                                    // A plain picture's local file is mapped to the server path in
                                    // FileManager before the URL replaces the local path, so the
                                    // cached copy can still be found by URL.
                                    if (msgType == 5001) {// 普通图片上传成功
                                        FileManager.mapImg(new File(msgContent.pic.getPicUrl()), serverPath);
                                        msgContent.pic.setPicUrl(serverPath);
                                        MHandler.sendSuccessMsg(1001, chatMsg4, handler);
                                    } else if (msgType == 5014) {// 金币图片的信息上传

                                        if (msgType == 5014) {//数据接口上传金币图片的信息到服务器
                                            // A coin picture is also registered through
                                            // sendMoneyPic with the receiver, the uploaded URL and
                                            // the image size. The reply map decides whether the
                                            // message goes out.
                                            MyJSONObject param = new MyJSONObject();
                                            param.put("receiveUserId", toUserId);
                                            param.put("picUrl", serverPath);
                                            param.put("imgW", chatMsg4.msgContent.pic.getImgW());
                                            param.put("imgH", chatMsg4.msgContent.pic.getImgH());

                                            DataService.sendMoneyPic(param, chatMsg4.msgId, Chat2Activity.this, new MHandler(Chat2Activity.this) {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    super.handleMessage(msg);
                                                    switch (msg.what) {
                                                        case 1000:
                                                            HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                                                            Integer code = (Integer) map.get("code");
                                                            // On code 8012 the user sees
                                                            // toast_other_not_keep_this_msg, and the row with
                                                            // the returned msgId is removed from the list and
                                                            // the database. The conversation's last message is
                                                            // then recomputed, and nothing is sent.
                                                            if (code != null && code == 8012) {
                                                                showToast(R.string.toast_other_not_keep_this_msg);

                                                                Msg delMsg = new Msg();
                                                                delMsg.msgId = (String) map.get("msgId");

                                                                if (adapterChat != null && adapterChat.delMsg(delMsg)) {
                                                                    adapterChat.notifyDataSetChanged();

                                                                    // 刷新数据库中的数据
                                                                    DaoMsg.delete(delMsg);

                                                                    // 修改最后一条消息
                                                                    adapterChat.updateConversationLastMsg();
                                                                }
                                                            } else {
                                                                // The kept original lies under the MD5 of the local
                                                                // path plus a fixed suffix. Moving it to the MD5 of
                                                                // the server URL plus the same suffix lets later
                                                                // lookups by the message's new URL find it. Example:
                                                                // local path p and server URL u turn file
                                                                // MD5(p)+suffix into MD5(u)+suffix.
                                                                FileManager.mapImg(new File(msgContent.pic.getPicUrl()), serverPath);

                                                                // 将本地清晰原图按服务器地址重命名
                                                                File srcFile = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(msgContent.pic.getPicUrl()) + "gauss_pic_src_suffix_myself");
                                                                File resultFile = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(serverPath) + "gauss_pic_src_suffix_myself");
                                                                FileManager.fileMove(srcFile, resultFile);

                                                                // Price and picture id come from the server reply,
                                                                // so the sent message carries the server's values
                                                                // rather than local ones.
                                                                msgContent.pic.price = (Integer) map.get("money");
                                                                msgContent.pic.setPicId((String) map.get("picId"));
                                                                msgContent.pic.setPicUrl(serverPath);
                                                                MHandler.sendSuccessMsg(1001, chatMsg4, handler);

                                                                // A warning appears when the remaining coin-picture
                                                                // count is zero or less and the partner is not a
                                                                // friend. The message just posted to 1001 still goes
                                                                // out.
                                                                int moneyPicNum = (Integer) map.get("moneyPicNum");
                                                                if (moneyPicNum <= 0 && !DaoFriend.queryIsFriend(toUserId)) {
                                                                    showToast(R.string.toast_money_pic_not_num);
                                                                }
                                                            }
                                                            break;
                                                    }
                                                }
                                            });
                                        }

                                    } else {// 语音上传成功
                                        // send posts 1010 only for 5001, 5014 and 5004, so this
                                        // remaining branch handles voice. Its audio file is mapped
                                        // and its URL replaced the same way as for pictures.
                                        FileManager.mapAudio(new File(msgContent.audio.url), serverPath);
                                        msgContent.audio.url = serverPath;
                                        MHandler.sendSuccessMsg(1001, chatMsg4, handler);
                                    }
                                    break;

                                // If the upload fails, the message is shown and saved as failed
                                // (state 1) and no send is attempted.
                                case 4000:// 上传失败
                                    chatMsg4.state = 1;
                                    MHandler.sendSuccessMsg(1000, chatMsg4, handler);
                                    // 保存消息到数据库，更新会话，广播添加
                                    saveMsgUpdateConversationUI(chatMsg4);
                                    break;
                            }
                        }
                    };

                    // The upload starts only after its callback handler exists. That handler holds
                    // the message and its type as final values.
                    DataService.upload(DataService.UPLOAD_TYPE_CHAT, path, Chat2Activity.this, uploadHandler);

                    break;

                // All three photo-picker results share the checks below. They then split by what:
                // chat background, coin-picture preview, or a normal picture message.
                case MHandler.WHAT_SEL_PHOTO_SUCCESS:
                case MHandler.WHAT_SEL_PHOTO_SUCCESS_BG:
                case MHandler.WHAT_SEL_PHOTO_SUCCESS_MONEY_PIC:
                    String imgPath = (String) msg.obj;

                    if (TextUtils.isEmpty(imgPath)) {
                        showToast(R.string.toast_pic_path_empty);
                        break;
                    }

                    File saveFile = new File(imgPath);

                    if (saveFile == null || !saveFile.exists()) {
                        showToast(R.string.toast_pic_not_exist);
                        break;
                    }

                    // 只读取图片尺寸，不加载图片
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, bmpFactoryOptions);
                    int imgW = bmpFactoryOptions.outWidth;
                    int imgH = bmpFactoryOptions.outHeight;

                    // A zero or negative size means the file could not be read as an image, so
                    // nothing further happens.
                    if (imgW <= 0 || imgH <= 0) {
                        showToast(R.string.toast_pic_load_fail);
                    } else {
                        if (msg.what == MHandler.WHAT_SEL_PHOTO_SUCCESS_BG) {// 设置聊天背景
                            SkipManager.goSetConversationBG(imgPath, Chat2Activity.this);
                        } else if (msg.what == MHandler.WHAT_SEL_PHOTO_SUCCESS_MONEY_PIC) {// 预览金币图片
                            SkipManager.goPreViewMoneyPic(imgPath, toUserId, Chat2Activity.this);
                        } else {// 发送会话图片
                            // A normal picture is rescaled for the screen and saved to a new file,
                            // and that file is what gets sent. The width and height put in the
                            // message are the ones read from the picked file.
                            saveFile = MediaManager.saveImgAndRecycle(MediaManager.fitScreenZoom(imgPath, Chat2Activity.this, true));

                            if (saveFile == null || !saveFile.exists()) {
                                showToast(R.string.toast_pic_not_exist);
                            } else {
                                sendIMG(imgW, imgH, saveFile, 5001);
                            }
                        }
                    }

                    break;

                // Runs once a second from the recording timer. The indicator text is read as a
                // number, lowered by one and shown again. When it would drop below zero, the
                // recording ends with length 60000. Example: text 1 becomes 0 and stays on screen;
                // the next tick turns 0 into -1 and calls recordEnd(60000). Non-numeric text
                // leaves the countdown idle.
                case 1006:// 录音倒计时

                    String timeStr = TextManager.getStringByTV(mRecordingIv);

                    if (TextManager.isIntStr(timeStr)) {
                        int intTime = Integer.parseInt(timeStr);
                        intTime--;
                        if (intTime >= 0) {
                            mRecordingIv.setText(String.valueOf(intTime));
                            break;
                        }
                        recordEnd(60000);
                    }

                    break;

                // Posted 60000 ms after a recording starts, as a hard limit. recordEnd removes it,
                // so a timeout left from an earlier recording cannot cut off a later one.
                case 1003:// 录音超时
                    recordEnd(60000);
                    break;

                // Hides the first-chat bubble three seconds after initFirstChatDialog shows it.
                case 1005:
                    mReceiverFirstChatDialog.setVisibility(View.GONE);
                    break;

                // Reports the adapter's current unread messages as read. initDatas posts it once,
                // one second after setup.
                case 1007:

                    if (adapterChat != null) {
                        setReaded(adapterChat.getUnReadMsgs());
                    }

                    break;

                // Receives the stored messages loaded on a worker thread in initDatas, replaces
                // the adapter's list with them and jumps to the last row.
                case 1008:

                    List<Msg> list2 = (List<Msg>) msg.obj;

                    if (adapterChat != null) {
                        adapterChat.setList(list2);
                        adapterChat.notifyDataSetChanged();
                        mListView.setSelection(adapterChat.getLastPosition());
                    }

                    break;

                // Asks the list for a new layout, then, in a runnable queued after that request,
                // passes the list's bottom coordinate to setSelection. changeList posts this 500
                // ms after an input panel or the keyboard opens.
                case 1009:

                    mListView.requestLayout();//此方法在父组件为ListView的时调用有效

                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(mListView.getBottom());
                        }
                    });

                    break;

                // Posted by the 1001 step when no IM service exists at send time.
                case 1011:// 服务器连接失败
                    showToast(R.string.toast_cannot_connect_server);
                    break;

                // Handles a server reply map with a code. throwTimeGameBottle is the DataService
                // call in this class that receives this handler. A null map shows a generic error,
                // and code 100010 opens the not-enough-coins dialog. Any other code becomes a
                // message through TextManager.createMsgByMap, marked as coming from chat, and is
                // sent.
                case 1012:

                    Map<String, Object> map = (Map<String, Object>) msg.obj;

                    if (map == null) {
                        To.show(R.string.toast_error);
                        break;
                    }

                    int code = (Integer) map.get("code");

                    if (code == 100010) {
                        showLackMoneyDialog();
                        break;
                    }

                    Msg msg2 = TextManager.createMsgByMap(100, GameBottleInfo.COME_TYPE_CHAT, toUserId, toHeadImg, toNickName, map);

                    send(msg2);

                    break;
            }
        }
    };

    /**
     * Builds a picture message of the given type with the local file path and size, then hands it
     * to send, which uploads it before sending. Callers pass 5001 for a normal picture and 5014
     * for a coin picture.
     */
    private void sendIMG(int imgW, int imgH, File saveFile, int flag) {
        Msg chatMsg = new Msg();
        Msg.MsgContent msgContent = chatMsg.new MsgContent();
        msgContent.msgType = flag;
        chatMsg.msgType = flag;

        PhotoWallModel pic = new PhotoWallModel();
        pic.setImgW(imgW);
        pic.setImgH(imgH);
        pic.setPicUrl(saveFile.getAbsolutePath());

        msgContent.pic = pic;
        chatMsg.msgContent = msgContent;
        send(chatMsg);
    }

    /**
     * Sets, or with a null file clears, the chat background of the current conversation. The view
     * is updated and the new path is stored in the conversation row. The previous background file
     * is then deleted and the new path replaces it. Example: bgUrl /a.jpg and new file /b.jpg
     * store /b.jpg and remove /a.jpg; null stores an empty path and blanks the view. Without a
     * conversation only a toast is shown.
     */
    private void setConverstaionBG(File saveFile) {
        if (currCon == null) {
            showToast(R.string.toast_have_not_conv);
        } else {
            String bgUrl = "";

            if (saveFile == null) {
                mChatBg.setImageBitmap(null);
            } else {
                mChatBg.setImageURI(Uri.fromFile(saveFile));
                bgUrl = saveFile.getAbsolutePath();
            }

            DaoConversation.updateConversationBg(currCon.conId, bgUrl);
            FileManager.deleteFile(currCon.bgUrl);
            currCon.bgUrl = bgUrl;
        }
    }

    /**
     * Shows the stored background only if its file still exists. An empty or stale path leaves the
     * background blank.
     */
    private void initConversationBg() {
        if (currCon != null) {
            String url = currCon.bgUrl;
            if (TextUtils.isEmpty(url)) {
                mChatBg.setImageBitmap(null);
            } else {
                File file = new File(url);
                if (file != null && file.exists()) {
                    mChatBg.setImageURI(Uri.fromFile(file));
                } else {
                    mChatBg.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Starts IMService and binds to it, but only when a user is logged in. The connection
     * callbacks do nothing; elsewhere this class reaches the service through myApp.getImService.
     */
    private void initXMPP() {
        User currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            Intent intent = new Intent(this, IMService.class);
            startService(intent);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    // 得到其它界面发给自己的广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Handles broadcasts whose action is this class's name. The method is synchronized on the
        // receiver, so two deliveries cannot interleave their changes to the list. Each branch
        // that needs the adapter does nothing while it is null.
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            int branch = intent.getIntExtra("broadcast_extra_branch", -1);
            ArrayList<Msg> msgList;
            List<Msg> list;

            switch (branch) {
                // Accepts new messages only for this conversation, where conId equals toUserId.
                // Once the row is added, the list jumps to the end. For BROADCAST_BRANCH_NEW_MSG,
                // except voice (5004), the message is reported read straight away; say-hello
                // messages and voice are not marked here.
                case BROADCAST_BRANCH_NEW_MSG_SAY_HELLO:
                case BROADCAST_BRANCH_NEW_MSG:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");

                        if (msg == null || !TextUtils.equals(msg.conId, toUserId)) {
                            return;
                        }

                        if (adapterChat.addMsg(msg)) {
                            adapterChat.notifyDataSetChanged();
                            int lastPosition = adapterChat.getLastPosition();
                            mListView.setSelection(lastPosition);

                            if (branch == BROADCAST_BRANCH_NEW_MSG &&
                                    msg.msgContent != null && msg.msgContent.msgType != 5004) {// 直接发送状态为已读
                                setReaded(adapterChat.getUnReadMsg(msg));
                            }
                        }
                    }
                    break;

                // Takes the conversation state sent by another screen. -1, meaning the extra was
                // missing, is ignored.
                case BROADCAST_BRANCH_UPDATE_CON_STATE:
                    int conState = intent.getIntExtra("state", -1);
                    if (conState != -1 && currCon != null) {
                        currCon.state = conState;
                    }
                    break;

                // Applies a state change to the rows listed in msgList. setReaded sends this
                // branch once messages are marked read.
                case BROADCAST_BRANCH_UPDATE_MSG_STATE:
                    if (adapterChat != null) {
                        msgList = (ArrayList<Msg>) intent.getSerializableExtra("msgList");

                        if (adapterChat.updateMsgState(msgList, 2)) {
                            adapterChat.notifyDataSetChanged();
                        }
                    }
                    break;

                // Game updates arrive in one of three forms, tried in order: a list of PushInfo, a
                // single GameBottleInfo, or a whole Msg. Each is matched to a shown row by
                // adapterChat.updateMsgGameState.
                case BROADCAST_BRANCH_UPDATE_MSG_GAMESTATE:
                case BROADCAST_BRANCH_UPDATE_MSG_GAMESTATE2:
                    if (adapterChat != null) {
                        ArrayList<PushInfo> pushList = (ArrayList<PushInfo>) intent.getSerializableExtra("pushList");
                        if (pushList != null) {
                            for (PushInfo pushInfo : pushList) {
                                Msg msg = new Msg(pushInfo.id);
                                Msg.MsgContent msgContent = msg.new MsgContent();
                                Game game = new Game();

                                // A push with empty content gives game state 1; any content gives
                                // 6.
                                if (TextUtils.isEmpty(pushInfo.content)) {
                                    game.gameState = 1;
                                } else {
                                    game.gameState = 6;
                                }

                                game.content = pushInfo.content;
                                game.bottleId = pushInfo.gameBottleId;

                                msgContent.game = game;

                                msg.msgContent = msgContent;

                                adapterChat.updateMsgGameState(msg);
                            }

                            adapterChat.notifyDataSetChanged();
                        } else {
                            GameBottleInfo gameBottleInfo = (GameBottleInfo) intent.getSerializableExtra("gameBottleInfo");
                            if (gameBottleInfo != null) {
                                Msg msg = new Msg();
                                Msg.MsgContent msgContent = msg.new MsgContent();
                                Game game = new Game();

                                game.content = gameBottleInfo.content;
                                game.gameEndTime = gameBottleInfo.gameEndTime;
                                game.createrState = gameBottleInfo.createState;
                                game.receiverState = gameBottleInfo.receiveState;
                                game.bottleId = gameBottleInfo.bottleId;

                                msgContent.game = game;

                                msg.msgContent = msgContent;

                                LogUtil.e(tag, "updateMsgGameState=啊啊啊=======");
                                if (adapterChat.updateMsgGameState(msg)) {
                                    LogUtil.e(tag, "updateMsgGameState=啊啊啊=======2222");
                                    adapterChat.notifyDataSetChanged();
                                }
                            } else {
                                Msg msg = (Msg) intent.getSerializableExtra("msg");
                                intent.getStringExtra("bottleId");

                                if (msg != null && adapterChat.updateMsgGameState(msg)) {
                                    adapterChat.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                // Reached the server: the matching row is set to state 0, refreshed and saved, and
                // the say-hello list is told with branch 4. State 0 is what makes a pending 1004
                // check skip this message.
                case BROADCAST_BRANCH_REACH_SERVER:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");

                        if (msg == null) {
                            return;
                        }

                        list = adapterChat.getList();
                        int indexInt = list.indexOf(msg);

                        if (indexInt != -1) {
                            Msg chatMsg = list.get(indexInt);
                            chatMsg.state = 0;
                            MHandler.sendSuccessMsg(1000, chatMsg, handler);
                            saveMsgUpdateConversationUI(chatMsg);

                            // 通知小秘书更新消息状态
                            BroadcastUtil.bToSayHello(chatMsg.conId, Chat2Activity.this, 4);
                        }
                    }
                    break;

                // A recorded video arrives as video and thumbnail paths and is sent as a video
                // message.
                case BROADCAST_BRANCH_SEND_VIDEO:

                    String imgPath = intent.getStringExtra("imgPath");
                    String videoPath = intent.getStringExtra("videoPath");

                    buildVideoMsg(videoPath, imgPath);

                    break;

                // Redraws the camera and video icons, since the fan-or-friend relation that
                // decides them may have changed.
                case BROADCAST_BRANCH_FRESH_NO_FUN:
                    initNoFun();
                    break;

                // Replaces the content of a shown message in place.
                case BROADCAST_UPDATE_MSGCONTENT:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");
                        if (msg == null) {
                            return;
                        }
                        LogUtil.e("testtestste22222222", "更新msgConent");
                        if (adapterChat.updateMsgContent(msg)) {
                            LogUtil.e("testtestste22222222", "更新陈宫了哦");
                            adapterChat.notifyDataSetChanged();
                        }
                    }
                    break;
                // Moves the matching row to the end of the list. The loop and the last line only
                // log the resulting order.
                case BROADCAST_FGI_CONTINUE_CHALLENGE:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");
                        if (msg == null) {
                            return;
                        }
                        LogUtil.e(tag, "继续应战了============");
                        if (adapterChat.moveMsgToLast(msg)) {

                            LogUtil.e(tag, "继续应战了============" + msg.msgId);
                            adapterChat.notifyDataSetChanged();

                        }

                        for (Msg msg2 : adapterChat.getList()) {
                            LogUtil.e(tag, "继续应战了===========" + msg2.msgId);

                        }
                        LogUtil.e(tag, "继续应战了=====最后一个======" + adapterChat.getList().get(adapterChat.getCount() - 1).msgId);
                    }

                    break;

                // Swaps a shown message for the broadcast one.
                case BROADCAST_FGI_REPLACE_MSG:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");
                        if (msg == null) {
                            return;
                        }
                        LogUtil.e("testtestste22222222", "更新我们界面上的时间呢  ddddddd  ==========");

                        if (adapterChat.replaceMsg(msg)) {
                            LogUtil.e("testtestste22222222", "更新我们界面上的时间呢    ==========");
                            adapterChat.notifyDataSetChanged();
                        }

                    }
                    break;

                // Adds the message or replaces a matching row, then scrolls to the end after 100
                // ms so the row is laid out first.
                case BROADCAST_BRANCH_UPDATE_MSG_FROM_FGIT:
                    if (adapterChat != null) {
                        Msg msg = (Msg) intent.getSerializableExtra("msg");
                        if (msg == null) {
                            return;
                        }

                        if (adapterChat.addOrReplace(msg)) {
                            adapterChat.notifyDataSetChanged();
                            MHandler.sendDelayedMsg(1002, handler, 100L);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the title bar, with back and more icons, are set before
        // BaseActivity.onCreate runs.
        setContentView(R.layout.activity_chat2);

        TitleManager.addView(this, R.drawable.action_bar_back, null, null, R.drawable.action_bar_more);
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        // Looks up the views used later. BaseActivity.initViews runs after them.
        mChatBg = (ImageView) findViewById(R.id.chat_bg);
        mActionbarMiddleTv = (TextView) findViewById(R.id.action_bar_middle_text);
        mActionBarRightIv = findViewById(R.id.action_bar_right_iv);
        mRecordingContainer = findViewById(R.id.chat_recording_container);
        mRecordingIv = (TextView) findViewById(R.id.chat_recording_image);
        mListView = (ListView) findViewById(R.id.chat_lv);
        mInputContentEt = (PasteEditText) findViewById(R.id.chat_input_content_et);// 输入框
        mBottomAudio = (ImageButton) findViewById(R.id.btn_set_mode_voice);// 语音按钮
        mBottomMore = (ImageButton) findViewById(R.id.chat_bottom_more);// 更多按钮
        mVideo = (TextView) findViewById(R.id.btn_take_video); // 录像按钮
        mPicture = (ImageButton) findViewById(R.id.btn_picture); // 图片按钮
        mTakePicture = (TextView) findViewById(R.id.btn_take_picture); // 拍照按钮
        mBottomSendBt = findViewById(R.id.btn_send);// 发送按钮
        mBottomLongPressToSpeak = (TextView) findViewById(R.id.btn_press_to_speak);// 长按说话
        mFaceContainer = (EmojiKeyboard) findViewById(R.id.chat_face_ll);// 表情视图
        mFaceRoot = (LinearLayout) findViewById(R.id.ll_face_container);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        mReceiverFirstChatDialog = (TextView) findViewById(R.id.chat_bubble_dialog);
        mClickAfterAudioViewRoot = findViewById(R.id.btn_press_to_speak_root);
        mCameraGiftRoot = findViewById(R.id.chat_bottom_more_camera_gift);
        super.initViews();
    }

    @Override
    public void initDatas() {
        // Reads the partner from the intent and closes the screen if the chat cannot be opened. It
        // then sets up the background, notices, adapter, draft text, bubble and icons, and starts
        // loading stored messages on a worker thread.
        Intent intent = this.getIntent();
        toUserId = intent.getStringExtra("toUserId");
        toNickName = intent.getStringExtra("toNickName");
        toHeadImg = intent.getStringExtra("toHeadImg");
        toGender = intent.getStringExtra("gender");
        branch = intent.getIntExtra("intent_extra_branch", -1);

        mySelf = UserManager.getInstance(this).getCurrentUser();

        currCon = DaoConversation.queryConversation(toUserId, -1);

        // Unless the intent asks to skip the check, the screen closes when there is no stored
        // conversation, no logged-in user or no partner id, or when the partner is the user.
        // Returning right after finish stops the rest of setup.
        if (!(currCon != null
                && mySelf != null
                && !TextUtils.isEmpty(toUserId)
                && !TextUtils.equals(toUserId, mySelf.getUserId()))
                && branch != BRANCH_INTENT_NO_CHECK_CONVERSATION) {
            this.finish();
            return;
        }

        rs = getResources();

        initConversationBg();

        recordPre = UIManager.createDrawable(rs, R.drawable.chat_recording_pre);
        recordNor = UIManager.createDrawable(rs, R.drawable.chat_recording_nor);

        // Stores the open conversation's id in the application object. onDestroy sets it back to
        // null.
        myApp.setCurrConId(toUserId);

        // 通知当前会话正在进行中
        if (branch == BRANCH_INTENT_SAYHELLO) {
            // The say-hello list or the conversation list is told, with branch 2, that this chat
            // is open.
            BroadcastUtil.bToSayHello(toUserId, this, 2);
        } else {
            BroadcastUtil.bToConversation(toUserId, this, 2);
        }

        // 下拉刷新，设置刷新进度条颜色
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        checkIsSysNotify();

        // 初始化Title
        mActionbarMiddleTv.setText(toNickName);
        // The adapter starts empty and is attached at once. Stored messages arrive later through
        // handler 1008.
        adapterChat = new ChatAdapter(new ArrayList<Msg>(), Chat2Activity.this);

        // 初始化数据
        Th.getInstance().addTask(new Thread() {
            @Override
            public void run() {
                // Passes 0 as the second argument here. onRefresh passes the number of messages
                // already shown to fetch older ones.
                List<Msg> listDB = DaoMsg.queryAll(toUserId, 0);
                MHandler.sendSuccessMsg(1008, listDB, handler);
                super.run();
            }
        });

        // 初始化适配器
        User receiver = new User();
        // A receiver built from the intent extras lets rows render before queryUserInfo replaces
        // it with the server's copy.
        receiver.setUserId(toUserId);
        receiver.setNickName(toNickName);
        receiver.setHeadImg(toHeadImg);
        receiver.setIdentityType(toGender);

        adapterChat.setReceiver(receiver);
        mListView.setAdapter(adapterChat);
        mListView.setSelection(adapterChat.getLastPosition());
        // One second later, messages still unread are reported read through handler 1007.
        MHandler.sendDelayedMsg(1007, handler, 1000L);

        initVideoNew();
        initEtContent();

        initFirstChatDialog();
        initNoFun();
        queryUserInfo();
        initActionBarNew();

        initPicNew();

        super.initDatas();
    }

    /**
     * Shows the new badge for the game entry only when a user is logged in,
     * TextManager.isUpdateVer holds and the chat_game_new flag is unset. Otherwise the flag is set
     * and the badge hidden. Picking the game item sets the flag and calls this again.
     */
    private void initPicNew() {
        User currentUser = UserManager.getInstance().getCurrentUser();
        ImageView mActionBarFriendNew = (ImageView) findViewById(R.id.chat_video_new);
        if (mActionBarFriendNew == null || currentUser == null || !TextManager.isUpdateVer()) {
            PreferencesManager.setBoolean(this, "chat_game_new", true);
            mActionBarFriendNew.setVisibility(View.GONE);
        } else {
            boolean flag = PreferencesManager.getBoolean(this, "chat_game_new");
            mActionBarFriendNew.setVisibility(flag ? View.GONE : View.VISIBLE);
        }

    }

    private void initActionBarNew() {
    }

    /**
     * The video and camera icons show their disabled images when the partner is neither fan nor
     * friend. onClick and showVideoPickDialog check the same relation before acting.
     */
    private void initNoFun() {
        if (!DaoFriend.queryIsFanOrFriend(toUserId)) {
            mVideo.setCompoundDrawables(null, UIManager.createDrawable(this, R.drawable.chat_video_no), null, null);
            mTakePicture.setCompoundDrawables(null, UIManager.createDrawable(this, R.drawable.chat_camera_no), null, null);
        } else {
            mVideo.setCompoundDrawables(null, UIManager.createDrawable(this, R.drawable.selector_chat_video), null, null);
            mTakePicture.setCompoundDrawables(null, UIManager.createDrawable(this, R.drawable.selector_chat_camera), null, null);
        }
    }

    /**
     * Fetches the partner's profile. A 1000 reply with a user replaces the adapter's receiver, so
     * rows show the current name and avatar.
     */
    public void queryUserInfo() {
        MyJSONObject param = new MyJSONObject();
        param.put("id", toUserId);
        DataService.queryUserInfo(param, myApp, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000:

                        User user = (User) msg.obj;
                        if (adapterChat != null && user != null) {
                            adapterChat.setReceiver(user);
                            adapterChat.notifyDataSetChanged();
                        }

                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the two-part intro bubble once per user pair, except in the system-notification chat
     * (id 99999910, see checkIsSysNotify). The flag is stored as soon as the bubble appears, so it
     * won't show again for that pair even if the screen closes before the bubble hides.
     */
    private void initFirstChatDialog() {
        if (!TextUtils.equals(toUserId, "99999910")) {
            String key = "first_chat_bubble_dialog" + mySelf.getUserId() + toUserId;
            boolean isFirstTalked = PreferencesManager.getBoolean(Chat2Activity.this, key);

            if (isFirstTalked) {
                mReceiverFirstChatDialog.setVisibility(View.GONE);
            } else {
                mReceiverFirstChatDialog.setVisibility(View.VISIBLE);

                PreferencesManager.setBoolean(Chat2Activity.this, key, true);

                String first_chat_dialog1 = rs.getString(R.string.dialog_first_chat1);
                String first_chat_dialog2 = rs.getString(R.string.dialog_first_chat2);

                StringBuffer sb = new StringBuffer();
                sb.append(first_chat_dialog1);
                sb.append(first_chat_dialog2);

                SpannableStringBuilder builder = new SpannableStringBuilder(sb);

                // 放大第一段文字
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(rs.getDimensionPixelSize(R.dimen.text_size_18));
                // The span covers index 0 up to the length of the first string, so only that part
                // is enlarged. Example: a 6-character first part and a 20-character second part
                // enlarge indices 0 to 6.
                builder.setSpan(sizeSpan, 0, first_chat_dialog1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mReceiverFirstChatDialog.setText(builder, TextView.BufferType.SPANNABLE);
                MHandler.sendDelayedMsg(1005, handler, 3000L);
            }
        }
    }

    /**
     * Restores the unsent draft that onDestroy saved under the same key. The cursor goes to its
     * end and the send button is enabled.
     */
    private void initEtContent() {
        if (mySelf != null) {
            String contentText = PreferencesManager.getString(this, "no_send_chat_content_text" + mySelf.getUserId() + toUserId);
            if (!TextUtils.isEmpty(contentText)) {
                mInputContentEt.setText(contentText);
                mInputContentEt.setSelection(contentText.length());
                mBottomSendBt.setEnabled(true);
            }
        }
    }

    /**
     * Reports the messages as read, refreshing the list only after the server accepts.
     */
    public synchronized void setReaded(Map<String, Msg> map) {
        setReaded(map, true);
    }

    private void initVideoNew() {
    }

    /**
     * Sends read receipts for the map's messages. Nothing happens if mapToJsonStr gives an empty
     * string or no user is logged in. Each message is first set to state 2002. With
     * isUpdateDBAndView false the list is refreshed at once; with true, only on a 1000 reply. On
     * that reply the database is updated and the ids are removed from the adapter's unread map, so
     * later calls don't send them again.
     */
    public synchronized void setReaded(Map<String, Msg> map, final boolean isUpdateDBAndView) {

        final String jsonArray = adapterChat.mapToJsonStr(map);

        if (!TextUtils.isEmpty(jsonArray)) {
            final User user = UserManager.getInstance().getCurrentUser();
            if (user == null) {
                return;
            }

            Set<String> keys = map.keySet();
            final ArrayList<Msg> list = new ArrayList<Msg>();
            for (String key : keys) {
                Msg msg = map.get(key);
                msg.state = 2002;
                list.add(msg);
            }

            // 先将消息状态改为已读
            if (!isUpdateDBAndView) {
                BroadcastUtil.bToChat(list, BROADCAST_BRANCH_UPDATE_MSG_STATE, Chat2Activity.this);
            }

            // 向服务器发送已读状态
            MyJSONObject param = new MyJSONObject();
            param.put("senderId", toUserId);
            param.put("cids", jsonArray);
            DataService.setMsgState(param, Chat2Activity.this, new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1000:
                            if (isUpdateDBAndView) {
                                BroadcastUtil.bToChat(list, BROADCAST_BRANCH_UPDATE_MSG_STATE, Chat2Activity.this);
                            }

                            // 更新数据库
                            DaoMsg.updateMsgState(list);

                            // 更新数据集合
                            Map<String, Msg> adapterMapUnRead = adapterChat.getUnReadMsgs();
                            if (adapterMapUnRead != null) {
                                for (Msg oldMsg : list) {
                                    adapterMapUnRead.remove(oldMsg.msgId);
                                }
                            }

                            break;
                    }
                }
            });

        }
    }

    // 判断当前会话是否为系统通知，是:隐藏底部功能键盘，title改为系统通知
    private void checkIsSysNotify() {
        // The system-notification chat hides the input bar, the attachment area and the action-bar
        // menu, and shows the system-notification title.
        if (TextUtils.equals(toUserId, "99999910")) {
            findViewById(R.id.chat_bottom_input_root).setVisibility(View.GONE);
            findViewById(R.id.chat_bottom_hide_more_attach_container).setVisibility(View.GONE);
            mActionBarRightIv.setVisibility(View.GONE);

            mActionbarMiddleTv.setText(R.string.conversation_sys_notify);
        }
    }

    // 为各个View添加监听器
    @Override
    public void initEvents() {
        // The receiver is registered here with an IntentFilter on ACTION, this class's name, and
        // unregistered in onDestroy.
        mListView.setOnScrollListener(this);
        mFaceContainer.setEventListener(this);
        mBottomLongPressToSpeak.setOnTouchListener(this);
        mInputContentEt.addTextChangedListener(this);
        mInputContentEt.setOnTouchListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // 注册BroadcastReceiver
        BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));

        super.initEvents();
    }

    /**
     * Opens the recorder without a request code, sliding it up from the bottom.
     */
    private void jumpToRecorderActivity() {
        Intent intent = new Intent(this, RecorderActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.from_bottom_enter, R.anim.no_change);
    }

    /**
     * onClick事件管理
     */
    public void onClick(View view) {

        // Buttons are routed by view id. Most actions first call UIManager.conIsDel for this
        // conversation and do nothing if it returns true.
        final int id = view.getId();

        switch (id) {
            // When the partner is a fan or friend, the camera button falls through into the
            // picture case. The id check there then opens the camera instead of the picture menu.
            case R.id.btn_take_picture:

                if (!DaoFriend.queryIsFanOrFriend(toUserId)) {
                    showToast(R.string.toast_not_use_this);
                    break;
                }

            case R.id.btn_picture:

                if (!UIManager.conIsDel(currCon, toUserId)) {
                    if (id == R.id.btn_picture) {
                        showSelPicDialog();
                    } else {
                        MediaManager.getPhotoFromCamera(this);
                    }
                }

                break;

            // Video needs a fan or friend relation, and it is refused while MyApplication reports
            // talking, as voice recording is.
            case R.id.btn_take_video:

                if (!DaoFriend.queryIsFanOrFriend(toUserId)) {
                    showToast(R.string.toast_not_use_this);
                    break;
                }

                if (!UIManager.conIsDel(currCon, toUserId)) {
                    if (MyApplication.getApp().isTalking()) {
                        showToast(R.string.toast_cant_record_in_talking);
                    } else {
                        showVideoPickDialog();
                    }
                }

                break;

            case R.id.btn_set_mode_voice:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    if (MyApplication.getApp().isTalking()) {
                        showToast(R.string.toast_cant_record_in_talking);
                    } else {
                        changeToAudio();
                    }
                }
                break;

            case R.id.btn_game:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    showGameSelDialog();
                }
                break;

            case R.id.chat_bottom_packet:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    SkipManager.goSendPacket(toUserId, Chat2Activity.this);
                }
                break;

            case R.id.btn_gift:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    SkipManager.goLwsc(toUserId, true, 8, this);
                }
                break;

            case R.id.iv_emoticons_normal:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    changeToFace();
                }
                break;

            case R.id.chat_bottom_more:
                if (!UIManager.conIsDel(currCon, toUserId)) {
                    changeToMore();
                }
                break;

            case R.id.chat_input_content_et:
                editClick();
                break;

            // 发送文字
            case R.id.btn_send:
                // Sends the input text as a 5000 message and clears the field. onTextChanged keeps
                // the send button disabled while the field is empty.
                Msg msg = new Msg();
                Msg.MsgContent msgContent = msg.new MsgContent();
                msgContent.msgType = 5000;
                msg.msgType = 5000;
                msgContent.text = mInputContentEt.getText().toString();
                msg.msgContent = msgContent;
                send(msg);
                mInputContentEt.setText("");
                break;

            case R.id.action_bar_right_iv:
                showPickDialog();
                break;
        }
    }

    /**
     * Offers the time-game item, with a new badge until it is first used, and the
     * rock-paper-scissors game.
     */
    private void showGameSelDialog() {
        final ArrayList<DialogData> list = new ArrayList<DialogData>();
        DialogData dialogdata1 = new DialogData(R.string.dialog_action_sheet_fg);
        dialogdata1.isShowNew = TextManager.isUpdateVer() && !PreferencesManager.getBoolean(this, "chat_game_new");

        list.add(dialogdata1);
        list.add(new DialogData(R.string.dialog_action_sheet_game));

        Dialog actionSheet = UIManager.getDialogListActionSheet(Chat2Activity.this, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogData item = list.get(position);
                switch (item.itemName) {
                    case R.string.dialog_action_sheet_fg:
                        // The warning counter is kept per user. While it is below 3, the warning
                        // dialog opens and the counter rises, and the bottle is thrown only from
                        // that dialog's confirm button. From the fourth time on it is thrown
                        // directly. Example: counts 0, 1 and 2 show the dialog; count 3 throws at
                        // once.
                        if (UIManager.isCanSendFGI()) {
                            PreferencesManager.setBoolean(Chat2Activity.this, "chat_game_new", true);
                            initPicNew();

                            int warnNum = PreferencesManager.getInt(Chat2Activity.this, "fgi_chat_warn" + mySelf.getUserId());

                            if (warnNum < 3) {//前三次需要警告弹窗
                                showFGIWarnDialog();
                                PreferencesManager.setInt(Chat2Activity.this, "fgi_chat_warn" + mySelf.getUserId(), ++warnNum);
                                break;
                            }

                            throwTimeGameBottle();
                        }
                        break;

                    case R.string.dialog_action_sheet_game://猜拳游戏
                        // Request code 9 leads back to the rock-paper-scissors branch of
                        // onActivityResult.
                        SkipManager.goGame_cq_tz(toUserId, 9, Chat2Activity.this);
                        break;
                }
            }
        });

        actionSheet.show();
    }

    /**
     * Asks the server to create a time-game bottle for this partner with 100 coins, marked as
     * coming from chat. The reply goes to the main handler, whose 1012 branch sends the resulting
     * message or shows the coin dialog.
     */
    private void throwTimeGameBottle() {
        MyJSONObject param = new MyJSONObject();
        param.put("money", 100);
        param.put("bottleType", "4016");
        param.put("playNum", 0);
        param.put("isFirst", DataService.THROW_TIME_GAME_BOTTLE_ISFIRST);
        param.put("receiveUserId", toUserId);
        param.put("comeType", GameBottleInfo.COME_TYPE_CHAT);

        DataService.throwTimeGameBottle(param, Chat2Activity.this, handler);
    }

    //第一次应战发送道具卡弹窗
    private void showFGIWarnDialog() {
        // Shown only while the screen is not finishing. The second text uses the chat-seconds
        // setting in both placeholders; confirm throws the bottle and cancel only closes.
        final Dialog dialog = new Dialog(Chat2Activity.this, R.style.dialog_drop_animation);
        View dialogView = View.inflate(this, R.layout.dialog_t4_first_send_fgi, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        if (!isFinishing()) {
            dialog.show();
        }

        TextView mContent2 = (TextView) dialogView.findViewById(R.id.first_send_fgi_content2);
        String TIMEGAME_CHATSECOND = PreferencesManager.getTIMEGAME_CHATSECOND();
        mContent2.setText(String.format(getResources().getString(R.string.dialog_content_fgi_content2), TIMEGAME_CHATSECOND, TIMEGAME_CHATSECOND));

        dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                throwTimeGameBottle();
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //金币不足弹窗
    public void showLackMoneyDialog() {
        // The amount shown, 100, matches the money that throwTimeGameBottle sends. Confirm opens
        // recharge; cancel or a touch outside only closes.
        final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
        View dialogView = View.inflate(this, R.layout.dialog_t3_txt_1_btn, null);
        dialog.setContentView(dialogView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
        mContent.setText(String.format(rs.getString(R.string.dialog_content_less_money), 100));

        TextView mSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
        mSure.setText(R.string.dialog_now_recharge);

        if (!isFinishing()) {
            dialog.show();
        }

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipManager.goRecharge(Chat2Activity.this);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Greyed items stay in the menu but show a toast when tapped. A normal picture needs a fan or
     * friend. A coin picture needs a friend, or a count above 0 stored under limit_money_pic_num
     * plus the user's id.
     */
    private void showSelPicDialog() {
        final ArrayList<DialogData> list = new ArrayList<DialogData>();
        DialogData dialogdata1 = new DialogData(R.string.dialog_action_sheet_sel_pic_nor);
        if (!DaoFriend.queryIsFanOrFriend(toUserId)) {
            dialogdata1.isGrayText = true;
        }

        list.add(dialogdata1);
        DialogData dialogData = new DialogData(R.string.dialog_action_sheet_sel_pic_money);

        int num = PreferencesManager.getInt(Chat2Activity.this, "limit_money_pic_num" + mySelf.getUserId());
        if (!DaoFriend.queryIsFriend(toUserId) && num <= 0) {
            dialogData.isGrayText = true;
        }
        list.add(dialogData);

        Dialog actionSheet = UIManager.getDialogListActionSheet(
                Chat2Activity.this, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        DialogData item = list.get(position);
                        switch (item.itemName) {

                            case R.string.dialog_action_sheet_sel_pic_nor:
                                if (item.isGrayText) {
                                    showToast(R.string.toast_not_use_this);
                                } else {
                                    MediaManager.getPhotoFromAlbum(Chat2Activity.this);
                                }
                                break;

                            case R.string.dialog_action_sheet_sel_pic_money:
                                if (item.isGrayText) {
                                    showToast(R.string.toast_money_pic_not_num);
                                } else {
                                    boolean flagMoney = PreferencesManager.getBoolean(
                                            Chat2Activity.this,
                                            "first_use_money_pic"
                                                    + UserManager.getInstance()
                                                    .getCurrentUserId());
                                    // On first use an explanation dialog opens first, and its
                                    // confirm opens the album. The flag is set at once, so later
                                    // taps go straight to the album with request 15.
                                    if (!flagMoney) {
                                        showFirstMoneyPicDialog();
                                        PreferencesManager.setBoolean(
                                                Chat2Activity.this,
                                                "first_use_money_pic"
                                                        + UserManager.getInstance()
                                                        .getCurrentUserId(), true);
                                    } else {
                                        MediaManager.getPhotoFromAlbum(
                                                Chat2Activity.this,
                                                15);
                                    }
                                }
                                break;
                        }
                    }
                });

        actionSheet.show();
    }

    /**
     * Touches outside do not close this dialog, though back still does. Confirm opens the album
     * with request 15.
     */
    private void showFirstMoneyPicDialog() {
        final Dialog dialog = new Dialog(Chat2Activity.this, R.style.dialog_drop_animation);
        View dialogView = View.inflate(this, R.layout.dialog_t4_first_send_money_pic, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(true);

        if (!isFinishing()) {
            dialog.show();
        }

        dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaManager.getPhotoFromAlbum(Chat2Activity.this, 15);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The fan-or-friend check runs again when an item is picked, whichever item it is.
     */
    private void showVideoPickDialog() {
        final ArrayList<DialogData> list = new ArrayList<>();
        list.add(new DialogData(R.string.dialog_action_sheet_video_album));
        list.add(new DialogData(R.string.dialog_action_sheet_recorder));
        Dialog actionSheet = UIManager.getDialogListActionSheet(
                Chat2Activity.this, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        if (!DaoFriend.queryIsFanOrFriend(toUserId)) {
                            showToast(R.string.toast_not_use_this);
                        } else {
                            DialogData item = list.get(position);
                            switch (item.itemName) {

                                case R.string.dialog_action_sheet_video_album:// 相册中挑选
                                    MediaManager.getVideoFromAlbum(Chat2Activity.this);
                                    break;

                                case R.string.dialog_action_sheet_recorder:// 录制
                                    jumpToRecorderActivity();
                                    break;
                            }
                        }
                    }
                });

        actionSheet.show();
    }

    /**
     * The blacklist item shows add or remove according to RefuseUser's current state. Those calls
     * get a bare main-looper handler, so their replies are not acted on here.
     */
    private void showPickDialog() {
        final ArrayList<DialogData> data = new ArrayList<DialogData>();
        data.add(new DialogData(R.string.report));
        if (RefuseUser.userIsInBlacklist(toUserId)) {
            data.add(new DialogData(R.string.dialog_action_sheet_clear_blacklist));
        } else {
            data.add(new DialogData(R.string.dialog_action_sheet_go_blacklist));
        }

        DialogData dialogData = new DialogData(R.string.dialog_action_sheet_set_chat_bg);

        data.add(dialogData);

        Dialog actionSheet = UIManager.getDialogListActionSheet(Chat2Activity.this, data, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogData item = data.get(position);
                switch (item.itemName) {

                    case R.string.dialog_action_sheet_clear_blacklist:// 将此人解除黑名单
                        MyJSONObject param = new MyJSONObject();
                        param.put("userId", mySelf.getUserId());
                        param.put("blackUserId", toUserId);

                        DataService.cancelBlackUser(param, Chat2Activity.this, new Handler(getMainLooper()));
                        break;

                    case R.string.dialog_action_sheet_go_blacklist:// 将此人加入黑名单
                        MyJSONObject param2 = new MyJSONObject();
                        param2.put("userId", mySelf.getUserId());
                        param2.put("blackUserId", toUserId);

                        DataService.addBlackUser(param2, Chat2Activity.this, new Handler(getMainLooper()));
                        break;

                    // Sets the chat_bg_new flag, then opens the background chooser.
                    case R.string.dialog_action_sheet_set_chat_bg: // 需要能重新设定
                        PreferencesManager.setBoolean(Chat2Activity.this, "chat_bg_new", true);
                        initActionBarNew();
                        dialogSelBgType();
                        break;

                    case R.string.report:
                        SkipManager.goReport(Chat2Activity.this, null, UserManager.getInstance(Chat2Activity.this).getCurrentUserId(), toUserId, toNickName, 1, null);
                        break;
                }
            }
        });

        actionSheet.show();
    }

    /**
     * Default clears the background through setConverstaionBG(null). Album opens the picker with
     * request 13, which onActivityResult passes to MediaManager.
     */
    private void dialogSelBgType() {
        View dialogView = View.inflate(this, R.layout.dialog_t5_as_set_chat_bg,
                null);
        final Dialog dialog = UIManager.getActionSheet(Chat2Activity.this,
                dialogView);

        if (!isFinishing()) {
            dialog.show();
        }

        // 系统默认背景
        dialogView.findViewById(R.id.dialog_default).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setConverstaionBG(null);
                        dialog.dismiss();
                    }
                });

        // 相册
        dialogView.findViewById(R.id.dialog_album).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入相册去挑选
                        MediaManager.getPhotoFromAlbum(Chat2Activity.this, 13);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Toggles the hold-to-talk panel. Opening it hides the keyboard, the emoji panel and the more
     * panel, and scrolls the list after a delay.
     */
    private void changeToAudio() {
        UIManager.hideSoftInputIsShow(this, mInputContentEt);
        mFaceRoot.setVisibility(View.GONE);

        if (mClickAfterAudioViewRoot.isShown()) {
            setAudioBtState();
        } else {// 获得焦点
            mBottomAudio.setImageResource(R.drawable.selector_chat_audio_sel);
            mClickAfterAudioViewRoot.setVisibility(View.VISIBLE);
            changeList();
            setMoreBtState();
        }
    }

    /**
     * Toggles the camera-and-gift panel. Opening it hides the keyboard, the emoji panel and the
     * talk panel.
     */
    private void changeToMore() {
        UIManager.hideSoftInputIsShow(this, mInputContentEt);
        mFaceRoot.setVisibility(View.GONE);

        if (mCameraGiftRoot.isShown()) {
            setMoreBtState();
        } else {// 获得焦点
            mBottomMore.setImageResource(R.drawable.selector_chat_bottom_more_sel);
            mCameraGiftRoot.setVisibility(View.VISIBLE);
            changeList();
            setAudioBtState();
        }
    }

    /**
     * Opening the emoji panel schedules the list scroll, then hides the keyboard and the other two
     * panels. Closing only hides the emoji panel.
     */
    private void changeToFace() {
        if (mFaceRoot.isShown()) {
            mFaceRoot.setVisibility(View.GONE);
        } else {
            changeList();
            mFaceRoot.setVisibility(View.VISIBLE);
            UIManager.hideSoftInputIsShow(this, mInputContentEt);
            setAudioBtState();
            setMoreBtState();
        }
    }

    public void editClick() {
        mFaceRoot.setVisibility(View.GONE);
    }

    /**
     * Completes and dispatches a message on a worker task; nothing happens when UIManager.conIsDel
     * returns true. The numbered steps fill in id, receiver, conversation id, state 2, sender and
     * server time. The message is shown and saved before any network work, so it appears even if
     * sending fails.
     */
    public void send(final Msg newMsg) {
        if (!UIManager.conIsDel(currCon, toUserId)) {
            // 发送消息并添加到界面
            Th.getInstance().addTask(new Thread() {
                @Override
                public void run() {
                    super.run();

                    // 1、设置msgId
                    if (TextUtils.isEmpty(newMsg.msgId)) {
                        // An id already set, for example on a message built from a server reply,
                        // is kept.
                        newMsg.msgId = TextManager.getMsgId();
                    }

                    // 2、设置接收者信息
                    User receiver = new User();
                    receiver.userId = toUserId;
                    receiver.nickName = toNickName;
                    receiver.headImg = toHeadImg;
                    newMsg.msgReceiver = receiver;

                    // 3、设置消息的会话ID
                    newMsg.conId = toUserId;

                    // 4、先将消息状态保存为发送中
                    newMsg.state = 2;

                    // 5、设置发送者信息
                    newMsg.msgSender = UserManager.getInstance().getCurrentUser();

                    // 6、设置消息的时间
                    newMsg.createTime = TextManager.getServerTime();

                    // 7、添加msg到界面
                    MHandler.sendSuccessMsg(1000, newMsg, handler);

                    // 8、保存消息到数据库，更新会话，广播添加
                    saveMsgUpdateConversationUI(newMsg);

                    // 9、对文字消息、音频、图片消息进行发送前的分类处理
                    Msg.MsgContent msgContent = newMsg.msgContent;
                    int msgType = msgContent.msgType;
                    if (msgType == 5001
                            || msgType == 5014
                            || msgType == 5004) {// 图片、语音需要先上传

                        String path;

                        if (msgType == 5001 || msgType == 5014) {
                            path = msgContent.pic.getPicUrl();
                            // A picture that already has a server URL is sent from the local
                            // cached copy named by the MD5 of that URL.
                            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                                path = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(path)).getPath();
                            }

                            // A coin picture uploads the kept original, named by the MD5 of the
                            // path plus a fixed suffix, after MediaManager.encryptionFile. If
                            // either file is missing, the task returns without uploading, and the
                            // message keeps the state 2 saved above.
                            if (msgType == 5014) {
                                path = MediaManager.getDirPathImg() + File.separator + SafeManager.MD5Encrypt(path) + "gauss_pic_src_suffix_myself";
                                File highDefinition = new File(path);

                                if (highDefinition == null || !highDefinition.exists()) {
                                    return;
                                }

                                File fileForMoneyPic = MediaManager.encryptionFile(highDefinition);
                                if (fileForMoneyPic == null || !fileForMoneyPic.exists()) {
                                    return;
                                }
                                path = fileForMoneyPic.getAbsolutePath();
                            }

                        } else {// 语音
                            path = msgContent.audio.url;
                            // A voice message with a server URL is likewise sent from the cached
                            // file named by that URL's MD5.
                            if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
                                path = new File(MediaManager.getDirPathAudio(), SafeManager.MD5Encrypt(path)).getPath();
                            }
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("chatMsg", newMsg);
                        map.put("path", path);
                        MHandler.sendSuccessMsg(1010, map, handler);
                    } else if (msgType != 5003) {
                        MHandler.sendSuccessMsg(1001, newMsg, handler);
                    }
                }
            });
        }
    }

    /**
     * Saves the message and turns it into a conversation row. The current background path is
     * carried over, so saving the row keeps it. The row is then saved, the conversation list is
     * told, and the row becomes currCon. send calls this on its worker task; the handler branches
     * call it on their thread.
     */
    private void saveMsgUpdateConversationUI(Msg msg) {
        // 保存到数据库
        DaoMsg.save(msg);

        Conversation con = Conversation.msgToConversation(msg);

        if (con != null) {
            if (currCon != null) {
                con.bgUrl = currCon.bgUrl;
            }

            // 保存到数据库
            DaoConversation.save(con, false, false);

            // 会话界面更新
            BroadcastUtil.bToConversation(con, this, 1);

            // 更新当前界面中的会话
            currCon = con;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 当输入框内容改变时
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mBottomSendBt.setEnabled(!TextUtils.isEmpty(s)); // 当输入框有内容时,发送按钮点击才有效果
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Stops any voice playing from the list when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        if (adapterChat != null) {
            adapterChat.destroySound();
        }
        super.onPause();
    }

    /**
     * Any exception from unregistering or from the adapter is swallowed, so the draft below is
     * still saved.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
            receiver = null;
            myApp.setCurrConId(null);

            if (adapterChat != null) {
                adapterChat.destroyFGITimer();
            }
        } catch (Exception e) {

        }

        // The draft is stored even when empty, which replaces an older draft. initEtContent reads
        // the same key.
        String contentText = TextManager.getStringByET(mInputContentEt);
        if (mySelf != null) {
            PreferencesManager.setString(this, "no_send_chat_content_text" +
                    mySelf.getUserId() + toUserId, contentText);
        }

        super.onDestroy();
    }

    /**
     * Routes results by request code. 1, 2, 3, 13 and 15 go to MediaManager together with the main
     * handler, whose photo branches handle picked images. 13 and 15 are the codes this class uses
     * for the background and coin-picture album picks.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        LogUtil.e(tag, "================");

        if (1 == requestCode
                || 2 == requestCode
                || 3 == requestCode
                || 13 == requestCode
                || 15 == requestCode) {
            MediaManager.onActivityResult(this, requestCode, resultCode, data, handler);
        } else if (19 == requestCode) {
            // Result 1 only refreshes the list. Results 2 and 3 carry a message in param1, and its
            // game state is applied to the matching row.
            if (data != null && adapterChat != null) {
                if (resultCode == 1) {
                    adapterChat.notifyDataSetChanged();
                } else if (resultCode == 2
                        || resultCode == 3) {
                    Msg msg = (Msg) data
                            .getSerializableExtra("param1");
                    if (adapterChat.updateMsgGameState(msg)) {
                        adapterChat.notifyDataSetChanged();
                    }
                }
            }
        } else if (17 == requestCode) {
            // A returned message replaces the shown row that indexOf matches. Nothing changes if
            // no row matches.
            if (data != null) {
                Msg msg = (Msg) data
                        .getSerializableExtra("params");
                if (msg != null) {
                    if (adapterChat != null) {
                        List<Msg> list = adapterChat.getList();

                        if (list != null && !list.isEmpty()) {
                            int indexInt = list.indexOf(msg);
                            if (indexInt != -1) {
                                list.set(indexInt, msg);
                                adapterChat.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (16 == requestCode) {// 金币图片
            // A File result is the prepared coin picture. Its size is read without decoding
            // pixels, and it is sent as 5014. A String result reopens the album with request 15.
            if (data != null) {
                Serializable obj = data
                        .getSerializableExtra("params_out1");
                if (obj instanceof File) {

                    File file1 = (File) obj;
                    if (file1 != null && file1.exists()) {
                        // 只读取图片尺寸，不加载图片
                        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                        bmpFactoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file1.getAbsolutePath(), bmpFactoryOptions);

                        sendIMG(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, file1,
                                5014);
                    }
                } else if (obj instanceof String) {
                    MediaManager.getPhotoFromAlbum(Chat2Activity.this, 15);
                }
            }
        } else if (14 == requestCode) {// 设置聊天背景
            // A File result becomes the chat background if it exists. A String result reopens the
            // background album pick with request 13.
            if (data != null) {
                Serializable obj = data.getSerializableExtra("params");
                if (obj instanceof File) {// 图片
                    File currentPicFile = (File) obj;
                    if (currentPicFile != null && currentPicFile.exists()) {
                        setConverstaionBG(currentPicFile);
                    }
                } else if (obj instanceof String) {
                    MediaManager.getPhotoFromAlbum(Chat2Activity.this, 13);
                }
            }
        } else if (requestCode == 45 && resultCode == 45) {// 瓶子回复
            // A bottle reply is sent as a 5012 message carrying the bottle id, its content and the
            // user as author.
            if (data != null) {
                Msg msg = new Msg();
                Msg.MsgContent msgContent = msg.new MsgContent();
                msgContent.msgType = 5012;
                msg.msgType = 5012;

                String bottleId = data
                        .getStringExtra(PARAM1);
                String bottleContent = data
                        .getStringExtra(PARAM2);

                BottleInfo bottleInfo = new BottleInfo();
                bottleInfo.bottleId = bottleId;
                bottleInfo.content = bottleContent;
                bottleInfo.userInfo = mySelf;

                msgContent.bottle = bottleInfo;

                msg.msgContent = msgContent;
                send(msg);
            }
        } else if (resultCode == -1) {
            // Result of the screen opened from the gift button with request 8. Types other than 0
            // are refused. A missing name, URL or user id, or a negative charm or price, counts as
            // a platform error, and num must be above 0. Price and charm are multiplied by num:
            // price 10, charm 2 and num 3 give 30 and 6. The toUserId extra is only checked for
            // emptiness; the message goes to this chat.
            if (requestCode == 8) {// 赠送礼物

                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String giftName = (String) extras.get("giftName");
                        String picUrl = (String) extras.get("giftUrl");
                        String toUserId = (String) extras.get("toUserId");
                        int num = extras.getInt("num", -1);
                        int type = extras.getInt("type", 0);
                        int charm = extras.getInt("charm", -1);
                        int price = extras.getInt("price", -1);

                        if (type != 0) {
                            showToast(R.string.toast_not_support_property);
                        } else if (TextUtils.isEmpty(toUserId)
                                || TextUtils.isEmpty(giftName)
                                || TextUtils.isEmpty(picUrl) || charm < 0
                                || price < 0) {
                            showToast(R.string.toast_error_platform);
                        } else if (num <= 0) {
                            showToast(R.string.toast_error_num);
                        } else {
                            Msg chatMsg = new Msg();
                            Msg.MsgContent msgContent = chatMsg.new MsgContent();
                            msgContent.msgType = 5007;
                            chatMsg.msgType = 5007;

                            GiftsModel giftsModel = new GiftsModel();
                            giftsModel.setPicUrl(picUrl);
                            giftsModel.setGiftName(giftName);
                            giftsModel.setPrice(price * num);
                            giftsModel.setCharm(charm * num);

                            msgContent.gift = giftsModel;
                            chatMsg.msgContent = msgContent;
                            send(chatMsg);
                        }
                    }
                }
            } else if (requestCode == 9) {// 猜拳游戏
                // Rock-paper-scissors result. Bottle id and game info are required, and the stake
                // must not be negative. The message is 5008 with game state 2.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        int eachGameMoney = extras.getInt("eachGameMoney", -1);
                        String bottleId = (String) extras.get("bottleId");
                        String eachGameInfo = (String) extras.get("eachGameInfo");

                        if (TextUtils.isEmpty(bottleId)
                                || TextUtils.isEmpty(eachGameInfo)
                                || eachGameMoney < 0) {
                            showToast(R.string.toast_error_platform);
                        } else {
                            Msg chatMsg = new Msg();
                            Msg.MsgContent msgContent = chatMsg.new MsgContent();
                            msgContent.msgType = 5008;
                            chatMsg.msgType = 5008;

                            Game game = new Game();
                            game.gameState = 2;
                            game.money = eachGameMoney;
                            game.content = eachGameInfo;
                            game.bottleId = bottleId;
                            msgContent.game = game;
                            chatMsg.msgContent = msgContent;
                            send(chatMsg);
                        }
                    }
                }
            } else if (requestCode == 47) {
                // The picked video's URI is turned into a file path. It is sent with an empty
                // thumbnail path if canSendAsVideo accepts it.
                String url = data.getData().toString();
                String path = TextManager.handleFilePath(this, url);

                if (canSendAsVideo(path)) {
                    buildVideoMsg(path, "");
                }
            }
        }
    }

    /**
     * Accepts only an existing file of at most 20971520 bytes (20 × 1024 × 1024). Example: a
     * 21,000,000-byte file is refused with toast_file_large.
     */
    private boolean canSendAsVideo(String path) {
        File file = new File(path);
        if (!file.exists()) {
            To.show(Chat2Activity.this, R.string.toast_cant_get_file);
            return false;
        } else if (file.length() > 20971520L) {
            To.show(Chat2Activity.this, R.string.toast_file_large);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a 5003 message with the video and thumbnail paths, plus the file size when the file
     * exists, and hands it to send, which shows and saves it.
     */
    private void buildVideoMsg(String videoPath, String imgPath) {
        Msg msg = new Msg();
        Msg.MsgContent msgContent = msg.new MsgContent();
        msgContent.msgType = 5003;
        msg.msgType = 5003;
        Video video = new Video();
        video.videoUrl = videoPath;
        video.imgPath = imgPath;

        File file = new File(videoPath);
        if (file.exists()) {
            video.videoLenth = file.length();
        }

        msgContent.video = video;
        msg.msgContent = msgContent;
        send(msg);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {// 手指拖动列表时收起输入区
            UIManager.hideSoftInputIsShow(Chat2Activity.this, mInputContentEt);
            mFaceRoot.setVisibility(View.GONE);
            setAudioBtState();
            setMoreBtState();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 停止滚动时将未读消息更新为已读
            if (adapterChat != null) {
                setReaded(adapterChat.getUnReadMsgs());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only logs scroll positions.
        LogUtil.e(tag, "==getScrollY===" + mListView.getScrollY() + "==getScaleX==" + mListView.getScrollX() + "===firstVisibleItem===" + firstVisibleItem + "==visibleItemCount=" + visibleItemCount + "==totalItemCount===" + totalItemCount);
    }

    /**
     * Loads older messages, passing the number already shown, and puts them at the top. Selecting
     * list.size() - 1 keeps the view near where the user was: with 20 older rows added, row 19,
     * the newest of them, sits at the top just above the previous first row. The spinner stops
     * either way.
     */
    @Override
    public void onRefresh() {
        // 下拉时加载更早的消息
        if (adapterChat != null) {
            List<Msg> list = DaoMsg.queryAll(toUserId,
                    adapterChat.getCount());
            if (list != null && !list.isEmpty()) {
                if (adapterChat.addMsgToHeader(list)) {
                    adapterChat.notifyDataSetChanged();
                    mListView.setSelection(list.size() - 1);
                }
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackspace() {
        EmojiKeyboard.backspace(mInputContentEt);
    }

    @Override
    public void onEmojiSelected(String res) {
        EmojiKeyboard.input(mInputContentEt, res);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = true;
        final int id = v.getId();

        switch (id) {
            case R.id.btn_press_to_speak:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The previous recording file is deleted before the new press is checked.
                        FileManager.deleteFile(recordFile);

                        downY = event.getY();
                        // Presses within 500 ms of the last accepted one are ignored. Example:
                        // presses at 0 ms and 300 ms start only one recording.
                        if (System.currentTimeMillis() - lastRecordTime >= 500) {
                            lastRecordTime = System.currentTimeMillis();
                            if (!isTouching) {
                                mBottomLongPressToSpeak.setCompoundDrawables(null, null, null, recordPre);
                                mBottomLongPressToSpeak.setText(R.string.move_up_to_cancel);
                                mRecordingIv.setText(R.string.record_max_time);

                                // The indicator scales between 1.0 and 1.5, reversing without end
                                // at 500 ms per half-cycle, until recordEnd cancels it.
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mRecordingIv, "scaleX", 1.0F, 1.5F);
                                animator1.setRepeatMode(ValueAnimator.REVERSE);
                                animator1.setRepeatCount(-1);

                                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mRecordingIv, "scaleY", 1.0F, 1.5F);
                                animator2.setRepeatMode(ValueAnimator.REVERSE);
                                animator2.setRepeatCount(-1);

                                animSet0 = new AnimatorSet();
                                animSet0.playTogether(animator1, animator2);
                                animSet0.setDuration(500);
                                animSet0.start();

                                mRecordingContainer.setVisibility(View.VISIBLE);
                                isTouching = true;
                                isCancelRecord = false;
                                // Voice playing from the list is stopped before recording.
                                checkDestroyChatListSound();

                                Th.getInstance().addTask(new Thread() {
                                    @Override
                                    public void run() {
                                        // The task takes the same lock as recordEnd and returns if
                                        // the finger was already lifted. A release handled before
                                        // this task runs therefore keeps the recorder and timers
                                        // from starting.
                                        synchronized (Chat2Activity.this) {
                                            if (!isTouching) {
                                                return;
                                            }
                                            // Sets the 60-second hard limit and starts the
                                            // recorder. Any old timer is replaced by one that
                                            // ticks every second after a one-second delay, driving
                                            // the 1006 countdown.
                                            MHandler.sendDelayedMsg(1003, handler, 60000L);
                                            recordFile = MediaManager.startRecorder(Chat2Activity.this);

                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                            }

                                            if (timerTask != null) {
                                                timerTask.cancel();
                                                timerTask = null;
                                            }

                                            timer = new Timer();
                                            timerTask = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    MHandler.sendSuccessMsg(1006, handler);
                                                }
                                            };
                                            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
                                        }
                                    }
                                });
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 200 px above the press point arms cancel. Example:
                        // pressed at y 800, a move to y 550 is 250 px up and shows the
                        // release-to-cancel text in red; a move back to y 700 resets it.
                        if (downY - event.getY() > 200) {
                            mBottomLongPressToSpeak.setTextColor(Color.RED);
                            mBottomLongPressToSpeak.setText(R.string.release_to_cancel);
                            isCancelRecord = true;
                        } else {
                            isCancelRecord = false;
                            mBottomLongPressToSpeak.setTextColor(rs.getColor(R.color.gray_text));
                            mBottomLongPressToSpeak.setText(R.string.move_up_to_cancel);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mBottomLongPressToSpeak.setCompoundDrawables(null, null, null, recordNor);
                        if (isTouching) {
                            // Ends only a recording that this press started. -1 tells recordEnd to
                            // use the measured duration.
                            recordEnd(-1);
                        }
                        break;

                    default:
                        break;
                }
                break;

            case R.id.chat_input_content_et:
                // Touching the input field schedules the list scroll and closes the talk and more
                // panels. Returning false lets the field still handle the touch for the cursor and
                // the keyboard.
                changeList();
                if (mClickAfterAudioViewRoot.isShown()) {
                    setAudioBtState();
                }

                if (mCameraGiftRoot.isShown()) {
                    setMoreBtState();
                }
                flag = false;
                break;

            default:
                flag = super.onTouchEvent(event);
                break;
        }

        return flag;
    }

    private void changeList() {
        MHandler.sendDelayedMsg(1009, handler, 500L);// 延迟滚动到列表底部
    }

    private void checkDestroyChatListSound() {
        if (adapterChat != null) {
            adapterChat.destroySound();
        }
    }

    /**
     * Ends a recording; it is called on release with -1 and from the countdown or timeout with
     * 60000. Timers, recorder, pending timeout and animation stop first. A cancelled, missing,
     * unreadable or under-1000 ms file is deleted. Otherwise a 5004 voice message is sent, with
     * the passed length when positive and the measured duration otherwise. Example: a release
     * after 4200 ms sends 4200.
     */
    private synchronized void recordEnd(int audioLength) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mBottomLongPressToSpeak.setTextColor(rs.getColor(R.color.gray_text));
        mBottomLongPressToSpeak.setText(R.string.button_pushtotalk);

        isTouching = false;
        MediaManager.stopRecorder();
        // Removing the pending timeout keeps it from ending a later recording.
        handler.removeMessages(1003);
        mRecordingContainer.setVisibility(View.GONE);

        if (animSet0 != null) {
            animSet0.cancel();
        }

        if (isCancelRecord) {// 上滑取消发送
            FileManager.deleteFile(recordFile);
        } else {
            if (recordFile == null || !recordFile.exists()) {
                LogUtil.i(tag, "文件不存在，或者为空===" + recordFile);
                To.show(Chat2Activity.this, R.string.toast_record_less);
                FileManager.deleteFile(recordFile);
            } else {
                @SuppressWarnings("all")
                MediaPlayer mPlayer = MediaPlayer.create(Chat2Activity.this, Uri.fromFile(recordFile));
                if (mPlayer == null) {// 无法读取录音文件时返回null
                    LogUtil.i(tag, "mPlayer===" + mPlayer);
                    To.show(Chat2Activity.this, R.string.toast_record_less);
                    FileManager.deleteFile(recordFile);
                } else {
                    // The duration is read from the file with MediaPlayer, which is released right
                    // away.
                    int duration = mPlayer.getDuration();
                    mPlayer.release();
                    if (duration < 1000) {
                        To.show(Chat2Activity.this, R.string.toast_record_less);
                        FileManager.deleteFile(recordFile);
                        return;
                    } else { // 发送

                        Msg chatMsg = new Msg();
                        Msg.MsgContent msgContent = chatMsg.new MsgContent();
                        msgContent.msgType = 5004;
                        chatMsg.msgType = 5004;

                        Audio audio = new Audio();
                        audio.url = recordFile.getAbsolutePath();

                        if (audioLength > 0) {
                            audio.length = audioLength;
                        } else {
                            audio.length = duration;
                        }

                        msgContent.audio = audio;
                        chatMsg.msgContent = msgContent;
                        send(chatMsg);
                    }
                }
            }
        }
    }

    /**
     * Back first closes the emoji panel, then the talk panel, then the more panel, and only then
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mFaceRoot.isShown()) {
            mFaceRoot.setVisibility(View.GONE);
        } else if (mClickAfterAudioViewRoot.isShown()) {
            setAudioBtState();
        } else if (mCameraGiftRoot.isShown()) {
            setMoreBtState();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard and any open bottom panel.
     */
    public void resetView() {
        UIManager.hideSoftInputIsShow(this, mInputContentEt);

        if (mClickAfterAudioViewRoot.isShown()) {
            setAudioBtState();
        }

        if (mCameraGiftRoot.isShown()) {
            setMoreBtState();
        }

        if (mFaceRoot.isShown()) {
            mFaceRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the hold-to-talk panel and restores the audio button's normal image.
     */
    private void setAudioBtState() {
        mClickAfterAudioViewRoot.setVisibility(View.GONE);
        mBottomAudio.setImageResource(R.drawable.selector_chat_audio);
    }

    /**
     * Hides the camera-and-gift panel and restores the more button's normal image.
     */
    private void setMoreBtState() {
        mCameraGiftRoot.setVisibility(View.GONE);
        mBottomMore.setImageResource(R.drawable.selector_chat_bottom_more);
    }
}
