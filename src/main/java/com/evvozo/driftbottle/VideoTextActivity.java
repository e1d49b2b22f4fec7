/*
 * Keeps a list of video chat messages and shows each one in a ListView row. When a result for
 * request 100 arrives with result code 101, its "path" extra is wrapped in a Msg that holds a
 * Video, appended to mList, and the adapter is refreshed. MyAdapter builds a ChatVideoItem for
 * each row and passes it, with its Msg, to the DownFileService singleton. A receiver for the
 * ACITON action is registered in onCreate and unregistered in onDestroy; it only logs the "path"
 * extra of each broadcast.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.Video;
import com.evvozo.driftbottle.service.DownFileService;
import com.elmetec.manager.LogUtil;
import com.elmetec.view.ChatVideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoTextActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Action string the receiver is registered for; a broadcast reaches onReceive only if it
	 * carries this action.
	 */
	public static final String ACITON = "mainActivity";
	
	private TextView mStart;
	private ListView mListView;
	
	private List<Msg> mList;
	private MyAdapter myAdapter;
	
	/**
	 * Created together with the activity, so the same instance is registered in onCreate and
	 * passed to unregisterReceiver in onDestroy.
	 */
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	
    private MHandler handler = new MHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_text);
		super.onCreate(savedInstanceState);
		
		BroadcastUtil.register(this, receiver, new IntentFilter(ACITON));
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
    public void initViews() {
    	super.initViews();
    	mStart = (TextView) findViewById(R.id.tv_reorder);
    	mListView = (ListView) findViewById(R.id.listview);
        
    }

    public void initDatas() {
        super.initDatas();
        // An existing list is kept if initDatas runs again, so earlier messages survive; the
        // adapter is handed this same list object.
        if (mList == null) {
        	mList = new ArrayList<Msg>();
		}
        myAdapter = new MyAdapter(this, mList);
        mListView.setAdapter(myAdapter);
    }

    public void initEvents() {
        super.initEvents();
    	mStart.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reorder:
			jumpToRecorderActivity();
			myAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	private void jumpToRecorderActivity() {
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		
		switch (arg0) {
		case 100:
			// For request 100, only result code 101 is handled; any other result for that request
			// is ignored.
			if (arg1 == 101) {
				String path = arg2.getStringExtra("path");
				uploadVideo(path);
			}
			break;

		default:
			break;
		}
		
		Log.d("arg0", ""+arg0);
		Log.d("arg1", ""+arg1);
	}
	
	private void uploadVideo(String path) {
		Log.d("path", path);
		Msg msg = new Msg();
		// MsgContent is an inner class of Msg, so it has to be created through the msg instance.
		msg.msgContent = msg.new MsgContent();
		Video video = new Video();
		video.videoUrl = path;
		msg.msgContent.video = video;
		// The adapter holds this same list by reference, so the new message shows up as a row once
		// notifyDataSetChanged runs.
		mList.add(msg);
		myAdapter.notifyDataSetChanged();
	}
	
	private void startDownFileService(String url) {
		Intent intent = new Intent(this, DownFileService.class);
		startService(intent);
	}
	
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Msg> mData;
		public MyAdapter(Context mContext, List<Msg> mData) {
			this.mData = mData;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position in the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is built on every call and convertView is not reused; DownFileService
			// then fills the view from the message.
			ChatVideoItem view = new ChatVideoItem(mContext);
			view.setBackgroundResource(R.drawable.chatfrom_bg2);
			DownFileService.getInstance().uploadVideoMsg(mData.get(position), view);
			return view;
		}
		
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("Videotext", intent.getStringExtra("path"));
		}
	}

}
