package com.elmetec.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.CommentMainModel2;
import com.evvozo.driftbottle.model.QuerySecertInfo;
import com.evvozo.driftbottle.model.QuerySecertReviewList;
import com.evvozo.driftbottle.model.QuerySecretReviewInfo;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.Te;
import com.elmetec.manager.UserManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is static synchronized, but the lock only covers building and queuing the
 * request. The onResponse callbacks run later without it, so it does not serialize responses.
 */
public class DataService {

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
        if (TextUtils.isEmpty(filePath)) {
            DataService.updateUserInfo(param, context, handler);
        } else {
            // The upload callback runs on the main looper. what 0 means the upload finished, with
            // the image path or URL as a String in msg.obj.
            upload(1, filePath, context, new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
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
                        User userInfo = User.parse(response.optJSONObject("userInfo"));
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

        new MyJsonObjectRequest2("openRedBottle", param, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!DataService.isSuccessStatus(handler, response)) {
                            return;
                        }
                        HashMap<String, Object> resultMap = new HashMap<String, Object>();
                        resultMap.put("code", response.optInt("code"));
                        // The second argument 3 is passed to BottleInfo.parse as is. A missing
                        // bottleInfo gives parse a null.
                        resultMap.put("bottleInfo", BottleInfo.parse(response.optJSONObject("bottleInfo"), 3));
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
                map.put("code", response.optInt("code"));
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

        new MyJsonObjectRequest2("loveReview", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Map<String, Object> map = new HashMap<String, Object>();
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

        new MyJsonObjectRequest2("queryMySecret", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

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

        new MyJsonObjectRequest2("querySecretReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
                QuerySecertReviewList model = gson.fromJson(response.toString(), QuerySecertReviewList.class);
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
        new MyJsonObjectRequest2("addBottleReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }

                Gson gson = new Gson();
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
        new MyJsonObjectRequest2("addReview", param, handler, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response))
                    return;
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
                    // The creation time comes from Te.getServerTime, not from the device clock.
                    reviewInfo.setCreateTime(Te.getServerTime(context));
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

        new MyJsonObjectRequest2("addAttention", param, handler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!DataService.isSuccessStatus(handler, response)) {
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isFriend",response.optInt("isFriend"));
                // A missing attentionInfo yields "", so "friend" can be null while the status
                // check passed.
                map.put("friend",new Gson().fromJson(response.optString("attentionInfo"), new TypeToken<Friend>() {}.getType()));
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
}
