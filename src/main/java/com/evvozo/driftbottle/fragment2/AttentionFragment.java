/*
 * Shows the locally stored follow list in a ListView with a letter index, and lets a long press
 * enter a multi-select mode that unfollows the chosen users. BaseFragment2 drives the set-up
 * order: views are found, then data loads from DaoFriend into a FriendAdapter that shares the
 * ischeck map, then listeners and the broadcast receiver are attached. A delete goes from the
 * confirm dialog to DataService with the handler, and message 1003 on that handler removes the
 * chosen entries from the adapter and the local store and leaves multi-select mode. A broadcast
 * with branch BRANCH_INIT reloads the list from the store.
 */
package com.evvozo.driftbottle.fragment2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.adapter.FriendAdapter;
import com.evvozo.driftbottle.db.DaoFriend;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.FancyIndexer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class AttentionFragment extends BaseFragment2 implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,FancyIndexer.OnTouchLetterChangedListener  {

	/**
	 * BRANCH_INIT 刷新列表
	 */
	public static final int BRANCH_INIT = 1;
	/**
	 * Action used both in the receiver's IntentFilter and by any sender that wants this list
	 * reloaded; it is the fully qualified class name.
	 */
	public static final String ACTION = AttentionFragment.class.getName();
	private ListView mListView;
	private FriendAdapter adapterFriend;
	/**
	 * Row position to checked flag, handed to the adapter so changes here show after
	 * notifyDataSetChanged; keys are positions, not friends, so refresh resets them whenever
	 * selection ends.
	 */
	private HashMap<Integer, Boolean> ischeck;
	private LinearLayout mBottom;
	private RelativeLayout mRoot;
	/**
	 * Kept so the footer can be removed before checkAdapterIsEmpty decides again.
	 */
	private View footerView;
	/**
	 * 要删除的关注
	 */
	private List<Friend> delUsers;
	/**
	 * 是多选删除吗？
	 */
	private boolean isMulChoice;
	private User mySelf;
	private BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	private MHandler handler;
	private FancyIndexer mFancyIndexer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_attention, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		mBottom = (LinearLayout)fa.findViewById(R.id.attention_bottom);
		mListView = (ListView)fa.findViewById(R.id.attention_lv);
		mFancyIndexer = (FancyIndexer)fa.findViewById(R.id.bar);
		mRoot = (RelativeLayout)fa.findViewById(R.id.fragment_attention_root);
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		// Read before initAdapter because checkAdapterIsEmpty branches on the VIP flag; a null
		// user goes down the plain empty-view branch.
		mySelf = UserManager.getInstance().getCurrentUser();
		initHandler();
		// Both collections must exist before initAdapter, which passes ischeck into the adapter.
		ischeck = new HashMap<Integer, Boolean>();
		delUsers = new LinkedList<Friend>();
		initAdapter();
		super.initDatas();
	}
	
	/**
	 * 判断列表是否为空，来显示不同布局
	 */
	@Nullable
	private void checkAdapterIsEmpty() {

		//非VIP用户显示购买VIP提示
		if(null!=mySelf && mySelf.getIsVIP()==0){
			// Clears any earlier prompt and footer so repeated calls, such as a reload by
			// broadcast, do not stack copies.
			mRoot.removeAllViews();
			mListView.removeFooterView(footerView);
			// With no entries the prompt replaces the root's contents; otherwise it is added as a
			// list footer, only once.
			if(adapterFriend.getCount()==0){
				View view = View.inflate(fa, R.layout.fans_list_no_vip, null);
				TextView btBuy = (TextView) view.findViewById(R.id.bt_buy_vip_fans_text);
				btBuy.setText(R.string.vip_at_most_attention_100_peoples);
				btBuy.setTextColor(getResources().getColor(R.color.blue_theme));
				mRoot.addView(view);
				
			}else{
				if(mListView.getFooterViewsCount()==0){
					footerView = View.inflate(fa, R.layout.fans_list_no_vip, null);
					TextView btBuy = (TextView) footerView.findViewById(R.id.bt_buy_vip_fans_text);
					btBuy.setText(R.string.vip_at_most_attention_100_peoples);
					btBuy.setTextColor(getResources().getColor(R.color.blue_theme));
					mListView.addFooterView(footerView);
				}
			}
		}else{
			UIManager.setEmptyView(fa,mListView,R.drawable.img_no_concernman,R.string.tip_no_concernman);
		}
	}

	private void initHandler() {
		handler = new MHandler(fa) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Sent through the handler given to DataService.delAttention; the list is changed
				// only after this message, not when the dialog is confirmed.
				case 1003:
					adapterFriend.remove(delUsers);
					DaoFriend.delete(delUsers, 1);
					// cancelMng clears delUsers, so removal from the adapter and the store must
					// come before it.
					cancelMng();
					adapterFriend.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	public void initAdapter() {
		// Same argument 1 as DaoFriend.delete in the handler.
		List<Friend> list = DaoFriend.queryAll(1);
		adapterFriend = new FriendAdapter(list,fa,ischeck);
		mListView.setAdapter(adapterFriend);
		
		//设置空数据状态
		checkAdapterIsEmpty();
	}
	
	@Override
	public void initEvents() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		BroadcastUtil.register(fa, myBroadcastReceiver, new IntentFilter(ACTION));
		mFancyIndexer.setOnTouchLetterChangedListener(this);
		super.initEvents();
	}

	@Override
	public void onDestroy() {
		fa.unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}
	private void refresh() {
		// Unchecks every current row position so old selections do not show when the next
		// multi-select starts.
		for (int i = 0; i < adapterFriend.getCount(); i++) {
			ischeck.put(i, false);
		}
		adapterFriend.notifyDataSetChanged();
	}
	public void cancelMng(){
		mBottom.setVisibility(View.GONE);
		isMulChoice = false;
		adapterFriend.setDelMode(isMulChoice);
		delUsers.clear();
		refresh();
	}
	private void showDelDialog(){
		// With nothing selected no dialog is shown; it only leaves multi-select mode.
		if(delUsers==null || delUsers.isEmpty()){
			cancelMng();
			return;
		}
		new AlertDialog.Builder(fa).setTitle("温馨提示").setMessage("确定取消关注此用户？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyJSONObject param = new MyJSONObject();
				JSONArray attentionIdList = new JSONArray();
				// Sends the attentionId of each selected entry in one request, with the current
				// user id and delType 1000.
				final int size = delUsers.size();
				for (int i = 0; i < size; i++) {
					attentionIdList.put(delUsers.get(i).attentionId);
				}
				param.put("attentionIdList", attentionIdList);
				param.put("userId", UserManager.getInstance().getCurrentUserId());
				param.put("delType", 1000);
				DataService.delAttention(param, delUsers, fa, handler);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_delete:
			showDelDialog();
			break;
		case R.id.lin_cancel:
			cancelMng();
			break;
		case R.id.bt_buy_vip_fans:
			SkipManager.goVIPBuyActivity(fa);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the count is the row after the last entry, which is the footer when
		// one is shown, so it is ignored.
		if(null==adapterFriend || position==adapterFriend.getCount())
			return;
		// In multi-select mode a tap toggles the row instead of opening that user's page.
		if(isMulChoice){
			changeDelUser(position);
		}else{
			if(position<0 || position>adapterFriend.getCount()){
				return;
			}
			Friend f = (Friend) adapterFriend.getItem(position);
			if(null==f)
				return;
			User user = f.userInfo;
			if(null==user)
				return;
			SkipManager.goVzone(fa, user.getUserId());
		}
	}
	//取消关注多选
	public void changeDelUser(int position) {
		if(null==adapterFriend || position<0 || position>adapterFriend.getCount()){
			return;
		}
		Friend f = (Friend) adapterFriend.getItem(position);
		if(null==f)
			return;
		
		// Toggle: a friend already in delUsers is removed and its row unchecked, otherwise added
		// and checked; tapping row 2 twice leaves delUsers as before and ischeck(2) false.
		if(delUsers.contains(f)){
			delUsers.remove(f);
			ischeck.put(position, false);
		}else{
			delUsers.add(f);
			ischeck.put(position,true);
		}
		adapterFriend.notifyDataSetChanged();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(null==adapterFriend || position==adapterFriend.getCount())
			return true;
		// Switches the adapter and bottom bar into delete mode and also selects the pressed row,
		// so the first choice needs no extra tap.
		isMulChoice = true;
		adapterFriend.setDelMode(isMulChoice);
		mBottom.setVisibility(View.VISIBLE);
		changeDelUser(position);
		// Returning true consumes the press, so onItemClick does not also run for it.
		return true;
	}
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches no case, so the broadcast is ignored.
			int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
			case BRANCH_INIT:
				initAdapter();
				break;
			}
		}
	}

	@Override
	public void onTouchLetterChanged(String s) {
		//该字母首次出现的位置
		if(null==adapterFriend)
			return;
		List<Friend> list = adapterFriend.getList();
		final int size = list.size();
		// Scans for the first friend whose sortLetters equals the touched letter and jumps there;
		// if none matches, such as touching Z with no Z entries, the list does not move.
		for(int i=0;i<size;i++){
			Friend f = list.get(i);
			if(TextUtils.equals(f.sortLetters, s)){
				mListView.setSelection(i);
				return;
			}
		}
	}
	
}
