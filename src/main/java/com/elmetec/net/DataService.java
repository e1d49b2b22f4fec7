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

/**
 *
 * 访问业务逻辑层的类<br>
 * 因为涉及到直接修改UI，需要传一个Handler进行通讯
 *
 */
public class DataService {

    public static final boolean DEBUG = false;
    private static final String TAG = DataService.class.getSimpleName();

    private static OkHttpClient client;

    public static String IP_HTTP = "android.appone.example";
    public static String IP_IM = "im.appone.example";
    public static String server = "sip.apptwo.example:6050";

    public static final int PORT_HTTP = 6666;//端口
    public static final int PORT_IM = 5222;//端口

    public static final String XMPP_SERVICE_NAME = "im.apptwo.example";
    public static final String DATA = "data";
    public static final String MSG = "msg";
    public static final String CODE = "code";

    public static String URL_BASE_PORT_UPLOAD = "http://" + DataService.IP_HTTP + ":58080/";
    public static String URL_BASE = "http://" + DataService.IP_HTTP + "/";
    public static String URL_BASE_PORT = "http://" + DataService.IP_HTTP + ":6666/";

    public static int UPDATE_TIME_GAME_STATE_RECEIVE_CHALLENGE = 1;
    public static int UPDATE_TIME_GAME_STATE_START_GAME = 2;
    public static int UPDATE_TIME_GAME_STATE_EXIT = 3;
    public static int UPDATE_TIME_GAME_STATE_TIMEOUT = 4;
    public static int UPDATE_TIME_GAME_STATE_TYPE_BEACH = 1;
    public static int UPDATE_TIME_GAME_STATE_TYPE_CHAT = 2;
    public static int QUEUE_POINTNUM_TYPE = 1001;
    public static int THROW_TIME_GAME_BOTTLE_AGAIN = 1;
    public static int THROW_TIME_GAME_BOTTLE_ISFIRST = 0;//是否初次扔瓶

    public static final int throwGameBottle_vzone = 1002;
    public static final int throwGameBottle_chat = 1001;
    public static final int throwGameBottle_nor = 1000;
    public static final int UPDATE_GAME_STATE_LOOK = 1;
    public static final int UPDATE_GAME_STATE_NO = 2;
    public static final int DELETE_ALL_MSG = 101;
    public static final int DELETE_ONE_MSG = 100;
    public static final int DELATTENTION_TYPE_ALL = 1001;//删除全部类型
    public static final int DELATTENTION_TYPE_SOME = 1000;//删除某几个类型
    public static final int DEL_SECRET_COMMENT_NO_INTEREST = 101;//屏蔽该条
    public static final int DEL_SECRET_COMMENT_TYPE = 100;//删除我发表的评论
    public static final int DELSECRET_TYPE_NOT_INTEREST = 101;
    public static final int DELSECRET_TYPE_DEL = 100;
    public static final int TYPE_SECRET = 1000;
    public static final int TYPE_PACKET = 1001;
    public static final int TYPE_RED_PACKET = 1000;
    public static final String QUERYDATA_NET = "net";
    public static final String QUERYDATA_PIC = "pic";
    public static final String QUERYDATA_ATTENTION = "attention";
    public static final String QUERYDATA_BOTTLENUM = "bottleNum";
    public static final String QUERYDATA_VISITOR = "visitor";
    public static final String QUERYDATA_ISSHOWTOP = "isShowTop";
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
    public static final int QUEUE_INCOME_DRAW_MONEY_PRICE_TYPE = 3;
    public static final int TYPE_ADDNEWREVIEW_SECRET = 1000;
    public static final int TYPE_ADDNEWREVIEW_BOTTLE = 1002;
    public static final int SECRET_TYPE_ALL = 0;
    public static final int SECRET_TYPE_MY_ATTENTION = 1;
    public static final int SECRET_TYPE_RECOMMEND = 2;
    public static final int SECRET_TYPE_MYSELF_SECRET = 3;
    public static final int MSG_RED_STATE_NOT_OPEN = 0;
    public static final int MSG_RED_STATE_NOT_OPENED = 1;//未打开
    public static final int MSG_RED_STATE_NOT_TIME_OUT = 2;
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
                            GameBottleInfo gameInfo = new Gson().fromJson(response.optString("gameBottleInfo"), GameBottleInfo.class);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("gameBottleInfo", gameInfo);
                            if (GameBottleInfo.COME_TYPE_BEACH != gameInfo.comeType && type != 3) {
                                Msg m;
                                if (type == 3006) {
                                    m = DaoMsg.updateMsgFGIGameState2(gameInfo, gameInfo.bottleId);
                                    BroadcastUtil.bToChat(m, 12, context);
                                } else {
                                    m = DaoMsg.updateMsgFGIGameState2(gameInfo);
                                    BroadcastUtil.bToChat(m, 13, context);
                                }

                                map.put("chatMsg", m);
                            }

