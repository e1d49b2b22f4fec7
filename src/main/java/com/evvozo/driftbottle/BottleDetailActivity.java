/*
 * Shows one bottle in a list header above its comments and tracks what the user changes here.
 * initDatas shows a bottle passed in the intent at once, then asks DataService for fresh bottle
 * data and the first page of comments. Every reply, and every message the comments adapter
 * forwards, arrives on one MHandler keyed by msg.what, which updates the bottle, the adapter and
 * the header counts. A broadcast on ACTION re-reads the logged-in user and reloads the bottle.
 * finish packs the result for whichever screen started this one.
 */
package com.evvozo.driftbottle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetec.manager.BroadcastUtil;
import com.evvozo.driftbottle.adapter.CommentsAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.CommentMainModel2;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.io.Serializable;

/**
 * 瓶子详情: one bottle ("bottleId", or the "bottleInfo" already loaded) with its comments. One can
 * support it, comment, support or delete one's comments, and delete one's own bottle. Leaving
 * answers RESULT_OK with bottleId, position, DeleteDone and the support and comment counts
 * added here (MyBottleActivity's request 11).
 */
public class BottleDetailActivity extends BaseActivity {

	/**
	 * Action this screen's receiver listens on; it is the class's full name.
	 */
	public static final String ACTION = BottleDetailActivity.class.getName();

	private String bottleId;
	private BottleInfo bottle;
	private User mySelf;
	/**
	 * Only the changes made on this screen, not totals: a support adds one to supportNum, a
	 * comment adds one to commentNum and a deleted comment takes one off. For example, one
	 * support, two comments and one deletion give 1 and 1. finish returns them so the caller can
	 * adjust its own row.
	 */
	private int supportNum, commentNum;
	/**
	 * Set when the bottle is deleted here or the server reports it gone, so the result tells the
	 * caller to drop it.
	 */
	private boolean deleteDone;

	private ListView mListView;
	private CommentsAdapter adapter;
	private View mHeader;
	private EditText mInput;

