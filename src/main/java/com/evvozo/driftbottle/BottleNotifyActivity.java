/*
 * Lists the current user's bottle messages, the first page of twenty, in a CommentsAdapter. Reply
 * 1000 fills the list, 1002 empties it after the clear-all request, and 1016 opens a user's space
 * using the id carried in msg.obj. Without a current user nothing is requested and the list stays
 * empty.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvozo.driftbottle.adapter.CommentsAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.SpaceMsgModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

/**
 * 瓶子动态 (小纸条通知): the comments others left on my bottles. A tap opens the bottle, a name
 * its writer's space; the bar's clean deletes them all.
 */
public class BottleNotifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String DEL_ALL = "101";

	private ListView mListView;
	private CommentsAdapter adapter;
	private User mySelf;

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				SpaceMsgModel model = (SpaceMsgModel) msg.obj;
				if (model != null && model.getMsgList() != null) {
					adapter.reset(model.getMsgList());
					adapter.notifyDataSetChanged();
				}
				break;
			case 1002:// 清空成功
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
				break;
			case 1016:
				SkipManager.goVzone(BottleNotifyActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bottle_notify);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_bottle_notify, R.string.action_bar_clean);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.bottle_notify_lv);
		UIManager.setEmptyView(this, mListView, -1, R.string.bottle_notify_no_data);
	}

	@Override
	public void initDatas() {
		adapter = new CommentsAdapter(this);
		adapter.setHandler(handler);
		mListView.setAdapter(adapter);
		mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("pageIndex", 1);
			param.put("pageNum", 20);
			// 1000 is passed as the reply code, which is what the handler's first case matches.
			DataService.queryBottleMoving(param, this, 1000, handler);
		}
	}

	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clean request goes out only when there is a user and the list isn't empty, so
		// tapping clean on an empty screen sends nothing.
		if (v.getId() == R.id.action_bar_right_text && mySelf != null && adapter.getCount() > 0) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("delType", DEL_ALL);
			// 1002 is the reply code that the handler treats as the clear having succeeded, and
			// only then is the local list emptied.
			DataService.delBottleMsg(param, this, 1002, handler);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each Comment carries the id of the bottle it was left on, and that id opens the bottle's
		// detail screen.
		Comment comment = adapter.getItem(position);
		SkipManager.goBottleDetail(comment.bottleId, this);
	}
}
