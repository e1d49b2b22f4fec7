/*
 * Loads the first page of system notices for the category extra and lists them. A tap opens the
 * item's redirectUrl in HTMLActivity on the SYSBBS branch.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.SysBBSAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.SysBBS;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 资讯: the notices of the given "category"; a tap opens one as a web page. Leaving answers
 * RESULT_OK to a caller that waits (goInfomation with a request code).
 */
public class InfomationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private SysBBSAdapter adapter;

	private MHandler handler = new MHandler(this) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000 && msg.obj != null) {
				// A fresh adapter replaces any earlier one; a null list leaves the empty view
				// showing.
				adapter = new SysBBSAdapter((List<SysBBS>) msg.obj, InfomationActivity.this);
				mListView.setAdapter(adapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_infomation);
		TitleManager.addView(this, R.string.action_bar_infomation);
		// Set before anything loads, so even an immediate back returns RESULT_OK.
		setResult(RESULT_OK);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.infomation_lv);
		UIManager.setEmptyView(this, mListView, -1, R.string.infomation_no_data);
	}

	@Override
	public void initDatas() {
		MyJSONObject param = new MyJSONObject();
		param.put("category", getIntent().getStringExtra("category"));
		// Only page 1 with 20 rows is requested; there is no paging.
		param.put("pageIndex", 1);
		param.put("pageNum", 20);
		DataService.querySysNotice(param, this, handler);
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SysBBS item = (SysBBS) adapter.getItem(position);
		SkipManager.goHTML(item.redirectUrl, item.title, HTMLActivity.BRANCH_INTENT_SYSBBS, this);
	}
}
