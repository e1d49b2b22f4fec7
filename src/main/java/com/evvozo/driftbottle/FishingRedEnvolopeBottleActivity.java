/*
 * Shows a picked-up red-packet bottle and opens it on request. initDatas posts the intent's
 * BottleInfo to the handler as message 1000. That message fills the sender header and shows either
 * the open button or the time-out notice, depending on the intent_extra_branch extra. Tapping open
 * spins the button and calls DataService.openRedBottle. Handler case 1002 then reads a result map
 * holding a code and a bottleInfo. It either shows a "packet is over" header for code 8003 or
 * moves to the detail screen, first recording a claim message when redType is 1. Message 4000 just
 * closes the screen.
 */
package com.evvozo.driftbottle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class FishingRedEnvolopeBottleActivity extends BaseActivity {

	/**
	 * Possible values of the intent_extra_branch extra; only BRANCH_TIME_OUT changes the layout,
	 * showing the time-out notice instead of the open button.
	 */
	public static final int BRANCH_NOR = 1;
	public static final int BRANCH_TIME_OUT = 2;
	private Handler handler = new MHandler(this) {
		public void handleMessage(Message msg) {
			// Every message, including the 1000 posted from initDatas, drops the spin limit to 1.
			// At the next repeat the counter goes from 0 to 1, reaches the limit, cancels the spin
			// and makes the button tappable again.
			openPacketAniRepeatLimitNum = OPEN_ANI_MIN_REPEAT;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1002: {
				HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
				// A missing result map closes the screen without showing anything.
				if (resultMap == null) {
					finish();
					return;
				}

				int code = (Integer) resultMap.get("code");
				// Code 8003 swaps the open button for a header saying the packet is over. Tapping
				// that header opens the detail screen with branch 1 and closes this one.
				if (code == 8003) {
					mOpenRedPacket.setVisibility(View.GONE);
					View mHeader = findViewById(R.id.header_red_packet_look);
					mHeader.setVisibility(View.VISIBLE);
					TextView mRedPacketContent = (TextView) findViewById(R.id.header_red_packet_content);
					mRedPacketContent.setText(R.string.red_packet_over);

					mHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bottleModel != null) {
								SkipManager.goRedPackDetail(bottleModel, 1, FishingRedEnvolopeBottleActivity.this);
								finish();
							}
						}
					});
					return;
				}

				BottleInfo bottleInfo = (BottleInfo) resultMap.get("bottleInfo");
				if (bottleInfo == null) {
					finish();
					return;
				}

				User userInfo = bottleModel.userInfo;
				// Without a sender there is no one to notify or show, so the screen closes.
				if (userInfo == null) {
					finish();
					return;
				}
				//userInfo 替换了昵称，不是服务器返回的userInfo
				bottleInfo.userInfo = userInfo;

				// redType 1 selects detail branch 7 and also triggers the claim message below; any
				// other redType uses branch 3 and sends no message.
				int branch;
				if (bottleModel.redType == 1) {
					branch = 7;
				} else {
					branch = 3;
				}

				if (bottleModel.redType == 1) {
					// Marks the current user as the claimer on the bottle, which is attached to
					// both the message sent and the local copy.
					bottleModel.redPacketTargetUser = mySelf;
					//发送消息给对方
					IMUtils.sendAloneChatMsg(userInfo.getUserId(), null, bottleModel, 5013, mySelf.getNickName()+"领取了你的红包");
					//本地插消息数据库 & 刷新会话 
					Msg msg5013 = new Msg();
					// Local copy of the claim notice. The owner is the sender and the owner's id
					// is the conId, so it files under the conversation with the owner, with
					// wording from the current user's side.
					msg5013.createTime = TextManager.getServerTime();
					msg5013.msgId = TextManager.getMsgId();
					msg5013.msgSender = userInfo;
					msg5013.msgReceiver = UserManager.getInstance().getCurrentUser();
					msg5013.conId = userInfo.getUserId();
					Msg.MsgContent content5013 = msg5013.new MsgContent();
					content5013.msgType = 5013;
					msg5013.msgType = 5013;
					content5013.text = "你领取了" + userInfo.getNickName() + "的红包";
					content5013.bottle= bottleModel;
					msg5013.msgContent = content5013;
					DaoMsg.save(msg5013);
					Conversation conversation = Conversation.msgToConversation(msg5013);
					// If the chat with the owner is open, the message is pushed into it and the
					// conversation is saved with both flags false. Otherwise the other save
					// overload is used. The conversation list is refreshed either way.
					if(myApp.isReceiver(msg5013.conId)) {
						BroadcastUtil.bToChat(msg5013, 1, FishingRedEnvolopeBottleActivity.this);
						DaoConversation.save(conversation, false, false);
					} else {
						DaoConversation.save(conversation,true);
					}
					BroadcastUtil.bToConversation(conversation, FishingRedEnvolopeBottleActivity.this, 1);
				}

				// Opens the detail screen with the reply's bottle, which now carries the local
				// sender, and finishes this screen.
				SkipManager.goRedPackDetail(bottleInfo, branch, FishingRedEnvolopeBottleActivity.this);
				finish();

				break;
			}

			case 4000: {
				finish();
				break;
			}

			case 1000: {
				// Message 1000 carries the bottle from the intent; if the bottle or its sender is
				// missing, the screen closes at once.
				bottleModel = (BottleInfo) msg.obj;

				if (bottleModel == null) {
					finish();
					return;
				}

				User userInfo = bottleModel.userInfo;

				if (userInfo == null) {
					finish();
					return;
				}

				findViewById(R.id.header_red_packet_root).setVisibility(View.VISIBLE);
				ImageView mPortrait = (ImageView) findViewById(R.id.header_red_packet_portrait);
				TextView mNameVip = (TextView) findViewById(R.id.header_red_packet_name_vip);
				mNameVip.setText(userInfo.getNickName());

				ImageManager.displayPortrait(userInfo.getHeadImg(), mPortrait);
				
				// Only redType 1 shows the bottle's text in the header; other types keep the
				// layout's text.
				if (bottleModel.redType == 1) {
					TextView mTextContent = (TextView) findViewById(R.id.header_red_packet_content);
					mTextContent.setText(bottleModel.content);
				}

				// 游客状态显示钓一下-1
				if (mySelf == null) {
					MyApplication.getApp().getSpUtil().dealYkPickUpNum();
				}

				// A missing extra reads as -1 and, like BRANCH_NOR, shows the open button.
				if (intent.getIntExtra("intent_extra_branch", -1) == BRANCH_TIME_OUT) {
					header_red_packet_time_out.setVisibility(View.VISIBLE);
					mOpenRedPacket.setVisibility(View.GONE);
				} else {
					header_red_packet_time_out.setVisibility(View.GONE);
					mOpenRedPacket.setVisibility(View.VISIBLE);
				}
			}
				break;
			default:
				break;
			}
		};
	};
	private BottleInfo bottleModel;
	private User mySelf;
	private Intent intent;
	private View mOpenRedPacket;
	private View header_red_packet_time_out;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fishing_red_packet_bottle);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mOpenRedPacket = findViewById(R.id.fishing_bottle_open_red_packet);
		header_red_packet_time_out = findViewById(R.id.header_red_packet_time_out);
		super.initViews();
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance().getCurrentUser();
		intent = getIntent();
		bottleModel = (BottleInfo) intent.getSerializableExtra("model");

		MHandler.sendSuccessMsg(1000, bottleModel, handler);

		super.initDatas();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fishing_bottle_open_red_packet:
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if(mySelf != null && bottleModel != null) {
				// The button stays disabled until the spin is cancelled, so a second tap cannot
				// send another open request meanwhile.
				mOpenRedPacket.setClickable(false);
				
				ObjectAnimator objAni = ObjectAnimator.ofFloat(mOpenRedPacket, "rotationY", 0  ,-360);
				objAni.setDuration(1000);
				// Each repeat is one full 1000 ms turn; the spin continues until onAnimationRepeat
				// cancels it.
				objAni.setRepeatCount(Integer.MAX_VALUE);
				objAni.setRepeatMode(ValueAnimator.RESTART);
				objAni.start();
				
				objAni.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
						openPacketAniCurrRepeatNum ++;
						if(openPacketAniCurrRepeatNum >= openPacketAniRepeatLimitNum) {
							mOpenRedPacket.setClickable(true);
							objAni.cancel();
						}
						super.onAnimationRepeat(animation);
					}

				});
				
				// The open request sends the user and bottle ids, and DataService is given this
				// handler.
				MyJSONObject param = new MyJSONObject();
				param.put("userId", mySelf.getUserId());
				param.put("bottleId", bottleModel.bottleId);
				//打开红包
				DataService.openRedBottle(param, this, handler);
			}
			break;
		case R.id.header_red_packet_closed:
			onBackPressed();
			break;
		}
	}

	/**
	 * The limit starts at Integer.MAX_VALUE and the handler lowers it to OPEN_ANI_MIN_REPEAT on
	 * any message.
	 */
	private static final int OPEN_ANI_MIN_REPEAT = 1;
	private int openPacketAniRepeatLimitNum = Integer.MAX_VALUE;
	/**
	 * Counts spin repeats; onAnimationRepeat compares it against the limit.
	 */
	private int openPacketAniCurrRepeatNum;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
