/*
 * Binds a list of chat messages to list rows and handles the taps, long presses and playback tied
 * to those rows. getItemViewType sorts each message into one of seven layouts: a left row for
 * messages addressed to the current user, a right row for everything else, a single-line notice,
 * or one of four bottle cards. getView then hides every optional child and shows only the parts
 * the message type needs. The rest of the file covers in-place list edits, voice playback through
 * one shared MediaPlayer, and server calls whose replies come back on MHandler instances. A set of
 * unread received messages is gathered as rows are drawn.
 */
package com.evvozo.driftbottle.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evvozo.driftbottle.Chat2Activity;
import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.Game_Cq_Activity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.PlayVideoActivity;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Audio;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.RefuseUser;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.fragment2.FGIStartChatFragment;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GameMsgModel;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.PhotoWallModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.service.DownFileService;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.net.DataService2;
import com.elmetec.view.ChatVideoItem;
import com.elmetec.view.GameStateTextView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对话Adapter，条目类型有：
 * 收到的（对方消息）、发出的（自己的消息）、单行文字、
 * 创建瓶子（普通、红包、搭讪、游戏）
 */
public class ChatAdapter extends BaseAdapter
{
	/**
	 * Log tag, taken from the class's simple name so each log line names the adapter.
	 */
	private String tag = ChatAdapter.class.getSimpleName();
	/**
	 * Backing list, shared by reference with the caller: setList swaps it, and the edit methods
	 * below change it in place. Callers must call notifyDataSetChanged themselves after most
	 * edits.
	 */
	private List<Msg> list;
	private Context context;
	/**
	 * Starts at 0, so every layout and click choice takes the non-FGI path until
	 * setBranch(BRANCH_FGI) is called, which must happen before rows are drawn.
	 */
	private int branch;		// 分支 (BRANCH_FGI 或其他)
	/**
	 * The single player for voice messages, so only one clip can play at a time. It is created in
	 * play and released and set to null in completion and mediaPlayerReset.
	 */
	private MediaPlayer mediaPlayer;
	private Drawable packetDra;
	/**
	 * Icon of the row whose voice clip is playing, kept so its animation can be stopped when
	 * another row starts playing.
	 */
	private ImageView playingFv;
	/**
	 * Message whose clip is playing. msgTypeAudioHandle compares each bound row against it so the
	 * playing animation comes back when a row is redrawn.
	 */
	private Msg playingChat;
	private User mySelf, conUserInfo;
	/**
	 * Overwritten on every getView call, so it holds only the game-state view of the row bound
	 * last; destroyFGITimer reaches that view alone.
	 */
	private GameStateTextView listitem_chat_game_state;
	/**
	 * Branch codes for updateMsgState; the single-message overload passes UPDATE_MSG_STATE_ONE.
	 */
	public static final int UPDATE_MSG_STATE_ONE = 1;
	public static final int UPDATE_MSG_STATE_REACHED_READED = 2;
	private Resources rs;
	/**
	 * View type codes 0 to 6 have to stay below the 7 returned by getViewTypeCount. ListView only
	 * hands a recycled view back to a position of the same type.
	 */
	public static final int view_you = 0, view_me = 1;
	private static final int view_alone_text = 2, view_create_nor_bottle = 3,
			view_create_red_bottle = 4,
			view_create_meet_bottle = 5,
			view_create_game_bottle = 6;
	/**
	 * Unread received messages keyed by msgId. getView adds to it for every received row not in
	 * state 2002 and not a voice message, and nothing in this class removes entries.
	 */
	private Map<String, Msg> map;
	/**
	 * imgMinSize is the smallest edge an image bubble may shrink to. The screen sizes set the
	 * limits for voice bubble width and image scaling.
	 */
	private int screenW, screenH, imgMinSize;
	/**
	 * Width used for bottle pictures; a picture's height is scaled from it once the bitmap has
	 * loaded.
	 */
	private int bottleImgSize;	// 瓶子图片大小
	public static final int BRANCH_FGI = 1;
	/**
	 * Receives delayed game refreshes (what 1000) and red-packet query results (what 1002) on the
	 * thread of the MHandler it extends.
	 */
	private Handler handler;
	
