package com.elmetec.net;

import android.content.Context;
import android.os.Handler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoChangeNote;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.db.DaoGift;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.db.DaoVisitor;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.BaseModel;
import com.evvozo.driftbottle.model.ChangeCharmModel;
import com.evvozo.driftbottle.model.ChangeGiftModel;
import com.evvozo.driftbottle.model.ChangeNote;
import com.evvozo.driftbottle.model.InitModel;
import com.evvozo.driftbottle.model.PicModel;
import com.evvozo.driftbottle.model.QueryCharmModel;
import com.evvozo.driftbottle.model.QueryGiftBModel;
import com.evvozo.driftbottle.model.QueryGiftModel;
import com.evvozo.driftbottle.model.QueryShanbeiBModel;
import com.evvozo.driftbottle.model.QuerySignInDataModel;
import com.evvozo.driftbottle.model.QueueMsgResult;
import com.evvozo.driftbottle.model.SinaTopicModel;
import com.evvozo.driftbottle.model.SpaceMsgModel;
import com.evvozo.driftbottle.model.UserLevelAndScoreModel;
import com.evvozo.driftbottle.model.Visitor;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Every method here follows one shape. It checks the network, sometimes posts a loading message,
 * then builds a MyJsonObjectRequest2 whose listener reads the response only when it counts as a
 * success.
 */
public class DataService {

