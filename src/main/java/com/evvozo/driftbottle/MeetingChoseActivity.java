/*
 * Shows one met user's profile, passed in through the "meetingInfo" intent extra, and offers three
 * actions: delete the meeting record, like the user, or send a gift. Each action sends a
 * DataService request tagged with a message code, and every result comes back to the one shared
 * handler, which branches on msg.what. Sending a gift takes two steps: the user confirms a dialog,
 * the balance is queried (1004), and the gift (1001) is sent only if the balance covers the price.
 * A successful like or gift runs loveSuccessJump, which deletes the record, keeps a bottle,
 * broadcasts the removal, opens chat and finishes.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.NetBaseModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.Map;

//相遇的选项页
public class MeetingChoseActivity extends BaseActivity{
	/**
	 * Price of one gift in shells, checked against the queried balance before a gift request is
	 * sent.
	 */
	private static final int GIFT_PRICE = 100;
	private ImageView ivHead,ivUnlikeBtn;//头像,点赞或删除
	private ImageView ivlikeBtn,ivSendGiftBtn;//点赞或删除,送礼物
	private TextView tvUserName;//用户名
	private Resources rs;//资源管理器
	private LinearLayout linUserLevel;

	/**
	 * Shell balance, first read from stored preferences in initDatas, then replaced by the server
	 * value when a balance query returns.
	 */
	private int money;

	/**
	 * Met user's record from the intent; initUserInfo runs only when it is non-null.
	 */
	private VoMeetLoveInfo voMeetLoveInfo;
	/**
	 * Current user; when null, the like, gift and delete requests are sent without a userId.
	 */
	private User myself;

	/**
	 *  处理结果
	 */
	private MHandler handler =new MHandler(this){

		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			//请求钱数结果
			case 1004:
				// Balance is read from the "shanbei" key only when it is an Integer; any other
				// value ends the case silently, with no dialog and no request.
				Map<String,Object> map = (Map<String,Object>)msg.obj;
				if(map!=null){
					Object shanbeiObj = map.get("shanbei");
					if(shanbeiObj!=null&&shanbeiObj instanceof Integer){
						money = (Integer)shanbeiObj;
						// Saved so later screens read the fresh balance; e.g. 80 is below 100 and
						// shows the recharge dialog, while 150 sends the gift.
						MyApplication.getApp().getSpUtil().setMyMoney(money);
						// 判断贝壳是否够支付金额
						if (money < GIFT_PRICE) {
							showNoMoneyDialog();
						} else {
							giveMetGift();
						}
					}
				}
				break;
			//送礼物结果
			case 1001:
				// Null means the request failed; code 8001 also gets the generic error, and codes
				// other than "0" and 8001 do nothing.
				NetBaseModel netBaseModel = (NetBaseModel) msg.obj;
				if (netBaseModel == null) {
					showToast(R.string.toast_http_post_error);
				}else{
					if(TextUtils.equals(netBaseModel.getCode(), String.valueOf(8001))){
						showToast(R.string.toast_http_post_error);
					}else{
						String code = netBaseModel.getCode();
						if(TextUtils.equals("0",code)){
							// Local balance drops by the gift price, e.g. 150 becomes 50; the
							// stored preference is not updated here.
							money = money - 100;
							showToast(R.string.toast_meeting_chose_love_success);
							loveSuccessJump();
						}
					}
				}
				break;
			//点赞结果
			case 1002:
				NetBaseModel netBaseModel2 = (NetBaseModel) msg.obj;
				if (netBaseModel2 == null) {
					showToast(R.string.toast_http_post_error);
				}else{
					if(TextUtils.equals(netBaseModel2.getCode(), String.valueOf(8001))){
						showToast(R.string.toast_http_post_error);
					}else{
						String code = netBaseModel2.getCode();
						if(TextUtils.equals("0",code)){
							showToast(R.string.toast_meeting_chose_love_success);
							loveSuccessJump();
						}
					}
					
				}
				break;
			//删除日志结果
			case 1000:
				NetBaseModel netBaseModel3 = (NetBaseModel) msg.obj;
				if (netBaseModel3 == null) {
					showToast(R.string.toast_http_post_error);
				}else{
					if(TextUtils.equals(netBaseModel3.getCode(), String.valueOf(8001))){
						showToast(R.string.toast_http_post_error);
					}else{
						String code = netBaseModel3.getCode();
						if(TextUtils.equals("0",code)){
							// Delete succeeded: tell the list to drop this item, then close.
							broadcastDeleteOneItem();
							finish();
						}
					}
				}
				break;
			//头像高度设为与宽度一致
			case 1003:
				LogUtil.d("sdfsdfsd", ivHead.getWidth()+"");
				// The cast needs LinearLayout params, and getWidth is only nonzero once the view
				// has been laid out.
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ivHead.getLayoutParams();
				p.height = ivHead.getWidth();
				p.width = ivHead.getWidth();
				ivHead.setLayoutParams(p);
				ivHead.requestLayout();
				break;
			default:
				break;
			}
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the title added before the base class onCreate runs.
		this.setContentView(R.layout.activity_meeting_chose);
		setTitleText();
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * 更改标题文字及背景
	 */
	private void setTitleText(){
		TitleManager.addView(this,R.string.action_bar_meeting_chose);
		TitleManager.setBackgroundTransparent(this);
	}
	
	@Override
	public void initViews() {
		ivHead =(ImageView) findViewById(R.id.iv_head);
		tvUserName =(TextView) findViewById(R.id.tv_username);
		linUserLevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);
		
		ivUnlikeBtn=(ImageView) findViewById(R.id.iv_unlike_btn);
		ivSendGiftBtn=(ImageView) findViewById(R.id.iv_send_gift_btn);
		ivlikeBtn=(ImageView) findViewById(R.id.iv_like_btn);
		super.initViews();
	}

	@Override
	public void initDatas() {
		rs = getResources();
		voMeetLoveInfo = (VoMeetLoveInfo) getIntent().getSerializableExtra("meetingInfo");
		myself = UserManager.getInstance(this).getCurrentUser();
		money = MyApplication.getApp().getSpUtil().getMyMoney();
		if(voMeetLoveInfo!=null){
			initUserInfo(voMeetLoveInfo);
		}
		super.initDatas();
	}

	/**
	 * Wires the three action buttons and the avatar; each request result comes back to the
	 * handler.
	 */
	@Override
	public void initEvents() {
		
		//删除点赞关系
		ivUnlikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMetLove();
			}
		});
		
		//赠送礼物
		ivSendGiftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendGiftDialog();
			}
		});
		
		//点赞，成功后进入聊天
		ivlikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				metLove();
			}
		});
		
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the met user's space page by their user id.
				SkipManager.goVzone(MeetingChoseActivity.this, voMeetLoveInfo.getUserId(), 2);
			}
		});
		
		
		super.initEvents();
	}


	//初始化用户基本信息
	private void initUserInfo(VoMeetLoveInfo model) {
		ImageManager.display5Radius(model.getHeadImg(), ivHead);
		// Posted so it runs after layout, when the width is real; it changes the params object in
		// place so the next layout pass makes the avatar square.
		ivHead.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) ivHead.getLayoutParams();
				par.width = par.height = ivHead.getWidth();
			}
		});
		tvUserName.setText(model.getNickName());
		User.setUserInfo(null, tvUserName, linUserLevel, null, model.getIdentityType(), model.getNickName(), model.getIsVIP(), model.getLevel(), model.getBadgeList());
	}

	
	/**
	 * 送礼物
	 */
	private void giveMetGift(){
		MyJSONObject param = new MyJSONObject();
		if(myself!=null){
			param.put("userId", myself.getUserId());
		}
		param.put("toUserId", voMeetLoveInfo.getUserId());
		param.put("bottleId", voMeetLoveInfo.getBottleId());
		DataService.giveMetGift(param, this, 1001, 1001, handler);
	}
	
	/**
	 * 相遇点赞
	 */
	private void metLove(){
		MyJSONObject param = new MyJSONObject();
		if(myself!=null){
			param.put("userId", myself.getUserId());
		}
		param.put("toUserId", voMeetLoveInfo.getUserId());
		param.put("bottleId", voMeetLoveInfo.getBottleId());
		DataService.metLove(param, this, 1002, 1002, handler);
	}
	
	/**
	 * 删除点赞关系
	 */
	private void deleteMetLove(){
		MyJSONObject param = new MyJSONObject();
		if(myself!=null){
			param.put("userId", myself.getUserId());
		}
		param.put("flagId", voMeetLoveInfo.getFlagId());
		DataService.deleteMetLove(param, this, 1000, 1000, handler);
	}
	/**
	 * Balance query whose result arrives as 1004, where it decides between sending the gift and
	 * showing the recharge dialog.
	 */
	private void queryMoney(){
		MyJSONObject param = new MyJSONObject();
		param.put("userId", myself.getUserId());
		DataService.queryMoney(param, this, 1004, handler);
	}
	
	/**
	 * 点赞成功后，进入闲聊界面
	 */
	private void loveSuccessJump(){
		// The result of this delete still reaches the handler as 1000 after the chat has opened.
		deleteMetLove();
		BottleInfo bottleInfo = new BottleInfo();

		// Copies only the id, avatar, nickname and identity type, which is enough for the kept
		// bottle to show the met user.
		User userinfo = new User();
		userinfo.setUserId(voMeetLoveInfo.getUserId());
		userinfo.headImg = voMeetLoveInfo.getHeadImg();
		userinfo.nickName = voMeetLoveInfo.getNickName();
		userinfo.identityType = voMeetLoveInfo.getIdentityType();
		bottleInfo.userInfo = userinfo;
		bottleInfo.bottleId = voMeetLoveInfo.getBottleId();
		bottleInfo.content = "";
		bottleInfo.bottleType = "4007";
		DataService.keepUserBottle(bottleInfo, 4);
		
		broadcastDeleteOneItem();
		SkipManager.goChat2Activity(voMeetLoveInfo.getUserId(), voMeetLoveInfo.getNickName(), voMeetLoveInfo.getHeadImg(),voMeetLoveInfo.getIdentityType(),1, this);
		finish();
		
	}
	
	/**
	 * 发送广播，删除当前相遇信息
	 */
	private void broadcastDeleteOneItem(){
		// Tells the meeting list which record, by flagId, to remove.
		BroadcastUtil.bToMeetLog(this, voMeetLoveInfo.getFlagId(), 0);
	}
	
	
	
	
	

	/**
	 * 赠送金额确认对话框
	 */
	private void showSendGiftDialog() {
		UIManager.getDialog(this, rs.getString(R.string.dialog_meeting_need_some_money),rs.getString(R.string.dialog_sure), 
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.dialog_bt_sure:
							queryMoney();
							break;
						default:
							break;
						}
					}
				}).show();
	}
	
	// 没有贝壳的提示
	private void showNoMoneyDialog() {
		UIManager.getDialog(this,
				rs.getString(R.string.dialog_meeting_no_money),
				rs.getString(R.string.dialog_recharge),
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.dialog_bt_sure:
							Intent intent = new Intent(
									MeetingChoseActivity.this,
									RechargeActivity.class);
							// FLAG_ACTIVITY_NO_USER_ACTION stops this launch from counting as the
							// user leaving, so onUserLeaveHint is not called for it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//相遇列表选项页窗口的按钮日志
		// 251删除按钮，252送礼物（直接赠送100贝壳），253点赞成功到闲聊
		switch (resultCode) {
		case 251:
			deleteMetLove();
			break;
		case 252:
			giveMetGift();
			break;
		case 253:
			loveSuccessJump();
			break;
		}
	}
}
