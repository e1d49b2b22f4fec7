/*
 * Shows the list of competition game notices stored under bottle type "4016", first from the local
 * database and then from the server, and loads older pages when the user pulls up from the bottom.
 * initDatas fills the adapter from the database and then sends a server query built from the
 * adapter's last bUId. Every reply arrives in the same handler under what 1000, whether it came
 * from the server or is a page read from the database. The type field is shared by the query, the
 * pull-up listener and the handler: 0 means a fresh load, 1 means a page appended by pull-up.
 */
package com.evvozo.driftbottle;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.FGIRedordAdapter;
import com.evvozo.driftbottle.db.DaoGameNotify;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GameNotify;
import com.evvozo.driftbottle.model.QueryGameMsgBModel;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;

public class FGIRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private FGIRedordAdapter adapterMsg;
    private ListView mListView;                     // 列表对象
    private PullToRefreshListView mPullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fgirecord);
        super.onCreate(savedInstanceState);
        TitleManager.addView(this, R.string.action_bar_fgi_record);
    }

    @Override
    public void initViews() {
        mPullView = (PullToRefreshListView) findViewById(R.id.fgi_record_pullview);
        // initAdapter sets the adapter on this inner list, not on the pull-to-refresh wrapper.
        mListView = mPullView.getRefreshableView();
        super.initViews();
    }

    @Override
    public void initDatas() {
    	// Cached rows go on screen first; when the database returns null no adapter is made, and
    	// queryGameNotice then sends bUId "0" with the loading flag set.
    	initAdapter(DaoGameNotify.queryAll(0,"4016"));
        queryGameNotice();
        // Only pulling up from the end starts a load; onPullDownToRefresh does nothing.
        mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        super.initDatas();
    }

    @Override
    public void initEvents() {
        mPullView.setOnRefreshListener(this);
        super.initEvents();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter(List<GameNotify> list) {
        // A null list leaves adapterMsg null, which both the query and the handler treat as
        // nothing shown yet.
        if(list != null){
        	adapterMsg = new FGIRedordAdapter(list, this);
        	mListView.setAdapter(adapterMsg);
        }
    }

    /**
     * 请求游戏通知记录
     */
    private void queryGameNotice() {
    	MyJSONObject param = new MyJSONObject();
        final String mySelfId = UserManager.getInstance(FGIRecordActivity.this).getCurrentUserId();
        param.put("userId", mySelfId);
        // "0" is sent when no adapter exists; otherwise the adapter's last bUId marks where the
        // server should continue.
        String bUId = "0";
        // True only when nothing is on screen yet, that is when there is no adapter or its list is
        // empty.
        boolean isLoading = false;
        if (adapterMsg != null) {
            bUId = adapterMsg.getLastBUId();
            List<GameNotify> list = adapterMsg.getList();
            if (list == null || list.isEmpty()) {
            	isLoading = true;
            }
        } else {
        	isLoading = true;
        }
        param.put("bUId", bUId);
        param.put("pageNum", TextManager.getPageNum(type));
        param.put("type", type);
        param.put("bottleType", "4016");
        // The last update time is read from preferences under a key ending with the user id, so
        // each account keeps its own value.
        param.put("updateTime", PreferencesManager.getLong(this, "query_game_result_list_update_time_fgi" + mySelfId));
        DataService.queryGameNotice(param, isLoading, this,handler);
        
    }
    private MHandler handler = new MHandler(this) {
    	
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
            // Called for every message before the switch, so the pull indicator stops even on an
            // error or an unknown code.
            mPullView.onRefreshComplete();
    		switch (msg.what) {
			case 1000:
				// On a pull-up reply (type 1), isMore decides whether pulling up stays on: 1 keeps
				// PULL_FROM_END, anything else disables it.
				QueryGameMsgBModel baseModel = (QueryGameMsgBModel) msg.obj; 
				if (baseModel == null) {
	                // 返回结果为空
	                showToast(R.string.toast_error);
	            } 
				else {
	                // 获取数据成功
	                if (type == 1) {
	                    // 设置是否可以上拉加载更多
	                    mPullView.setMode(1 == baseModel.isMore ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
	                }
	                List<GameNotify> list = baseModel.gameResultList;
	                if (list != null) {
	                    if (adapterMsg == null) {
	                    	initAdapter(list);
	                    } else {
	                    	// On a fresh load, a reply of 60 or more items replaces the rows shown
	                    	// from the database instead of adding to them; for example 60 items
	                    	// clear the cached rows first, while 59 are merged in.
	                    	if (list.size() >= 60 && type == 0) {
	                    		adapterMsg.getList().clear();
	                        }
	                        // The second argument is 0 for a fresh load and 1 for a pull-up page;
	                        // the list is redrawn only when addData reports a change.
	                        if (adapterMsg.addData(list, type == 0 ? 0 : 1)) {
	                        	adapterMsg.notifyDataSetChanged();
	                        }
	                    }
	                }
	            }
	            break;
			default:
				break;
			}
    	}
    };
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
    /**
     * Starts at 0 and is set to 1 by the first pull-up; nothing in this class sets it back.
     */
    private int type = 0;
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    	type = 1;
        // The next database page starts at the number of items already shown; for example, with 20
        // items on screen rows are read from offset 20.
        List<GameNotify> list = DaoGameNotify.queryAll(adapterMsg == null ? 0 : adapterMsg.getCount(),"4016");
        if (list == null || list.isEmpty()) {
            // 数据库中没有数据，向服务器请求
            queryGameNotice();
        } else {
            // 从数据库中加载
            QueryGameMsgBModel baseModel = new QueryGameMsgBModel();
            // A database page is marked as having more, so pulling up stays on until a page comes
            // back empty and the server is asked instead.
            baseModel.isMore = 1;
            baseModel.gameResultList = list;
            // Sent through the same handler as server replies, so database pages follow the same
            // merge path.
            MHandler.sendSuccessMsg(1000, baseModel, handler);
        }
    }
}
