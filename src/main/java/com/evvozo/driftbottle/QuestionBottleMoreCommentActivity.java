/*
 * Shows one answer to a question bottle as the list header, with its comments below loaded from
 * the server in pages of 20, and lets the user comment or reply, report, or delete their own
 * answer. initViews must run before initDatas, which needs the list view found there. initDatas
 * must run before initEvents, which uses the ListView obtained in initDatas. Every server reply
 * and some clicks come back through the handler as messages keyed by code: 1002/1003 for a page,
 * 1006 for a posted comment, 1007 for a further page, 1011 for a deletion, and 1012/1013 for
 * report and profile requests. mList is shared with the adapter, and parentId and toUserId pick
 * which comment a new post answers.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.QuestionBottleAnswerMoreAdapter;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.model.GiftsModel;
import com.evvozo.driftbottle.model.QueryAnswerReviewInfoModel;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoQuestionBottleAnswerUserInfo;
import com.evvozo.driftbottle.model.VoQuestionBottleReviewItem;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.PasteEditText;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionBottleMoreCommentActivity extends BaseActivity implements EmojiKeyboard.EventListener,AdapterView.OnItemClickListener,View.OnTouchListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private QuestionBottleAnswerMoreAdapter adpaterQuestionBottleAnswerMoreAdapter;
	private List<VoQuestionBottleReviewItem> mList;
	private View linHeadViewRight;
	private ImageView ivUserHead;
	private TextView tvUserName;
	private EmojiTextView tvContent;
	private TextView tvTime;
	private TextView tvComments;
	private TextView tvReport;
	private TextView tvAnonymily;
	private View mHeadView;
	private View mBottomContainer;
	private PasteEditText mCommentEt;
	private ImageButton mFace;
	private EmojiKeyboard mEmojiKeyboard;
	private View mFaceContainer;
	private ToggleButton mAnonymous;
	/**
	 * ANONYMOUS and PUBLIC are the isSecret flag values. PUBLIC's "0" also serves as the parentId
	 * for a comment on the answer itself and as the starting reId cursor for paging.
	 */
	private static final String ANONYMOUS = "1";
	private static final String PUBLIC = "0";
	private Resources rs;
	private User myself;
	/**
	 * Holds the reply target sent by addComment. It is PUBLIC for the answer itself, or a review's
	 * reId after commentItem.
	 */
	private String parentId = "";
	/**
	 * Read from the intent, and -1 when the extra is missing. The value 2 selects a different
	 * background, comment label and query endpoint.
	 */
	private int branch;
	private VoQuestionBottleAnswerUserInfo answerInfo;
	private List<GiftsModel> giftsList;
	private View topLine;
	/**
	 * Each message first ends any running pull-to-refresh animation, so a reply that fails or
	 * closes the screen never leaves the spinner stuck.
	 */
	private MHandler handler = new MHandler(this){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			// Both codes parse the same model. They differ only at the list step: 1002 appends to
			// a non-empty list and 1003 replaces it.
			case 1002:
			case 1003:
				QueryAnswerReviewInfoModel model = (QueryAnswerReviewInfoModel)msg.obj;
				if(model == null){
					showToast(R.string.toast_error);
					finish();
					return;
				}
				if(TextUtils.equals(model.getCode(),String.valueOf(100060))){
					showToast(R.string.toast_this_bottle_is_pornographic_and_can_not_be_viewed);
					finish();
					return;
				}
				// Only the exact string "0" disables paging. Any other isMore, including null,
				// keeps pull-from-end enabled.
				if(TextUtils.equals(String.valueOf(0), model.getIsMore())){
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				// This check comes after the paging mode is set, so the mode changes even on a
				// reply that then closes the screen.
				if(TextUtils.equals(String.valueOf(8001), model.getCode())){
					showToast(R.string.toast_answer_not_exist);
					finish();
					return;
				}
				// Answer data from the server replaces the copy passed in the intent and redraws
				// the header, so a screen opened with only a flagId gets filled in here.
				if(model.getAnswerInfo() != null){
					answerInfo = model.getAnswerInfo();
					initBottleInfo(answerInfo);
				}
				if(model.getReviewList() != null){
					// With 20 reviews already shown, a 1002 reply carrying 20 more leaves 40 in
					// mList.
					if(msg.what == 1002){
						if(mList == null || mList.isEmpty()){
							mList = model.getReviewList();
							updataList();
						}else{
							mList.addAll(model.getReviewList());
							if(mList != null)
								updataList();
						}	
					}else{
						mList = model.getReviewList();
						updataList();
					}
				}
				break;
				
			case 1006:
				// The keyboard is hidden and the input cleared before the result code is checked,
				// so the text is gone even when the server answers 8001 or 8002.
				UIManager.hideSoftInputIsShow(QuestionBottleMoreCommentActivity.this, mCommentEt);
				To.show(QuestionBottleMoreCommentActivity.this, R.string.toast_comment_success);
				mCommentEt.setText("");
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				// The reply is a map holding an Integer under "code" and, on success, a
				// ReviewInfoModel under "comment".
				int resultCode = (Integer) map.get("code");
				if (resultCode == 8001) {
					To.show(QuestionBottleMoreCommentActivity.this, R.string.toast_secret_not_exist);
					finish();
					return;
				} else if(resultCode == 8002) {
					
					To.show(QuestionBottleMoreCommentActivity.this, R.string.toast_comment_not_exist);
					return;
				}
				ReviewInfoModel reviewModel = (ReviewInfoModel) map.get("comment");
				VoQuestionBottleReviewItem item = new VoQuestionBottleReviewItem(reviewModel);
				if(mList == null){
					mList = new ArrayList<VoQuestionBottleReviewItem>();
				}
				// The new comment is inserted at index 0 so it appears at the top. The count is
				// raised locally without a refetch, for example 5 to 6.
				mList.add(0, item);
				updataList();
				if(answerInfo != null){
					answerInfo.setReviewNum(answerInfo.getReviewNum() + 1);
					tvComments.setText(answerInfo.getReviewNum() + "条评论");
				}
				
				// Sends the updated answerInfo with kind 1 so other screens can refresh their
				// count.
				broadcastUpdata();
				
				break;
			// Unlike 1002/1003, a null model here only shows a toast and keeps the screen open.
			case 1007:
				QueryAnswerReviewInfoModel moreModel = (QueryAnswerReviewInfoModel)msg.obj;
				if(moreModel == null){
					showToast(R.string.toast_error);
					break;
				}
				if(TextUtils.equals(String.valueOf(0), moreModel.getIsMore())){
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}else{
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}
				List<VoQuestionBottleReviewItem> list = moreModel.getReviewList();
				if(list != null && list.size() != 0){
					mList.addAll(list);
					if(mList != null)
						updataList();
				}
				break;
			// Broadcasts the deletion with kind 2 before closing, so lists elsewhere can drop the
			// answer.
			case 1011:
				To.show(QuestionBottleMoreCommentActivity.this, R.string.toast_del_success);
				broadcastDelete();
				finish();
				break;
			case 1012:
				VoQuestionBottleReviewItem modle = (VoQuestionBottleReviewItem) msg.obj;
				reportComment(modle);
				break;
			// The header avatar's click listener sends 1013 with the answer owner's id. A
			// logged-out user is sent to login instead of the profile.
			case 1013:
				if(myself == null){
					SkipManager.goLoginChose(QuestionBottleMoreCommentActivity.this);
				}else{
					String userId = (String) msg.obj;
					SkipManager.goVzone(QuestionBottleMoreCommentActivity.this, userId);
				}
				break;
			default:
				break;
			}
		};

	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and title bar are set before super.onCreate.
		setContentView(R.layout.activity_qusetion_bottle_more_comment);
		TitleManager.addView(this, R.drawable.action_bar_back, R.string.action_bar_bottle_type_question_more_comment);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		// The header reuses the answer row layout so the answer looks like a list item. Its
		// top-rounded background assumes comments follow, and updataList switches it when the list
		// is empty.
		mHeadView = View.inflate(this, R.layout.listitem_question_bottle_answer, null);
		linHeadViewRight = mHeadView.findViewById(R.id.lin_question_bottle_item_right);
		linHeadViewRight.setBackgroundResource(R.drawable.bg_radius5_white_solid_top);
		ivUserHead = (ImageView)mHeadView.findViewById(R.id.iv_question_bottle_item_answer_head_image);
		tvUserName = (TextView)mHeadView.findViewById(R.id.tv_question_bottle_item_answer_name);
		tvContent = (EmojiTextView)mHeadView.findViewById(R.id.tv_question_bottle_item_answer_content);
		tvTime = (TextView)mHeadView.findViewById(R.id.tv_question_bottle_item_answer_time);
		tvComments = (TextView)mHeadView.findViewById(R.id.tv_question_bottle_item_answer_comments_num);
		tvReport = (TextView)mHeadView.findViewById(R.id.tv_question_bottle_item_answer_report);
		tvAnonymily = (TextView)mHeadView.findViewById(R.id.listitem_comment_anonymily);
		topLine = mHeadView.findViewById(R.id.top_line);
		
		mBottomContainer = findViewById(R.id.bottle_detail_bottom_container);
		mCommentEt = (PasteEditText) findViewById(R.id.bottle_detail_comments_et);
		mFace = (ImageButton) findViewById(R.id.bottle_detail_face_ib);
		mEmojiKeyboard = (EmojiKeyboard) findViewById(R.id.bottle_detail_face);
		mFaceContainer = findViewById(R.id.bottle_detail_face_container);
		mAnonymous = (ToggleButton) findViewById(R.id.bottle_detail_comments_anonymous);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.bottle_detail_lv);

		// Created here so the adapter built in initDatas receives a non-null list.
		mList = new ArrayList<VoQuestionBottleReviewItem>();
		super.initViews();
	}

	@Override
	public void initDatas() {
		rs =  getResources();
		Intent intent = getIntent();
		branch = intent.getIntExtra("intent_extra_branch", -1);
		if (branch == 2) {
			mPullToRefreshListView.setBackgroundResource(R.drawable.bg_edit_sign_bottle);
		} else {
			mPullToRefreshListView.setBackgroundColor(rs.getColor(R.color.edit_question_bg));
		}
		myself = UserManager.getInstance(this).getCurrentUser();
		
		// Only pull-from-end is allowed, because this screen pages older comments and has no
		// pull-down refresh.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView = mPullToRefreshListView.getRefreshableView();
		adpaterQuestionBottleAnswerMoreAdapter = new QuestionBottleAnswerMoreAdapter(this, handler, mList);
		mListView.setAdapter(adpaterQuestionBottleAnswerMoreAdapter);
		mListView.addHeaderView(mHeadView);
		// Callers pass either a full answer object or only a flagId. In the second case a bare
		// object carries the id so the first query still sends answerId.
		answerInfo = (VoQuestionBottleAnswerUserInfo)intent.getSerializableExtra("answerInfo");
		if(answerInfo != null){
			initBottleInfo(answerInfo);
		}else{
			answerInfo = new VoQuestionBottleAnswerUserInfo();
			answerInfo.setFlagId(intent.getStringExtra("flagId"));
		}
		queryAnswerReviewInfo();
		super.initDatas();
	}
	
	
	@Override
	public void initEvents() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				queryMoreAnswerReviewInfo();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The parent's adapter is used because the header shifts positions. It maps
					// the clicked position, header included, to the right review.
					VoQuestionBottleReviewItem model = (VoQuestionBottleReviewItem) parent.getAdapter().getItem(position);
					commentItem(model);
			}
		});
		mHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the header makes the next post a comment on the answer itself: parentId
				// becomes "0" and toUserId becomes null.
				parentId = PUBLIC;
				toUserId = null;
				if (myself != null && !TextUtils.equals(toUserId, myself.getUserId())) {
					mCommentEt.setText("");
					mCommentEt.setHint("编辑评论");
					mCommentEt.requestFocus();
					UIManager.showSoftInput(QuestionBottleMoreCommentActivity.this, mCommentEt);
				}
			}
		});
		mCommentEt.setOnTouchListener(this);
		mEmojiKeyboard.setEventListener(this);
	
		super.initEvents();
	}
	
	
	
	
	/**
	 * An empty list only switches the header to the fully rounded background and does not notify
	 * the adapter.
	 */
	private void updataList() {
		if(mList == null || mList.size() == 0){
			linHeadViewRight.setBackgroundResource(R.drawable.bg_radius5_white_solid);
		}else{
			linHeadViewRight.setBackgroundResource(R.drawable.bg_radius5_white_solid_top);
			topLine.setVisibility(View.VISIBLE);
			adpaterQuestionBottleAnswerMoreAdapter.setmList(mList);
			adpaterQuestionBottleAnswerMoreAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Fills the header in one of three ways. A public answer shows the real name and avatar. The
	 * viewer's own anonymous answer shows them too, with the anonymous label and the toggle on.
	 * Anyone else's anonymous answer shows a placeholder avatar and name.
	 */
	private void initBottleInfo(final VoQuestionBottleAnswerUserInfo model){
		if (!TextUtils.equals(model.getIsSecret(), ANONYMOUS)) {
			setAnonymous(false);
			ImageManager.displayPortrait(model.getHeadImg(), ivUserHead);
			tvUserName.setText(model.getNickName());
		} else {
			if (myself != null && (TextUtils.equals(myself.getUserId(), model.getUserId()))) {
				setAnonymous(true);
				tvAnonymily.setVisibility(View.VISIBLE);
				ImageManager.displayPortrait(model.getHeadImg(), ivUserHead);
				tvUserName.setText(model.getNickName());
				
			} else {
				setAnonymous(false);
				tvAnonymily.setVisibility(View.INVISIBLE);
				if (User.isBoy(model.getIdentityType())) {
					ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				} else {
					ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				}
				tvUserName.setText("匿名用户");
			}
		}
		tvContent.setText(" " + model.getContent());
		tvTime.setText(DateUtil.longToDateString(model.getCreateTime(), DateUtil.TIME_FORMAT));
		if (branch == 2) {
			tvComments.setText(model.getReviewNum() + "条回复");
		} else {
			tvComments.setText(model.getReviewNum() + "条评论");
		}
		// Resets the reply target whenever the header is redrawn, so a reload after a reply sends
		// the next post to the answer.
		parentId = PUBLIC;
		// The owner gets a delete action and everyone else gets a report action.
		if(myself != null && TextUtils.equals(model.getUserId(),myself.getUserId())){
			tvReport.setText("删除");
			tvReport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteDialog(answerInfo);
				}
			});
		}else{
			tvReport.setText("举报");
			tvReport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reportAnswer(answerInfo);
				}
			});
		}
		// Nothing happens for the viewer's own answer or an anonymous one. Otherwise the request
		// goes through the handler as 1013, which handles the login check.
		ivUserHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//自己的回答或匿名回答不进入对方空间
				if(myself != null && TextUtils.equals(model.getUserId(), myself.getUserId())){
					return;
				}
				if(TextUtils.equals(model.getIsSecret(), ANONYMOUS)){
					return;
				}
				MHandler.sendSuccessMsg(1013, model.getUserId(), handler);
			}
		});
	}
	
	/**
	 * Answers are reported with kind 6. Reporting requires a login.
	 */
	private void reportAnswer(VoQuestionBottleAnswerUserInfo model) {
		if (myself == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		SkipManager.goReport(this, model.getFlagId(), myself.getUserId(), model.getUserId(), model.getNickName(), 6, model.getContent());
	}

	private void reportComment(VoQuestionBottleReviewItem model) {
		if (myself == null) {
			SkipManager.goLoginChose(this);
			return;
		}
		if (model != null) {
			// A comment report uses kind 7, and its id joins the answer flagId and the review
			// reId: flagId "a1" with reId "9" gives "a1_9".
			SkipManager.goReport(this, answerInfo.getFlagId() + "_" + model.getReId(), myself.getUserId(), model.getUserId(), model.getNickName(), 7, model.getReContent());
		}
	}
	
	private void showDeleteDialog(final VoQuestionBottleAnswerUserInfo model){
		UIManager.getDialog(this, "是否确定删除?", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the confirm button deletes. Any other view id just closes the handler path
				// without a request.
				switch (view.getId()) {
				case R.id.dialog_bt_sure: 
					deleteAnswer(model);
					break;
				default:
					break;
				}
			}
		}).show();
	}
	
	/**
	 * Dereferences myself without a check. It is reached only from the delete action, which
	 * initBottleInfo offers only when myself matches the owner.
	 */
	private void deleteAnswer(final VoQuestionBottleAnswerUserInfo model) {
		MyJSONObject param = new MyJSONObject();
		param.put("bottleId", model.getUserId());
		param.put("userId", myself.getUserId());
		param.put("flagId", model.getFlagId());
		// The result arrives in the handler as 1011.
		DataService.delBottleAnswer(param, this, model.getFlagId(), 1011, handler);
	}
	
	/**
	 * Sent as is with each comment: "" at start, null after a header tap, or the author of the
	 * comment being replied to.
	 */
	private String toUserId = "";
	
	private void commentItem(VoQuestionBottleReviewItem model){
		// The target is updated even for the user's own comment, but the input opens only for
		// someone else's. Tapping an own comment still changes where the next post goes.
		parentId = model.getReId();
		toUserId = model.getUserId();
		if (myself != null && !TextUtils.equals(toUserId, myself.getUserId())) {
			mCommentEt.setText("");
			String name = model.getNickName();
			mCommentEt.setHint(rs.getString(R.string.reply) + name);
			mCommentEt.requestFocus();
			UIManager.showSoftInput(this, mCommentEt);
		}
	}
	
	private void queryAnswerReviewInfo(){
		MyJSONObject param = new MyJSONObject();
		if(myself != null){
			param.put("userId", myself.getUserId());
		}
		if(answerInfo != null){
			param.put("answerId", answerInfo.getFlagId());//回答id	
		}
		// Requests 20 items. Branch 2 uses the sign endpoint and starts from reId 0.
		param.put("pageNum", 20);//每页显示数量
		//branch 为 2 时使用另外的接口
		if (branch == 2){
			param.put("reId", 0);//评论id
			DataService.querySignAnswerReviewInfo(param,this, handler);
		} else {
			DataService.queryAnswerReviewInfo(param,this, handler);
		}
		
	}
	
	private void queryMoreAnswerReviewInfo(){
		MyJSONObject param = new MyJSONObject();
		param.put("pageNum", 20);//每页显示数量
		if(myself != null){
			param.put("userId", myself.getUserId());
		}
		if(answerInfo != null){
			param.put("answerId", answerInfo.getFlagId());//回答id	
		}
		// Paging cursor: the reId of the last loaded review, or "0" when nothing is loaded yet. If
		// the last item has reId "57", the request asks for reviews after "57".
		String reId = PUBLIC;
		if(mList != null && mList.size() != 0){
			int size = mList.size();
			reId = mList.get(size - 1).getReId();
		}
		param.put("reId", reId);
		if (branch == 2){
			DataService.querySignAnswerReviewInfo(param,this, handler);
		} else {
			DataService.queryMoreAnswerReviewInfo(param,this, handler);
		}
	}

	private void addComment(String content){
		// Does nothing when logged out. answerInfo is non-null after initDatas, so id and parentId
		// are always sent.
		if (myself != null) {
			MyJSONObject param = new MyJSONObject();
			if(myself != null){
				param.put("userId", myself.getUserId());	
			}
			if(answerInfo != null){
				param.put("id", answerInfo.getFlagId());
			}
			param.put("reContent", content);
			if(answerInfo != null){
				param.put("parentId", parentId);
			}
			if(mAnonymous != null){
				param.put("isSecret", mAnonymous.isChecked() ? ANONYMOUS : PUBLIC);
			}
			param.put("toUserId", toUserId);
			param.put("type", 1002);
			DataService.commentSecret(param, this, handler);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottle_detail_send_ib:
			String content = TextManager.getStringByET(mCommentEt);
			// Sends only non-empty text that TextManager.checkContent accepts. The emoji panel is
			// closed after sending.
			if( !TextUtils.isEmpty(content) && TextManager.checkContent(mCommentEt, this)){
				addComment(content);
				mFaceContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.bottle_detail_comments_anonymous:
			setAnonymous(mAnonymous.isChecked());
			break;
		case R.id.bottle_detail_face_ib:
			setFace();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Keeps the toggle's text color in step with its state: white when checked, gray when not.
	 */
	private void setAnonymous(boolean isChecked){
		if (isChecked) {
			mAnonymous.setTextColor(getResources().getColor(R.color.white));
		} else {
			mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
		}
		mAnonymous.setChecked(isChecked);
	}
	
	/**
	 * Switches between the soft keyboard and the emoji panel. The button icon shows the mode a tap
	 * would switch to.
	 */
	private void setFace() {
		if (mFaceContainer.isShown()) {
			UIManager.showSoftInput(this, mCommentEt);
			mFaceContainer.setVisibility(View.GONE);
			mFace.setImageResource(R.drawable.selector_face);
		} else {
			UIManager.hideSoftInputIsShow(this, mCommentEt);
			mFaceContainer.setVisibility(View.VISIBLE);
			mFace.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
		}
	}

	@Override
	public void onBackspace() {
		EmojiKeyboard.backspace(mCommentEt);
	}

	@Override
	public void onEmojiSelected(String res) {
		EmojiKeyboard.input(mCommentEt, res);
	}

	/**
	 * Touching the input brings back the keyboard and hides the emoji panel. Returning false lets
	 * the field still take focus and place the cursor.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.bottle_detail_comments_et:
			UIManager.showSoftInput(this, mCommentEt);
			mFaceContainer.setVisibility(View.GONE);
			mFace.setImageResource(R.drawable.selector_face);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * Kind 1 signals an updated answer, as opposed to kind 2 for a deletion in broadcastDelete.
	 */
	private void broadcastUpdata(){
		BroadcastUtil.bToQuestionBottle(this, answerInfo, 1);
	}
	
	private void broadcastDelete(){
		BroadcastUtil.bToQuestionBottle(this, answerInfo, 2);
	}

	
}