	/**
	 * 通用的任务类
	 */
	public static synchronized void doTask(JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("doTask", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (isSuccessStatus(handler, response)) {
						String str_money = response.optString("shanbei");
						// The balance is read from local storage first so the flat-50 fallback
						// below has a value to add to.
						int money = MyApplication.getApp().getSpUtil().getMyMoney();
						if (MoMaUtil.isDigist(str_money)) {
							// A numeric "shanbei" in the response replaces the stored balance
							// outright. Otherwise the stored balance is raised by a flat 50, so a
							// stored 120 becomes 170.
							money = Integer.valueOf(str_money);
						} else {
							money += 50;
						}
						// 保存用户的山贝
						MyApplication.getApp().getSpUtil().setMyMoney(money);
						// 回调界面
						MHandler.sendSuccessMsg(1000, response.optString("taskShanbei"), handler);
					}
				}
			});
		}
	}

	/**
	 * 获取空间照片墙的照片
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public static synchronized void queryPic(JSONObject param, Context context, final Handler handler, final int callBackCode) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);

			new MyJsonObjectRequest2("queryPic", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The code 1000 test comes first, so when it matches, isSuccessStatus is never
					// called. Swapping the operands would change that.
					if (1000 == response.optInt("code") || isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						PicModel model = gson.fromJson(response.toString(), PicModel.class);
						// The handler receives the model before the album is cached. The cache key
						// is "save_my_album" followed by the request's myId, which keeps different
						// users' albums apart.
						MHandler.sendSuccessMsg(callBackCode, model, handler);
						// 如果返回成功，更新本地的相册数据
						MyApplication.getApp().saveObject(model.getPicList(), "save_my_album" + param.optString("myId"));
					}
				}

			});
		}
	}

	/**
	 * 删除关注
	 */
	public synchronized static void delAttention(JSONObject param, final Context context, final Handler handler) {
		// This overload has no local friend list, so its response handler passes null on to
		// DaoSecret.deleteSecretByFriendId.
		delAttention(param, null, context, handler);
	}

	/**
	 * 删除关注
	 */
	public synchronized static void delAttention(JSONObject param, final List<Friend> delFreinds, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);

			new MyJsonObjectRequest2("delAttention", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (isSuccessStatus(handler, response)) {
						// Local secret records are removed only after the server reports success,
						// and the handler gets 1003 before that happens.
						MHandler.sendSuccessMsg(1003, handler);

						// 更新数据库中删除关注列表
						DaoSecret.deleteSecretByFriendId(delFreinds);

					}
				}
			});
		}
	}

	/**
	 * A null friend does nothing. Otherwise it is wrapped in a one-element list and handled by the
	 * list overload.
	 */
	public synchronized static void delAttention(Friend friend, Context context) {
		if (friend != null) {
			List<Friend> delFreinds = new ArrayList<Friend>(1);
			delFreinds.add(friend);
			delAttention(delFreinds, context);
		}
	}

	/**
	 * This removal is local only and sends no request. A null or empty list does nothing, not even
	 * the broadcasts.
	 */
	public synchronized static void delAttention(List<Friend> list, Context context) {
		if (list != null && !list.isEmpty()) {
			// 将会话端的好友删除
			for (Friend friend : list) {
				// 先更新News{ 1:drift;2:friend }
				friend.type = 1;
				// Each friend is deleted under both type 1 and type 2 because the same entry may
				// be stored under either. The Friend objects passed in are left with type 2
				// afterwards.
				DaoFriend.delete(friend);
				friend.type = 2;
				DaoFriend.delete(friend);
			}
			// 通知界面更新
			BroadcastUtil.bToAttentionFragment(context, 1);
			// Both fragments are told to refresh after the local deletions and before the secret
			// records are cleared.
			BroadcastUtil.bToFriendFragment(context, 1);

			// 更新数据库中删除关注列表
			DaoSecret.deleteSecretByFriendId(list);
		}
	}

	/**
	 * 添加关注数据
	 * 
	 * @param friend
	 * @param isFriend
	 *            是否为双方关注，0：单方，1：双方
	 */
	public synchronized static void addAttention(Friend friend, int isFriend, Context context) {
		if (friend != null) {
			// The success toast is shown before anything is saved, and it appears for any non-null
			// friend.
			To.show(context, Integer.valueOf(R.string.toast_attention_success));

			// isFriend 1 (mutual) saves under type 2 and 0 (one-way) under type 1. Any other value
			// saves nothing, but the toast above and the broadcasts below still happen.
			if (isFriend == 1) {
				DaoFriend.save(friend, 2);

			} else if (isFriend == 0) {
				DaoFriend.save(friend, 1);
			}
			// 保存成功后需要发送广播给收藏界面更新
			BroadcastUtil.btoFansActivity(context, 1);
			// The fans, attention and friend views are all told to refresh after the save,
			// whichever type was used.
			BroadcastUtil.bToAttentionFragment(context, 1);
			BroadcastUtil.bToFriendFragment(context, 1);
		}
	}

	public synchronized static void throwGameBottle2(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("throwGameBottle", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						MHandler.sendSuccessMsg(1001, response.optString("bottleId"), handler);
					}
				}
			});
		}
	}

	public synchronized static void gameResultNotice(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("gameResultNotice", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						BaseModel baseModel = gson.fromJson(response.toString(), BaseModel.class);
						MHandler.sendSuccessMsg(1001, baseModel, handler);
					}
				}
			});
		}
	}

	public synchronized static void queryMySendGiftList(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryMySendGiftList", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						Map<String, Object> map = new HashMap<String, Object>();
						List<Gift> list = gson.fromJson(response.optString("logList"), new TypeToken<List<Gift>>() {
						}.getType());
						map.put("list", list);
						// "isMore" is read with optInt, so it arrives as 0 when the response lacks
						// it.
						map.put("isMore", response.optInt("isMore"));

						MHandler.sendSuccessMsg(1000, map, handler);

						// 数据保存到数据库中
						if (list != null && list.size() >= 60 && param.optInt("type") == 0) {
							// 清空原数据库的语记数据
							DaoGift.deleteAll(1);
						}
						// The save always runs. When a type 0 request returned 60 or more entries,
						// category 1 has already been emptied above, so the stored log is replaced
						// rather than merged. Shorter pages are added to what is stored. The
						// sent-gift log uses category 1.
						DaoGift.save(list, 1);
					}
				}
			});
		}
	}

	/**
	 * 
	 * @Title: delChangeInfo
	 * @Description: 队列删除接口
	 * @param param
	 * @param context
	 * @param successCode
	 * @param posititon
	 * @param handler
	 */
	public synchronized static void delChangeInfo(final JSONObject param, Context context, final int successCode, final int posititon, final Handler handler) {
		if (isNetworkConnected(handler, context)) {

			new MyJsonObjectRequest2("delChangeInfo", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						// On success the caller's position is echoed back so the caller can drop
						// that row. Nothing from the response is used.
						MHandler.sendSuccessMsg(successCode, Integer.valueOf(posititon), handler);
					}
				}
			});
		}

	}

	public synchronized static void queryChangeGift(final JSONObject param, Context context, final Handler handler, final int callBackCode) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);

			new MyJsonObjectRequest2("queryChangeGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Here isSuccessStatus comes first and code 1000 is only a fallback, so
					// isSuccessStatus is always evaluated, unlike in queryPic.
					if (DataService.isSuccessStatus(handler, response) || 1000 == response.optInt("code")) {
						Gson gson = new Gson();
						QueryGiftModel concernModel = gson.fromJson(response.toString(), QueryGiftModel.class);
						MHandler.sendSuccessMsg(callBackCode, concernModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 查询交换语记日志得信息
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public synchronized static void queryChangeGift(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryChangeGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						List<ChangeNote> list = gson.fromJson(response.optString("changeList"), new TypeToken<List<ChangeNote>>() {
						}.getType());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", list);
						map.put("isMore", response.optInt("isMore"));

						// The handler is notified before the table is cleared and refilled below.
						// The clear uses the same 60-entry, type 0 rule as the gift logs. The
						// stored update time is keyed by myId and becomes 0 if the response has no
						// "updateTime".
						MHandler.sendSuccessMsg(1000, map, handler);

						// 数据保存到数据库中
						if (list != null && list.size() >= 60 && param.optInt("type") == 0) {
							// 清空原数据库的语记数据
							DaoChangeNote.deleteAll();
						}
						// 更新相应的更新时间
						PreferencesManager.setLong(context, "query_change_gift_log_update_time" + param.optString("myId"), response.optLong("updateTime"));
						// 保存数据
						DaoChangeNote.save(list);
					}
				}
			});
		}
	}

	public synchronized static void queryNeedAnswerGiftLog(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryNeedAnswerGiftLog", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						Map<String, Object> map = new HashMap<String, Object>();
						List<Gift> list = gson.fromJson(response.optString("logList"), new TypeToken<List<Gift>>() {
						}.getType());
						map.put("list", list);
						map.put("isMore", response.optInt("isMore"));

						MHandler.sendSuccessMsg(1000, map,
								handler);

						// 数据保存到数据库中
						if (list != null && list.size() >= 60 && param.optInt("type") == 0) {
							// 清空原数据库的语记数据
							DaoGift.deleteAll(0);
						}
						// 更新相应的更新时间
						PreferencesManager.setLong(context, "query_need_answer_gift_log_update_time" + param.optString("myId"),
								response.optLong("updateTime"));
						// The need-answer log follows the same rule with category 0: a type 0 page
						// of 60 or more entries replaces the stored log, and anything shorter is
						// added. Its update time is stored per myId. optLong gives 0 when
						// "updateTime" is absent.
						DaoGift.save(list, 0);
					}
				}
			});
		}
	}

	/**
	 * 
	 * @Title: queryGiveGiftList
	 * @Description: 查询自己知道的礼物（包含自定义的和预设的）
	 * @param param
	 * @param context
	 * @param handler
	 */
	public synchronized static void queryGiveGiftList(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("queryGiveGiftList", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<Gift> list = gson.fromJson(response.optString("giftList"), new TypeToken<List<Gift>>() {
						}.getType());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("list", list);
						map.put("isMore", response.optInt("isMore"));
						// The request's type is echoed back in the map so one handler can tell
						// which gift list arrived.
						map.put("type", param.optInt("type"));
						MHandler.sendSuccessMsg(1000, map, handler);
					}
				}
			});
		}
	}

	/**
	 * 交换语记
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public synchronized static void changeGift(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("changeGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						ChangeGiftModel baseModel = gson.fromJson(response.toString(), ChangeGiftModel.class);
						// The broadcast to BroadcastUtil.bToNewMlscFragment follows the 1005
						// callback and is sent only on success.
						MHandler.sendSuccessMsg(1005, baseModel, handler);

						// 发送交换语记成功的广播
						BroadcastUtil.bToNewMlscFragment(context, 1);
					}
				}
			});
		}
	}

	/**
	 * 查看等级接口
	 * 
	 * @param param
	 * @param context
	 * @param successCode
	 * @param failCode
	 * @param handler
	 */
	public synchronized static void queryLevel(final JSONObject param, Context context, final int successCode, final int failCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryLevel", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						UserLevelAndScoreModel baseModel = gson.fromJson(response.toString(), UserLevelAndScoreModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 
	 * @Title: queryGift
	 * @Description: 送他语记
	 */
	public synchronized static void queryGift(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						QueryGiftBModel baseModel = gson.fromJson(response.toString(), QueryGiftBModel.class);
						MHandler.sendSuccessMsg(1001, baseModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 送语记
	 */
	public synchronized static void giveGift(final JSONObject param, Context context, final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("giveGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						QueryShanbeiBModel baseModel = gson.fromJson(response.toString(), QueryShanbeiBModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 
	 * @Title: init
	 */
	public synchronized static void init(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("init", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						InitModel baseModel = gson.fromJson(response.toString(), new TypeToken<InitModel>() {
						}.getType());
						MHandler.sendSuccessMsg(1005, baseModel, handler);
					}
				}
			});
		}
	}

	public synchronized static void queryCharmStore(final JSONObject param, Context context, final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryCharmStore", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						QueryCharmModel baseModel = gson.fromJson(response.toString(), QueryCharmModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 查询魅力商店中的魅力值
	 * 
	 */
	public synchronized static void queryNewCharmStore(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryNewCharmStore", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<Charm> charmStoreList = gson.fromJson(response.optString("charmStoreList"), new TypeToken<List<Charm>>() {
						}.getType());

						// Only the charmStoreList array is parsed, and the rest of the response is
						// not passed on.
						MHandler.sendSuccessMsg(1000, charmStoreList, handler);
					}
				}
			});
		}
	}

	/**
	 * 喜欢照片
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public synchronized static void lovePic(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("lovePic", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						ChangeCharmModel baseModel = gson.fromJson(response.toString(), ChangeCharmModel.class);
						MHandler.sendSuccessMsg(1000, baseModel, handler);
					}
				}
			});
		}
	}

	public synchronized static void cancelPhotoLove(final JSONObject param, Context context, final Handler handler) {

		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("cancelPhotoLove", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						// Code 1004 lets a handler shared with photoLove, which sends 1001, tell a
						// cancel from a like.
						MHandler.sendSuccessMsg(1004, handler);
					}
				}
			});
		}
	}

	public synchronized static void photoLove(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("photoLove", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						MHandler.sendSuccessMsg(1001, handler);
					}
				}
			});
		}
	}

	public synchronized static void queryMsg(final JSONObject param, Context context, final Handler handler, final int callBackCode) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryMsg", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Same operand order as queryChangeGift with a callback code: isSuccessStatus
					// always runs, and code 1000 is the fallback.
					if (DataService.isSuccessStatus(handler, response) || 1000 == response.optInt("code")) {
						Gson gson = new Gson();
						QueueMsgResult result = gson.fromJson(response.toString(), QueueMsgResult.class);
						MHandler.sendSuccessMsg(callBackCode, result, handler);
					}
				}
			});
		}
	}

	/**
	 * 查询新浪分享的话题
	 * 
	 * @param param
	 * @param context
	 * @param handler
	 */
	public synchronized static void querySinaShare(final JSONObject param, final Context context, final int successCode, final int failCode, final Handler handler) {

		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("querySinaShare", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						SinaTopicModel baseModel = gson.fromJson(response.toString(), SinaTopicModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}
				}
			});
		}
	}

	/**
	 * 删除瓶子信息
	 * 
	 * @Title: delBottleMsg
	 * @param param
	 * @param context
	 * @param successCode
	 * @param handler
	 */
	public synchronized static void delBottleMsg(final JSONObject param, Context context, final int successCode,
			final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("delBottleMsg", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						BaseModel model = gson.fromJson(response.toString(), BaseModel.class);
						MHandler.sendSuccessMsg(successCode, model, handler);
					}
				}
			});
		}
	}

	/**
	 * 瓶子动态查询
	 * 
	 * @Title: queryBottleMoving
	 * @param param
	 * @param context
	 * @param callBackCode
	 * @param handler
	 */
	public synchronized static void queryBottleMoving(final JSONObject param, Context context,
			final int callBackCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			new MyJsonObjectRequest2("queryBottleMoving", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Same operand order again: isSuccessStatus always runs before the
							// code 1000 fallback.
							if (DataService.isSuccessStatus(handler, response)
									|| 1000 == response.optInt("code")) {
								Gson gson = new Gson();
								SpaceMsgModel model = gson.fromJson(response.toString(), SpaceMsgModel.class);
								MHandler.sendSuccessMsg(callBackCode, model, handler);
							}
						}
					});
		}
	}

	/**
	 * 感谢送语记
	 * 
	 * @Title: thkGift
	 * @param param
	 * @param context
	 * @param toastMsg
	 *            成功后回传的提示消息
	 * @param successCode
	 * @param handler
	 */
	public synchronized static void thkGift(final JSONObject param, Context context, final String toastMsg,
			final int successCode, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("thkGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						// The message passed on success comes from the caller, not from the
						// response.
						MHandler.sendSuccessMsg(successCode, toastMsg, handler);
					}
				}
			});
		}

	}

	/**
	 * 
	 * @Title: newQueryVisitor
	 * @param param
	 * @param context
	 */
	public synchronized static void newQueryVisitor(final JSONObject param, Context context,
			final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("newQueryVisitor", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (DataService.isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								List<Visitor> list = gson.fromJson(response.optString("visitorList"),
										new TypeToken<List<Visitor>>() {
										}.getType());
								// Unlike the logs above, this update time is keyed by the
								// request's userId. The visitors are saved against the current
								// user from UserManager rather than an id from the request.
								MHandler.sendSuccessMsg(1005, list, handler);
								
								// 网络数据保存到本地数据库
								DaoVisitor.save(list, UserManager.getInstance().getCurrentUser());
								
								// 更新相应用户的更新时间
								PreferencesManager.setLong(context, "new_query_visitor_updatetime"
										+ param.optString("userId"),response.optLong("updateTime"));
							}
						}
					});
		}
	}

	/**
	 * 
	 * @Title: querySignInData
	 * @param param
	 * @param context
	 */
	public synchronized static void querySignInData(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("querySignInData", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (DataService.isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								QuerySignInDataModel model = gson.fromJson(response.toString(),
										QuerySignInDataModel.class);
								MHandler.sendSuccessMsg(1008, model, handler);
							}
						}
					});
		}
	}

}
