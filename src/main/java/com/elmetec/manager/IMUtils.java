/*
 * Builds outgoing IM messages and hands their sending to SendMsgThread.put as Thread objects whose
 * run method does the work, getting the IMService from MyApplication and returning early when
 * there is none. The senders set the current user as sender, a server time and a new message ID
 * from TextManager, and a MsgContent whose type matches the Msg type; sendFGIExit sets only the
 * receiver and a game carrying playNum. sendPushSayHello also stores the message and updates the
 * chat and conversation views. pushCreateBottle checks for duplicates and stores on the caller's
 * thread and queues only the send. The other senders send without storing locally.
 */
package com.elmetec.manager;

import android.text.TextUtils;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;

public class IMUtils {

	public static void sendPushSayHello( final String contentText,
			final User receiver) {
		// Everything below runs inside the queued thread's run, so the method returns before the
		// message is built, and contentText and receiver are read later on that thread.
		SendMsgThread.put(new Thread() {

			@Override
			public void run() {
				MyApplication myApp = MyApplication.getApp();
				IMService imService = myApp.getImService();
				// A null receiver is noticed only here, inside the thread, so the caller gets no
				// sign that nothing was sent.
				if (imService == null || receiver == null)
					return;
				User mySelf = UserManager.getInstance().getCurrentUser();
				Msg msg = new Msg();
				msg.msgReceiver = receiver;
				msg.msgSender = mySelf;
				msg.createTime = TextManager.getServerTime();
				msg.conId = receiver.getUserId();
				msg.msgId = TextManager.getMsgId();
				Msg.MsgContent msgContent = msg.new MsgContent();
				msgContent.msgType = ConstantManager.CONTENT_TYPE_SAY_HELLO;
				msg.msgType = ConstantManager.CONTENT_TYPE_SAY_HELLO;
				msgContent.text = contentText;
				msg.msgContent = msgContent;
				imService.sendMessage(msg);
				DaoMsg.save(msg);
				// The chat screen is notified only when isReceiver reports this conversation ID;
				// the message has already been sent and saved either way.
				if (myApp.isReceiver(msg.conId))
					BroadcastUtil.bToChat(msg, 5, myApp);

				// Looks first in conversation list 0 and, only on a miss, in list 1. A message
				// updates at most one of the two, and if neither holds the conversation, none is
				// created.
				Conversation con = DaoConversation.queryConversation(msg.conId, 0);
				if (con != null) { // 如果会话中有好友
					BroadcastUtil.bToConversation(msg, myApp, 5);
					// 更新会话列表的最后消息
					DaoConversation.updateLastMsg(msg);
				} else { // 如果会话中没有好友才去皮卡丘列表中更新
					con = DaoConversation.queryConversation(msg.conId, 1);
					if (con != null) { // 如果已经有该好友在皮卡丘列表了才需要更新
						BroadcastUtil.bToSayHello(msg, myApp, 5);
						DaoConversation.updateLastMsg(msg);
					}
				}
				// Thread.run on a Thread built without a Runnable does nothing, so this call has
				// no effect.
				super.run();
			}

		});
	}

	/**
	 * 漂流瓶来了一个推送消息
	 * 
	 * @param receiver
	 * @param bottleInfo
	 */
	public static void pushCreateBottle(final User receiver,
			final BottleInfo bottleInfo) {
		// The duplicate check, Msg construction, conversation save and broadcast all run on the
		// caller's thread. If a message already exists for this bottle and receiver, the method
		// does nothing.
		User mySelf = UserManager.getInstance().getCurrentUser();
		// 之前是否已经有消息了
		if (DaoMsg.queryIsHasMsgByBottleId(bottleInfo, receiver) == null) {
			final Msg msg = new Msg();
			msg.msgReceiver = receiver;
			msg.msgSender = mySelf;
			msg.createTime = TextManager.getServerTime();
			msg.conId = msg.msgReceiver.getUserId();
			msg.msgId = TextManager.getMsgId();
			Msg.MsgContent msgContent = msg.new MsgContent();
			msgContent.msgType = ConstantManager.CONTENT_TYPE_CREATE_BOTTLE;
			msg.msgType = ConstantManager.CONTENT_TYPE_CREATE_BOTTLE;
			msgContent.text = bottleInfo.content;
			msgContent.bottle = bottleInfo;
			msg.msgContent = msgContent;
			// 2.切换成会话内容
			Conversation con = Conversation.msgToConversation(msg);
			// The message is stored and the conversation broadcast only when the conversation save
			// returns true, but the send below is queued whatever that result is.
			boolean result = DaoConversation.save(con, false, false);
			final MyApplication myApp = MyApplication.getApp();
			if (result) {
				DaoMsg.save(msg);
				BroadcastUtil.bToConversation(con, myApp, 1);
			}
			SendMsgThread.put(new Thread() {
				@Override
				public void run() {
					IMService imService = myApp.getImService();// 获取发送消息的服务
					if (imService != null && bottleInfo != null) {
						imService.sendMessage(msg);
						super.run();
					}
				}
			});
		}
	}