                            MHandler.sendSuccessMsg(1000, map, handler);
                        }
                    }
                });
    }

    public static synchronized void updateTimeGameState(final JSONObject params, final Context context, final Handler handler) {
        updateTimeGameState(false, null, params, context, handler);
    }

    public static synchronized void updateTimeGameState(final Msg msg, final JSONObject params, final Context context, final Handler handler) {
        updateTimeGameState(false, msg, params, context, handler);
    }

    public static void gameTimeOutQueryGameResult(Msg msg, Context context){
        MyJSONObject object = new MyJSONObject();
        object.put("bottleId", msg.msgContent.game.bottleId);
        object.put("content", "");
        object.put("state", UPDATE_TIME_GAME_STATE_TIMEOUT);

        updateTimeGameState(true, msg, object, context, new Handler(context.getMainLooper()));
    }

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
        if (!isNetworkConnected(handler, context)) {
            return;
        }

        try {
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
                        int code = response.optInt("code");
                        if (100010 == code ||
                            isSuccessStatus(handler, response)) {// 成功返回结果
                            if(!isQueryResult){
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(CODE, code);
                                GameBottleInfo info = new Gson().fromJson(response.optString("gameBottleInfo"), GameBottleInfo.class);

                                String content = params.optString("content");
                                if(!TextUtils.isEmpty(content) && info != null)
                                    info.fgiContent = content;

                                if(msg != null && info != null)
                                    info.playNum = msg.msgContent.game.playNum;

                                if (info != null && GameBottleInfo.COME_TYPE_CHAT == info.comeType) {
                                    Msg m = DaoMsg.updateMsgFGIGameState2(info);
                                    BroadcastUtil.bToChat(m, 13, context);
                                    map.put("chatMsg", m);
                                }

                                map.put("gameBottleInfo", info);
                                MHandler.sendSuccessMsg(1000, map, handler);
                            }
                            if(msg != null && (params.optInt("state") == UPDATE_TIME_GAME_STATE_EXIT || isQueryResult)) {
                                JSONObject result = response.optJSONObject("playNumResult");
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

    private static Msg createMsgByGameBottleInfo(GameBottleInfo info){
        Msg m = new Msg();
        Msg.MsgContent mc = m.new MsgContent();
        Game g = new Game();
        g.content = info.content;
        g.createrState = info.createState;
        g.receiverState = info.receiveState;
        g.creater = info.createUserInfo;
        g.receiver = info.receiveUserInfo;
        if(info.gameEndTime > 0) {
            g.gameEndTime = info.gameEndTime;
        }else if(info.bottleEndTime > 0){
            g.gameEndTime = info.bottleEndTime;
        }

        mc.game = g;
        m.msgContent = mc;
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

    private static void getScoreUpdate(int winNum, int drawNum, int loseNum, Msg msg, Context context){
        if(winNum != 0 || drawNum != 0 || loseNum != 0) {
            Score s = new Score();
            s.win = winNum;
            s.draw = drawNum;
            s.transport = loseNum;

            msg.msgContent.game.score = s;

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
                        if (8017 == code ||
                                100010 == code ||
                                isSuccessStatus(handler, response)) {// 成功返回结果
                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put(CODE, code);
                            if(8017 == code){
                                map.put("bottleId", response.optString("msg"));
                            }else {
                                map.put("bottleId", response.optString("bottleId"));
                            }
                            map.put("playNum",response.optString("playNum"));
                            map.put("bottleEndTime",response.optLong("bottleEndTime"));
                            map.put("createTime", response.optLong("createTime"));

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
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            JSONObject params = new JSONObject();

            final Context context = MyApplication.getApp();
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
        String mySelfId = UserManager.getInstance().getCurrentUserId();
        if(!TextUtils.isEmpty(mySelfId)) {
           MyJSONObject myJsonObject = new MyJSONObject();
           myJsonObject.put("userId", mySelfId);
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
                            BroadcastUtil.bToAttentionFragment(context, 1);
                            BroadcastUtil.bToFriendFragment(context, 1);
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
                        int code = getCode(response);

                        if(code == 8012) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put(CODE, code);
                            map.put("msgId", msgId);

                            MHandler.sendSuccessMsg(1000, map, handler);
                        }else if(isSuccessStatus(handler, response)) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            JSONObject info = response.optJSONObject("moneyPicInfo");
                            map.put("picId", info.optString("picId"));
                            map.put("money", info.optInt("money"));
                            int moneyPicNum = response.optInt("moneyPicNum");
                            map.put("moneyPicNum", moneyPicNum);
                            MHandler.sendSuccessMsg(1000, map, handler);

                            PreferencesManager.setInt(context, "limit_money_pic_num" + params.optString("myId"), moneyPicNum);
                        }
                    }
                });
    }

}
