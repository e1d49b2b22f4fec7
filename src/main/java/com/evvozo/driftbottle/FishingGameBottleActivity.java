/*
 * Shows a picked-up bottle and, for a game bottle, checks the signed-in user's balance before
 * starting a game against the bottle's author. initDatas reads the BottleInfo from the "model"
 * extra and labels the confirm button by its fromOther flag. onClick lets the confirm, portrait
 * and report taps through only for a signed-in user. Confirming a game bottle disables the button
 * and calls queryAccount, which passes the shared handler to DataService; the handler then either
 * offers a recharge or opens Game_Cq_Yz and finishes. Backing out notifies the main screen and
 * sends a dealBottle request.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.GameOpponentModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.UserAccountInfo;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.CustomDialog;

@SuppressLint("HandlerLeak")
public class FishingGameBottleActivity extends BaseActivity{

	/**
	 * 姓名
	 */
	private TextView mName;

	/**
	 * 用户身份
	 */
	private LinearLayout mlevel;
	private ImageView mhead;

	/**
	 * 确定
	 */
	private TextView mSure;

	/**
	 * Current user, or null when nobody is signed in; onClick re-reads it before gated actions.
	 */
	private User mySelf;

	private Resources rs;

	/**
	 * 扇贝
	 */
	private TextView mGameMoney;

	/**
	 * 漂流瓶模型
	 */
	private BottleInfo bottleModel;
    
    /**
     * Receives DataService replies for this screen; case 1003 converts an account reply into a
     * 1001 message carrying only the balance, so the stake check lives in one place.
     */
    private Handler handler=new MHandler(this){
    	
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1001://扇贝
				int money = (Integer) msg.obj;
				
				// The stake must not exceed the balance, and an equal amount is enough: with a
				// stake of 50, a balance of 30 shows the dialog and a balance of 50 starts the
				// game.
				if(bottleModel.money > money){
					// Re-enables the button that onClick disabled before the query, so the user
					// can retry after recharging.
					mSure.setClickable(true);
					new CustomDialog().showSelectDialog(FishingGameBottleActivity.this, getResources().getString(R.string.dialog_no_money), new CustomDialog.CustomDialogClickListener() {
						
						@Override
						public void confirm() {
							SkipManager.goRecharge(FishingGameBottleActivity.this);
						}
						
						@Override
						public void cancel() {
							
						}
					});
				}else{
					User userInfo = bottleModel.userInfo;
					// 跳转至Game_Cq
					Intent intent = new Intent(FishingGameBottleActivity.this, Game_Cq_Yz.class);

					// Packs the bottle author and stake into the model that Game_Cq_Yz reads from
					// the "GameOpponentModel" extra.
					GameOpponentModel opponent = new GameOpponentModel();
					opponent.setHeadImg(userInfo.getHeadImg());
					opponent.setNickName(userInfo.getNickName());
					opponent.setUserId(userInfo.getUserId());
					opponent.setMoney(bottleModel.money);
					opponent.setBottleId(bottleModel.bottleId);
					opponent.setContent(bottleModel.content);

					intent.putExtra("GameOpponentModel", opponent);
					startActivityForResult(intent, 100);
					finish();
				}
				break;
			case 1003://刷新图标
				UserAccountInfo userAccountInfo = (UserAccountInfo) msg.obj;
				// The balance is re-sent through the same handler, so it is checked in case 1001.
				MHandler.sendSuccessMsg(1001, userAccountInfo.getAccountInfo().getMoney(), handler);
				break;
			case 4000:
				finish();
				break;
    		}
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_fishing_game_bottle);
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initViews() {
    	mSure = (TextView) findViewById(R.id.fishing_bottle_sure_tv);
    	mhead = (ImageView) findViewById(R.id.pick_up_bottle_user_info_portrait);
		mName = (TextView) findViewById(R.id.person_center_userinfo_username);
		mlevel = (LinearLayout) findViewById(R.id.lin_person_center_userinfo_level);
    	mGameMoney = (TextView) findViewById(R.id.game_bottle_txt_money);

    	super.initViews();
    }
    
    @Override
    public void initDatas() {
		rs = getResources();

		mySelf = UserManager.getInstance(this).getCurrentUser();
		// The extra is expected to be present, since its userInfo and fromOther are read right
		// away with no null check.
		bottleModel = (BottleInfo) getIntent().getSerializableExtra("model");

		User userInfo = bottleModel.userInfo;

		// A fromOther of 1 makes the confirm button open the bottle's discussion; any other value
		// is treated as a game bottle that shows the stake and the author.
		if(bottleModel.fromOther == 1 ){
			mSure.setText(R.string.join_discuss);
		}else{//游戏瓶
			mSure.setText(R.string.dekaron);
			mGameMoney.setText(bottleModel.money + rs.getString(R.string.scallop_str));
			//显示头像与图标
			User.setUserInfo(mhead, mName, mlevel, userInfo.getHeadImg(), userInfo.getIdentityType(),userInfo.getNickName(), userInfo.getIsVIP(), userInfo.getLevel(), userInfo.getBadgeList());
		}

		// Runs only for a guest viewer.
		if(mySelf == null){
			MyApplication.getApp().getSpUtil().dealYkPickUpNum();
		}

    	
    	super.initDatas();
    }
    
    @Override
    public void initEvents() {
      super.initEvents();
    }
    

    public void onClick(View v) {
    	int id = v.getId();
    
    	// These three taps need a signed-in user; a guest is sent to the login choice and the tap
    	// is dropped.
    	if (id == R.id.fishing_bottle_sure_tv||id == R.id.pick_up_bottle_user_info_portrait || id == R.id.pick_up_bottle_report) {
    		mySelf = UserManager.getInstance(this).getCurrentUser();
    		if (mySelf == null) {
    			SkipManager.goLoginChose(this);
    			return;
    		}
    	}
    	
    		switch (id) {
    		case R.id.pick_up_bottle_cancel_tv:
    			onBackPressed();
    			break;
    			
    		case R.id.fishing_bottle_sure_tv:
    			if(bottleModel.fromOther == 1 ){
    				SkipManager.goBottleDetail(bottleModel.bottleId, this);
    				finish();
    			}else{
    				// Blocks repeated taps while the balance query is pending; the handler
    				// re-enables it only when the balance is too low.
    				mSure.setClickable(false);
    				queryAccount();
    			}
    			
    			break;

    		default:
    			break;
    		}

    	}
    
        
    /**
     * 查询余额
     */
    private void queryAccount(){
    	if (mySelf != null) {
    		MyJSONObject myJObj = new MyJSONObject();
    		myJObj.put("userId", mySelf.getUserId());
    		myJObj.put("deviceId", TextManager.getDeviceId());

    		// The reply comes back through the activity's handler.
    		DataService.queryAccount(myJObj, this, handler);
    	}
    }

	/**
	 * 处理瓶子
	 */
	private void dealBottle() {
		// Sends nothing without both a signed-in user and a loaded bottle.
		if (mySelf != null && bottleModel != null) {
			MyJSONObject myJSONObject = new MyJSONObject();
			myJSONObject.put("userId", mySelf.getUserId());
			myJSONObject.put("bottleId", bottleModel.bottleId);
			myJSONObject.put("ubId", bottleModel.ubId);
			myJSONObject.put("content", "");
			myJSONObject.put("contentType", "5000");
			myJSONObject.put("dealType", "101");
			// A fresh Handler is passed, so the reply never reaches the activity's own handler.
			DataService.dealBottle(myJSONObject, this, new Handler());
		}
	}

	@Override
	public void onBackPressed() {
		// Tells the main screen first and sends the bottle request before super closes the
		// activity.
		BroadcastUtil.bToMain(this, 4);
		dealBottle();
		super.onBackPressed();
	}
}