	/**
	 * After a login elsewhere, this reloads the user so ownership checks and requests use the new
	 * id.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 登录成功后重新读取
			mySelf = UserManager.getInstance().getCurrentUser();
			queryBottleInfo();
		}
	};

	private MHandler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A BottleInfo reply is shown. Any other non-null object means the bottle no longer
			// exists, so the screen closes with deleteDone set. A null object does nothing.
			case 1005:
				if (msg.obj instanceof BottleInfo) {
					showBottle((BottleInfo) msg.obj);
				} else if (msg.obj != null) {// 100060: 瓶子已删除
					showToast(R.string.toast_bottle_not_exist);
					deleteDone = true;
					finish();
				}
				break;
			// The page replaces the whole list. A reply with no review list keeps what is already
			// shown.
			case 1010:
				CommentMainModel2 model = (CommentMainModel2) msg.obj;
				if (model.getReviewList() != null) {
					adapter.reset(model.getReviewList());
					adapter.notifyDataSetChanged();
				}
				break;
			case 1002:// 赞成功
				// Both counters move: supportNum goes into the result, and bottle.supportNum
				// drives the header through showCounts.
				supportNum++;
				bottle.supportNum++;
				showCounts();
				break;
			case 1006:// 评论成功
				// A reply without review info still clears the input and counts the comment.
				Comment comment = ((ReviewInfoModel) msg.obj).getReviewInfo();
				if (comment != null) {
					adapter.addItemTop(java.util.Collections.singletonList(comment));
					adapter.notifyDataSetChanged();
				}
				mInput.setText("");
				commentNum++;
				bottle.reviewNum++;
				showCounts();
				break;
			case 1004:// 删除评论成功
				// Removes only the first comment whose reId matches msg.obj. The counts fall by
				// one whether or not a match was found.
				for (Comment c : adapter.getList()) {
					if (TextUtils.equals(c.getReId(), (String) msg.obj)) {
						adapter.remove(c);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				commentNum--;
				bottle.reviewNum--;
				showCounts();
				break;
			case 1003:// 删除瓶子成功
				deleteDone = true;
				finish();
				break;
			case 1007:// 赞评论
				// Sent by the adapter when a comment is supported. Nothing is sent while no user
				// is logged in.
				if (mySelf != null) {
					MyJSONObject param = new MyJSONObject();
					param.put("userId", mySelf.getUserId());
					param.put("reId", ((Comment) msg.obj).getReId());
					DataService.loveBottleReview(param, (Comment) msg.obj, BottleDetailActivity.this, handler);
				}
				break;
			case 1009:// 自己的评论可删除
				Comment c = (Comment) msg.obj;
				// Deletion is asked for only when the comment's author is the logged-in user. Any
				// other comment is ignored.
				if (mySelf != null && TextUtils.equals(c.getUserId(), mySelf.getUserId())) {
					MyJSONObject param = new MyJSONObject();
					param.put("userId", mySelf.getUserId());
					param.put("bottleId", bottleId);
					param.put("reId", c.getReId());
					DataService.delBottleReview(param, BottleDetailActivity.this, handler);
				}
				break;
			case 1016:
				SkipManager.goVzone(BottleDetailActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title bar are set before super.onCreate runs.
		setContentView(R.layout.activity_bottle_detail);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_bottle_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.bottle_detail_lv);
		mInput = (EditText) findViewById(R.id.bottle_detail_input);
		// The header is inflated without a parent and added as a list header, so it scrolls with
		// the comments. Its views must be looked up through mHeader.
		mHeader = View.inflate(this, R.layout.header_bottle_detail, null);
		mListView.addHeaderView(mHeader);
		((ImageView) mHeader.findViewById(R.id.comm_support_icon)).setImageResource(R.drawable.support_small_nor);
		// These three header views route their clicks to this activity's onClick.
		for (int id : new int[] { R.id.bottle_detail_content_img, R.id.comm_support_icon, R.id.comm_support_text }) {
			mHeader.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void initDatas() {
		mySelf = UserManager.getInstance(this).getCurrentUser();
		bottleId = getIntent().getStringExtra("bottleId");
		adapter = new CommentsAdapter(this);
		adapter.setHandler(handler);
		mListView.setAdapter(adapter);
		// A preloaded bottle fills the header at once. queryBottleInfo still runs, and its 1005
		// reply replaces the bottle.
		BottleInfo preloaded = (BottleInfo) getIntent().getSerializableExtra("bottleInfo");
		if (preloaded != null) {
			showBottle(preloaded);
		}
		queryBottleInfo();
		MyJSONObject param = new MyJSONObject();
		param.put("bottleId", bottleId);
		// Requests only page 1, with 20 comments per page.
		param.put("pageIndex", 1);
		param.put("pageNum", 20);
		DataService.queryMoreBottleComments(param, this, handler);
	}

	@Override
	public void initEvents() {
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
	}

	private void queryBottleInfo() {
		MyJSONObject param = new MyJSONObject();
		// Without a logged-in user, a fixed id string is sent in place of a user id.
		param.put("userId", mySelf == null ? "0000000000" : mySelf.getUserId());
		param.put("bottleId", bottleId);
		DataService.queryBottleInfo(param, this, handler);
	}

	private void showBottle(final BottleInfo info) {
		// bottle is set first because showCounts, called at the end, reads it.
		bottle = info;
		User owner = info.userInfo;
		if (owner != null) {
			User.setUserInfo((ImageView) mHeader.findViewById(R.id.bottle_detail_portrait),
					(TextView) mHeader.findViewById(R.id.bottle_detail_name),
					(LinearLayout) mHeader.findViewById(R.id.header_bottle_detail_hlv), owner.getTempHeadImg(),
					owner.getIdentityType(), owner.getNickName(), owner.getIsVIP(), owner.getLevel(),
					owner.getBadgeList());
		}
		TextView content = (TextView) mHeader.findViewById(R.id.bottle_detail_content_text);
		// The content text is hidden when it is empty.
		content.setVisibility(TextUtils.isEmpty(info.content) ? View.GONE : View.VISIBLE);
		content.setText(info.content);
		TextView time = (TextView) mHeader.findViewById(R.id.comm_time);
		time.setVisibility(View.VISIBLE);
		time.setText(TextManager.formatTime(info.createTime));
		ImageView img = (ImageView) mHeader.findViewById(R.id.bottle_detail_content_img);
		if (!TextUtils.isEmpty(info.shortPic)) {
			img.setVisibility(View.VISIBLE);
			ImageManager.display(info.shortPic, img);
		} else {
			img.setVisibility(View.GONE);
		}
		// 自己的瓶子可以删除
		if (mySelf != null && owner != null && TextUtils.equals(owner.getUserId(), mySelf.getUserId())) {
			// Rebuilds the title bar with a delete text on the right. onClick handles it as
			// action_bar_right_text.
			TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_bottle_detail, R.string.delete);
		}
		showCounts();
	}

	/**
	 * Reads bottle, so it needs a bottle already shown; showBottle sets one before calling this.
	 */
	private void showCounts() {
		((TextView) mHeader.findViewById(R.id.comm_support_text)).setText(String.valueOf(bottle.supportNum));
		((TextView) mHeader.findViewById(R.id.comm_comment))
				.setText(getString(R.string.bottle_detail_comment_num, bottle.reviewNum));
	}

