/*
 * Shows the daily task list and claims task rewards. initDatas needs a signed-in user, otherwise
 * it sends the user to login and closes. queryTaskList asks for the tasks (what 1001), which are
 * rendered as text rows with a done or undone format. Clicking an undone row sends doTask; its
 * reward answer (what 1000) shows a toast and reloads the list so the task's state is refreshed.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.QueryTaskListModel;
import com.evvozo.driftbottle.model.SjrwModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 赚取扇贝 (每日任务): the task list with rewards; a task not done yet is claimed through doTask,
 * which the server pays only when it was done.
 */
public class SjrwActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Replaced together with the adapter rows, so a click position always indexes the task that
	 * was drawn there.
	 */
	private List<SjrwModel> tasks = new ArrayList<SjrwModel>();
	private User mySelf;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:// 领取成功
				// msg.obj is the reward value shown in the toast; the list is then reloaded so the
				// claimed task shows as done.
				showToast(getString(R.string.toast_task_reward, msg.obj));
				queryTaskList();
				break;
			case 1001:
				List<SjrwModel> list = ((QueryTaskListModel) msg.obj).getTaskList();
				// A null task list keeps the current rows and tasks.
				if (list != null) {
					tasks = list;
					List<String> rows = new ArrayList<String>();
					for (SjrwModel t : list) {
						// State 1 picks the done format; every other state uses the plain one;
						// both show the name and the scallop reward.
						rows.add(getString(t.state == 1 ? R.string.sjrw_task_done : R.string.sjrw_task, t.taskName,
								t.shanbei));
					}
					mListView.setAdapter(new ArrayAdapter<String>(SjrwActivity.this,
							android.R.layout.simple_list_item_1, rows));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sjrw);
		TitleManager.addView(this, R.string.action_bar_sjrw);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.sjrw_lv);
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf == null) {
			SkipManager.goLoginChose(this);
			// The screen is closed because queryTaskList and onItemClick use mySelf without a null
			// check.
			finish();
			return;
		}
		queryTaskList();
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	private void queryTaskList() {
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		DataService.queryTaskList(param, this, 1001, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SjrwModel task = tasks.get(position);
		// Tasks already done (state 1) are ignored; any other state is sent to doTask.
		if (task.state == 1) {
			return;
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("deviceId", TextManager.getDeviceId());
		// The task's type tells the server which task is being claimed; the device, version and
		// channel go along with it.
		param.put("type", task.type);
		param.put("version", TextManager.getVersionCode());
		param.put("channel", TextManager.getChannel());
		param.put("bottleId", "0");
		DataService.doTask(param, this, handler);
	}
}
