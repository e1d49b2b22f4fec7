/*
 * Runs the chat pane of an in-game session: a bottom bar that switches between press-to-talk,
 * keyboard and an emoji panel, a hold-to-record voice gesture, and a list of the messages
 * exchanged with the other player of the game that launched the screen. send() fills in an
 * outgoing message on a worker thread and posts codes to the main-thread handler: 1000 adds or
 * updates the row, 1010 uploads a file first, 1001 hands the message to IMService, and 1004 later
 * marks it failed if it is still pending. Incoming messages, state changes and the opponent
 * leaving arrive as broadcasts on ACTION and are routed by an int branch extra. The handler,
 * currCon, chatMsg, recordFile and isTouching are shared between the UI thread and background
 * tasks. Recording start, recordEnd and setReaded all lock on the fragment instance.
 */
package com.evvozo.driftbottle.fragment2;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.ChatAdapter;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.selrelio.ui.emoji.EmojiKeyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**<pre>
 * 聊天界面，输入框+表情控件+按住语音 , 在GameFGIStartActivity中
 * 
 */
public class FGIStartChatFragment extends BaseFragment2 implements TextWatcher, 
EmojiKeyboard.EventListener, View.OnTouchListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Action registered in initEvents. A broadcast reaches the receiver only with this action and
	 * an int "broadcast_extra_branch" that selects the case.
	 */
	public static final String ACTION = FGIStartChatFragment.class.getName();
	/** 对方退出游戏的广播分支 */
	public static final int BROADCAST_UNCHALLENGE_EXIT = 10;
	
	/** 广播参数1 */
	public static final String BROADCAST_PARAMS1 = "params1";
	/** 广播参数2 */
	public static final String BROADCAST_PARAMS2 = "params2";
	/** 广播参数3 */
	public static final String BROADCAST_PARAMS3 = "params3";
	
	String tag = FGIStartChatFragment.class.getSimpleName();
	
	/**
	 * Set up when each recording starts and cancelled in recordEnd. The task posts 1006 once a
	 * second to drive the on-screen countdown.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	/** 启动本界面的游戏消息 */
	private Msg chatMsg;
	/** 分支: 2 表示来自海滩 */
	private int branch;
	
	private View fgi_recording_root;
	private TextView mRecordingIv;
	private TextView fgi_recording_warn;
	private View fgi_start_chat_bottom_big_face;
	private View fgi_start_chat_bottom_press_speak;
	private View fgi_start_chat_bottom_keyboard;
	private View fgi_start_chat_bottom_face;
	public EditText mInputContentEt;
	private View fgi_start_chat_bottom_send;
	private View fgi_start_chat_bottom_edit_state_root;
	private View fgi_start_chat_bottom_nor_root;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	
	public EmojiKeyboard fgi_start_chat_bottom_face_container;
	/** 当前会话 */
	private Conversation currCon;
	
	/**
	 * Time of the last accepted press-to-talk press. Another press within 500 ms of it is ignored.
	 */
	private long lastRecordTime;
	/**
	 * True from an accepted ACTION_DOWN until recordEnd. The recording thread checks it under the
	 * fragment lock, so a release that comes before the thread runs means no recorder is started.
	 */
	public boolean isTouching;
	
	/** 录制的语音文件 */
	private File recordFile;
	/** 按住说话时按下的y */
 	private float downY;

	private ChatAdapter adapterChat;
	
	private AnimatorSet animSet0;
	private AnimationDrawable voiceAnimation;
	/**
	 * Set while the finger is more than 200 px above where it went down. recordEnd then deletes
	 * the file instead of sending it.
	 */
	private boolean isCancelRecord = false;  //录音取消
	
	/**
	 * Runs on the main looper and serializes every UI change that comes from background threads,
	 * keyed by msg.what.
	 */
	private Handler handler = new MHandler(fa){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//拉取消息回来
			case 1008:
				// 1008 carries the first page loaded in initDatas. It replaces the adapter's list
				// and jumps to the newest row.
				List<Msg> list = (List<Msg>) msg.obj;
				if(adapterChat != null){
					adapterChat.setList(list);
					adapterChat.notifyDataSetChanged();
					mListView.setSelection(adapterChat.getLastPosition());
				}
				break;
			//滚动到最后一条消息
			case 1002:
				mListView.setSelection(adapterChat.getLastPosition());
				break;
			// 1009 requests a layout and posts the selection, so the scroll runs after the resized
			// bar and list are measured.
			case 1009:
				mListView.requestLayout();
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(mListView.getBottom());
					}
				});
				break;
			//录音倒计时
			case 1006:
				// Works only while the label holds an integer. For example "3" becomes "2". Once
				// "0" would go to -1, recording ends with its length forced to 60000 ms.
				String text = TextManager.getStringByTV(mRecordingIv);
				if(TextManager.isIntStr(text)){
					int time = Integer.parseInt(text);
					time --;
					if(time >= 0){
						mRecordingIv.setText(String.valueOf(time));
					}else{
						recordEnd(60 * 1000);
					}
				}
				break;
			//录音达到最长时间
			case 1003:
				// Hard limit posted 60 s after recording starts. recordEnd removes it if the user
				// releases first.
				recordEnd(60 * 1000);
				break;
			case 1011:
				showToast(R.string.toast_cannot_connect_server);
				break;
			//上传文件后发送消息
			case 1010:
				// 1010 is posted by send() with the map keys "chatMsg" and "path". The upload
				// result comes back on a handler bound to the main looper.
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Msg newMsg = (Msg) map.get("chatMsg");
				String path = (String) map.get("path");
				
				final Msg.MsgContent msgContent = newMsg.msgContent;
				final int msgType = msgContent.msgType;
				
				DataService.upload(DataService.UPLOAD_TYPE_CHAT, path, fa, new Handler(fa.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						//上传语音成功，开始发送消息
						case 0:
							String serverPath = (String) msg.obj;
							// Only voice messages continue after a successful upload. For types
							// 5001 and 5014 success does nothing more here.
							if(msgType != 5001 && msgType != 5014){
								LogUtil.e(tag, "我的msgContent"+String.valueOf(msgContent));
								LogUtil.e(tag, "我的msgContent.audio"+msgContent.audio);
								//原文件名映射转化后的文件名
								FileManager.mapAudio(new File(msgContent.audio.url), serverPath);
								msgContent.audio.url = serverPath;
								MHandler.sendSuccessMsg(1001, newMsg, handler);
							}
							break;
						// Upload failure marks the message with state 1, refreshes its row and
						// updates the current conversation.
						case 4000:
							//发送失败
							newMsg.state = 1;
							MHandler.sendSuccessMsg(1000, newMsg, handler);
							saveMsgUpdateConversationUI(newMsg);
							break;
						}
					}
				});
				break;
				//发送消息的流程
			case 1001:
				// This local shadows the chatMsg field. The send job is queued through
				// SendMsgThread instead of running on the UI thread.
				final Msg chatMsg = (Msg) msg.obj;
				SendMsgThread.put(new Thread(){
					@Override
					public void run() {
						IMService imService = MyApplication.getApp().getImService();
						if(imService != null){
							String result;
							// With no receiver id nothing is sent. A non-empty placeholder result
							// and state 0 are set instead.
							if(TextUtils.isEmpty(getReceiverUserId())){
								result = "0000000000";
								chatMsg.state = 0;
							}else{
								result = imService.sendMessage(chatMsg);
							}
							// A non-empty result schedules the pending check after 2 minutes. An
							// empty result checks at once.
							if(!TextUtils.isEmpty(result)){
								//2分钟后检查消息是否仍在发送中
								MHandler.sendDelayedMsg(1004, chatMsg, handler, 2 * 60 * 1000);
							}else{
								//立即检查消息发送状态
								MHandler.sendSuccessMsg(1004, chatMsg, handler);
							}
						}else{
							// With no service bound: a connection toast, an immediate pending
							// check, and a start and bind of IMService through initXMPP.
							MHandler.sendSuccessMsg(1011, handler);
							//标记消息发送失败
							MHandler.sendSuccessMsg(1004, chatMsg, handler);
							initXMPP();
						}
					}
				});
				break;
				//消息状态变化刷新UI
			case 1000:
				// 1000 first broadcasts the message with code 14 so other message lists stay in
				// sync, then updates this adapter.
				Msg chatMsg2 = (Msg) msg.obj;
				//更新全局消息列表对应的消息状态
				BroadcastUtil.bToChat(chatMsg2, 14, fa);
				int state = chatMsg2.state;
				switch (state) {
				//发送成功或失败
				case 0:
				case 1:
					// States 0 and 1 change an existing row. State 2 adds a new row and scrolls to
					// the bottom 100 ms later.
					if(adapterChat.updateMsgState(chatMsg2)){
						adapterChat.notifyDataSetChanged();
					}
					break;
				//新增消息
				case 2:
					if(adapterChat.addMsg(chatMsg2)){
						adapterChat.notifyDataSetChanged();
						MHandler.sendDelayedMsg(1002, handler, 100);
					}
					break;
				default:
					break;
				}
				break;
			//检查消息是否发送失败
			case 1004:
				// Looks up the adapter's copy by list equality. Only a copy whose state is still 2
				// (pending) is treated as a failed send.
				Msg chatMsg1 = (Msg) msg.obj;
				//取出更新前的消息
				List<Msg> list1 = adapterChat.getList();
				LogUtil.e(tag, "list=="+list1);
				if(!list1.isEmpty()){
					int index = list1.indexOf(chatMsg1);
					LogUtil.e(tag, "index=="+index);
					if(index != -1){
						Msg oldChatMsg = list1.get(index);
						LogUtil.e(tag, "oldChatMsg=="+oldChatMsg);
						int oldState = oldChatMsg.state;
						if(oldState == 2){
							//发送失败
							chatMsg1.state = 1;
							MHandler.sendSuccessMsg(1000, chatMsg1, handler);
							saveMsgUpdateConversationUI(chatMsg1);
							
							BroadcastUtil.bToSayHello(chatMsg1.conId,fa,4);
							
							IMService imService = MyApplication.getApp().getImService();
							LogUtil.e(tag, "imService=="+imService);
							if (imService != null) {
								// Disconnects and then calls connectionClosedOnError(null) on the
								// listener that IMService takes from the ReconnectionManager, so
								// that listener's reconnection handling runs.
								ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(imService.getConn());
								LogUtil.e(tag, "reconnectionManager=="+reconnectionManager);
								if(reconnectionManager != null){
									ConnectionListener connectionListener = IMService.getConnectionListener(reconnectionManager);
									LogUtil.e(tag, "connectionListener=="+connectionListener);
									if(connectionListener != null){
										XMPPTCPConnection conn = imService.getConn();    
										LogUtil.e(tag, "conn=="+conn);
										if(conn != null){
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
			default:
				break;
			}
		};
	};
	
	/** 初始化XMPP */
	private void initXMPP(){
		// Runs only with a logged-in user. startService lets the service run beyond this binding.
		// The bind callbacks are empty, and the running service is read elsewhere through
		// MyApplication.getApp().getImService().
		User currentUser = UserManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			Intent intent = new Intent(fa, IMService.class);
			fa.startService(intent);
			fa.bindService(intent, new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
				}
			}, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * 接收广播，处理新消息、消息状态、会话状态以及对方退出游戏
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extra gives -1, which falls to default and does nothing.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			
			switch (branch) {
			// 接收消息
			case 1:
				// Branch 1 needs the adapter and a receiver id. It then drops messages for which
				// the activity's checkPlayNumEq returns true, types other than 5000 and 5004, and
				// conversations other than the current receiver's.
				if(adapterChat != null && !TextUtils.isEmpty(getReceiverUserId())){
					Msg reciveChatMsg = (Msg) intent.getSerializableExtra(BROADCAST_PARAMS1);
					// 检查发过来的消息是否是我们的
					if(((GameFGIStartActivity)fa).checkPlayNumEq(reciveChatMsg)){
						return;
					}
					if(reciveChatMsg == null){
						return;
					}
					int msgType = reciveChatMsg.msgType;
					if(msgType != 5000 && msgType != 5004){
						return;
					}
					//是否此用户与当前聊天用户
					if(getReceiver() != null){
						if(TextUtils.equals(reciveChatMsg.conId,getReceiverUserId())){
							boolean isAdd = adapterChat.addMsg(reciveChatMsg);
							if(isAdd){
								adapterChat.notifyDataSetChanged();
								//需要聊天列表一直在底端
								
								int lastPosition = adapterChat.getLastPosition();
								mListView.setSelection(lastPosition);
								
								//非语音消息标记为已读
								if(branch == 1){
									Msg.MsgContent msgContent = reciveChatMsg.msgContent;
									if(msgContent != null){
										int msgType2 = msgContent.msgType;
										if(msgType2 != 5004){
											Map<String, Msg> unReadMsgs = adapterChat.getUnReadMsg(reciveChatMsg);
											setReaded(unReadMsgs,true);
										}
									}
								}
							}
						}
					}
				}
				break;
			//修改聊天列表消息状态，全部消息(消息从发送中到发送成功)
			case 3:
				if(adapterChat != null){
					// Branch 3 passes the whole list with state 2 to the adapter and redraws only
					// if the adapter reports a change.
					ArrayList<Msg> uList = (ArrayList<Msg>) intent.getSerializableExtra(BROADCAST_PARAMS2);
					if(adapterChat.updateMsgState(uList,2)){
						adapterChat.notifyDataSetChanged();
					}
				}
				break;
			//消息发送失败
			case 6:
				if(adapterChat != null){
					// Branch 6 finds this list's copy of the message, sets state 0 on it and
					// refreshes through 1000, then updates the conversation.
					Msg chatMsg_QS = (Msg) intent.getSerializableExtra(BROADCAST_PARAMS1);
					if(chatMsg_QS == null){
						return;
					}
					if(((GameFGIStartActivity)fa).checkPlayNumEq(chatMsg_QS)){
						return;
					}
					List<Msg> list2 = adapterChat.getList();
					int index2 = list2.indexOf(chatMsg_QS);
					if(index2 != -1){
						Msg newChatMsg = list2.get(index2);
						newChatMsg.state = 0;
						MHandler.sendSuccessMsg(1000, newChatMsg, handler);
						saveMsgUpdateConversationUI(newChatMsg);
					}
				}
				break;
			//修改对话状态
			case 4:
				// Branch 4 copies the "state" extra into currCon. -1 means the extra is absent.
				// State 1 makes isCanChat2 refuse sending.
				int conState = intent.getIntExtra("state", -1);
				if(conState != -1){
					if(currCon != null){
						currCon.state = conState;
					}
				}
				break;
			case BROADCAST_UNCHALLENGE_EXIT:
				
				// Acts only when the play number matches the game this screen was opened for. The
				// dialog cannot be dismissed, and its single button finishes the activity.
				String unPlayNum = intent.getStringExtra(BROADCAST_PARAMS3);
				
				if(!TextUtils.equals(unPlayNum, chatMsg.msgContent.game.playNum)){
					return;
				}
				
				final Dialog dialog = new Dialog(fa, R.style.dialog_drop_animation);
				View inflate = View.inflate(fa, R.layout.dialog_t3_txt_1_btn, null);
				dialog.setContentView(inflate);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				//判断activity状态
				if(!fa.isFinishing()){
					dialog.show();
				}
				inflate.findViewById(R.id.dialog_cancel).setVisibility(View.INVISIBLE);
				TextView mContent = (TextView) inflate.findViewById(R.id.dialog_content);
				TextView mSure = (TextView) inflate.findViewById(R.id.dialog_sure);
				
				mContent.setText(R.string.dialog_content_other_close_game);
				mSure.setText(R.string.dialog_btn_close_game);
				mSure.setBackgroundResource(R.drawable.selector_comm_bt_bg_yellow_fgi_dialog);
				
				inflate.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fa.finish();
						dialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up through the activity in initViews, so this layout must already be
		// attached when that runs.
		View view = inflater.inflate(R.layout.fragment_fgi_start_chat, container,false);
		return view;
	}

	@Override
	public void initViews() {
		super.initViews();
		// Every lookup goes through the activity window, so these ids must be unique in the host
		// activity.
		mRecordingIv = (TextView) fa.findViewById(R.id.fgi_recording_text);
		fgi_recording_warn = (TextView) fa.findViewById(R.id.fgi_recording_warn);
		fgi_recording_root = fa.findViewById(R.id.fgi_recording_root);
		fgi_start_chat_bottom_big_face = fa.findViewById(R.id.fgi_start_chat_bottom_big_face);
		fgi_start_chat_bottom_press_speak = fa.findViewById(R.id.fgi_start_chat_bottom_press_speak);
		fgi_start_chat_bottom_keyboard = fa.findViewById(R.id.fgi_start_chat_bottom_keyboard);
		fgi_start_chat_bottom_face =  fa.findViewById(R.id.fgi_start_chat_bottom_small_face);
		mInputContentEt = (EditText) fa.findViewById(R.id.fgi_start_chat_bottom_et);
		fgi_start_chat_bottom_send = fa.findViewById(R.id.fgi_start_chat_bottom_send);
		fgi_start_chat_bottom_nor_root = fa.findViewById(R.id.fgi_start_chat_bottom_nor_root);
		fgi_start_chat_bottom_edit_state_root = fa.findViewById(R.id.fgi_start_chat_bottom_edit_state_root);
		mListView = (ListView) fa.findViewById(R.id.fgi_start_chat_bottom_lv);
		fgi_start_chat_bottom_face_container = (EmojiKeyboard) fa.findViewById(R.id.fgi_start_chat_bottom_face_container);
		mSwipeRefreshLayout = (SwipeRefreshLayout) fa.findViewById(R.id.chat_swipe_layout);
	}

	@Override
	public void initDatas() {
		super.initDatas();
		
		// The launch message must carry msgContent.game with a creator. getReceiver, send and
		// isFromBeach read it without null checks.
		chatMsg = (Msg) fa.getIntent().getSerializableExtra("msg");
		branch = fa.getIntent().getIntExtra("intent_extra_branch", -1);
		
		// Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		// Starts empty. Rows arrive by 1008, 1000, broadcasts and pull-to-refresh.
		adapterChat = new ChatAdapter(new ArrayList<Msg>(1), fa);
		
		final String toUserId = getReceiverUserId();
		if(!TextUtils.isEmpty(toUserId)){
			
			currCon = DaoConversation.queryConversation(getReceiverUserId(), -1);
			//糗事界面不拉取数据
			if(!isFromBeach()){
				//查询本地消息 。异步查询
				Th.getInstance().addTask(new Thread(){
					@Override
					public void run() {
						// Reads the first page from offset 0 off the UI thread. The list is
						// delivered through 1008.
						List<Msg> list = DaoMsg.queryAll(toUserId, 0, 2);
						//更新UI
						MHandler.sendSuccessMsg(1008, list, handler);
						super.run();
					}
				});
			}
		}
		adapterChat.setBranch(1);
		adapterChat.setReceiver(getReceiver());
		mListView.setAdapter(adapterChat);
		// The list is empty at this point. 1008 repeats the jump to the last row once data
		// arrives.
		mListView.setSelection(adapterChat.getLastPosition());
	}

	@Override
	public void initEvents() {
		// The receiver registered here is unregistered in onDestroy.
		mListView.setOnScrollListener(this);
		mInputContentEt.addTextChangedListener(this);
		fgi_start_chat_bottom_face_container.setEventListener(this);
		mInputContentEt.setOnTouchListener(this);
		fgi_start_chat_bottom_press_speak.setOnTouchListener(this);
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		super.initEvents();
	}
	
	/**是否是糗事*/
	private boolean isFromBeach() {
		// True for beach games: either the launch branch is 2 or the game's comeType is
		// COME_TYPE_BEACH. Such games skip loading stored history.
		if(branch == 2){
			return true;
		}else{
			int comeType = chatMsg.msgContent.game.comeType;
			if(comeType == GameBottleInfo.COME_TYPE_BEACH){
				return true;
			}
		}
		return false;
	}
	
	private boolean isCanChat2(){
		// Uses the activity's isFromBeach, not this fragment's. Other games need an existing
		// conversation whose state is not 1; otherwise a toast is shown and sending is refused.
		if(!((GameFGIStartActivity) fa).isFromBeach()){
			if(currCon == null){
				To.show(R.string.toast_now_not_send_msg);
				return false;
			}else if(currCon.state == 1){
				To.show(R.string.toast_now_not_send_msg);
				return false;
			}
		}
		return true;
	}
	
	private boolean isCanChat(){
		if(!isCanChat2()){
			return false;
		}
		
		// Also refuses sending when UIManager.conIsDel reports the conversation as deleted for
		// this receiver.
		if(UIManager.conIsDel(currCon, getReceiverUserId())){
			return false;
		}
		return true;
	}
	
	/**
	 * 底部按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fgi_start_chat_bottom_big_face:
			if(!isCanChat()){
				return;
			}
			// Switches to the editing bar with the emoji panel open and schedules a scroll to the
			// bottom.
			fgi_start_chat_bottom_nor_root.setVisibility(View.GONE);
			fgi_start_chat_bottom_edit_state_root.setVisibility(View.VISIBLE);
			fgi_start_chat_bottom_face_container.setVisibility(View.VISIBLE);
			
			mInputContentEt.requestFocus();
			
			changeList();
			
			break;
		case R.id.fgi_start_chat_bottom_keyboard:
			fgi_start_chat_bottom_nor_root.setVisibility(View.GONE);
			fgi_start_chat_bottom_edit_state_root.setVisibility(View.VISIBLE);
			mInputContentEt.requestFocus();
			UIManager.showSoftInput(fa, mInputContentEt);
			
			changeList();
			
			break;
		case R.id.fgi_start_chat_bottom_audio:
			if(!isCanChat()){
				return;
			}
			
			defaultState();
			
			break;
		case R.id.fgi_start_chat_bottom_small_face:
			if(!isCanChat()){
				return;
			}
			
			UIManager.hideSoftInputIsShow(fa, mInputContentEt);
			changeList();
			// Toggles the emoji panel after hiding the soft keyboard.
			int showOrHidden = fgi_start_chat_bottom_face_container.isShown()?View.GONE:View.VISIBLE;
			fgi_start_chat_bottom_face_container.setVisibility(showOrHidden);
			break;
		case R.id.fgi_start_chat_bottom_send:
			if(!isCanChat()){
				return;
			}
			// Both the Msg and its content are typed 5000. The text is read before the input is
			// cleared, so send() gets the typed content.
			Msg msg = new Msg();
			Msg.MsgContent msgContent = msg.new MsgContent();
			//发送文本消息
			msgContent.msgType = 5000;
			msg.msgType = 5000;
			msgContent.text = mInputContentEt.getText().toString();
			msg.msgContent = msgContent;
			
			send(msg);
			
			mInputContentEt.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * Back to the idle bar: keyboard hidden, editing bar and emoji panel gone.
	 */
	private void defaultState() {
		UIManager.hideSoftInputIsShow(fa, mInputContentEt);
		fgi_start_chat_bottom_nor_root.setVisibility(View.VISIBLE);
		fgi_start_chat_bottom_edit_state_root.setVisibility(View.GONE);
		fgi_start_chat_bottom_face_container.setVisibility(View.GONE);
	}

	/**
	 * The two other input buttons are disabled while recording. fgi_recording_iv must hold an
	 * AnimationDrawable, or the cast fails.
	 */
	private void startRecordingAni(){
		fgi_start_chat_bottom_press_speak.setBackgroundResource(R.drawable.bg_fgi_pre_speak_pre);
		fgi_start_chat_bottom_big_face.setEnabled(false);
		fgi_start_chat_bottom_keyboard.setEnabled(false);
		
		fgi_recording_root.setVisibility(View.VISIBLE);
		//播放语音录制动画
		ImageView fv = (ImageView) fa.findViewById(R.id.fgi_recording_iv);
		voiceAnimation = (AnimationDrawable) fv.getDrawable();
		voiceAnimation.start();
		
		fgi_recording_warn.setText(R.string.fgi_chat_move_to_up_cancel);
	}
	
	/**
	 * Restores the idle bar and enables the buttons that startRecordingAni disabled.
	 */
	private void stopRecordAni(){
		fgi_start_chat_bottom_press_speak.setBackgroundResource(R.drawable.bg_fgi_pre_speak);
		fgi_recording_root.setVisibility(View.GONE);
		if(voiceAnimation != null && voiceAnimation.isRunning()){
			voiceAnimation.stop();
		}
		fgi_recording_warn.setText(R.string.contentDescription);
		
		fgi_start_chat_bottom_big_face.setEnabled(true);
		fgi_start_chat_bottom_keyboard.setEnabled(true);
	}
	
	/************ 录音部分 **************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//按住说话
		boolean onTouchRet = true;
		// Press-to-talk returns true for every event, even when chatting is refused, so it keeps
		// the gesture. The input field returns false so the EditText still handles its own touch.
		if(v.getId() == R.id.fgi_start_chat_bottom_press_speak){
			
			if(!isCanChat()){
				return onTouchRet;
			}
			
			switch (event.getAction()) {
			// 一按下屏幕就录音
			case MotionEvent.ACTION_DOWN:
				// Any file left from an earlier recording is deleted before a new one starts.
				FileManager.deleteFile(recordFile);
				downY = event.getY();
				//非连续点击
				if(System.currentTimeMillis() - lastRecordTime >= 500){
					lastRecordTime = System.currentTimeMillis();
					if(!isTouching){
						mRecordingIv.setText(R.string.record_max_time);
						//播放动画
						startRecordingAni();
						isTouching = true;
						isCancelRecord = false;
						//停止正在播放的音频
						checkDestroyChatListSound();
						//开启异步录音线程
						Th.getInstance().addTask(new Thread(){
							public void run() {
								// Same monitor as recordEnd and setReaded, so the recorder cannot
								// start while a stop is in progress.
								synchronized (FGIStartChatFragment.this) {
									if(!isTouching){
										return;
									}
									MHandler.sendDelayedMsg(1003, handler, 60 * 1000);
									recordFile = MediaManager.startRecorder(fa);
									if(timer != null){
										timer.cancel();
										timer = null;
									}
									
									if(timerTask != null){
										timerTask.cancel();
										timerTask = null;
									}
									timer = new Timer();
									timerTask = new TimerTask() {
										@Override
										public void run() {
											MHandler.sendSuccessMsg(1006,handler);
										}
									};
									// First countdown tick after 1 s, then one every second until
									// recordEnd cancels it.
									timer.scheduleAtFixedRate(timerTask, 1000, 1000);
								}
							};
						});
					}
				}
				break;
			// 一松开就停止录音
			case MotionEvent.ACTION_UP:
				stopRecordAni();
				if(isTouching){
					// The -1 length tells recordEnd to use the measured duration.
					recordEnd(-1);
				}
				break;
			case MotionEvent.ACTION_MOVE: // 滑动手指
				// Positive when the finger is above the down point. For example, down at 900 and
				// now at 650 gives 250, which is over 200, so the recording is marked cancelled.
				float moveY = downY - event.getY();
				if (moveY > 200) {
					fgi_recording_warn.setText(R.string.fgi_chat_up_finger_cancel);
					isCancelRecord = true;// 取消发送
				} else {
					isCancelRecord = false;// 不取消发送
					fgi_recording_warn.setText(R.string.fgi_chat_move_to_up_cancel);
				}
				break;
			default:
				break;
			}
			
		} else {
			if(v.getId() == R.id.fgi_start_chat_bottom_et){
				//此时正在编辑
				fgi_start_chat_bottom_face_container.setVisibility(View.GONE);
				// Focusing the input closes the emoji panel and schedules a scroll to the newest
				// row.
				changeList();
			}
			onTouchRet = false;
		}
		return onTouchRet;
	}

	// 延迟滚动到底部
	private void changeList(){
		// The 500 ms delay gives the keyboard or panel time to change the list's height before
		// 1009 scrolls.
		MHandler.sendDelayedMsg(1009, handler, 500);
	}
	
	/**
	 * 每次开始录音前停止该ListView正在播放的音频 
	 */
	private void checkDestroyChatListSound(){
		if(adapterChat != null){
			adapterChat.destroySound();
		}
	}
	
	/**
	 * 语音录制结束
	 */
	private synchronized void recordEnd(int length){
		// Stops the countdown, clears isTouching and stops the recorder, then removes the pending
		// 60 s limit so recordEnd does not run twice.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		isTouching = false;
		MediaManager.stopRecorder();
		handler.removeMessages(1003);
		fgi_recording_root.setVisibility(View.GONE);
		if(animSet0 != null){
			animSet0.cancel();
		}
		
		if(isCancelRecord){
			FileManager.deleteFile(recordFile);
		} else{
			
			if(recordFile != null &&recordFile.exists()){
				
				// MediaPlayer.create returns null when the file cannot be prepared. That case is
				// treated like a recording that is too short.
				MediaPlayer mPlayer =  MediaPlayer.create(fa, Uri.fromFile(recordFile));
				if(mPlayer == null){
					LogUtil.i(tag, "mPlayer==="+mPlayer);
					To.show(fa, R.string.toast_record_less);
					FileManager.deleteFile(recordFile);
				}else{
					int duration = mPlayer.getDuration();
					mPlayer.release();
					// Recordings under 1000 ms are rejected and deleted.
					if(duration < 1*1000){
						To.show(fa, R.string.toast_record_less);
						FileManager.deleteFile(recordFile);
					}else{
						Msg msg = new Msg();
						Msg.MsgContent msgContent = msg.new MsgContent();
						msgContent.msgType = 5004;
						msg.msgType = 5004;
						
						Audio audio = new Audio();
						audio.url = recordFile.getAbsolutePath();
						// A positive length, the 60000 passed by the time limits, overrides the
						// measured duration. -1 from ACTION_UP keeps the duration.
						if(length > 0){
							audio.length = length;
						}else{
							audio.length = duration;
						}
						msgContent.audio = audio;
						msg.msgContent = msgContent;
						
						send(msg);
					}
				}
			}else{
				LogUtil.i(tag, "文件不存在，或者为空==="+recordFile);
				To.show(fa, R.string.toast_record_less);
				FileManager.deleteFile(recordFile);
			}
		}
	}
	/****************************/

	/**
	 * 获取接受消息的userId
	 */
	private String getReceiverUserId(){
		// Returns an empty string when there is no receiver. Callers use TextUtils.isEmpty on it
		// to mean no peer.
		User receiver = getReceiver();
		
		return receiver != null ? receiver.userId : "";
	}
	
	/**
	 * 获取接受消息的用户
	 */
	private User getReceiver(){
		// Picks the other party of the game. Example: creator A and receiver B; if the current
		// user is B the result is A, if it is A the result is B.
		User creater = chatMsg.msgContent.game.creater;
		User receiver = chatMsg.msgContent.game.receiver;
		//不等于自己
		if(!TextUtils.equals(creater.userId, UserManager.getInstance().getCurrentUserId())){
			receiver = creater;
		}
		
		return receiver;
	}
	
	/**
	 * 发送消息
	 * 
	 * @param newMsg 待发送的消息
	 */
	public void send(final Msg newMsg) {
		
		// Messages to a conversation reported deleted are dropped silently.
		if(UIManager.conIsDel(currCon, getReceiverUserId())){
			return;
		}
		
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				super.run();
				// A preset msgId is kept; otherwise a new one is generated.
				if (TextUtils.isEmpty(newMsg.msgId)) {
					newMsg.msgId = TextManager.getMsgId();
				}
				newMsg.msgReceiver = getReceiver();
				newMsg.conId = getReceiverUserId();
				//新增
				newMsg.state = 2;
				//带入游戏信息
				Game game = new Game();
				// Each outgoing message carries the play number and comeType of the launching
				// game. The receiver's checkPlayNumEq is given messages carrying these.
				game.playNum = chatMsg.msgContent.game.playNum;
				game.comeType = chatMsg.msgContent.game.comeType;
				newMsg.msgContent.game = game;
				
				newMsg.msgSender = UserManager.getInstance().getCurrentUser();
				newMsg.createTime = TextManager.getServerTime();
				
				//更新UI
				MHandler.sendSuccessMsg(1000, newMsg, handler);
				//修改conversation
				saveMsgUpdateConversationUI(newMsg);
				final Msg.MsgContent msgContent = newMsg.msgContent;
				final int msgType = msgContent.msgType;
				//需要先上传文件的消息
				if(msgType == 5001 || msgType == 5014  ||msgType == 5004){
					String audioNewPath = null;
					//语音消息才有本地路径
					if(msgType != 5001 && msgType != 5014){
						//网络地址转为本地缓存路径
						String midifyPath = msgContent.audio.url;
						audioNewPath = midifyPath;
						if(!TextUtils.isEmpty(midifyPath)){
							if(midifyPath.startsWith("http")){
								audioNewPath = new File(MediaManager.getDirPathAudio(), SafeManager.MD5Encrypt(midifyPath)).getPath();
							}
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("chatMsg", newMsg);
					map.put("path", audioNewPath);
					MHandler.sendSuccessMsg(1010, map, handler);
				}else if(msgType != 5003){
					MHandler.sendSuccessMsg(1001, newMsg, handler);
				}
				
			}
		});
	}
	
	// 根据消息更新当前会话
	private void saveMsgUpdateConversationUI(Msg msg) {
		// Rebuilds the conversation from the message but keeps the previous background url. If the
		// conversion returns null, currCon is left as it was.
		Conversation con = Conversation.msgToConversation(msg);
		if(con != null){
			if(currCon != null){
				con.bgUrl = currCon.bgUrl;
			}
			currCon = con;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Send is enabled only while the input holds text.
		fgi_start_chat_bottom_send.setEnabled(!TextUtils.isEmpty(s));
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the receiver no longer touches views that are
		// being destroyed.
		fa.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackspace() {
		// Emoji panel input and deletion act on the same text field as the keyboard.
		EmojiKeyboard.backspace(mInputContentEt);
	}

	@Override
	public void onEmojiSelected(String res) {
		EmojiKeyboard.input(mInputContentEt, res);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A drag by the finger hides both the soft keyboard and the emoji panel.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			UIManager.hideSoftInputIsShow(fa, mInputContentEt);
			
			fgi_start_chat_bottom_face_container.setVisibility(View.GONE);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(adapterChat != null){}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onRefresh() {
		//如果是糗事 ，不拉取数据
		if(adapterChat != null && !isFromBeach()){
			// Loads the page that begins at the current row count and puts it before the existing
			// rows. Selecting list.size() - 1 keeps the view steady: with 20 older rows, row 19 is
			// selected, just above the row that was previously on top.
			int curCount = adapterChat.getCount();
			List<Msg> list = DaoMsg.queryAll(getReceiverUserId(), curCount, 2);
			if(list != null && !list.isEmpty()){
				//加载历史数据
				if(adapterChat.addMsgToHeader(list)){
					adapterChat.notifyDataSetChanged();
					mListView.setSelection(list.size() - 1);
				}
			}
		}
		
		// Runs on every path so the refresh spinner always stops, even when nothing was loaded.
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * 统计聊天内容的已读状态
	 * @param unReadMsgs 未读消息
	 * @param isUpdateDBAndView 是否在服务器确认后再更新界面
	 */
	public synchronized void setReaded(Map<String, Msg> unReadMsgs, final boolean isUpdateDBAndView){
		final String cids;
		// The adapter turns the map into the id string for the server. An empty result means
		// nothing to report.
		cids = adapterChat.mapToJsonStr(unReadMsgs);
		if(!TextUtils.isEmpty(cids)){
			final User mySelf = UserManager.getInstance().getCurrentUser();
			if(mySelf != null){
				//标记为已读
				Set<String> keySet = unReadMsgs.keySet();
				ArrayList<Msg> uList = new ArrayList<Msg>();
				Iterator<String> iterator = keySet.iterator();
				Msg chatMsg;
				String next;
				while(iterator.hasNext()){
					next = iterator.next();
					chatMsg = unReadMsgs.get(next);
					// State 2002 is written into the same Msg objects that the map holds.
					chatMsg.state = 2002;
					uList.add(chatMsg);
				}
				//如果为false
				if(!isUpdateDBAndView){
					//通知聊天界面更新状态
					BroadcastUtil.bToFGIStartChat(uList, 3, fa);
				}
				MyJSONObject param = new MyJSONObject();
				param.put("senderId", getReceiverUserId());
				param.put("cids", cids);
				DataService.setMsgState(param, fa, new Handler(fa.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1000:
							if(isUpdateDBAndView){
								BroadcastUtil.bToFGIStartChat(uList, 3, fa);
							}
							// Beach games neither write read states to the local database nor
							// broadcast them to the main chat list.
							if(!isFromBeach()){
								//修改本地状态
								DaoMsg.updateMsgState(uList);
								BroadcastUtil.bToChat(uList, 
										3, fa);
							}
							//清空
							Map<String, Msg> unReadMsgs1 = adapterChat.getUnReadMsgs();
							if(unReadMsgs1 != null){
								ArrayList<Msg> list = uList;
								Iterator<Msg> iterator = list.iterator();
								while(iterator.hasNext()){
									Msg next = iterator.next();
									unReadMsgs1.remove(next.msgId);
								}
							}
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Replaces the launching message. getReceiver, send and the exit-broadcast check all read the
	 * new value afterwards.
	 */
	public void updateChatMsg(Msg _chatMsg){
		chatMsg = _chatMsg;
	}
}