	/**
	 * The list is kept as given, not copied. The current user is read once here, so a later login
	 * change is not seen by this adapter.
	 */
	public ChatAdapter(List<Msg> list, 
			Context context)
	{
		this.list = list;
		this.context = context;
		mySelf = UserManager.getInstance().getCurrentUser();
		packetDra = UIManager.createDrawable(context, R.drawable.chat_item_packet);
		rs = context.getResources();
		// Image bubbles are kept at least three times the 40-size portrait dimension. For example,
		// if that dimension resolves to 80 px, the minimum is 240 px.
		imgMinSize = rs.getDimensionPixelOffset(R.dimen.portrait_size_40) * 3;
		
		DisplayMetrics dm = UIManager.getDisplayMetrics(context);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		map = new HashMap<String, Msg>();
		
		// Screen width less four times dimen8. For example, a 1080 px screen with dimen8 at 16 px
		// gives 1016 px.
		bottleImgSize = UIManager.getDisplayMetrics(context).widthPixels - rs.getDimensionPixelSize(R.dimen.dimen8) * 4;
		
		// Both cases read msg.obj with unchecked casts, so each sender has to supply the matching
		// type: a Msg for 1000 and a Map for 1002.
		handler = new MHandler(context)
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
				// Posted two seconds after the sender opens a finished game (see the 5008 click).
				// It recomputes gameState from the game content, redraws and saves the result.
				case 1000:
					// 刷新游戏状态
					Msg chatMsg = (Msg) msg.obj;
					handleGameContent(chatMsg);
					break;
				// Expects the keys receive (Boolean), bottleInfo (BottleInfo) and msgRedState
				// (Integer). A missing key fails when it is unboxed.
				case 1002:
					// 根据红包状态跳转
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if(map != null)
					{
						boolean receive = (Boolean) map.get("receive");
						BottleInfo bottleInfo = (BottleInfo) map.get("bottleInfo");
						int msgRedState = (Integer) map.get("msgRedState");
						// For a receiver, state 2 opens the fishing screen with mode 2, state 1
						// opens the detail screen with code 7, and any other state opens the
						// fishing screen without a mode. Each fishing route first sets the bottle
						// type to 4012.
						if(receive)
						{
							if(msgRedState == 2)
							{
								bottleInfo.bottleType = "4012";
								SkipManager.goFishingRedPacketBottleActivity(bottleInfo, 2, context);
							}
							else if(msgRedState == 1)
							{
								SkipManager.goRedPackDetail(bottleInfo, 7, context);
							}
							else
							{
								bottleInfo.bottleType = "4012";
								SkipManager.goFishingRedPacketBottleActivity(bottleInfo, context);
							}
						}
						else
						{
							// For a sender, only state 2 opens the fishing screen; states 1 and
							// others both open the detail screen with code 7.
							if(msgRedState == 2)
							{
								bottleInfo.bottleType = "4012";
								SkipManager.goFishingRedPacketBottleActivity(bottleInfo, 2, context);
							}
							else if(msgRedState == 1)
							{
								SkipManager.goRedPackDetail(bottleInfo, 7, context);
							}
							else
							{
								SkipManager.goRedPackDetail(bottleInfo, 7, context);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Affects only rows inflated after the call, because getView inflates a layout just when
	 * convertView is null.
	 */
	public void setBranch(int _branch) {
		this.branch = _branch;
	}
	
	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged for the change to
	 * show.
	 */
	public void setList(List<Msg> list) {
		this.list = list;
	}
	
	/**
	 * 获取未读的消息
	 * @return
	 */
	public Map<String, Msg> getUnReadMsgs()
	{
		return map;
	}
	
	/**
	 * Builds a one-entry map in the same shape as getUnReadMsgs, so a single voice message can be
	 * marked read through the same setReaded calls.
	 */
	public Map<String, Msg> getUnReadMsg(Msg msg)
	{
		Map<String, Msg> map = new HashMap<String, Msg>();
		map.put(msg.msgId, msg);
		return map;
	}
	
	/**
	 * Serialises only the key set, so the result is a JSON array of message ids. It returns null
	 * for a null or empty map, so callers must check before sending.
	 */
	public String mapToJsonStr(Map<String, Msg> map)
	{
		Gson gson;
		String str = null;
		if(map!=null&&map.size()!=0){
			Set<String> set = map.keySet();
		    gson = new Gson(); //创建gson对象
		    str = gson.toJson(set);
		}
		return str;
	}
	
	/**
	 * 停止语音播放
	 */
	public void destroySound()
	{
		// Stops and releases any clip and resets the icon of the playing row. The icon is null
		// when nothing is playing, and setCChecked ignores a null icon.
		mediaPlayerReset(playingFv);
	}
	
	public void setReceiver(User receiver)
	{
		conUserInfo = receiver;
	}
	
	/**
	 * 更新某一条消息状态
	 * @param msg
	 * @return
	 */
	public boolean updateMsgState(Msg msg) {
		// Wraps the message in a one-element list so the bulk method's lookup and state copy are
		// reused.
		ArrayList<Msg> msgs = new ArrayList<Msg>(1);
		msgs.add(msg);
		boolean result = updateMsgState(msgs, UPDATE_MSG_STATE_ONE);
		return result;
	}
	
	/**
	 * 将消息放到Adapter最后
	 * @param msg
	 */
	public boolean moveMsgToLast(Msg msg) {
		// Refuses an empty list even when msg would fit. The message is found through Msg.equals,
		// so it must equal an entry already in the list.
		if(msg == null || list == null || list.isEmpty()) {
			return false;
		}
		if(list.remove(msg)) {
			// After the removal getCount is one smaller, so this index is the new end of the list.
			// For example, moving item 2 of 5 removes it and adds it at index 4.
			list.add(getCount(), msg);
			return true;
		}
		return false;
	}
	
	/**
	 * 替换消息
	 * @param msg
	 * @return
	 */
	public boolean replaceMsg(Msg msg) {
		// Replaces the matching entry by index. Unlike updateMsgContent, the new object takes the
		// old one's place, so any outside reference to the old Msg goes stale.
		if(msg==null || list==null || list.isEmpty()) {
			return false;
		}
		int index = list.indexOf(msg);
		if(index != -1) {
			// Logs the seconds left before the game ends, for the old and the new copy, by reading
			// msgContent.game of both.
			LogUtil.e("testtestste", "消息id====="+msg.msgId+"===="+"以前的时间=="+(list.get(index).msgContent.game.gameEndTime-TextManager.getServerTime())/1000+"=="+"现在的时间=="+(msg.msgContent.game.gameEndTime-TextManager.getServerTime())/1000);
			list.set(index, msg);
			return true;
		}
		return false;
	}
	
	/**
	 * 添加或替换消息
	 * @param msg
	 * @return
	 */
	public boolean addOrReplace(Msg msg) {
		// Unlike replaceMsg, an empty list is accepted, so the first message of a new chat can be
		// added here.
		if(msg == null || list == null) {
			return false;
		}
		int index = list.indexOf(msg);
		if(index != -1) {
			list.set(index, msg);
		} else {
			list.add(getCount(), msg);
		}
		return true;
	}
	
	/**
	 * 更新消息状态(到达，已读)
	 * @param msgs
	 * @param branch 更新方式
	 * @return
	 */
	public boolean updateMsgState(ArrayList<Msg> msgs, int branch) {
		// Matches each incoming message to an entry through Msg.equals and copies its state. Null
		// items and messages not in the list are skipped, and the result is true if at least one
		// entry was updated.
		boolean result = false;
		if(msgs != null && !msgs.isEmpty()) {
			for (Msg newMsg : msgs) {
				if(newMsg != null) {
					int index = list.indexOf(newMsg);
					if(index != -1) {
						Msg oldMsg = list.get(index);
						int oldState = oldMsg.state;
						int newState = newMsg.state;
						
						// 到达
						if (newState == 2001 && oldState == 0) {
							oldMsg.state = newState;
						}
						// 已读
						else if (newState == 2002 && (oldState == 0 || oldState == 2001)) {
							oldMsg.state = newState;
						}
						// 其它
						else {
							oldMsg.state = newState;
						}
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 更新消息内容
	 * @param newMsg
	 * @return
	 */
	public boolean updateMsgContent(Msg newMsg) {
		// Keeps the existing Msg object and swaps only its content, so anything holding that
		// object sees the new content.
		if(newMsg == null || list == null || list.isEmpty()) {
			return false;
		}
		int index = list.indexOf(newMsg);
		if(index != -1) {
			Msg oldMsg = list.get(index);
			oldMsg.msgContent = newMsg.msgContent;
			return true;
		}
		return false;
	}
	
	/**
	 * Passing null bottleId means the bottleId copy at the end of the two-argument method is
	 * skipped.
	 */
	public boolean updateMsgGameState(Msg newMsg)
	{
		return updateMsgGameState(null, newMsg);
	}
	
	/**
	 * 更新消息中的游戏状态
	 * @param bottleId
	 * @param newMsg
	 * @return
	 */
	public boolean updateMsgGameState(String bottleId, Msg newMsg) {
		boolean result = false;
		if(newMsg != null) {
			// 如果有相同瓶子的游戏，则覆盖
			for (Msg oldMsg : list) {
				// Messages without game content on either side are skipped. A match is made on the
				// game's bottleId, and only the first matching message is changed before the loop
				// breaks.
				if(oldMsg == null || oldMsg.msgContent == null || newMsg.msgContent == null
						|| newMsg.msgContent == null || oldMsg.msgContent.game == null || newMsg.msgContent.game == null) {
					continue;
				}
				if (TextUtils.equals(oldMsg.msgContent.game.bottleId, newMsg.msgContent.game.bottleId)) {
					Game oldGame = oldMsg.msgContent.game;
					Game newGame = newMsg.msgContent.game;
					// gameState, content, both side states and isFirst are always overwritten.
					// fgiContent, gameEndTime, creater and receiver are copied only when the new
					// value is non-empty, positive or non-null, so partial updates keep the
					// earlier values.
					oldGame.gameState = newGame.gameState;
					if(!TextUtils.isEmpty(newGame.fgiContent)) {
						oldGame.fgiContent = newGame.fgiContent;
					}
					oldGame.content = newGame.content;
					if(newGame.gameEndTime > 0) {
						oldGame.gameEndTime = newGame.gameEndTime;
					}
					oldGame.createrState = newGame.createrState;
					oldGame.receiverState = newGame.receiverState;
					if(newGame.creater != null) {
						oldGame.creater = newGame.creater;
					}
					if(newGame.receiver != null) {
						oldGame.receiver = newGame.receiver;
					}
					oldGame.isFirst = newGame.isFirst;

					// bottleId
					if (!TextUtils.isEmpty(bottleId)) {
						oldGame.bottleId = newGame.bottleId;
					}
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public List<Msg> getList() {
		return list;
	}

	/**
	 * Removes the first element equal to msg. Both the list and the database caller depend on
	 * Msg.equals.
	 */
	public boolean delMsg(Msg msg) {
		boolean result = false;
		if(msg != null) {
			result = list.remove(msg);
		}
		return result;
	}
	
	public boolean addMsg(Msg msg) {
		boolean result = false;
		if(msg != null) {
			result = list.add(msg);
		}
		return result;
	}
	
	/**
	 * Inserts older messages before the current first item, keeping their order; an empty batch is
	 * a no-op that returns false.
	 */
	public boolean addMsgToHeader(List<Msg> msgs) {
		boolean result = false;
		if(msgs!=null && !msgs.isEmpty() && list != null) {
			result = list.addAll(0, msgs);
		}
		return result;
	}
	
	/**
	 * Puts the text on the system clipboard as plain text under the label "simple".
	 */
	private void copy(String text)
	{
		ClipData clip = ClipData.newPlainText("simple", text);
		ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		copy.setPrimaryClip(clip);
	}

	/**
	 * Becomes true the first time a received message is bound in getView and never returns to
	 * false, so it records whether the other side has sent anything shown here.
	 */
	private boolean isReply;
	
	public boolean isReply() {
		return isReply;
	}
	
	/**
	 * 处理游戏内容（状态)
	 * @param itemInfo
	 */
	private void handleGameContent(Msg itemInfo)
	{
		// Needs msgContent.game to be non-null. The state is derived from the game content, the
		// list is redrawn, and then the new state is written to the database.
		Msg.MsgContent msgContent = itemInfo.msgContent;
		msgContent.game.gameState = Msg.getGameStateByGameContent(msgContent.game.content);
		notifyDataSetChanged();
		
		// 更新数据库
		DaoMsg.updateMsgGameState(itemInfo);
	}
	
	/**
	 * 获取最后一位置索引
	 * @return
	 */
	public int getLastPosition()
	{
		// Returns -1 for an empty list; updateConversationLastMsg checks for that before indexing.
		return getCount() - 1;
	}
	
	/**
	 * 开始播放语音
	 * @param soundFrequency
	 * @param msg
	 */
	private void play(ImageView soundFrequency, Msg msg)
	{
		// A local copy from TextManager.getMapAudioUrl is preferred. Otherwise the remote url is streamed
		// and a download starts, so later plays can be local.
		String soundUrlLoc = msg.msgContent.audio.url;
		// The remote url is also the key for finding a downloaded copy, so both sources are tried
		// from this one value.
		File locPath = TextManager.getMapAudioUrl(soundUrlLoc);
		LogUtil.i(tag, "本地有这个语音文件吗===locPath======="+locPath+"============"+locPath.exists());
		String soundUrl;
		// 本地未下载，采用在线播放
		if(locPath == null || !locPath.exists()) {
			soundUrl = soundUrlLoc;
			LogUtil.e(tag, "在线播放。。。。。"+soundUrl);
			// Plays from the network this time while downloading in the background. The download
			// Handler is bound to the main looper.
			DataService2.downloadAudio(soundUrlLoc, new Handler(context.getMainLooper()));
		} 
		// 本地有，采用本地播放
		else {
			soundUrl = locPath.getAbsolutePath();
			LogUtil.e(tag, "播放本地的。。。。。"+soundUrl);
		}
		// An empty url leaves nothing to play, so the icon is set back to its idle image.
		if (TextUtils.isEmpty(soundUrl)) {
			To.show(R.string.toast_file_not_exist);
			setCChecked(soundFrequency, false);
		} else {
			// MediaPlayer.create returns null when the source cannot be prepared. The second
			// attempt uses the remote url, so a corrupt local copy still falls back to streaming.
			mediaPlayer = MediaPlayer.create(context , Uri.parse(soundUrl));
			if (mediaPlayer==null) {
				mediaPlayer = MediaPlayer.create(context, Uri.parse(soundUrlLoc));
				if (mediaPlayer==null) {
					setCChecked(soundFrequency, false);
					return;
				}
			}
			// The animation and the playing fields are set only after a player exists, so a failed
			// create leaves no row marked as playing.
			setCChecked(soundFrequency, true);
			playingChat = msg;
			playingFv = soundFrequency;
			mediaPlayer.start();
			
			// When the clip ends the player is released and the list redrawn. The argument to
			// completion is not read.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					completion(null);
				}
			});
		}
	}
	
	/**
	 * 音频播放完成
	 */
	private void completion(Msg chat)
	{
		// Same teardown as mediaPlayerReset, except that the icon comes from playingFv rather than
		// from the caller.
		if (mediaPlayer!=null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		setCChecked(playingFv, false);
		playingChat = null;
		playingFv = null;
		
		notifyDataSetChanged();
	}
	
	/**
	 * 设置音频图片动画
	 * @param fv
	 * @param start
	 */
	private void setCChecked(ImageView fv, boolean start)
	{
		// The icon's tag holds the Boolean receive flag set in getView; it picks the left-side
		// (to) or right-side (from) artwork. A missing tag is treated as outgoing.
		if (fv != null) {
			Boolean receive = (Boolean) fv.getTag();
			if(start) {
				if (receive!=null && receive) {
					if (branch == BRANCH_FGI) {
						fv.setImageResource(R.anim.chat_fgi_audio_item_to_playing);
					}
					else {
						fv.setImageResource(R.anim.chat_audio_item_to_playing);
					}
				} else {
					if (branch == BRANCH_FGI) {
						fv.setImageResource(R.anim.chat_fgi_audio_item_from_playing);
					}
					else {
						fv.setImageResource(R.anim.chat_audio_item_from_playing);
					}
				}
				
				// The animation resources set above are animation lists, so getDrawable returns an
				// AnimationDrawable that must be started by hand.
				AnimationDrawable voiceAnimation = (AnimationDrawable) fv.getDrawable();
				voiceAnimation.start();
			}
			else {
				if (receive!=null && receive) {
					if (branch == BRANCH_FGI) {
						fv.setImageResource(R.drawable.chat_fgi_audio_item_to_playing_default);
					}
					else {
						fv.setImageResource(R.drawable.chat_audio_item_to_playing_default);
					}
				} else {
					if (branch == BRANCH_FGI) {
						fv.setImageResource(R.drawable.chat_fgi_audio_item_from_playing_default);
					}
					else {
						fv.setImageResource(R.drawable.chat_audio_item_from_playing_default);
					}
				}
			}
		}
	}

	/**
	 * 关闭音频播放
	 * @param fv
	 */
	private void mediaPlayerReset(ImageView fv)
	{
		// Releases the player before the icon reset so a second call finds mediaPlayer null. It
		// then clears both playing fields and redraws so no row keeps its animation.
		if (mediaPlayer != null) 
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		setCChecked(fv, false);
		playingChat = null;
		playingFv = null;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Must equal the seven view type constants. A larger value would only waste recycler pools,
	 * but a type at or above this count would break view recycling.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 7;
	}
	
	/**
	 * The bubble side is decided by comparing the receiver with the current user. Only content
	 * type decides the special layouts, and a message without content falls back to a left or
	 * right bubble.
	 */
	@Override
	public int getItemViewType(int position)
	{
		Msg itemInfo = (Msg) getItem(position);
		User receiver = itemInfo.msgReceiver;
		boolean receive = receiver != null && mySelf != null && TextUtils.equals(mySelf.getUserId(), receiver.getUserId());
		int type = receive ? view_you : view_me;
		
		Msg.MsgContent msgContent = itemInfo.msgContent;
		if(msgContent == null) {
			return type;
		}
		int msgType = msgContent.msgType;
		BottleInfo bottle = null;
		switch (msgType)
		{
		// A bottle message without bottle or owner info stays a plain left or right row. Types
		// 4012, 4007 and 4009 get their own cards, and any other bottle type uses the plain bottle
		// card.
		case 5010:
			bottle = msgContent.bottle;
			if(bottle != null && bottle.userInfo != null) {
				String bottleType = bottle.bottleType;
				if(TextUtils.equals(bottleType, "4012")) {
					type = view_create_red_bottle;
				} else if (TextUtils.equals(bottleType, "4007")) {
					type = view_create_meet_bottle;
				} else if (TextUtils.equals(bottleType, "4009")) {
					type = view_create_game_bottle;
				} else {
					type = view_create_nor_bottle;
				}
			}
			break;
		// These four content types use the centred single-line notice, whatever the sender.
		case 5009:
		case 5011:
		case 5013:
		case 5015:
			type = view_alone_text;
			break;
			
		default:
			break;
		}
		
		return type;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Looks up children with ViewHolder.get, which can return null for ids a layout does not
	 * contain. That is why many uses below check for null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Layout is chosen once per recycled view; a view reused later keeps the branch's layout
		// from when it was inflated.
		if (convertView == null)
		{
			int type = getItemViewType(position);
			switch (type)
			{
			case view_you:
				if (branch == BRANCH_FGI) {
					convertView = View.inflate(context, R.layout.listitem_chat_left_fgi, null);
				}
				else {
					convertView = View.inflate(context, R.layout.listitem_chat_left, null);
				}
				break;
				
			case view_me:
				if (branch == BRANCH_FGI) {
					convertView = View.inflate(context, R.layout.listitem_chat_right_fgi, null);
				}
				else {
					convertView = View.inflate(context, R.layout.listitem_chat_right, null);
				}
				break;
			case view_alone_text:
				convertView = View.inflate(context, R.layout.listitem_chat_alone_text, null);
				break;
				
			case view_create_nor_bottle:
				convertView = View.inflate(context, R.layout.listitem_chat_bottle, null);
				break;
				
			case view_create_red_bottle:
				convertView = View.inflate(context, R.layout.listitem_chat_red_bottle, null);
				break;
			case view_create_meet_bottle:
				convertView = View.inflate(context, R.layout.listitem_chat_meet_bottle, null);
				break;
			case view_create_game_bottle:
				convertView = View.inflate(context, R.layout.listitem_chat_game_bottle, null);
				break;
			default:
				break;
			}
		}
		//头像
		ImageView listitem_chat_portrait = ViewHolder.get(convertView, R.id.listitem_chat_portrait);
		//内容根部局
		View listeitem_chat_content_root = ViewHolder.get(convertView, R.id.listeitem_chat_content_root);
		//招呼文字提示
		View listitem_chat_say_hello = ViewHolder.get(convertView, R.id.listitem_chat_say_hello);
		//文字内容
		TextView listitem_chat_content_text = ViewHolder.get(convertView, R.id.listitem_chat_text);
		//音频数据跟布局
		View listitem_chat_content_voice_root = ViewHolder.get(convertView, R.id.listitem_chat_content_voice_root);
		//音频图标
		ImageView listitem_chat_voice_iv = ViewHolder.get(convertView, R.id.listitem_chat_voice_iv);
		//视频
		ChatVideoItem listitem_chat_video_view = ViewHolder.get(convertView, R.id.listitem_chat_video_view);
		//音频时长
		TextView listitem_chat_voice_length = ViewHolder.get(convertView, R.id.listitem_chat_voice_length);
		//图片根部局
		View listitem_chat_content_img_root = ViewHolder.get(convertView, R.id.listitem_chat_content_img_root);
		//图片封面
		ImageView listitem_chat_content_img = ViewHolder.get(convertView, R.id.listitem_chat_content_img);
		//付费图片遮罩
		ImageView listitem_chat_content_money_img_cover = ViewHolder.get(convertView, R.id.listitem_chat_content_money_img_cover);
		//猜拳布局
		View listitem_chat_content_game_root = ViewHolder.get(convertView, R.id.listitem_chat_content_game_root);
		//猜拳结果
		listitem_chat_game_state = ViewHolder.get(convertView, R.id.listitem_chat_game_state);
		//猜拳封面
		ImageView listitem_chat_game_img = ViewHolder.get(convertView, R.id.listitem_chat_game_img);
		
		//礼物布局
		View listitem_chat_content_gift_root = ViewHolder.get(convertView, R.id.listitem_chat_content_gift_root);
		//礼物内容
		TextView listitem_chat_gift_content = ViewHolder.get(convertView, R.id.listitem_chat_gift_content);
		//礼物封面
		ImageView listitem_chat_gift_img = ViewHolder.get(convertView, R.id.listitem_chat_gift_img);
		
		//红包内容根布局
		View listitem_chat_content_packet_root = ViewHolder.get(convertView, R.id.listitem_chat_content_packet_root);
		//红包提示
		TextView listitem_chat_content_packet_text1 = ViewHolder.get(convertView, R.id.listitem_chat_content_packet_text1);
		//领取红包状态
		TextView listitem_chat_content_packet_text2 = ViewHolder.get(convertView, R.id.listitem_chat_content_packet_text2);
		
		//显示消息时间
		TextView listitem_timestamp = ViewHolder.get(convertView, R.id.timestamp);
		//消息送达、已读显示
		TextView listitem_readed_my = ViewHolder.get(convertView, R.id.listitem_readed_my);
		//消息发送失败图标
		ImageView listitem_msg_send_state_my = ViewHolder.get(convertView, R.id.listitem_msg_send_state_my);
		//消息进度条
		ProgressBar listitem_pb_my = ViewHolder.get(convertView, R.id.listitem_msg_send_pb_my);
		
		//单行提示文字
		TextView listitem_alone_notify = ViewHolder.get(convertView, R.id.listitem_gamenotify_my);
		//猜拳tip信息
		TextView listitem_gamecreatenotify_my = ViewHolder.get(convertView, R.id.listitem_gamecreatenotify_my);
		//音频未读提示图片
		View iv_unread_voice = ViewHolder.get(convertView, R.id.iv_unread_voice);
		
		// A recycled row keeps the visibility of the message it showed before, so every optional
		// part is hidden first. The status views are made INVISIBLE rather than GONE, which keeps
		// their space.
		setGone(iv_unread_voice);
		setGone(listitem_timestamp);
		setInVisible(listitem_readed_my);
		setInVisible(listitem_msg_send_state_my);
		setInVisible(listitem_pb_my);
		setGone(listeitem_chat_content_root);
		setGone(listitem_chat_say_hello);
		setGone(listitem_chat_content_text);
		setGone(listitem_chat_content_img_root);
		setGone(listitem_chat_content_img);
		setGone(listitem_chat_content_money_img_cover);
		setGone(listitem_chat_content_voice_root);
		setGone(listitem_chat_content_gift_root);
		setGone(listitem_chat_content_game_root);
		setGone(listitem_gamecreatenotify_my);
		setGone(listitem_chat_video_view);
		setGone(listitem_chat_content_packet_root);
		
		// Fetched again after layout set-up. The final local copies are captured by the click
		// listeners built below.
		Msg chatMsg = (Msg) getItem(position);
		LogUtil.e(tag, "刷新而过=============="+chatMsg.msgId);
		//消息发送者
		User sender = chatMsg.msgSender;
		//消息接收者
		User receiver = chatMsg.msgReceiver;
		//（会话）对方id号
		String conId = chatMsg.conId;
		//是否是接收到的信息
		boolean receive = receiver != null && mySelf != null && TextUtils.equals(mySelf.getUserId(), receiver.getUserId());
		// The receive flag stored on the voice icon is read back by setCChecked to pick the
		// playing artwork.
		if(listitem_chat_voice_iv != null) {
		listitem_chat_voice_iv.setTag(receive);
		}
		//头像
		String targetPortraitUrl = null;
		String gender = "";
		// Conversation id 99999910 gets a fixed system icon. Otherwise the other party's portrait
		// comes from the receiver set through setReceiver, falling back to the message sender.
		if(receive)
		{
			if(!isReply)
			{
				isReply = true;
			}
			//当前头像地址
			if(!TextUtils.equals(conId, "99999910"))
			{
				if(conUserInfo != null)
				{
					targetPortraitUrl = conUserInfo.getHeadImg();
					gender = conUserInfo.getIdentityType();
				}
				else if(sender != null)
				{
					targetPortraitUrl = sender.getHeadImg();
					gender = sender.getIdentityType();
				}
			}
		}
		else
		{
			if(mySelf != null)
			{
				targetPortraitUrl = mySelf.getTempHeadImg();
				gender = mySelf.getIdentityType();
			}
		}
		
		// The portrait view may be absent, as in the bottle and notice layouts.
		if(listitem_chat_portrait != null)
		{
			//系统通知头像
			if(TextUtils.equals(conId, "99999910"))
			{
				listitem_chat_portrait.setImageResource(R.drawable.conversation_sys_notify);
			}
			else
			{
				User.setPortraitGender(listitem_chat_portrait, targetPortraitUrl, gender);
				if (branch == BRANCH_FGI) {
					int pad = rs.getDimensionPixelSize(R.dimen.dimen1);
					listitem_chat_portrait.setPadding(pad, pad, pad, pad);
					listitem_chat_portrait.setBackgroundResource(R.drawable.bg_fgi_portrait);
				}
			}
			
			// Tapping a portrait opens the profile of the other party (conId) for received rows
			// and of the current user for sent rows. The system conversation ignores the tap, and
			// FGI rows get no listener.
			if (branch != BRANCH_FGI) {
				
				final boolean isReceive = receive;
				listitem_chat_portrait.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!TextUtils.equals(conId, "99999910"))
						{
							if(isReceive)
							{
								SkipManager.goVzone(context, conId);
							}
							else
							{
								SkipManager.goVzone(context, mySelf.getUserId());
							}
						}
					}
				});
			}
		}
		//设置消息的状态
		int msgState = chatMsg.state;
		// Status widgets are set from the state before any content is drawn; see msgStateHandle
		// for the state codes.
		msgStateHandle(listitem_readed_my, listitem_msg_send_state_my, listitem_pb_my, chatMsg, msgState);

		//消息内容
		Msg.MsgContent msgContent = chatMsg.msgContent;
		//处理消息内容
		if(null != msgContent)
		{
			int msgType = msgContent.msgType;
			//收到的未读消息（语音除外），保存起来
			if(receive && msgState != 2002 && msgType != 5004)
			{
				// Voice messages are left out because they are marked read one by one when tapped
				// (see the 5004 click).
				map.put(chatMsg.msgId, chatMsg);
			}
			String timeStr = null;
			//创建瓶子和单行文字不显示时间
			if((msgType != 5010) && (msgType != 5009) 
					&& (msgType != 5011)
					&& (msgType != 5013) 
					&& (msgType != 5015))
			{
				//第一条消息，显示时间
				if(position == 0)
				{
					// The first row always shows its time. Later rows show it only when more than
					// 600,000 ms (ten minutes) separate them from the row above, in either
					// direction. For example, a gap of 11 minutes shows a time and a gap of 9 does
					// not.
					timeStr = TextManager.formatTime(context, chatMsg.createTime);
				}
				else
				{
					//消息的发送的间隔时间大于10分钟
					Msg preMsg = (Msg) getItem(position-1);
					if(Math.abs(chatMsg.createTime - preMsg.createTime) > 10 * 60 * 1000L)
					{
						timeStr = TextManager.formatTime(context, chatMsg.createTime);
					}
				}
			}
			
			if(!TextUtils.isEmpty(timeStr) && listitem_timestamp != null)
			{
				listitem_timestamp.setVisibility(View.VISIBLE);
				listitem_timestamp.setText(timeStr);
			}
			
			// The long-press menu is for non-FGI rows only, and messages in state 2 get no menu.
			// Copy is offered for types 5006 and 5000. Delete is offered for 5001, 5014, 5004,
			// 5000, 5006 and 5003, and the dialog shows only when at least one item was added.
			if(listeitem_chat_content_root != null && branch != BRANCH_FGI)
			{
				listeitem_chat_content_root.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(msgState != 2)
						{
							ArrayList<DialogData> data = new ArrayList<DialogData>();
							if(msgType == 5006 || msgType == 5000)
							{
								data.add(new DialogData(R.string.dialog_copy_msg));
							}
							if(msgType == 5001
									|| msgType == 5014
									|| msgType == 5004
									|| msgType == 5000
									|| msgType == 5006
									|| msgType == 5003)
							{
								data.add(new DialogData(R.string.dialog_del_msg));
							}
							if(!data.isEmpty())
							{
								UIManager.getListDialogComm2(context, data, new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view,
												int itemPosition, long id) {
											int itemName = data.get(itemPosition).itemName;
											switch (itemName) {
												case R.string.dialog_copy_msg:
													copy(msgContent.text);
													break;
												case R.string.dialog_del_msg:
													if(delMsg(chatMsg))
													{
														DaoMsg.delete(chatMsg);
														// After the delete getCount is one smaller, so
														// position equals it only when the removed message
														// was the last one. In that case the conversation
														// summary is updated to the new last message.
														if(position == getCount())
														{
															updateConversationLastMsg();
														}
														notifyDataSetChanged();
													}
													break;
												default:
													break;
											}
										}
								}).show();
							}
						}
						return true;
					}
				});
			}
			
			if(listeitem_chat_content_root != null)
			{
				final boolean isReceive = receive;
				// A new listener is set on every bind, so it always acts on the message at this
				// position and not on the one the view showed before.
				listeitem_chat_content_root.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (msgType) {
						case 5004:	// 语音
							
							// Voice playback is blocked while the app reports a call in progress.
							if(MyApplication.getApp().isTalking())
							{
								To.show(context, R.string.toast_cant_play_in_talking);
								break;
							}
							//是否是接收的信息
							if(isReceive && msgType == 5004 && msgState != 2002 && context instanceof Chat2Activity)
							{
								// Tapping an unread received voice message marks only that message
								// read, either through the chat screen or through the FGI chat
								// fragment.
								Chat2Activity chatActivity = ((Chat2Activity)context);
								chatActivity.setReaded(getUnReadMsg(chatMsg), false);
							}
							
							if (isReceive && msgType == 5004 && msgState != 2002 && context instanceof GameFGIStartActivity) {
								FGIStartChatFragment mChatFragment = ((GameFGIStartActivity) context).mChatFragment;
								if (mChatFragment!=null) {
									mChatFragment.setReaded(getUnReadMsg(chatMsg), false);
								}
							}
							
							//如果正在聊天对象触摸状态则停止当前动画
							if(context instanceof Chat2Activity && ((Chat2Activity)context).isTouching)
							{
								setCChecked(listitem_chat_voice_iv, false);
							}
							else
							{
								//判断播放对象是否一致，如果一致则停止当前点击”语音“，如果不一致，则切换上一个对象的播放
								if(playingChat != null)
								{
									//是否是上一个被点击的动画
									if(chatMsg.equals(playingChat))
									{
										mediaPlayerReset(listitem_chat_voice_iv);
									}
									else
									{
										mediaPlayerReset(playingFv);
										play(listitem_chat_voice_iv, chatMsg);
									}
								}
								else
								{
									play(listitem_chat_voice_iv, chatMsg);
								}
							}
							break;
							
						case 5001:	// 图片
						case 5014:	// 付费图片
							
							PhotoWallModel pic;
							pic = msgContent.pic;
							if(null!=pic)
							{
								String picUrl = pic.getPicUrl();
								if(!TextUtils.isEmpty(picUrl))
								{
									// A paid image opens the paid viewer for the receiver. The
									// sender sees a local blurred file named by the MD5 of the url
									// plus a fixed suffix.
									if(msgType == 5014)
									{
										if(isReceive)
										{
											SkipManager.goSeeMoneyIMG(chatMsg, context);
										}
										else
										{
											ArrayList<String[]> list = new ArrayList<String[]>();
											//模糊图片地址
											String url = "file://"+(MediaManager.getDirPathImg()+File.separator+SafeManager.MD5Encrypt(picUrl)+"gauss_pic_src_suffix_myself");
											String[] imgUrls = new String[]{url,url};
											list.add(imgUrls);
											SkipManager.goShowImgActivity(context, list, -1, 4);
										}
									}
									else
									{
										//压缩图片地址
										ArrayList<String[]> list = new ArrayList<String[]>();
										// Normal images open in the viewer with the same url as
										// thumbnail and full image; TextManager.getPicUrl picks
										// the url from direction and send state.
										String url = TextManager.getPicUrl(isReceive, msgState, picUrl);
										String[] imgUrls = new String[]{url,url};
										list.add(imgUrls);
										SkipManager.goShowImgActivity(context, list, -1, 4);
									}
								}
							}
							break;
						case 5003:		// 视频
							if(MyApplication.getApp().isTalking()){
								To.show(R.string.toast_cant_play_in_talking);
								break;
							}
							
							// Received videos drop cached local paths before binding, then open
							// the player with visitor type 0. Sent videos still in state 2 restart
							// the upload; any other sent video opens with type 1.
							if(isReceive){
								listitem_chat_video_view.setState(1);
								chatMsg.msgContent.video.imgPath = null;
								chatMsg.msgContent.video.videoPath = null;
								listitem_chat_video_view.setVideoInfo(chatMsg);
								jumpToPlayVideoActivity(chatMsg, 0);
							} else {
								listitem_chat_video_view.setVideoInfo(chatMsg);
								if(chatMsg.state == 2){
									listitem_chat_video_view.setState(0);
									DownFileService.getInstance().uploadVideoMsg(chatMsg, listitem_chat_video_view);
								} else{
									listitem_chat_video_view.setState(1);
									jumpToPlayVideoActivity(chatMsg, 1);
								}
							}
							
							break;
						case 5008:	// 猜拳
							// A receiver can act only on a game in state 2. The balance is queried
							// first and the stake compared with the "shanbei" value, so a stake of
							// 50 against a balance of 30 shows the lack-of-money toast.
							if(isReceive){
								if(msgContent.game.gameState == 2){
									MyJSONObject param = new MyJSONObject();
									param.put("userId", mySelf.getUserId());
									DataService.queryMoney(param, context, true, new MHandler(context)
									{
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											
											if(msg.what == 1000)
											{
												@SuppressWarnings("unchecked")
												Map<String, Object> map = (Map<String, Object>) msg.obj;
												if(map != null)
												{
													Object shanbeiObj = map.get("shanbei");
													if (shanbeiObj!=null && shanbeiObj instanceof Integer) {
														int money = (Integer)shanbeiObj;
														//游戏所需闪贝数
														int gameMoney = msgContent.game.money;
														if(gameMoney > money){
															To.show(R.string.toast_lack_money);
														} else {
															SkipManager.goGame_Cq_Yz(sender.getHeadImg(), chatMsg.conId, 
																	sender.getNickName(), gameMoney, msgContent.game.bottleId, msgContent.game.content, 
																	28, true, chatMsg.msgId, chatMsg, context);
														}
													}
												}
											}
										}
									});
								} 
							}else{
								// A sender can act only on a state 6 game. The game is fetched by
								// bottleId to get bUId before the game screen opens.
								if(msgContent.game.gameState == 6 && msgContent != null){
									final Game game = msgContent.game;
									if(game != null){
										MyJSONObject param = new MyJSONObject();
										param.put("userId", mySelf.getUserId());
										param.put("bottleId", game.bottleId);
										DataService.queryGameByBottleId(param, context, new MHandler(context){
											
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												
												switch (msg.what) {
												case 1000:
													GameMsgModel gameInfoModel = (GameMsgModel) msg.obj;
													if(gameInfoModel != null){
														Intent intent = new Intent(context, Game_Cq_Activity.class);
														intent.putExtra("money", game.money);
														GameOpponentModel model = new GameOpponentModel();
														model.setBottleId(game.bottleId);
														model.setMoney(game.money);
														model.setContent(game.content);
														User receiver = chatMsg.msgReceiver;
														model.setHeadImg(receiver.getHeadImg());
														model.setUserId(receiver.getUserId());
														model.setNickName(receiver.getNickName());
														intent.putExtra("GameOpponentModel", model);
														intent.putExtra("fromChat", true);
														intent.putExtra("bUId", gameInfoModel.getbUId());
														context.startActivity(intent);
														// Two seconds later the adapter handler's case 1000
														// recomputes this message's state from its content
														// and saves it, so the row catches up after the game
														// screen opens.
														MHandler.sendDelayedMsg(1000, chatMsg, ChatAdapter.this.handler, 2 * 1000L);
														
														MyJSONObject param = new MyJSONObject();
														param.put("userId", mySelf.getUserId());
														param.put("bUId", gameInfoModel.getbUId());
														param.put("state", 1);
														param.put("bottleId", game.bottleId);
														// Reports the game as state 1 to the server, with a
														// handler that ignores the reply.
														DataService.updateGameState(param, position, context, new Handler(context.getMainLooper()));
													}
													break;

												default:
													break;
												}
												
											}
										});
									}
								}
							}
							break;
						case 5012:		// 红包
							BottleInfo bottleInfo = msgContent.bottle;
							if(bottleInfo == null) {
								To.show(context, R.string.toast_error);
								break;
							}
							MyJSONObject param = new MyJSONObject();
							param.put("userId", mySelf.getUserId());
							param.put("bottleId", bottleInfo.bottleId);
							// The query result goes to the adapter's own handler, whose case 1002
							// picks the red-packet screen.
							DataService.queryMsgRed(param, isReceive, context, handler);
							break;
						case 5016:	// 时间猜拳
							
							// 对方在拒收列表中,不能发
							if(RefuseUser.userIsInRefuseUserList(chatMsg.conId) != null) {
								To.show(R.string.toast_now_not_send_msg);
								break;
							}
							// Seconds left before the game ends, by server time. For example, an
							// end time 90,000 ms after now gives 90; 0 or less means the game is
							// over and the tap does nothing.
							long diff = (msgContent.game.gameEndTime - TextManager.getServerTime()) / 1000; 
							// 未结束
							if(diff > 0) {
								// 发送失败或发送中的不跳转
								if(chatMsg.state != 1 && chatMsg.state != 2) {
									// 已有成绩的不跳转
									if(chatMsg.msgContent.game.score != null) {
										break;
									}
									// 接收方
									if(isReceive) {
										// 会话处于拒收状态时不能发
										Conversation currCon = DaoConversation.queryConversation(chatMsg.conId, -1);
										// Conversation state 1 blocks accepting the challenge, in
										// the same way as the refuse-list check above.
										if(currCon != null && currCon.state == 1) {
											To.show(R.string.toast_now_not_send_msg);
											break;
										}
										
										MyJSONObject param2 = new MyJSONObject();
										param2.put("bottleId", chatMsg.msgContent.game.bottleId);
										// Accepts the challenge with bottle type 4016 and empty
										// content; the reply decides whether the game screen
										// opens.
										param2.put("bottleType", "4016");
										param2.put("content", "");
										param2.put("state", DataService.UPDATE_TIME_GAME_STATE_RECEIVE_CHALLENGE);
										DataService.updateTimeGameState(param2, context, new MHandler(context)
										{
											@SuppressWarnings("unchecked")
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												switch (msg.what)
												{
												case 1000:
													Map<String, Object> map = (Map<String, Object>) msg.obj;
													if(map != null)
													{
														int code = (Integer) map.get("code");
														// 闪贝不足
														if(code == 100010) {
															// Code 100010 shows the lack-of-money dialog, but
															// only when this adapter runs in Chat2Activity.
															if(context instanceof Chat2Activity) {
																((Chat2Activity)context).showLackMoneyDialog();
															}
															break;
														}
														GameBottleInfo fgiBottle = (GameBottleInfo) map.get("gameBottleInfo");
														if(fgiBottle != null) {
															
															// Updates the game inside this row's message from
															// the server's bottle info, then opens the game with
															// the message from the reply rather than this row's
															// message.
															Msg.updateGameByGameBottleInfo(fgiBottle, chatMsg.msgContent.game);
															Msg newMsg = (Msg) map.get("chatMsg");
															if(newMsg != null) {
																SkipManager.goGameFGIStart(newMsg, 1, context);
															}
														}
													}
													else
													{
														To.show(R.string.toast_error);
													}
													break;

												default:
													break;
												}
											}
										});
									}
									// 发送方
									else {
										// The sender opens the game directly, since accepting the
										// challenge is the receiver's step.
										SkipManager.goGameFGIStart(chatMsg, 1, context);
									}
								}
							}
							break;
						default:
							break;
						}
					}
				});
			}
			
			// Draws the content for the type. The 5010 branch works on the bottle card's own ids,
			// and unknown types show a default placeholder text.
			switch (msgType) 
			{
			case 5000:
			
				msgTypeTextHandle(receive, listeitem_chat_content_root, listitem_chat_say_hello, listitem_chat_content_text, msgContent, msgType);
				
				break;
			case 5004: // 语音
				
				msgTypeAudioHandle(listeitem_chat_content_root, listitem_chat_content_voice_root, listitem_chat_voice_iv, listitem_chat_voice_length, iv_unread_voice, chatMsg, receive, msgState, msgContent);
				
				break;
				
			case 5003: // 视频
				msgTypeVideoHandle(listeitem_chat_content_root, listitem_chat_video_view, chatMsg, receive);
				break;
			case 5014:
				// Falls through to the 5001 case so a paid image is drawn like a normal image with
				// its cover shown on top.
				listitem_chat_content_money_img_cover.setVisibility(View.VISIBLE);
			case 5001: // 图片
				
				msgTypePicHandle(listeitem_chat_content_root, listitem_chat_content_img_root, listitem_chat_content_img, receive, msgState, msgContent);
				
				break;
			case 5008:	// 猜拳
			case 5016:	// 时间猜拳
				
				msgTypeGameHandle(listeitem_chat_content_root, listitem_chat_content_game_root, listitem_chat_game_state, 
						listitem_chat_game_img, listitem_gamecreatenotify_my, chatMsg, receive, msgContent, msgType);
				
				break;
			case 5007: // 礼物
				
				msgTypeGiftHandle(listeitem_chat_content_root, listitem_chat_content_gift_root, listitem_chat_gift_content, listitem_chat_gift_img, msgContent);
				
				break;
			case 5006:
				
				msgTypeTextHandle(receive, listeitem_chat_content_root, listitem_chat_say_hello, listitem_chat_content_text, msgContent, msgType);
				
				break;
			case 5012:	// 红包
				
				msgTypePacketHandle(listeitem_chat_content_root, listitem_chat_content_packet_root, listitem_chat_content_packet_text1, listitem_chat_content_packet_text2, receive, msgContent);
				
				break;
			case 5009:
			case 5011:
			case 5013:
			case 5015:
				
				msgTypeAlongTextHandle(listitem_alone_notify, msgContent, msgType);
				
				break;
			case 5010:
				
				// Draws into whichever bottle card getItemViewType inflated for this message.
				msgTypeCreateBottleHandle(convertView, msgContent);
				
				break;
			default:
				
				msgTypeDefaultHandle(listeitem_chat_content_root, listitem_chat_say_hello, listitem_chat_content_text, msgType);
				
				break;
			}
		}
		
		// Any tap outside the handled children calls resetView on the hosting screen, which must
		// be one of the two activity classes checked here.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (context instanceof Chat2Activity) {
					Chat2Activity chat2Activity = ((Chat2Activity)context);
					chat2Activity.resetView();
				}
				else if (context instanceof GameFGIStartActivity) {
					GameFGIStartActivity gamefgistartactivity = ((GameFGIStartActivity)context);
					gamefgistartactivity.resetView();
				}
			}
		});
		return convertView;
	}

	/**
	 * Codes: 0 normal, 1 failed, 2 sending, 2001 delivered, 2002 read. The status views were
	 * already made invisible in getView, so each case only reveals what it needs.
	 */
	private void msgStateHandle(TextView listitem_readed_my, ImageView listitem_msg_send_state_my, ProgressBar listitem_pb_my, Msg chatMsg, int msgState) 
	{
		switch (msgState)
		{
		case 0:		// 正常
			setGone(listitem_pb_my);
			break;
			
		case 1:		// 发送失败，点击重发
			if(listitem_msg_send_state_my != null && branch != BRANCH_FGI)
			{
				listitem_msg_send_state_my.setVisibility(View.VISIBLE);
				// Retry first asks the server whether this client id already arrived, so a message
				// that got through is not sent twice.
				listitem_msg_send_state_my.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						listitem_msg_send_state_my.setVisibility(View.GONE);
						listitem_pb_my.setVisibility(View.VISIBLE);
						
						MyJSONObject param = new MyJSONObject();
						param.put("receiverId", chatMsg.conId);
						param.put("cid", chatMsg.msgId);
						DataService.checkMsgArrived(param, context, new MHandler(context)
						{	
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								switch (msg.what)
								{
								case 1000:
									
									// If the message arrived it only becomes state 0 here and in
									// the database. If not, it is removed and sent again through
									// Chat2Activity, so a new sending row appears.
									boolean result = (Boolean) msg.obj;
									if(result)
									{
										chatMsg.state = 0;
										notifyDataSetChanged();
										DaoMsg.updateMsgState(chatMsg);
									}
									else
									{
										delMsg(chatMsg);
										Chat2Activity chatActivity = ((Chat2Activity)context);
										chatActivity.send(chatMsg);
									}
								break;
							
								// A failed check puts the retry icon back in place of the progress
								// bar.
								case 4000:
									listitem_msg_send_state_my.setVisibility(View.VISIBLE);
									listitem_pb_my.setVisibility(View.GONE);
							break;
									
								default:
									break;
								}
							}
						});
					}
				});
			}
			break;
			
		case 2:					// 发送中...
			
			setVisible(listitem_pb_my);
			
			break;
			//已经送达
		case 2001:
			if(listitem_readed_my != null)
			{
				listitem_readed_my.setVisibility(View.VISIBLE);
				listitem_readed_my.setText("送达");
			}
			break;
			//已读
		case 2002:
			if(listitem_readed_my != null)
			{
				listitem_readed_my.setVisibility(View.VISIBLE);
				listitem_readed_my.setText("已读");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These notice rows get no reset in getView beyond what each case below sets, so every case
	 * sets visibility, background, icon, colour and text together.
	 */
	private void msgTypeAlongTextHandle(TextView listitem_alone_notify, Msg.MsgContent msgContent, int msgType) 
	{
		if(listitem_alone_notify != null)
		{
			// A red-packet-grabbed notice needs both the grabbing user and the packet owner; if
			// either is missing nothing is changed.
			if(msgType == 5013)	// 红包被抢
			{
				BottleInfo bottleInfo = msgContent.bottle;
				if(bottleInfo != null)
				{
					User userInfo = bottleInfo.redPacketTargetUser;
					User userInfo2 = bottleInfo.userInfo;
					if(userInfo != null && userInfo2 != null)
					{
						listitem_alone_notify.setVisibility(View.VISIBLE);
						listitem_alone_notify.setBackgroundResource(R.drawable.bg_chat_item_packet_msg);
						listitem_alone_notify.setCompoundDrawables(packetDra, null, null, null);
						listitem_alone_notify.setTextColor(rs.getColor(R.color.white));
						// When the grabbing user is the current user, the text names the packet
						// owner; otherwise it names the grabbing user.
						if(TextUtils.equals(userInfo.getUserId(), mySelf.getUserId()))
						{
							listitem_alone_notify.setText(new StringBuffer().append(rs.getString(R.string.conversation_content_your_get1))
									.append(UIManager.formatName(userInfo2.getNickName())).append(rs.getString(R.string.conversation_content_your_get2)).toString());
						}
						else
						{
							listitem_alone_notify.setText(new StringBuffer().append(UIManager.formatName(userInfo.getNickName())).append(rs.getString(R.string.conversation_content_send_a_packet)).toString());
						}
					}
				}
			}
			//发送红包提示
			else if(5015 == msgType)
			{
				listitem_alone_notify.setVisibility(View.VISIBLE);
				listitem_alone_notify.setBackgroundResource(R.drawable.bg_chat_item_packet_msg);
				listitem_alone_notify.setCompoundDrawables(null, null, null, null);
				listitem_alone_notify.setTextColor(rs.getColor(R.color.white));
				listitem_alone_notify.setText(msgContent.text);
			}
			else
			{
				// Other notices use a transparent background and grey text without an icon.
				listitem_alone_notify.setVisibility(View.VISIBLE);
				listitem_alone_notify.setBackgroundColor(0);
				listitem_alone_notify.setCompoundDrawables(null, null, null, null);
				listitem_alone_notify.setTextColor(rs.getColor(R.color.gray_text));
				listitem_alone_notify.setText(msgContent.text);
			}
		}
	}

	/**
	 * The second line reads as get for received packets and look for sent ones; opening is handled
	 * by the 5012 click.
	 */
	private void msgTypePacketHandle(View listeitem_chat_content_root, View listitem_chat_content_packet_root, TextView listitem_chat_content_packet_text1, TextView listitem_chat_content_packet_text2, boolean receive, Msg.MsgContent msgContent) 
	{
		if(listeitem_chat_content_root != null)
		{
			listeitem_chat_content_root.setVisibility(View.VISIBLE);
		}
		
		if(listitem_chat_content_packet_root != null)
		{
			listitem_chat_content_packet_root.setVisibility(View.VISIBLE);
			BottleInfo bottleInfo = msgContent.bottle;
			if(bottleInfo != null)
			{
				if(listitem_chat_content_packet_text1 != null)
				{
					String str = bottleInfo.content;
					listitem_chat_content_packet_text1.setText(str);
				}
			}
			
			if(listitem_chat_content_packet_text2 != null)
			{
				if(receive)
				{
					listitem_chat_content_packet_text2.setText(R.string.get_packet);
				}
				else
				{
					listitem_chat_content_packet_text2.setText(R.string.look_packet);
				}
			}
		}
	}

	private void msgTypeCreateBottleHandle(View convertView, Msg.MsgContent msgContent) 
	{
		BottleInfo bottleInfo =  msgContent.bottle;
		setBottleInfo(convertView, bottleInfo);
	}

	/**
	 * The text is padded with a space on each side.
	 */
	private void msgTypeTextHandle(boolean receive, View listeitem_chat_content_root, View listitem_chat_say_hello, TextView listitem_chat_content_text, Msg.MsgContent msgContent, int msgType) 
	{
		listeitem_chat_content_root.setVisibility(View.VISIBLE);
		listitem_chat_content_text.setText(" "+msgContent.text+" ");
		listitem_chat_content_text.setVisibility(View.VISIBLE);
		//只有5006类型显示招呼提示
		listitem_chat_say_hello.setVisibility( (msgType==5006)?View.VISIBLE:View.GONE );
	}

	/**
	 * The bubble width grows with clip length between a quarter and half of the screen width, and
	 * the row shows a red dot until a received clip is read.
	 */
	private void msgTypeAudioHandle(View listeitem_chat_content_root, View listitem_chat_content_voice_root, ImageView listitem_chat_voice_iv, TextView listitem_chat_voice_length, View iv_unread_voice, Msg chatMsg, boolean receive, int msgState, Msg.MsgContent msgContent) 
	{
		//音频实体类
		Audio audio = msgContent.audio;
		if(audio != null)
		{
			listeitem_chat_content_root.setVisibility(View.VISIBLE);
			listitem_chat_content_voice_root.setVisibility(View.VISIBLE);
			
			//收到的未读语音显示提示
			if(msgState != 2002 && receive)
			{
				iv_unread_voice.setVisibility(View.VISIBLE);
			}
			//声音时长
			int voiceLength = audio.length / 1000;
			// Length is in whole seconds (audio.length / 1000). With a 1080 px screen the limits
			// are 540 and 270, and unitLength is 270 / 13 = 20.
			ViewGroup.LayoutParams parmas = listitem_chat_content_voice_root.getLayoutParams();
			int maxLength = (int) (screenW * 0.5f);
			int minLength = (int) (screenW * 0.25f);
			int unitLength = (maxLength - minLength) / 13;
			int viewWidth = 0;
			int levle1 = 2;
			int levle2 = 10;
			int levle3Unit = 10;
			
			// Tiers: up to 2 s uses the minimum width. From 3 to 10 s, each second adds a unit (6
			// s gives 270 + 4 × 20 = 350). From 11 to 60 s, each full 10 s adds a unit (30 s gives
			// 270 + 160 + 2 × 20 = 470).
			if(voiceLength <= levle1)	
			{
				viewWidth = minLength;
			}
			else if(voiceLength > levle1 && voiceLength <= levle2)
			{
				viewWidth = minLength + (voiceLength - levle1) * unitLength;
			}
			else if(voiceLength > levle2 && voiceLength <= 60)
			{
				viewWidth = minLength + 8 * unitLength + (voiceLength - levle2) / levle3Unit * unitLength;
			}
			// Lengths over 60 s leave viewWidth at 0, which this clamp raises to the minimum.
			if(viewWidth < minLength)
			{
				viewWidth = minLength;
			}
			if(viewWidth > maxLength)
			{
				viewWidth = maxLength;
			}
			parmas.width = viewWidth;
			
			listitem_chat_voice_length.setText(voiceLength +"s");
			if (branch == BRANCH_FGI) {
				listitem_chat_voice_length.setTextColor(rs.getColor(R.color.fgi_text));
			}
			else {
				if(receive)
				{
					listitem_chat_voice_length.setTextColor(rs.getColor(R.color.gray_text));
				}
				else
				{
					listitem_chat_voice_length.setTextColor(rs.getColor(R.color.gray_chat_audio));
				}
			}
			// A redrawn row that is still playing restarts its animation; any other row shows the
			// idle icon.
			if(playingChat != null && (chatMsg.equals(playingChat)))
			{
				setCChecked(listitem_chat_voice_iv, true);
			}
			else
			{
				setCChecked(listitem_chat_voice_iv, false);
			}
		}
	}

	/**
	 * The image is scaled down by an integer ratio to fit half the screen in each direction, then
	 * raised to at least imgMinSize per edge.
	 */
	private void msgTypePicHandle(View listeitem_chat_content_root, View listitem_chat_content_img_root, ImageView listitem_chat_content_img, boolean receive, int msgState, Msg.MsgContent msgContent) 
	{
		PhotoWallModel pic = msgContent.pic;
		if(null!=pic)
		{
			listeitem_chat_content_root.setVisibility(View.VISIBLE);
			listitem_chat_content_img_root.setVisibility(View.VISIBLE);
			listitem_chat_content_img.setVisibility(View.VISIBLE);
			
			int imgW = pic.getImgW();
			int imgH = pic.getImgH();
			ViewGroup.LayoutParams params = listitem_chat_content_img.getLayoutParams();
			if(imgW > 0 && imgH > 0)
			{
				//图片缩放比例
				int ratio = MediaManager.getRatioMax(imgW, imgH, screenW / 2, screenH / 2);
				LogUtil.i(tag, "原始图片大小imgW="+imgW+"，imgH="+imgH+"，ratio="+ratio);
				params.width = imgW / ratio;
				params.height = imgH / ratio;
				
				LogUtil.i(tag, "ratio后图片大小params.width="+params.width+"，params.height="+params.height);
				if(params.width < imgMinSize)
				{
					params.width = imgMinSize;
				}
				if(params.height < imgMinSize)
				{
					params.height = imgMinSize;
				}
				
				LogUtil.i(tag, "最后结果params.width="+params.width+"，=params.height="+params.height);
			} else
			{
				// Without known dimensions the view wraps the loaded bitmap instead.
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			// 加载图片
			String picUrl = pic.getPicUrl();
			if(!TextUtils.isEmpty(picUrl))
			{
				// The same url choice as the image click, so the bubble and the viewer show the
				// same file.
				String url = TextManager.getPicUrl(receive, msgState, picUrl);
				ImageManager.displayChatImg(url, listitem_chat_content_img);
			}
		}
	}
	
	/**
	 * Placeholder text for unknown content types. The hello hint still follows the 5006 rule,
	 * though 5006 is routed to msgTypeTextHandle.
	 */
	private void msgTypeDefaultHandle(View listeitem_chat_content_root, View listitem_chat_say_hello, TextView listitem_chat_content_text, int msgType) 
	{
		if(listeitem_chat_content_root != null)
		{
			listeitem_chat_content_root.setVisibility(View.VISIBLE);
			if(listitem_chat_content_text != null)
			{
				listitem_chat_content_text.setText(R.string.conversation_content_default);
				listitem_chat_content_text.setVisibility(View.VISIBLE);
			}
			if(listitem_chat_say_hello != null)
			{
				listitem_chat_say_hello.setVisibility( (msgType==5006)?View.VISIBLE:View.GONE );
			}
		}
	}
	
	/**
	 * Same video set-up as the 5003 click without opening the player. A sent video in state 2
	 * starts its upload each time the row is bound.
	 */
	private void msgTypeVideoHandle(View listeitem_chat_content_root,
			ChatVideoItem listitem_chat_video_view, Msg chatMsg, boolean receive) {
		
		LogUtil.d(tag, "magId:"+chatMsg.msgId+"   gameState:"+chatMsg.state);
		
		listeitem_chat_content_root.setVisibility(View.VISIBLE);
		listitem_chat_video_view.setVisibility(View.VISIBLE);
		if(receive){
			listitem_chat_video_view.setState(1);
			chatMsg.msgContent.video.imgPath = null;
			chatMsg.msgContent.video.videoPath = null;
			listitem_chat_video_view.setVideoInfo(chatMsg);
		} else {
			listitem_chat_video_view.setVideoInfo(chatMsg);
			if(chatMsg.state == 2){
				listitem_chat_video_view.setState(0);
				DownFileService.getInstance().uploadVideoMsg(chatMsg, listitem_chat_video_view);
			} else{
				listitem_chat_video_view.setState(1);
			}
		}
	}
	private void msgTypeGiftHandle(View listeitem_chat_content_root, View listitem_chat_content_gift_root, TextView listitem_chat_gift_content, ImageView listitem_chat_gift_img,
			Msg.MsgContent msgContent) {
		listeitem_chat_content_root.setVisibility(View.VISIBLE);
		listitem_chat_content_gift_root.setVisibility(View.VISIBLE);
		GiftsModel gift = msgContent.gift;
		if(gift != null){
			ImageManager.display(gift.getPicUrl(), listitem_chat_gift_img, false);
			// Shows the gift name, price and charm value on three lines.
			listitem_chat_gift_content.setText(gift.getGiftName()+"\n价格：" +gift.getPrice()+"\n魅力值：+"+gift.getCharm());
		}
	}
	
	/**
	 * 显示游戏消息，自己发出的显示闪贝提示
	 * @param listeitem_chat_content_root
	 * @param listitem_chat_content_game_root
	 * @param listitem_chat_game_state
	 * @param listitem_chat_game_img
	 * @param listitem_gamecreatenotify_my
	 * @param chatMsg
	 * @param receive
	 * @param msgContent
	 * @param msgType
	 */
	private void msgTypeGameHandle(View listeitem_chat_content_root,
			View listitem_chat_content_game_root,
			GameStateTextView listitem_chat_game_state,
			ImageView listitem_chat_game_img,
			TextView listitem_gamecreatenotify_my, Msg chatMsg,
			boolean receive, Msg.MsgContent msgContent, int msgType) {
		// A game message without game data leaves the whole row hidden.
		if (msgContent.game == null) {
			return;
		}
		listeitem_chat_content_root.setVisibility(View.VISIBLE);
		listitem_chat_content_game_root.setVisibility(View.VISIBLE);
		// The stake notice is shown only on the sender's row. The time game uses a stake of 100
		// and a duration from preferences; the normal game uses its own stake and a fixed 24
		// hours.
		if(listitem_gamecreatenotify_my != null && !receive){
			listitem_gamecreatenotify_my.setVisibility(View.VISIBLE);
			
			String str;
			if (msgType==5016) {	// 时间猜拳
				str = String.format(rs.getString(R.string.chat_game_txt), 100, PreferencesManager.getTIMEGAME_CHATSECOND());
			}
			else {
				str = String.format(rs.getString(R.string.chat_game_txt), msgContent.game.money, "24小时");
			}
			listitem_gamecreatenotify_my.setText(str);
		}
		
		// 时间猜拳
		if (msgType==5016) {
			LogUtil.e("testtestste",chatMsg.msgContent.game.gameEndTime+"========="+"重新设置时间了吗======="+chatMsg.msgId+"======"+(chatMsg.msgContent.game.gameEndTime-TextManager.getServerTime())/1000);
			// The time game's view is driven by setMsg; destroyFGITimer stops its timer through
			// the shared field.
			listitem_chat_game_img.setImageResource(R.drawable.chat_game2);
			listitem_chat_game_state.setMsg(chatMsg, context);
		}
		else {
			listitem_chat_game_img.setImageResource(R.drawable.chat_game_right);
			// The normal game shows a fixed text chosen from gameState.
			norGameStateHandle(listitem_chat_game_state, receive, msgContent);
		}
	}
	
	
	/**
	 * 显示普通猜拳的游戏状态
	 * @param listitem_chat_game_state
	 * @param receive
	 * @param msgContent
	 */
	private void norGameStateHandle(TextView listitem_chat_game_state, boolean receive, Msg.MsgContent msgContent)
	{
		// State 2 is waiting and 1 is refused, each worded for the row's side. States 3 and 5 are
		// reversed results: 3 reads as a win for the receiver and a loss for the sender. State 4
		// is a draw, 6 is not yet seen, and other states leave the text unchanged.
		Object obj = null;
		switch (msgContent.game.gameState)
		{
		case 2:
			obj = R.string.game_result_waiting_my;
			if(receive)
			{
				obj = R.string.game_result_waiting_your;
			}
			break;
		case 1:
			obj = R.string.game_result_refuse_my;
			if(receive)
			{
				obj = R.string.game_result_refuse_your;
			}
			break;
		case 4:
			obj = R.string.game_result_received_ping;
			break;
		case 3:
			obj = R.string.game_result_received_ying;
			if(!receive)
			{
				obj = R.string.game_result_received_shu;
			}
			break;
		case 5:
			obj = R.string.game_result_received_shu;
			if(!receive)
			{
				obj = R.string.game_result_received_ying;
			}
			break;
		case 6:
			obj = R.string.game_result_received_unlooked;
			break;
		default:
			break;
		}
		
		if(obj instanceof Integer)
		{
			listitem_chat_game_state.setText((Integer)obj);
		}
		else if(obj instanceof String)
		{
			listitem_chat_game_state.setText((String)obj);
		}
	}
	
	/**
	 * 更新回话界面的最后一条消息
	 */
	public void updateConversationLastMsg()
	{
		// Broadcasts the last message to the conversation list and the hello list with code 5,
		// then saves it as the conversation's last message. Nothing happens for an empty list.
		int lastPosition = getLastPosition();
		if (lastPosition>=0) {
			Msg lastMsg = list.get(lastPosition);
			BroadcastUtil.bToConversation(lastMsg, context, 5);
			BroadcastUtil.bToSayHello(lastMsg, context, 5);
			DaoConversation.updateLastMsg(lastMsg);
		}
	}
	
	/**
	 * Every visibility helper goes through this null check, so views missing from a layout are
	 * skipped.
	 */
	private void setVisibility(View listitem_pb_my, int visibility) {
		if(listitem_pb_my != null) {
			listitem_pb_my.setVisibility(visibility);
		}
	}
	
	/**
	 * Passes the whole message as the videoInfo extra, with visitor type 0 for a receiver and 1
	 * for a sender.
	 */
	private void jumpToPlayVideoActivity(Msg msg, int visitUserTpye){
		Intent intent = new Intent(context, PlayVideoActivity.class);
		intent.putExtra("videoInfo", msg);
		intent.putExtra("visitUserTpye", visitUserTpye);
		context.startActivity(intent);
	}
	
	private void setGone(View listitem_pb_my) {
		setVisibility(listitem_pb_my, View.GONE);
	}
	
	private void setVisible(View listitem_pb_my) {
		setVisibility(listitem_pb_my, View.VISIBLE);
	}
	
	private void setInVisible(View listitem_pb_my) {
		setVisibility(listitem_pb_my, View.INVISIBLE);
	}
	
	/**
	 * 设置瓶子对象的属性
	 * @param convertView
	 * @param bottleInfo
	 */
	private void setBottleInfo(View convertView, BottleInfo bottleInfo)
	{
		// Works on a bottle with an owner; getItemViewType already sends any other bottle to a
		// plain row.
		if(bottleInfo != null)
		{
			User userInfo = bottleInfo.userInfo;
			if(userInfo != null)
			{
				// Red-packet card: the current user as owner sees who grabbed the packet, and
				// anyone else sees that they grabbed the owner's packet.
				if(TextUtils.equals(bottleInfo.bottleType, "4012"))
				{
					ImageView mPortrait = ViewHolder.get(convertView, R.id.header_red_packet_portrait);
					TextView	mName = ViewHolder.get(convertView, R.id.header_red_packet_name);
					TextView	mMoney = ViewHolder.get(convertView, R.id.header_red_packet_money);
					TextView	 mExtra = ViewHolder.get(convertView, R.id.header_red_packet_extra);
					
					if(bottleInfo != null)
					{
						User userInfoModel = bottleInfo.userInfo;
						String headImg = "";
						StringBuffer textInfo = new StringBuffer();
						mMoney.setVisibility(View.VISIBLE);
						if(userInfoModel != null)
						{
							if(TextUtils.equals(mySelf.getUserId(), userInfoModel.getUserId()))
							{
								// The grabbing user comes from the chat partner set by
								// setReceiver, or from the bottle's target user when no partner is
								// set.
								User grabber = conUserInfo != null ? conUserInfo : bottleInfo.redPacketTargetUser;
								if(grabber != null)
								{
									textInfo.append(grabber.getNickName()+"抢到了我的"+"红包");
									headImg = grabber.getHeadImg();
								}
							}
							else if(userInfo != null)
							{
								textInfo.append("我抢到了"+userInfo.getNickName()+"的红包");
								headImg = userInfo.getHeadImg();
							}
						}
						else
						{
							textInfo.append(userInfo.getNickName());
							headImg = userInfo.getHeadImg();
						}
						
						ImageManager.displayPortrait(headImg, mPortrait);
						mName.setText(textInfo);
						mMoney.setText(new StringBuffer().append(bottleInfo.money).append(rs.getString(R.string.scallop_str)).toString());
						mExtra.setText(bottleInfo.content);
						
					}
				} else if(TextUtils.equals(bottleInfo.bottleType, "4007")) {
					// 搭讪瓶无需设置
				} else if(TextUtils.equals(bottleInfo.bottleType, "4009")) {
					ImageView listitem_chat_game_bottle_iv = ViewHolder.get(convertView, R.id.listitem_chat_game_bottle_iv);
					if(listitem_chat_game_bottle_iv != null) {
						String content = bottleInfo.content;
						// The game result from the bottle content picks the picture. For result 5
						// the creator sees win and the other side lost; result 3 reverses that;
						// anything else shows a draw.
						int result = Msg.getGameStateByGameContent(content);
						boolean isMySelf = TextUtils.equals(mySelf.getUserId(), userInfo.getUserId());
						if(result == 5) {
							listitem_chat_game_bottle_iv.setImageResource(
									isMySelf ? R.drawable.chat_game_bottle_win : R.drawable.chat_game_bottle_lost);
						} else if(result == 3) {
							listitem_chat_game_bottle_iv.setImageResource(
									isMySelf ? R.drawable.chat_game_bottle_lost : R.drawable.chat_game_bottle_win);
						} else {
							listitem_chat_game_bottle_iv.setImageResource(R.drawable.chat_game_bottle_draw);
						}
					}
				}
				//如果是普通瓶子
				else
				{
					ImageView listitem_msg_bottleinfo_portrait = ViewHolder.get(convertView, R.id.listitem_msg_bottleinfo_portrait);		//头像封面
					TextView listitem_msg_bottleinfo_name_vip = ViewHolder.get(convertView, R.id.listitem_msg_bottleinfo_name_vip);					//名字
					LinearLayout listitem_msg_bottleinfo_level = ViewHolder.get(convertView, R.id.listitem_msg_bottleinfo_level);  	//等级
					TextView listitem_msg_bottleinfo_content_text = ViewHolder.get(convertView, R.id.listitem_msg_bottleinfo_content_text);		//文字内容
					ImageView listitem_msg_bottleinfo_content_img = ViewHolder.get(convertView, R.id.listitem_msg_bottleinfo_content_img);		//图片封面
					
					// Plain bottle card: portrait, name, VIP mark, level and badges come from the
					// bottle owner. On non-FGI screens tapping the portrait opens the owner's
					// profile.
					if (branch != BRANCH_FGI) {
						listitem_msg_bottleinfo_portrait.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v) {
								SkipManager.goVzone(context, userInfo.getUserId());
							}
						});
					}
					User.setUserInfo(listitem_msg_bottleinfo_portrait, listitem_msg_bottleinfo_name_vip, listitem_msg_bottleinfo_level, userInfo.getHeadImg(), userInfo.getIdentityType(), userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
					
					String contentText = bottleInfo.content;
					if(!TextUtils.isEmpty(contentText))
					{
						listitem_msg_bottleinfo_content_text.setText(contentText);
						listitem_msg_bottleinfo_content_text.setVisibility(View.VISIBLE);
					}
					else
					{
						listitem_msg_bottleinfo_content_text.setVisibility(View.GONE);
					}
					
					// The picture is shown only when shortPic is set. Its height is fixed after
					// the bitmap loads, and a tap opens a viewer with the short and full urls as a
					// pair.
					final String shortPic = bottleInfo.shortPic;
					if(!TextUtils.isEmpty(shortPic))
					{
						ImageManager.display(shortPic, listitem_msg_bottleinfo_content_img, false, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage!=null) {
									int width = loadedImage.getWidth();
									int height = loadedImage.getHeight();
									LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) listitem_msg_bottleinfo_content_img.getLayoutParams();
									// Keeps the aspect ratio at the fixed width. For example,
									// bottleImgSize 1000 with a 400 by 300 bitmap gives a height
									// of 750.
									params.height = bottleImgSize * height / width;
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
						
						if (branch != BRANCH_FGI) {
							listitem_msg_bottleinfo_content_img.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v) {
									ArrayList<String[]> imageURLs = new ArrayList<String[]>();
									imageURLs.add(new String[]{shortPic, bottleInfo.url});
									SkipManager.goShowImgActivity(context, imageURLs, -1);
								}
							});
						}
						
						listitem_msg_bottleinfo_content_img.setVisibility(View.VISIBLE);
					}
					else
					{
						listitem_msg_bottleinfo_content_img.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * 销毁游戏倒计时
	 */
	public void destroyFGITimer() {
		// Stops the countdown only for the game-state view of the row bound last, since that field
		// is overwritten on every getView.
		if (listitem_chat_game_state!=null) {
			listitem_chat_game_state.destoryTimer();
		}
	}
}
