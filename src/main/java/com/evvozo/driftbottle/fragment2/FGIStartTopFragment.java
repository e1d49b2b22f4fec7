/*
 * Runs the top panel of a two-player stone, scissors, cloth match tied to one chat or beach
 * message (chatMsg). initDatas validates the intent's Msg, works out whether the current user
 * created the game, and starts a 5 s polling timer (timer2) whose server replies replace or merge
 * chatMsg and call updateViewByState. That method maps the creator/receiver state pair onto
 * visible views and restarts a 1 s countdown timer (timer1) that posts to the shared handler,
 * where countDown and countDownOver turn an expired gameEndTime into a timeout outcome. Button
 * clicks, handler replies and ACTION broadcasts can all swap chatMsg, so each swap must be
 * followed by setCurrUserIfCreater and then updateViewByState.
 */
package com.evvozo.driftbottle.fragment2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.GameFGIStartActivity;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Fragment whose views are looked up through the host activity fa, which every path casts to
 * GameFGIStartActivity for beach/chat mode and for sharing chatMsg.
 */
@SuppressWarnings("deprecation")
public class FGIStartTopFragment extends BaseFragment2 implements View.OnClickListener {
	/**
	 * Log tag for every LogUtil call in this class.
	 */
	String tag = FGIStartTopFragment.class.getSimpleName();
	/**
	 * Intent action the receiver is registered for in initEvents; a sender must also put a branch
	 * code under "broadcast_extra_branch".
	 */
	public static final String ACTION = FGIStartTopFragment.class.getName();
	/**
	 * Branch codes for that extra; the receiver acts only on BROADCAST_OTHER_EXIT and
	 * BROADCAST_REPLACE_MSG and ignores every other value.
	 */
	public static final int BROADCAST_ACCEPT_CHALLENGE = 1;
	public static final int BROADCAST_RECEIVER_START = 2;	public static final int BROADCAST_OTHER_EXIT = 3;
	public static final int BROADCAST_OTHER_GO_ON_CHALLENGE = 4;
	/**
	 * BROADCAST_PARAMS2 is the extra key that carries the incoming Msg for both handled branches.
	 */
	public static final int BROADCAST_REPLACE_MSG = 5;	public static final String BROADCAST_PARAMS1 = "params1";
	public static final String BROADCAST_PARAMS2 = "params2";
	/**
	 * The game message every read of createrState, receiverState, bottleId and playNum goes
	 * through; it is replaced by polling, broadcasts and server replies.
	 */
	private Msg chatMsg;
	private MHandler handler;
	private Resources rs;
	private View fgi_portrait_root;
	private ImageView fgi_right_portrait, fgi_left_portrait;
	private TextView fgi_right_portrait_text, fgi_left_portrait_text;
	private View fgi_three_finger_root;
	private TextView fgi_count_down_warn_text, fgi_count_down_text, fgi_money, fgi_flag;
	/**
	 * True when the current user id equals game.creater.userId; it decides which state is "mine"
	 * and which gesture goes on the right hand.
	 */
	private boolean currUserIfCreater;
	private ImageView fgi_left_hand;
	private ImageView fgi_right_hand;
	private View fgi_vs;
	private View fgi_three_bt_root;
	private View fgi_bt_resel;
	private TextView fgi_bt_start_game, fgi_bt_continue_game;
	private View fgi_fighting;
	/**
	 * timer1 drives the 1 s countdown and timer2 the 5 s polling; a timer and its task are both
	 * null when stopped, and the start methods return early while both are set.
	 */
	private Timer timer1, timer2;
	private TimerTask timerTask1, timerTask2;
	/**
	 * Read from the intent extra "intent_extra_branch", -1 when absent.
	 */
	private int branch;
	private View fgi_wait_receiver_receive_text;
	/**
	 * Keeps polls from overlapping: set before a state query is sent and cleared when its reply
	 * arrives.
	 */
	private boolean loading = false;
	private View fgi_other_challenge_me;
	/**
	 * resSelFinger holds the view id of the finger button the user tapped, or -1 when none is
	 * chosen; a state refresh keeps it (checkIsSelFinger).
	 */
	private int isFirst;	private int resSelFinger = -1;	private View fgi_left_portrait_cover;

	/** 设置控件不可见*/
	private static void setGone(View view) {
		view.setVisibility(View.GONE);
	}

