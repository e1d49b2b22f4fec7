/*
 * Shows the locally stored conversation list and keeps it in step with the database and with
 * broadcasts. The list is read from DaoConversation on a worker thread and handed back through the
 * MHandler message with what 1000, which builds the ConversationAdapter. A tap opens the screen
 * that belongs to the conversation. A long press starts a selection mode whose bottom bar
 * blacklists, notifies and deletes the chosen conversations. The receiver registered for ACTION
 * picks an update by the int extra broadcast_extra_branch and checks adapterConversation for null,
 * since it exists only after the first load message arrives.
 */
package com.evvozo.driftbottle.fragment2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.ConversationAdapter;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 消息会话历史长列表
 */
public class ConversationFragment extends BaseFragment2 implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Intent action the receiver listens for; senders put one of the BROADCAST_BRANCH_ values
	 * below in broadcast_extra_branch to choose the update.
	 */
	public static final String ACTION = ConversationFragment.class.getName();
	public static final int BROADCAST_BRANCH_NEWMSG = 1;// 新消息
	public static final int BROADCAST_BRANCH_CLEAR_UNREAD_MSG_COUNT = 2;// 清0单个会话的未读消息
	public static final int BROADCAST_BRANCH_LOGIN_LOGOUT_SUCCESS = 3;// 登录注销
	public static final int BROADCAST_BRANCH_UPDATE_SAYHELLO_UNREAD_MSG_COUNT = 4;// 更新招呼未读消息数
	public static final int BROADCAST_BRANCH_UPDATE_LAST_MSG = 5;// 更新列表的最后一条消息

	private PullToRefreshListView mPullView;
	private ListView mListView;
	private ConversationAdapter adapterConversation;
	/**
	 * Must exist before initAdapterDatas starts its thread, because that thread posts the loaded
	 * list to it.
	 */
	private Handler handler;
	/**
	 * Bottom bar with the delete and cancel buttons; it is visible only while the adapter is in
	 * selection mode.
	 */
	private View mBottomDelAndCancel;
	private BroadcastReceiver receiver = new MyBroadcastReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_history,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initViews() {
		// Views are found through the host activity fa, not through the view inflated in
		// onCreateView.
		mBottomDelAndCancel = fa.findViewById(R.id.conversation_history_bottom_del_and_cancel);
		mPullView = (PullToRefreshListView) fa.findViewById(R.id.conversation_history_pullview);
		mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView = mPullView.getRefreshableView();
		super.initViews();
	}

	@Override
	public void initDatas() {
		// The handler is created first, so the worker thread in initAdapterDatas always has a
		// target for its result.
		initHandler();
		initAdapterDatas();
		UIManager.setEmptyView(fa, mListView,
				R.drawable.empty_view_conversation,
				R.string.empty_view_conversation);
		super.initDatas();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new MHandler(fa) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each load builds a new adapter on the UI thread and replaces the old one, so a
				// reload after login or logout starts from a fresh list and an empty selection.
				case 1000:
					adapterConversation = new ConversationAdapter(
							(List<Conversation>) msg.obj, fa);
					mListView.setAdapter(adapterConversation);
					break;
				}
			}
		};
	}

	private void initAdapterDatas() {
		// The database query runs as a task on the Th queue, off the UI thread; the rows come back
		// only through handler message 1000.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				MHandler.sendSuccessMsg(1000, DaoConversation.queryAll(), handler);
				super.run();
			}
		});
	}

	@Override
	public void initEvents() {
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mPullView.setOnRefreshListener(this);
		super.initEvents();
	}

	/**
	 * Toggles the conversation's conId in the adapter's selection and redraws the rows so the
	 * checked state shows.
	 */
	private void addOrDelSel(Conversation con) {
		adapterConversation.addOrDelSel(con.conId);
		adapterConversation.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			mBottomDelAndCancel.setVisibility(View.GONE);
			adapterConversation.clearDelState();
			adapterConversation.notifyDataSetChanged();
			break;
		case R.id.btn_del:
			final HashMap<String, String> delMap = adapterConversation
					.getSelMap();
			// With nothing selected, a toast is shown and no confirmation dialog opens.
			if (delMap == null || delMap.isEmpty()) {
				To.show(fa, R.string.toast_do_have_del_info);
				return;
			}
			UIManager.getDialog(fa, "\u6d88\u606f\u5220\u9664\u540e\u5c06\u4e0d\u4f1a\u6536\u5230\u540e\u7eed\u7684\u56de\u5e94", R.string.dialog_sure,
					new View.OnClickListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.dialog_bt_sure:
								// For each selected conId, the id is added to the blacklist array,
								// a Conversation with state 1 is queued for deletion, and a delete
								// notice is sent through IMUtils.
								final Set<String> keys = delMap.keySet();
								final ArrayList<Conversation> delCons = new ArrayList<Conversation>();
								final JSONArray json = new JSONArray();
								Conversation con;
								for (String key : keys) {//删除漂流瓶，通知【并且】拉黑
									json.put(key);//拉黑
									con = new Conversation(key);
									con.state = 1;
									delCons.add(con);
									IMUtils.sendDelBottleNotify(key,getResources().getString(R.string.chat_msg_del_bottle));//通知
								}
								// All selected ids are blacklisted in one DataService call after
								// the loop.
								DataService.addBottleBlackUser(json, fa);//拉黑
								
								//删除UI
								mBottomDelAndCancel.setVisibility(View.GONE);
								// The rows leave the UI first; the database rows and their
								// messages are deleted afterwards on this same thread.
								adapterConversation.remove(delCons);
								adapterConversation.clearDelState();
								adapterConversation.notifyDataSetChanged();
								
								//删除数据库
								UserManager.getInstance().getCurrentUser();
								DaoConversation.delete(delCons);// 删除会话
								DaoMsg.deleteByConId(delCons);// 删除所有的相关的消息
								// Sends branch 7 to the main screen, the same call made when a
								// conversation's unread count is cleared.
								BroadcastUtil.bToMain(fa, 7);
								
								//清空所有招呼信息【并且】删除数据，通知所有发招呼的人
								if (delCons.contains(new Conversation("99999923"))) {
									final List<Conversation> queryAll = DaoConversation.querySayHelloAll();
									if (!queryAll.isEmpty()) {
										for (Conversation sayHellocon : queryAll) {
											IMUtils.sendDelBottleNotify(sayHellocon.conId,getResources().getString(R.string.chat_msg_del_bottle));
										}
										DaoMsg.deleteByConId(queryAll);// 删除所有的相关的消息
										DaoConversation.deleteSayHelloCon();//删除
									}
								}
								break;
							}
						}
					}).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Does nothing while UserManager reports an error in the user info or state.
		if (!UserManager.getInstance().userInfoOrUserStateError(fa)) {
			// The adapter index is position - 1, because the first row of the list is not an item.
			Conversation con = (Conversation) adapterConversation
					.getItem(position - 1);
			if (con != null) {
				// In selection mode, a tap toggles the row instead of opening it.
				if (adapterConversation.isDelState()) {
					addOrDelSel(con);
				} else {
					String conId = con.conId;
					// A few fixed conIds open dedicated screens. Any other id opens a chat with
					// source flag 1, and only when the conversation carries a user.
					if (TextUtils.equals(conId, "99999999")) {
						SkipManager.goGift(1, fa);
					} else if (TextUtils.equals(conId, "99999912")) {
						SkipManager.goGameRecord(fa);
					} else if (TextUtils.equals(conId, "99999923")) {
						SkipManager.goSayHello(fa);
					} else if (TextUtils.equals(conId, "99999914")) {
						SkipManager.goVisitor(fa);
					} else if (TextUtils.equals(conId, "99999915")) {
						SkipManager.goRedPackNotify(fa);
					} else if (TextUtils.equals(conId, "99999916")) {
						SkipManager.goMeetingLog(fa);
					} else {
						User conUser = con.user;
						if (conUser != null) {
							SkipManager.goChat2Activity(conId,
									conUser.getNickName(), conUser.getHeadImg(),
									conUser.getIdentityType(), 1, fa);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!UserManager.getInstance().userInfoOrUserStateError(fa)) {
			Conversation con = (Conversation) adapterConversation.getItem(position - 1);
			if (con != null) {
				// A long press shows the bar if it is hidden and toggles the pressed row. It
				// returns true, so no tap is handled for the same press.
				if (!mBottomDelAndCancel.isShown()) {
					mBottomDelAndCancel.setVisibility(View.VISIBLE);
				}
				addOrDelSel(con);
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver that initEvents registered.
		fa.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a current user the refresh indicator stops at once. Otherwise it stops when
		// DataService posts any message to this handler.
		User currentUser = UserManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			mPullView.onRefreshComplete();
		} else {
			DataService.getMsg(fa, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mPullView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * onReceive is synchronized, so broadcasts update the adapter one at a time.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			Conversation con;
			// A missing branch reads as -1, which matches no case, and the intent is ignored.
			switch (intent.getIntExtra("broadcast_extra_branch", -1)) {
			case BROADCAST_BRANCH_NEWMSG:// 新消息
				if (adapterConversation != null) {
					ArrayList<Conversation> cons = (ArrayList<Conversation>) intent
							.getSerializableExtra("cons");
					for (Conversation con2 : cons) {
						// Conversations that Conversation.isFromBeach accepts stay out of this
						// list. Each other one is added, or updated if it is already listed.
						if (Conversation.isFromBeach(con2)) {//来自漂流瓶的会话，跳过
							continue;
						}
						adapterConversation.addOrUpdateConversation(con2);
					}
					adapterConversation.notifyDataSetChanged();
				}
				break;
			case BROADCAST_BRANCH_CLEAR_UNREAD_MSG_COUNT:// 清0单个会话的未读消息
				if (adapterConversation != null) {
					String conId = intent.getStringExtra("conId");
					if (!TextUtils.isEmpty(conId)) {
						con = new Conversation(conId);
						// The redraw, the database write and the branch 7 notice happen only when
						// the adapter reports that the unread count changed.
						if (adapterConversation.clearUnReadMsgCount(con)) {
							adapterConversation.notifyDataSetChanged();
							// 更新数据库未读消息信息
							DaoConversation.updateUnReadMsgCount(con);
							BroadcastUtil.bToMain(fa, 7);
						}
					}
				}
				break;
			case BROADCAST_BRANCH_LOGIN_LOGOUT_SUCCESS:// 登录注销
				// Reloads the list from the database for the new user and hides the delete bar.
				initAdapterDatas();
				mBottomDelAndCancel.setVisibility(View.GONE);
				break;
			case BROADCAST_BRANCH_UPDATE_SAYHELLO_UNREAD_MSG_COUNT://招呼未读消息
				if (adapterConversation != null) {
					// Sums the unread counts of all say-hello conversations in the database and
					// writes the total onto the say-hello row. For example, counts 2 and 3 give 5,
					// and a negative total is stored as 0.
					int unReadMsgCount = 0;
					List<Conversation> sayHelloList = DaoConversation.querySayHelloAll();
					for (Conversation conver : sayHelloList) {
						unReadMsgCount += conver.unReadMsgCount;
					}
					List<Conversation> list = adapterConversation.getList();
					if (list != null && !list.isEmpty()) {
						int index = list.indexOf(new Conversation("99999923"));
						if (index != -1) {
							Conversation con2 = list.get(index);
							con2.unReadMsgCount = unReadMsgCount;
							if (con2.unReadMsgCount < 0) {//未读消息为负数，置0
								con2.unReadMsgCount = 0;
							}
							adapterConversation.notifyDataSetChanged();
							//更新数据库
							DaoConversation.updateUnReadMsgCount(con2);
						}
					}
				}
				break;
			case BROADCAST_BRANCH_UPDATE_LAST_MSG:// 更新列表最后一条消息
				if (adapterConversation != null) {
					// The list is redrawn only when updateLastMsg reports that it changed a row.
					Msg msg = (Msg) intent.getSerializableExtra("msg");
					if (msg != null) {
						if (adapterConversation.updateLastMsg(msg)) {
							adapterConversation.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}
}
