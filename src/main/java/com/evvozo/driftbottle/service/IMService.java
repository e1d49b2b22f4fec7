/*
 * Keeps one XMPP TCP connection for the app inside an Android service. On each start command a
 * background task builds the connection if needed, connects with retries, and logs in with the
 * current user's id and a stored "auth" preference. After a normal login it fetches pending data
 * through DataService, registers a connection listener and a Message packet listener, and hands
 * itself to the application object. The send methods first re-check the session, then build a chat
 * stanza carrying a jabber:x:event extension and return its packet id. Every step appends
 * timestamped text to a shared StringBuffer that goes out with error reports, and logout2 detaches
 * listeners, disconnects and nulls the connection.
 */
package com.evvozo.driftbottle.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.elmetec.im.IMReceiver;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started through onStartCommand to run the connection, and bound through MyBinder so callers
 * reach this same instance.
 */
public class IMService extends Service {
	private static final String tag = IMService.class.getSimpleName();

	/**
	 * Attached to the connection in addAllListener. Only connected and connectionClosedOnError
	 * act; the other callbacks just log and append to sb.
	 */
	private class MConnectionListener implements ConnectionListener {

		/**
		 * Runs each time the connection reports connected, so pending messages, pushes and message
		 * states are fetched again on every connect.
		 */
		@Override
		public void connected(XMPPConnection xmppConnection) {
			// 连接成功时获取消息
			getData();
		}

		/**
		 * Kept empty because login itself calls getData and addAllListener after authentication.
		 */
		@Override
		public void authenticated(XMPPConnection xmppConnection, boolean b) {

		}

		@Override
		public void connectionClosed() {
			// Records an orderly close in the log and in sb; no field or connection state changes
			// here.
			LogUtil.e(tag,
					" ddd 测试的 连接被被关闭--这里是服务端主动把我断开 。我要手动的重连接 -connectionClosed=== ===");
			sb.append("连接被被关闭--这里是服务端主动把我断开 。我要手动的重连接 -connectionClosed=== ====time="
					+ System.currentTimeMillis() + "\n");
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			LogUtil.e(tag, "连接错误connectionClosedOnError");
			// Only an error whose message contains "conflict" sends broadcast code 9. Any other
			// error is dropped here, leaving recovery to the automatic reconnection enabled in the
			// static block.
			if (arg0 != null && arg0.getMessage() != null && arg0.getMessage().contains("conflict")) {
				LogUtil.e(tag, "连接错误connectionClosedOnError" + arg0.getMessage());
				sb.append("连接错误connectionClosedOnError=time=" + System.currentTimeMillis() + "\n");
				BroadcastUtil.bToMain(context, 9);// 用户异地登陆
			}
		}

		@Override
		public void reconnectingIn(int arg0) {
			// arg0 is the number of seconds Smack's reconnection manager waits before its next
			// attempt.
			LogUtil.e(tag, "重连中reconnectingIn" + arg0);
			sb.append("重连中reconnectingIn" + arg0 + "=time=" + System.currentTimeMillis() + "\n");
		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			LogUtil.e(tag, "重连失败reconnectionFailed" + arg0.toString());
			sb.append("重连失败reconnectionFailed" + arg0.toString() + "=time=" + System.currentTimeMillis() + "\n");
		}

		@Override
		public void reconnectionSuccessful() {
			LogUtil.e(tag, "重连成功reconnectionSuccessful");
			sb.append("重连成功reconnectionSuccessful=time=" + System.currentTimeMillis() + "\n");
		}

	}

	/**
	 * Returned from onBind so a bound client can call getService and use the running instance
	 * directly. As a plain Binder it only works within the same process.
	 */
	public class MyBinder extends Binder {

		public IMService getService() {
			LogUtil.e(tag, "====getService======");
			return IMService.this;
		}

	}

