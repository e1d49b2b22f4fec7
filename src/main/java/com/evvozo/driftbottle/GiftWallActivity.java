/*
 * Shows a user's gift wall: one tab per Charm category, each backed by a GiftFragment, with counts
 * for the selected tab along the bottom. The viewed user's id arrives in the PARAM1 extra and is
 * compared with the current user's id, and that comparison decides the title bar, the bottom
 * button and whether redemption figures appear. On one's own wall, categories cached by myApp are
 * shown at once; the server reply from queryGiftCharm then arrives through the handler, rebuilds
 * the tabs and refreshes the cache. initTabsAndData builds the pages, and setCurrSelTabData, run
 * on every page change, fills the bottom counts from tabs.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.FragmentAdapter;
import com.evvozo.driftbottle.entity.Charm;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.fragment2.GiftFragment;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**
 * 事件处理规则:
 * 1.获取传递过来的参数userId,校验
 * 2.与我的id比较。相同既是自己的页面，否则就是详情页面
 * 3.设置actionBar
 * 4.设置右下角按钮可见性
 * 5.发送请求{targetId}查询礼物墙，保存到集合中
 * 6.如果是自己的页面 ，initTabs
 * 7.填充回来的数据
 *
 */
public class GiftWallActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Intent extra key carrying the id of the user whose gift wall is shown; it is required, or
	 * the screen closes.
	 */
	public static final String PARAM1 = "param1";
	
	
	private Resources rs;
	private TabLayout mTabLayout;
	private TextView mGiftCountNum;	
	private TextView mGiftBottomCanUseNum;	
	private TextView mGiftBottomUsedNum;	
	private TextView mGiftBottomCanUseTextNum;	
	private TextView mGiftBottomBt;	
	private ViewPager mViewPager;
	/**
	 * Charm categories in tab order; index i matches ViewPager page i and tab i, so
	 * setCurrSelTabData can look up the current page's data by position.
	 */
	private ArrayList<Charm> tabs;
	//被查看人id
	private String otherUserId;
	private String mySelfId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	// The layout is set before super.onCreate, so the views exist by the time the superclass's
	// onCreate runs.
	setContentView(R.layout.acitivty_gift_wall);
	super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mGiftCountNum = (TextView) findViewById(R.id.gift_wall_count_tv);
		mGiftBottomBt = (TextView) findViewById(R.id.gift_wall_bottom_bt);
		mGiftBottomCanUseNum = (TextView) findViewById(R.id.gift_wall_can_use_tv);
		mGiftBottomUsedNum = (TextView) findViewById(R.id.gift_wall_used_tv);
		mGiftBottomCanUseTextNum = (TextView) findViewById(R.id.gift_wall_can_use_text_tv);
		mViewPager = (ViewPager) findViewById(R.id.gift_wall_vp);
		mTabLayout = (TabLayout) findViewById(R.id.gift_wall_nav_tabs);
		super.initViews();
	}

	@Override
	public void initDatas() {
		otherUserId = getIntent().getStringExtra(PARAM1);
		mySelfId = UserManager.getInstance().getCurrentUserId();
		
		//参数校验
		if (TextUtils.isEmpty(otherUserId) || TextUtils.isEmpty(mySelfId)) {
			finish();
			return;
		}
		//是否是自己
		if (!TextUtils.equals(otherUserId, mySelfId)) {
			TitleManager.addView(this, R.string.action_bar_gift_wall);
			mGiftBottomBt.setVisibility(View.INVISIBLE);
		} else {
			TitleManager.addView(
					this,
					R.drawable.action_bar_back,
					R.string.action_bar_gift_wall,
					R.string.action_bar_not_thank
					);
			mGiftBottomBt.setVisibility(View.VISIBLE);
		}
		// Kept for setCurrSelTabData, which builds the bottom labels from string resources.
		rs = getResources();
		
		if (TextUtils.equals(mySelfId, otherUserId)) {
			// Own wall only: the categories saved by the previous successful query are shown right
			// away, before the network reply; a null or empty cache makes initTabsAndData return
			// without doing anything.
			tabs=(ArrayList<Charm>) myApp.readObject(Charm.class.getSimpleName());
			initTabsAndData();
		}
		MyJSONObject param = new MyJSONObject();
		param.put("targetId", otherUserId);
		// The reply comes back on handler with what 1000, carrying the ArrayList of Charm.
		DataService.queryGiftCharm(param, this, handler);

		super.initDatas();
	}

	@Override
	public void initEvents() {
		mViewPager.setOnPageChangeListener(this);

		super.initEvents();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_wall_bottom_bt:
			// The bottom button, visible only on one's own wall, opens the gift screen with mode
			// 3; the title bar's right text opens it with mode 2.
			SkipManager.goGift(3, this);
			break;
		case R.id.action_bar_right_text:
			SkipManager.goGift(2, this);
			break;

		default:
			break;
		}
	}
	private Handler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// Replaces any cached list with the server's and rebuilds the pages; only one's
				// own wall is written back, under the Charm class name, which is the same key
				// initDatas reads.
				tabs = (ArrayList<Charm>) msg.obj;
				initTabsAndData();
				
				//是自己的礼物墙 就保存起来
				if(TextUtils.equals(mySelfId, otherUserId)){
					myApp.saveObject(tabs, Charm.class.getSimpleName());
				}

				break;

			default:
				break;
			}
		}

	};

	private void initTabsAndData() {
		// With no categories, no tabs or adapter are created and the bottom counts are left
		// untouched.
		if (tabs == null || tabs.isEmpty()) {
			return;
		}

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		int tabNum=tabs.size();
		for (int i=0;i<tabNum;i++) {
			TabLayout.Tab newTab = mTabLayout.newTab();
			mTabLayout.addTab(newTab);
			GiftFragment giftFragment = new GiftFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets the viewed user's id and its own Charm, under the keys params1
			// and params2.
			bundle.putString("params1", otherUserId);
			bundle.putSerializable("params2", tabs.get(i));
			giftFragment.setArguments(bundle);
			fragmentList.add(giftFragment);
		}
		// adapter
		FragmentAdapter mFragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager(), fragmentList);
		// 设置缓存fragement数量
		mViewPager.setAdapter(mFragmentAdapter);
		// An offscreen limit equal to the page count keeps every fragment alive, so swiping
		// between tabs does not recreate them.
		mViewPager.setOffscreenPageLimit(mFragmentAdapter.getCount());
		// viewPager和tabLayout联动
		mTabLayout.setupWithViewPager(mViewPager);
		
		//自定义tab标题栏
		for (int i = 0, len = mTabLayout.getTabCount(); i < len; i++) {
			// This runs after setupWithViewPager, which rebuilds the tabs from the adapter, so the
			// custom views attached here stay; each takes its charmName from tabs at the same
			// index.
			View tabCustomView = View.inflate(this, R.layout.nav_bar, null);
			RadioButton tv = (RadioButton) tabCustomView
					.findViewById(R.id.nav_tab_bar_tv);
			
			Charm tab = tabs.get(i);
			String charmName = tab.charmName;
			tv.setText(charmName);
			mTabLayout.getTabAt(i).setCustomView(tabCustomView);
		}
		//默认选中魅力值
		mViewPager.setCurrentItem(1);
		// Selects page 1 and then page 0 so the pager ends on the first tab after a selection
		// change; with a single tab, page 1 is clamped to 0. setCurrSelTabData is then called
		// directly rather than relying on onPageSelected.
		mViewPager.setCurrentItem(0);
		setCurrSelTabData();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurrSelTabData();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 设置当前页面存储信息
	 */
	private void setCurrSelTabData() {
		if (tabs == null || tabs.isEmpty()) {
			return;
		}
		
		// The current pager index is used as the index into tabs, relying on the
		// one-page-per-Charm order built in initTabsAndData.
		Charm currSelTab = tabs.get(mViewPager.getCurrentItem());
		mGiftCountNum.setText(rs.getString(R.string.gift_wall_bottom_total)+currSelTab.totalGiftNum);
		//魅力值是自己的显示 下面文本
		if(!TextUtils.equals(otherUserId, mySelfId) || currSelTab.charm==0){
			
			// Redemption figures appear only on one's own wall and only when the category's charm
			// is non-zero; otherwise all three views are hidden.
			mGiftBottomCanUseNum.setVisibility(View.GONE);
			mGiftBottomUsedNum.setVisibility(View.GONE);
			mGiftBottomCanUseTextNum.setVisibility(View.GONE);
		}else{
			mGiftBottomCanUseNum.setVisibility(View.VISIBLE);
			mGiftBottomUsedNum.setVisibility(View.VISIBLE);
			mGiftBottomCanUseTextNum.setVisibility(View.VISIBLE);
			mGiftBottomCanUseNum.setText(String.valueOf(currSelTab.canChangeNum));
			// The used count is total minus redeemable: totalGiftNum 10 and canChangeNum 4 give
			// the used string resource followed by 6 and a closing parenthesis.
			mGiftBottomUsedNum.setText(rs.getString(R.string.gift_wall_bottom_used)+(currSelTab.totalGiftNum - currSelTab.canChangeNum)+")");
		}
		
	}

}
