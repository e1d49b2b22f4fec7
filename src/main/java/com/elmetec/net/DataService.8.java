package com.elmetec.net;

import android.content.Context;
import android.os.Handler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.db.DaoChangeNote;
import com.evvozo.driftbottle.entity.GiftNoteSuper;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.GetBillModel;
import com.evvozo.driftbottle.model.GetCurrentBillModel;
import com.evvozo.driftbottle.model.GetIncomeWithdrawRoleModel;
import com.evvozo.driftbottle.model.GetSignPrizeModel;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.QueryAnswerBottleInfoModel;
import com.evvozo.driftbottle.model.QueryAnswerReviewInfoModel;
import com.evvozo.driftbottle.model.QueryMetLoveModel;
import com.evvozo.driftbottle.model.QueryMoreAnswerInfoModel;
import com.evvozo.driftbottle.model.QueryMoreMyGetRedBottleModel;
import com.evvozo.driftbottle.model.QueryMoreMySendRedBottleModel;
import com.evvozo.driftbottle.model.QueryMyGetRedBottleModel;
import com.evvozo.driftbottle.model.QueryMySendRedBottleModel;
import com.evvozo.driftbottle.model.QueryRewardGiftByBottleModel;
import com.evvozo.driftbottle.model.QueryTaskListModel;
import com.evvozo.driftbottle.model.QueryTelBoothListModel;
import com.evvozo.driftbottle.model.QueryTelephoneBalanceModel;
import com.evvozo.driftbottle.model.QueryThrowNumModel;
import com.evvozo.driftbottle.model.QuestionBottleAddAnswerModel;
import com.elmetec.manager.PreferencesManager;
import java.util.List;
import org.json.JSONObject;

/**
 * Static entry points for server calls. Each method checks the network, passes an action name and
 * param to MyJsonObjectRequest2, and reports the parsed reply to the Handler as a message code
 * plus an object. synchronized covers only the setup on the class lock. The onResponse listeners
 * are separate methods and do not hold it.
 */
public class DataService {

