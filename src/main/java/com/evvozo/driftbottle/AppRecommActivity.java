/*
 * Shows a list of recommended apps. initDatas sends a recommendation query for the current user
 * through DataService, and the reply arrives on the handler, which wraps the list in an
 * AppRecommAdapter and attaches it to the ListView.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.AppRecommAdapter;
import com.evvozo.driftbottle.entity.AppRecomm;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**
 * 应用推荐
 * 
 */
public class AppRecommActivity extends BaseActivity {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_recomm);
		TitleManager.addView(this, R.string.action_bar_app_recomm);
		super.onCreate(savedInstanceState);
	}

	public void initViews() {
		mListView = (ListView) findViewById(R.id.app_recomm_listview);
		super.initViews();
	}

	@Override
	public void initDatas() {
		User mySelf = UserManager.getInstance(this).getCurrentUser();
		MyJSONObject param = new MyJSONObject();
		// With no signed-in user the query still goes out, carrying an empty userId.
		String userId = "";
		if (mySelf != null) {
			userId = mySelf.getUserId();
		}
		
		param.put("userId", userId);
		param.put("come", 6000);
		DataService.queryRecommendList(param, this, handler);
		super.initDatas();
	}
	
	/**
	 * Acts only on message code 1000, where msg.obj is cast unchecked to an ArrayList of
	 * AppRecomm. Each such message builds a new adapter that replaces any earlier one.
	 */
	private Handler handler = new MHandler(this) {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				@SuppressWarnings("unchecked")
				ArrayList<AppRecomm> list = (ArrayList<AppRecomm>) msg.obj;
				AppRecommAdapter adapter = new AppRecommAdapter(list,
						AppRecommActivity.this);
				mListView.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};
}
