/*
 * Shows the current user's skins in a grid. The list cached by MyApplication.readObject under
 * "file_name_my_skin_list" plus the user id is shown first. A DataService.queryMySkin request then
 * sends its result to the handler as message 1000, and a non-empty result replaces the adapter.
 * The action-bar text toggles the adapter's edit mode, and tapping a skin opens its detail screen.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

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
import java.util.List;

/**
 * 展示已经下载的或者使用过的的皮肤
 */
public class MySkinActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private String tag = MySkinActivity.class.getSimpleName();
	private GridView gv;
	private SkinAdapter adapterSkinStore;
	private TextView mActionBarRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_theme_store);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_my_theme, R.string.action_bar_edit);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		gv = (GridView) findViewById(R.id.theme_store_pullview);
		mActionBarRightText = (TextView) findViewById(R.id.action_bar_right_text);
		super.initViews();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initDatas() {
		ArrayList<Skin> list = null;
		//读取存进本地缓存的皮肤信息
		list = (ArrayList<Skin>) MyApplication.getApp().readObject("file_name_my_skin_list" + UserManager.getInstance().getCurrentUserId());
		// A missing or empty cache leaves the grid without an adapter until the network result
		// arrives.
		if (list != null && !list.isEmpty()) {
			adapterSkinStore = new SkinAdapter(list, this);
			gv.setAdapter(adapterSkinStore);
		}
		/**
		 * 从网络加载皮肤
		 **/
		MyJSONObject param = new MyJSONObject();
		String mySelfId = UserManager.getInstance().getCurrentUserId();
		//取出皮肤更新时间
		long updatetime = PreferencesManager.getLong(this, "my_skin_max_updatetime" + mySelfId);
		LogUtil.i(tag, "========updatetime==========" + updatetime);
		//最小更新时间
		param.put("updateTime", 0);
		//用户id
		param.put("userId", UserManager.getInstance().getCurrentUserId());
		// The reply reaches the handler below, which replaces the cached adapter only when the
		// list is non-empty.
		DataService.queryMySkin(param, this,handler);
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
			//编辑
			if (adapterSkinStore != null) {
				boolean currEnableState = adapterSkinStore.isEnableEdit();
				// The label names the action that undoes the new state. For example, with edit
				// off, a tap enables editing and shows "cancel".
				mActionBarRightText.setText(currEnableState ? R.string.action_bar_edit : R.string.cancel);
				adapterSkinStore.setEnableEdit(!currEnableState);
				adapterSkinStore.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click can only arrive after an adapter has been set, because the grid has no items
		// before that.
		Skin theme = (Skin) adapterSkinStore.getItem(position);
		SkipManager.goSkinDetail(theme, this);
	}

	private Handler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int cmd = msg.what;
			switch (cmd) {
			case 1000:
				List<Skin> list = (List<Skin>) msg.obj;
				// An empty or null result keeps whatever the cache already put on screen.
				if (list != null && !list.isEmpty()) {
					adapterSkinStore = new SkinAdapter(list, MySkinActivity.this);
					gv.setAdapter(adapterSkinStore);
				}
				break;
			}
		}
	};
}