	/** 设置控件可见*/
	private static void setVisible(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/** 设置空间不可见，但是不释放布局空间，常用作占位布局*/
	private static void setInvisible(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching; the fragment machinery adds the view to container.
		return inflater.inflate(R.layout.fragment_fgi_start_top, container, false);
	}

	@Override
	public void initViews() {
		// Lookups go through the activity's whole view tree, so these ids must be unique across
		// the activity.
		fgi_other_challenge_me = fa.findViewById(R.id.fgi_other_challenge_me);
		fgi_fighting = fa.findViewById(R.id.fgi_fighting);
		fgi_left_hand = (ImageView) fa.findViewById(R.id.fgi_left_hand);
		fgi_right_hand = (ImageView) fa.findViewById(R.id.fgi_right_hand);
		fgi_vs = fa.findViewById(R.id.fgi_vs);
		fgi_wait_receiver_receive_text = fa.findViewById(R.id.fgi_wait_receiver_receive_text);
		fgi_left_portrait_cover = fa.findViewById(R.id.fgi_left_portrait_cover);
		fgi_money = (TextView) fa.findViewById(R.id.fgi_money);
		fgi_portrait_root = fa.findViewById(R.id.fgi_portrait_root);
		fgi_flag = (TextView) fa.findViewById(R.id.fgi_flag);
		fgi_left_portrait = (ImageView) fa.findViewById(R.id.fgi_left_portrait);
		fgi_right_portrait = (ImageView) fa.findViewById(R.id.fgi_right_portrait);
		fgi_left_portrait_text = (TextView) fa.findViewById(R.id.fgi_left_portrait_text);
		fgi_right_portrait_text = (TextView) fa.findViewById(R.id.fgi_right_portrait_text);
		fgi_count_down_text = (TextView) fa.findViewById(R.id.fgi_count_down_text);
		fgi_count_down_warn_text = (TextView) fa.findViewById(R.id.fgi_count_down_warn_text);
		fgi_three_finger_root = fa.findViewById(R.id.fgi_three_finger_root);
		fgi_bt_resel = fa.findViewById(R.id.fgi_bt_resel);
		fgi_bt_continue_game = (TextView) fa.findViewById(R.id.fgi_bt_continue_game);
		fgi_bt_start_game = (TextView) fa.findViewById(R.id.fgi_bt_start_game);
		fgi_three_bt_root = fa.findViewById(R.id.fgi_three_bt_root);
		super.initViews();
	}

	/**
	 * Baseline for every state: each branch first hides all of these and then shows its own
	 * subset; the left portrait cover is not touched here and is only removed by
	 * hidePortraitCover.
	 */
	private void hideAllView() {
		setGone(fgi_other_challenge_me);
		setGone(fgi_fighting);
		setGone(fgi_left_hand);
		setGone(fgi_right_hand);
		setGone(fgi_vs);
		setGone(fgi_count_down_text);
		setGone(fgi_count_down_warn_text);
		setGone(fgi_wait_receiver_receive_text);
		setGone(fgi_money);
		setGone(fgi_portrait_root);
		setGone(fgi_flag);
		setGone(fgi_three_finger_root);
		setGone(fgi_three_bt_root);
		setGone(fgi_bt_resel);
		setGone(fgi_bt_continue_game);
		setGone(fgi_bt_start_game);
	}

	@Override
	public void initDatas() {
		// Each link of msg, msgContent, game, creater and receiver is checked and the activity
		// finishes on the first null, so later code can dereference the chain without checks.
		chatMsg = (Msg) fa.getIntent().getSerializableExtra("msg");
		if (chatMsg == null) {
			finish2();
			return;
		}
		Msg.MsgContent msgContent = chatMsg.msgContent;
		if (msgContent == null) {
			finish2();
			return;
		}
		Game game = msgContent.game;
		if (game == null) {
			finish2();
			return;
		}
		
		isFirst = game.isFirst;
		LogUtil.e("updateMsgContent", chatMsg.msgId + "更新 ==="+ isFirst);		
		User creater = game.creater;
		User receiver = game.receiver;
		if (creater == null || receiver == null) {
			finish2();
			return;
		}
		// Cached resources used later by the formatting in countDown, dialogs and setGameOverFlag.
		rs = getResources();
		fgi_money.setText(String.format(rs.getString(R.string.fgi_money), game.money));
		branch = fa.getIntent().getIntExtra("intent_extra_branch", -1);
		// Polling starts before initHandler, but its reply is posted to the main looper and cannot
		// run until this method returns, by which time handler exists.
		startGetData();
		initHandler();
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Also hands chatMsg to the activity before the role is decided.
		setCurrUserIfCreater();
		if (currUserIfCreater) {
			// From the beach the opponent's real head image is shown only once receiverState is 1;
			// otherwise a fixed drawable URI is shown, and hidePortraitCover swaps in the real
			// image later.
			if (((GameFGIStartActivity) fa).isFromBeach()) {
				if (chatMsg.msgContent.game.receiverState == 1) {
					ImageManager.displayPortrait(getReceiver().getHeadImg(), fgi_left_portrait);
				} else {
					ImageManager.displayPortrait("drawable://2130838377", fgi_left_portrait);
				}
				// The current user's own portrait always goes on the right, in every branch.
				ImageManager.displayPortrait(mySelf.getTempHeadImg(), fgi_right_portrait);
			} else {
				ImageManager.displayPortrait(receiver.headImg, fgi_left_portrait);
				ImageManager.displayPortrait(mySelf.getTempHeadImg(), fgi_right_portrait);
			}
		} else {
			ImageManager.displayPortrait(creater.headImg, fgi_left_portrait);
			ImageManager.displayPortrait(mySelf.getTempHeadImg(), fgi_right_portrait);
		}
		updateViewByState();
		// Marks the opponent's id as the current conversation for the whole app.
		MyApplication.getApp().setCurrConId(getReceiverUserId());
		super.initDatas();
	}

	/**
	 * Turns the (createrState, receiverState) pair, seen from the current user's role, into
	 * visible views and three status texts. The countdown is cancelled first and restarted only by
	 * branches that call startCountdown, so playing, exit, finish and unmatched states leave it
	 * stopped.
	 */
	private synchronized void updateViewByState() {
		destroyTimer1();
		int createrState = chatMsg.msgContent.game.createrState;
		int receiverState = chatMsg.msgContent.game.receiverState;
		LogUtil.e(tag, "更新界面================");
		if (currUserIfCreater) {
			// Repeat-round checks come before the generic ones because the same pair (1,0) or
			// (1,1) would otherwise fall into the generic creator branches.
			if (chatMsg.msgContent.game.isFirst == DataService.THROW_TIME_GAME_BOTTLE_AGAIN && createrState == 1 && receiverState == 0) {
				LogUtil.e(tag, "更新界面=2222222222===============");
				startCountdown();
				hideAllView();
				setVisible(fgi_money);
				setVisible(fgi_portrait_root);
				setVisible(fgi_count_down_warn_text);
				setVisible(fgi_count_down_text);
				setInvisible(fgi_three_bt_root);
				setVisible(fgi_wait_receiver_receive_text);
				setFGIStateText(R.string.contentDescription, R.string.fgi_state_effective_time, R.string.contentDescription);
			} else if (chatMsg.msgContent.game.isFirst == DataService.THROW_TIME_GAME_BOTTLE_AGAIN && createrState == 1 && receiverState == 1) {
				startCountdown();
				hideAllView();
				setVisible(fgi_money);
				setVisible(fgi_portrait_root);
				setVisible(fgi_vs);
				checkIsSelFinger(R.string.fgi_state_ready_play, R.string.contentDescription, R.string.fgi_state_please_start_game);
				hidePortraitCover();
			} else if (createrState == 0 || createrState == 1) {
				if (receiverState == 0) {
					startCountdown();
					hideAllView();
					setVisible(fgi_portrait_root);
					setVisible(fgi_money);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					checkIsSelFinger(R.string.fgi_state_wait_receive, R.string.fgi_state_effective_time, R.string.fgi_state_please_start_game);
				} else if (receiverState == 1) {
					startCountdown();
					hideAllView();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setVisible(fgi_vs);
					hidePortraitCover();
					checkIsSelFinger(R.string.fgi_state_ready_play, R.string.contentDescription, R.string.fgi_state_please_start_game);
				} else if (receiverState == 2) {
					startCountdown();
					hideAllView();
					hidePortraitCover();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					// The receiver has played while the creator has not, so the warning text and
					// countdown stay visible.
					checkIsSelFinger(R.string.fgi_state_receiver_yj_finger, R.string.fgi_state_time_out_warn2, R.string.fgi_state_please_start_game);
				} else if (receiverState == 3) {
					// The opponent state 3 ends the match on a white-flag dialog and asks the
					// server for this playNum's result.
					challengeExit();
					queryPlayNumResult();
				} else if (receiverState != 4) {
					finish2();
				}
			} else if (createrState == 2) {
				if (receiverState == 0) {
					startCountdown();
					hideAllView();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					setInvisible(fgi_three_finger_root);
					setFGIStateText(R.string.fgi_state_wait_receive, R.string.fgi_state_effective_time, getResIdByContent());
				} else if (receiverState == 1) {
					startCountdown();
					hideAllView();
					hidePortraitCover();
					setVisible(fgi_portrait_root);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					setInvisible(fgi_three_finger_root);
					setFGIStateText(R.string.fgi_state_ready_play, R.string.fgi_state_time_out_warn, getResIdByContent());
				} else if (receiverState == 2) {					LogUtil.e(tag, "开始游戏................");
					// Both sides at 2 starts the reveal animation.
					startGaming();
				} else if (receiverState == 3) {
					challengeExit();
					queryPlayNumResult();
				} else {					finish2();
				}

			}if (receiverState == 2 && (createrState == 0 || createrState == 1)) {				fgi_bt_start_game.setText(R.string.fgi_fitling);
			} else {				fgi_bt_start_game.setText(R.string.fgi_chuquan);
			}
		} else {
			// Receiver in a repeat round with pair (1,0) gets only the continue button, relabelled
			// fgi_state_accent_ccc; onClick compares against that exact text to send an accept
			// instead of a new throw.
			if (chatMsg.msgContent.game.isFirst == DataService.THROW_TIME_GAME_BOTTLE_AGAIN && createrState == 1 && receiverState == 0) {				startCountdown();
				hideAllView();
				setVisible(fgi_money);
				setVisible(fgi_portrait_root);
				setVisible(fgi_three_bt_root);
				setInvisible(fgi_bt_resel);
				setInvisible(fgi_bt_start_game);
				setVisible(fgi_bt_continue_game);
				setVisible(fgi_count_down_text);
				setVisible(fgi_count_down_warn_text);
				setVisible(fgi_other_challenge_me);
				fgi_bt_continue_game.setText(R.string.fgi_state_accent_ccc);
				setFGIStateText(R.string.contentDescription, R.string.fgi_state_effective_time, R.string.contentDescription);
			} else if (chatMsg.msgContent.game.isFirst == DataService.THROW_TIME_GAME_BOTTLE_AGAIN && createrState == 1 && receiverState == 1) {
				startCountdown();
				hideAllView();
				setVisible(fgi_money);
				setVisible(fgi_portrait_root);
				setVisible(fgi_vs);
				checkIsSelFinger(R.string.fgi_state_ready_play, R.string.contentDescription, R.string.fgi_state_please_start_game);
				hidePortraitCover();
			} else if (receiverState == 0) {
				finish2();
			} else if (receiverState == 1) {
				if (createrState == 0 || createrState == 1) {					startCountdown();
					hideAllView();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setVisible(fgi_vs);
					hidePortraitCover();
					checkIsSelFinger(R.string.fgi_state_ready_play, R.string.contentDescription, R.string.fgi_state_please_start_game);
				} else if (createrState == 2) {
					startCountdown();
					hideAllView();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					hidePortraitCover();
					checkIsSelFinger(R.string.fgi_state_receiver_yj_finger, R.string.fgi_state_time_out_warn2, R.string.fgi_state_please_start_game);
				} else if (createrState == 3) {
					challengeExit();
					queryPlayNumResult();
				} else if (createrState != 4) {					finish2();
				}
			} else if (receiverState == 2) {
				// The receiver has played (2) while the creator has not: the receiver's stored
				// gesture shows on the right and the picker stays invisible.
				if (createrState == 0 || createrState == 1) {
					startCountdown();
					hideAllView();
					setVisible(fgi_money);
					setVisible(fgi_portrait_root);
					setInvisible(fgi_three_finger_root);
					setVisible(fgi_count_down_text);
					setVisible(fgi_count_down_warn_text);
					hidePortraitCover();
					setFGIStateText(R.string.fgi_state_ready_play, R.string.fgi_state_time_out_warn, getResIdByContent());
				} else if (createrState == 2) {
					startGaming();
				} else if (createrState != 4) {					finish2();
				}
			} else {
				finish2();
			}if (createrState == 2 && (receiverState == 0 || receiverState == 1)) {				fgi_bt_start_game.setText(R.string.fgi_fitling);
			} else {				fgi_bt_start_game.setText(R.string.fgi_chuquan);
			}
		}
	}

	/**
	 * Removes the cover over the opponent's portrait; showClickReceivePortraitDialog refuses to
	 * open while the cover is shown.
	 */
	private void hidePortraitCover() {
		setGone(fgi_left_portrait_cover);
		setReceiverPortrait();
	}

	/**
	 * Only the beach path replaces the left image here; in chat mode initDatas already showed the
	 * opponent's head image.
	 */
	private void setReceiverPortrait() {
		if (((GameFGIStartActivity) fa).isFromBeach()) {
			if (currUserIfCreater) {
				ImageManager.displayPortrait(chatMsg.msgContent.game.receiver.getHeadImg(), fgi_left_portrait);
			} else {
				ImageManager.displayPortrait(chatMsg.msgContent.game.creater.getHeadImg(), fgi_left_portrait);
			}
		}
	}

	/**
	 * Clears the pending gesture and marks the game as a repeat round, so the next
	 * updateViewByState takes the THROW_TIME_GAME_BOTTLE_AGAIN branches; in chat mode the change
	 * is stored with DaoMsg on the Th background task.
	 */
	private void setFirst() {
		resSelFinger = -1;
		chatMsg.msgContent.game.isFirst = DataService.THROW_TIME_GAME_BOTTLE_AGAIN;
		if (!((GameFGIStartActivity) fa).isFromBeach()) {
			Th.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					DaoMsg.updateMsgContent(chatMsg);
				}
			});
		}
	}

	/**
	 * Sends the playNum to the server; the Handler passed has no handleMessage override, so this
	 * fragment does nothing with the reply.
	 */
	private void queryPlayNumResult() {
		MyJSONObject param = new MyJSONObject();
		param.put("playNum", chatMsg.msgContent.game.playNum);
		DataService.queryPlayNumResult(chatMsg, param, fa, new Handler(fa.getMainLooper()));
	}

	/**
	 * Keeps a choice made before a refresh: with resSelFinger set, for example to
	 * fgi_middle_finger, start and reselect show and the right text becomes the scissors string;
	 * with -1 the picker shows and resRight is used.
	 */
	private void checkIsSelFinger(int resLeft, int resMiddle, int resRight) {
		if (resSelFinger != -1) {
			setVisible(fgi_three_bt_root);
			setVisible(fgi_bt_start_game);
			setVisible(fgi_bt_resel);
			setFGIStateText(resLeft, resMiddle, getResIdByViewId(resSelFinger));
		} else {
			setVisible(fgi_three_finger_root);
			setFGIStateText(resLeft, resMiddle, resRight);
		}
	}

	/**
	 * setFirst runs first so any later refresh treats the next round as a repeat; only the
	 * countdown stops here, and polling continues until startShakeHandsAni.
	 */
	private void startGaming() {
		setFirst();
		destroyTimer1();
		hideAllView();
		setVisible(fgi_fighting);
		setVisible(fgi_left_hand);
		setVisible(fgi_right_hand);
		setInvisible(fgi_portrait_root);
		setInvisible(fgi_three_finger_root);
		gaming();
	}

	/**
	 * Idempotent: returns while a polling timer is active, so callers such as the accept and
	 * renewal replies can call it freely.
	 */
	private void startGetData() {
		if (timer2 != null && timerTask2 != null)
			return;
		timer2 = new Timer();
		timerTask2 = new TimerTask() {
			@Override
			public void run() {				if (!loading) {
					loading = true;
					MyJSONObject param = new MyJSONObject();
					param.put("bottleId", chatMsg.msgContent.game.bottleId);
					// Bottle type string, the same one used by throwTimeGameBottle and the renewal
					// query.
					param.put("bottleType", "4016");
					DataService.queryTimeGameState(param, fa, new Handler(fa.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {							loading = false;
							super.handleMessage(msg);
							switch (msg.what) {
								case 1000:
									Map<String, Object> map = (Map<String, Object>) msg.obj;
									if (map == null)
										return;
									GameBottleInfo obj = (GameBottleInfo) map.get("gameBottleInfo");
									if (obj == null)
										return;
									LogUtil.e(tag, "isFirst="+isFirst+"=bottleId=" + obj.bottleId + "=" + chatMsg.msgContent.game.bottleId);
									LogUtil.e(tag, "createrState=" + chatMsg.msgContent.game.createrState + "=receiverState=" + chatMsg.msgContent.game.receiverState + "= obj.createState=" + obj.createState + "=obj.receiveState=" + obj.receiveState);
									// When both the local copy and the server already show (2,2),
									// the round has started here; skipping avoids calling
									// startGaming again and restarting the animation every 5 s.
									if (chatMsg.msgContent.game.createrState == 2 && chatMsg.msgContent.game.receiverState == 2
											&&obj.createState == 2 && obj.receiveState == 2 ) {
										LogUtil.e(tag, "如果游戏已经开始了，再过游戏开始的标准就不要执行了，游戏已经停止了。等待下一局");
										break;
									}
									// Beach games merge the server info into the existing Game
									// object; chat games take the whole Msg object from the reply
									// map and skip the refresh when it is missing.
									if (obj.comeType == GameBottleInfo.COME_TYPE_BEACH) {
										Msg.updateGameByGameBottleInfo(obj, chatMsg.msgContent.game);
									} else {
										Msg dbMsg = (Msg) map.get("chatMsg");
										if (dbMsg == null) {
											return;
										}
										/** 取出数据库中的消息对象*/
										chatMsg = dbMsg;
									}
									// chatMsg may now be a different object, so the role is worked
									// out again before the views are redrawn.
									setCurrUserIfCreater();
									updateViewByState();
									break;
							}
						}
					});
				}
			}
		};
		// First run immediately, then every 5000 ms at a fixed rate.
		timer2.scheduleAtFixedRate(timerTask2, 0, 5000);
	}

	@Override
	public void initEvents() {
		// Receives only intents whose action is ACTION.
		BroadcastUtil.register(fa, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local branch shadows the field of the same name and comes from
			// "broadcast_extra_branch".
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);			switch (branch) {
				case BROADCAST_OTHER_EXIT:
					// The exit screen is shown only when the activity's checkPlayNumEq returns
					// false for the incoming Msg.
					Msg newMsg = (Msg) intent.getSerializableExtra(BROADCAST_PARAMS2);					if (!((GameFGIStartActivity) fa).checkPlayNumEq(newMsg)) {
						challengeExit();
					}
					break;
				case BROADCAST_REPLACE_MSG:
					newMsg = (Msg) intent.getSerializableExtra(BROADCAST_PARAMS2);					if (newMsg != null) {
						if (!((GameFGIStartActivity) fa).checkPlayNumEq(newMsg)) {
							// Same order as the polling path: replace chatMsg, recompute the role,
							// then redraw.
							chatMsg = newMsg;
							setCurrUserIfCreater();
							updateViewByState();
						}
					}
					break;
			}
		}
	};

	/**
	 * Stops both timers, so neither polling nor the countdown can redraw over the flag; its dialog
	 * content id is the one for which showGameTimeOut's button does not set result 1.
	 */
	private void challengeExit() {
		destroyTimer();
		hideAllView();
		setVisible(fgi_flag);
		setInvisible(fgi_portrait_root);
		setInvisible(fgi_three_finger_root);
		setGameOverFlag(R.drawable.fgi_white_flag, R.string.fgi_white_flag3, R.string.fgi_white_flag2);
		showGameTimeOut(R.string.dialog_content_exit_after_accept_challenge2, R.string.dialog_btn_close_game);
	}

	/**
	 * Left text is the opponent status, middle is the countdown warning, right is the current
	 * user's status or gesture.
	 */
	private void setFGIStateText(int receiverText, int countdownText, int sendText) {
		setText(fgi_left_portrait_text, receiverText);
		setText(fgi_count_down_warn_text, countdownText);
		setText(fgi_right_portrait_text, sendText);
	}

	private void setText(TextView mTextView, int textResId) {
		// Ids of 0 or below are ignored, so the -1 from getResIdByViewId leaves the text
		// unchanged.
		if (mTextView != null && textResId > 0) {
			mTextView.setText(textResId);
		}
	}

	/**
	 * No-op while running; otherwise ticks at once and then every 1000 ms, each tick posting what
	 * 1001 to handler, whose 1001 case calls countDown.
	 */
	private synchronized void startCountdown() {
		if (timer1 != null && timerTask1 != null) {			return;
		}
		timer1 = new Timer();
		timerTask1 = new TimerTask() {
			@Override
			public void run() {
				MHandler.sendSuccessMsg(1001, handler);
			}
		};		timer1.scheduleAtFixedRate(timerTask1, 0, 1000);
	}

	/**
	 * One handler is shared by the countdown ticks (1001), the attention add and delete replies
	 * (1000, 1003), the new-bottle reply (1012) and 4000.
	 */
	private void initHandler() {
		handler = new MHandler(fa) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1000:
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						if (map == null) {
							To.show(R.string.toast_error);
							return;
						}
						// Code 100027 shows the attention-limit dialog instead of adding the
						// friend.
						int code = (Integer) map.get("code");						if (code == 100027) {							showAttentionToplimit();
							return;
						}
						Friend friend = (Friend) map.get("friend");
						// Fills the Friend's own and owner ids before it is stored by addAttention
						// and broadcast to search screens.
						if (friend.userInfo != null) {							friend.userId = friend.userInfo.getUserId();
							friend.belongUserId = UserManager.getInstance().getCurrentUserId();
						}
						int isFriend = (Integer) map.get("isFriend");						DataService.addAttention(friend, isFriend, fa);
						BroadcastUtil.bToSearchUser(friend, 1, fa);
						break;
					case 1001:
						countDown();
						break;
					case 1003:
						// After a delete, a minimal Friend for the opponent with attentionId "0"
						// is built for the local delete and the broadcast.
						friend = new Friend();
						friend.userId = getReceiverUserId();
						friend.userInfo = new User(friend.userId);
						friend.belongUserId = UserManager.getInstance().getCurrentUserId();
						friend.attentionId = String.valueOf(0);
						DataService.delAttention(friend, fa);
						BroadcastUtil.bToSearchUser(friend, 1, fa);
						break;
					case 1012://续约的回调
						// The continue button was disabled when the throw was sent; every return
						// path below re-enables it.
						map = (Map<String, Object>) msg.obj;
						if (map == null) {
							fgi_bt_continue_game.setEnabled(true);
							To.show(R.string.toast_error);
							return;
						}
						// Code 100010 opens the recharge dialog.
						code = (Integer) map.get("code");						if (code == 100010) {
							fgi_bt_continue_game.setEnabled(true);
							showLackMoneyDialog();
							return;
						}
						String bottleId = (String) map.get("bottleId");
						// The same bottleId as the current game means no new round was created, so
						// only the button is released.
						if (TextUtils.equals(bottleId, chatMsg.msgContent.game.bottleId)) {							fgi_bt_continue_game.setEnabled(true);
							return;
						}						MyJSONObject param = new MyJSONObject();
						// A new bottleId is queried (request code 3006) so the next round's state
						// can replace chatMsg.
						param.put("bottleId", bottleId);						param.put("bottleType", "4016");						DataService.queryTimeGameState(3006, param, fa, new MHandler(fa) {							@Override
							public void handleMessage(Message msg) {
								fgi_bt_continue_game.setEnabled(true);
								super.handleMessage(msg);
								switch (msg.what) {
									case 1000:
										Map<String, Object> map = (Map<String, Object>) msg.obj;
										if (map == null) {
											To.show(R.string.toast_error);
											return;
										}
										GameBottleInfo obj = (GameBottleInfo) map.get("gameBottleInfo");
										if (obj == null) {											To.show(R.string.toast_error);
											return;
										}										if (obj.comeType == GameBottleInfo.COME_TYPE_BEACH) {
											// 如果当前来自海滩
											Msg.updateGameByGameBottleInfo(obj, chatMsg.msgContent.game);
										} else {
											// 如果当前来自聊天
											Msg dbMsg = (Msg) map.get("chatMsg");
											// In chat mode with no Msg in the reply, a fresh Msg
											// is built around a Game filled from the server info,
											// so the chatMsg.msgContent.game chain used everywhere
											// stays non-null.
											if (dbMsg == null) {
												dbMsg = new Msg();
												Msg.MsgContent msgContent = dbMsg.new MsgContent();
												Game game = new Game();
												msgContent.game = game;
												dbMsg.msgContent = msgContent;
												Msg.updateGameByGameBottleInfo(obj, game);
											}
											chatMsg = dbMsg;
										}
										setCurrUserIfCreater();
										updateViewByState();
										// Restarts polling in case challengeExit,
										// startShakeHandsAni or a timeout stopped it; no-op when
										// it is already running.
										startGetData();										break;
								}
							}
						});
						break;
					case 4000://续约超时处理
						// Only the continue button is released; no view state changes.
						fgi_bt_continue_game.setEnabled(true);
						break;				}
			}
		};
	}

	/**
	 * Offers a recharge; the amount shown is 100, the same money value throwTimeGameBottle sends.
	 */
	public void showLackMoneyDialog() {
		final Dialog dialog = new Dialog(fa, R.style.dialog_drop_animation);
		View dialogView = View.inflate(fa, R.layout.dialog_t3_txt_1_btn, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		TextView mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
		mContent.setText(String.format(rs.getString(R.string.dialog_content_less_money), 100));
		TextView mSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
		mSure.setText(R.string.dialog_now_recharge);
		dialog.show();
		// Width is set after show(): screen width minus the dialog_margin dimension.
		dialogView.findViewById(R.id.dialog_root).getLayoutParams().width = UIManager.getDisplayMetrics(fa).widthPixels - rs.getDimensionPixelSize(R.dimen.dialog_margin);

		/** 立即充值*/
		mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipManager.goRecharge(fa);
				dialog.dismiss();
			}
		});
		/** 取消*/
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 得到的是分钟*/
	public long getMinuteTime() {
		// Integer division of the remaining seconds, for example 125 s gives 2; a remaining time
		// of -90 s gives -1.
		return millisToSecond() / 60;
	}

	/** 得到秒钟*/
	public String getSecondTime() {
		long second2 = getSecondTime2();
		// Pads to two digits, for example 5 becomes "05" and 42 stays "42".
		return second2 < 10 ? "0" + second2 : String.valueOf(second2);
	}

	/** 得到秒钟*/
	public long getSecondTime2() {
		// Remainder of the remaining seconds, for example 125 gives 5; Java's % keeps the sign, so
		// negative time gives a negative value.
		long second = millisToSecond() % 60;
		return second;
	}

	public long millisToSecond() {
		// Both times are milliseconds; for example an end time of 1,000,000 and a server time of
		// 940,500 give 59 s, with the fraction truncated.
		long time = (chatMsg.msgContent.game.gameEndTime - TextManager.getServerTime()) / 1000;
		return time;
	}

	private void countDown() {
		// countDownOver runs first and may stop the timers and show a dialog; the text below is
		// still updated on that last tick.
		long time = millisToSecond();		LogUtil.d("testtestste", "倒计时====time===" + time);
		countDownOver(time);
		// Beach mode shows m:ss, for example 125 s as "2:05", and under a minute only seconds;
		// chat mode always shows seconds, and values below 0 or above 1000 show 0.
		if (((GameFGIStartActivity) fa).isFromBeach()) {
			long minute = getMinuteTime();
			if (minute <= 0) {
				long second2 = getSecondTime2();
				fgi_count_down_text.setText(String.format(rs.getString(R.string.time), second2 < 0 || second2 > 1000 ? 0 : second2));
			} else
				fgi_count_down_text.setText(minute + ":" + getSecondTime());
		} else {
			fgi_count_down_text.setText(String.format(rs.getString(R.string.time), time < 0 || time > 1000 ? 0 : time));
		}
	}

	/**
	 * Acts only once the remaining time is 0 or less; it stops both timers and then picks the
	 * timeout outcome from the role and the state pair.
	 */
	private void countDownOver(long time) {
		if (time > 0)
			return;		destroyTimer();
		int createrState = chatMsg.msgContent.game.createrState;
		int receiverState = chatMsg.msgContent.game.receiverState;
		if (currUserIfCreater) {
			if (createrState == 0 || createrState == 1) {
				if (receiverState == 0) {
					String str;
					// A first-round beach game reports the COMMSECOND preference as the time
					// limit; repeat rounds and chat games report CHATSECOND.
					if (((GameFGIStartActivity) fa).isFromBeach() == true && chatMsg.msgContent.game.isFirst != DataService.THROW_TIME_GAME_BOTTLE_AGAIN) {
						str = String.format(rs.getString(R.string.dialog_content_game_time_out), PreferencesManager.getTIMEGAME_COMMSECOND());
					} else {
						str = String.format(rs.getString(R.string.dialog_content_game_time_out), PreferencesManager.getTIMEGAME_CHATSECOND());
					}
					showGameTimeOut(str, R.string.dialog_btn_close_game);
				} else if (receiverState == 1) {
					showGameTimeOut(R.string.dialog_content_long_time_do_not_open, R.string.dialog_btn_close_game);
				} else if (receiverState == 2) {
					// The receiver has played but the creator has not: a loss flag shows, local
					// states reset, and the server is asked for the game result.
					setFirst();
					hideAllView();
					setVisible(fgi_flag);
					setInvisible(fgi_portrait_root);
					setInvisible(fgi_three_finger_root);
					relState();
					setGameOverFlag(R.drawable.fgi_cry, R.string.fgi_cry1, R.string.fgi_white_flag2);
					DataService.gameTimeOutQueryGameResult(chatMsg, getContext());
				}
			} else if (createrState == 2) {
				if (receiverState == 0) {
					String str;
					if (((GameFGIStartActivity) fa).isFromBeach() == true && chatMsg.msgContent.game.isFirst != DataService.THROW_TIME_GAME_BOTTLE_AGAIN) {
						str = String.format(rs.getString(R.string.dialog_content_game_time_out), PreferencesManager.getTIMEGAME_COMMSECOND());
					} else {
						str = String.format(rs.getString(R.string.dialog_content_game_time_out), PreferencesManager.getTIMEGAME_CHATSECOND());
					}
					showGameTimeOut(str, R.string.dialog_btn_close_game);
				} else if (receiverState == 1) {
					// The creator has played but the receiver has not: a white flag shows with
					// only the continue button, labelled fgi_bt_go_on.
					hideAllView();
					setVisible(fgi_flag);
					setInvisible(fgi_portrait_root);
					setVisible(fgi_three_bt_root);
					setInvisible(fgi_bt_resel);
					setInvisible(fgi_bt_start_game);
					setVisible(fgi_bt_continue_game);
					setText(fgi_bt_continue_game, R.string.fgi_bt_go_on);
					relState();
					setFirst();
					setGameOverFlag(R.drawable.fgi_white_flag, R.string.fgi_white_flag1, R.string.fgi_white_flag2);
				}
			}
		} else {			if (receiverState == 0) {
				showGameTimeOut(String.format(rs.getString(R.string.dialog_content_other_close_game2), PreferencesManager.getTIMEGAME_CHATSECOND()), R.string.dialog_btn_close_game);
			} else if (receiverState == 1) {
				if (createrState == 0 || createrState == 1) {
					showGameTimeOut(R.string.dialog_content_long_time_do_not_open, R.string.dialog_btn_close_game);
				} else if (createrState == 2) {
					// The creator has played but this receiver has not: a loss flag shows and the
					// server is asked for the result.
					hideAllView();
					setVisible(fgi_flag);
					setInvisible(fgi_portrait_root);
					setInvisible(fgi_three_finger_root);
					relState();
					setFirst();
					setGameOverFlag(R.drawable.fgi_cry, R.string.fgi_cry1, R.string.fgi_white_flag2);
					DataService.gameTimeOutQueryGameResult(chatMsg, getContext());
				}
			} else if (receiverState == 2) {
				// This receiver has played but the creator has not: a white flag shows with the
				// continue button.
				if (createrState == 0 || createrState == 1) {
					hideAllView();
					setVisible(fgi_flag);
					setInvisible(fgi_portrait_root);
					setVisible(fgi_three_bt_root);
					setInvisible(fgi_bt_resel);
					setInvisible(fgi_bt_start_game);
					setVisible(fgi_bt_continue_game);
					setText(fgi_bt_continue_game, R.string.fgi_bt_go_on);
					relState();
					setFirst();
					setGameOverFlag(R.drawable.fgi_white_flag, R.string.fgi_white_flag1, R.string.fgi_white_flag2);
				}
			} else {
				finish2();
			}
		}
	}

	/**
	 * Resets the local pair to (1,0); together with setFirst's repeat flag, this makes the next
	 * refresh take the repeat-round branches.
	 */
	private void relState() {
		chatMsg.msgContent.game.createrState = 1;
		chatMsg.msgContent.game.receiverState = 0;
	}

	/** 标记显示游戏结束时
	 * @param drawRes
	 * @param resText1
	 * @param resText2*/
	private void setGameOverFlag(int drawRes, int resText1, int resText2) {
		// Draws the icon above the text and joins the two strings, styling text1 at text_size_16
		// in fgi_text and text2 at text_size_12 in fgi_start_btn_text2; each span range starts
		// where indexOf finds its string.
		String text1 = rs.getString(resText1);
		String text2 = rs.getString(resText2);
		fgi_flag.setCompoundDrawables(null, UIManager.createDrawable(rs, drawRes), null, null);
		StringBuffer sb = new StringBuffer();
		sb.append(text1).append(text2);
		SpannableStringBuilder builder = new SpannableStringBuilder(sb);
		ForegroundColorSpan text1ForegroundColorSpan = new ForegroundColorSpan(rs.getColor(R.color.fgi_text));
		builder.setSpan(text1ForegroundColorSpan, sb.indexOf(text1), sb.indexOf(text1) + text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan text1AbsoluteSizeSpan = new AbsoluteSizeSpan(rs.getDimensionPixelSize(R.dimen.text_size_16));
		builder.setSpan(text1AbsoluteSizeSpan, sb.indexOf(text1), sb.indexOf(text1) + text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan text2ForegroundColorSpan = new ForegroundColorSpan(rs.getColor(R.color.fgi_start_btn_text2));
		builder.setSpan(text2ForegroundColorSpan, sb.indexOf(text2), sb.indexOf(text2) + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan text2AbsoluteSizeSpan = new AbsoluteSizeSpan(rs.getDimensionPixelSize(R.dimen.text_size_12));
		builder.setSpan(text2AbsoluteSizeSpan, sb.indexOf(text2), sb.indexOf(text2) + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fgi_flag.setText(builder);
	}

	/**
	 * Shown when adding an attention returns code 100027; the confirm button leads to buying VIP.
	 */
	private void showAttentionToplimit() {
		final Dialog dialog = new Dialog(fa, R.style.dialog_drop_animation);
		// 2,创建dialog布局对象
		View view = View.inflate(fa, R.layout.dialog_t2_title_txt_2_blue_bt, null);
		// 3,为dialog对象设置布局
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView tv_dialog_cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
		TextView tv_dialog_enter = (TextView) view.findViewById(R.id.tv_dialog_enter);
		TextView content = (TextView) view.findViewById(R.id.tv_dialog_center_txt);
		content.setText(R.string.dialog_can_not_attention);
		tv_dialog_enter.setText(R.string.dialog_go_buy_vip);
		tv_dialog_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SkipManager.goVIPBuyActivity(fa);
				dialog.dismiss();
			}
		});
		tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One listener serves the root, close, portrait, three finger buttons and the three action
		// buttons.
		int viewId = v.getId();
		switch (viewId) {
			case R.id.fgi_top_root:
				GameFGIStartActivity gameActivity = (GameFGIStartActivity) fa;
				gameActivity.resetView();
				break;
			case R.id.finger_closed:
				// The close dialog is an in-game exit (true) when the receiver accepted (1), or
				// when the receiver played (2) while the creator is at 0 or 1; every other pair is
				// a plain close.
				int receiverState = chatMsg.msgContent.game.receiverState;
				int createrState = chatMsg.msgContent.game.createrState;
				if (receiverState == 1) {
					showCloseDialog(true);
				} else if (receiverState == 2) {
					if (createrState == 0 || createrState == 1) {
						showCloseDialog(true);
					} else {						showCloseDialog(false);
					}
				} else {
					showCloseDialog(false);
				}
				break;			case R.id.fgi_left_portrait:
				showClickReceivePortraitDialog();
				break;
			case R.id.fgi_left_finger:
			case R.id.fgi_middle_finger:
			case R.id.fgi_right_finger:
				// Remembers the tap so refreshes keep it; the right text becomes the gesture name,
				// which getContentByText later reads back to build the request.
				resSelFinger = viewId;
				setInvisible(fgi_three_finger_root);
				setVisible(fgi_three_bt_root);
				setGone(fgi_bt_continue_game);
				setVisible(fgi_bt_resel);
				setVisible(fgi_bt_start_game);
				fgi_bt_continue_game.setVisibility(View.GONE);
				setText(fgi_right_portrait_text, getResIdByViewId(viewId));
				break;
			case R.id.fgi_bt_resel:
				setVisible(fgi_three_finger_root);
				setInvisible(fgi_bt_resel);
				setInvisible(fgi_bt_start_game);
				fgi_bt_continue_game.setVisibility(View.GONE);
				// Clearing the choice makes checkIsSelFinger show the picker again on the next
				// refresh.
				resSelFinger = -1;
				setText(fgi_right_portrait_text, R.string.fgi_state_please_start_game);
				break;
			case R.id.fgi_bt_continue_game:
				// In chat mode a conversation with state 1 blocks the action with a toast before
				// anything changes.
				Conversation currCon = DaoConversation.queryConversation(getReceiverUserId(), -1);
				if (((GameFGIStartActivity) fa).isFromBeach() == false && currCon != null && currCon.state == 1) {
					To.show(R.string.toast_now_not_send_msg);
					return;
				}				setFirst();
				fgi_bt_continue_game.setEnabled(false);
				// The button label picks the action: only the accept label set in the receiver
				// repeat branch sends the receive-challenge update; any other label throws a new
				// bottle.
				if (TextUtils.equals(TextManager.getStringByTV(fgi_bt_continue_game), rs.getString(R.string.fgi_state_accent_ccc))) {
					MyJSONObject param = new MyJSONObject();
					param.put("bottleId", chatMsg.msgContent.game.bottleId);
					param.put("content", "");
					param.put("state", DataService.UPDATE_TIME_GAME_STATE_RECEIVE_CHALLENGE);
					DataService.updateTimeGameState(param, fa, new MHandler(fa) {						@Override
						public void handleMessage(Message msg) {
							fgi_bt_continue_game.setEnabled(true);
							super.handleMessage(msg);
							switch (msg.what) {
								case 1000:
									Map<String, Object> map = (Map<String, Object>) msg.obj;
									if (map == null) {
										To.show(R.string.toast_error);
										return;
									}
									int code = (Integer) map.get("code");
									if (code == 100010) {
										showLackMoneyDialog();
										return;
									}
									// On success the screen moves to pair (0,1) right away,
									// restarting polling and the countdown and showing the picker
									// without waiting for the next poll.
									startGetData();
									startCountdown();
									chatMsg.msgContent.game.createrState = 0;
									chatMsg.msgContent.game.receiverState = 1;
									setText(fgi_left_portrait_text, R.string.fgi_state_ready_play);
									setText(fgi_right_portrait_text, R.string.fgi_state_please_start_game);
									setVisible(fgi_vs);
									setGone(fgi_count_down_warn_text);
									setGone(fgi_count_down_text);
									setGone(fgi_other_challenge_me);
									setVisible(fgi_three_finger_root);
									setInvisible(fgi_three_bt_root);
									break;
							}
						}
					});
				} else {// 继续抽
					throwTimeGameBottle();
				}
				break;
			case R.id.fgi_bt_start_game:
				// Disabled until the reply arrives, so a second tap cannot send the gesture twice.
				fgi_bt_start_game.setEnabled(false);
				MyJSONObject param = new MyJSONObject();
				param.put("bottleId", chatMsg.msgContent.game.bottleId);
				// The gesture sent is whatever the right status text currently says, turned into
				// "0", "1", "2" or "".
				param.put("content", getContentByText());
				param.put("state", DataService.UPDATE_TIME_GAME_STATE_START_GAME);
				DataService.updateTimeGameState(chatMsg, param, fa, new MHandler(fa) {
					@Override
					public void handleMessage(Message msg) {
						fgi_bt_start_game.setEnabled(true);
						super.handleMessage(msg);
						switch (msg.what) {
							case 1000:
								Map<String, Object> map = (Map<String, Object>) msg.obj;
								if (map == null) {
									To.show(R.string.toast_error);
									return;
								}
								// The reply is handled like the renewal query: merged in beach
								// mode, replaced or rebuilt in chat mode, then redrawn.
								GameBottleInfo fgiBottle = (GameBottleInfo) map.get("gameBottleInfo");
								if (fgiBottle == null) {									To.show(R.string.toast_error);
									return;
								}								if (fgiBottle.comeType == GameBottleInfo.COME_TYPE_BEACH) {
									// 如果当前来自海滩
									Msg.updateGameByGameBottleInfo(fgiBottle, chatMsg.msgContent.game);
								} else {
									// 如果当前来自聊天
									Msg dbMsg = (Msg) map.get("chatMsg");
									if (dbMsg == null) {
										dbMsg = new Msg();
										Msg.MsgContent msgContent = dbMsg.new MsgContent();
										Game game = new Game();
										msgContent.game = game;
										dbMsg.msgContent = msgContent;
										Msg.updateGameByGameBottleInfo(fgiBottle, game);
									}
									chatMsg = dbMsg;
								}
								setCurrUserIfCreater();
								updateViewByState();
								break;
						}
					}
				});
				break;
		}
	}

	/**
	 * Pushes chatMsg to the activity first, then compares the current user id with the creator's
	 * id.
	 */
	private void setCurrUserIfCreater() {
		if (chatMsg != null) {
			GameFGIStartActivity activity = (GameFGIStartActivity) fa;
			activity.updateChatMsg(chatMsg);
		}
		if (TextUtils.equals(UserManager.getInstance().getCurrentUserId(), chatMsg.msgContent.game.creater.userId)) {
			// 当前用户是发起人
			currUserIfCreater = true;
		} else {
			currUserIfCreater = false;
		}
	}

	/**
	 * Maps the three finger button ids to gesture strings; any other id gives -1, which setText
	 * ignores.
	 */
	private int getResIdByViewId(int viewId) {
		int resId = -1;
		switch (viewId) {
			case R.id.fgi_left_finger:// 石头
				resId = R.string.fgi_finger_stone;
				break;
			case R.id.fgi_middle_finger:// 剪刀
				resId = R.string.fgi_finger_scissors;
				break;
			case R.id.fgi_right_finger:// 布
				resId = R.string.fgi_finger_cloth;
				break;
		}
		return resId;
	}

	private int getResIdByContent() {
		// fgiContent "0", "1" and "2" map to stone, scissors and cloth; anything else, including
		// null, gives the please-start prompt.
		String content = chatMsg.msgContent.game.fgiContent;
		int resId;
		if (TextUtils.equals(content, "0")) {			resId = R.string.fgi_finger_stone;
		} else if (TextUtils.equals(content, "1")) {			resId = R.string.fgi_finger_scissors;
		} else if (TextUtils.equals(content, "2")) {			resId = R.string.fgi_finger_cloth;
		} else {			resId = R.string.fgi_state_please_start_game;
		}
		return resId;
	}

	private String getContentByText() {
		// Reverse of the display: for example, after tapping fgi_middle_finger the text equals the
		// scissors string and "1" is returned; any text that is not a gesture gives "".
		String str = TextManager.getStringByTV(fgi_right_portrait_text);
		String content;
		if (TextUtils.equals(str, rs.getString(R.string.fgi_finger_stone))) {
			content = "0";
		} else if (TextUtils.equals(str, rs.getString(R.string.fgi_finger_scissors))) {
			content = "1";
		} else if (TextUtils.equals(str, rs.getString(R.string.fgi_finger_cloth))) {
			content = "2";
		} else {
			content = "";
		}
		return content;
	}

	private void throwTimeGameBottle() {
		// Asks for a new round with the same playNum, flagged as a repeat and aimed at the
		// opponent; the reply goes to the shared handler, whose 1012 case treats a different
		// bottleId as the new round.
		MyJSONObject param = new MyJSONObject();
		param.put("money", 100);
		param.put("bottleType", "4016");
		param.put("playNum", chatMsg.msgContent.game.playNum);
		param.put("isFirst", DataService.THROW_TIME_GAME_BOTTLE_AGAIN);
		param.put("receiveUserId", getReceiverUserId());
		param.put("comeType", ((GameFGIStartActivity) fa).isFromBeach() ? GameBottleInfo.COME_TYPE_BEACH : GameBottleInfo.COME_TYPE_CHAT);
		DataService.throwTimeGameBottle(param, fa, handler);
	}

	/**
	 * Both hands start as stone; when the count animation ends, the shake animation reveals the
	 * real gestures.
	 */
	private void gaming() {
		fgi_left_hand.setImageResource(R.drawable.fgi_gaming_stone_left);
		fgi_right_hand.setImageResource(R.drawable.fgi_gaming_stone_right);
		Animation count_ani = AnimationUtils.loadAnimation(fa, R.anim.yx_cq_count);
		fgi_fighting.startAnimation(count_ani);
		count_ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {
				fgi_fighting.setVisibility(View.GONE);
				// 开始游戏
				startShakeHandsAni();
			}
		});
	}

	private void startShakeHandsAni() {
		// Stops polling so a (2,2) refresh cannot redraw the screen during the reveal; the
		// continue label is set ahead for the end screen.
		destroyTimer();
		fgi_bt_continue_game.setText(R.string.fgi_bt_go_on);
		Animation yx_cq_shake_left = AnimationUtils.loadAnimation(fa, R.anim.yx_cq_shake_left);
		Animation yx_cq_shake_right = AnimationUtils.loadAnimation(fa, R.anim.yx_cq_shake_right);
		fgi_left_hand.startAnimation(yx_cq_shake_left);
		fgi_right_hand.startAnimation(yx_cq_shake_right);
		yx_cq_shake_left.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {			}
			@Override
			public void onAnimationRepeat(Animation animation) {			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// game.content holds "creator_receiver", for example "0_2"; empty or malformed
				// content returns early, leaving both hands as stone and no result flag.
				String content = chatMsg.msgContent.game.content;
				LogUtil.d(tag, "======游戏====="+content);
				if (TextUtils.isEmpty(content))
					return;
				String[] contents = content.split("_");
				if (contents == null || contents.length != 2)
					return;
				String createrContent = contents[0];
				String receiverContent = contents[1];
				int rightResId, leftResId;
				// The right hand is always the current user's gesture and the left the opponent's;
				// "2" is cloth, "1" scissors, and any other value stone.
				int res = -1;				if (currUserIfCreater) {
					if (TextUtils.equals(createrContent, "2")) {						rightResId = R.drawable.fgi_gaming_cloth_right;
					} else if (TextUtils.equals(createrContent, "1")) {						rightResId = R.drawable.fgi_gaming_scissors_right;
					} else {						rightResId = R.drawable.fgi_gaming_stone_right;
					}
					if (TextUtils.equals(receiverContent, "2")) {						leftResId = R.drawable.fgi_gaming_cloth_left;
					} else if (TextUtils.equals(receiverContent, "1")) {						leftResId = R.drawable.fgi_gaming_scissors_left;
					} else {						leftResId = R.drawable.fgi_gaming_stone_left;
					}
					// Msg.gameResult gets the current user's gesture first; results 3, 4 and 5
					// pick fgi_s, fgi_p and fgi_y, and any other result leaves res at -1.
					switch (Msg.gameResult(createrContent, receiverContent)) {
						case 3:
							res = R.drawable.fgi_s;
							break;
						case 4:
							res = R.drawable.fgi_p;
							break;
						case 5:
							res = R.drawable.fgi_y;
							break;
					}
				} else {
					if (TextUtils.equals(receiverContent, "2")) {						rightResId = R.drawable.fgi_gaming_cloth_right;
					} else if (TextUtils.equals(receiverContent, "1")) {						rightResId = R.drawable.fgi_gaming_scissors_right;
					} else {						rightResId = R.drawable.fgi_gaming_stone_right;
					}
					if (TextUtils.equals(createrContent, "2")) {						leftResId = R.drawable.fgi_gaming_cloth_left;
					} else if (TextUtils.equals(createrContent, "1")) {						leftResId = R.drawable.fgi_gaming_scissors_left;
					} else {						leftResId = R.drawable.fgi_gaming_stone_left;
					}
					switch (Msg.gameResult(receiverContent, createrContent)) {
						case 3:
							res = R.drawable.fgi_s;
							break;
						case 4:
							res = R.drawable.fgi_p;
							break;
						case 5:
							res = R.drawable.fgi_y;
							break;
					}
				}
				fgi_right_hand.setImageResource(rightResId);
				fgi_left_hand.setImageResource(leftResId);
				fgi_flag.setCompoundDrawables(null, UIManager.createDrawable(rs, res), null, null);
				setVisible(fgi_flag);
				// After the reveal only the continue button is offered.
				setVisible(fgi_three_bt_root);
				setInvisible(fgi_bt_start_game);
				setInvisible(fgi_bt_resel);
				setVisible(fgi_bt_continue_game);
			}
		});
	}

	/** 弹出游戏超时提示*/
	private void showGameTimeOut(final Object resContentText, int resBtText) {
		final Dialog dialog = new Dialog(fa, R.style.dialog_drop_animation);
		View dialogView = View.inflate(fa, R.layout.dialog_t3_txt_1_btn, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!fa.isFinishing()) {
			dialog.show();
		}
		dialogView.findViewById(R.id.dialog_root).getLayoutParams().width = UIManager.getDisplayMetrics(fa).widthPixels - rs.getDimensionPixelSize(R.dimen.dialog_margin);
		// Hidden rather than gone, so the single confirm button keeps its position.
		setInvisible(dialogView.findViewById(R.id.dialog_cancel));

		TextView mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
		TextView mSure = (TextView) dialogView.findViewById(R.id.dialog_sure);

		if (resContentText instanceof Integer) {
			mContent.setText((Integer) resContentText);
		} else if (resContentText instanceof String) {
			mContent.setText((String) resContentText);
		}
		mSure.setText(resBtText);
		mSure.setBackgroundResource(R.drawable.selector_comm_bt_bg_yellow_fgi_dialog);
		dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				if (resContentText instanceof Integer) {					if (R.string.dialog_content_exit_after_accept_challenge2 != ((Integer) resContentText).intValue()) {						Intent data = new Intent();
						data.putExtra("param1", chatMsg);
						fa.setResult(1, data);
					}
				}
				finish2();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Timers stop before the activity finishes, so no tick reaches a finished screen; the activity
	 * is then removed from the app's list.
	 */
	private void finish2() {
		destroyTimer();
		fa.finish();
		MyApplication.getApp().removeActivitys(fa);
	}

	/**
	 * An in-game exit sends the exit state update; a plain close sends an IM exit notice in beach
	 * mode; both return result 2 with chatMsg.
	 */
	private void showCloseDialog(final boolean isAcceptExit) {
		final Dialog dialog = new Dialog(fa, R.style.dialog_drop_animation);
		View dialogView = View.inflate(fa, R.layout.dialog_t3_txt_1_btn, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		if (!fa.isFinishing()) {
			dialog.show();
		}
		ImageButton mClose = (ImageButton) dialogView.findViewById(R.id.dialog_cancel);
		TextView mContent = (TextView) dialogView.findViewById(R.id.dialog_content);
		TextView mSure = (TextView) dialogView.findViewById(R.id.dialog_sure);
		mClose.setImageResource(R.drawable.action_bar_x_fgi);
		dialogView.findViewById(R.id.dialog_root).getLayoutParams().width = UIManager.getDisplayMetrics(fa).widthPixels - rs.getDimensionPixelSize(R.dimen.dialog_margin);

		if (isAcceptExit) {
			mContent.setText(R.string.dialog_content_exit_after_accept_challenge);
		} else {
			int createrState = chatMsg.msgContent.game.createrState;
			// In beach mode with time left, a creator at state 1 or 2 waiting on a receiver at 0
			// sees the remaining m:ss; everyone else sees the generic text.
			if (((GameFGIStartActivity) fa).isFromBeach() && chatMsg.msgContent.game.gameEndTime - TextManager.getServerTime() > 0) {
				if (currUserIfCreater && (createrState == 2 || createrState == 1) && chatMsg.msgContent.game.receiverState == 0) {
					mContent.setText(String.format(rs.getString(R.string.dialog_content_sure_close2), getMinuteTime(), getSecondTime()));
				} else {
					mContent.setText(R.string.dialog_content_sure_close);
				}
			} else {
				mContent.setText(R.string.dialog_content_sure_close);
			}
		}
		mSure.setText(R.string.dialog_btn_sure_close);
		mSure.setBackgroundResource(R.drawable.selector_comm_bt_bg_yellow_fgi_dialog);
		dialogView.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isAcceptExit) {					LogUtil.e(tag, "中途退出的=======");					MyJSONObject param = new MyJSONObject();
					param.put("bottleId", chatMsg.msgContent.game.bottleId);
					param.put("content", "");
					param.put("state", DataService.UPDATE_TIME_GAME_STATE_EXIT);
					DataService.updateTimeGameState(chatMsg, param, fa, new Handler(fa.getMainLooper()));
					Intent data = new Intent();
					data.putExtra("param1", chatMsg);
					fa.setResult(2, data);
				} else {					LogUtil.e(tag, "直接退出了======");					if (((GameFGIStartActivity) fa).isFromBeach()) {						IMUtils.sendFGIExit(getReceiver(), chatMsg.msgContent.game.playNum);
					}
					Intent data = new Intent();
					data.putExtra("param1", chatMsg);
					fa.setResult(2, data);
				}
				int receiverState = chatMsg.msgContent.game.receiverState;
				int createrState = chatMsg.msgContent.game.createrState;
				// When both sides have played and the waiting text is not on screen, the result is
				// requested before leaving.
				if (!fgi_wait_receiver_receive_text.isShown() && receiverState == 2 && createrState == 2) {					queryPlayNumResult();
				}
				finish2();
			}
		});
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns the opponent: the creator when the creator is not the current user, otherwise the
	 * receiver.
	 */
	private User getReceiver() {
		User creater = chatMsg.msgContent.game.creater;
		User receiver = chatMsg.msgContent.game.receiver;
		if (!TextUtils.equals(creater.userId, UserManager.getInstance().getCurrentUserId())) {// 发起方不是我，那么接收方就是我
			receiver = creater;
		}
		return receiver;
	}

	private void showClickReceivePortraitDialog() {
		// Does nothing while the opponent is still covered or has no id; the single action offered
		// depends on whether a local attention record exists.
		if(fgi_left_portrait_cover.isShown()){
			return;
		}
		final ArrayList<DialogData> list = new ArrayList<DialogData>();
		final String userId = getReceiverUserId();
		if (TextUtils.isEmpty(userId))
			return;
		final Friend friend = DaoFriend.queryIsAttention(userId);
		if (friend == null) {
			list.add(new DialogData(R.string.dialog_attention_ta));
		} else {
			list.add(new DialogData(R.string.dialog_cancel_attention));
		}
		UIManager.getDialogListActionSheet(fa, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogData item = list.get(position);
				MyJSONObject param;
				switch (item.itemName) {
					case R.string.dialog_attention_ta:
						param = new MyJSONObject();
						param.put("userId", UserManager.getInstance().getCurrentUserId());
						param.put("bUserId", getReceiverUserId());
						DataService.addAttention(param, fa, handler);
						break;
					case R.string.dialog_cancel_attention:
						param = new MyJSONObject();
						JSONArray attentionIdList = new JSONArray();
						// Uses the attentionId of the Friend found when the dialog opened.
						attentionIdList.put(friend.attentionId);
						param.put("attentionIdList", attentionIdList);
						param.put("userId", UserManager.getInstance().getCurrentUserId());
						param.put("delType", 1000);						DataService.delAttention(param, fa, handler);
						break;
				}
			}
		}).show();
	}

	private String getReceiverUserId() {
		User creater = chatMsg.msgContent.game.creater;
		User receiver = chatMsg.msgContent.game.receiver;
		String userId;
		// Same opponent rule as getReceiver, returning only the id.
		if (TextUtils.equals(creater.userId, UserManager.getInstance().getCurrentUserId())) {
			userId = receiver.userId;
		} else {
			userId = creater.userId;
		}
		return userId;
	}

	@Override
	public void onDestroy() {
		// Stops both timers before unregistering the receiver, so no tick or broadcast reaches a
		// destroyed fragment.
		destroyTimer();
		fa.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Stops both the countdown and the polling timer.
	 */
	private void destroyTimer() {
		destroyTimer1();
		destroyTimer2();
	}

	private void destroyTimer2() {
		// Both the timer and its task are nulled after cancel, so the start methods' guards allow
		// a fresh start later.
		if (timer2 != null) {
			timer2.cancel();
			timer2 = null;
		}
		if (timerTask2 != null) {
			timerTask2.cancel();
			timerTask2 = null;
		}
	}

	private void destroyTimer1() {
		if (timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
		if (timerTask1 != null) {
			timerTask1.cancel();
			timerTask1 = null;
		}
	}
}