	/**
	 * Replaced on every addAllListener call; removeListener uses this stored reference to detach
	 * the previous listener.
	 */
	public MConnectionListener connectionListener;
	/**
	 * Created lazily by init and shared by connect, login and sendMessage. logout2 sets it to null
	 * so the next init builds a new connection.
	 */
	private XMPPTCPConnection conn;
	/**
	 * Selects the play-count branch of sendMessage. The value 2 selects the receipt branch, and
	 * any other value selects the normal chat message branch.
	 */
	public static final int SEND_MESSAGE_TYPE_FGI_BEACH = 3;
	private static final int SEND_MESSAGE_TYPE_SEND_MSG_CHECK = 2;
	private static final int SEND_MESSAGE_TYPE_NOR = 1;
	/**
	 * Passed to login(int). Only LOGIN_IM_TYPE_NOR runs the post-login work; the check type just
	 * ensures an authenticated session.
	 */
	private static final int LOGIN_IM_TYPE_SEND_MSG_CHECK = 2;
	private static final int LOGIN_IM_TYPE_NOR = 1;
	/**
	 * Resource name passed to conn.login together with the user id and auth string.
	 */
	private static final String RES_NAME = "mob";
	private IMReceiver chatReceiver;
	private Context context;
	/**
	 * Running timestamped trace that DataService.reportError sends in full. sendMessage replaces
	 * it with an empty buffer; nothing else trims it.
	 */
	private StringBuffer sb = new StringBuffer();

