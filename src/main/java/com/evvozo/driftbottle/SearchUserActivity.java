/*
 * Searches other users by nickname and lists the results; tapping a result opens that user's
 * space. Typing shows a search row with the typed text, and tapping it or pressing the keyboard's
 * search key calls search, which passes the current user id and nickname to DataService along with
 * the handler. The handler installs a new adapter for each result, and the broadcast receiver
 * updates follow state in whichever adapter is current. Before the first result the adapter is
 * null, so the click and broadcast paths check for it.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.adapter.UserSearchAdapter;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends BaseActivity implements TextView.OnEditorActionListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TextWatcher {

    private ListView mListView;
    private TextView mSearchUserContentText;
    private View mSearchUserContentItem;
    private EditText mEditText;
    /************************** 业务逻辑 ******************************/
    public static final String ACTION = SearchUserActivity.class.getName();
    /** 关注或取消关注后的更新 */
    public static final int BRANCH_RECEIVER_ATTENTION_OR_CANCEL = 1;
    private final BroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
    private UserSearchAdapter adapterUserSearch;
    /**
     * Results arrive as message 1000 with a Friend list in obj; a null list becomes an empty one,
     * which shows a toast and still installs an empty adapter so earlier results disappear.
     */
    private final Handler handler = new MHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1000:
                List<Friend> friendsList = (List<Friend>) msg.obj;
                if (friendsList == null) {
                    friendsList = new ArrayList<Friend>(1);
                }
                if (friendsList.isEmpty()) {
                    SearchUserActivity.this.showToast(R.string.toast_not_search_anybody);
                }
                adapterUserSearch = new UserSearchAdapter(friendsList, SearchUserActivity.this);
                mListView.setAdapter(adapterUserSearch);
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_user);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        mListView = (ListView) findViewById(R.id.search_user_lv);
        mEditText = (EditText) findViewById(R.id.search_user_et);
        mSearchUserContentItem = findViewById(R.id.search_user_content_item);
        mSearchUserContentText = (TextView) findViewById(R.id.search_user_content_text);
        super.initViews();
    }

    @Override
    public void initDatas() {
        // 设置搜索的无人状态
        mListView.setAdapter(null);
        UIManager.setEmptyView(this, mListView, R.drawable.empty_view_now_find_ta, -1);
        super.initDatas();
    }

    @Override
    public void initEvents() {
        mEditText
                .addTextChangedListener(this);
        mEditText.setOnEditorActionListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroy.
        BroadcastUtil.register(this, myBroadcastReceiver, new IntentFilter(ACTION));
        super.initEvents();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_user_cancel:
            finish();
            break;

        // The row made visible by onTextChanged serves as the search button.
        case R.id.search_user_content_item:
            search();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    /**
     * 搜索
     */
    private void search() {
        String text = TextManager.getStringByET(mEditText);
        // Blank text or a missing user id skips the request without any message to the user.
        if (!TextUtils.isEmpty(text)) {
            String mySelfId = UserManager.getInstance().getCurrentUserId();
            if (!TextUtils.isEmpty(mySelfId)) {
                MyJSONObject param = new MyJSONObject();
                param.put("userId", mySelfId);
                param.put("nickName", text);
                DataService.queryFriendsByNickName(param, this, handler);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch drag hides the soft keyboard; flings and the idle state leave it as it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            UIManager.hideSoftInputIsShow(this, mEditText);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stays null until the first search result arrives, so clicks on the empty
        // view do nothing.
        if (adapterUserSearch != null) {
            Friend f = (Friend) adapterUserSearch.getItem(position);
            if (f != null) {
                User userInfo = f.userInfo;
                if (userInfo != null) {
                    SkipManager.goVzone(this, userInfo.getUserId());
                }
            }
        }
    }

    /**
     * 接收广播
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra("broadcast_extra_branch", -1)) {
            case BRANCH_RECEIVER_ATTENTION_OR_CANCEL:
                // With no results shown yet there is nothing to update, so the friend extra is not
                // read.
                if (adapterUserSearch != null) {
                    Friend f = (Friend) intent.getSerializableExtra("friend");
                    // The list is redrawn only when the adapter reports a change for this friend.
                    if (f != null && adapterUserSearch.updateFriendAttentionState(f)) {
                        // 更新关注功能
                        adapterUserSearch.notifyDataSetChanged();
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For any non-empty text the row appears with that text in quotes; clearing the field
        // hides it again.
        if (!TextUtils.isEmpty(s)) {
            mSearchUserContentItem.setVisibility(View.VISIBLE);
            mSearchUserContentText.setText("搜索\"" + s + "\"");
        } else {
            mSearchUserContentItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in initEvents before the activity is torn down.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }
}
