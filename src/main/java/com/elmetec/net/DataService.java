/*
 * Turns UI requests into JSON calls to the app server and reports the results to Android Handlers.
 * Most public methods follow one path. isNetworkConnected checks the handler, the context and the
 * network. An optional loading message is posted, and a MyJsonObjectRequest2 is built with an
 * action name and the caller's JSON. Its listener runs isSuccessStatus, parses the reply with Gson
 * or org.json, and posts a code and payload to the handler. Listeners often also write preferences
 * keyed by user id, Dao tables, cached objects or broadcasts. Push, message and message-state
 * fetches advance per-user cursors that only move forward. The class lock covers building the
 * request, not the listeners.
 */
package com.elmetec.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.entity.Score;
import com.evvozo.driftbottle.entity.SysBBS;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.squareup.okhttp.OkHttpClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.PushInfo;
import com.evvozo.driftbottle.model.GameMsgModel;
import com.evvozo.driftbottle.model.GetUserCostModel;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import java.io.File;
import java.io.FileNotFoundException;
import org.apache.http.Header;
import org.json.JSONArray;
import android.graphics.Bitmap;
import com.evvozo.driftbottle.Chat2Activity;
import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.db.DaoGiftNote;
import com.evvozo.driftbottle.entity.GiftNote;
import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.entity.SendMsgThread;
import com.evvozo.driftbottle.model.QueryConstantDataModel;
import com.evvozo.driftbottle.model.QueryVersionModel;
import com.evvozo.driftbottle.service.IMService;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SafeManager;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.content.res.Resources;
import com.evvozo.driftbottle.db.DaoBottleInfo;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.db.DaoRedBottleNotify;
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
import com.elmetec.manager.IMUtils;
import android.os.Message;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.CommentMainModel2;
import com.evvozo.driftbottle.model.QuerySecertInfo;
import com.evvozo.driftbottle.model.QuerySecertReviewList;
import com.evvozo.driftbottle.model.QuerySecretReviewInfo;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.normetix.service.SipAccountManager;
import com.evvozo.driftbottle.entity.AppRecomm;
import com.evvozo.driftbottle.model.PayOrderModel;
import com.evvozo.driftbottle.model.QueryUInfoBModel;
import com.evvozo.driftbottle.model.TopModel;
import com.evvozo.driftbottle.model.VipBuyModel;
import java.lang.reflect.Type;
import com.evvozo.driftbottle.db.DaoChangeNote;
import com.evvozo.driftbottle.db.DaoGift;
import com.evvozo.driftbottle.db.DaoVisitor;
import com.evvozo.driftbottle.entity.Gift;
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
import com.elmetec.manager.MoMaUtil;
import com.elmetec.manager.To;
import com.evvozo.driftbottle.entity.GiftNoteSuper;
import com.evvozo.driftbottle.model.GetBillModel;
import com.evvozo.driftbottle.model.GetCurrentBillModel;
import com.evvozo.driftbottle.model.GetIncomeWithdrawRoleModel;
import com.evvozo.driftbottle.model.GetSignPrizeModel;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.evvozo.driftbottle.model.GetEncounterModel;
import com.evvozo.driftbottle.model.GetRandArticleModel;
import com.evvozo.driftbottle.model.SetEncounterFlagModel;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import java.util.concurrent.TimeUnit;

/**
 *
 * 访问业务逻辑层的类<br>
 * 因为涉及到直接修改UI，需要传一个Handler进行通讯
 *
 */
public class DataService {

    public static final boolean DEBUG = false;
    private static final String TAG = DataService.class.getSimpleName();

    /**
     * Shared OkHttp client used only by addRequest. It starts as null and is built on the first
     * addRequest call with 60-second timeouts, then reused for every later call. Any change to
     * timeouts or interceptors has to be made where it is first created.
     */
    private static OkHttpClient client;

    /**
     * Host used to build the three URL bases below. Those bases are computed once, when the class
     * is initialized. Assigning a new value here later does not change URL_BASE, URL_BASE_PORT or
     * URL_BASE_PORT_UPLOAD.
     */
    public static String IP_HTTP = "android.appone.example";
    /**
     * Host for the IM connection, kept apart from IP_HTTP, which only the HTTP URL bases use. It
     * pairs with PORT_IM and XMPP_SERVICE_NAME.
     */
    public static String IP_IM = "im.appone.example";
    /**
     * SIP endpoint held as one string with the port after the colon. The HTTP and IM entries
     * instead keep their ports in separate constants.
     */
    public static String server = "sip.apptwo.example:6050";

    /**
     * HTTP port. URL_BASE_PORT writes the same number into its own string rather than reading this
     * constant, so changing only this value does not move the JSON requests.
     */
    public static final int PORT_HTTP = 6666;//端口
    public static final int PORT_IM = 5222;//端口

    public static final String XMPP_SERVICE_NAME = "im.apptwo.example";
    /**
     * Key name for a nested result object. The upload listeners read "data" as a literal rather
     * than through this constant.
     */
    public static final String DATA = "data";
    public static final String MSG = "msg";
    /**
     * Besides naming the reply field, CODE is the map key under which several listeners, such as
     * updateTimeGameState and throwTimeGameBottle, hand the server's raw code to the handler.
     */
    public static final String CODE = "code";

    /**
     * Base for multipart uploads on its own port. Like the other two bases, it is fixed from
     * IP_HTTP when the class loads.
     */
    public static String URL_BASE_PORT_UPLOAD = "http://" + DataService.IP_HTTP + ":58080/";
    /**
     * Base without an explicit port, so the scheme's default HTTP port applies.
     */
    public static String URL_BASE = "http://" + DataService.IP_HTTP + "/";
    /**
     * Base that makeUrl prefixes to every JSON action. Each request URL is this string followed
     * directly by the action name.
     */
    public static String URL_BASE_PORT = "http://" + DataService.IP_HTTP + ":6666/";

    /**
     * Values sent as "state" to updateTimeGameState. EXIT (3) makes the listener also read
     * playNumResult into the local message. TIMEOUT (4) is the state gameTimeOutQueryGameResult
     * sends.
     */
    public static int UPDATE_TIME_GAME_STATE_RECEIVE_CHALLENGE = 1;
    public static int UPDATE_TIME_GAME_STATE_START_GAME = 2;
    public static int UPDATE_TIME_GAME_STATE_EXIT = 3;
    public static int UPDATE_TIME_GAME_STATE_TIMEOUT = 4;
    /**
     * Origin tags for a timed game, beach or chat. The listeners in this class compare against
     * GameBottleInfo.COME_TYPE_BEACH and COME_TYPE_CHAT rather than these fields.
     */
    public static int UPDATE_TIME_GAME_STATE_TYPE_BEACH = 1;
    public static int UPDATE_TIME_GAME_STATE_TYPE_CHAT = 2;
    /**
     * Type for the point-number queue query. Its value 1001 is also used by throwGameBottle_chat
     * and DELATTENTION_TYPE_ALL, so a bare 1001 does not say which of them is meant.
     */
    public static int QUEUE_POINTNUM_TYPE = 1001;
    public static int THROW_TIME_GAME_BOTTLE_AGAIN = 1;
    public static int THROW_TIME_GAME_BOTTLE_ISFIRST = 0;//是否初次扔瓶

    /**
     * Codes 1000, 1001 and 1002 for the nor, chat and vzone throw origins. They share their values
     * with TYPE_SECRET, TYPE_PACKET and TYPE_OTHERUSER.
     */
    public static final int throwGameBottle_vzone = 1002;
    public static final int throwGameBottle_chat = 1001;
    public static final int throwGameBottle_nor = 1000;
    /**
     * Game state values 1 and 2. updateGameState echoes whatever "state" its params carried, so
     * callers compare its 1001 result against values like these.
     */
    public static final int UPDATE_GAME_STATE_LOOK = 1;
    public static final int UPDATE_GAME_STATE_NO = 2;
    /**
     * Delete modes for messages, with one at 100 and all at 101. The secret and comment delete
     * types below reuse the same pair of numbers.
     */
    public static final int DELETE_ALL_MSG = 101;
    public static final int DELETE_ONE_MSG = 100;
    public static final int DELATTENTION_TYPE_ALL = 1001;//删除全部类型
    public static final int DELATTENTION_TYPE_SOME = 1000;//删除某几个类型
    public static final int DEL_SECRET_COMMENT_NO_INTEREST = 101;//屏蔽该条
    public static final int DEL_SECRET_COMMENT_TYPE = 100;//删除我发表的评论
    /**
     * The same 100 and 101 pair as the comment delete types, applied to deleting a secret or
     * hiding it as not interesting.
     */
    public static final int DELSECRET_TYPE_NOT_INTEREST = 101;
    public static final int DELSECRET_TYPE_DEL = 100;
    /**
     * TYPE_SECRET and TYPE_RED_PACKET are both 1000, so code that switches on one of these cannot
     * also carry the other as a separate case.
     */
    public static final int TYPE_SECRET = 1000;
    public static final int TYPE_PACKET = 1001;
    public static final int TYPE_RED_PACKET = 1000;
    /**
     * Word keys. queryVIPConstantData stores values under these same words behind a 0 or 1 prefix,
     * for example 0net and 1net, or 0pic and 1pic.
     */
    public static final String QUERYDATA_NET = "net";
    public static final String QUERYDATA_PIC = "pic";
    public static final String QUERYDATA_ATTENTION = "attention";
    public static final String QUERYDATA_BOTTLENUM = "bottleNum";
    public static final String QUERYDATA_VISITOR = "visitor";
    public static final String QUERYDATA_ISSHOWTOP = "isShowTop";
    /**
     * Paging flags matching the "isMore" field that list queries pass on. Those listeners use
     * optInt, so a missing field arrives as 0, which is IS_MORE_NO.
     */
    public static final int IS_MORE_YES = 1;
    public static final int IS_MORE_NO = 0;
    public static final int TYPE_NOT = 1000;
    public static final int TYPE_MYSELF = 1001;
    public static final int TYPE_OTHERUSER = 1002;
    public static final int QUERY_CHARM_STORE_TYPE_OLD = 1;//store——老接口
    public static final int QUERY_CHARM_STORE_TYPE_NEW = 2;//store——新接口
    public static final int QUEUE_VIP_PRICE_TYPE = 1;//VIP
    public static final int QUEUE_SCALLOP_PRICE_TYPE = 2;//扇贝
    public static final int QUEUE_CALL_CHARGE_PRICE_TYPE = 3;//通话记录价格(话费)
    /**
     * Shares the value 3 with QUEUE_CALL_CHARGE_PRICE_TYPE, so both price kinds send the same type
     * number to the server.
     */
    public static final int QUEUE_INCOME_DRAW_MONEY_PRICE_TYPE = 3;
    /**
     * Review targets, 1000 for a secret and 1002 for a bottle. No 1001 review type is defined
     * here.
     */
    public static final int TYPE_ADDNEWREVIEW_SECRET = 1000;
    public static final int TYPE_ADDNEWREVIEW_BOTTLE = 1002;
    /**
     * Secret list kinds. queryRecommendSecret tags every parsed item with 2, which is
     * SECRET_TYPE_RECOMMEND, while querySecret copies the request's secretType onto each item.
     */
    public static final int SECRET_TYPE_ALL = 0;
    public static final int SECRET_TYPE_MY_ATTENTION = 1;
    public static final int SECRET_TYPE_RECOMMEND = 2;
    public static final int SECRET_TYPE_MYSELF_SECRET = 3;
    /**
     * Red message states 0 to 2. queryMsgRed passes the server's msgRedState through unchanged,
     * and it reads 0 when the field is absent.
     */
    public static final int MSG_RED_STATE_NOT_OPEN = 0;
    public static final int MSG_RED_STATE_NOT_OPENED = 1;//未打开
    public static final int MSG_RED_STATE_NOT_TIME_OUT = 2;
    /**
     * Upload type codes sent as "type" together with the file. updateUserInfo and newReg both
     * upload the head image with UPLOAD_TYPE_PORARIT, which is 1.
     */
    public static final int UPLOAD_TYPE_CHAT = 4;
    public static final int UPLOAD_TYPE_PORARIT = 1;
    public static final int UPLOAD_TYPE_ATTESTATION_AUDIO = 6;
    public static final int UPLOAD_TYPE_SIGN_AUDIO = 7;

    // --------------------------------计时猜反义---------------------------------