	@Override
	public void onClick(View v) {
		// The first switch handles actions that need neither a loaded bottle nor a login. Each
		// case returns.
		switch (v.getId()) {
		case R.id.action_bar_left_iv:
			finish();
			return;
		case R.id.comm_comment:
			mInput.requestFocus();
			return;
		case R.id.bottle_detail_portrait:
			if (bottle != null && bottle.userInfo != null) {
				SkipManager.goVzone(this, bottle.userInfo.getUserId());
			}
			return;
		case R.id.bottle_detail_content_img:
			showImages();
			return;
		}
		// Everything below needs a loaded bottle. A logged-out user is sent to the login choice
		// instead.
		if (bottle == null) {
			return;
		}
		if (mySelf == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		// Support, comment and delete all share this userId and bottleId parameter.
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("bottleId", bottleId);
		switch (v.getId()) {
		case R.id.comm_support_icon:
		case R.id.comm_support_text:
			DataService.loveBottle(param, this, handler);
			break;
		case R.id.bottle_detail_send:
			String content = TextManager.getStringByET(mInput);
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.toast_comment_cannot_null);
				return;
			}
			param.put("reContent", content);
			DataService.addBottleReview(param, this, handler);
			break;
		case R.id.action_bar_right_text:
			DataService.delBottle(param, this, handler);
			break;
		}
	}

	private void showImages() {
		Intent intent;
		// More than one picture with a sub-list opens the gallery. Otherwise the single viewer
		// gets the full url, or shortPic when url is empty.
		if (bottle.picNum > 1 && bottle.subList != null) {
			intent = new Intent(this, ImageFrameShowActivity.class);
			intent.putExtra("imageUrls", (Serializable) bottle.subList);
		} else {
			intent = new Intent(this, SingleImageFrameShowActivity.class);
			intent.putExtra("imageUrl", TextUtils.isEmpty(bottle.url) ? bottle.shortPic : bottle.url);
		}
		startActivity(intent);
	}

	@Override
	public void finish() {
		// Every exit builds this result, whether by back, by deletion or because the bottle is
		// gone. position echoes the caller's extra, or -1 when it is absent.
		Intent data = new Intent();
		data.putExtra("bottleId", bottleId);
		data.putExtra("position", getIntent().getIntExtra("position", -1));
		data.putExtra("DeleteDone", deleteDone);
		data.putExtra("supportNum", supportNum);
		data.putExtra("commentNum", commentNum);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
