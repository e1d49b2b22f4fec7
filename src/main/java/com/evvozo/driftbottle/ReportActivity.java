/*
 * Lets a signed-in user pick one of eight fixed reasons and report the item described by the
 * TousuModel passed in the intent. onCreate fills a ReportAdapter with the reasons, and each tap
 * stores the chosen position in the adapter. The action-bar commit button reads that position back
 * and sends DataService.newReport. The handler's 1001 success reply shows a toast; for report type
 * 5 it also broadcasts the reported secret and closes the bottle and secret detail screens before
 * finishing.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.ReportAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Report;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.TousuModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;

/**
 * 
 * ReportActivity 举报
 */
public class ReportActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 漂流瓶详情，顶置举报
	 */
	public static final int BRANCH_TOP_VONZE_REPORT = 1;

	private Intent intent;
	private TousuModel tousuModel;
	private ReportAdapter adapter;
	private String tag = WebSettings.RenderPriority.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_report);
		TitleManager.addView(this, R.drawable.action_bar_back,
				R.string.action_bar_report, R.string.action_bar_commit);
		super.onCreate(savedInstanceState);
		// 初始化数据
		intent = getIntent();
		// Without a TousuModel there is nothing to report, so the screen shows an error and closes
		// before the list is built.
		tousuModel = (TousuModel) intent.getSerializableExtra("tousuModel");
		if (tousuModel == null) {
			To.show(this, Integer.valueOf(R.string.toast_error));
			finish();
			return;
		}
		LogUtil.i(tag, "===========tousuModel=======" + tousuModel.toString());
		Resources rs = getResources();

		ListView mListView = (ListView) findViewById(R.id.report_listview);

		ArrayList<Report> list = new ArrayList<Report>();
		// The first argument is the cause code sent to the server; code 8 is listed before 7, so
		// position 6 sends 8 and position 7 sends 7.
		list.add(new Report(1, rs.getString(R.string.report_respon1)));
		list.add(new Report(2, rs.getString(R.string.report_respon2)));
		list.add(new Report(3, rs.getString(R.string.report_respon3)));
		list.add(new Report(4, rs.getString(R.string.report_respon4)));
		list.add(new Report(5, rs.getString(R.string.report_respon5)));
		list.add(new Report(6, rs.getString(R.string.report_respon6)));
		list.add(new Report(8, rs.getString(R.string.report_respon8)));
		list.add(new Report(7, rs.getString(R.string.report_respon7)));

		adapter = new ReportAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_right_text: // 提交操作
			// A negative position means no reason has been tapped yet, and the commit is refused
			// with a toast.
			int selPosition = adapter.getSelPosition();
			if(selPosition < 0){
				To.show(this, Integer.valueOf(R.string.toast_please_sel_report_reason));
				return;
			}
			User mySelf = UserManager.getInstance(this).getCurrentUser();
			Report r = (Report) adapter.getItem(selPosition);
			// Nothing is sent when no user is signed in; the target, refer id, type and content
			// all come from the TousuModel.
			if(mySelf != null && r != null){
				MyJSONObject param = new MyJSONObject();
				param.put("userId", mySelf.getUserId());
				param.put("targetId", tousuModel.getbUserId());
				param.put("referId", tousuModel.getId());
				param.put("type", tousuModel.getReportType());
				param.put("cause", r.type);
				param.put("content", tousuModel.getContent());
				// comeType is added only when the launching intent carries branch 1, matching
				// BRANCH_TOP_VONZE_REPORT.
				if(BRANCH_TOP_VONZE_REPORT == intent.getIntExtra("intent_extra_branch", -1)){
					param.put("comeType", BRANCH_TOP_VONZE_REPORT);
				}
				DataService.newReport(param, this,handler);
			}
			break;
		}
	}

	private Handler handler = new MHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				To.show(ReportActivity.this,
						Integer.valueOf(R.string.toast_report_success));
				// 举报秘密时通知清除该秘密
				if (tousuModel != null) {
					// Report type 5 passes a Secret built from the reported id to
					// BroadcastUtil.bToSecret with code 3, and finishes both detail screens
					// through myApp before this one closes.
					if (tousuModel.getReportType() == 5) {
						BroadcastUtil.bToSecret(ReportActivity.this, new Secret(tousuModel.getId()), 3);
						ReportActivity.this.myApp.finishActivity(BottleDetailActivity.class);
						ReportActivity.this.myApp.finishActivity(SecretDetailActivity.class);
					}
				}
				finish();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选择举报
		if (adapter != null) {
			// The selection is stored only in the adapter, where onClick reads it back;
			// notifyDataSetChanged redraws the rows so the new choice shows.
			adapter.setSelPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

}
