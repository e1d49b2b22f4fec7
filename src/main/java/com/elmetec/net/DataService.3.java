package com.elmetec.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.Chat2Activity;
import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoGiftNote;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GiftNote;
import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.QueryConstantDataModel;
import com.evvozo.driftbottle.model.QueryVersionModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.IMService;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务数据方法整合类
 */
public class DataService {

	/**
	 * 获取消息状态
	 */
	public static synchronized void getMsgState(final Context context) {
		// Without a logged-in user no request is made. The stored read-state cursor for this user
		// is sent as "sid".
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf != null) {
			String mySelfId = mySelf.getUserId();
			MyJSONObject param = new MyJSONObject();
			param.put("sid", PreferencesManager.getLong(context,
					"maxReachAndReadedId" + mySelfId));
			getMsgState(param, context, new Handler(context.getMainLooper()));
		}
	}

	/**
	 * 获取消息状态
	 */
	public static synchronized void getMsgState(JSONObject param,
			final Context context, final Handler handler) {
		// When offline, no request is sent.
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("getMsgState", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								User mySelf = UserManager.getInstance().getCurrentUser();
								if (mySelf == null) return;
								String mySelfId = mySelf.getUserId();
								long currLocMaxId = PreferencesManager.getLong(context,
										"maxReachAndReadedId" + mySelfId);
								long currServerMaxId= 0;

								ArrayList<Msg> allList = null;
								ArrayList<Msg> currChatList = null;
								MyApplication myApp = null;
								JSONArray jsonArray = response.optJSONArray("list");

								if(jsonArray != null){
									int length = jsonArray.length();
									// An empty list returns before any broadcast, database write
									// or cursor change. A missing list does the same by skipping
									// this block.
									if(length==0) return;
									int len = length; 
									allList = new ArrayList<Msg>();
									currChatList = new ArrayList<Msg>();
									myApp = MyApplication.getApp();
									Gson gson = new Gson();
									List<String> retList;
									Msg msg = null;
									JSONObject jsonObject;
									for (int i = 0; i < len; i++) {
										jsonObject = jsonArray.optJSONObject(i);
										// Each entry carries a JSON array of ids in "cids". One
										// Msg is parsed per id, with that id as its msgId, so an
										// entry with three ids gives three state updates. Entries
										// with a missing or empty array add nothing.
										retList = gson.fromJson(jsonObject.optString("cids"),new TypeToken<List<String>>(){}.getType());
										if(retList==null||retList.isEmpty()) continue;
										for (String cid : retList) {
											msg = Msg.parse(jsonObject, mySelf,2);
											msg.msgId = cid;
											allList.add(msg);
											if (myApp.isReceiver(msg.conId)
													|| myApp.isActivate(GameFGIStartActivity.class)) {
												currChatList.add(msg);
											}
											if (msg._id > currServerMaxId) {
												currServerMaxId = msg._id;
											}
										}
									}
									if (!currChatList.isEmpty()) {
										BroadcastUtil.bToChat(currChatList, 3,
												context);
										BroadcastUtil.bToFGIStartChat(
												currChatList, 3, context);
									}
									DaoMsg.updateMsgState(allList);
									// This follows the same forward-only rule as the message
									// cursor: the highest _id seen across all entries is kept only
									// if it beats the stored value.
									if (currServerMaxId > 0 && currServerMaxId > currLocMaxId) {
										PreferencesManager.setLong(context,
												"maxReachAndReadedId" + mySelfId,
												currServerMaxId);
									}
								}
							}
						}
					});
		}
	}

	/**
	 * 获取消息
	 */
	public static synchronized void getMsg(Context context, Handler handler) {
		// Without a logged-in user nothing is fetched. The stored "maxMsgId" cursor for this user
		// is sent as "msgId".
		User mySelf = UserManager.getInstance(context).getCurrentUser();
		if (mySelf != null) {
			String mySelfId = mySelf.getUserId();
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelfId);
			param.put("msgId",
					PreferencesManager.getLong(context, "maxMsgId" + mySelfId));
			getMsg(param, context,handler);
		}
	}

	/**
	 * 获取消息
	 */
	public static synchronized void getMsg(final Context context) {
		getMsg(context,new Handler(context.getMainLooper()));
	}

	/**
	 * Fetches new messages, saves them with their conversations, adjusts unread counts, broadcasts
	 * to open screens, notifies when the app is in the background and advances the "maxMsgId"
	 * cursor.
	 */
	private static synchronized void getMsg(JSONObject param,
			final Context context,final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("getMsg", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								System.currentTimeMillis();
								// The handler gets code 1000 on every successful reply, before the
								// list is checked, so callers see success even when nothing new
								// arrived.
								MHandler.sendSuccessMsg(
										1000, handler);
								JSONArray array = response
										.optJSONArray("list");
								if (array == null || array.length() == 0)
									return;
								User mySelf = UserManager
										.getInstance().getCurrentUser();
								if (mySelf == null)
									return;
								String mySelfId = mySelf.getUserId();
								if (TextUtils.isEmpty(mySelfId))
									return;
								long currLocMaxId = PreferencesManager
										.getLong(context, "maxMsgId"
												+ mySelfId);
								long currServerMaxId = 0;
								MyApplication myApp = MyApplication
										.getApp();
								JSONObject obj;
								long serverMsgId;
								Msg msg = null;
								ArrayList<Msg> msgs = new ArrayList<Msg>();
								ArrayList<Conversation> norCons = new ArrayList<Conversation>();
								Conversation newCon, oldCon, oldNorSayHiCon, newSayHelloCon;
								User userInfo = null;
								Msg.MsgContent msgContent = null;
								int msgType;
								Game game = null;
								int len = array.length();
								for (int i = 0; i < len; i++) {
									obj = array.optJSONObject(i);
									// The cursor takes every msgId in the reply before parsing or
									// filtering. Messages that fail to parse, come from blocked
									// users or are skipped below still move it forward, and they
									// are not asked for again.
									serverMsgId = obj.optLong("msgId");
									if (serverMsgId > currServerMaxId) {
										currServerMaxId = serverMsgId;
									}
									// 过滤掉黑名单里面的用户接受的消息
									msg = Msg.parse(obj, mySelf);
									if(msg==null) continue;//有可能为null
									RefuseUser user = RefuseUser
											.userIsInRefuseUserList(msg.conId);
									if (user != null) {
										continue;
									}
									msgContent = msg.msgContent;
									if (msgContent == null)
										continue;
									msgType = msgContent.msgType;
									// The text is replaced only when the bottle and its target
									// user are both present; otherwise the parsed text stays.
									if (msgType == 5013&&msgContent.bottle != null) {
										userInfo = msgContent.bottle.redPacketTargetUser;
										if (userInfo != null) {
											msgContent.text = userInfo.getNickName()
													+ "领取了你"
													+ "的红包";
										}

									}
									if (msgType == 5014){
										// The picture is downloaded, decrypted and blurred inline.
										// A null or missing file skips the whole message, but an
										// exception here is only printed and the message still
										// goes on to the conversation handling below.
										try {
											System.currentTimeMillis();
											String path = msgContent.pic.picUrl;
											URL url = new URL(path);
											HttpURLConnection conn = (HttpURLConnection) url
													.openConnection();
											InputStream in;
											in = conn.getInputStream();
											// The file name is the MD5 of the picture URL, so the
											// same URL always writes to the same files.
											String fileName = SafeManager
													.MD5Encrypt(path);
											File encryptionFile = DataService2
													.saveToFile2(
															new File(
																	MediaManager
																			.getDirPathImg(),
																	fileName
																			+ ".encryption")
																	.getAbsolutePath(), in);
											// 下载或解密失败时跳过该条消息
											if(encryptionFile==null||!encryptionFile.exists())continue;
											System.currentTimeMillis();
											File picFile = MediaManager.decryptionFile(encryptionFile);
											FileManager.deleteFile(encryptionFile);
											if(picFile==null||!picFile.exists())continue;
											Bitmap  bitmap = MediaManager.blur(context, picFile.getAbsolutePath());
											if(bitmap==null)continue;
											File saveFile = MediaManager.saveImgAndRecycle2(bitmap,fileName);
											FileManager.fileMove(saveFile, new File(MediaManager.getDirPathImg(), fileName));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									newCon = Conversation
											.msgToConversation(msg);
									if (newCon == null)
										continue;

									switch (msgType) {
									case 5006:
										String conId = msg.conId;
										oldCon = DaoConversation
												.queryConversation(
														conId, 0);
										// When the conversation is found, only its id is reused.
										// Otherwise a separate copy with conType 1 is saved and
										// announced through bToSayHello. Either break only leaves
										// the switch, so the message still reaches the unread
										// adjustment and saving below.
										if (oldCon != null) {
											newCon.conId = msg.conId;
											break;
										} else {
											newSayHelloCon = Conversation
													.msgToConversation(
															msg, false);
											if (newSayHelloCon == null)
												break;
											newSayHelloCon.conType = 1;
											if (myApp
													.isReceiver(msg.conId)) {
												DaoConversation.save(
														newSayHelloCon,
														false, false);
											} else {
												DaoConversation
														.save(newSayHelloCon,
																true);
											}
											BroadcastUtil
													.bToSayHello(
															newSayHelloCon,
															context, 1);
										}
										break;
									case 5009:
										conId = msg.conId;
										// For type 5009, a conversation marked as deleted has all
										// its stored messages removed, and this message is dropped
										// without being saved.
										boolean isDelete = DaoConversation.queryIsDelete(conId);
										if (isDelete) {
											DaoMsg.deleteByConId(conId);
											continue;
										}
										newCon.state = 1;
										if (myApp.isReceiver(conId)) {
											BroadcastUtil.bToChat(1,
													context);
											BroadcastUtil.bToFGIStartChat(1,context);
										}
										break;
									case 5011:// 接受端的游戏消息
										game = msgContent.game;
										if (game != null) {
											// The game state is set before the broadcast and the
											// database update so both carry the new value.
											game.gameState = 6;
										}
										BroadcastUtil.bToChat(msg, 2,
												context);
										DaoMsg.updateMsgGameState(msg);
										break;
									}
									oldCon = DaoConversation
											.queryConversation(
													newCon.conId, 1);
									// If the conversation exists at level 1, its unread count is
									// taken out of the aggregate conversation "99999923" and
									// clamped at zero, so 5 minus 7 gives 0, not -2.
									if (oldCon != null) {
										// 扣减系统招呼会话的未读数
										oldNorSayHiCon = DaoConversation
												.queryConversation(
														"99999923",
														-1);
										if (oldNorSayHiCon != null) {
											oldNorSayHiCon.unReadMsgCount = oldNorSayHiCon.unReadMsgCount
													- oldCon.unReadMsgCount;
											if (oldNorSayHiCon.unReadMsgCount < 0) {
												oldNorSayHiCon.unReadMsgCount = 0;
											}
											DaoConversation.updateUnReadMsgCount(oldNorSayHiCon);
											BroadcastUtil.bToConversation(oldNorSayHiCon, context, 1);
											BroadcastUtil.bToSayHello(newCon.conId, context, 4);
										}
									}
									// Messages from the beach are only broadcast to the FGI start
									// screen. They are not saved, added to the conversation list
									// or notified.
									if (Msg.isFromBeach(msg)) {
										BroadcastUtil.bToFGIStartChat(msg, 1, context);
									} else {
										msgs.add(msg);
										if (newCon != null)
											norCons.add(newCon);
										// When the app is not in the foreground, an open
										// Chat2Activity is closed and the current conversation id
										// is cleared.
										if (!UIManager.isMyApp()
												&& myApp.isActivate(Chat2Activity.class)) {
											myApp.finishActivity(Chat2Activity.class);
											myApp.setCurrConId(null);
										}
										// An open conversation gets the new message pushed to the
										// chat screens and is saved with different flags from a
										// conversation that is not open.
										if (myApp.isReceiver(msg.conId)) {
											BroadcastUtil.bToChat(msg, 1, context);
											BroadcastUtil.bToFGIStartChat(msg, 1, context);
											DaoConversation.save(newCon, false, false);
										} else {
											DaoConversation.save(newCon, true);
										}
									}

								}

								if (!msgs.isEmpty()) {
									DaoMsg.save(msgs);
									// Only the last saved message in the batch decides the
									// notification text, so one notification covers the whole
									// batch.
									Msg showMsg = msgs.get(msgs.size() - 1);
									Msg.MsgContent mContent = showMsg.msgContent;
									if (!UIManager.isMyApp()) {
										int id = 0;
										switch (mContent.msgType) {
										case 5001:
											id = R.string.notification_send_img;
											break;
										case 5003:
											id = R.string.notification_send_msg;
											break;
										case 5004:
											id = R.string.notification_send_audio;
											break;
										case 5007:
											id = R.string.notification_send_gift;
											break;
										case 5008:
											id = R.string.notification_send_game;
											break;
										case 5016:
											id = R.string.notification_fgi12;
											break;
										default:
											id = R.string.notification_send_msg;
										}
										StringBuffer sb = new StringBuffer(showMsg.msgSender.getNickName());
										sb.append(context.getResources()
														.getString(id));
										if (mContent.msgType != 5006) {// 招呼好不提示
											Intent inten = new Intent(context,
													MainActivity.class);
											UIManager
													.notification(
															context,
															sb.toString(),
															context.getResources().getString(R.string.app_name),
															sb.toString(), 1,
															inten);
										}
									}
									// Type 5006 never vibrates or notifies. Every other type
									// vibrates even when the app is in the foreground.
									if (mContent.msgType != 5006) {// 招呼好不提示
										UIManager.vibrator();
									}

								}
								if (!norCons.isEmpty()) {
									BroadcastUtil.bToConversation(
											norCons, context, 1);
									BroadcastUtil.bToMain(
											context, 7);
								}
								// The stored cursor only moves forward. With a local value of 120
								// and a reply maximum of 95 it stays 120, and a reply with no
								// positive msgId leaves it untouched.
								if (currServerMaxId > 0
										&& currServerMaxId > currLocMaxId) {
									PreferencesManager.setLong(context, "maxMsgId"
															+ mySelfId,
															currServerMaxId);
								}

							}

						}
					});
		}
	}

	/**
	 * 发送消息的回执
	 * 
	 * @param packetID
	 */
	public static synchronized void sendReceiptMsg(final String packetID,
			final String imTypeStr, final String subTypeStr,
			final String receiptIdStr) {
		// The receipt is handed to SendMsgThread. Nothing is sent when receiptIdStr is empty or
		// the IM service is not available.
		SendMsgThread.put(new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(receiptIdStr)) {
					IMService imService = MyApplication.getApp()
							.getImService();
					if (imService != null) {
						imService.sendMessage(packetID, imTypeStr,subTypeStr,
								receiptIdStr);
					}
				}
			}
		});
	}

	/**
	 * 查询送礼通知
	 * 
	 * @param context
	 */
	public static synchronized void querySendGiftNotice(final JSONObject param,
			final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("querySendGiftNotice", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								List<GiftNote> list = gson
										.fromJson(response
												.optString("giftNoticeList"),
												new TypeToken<List<GiftNote>>() {
												}.getType());
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("isMore", response.optInt("isMore"));
								map.put("list", list);
								// The handler is notified before the database is cleared or
								// written.
								MHandler.sendSuccessMsg(1000, map, handler);
								if (list.size() >= 60
										&& param.optInt("type") == 0) {// 返回条数不少于60且type为0时，先清空数据库原有的所有数据
									DaoGiftNote.deleteAll();
								}
								// Saving runs on every successful reply, so with fewer than 60
								// notes or a type other than 0 the new notes are added to those
								// already stored.
								DaoGiftNote.save(list);
							}

						}
					});
		}
	}

	/**
	 * 黑名单添加方法
	 * 
	 * @param array
	 * @param context
	 */
	public static synchronized void addBottleBlackUser(final JSONArray array,
			final Context context) {
		// A null or empty array sends no request.
		if (array == null || array.length() == 0)
			return;
		MyJSONObject param = new MyJSONObject();
		param.put("userId", UserManager
				.getInstance().getCurrentUserId());
		param.put("blackUserId", array);
		addBottleBlackUser(param, context, new Handler(context.getMainLooper()));
	}

	/**
	 * 黑名单添加方法
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public static synchronized void addBottleBlackUser(JSONObject param,
			final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("addBottleBlackUser", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								MHandler.sendSuccessMsg(1000, handler);
							}

						}
					});
		}
	}

	/**
	 * Fetches the gift ranking, hands the list to the handler with code 1000 and records the
	 * server's update time for the current user.
	 */
	public static synchronized void giftTop(JSONObject param,
			final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("sendGiftUserTop", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								List<GiftTop> list = gson.fromJson(
										response.optString("userList"),
										new TypeToken<List<GiftTop>>() {
										}.getType());
								MHandler.sendSuccessMsg(1000, list, handler);
								String mySelfId = UserManager.getInstance()
										.getCurrentUserId();
								if (TextUtils.isEmpty(mySelfId))
									return;
								// The update time is stored per user. A reply without updateTime
								// stores 0.
								PreferencesManager
										.setLong(
												context,
												"gift_top_updatetime"
														+ mySelfId, response
														.optLong("updateTime"));

							}

						}
					});
		}
	}

	/**
	 * 从服务器删除皮肤下载信息
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public static synchronized void deleteSkin(JSONObject param,
			final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			// The loading state is shown only when a request is actually sent.
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("deleteSkin", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								MHandler.sendSuccessMsg(1000, handler);
							}

						}
					});
		}
	}

	/**
	 * 查询服务器时间
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public static synchronized void queryServerTime(JSONObject param,
			final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryServerTime", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								long serverTime = response
										.optLong("serverTime");
								long clientTime = System.currentTimeMillis();
								// This is server time minus client time in milliseconds. A server
								// time of 1,000,500 and a client time of 1,000,000 store 500, and
								// a client clock ahead of the server gives a negative value. The
								// request's travel time is part of the value.
								long di = serverTime - clientTime;
								PreferencesManager.setLong(context,
										"TIME_DIFFERENCE_WITH_SERVER_TIME",
										di);
							}
						}
					});
		}
	}

	/**
	 * 查询零碎数据
	 * 
	 * @param param
	 * @param context
	 * @param successCode
	 * @param handler
	 */
	public static synchronized void queryConstantData(JSONObject param,
			final Context context, final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryConstantData", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								QueryConstantDataModel model = gson.fromJson(
										response.toString(),
										QueryConstantDataModel.class);
								// The whole response text is stored as red packet info before the
								// handler receives the parsed model.
								MyApplication.getApp().getSpUtil()
										.setRedPacketInfo(response.toString());
								MHandler.sendSuccessMsg(successCode, model, handler);
							}
						}
					});
		}
	}

	/**
	 * 查询版本号
	 * 
	 * @param param
	 * @param context
	 * @param successCode
	 * @param failCode
	 * @param handler
	 */
	public static synchronized void queryVersion(JSONObject param,
			final Context context, final int successCode, final int failCode,
			final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryVersion", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								QueryVersionModel model = gson.fromJson(
										response.toString(),
										QueryVersionModel.class);
								MHandler.sendSuccessMsg(successCode, model, handler);
							}else{
								// A failed status reports failCode with a null model through the
								// same success call, so callers must tell the codes apart.
								MHandler.sendSuccessMsg(failCode, null, handler);
							}
						}
					});
		}
	}
}
