/*
 * Shows a user's points score, the points discount and an HTML level document that the server
 * returns. initDatas reads the viewed user's id from the intent and compares it with the logged-in
 * user to choose the title and the shop icon's visibility. It then sets up the WebView and sends
 * the level query. The reply reaches the handler: on success it copies the point count and point
 * discount into fields, refreshes the score text, loads the HTML and reveals the scroll view. On
 * failure it loads a plain failure message instead.
 */
package com.evvozo.driftbottle;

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
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

public class IntegralInfoActivity extends BaseActivity{
	
	/**
	 * Handled by the handler to refresh the discount text, but queryLevelDoc does not pass it to
	 * the level query.
	 */
	public static final int GET_DISCOUNT_INFO_SUCCESS = 1001;
	public final static int GET_LEVEL_DATA_SUCCESS = 0;
	public static final int GET_LEVEL_DATA_FAIL = 1;

	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";
	private TextView txtScore;
	
	private TextView txtDiscount;
	private WebView web;
	private String otherUserId;
	private String mySelfId;
	
	/**
	 * Both stay 0 until a successful reply arrives, so the first setData call shows a score of 0.
	 */
	private int pointNum;
	private int discount;
	
	private ImageView ivShop;
					
	private Handler handler = new MHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case GET_LEVEL_DATA_SUCCESS:
				UserLevelAndScoreModel userLevelAndScoreModel = (UserLevelAndScoreModel) msg.obj;
				LevelInfoModel info = userLevelAndScoreModel.getLevelInfo();
				pointNum = info.getPointNum();
				discount = info.getPointDis();
				setData();
				// Empty base and history URLs; the reply's HTML is shown as text/html in UTF-8.
				web.loadDataWithBaseURL("", userLevelAndScoreModel.getLevelDoc(), MIME_TYPE, ENCODING, "");
				// The scroll view is made visible only here, after a successful reply.
				findViewById(R.id.integeral_info_sv).setVisibility(View.VISIBLE);
				
				break;
			case GET_LEVEL_DATA_FAIL:
				web.loadDataWithBaseURL("", "加载失败", MIME_TYPE, ENCODING, "");
				break;
			case GET_DISCOUNT_INFO_SUCCESS:
				updataDiscountInfo();
				break;
			default:
			}
		};
	};
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the viewed user's id under the key userId.
		outState.putSerializable("userId", otherUserId);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate because the view lookups in initViews need
		// it.
		setContentView(R.layout.activity_integral_info);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		txtScore = (TextView) findViewById(R.id.user_info_score);
		txtDiscount = (TextView) findViewById(R.id.tv_integral_discount);
		web = (WebView) findViewById(R.id.web_level_detail_info);
		ivShop = (ImageView) findViewById(R.id.action_bar_right_iv);
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		otherUserId = getIntent().getStringExtra("otherUserId");
		mySelfId = UserManager.getInstance().getCurrentUserId();
		// Viewing another user's points shows that title and the shop icon, while your own points
		// hide the icon. TextUtils.equals treats two nulls as equal.
		if (!TextUtils.equals(otherUserId, mySelfId)) {
			TitleManager.addView(this, R.string.action_bar_ta_integral);
			ivShop.setVisibility(View.VISIBLE);
		}else {
			TitleManager.addView(this, R.string.action_bar_integral);
			ivShop.setVisibility(View.GONE);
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
		// The reply arrives later on the handler, so setData here fills in the initial zero values
		// in the meantime.
		queryLevelDoc();
		setData();
		super.initDatas();
	}


	private void setData() {
		txtScore.setText(String.valueOf(pointNum));
		updataDiscountInfo();
	}


	private void updataDiscountInfo(){
	}

	private SpannableString buildtvDiscountStr(int discount) {
		String begin = getResources().getString(R.string.integral_discount_begin);
		String end = getResources().getString(R.string.integral_discount_end);
		String num = getDiscount(discount);
		String str = begin + num + end;
    	SpannableString spanString = new SpannableString(str);
    	ForegroundColorSpan colorTwe = new ForegroundColorSpan(getResources().getColor(R.color.username_vip));
    	// Only the number is colored: with a prefix of length 4 and num "8.5", the span covers
    	// characters 4 to 7.
    	spanString.setSpan(colorTwe, begin.length(), begin.length()+num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		return spanString;
	}
	/**
	 * discount/10，结果是整数时不带小数部分
	 * @param discount
	 * @return
	 */
	private String getDiscount(int discount){
		// Example: 85 gives 8.5 and 8, which are unequal, so the result is "8.5"; 80 gives 8.0 and
		// 8, which are equal, so the result is "8".
		double discount1 = discount/10.0;
		int discount2 = discount/10;
		if (discount1 == discount2) {
			return discount2+"";
		}else {
			return discount1+"";
		}
	
	}
	
	/**
	 * 发送用户积分等级打折信息的请求
	 */
	private void queryLevelDoc(){
		MyJSONObject param = new MyJSONObject();
		param.put("userId", otherUserId);
		param.put("type", DataService.QUEUE_POINTNUM_TYPE);
		// A reply comes back to handler as GET_LEVEL_DATA_SUCCESS with a UserLevelAndScoreModel in
		// msg.obj, or as GET_LEVEL_DATA_FAIL.
		DataService.queryLevel(param,this, GET_LEVEL_DATA_SUCCESS, GET_LEVEL_DATA_FAIL, handler);
	}
}
