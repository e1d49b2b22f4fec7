/*
 * Shows the visitors who have looked at the current user. initDatas first fills the list from the
 * local DaoVisitor store, capped by getLimitNum. It then sends two network requests that answer on
 * handler, and broadcasts to the conversation list to clear its badge. Message 1004 brings a
 * visitor-limit string, which is stored and shown with VIP text; 1005 brings visitors, which are
 * appended to the adapter and trimmed to the limit. Tapping a row opens that visitor's space
 * through SkipManager.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.driftbottle.adapter.VisitorAdapter;
import com.evvozo.driftbottle.db.DaoVisitor;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.Visitor;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.List;

/**
 * 来访者界面
 */
public class VisitorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView; // 来访者列表
	private VisitorAdapter adapterVisitor;

	/**
	 * Set in initDatas; the handler uses it to build the limit text.
	 */
	private Resources rs;
	private TextView tvVip;
	private ImageView ivVip;
    private Handler handler = new MHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Reply to queryData. An empty or non-numeric value is stored as Integer.MAX_VALUE,
            // which later reads as no limit: "20" stores 20, "" stores MAX_VALUE.
            case 1004:
				String dataValue = (String) msg.obj;
				int num;
				if (TextUtils.isEmpty(dataValue)) {
					num = Integer.MAX_VALUE;
				} else if (TextManager.isIntStr(dataValue)) {
					num = Integer.valueOf(dataValue);
				} else {
					num = Integer.MAX_VALUE;
				}
				MyApplication.getApp().getSpUtil().setVisitorNumLimit(num);
				findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
				UserManager.getInstance(VisitorActivity.this).getCurrentUser().getIsVIP();
				// Reads back the value just saved, so the shown number matches the stored limit.
				int sum = MyApplication.getApp().getSpUtil().getVisitorNumLimit();
				// For a VIP, MAX_VALUE shows the no-limit text and any other value shows the label
				// plus the number. A non-VIP always gets the label plus the number.
				if (UserManager.getInstance().isVip()) {
					ivVip.setImageResource(R.drawable.badge_vip);
					if (sum == Integer.MAX_VALUE) {
						tvVip.setText(R.string.visitor_no_limit);
					} else {
						tvVip.setText(rs.getString(R.string.visitor_vip_num) + sum);
					}
				} else {
					tvVip.setText(rs.getString(R.string.visitor_unvip_num) + sum);
				}
					break;
            case 1005:
            	// Reply to newQueryVisitor; msg.obj is cast to a list of visitors, and nothing is
            	// done if it is null or the adapter is not built yet.
            	List<Visitor> visitorList = (List<Visitor>) msg.obj;
            	if (visitorList != null && adapterVisitor != null) {
            		// New visitors go after the ones already listed, then the list is cut to its
            		// first limit entries. For example, 8 local plus 5 new with the non-VIP limit
            		// of 10 keeps the first 10, so 3 of the new ones are dropped.
            		adapterVisitor.addItemLast(visitorList);
					List<Visitor> list = adapterVisitor.getList();
					int limit = getLimitNum();
					if (list.size() > limit) {
						adapterVisitor.setList(list.subList(0, limit));
					}
					adapterVisitor.notifyDataSetChanged();

				}
            	break;
			default:
				break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visitor);
        TitleManager.addView(this, R.string.action_bar_visitor);
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        super.initViews();
        tvVip = (TextView) findViewById(R.id.tv_vip);
        ivVip= (ImageView) findViewById(R.id.iv_vip);
        mListView = (ListView) findViewById(R.id.lv_allvisitor);
    }

    public void initDatas() {
        super.initDatas();
        rs = getResources();
        initAdapter();
        queryData();
        newQueryVisitor();
        clearPoint();
    }
	private void initAdapter() {
    	// 从数据库获取数据
		List<Visitor> list = DaoVisitor.queryAll(UserManager.getInstance().getCurrentUser(), getLimitNum());
		adapterVisitor = new VisitorAdapter(list, this);
		mListView.setAdapter(adapterVisitor);
	}
    public void initEvents() {
    	mListView.setOnItemClickListener(this);
        super.initEvents();
    }

    
	/**
	   * @describe 清除来看的小红点条数
	   * @return void
	   */
	private void clearPoint() {
		// 读取后通知会话列表界面 清除小红点
		BroadcastUtil.bToConversation("99999914", VisitorActivity.this, 2);
	}

    /**
	 * 通过网络 查询来访者数据
	 */
	public void queryData() {
		MyJSONObject param = new MyJSONObject();
		param.put("dataName", "visitor");
		param.put("isVIP", UserManager.getInstance().getCurrentUserVip());
		DataService.queryData(param, this, handler);
	}

	/**
     * 新的查看谁看过我列表接口
     */
	private void newQueryVisitor() {
		MyJSONObject param = new MyJSONObject();
		String mySelfId = UserManager.getInstance().getCurrentUserId();
		param.put("userId", mySelfId);
		// The key ends with the user id, so each account keeps its own last update time.
		long queryTime = PreferencesManager.getLong(this, "new_query_visitor_updatetime"+mySelfId);
		param.put("updateTime", queryTime);
		// Asks for as many visitors as the display limit allows.
		param.put("pageNum", getLimitNum());
		DataService.newQueryVisitor(param, this, handler);
	}
	
	/**
	 *	根据是否是vip用户得到显示访客的最大数量
	 */
	private int getLimitNum() {
		// 普通用户 下 默认最多显示10条
		int limit;
		// The limit is read from a key prefixed with the VIP flag: "1visitor", default 30, for
		// VIPs and "0visitor", default 10, for others.
		if (UserManager.getInstance().isVip()) { // VIP用户
			limit = PreferencesManager.getInt(this, "1visitor", 30);
		} else { // 非VIP
			limit = PreferencesManager.getInt(this, "0visitor", 10);
		}
		return limit;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Visitor model = (Visitor) parent.getItemAtPosition(position);
        // A row with no Visitor or no userInfo does nothing on tap.
        if (model != null) {
            User userInfo = model.userInfo;
            if (userInfo != null) {
                SkipManager.goVzone(this, userInfo.getUserId());
            }
        }
    }

}