    /**
     * 查询计时捞瓶的状态
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000为查询结果<br>
     *
     */
    public static synchronized void queryTimeGameState(JSONObject params, Context context, Handler handler) {
        // Type -1 is neither 3 nor 3006. A result that is not from the beach therefore updates the
        // chat message by game info alone and is broadcast with code 13.
        queryTimeGameState(-1, params, context, handler);
    }
    /**
     * 查询计时捞瓶的状态
     *
     * @param type      请求类型 3006： 按瓶子id更新聊天消息并发送广播，
     *                      3：不更新聊天消息
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000为查询结果<br>
     */
    public static synchronized void queryTimeGameState(
            final int type, final JSONObject params, final Context context, final Handler handler) {
        // When offline, or with a null handler or context, the method stops before the loading
        // message, so no spinner is left waiting for a reply that never comes.
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        // 提示加载
        MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("queryTimeGameState", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            // gameBottleInfo arrives as a nested JSON object. optString turns it
                            // back into text so that Gson can map it onto GameBottleInfo.
                            GameBottleInfo gameInfo = new Gson().fromJson(response.optString("gameBottleInfo"), GameBottleInfo.class);
                            // The map always carries "gameBottleInfo". "chatMsg" is added only
                            // when a chat message was updated, so receivers must allow for it to
                            // be missing.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("gameBottleInfo", gameInfo);
                            // Beach games and type 3 leave chat messages alone. Otherwise, type
                            // 3006 finds the stored message by this game's bottleId and broadcasts
                            // with 12, and any other type updates by game info alone and
                            // broadcasts with 13.
                            if (GameBottleInfo.COME_TYPE_BEACH != gameInfo.comeType && type != 3) {
                                Msg m;
                                if (type == 3006) {
                                    m = DaoMsg.updateMsgFGIGameState2(gameInfo, gameInfo.bottleId);
                                    BroadcastUtil.bToChat(m, 12, context);
                                } else {
                                    m = DaoMsg.updateMsgFGIGameState2(gameInfo);
                                    BroadcastUtil.bToChat(m, 13, context);
                                }

                                // The updated message goes into the result so the receiving screen
                                // can refresh the same object that was just stored and broadcast.
                                map.put("chatMsg", m);
                            }

                            // Success is posted under 1000 after the database update and broadcast
                            // have happened, so the receiver sees state that is already saved.
                            MHandler.sendSuccessMsg(1000, map, handler);
                        }
                    }
                });
    }

    /**
     * Plain form with no query-result mode and no local message. playNum is therefore not copied
     * onto the result, and no score is fetched even for an EXIT state.
     */
    public static synchronized void updateTimeGameState(final JSONObject params, final Context context, final Handler handler) {
        updateTimeGameState(false, null, params, context, handler);
    }

    /**
     * With a message supplied, its playNum is copied onto the returned info, and an EXIT state
     * also pulls the final score into that message.
     */
    public static synchronized void updateTimeGameState(final Msg msg, final JSONObject params, final Context context, final Handler handler) {
        updateTimeGameState(false, msg, params, context, handler);
    }

    /**
     * Ends a timed game after a timeout. It sends state 4 with empty content for the message's
     * bottle and runs in query-result mode. No loading or 1000 message is posted, and only the
     * score update can take effect.
     */
    public static void gameTimeOutQueryGameResult(Msg msg, Context context){
        MyJSONObject object = new MyJSONObject();
        // The message must carry msgContent.game. Its bottleId addresses the request, and the same
        // message object later receives the score.
        object.put("bottleId", msg.msgContent.game.bottleId);
        object.put("content", "");
        object.put("state", UPDATE_TIME_GAME_STATE_TIMEOUT);

        // The handler is a plain main-looper Handler. Its default handleMessage does nothing, so
        // any failure message from isSuccessStatus is ignored.
        updateTimeGameState(true, msg, object, context, new Handler(context.getMainLooper()));
    }

    /**
     * Reads the win, draw and lose counts from the top level of the reply, whereas
     * updateTimeGameState reads them from a nested playNumResult. There is no loading message, and
     * nothing is posted to the handler on success. The counts only reach the message through
     * getScoreUpdate.
     */
    public static synchronized void queryPlayNumResult(final Msg msg, final JSONObject params, final Context context, final Handler handler){
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("queryPlayNumResult", params, handler,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(isSuccessStatus(handler, jsonObject)) {
                    int winNum = jsonObject.optInt("winNum");
                    int drawNum = jsonObject.optInt("drawNum");
                    int loseNum = jsonObject.optInt("loseNum");
                    getScoreUpdate(winNum, drawNum, loseNum, msg, context);
                }

            }
        });
    }

    /**
     *
     * @param isQueryResult 直接查询游戏结果
     */
    public static synchronized void updateTimeGameState(final boolean isQueryResult, final Msg msg, final JSONObject params, final Context context, final Handler handler) {
        // With isQueryResult set, the loading message and the 1000 result are both skipped, which
        // leaves only the score fetch.
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        try {
            // Every call is stamped with bottle type 4016. The value is written into the caller's
            // own params object, so that object still carries the key afterwards. A failed put is
            // only printed.
            params.put("bottleType", "4016");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 提示加载
        if(!isQueryResult)
            MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("updateTimeGameState", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Code 100010 passes without isSuccessStatus, so no failure message is
                        // sent for it. The map carries the raw code so the caller can tell that
                        // case from ordinary success.
                        int code = response.optInt("code");
                        if (100010 == code ||
                            isSuccessStatus(handler, response)) {// 成功返回结果
                            if(!isQueryResult){
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(CODE, code);
                                GameBottleInfo info = new Gson().fromJson(response.optString("gameBottleInfo"), GameBottleInfo.class);

                                // The content the caller sent replaces the parsed fgiContent, but
                                // only when it is non-empty. An empty or missing content keeps the
                                // server's value.
                                String content = params.optString("content");
                                if(!TextUtils.isEmpty(content) && info != null)
                                    info.fgiContent = content;

                                // playNum comes from the local message's game, not from the reply,
                                // so the result keeps the count the screen already showed.
                                if(msg != null && info != null)
                                    info.playNum = msg.msgContent.game.playNum;

                                // Only chat-origin games update the stored chat message here, with
                                // broadcast 13. queryTimeGameState instead updates every game that
                                // is not from the beach.
                                if (info != null && GameBottleInfo.COME_TYPE_CHAT == info.comeType) {
                                    Msg m = DaoMsg.updateMsgFGIGameState2(info);
                                    BroadcastUtil.bToChat(m, 13, context);
                                    map.put("chatMsg", m);
                                }

                                map.put("gameBottleInfo", info);
                                MHandler.sendSuccessMsg(1000, map, handler);
                            }
                            // The score is read when a local message exists and either the state
                            // sent was EXIT or the call is in query-result mode. For example,
                            // state 3 with playNumResult winNum 2, drawNum 0 and loseNum 1 writes
                            // that score into the message.
                            if(msg != null && (params.optInt("state") == UPDATE_TIME_GAME_STATE_EXIT || isQueryResult)) {
                                JSONObject result = response.optJSONObject("playNumResult");
                                // A missing playNumResult object leaves the message's score
                                // untouched, even in query-result mode.
                                if(result != null) {
                                    int winNum = result.optInt("winNum");
                                    int drawNum = result.optInt("drawNum");
                                    int loseNum = result.optInt("loseNum");
                                    getScoreUpdate(winNum, drawNum, loseNum, msg, context);
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Wraps bottle info in a chat message around a Game. The creator and receiver states and users
     * are copied over, the conversation id is the receiver's user id, and the owner is the current
     * user.
     */
    private static Msg createMsgByGameBottleInfo(GameBottleInfo info){
        Msg m = new Msg();
        Msg.MsgContent mc = m.new MsgContent();
        Game g = new Game();
        g.content = info.content;
        g.createrState = info.createState;
        g.receiverState = info.receiveState;
        g.creater = info.createUserInfo;
        g.receiver = info.receiveUserInfo;
        // The end time prefers gameEndTime and falls back to bottleEndTime. With gameEndTime 0 and
        // bottleEndTime 9000 the game ends at 9000. When both are 0 or less, the Game keeps its
        // default.
        if(info.gameEndTime > 0) {
            g.gameEndTime = info.gameEndTime;
        }else if(info.bottleEndTime > 0){
            g.gameEndTime = info.bottleEndTime;
        }

        mc.game = g;
        m.msgContent = mc;
        // The conversation is keyed by the receiver, so this form suits the creator's side of a
        // game.
        m.conId = info.receiveUserInfo.userId;
        m.belongUserId = UserManager.getInstance().getCurrentUserId();
        return m;
    }

    public static synchronized void queryLastTimeGame(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("queryLastTimeGame", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            GameBottleInfo info = new Gson().fromJson(response.optString("gameBottleInfo"), GameBottleInfo.class);
                            // 空实现、不做任何处理
                        }
                    }
                });
    }

    /**
     * A score is written only when at least one count is non-zero. Counts of 0, 0 and 0 leave both
     * the message and the database unchanged.
     */
    private static void getScoreUpdate(int winNum, int drawNum, int loseNum, Msg msg, Context context){
        if(winNum != 0 || drawNum != 0 || loseNum != 0) {
            Score s = new Score();
            s.win = winNum;
            s.draw = drawNum;
            // The lose count is stored in the Score field named transport.
            s.transport = loseNum;

            msg.msgContent.game.score = s;

            // The chat screen is told first, with code 10, and the stored message content is
            // updated after that. The same msg object carries the score in both.
            BroadcastUtil.bToChat(msg, 10, context);
            DaoMsg.updateMsgContent(msg);
        }
    }

    /**
     * 扔计时（猜反义）瓶子
     *
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler   消息回调<br>
     *                  (Map<String, Object>)msg.obj中得map key:CODE(请求的返回结果代码)
     */
    public static synchronized void throwTimeGameBottle(final JSONObject params, final Context context, final Handler handler) {
        // Besides normal success, codes 8017 and 100010 are accepted. Neither is in
        // isInSuccessCodeList, and the short-circuit keeps isSuccessStatus from reporting them as
        // failures.
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        // 提示加载
        MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("throwTimeGameBottle", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = response.optInt("code");
                        // Because isSuccessStatus is the last operand, it runs only for other
                        // codes. A handler therefore never gets a failure message for 8017 or
                        // 100010.
                        if (8017 == code ||
                                100010 == code ||
                                isSuccessStatus(handler, response)) {// 成功返回结果
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put(CODE, code);
                            if(8017 == code){
                                // For 8017 the bottle id is read from the reply's msg field rather
                                // than from bottleId.
                                map.put("bottleId", response.optString("msg"));
                            }else {
                                map.put("bottleId", response.optString("bottleId"));
                            }
                            // playNum is passed as a string, and both times as longs that read 0
                            // when missing.
                            map.put("playNum",response.optString("playNum"));
                            map.put("bottleEndTime",response.optLong("bottleEndTime"));
                            map.put("createTime", response.optLong("createTime"));

                            // The whole map goes out under 1012. The code entry lets the receiver
                            // branch between plain success, 8017 and 100010.
                            MHandler.sendSuccessMsg(1012, map, handler);
                        }
                    }
                });
    }

    // --------------------------------以上是计时猜反义---------------------------------




    // --------------------------------其他接口---------------------------------

    /**
     * 查询消息服务器是否到达
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000查询结果，boolean tag = (Boolean) msg.obj<br>
     *
     */
    public static synchronized void checkMsgArrived(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("checkMsgArrived", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The Boolean payload is true only when isArrived is exactly 1. A missing
                        // field reads as 0 and so gives false. There is no loading message.
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            // 是否到达
                            MHandler.sendSuccessMsg(1000, (response.optInt("isArrived") == 1), handler);
                        }
                    }
                });
    }

    /**
     * 查询魅力值礼物
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000查询结果，List<Charm> list = (List<Charm>) msg.obj<br>
     *
     */
    public static synchronized void queryGiftCharm(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("queryGiftCharm", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            Gson gson = new Gson();
                            // charmList is turned back into text by optString and parsed through a
                            // TypeToken, so Gson builds a List of Charm rather than raw maps. An
                            // absent array gives null.
                            List<Charm> list = gson.fromJson(response.optString("charmList"), new TypeToken<List<Charm>>() {
                            }.getType());
                            // 返回礼物说明列表
                            MHandler.sendSuccessMsg(1000, list, handler);
                        }
                    }
                });
    }

    /**
     * 获取用户属性信息，并保存秘密、打招呼、钱图的剩余次数
     *
     */
    public static synchronized void queryUserProperty(){
        // Without a current user nothing is requested. new Handler() binds to the calling thread's
        // looper, so this must run on a thread that has one, such as the main thread.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            JSONObject params = new JSONObject();

            final Context context = MyApplication.getApp();
            // This handler has no handleMessage override, so any loading or failure message posted
            // to it is ignored. Only the stored limits matter.
            final Handler handler = new Handler();
            if (!isNetworkConnected(handler, context)) {
                return;
            }

            final JSONObject _params = params;

            new MyJsonObjectRequest2("queryUserProperty", params, handler,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (isSuccessStatus(handler, response)) {// 成功返回结果
                                // Each of the three remaining counts is stored under its own key
                                // with the params' myId appended. sayHello, sendMoneyPic and
                                // createSecret later rewrite the same keys.
                                PreferencesManager.setInt(context, "limit_secret_num" + _params.optString("myId"), response.optInt("secretNum"));
                                PreferencesManager.setInt(context, "limit_say_hello_num" + _params.optString("myId"), response.optInt("sayHelloNum"));
                                PreferencesManager.setInt(context, "limit_money_pic_num" + _params.optString("myId"), response.optInt("moneyPicNum"));
                            }
                        }
                    });

        }
    }

    /**
     * 打招呼
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000为客户端使用<br>
     *
     */
    public static synchronized void sayHello(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        // 提示加载
        MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("sayHello", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            // The remaining say-hello count is stored before the 1000 message, so
                            // a receiver that reads the preference sees the new number.
                            PreferencesManager.setInt(context, "limit_say_hello_num" + params.optString("myId"), response.optInt("sayHelloNum"));

                            MHandler.sendSuccessMsg(1000, handler);
                        }
                    }
                });
    }


    /**
     * 查询系统公告
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler 1000为客户端使用<br>
     *                (List<SysBBS> list = (List<SysBBS>) msg.obj<br>
     *
     */
    public static synchronized void querySysNotice(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        // 提示加载
        if (params.optInt("pageIndex") == 1) {
            // Only the first page shows loading. Later pages, or a missing pageIndex that reads as
            // 0, load without it.
            MHandler.sendLoading(handler);
        }
        new MyJsonObjectRequest2("querySysNotice", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            Gson gson = new Gson();

                            List<SysBBS> list = gson.fromJson(response.optString("noticeList"), new TypeToken<List<SysBBS>>() {
                            }.getType());

                            // The list may be null when noticeList is absent. Gson returns null
                            // for the empty string that optString gives.
                            MHandler.sendSuccessMsg(1000, list, handler);
                        }
                    }
                });
    }

    /**
     * 查询我的好友
     *
     */
    public static synchronized void queryMyFriends(Context context){
        // Builds an incremental friend request. The stored friend_update time for this user is
        // sent as updateTime. Results go to a main-looper Handler with no handleMessage, so only
        // the saved rows and broadcasts take effect.
        String mySelfId = UserManager.getInstance().getCurrentUserId();
        if(!TextUtils.isEmpty(mySelfId)) {
           MyJSONObject myJsonObject = new MyJSONObject();
           myJsonObject.put("userId", mySelfId);
           // This time was stored by the listener of the JSON form below, so each call continues
           // from the previous reply.
           myJsonObject.put("updateTime", PreferencesManager.getLong(context, "friend_update" + mySelfId));

           queryMyFriends(myJsonObject, context, new Handler(context.getMainLooper()));
        }
    }

    /**
     * 查询我的好友，保存到数据库并发布广播
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler
     *
     */
    public static synchronized void queryMyFriends(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("queryMyFriends", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            Gson gson = new Gson();
                            // The followed and fan lists are parsed separately, then tagged:
                            // followed users get type 1 and fans type 0 before the save.
                            List<Friend> aList = gson.fromJson(response.optString("attentionList"), new TypeToken<List<Friend>>(){}.getType());
                            List<Friend> fList = gson.fromJson(response.optString("fansList"), new TypeToken<List<Friend>>(){}.getType());

                            // 关注
                            if(aList != null && !aList.isEmpty()){
                                for(Friend f : aList){
                                    f.type = 1;
                                }
                            }

                            // 粉丝
                            if(fList != null && !fList.isEmpty()){
                                Iterator<Friend> it = fList.iterator();
                                while (it.hasNext()){
                                    Friend f = it.next();
                                    f.type = 0;
                                }
                            }

                            // Fans are appended after the followed users into one list. With 2
                            // followed users and 3 fans the list holds 5 entries, the first two of
                            // type 1. A missing followed list starts out empty.
                            if (aList == null) {
                                aList = new ArrayList<Friend>();
                            }
                            if (fList != null) {
                                aList.addAll(fList);
                            }
                            // 保存
                            DaoFriend.save(aList, -1);

                            // 发布广播
                            BroadcastUtil.btoFansActivity(context, 1);
                            // The fans, attention, friend and chat screens are all told to refresh
                            // after the save, so they read the new rows.
                            BroadcastUtil.bToAttentionFragment(context, 1);
                            BroadcastUtil.bToFriendFragment(context, 1);
                            // The reply's updateTime is stored last, under the request's userId.
                            // The next queryMyFriends(Context) call sends it back as updateTime.
                            BroadcastUtil.bToChat(null, null, null, null, -1, 9, context);

                            // 记录时间
                            PreferencesManager.setLong(context,
                                    "friend_update" + params.optString("userId"), response.optLong("updateTime"));
                        }
                    }
                });
    }


    public static synchronized void addMsgRed(final JSONObject params, final Context context, final Handler handler){
        if (!isNetworkConnected(handler, context)) {
            return;
        }
        // 提示加载
        MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("addMsgRed", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            // The new bottle id is posted as 1001 after loading was shown. It is
                            // an empty string when the reply has no bottleId.
                            MHandler.sendSuccessMsg(1001, response.optString("bottleId"), handler);

                        }
                    }
                });
    }



    /**
     * 根据好友昵称查询好友
     *
     * @param params    参数 JSON格式
     * @param context
     * @param handler
     *                (List<Friend> list = (List<Friend>) msg.obj<br>
     */
    public static synchronized void queryFriendsByNickName(final JSONObject params, final Context context, final Handler handler){
        if(!isNetworkConnected(handler, context)){
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is posted only after the network check passes. The result is a List of Friend
        // under 1000, or null when friendsList is absent.
        new MyJsonObjectRequest2("queryFriendsByNickName", params, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccessStatus(handler, response)) {
                    Gson gson = new Gson();
                    List<Friend> list = gson.fromJson(response.optString("friendsList"), new TypeToken<List<Friend>>(){}.getType());
                    MHandler.sendSuccessMsg(1000, list, handler);
                }
            }
        });
    }


    public static synchronized void setMsgState(final JSONObject params, final Context context, final Handler handler){
        if(!isNetworkConnected(handler, context)){
            return;
        }

        // No loading message. Success is 1000 with no payload, so the caller only learns that the
        // server accepted the state change.
        new MyJsonObjectRequest2("setMsgState", params, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(isSuccessStatus(handler, response)) {
                    MHandler.sendSuccessMsg(1000, handler);
                }
            }
        });
    }

    /**
     * 上报错误（空实现）
     *
     *
     * @param error
     * 			错误类型
     * @param exception
     * 			错误对象
     */
    public static synchronized void reportError(String error,
                                                Exception exception) {
    }

    /**
     *
     * 取消拉黑用户<br>
     *
     * 传入数据：blackUserId：拉黑用户id<br>
     *
     */
    public static synchronized void cancelBlackUser(final JSONObject params, final Context context, final Handler handler) {
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        new MyJsonObjectRequest2("cancelBlackUser", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccessStatus(handler, response)) {// 成功返回结果
                            // The handler gets no success message. The only visible effect is that
                            // the user is removed from the local refuse list by the id the caller
                            // sent.
                            RefuseUser.removeUserFromRefuseUserList(params.optString("blackUserId"));
                        }
                    }
                });
    }

    /**
     * 发送钱图
     *
     * @param params    参数 JSON格式
     * @param msgId
     * @param context
     * @param handler   消息回调<br>
     *                  (Map<String, Object>)msg.obj中得map key:CODE(请求的返回结果代码)
     */
    public static synchronized void sendMoneyPic(final JSONObject params, final String msgId, final Context context, final Handler handler) {
        if(!isNetworkConnected(handler, context)){
            return;
        }

        new MyJsonObjectRequest2("sendMoneyPic", params, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Code 8012 is handled before isSuccessStatus. That method would report it
                        // as a failure, since 8012 is not in the success list.
                        int code = getCode(response);

                        // The 8012 map holds the code and the caller's msgId. The success map
                        // holds picId, money and moneyPicNum but no code, so the receiver can tell
                        // them apart by which keys exist.
                        if(code == 8012) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(CODE, code);
                            map.put("msgId", msgId);

                            MHandler.sendSuccessMsg(1000, map, handler);
                        }else if(isSuccessStatus(handler, response)) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            JSONObject info = response.optJSONObject("moneyPicInfo");
                            // The picture id is read as text and the money as an int, 0 when
                            // missing.
                            map.put("picId", info.optString("picId"));
                            map.put("money", info.optInt("money"));
                            int moneyPicNum = response.optInt("moneyPicNum");
                            map.put("moneyPicNum", moneyPicNum);
                            MHandler.sendSuccessMsg(1000, map, handler);

                            // The remaining money picture count is saved after the handler is
                            // notified, under the same per-user key that queryUserProperty writes.
                            PreferencesManager.setInt(context, "limit_money_pic_num" + params.optString("myId"), moneyPicNum);
                        }
                    }
                });
    }



	/**
	 * Static methods share the class lock only while a request is built and sent. The response
	 * listeners are not synchronized.
	 */
	public static synchronized void addBlackUser(final JSONObject param, final Context context, final Handler handler) {
		if (!isNetworkConnected(handler, context)) {
			return;
		}

		// Success sends nothing to the handler. Only failures reach it, through isSuccessStatus.
		new MyJsonObjectRequest2("addBlackUser", param, handler, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccessStatus(handler, response)) {
					String blackUserId = param.optString("blackUserId");
					// The blocked user is recorded locally with flag 1, and then any follow of
					// that user by the current account is removed.
					RefuseUser.addUserToRefuseUserList(blackUserId, 1);
					// The Friend is built with attentionId "0" and the current user as owner, the
					// same shape queryBlackUserList and newReport use for local removal.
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
		// Uses the default image upload path. On success the handler receives what 0 with the URL.
		upload(typeId, path, context, "uploadsrv/img/upload.do", handler);
	}

	public static synchronized void upload(final int typeId, String path, final Context context, String url, final Handler handler) {
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		// Multipart fields for the upload client. The file itself is added last, after the
		// version, id, type, auth and MIME type.
		RequestParams params = new RequestParams();

		String myId = UserManager.getInstance().getCurrentUserId();
		File file = new File(path);
		// When nobody is logged in, a fixed ten-zero value is sent as myId. The same is done for
		// auth below.
		if (TextUtils.isEmpty(myId)) {
			// This fallback keeps the myId field present, so the multipart form always has the
			// same set of fields.
			myId = "0000000000";
		}
		// Checked before any field is added. A missing file reports toast_http_post_fail and sends
		// nothing.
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
		// The MIME type is derived from the path, so the form of the file name decides what type
		// the server is told.
		params.put("mimeType", TextManager.getMimeType(path));
		try {
			// put declares FileNotFoundException. If it is thrown, it is only printed and the
			// request still goes out without a file field.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Posted through BottleRestClient rather than the JSON request path, so the reply arrives
		// as raw bytes and is parsed here.
		BottleRestClient.postWithAttath(url, true, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bytes are decoded with the platform default charset before JSON parsing.
				String responseStr = new String(responseBody);

				// An empty body, text that is not JSON, and a success reply without a data object
				// all end in the same toast_http_post_fail message.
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
				// A failed status is reported by isSuccessStatus itself, so no second failure is
				// sent here.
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
				// Transport failures use the same message as a bad reply, so the caller cannot
				// tell them apart.
				MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
			}

		});
	}

	/**
	 * Callbacks for the listener form of upload. The handler passed alongside still receives every
	 * failure message.
	 */
	public static interface UploadListener {

		/**
		 * Receives the whole reply as JSON text, and only after the status check has passed.
		 */
		void onSuccess(String result);

		/**
		 * Receives bytes written so far and the total size as reported by the upload client.
		 */
		void onProgress(int progress, int totalSize);

		/**
		 * Called only when the transport fails. An empty body, malformed JSON or a bad status goes
		 * to the handler alone.
		 */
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
		// myId is sent as is, with no fallback, and neither vers nor auth is added. The server
		// sees fewer fields than from the handler form.
		params.put("myId", myId);
		params.put("type", typeId);
		params.put("mimeType", TextManager.getMimeType(path));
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
					// An empty body or bad JSON is reported to the handler with a null message,
					// and the listener is not told.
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
				// Each progress event goes to the listener after the base class has handled it.
				listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The listener hears first, then the handler, so UI that both update sees the
				// listener's change first.
				listener.onFail();
				MHandler.sendFailMsg(handler, null);
			}

		});
	}

	public static synchronized void loginSuccessInitData(Context context, User user) {
		// The broadcasts go out in a fixed order: conversation and user info first, then the
		// old-user flag, then the secret, house, bottle detail, login, main and discover screens.
		// Each carries its own action code.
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
		// Type 2 is sent to the getUserCost action.
		params.put("type", 2);
		// 检查网络
		if (!isNetworkConnected(handler, context)) {
			return;
		}
		// The handler is a plain main-looper Handler, so the loading and failure messages are
		// ignored. Only the stored attestation state matters.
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
					// Two lists come back: users this user blocked and users who blocked this
					// user. Each may be null when its field is missing.
					Gson gson = new Gson();

					// 我拉黑他人列表
					ArrayList<RefuseUser> myBlackUserList = gson.fromJson(response.optString("myBlackUserList"), new TypeToken<ArrayList<RefuseUser>>() {
					}.getType());

					// 他人拉黑我的列表
					ArrayList<RefuseUser> blackUserList = gson.fromJson(response.optString("blackUserList"), new TypeToken<ArrayList<RefuseUser>>() {
					}.getType());

					// 保存黑名单列表数据
					MyApplication app = MyApplication.getApp();
					// Both lists are cached on the application under fixed names before any follow
					// is removed, so the refuse-list checks in getMsg can use the new data.
					app.saveObject(myBlackUserList, "myBlackUserList");
					app.saveObject(blackUserList, "blackUserList");

					// 取消对黑名单用户的关注
					List<Friend> deletedFriends = new ArrayList<Friend>();
					if (myBlackUserList != null && !myBlackUserList.isEmpty()) {
						// 逐个处理黑名单列表

						for (final RefuseUser u : myBlackUserList) {
							// Each blocked user becomes a Friend owned by the current user with
							// attentionId "0". This is the shape delAttention(List, Context) needs
							// to delete it under both friend types.
							Friend f = new Friend();
							f.userId = u.getUserId();
							f.belongUserId = UserManager.getInstance().getCurrentUserId();
							f.attentionId = String.valueOf(0);
							deletedFriends.add(f);
						}

					}

					// Users who blocked this user are dropped from the follow list too. With 2
					// blocked users and 1 blocker, 3 friends are removed.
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
						// The local list overload is used, so the server is not asked to remove
						// the follows again.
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
			// Uses the application as context and its main looper, so this can be called without a
			// Context. queryUserInfo then runs with subType -1.
			MyApplication app = MyApplication.getApp();
			Handler handler = new Handler(app.getMainLooper());
			// Results go to a Handler with no handleMessage. What matters is that queryUserInfo
			// replaces the app's own user when the ids match.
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
			// Results go to a plain main-looper Handler. The work is done in the listener's saves,
			// notifications and broadcasts.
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
		// The message is typed 5000 and timestamped with server time. msgToConversation turns it
		// into the conversation row, which is saved with the caller's two flags.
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
		// Server time keeps conversation ordering consistent with messages stamped by the server.
		msg.createTime = TextManager.getServerTime();
		Conversation conversaion = Conversation.msgToConversation(msg);
		// Only the conversation is stored. No message row is saved for these local notices.
		DaoConversation.save(conversaion, isAddUnReadMsgCount, isInitAddUnReadMsgCount);

		// After saving, the conversation list is refreshed with code 1 and the main screen with
		// code 7.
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
				// A reply without a list ends here, and the push cursor does not move.
				JSONArray jsonArray = response.optJSONArray("list");
				if (jsonArray == null) {
					return;
				}
				// Read once per reply and used as the receiver of every system message built from
				// this batch.
				User currUser = UserManager.getInstance().getCurrentUser();
				// The cursor key uses the userId sent in the request, not the user who is current
				// when the response arrives, so a batch is credited to the account that asked for
				// it.
				String currentId = params.optString("userId");
				// The stored cursor is read when the reply arrives, and it is only compared with
				// this batch's maximum once all entries are handled.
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
						// Each entry carries a JSON string in "json". A bad string is only
						// printed, and the entry is still routed by subType with show and data
						// left null.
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
									// show supplies message text and times for the system
									// conversations. data supplies ids for the meeting broadcasts.
									showMsgJson = jsonObjectJson.optJSONObject("show");
									dataMsgJson = jsonObjectJson.optJSONObject("data");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					// subType decides whether the entry becomes a system message, refreshes cached
					// data, bumps a counter, sends a meeting broadcast or joins the chat batch.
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
							// The text comes from show.msg. Without a show object the message has
							// no text.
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
						// All subTypes in this group share one fixed conversation id, so they
						// appear as one system thread. The sender is a synthetic user with that id
						// and the system notice name.
						msg.conId = "99999910";
						User sender = new User();
						sender.setUserId(msg.conId);
						sender.setNickName(context.getString(R.string.conversation_sys_notify));
						sender.setHeadImg("drawable://2130837954");
						msg.msgSender = sender;
						msg.msgReceiver = currUser;

						// The message row is stored first, then the conversation row built from
						// it.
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

						// The conversation list is refreshed in both branches.
						BroadcastUtil.bToConversation(newCon, context, 1);

						// Some notices also refresh cached state. 1007, 1013 and 1014 reload the
						// user's info (only while logged in) and the blacklist, 1006 reloads the
						// user's own info, 1000 reloads the blacklist and 1029 reloads the call
						// attestation state.
						if (subType == 1007 || subType == 1013 || subType == 1014) {
							if (currUser != null) {
								MyJSONObject param = new MyJSONObject();
								param.put("id", currentId);
								// subType is passed on so the main fragment broadcast inside
								// queryUserInfo can tell which notice caused the refresh.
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
						// Each subType maps to its own fixed conversation id, display name, avatar
						// and message type. Gift notices use type 5007, the others 5000.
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

						// The message is built only to derive a conversation, and it is not stored
						// in the message table.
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
							// Unlike the notice group, only the conversation is saved, with the
							// single-flag form that the notice group uses for a conversation that
							// is not open.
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
							// The main screen and the my-bottles list are told to show the new
							// flag.
							BroadcastUtil.bToMain(context, 6);
							BroadcastUtil.bToMyBottles(context, 1);
						}

						break;
					case 1021:
						if (currUser != null) {
							// Unlike 1020, each 1021 push adds one to the stored counter.
							int currNum = PreferencesManager.getInt(context, "NOTIFY_SECRET_NUMBER" + currentId);
							currNum = currNum + 1;
							// A stored count of 2 becomes 3 after one 1021 push, and the main,
							// secret and my-secret screens are told to refresh.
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
								// Both calls use the same fixed conversation id and differ only in
								// the unread flags passed to the save.
								createConversation("99999915", showMsgJson.optString("msg"), context);
							} else {
								createConversation("99999915", showMsgJson.optString("msg"), false, false, context);
							}

						}
						break;
					case 1026:
						// Friend changes trigger the incremental friend fetch, which sends the
						// stored friend_update time.
						queryMyFriends(context);
						break;
					case 1027:
					{
						// The meeting result is sent as a local broadcast with targetId taken from
						// data.id. 1030 does the same with its own action.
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
						// The broadcast is sent even when data is missing, so receivers must allow
						// for no targetId extra.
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
						// The whole entry is parsed, not just its json payload, so PushInfo sees
						// every top-level field.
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
				// With a stored 40 and a batch maximum of 55, the cursor becomes 55. A batch
				// maximum of 30 leaves it at 40.
				PreferencesManager.setLong(context, "maxPushId" + currentId, currServerMaxId);
			}
		});
	}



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
			// The result goes to a main-looper Handler with no handleMessage, so only the saved
			// states and broadcasts take effect.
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
								// The user is read again when the reply arrives, so a logout in
								// between ends the handling without saving anything.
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
									// allList collects every state change for the database.
									// currChatList holds only those shown right now, which are
									// also pushed to the chat screens.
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
											// A fresh Msg is parsed from the same entry for every
											// cid, so the copies differ only by msgId. The third
											// argument 2 is passed to Msg.parse as is.
											msg = Msg.parse(jsonObject, mySelf,2);
											msg.msgId = cid;
											allList.add(msg);
											if (myApp.isReceiver(msg.conId)
													|| myApp.isActivate(GameFGIStartActivity.class)) {
												currChatList.add(msg);
											}
											// The cursor follows the parsed _id rather than msgId,
											// so all copies from one entry give the same value.
											if (msg._id > currServerMaxId) {
												currServerMaxId = msg._id;
											}
										}
									}
									// The chat and FGI screens get the visible changes with code 3
									// before the database is updated.
									if (!currChatList.isEmpty()) {
										BroadcastUtil.bToChat(currChatList, 3,
												context);
										BroadcastUtil.bToFGIStartChat(
												currChatList, 3, context);
									}
									// Every parsed state goes to the database, whether or not a
									// screen was told.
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
			// Hands over the caller's handler, which gets 1000 on every successful reply.
			getMsg(param, context,handler);
		}
	}

	/**
	 * 获取消息
	 */
	public static synchronized void getMsg(final Context context) {
		// Convenience form whose results go to a main-looper Handler with no handleMessage.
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
								// The handler has already heard success, so an empty list returns
								// without touching the cursor.
								JSONArray array = response
										.optJSONArray("list");
								if (array == null || array.length() == 0)
									return;
								// The current user is read again here, so a reply that arrives
								// after logout stops before touching storage.
								User mySelf = UserManager
										.getInstance().getCurrentUser();
								if (mySelf == null)
									return;
								String mySelfId = mySelf.getUserId();
								if (TextUtils.isEmpty(mySelfId))
									return;
								// Compared only at the end, so messages in this batch never see a
								// partly advanced cursor.
								long currLocMaxId = PreferencesManager
										.getLong(context, "maxMsgId"
												+ mySelfId);
								long currServerMaxId = 0;
								MyApplication myApp = MyApplication
										.getApp();
								JSONObject obj;
								long serverMsgId;
								Msg msg = null;
								// msgs collects messages to store in one batch after the loop.
								// norCons collects their conversations for one list broadcast.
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
									// Messages whose conversation id is on the local refuse list
									// are dropped, though their ids have already moved the cursor.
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
											// The picture is fetched in this listener, so the rest
											// of the batch waits for the download, decryption and
											// blur.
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
											// The encrypted copy is deleted once decryption has
											// been tried, whether or not it produced a file.
											File picFile = MediaManager.decryptionFile(encryptionFile);
											FileManager.deleteFile(encryptionFile);
											if(picFile==null||!picFile.exists())continue;
											Bitmap  bitmap = MediaManager.blur(context, picFile.getAbsolutePath());
											if(bitmap==null)continue;
											// The blurred image is saved, then moved to a file in
											// the image folder named by the URL's MD5.
											File saveFile = MediaManager.saveImgAndRecycle2(bitmap,fileName);
											FileManager.fileMove(saveFile, new File(MediaManager.getDirPathImg(), fileName));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// A message without a conversation form is dropped here, after
									// any picture work has already run.
									newCon = Conversation
											.msgToConversation(msg);
									if (newCon == null)
										continue;

									// Types 5006, 5009 and 5011 get extra handling. Every other
									// type goes straight to the unread and save steps.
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
											// The second argument false gives a separate
											// conversation object, so changing its conType leaves
											// newCon alone.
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
										// state 1 is set on the conversation. An open conversation
										// also refreshes both chat screens with code 1.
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
										// The message with its new game state is stored at once.
										// The message is still added to the batch below, so it is
										// saved again with the others.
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
									// All kept messages are stored in one call, after every
									// conversation row in the batch has been saved.
									DaoMsg.save(msgs);
									// Only the last saved message in the batch decides the
									// notification text, so one notification covers the whole
									// batch.
									Msg showMsg = msgs.get(msgs.size() - 1);
									Msg.MsgContent mContent = showMsg.msgContent;
									if (!UIManager.isMyApp()) {
										int id = 0;
										// The notification text is the sender's nickname followed
										// by a phrase per type. Type 5003 and any unlisted type
										// use the plain message phrase.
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
										// The nickname comes from the last kept message, so a
										// batch from several senders names only the last one.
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
									// Conversations are broadcast as one list with code 1, then
									// the main screen with code 7.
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
					// The IM service is looked up when run() executes, not when the receipt is
					// queued, so a service started in between is still used.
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
								// The handler receives the possibly null list and the isMore flag,
								// which is 0 when absent.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("isMore", response.optInt("isMore"));
								map.put("list", list);
								// The handler is notified before the database is cleared or
								// written.
								MHandler.sendSuccessMsg(1000, map, handler);
								if (list != null && list.size() >= 60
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
		// The current user id and the whole array go in one request, so several users can be
		// blocked at once.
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
		// Success is 1000 with no payload, and nothing changes locally, unlike addBlackUser, which
		// updates the refuse list and follows.
		if (isNetworkConnected(handler, context)) {
			new MyJsonObjectRequest2("addBottleBlackUser", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								// The handler gets only the what code, so a screen that wants the
								// local lists updated has to refresh them itself.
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
			// The server action is named sendGiftUserTop. No loading message is shown.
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
								// The list is posted before the user check, so it still reaches
								// the handler when nobody is logged in, and only the time is
								// skipped then.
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
							// Success is 1000 with no payload. The local skin records are not
							// touched here.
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
			// There is no loading, and nothing is posted to the handler on success. Only the
			// stored time difference changes.
			new MyJsonObjectRequest2("queryServerTime", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccessStatus(handler, response)) {
								// serverTime reads 0 when missing, which would store the negative
								// of the client clock.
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
								// The whole reply becomes the model, so every top-level field is
								// available to the receiver.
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
			// No loading message is posted for the version check.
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
						// bottleNum is the only value here stored as a string, so a missing field
						// stores an empty string rather than 0.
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
						
						// sendGiftMoney is global, with no 0 or 1 prefix.
						PreferencesManager.setInt(context, "sendGiftMoney", json.optInt("sendGiftMoney"));
						
						//Time Free
						PreferencesManager.setInt(context, "encounterFreeTime", json.optInt("encounterFreeTime"));
						// encounterPrice and phoneOff are stored as plain ints, 0 when absent,
						// right after encounterFreeTime.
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
						// Photos and gifts come through Gson TypeTokens and may be null when their
						// arrays are missing, unlike secretList, which is always a list.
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
			// Switching skins shows no loading message.
			new MyJsonObjectRequest2("useSkin", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						// Success is 1000 with no payload. The cached skin list is not updated
						// here.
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
			// Buying shows no loading message either, and the cached list under
			// FILE_NAME_MY_SKIN_LIST is not refreshed by this call.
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
		if (isNetworkConnected(handler, context)) {
			// No loading. The result is both cached and posted.
			new MyJsonObjectRequest2("queryMySkin", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						ArrayList<Skin> list = new Gson().fromJson(response.optString("skinList"), new TypeToken<ArrayList<Skin>>(){}.getType());
						// The list is cached per user before it is posted, so a reader of the
						// cache sees the same data as the handler. A null list is cached as well.
						MyApplication.getApp().saveObject(list, Skin.FILE_NAME_MY_SKIN_LIST + UserManager.getInstance().getCurrentUserId());
						MHandler.sendSuccessMsg(1000, list, handler);
					}
				}
			});
		}
	}
	
	/**
	 * 查询皮肤列表
	 * */
	public static synchronized void querySkinList(JSONObject param, final Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			// Loading is posted after the network check and before the request, so every page
			// shows it.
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
						// Counts are formatted into localized strings here, so the handler
						// receives text rather than numbers. The total uses its own format string,
						// and the other two share one.
						Resources rs = context.getResources();
						JSONObject totalRecord = response.optJSONObject("totalRecord");
						if(totalRecord != null) {
							// Each record key is present in the map only when that record came
							// back. The format arguments are in the order win, draw, lose.
							map.put("totalRecord", String.format(rs.getString(R.string.game_all_result_win_draw_fail), totalRecord.optInt("winNum"), totalRecord.optInt("drawNum"), totalRecord.optInt("loseNum")));
						}
						// Each record is read separately, so the map holds from zero to three
						// entries.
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
			// The server action is queryGameResultList.
			new MyJsonObjectRequest2("queryGameResultList", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole response is mapped onto the model. gameResultList is read from
						// it below.
						QueryGameMsgBModel baseModel = gson.fromJson(response.toString(), QueryGameMsgBModel.class);
						MHandler.sendSuccessMsg(1000, baseModel, handler);
						
						// bottleType comes from the request and picks both the update-time key and
						// the table slice that may be cleared.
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
			// Loading is shown before the delete request.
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
			// Loading is shown, and both outcomes reply with the same code.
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
			// Loading is always shown for the first request and for every later page.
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
								list.add(BottleInfo.parse(jsonArray.optJSONObject(i), BottleInfo.PARSE_BARNCH_MY_BOTTLE));
							}
						}
						Map<String, Object> resultMap = new HashMap<String, Object>();
						// isMore and the parsed list travel together, and the list is never null
						// here.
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
			// No loading message is shown for this list, unlike queryMyBottle.
			new MyJsonObjectRequest2("queryMyBottleList", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// Bottles are mapped directly by Gson, not through BottleInfo.parse as in
						// queryMyBottle.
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
			// No loading message is shown for this query.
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
						// Posted under 1006, a code that several other methods here also use for
						// different payloads.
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
		// Passes a null model, so "model" in the result map is null for every shorter form.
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
			// The server action is queryShanbei.
			new MyJsonObjectRequest2("queryShanbei", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The balance is read as an int, 0 when missing.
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
		// The caller chooses the code, and position stays -1.
		deleteAllMsg(param, context, callBackCode, -1, handler);
		
	}
	
	public static synchronized void delMsg(JSONObject param, final Context context, int callBackCode, int position, final Handler handler) {
		// The full form passes the caller's position straight through for the receiver to find its
		// row.
		deleteAllMsg(param, context, callBackCode, position, handler);
		
	}
	
	/**
	 * This sends one "delMsg" request with the caller's param. msgId and position are returned in
	 * the map so the receiver can find the row.
	 */
	private static synchronized void deleteAllMsg(JSONObject param, final Context context, final int callBackCode, final int position, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			// Loading is shown before the request.
			new MyJsonObjectRequest2("delMsg", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Map<String, Object> map = new HashMap<String, Object>();
						// msgId is echoed from the request, so the caller must put it in param for
						// the map to carry it. Otherwise the map holds an empty string.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("queryRedBottleMsg", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						List<RedBottleNotify> list = gson.fromJson(response.optString("msgList"), 
								new TypeToken<List<RedBottleNotify>>(){}.getType());
						Map<String, Object> map = new HashMap<String, Object>();
						// The list may be null when msgList is absent.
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
			// The server action is queryVistorInfo. The method only creates a conversation and
			// posts nothing to the handler on success.
			new MyJsonObjectRequest2("queryVistorInfo", param, handler, new Response.Listener<JSONObject> () {

				@Override
				public void onResponse(JSONObject response) {
					if(isSuccessStatus(handler, response)) {
						JSONObject vistorInfoJson = response.optJSONObject("vistorInfo");
						if(vistorInfoJson != null) {
							// The count reads 0 when missing, and so creates no conversation.
							int vistorNum = vistorInfoJson.optInt("vistorNum");
							String lastNickName = vistorInfoJson.optString("lastNickName");
							// A visitor count of 0, or a missing vistorInfo object, creates no
							// conversation.
							if(vistorNum != 0) {
								// The text is the last visitor's nickname followed by a fixed
								// phrase. It is saved into one fixed conversation with the unread
								// marker that the default createConversation adds.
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
						// The server code sits next to the receiver list, so a receiver can branch
						// on it.
						resultMap.put("code", response.optInt("code"));
						JSONArray jsonArrayUserList = response.optJSONArray("userList");
						// "userList" is left out of the map when the response has no array, so the
						// receiver must allow for the missing key.
						if(jsonArrayUserList != null) {
							ArrayList<RedEnvelopeReceiver> userList = new ArrayList<RedEnvelopeReceiver>();
							for(int i=0, len=jsonArrayUserList.length();i<len;i++){
								// Each entry is added as RedEnvelopeReceiver.parse returns it, so
								// the list has one item per array element.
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



    /**
     * 更新游戏状态
     */
    public static synchronized void updateGameState(final JSONObject param, final int position, final Context context, final Handler handler) {
        // When offline, the method returns before any loading is shown, so nothing is left waiting
        // to be dismissed.
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        new MyJsonObjectRequest2("updateGameState", param, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!DataService.isSuccessStatus(handler, response)) {
                            return;
                        }
                        // The state is echoed from the request, not the response. A missing
                        // "state" reports 0.
                        int state = param.optInt("state");
                        // The map carries only the position and the echoed state.
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        // position is passed through untouched, so the caller can find the row to
                        // refresh.
                        resultMap.put("position", position);
                        resultMap.put("state", state);
                        MHandler.sendSuccessMsg(1001, resultMap, handler);
                    }
                });
    }

    /**
     * 更新用户信息
     */
    public static synchronized void updateUserInfo(final JSONObject param, final String filePath, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // Loading is signalled once before the optional upload, so it covers both the upload and
        // the profile update.
        MHandler.sendLoading(handler);
        // Without a new image, the profile update goes out at once through the private form.
        if (TextUtils.isEmpty(filePath)) {
            DataService.updateUserInfo(param, context, handler);
        } else {
            // The upload callback runs on the main looper. what 0 means the upload finished, with
            // the image path or URL as a String in msg.obj.
            upload(UPLOAD_TYPE_PORARIT, filePath, context, new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // The upload result is the head image reference, which is put into param
                        // before the profile update goes out.
                        case 0:
                            try {
                                // If putting headImg fails, the update still goes out without the
                                // new image.
                                param.put("headImg", (String) msg.obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DataService.updateUserInfo(param, context, handler);
                            break;
                        case 4000:
                            // Upload code 4000 becomes a toast_http_post_fail failure on the
                            // caller's handler.
                            MHandler.sendFailMsg(handler, R.string.toast_http_post_fail);
                            break;
                        // Any other upload result is ignored, and the caller's handler receives
                        // nothing for it.
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * No network check or loading here. Both public paths above do that before calling in.
     */
    private static synchronized void updateUserInfo(JSONObject param, final Context context, final Handler handler) {
        new MyJsonObjectRequest2("updateUserInfo", param, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!DataService.isSuccessStatus(handler, response)) {
                            return;
                        }
                        // A missing userInfo object is passed to User.parse as null.
                        User userInfo = User.parse(response.optJSONObject("userInfo"));
                        // The parsed user is only posted as 1001. Neither UserManager nor the
                        // app's stored user is replaced here.
                        MHandler.sendSuccessMsg(1001, userInfo, handler);
                    }
                });
    }

    /**
     * 开启红包
     */
    public static synchronized void openRedBottle(JSONObject param,
            final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown when opening a red bottle.
        new MyJsonObjectRequest2("openRedBottle", param, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!DataService.isSuccessStatus(handler, response)) {
                            return;
                        }
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        // The result under 1002 holds the server code and the parsed bottle.
                        resultMap.put("code", response.optInt("code"));
                        // The second argument 3 is passed to BottleInfo.parse as is. A missing
                        // bottleInfo gives parse a null.
                        resultMap.put("bottleInfo", BottleInfo.parse(response.optJSONObject("bottleInfo"), BottleInfo.PARSE_BARNCH_OPEN_BOTTLE));
                        MHandler.sendSuccessMsg(1002, resultMap, handler);
                    }
                });
    }

    /**
     * 删除说说
     */
    public static synchronized void delSecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the delete.
        new MyJsonObjectRequest2("delSecret", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                // The deleted id is taken from the request, since the response is not read for it.
                // The caller uses it to remove the item.
                MHandler.sendSuccessMsg(1015, param.optString("secretId"), handler);
            }
        });
    }

    /**
     * 点赞/取消赞说说
     */
    public static synchronized void supportSecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // The server action is named love. No loading message is shown.
        new MyJsonObjectRequest2("love", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                // Only the response code goes back. The caller works out the new like state from
                // it.
                MHandler.sendSuccessMsg(1014, response.optInt("code"), handler);
            }
        });
    }

    /**
     * 对说说进行评论
     */
    public static synchronized void commentSecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // The server action is addNewReview, and loading is shown first.
        new MyJsonObjectRequest2("addNewReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {

                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
                // The whole response is mapped, so ReviewInfoModel picks its fields from the top
                // level.
                ReviewInfoModel model = gson.fromJson(response.toString(), ReviewInfoModel.class);
                Map<String, Object> map = new HashMap<String, Object>();
                // code and msg are copied next to the model, even though the model was also parsed
                // from the whole reply.
                map.put("code", response.optInt("code"));
                // msg is read with optInt, so a text message reads as 0 unless it is numeric.
                map.put("msg", response.optInt("msg"));
                map.put("comment", model);
                MHandler.sendSuccessMsg(1006, map, handler);
            }
        });
    }

    /**
     * 赞说说评论
     */
    public static synchronized void supportSecretComment(final JSONObject param, final SecretReviewModel model, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message here, unlike loveBottleReview.
        new MyJsonObjectRequest2("loveReview", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Map<String, Object> map = new HashMap<String, Object>();
                // Like loveBottleReview, the comment is returned under 1008 together with the
                // code.
                map.put("code", response.optInt("code"));
                map.put("comment", model);
                // The model passed in comes back unchanged, so the caller updates that same
                // object.
                MHandler.sendSuccessMsg(1008, map, handler);
            }
        });

    }

    /**
     * 删除评论
     */
    public static synchronized void delSecretComment(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown for this delete.
        new MyJsonObjectRequest2("delReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                // Echoes the request's reId so the caller can drop that comment locally.
                MHandler.sendSuccessMsg(1004, param.optString("reId"), handler);
            }
        });
    }

    /**
     * 查询我的说说
     */
    public static synchronized void queryMySecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown.
        new MyJsonObjectRequest2("queryMySecret", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                // The list is always built, even when empty, so the receiver never gets null.
                JSONArray jsonArray = response.optJSONArray("secretList");
                ArrayList<Secret> list = new ArrayList<>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Each entry is parsed against the requester's userId from the request,
                        // not an id in the response.
                        list.add(Secret.prase(jsonArray.optJSONObject(i), param.optString("userId")));
                    }
                }

                Map<String, Object> map = new HashMap<String, Object>();
                // isMore is 0 when the reply lacks it.
                map.put("list", list);
                map.put("isMore", response.optInt("isMore"));
                MHandler.sendSuccessMsg(1001, map, handler);

                // Caching happens only after the list has been sent to the handler. optString
                // gives "" for a missing key, so a request lacking both targetUserId and myId also
                // counts as "my" query and is cached.
                String myId = param.optString("myId");
                if (TextUtils.equals(param.optString("targetUserId"), myId)) {
                    // The update time is stored per myId. A response without updateTime stores 0.
                    PreferencesManager.setLong(context, "query_my_secret_updatetime" + myId, response.optLong("updateTime"));
                    // Saved under the request's type, so lists of different types are kept apart.
                    DaoSecret.saveMySecret(list, param.optInt("type"));
                }
            }
        });
    }

    /**
     * 查询说说
     */
    public static synchronized void querySecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown. The listener also stamps each secret with the request's
        // secretType.
        new MyJsonObjectRequest2("querySecret", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                JSONArray jsonArray = response.optJSONArray("secretList");
                ArrayList<Secret> list = new ArrayList<>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        Secret s = Secret.prase(jsonArray.optJSONObject(i), param.optString("userId"));
                        // The category comes from the request's secretType and overrides whatever
                        // the parsed entry had.
                        s.type = param.optInt("secretType");
                        list.add(s);
                    }
                }

                // The map carries the server code, the list and the request's type.
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("code", response.optInt("code"));
                map.put("list", list);
                // type is echoed from the request, so the receiver can tell which list this page
                // belongs to.
                map.put("type", param.optInt("type"));
                MHandler.sendSuccessMsg(1001, map, handler);
            }
        });
    }

    /**
     * 查询新说说
     */
    public static synchronized void queryNewSecretById(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // The server action is queryNewFriendsSecretById.
        new MyJsonObjectRequest2("queryNewFriendsSecretById", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
                // A missing secretInfo yields an empty string, which Gson turns into null. 1010
                // can then carry null.
                Secret mSecret = gson.fromJson(response.optString("secretInfo"), Secret.class);
                MHandler.sendSuccessMsg(1010, mSecret, handler);
            }
        });
    }

    /**
     * 查询推荐说说
     */
    public static synchronized void queryRecommendSecret(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown. Each parsed item is forced to type 2.
        new MyJsonObjectRequest2("queryRecommendSecret", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                JSONArray jsonArray = response.optJSONArray("secretList");
                ArrayList<Secret> list = new ArrayList<>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        Secret s = Secret.prase(jsonArray.optJSONObject(i), param.optString("userId"));
                        // Recommended secrets are always tagged with type 2, whatever the response
                        // says.
                        s.type = 2;
                        list.add(s);
                    }
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("code", response.optInt("code"));
                map.put("list", list);
                map.put("type", param.optInt("type"));
                MHandler.sendSuccessMsg(1001, map, handler);
            }
        });
    }

    /**
     * 通过Id查询说说
     */
    public static synchronized void querySecretById(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown.
        new MyJsonObjectRequest2("querySecretById", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("secretList");
                ArrayList<Secret> list = new ArrayList<>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        list.add(Secret.prase(jsonArray.optJSONObject(i), param.optString("userId")));
                    }
                }
                // Returns 1004 with the list alone, with no isMore or type, unlike the paged
                // secret queries.
                MHandler.sendSuccessMsg(1004, list, handler);
            }
        });
    }

    /**
     * 通过Id查询推荐说说
     */
    public static synchronized void queryRecommendSecretById(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // The same handling as querySecretById against the recommended list. Items keep whatever
        // type parse gave them.
        new MyJsonObjectRequest2("queryRecommendSecretById", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("secretList");
                ArrayList<Secret> list = new ArrayList<>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        list.add(Secret.prase(jsonArray.optJSONObject(i), param.optString("userId")));
                    }
                }
                MHandler.sendSuccessMsg(1004, list, handler);
            }
        });
    }

    /**
     * 查询说说详情
     */
    public static synchronized void querySecretInfo(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }
        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("querySecretInfo", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                int statusCode = response.optInt("code");
                // Codes 100061 and 8001 skip isSuccessStatus and reach the handler under 1012 as
                // an Integer, not a model. Receivers must check the type of msg.obj.
                if (statusCode != 100061 && statusCode != 8001) {
                    if (!DataService.isSuccessStatus(handler, response)) {
                        return;
                    }
                    // Only code 0 delivers the model. Any other code that passes isSuccessStatus
                    // sends no 1012 at all. A missing code reads as 0.
                    if (statusCode == 0) {
                        Gson gson = new Gson();
                        // The model is parsed from the whole reply, and secretInfo is read from
                        // it.
                        QuerySecertInfo model = gson.fromJson(response.toString(), QuerySecertInfo.class);
                        String userId = UserManager.getInstance(context).getCurrentUserId();
                        // An empty current user id is replaced by a fixed id, so the owner stored
                        // through justUpdate is never empty.
                        if (TextUtils.isEmpty(userId)) {
                            userId = "0000000000";
                        }
                        // Owner and server state must be set before justUpdate, so the local row
                        // is written with them.
                        model.getSecretInfo().setBeLongUserId(userId);
                        model.getSecretInfo().setServerState(1);
                        // The local row is updated before the handler is told.
                        DaoSecret.justUpdate(model.getSecretInfo());
                        MHandler.sendSuccessMsg(1012, model, handler);
                    }
                } else {
                    MHandler.sendSuccessMsg(1012, statusCode, handler);
                }
            }
        });
    }

    /**
     * 查询说说评论详情
     */
    public static synchronized void querySecretReviewInfo(final JSONObject param, int callBackSuccess, final Context context,
            final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("querySecretReviewInfo", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                int statusCode = response.optInt("code");
                // 100061 bypasses the status check and goes to callBackSuccess as an Integer. On
                // success the same what carries a QuerySecretReviewInfo, so receivers must tell
                // them apart by type.
                if (statusCode == 100061) {
                    MHandler.sendSuccessMsg(callBackSuccess, statusCode, handler);
                } else {
                    if (!DataService.isSuccessStatus(handler, response)) {
                        return;
                    }

                    Gson gson = new Gson();
                    QuerySecretReviewInfo model = gson.fromJson(response.toString(), QuerySecretReviewInfo.class);
                    MHandler.sendSuccessMsg(callBackSuccess, model, handler);
                }
            }
        });
    }

    /**
     * 创建说说
     */
    public static synchronized void createSecret(final JSONObject param, final Secret localSecret, final Context context, final Handler handler) {
        // Offline, the unsent local secret goes back under 4000 instead of the method returning
        // silently. The caller can then keep or retry the draft.
        if (DataService.isNetworkConnected(handler, context) == false) {
            MHandler.sendSuccessMsg(4000, localSecret, handler);
            return;
        }

        // There is no loading message, so the offline path and the reply both answer without a
        // spinner.
        new MyJsonObjectRequest2("addSecretInfo", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                // Runs before the status check, so a failed response also overwrites the stored
                // secret count. A response without secretNum stores 0.
                PreferencesManager.setInt(context, "limit_secret_num" + param.optString("myId"), response.optInt("secretNum"));
                if (!DataService.isSuccessStatus(handler, response)) {
                    // A rejected create reports the same 4000 with the local secret as the offline
                    // path, so the caller handles both cases alike.
                    MHandler.sendSuccessMsg(4000, localSecret, handler);
                    return;
                }

                // The server copy is read from "scretInfo". type and userInfo are then taken from
                // the local secret, so the result keeps the caller's category and author data.
                Secret s = Secret.prase(response.optJSONObject("scretInfo"), param.optString("userId"));
                s.type = localSecret.type;
                s.userInfo = localSecret.userInfo;
                MHandler.sendSuccessMsg(1000, s, handler);
            }
        });
    }

    /**
     * 查询更多漂流瓶评论
     */
    public static synchronized void queryMoreBottleComments(JSONObject param, final Context context, final Handler handler) {

        if (!DataService.isNetworkConnected(handler, context))
            return;
        // No loading message is shown.
        new MyJsonObjectRequest2("queryReview", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                // Code 1000 sends 1011 but does not return. The status check below still runs for
                // the same response, and 1010 follows too if that check passes.
                if (1000 == code) {
                    MHandler.sendSuccessMsg(1011, code, handler);
                }
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                Gson gson = new Gson();
                // The whole reply is mapped to CommentMainModel2.
                CommentMainModel2 model = gson.fromJson(response.toString(), CommentMainModel2.class);
                MHandler.sendSuccessMsg(1010, model, handler);
            }
        });
    }

    /**
     * 查询说说评论
     */
    public static synchronized void querySecretReview(JSONObject param, final Context context, final int callBackSuccess, final Handler handler) {

        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown.
        new MyJsonObjectRequest2("querySecretReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
                QuerySecertReviewList model = gson.fromJson(response.toString(), QuerySecertReviewList.class);
                // The callback code comes from the caller, so several review lists can share one
                // handler.
                MHandler.sendSuccessMsg(callBackSuccess, model, handler);
            }
        });
    }

    /**
     * 查询我的访客列表
     */
    public static synchronized void queryMyVistorList(Context context) {
        // Does nothing when no user is logged in.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            MyJSONObject param = new MyJSONObject();
            param.put("userId", mySelf.getUserId());
            // This handler has no handleMessage, so results posted to it are dropped. Only the
            // request's own side effects matter.
            queryMyVistorList(param, context, new Handler(context.getMainLooper()));
        }
    }

    /**
     * 点赞/取消赞漂流瓶评论
     */
    public static synchronized void loveBottleReview(final JSONObject param, final Comment model, final Context context, final Handler handler){
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("loveBottleReview", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", response.optInt("code"));
                // The given comment is returned as is, next to the server code, for the caller to
                // update.
                map.put("comment", model);
                MHandler.sendSuccessMsg(1008, map, handler);
            }
        });
    }

    /**
     * 添加漂流瓶评论
     */
    public static synchronized void addBottleReview(final JSONObject param, final Context context,
                                                    final Handler handler) {

        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("addBottleReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
                // The whole reply is mapped to ReviewInfoModel and sent alone, without the code
                // and msg that commentSecret adds.
                ReviewInfoModel model = gson.fromJson(response.toString(), ReviewInfoModel.class);
                MHandler.sendSuccessMsg(1006, model, handler);
            }
        });
    }

    /**
     * 一级评论
     */
    public static synchronized void addReview(final JSONObject param, final Context context, final Handler handler) {
        if (DataService.isNetworkConnected(handler, context) == false)
            return;
        // No loading message is shown. Success builds the comment locally.
        new MyJsonObjectRequest2("addReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response))
                    return;
                // The model wraps the locally built comment, so receivers read it through
                // getReviewInfo just as for server-built replies.
                ReviewInfoModel model = new ReviewInfoModel();
                Comment reviewInfo = new Comment();

                // The new comment is built locally from the current user, not read from the
                // response. Without a user, an empty Comment is still sent under 1006.
                User mySelf = UserManager.getInstance().getCurrentUser();
                if (mySelf != null) {
                    reviewInfo.setHeadImg(mySelf.getHeadImg());
                    reviewInfo.setNickName(mySelf.getNickName());
                    reviewInfo.setParentId(mySelf.getUserId());
                    reviewInfo.setReContent(param.optString("reContent"));
                    // reId is fixed at "0" because the response is not read for the real id.
                    reviewInfo.setReId("0");
                    reviewInfo.setState(0);
                    // The creation time comes from TextManager.getServerTime, not from the device clock.
                    reviewInfo.setCreateTime(TextManager.getServerTime(context));
                    reviewInfo.setUserId(mySelf.getUserId());
                }
                model.setReviewInfo(reviewInfo);
                MHandler.sendSuccessMsg(1006, model, handler);
            }
        });
    }

    /**
     * 删除评论(漂流瓶)
     */
    public static synchronized void delBottleReview(final JSONObject param, final Context context, final Handler handler) {

        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("delBottleReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                // Same as above: the reId sent is the one reported back on success.
                MHandler.sendSuccessMsg(1004, param.optString("reId"), handler);
            }
        });
    }

    /**
     * 处理漂流瓶
     */
    public static synchronized void dealBottle(final JSONObject param, final Context context, final Handler handler) {

        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        // No loading message is shown.
        new MyJsonObjectRequest2("dealBottle", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response))
                    return;
                // Success carries no data, only the what code.
                MHandler.sendSuccessMsg(1001, null, handler);
            }
        });
    }

    /**
     * 赞漂流瓶
     */
    public static synchronized void loveBottle(final JSONObject param, final Context context, final Handler handler) {

        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);
        // Loading is shown before the request.
        new MyJsonObjectRequest2("loveBottle", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                MHandler.sendSuccessMsg(1002, null, handler);
            }
        });
    }

    /**
     * 关注用户
     */
    public static synchronized void addAttention(final JSONObject param,final Context context,final Handler handler){
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }

        MHandler.sendLoading(handler);

        // Loading is shown before the request.
        new MyJsonObjectRequest2("addAttention", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                // isFriend is passed as returned. addAttention(Friend, int, Context) treats 1 as
                // mutual and 0 as one-way.
                map.put("isFriend",response.optInt("isFriend"));
                // A missing attentionInfo yields "", so "friend" can be null while the status
                // check passed.
                map.put("friend",new Gson().fromJson(response.optString("attentionInfo"), new TypeToken<Friend>() {}.getType()));
                // The raw code sits next to the parsed friend.
                map.put("code",response.optInt("code"));
                MHandler.sendSuccessMsg(1000,map,handler);
            }
        });
    }

    /**
     * Shorthand that runs the query without the loading signal.
     */
    public static synchronized void queryAccount(JSONObject param, final Context context, final Handler handler){
        queryAccount(param,false,context,handler);
    }


    /**
     * 查询用户账目信息
     */
    public static synchronized void queryAccount(final JSONObject param, boolean isLoading ,final Context context,final Handler handler){
        if (DataService.isNetworkConnected(handler, context) == false) {
            return;
        }
        // Loading is optional here so background refreshes can run without it.
        if(isLoading){
            MHandler.sendLoading(handler);
        }

        // The server action is queryAccount.
        new MyJsonObjectRequest2("queryAccount", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                Gson gson = new Gson();
                // The full response is mapped, so account fields are read from the top level.
                UserAccountInfo baseModel = gson.fromJson(response.toString(), UserAccountInfo.class);
                MHandler.sendSuccessMsg(1003,baseModel,handler);
            }
        });
    }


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
            // The request object is stored in a local that nothing reads. Building it is the whole
            // call.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryNewSpaceInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        Gson gson = new Gson();
                        // A TypeToken is used even though the target is a plain class, and Gson
                        // produces the same model.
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
            // No loading message is shown.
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
            // Same action as queryData.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("queryData", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // dataValue is read as an int here, 0 when missing or not numeric. Both
                        // queryData forms send 1004.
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
                        // type and qType are strings joined with no separator, so type "12" with
                        // an empty qType writes the same key as "1" with "2".
                        PreferencesManager.setLong(context,
                                "top_update" + type + qType,
                                response.optLong("updateTime"));
                        Gson gson = new Gson();
                        // The whole reply is mapped to TopModel.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("delPic", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // position is posted as an Integer.
                        MHandler.sendSuccessMsg(1000, position, handler);
                    }
                }
            });
        }
    }

    public static synchronized void queryNetNum(final JSONObject param, final Context context,
                                                final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            // No loading message is shown.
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
            // No loading message is shown.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getOtherBottle",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // The whole reply is parsed as the bottle, using the one-argument parse.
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
            // param must be a MyJSONObject, since the fixed fields are written with its put.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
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
                            // userType, mobile and isSetPwd are passed on as strings.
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
                            // Flag 0 is used here, while addBlackUser uses 1, so the two kinds of
                            // entry differ in the stored flag.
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
            // Loading is shown before the request.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("bindMobile", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Success is 1006 with no payload.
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
            // Loading is shown before the request.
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
            // Loading is shown. The login itself happens in loginIM.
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
            // Loading is shown before the check.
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
        // The auth token is saved first, since upload reads "auth" from preferences for every
        // later request.
        PreferencesManager.setString(context, "auth",
                objUser.optString("auth"));
        // The parsed user becomes UserManager's current user before anything else can read it.
        User user = User.parse(objUser);
        UserManager.getInstance().login(
                user);
        // 1004 carries the same User object that was just stored.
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
        // The call attestation state is refreshed for the newly logged-in user, through a handler
        // that ignores messages.
        getCallAttestationState(context);
    }

    public static synchronized void propertyHas(final JSONObject param, final Context context,
                                                final Handler handler) {
        if (isNetworkConnected(handler, context)) {
            // No loading message is shown.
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
            // Loading is shown before the request.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getBottle", param,
                    handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // The full reply is parsed with the one-argument parse, and the caller's
                        // code is used for success.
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
            // Loading is shown before the request.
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

                            // The two-argument parse is used with PARSE_BARNCH_BOTTLE_DETAIL.
                            BottleInfo bottleInfo = BottleInfo.parse(response, BottleInfo.PARSE_BARNCH_BOTTLE_DETAIL);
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
            // Loading is shown before the request.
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
                        // msgRedState is 0 when missing.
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
            // Loading is shown before the request.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getActiveBottleInfo",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        // Same parse as getBottle, but always sent as 1004.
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
            // Loading is shown before the request.
            MyJsonObjectRequest2 myJsonObjectRequest2 = new MyJsonObjectRequest2("getCaptcha",
                    param, handler, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (isSuccessStatus(handler, response)) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // The server's msg is read as text.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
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
            // Loading is shown before the request.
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
            // Loading is shown once for both the upload and the registration.
            MHandler.sendLoading(handler);
            // The head image is uploaded first, and registration is sent only after the upload
            // reports back. The inner handler is bound to context, while results go to the
            // caller's handler.
            upload(UPLOAD_TYPE_PORARIT, headImgPath, context, new MHandler(context) {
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
                            // Registration is built inside the upload callback, so it is sent only
                            // after a successful upload, and its results go to the caller's
                            // handler.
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
                            // Only 4000 is forwarded, and its object is passed unchanged.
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
            // No loading message is shown.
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
            // No loading message is shown, and nothing is posted to the handler on success.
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
            // No loading message is shown.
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
                            // setMySelf is called on the application object, and UserManager is
                            // not updated here.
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



	/**
	 * 通用的任务类
	 */
	public static synchronized void doTask(JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			// No loading message is shown for a task.
			new MyJsonObjectRequest2("doTask", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (isSuccessStatus(handler, response)) {
						// shanbei is the new balance as text. The handler finally receives
						// taskShanbei, the task's own reward, as a string that is empty when
						// absent.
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
							// Example: stored 120 and a non-numeric shanbei give 170.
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

			// Loading is shown. Either code 1000 or a normal success parses the album.
			new MyJsonObjectRequest2("queryPic", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The code 1000 test comes first, so when it matches, isSuccessStatus is never
					// called. Swapping the operands would change that.
					if (1000 == response.optInt("code") || isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply is mapped to PicModel.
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

			// Loading is shown, and the action is delAttention on the server.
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
			// A capacity of 1 fits the single friend.
			List<Friend> delFreinds = new ArrayList<Friend>(1);
			delFreinds.add(friend);
			// The list form does the local deletion and the broadcasts.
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
				// Deleting first as type 1 and then as type 2 clears the follow from both stored
				// kinds.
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
				// The type argument is chosen from isFriend before the save.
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
			// The server action is throwGameBottle.
			new MyJsonObjectRequest2("throwGameBottle", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						// The new bottle id is posted as 1001.
						MHandler.sendSuccessMsg(1001, response.optString("bottleId"), handler);
					}
				}
			});
		}
	}

	public synchronized static void gameResultNotice(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			// Loading is shown before the request.
			new MyJsonObjectRequest2("gameResultNotice", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply is mapped to BaseModel.
						BaseModel baseModel = gson.fromJson(response.toString(), BaseModel.class);
						MHandler.sendSuccessMsg(1001, baseModel, handler);
					}
				}
			});
		}
	}

	public synchronized static void queryMySendGiftList(final JSONObject param, Context context, final Handler handler) {
		if (isNetworkConnected(handler, context)) {
			// No loading message is shown.
			new MyJsonObjectRequest2("queryMySendGiftList", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						Map<String, Object> map = new HashMap<String, Object>();
						// The list may be null when logList is absent.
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

			// No loading message is shown.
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

			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryChangeGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Here isSuccessStatus comes first and code 1000 is only a fallback, so
					// isSuccessStatus is always evaluated, unlike in queryPic.
					if (DataService.isSuccessStatus(handler, response) || 1000 == response.optInt("code")) {
						Gson gson = new Gson();
						// The whole reply becomes QueryGiftModel.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("queryChangeGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						// The list may be null when changeList is absent.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("queryNeedAnswerGiftLog", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();

						Map<String, Object> map = new HashMap<String, Object>();
						// The list may be null when logList is absent.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("queryGiveGiftList", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The list may be null when giftList is absent.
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
			// Loading is shown before the request.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryLevel", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes UserLevelAndScoreModel under the caller's
						// success code.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes QueryGiftBModel under 1001.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("giveGift", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes QueryShanbeiBModel under the caller's code.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("init", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// InitModel is read through a TypeToken, which yields the same model as
						// passing the class.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryCharmStore", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes QueryCharmModel under the caller's code.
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
			// Loading is shown before the request.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("lovePic", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes ChangeCharmModel under 1000.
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
			// Loading is shown before the request.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("photoLove", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						// 1001 carries no payload.
						MHandler.sendSuccessMsg(1001, handler);
					}
				}
			});
		}
	}

	public synchronized static void queryMsg(final JSONObject param, Context context, final Handler handler, final int callBackCode) {
		if (isNetworkConnected(handler, context)) {
			MHandler.sendLoading(handler);
			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryMsg", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Same operand order as queryChangeGift with a callback code: isSuccessStatus
					// always runs, and code 1000 is the fallback.
					if (DataService.isSuccessStatus(handler, response) || 1000 == response.optInt("code")) {
						Gson gson = new Gson();
						// The whole reply becomes QueueMsgResult.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("querySinaShare", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes SinaTopicModel under successCode.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("delBottleMsg", param, handler, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (DataService.isSuccessStatus(handler, response)) {
						Gson gson = new Gson();
						// The whole reply becomes BaseModel under the caller's code.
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
			// Loading is shown before the request.
			new MyJsonObjectRequest2("queryBottleMoving", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Same operand order again: isSuccessStatus always runs before the
							// code 1000 fallback.
							if (DataService.isSuccessStatus(handler, response)
									|| 1000 == response.optInt("code")) {
								Gson gson = new Gson();
								// The whole reply becomes SpaceMsgModel.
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
			// No loading message is shown.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("newQueryVisitor", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (DataService.isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								// The list may be null when visitorList is absent.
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
			// No loading message is shown.
			new MyJsonObjectRequest2("querySignInData", param, handler,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (DataService.isSuccessStatus(handler, response)) {
								Gson gson = new Gson();
								// The whole reply becomes QuerySignInDataModel.
								QuerySignInDataModel model = gson.fromJson(response.toString(),
										QuerySignInDataModel.class);
								// Posted under 1008.
								MHandler.sendSuccessMsg(1008, model, handler);
							}
						}
					});
		}
	}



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
							// The field is read as an int before the inverted Boolean is chosen.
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
								// The model is parsed from the full text of the reply.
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

					// No loading message is shown.
					@Override
					public void onResponse(JSONObject response) {

						// 判断返回结果码,是否为成功
						if (isSuccessStatus(handler, response)) {
							// The whole reply becomes QueryTaskListModel.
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
							// The id is sent as a String.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryMySendRedBottleModel.
							QueryMySendRedBottleModel model = gson.fromJson(
									response.toString(),
									QueryMySendRedBottleModel.class);
							
							// There is no failure branch here, unlike queryMoreMySendRedBottle.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryMoreMySendRedBottleModel.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryMyGetRedBottleModel.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryRewardGiftByBottleModel under
							// successCode.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryMetLoveModel under successCode.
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
							// No loading message is shown.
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
							// No loading message is shown.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The reply is parsed only as NetBaseModel, as in giveMetGift.
							NetBaseModel model = gson.fromJson(
									response.toString(),
									NetBaseModel.class);
							
							// Unlike metLove, a failed reply posts no failCode message here, and
							// the handler hears only through isSuccessStatus.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryThrowNumModel.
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
							// No loading message is shown.
							Gson gson = new Gson();

							// The whole reply becomes QueryTelBoothListModel.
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
							// Loading was shown first.
							Gson gson = new Gson();
							
							// The whole reply becomes QueryTelephoneBalanceModel.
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
							
							
							// The whole reply becomes GetIncomeWithdrawRoleModel.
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
							// No loading message is shown.
							Gson gson = new Gson();
							
							// The whole reply becomes GetCurrentBillModel.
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
							// Loading was shown first.
							Gson gson = new Gson();
							
							// The whole reply becomes GetUserCostModel.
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
							// Loading was shown first.
							Gson gson = new Gson();
							
							// The whole reply becomes GetBillModel.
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
							
							// The success model is the same NetBaseModel type as on failure.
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



	/**
	 * 处理音符结果
	 * @param info
	 * @param context
	 * @param successCode
	 * @param failMsg
	 * @param handler
	 */
	public static synchronized void setEncounterFlag(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
		// 判断参数的合法性和网络连接的有效性
		if(!isNetworkConnected(handler , context))  return ;
		// 初始化返回消息的对象
		new MyJsonObjectRequest2 ("setEncounterFlag", info,
				handler, new Response.Listener<JSONObject>() { 
					@Override
					public void onResponse(JSONObject response) { 
						// No loading message is shown for this action.
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							// Failure parses the reply as NetBaseModel and posts it under failMsg,
							// so the receiver gets the server's base fields instead of null.
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
						// Success parses the whole reply as SetEncounterFlagModel.
						SetEncounterFlagModel encounterModel = gson.fromJson(response.toString(), SetEncounterFlagModel.class);
						MHandler.sendSuccessMsg(successCode, encounterModel, handler);
					}  
		});   
	}
	
	/**
	 * 获取一个相遇
	 * @param info
	 * @param context
	 * @param successCode
	 * @param failMsg
	 * @param handler
	 */
	public static synchronized void getEncounter(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
		// 判断参数的合法性和网络连接的有效性
		if(!isNetworkConnected(handler , context))  return ;
		// 初始化返回消息的对象
		new MyJsonObjectRequest2 ("getEncounter", info,
				handler, new Response.Listener<JSONObject>() { 
					@Override
					public void onResponse(JSONObject response) { 
						// Same shape as setEncounterFlag. No loading message is shown.
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
						// Success parses the whole reply as GetEncounterModel.
						GetEncounterModel encounterModel = gson.fromJson(response.toString(), GetEncounterModel.class);
						MHandler.sendSuccessMsg(successCode, encounterModel, handler);
					}  
		});   
	}
	/**
     * 支付音符
     * @param info
     * @param context
     * @param successCode
     * @param failMsg
     * @param handler
     */
    public static synchronized void setCallPrice(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
        // 判断参数的合法性和网络连接的有效性
        if(!isNetworkConnected(handler , context))  return ;
        // Unlike the two encounter calls, this one shows loading first.
        MHandler.sendLoading(handler);
        // 初始化返回消息的对象
        new MyJsonObjectRequest2 ("setCallPrice", info,
                handler, new Response.Listener<JSONObject>() { 
                    @Override
                    public void onResponse(JSONObject response) { 
                        // Success and failure both carry a NetBaseModel and differ only by code.
                        Gson gson  = new Gson();
                        // 检验返回的消息是否成功并发送结果消息
                        if (!isSuccessStatus(handler, response)) {
                            NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
                            MHandler.sendSuccessMsg(failMsg, baseModel, handler);
                            return;
                        }
                        // Parsed again for success, with the same type as failure.
                        NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
                        MHandler.sendSuccessMsg(successCode, baseModel, handler);
                    }  
        });   
    }
    /**
     * 随机获取一篇文章
     * @param info
     * @param context
     * @param successCode
     * @param failMsg
     * @param handler
     */
    public static synchronized void getRandArticle(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
        // 判断参数的合法性和网络连接的有效性
        if(!isNetworkConnected(handler , context))  return ;
        // Loading is shown before the request.
        MHandler.sendLoading(handler);
        // 初始化返回消息的对象
        new MyJsonObjectRequest2 ("getRandArticle", info,
                handler, new Response.Listener<JSONObject>() { 
                    @Override
                    public void onResponse(JSONObject response) { 
                        Gson gson  = new Gson();
                        // 检验返回的消息是否成功并发送结果消息
                        if (!isSuccessStatus(handler, response)) {
                            NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
                            MHandler.sendSuccessMsg(failMsg, baseModel, handler);
                            return;
                        }
                        // Success parses the whole reply as GetRandArticleModel.
                        GetRandArticleModel randArticleModel = gson.fromJson(response.toString(), GetRandArticleModel.class);
                        MHandler.sendSuccessMsg(successCode, randArticleModel, handler);
                    }  
        });   
    }
	
	
	/**
	 * 上传修改语音
	 * @param info
	 * @param context
	 * @param successCode
	 * @param failMsg
	 * @param handler
	 */
	public static synchronized void setAuthVoice(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
		// 判断参数的合法性和网络连接的有效性
		if(!isNetworkConnected(handler , context))  return ;
		// Loading is shown before the request.
		MHandler.sendLoading(handler);
		// 初始化返回消息的对象
		new MyJsonObjectRequest2 ("setAuthVoice", info,
				handler, new Response.Listener<JSONObject>() { 
					@Override
					public void onResponse(JSONObject response) { 
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
						// Success and failure both carry a NetBaseModel and differ only by code.
						NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}  
		});   
	}
	
	/**
	 * 修改签名语音
	 * @param info
	 * @param context
	 * @param successCode
	 * @param failMsg
	 * @param handler
	 */
	public static synchronized void setSignVoice(JSONObject info, Context context, final int successCode, final int failMsg, final Handler handler) {
		// 判断参数的合法性和网络连接的有效性
		if(!isNetworkConnected(handler , context))  return ;
		// Loading is shown before the request.
		MHandler.sendLoading(handler);
		// 初始化返回消息的对象
		new MyJsonObjectRequest2 ("setSignVoice", info,
				handler, new Response.Listener<JSONObject>() { 
					@Override
					public void onResponse(JSONObject response) { 
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
						// Success and failure both carry a NetBaseModel and differ only by code.
						NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
						MHandler.sendSuccessMsg(successCode, baseModel, handler);
					}  
		});   
	}
	
	/**
	 * 判断返回的消息是否合法
	 * @param handler
	 * @param response
	 * @return
	 */
	public static synchronized boolean isSuccessStatus(Handler handler, JSONObject response) {
		// A null handler or reply is reported first with a null message.
		if(handler == null || response == null) {
			MHandler.sendFailMsg(handler , null);
		}
		// flag starts false, so only a code from the success list can return true. A missing code
		// reads as 0, which is in that list.
		boolean flag = false;
		// 获得返回的错误码
		int code = response.optInt("code");
		// failMsg stays null on the 8009 and 99994 path, so the failure message sent for those
		// codes carries no text.
		String failMsg = null;
		// 若是错误码为执行刷新重启的错误码，则执行刷新重启操作
		if((code == 8009 || code == 99994) && handler instanceof MHandler) {
			// Codes 8009 and 99994 never count as success. When the handler is an MHandler, its
			// context is used to tell the main screen, with action 13, the server's text and code.
			MHandler mMandler = (MHandler) handler;
			if(mMandler != null) {
				// A null context skips the broadcast, but the textless failure is still sent.
				Context context = mMandler.getContext();
				if(context != null) {
					BroadcastUtil.bToMain(context, response.optString("msg"), code, 13);
				}
			}
		} else {
			// 判断返回的错误码是否在成功返回的错误码列表中
			flag = isInSuccessCodeList(code);
			// Any other code is looked up in the success list. On failure, the server's msg
			// becomes the failure text.
			failMsg = response.optString("msg");
		}
		// 若是返回的错误码不在成功范围内，则发送错误信息的消息
		if(flag == false) {
			// Example: code 8003 returns true and sends nothing. Code 5 returns false and sends
			// the server's msg as the failure.
			MHandler.sendFailMsg(handler, failMsg);
		}
		// Callers that check special codes before this call skip it entirely, so no failure is
		// sent for those codes.
		return flag;
	}
	
	/**
	 * 判断返回的错误码是否在成功代码列表中
	 * @param code
	 * @return
	 */
	private static synchronized boolean isInSuccessCodeList(int code) {
		// The success codes are 0, 1000, 8000 through 8005 and 100027. Codes such as 8012, 8017,
		// 100010, 100060 and 100061 are absent, which is why some listeners test them before
		// calling isSuccessStatus.
		return (code == 0 || 8000 == code || 8004 == code || 8003 == code || 
				8001 == code || 8002 == code || 8005 == code || 1000 == code || 
				100027 == code);
	}

	/**
	 * 判断是否连接网络
	 * @param handler
	 * @param context
	 * @return
	 */
	public static synchronized boolean isNetworkConnected(Handler handler, Context context ) {
		// A null handler or context returns false with no message at all, so the caller stops
		// silently.
		if((handler == null || context == null )) {
			return false;
		}
		// Delegates to the context-only form, which asks the connectivity service.
		boolean flag = isNetworkConnected(context);
		if(flag == false) {
			// The failure message uses the no-network string resource.
			MHandler.sendFailMsg(handler ,R.string.toast_no_net);
			return false;
		}
		return true;
	}
	
	/**
	 * 是否网络已经连接
	 * @param context
	 * @return 网络是否连接
	 */
	public static synchronized boolean isNetworkConnected(Context context) {
		// Reads the active network once per call.
		NetworkInfo ni = getNetworkInfo(context);
		// A network that is still connecting counts as connected, so a request can start before
		// the link is up.
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * 得到手机各种连接方式的网络信息
	 * @return
	 */
	public static synchronized NetworkInfo getNetworkInfo(Context context) {
		// The connectivity service is looked up on every call.
		ConnectivityManager cm = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which both callers
		// treat as offline.
		return cm.getActiveNetworkInfo();
	}
	
	/**
	 * 是否是wifi网络
	 * @param context
	 * @return 是否是wifi网络
	 */
	public static synchronized boolean isWifiNetwork(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		// True only for an active Wi-Fi network, whether connected or still connecting.
		return ni != null && ni.isConnectedOrConnecting() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * 获取当前的请求的URL
	 * @param funcation
	 * @return 请求的url
	 */
	public static synchronized  String makeUrl(String funcation) {
		StringBuffer url = new StringBuffer();
		// The action name is appended to URL_BASE_PORT with no separator or escaping. For getMsg,
		// the URL is that base followed by getMsg.
		url.append(URL_BASE_PORT).append(funcation); 
		return url.toString() ;
	}
	
	/**
	 * 获取本机的网络类型
	 * @return 网络类型
	 */
	public static String getNetworkType() {
		// Uses the application context, so it can be called without a Context.
		NetworkInfo ni = getNetworkInfo(MyApplication.getApp());
		String net2g = "2g";
		String net3g = "3g";
		String net4g = "4g";
		String netWifi = "wifi";
		// Stays null when there is no active network, so callers must allow a null type.
		String networkType = null;
		
		// Without an active network the switch is skipped and null is returned.
		if (ni != null) {
		    switch (ni.getType()) {
		    	case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes are grouped by generation. For example, LTE gives 4g and
                    // HSPAP gives 3g, and any subtype not listed reads as 3g.
                    switch (ni.getSubtype()){
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = net2g;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = net3g;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = net4g;
                            break;
                        default:
                            // 未知的移动网络按3G处理
                            networkType = net3g;
                            break;
                     }
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = netWifi;
                    break;
                 // Networks that are neither mobile nor Wi-Fi, such as Ethernet, are also reported
                 // as 3g.
                 default:
                	 networkType = net3g;
                	 break;
                }
		}
		// The value is one of four fixed strings, or null.
		return networkType;
	}
	
	public static Request createRequest(String functionName, JSONObject params) {
		// The body is the JSON text that TextManager.addCommParams returns for this action, sent
		// as UTF-8 JSON.
		RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), TextManager.addCommParams(functionName, params));
		// The headers carry the app version code and a User-Agent built from a fixed prefix, the
		// Android release and the device model. The URL comes from makeUrl, and the method is
		// POST.
		return new Request.Builder()
				.addHeader("vers", String.valueOf(MyApplication.versionCode))
				.addHeader("User-Agent", "cyrus-" + "Android " + Build.VERSION.RELEASE + "-" +Build.MODEL)
                .url(makeUrl(functionName))
                .post(body)
                .build();
	}
	
	public static void addRequest(Request request, com.squareup.okhttp.Callback callBack) {
	    // The client is created on first use with 60-second connect, write and read timeouts, and
	    // shared after that.
	    if(client == null){
	    	// The three timeouts are set once here, so every request sent through addRequest uses
	    	// the same limits.
	    	client = new OkHttpClient();
	    	client.setConnectTimeout(60000, TimeUnit.MILLISECONDS);
	    	client.setWriteTimeout(60000, TimeUnit.MILLISECONDS);
	    	client.setReadTimeout(60000, TimeUnit.MILLISECONDS);
	    }
	    // enqueue runs the call asynchronously and reports to the callback, so addRequest returns
	    // at once.
	    client.newCall(request).enqueue(callBack);
	}
}
