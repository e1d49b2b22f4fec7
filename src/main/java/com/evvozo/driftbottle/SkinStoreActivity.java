/*
 * Lists the skin store in a grid, showing the locally cached list first and then replacing it with
 * the server's answer. initDatas reads the cached "skinstore" object, builds the adapter if it has
 * items, and starts the query; the handler's message 1000 rebuilds the adapter from the returned
 * list and saves that list back to the same cache. Tapping a cell opens its detail screen, and the
 * title bar's right text opens the my-theme screen.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvozo.driftbottle.adapter.SkinAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Skin;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

public class SkinStoreActivity extends BaseActivity  implements AdapterView.OnItemClickListener {

	private GridView gv;
	private String tag = SkinStoreActivity.class.getSimpleName();
	private SkinAdapter adapterSkinStore;
	private View mCoverView;

	/**
	 * Cache key shared by the read in initDatas and the write in the handler, so each successful
	 * server load is what the next visit shows first.
	 */
	private static final String fileName = "skinstore";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_theme_store);
		TitleManager.addView(this, R.drawable.action_bar_back,
				R.string.action_bar_theme_store, R.string.action_bar_my_theme);
		super.onCreate(savedInstanceState);
	}

	private Handler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1000:
				ArrayList<Skin> list = (ArrayList<Skin>) msg.obj;
				// A null or empty reply leaves the cached grid in place and does not overwrite the
				// cache.
				if (list != null && !list.isEmpty()) {
					adapterSkinStore = new SkinAdapter(list,
							SkinStoreActivity.this);
					// Each new adapter gets the cover view, so both the cached path and the fresh
					// path must pass it on.
					adapterSkinStore.setmCoverView(mCoverView);
					gv.setAdapter(adapterSkinStore);
					MyApplication.getApp().saveObject(list, fileName);
				}
				break;

			default:
				break;

			}
		}

	};

	@Override
	public void initViews() {
		gv = (GridView) findViewById(R.id.theme_store_pullview);
		mCoverView = findViewById(R.id.theme_store_view);

		super.initViews();
	}

	@Override
	public void initDatas() {
		ArrayList<Skin> list = (ArrayList<Skin>) MyApplication.getApp().readObject(fileName);
		if(list != null && !list.isEmpty()) {
			adapterSkinStore = new SkinAdapter(list, SkinStoreActivity.this);
			adapterSkinStore.setmCoverView(mCoverView);
			gv.setAdapter(adapterSkinStore);
		}
		MyJSONObject param = new MyJSONObject();

		String mySelfId = UserManager.getInstance().getCurrentUserId();
		long updateTime = PreferencesManager.getLong(SkinStoreActivity.this,
				"skin_store_max_updatetime" + mySelfId);
		LogUtil.i(tag, "updateTime=========" + updateTime);
		param.put("updateTime", 0);

		DataService.querySkinList(param, this, handler);
		super.initDatas();
	}

	@Override
	public void initEvents() {

		gv.setOnItemClickListener(this);
		super.initEvents();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.action_bar_right_text:
			SkipManager.goMyTheme(SkinStoreActivity.this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the skin from whichever adapter was set last, the cached one or the fresh one.
		Skin theme = (Skin) adapterSkinStore.getItem(position);
		SkipManager.goSkinDetail(theme, this);
	}

}
