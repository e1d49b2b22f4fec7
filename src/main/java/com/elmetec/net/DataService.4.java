package com.elmetec.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoBottleInfo;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.db.DaoRedBottleNotify;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.RedBottleNotify;
import com.evvozo.driftbottle.entity.RedEnvelopeReceiver;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.entity.Skin;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.BottleInfoModel;
import com.evvozo.driftbottle.model.GameNotify;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.QueryGameMsgBModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataService {

	/**
	 * The lock covers only this method body. onResponse runs later, outside the lock, so the
	 * writes there are not serialized by it.
	 */
	public static synchronized void queryVIPConstantData(JSONObject param, final Context context, final Handler handler) {
		// When this returns false, no request is made and the handler gets no success message.
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryVIPConstantData", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						JSONObject json = response.optJSONObject("dataValue");
						// The "0" and "1" prefixed keys form two parallel sets with the same
						// names. optInt yields 0 for a missing key, so an absent field overwrites
						// the stored value with 0.
						PreferencesManager.setInt(context, "0throw4014Num", json.optInt("0throw4014Num"));
						PreferencesManager.setInt(context, "0baiduisShowTop", json.optInt("0baiduisShowTop"));
						PreferencesManager.setInt(context, "0pic", json.optInt("0pic"));
						PreferencesManager.setInt(context, "0visitor", json.optInt("0visitor"));
						PreferencesManager.setInt(context, "0net", json.optInt("0net"));
						PreferencesManager.setString(context, "0bottleNum", json.optString("0bottleNum"));
						PreferencesManager.setInt(context, "0attention", json.optInt("0attention"));
						PreferencesManager.setInt(context, "0throw", json.optInt("0throw"));

						PreferencesManager.setInt(context, "0fans", json.optInt("0fans"));
						PreferencesManager.setInt(context, "0sayHelloNum", json.optInt("0sayHelloNum"));

						PreferencesManager.setInt(context, "1throw4014Num", json.optInt("1throw4014Num"));
						PreferencesManager.setInt(context, "1baiduisShowTop", json.optInt("1baiduisShowTop"));
						PreferencesManager.setInt(context, "1pic", json.optInt("1pic"));
						PreferencesManager.setInt(context, "1visitor", json.optInt("1visitor"));
						PreferencesManager.setInt(context, "1net", json.optInt("1net"));
						PreferencesManager.setString(context, "1bottleNum", json.optString("1bottleNum"));
						PreferencesManager.setInt(context, "1attention", json.optInt("1attention"));
						PreferencesManager.setInt(context, "1throw", json.optInt("1throw"));
						PreferencesManager.setInt(context, "1fans", json.optInt("1fans"));
						PreferencesManager.setInt(context, "1sayHelloNum", json.optInt("1sayHelloNum"));
						
						PreferencesManager.setInt(context, "sendGiftMoney", json.optInt("sendGiftMoney"));
						
						//Time Free
						PreferencesManager.setInt(context, "encounterFreeTime", json.optInt("encounterFreeTime"));
						PreferencesManager.setInt(context, "encounterPrice", json.optInt("encounterPrice"));
						PreferencesManager.setInt(context, "phoneOff", json.optInt("phoneOff"));
						
						// These values arrive as int through optInt and are widened to long for
						// storage.
						PreferencesManager.setLong(context, "timegame_accsecond", json.optInt("timegame_accsecond"));
						PreferencesManager.setLong(context, "timegame_chatsecond", json.optInt("timegame_chatsecond"));
						PreferencesManager.setLong(context, "timegame_commsecond", json.optInt("timegame_commsecond"));
						PreferencesManager.setLong(context, "timegame_countsecond", json.optInt("timegame_countsecond"));
					}
				}
			});
		}
	}


	public static synchronized void querySpaceInfo(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			// The loading message is sent before the request is created, so it always comes before
			// any success message.
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("querySpaceInfo", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<PhotoWallModel> photoList = gson.fromJson(response.optString("picList"), 
								new TypeToken<List<PhotoWallModel>>(){}.getType());
						List<GiftsModel> giftList = gson.fromJson(response.optString("giftList"), 
								new TypeToken<List<GiftsModel>>(){}.getType());
						// Secrets are parsed by hand with the current user id. Entries for which
						// prase returns null are dropped, so the list may be shorter than the
						// array.
						JSONArray secretListArray=response.optJSONArray("secretList");
						List<Secret> secretList= new ArrayList<Secret>();
						if(secretListArray!=null) {
							String mySelfId = UserManager.getInstance().getCurrentUserId();
							for(int i=0,len=secretListArray.length();i<len;i++){
								JSONObject jArr = secretListArray.optJSONObject(i);
								Secret s = Secret.prase(jArr, mySelfId);
								if (s != null) {
									secretList.add(s);
								}
							}
						}
						// A missing "userInfo" object is passed to User.parse as null.
						User userInfo = User.parse(response.optJSONObject("userInfo"));//查看空间用户信息

						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("photoList", photoList);
						resultMap.put("giftList", giftList);
						resultMap.put("secretList", secretList);
						resultMap.put("userInfo", userInfo);
						// attentionId and isLove default to 0 when absent.
						resultMap.put("attentionId", response.optInt("attentionId"));
						resultMap.put("isLove", response.optInt("isLove"));
						MHandler.sendSuccessMsg(1002, resultMap, handler);
					}
				}
			});
		}
	}


	public static synchronized void queryUsingSkin(JSONObject param, final Context context, final Handler handler) {
	}

	/**
	 * 切换正在使用的皮肤
	 * */
	public static synchronized void useSkin(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("useSkin", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						MHandler.sendSuccessMsg(1000, handler);
					}
				}
			});
		}
	}

	/**
	 * 购买皮肤
	 * */
	public static synchronized void buySkin(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("buySkin", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						MHandler.sendSuccessMsg(1000, handler);
					}
				}
			});
		}
	}

	public static synchronized void queryMySkin(Context context) {
	}

	public static synchronized void queryMySkin(JSONObject param, final Context context, final Handler handler) {
	}
	
	/**
	 * 查询皮肤列表
	 * */
	public static synchronized void querySkinList(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("querySkinList", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {

					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<Skin> list = gson.fromJson(response.optString("skinList"),
								new TypeToken<List<Skin>>(){}.getType());
						// The list goes to the handler before the stored time is compared. The
						// receiver gets it even if saving the preference is skipped.
						MHandler.sendSuccessMsg(1000, list, handler);

						String mySelfId = UserManager.getInstance().getCurrentUserId();
						long currLocMaxId = PreferencesManager.getLong(context, "skin_store_max_updatetime"+mySelfId);//获取本地最大的
						long currServerMaxId = 0;
						// A null or empty skin list leaves currServerMaxId at 0, so nothing is
						// written below. For example, update times 120, 340 and 200 give 340.
						if(list != null && !list.isEmpty()) {//寻找服务端最大的更新时间
							for(Skin skin : list) {
								long updateTime = skin.updateTime;
								if(updateTime > currServerMaxId) {
									currServerMaxId = updateTime;
								}
							}
						}
						//与服务端传回来的最大值比较，大于本地则保存
						if(currServerMaxId > 0
								&& currServerMaxId > currLocMaxId) {
							// The stored time only moves forward. A server list with older or zero
							// times never lowers the value kept for this user.
							PreferencesManager.setLong(context, "skin_store_max_updatetime"+mySelfId, currServerMaxId);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 查询我的猜拳结果总积分
	 * UserId
	 */
	public static synchronized void queryGameTotalRecord(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryGameTotalRecord", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {

					if(isSuccessStatus(handler, response)) {
						Map<String, Object> map = new HashMap<String, Object>();
						Resources rs = context.getResources();
						JSONObject totalRecord = response.optJSONObject("totalRecord");
						if(totalRecord != null) {
							// Each record key is present in the map only when that record came
							// back. The format arguments are in the order win, draw, lose.
							map.put("totalRecord", String.format(rs.getString(R.string.game_all_result_win_draw_fail), totalRecord.optInt("winNum"), totalRecord.optInt("drawNum"), totalRecord.optInt("loseNum")));
						}
						JSONObject moraRecord = response.optJSONObject("moraRecord");
						if(moraRecord != null) {
							map.put("moraRecord", String.format(rs.getString(R.string.game_result_win_draw_fail), moraRecord.optInt("winNum"), moraRecord.optInt("drawNum"), moraRecord.optInt("loseNum")));
						}
						JSONObject timeMoraRecord = response.optJSONObject("timeMoraRecord");
						if(timeMoraRecord != null) {
							map.put("timeMoraRecord", String.format(rs.getString(R.string.game_result_win_draw_fail), timeMoraRecord.optInt("winNum"), timeMoraRecord.optInt("drawNum"), timeMoraRecord.optInt("loseNum")));
						}
						
						MHandler.sendSuccessMsg(1000, map, handler);
					}
				}
			});
		}
	}
	
	/**
	 * 查询我的猜拳结果
	 * UserId
	 * 
	 */
	public static synchronized void queryGameNotice(JSONObject param, boolean isLoading, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			// Loading is shown only on request. Background refreshes can pass false.
			if(isLoading) {
				MHandler.sendLoading(handler);
			}
			new MyJsonObjectRequest2("queryGameResultList", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole response is mapped onto the model. gameResultList is read from
						// it below.
						QueryGameMsgBModel baseModel = gson.fromJson(response.toString(), QueryGameMsgBModel.class);
						MHandler.sendSuccessMsg(1000, baseModel, handler);
						
						String bottleType = param.optString("bottleType");
						long updateTime = response.optLong("updateTime");
						// Bottle type "4016" keeps its own update-time key, apart from every other
						// type. Both keys end with the userId from param.
						if(TextUtils.equals(bottleType, "4016")) {
							// A zero or missing updateTime never overwrites the stored value.
							if(updateTime > 0) {
								PreferencesManager.setLong(context, "query_game_result_list_update_time_fgi"+param.optString("userId"), updateTime);
							}
						} else {
							if(updateTime > 0) {
								PreferencesManager.setLong(context, "query_game_result_list_update_time"+param.optString("userId"), updateTime);
							}
						}
						
						List<GameNotify> list = null;
						if(baseModel != null) {
							list = baseModel.gameResultList;
						}
						
						// A batch of 60 or more on the first page (type 0) replaces the local
						// notices of this bottle type. Smaller batches, or later pages, are merged
						// into what is stored. The delete must come before the save, or it would
						// wipe the rows just saved.
						if(list != null && list.size() >= 60) {//每次刷新超过60个代表需要刷新 - 先删除
							if(param.optInt("type") == 0) {//第一页
								DaoGameNotify.deleteAll(bottleType);
							}
						}
						DaoGameNotify.save(list);
					}
				}
			});
		}
	}
	
	/**
	 * 删除瓶子
	 * UserId
	 * 
	 */
	public static synchronized void delBottle(JSONObject param, final Context context, final Handler handler) {
		// The default success code for bottle deletion is 1003.
		delBottle(param, context, 1003, handler);
	}
	
	/**
	 * 删除瓶子
	 * UserId
	 * 
	 */
	public static synchronized void delBottle(JSONObject param, final Context context, final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("delBottle", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						MHandler.sendSuccessMsg(successCode, null, handler);
						// The local copy is removed only after the server confirms, and after the
						// handler has been told.
						DaoBottleInfo.delete(param.optString("bottleId"));
					}
				}
				
			});
		}
	}
	
	/**
	 * 删除瓶子回复
	 * UserId
	 * 
	 */
	public static synchronized void delBottleAnswer(JSONObject param, final Context context, final String flagId, final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("delBottleAnswer", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					// The map is built before the status check because both branches reply with
					// it.
					Map<String, Object> map = new HashMap<String, Object>();
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						NetBaseModel model = gson.fromJson(response.toString(), NetBaseModel.class);
						map.put("flagId", flagId);
						map.put("model", model);
						MHandler.sendSuccessMsg(successCode, map, handler);
					} else {
						// The failure branch still sends successCode, with "model" set to null.
						// The receiver tells failure from success by checking "model", and it can
						// still match the reply by flagId.
						map.put("flagId", flagId);
						map.put("model", null);
						MHandler.sendSuccessMsg(successCode, map, handler);
					}
				}
				
			});
		}
	}
	
	/**
	 * 查询我的瓶子列表
	 * UserId
	 * 
	 */
	public static synchronized void queryMyBottle(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryMyBottle", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						ArrayList<BottleInfo> list = new ArrayList<BottleInfo>();
						JSONArray jsonArray = response.optJSONArray("bottleList");
						if(jsonArray != null) {
							for(int i=0, len=jsonArray.length();i<len;i++){
								// Each entry is parsed with mode 2. Entries are kept even if parse
								// returns null.
								list.add(BottleInfo.parse(jsonArray.optJSONObject(i), 2));
							}
						}
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("isMore", response.optInt("isMore"));
						resultMap.put("list", list);
						MHandler.sendSuccessMsg(1000, resultMap, handler);
					}
				}
				
			});
		}
	}
	
	/**
	 * 查询我的瓶子列表
	 * 
	 */
	public static synchronized void queryMyBottleList(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryMyBottleList", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<BottleInfo> list = gson.fromJson(response.optString("bottleList"), 
								new TypeToken<List<BottleInfo>>(){}.getType());
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("isMore", response.optInt("isMore"));
						resultMap.put("list", list);
						MHandler.sendSuccessMsg(1000, resultMap, handler);
						
						// Same rule as the game notices: 60 or more rows on page type 0 clears the
						// whole bottle table before saving. Any other page is added to what is
						// already stored.
						if(list != null && list.size() >= 60) {//每次刷新超过60个代表需要刷新 - 先删除
							if(param.optInt("type") == 0) {//第一页
								DaoBottleInfo.deleteAll();
							}
						}
						// The page type is passed along to the save.
						DaoBottleInfo.save(list, param.optInt("type"));
						
						// This value is written even when updateTime is missing, so it can become
						// 0, unlike the guarded write in queryGameNotice.
						PreferencesManager.setLong(context, "query_my_bottle_list_updatetime"+param.optString("myId"), response.optLong("updateTime"));
					}
				}
				
			});
		}
	}
	
	/**
	 * 获取单个信息详细信息
	 * 
	 */
	public static synchronized void queryActiveBottle(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryActiveBottle", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> resultMap = new HashMap<String, Object>();
						Gson gson = new Gson();
						BottleInfoModel model = gson.fromJson(response.toString(), BottleInfoModel.class);
						resultMap.put("bottleInfo", model);
						// The raw "code" is copied next to the full model, which is deserialized
						// from the whole response.
						resultMap.put("code", response.optInt("code"));
						MHandler.sendSuccessMsg(1006, resultMap, handler);
					}
				}
				
			});
		}
	}
	
	/**
	 * This uses code 1000 with the caller's loading flag.
	 */
	public static synchronized void queryMoney(JSONObject param, final Context context, boolean isLoading, final Handler handler) {
		queryMoney(param, context, 1000, isLoading, handler);
	}
	
	/**
	 * This uses code 1000 with no loading message.
	 */
	public static synchronized void queryMoney(JSONObject param, final Context context, final Handler handler) {
		queryMoney(param, context, 1000, false, handler);
	}
	/**
	 * This uses code 1000 and shows the loading message.
	 */
	public static synchronized void queryMoney2(JSONObject param, final Context context, final Handler handler) {
		queryMoney(param, context, 1000, true, handler);
	}
	/**
	 * This uses the caller's code with no loading message.
	 */
	public static synchronized void queryMoney(JSONObject param, final Context context, int successCallBackCode, final Handler handler) {
		queryMoney(param, context, successCallBackCode, false, handler);
	}
	
	public static synchronized void queryMoney(JSONObject param, final Context context, final int successCallBackCode, boolean isLoading, final Handler handler) {
		queryMoney(param, context, null, isLoading, successCallBackCode, handler);
	}
	
	/**
	 * model is not sent to the server. It is returned as given, next to the shanbei balance, under
	 * the key "model".
	 */
	public static synchronized void queryMoney(JSONObject param, final Context context, final GiftsModel model, boolean isLoading, final int successCallBackCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			if(isLoading) {
				MHandler.sendLoading(handler);
			}
			new MyJsonObjectRequest2("queryShanbei", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("shanbei", response.optInt("shanbei"));
						map.put("model", model);
						MHandler.sendSuccessMsg(successCallBackCode, map, handler);
					}
				}
			});
		}
	}

	public static synchronized void delMsg(JSONObject param, final Context context, final Handler handler) {
		// Position -1 is passed when the caller supplies none. It is echoed back unchanged in the
		// result map.
		deleteAllMsg(param, context, 1001, -1, handler);
	}
	
	public static synchronized void delMsg(JSONObject param, final Context context, int callBackCode, final Handler handler) {
		deleteAllMsg(param, context, callBackCode, -1, handler);
		
	}
	
	public static synchronized void delMsg(JSONObject param, final Context context, int callBackCode, int position, final Handler handler) {
		deleteAllMsg(param, context, callBackCode, position, handler);
		
	}
	
	/**
	 * This sends one "delMsg" request with the caller's param. msgId and position are returned in
	 * the map so the receiver can find the row.
	 */
	private static synchronized void deleteAllMsg(JSONObject param, final Context context, final int callBackCode, final int position, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("delMsg", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("msgId", param.optString("msgId"));
						map.put("position", position);
						MHandler.sendSuccessMsg(callBackCode, map, handler);
					}
				}
				
			});
		}
	}
	
	/**
	 * 查询红包瓶消息列表
	 * myId
	 * type
	 * 
	 */
	public static synchronized void queryRedBottleMsg(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryRedBottleMsg", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<RedBottleNotify> list = gson.fromJson(response.optString("msgList"), 
								new TypeToken<List<RedBottleNotify>>(){}.getType());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", list);
						map.put("isMore", response.optInt("isMore"));
						MHandler.sendSuccessMsg(1000, map, handler);
						
						// This value is stored without a positive check, so a missing updateTime
						// writes 0.
						PreferencesManager.setLong(context, "query_red_bottle_msg_update_time"+param.optString("myId"), response.optLong("updateTime"));
						
						// Same replace-or-append rule as the other list queries, applied to the
						// red bottle notices.
						if(list != null && list.size() >= 60) {//每次刷新超过60个代表需要刷新 - 先删除
							if(param.optInt("type") == 0) {//第一页
								DaoRedBottleNotify.deleteAll();
							}
						}
						DaoRedBottleNotify.save(list);
					}
				}
				
			});
		}
	}
	
	/**
	 * 最新访问列表
	 * 
	 */
	public static synchronized void queryMyVistorList(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryVistorInfo", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						JSONObject vistorInfoJson = response.optJSONObject("vistorInfo");
						if(vistorInfoJson != null) {
							int vistorNum = vistorInfoJson.optInt("vistorNum");
							String lastNickName = vistorInfoJson.optString("lastNickName");
							// A visitor count of 0, or a missing vistorInfo object, creates no
							// conversation.
							if(vistorNum != 0) {
								createConversation("99999914", lastNickName+" 最近访问了你", context);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * 查询红包
	 * */
	public static synchronized void queryRedBottleInfo(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryRedBottleInfo", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> resultMap = new HashMap<String, Object>();
						resultMap.put("code", response.optInt("code"));
						JSONArray jsonArrayUserList = response.optJSONArray("userList");
						// "userList" is left out of the map when the response has no array, so the
						// receiver must allow for the missing key.
						if(jsonArrayUserList != null) {
							ArrayList<RedEnvelopeReceiver> userList = new ArrayList<RedEnvelopeReceiver>();
							for(int i=0, len=jsonArrayUserList.length();i<len;i++){
								userList.add(RedEnvelopeReceiver.parse(jsonArrayUserList.optJSONObject(i)));
							}
							resultMap.put("userList", userList);
						}
						MHandler.sendSuccessMsg(1000, resultMap, handler);
					}
				}
			});
		}
	}
	
	/**
	 * Only bottleModel is used. viewType is accepted but not read.
	 */
	public static synchronized void keepUserBottle(BottleInfo bottleModel, int viewType) {
		IMUtils.pushCreateBottle(bottleModel.userInfo, bottleModel);
	}

}
