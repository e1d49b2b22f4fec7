package com.elmetec.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import com.google.gson.Gson;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.model.GetEncounterModel;
import com.evvozo.driftbottle.model.GetRandArticleModel;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.SetEncounterFlagModel;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.Te;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class DataService {
	public static String URL_BASE_PORT = "http://" + IP_HTTP +  ":6666/";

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
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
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
						Gson gson  = new Gson();
						// 检验返回的消息是否成功并发送结果消息
						if (!isSuccessStatus(handler, response)) {
							NetBaseModel baseModel = gson.fromJson(response.toString(), NetBaseModel.class);
							MHandler.sendSuccessMsg(failMsg, baseModel, handler);
							return;
						}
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
        MHandler.sendLoading(handler);
        // 初始化返回消息的对象
        new MyJsonObjectRequest2 ("setCallPrice", info,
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
		if(handler == null || response == null) {
			MHandler.sendFailMsg(handler , null);
		}
		boolean flag = false;
		// 获得返回的错误码
		int code = response.optInt("code");
		String failMsg = null;
		// 若是错误码为执行刷新重启的错误码，则执行刷新重启操作
		if((code == 8009 || code == 99994) && handler instanceof MHandler) {
			MHandler mMandler = (MHandler) handler;
			if(mMandler != null) {
				Context context = mMandler.getContext();
				if(context != null) {
					BroadcastUtil.bToMain(context, response.optString("msg"), code, 13);
				}
			}
		} else {
			// 判断返回的错误码是否在成功返回的错误码列表中
			flag = isInSuccessCodeList(code);
			failMsg = response.optString("msg");
		}
		// 若是返回的错误码不在成功范围内，则发送错误信息的消息
		if(flag == false) {
			MHandler.sendFailMsg(handler, failMsg);
		}
		return flag;
	}
	
	/**
	 * 判断返回的错误码是否在成功代码列表中
	 * @param code
	 * @return
	 */
	private static synchronized boolean isInSuccessCodeList(int code) {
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
		if((handler == null || context == null )) {
			return false;
		}
		boolean flag = isNetworkConnected(context);
		if(flag == false) {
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
		NetworkInfo ni = getNetworkInfo(context);
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	/**
	 * 得到手机各种连接方式的网络信息
	 * @return
	 */
	public static synchronized NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	/**
	 * 是否是wifi网络
	 * @param context
	 * @return 是否是wifi网络
	 */
	public static synchronized boolean isWifiNetwork(Context context) {
		NetworkInfo ni = getNetworkInfo(context);
		return ni != null && ni.isConnectedOrConnecting() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * 获取当前的请求的URL
	 * @param funcation
	 * @return 请求的url
	 */
	public static synchronized  String makeUrl(String funcation) {
		StringBuffer url = new StringBuffer();
		url.append(URL_BASE_PORT).append(funcation); 
		return url.toString() ;
	}
	
	/**
	 * 获取本机的网络类型
	 * @return 网络类型
	 */
	public static String getNetworkType() {
		NetworkInfo ni = getNetworkInfo(MyApplication.getApp());
		String net2g = "2g";
		String net3g = "3g";
		String net4g = "4g";
		String netWifi = "wifi";
		String networkType = null;
		
		if (ni != null) {
		    switch (ni.getType()) {
		    	case ConnectivityManager.TYPE_MOBILE:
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
                 default:
                	 networkType = net3g;
                	 break;
                }
		}
		return networkType;
	}
	
	public static Request createRequest(String functionName, JSONObject params) {
		RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), Te.addCommParams(functionName, params));
		return new Request.Builder()
				.addHeader("vers", String.valueOf(MyApplication.versionCode))
				.addHeader("User-Agent", "cyrus-" + "Android " + Build.VERSION.RELEASE + "-" +Build.MODEL)
                .url(makeUrl(functionName))
                .post(body)
                .build();
	}
	private static OkHttpClient client;
	
	public static void addRequest(Request request, com.squareup.okhttp.Callback callBack) {
	    if(client == null){
	    	client = new OkHttpClient();
	    	client.setConnectTimeout(60000, TimeUnit.MILLISECONDS);
	    	client.setWriteTimeout(60000, TimeUnit.MILLISECONDS);
	    	client.setReadTimeout(60000, TimeUnit.MILLISECONDS);
	    }
	    client.newCall(request).enqueue(callBack);
	}

	public interface UploadListener {
		public void onProgress(int current, int total);
		public void onFail();
		public void onSuccess(String text);
	}
}
