/*
 * Shows a paid picture from a chat message and lets the viewer pay to see it. onCreate reads the
 * Msg from the intent, and on first view plays a rolling two-digit picker. That picker is driven
 * by a Timer ticking every 10 ms plus a chain of delayed handler messages, and it ends by showing
 * the price and enabling the pay button. The pay button calls DataService.payMoneyPic. On success,
 * a background task copies the locally stored picture to a file named by its URL hash, shows it,
 * marks the message read, notifies the other party and refreshes chat and conversation screens.
 * Back returns the possibly updated Msg with result code 17.
 */
package com.evvozo.driftbottle;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.db.DaoConversation;
import com.evvozo.driftbottle.db.DaoMsg;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.FileManager;
import com.elmetec.manager.IMUtils;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.MediaManager;
import com.elmetec.manager.SafeManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.PickerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SeeMoneyImgActivity extends BaseActivity {

	public static final String PARAMS = "params";
	private ImageView mImageView;
	
	private View mMiddleView;
	private TextView mPrice1, mPrice2;
	
	private PickerView minute_pv,minute_pv2;
	private TextView see_money_sel_money_sure;
	
	/**
	 * The message passed in under PARAMS; the activity finishes at once if it is missing.
	 */
	private Msg chatMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_see_money_img);
		
		super.onCreate(savedInstanceState);
		chatMsg = (Msg) getIntent().getSerializableExtra(PARAMS);
		if(chatMsg==null){
			finish();
			return;
		}
		TitleManager.addView(this, R.drawable.action_bar_x,null);
		TitleManager.setBackgroundTransparent(this);
		
		mImageView = (ImageView) findViewById(R.id.see_money_img_iv);
		mMiddleView = findViewById(R.id.see_money_sel_money_middle_view);
		
		User mySelf = UserManager.getInstance().getCurrentUser();
		User receiver = chatMsg.msgReceiver;
		// True only when both users are known and the current user is the message's receiver.
		boolean receive = receiver!=null&&mySelf!=null&&TextUtils.equals(mySelf.getUserId(), receiver.getUserId());
		ImageManager.display(TextManager.getPicUrl(receive, chatMsg.state, chatMsg.msgContent.pic.getPicUrl()), mImageView,true);
		mPrice1 = (TextView) findViewById(R.id.see_money_sel_money1);
		mPrice2 = (TextView) findViewById(R.id.see_money_sel_money2);
		see_money_sel_money_sure = (TextView) findViewById(R.id.see_money_sel_money_sure);
		// A pic state of 10 shows the price and enables the button at once. Any other state is
		// changed to 10 and saved first, so the roll plays only on the first open.
		if(chatMsg.msgContent.pic.getState()==10){
			setBtEnable();
			setPrice();
		}else{
			isUpdateMsg = true;
			
			chatMsg.msgContent.pic.setState(10);
			DaoMsg.update(chatMsg);
			
			minute_pv = (PickerView) findViewById(R.id.see_money_sel_money3);
			minute_pv2 = (PickerView) findViewById(R.id.see_money_sel_money22);
			minute_pv.setVisibility(View.VISIBLE);
			minute_pv2.setVisibility(View.VISIBLE);
			List<String> data = new ArrayList<String>();
			for(int i=0;i<10;i++){
				data.add(String.valueOf(i));
			}
			minute_pv.setData(data);
			minute_pv2.setData(data);
			minute_pv.setSelected(0);
			minute_pv2.setSelected(0);
			// Every 10 ms the timer subtracts space from i and posts 1001, which scrolls the two
			// pickers in opposite directions by i.
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					i=i-space;
					handler.sendEmptyMessage(1001);
				}
			};
			timer.scheduleAtFixedRate(timerTask, 0, 10);
			// Starts the speed chain: after 500 ms message 1002 raises the step. The following
			// steps in the handler bring the roll to a stop about three seconds after opening.
			MHandler.sendDelayedMsg(1002,handler, 500);
		}
	}
	/**
	 * Set when the pic state was changed here, so onBackPressed returns the message even if the
	 * picture was not paid for.
	 */
	private boolean isUpdateMsg;
	private Timer timer;
	private TimerTask timerTask;
	
	/**
	 * Splits the price into two digits: 5 shows "0" and "5", and 37 shows "3" and "7". For 123,
	 * lo/10 gives "12" in the first field and "3" in the second.
	 */
	private void setPrice(){
		long lo = chatMsg.msgContent.pic.price;
		if(lo<10){
			mPrice2.setText(String.valueOf(lo));
			mPrice1.setText("0");
		}else{
			mPrice1.setText(String.valueOf(lo/10));
			mPrice2.setText(String.valueOf(lo%10));
		}
	}
	
	private void setBtEnable(){
		see_money_sel_money_sure.setEnabled(true);
		see_money_sel_money_sure.setBackgroundResource(R.drawable.selector_see_money_pic_bt);
		see_money_sel_money_sure.setTextColor(getResources().getColor(R.color.red_dialog));
	}
	
	/**
	 * Step subtracted from i on each timer tick; it starts at 1 and is changed only by messages
	 * 1002 to 1007.
	 */
	private int space = 1;
	private int i = 0;
	
	private Handler handler = new MHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// rolling pickers: the step size speeds up, then slows down until the price is shown
			case 1002:
				space = 25;
				MHandler.sendDelayedMsg(1003, handler,500);
				break;
				
			case 1003:
				space = 40;
				MHandler.sendDelayedMsg(1004, handler,1000);
				break;
			case 1004:
				space = 25;
				MHandler.sendDelayedMsg(1005, handler,250);
				break;
			case 1005:
				space = 15;
				MHandler.sendDelayedMsg(1006, handler,250);
				break;
			case 1006:
				space = 5;
				MHandler.sendDelayedMsg(1007, handler,250);
				break;
			case 1007:
				space = 1;
				MHandler.sendDelayedMsg(1000, handler,250);
				break;
				
			// Stops the timer and its task, hides the pickers and puts the real price and the
			// enabled button in their place.
			case 1000:
				if(timer!=null){
					timer.cancel();
					timer = null;
				}
				if(timerTask!=null){
					timerTask.cancel();
					timerTask = null;
				}
				minute_pv.setVisibility(View.GONE);
				minute_pv2.setVisibility(View.GONE);
				setPrice();
				setBtEnable();
				
				break;

			// Sent after a successful payment; hiding the middle view also lets a tap on the image
			// close the screen.
			case 1009:
				mMiddleView.setVisibility(View.GONE);
				break;
			case 1001:
				minute_pv.doMove(i);
				minute_pv2.doMove(-i);
				break;
			case 1008:
				// The copied picture file posted by the payment task; it is loaded through a file
				// URI.
				File SEE_FILE = (File) msg.obj;
				ImageManager.display("file://" + SEE_FILE.getAbsolutePath(),mImageView);
				
				break;
			}
		}
		
	};

	
	private String tag = SeeMoneyImgActivity.class.getSimpleName();
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image closes the screen only once the middle panel is gone, that is after
		// payment.
		case R.id.see_money_img_iv:
			if(!mMiddleView.isShown()){
				onBackPressed();
			}
			break;
		case R.id.action_bar_left_iv:
			onBackPressed();
			break;
		case R.id.see_money_sel_money_sure:
			MyJSONObject param = new MyJSONObject();
			param.put("money", chatMsg.msgContent.pic.price);
			param.put("picId", chatMsg.msgContent.pic.getPicId());
			DataService.payMoneyPic(param, this, new MHandler(this) {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1000:
							
							// That response code leads to the lack-of-money dialog instead of the
							// success path.
							if((Integer)msg.obj == 100010){
								showLackMoneyDialog();
								break;
							}
							showToast(R.string.toast_pay_success);
							MHandler.sendSuccessMsg(1009, handler);
							Th.getInstance().addTask(new Thread(){
								@Override
								public void run() {
									super.run();
									// Stored files are named by the MD5 of the picture URL. The
									// first place searched is the image directory with a suffix,
									// then the app picture directory with ".encryption".
									String key = SafeManager.MD5Encrypt(chatMsg.msgContent.pic.picUrl);
									File decryptionFile = new File(MediaManager.getDirPathImg(),key+"gauss_pic_src_suffix_other");
									if(decryptionFile==null||!decryptionFile.exists()){
										decryptionFile = new File(MediaManager.getDirPathAppPIC(),key+".encryption");
										if(decryptionFile==null||!decryptionFile.exists()){
											// This runs on a worker thread, so a Looper is
											// prepared there before showing the toast.
											Looper.prepare();//prepare()创建一个消息队列；
											showToast(R.string.toast_error);
											Looper.loop();
											return;
										}
										
									}
									// The copy is named by the key alone. The source is deleted
									// once the copy is complete, so later lookups fall through to
									// the error toast; a failed copy is deleted instead and the
									// source kept.
									File SEE_FILE = new File(MediaManager.getDirPathImg(), key);
									FileManager.deleteFile(FileManager.fileChannelCopy(decryptionFile, SEE_FILE) ? decryptionFile : SEE_FILE);
									if(SEE_FILE!=null&&SEE_FILE.exists()){
										//update
										ImageLoader.getInstance().clearMemoryCache();
										ImageLoader.getInstance().clearDiskCache();
										
										// Type 5001 is set on both the content and the message
										// before saving, so the stored message no longer carries
										// its earlier type.
										chatMsg.msgContent.msgType=5001;
										chatMsg.msgType=5001;
										
										MHandler.sendSuccessMsg(1008, SEE_FILE, handler);
										DaoMsg.update(chatMsg);
										
										User user1 = chatMsg.msgReceiver;
										User user2 = chatMsg.msgSender;
										User sendUser = null;
										// sendUser becomes whichever of sender and receiver is not
										// the current user.
										if(TextUtils.equals(user1.getUserId(), UserManager.getInstance().getCurrentUserId())){
											sendUser = user2;
										}else{
											sendUser = user1;
										}
										//send
										Resources res = getResources();
										// Sends a type-5015 text to the other party with the
										// current user's name and the price.
										IMUtils.sendAloneChatMsg(chatMsg.conId, null, null, 5015, String.format(res.getString(R.string.alone_msg_text_xxx_see_my_money_pic), UserManager.getInstance().getCurrentUserName(),chatMsg.msgContent.pic.price));
										//updateToUI
										Msg c_msg = new Msg();
										
										c_msg.createTime = TextManager.getServerTime();
										c_msg.msgId = TextManager.getMsgId();
										c_msg.msgSender = UserManager.getInstance().getCurrentUser();
										c_msg.msgReceiver = sendUser;
										c_msg.conId=sendUser.userId;
										Msg.MsgContent msgContent = c_msg.new MsgContent();
										msgContent.msgType = 5015;
										c_msg.msgType=msgContent.msgType;
										msgContent.text=String.format(res.getString(R.string.alone_msg_text_you_pay_xxx_money_for_money_pic), chatMsg.msgContent.pic.price, sendUser.nickName);
										c_msg.msgContent=msgContent;
										//save
										DaoMsg.save(c_msg);
										Conversation conver = Conversation.msgToConversation(c_msg);
										//refresh chat activity
										if(myApp.isReceiver(c_msg.conId)){
											BroadcastUtil.bToChat(c_msg,1,SeeMoneyImgActivity.this );
											DaoConversation.save(conver,false,false);
										}else{
											DaoConversation.save(conver, true);
										}
										//refresh conversation list
										BroadcastUtil.bToConversation(conver, SeeMoneyImgActivity.this, 1);
										
									}else{
										Looper.prepare();//prepare()创建一个消息队列；
										showToast(R.string.toast_error);
										Looper.loop();
									}
								}
							});
							break;
					}
				}
			});
			break;
		
		}
	}
	
	/**
	 * Dialog whose confirm button opens the recharge screen; it is shown only while the activity
	 * is not finishing.
	 */
	private void showLackMoneyDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_drop_animation);
        View view = View.inflate(this, R.layout.dialog_t3_txt_1_btn, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (!this.isFinishing()) {
            dialog.show();
        }
        view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 SkipManager.goRecharge(SeeMoneyImgActivity.this);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
	
	@Override
	public void onBackPressed() {
		// While the picker is still visible, back does nothing, so the roll cannot be interrupted.
		if(minute_pv!=null&&minute_pv.isShown()){
		}else{
			// Returns result 17 with the message when payment hid the middle view or onCreate
			// changed the pic state.
			if(!mMiddleView.isShown()||isUpdateMsg){
				Intent it = new Intent();
				it.putExtra(PARAMS, chatMsg);
				setResult(17, it);
			}
			super.onBackPressed();
		}
		
	}

}
