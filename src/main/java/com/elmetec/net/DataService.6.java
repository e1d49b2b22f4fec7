package com.elmetec.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.normetix.service.SipAccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.entity.AppRecomm;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.PayOrderModel;
import com.evvozo.driftbottle.model.QueryUInfoBModel;
import com.evvozo.driftbottle.model.TopModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VipBuyModel;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method here follows one pattern: check the network, optionally post a loading message,
 * build a MyJsonObjectRequest2 named by the server action, and post a result code to the handler
 * when isSuccessStatus accepts the reply. The static methods lock on the class only while the
 * request is being built. The listener bodies are not synchronized. Result codes repeat across
 * methods (1001 is used by userTop, queryNetNum, priceInfo and others), so a handler can only tell
 * replies apart by knowing which call it made.
 */
public class DataService {
    /**
     * isLoading decides whether a loading message goes out first. The whole reply is mapped onto
     * QueryUInfoBModel and delivered as 1002.
     */
    public static synchronized void queryNewSpaceInfo(final JSONObject param, final Context context,
                                                      final Handler handler, boolean isLoading) {
        if (isNetworkConnected(handler, context)) {
            if (isLoading) {
                MHandler.sendLoading(handler);
            }
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryNewSpaceInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<QueryUInfoBModel>() {
                        }.getType();
                        QueryUInfoBModel queryUInfoBModel = gson.fromJson(response.toString(), type);
                        MHandler.sendSuccessMsg(1002, queryUInfoBModel, handler);
                    }
                }
            });
        }
    }

    /**
     * Sends the "queryData" action and delivers dataValue as a String under 1004. optString gives
     * an empty string when the key is absent.
     */
    public static synchronized void queryData(final JSONObject param, final Context context,
                                              final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryData", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        String dataValue = response.optString("dataValue");
                        MHandler.sendSuccessMsg(1004, dataValue, handler);
                    }
                }
            });
        }
    }

    /**
     * 查询数据（整数类型）
     */
    public static synchronized void queryData2(final JSONObject param, final Context context,
                                               final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryData", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        MHandler.sendSuccessMsg(1004, response.optInt("dataValue"), handler);
                    }
                }
            });
        }
    }

    /**
     * 榜单
     */
    public static synchronized void userTop(final JSONObject param, final String type,
                                            final String qType, boolean loading, final Context context,
                                            final Handler handler) {
        // The update time is saved before the list is parsed. The key joins type and qType
        // directly, so type "1" with qType "2" is stored as "top_update12". A missing updateTime
        // is stored as 0.
        if (isNetworkConnected(handler, context)) {
            if (loading) {
                MHandler.sendLoading(handler);
            }
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("userTop", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        PreferencesManager.setLong(context,
                                "top_update" + type + qType,
                                response.optLong("updateTime"));
                        Gson gson = new Gson();
                        TopModel topModel = gson.fromJson(response.toString(),
                                TopModel.class);
                        // The handler receives only the list from TopModel, not the model itself.
                        MHandler.sendSuccessMsg(1001, topModel.getTopList(), handler);
                    }
                }
            });
        }
    }

    public static synchronized void recommendCount(final JSONObject param, final Context context,
                                                   final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("recommendCount",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Carries no payload. The handler only learns that the server accepted the
                        // call.
                        MHandler.sendSuccessMsg(1000, null, handler);
                    }
                }
            });
        }
    }

    public static synchronized void queryRecommendList(final JSONObject param, final Context context,
                                                       final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryRecommendList",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<AppRecomm>>() {
                        }.getType();
                        // optString returns "" when "list" is absent, and Gson returns null for
                        // empty input, so the handler can receive a null list.
                        List<AppRecomm> appRecomms = gson.fromJson(
                                response.optString("list"), type);
                        MHandler.sendSuccessMsg(1000, appRecomms, handler);
                    }
                }
            });
        }
    }

    /**
     * The server reply is not read. position is echoed back so the handler knows which item was
     * deleted.
     */
    public static synchronized void delPic(final JSONObject param, final int position, final Context con,
                                           final Handler handler) {
        if (isNetworkConnected(handler, con)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("delPic", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        MHandler.sendSuccessMsg(1000, position, handler);
                    }
                }
            });
        }
    }

    public static synchronized void queryNetNum(final JSONObject param, final Context context,
                                                final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryNetNum", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Both values are 0 when the reply lacks them.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("isVIP", response.optInt("isVIP"));
                        map.put("netNum", response.optInt("netNum"));

                        MHandler.sendSuccessMsg(1001, map, handler);
                    }
                }
            });
        }
    }

    public static synchronized void getOtherBottle(final JSONObject param, final Context context,
                                                   final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getOtherBottle",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        BottleInfo bottleInfo = BottleInfo.parse(response);
                        // Set after parsing, so it always overrides whatever parse put in
                        // fromOther.
                        bottleInfo.fromOther = 1;
                        MHandler.sendSuccessMsg(1000, bottleInfo, handler);
                    }
                }
            });
        }
    }

    public static synchronized void throwBottle(final MyJSONObject param, Context con,
                                                final Handler handler) {
        if (isNetworkConnected(handler, con)) {
            // These fixed values overwrite any the caller set under the same keys. When param is
            // null they are skipped and the request is still built with the null param.
            if (param != null) {
                param.put("contentType", "5000");
                param.put("useType", "1");
                param.put("isShare", 0);
            }
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("throwBottle", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // isFirst arrives as an Integer and is 0 when absent.
                        MHandler.sendSuccessMsg(1002, response.optInt("isFirst"), handler);
                    }
                }
            });
        }
    }

    public static synchronized void priceInfo(final JSONObject param, final Context context,
                                              final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("priceInfo", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<VipBuyModel>>() {
                        }.getType();
                        // The list is read from "data". If that key is absent the string is empty
                        // and the handler gets null.
                        List<VipBuyModel> listBuyModels = gson.fromJson(
                                response.optString("data"), type);
                        MHandler.sendSuccessMsg(1001, listBuyModels, handler);
                    }
                }
            });
        }
    }

    public static synchronized void reportAppeal(final JSONObject param, final Context context,
                                                 final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("reportAppeal", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // The payload is the content the caller sent, not anything from the reply.
                        String content = param.optString("content");
                        MHandler.sendSuccessMsg(1003, content, handler);
                    }
                }
            });
        }
    }

    public static synchronized void queryIsBindChangePwd(final JSONObject param,
                                                         final Context context, final int msgType, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2(
                    "queryIsBindChangePwd", param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Stays null when the reply has no bindInfo object, so the handler must
                        // accept a null map. All three values are read as strings, even numeric
                        // ones.
                        HashMap<String, Object> map = null;

                        JSONObject jsobj = response.optJSONObject("bindInfo");
                        if (jsobj != null) {
                            map = new HashMap<String, Object>();
                            map.put("userType", jsobj.optString("userType"));
                            map.put("mobile", jsobj.optString("mobile"));
                            map.put("isSetPwd", jsobj.optString("isSetPwd"));
                        }

                        MHandler.sendSuccessMsg(msgType, map, handler);
                    }
                }
            });
        }
    }

    public static synchronized void newReport(final JSONObject param, final Context context,
                                              final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("newReport", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // The success message goes out before the follow-up work below. The
                        // handler is told of success even when that work is skipped.
                        MHandler.sendSuccessMsg(1001, null, handler);
                        // For type 1 only, the reported user is added to the refuse list and a
                        // Friend built from the current user is passed to delAttention.
                        if (param.optInt("type") == 1) {
                            String userId = param.optString("targetId");
                            RefuseUser.addUserToRefuseUserList(userId, 0);

                            Friend friend = new Friend();
                            friend.userId = userId;
                            friend.belongUserId = UserManager
                                    .getInstance().getCurrentUserId();
                            friend.attentionId = String.valueOf(0);
                            delAttention(friend, context);
                        }
                    }
                }
            });
        }
    }

    public static synchronized void bindMobile(final JSONObject param, final Context context,
                                               final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("bindMobile", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        MHandler.sendSuccessMsg(1006, null, handler);
                    }
                }
            });
        }
    }

    public static synchronized void setBottleSexType(final JSONObject param, final Context context,
                                                     final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("setBottleSexType",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Echoes the type the caller sent, not a value from the reply.
                        MHandler.sendSuccessMsg(1002, param.optInt("type"), handler);
                    }
                }
            });
        }
    }

    public static synchronized void login(final JSONObject param, final Context context,
                                          final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("login", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // login posts no result of its own. loginIM delivers the user as 1004.
                        loginIM(context, handler, response);
                    }
                }
            });
        }
    }

    public static synchronized void queryIsNewUser(final JSONObject param, final Context context,
                                                   final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryIsNewUser",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // A new user gets 1000 with no payload and is not logged in. Anyone else
                        // is logged in exactly as in login and receives 1004.
                        if (response.optInt("isNew") == 1) {// 新用户
                            MHandler.sendSuccessMsg(1000, null, handler);
                        } else {
                            loginIM(context, handler, response);
                        }
                    }
                }
            });
        }
    }

    /**
     * Expects the reply to contain userInfo. The auth token is saved and UserManager is updated
     * before 1004 is sent, so the handler already sees the new current user.
     */
    public static synchronized void loginIM(final Context context, final Handler handler,
                                            final JSONObject response) {
        JSONObject objUser = response.optJSONObject("userInfo");
        PreferencesManager.setString(context, "auth",
                objUser.optString("auth"));
        User user = User.parse(objUser);
        UserManager.getInstance().login(
                user);
        MHandler.sendSuccessMsg(1004, user, handler);

        // The broadcast to the main screen is skipped when the context is the application itself.
        // The check compares simple class names only.
        if (!TextUtils.equals(context.getClass().getSimpleName(), MyApplication.class.getSimpleName())) {
            BroadcastUtil.bToMain(context,
                    8);
        }

        // 开启sip
        SipAccountManager.addAccount(context);
        // Registration is broadcast after the SIP account is added, so the service can find the
        // account.
        BroadcastUtil.bToSipServiceRegisterAcc(context);
        getCallAttestationState(context);
    }

    public static synchronized void propertyHas(final JSONObject param, final Context context,
                                                final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 request = new MyJsonObjectRequest2("propertyHas",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // hasBrush arrives as an Integer, 0 when absent.
                        MHandler.sendSuccessMsg(1001, response.optInt("hasBrush"), handler);
                    }
                }
            });
        }
    }

    public static synchronized void getBottle(final JSONObject param, final Context context,
                                              final Handler handler) {
        // Defaults the success code to 1000.
        getBottle(param, context, 1000, handler);
    }

    public static synchronized void getBottle(final JSONObject param, final Context context,
                                              final int successCode, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getBottle", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        BottleInfo bottleInfo = BottleInfo.parse(response);
                        MHandler.sendSuccessMsg(successCode, bottleInfo, handler);
                    }
                }
            });
        }
    }

    public static int getCode(JSONObject response) {
        // Returns 0 when the reply has no code.
        return response.optInt("code");
    }

    public static synchronized void queryBottleInfo(final JSONObject param, final Context context,
                                                    final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryBottleInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int code = getCode(response);
                    // This code is checked before isSuccessStatus and goes around it. The handler
                    // gets 1005 with an Integer payload here, and 1005 with a BottleInfo
                    // otherwise, so it must check the payload type.
                    if (code == 100060) {
                        MHandler.sendSuccessMsg(1005, code, handler);
                    } else {
                        if (isSuccessStatus(handler, response)) {

                            BottleInfo bottleInfo = BottleInfo.parse(response, 4);
                            MHandler.sendSuccessMsg(1005, bottleInfo, handler);
                        }
                    }
                }
            });
        }
    }

    public static synchronized void queryMsgRed(final JSONObject param, final boolean receive,
                                                final Context context, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryMsgRed",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        Map<String, Object> map = new HashMap<String, Object>();
                        // An absent redBottleInfo yields an empty string, which Gson maps to null.
                        // receive is passed back unchanged from the caller.
                        map.put("bottleInfo", gson.fromJson(
                                response.optString("redBottleInfo"), BottleInfo.class));
                        map.put("msgRedState", response.optInt("msgRedState"));
                        map.put("receive", receive);
                        MHandler.sendSuccessMsg(1002, map, handler);
                    }
                }
            });
        }
    }

    public static synchronized void getActiveBottleInfo(final JSONObject param, final Context context,
                                                        final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getActiveBottleInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        BottleInfo bottleInfo = BottleInfo.parse(response);
                        MHandler.sendSuccessMsg(1004, bottleInfo, handler);
                    }
                }
            });
        }
    }

    public static synchronized void getCaptcha(final JSONObject param, final int result,
                                               final Context context, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getCaptcha",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("msg", response.optString("msg"));
                        // result is the caller's value echoed back next to the server message.
                        map.put("result", result);
                        MHandler.sendSuccessMsg(1001, map, handler);
                    }
                }
            });
        }
    }

    public static synchronized void verifyCaptcha(final JSONObject param, final Context context,
                                                  final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("verifyCaptcha",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Both values come from the request, not the reply. opt returns null for a
                        // missing key, so either entry may be null.
                        map.put("userName", param.opt("userName"));
                        map.put("captcha", param.opt("captcha"));
                        MHandler.sendSuccessMsg(1003, map, handler);
                    }
                }
            });
        }
    }

    public static synchronized void setPwd(final JSONObject param, final Context context,
                                           final int successCallBackCode, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("setPwd", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // The success code is chosen by the caller, and no payload is attached.
                        MHandler.sendSuccessMsg(successCallBackCode, null, handler);
                    }
                }
            });
        }
    }

    public static synchronized void updatePwd(final JSONObject param, final Context context,
                                              final Handler handler) {
        // Defaults the success code to 1004.
        updatePwd(param, context, 1004, handler);
    }

    public static synchronized void updatePwd(final JSONObject param, final Context context,
                                              final int successCallBackCode, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("updatePwd", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Uses the overload without a payload.
                        MHandler.sendSuccessMsg(successCallBackCode, handler);
                    }
                }
            });
        }
    }

    public static synchronized void findPwd(final JSONObject param, final Context context,
                                            final Handler handler) {
        // Defaults the success code to 1005.
        findPwd(param, context, 1005, handler);
    }

    // 找回密码
    public static synchronized void findPwd(final JSONObject param, final Context context,
                                            final int successCallBackCode, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("findPwd", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        MHandler.sendSuccessMsg(successCallBackCode, handler);
                    }
                }
            });
        }
    }

    /**
     * 新用户注册
     */
    public static synchronized void newReg(final JSONObject param, String headImgPath,
                                           final Context context, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MHandler.sendLoading(handler);
            // The head image is uploaded first, and registration is sent only after the upload
            // reports back. The inner handler is bound to context, while results go to the
            // caller's handler.
            upload(1, headImgPath, context, new MHandler(context) {
                @Override
                public void handleMessage(Message msg) {
                    // Base handling runs before the switch.
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Only what 0 proceeds. msg.obj is taken as the uploaded image reference
                        // and stored in headImg.
                        case 0:
                            try {
                                param.put("headImg", (String) msg.obj);
                            } catch (JSONException e) {
                                // A failed put is only printed, and the registration request is
                                // still sent.
                                e.printStackTrace();
                            }
                            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2(
                                    "newReg", param, handler, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (isSuccessStatus(handler, response)) {
                                        // A successful registration logs in like login, which
                                        // sends 1004. regMoney is saved right after, and 0 is
                                        // saved when it is absent.
                                        loginIM(context, handler, response);
                                        PreferencesManager.setInt(context,
                                                "regMoney", response.optInt("regMoney"));
                                    }
                                }
                            });
                            break;
                        // An upload failure is passed to the caller's handler with the upload's
                        // own payload.
                        case 4000:
                            MHandler.sendFailMsg(handler, msg.obj);
                            break;
                        // Any other upload result is ignored, so the caller receives no reply at
                        // all.
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 创建订单
     */
    public static synchronized void createPayOrder(final JSONObject param, final Context con, final Handler handler,
                                                   final int CallBackCode) {
        if (isNetworkConnected(handler, con)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("createPayOrder",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        // The whole reply is mapped onto PayOrderModel and delivered under the
                        // caller's code.
                        PayOrderModel payOrderModel = gson.fromJson(response.toString(), PayOrderModel.class);
                        MHandler.sendSuccessMsg(CallBackCode, payOrderModel, handler);
                    }
                }
            });
        }
    }

    /**
     * 取消支付
     */
    public static synchronized void cancelPay(final JSONObject param, final Context con, final Handler handler
    ) {
        if (isNetworkConnected(handler, con)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("cancelPay",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                    }
                }
            });
        }
    }

    /**
     * 同步或更新用户信息
     */
    public static synchronized void queryUserInfo(final JSONObject param, final Context context,
                                                  final Handler handler) {
        // subType -1 is passed on to bToMainFragment when the returned user is the current one.
        queryUserInfo(param, -1, context, handler);
    }

    /**
     * 同步或更新用户信息
     */
    public static synchronized void queryUserInfo(final JSONObject param, final int subType,
                                                  final Context context, final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryUserInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        User user = User
                                .parse(response.optJSONObject("userInfo"));
                        // The app's own user is replaced, and the broadcasts are sent, only when
                        // the returned id matches the logged-in user. Viewing someone else's
                        // profile leaves local state alone.
                        if (TextUtils.equals(UserManager.getInstance()
                                .getCurrentUserId(), user.getUserId())) {
                            MyApplication.getApp().setMySelf(user);
                            BroadcastUtil.bToMainFragment(subType,
                                    3,
                                    context);
                            BroadcastUtil.bToUpdateUserInfo(context);
                        }
                        // Sent for any user, matching or not.
                        MHandler.sendSuccessMsg(1000, user, handler);
                    }
                }
            });
        }
    }

}
