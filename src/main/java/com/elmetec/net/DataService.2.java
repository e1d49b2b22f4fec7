package com.elmetec.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.PushInfo;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.model.GameMsgModel;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.Te;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

	/**
	 * Static methods share the class lock only while a request is built and sent. The response
	 * listeners are not synchronized.
	 */
	public static synchronized void addBlackUser(final JSONObject param, final Context context, final Handler handler) {
		if (!isNetworkConnected(handler, context)) {
			return;
		}

		new MyJsonObjectRequest2("addBlackUser", param, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccessStatus(handler, response)) {
					String blackUserId = param.optString("blackUserId");
					// The blocked user is recorded locally with flag 1, and then any follow of
					// that user by the current account is removed.
					RefuseUser.addUserToRefuseUserList(blackUserId, 1);
					Friend friend = new Friend();
					friend.userId = blackUserId;
					friend.belongUserId = UserManager.getInstance().getCurrentUserId();
					friend.attentionId = String.valueOf(0);
					delAttention(friend, context);
				}
			}
		});

	}

	public static synchronized void upload(final int typeId, String path, final Context context, Handler handler) {
		upload(typeId, path, context, "uploadsrv/img/upload.do", handler);
	}

	public static synchronized void upload(final int typeId, String path, final Context context, String url, final Handler handler) {
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		RequestParams params = new RequestParams();

		String myId = UserManager.getInstance().getCurrentUserId();
		File file = new File(path);
		// When nobody is logged in, a fixed ten-zero value is sent as myId. The same is done for
		// auth below.
		if (TextUtils.isEmpty(myId)) {
			myId = "0000000000";
		}
		if (file == null || !file.exists()) {
			MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
			return;
		}
		params.put("vers", MyApplication.versionCode);
		params.put("myId", myId);
		params.put("type", typeId);
		String auth = PreferencesManager.getString(MyApplication.getApp(), "auth");
		if (TextUtils.isEmpty(auth)) {
			auth = "0000000000";
		}

		params.put("auth", auth);
		params.put("mimeType", Te.getMimeType(path));
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		BottleRestClient.postWithAttath(url, true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseStr = new String(responseBody);

				if (TextUtils.isEmpty(responseStr)) {
					MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
					return;
				}
				JSONObject response = null;
				try {
					response = new JSONObject(responseStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response == null) {
					MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
					return;
				}
				if (isSuccessStatus(handler, response)) {

					JSONObject jsonObject = response.optJSONObject("data");
					if (jsonObject == null) {
						MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
						return;
					}
					// On success the handler gets what=0 with the "url" field of "data". A missing
					// "data" object is reported as a failure.
					MHandler.sendSuccessMsg(0, jsonObject.optString("url"), handler);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
			}

		});
	}

	public static interface UploadListener {

		void onSuccess(String result);

		void onProgress(int progress, int totalSize);

		void onFail();
	}

	/**
	 * This overload sends neither vers nor auth and does not check that the file exists. The
	 * listener gets the whole response JSON on success and progress updates while sending. On
	 * transport failure it is called before the handler.
	 */
	public static synchronized void upload(final int typeId, String path, final Context context, final UploadListener listener, final Handler handler) {
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		RequestParams params = new RequestParams();

		String myId = UserManager.getInstance().getCurrentUserId();
		params.put("myId", myId);
		params.put("type", typeId);
		params.put("mimeType", Te.getMimeType(path));
		try {
			params.put("file", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		BottleRestClient.postWithAttath("uploadsrv/img/upload.do", true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseStr = new String(responseBody);

				if (TextUtils.isEmpty(responseStr)) {
					MHandler.sendFailMsg(handler, null);
					return;
				}
				JSONObject response = null;
				try {
					response = new JSONObject(responseStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (response == null) {
					MHandler.sendFailMsg(handler, null);
					return;
				}
				// When the status is not a success, isSuccessStatus reports to the handler and the
				// listener's onSuccess is not called.
				if (isSuccessStatus(handler, response)) {
					listener.onSuccess(response.toString());
				}

			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.onFail();
				MHandler.sendFailMsg(handler, null);
			}

		});
	}

	public static synchronized void loginSuccessInitData(Context context, User user) {
		BroadcastUtil.bToConversation(context, 3);
		BroadcastUtil.bToUpdateUserInfo(context, false, true);
		if (user != null) {
			// The per-user flag key is "IS_OLD_USER" followed by the userId. It is only written
			// when a user is supplied, while the broadcasts below are always sent.
			PreferencesManager.setBoolean(context, "IS_OLD_USER" + user.getUserId(), true);
		}
		BroadcastUtil.bToSecret(context, 5);
		BroadcastUtil.bToHouse(context, 2);
		BroadcastUtil.bToBottleDetail(context, 1);
		BroadcastUtil.bToLogInSuccess(context, 0);
		BroadcastUtil.bToMain(context, 15);
		BroadcastUtil.bToMainDiscover(context, 2);

	}

	// 查询黑名单列表
	public static synchronized void queryBlackUserList(Context context) {
		String userId = UserManager.getInstance().getCurrentUserId();
		if (!TextUtils.isEmpty(userId)) {
			MyJSONObject params = new MyJSONObject();
			params.put("userId", userId);
			// The handler is bound to the main looper, so results are posted to the UI thread.
			Handler handler = new Handler(context.getMainLooper());
			queryBlackUserList(params, context, handler);
		}
	}

	public static synchronized void getCallAttestationState(final Context context) {
		final Handler handler = new Handler(context.getMainLooper());
		MyJSONObject params = new MyJSONObject();
		params.put("type", 2);
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		MHandler.sendLoading(handler);
		new MyJsonObjectRequest2("getUserCost", params, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccessStatus(handler, response)) {
					Gson gson = new Gson();
					// Only the auth state is kept, stored under "user_call_attestation_state".
					GetUserCostModel result = gson.fromJson(response.toString(), GetUserCostModel.class);
					if (result != null) {
						int state = result.getAuthState();
						PreferencesManager.setInt(context, "user_call_attestation_state", state);
					}
				}
			}
		});
	}

	public static synchronized void queryBlackUserList(JSONObject params, final Context context, Handler handler) {
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		new MyJsonObjectRequest2("queryBlackUserList", params, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccessStatus(handler, response)) {
					Gson gson = new Gson();

					// 我拉黑他人列表
					ArrayList<RefuseUser> myBlackUserList = gson.fromJson(response.optString("myBlackUserList"), new TypeToken<ArrayList<RefuseUser>>() {
					}.getType());

					// 他人拉黑我的列表
					ArrayList<RefuseUser> blackUserList = gson.fromJson(response.optString("blackUserList"), new TypeToken<ArrayList<RefuseUser>>() {
					}.getType());

					// 保存黑名单列表数据
					MyApplication app = MyApplication.getApp();
					app.saveObject(myBlackUserList, "myBlackUserList");
					app.saveObject(blackUserList, "blackUserList");

					// 取消对黑名单用户的关注
					List<Friend> deletedFriends = new ArrayList<Friend>();
					if (myBlackUserList != null && !myBlackUserList.isEmpty()) {
						// 逐个处理黑名单列表

						for (final RefuseUser u : myBlackUserList) {
							Friend f = new Friend();
							f.userId = u.getUserId();
							f.belongUserId = UserManager.getInstance().getCurrentUserId();
							f.attentionId = String.valueOf(0);
							deletedFriends.add(f);
						}

					}

					if (blackUserList != null && !blackUserList.isEmpty()) {
						for (RefuseUser u : blackUserList) {
							Friend f = new Friend();
							f.userId = u.getUserId();
							f.belongUserId = UserManager.getInstance().getCurrentUserId();
							f.attentionId = String.valueOf(0);
							deletedFriends.add(f);
						}
					}

					if (!deletedFriends.isEmpty()) {
						delAttention(deletedFriends, context);
					}
					RefuseUser.printblackList();

				}

			}
		});
	}

	public static synchronized void queryGameByBottleId(JSONObject params, Context context, Handler handler) {
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}

		MHandler.sendLoading(handler);
		new MyJsonObjectRequest2("queryGameByBottleId", params, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccessStatus(handler, response)) {
					Gson gson = new Gson();
					// The model is parsed from "gameResultInfo" and sent with what=1000. It may be
					// null when that field is absent.
					GameMsgModel model = gson.fromJson(response.optString("gameResultInfo"), GameMsgModel.class);
					MHandler.sendSuccessMsg(1000, model, handler);
				}
			}
		});
	}

	/**
	 * code=100010 支付成功
	 */
	public static synchronized void payMoneyPic(JSONObject params, Context context, Handler handler) {
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}

		MHandler.sendLoading(handler);
		new MyJsonObjectRequest2("payMoneyPic", params, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int code = response.optInt("code");
				// Code 100010 counts as success on its own, and isSuccessStatus is then not
				// called. The raw code is passed to the handler so the caller can tell the two
				// success paths apart.
				if (100010 == code || isSuccessStatus(handler, response)) {
					MHandler.sendSuccessMsg(1000, code, handler);
				}

			}
		});
	}

	public static synchronized void queryMySelfInfo() {
		String currentUserId = UserManager.getInstance().getCurrentUserId();
		if (!TextUtils.isEmpty(currentUserId)) {
			MyJSONObject params = new MyJSONObject();
			params.put("id", currentUserId);
			MyApplication app = MyApplication.getApp();
			Handler handler = new Handler(app.getMainLooper());
			queryUserInfo(params, app, handler);
		}
	}

	// 推送
	public static synchronized void getPush(final Context context) {
		// Nothing is requested without a current user. The pushId sent is the per-user cursor,
		// which is updated when a response is handled.
		User user = UserManager.getInstance(context).getCurrentUser();
		if (user != null) {
			final String userId = user.getUserId();
			MyJSONObject params = new MyJSONObject();
			params.put("userId", UserManager.getInstance().getCurrentUserId());
			params.put("pushId", PreferencesManager.getLong(context, "maxPushId" + userId));
			Handler handler = new Handler(context.getMainLooper());
			getPush(params, context, handler);
		}
	}

	public static synchronized void createConversation(String conId, String text, Context context) {
		// Both flags default to true, so this form always adds an unread marker.
		DataService.createConversation(conId, text, true, true, context);
	}

	/**
	 * @param isAddUnReadMsgCount
	 *            是否添加未读消息标识
	 */
	public static synchronized void createConversation(String conId, String text, boolean isAddUnReadMsgCount, boolean isInitAddUnReadMsgCount, Context context) {
		Msg msg = new Msg();
		Msg.MsgContent msgContent = msg.new MsgContent();
		msgContent.msgType = 5000;
		msg.msgType = 5000;
		msgContent.text = text;
		msg.msgContent = msgContent;
		User currUser = UserManager.getInstance().getCurrentUser();
		msg.conId = conId;
		// The conversation appears to come from conId and is addressed to the current user, with
		// message type 5000.
		msg.msgSender = new User(conId);
		msg.msgReceiver = currUser;
		msg.createTime = Te.getServerTime();
		Conversation conversaion = Conversation.msgToConversation(msg);
		DaoConversation.save(conversaion, isAddUnReadMsgCount, isInitAddUnReadMsgCount);

		BroadcastUtil.bToConversation(conversaion, context, 1);
		BroadcastUtil.bToMain(context, 7);
	}

	public static synchronized void getPush(final JSONObject params, final Context context, final Handler handler) {
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}

		new MyJsonObjectRequest2("getPush", params, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (!isSuccessStatus(handler, response)) {
					return;
				}
				JSONArray jsonArray = response.optJSONArray("list");
				if (jsonArray == null) {
					return;
				}
				User currUser = UserManager.getInstance().getCurrentUser();
				// The cursor key uses the userId sent in the request, not the user who is current
				// when the response arrives, so a batch is credited to the account that asked for
				// it.
				String currentId = params.optString("userId");
				long currLocMaxId = PreferencesManager.getLong(context, "maxPushId" + currentId);
				long currServerMaxId = 0;
				ArrayList<PushInfo> pushs = new ArrayList<PushInfo>();
				// currServerMaxId takes the largest pushId from every entry, whatever its subType.
				// Entries that fall to default still advance the cursor, so they are not fetched
				// again.
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					long serverMsgId = jsonObject.optLong("pushId");
					if (serverMsgId > currServerMaxId) {
						currServerMaxId = serverMsgId;
					}

					JSONObject showMsgJson = null;
					JSONObject dataMsgJson = null;
					{
						String jsonStr = jsonObject.optString("json");
						if (!TextUtils.isEmpty(jsonStr)) {

							try {
								JSONObject jsonObjectJson = new JSONObject(jsonStr);
								if (jsonObjectJson != null) {
									JSONObject jsonAlert = jsonObjectJson.optJSONObject("alert");
									if (jsonAlert != null) {
										String content = jsonAlert.optString("content");
										// A notification that opens MainActivity is posted only
										// when UIManager.isMyApp() is false. Otherwise the device
										// only vibrates.
										if (!UIManager.isMyApp()) {
											Intent inten = new Intent(context, MainActivity.class);
											UIManager.notification(context, content, jsonAlert.optString("title"), content, 1, inten);
										} else {
											UIManager.vibrator();
										}
									}
									showMsgJson = jsonObjectJson.optJSONObject("show");
									dataMsgJson = jsonObjectJson.optJSONObject("data");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					int subType = jsonObject.optInt("subType");
					switch (subType) {
					case 1000:
					case 1001:
					case 1003:
					case 1004:
					case 1005:
					case 1006:
					case 1007:
					case 1012:
					case 1013:
					case 1014:
					case 1024:
					case 1028:
					case 1029:
					{
						// 系统通知会话消息
						Msg msg = new Msg();
						Msg.MsgContent msgContent = msg.new MsgContent();
						if (showMsgJson != null) {
							msgContent.text = showMsgJson.optString("msg");
						}
						long createTime = jsonObject.optLong("createTime");
						msg.createTime = createTime;
						msgContent.msgType = 5000;
						msg.msgType = 5000;
						msg.msgContent = msgContent;
						// The message id is the push's createTime, so two notices with the same
						// createTime get the same msgId.
						msg.msgId = String.valueOf(createTime);
						msg.conId = "99999910";
						User sender = new User();
						sender.setUserId(msg.conId);
						sender.setNickName(context.getString(R.string.conversation_sys_notify));
						sender.setHeadImg("drawable://2130837954");
						msg.msgSender = sender;
						msg.msgReceiver = currUser;

						DaoMsg.save(msg);
						Conversation newCon = Conversation.msgToConversation(msg);
						// 当前正在查看该会话时直接显示到聊天界面
						if (MyApplication.getApp().isReceiver(msg.conId)) {
							BroadcastUtil.bToChat(msg, 1, context);
							DaoConversation.save(newCon, false, false);
						} else {
							DaoConversation.save(newCon, true);
							BroadcastUtil.bToMain(context, 7);
						}

						BroadcastUtil.bToConversation(newCon, context, 1);

						// Some notices also refresh cached state. 1007, 1013 and 1014 reload the
						// user's info (only while logged in) and the blacklist, 1006 reloads the
						// user's own info, 1000 reloads the blacklist and 1029 reloads the call
						// attestation state.
						if (subType == 1007 || subType == 1013 || subType == 1014) {
							if (currUser != null) {
								MyJSONObject param = new MyJSONObject();
								param.put("id", currentId);
								queryUserInfo(param, subType, context, new Handler(context.getMainLooper()));
							}
							queryBlackUserList(context);
						} else if (subType == 1006) {
							DataService.queryMySelfInfo();
						} else if (subType == 1000) {
							queryBlackUserList(context);
						} else if (subType == 1029) {
							getCallAttestationState(context);
						}
						break;
					}
					case 1002:
					case 1011:
					case 1023:
					case 1025:
					{
						// 会议、礼物、游戏的系统会话
						String systemId = null;
						String nickName = null;
						String drawable = null;
						// Every subType routed to this case sets the fields below, so -1 and the
						// null ids never reach the saved message.
						int msgType = -1;
						if (subType == 1023) {
							systemId = "99999916";
							nickName = context.getString(R.string.conversation_meeting);
							drawable = "drawable://2130837828";
							msgType = 5000;
						} else if (subType == 1002) {
							systemId = "99999999";
							nickName = context.getString(R.string.conversation_gift);
							drawable = "drawable://2130837952";
							msgType = 5007;
						} else if (subType == 1011 || subType == 1025) {
							systemId = "99999912";
							nickName = context.getString(R.string.conversation_game);
							drawable = "drawable://2130837826";
							msgType = 5000;
						}

						Msg msg = new Msg();
						Msg.MsgContent msgContent = msg.new MsgContent();
						if (showMsgJson != null) {
							msgContent.text = showMsgJson.optString("msg");
						}
						// This group takes createTime from the "show" object and falls back to 0
						// when it is missing. The system-notice group above reads createTime from
						// the top-level entry instead.
						long createTime = showMsgJson != null ? showMsgJson.optLong("createTime") : 0L;
						msg.createTime = createTime;
						msgContent.msgType = msgType;
						msg.msgType = msgType;
						msg.msgContent = msgContent;
						msg.msgId = String.valueOf(createTime);
						msg.conId = systemId;

						User sender = new User();
						sender.setUserId(msg.conId);
						sender.setNickName(nickName);
						sender.setHeadImg(drawable);
						msg.msgSender = sender;
						msg.msgReceiver = currUser;

						Conversation newCon = Conversation.msgToConversation(msg);

						// Nothing is saved or broadcast when msgToConversation returns null.
						if (newCon != null) {
							DaoConversation.save(newCon, true);
							BroadcastUtil.bToConversation(newCon, context, 1);
							BroadcastUtil.bToMain(context, 7);
						}
						break;
					}
					case 1009:
					case 1010:
						// 刷新黑名单列表
						queryBlackUserList(context);
						break;
					case 1020:
						if (currUser != null) {
							// This stores a flag of 1, not a running count, so several 1020 pushes
							// still leave the value at 1.
							PreferencesManager.setInt(context, "MY_BOTTLE_DYNAMIC_NUMBER" + currentId, 1);
							BroadcastUtil.bToMain(context, 6);
							BroadcastUtil.bToMyBottles(context, 1);
						}

						break;
					case 1021:
						if (currUser != null) {
							// Unlike 1020, each 1021 push adds one to the stored counter.
							int currNum = PreferencesManager.getInt(context, "NOTIFY_SECRET_NUMBER" + currentId);
							currNum = currNum + 1;
							PreferencesManager.setInt(context, "NOTIFY_SECRET_NUMBER" + currentId, currNum);
							BroadcastUtil.bToMain(context, 5);
							BroadcastUtil.bToSecret(context, 4);
							BroadcastUtil.bToMySecret(context, 4);
						}
						break;
					case 1022:
						if (showMsgJson != null) {
							int isShow = showMsgJson.optInt("isShow");
							// Only isShow == 1 adds an unread marker for this conversation. Any
							// other value saves it silently.
							if (isShow == 1) {
								createConversation("99999915", showMsgJson.optString("msg"), context);
							} else {
								createConversation("99999915", showMsgJson.optString("msg"), false, false, context);
							}

						}
						break;
					case 1026:
						queryMyFriends(context);
						break;
					case 1027:
					{
						Intent intent = new Intent();
						intent.setAction("com.normetix.service.CALL_MEETING_LIKE_SUCCESS");
						if (dataMsgJson != null) {
							// getString throws when "id" is missing. The exception is only logged
							// and the broadcast is still sent, without the targetId extra.
							try {
								String id = dataMsgJson.getString("id");
								intent.putExtra("targetId", id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						context.sendBroadcast(intent);
					}
					break;
					case 1030:
					{
						Intent intent = new Intent();
						intent.setAction("com.normetix.service.CALL_MEETING_HATE_SUCCESS");
						if (dataMsgJson != null) {
							try {
								String id = dataMsgJson.getString("id");
								intent.putExtra("targetId", id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						context.sendBroadcast(intent);
					}
					break;

					case 2000:
					{
						JSONObject pushJson = jsonObject;
						pushs.add(PushInfo.parse(pushJson));
					}
						break;
					default:
						break;
					}
				}

				// Pushes with subType 2000 are collected during the loop and delivered to the chat
				// screen as one batch, then marked as not yet viewed.
				if (!pushs.isEmpty()) {
					// 更新聊天列表
					BroadcastUtil.bToChat(pushs, context);

					// 更新消息状态为未查看
					DaoMsg.updateMsgStateToUnLook(pushs);
				}

				// 更新本地记录的最大pushId
				if (currServerMaxId <= 0 || currServerMaxId <= currLocMaxId) {
					return;
				}
				PreferencesManager.setLong(context, "maxPushId" + currentId, currServerMaxId);
			}
		});
	}

}
