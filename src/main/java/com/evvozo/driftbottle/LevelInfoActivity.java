/*
 * Shows a user's level page: head image, level number, days of use, days left until the next
 * level, the level discount and an HTML explanation from the server. onCreate picks the user id,
 * first from saved state and then from the intent, and chooses the title by comparing it with the
 * logged-in user. It then runs setupView and sends the level query. The handler stores the reply's
 * LevelInfoModel and discount, loads the HTML and calls updataLevelInfo, which fills the header
 * texts. updataLevelInfo then calls updataDiscountInfo to format the discount.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.LevelInfoModel;
import com.evvozo.driftbottle.model.UserLevelAndScoreModel;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.UserInfoHeadView;

/**
 * 1、判断传过来的userId是否为当前登录用户，不同则更换界面的标题
 * 2、如果是自己的界面则显示shop图标，点击则可到商城界面;别人的界面没有shop图标
 */
public class LevelInfoActivity extends BaseActivity{

	/**
	 * These "what" codes are passed to DataService.queryLevel; 1003 is only handled by the
	 * handler.
	 */
	public static final int GET_LEVEL_INFO_SUCCESS = 1001;
	public static final int GET_LEVEL_INFO_FAIL = 1002;
	public static final int GET_DISCOUNT_INFO_SUCCESS = 1003;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	
	private ImageView ivShop;
	private ImageView headImageView;
	private TextView tvLevel;//等级
	private TextView tvUseAppDays;//已使用使用天数
	private TextView tvNextLevelDays;//还差使用多少天
	private TextView tvDiscount;//折扣信息
	private WebView web;	//等级使用说明介绍
	private String userId;//传过来的userId,界面标题等信息的判断
	private String minaUserId;//当前登录用户id，用户界面显示的判断
	private UserInfoHeadView mHeadView;
	
	private String gameResut;
	/**
	 * Set only by a successful reply; updataLevelInfo dereferences it, so that method must run
	 * only after the assignment in the handler.
	 */
	private LevelInfoModel levelInfo;
	private int level = 0;
	private int discount = 0;
	
