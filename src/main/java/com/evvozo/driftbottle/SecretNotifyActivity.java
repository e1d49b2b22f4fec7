/*
 * Shows the current user's secret notifications in a pull-up list. A per-user counter in
 * preferences decides the mode: paged "all messages" when the counter is zero, or a single unread
 * batch otherwise. Each request goes through DataService with a result code, and the MHandler
 * below receives the reply. The handler updates mdata, then posts a second success code, which
 * refreshes the adapter and the clear button. Deletes follow the same two-step path. The adapter
 * reads from mdata, and list positions from the pull-to-refresh view are reduced by one before
 * indexing it.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.SecretNotifyListAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.QueueMsgResult;
import com.evvozo.driftbottle.model.SecertNotifyModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecretNotifyActivity extends BaseActivity {
		private TextView actionBarRight;
		private PullToRefreshListView mRefreshListView;
		private ListView mListView;
		private List<SecertNotifyModel> mdata;
		private SecretNotifyListAdapter mAdapter;
		public final String mimeType = "text/html";
		public final String encoding = "utf-8";
		/**
		 * Set from the server's isMore flag after each all-messages page. When false, pulling up
		 * shows a toast instead of sending a request.
		 */
		private boolean isMore=true;
		
		/**
		 * Sent as "type" on every query and delete request.
		 */
		public static final String SECRET_MSG_TYPE = "1000";
		public static final String SECRET_UNREAD_MSG_TYPE = "100";						//秘密-未读消息
		public static final String SECRET_ALL_MSG_TYPE = "101";							//秘密—所有的
		
		/**
		 * These share values with the qtype codes above, but they are sent under the "delType"
		 * key, so they do not collide.
		 */
		public static final String DELETE_ONE_MSG = "100";							//秘密-单删,全部删除
		public static final String DELETE_ALL_MSG = "101";
		/**
		 * Handler codes for UI updates. They are distinct from the raw network result codes 1000
		 * and 1001 used in handleMessage.
		 */
		public static final int SECRET_UNREAD_MSG_SUCCESS = 2000;
		public static final int SECRET_ALL_MSG_SUCCESS = 2001;
		public static final int DELETE_ALL_MSG_SUCCESS = 2002;				
		public static final int DELETE_ONE_MSG_SUCCESS = 2003;				
		/**listview刷新完毕,主要用于listview不加载更多时提示并在刷新完时回弹*/
		public static final int LISTVIEW_REFRESH_COMPLETE = 2004;  
		/**
		 * Sent as pageNum, so each all-messages request asks for up to 20 items.
		 */
		public static final int PAGE_NUM=20;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.activity_secret_notify);
			TitleManager.addView(this, R.drawable.action_bar_back,R.string.action_bar_notify,R.string.action_bar_clean);
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public void initDatas() {
			clearSecretNotifyPoint();
			super.initDatas();
		}
		/**
		 * 所有新消息
		 */
		public void getAllMsgUpdata(){
			if(mdata==null){
				mdata = new ArrayList<SecertNotifyModel>();
			}
			mAdapter.setMdata(mdata);
			mAdapter.setShowType(0);
			if(mAdapter.getCount()!=0){
				actionBarRight.setVisibility(View.VISIBLE);
			}else{
				actionBarRight.setVisibility(View.INVISIBLE);
			}
			
			mAdapter.notifyDataSetChanged();
		}
		/**
		 * 未读消息
		 */
		public void getUnreadMsgUpdata(){
			if(mdata==null){
				mdata = new ArrayList<SecertNotifyModel>();
			}
			mAdapter.setMdata(mdata);
			mAdapter.setShowType(1);
			actionBarRight.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * 全部清空
		 */
		public void cleanAllMsgUpdata(){
			if(mdata==null){
				mdata = new ArrayList<SecertNotifyModel>();
			}
			// Runs after the server reports delete-all success, so the local list is emptied only
			// then.
			mdata.clear();
			mAdapter.setMdata(mdata);
			actionBarRight.setVisibility(View.INVISIBLE);
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 *单个清空 
		 */
		public void cleanOneMsgUpdata(int position){
			if(mdata==null){
				mdata = new ArrayList<SecertNotifyModel>();
			}
			if(position-1<mdata.size()){
				mdata.remove(position-1);
			}
			mAdapter.setMdata(mdata);
			mAdapter.notifyDataSetChanged();
		}
		/**
		 * 加载更多
		 */
		public void onclickAllMsg() {
			if(mdata!=null && mdata.size()>0){
				// Uses the msgId of the last loaded item as the paging cursor for the next page.
				queryAllMsg(UserManager.getInstance(this).getCurrentUserId(), mdata.get(mdata.size()-1).getMsgId(), false);
			}
			mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);
		}
		
		public void initViews() {
			super.initViews();
			
			mRefreshListView = (PullToRefreshListView) findViewById(R.id.secret_notity_pullview);
			mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);						//可以上拉
			mListView =mRefreshListView.getRefreshableView();
			
			actionBarRight=(TextView) findViewById(R.id.action_bar_right_text);
			mdata = new ArrayList<SecertNotifyModel>();
			mAdapter = new SecretNotifyListAdapter(this, mdata);
			mListView.setAdapter(mAdapter);
			setLinstener();
			User mySelf = UserManager.getInstance(this).getCurrentUser();
			int allOrUnread = 0;
			if(mySelf!=null){
				// A non-zero stored counter means unread notifications exist. For example, 3
				// selects the unread query and 0 selects the paged all-messages query.
				allOrUnread = PreferencesManager.getInt(this, "NOTIFY_SECRET_NUMBER"+mySelf.getUserId());          //所有——0， 未读-非0
			}
			// Hidden until data arrives; getAllMsgUpdata decides visibility afterwards.
			actionBarRight.setVisibility(View.INVISIBLE);
			if (allOrUnread == 0) {
				mRefreshListView.setMode(Mode.PULL_UP_TO_REFRESH);				
				// "0" serves as the cursor for the first page.
				queryAllMsg(UserManager.getInstance(this).getCurrentUserId(), "0", true);
			}else{
				// Paging is disabled in unread mode because the unread list comes back in one
				// request.
				mRefreshListView.setMode(Mode.DISABLED);
				queryUnreadMsg(UserManager.getInstance(this).getCurrentUserId(), "0", true);
			}
			
		}
		
		public void setLinstener() {
			
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Secret secret = new Secret();
					// Minus one skips the header row that the pull-to-refresh list adds.
					SecertNotifyModel model = (SecertNotifyModel) mAdapter.getItem(arg2-1);
					if (model != null) {
						// Action "1000" opens the secret detail screen. Any other action opens the
						// comment thread, which first requires a network connection.
						if (TextUtils.equals(model.getAction(), "1000")) {
							// secretId is set only when the id parses as an integer, and
							// contentType only when it is non-empty, so bad values leave those
							// fields at their defaults.
							if (TextManager.isIntStr(model.getId())) {
								secret.secretId = Integer.parseInt(model.getId());
							}
							secret.content = model.getContent();
							if (model.getContentType() != null && !model.getContentType().equals("")) {
								secret.contentType = Integer.parseInt(model.getContentType());
							}
							secret.url = model.getShortPic();
							SkipManager.goSecretDetail(secret, -1, SecretNotifyActivity.this);
						}else{
							if (DataService.isNetworkConnected(SecretNotifyActivity.this)) {
								SkipManager.goSecretOneComment(model.getShortPic(), model.getId(), model.getParentId(), model.getReId(), SecretNotifyActivity.this,0);
							}else{
								To.show(SecretNotifyActivity.this, R.string.toast_have_not_net);
							}
						}
					}
				}
			});
			
			/**
			 * 长按clean消息
			 */
			mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					final SecertNotifyModel model = (SecertNotifyModel) mAdapter.getItem(arg2-1);
					// The raw position is kept without subtracting one, because cleanOneMsgUpdata
					// subtracts it itself.
					final int postiton = arg2;
					if(model!=null){
						UIManager.getDialog(SecretNotifyActivity.this, "清除此条消息?", "确定", new OnClickListener() {
							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.dialog_bt_sure:
									deleteOneMsg(UserManager.getInstance(SecretNotifyActivity.this).getCurrentUserId(), model.getMsgId(), postiton);
									break;
								default:
									break;
								}
							}
						}).show();
					}
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
			mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(isMore){
						if (mdata != null && mdata.size() > 0) {
							queryAllMsg(UserManager.getInstance(SecretNotifyActivity.this).getCurrentUserId(), mdata.get(mdata.size() - 1).getMsgId(), false);
						}else{
							// An empty list falls back to the first-page cursor "0".
							queryAllMsg(UserManager.getInstance(SecretNotifyActivity.this).getCurrentUserId(), "0", false);
						}
					}else{
						// With no more pages, a message is still posted so the handler ends the
						// refresh and the pull indicator springs back.
						To.show(SecretNotifyActivity.this, R.string.toast_have_not_more);
						Message msg=handler.obtainMessage(LISTVIEW_REFRESH_COMPLETE);
						handler.sendMessage(msg);
					}					
				}
				 
			});
		}
		
		public void refreshComplete() {
			mRefreshListView.onRefreshComplete();
		}
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_right_text:
				// The confirmation dialog opens only when something is loaded, since the delete
				// request needs the last item's msgId.
				if (mdata != null && mdata.size() > 0) {
					UIManager.getDialog(this, "清除所有消息?", "确定", new OnClickListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.dialog_bt_sure:
								// The msgId of the last loaded item is sent as the boundary of
								// the delete-all request.
								deleteAllMsg(UserManager.getInstance(SecretNotifyActivity.this).getCurrentUserId(), mdata.get(mdata.size()-1).getMsgId());
								break;
							default:
								break;
							}
						}
					}).show();
				}				
				break;
			default:
				break;
			}
	
		}
		
		private MHandler handler = new MHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				// Every message, including network replies, ends the pull-to-refresh indicator.
				mRefreshListView.onRefreshComplete();
				super.handleMessage(msg);
				Message msg2 = null;
				switch (msg.what) {
				/*
				 * 网络回调
				 */
				case 1000:                //所有消息
					QueueMsgResult result=(QueueMsgResult) msg.obj;
					// "1" means the server has further pages. Any other value, or an empty page,
					// disables pulling up.
					if (result.getIsMore().equals("1")) {
						isMore=true;
					}else{
						isMore=false;
						mRefreshListView.setMode(Mode.DISABLED);
					}
					if (result.getMsgList()!=null && result.getMsgList().size()>0) {
						// Pages are appended rather than replacing the list, so the list grows
						// page by page through the last-msgId cursor.
						mdata.addAll(result.getMsgList());
					}else{
						mRefreshListView.setMode(Mode.DISABLED);
					}					
					// The UI refresh runs as a separate message after the data has been merged.
					msg2 = handler.obtainMessage(SECRET_ALL_MSG_SUCCESS);
					handler.sendMessage(msg2);
					break;
					
				case 1001:                //未读消息				
					QueueMsgResult unReadResult=(QueueMsgResult) msg.obj;
					// The unread reply replaces mdata as a whole. If the list is null,
					// getUnreadMsgUpdata substitutes an empty one.
					mdata = unReadResult.getMsgList();		
					msg2 = handler.obtainMessage(SECRET_UNREAD_MSG_SUCCESS);              
					handler.sendMessage(msg2);
					break;
					
					/*
					 * 事件回调
					 * 未读消息的
					 * 所有的，包括新消息，加载更多
					 */
				case SECRET_ALL_MSG_SUCCESS:
					getAllMsgUpdata();
					break;
				case SECRET_UNREAD_MSG_SUCCESS:
					getUnreadMsgUpdata();
					break;
				case DELETE_ALL_MSG_SUCCESS:
					cleanAllMsgUpdata();
					break;
				case DELETE_ONE_MSG_SUCCESS:
					// Expects a map with an Integer under "position". Any other shape leaves the
					// list unchanged.
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					if(map!=null){
						Object positionObj = map.get("position");
						if(positionObj!=null && positionObj instanceof Integer){
							int position = (Integer) positionObj;
							cleanOneMsgUpdata(position);
						}
					}
					break;
				case LISTVIEW_REFRESH_COMPLETE:
					refreshComplete();
				default:
					break;
				}

			}
		};
		
		
		/**
		 * The result arrives in the handler as what 1000. lastId is the paging cursor.
		 */
		private void queryAllMsg(String userId,String lastId,boolean isFirstQuery){
			
			MyJSONObject param = new MyJSONObject();
			param.put("type", SECRET_MSG_TYPE);
			param.put("qtype", SECRET_ALL_MSG_TYPE);	
			param.put("pageNum", PAGE_NUM);	
			param.put("userId", userId);
			param.put("msgId", lastId);
			DataService.queryMsg(param, this,handler,1000);
		}
		
		/**
		 * Same request shape as queryAllMsg, but with the unread qtype and result code 1001.
		 */
		private void queryUnreadMsg(String userId,String lastId,boolean isFirstQuery){
			
			MyJSONObject param = new MyJSONObject();
			param.put("type", SECRET_MSG_TYPE);
			param.put("qtype", SECRET_UNREAD_MSG_TYPE);	
			param.put("pageNum", PAGE_NUM);	
			param.put("userId", userId);
			param.put("msgId", lastId);
			DataService.queryMsg(param, this,handler,1001);
		}
		
		private void deleteAllMsg(String userId,String lastId){
			
			MyJSONObject param = new MyJSONObject();
			param.put("type", SECRET_MSG_TYPE);
			param.put("delType", DELETE_ALL_MSG);	
			param.put("userId", userId);
			param.put("msgId", lastId);
			// On success the handler receives DELETE_ALL_MSG_SUCCESS and empties the local list.
			DataService.delMsg(param, this,DELETE_ALL_MSG_SUCCESS,handler);
		}
		
		private void deleteOneMsg(String userId,String msgId,int position){
			
			MyJSONObject param = new MyJSONObject();
			param.put("type", SECRET_MSG_TYPE);
			param.put("delType", DELETE_ONE_MSG);	
			param.put("userId", userId);
			param.put("msgId", msgId);
			// The position is passed through the request so the reply can tell the handler which
			// row to remove.
			DataService.delMsg(param, this,DELETE_ONE_MSG_SUCCESS, position, handler);
		}
		/**
		 * 清空秘密通知数目
		 */
		private void clearSecretNotifyPoint(){
			User mySelf = UserManager.getInstance(this).getCurrentUser();
			if(mySelf!=null){
				PreferencesManager.setInt(this, "NOTIFY_SECRET_NUMBER"+mySelf.getUserId(), 0);
				BroadcastUtil.bToMain(this, 5);
				BroadcastUtil.bToSecret(this, 4);
				BroadcastUtil.bToMySecret(this, 4);
			}
		}
}