	public static synchronized void querySignAppear(final JSONObject param,
			Context context, final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		// The instance is never read. Only constructing it matters here, which is why the unused
		// warning is suppressed. The same pattern repeats in every method below.
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"querySignAppear", param, handler,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							int int1 = response.optInt("isAppeared");

							// The message inverts the field. An isAppeared of 0 sends true, and
							// any other value sends false. optInt also yields 0 when the field is
							// missing or not a number, so such a reply sends true as well.
							if (int1 == 0) {
								MHandler.sendSuccessMsg(
										1009, true,
										handler);
							} else {
								MHandler.sendSuccessMsg(
										1009, false,
										handler);
							}
						}
					}
				});

	}

	public static synchronized void getSignPrize(final JSONObject param,
			Context context, final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getSignPrize", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {

							// 判断返回结果码,是否为成功
							if (isSuccessStatus(handler, response)) {
								Gson gson = new Gson();

								// The whole response is parsed, so the model also receives the
								// status fields checked above.
								GetSignPrizeModel model = gson.fromJson(
										response.toString(),
										GetSignPrizeModel.class);

								// 1002 is fixed here. querySignBottleInfo and
								// querySignAnswerReviewInfo send 1002 with other model types.
								MHandler.sendSuccessMsg(
										1002, model,
										handler);
							}
						}
					}
				});

	}

	public static synchronized void queryTaskList(final JSONObject param,
			Context context, final int successCode, final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryTaskList", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							Gson gson = new Gson();

							QueryTaskListModel model = gson.fromJson(
									response.toString(),
									QueryTaskListModel.class);

							// The code comes from the caller, so one handler can tell several
							// task-list requests apart.
							MHandler.sendSuccessMsg(successCode, model, handler);
						}
					}
				});

	}

	public static synchronized void delChangeInfo(final JSONObject param,
			Context context, final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"delChangeInfo", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {


							// The id is taken from the request param, not from the reply, so the
							// server need not echo it. The caller must put orderId in param for
							// both the message and the local delete to target the right note.
							String orderId = param.optString("orderId");
							MHandler.sendSuccessMsg(
									1001, orderId,
									handler);
							
							// The local note is removed only after the server reports success, so
							// a failed server call leaves the local copy in place. The message is
							// posted before this delete, so code handling 1001 must not rely on
							// the note already being gone.
							DaoChangeNote.delete(orderId);
						}
					}
				});

	}
	public static synchronized void queryMySendRedBottle(final JSONObject param,
			Context context, final int successCode,final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMySendRedBottle", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							Gson gson = new Gson();
							
							QueryMySendRedBottleModel model = gson.fromJson(
									response.toString(),
									QueryMySendRedBottleModel.class);
							
							MHandler.sendSuccessMsg(
									successCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryMoreMySendRedBottle(final JSONObject param,
			Context context, final int successCode,final int failCode, final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMoreMySendRedBottle", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							Gson gson = new Gson();
							
							QueryMoreMySendRedBottleModel model = gson.fromJson(
									response.toString(),
									QueryMoreMySendRedBottleModel.class);
							
							MHandler.sendSuccessMsg(
									successCode, model,
									handler);
						}else{
							// A failed reply still sends a message, with failCode and a null
							// object, so the caller hears back either way. Receivers must not
							// dereference the object for this code.
							MHandler.sendSuccessMsg(
									failCode, null,
									handler);
						}
					}
				});
		
	}
	
	
	public static synchronized void queryMyGetRedBottle(final JSONObject param,
			Context context, final int successCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMyGetRedBottle", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							Gson gson = new Gson();
							
							QueryMyGetRedBottleModel model = gson.fromJson(
									response.toString(),
									QueryMyGetRedBottleModel.class);
							
							MHandler.sendSuccessMsg(
									successCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryMoreMyGetRedBottle(final JSONObject param,
			Context context, final int successCode,final int failCode, final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMoreMyGetRedBottle", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							Gson gson = new Gson();
							
							QueryMoreMyGetRedBottleModel model = gson.fromJson(
									response.toString(),
									QueryMoreMyGetRedBottleModel.class);
							
							MHandler.sendSuccessMsg(
									successCode, model,
									handler);
						}else{
							// This follows the same failure rule as queryMoreMySendRedBottle:
							// failCode with a null object.
							MHandler.sendSuccessMsg(
									failCode, null,
									handler);
						}
					}
				});
		
	}
	
	
	public static synchronized void queryAnswerBottleInfo(final JSONObject param,
			Context context,final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryAnswerBottleInfo", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Code 100060 is accepted alongside ordinary success and parsed the same
						// way. Because of the ||, isSuccessStatus is not called for that code, so
						// nothing it does with the handler happens then. Swapping the two operands
						// would change that.
						if(getCode(response) == 100060 || isSuccessStatus(handler, response)){
							Gson gson = new Gson();

							QueryAnswerBottleInfoModel model = gson.fromJson(
									response.toString(),
									QueryAnswerBottleInfoModel.class);

							// This sends 1003 with QueryAnswerBottleInfoModel. querySignBottleInfo
							// parses the same model but sends 1002, so a handler serving both
							// tells them apart only by code.
							MHandler.sendSuccessMsg(
									1003, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void querySignBottleInfo(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"querySignBottleInfo", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryAnswerBottleInfoModel model = gson.fromJson(
									response.toString(),
									QueryAnswerBottleInfoModel.class);
							
							// This sends 1002, while queryAnswerBottleInfo sends 1003 for the same
							// model type.
							MHandler.sendSuccessMsg(
									1002, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryGiftNotice(final JSONObject param,
			final Context context,final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryGiftNotice", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();

							// Only the noticeList field is parsed, taken as a string and read
							// through a TypeToken so Gson builds a List of GiftNoteSuper.
							// Receivers should not assume the list is non-null or non-empty.
							List<GiftNoteSuper> noticeList = gson.fromJson(
									response.optString("noticeList"),
									new TypeToken<List<GiftNoteSuper>>() {
									}.getType());
							
							// flagId is stored before the list is posted, so code handling 1000
							// already sees the new value. optInt writes 0 when flagId is absent,
							// which replaces any earlier stored value.
							PreferencesManager.setInt(context, "query_gift_notice_flagid",
									response.optInt("flagId"));
								
							MHandler.sendSuccessMsg(
									1000, noticeList,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryAnswerReviewInfo(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryAnswerReviewInfo", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryAnswerReviewInfoModel model = gson.fromJson(
									response.toString(),
									QueryAnswerReviewInfoModel.class);
							
							// This sends 1003. querySignAnswerReviewInfo sends 1002 with the same
							// model type.
							MHandler.sendSuccessMsg(
									1003, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void querySignAnswerReviewInfo(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"querySignAnswerReviewInfo", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryAnswerReviewInfoModel model = gson.fromJson(
									response.toString(),
									QueryAnswerReviewInfoModel.class);
							
							// This sends 1002, while queryAnswerReviewInfo sends 1003 for the same
							// model type.
							MHandler.sendSuccessMsg(
									1002, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryMoreAnswerInfo(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMoreAnswerInfo", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryMoreAnswerInfoModel model = gson.fromJson(
									response.toString(),
									QueryMoreAnswerInfoModel.class);
							
							// 1007 is also sent by queryMoreAnswerReviewInfo, but with a different
							// model type. A handler serving both must check the object's type.
							MHandler.sendSuccessMsg(
									1007, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryMoreAnswerReviewInfo(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMoreAnswerReviewInfo", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryAnswerReviewInfoModel model = gson.fromJson(
									response.toString(),
									QueryAnswerReviewInfoModel.class);
							
							// This shares code 1007 with queryMoreAnswerInfo while carrying
							// QueryAnswerReviewInfoModel.
							MHandler.sendSuccessMsg(
									1007, model,
									handler);
						}
					}
				});
		
	}
	public static synchronized void addAnswer(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"addAnswer", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QuestionBottleAddAnswerModel model = gson.fromJson(
									response.toString(),
									QuestionBottleAddAnswerModel.class);
							
							// addSignBottleAnswer sends the same code with the same model type, so
							// the message alone does not show which call answered.
							MHandler.sendSuccessMsg(
									1005, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void addSignBottleAnswer(final JSONObject param,
			Context context,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"addSignBottleAnswer", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QuestionBottleAddAnswerModel model = gson.fromJson(
									response.toString(),
									QuestionBottleAddAnswerModel.class);
							
							// This uses the same code and model type as addAnswer.
							MHandler.sendSuccessMsg(1005, model,
									handler);
						}
					}
				});
		
	}
	public static synchronized void queryRewardGiftByBottle(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryRewardGiftByBottle", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryRewardGiftByBottleModel model = gson.fromJson(
									response.toString(),
									QueryRewardGiftByBottleModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryMetLove(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryMetLove", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryMetLoveModel model = gson.fromJson(
									response.toString(),
									QueryMetLoveModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void giveMetGift(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"giveMetGift", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							// The reply is parsed only as NetBaseModel, so any fields beyond that
							// type are dropped.
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// The failure path sends failCode with a null object.
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void metLove(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"metLove", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							// The reply is parsed only as NetBaseModel, as in giveMetGift.
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void deleteMetLove(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"deleteMetLove", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							// The reply is parsed only as NetBaseModel, as in giveMetGift.
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void queryThrowNum(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryThrowNum", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryThrowNumModel model = gson.fromJson(
									response.toString(),
									QueryThrowNumModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// The failure path sends failCode with a null object.
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}

	public static synchronized void getChargeUserList(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {

		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;

		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getChargeUserList", param, handler, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();

							QueryTelBoothListModel model = gson.fromJson(
									response.toString(),
									QueryTelBoothListModel.class);

							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{

							// The failure path sends failCode with a null object.
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});

	}

	public static synchronized void queryBalance(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		// Loading is signalled only after the network check passes and before the request is
		// built. A return for no network never sends it.
		MHandler.sendLoading(handler);
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"queryBalance", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							QueryTelephoneBalanceModel model = gson.fromJson(
									response.toString(),
									QueryTelephoneBalanceModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void getIncomeWithdrawRole(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		// Loading is signalled after the network check, as in queryBalance.
		MHandler.sendLoading(handler);
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getIncomeWithdrawRole", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						// The parser is created before the branch because both the success and the
						// failure path use it.
						Gson gson = new Gson();
						if(isSuccessStatus(handler, response)){
							
							
							GetIncomeWithdrawRoleModel model = gson.fromJson(
									response.toString(),
									GetIncomeWithdrawRoleModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// The failure reply is still parsed, as NetBaseModel, so the receiver
							// of failCode gets the server's base fields rather than null.
							NetBaseModel model = gson.fromJson(response.toString(), NetBaseModel.class );
							MHandler.sendSuccessMsg(failCode, model,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void getCurrentBill(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getCurrentBill", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							GetCurrentBillModel model = gson.fromJson(
									response.toString(),
									GetCurrentBillModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// The failure path sends failCode with a null object.
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void getUserCost(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		// Loading is signalled after the network check, as in queryBalance.
		MHandler.sendLoading(handler);
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getUserCost", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							GetUserCostModel model = gson.fromJson(
									response.toString(),
									GetUserCostModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// On failure this path sends the raw JSONObject reply, not a model and
							// not null. Receivers of failCode here must treat the object as a
							// JSONObject.
							MHandler.sendSuccessMsg(failCode, response,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void getBill(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		// Loading is signalled after the network check, as in queryBalance.
		MHandler.sendLoading(handler);
		
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"getBill", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						if(isSuccessStatus(handler, response)){
							Gson gson = new Gson();
							
							GetBillModel model = gson.fromJson(
									response.toString(),
									GetBillModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// The failure path sends failCode with a null object.
							MHandler.sendSuccessMsg(failCode, null,
									handler);
						}
					}
				});
		
	}
	
	public static synchronized void setLoveUser(final JSONObject param,
			Context context,final int successCode,final int failCode,final Handler handler) {
		
		// 检查网络
		if (!isNetworkConnected(handler, context))
			return;
		
		// Loading is signalled after the network check, as in queryBalance.
		MHandler.sendLoading(handler);
		@SuppressWarnings("unused")
		MyJsonObjectRequest2 myObjectRequest = new MyJsonObjectRequest2(
				"setLoveUser", param, handler, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						
						// The parser is shared by both branches below, as in
						// getIncomeWithdrawRole.
						Gson gson = new Gson();
						
						if(isSuccessStatus(handler, response)){
							
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							MHandler.sendSuccessMsg(successCode, model,
									handler);
						}else{
							
							// Failure parses the same reply into the same type as success. Only
							// the message code tells the two outcomes apart.
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							MHandler.sendSuccessMsg(failCode, model,
									handler);
						}
					}
				});
		
	}
}
