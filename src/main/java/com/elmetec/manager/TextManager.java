/*
 * Text, time and request helpers shared across the app. addCommParams adds the user, auth,
 * version, device and channel fields to each request body, passes it through
 * SafeManager.URLParamsEncrypt, and then AES-encrypts and Base64-encodes it with a key from
 * generateKey that MediaManager also uses for paid pictures. The time helpers shift the device
 * clock by a stored server offset, which is why message ids and relative dates follow server time.
 * The image url helpers prefer a cached local copy named by the url's MD5, which
 * FileManager.mapImg fills.
 */
package com.elmetec.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.elmetec.net.DataService;
import com.elmetec.net.MyBase64;

import java.io.File;
import java.net.URLDecoder;
import java.security.Key;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TextManager {
	private static String tag = TextManager.class.getSimpleName();
	private static final String ALGO = "AES";
	/**
	 * 格式化图片地址
	 */
	private static final int MAP_IMAGE_URL_TYPE_CHAT = 1;
	/**
	 * Without the chat type, formatImagePath does the cache lookup but never switches to the
	 * thumbnail.
	 */
	private static final int MAP_IMAGE_URL_TYPE_NOR = 2;
	
	/**
	 * 把一个地图分享到消息信息
	 * @return
	 */
	public static Msg createMsgByMap(int money, int igoto, String friendId, String friendHeadImg, String friendNickName, Map<String, Object> game){
		// The game map must hold "bottleId" and "playNum" as String and "bottleEndTime" as Long,
		// or the casts fail; a current user must be logged in.
		Msg msg = new Msg();
		// MsgContent is an inner class, so it has to be created through this Msg instance.
		Msg.MsgContent msgContent = msg.new MsgContent();
		msgContent.msgType = ConstantManager.CONTENT_TYPE_FGI;
		msg.msgType = ConstantManager.CONTENT_TYPE_FGI;
		
		//地图集合
		Game mGame = new Game();
		//拥有者状态
		mGame.createrState = 1;
		//接收者状态
		mGame.receiverState = 0;
		//金币数量
		mGame.money = money;
		//地图ID
		mGame.bottleId = (String) game.get("bottleId");
		//比赛结束时间
		mGame.gameEndTime =  (Long) game.get("bottleEndTime");
		mGame.playNum = (String) game.get("playNum");
		mGame.comeType = igoto;
		mGame.bottleType = "4016";
		mGame.bottleEndTime =  (Long) game.get("bottleEndTime");
		//地图拥有者信息
		User user = new User();
		User mySelf = UserManager.getInstance().getCurrentUser();
		user.userId = mySelf.userId;
		user.headImg = mySelf.headImg;
		user.nickName = mySelf.nickName;
		mGame.creater = user;
		//客人
		User customer = new User();
		customer.userId = friendId;
		customer.headImg = friendHeadImg;
		customer.nickName = friendNickName;
		mGame.receiver = customer;
		
		msgContent.game = mGame;
		msg.msgContent = msgContent;
		return msg;
	}

	/**
	 * 加密方式运用AES，每次请求都将公用部分的参数加上再加密
	 */
	public synchronized static String addCommParams(String funcation, JSONObject jsonParams){

		// A null body becomes a fresh object, so a request with no parameters still carries the
		// common fields.
		if(jsonParams == null){
			jsonParams = new JSONObject();
		}
		
		try{
			String mySelfId = UserManager.getInstance().getCurrentUserId();
			if(TextUtils.isEmpty(mySelfId)){
				// Without a logged-in user a fixed default id is sent; the same is done for a
				// missing auth below.
				mySelfId = "0000000000";
			}

			jsonParams.put("myId", mySelfId);
			jsonParams.put("come", 6000);
			String auth = PreferencesManager.getString(MyApplication.getApp(), "auth");

			if(TextUtils.isEmpty(auth)){
				auth = "0000000000";
			}

			jsonParams.put("auth", auth);
			jsonParams.put("vers", MyApplication.versionCode);
			// The first call reads the device id from the phone and stores it in the user
			// preferences, and later calls use the stored value.
			jsonParams.put("deviceId", getDeviceId());
			jsonParams.put("appChannel", getChannel());
		} catch (Exception e){
			e.printStackTrace();
		}
		// The common fields are added before SafeManager's step and the AES step, so both of them
		// cover the whole body.
		jsonParams = SafeManager.URLParamsEncrypt(jsonParams);
		LogUtil.e(tag, funcation + " ====加密参数==== " + "  " + jsonParams);
		// Returns null when encryption fails, and the error is only printed.
		return encrypt(jsonParams.toString());
	}
	
	public static String encrypt(String Data) {
		String encryptedValue = null;
		try {
			Key key = generateKey();
			Cipher c = Cipher.getInstance(ALGO);
			c.init(Cipher.ENCRYPT_MODE, key);
			// The text is turned into bytes with the platform default charset, and Cipher "AES"
			// uses the provider's default mode and padding.
			byte[] encVal = c.doFinal(Data.getBytes());
			encryptedValue = MyBase64.encode(encVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedValue;
	}
	
	private static Key generateKey() throws Exception {
		byte[] keyValue = SafeManager.encrypt2().getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		keyValue = sha.digest(keyValue);
		keyValue = Arrays.copyOf(keyValue, 16); // use only first 128 bit
		// MediaManager.crypt derives its key the same way, so a change here must be made there as
		// well.
		Key key = new SecretKeySpec(keyValue, ALGO);
		return key;
	}

	/**
	 * 判断是否为接收方
	 * @param receiver
	 * @param currentUser
	 * @return
	 */
	public static boolean isReceive(User receiver, User currentUser) {
		// Both users must be non-null, and they match by user id alone.
		return receiver!=null&&currentUser!=null?TextUtils.equals(currentUser.getUserId(), receiver.getUserId()):false;
	}
	
    /**
	 * 图片获取网络图片地址或者绝对路径
	 * @param isReceive 是否是收到的消息
	 * @param msgState 消息状态
	 * @param imageUrl 发送:绝对路径,接收:网络地址
	 * @return  发送或者绝对路径 : file:/abosoluteFilePath(本地文件)
	 * 			收到 : url(网络文件)
	 */
	public static String getPicUrl(boolean isReceive,
			int msgState,String imageUrl) {
		return (msgState != 2 && msgState != 1)|| isReceive
				|| imageUrl.startsWith("http")? getChatMapImageUrl(imageUrl)
				: "file://"+ imageUrl;
	}
	
	/**
	 * 获取一页的个数
	 * @param createTime 时间
	 * @param type 请求类型
	 * @return
	 */
	public static int getPageNum(long createTime, int type) {
		// Type 0 with no start time gives 20 and type 0 with a time gives 10000; every other type
		// gives 20.
		int pageNum = 10000;
		if (type == 0) {
			if (createTime <= 0) {
				pageNum = 20;
			}
		} else {
			pageNum = 20;
		}
		return pageNum;
	}
	
	/**
	 * 获取一页的个数
	 * @param type 请求类型
	 * @return
	 */
	public static int getPageNum(int type) {
		// Type 0 gives 60 and every other type gives 20.
		int pageNum = 60;
		if (type == 0) {
		}else{
			pageNum = 20;
		}
		return pageNum;
	}
	
	/**
	 * 是否更新新版本，
	 * @return true 有更新
	 */
	public static boolean isUpdateVer(){
		// readObject returns the list stored under "versionCode"; an update counts as available
		// when it holds more than one entry.
		ArrayList<Integer> verlist = (ArrayList<Integer>) MyApplication.getApp().readObject("versionCode");
		if(verlist != null){
			return verlist.size()>1;
		}
		return false;
	}
	
	
	/**
	 * 格式化game result为string 形如5_4_4
	 * @return
	 */
	public static String formatGameResult(String str){
		String resultStr = "";
		if(!TextUtils.isEmpty(str)){
			// "5_4_4" becomes "5胜4平4负", while any count of parts other than three gives "".
			String[] dis = str.split("_");
			if(dis!= null && dis.length == 3){
				resultStr = dis[0] + "胜" + dis[1] + "平" + dis[2] + "负";
			}
		}
		return resultStr;
	}
	
	public static boolean checkContent(EditText et, Context context) {
        User user = UserManager.getInstance().getCurrentUser();
        boolean result = false;
        // Without a logged-in user this opens the login chooser and returns false.
        if (user == null) {
            SkipManager.goLoginChose(context);
        } else {
            result = true;
        }
        return result;
    }
	public static String getMsgId() {
		// The id is the server-adjusted time in milliseconds.
		return String.valueOf(getServerTime());
	}

	
	public static int getWaitRandomTime() {
		return getWaitRandomTime(10000);
	}
	/**
	 * 随机等待时间
	 * @return
	 */
	public static int getWaitRandomTime(int randTime) {
		// nextInt requires a positive bound, so zero or a negative bound is replaced by 10000; the
		// result lies in 0 to randTime - 1.
		if(randTime <= 0){
			randTime = 10000;
		}
		
		Random rand = new Random();
		return rand.nextInt(randTime);
	}

	/**
	 * 根据参数获取资源名
	 * @param context
	 * @return
	 */
	public static String getResName(Context context) {
		return "mob";
	}
	
	public static Date timeCompatibleToDate(JSONObject jsonObject, String parseFiled){
		Date date = null;
		if(jsonObject != null){
			// optLong gives 0 for a missing or non-numeric field, and only then is the field
			// parsed as a date string.
			long otherUserBeach = jsonObject.optLong(parseFiled);
			if(otherUserBeach != 0){	//容错处理
				date = new Date(otherUserBeach);
			}else{
				String dateJson = jsonObject.optString(parseFiled);
				if(!TextUtils.isEmpty(dateJson)){
					try {
						// Date(String) throws on unparseable text, and that case falls back to the
						// current time; a field that is absent or empty gives null.
						date = new Date(dateJson);
					} catch (Exception e) {
						date = new Date();
					}
				}
			}
		}
		return date;
	}

	public static long timeCompatibleToLong(JSONObject jsonObject, String parseFiled){
		long mills = 0;
		if(jsonObject != null){
			long otherUserBeach = jsonObject.optLong(parseFiled);

			if(otherUserBeach != 0){	//容错处理
				mills = otherUserBeach;
			}else{
				String dateJson = jsonObject.optString(parseFiled);

				if(!TextUtils.isEmpty(dateJson)){
					// Unlike timeCompatibleToDate, an unparseable string is not caught here and
					// its exception reaches the caller; a missing field gives 0.
					Date date = new Date(dateJson);
					if(date != null){
						mills = date.getTime();
					}
				}
			}
		}
		return mills;
	}

	/**
	 * 格式化时间
	 * @param context
	 * @param oldTime 指定时间
	 * @return
	 */
	public static String formatTime(Context context, long oldTime) {
		// Now is server time, so the labels agree with server timestamps. A different calendar
		// year falls back to the yy/M/d form.
		long currTime = getServerTime();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currTime);
		int currYear = calendar.get(Calendar.YEAR);
		int currDay = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(oldTime);
		int agoYear = calendar.get(Calendar.YEAR);
		int agoDay = calendar.get(Calendar.DAY_OF_YEAR);
		if (currYear - agoYear > 0) {
			return formatTime(oldTime);
		}
		int diMinute = (int) ((currTime - oldTime) / 1000 / 60);
		// Day of year is compared within one year, so a day difference always means different
		// calendar dates.
		int diDay = currDay - agoDay;

		Resources rs = context.getResources();
		String string = null;
		if (diDay == 0) {//今天内
			if (diMinute < 10) {
				string = rs.getString(R.string.time_just);
			} else if (diMinute < 30) {
				string = rs.getString(R.string.time_half_hour_ago);
			} else {
				// Hours are rounded up and capped at 24. For example, 95 minutes gives 95 / 60 + 1
				// = 2.
				int number = diMinute / 60 + 1;
				if (number > 24) {
					number = 24;
				}
				string = number + rs.getString(R.string.time_hour_ago);
			}
		} else if (diDay == 1) { //昨天
			string = rs.getString(R.string.time_yesterday);
		} else if (diDay == 2) { //前天
			string = rs.getString(R.string.time_the_day_before_yesterday);
		} else if (diDay <= 6) {
			string = diDay + rs.getString(R.string.time_day_ago);
		} else if (diDay == 7) {
			string = rs.getString(R.string.time_week_ago);
		} else {
			// The calendar still holds oldTime here, so the month and day shown are those of the
			// old time, without leading zeros.
			string = (calendar.get(Calendar.MONTH) + 1) + "/"
					+ calendar.get(Calendar.DAY_OF_MONTH);
		}
		return string;
	}

	/**
	 * 格式化时间
	 * @param oldTime 指定时间
	 * @return
	 */
	public static String formatTime(long oldTime) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(oldTime);
		int currDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currMonty = calendar.get(Calendar.MONTH) + 1;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy");
		// "yy" gives a two-digit year, while the month and day are not padded.
		String string = simpleDateFormat.format(oldTime);
		return string + "/" + currMonty + "/" + currDay;
	}

	/**
	 * 方法:用户ID + "_" + 当前时间毫秒数
	 * @param myId
	 * @return 提供一个唯一的消息ID
	 */
	public static String getCid(String myId){
		// Unique only per user per millisecond; two calls by the same user in one millisecond give
		// the same cid.
		String cid = myId +"_"+ System.currentTimeMillis();
		return cid;
	}

	/**
	 * 根据服务器时间差获取当前服务器时间
	 * @param context
	 * @return
	 */
	public static long getServerTime(Context context){
		long serverTimeDiff = PreferencesManager.getLong(context, "TIME_DIFFERENCE_WITH_SERVER_TIME");
		// The stored offset is added to the device clock, so all server-time helpers shift
		// together when it is updated.
		return System.currentTimeMillis() + serverTimeDiff;
	}
	
	public static long getServerTime(){
		return getServerTime(MyApplication.getApp());
	}

	public static String getStringByET(EditText et) {
		// A null view gives "", and surrounding spaces are trimmed.
		return et == null ? "" : et.getText().toString().trim();
	}

	public static String getStringByTV(TextView tv) {
		return tv == null ? "" : tv.getText().toString().trim();
	}

	/**
	 * 是否是数字
	 * @param str
	 * @return true:是数字格式；false：不是数字
	 */
	public static boolean isIntStr(String str){
		// In Java, \d matches only ASCII digits, so full-width digits fail.
		if(!TextUtils.isEmpty(str) && str.matches("^\\d+$")){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是标准的手机号格式
	 * @param str
	 * @return true:是标准格式；false：不是标准格式
	 */
	public static boolean isStandardPNFormat(String str){
		// Requires exactly 11 digits starting with 13, 14, 15, 17, 18 or 10.
		if(!TextUtils.isEmpty(str) && str.matches("^(((14)|(17)|(13)|(15)|(18)|(10))\\d{9})$")){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是标准的电子邮箱格式
	 * @param str
	 * @return true:是标准格式；false：不是标准格式
	 */
	public static boolean isStandardEmailFormat(String str){
		if(!TextUtils.isEmpty(str) && str.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否是标准的验证码位数
	 * @param str
	 * @return true:是标准验证码位数格式；false：不是标准验证码位数格式
	 */
	public static boolean isStandardAuthCodeDigit(String str){
		// Only the length is checked, so any four characters pass, letters included.
		if(!TextUtils.isEmpty(str) && str.length() == 4){
			return true;
		}
		return false;
	}
	
	/**
	 * 密码是否大于(>=)密码最小限制位数
	 * @param str
	 * @return true:大于或等于；false：小于
	 */
	public static boolean isGreaterThanPwdMinLength(String str){
		// Null or empty strings fail, and exactly 4 characters passes.
		if(!TextUtils.isEmpty(str) && str.length() >= 4){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前年份
	 * @param context
	 * @return 当前年份
	 */
	@SuppressLint("SimpleDateFormat")
	public static int getNewYear(Context context){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); 
		// The current year comes from formatting now with "yyyy", with Calendar used only if that
		// string is empty.
		String sd = sdf.format(new Date(Long.parseLong(String.valueOf(System.currentTimeMillis())))); 
		if(TextUtils.isEmpty(sd)){
			return Calendar.getInstance().get(Calendar.YEAR);
		}
		return Integer.parseInt(sd);
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode() {
		return getVersionCode(MyApplication.getApp());
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			if(context != null){
				// Returns 0 when the context is null or the package is not found.
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			}
	    }catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionCode;
	}
	/**
	 * 获取版本名称
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName() {
		return getVersionName(MyApplication.getApp());
	}

	public static String getVersionName(Context context) {
		String versionName = "";
	    try {
	    	if(context != null){
	    		versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    	}
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return versionName;
	}
	
	 /**
     * 根据系统选择的文件地址，转换成绝对路径
     * @param uri
     * @return 绝对路径
     */
    public static String handleFilePath(Context ctx, String uri) {
    	String filePath  = "";
    	try {
			if(!TextUtils.isEmpty(uri)){
			    uri = URLDecoder.decode(uri,"UTF-8");
			    filePath = uri;
				if(uri.startsWith("file://")){//系统图库文件路径
				    filePath = uri.substring(uri.indexOf("file://") + 7);
				}else if(uri.startsWith("content://")){//系统图库文件(video)路径
			        Cursor cursor = null;
			        try {
			            // A content uri is looked up in its "_data" column, and the first row
			            // wins; if the query fails, the decoded uri string is returned as is.
			            cursor = ctx.getContentResolver().query(Uri.parse(uri),new String[] { "_data" }, null, null, null);
	            		if (cursor != null && cursor.moveToNext()) {
	            			filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
	            		}
			        } catch(Exception e){
			        	// 查询失败时沿用解码后的地址
			        } finally{
			        	if(cursor != null){
			        		cursor.close();
			        		cursor = null;
			        		System.gc();
			        	}
			        }
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If decoding itself fails, the uri is returned exactly as it was passed in.
				filePath = uri;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return filePath;
    }
	
	
	/**
	 * 获取设备ID
	 * @return 设备 ID
	 */
	public static String getDeviceId() {		
		return getDeviceId(MyApplication.getApp());
	}
	public static String getDeviceId(Context context) {
		// The id is cached in the user's preferences, so the phone is asked only when nothing is
		// stored; a missing or failed read stores a fixed default instead.
		String deviceId = MyApplication.getApp().getSpUtil().getDeviceId();
		if(TextUtils.isEmpty(deviceId)){
			try {
				if(context != null){
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				    if (tm != null) {
						deviceId = tm.getDeviceId();
					}
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			if(TextUtils.isEmpty(deviceId)){
				deviceId = "0000000000";	
			}
			MyApplication.getApp().getSpUtil().setDeviceId(deviceId);
		}
		return deviceId; 
	}
	
	
	/**
	 * 获取渠道信息
	 * @return 渠道信息
	 */
	public static String getChannel() {
		return getChannel(MyApplication.getApp());
	}
	public static String getChannel(Context context) {
		String channel = "";
		try{
			if(context != null){
				PackageManager packageManager = context.getPackageManager();
				String packName = context.getPackageName();
				if(packageManager != null && !TextUtils.isEmpty(packName)){
					ApplicationInfo applicationInfo;
					applicationInfo = packageManager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
					if(applicationInfo != null){
						Bundle bundle = applicationInfo.metaData;
						if(bundle != null){
							// Read from the manifest meta-data "UMENG_CHANNEL". The result is ""
							// on any failure, and Bundle.getString gives null when the key is
							// absent.
							channel = bundle.getString("UMENG_CHANNEL");
						}
					}
				}				
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return channel;
	}
	
	public static String getThumbnail(String imagePath) {
		// On 2g or 3g the url gets the "_3g" suffix, and on other networks it is used unchanged.
		String netWorkType = DataService.getNetworkType();
		if(TextUtils.equals(netWorkType, "3g")
				|| TextUtils.equals(netWorkType, "2g")){
			return imagePath+"_3g" ;
		}else {
			return imagePath;
		}
	}
	/**
	 * 聊天地图图片地址
	 * @param originalPath 原始地址
	 * @return	根据网络类型.返回缩略图或者原图地址URL
	 */
	public static String getChatMapImageUrl(String originalPath){
		return formatImagePath(originalPath, MAP_IMAGE_URL_TYPE_CHAT);
	}

	/**
	 * 格式化地址
	 * @param originalPath
	 * @param type
	 * @return
	 */
	private static String formatImagePath(String originalPath, int type) {
		//处理图片路径
		if (TextUtils.isEmpty(originalPath)) {
			// Null or empty input gives "" rather than null.
			originalPath = "";
		} else {
			// UIL图片路径处理
			// 如果是本地资源或本地文件,则不需要处理
			if (!(originalPath.startsWith("drawable") || originalPath.startsWith("file"))){
				File locPath = new File(MediaManager.getDirPathImg(), SafeManager.MD5Encrypt(originalPath));
				if(locPath != null && locPath.exists()){
					originalPath = "file://" + locPath.toString();
				}
			}
			if(originalPath.startsWith("http") && type ==MAP_IMAGE_URL_TYPE_CHAT){//后台大图缩略图
				originalPath = TextManager.getThumbnail(originalPath);
			}
			LogUtil.e(tag, "路径结束=========" + originalPath);
		}
		return originalPath;
	}
	
	public static String getMapImageUrl(String originalPath){
		return formatImagePath(originalPath, MAP_IMAGE_URL_TYPE_NOR);
	}
	
	
	/**
	 * 获取MAP音频的绝对路径
	 * @param originalPath
	 * @return
	 */
	public static File getMapAudioUrl(String originalPath){
		// Same naming as FileManager.mapAudio: the MD5 of the url in the audio folder, whether the
		// file exists or not.
		return new File(MediaManager.getDirPathAudio(), SafeManager.MD5Encrypt(originalPath));
	}
	
	public static int getMimeType(String originalPath){
		// Photo maps to 1, audio to 2 and video to 3; getContentType always returns one of these,
		// with photo as the default.
		int msgType = 1;
		String _contTentType = MediaManager.getContentType(originalPath);
		if (TextUtils.equals(_contTentType, "photo")) {
			msgType = 1;
		} else if (TextUtils.equals(_contTentType, "audio")) {
			msgType = 2;
		} else if (TextUtils.equals(_contTentType, "video")) {
			msgType = 3;
		}
		return msgType;
	}
	
}