	static {
		try {
			LogUtil.e(tag, "====static======");
			// 启用自动重连，并预先加载ReconnectionManager
			ReconnectionManager.setEnabledPerDefault(true);
			// Loading the class forces its static initializer to run before init creates the first
			// connection.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		sb.append("onCreate===time=" + System.currentTimeMillis() + "\n");
		LogUtil.e(tag, "====onCreate======");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		sb.append("onBind======time=" + System.currentTimeMillis() + "\n");

		LogUtil.e(tag, "====onBind======");
		return new MyBinder();
	}

	/**
	 * Returns null before the first init and after logout2.
	 */
	public XMPPTCPConnection getConn() {
		return conn;
	}

	/** The reconnection manager's own listener (Smack 4.1 has no getter for it), null if unreadable. */
	public static ConnectionListener getConnectionListener(ReconnectionManager manager) {
		// Reads the private field by name. Any failure, such as a missing field or an access
		// restriction, yields null instead of an exception.
		try {
			java.lang.reflect.Field f = ReconnectionManager.class.getDeclaredField("connectionListener");
			f.setAccessible(true);
			return (ConnectionListener) f.get(manager);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sb.append("onStartCommand======time=" + System.currentTimeMillis() + "\n");
		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.test;
		RemoteViews apkViewTest = new RemoteViews(getPackageName(), R.layout.my_notification);
		myNotify.contentView = apkViewTest;
		// 设置ping保活时间 180秒
		PingManager.setDefaultPingInterval(180);

		// Connecting can block through ten attempts with waits, so init runs as a Th task. A
		// repeated start reuses conn, skips the connect loop if already connected, and only
		// refreshes data and listeners if already authenticated.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				init(true, MyApplication.getApp());
				super.run();
			}
		});
		LogUtil.e(tag, "====onStartCommand======");

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and reruns init.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sb.append("onDestroy======time=" + System.currentTimeMillis() + "\n");
		LogUtil.e(tag, "====onDestroy======");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		sb.append("onUnbind======time=" + System.currentTimeMillis() + "\n");
		LogUtil.e(tag, "====onUnbind======");
		return super.onUnbind(intent);
	}

	/**
	 * 初始化xmpp对象
	 * 
	 * @param isNeedLogin
	 */
	public XMPPConnection init(boolean isNeedLogin, Context context) {
		sb.append("init start======time=" + System.currentTimeMillis() + "\n");
		// Stored because connect and login need it; connect logs in only when it is non-null.
		this.context = context;

		LogUtil.e(tag, "====DataService.IP_IM======" + DataService.IP_IM + "==========PORT======5222");
		// 初始化xmpp连接
		if (conn == null) {
			// 创建一个XMppConnection
			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration
			.builder().setHost(DataService.IP_IM).setPort(5222)
			.setServiceName("chat.driftbottle.example").setSendPresence(true)
			.setCompressionEnabled(true).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

			// The connect timeout is 2 * 60 * 1000 = 120000 ms, that is two minutes for each
			// connect attempt.
			conn = new XMPPTCPConnection(builder.setConnectTimeout(2 * 60 * 1000).build());

		}
		sb.append("init XMPPConnection==conn===" + conn + "=time=" + System.currentTimeMillis() + "\n");

		// onStartCommand passes true. login passes false so that connecting from inside login does
		// not start a nested login.
		connect(isNeedLogin);

		LogUtil.e(tag, "初始化");

		sb.append("init end======time=" + System.currentTimeMillis() + "\n");
		return conn;
	}

	/**
	 * 连接服务端，未连接时最多尝试10次
	 * 
	 * @param isNeedLogin
	 * @return 是否已连接
	 */
	private synchronized boolean connect(boolean isNeedLogin) {
		// Returns whether conn is connected at the end. An exception from conn.connect or the
		// sleep ends the retries at once, reports sb with the error and leaves result false.
		sb.append("connect  start ==conn===" + conn + "=time=" + System.currentTimeMillis() + "\n");
		boolean result = false;
		try {
			long s = 0;
			long e = 0;
			if (conn != null) {
				int i = 0;
				//如果conn没有连接的话，进行重连10次
				if (!conn.isConnected()) {
					// Attempt 0 connects immediately. Attempts 1 to 9 first sleep for
					// TextManager.getWaitRandomTime() milliseconds, so at most ten connect calls
					// happen.
					do {
						if (i != 0) {
							int t = TextManager.getWaitRandomTime();
							LogUtil.e(tag, "第" + i + "重连接，等待" + t + "后开始重连接");
							sb.append("第" + i + "重连接，等待" + t + "后开始重连接" + conn + "=time=" + System.currentTimeMillis() + "\n");
							Thread.sleep(t);
						} else {
							LogUtil.e(tag, "第一次连接服务端" + i);
							sb.append("第一次连接服务端" + i + "=time=" + System.currentTimeMillis() + "\n");
						}

						s = System.currentTimeMillis();
						conn.connect();
						e = System.currentTimeMillis();
						sb.append("连接开始时间connect=====" + s + "===连接结束时间===" + e + "=====连接总共时间===="
						+ (e - s) + "=time=" + System.currentTimeMillis() + "\n");
						i++;
					} while (!conn.isConnected() && i < 10);
				}

				sb.append("多次连接以后========time=" + System.currentTimeMillis() + "\n");
				// Checked again after the loop, since all ten attempts may finish without a
				// connection.
				if (conn.isConnected()) {
					//如果conn已经连接上的话,设置result=true.
					result = true;

					LogUtil.e(tag, "连接服务端成功了========");
					sb.append("连接服务端成功了=========time=" + System.currentTimeMillis() + "\n");
					if (isNeedLogin && context != null) {
						login();
					}
				}
			}

		} catch (Exception e) {
			DataService.reportError(sb.toString(), e);
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 登陆xmpp服务器
	 */
	public boolean login() {
		// The normal type, so a successful login also fetches data, registers listeners and
		// registers the service with the application.
		return login(LOGIN_IM_TYPE_NOR);
	}

	/**
	 * 登陆xmpp服务器
	 * 
	 * @param loginIMType
	 */
	@SuppressLint("NewApi")
	private synchronized boolean login(int loginIMType) {
		// Returns conn.isAuthenticated() after trying. Early returns give false when there is no
		// current user, when conn cannot be built or connected, or when the user id or the "auth"
		// preference is empty.
		LogUtil.e(tag, "xmpp=====登录start====");
		sb.append("xmpp=====登录start=====time=" + System.currentTimeMillis() + "\n");

		boolean result = false;
		User user = UserManager.getInstance().getCurrentUser();
		//如果当前用户为空,直接返回false
		if (user == null) {
			LogUtil.e(tag, "登录xmpp user为null========" + user);
			sb.append("登录xmpp user为null========" + user + "=time=" + System.currentTimeMillis() + "\n");
		} else {
			try {
				if (conn == null) {
					LogUtil.e(tag, "登录xmpp   还没有初始化的=== ");
					sb.append("登录xmpp   还没有初始化的===" + user + "=time=" + System.currentTimeMillis() + "\n");
					// init with false builds and connects the connection without logging in.
					init(false, context);
				}
				if (conn == null) {
					return result;
				}

				if (!conn.isConnected()) {
					LogUtil.e(tag, "登录xmpp  前还没有连接。。。开始连接=== ");
					sb.append("登录xmpp  前还没有连接。。。开始连接===" + user + "=time=" + System.currentTimeMillis() + "\n");
					connect(false);
				}
				if (!conn.isConnected()) {
					LogUtil.e(tag, "登录xmpp  连接不上了。连接失败== ");
					sb.append("登录xmpp  连接不上了。连接失败==" + user + "=time=" + System.currentTimeMillis() + "\n");
					return result;
				}

				long s = 0;
				long e = 0;
				// An already authenticated session skips the login call and goes straight to the
				// post-login step below.
				if (!conn.isAuthenticated()) {
					String userId = user.getUserId();
					// The password is the stored "auth" preference read with the saved context, so
					// login works only once that value has been saved.
					String authStr = PreferencesManager.getString(context, "auth");
					LogUtil.e(tag, "登录账号" + userId);
					if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authStr)) {
						return result;
					}

					s = System.currentTimeMillis();
					conn.login(userId, authStr, RES_NAME);
					e = System.currentTimeMillis();
					sb.append("登录开始时间login=====" + s + "==" + " 结束时间===" + e + "=====连接总共时间 ====" + (e - s) + "=time=" + System.currentTimeMillis() + "\n");

					//登录成功后开始心跳
					if (conn.isAuthenticated()) {
						try {
							sb.append("xmpp======已经登录了开始发送心跳包了================time=" + System.currentTimeMillis() + "\n");
							// Registers alarm-based server pings for this connection and for the
							// context. A failure here is recorded in sb and does not change the
							// login result.
							ServerPingWithAlarmManager.getInstanceFor(conn);
							ServerPingWithAlarmManager.onCreate(context);
						} catch (Exception i) {
							sb.append("xmpp======已经登录了开始发送心跳包了=======错误错误了=========time="+ System.currentTimeMillis() + "\n");
							i.printStackTrace();
						}
					}
				} else {
					sb.append("xmpp======已经登录了=time=" + System.currentTimeMillis() + "\n");
					LogUtil.e(tag, "xmpp======已经登录了");
				}
			} catch (Exception e) {
				DataService.reportError(sb.toString(), e);
				LogUtil.e(tag, "xmpp=登录异常===== " + e.getMessage());
				// Only a message containing "authentication failed" sends broadcast code 10; other
				// errors are only reported and printed.
				if (e != null && e.getMessage() != null && e.getMessage().contains("authentication failed")) {
					//认证失败
					BroadcastUtil.bToMain(context, 10);
				}
				e.printStackTrace();
			}
			// Read from the connection rather than set in the try block, so it is true whenever
			// the session is authenticated, even if a later step threw.
			result = conn.isAuthenticated();
			LogUtil.e(tag, "用户登录情况----" + result);
			// Send-time checks pass LOGIN_IM_TYPE_SEND_MSG_CHECK and skip this block, so sending
			// never refetches data or re-registers listeners.
			if (result && loginIMType == LOGIN_IM_TYPE_NOR) {
				//拉取消息
				getData();
				addAllListener();
				MyApplication app = MyApplication.getApp();
				if (app != null) {
					app.setImService(this);
				}

			}
			// sb is reported with a null error after every login attempt that had a current user.
			DataService.reportError(sb.toString(), null);
		}

		return result;
	}

	/**
	 * Three DataService fetches with the stored context, called after a normal login and on each
	 * connected event.
	 */
	private void getData() {
		DataService.getMsg(context);
		DataService.getPush(context);
		DataService.getMsgState(context);
	}

	/**
	 * 发送消息。
	 * 
	 * @param msg
	 * @return 返回包的id
	 */
	public String sendMessage(Msg msg) {
		// Normal chat message: msg must be non-null, and its receiver, sender and content are all
		// read below.
		return sendMessage(msg, null, null, null, null, SEND_MESSAGE_TYPE_NOR);
	}

	/**
	 * 发送消息。
	 *
	 * @param packetID
	 *            标示一个消息是哪个
	 * @param msgType
	 *            消息的大类型
	 * @param subMsgType
	 *            消息的小类型
	 * @param receiptId
	 *            回执id
	 * 
	 * @return 返回包的id
	 */
	public String sendMessage(Msg msg, String packetID, String msgType, String subMsgType, String receiptId, int sendMsgType) {
		// Starts a fresh trace for this send, discarding the earlier lifecycle entries.
		sb = new StringBuffer();
		String result = null;
		LogUtil.e(tag, "sendMsgType===" + sendMsgType);
		// Only the normal type rejects a null msg here; the receipt type is built without msg.
		if (msg == null && sendMsgType == SEND_MESSAGE_TYPE_NOR) {
			LogUtil.e(tag, "sendMessage===========发送的消息有误" + msg);
		} else {
			// The check type ensures the session without repeating the post-login setup; on
			// failure the method returns null.
			if (login(LOGIN_IM_TYPE_SEND_MSG_CHECK)) {
				// Every outgoing stanza carries this element, which holds the msgType and subType
				// values that each branch sets.
				DefaultExtensionElement requestPktExt = new DefaultExtensionElement("x", "jabber:x:event");

				Message newMessage = null;
				if (sendMsgType == SEND_MESSAGE_TYPE_SEND_MSG_CHECK) {
					// Receipt: addressed to the bare service name rather than a user, it keeps the
					// caller's packet id and carries receiptId plus an empty received value, with
					// no body.
					newMessage = new Message("chat.driftbottle.example", Message.Type.chat);
					newMessage.setPacketID(packetID);
					requestPktExt.setValue("msgType", msgType);
					requestPktExt.setValue("subType", subMsgType);
					requestPktExt.setValue("receiptId", receiptId);
					requestPktExt.setValue("received", "");
				} else if (sendMsgType == SEND_MESSAGE_TYPE_FGI_BEACH) {
					// 发送游戏次数
					User user = msg.msgReceiver;
					// Play count: addressed to the receiver with type 3 and subtype 3007. For a
					// play count of 5 the body is {"playNum":"5"}; a JSONException leaves the body
					// as {}.
					newMessage = new Message(user.getUserId() + "@chat.driftbottle.example", Message.Type.chat);
					requestPktExt.setValue("msgType", "3");
					requestPktExt.setValue("subType", String.valueOf(3007));
					JSONObject json = new JSONObject();
					try {
						json.put("playNum", String.valueOf(msg.msgContent.game.playNum));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String body = json.toString();
					newMessage.setBody(body);
				} else {
					User user = msg.msgReceiver;
					User user2 = msg.msgSender;
					// Normal: sent from the sender to the receiver at the service domain, with
					// msg.msgId as the packet id, so the returned id matches it.
					newMessage = new Message(user.getUserId() + "@chat.driftbottle.example", Message.Type.chat);
					newMessage.setPacketID(msg.msgId);
					newMessage.setFrom(user2.getUserId() + "@chat.driftbottle.example");
					// Gson skips these field names in the body. The strategy checks only the name,
					// so a field with one of these names is dropped in any nested class too.
					final List<String> listAll = new ArrayList<String>();
					listAll.add("belongUserId");
					listAll.add("conId");
					listAll.add("_id");
					listAll.add("state");

					Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

						@Override
						public boolean shouldSkipField(FieldAttributes arg0) {
							return listAll.contains(arg0.getName());
						}

						@Override
						public boolean shouldSkipClass(Class<?> arg0) {
							return false;
						}
					}).create();
					String content = gson.toJson(msg, Msg.class);
					newMessage.setBody(content);

					// This branch always sends msgType "0" and uses the numeric type from
					// msg.msgContent as the subtype.
					requestPktExt.setValue("msgType", "0");
					requestPktExt.setValue("subType", String.valueOf(msg.msgContent.msgType));
				}

				newMessage.addExtension(requestPktExt);
				try {
					// A send failure returns null, the same result as a failed login or a rejected
					// null msg.
					conn.sendPacket(newMessage);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// Read after sending and returned to the caller as the id of the stanza.
				result = newMessage.getPacketID();
			}
		}

		return result;
	}

	/**
	 * 发送已经读的消息的反馈消息。
	 * 
	 * @param packetID
	 *            标示一个消息是哪个
	 * @param msgType
	 *            消息的大类型
	 * @param subMsgType
	 *            消息的小类型
	 * @param receiptId
	 *            回执id
	 * 
	 * @return 返回包的id
	 */
	public String sendMessage(String packetID, String msgType, String subMsgType, String receiptId) {
		// Builds a receipt with no msg; the values are passed unchanged into the extension.
		return sendMessage(null, packetID, msgType, subMsgType, receiptId, SEND_MESSAGE_TYPE_SEND_MSG_CHECK);
	}

	/**
	 * 注册所有监听器
	 */
	private void addAllListener() {
		// Removing first keeps a repeated login from adding a second listener of each kind to the
		// same connection.
		removeListener();
		LogUtil.e(tag, "    登录成功了======启动监听====");
		//监听连接状态
		connectionListener = new MConnectionListener();
		conn.addConnectionListener(connectionListener);

		// 监听消息包
		chatReceiver = new IMReceiver(context);
		// The filter lets only Message stanzas reach IMReceiver.
		conn.addPacketListener(chatReceiver, new PacketTypeFilter(Message.class));
	}

	/**
	 * 取消监听器
	 */
	private void removeListener() {
		// Does nothing when conn is null. The stored listener references are kept, not cleared.
		if (conn != null) {
			sb.append("logout2 removeListener  start= =====time=" + System.currentTimeMillis() + "\n");

			if (connectionListener != null) {
				//取消连接监听
				conn.removeConnectionListener(connectionListener);
			}
			if (chatReceiver != null) {
				//取消消息监听
				conn.removePacketListener(chatReceiver);
			}
			sb.append("logout2 removeListener  end ====time=" + System.currentTimeMillis() + "\n");

		}
	}

	/**
	 * 登出的时候调用
	 */
	public void logout() {
		// Disconnecting can block, so logout2 runs as a Th task.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				logout2();
				super.run();
			}
		});
	}

	/**
	 * Can be called directly by a caller already off the main thread.
	 */
	public void logout2() {
		
		try {
			if (conn != null) {
				sb.append("logout2 start======time==time=" + System.currentTimeMillis() + "\n");
				
				removeListener();
				sb.append("logout2  disconnect   start ====time=" + System.currentTimeMillis() + "\n");
				conn.disconnect();
				sb.append("logout2 disconnect  end======time=" + System.currentTimeMillis() + "\n");
				
				// Nulling conn makes the next init build a new connection. If disconnect throws,
				// this is skipped and conn keeps the old object.
				conn = null;
				LogUtil.e(tag, "登出im成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