	private Handler handler = new MHandler(this){ 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case GET_LEVEL_INFO_SUCCESS:
				UserLevelAndScoreModel userLevelAndScoreModel = (UserLevelAndScoreModel) msg.obj;
				levelInfo = userLevelAndScoreModel.getLevelInfo();
				level = userLevelAndScoreModel.getLevelInfo().getLevel();
				// updataLevelInfo reads the discount again from levelInfo, so both reads give the
				// same value.
				discount = userLevelAndScoreModel.getLevelInfo().getLevelDis();
				web.loadDataWithBaseURL("", userLevelAndScoreModel.getLevelDoc(), mimeType, encoding, "");
				updataLevelInfo();
				
		
				break;
			case GET_LEVEL_INFO_FAIL:
				web.loadDataWithBaseURL("", "加载失败", mimeType, encoding, "");
				break;
			case GET_DISCOUNT_INFO_SUCCESS:
				updataDiscountInfo();
				break;
			default:
			}
		};
	};
	public static String LEVEL_DISCOUNT = "1000";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate restores this value, but a non-null intent then overwrites it.
		outState.putSerializable("userId", userId);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_level_info);
		TitleManager.addView(this, R.string.action_bar_my_level);
		TitleManager.addView(this, R.drawable.action_bar_back , R.string.action_bar_my_level);
		if (savedInstanceState != null) {
			userId = savedInstanceState.getString("userId");
		}
		// When getIntent is non-null, its extra replaces the restored id, even if the extra is
		// absent and yields null.
		Intent intent = getIntent();
		if (intent != null) {
			userId = intent.getStringExtra("userId");
		}
		minaUserId = UserManager.getInstance(this).getCurrentUserId(); 
		//如果与当前登录的用户id不同，则是别人的等级
		if (userId != null &&  !userId.equals(minaUserId)) {
			TitleManager.addView(this, R.string.action_bar_ta_level);
		}
		super.onCreate(savedInstanceState);
		
		// setupView runs before the query, so the views and the WebView client exist by the time
		// the reply is handled.
		setupView();
		
		//获取等级的详细信息
		queryLevelDoc(userId);
		
	}
     private void setupView() {
    	mHeadView = (UserInfoHeadView) findViewById(R.id.level_user_info_head);
    	
		tvLevel = (TextView) mHeadView.findViewById(R.id.tv_level_user_level);
		headImageView = (ImageView) mHeadView.findViewById(R.id.level_userhead);
		tvUseAppDays = (TextView) findViewById(R.id.tv_leve_userapp_day);
		tvNextLevelDays = (TextView) findViewById(R.id.tv_leve_nextlevel_day);
		tvDiscount = (TextView) findViewById(R.id.tv_leve_discount_info);
		web = (WebView) findViewById(R.id.web_level_detail_info);
		
		ivShop = (ImageView) findViewById(R.id.action_bar_right_iv);

		//判断userId 如果当前用户与userId相同，则显示shop
		if (TextUtils.isEmpty(userId) || !userId.equals(UserManager.getInstance(this).getCurrentUserId())) {
			ivShop.setVisibility(View.GONE);
		}else {
			ivShop.setVisibility(View.VISIBLE);
		}
		web.getSettings().setJavaScriptEnabled(false);
		web.getSettings().setDefaultTextEncodingName("utf-8");
		if (Build.VERSION.SDK_INT >= 19) {
			
			//在4.4及以上直接自动加载图片
			web.getSettings().setLoadsImagesAutomatically(true);
			
		}else {
			//4.4以下先不加载图片，页面加载完成后再开启
			web.getSettings().setLoadsImagesAutomatically(false);
			
		}
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//页面加载完成后，如果还没开启图片加载则开启
				if(!web.getSettings().getLoadsImagesAutomatically()){
					web.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
	}
     
     private void updataLevelInfo(){
	 	String url;
	 		// Your own level page shows the temporary head image; another user's page shows the
	 		// regular head image.
	 		if (minaUserId.equals(userId)) {
	 			url = levelInfo.getTempHeadImg();
	 		}else {
	 			url = levelInfo.getHeadImg();
	 		}
	 		ImageManager.displayPortrait(url, headImageView);
		tvLevel.setText("LV."+levelInfo.getLevel());
		// The next-level day count is compared as text: exactly "0" shows the max-level text
		// instead of a countdown.
		if (!TextUtils.equals(levelInfo.getNextLevelDays(), "0")) {
			tvNextLevelDays.setText(getResources().getString(
					R.string.leve_next_level_begin) + levelInfo.getNextLevelDays() + getResources().getString(
							R.string.leve_next_level_end));
		}else {
			tvNextLevelDays.setText(getResources().getString(R.string.max_level_txt));
		}
		tvUseAppDays.setText(getResources().getString(
				R.string.leve_use_app_day_begin) + levelInfo.getUseDays() + getResources().getString(
						R.string.leve_use_app_day_end));
		//顺便把discount获取了
		discount = levelInfo.getLevelDis();
		updataDiscountInfo();
    }
     
	private void updataDiscountInfo(){
		// Both 0 and 100 mean no discount. Any other value is formatted, so 85 is shown as "8.5"
		// in the colored text.
		if (discount != 100 && discount != 0) {
			tvDiscount.setText(buildtvDiscountStr(discount));
		}else {
			tvDiscount.setText(getResources().getString(R.string.no_discount));
		}
	}
    /**
     * 根据传过来的discount(百分比)算出打折数
     * @param discount
     * @return
     */
	private SpannableString buildtvDiscountStr(int discount) {
		String begin = getResources().getString(R.string.leve_discount_begin);
		String end = getResources().getString(R.string.leve_discount_end);
		String num = getDiscount(discount);
		String str = begin + num + end;
    	SpannableString spanString = new SpannableString(str);
    	ForegroundColorSpan colorTwe = new ForegroundColorSpan(getResources().getColor(R.color.username_vip));
    	// The color span covers just the number between the prefix and suffix strings.
    	spanString.setSpan(colorTwe, begin.length(), begin.length()+num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		return spanString;
	}
	/**
	 * discount/10，结果是整数时不带小数部分
	 * @param discount
	 * @return
	 */
	private String getDiscount(int discount){
			double discount1 = discount/10.0;
			int discount2 = discount/10;
			// Example: 95 gives 9.5 and 9, which differ, so the result is "9.5"; 90 gives 9.0 and
			// 9, so the result is "9".
			if (discount1 == discount2) {
				return discount2+"";
			}else {
				return discount1+"";
			}
	
	}
	private void init(){
		String gameResut = this.gameResut;
	}
	

	/**
	 * 等级网络解释的页面中 右上角图标监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		//等级网络解释的页面中 右上角图标监听
		case R.id.action_bar_right_iv:
			// The shop icon opens the screen behind SkipManager.goMlsc; other ids are ignored.
			SkipManager.goMlsc(this);
			break;

		default:
			break;
		}
	}

	/**
	 * 发送用户等级详情的请求
	 */
	private void queryLevelDoc(String userId ){
		MyJSONObject param = new MyJSONObject();
		param.put("userId", userId);
		// The request type is the literal 1000, the same text as LEVEL_DISCOUNT; replies come back
		// as 1001 or 1002.
		param.put("type", 1000);
		DataService.queryLevel(param,this, GET_LEVEL_INFO_SUCCESS, GET_LEVEL_INFO_FAIL, handler);
	}
}