	/**
	 * 发送游戏结果通知
	 * 
	 * @param conId
	 * @param game
	 * @param contentText
	 */
	public static void sendGameResultNotify(String conId, Game game, String contentText) {
		// Passes no bottle: the game and text travel in MsgContent under the game-notify type.
		sendAloneChatMsg(conId, game, null, ConstantManager.CONTENT_TYPE_GAME_NOTIFY, contentText);
	}
	
	/**
	 * 发送删除漂流瓶的消息
	 * @param conId
	 * @param contentText
	 */
	public static void sendDelBottleNotify(String conId, String contentText) {
		// Passes neither a game nor a bottle, so the message carries only the text under the
		// delete-bottle type.
		sendAloneChatMsg(conId, null, null, ConstantManager.CONTENT_TYPE_DEL_BOTTLE_NOTIFY, contentText);
	}

	/**
	 * 发送一个单撩消息
	 * @param conId
	 * @param game
	 * @param bottle
	 * @param msgType
	 * @param contentText
	 */
	public static void sendAloneChatMsg(final String conId, final Game game,
			final BottleInfo bottle, final int msgType, final String contentText) {
		SendMsgThread.put(new Thread() {
			@Override
			public void run() {
				MyApplication myApplication = MyApplication.getApp();
				IMService imService = myApplication.getImService();
				if (imService == null)
					return;
				Msg msg = new Msg();
				msg.createTime = TextManager.getServerTime();
				msg.msgId = TextManager.getMsgId();
				msg.msgSender = UserManager.getInstance().getCurrentUser();
				// 目标是谁
				User receiver = new User(conId);
				// The receiver is a User built from conId alone, so its other fields are not
				// filled. The message is sent but never saved through DaoMsg.
				msg.msgReceiver = receiver;
				msg.conId = conId;
				// 消息的内容
				Msg.MsgContent msgContent = msg.new MsgContent();
				msgContent.msgType = msgType;
				msg.msgType = msgType;
				msgContent.text = contentText;
				msgContent.game = game;
				msgContent.bottle = bottle;
				msg.msgContent = msgContent;
				imService.sendMessage(msg);
				super.run();
			}
		});
	}
	
	/**
	 * 发送FGI强制退出标志
	 * 
	 * @param receiver
	 * @param playNum
	 */
	public static void sendFGIExit(final User receiver, final String playNum) {
		SendMsgThread.put(new Thread() {
			@Override
			public void run() {
				// Checked inside the thread: a null receiver or an empty userId ends the run
				// without sending.
				if (receiver == null || TextUtils.isEmpty(receiver.userId))
					return;
				MyApplication myApplication = MyApplication.getApp();
				IMService imService = myApplication.getImService();
				if (imService == null)
					return;
				// Unlike the other senders, this sets no sender, time, ID or type; the game holds
				// only playNum.
				Msg msg = new Msg();
				msg.msgReceiver = receiver;
				Msg.MsgContent msgContent = msg.new MsgContent();
				Game game = new Game();
				game.playNum = playNum;
				msgContent.game = game;
				msg.msgContent = msgContent;
				// Uses the six-argument sendMessage overload with four nulls and 3, instead of the
				// one-argument form the other senders use.
				imService.sendMessage(msg, null, null, null, null, 3);
				super.run();
			}
		});
	}

}
