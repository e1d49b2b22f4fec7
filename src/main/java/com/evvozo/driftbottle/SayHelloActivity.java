/*
 * Shows the greeting conversations read from the local database, lets the user mark several of
 * them and delete them, and keeps the list current through broadcasts. A long click shows the
 * delete and cancel bar and adds the row to the adapter's selection. While the adapter is in
 * delete state a plain click changes the selection too; otherwise it opens the chat. Confirming a
 * delete notifies each peer over IM, blocks them through DataService, drops the rows from the
 * adapter and the database, then broadcasts to other screens. Every receiver branch works on the
 * same adapter.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.ConversationAdapter;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class SayHelloActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Created with the activity, so the instance registered in initEvents is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new MyBroadcastReceiver();

    private ListView mListView;
    private ConversationAdapter adapterConversation;
    /**
     * Bottom bar with the delete and cancel buttons; a long click shows it and cancel or a
     * finished delete hides it.
     */
    private View mBottomDelAndCancel;
    /** 打招呼与会话 */
    public static final String ACTION = SayHelloActivity.class.getName();
    /** 接收者--最新的消息 */
    public static final int RECEIVER_BRANCH_NEWMSG = 1;
    /** 接收者--清除到未读消息 */
    public static final int RECEIVER_BRANCH_CLEAR_UNREAD_MSG_COUNT = 2;
    /** 接收者--接收登录登出成功的消息 */
    public static final int RECEIVER_BRANCH_LOGIN_LOGOUT_SUCCESS = 3;
    /** 接收者--接受删除会话的消息 */
    public static final int RECEIVER_BRANCH_DEL_CON = 4;
    /** 接收者--接收更新最后一条消息 */
    public static final int RECEIVER_BRANCH_UPDATE_LAST_MSG = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks its views up in this layout, so the layout has to be set before those
        // lookups run.
        setContentView(R.layout.activity_greeting);
        TitleManager.addView(this, R.string.action_bar_title_greeting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mBottomDelAndCancel = findViewById(R.id.ll_mbmg);
        mListView = (ListView) findViewById(R.id.list);
        super.initViews();
    }

    @Override
    public void initDatas() {
        initAdapterDatas();
        super.initDatas();
    }

    private void initAdapterDatas() {
        /** 加载显示信息 */
        UserManager.getInstance().getCurrentUser();
        // Only greeting conversations are loaded, and only here; later changes reach the adapter
        // through broadcasts rather than a reload.
        List<Conversation> list = DaoConversation.querySayHelloAll();
        adapterConversation = new ConversationAdapter(list, this);
        mListView.setAdapter(adapterConversation);
    }

    @Override
    public void initEvents() {
        // Only intents whose action is this class's name arrive here; the branch extra then picks
        // the update.
        BroadcastUtil.register(this, receiver, new IntentFilter(SayHelloActivity.ACTION));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        super.initEvents();
    }

    /**
     * 添加或删除选择的消息
     */
    private void addOrDelSel(Conversation con) {
        // Selection is tracked by conversation id, and the list is redrawn at once so the marked
        // state shows.
        adapterConversation.addOrDelSel(con.conId);
        adapterConversation.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            // 取消删除
            mBottomDelAndCancel.setVisibility(View.GONE);
            // Cancel drops every selection without touching stored data.
            adapterConversation.clearDelState();
            adapterConversation.notifyDataSetChanged();
            break;
        case R.id.btn_del:
            // 确认删除
            final HashMap<String, String> delMap = adapterConversation.getSelMap();
            // A missing or empty selection only shows a toast; the confirm dialog is built only
            // when there is something to delete.
            if (delMap != null && !delMap.isEmpty()) {
                Dialog dialog = UIManager.getDialog(
                        this, "消息删除后将不会收到后续的回应",
                        R.string.dialog_sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                case R.id.dialog_bt_sure:
                                    // Keys of the selection map are conversation ids; each one
                                    // becomes a JSON entry for the server call, a Conversation
                                    // wrapper for local removal, and a delete notice sent over IM.
                                    Set<String> keys = delMap.keySet();
                                    ArrayList<Conversation> delCons = new ArrayList<Conversation>();
                                    JSONArray json = new JSONArray();
                                    for (String key : keys) {
                                        json.put(key);
                                        delCons.add(new Conversation(key));
                                        // IM
                                        IMUtils
                                                .sendDelBottleNotify(
                                                        key, SayHelloActivity.this
                                                                .getResources()
                                                                .getString(R.string.chat_msg_del_bottle));
                                    }
                                    // 屏蔽这几条信息的用户
                                    DataService.addBottleBlackUser(json, SayHelloActivity.this);
                                    mBottomDelAndCancel.setVisibility(View.GONE);
                                    // Rows are removed using delCons, a separate list, so clearing
                                    // the selection on the next line does not affect what gets
                                    // removed.
                                    adapterConversation.remove(delCons);
                                    adapterConversation.clearDelState();
                                    adapterConversation.notifyDataSetChanged();
                                    UserManager.getInstance().getCurrentUser();
                                    // Conversations and their messages are deleted by the same id
                                    // list, so no messages are left for a removed conversation.
                                    DaoConversation.delete(delCons);
                                    DaoMsg.deleteByConId(delCons);
                                    // Other screens are notified only after the local state is
                                    // already gone.
                                    BroadcastUtil.bToConversation(SayHelloActivity.this, 4);
                                    BroadcastUtil.bToMain(SayHelloActivity.this, 7);
                                    break;

                                default:
                                    break;
                                }
                            }
                        });
                dialog.show();
            } else {
                To.show(this, R.string.toast_do_have_del_info);
            }

            break;

        default:
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation con = (Conversation) adapterConversation.getItem(position);
        if (con != null) {
            // Only the first long click changes the bar; later ones just change the selection.
            if (!mBottomDelAndCancel.isShown()) {
                mBottomDelAndCancel.setVisibility(View.VISIBLE);
            }
            addOrDelSel(con);
        }
        // Returning true consumes the long click, so the list does not also deliver onItemClick
        // for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User myself = UserManager.getInstance(this).getCurrentUser();
        // Without a logged-in user the click goes to the login choice screen instead of acting on
        // the row.
        if (myself == null) {
            SkipManager.goLoginChose(this);
        } else {
            Conversation con = (Conversation) adapterConversation.getItem(position);
            if (con != null) {
                // While a delete selection is open, clicks change the selection instead of opening
                // the chat.
                if (adapterConversation.isDelState()) {
                    addOrDelSel(con);
                } else {
                    User conUser = con.user;
                    // A row without user data has no name or avatar to pass on, so the click is
                    // ignored.
                    if (conUser != null) {
                        SkipManager.goChat2Activity(con.conId,
                                conUser.getNickName(),
                                conUser.getHeadImg(),
                                conUser.getIdentityType(), 2,
                                this);
                    }
                }
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A missing branch extra yields -1 and falls to default, so such intents are ignored.
            switch (intent.getIntExtra("broadcast_extra_branch", -1)) {
            case RECEIVER_BRANCH_NEWMSG:
                ArrayList<Conversation> cons = (ArrayList<Conversation>) intent
                        .getSerializableExtra("cons");
                // Each incoming conversation is merged by the adapter, and the list is redrawn
                // once after all of them.
                for (Conversation con : cons) {
                    adapterConversation.addOrUpdateConversation(con);
                }
                adapterConversation.notifyDataSetChanged();
                break;
            case RECEIVER_BRANCH_CLEAR_UNREAD_MSG_COUNT:
                String conId = intent.getStringExtra("conId");
                if (!TextUtils.isEmpty(conId)) {
                    Conversation con = new Conversation(conId);
                    // The change is saved and broadcast only when the adapter reports that it
                    // cleared something, so a conversation that is already read sends no further
                    // broadcasts.
                    if (adapterConversation.clearUnReadMsgCount(con)) {
                        adapterConversation.notifyDataSetChanged();
                        // 更新消息已读
                        DaoConversation.updateUnReadMsgCount(con);
                        BroadcastUtil.bToConversation(SayHelloActivity.this, 4);
                        BroadcastUtil.bToMain(SayHelloActivity.this, 7);
                    }
                }
                break;
            case RECEIVER_BRANCH_DEL_CON:
                String delConId = intent.getStringExtra("conId");
                // A Conversation built from the id alone is what the adapter gets to find the row;
                // the list is redrawn only when a row was removed.
                if (adapterConversation.remove(new Conversation(delConId))) {
                    adapterConversation.notifyDataSetChanged();
                }
                break;
            case RECEIVER_BRANCH_UPDATE_LAST_MSG:
                Msg msg = (Msg) intent.getSerializableExtra("msg");
                // A missing msg extra is skipped, and the list is redrawn only when the adapter
                // reports an update.
                if (msg != null && adapterConversation.updateLastMsg(msg)) {
                    adapterConversation.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the receiver registered in initEvents so no broadcast reaches the adapter after
        // the activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
