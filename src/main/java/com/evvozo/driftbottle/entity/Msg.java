/*
 * Represents one chat message as both an ORMLite row and a Gson-decoded object, built from server
 * JSON by parse. The normal branch decodes a nested json string, makes this user the receiver or
 * the sender by comparing receiverId, and sets conId to the other party's id. The state-update
 * branch builds a bare Msg carrying only ids, parties, state and time. Equality uses msgId alone.
 * Static helpers score a three-round game string, copy a newer GameBottleInfo into a stored Game,
 * and check whether a message's game came from the beach.
 */
package com.evvozo.driftbottle.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.elmetec.manager.LogUtil;
import com.elmetec.net.DataService;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * 聊天信息VO Title:Msg Description:
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Lower-cases the simple class name with the default locale, giving msg as the table name.
	 */
	public static final String TABLE_NAME = Msg.class.getSimpleName().toLowerCase(Locale.getDefault());

	/** 发送成功 */
	public static final int STATE_SUCCESS = 0;
	/** 发送失败 */
	public static final int STATE_FAIL = 1;
	/** 进行中 */
	public static final int STATE_ING = 2;

	/** 消息正常送达服务器 */
	public static final int STATE_REACHED = 2001;
	/** 消息被接收方阅读了 */
	public static final int STATE_READED = 2002;

	private static final String tag = Msg.class.getSimpleName();
	
	/*** 普通 */
	public static final int PARSE_NOR = 1;
	/*** 更新消息状态 */
	public static final int PARSE_UPDATE_MSG_STATE = 2;

	// 数据库字段名
	public static final String _ID = "_id";
	public static final String MSG_ID = "msgId";
	public static final String MSG_TYPE = "msgType";
	public static final String CON_ID = "conId";
	public static final String CREATE_TIME = "createTime";
	public static final String MSG_CONTENT = "msgContent";
	public static final String STATE = "state";

	// -----------------------------------------------------------------
	/** id */
	@DatabaseField(generatedId = true)
	public int _id; // 本地消息id

	@DatabaseField
	public String msgId; // 服务器消息id
	@DatabaseField
	public int msgType; // 消息类型

	@DatabaseField
	public String conId; // 所属会话id
	@DatabaseField
	public long createTime; // 发送时间

	@DatabaseField
	public int state; // 发送状态，0成功，1失败，2进行中

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public MsgContent msgContent; // 消息内容

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User msgReceiver; // 消息的接受者
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User msgSender; // 消息的发送者

	@DatabaseField
	public String belongUserId; // 所属用户

	public Msg() {
	}

	public Msg(String msgId) {
		this.msgId = msgId;
	}

	public static Msg parse(JSONObject jo, User mySelf) {
		return parse(jo, mySelf, PARSE_NOR);
	}

	/**
	 * Returns null when jo or mySelf is null, when branch is neither constant, or when the normal
	 * branch finds no json string or Gson fails to decode it.
	 */
	public static Msg parse(JSONObject jo, User mySelf, int branch) {
		Msg talk = null;
		if (jo != null && mySelf != null) {
			
			switch (branch) {
			case PARSE_NOR:
				String json = jo.optString("json");
				if (!TextUtils.isEmpty(json)) {
					try {
						talk = new Gson().fromJson(json, Msg.class);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(tag, " e===================" + e);
					}
					if (talk == null) {
						return null;
					}
					String receiverId = jo.optString("receiverId");
					// conId always names the other side: if receiverId equals my id and the
					// decoded sender is A, conId becomes A; otherwise the decoded receiver's id is
					// used. A null decoded party leaves conId as decoded.
					if (TextUtils.equals(receiverId,mySelf.getUserId())) { // 自己是收件者，那么我会话的id就取发件者
						talk.msgReceiver = mySelf;
						if (talk.msgSender != null) {
							talk.conId = talk.msgSender.getUserId();
						}
					} else {
						talk.msgSender = mySelf;
						if (talk.msgReceiver != null) {
							talk.conId = talk.msgReceiver.getUserId();
						}
					}
					
					// Stamps the owner and marks the message as reached, overwriting whatever
					// state the JSON carried.
					talk.belongUserId = mySelf.getUserId();
					talk.state = STATE_REACHED;
					
					//漂流瓶游戏消息的结束时间，设为消息的漂流瓶时间
					MsgContent msgContent = talk.msgContent;
					// For this type, a missing game is skipped. Only a positive
					// bottleEndTime replaces gameEndTime; 0 keeps the decoded value.
					if(msgContent!=null && msgContent.msgType == 5016 && msgContent.game != null){
						Game game = msgContent.game;
						long bottleEndTime = game.bottleEndTime;
						if(bottleEndTime>0)
							game.gameEndTime = bottleEndTime;
					}
				}
				break;

			
			// Builds a fresh Msg from the flat fields sid, senderId, receiverId, subType and
			// createTime; msgId and msgContent stay null, so equals treats all such messages as
			// one.
			case PARSE_UPDATE_MSG_STATE:
				String conId = null;
				User msgSender = null;
				User msgReceiver = null;
				String receiverId = jo.optString("receiverId");
				if (TextUtils.equals(receiverId,mySelf.getUserId())) { // 自己是收件者，那么我会话的id就取发件者
					msgReceiver = mySelf;
					String senderId = jo.optString("senderId");
					msgSender = new User(senderId);
					if (msgSender != null) {
						conId = msgSender.getUserId();
					}
				} else {
					msgSender = mySelf;
					msgReceiver = new User(receiverId);
					if (msgReceiver != null) {
						conId = msgReceiver.getUserId();
					}
				
				}
				
				if(talk == null){
					talk = new Msg();
				}
				talk._id = jo.optInt("sid");
				talk.conId = conId;
				talk.msgSender = msgSender;
				talk.msgReceiver = msgReceiver;
				// The push's subType becomes the message state unchanged.
				talk.state = jo.optInt("subType");
				talk.createTime = jo.optLong("createTime");
				break;

			default:
				break;
			}
			
			// A top-level msgType of 0 is filled from msgContent.msgType, so a message that
			// carries its type only inside the content still gets the column set.
			if(talk != null){
				if(talk.msgType == 0 && talk.msgContent != null){
					talk.msgType = talk.msgContent.msgType;
				}
			}
		}

		return talk;
	}

	/**
	 * 得到游戏的状态
	 * @param gameContent
	 * @return
	 */
	public static int getGameStateByGameContent(String gameContent) {
		// Returns -1 unless the string splits on _ into two non-empty halves that each split on |
		// into exactly three parts, as in 1|0|2_2|1|2.
		int bottleState = -1;
		if(!TextUtils.isEmpty(gameContent)){
			String[] strs = gameContent.split("_");
			if(strs != null && strs.length == 2){
				String str_one = strs[0];
				String str_two = strs[1];
				if(TextUtils.isEmpty(str_one) || TextUtils.isEmpty(str_two)){
					return bottleState;
				}
				String[] strsOne = str_one.split("\\|");
				String[] strsTwo = str_two.split("\\|");
				if(strsOne != null && strsOne.length == 3 && strsTwo != null && strsTwo.length == 3){

					int result1 = gameResult(strsOne[0], strsTwo[0]);
					int result2 = gameResult(strsOne[1], strsTwo[1]);
					int result3 = gameResult(strsOne[2], strsTwo[2]);
					// Each round scores 3, 4 or 5, or 0 for an unknown symbol. For example,
					// 1|0|2_2|1|2 scores 5+5+4=14 and gives 5. 1|0|2_2|2|2 scores 5+3+4=12 and
					// gives 4. Any sum below 12 gives 3, including sums lowered by unknown
					// symbols.
					int result = result1 + result2 + result3;
					if(result == 12){ // 4平手 3输 5赢
						bottleState = 4;
					} else if(result >= 13){
						bottleState = 5;
					} else{
						bottleState = 3;
					}
						
					LogUtil.i(tag, "====content====" + gameContent + "======result===" + bottleState);
				}
			}
		}
		
		return bottleState;
	}
	
	/**
	 * Scores one round from the first side: equal symbols give 4; 1 against 2, 0 against 1 and 2
	 * against 0 give 5; the other three mixed pairs give 3; any other input gives 0.
	 */
	public static int gameResult(String str1,String str2){
		int result = 0;
		if(TextUtils.equals(str1, "1")){
			if(TextUtils.equals(str2, "1")){
				result = 4;
			} else if(TextUtils.equals(str2, "0")){
				result = 3;
			} else if(TextUtils.equals(str2, "2")){
				result = 5;
			}
		} else if(TextUtils.equals(str1, "0")){
			if(TextUtils.equals(str2, "1")){
				result = 5;
			} else if(TextUtils.equals(str2, "0")){
				result = 4;
			} else if(TextUtils.equals(str2, "2")){
				result = 3;
			}
		} else if(TextUtils.equals(str1, "2")){
			if(TextUtils.equals(str2, "1")){
				result = 3;
			} else if(TextUtils.equals(str2, "0")){
				result = 5;
			} else if(TextUtils.equals(str2, "2")){
				result = 4;
			}
		}
		return result;
	}
	

	/**
	 * Hash and equals depend only on msgId. Two messages with the same server id count as one in
	 * sets even if their local _id or state differ, and all messages with a null msgId are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((msgId == null) ? 0 : msgId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Msg other = (Msg) obj;
		if (msgId == null) {
			if (other.msgId != null)
				return false;
		} else if (!msgId.equals(other.msgId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Msg{" + "_id=" + _id + ", msgId='" + msgId + '\'' + ", conId='" + conId + '\'' + ", createTime=" + createTime + ", state="
				+ state + ", msgContent=" + msgContent + ", msgReceiver=" + msgReceiver + ", msgSender=" + msgSender + ", belongUserId='"
				+ belongUserId + '\'' + '}';
	}

	/**
	 * Non-static inner class holding one message's payload; its msgType is what parse copies into
	 * Msg.msgType when that is 0.
	 */
	public class MsgContent  implements Serializable{
		
		public static final String BOTTLE = "bottle";
		private static final long serialVersionUID = 1L;
		
		/** 文字 */
		public String text;
		/** 视频 */
		public Video video;
		/** 礼物 */
		public GiftsModel gift;
		/** 游戏 */
		public Game game;
		/** 音频 */
		public Audio audio;
		/** 漂流瓶 */
		public BottleInfo bottle;
		/** 照片墙 */
		public PhotoWallModel pic;
		
		public int msgType;
		
		@Override
		public String toString() {
			return "MsgContent{" +
					"text='" + text + '\'' +
					", video=" + video +
					", gift=" + gift +
					", game=" + game +
					", audio=" + audio +
					", bottle=" + bottle +
					", pic=" + pic +
					", msgType=" + msgType +
					'}';
		}
	}
	
	/**
	 * 更新聊天里的漂流瓶游戏的状态
	 * @param gameBottleInfo  新的漂流瓶游戏
	 * @param oldGame   数据库原来存在的游戏
	 */
	public static void updateGameByGameBottleInfo(GameBottleInfo gameBottleInfo,Game oldGame){
		
		// Both arguments must be non-null. States, content, money, bottleType and comeType are
		// always overwritten, while creator, receiver, playNum and fgiContent keep their old
		// values when the new ones are null or empty.
		oldGame.createrState = gameBottleInfo.createState;
		oldGame.receiverState = gameBottleInfo.receiveState;
		if(gameBottleInfo.createUserInfo != null){
			oldGame.creater = gameBottleInfo.createUserInfo;
		}
		if(gameBottleInfo.receiveUserInfo != null){
			oldGame.receiver = gameBottleInfo.receiveUserInfo;
		}
		if(!TextUtils.isEmpty(gameBottleInfo.playNum)){
			oldGame.playNum = gameBottleInfo.playNum;
		}
		 
		oldGame.content = gameBottleInfo.content;
		if(!TextUtils.isEmpty(gameBottleInfo.fgiContent)){
			oldGame.fgiContent = gameBottleInfo.fgiContent;
		}
		
		// A positive gameEndTime wins, then a positive bottleEndTime; if both are 0 the stored end
		// time stays.
		long gameEndTime = gameBottleInfo.gameEndTime;
		long bottleEndTime = gameBottleInfo.bottleEndTime;
		//漂流瓶游戏消息的结束时间，设为消息的漂流瓶时间
		if(gameEndTime>0)
			oldGame.gameEndTime = gameEndTime;
		else if(bottleEndTime>0)
			oldGame.gameEndTime = bottleEndTime;
		
		// A different non-empty bottleId sets isFirst to THROW_TIME_GAME_BOTTLE_AGAIN before the
		// id is replaced; an empty one leaves both id and isFirst alone.
		if(!TextUtils.isEmpty(gameBottleInfo.bottleId)){
			if(!TextUtils.equals(gameBottleInfo.bottleId, oldGame.bottleId)){
				oldGame.isFirst = DataService.THROW_TIME_GAME_BOTTLE_AGAIN;
			}
			oldGame.bottleId = gameBottleInfo.bottleId;
		}
		oldGame.money = gameBottleInfo.money;
		
		oldGame.bottleType = String.valueOf(gameBottleInfo.bottleType);
		oldGame.comeType = gameBottleInfo.comeType;
	}
	
	/**
	 * 是否判断此游戏是否是来自沙滩
	 * @param newMsg
	 * @return
	 */
	public static boolean isFromBeach(Msg newMsg) {
		// True only when the message, its content and its game are all present and the game's
		// comeType equals COME_TYPE_BEACH.
		if(newMsg!=null && newMsg.msgContent!=null){
			Game game = newMsg.msgContent.game;
			if(game!=null && game.comeType==GameBottleInfo.COME_TYPE_BEACH){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
}
