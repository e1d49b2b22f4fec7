/*
 * Shows one secret with its comments and lets the signed-in user comment, reply, like, report or
 * delete, and load older comments. initDatas fills the header and the list from the Secret extra
 * and the local comment table, then asks the server through DataService. Every server reply and
 * adapter event comes back as a Message to the single handler, which updates the secret model, the
 * working list mInfos and the adapter. Most handler cases first refill mInfos from the adapter's
 * list and push it back with reset. Changes to the secret are saved and broadcast through
 * addOrReplaceSecret or delSecret, and a receiver registered in initEvents routes outside updates
 * into the same handler.
 */
package com.evvozo.driftbottle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.SecretCommentsAdapter;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.db.DaoSecretComment;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.QuerySecertInfo;
import com.evvozo.driftbottle.model.QuerySecertReviewList;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.SecretComment;
import com.evvozo.driftbottle.model.SecretInfoModel;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.SmileUtils;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;
import com.elmetec.manager.To;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.elmetec.view.PasteEditText;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrelio.ui.emoji.EmojiKeyboard;
import com.selrelio.ui.emoji.EmojiKeyboard.EventListener;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail screen for a secret; it is its own item-click, touch, emoji-keyboard and pull-to-refresh
 * listener, so those callbacks all share the reply-target fields and the comment lists below.
 */
@SuppressLint("ClickableViewAccessibility")
public class SecretDetailActivity extends BaseActivity implements OnItemClickListener,
		OnTouchListener, EventListener, OnRefreshListener<ListView> {
	
	/**
	 * Action string for the IntentFilter that MyBroadcastReceiver is registered with; senders put
	 * one of the RECEIVER_BRANCH values under "broadcast_extra_branch".
	 */
	public static final String ACTION = SecretDetailActivity.class.getSimpleName();
	/**
	 * 1.刷新当前用户
	 */
	public static final int RECEIVER_BRANCH_FERSH = 1;
	/**
	 * 2.刷新秘密
	 */
	public static final int RECEIVER_BRANCH_FERSH_SECRET = 2;
	/**
	 * 3.刷新秘密评论支持数
	 */
	public static final int RECEIVER_BRANCH_FERSH_COMMENT = 3;
	/**
	 * 4.秘密评论删除
	 */
	public static final int RECEIVER_BRANCH_DELETE_COMMENT = 4;
	
	/**
	 * The pull view wraps mListView; it is set to pull-up only, so pulling loads older pages
	 * through onRefresh rather than reloading the top.
	 */
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private SecretCommentsAdapter adapterComments;
	private ImageView mPortrait;// 头像
	private TextView mName;// 昵称
	private LinearLayout header_bottle_detail_hlv;
	private EmojiTextView mContentText;// 文本内容
	private ImageView mContentImg;// 图片内容
	private TextView mTime;// 时间
	private TextView mComment;// 评论
	private TextView mSupportText;// 支持
	private ImageView mSupportIcon;// 支持图标
	/**
	 * Returned to the caller in the result intent on back; decremented when a comment is deleted.
	 */
	private int commentNum = 0;// 评论数
	/**
	 * Sent back in the result intent on back; the support handling in the handler counts on secret
	 * instead, through a local variable of the same name.
	 */
	private int supportNum = 0;// 支持数
	private LinearLayout mCourseContainer;
	private EmojiKeyboard mEmojiKeyboard;// 表情
	private PasteEditText mCommentEt;// 输入框
	private View mFaceContainer;// 表情外层
    private View mBottomContainer;// 底部布局
	private ToggleButton mAnonymous;// 匿名
	private View mLinAnonymous;
	private LinearLayout mLinSupport;//赞
	private ImageButton mFace;
	/**
	 * Reply target for the next comment: "0", "" and "0" mean a top-level comment; they are reset
	 * by the comment button and set from the tapped comment in onItemClick and handler case 1005.
	 */
	private String parentId = "0";// 父ID
	private String toUserId = "";// 回复对象ID
	private String toIsSecret = "0";// 回复对象是否匿名
	private int branch;
	private String tag = SecretDetailActivity.class.getSimpleName();
	private SecretInfoModel secret;
	private Resources rs;
	private Intent intent;
	private User mySelf;
	/**
	 * When true and no reply target is set, the send button shows a gap tip instead of posting.
	 */
	private boolean isCommented = false;
	/**
	 * Set true only after the server confirms a like (case 1002), after which the like button only
	 * shows a toast.
	 */
	private boolean isSupport;//true表示已经赞过，false表示未点赞
	private String bottleId;
	/**
	 * List position passed in by the caller and handed back in every result intent so the caller
	 * can update that row.
	 */
	private int position;// 列表位置
	
	private BroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * Working copy of the displayed comments; handler cases refill it from the adapter's list
	 * before editing it, so it never drifts from what is on screen.
	 */
	private LinkedList<SecretReviewModel> mInfos;
	/**
	 * Top-level comments the user posted and appended locally; paging removes them from mInfos
	 * before choosing the cursor and before merging a server page, so a comment is not shown
	 * twice.
	 */
	private LinkedList<SecretReviewModel> mNewComments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the findViewById calls in initViews can
		// resolve activity_comments views whenever they run.
		setContentView(R.layout.activity_comments);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews() {
		// The secret itself is drawn in a header view added to the list, so it scrolls with the
		// comments; its views are looked up on headerView, not on the activity.
		View headerView = View.inflate(this, R.layout.header_bottle_detail, null);
		
		mPortrait = (ImageView) headerView.findViewById(R.id.bottle_detail_portrait);
		mName = (TextView) headerView.findViewById(R.id.bottle_detail_name);
		header_bottle_detail_hlv = (LinearLayout) headerView.findViewById(R.id.header_bottle_detail_hlv);
		mContentText = (EmojiTextView) headerView.findViewById(R.id.bottle_detail_content_text);
		mContentImg = (ImageView) headerView.findViewById(R.id.bottle_detail_content_img);
		mComment = (TextView) headerView.findViewById(R.id.comm_comment);
		mSupportText = (TextView) headerView.findViewById(R.id.comm_support_text);
		mTime = (TextView) headerView.findViewById(R.id.comm_time);
		mSupportIcon = (ImageView) headerView.findViewById(R.id.comm_support_icon);
		mCourseContainer = (LinearLayout) headerView.findViewById(R.id.ll_gallery);
		
		mPullView = (PullToRefreshListView) findViewById(R.id.bottle_detail_lv);
		mListView = mPullView.getRefreshableView();
		// The header must be added before setAdapter in initDatas; it also shifts item positions
		// by one, which is why clicks read items through the parent's adapter.
		mListView.addHeaderView(headerView);
		mEmojiKeyboard = (EmojiKeyboard) findViewById(R.id.bottle_detail_face);
		mFaceContainer = findViewById(R.id.bottle_detail_face_container);
		mCommentEt = (PasteEditText) findViewById(R.id.bottle_detail_comments_et);
		mBottomContainer = findViewById(R.id.bottle_detail_bottom_container);
		mFace = (ImageButton) findViewById(R.id.bottle_detail_face_ib);
		mAnonymous = (ToggleButton) findViewById(R.id.bottle_detail_comments_anonymous);
		mLinSupport = (LinearLayout) findViewById(R.id.comm_support_container);
		mLinAnonymous = headerView.findViewById(R.id.comm_anonymous);
		
		mNewComments = new LinkedList<SecretReviewModel>();
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		
		// Reads the launching intent and shows cached data at once, then requests fresh secret
		// info whose reply arrives as message 1012.
		mySelf = UserManager.getInstance().getCurrentUser();
		rs = getResources();
		intent = getIntent();
		branch = intent.getIntExtra("intent_extra_branch", -1);
		bottleId = intent.getStringExtra("bottleId");
		position = intent.getIntExtra("position", 0);
		Secret data = (Secret) intent.getSerializableExtra("secret");
		secret = new SecretInfoModel(data);
		// 初始化adapter
		mInfos = new LinkedList<SecretReviewModel>();
		// The adapter is created from the raw intent Secret, so a missing "secret" extra fails
		// here before the null check on the model below.
		adapterComments = new SecretCommentsAdapter(this, String.valueOf(data.secretId));
		adapterComments.setHandler(handler);
		mListView.setAdapter(adapterComments);
		mAnonymous.setVisibility(View.VISIBLE);
		adapterComments.setType(1);
		if (secret != null) {
			User userInfo = secret.getUserInfo();
			String userId="";
			if (userInfo != null) {
				userId = userInfo.getUserId();
				initUserInfo(userInfo);
			}
			initEntityInfo(secret.getContent(), secret.getUrl(), null,secret.getSupportNum(), secret.getReviewNum(), "0", secret.getIsSupported(),userId,secret.getCreateTime());
			
			// The comment bar is hidden when no user is signed in or the user state check reports
			// an error; receiver branch 1 shows it again after a user refresh.
			mBottomContainer.setVisibility((mySelf == null || UserManager.getInstance().userStateError(false)) ? View.GONE : View.VISIBLE);
			//优先从本地数据库直接添加列表，然后重新请求服务器
			List<SecretComment> comments = DaoSecretComment.queryCommentBySecretId(secret.getSecretId(), 0);
			Gson gson = new Gson();
			List<SecretReviewModel> datas = new ArrayList<SecretReviewModel>();
			if (comments != null) {
				for (SecretComment secretComment : comments) {
					SecretReviewModel reviewModel = gson.fromJson(secretComment.getData(), SecretReviewModel.class);
					datas.add(reviewModel);
				}
			}
			mPullView.setMode(Mode.PULL_UP_TO_REFRESH);
			initComments(datas);
			
			MyJSONObject param = new MyJSONObject();
			// This fixed value is sent as userId when mySelf is null, so the request still carries
			// a userId field.
			String userId2 = "0000000000";
			if (mySelf != null) {
				userId2 = mySelf.getUserId();
			}
			param.put("secretId", secret.getSecretId());
			param.put("userId", userId2);
			DataService.querySecretInfo(param, this, handler);
		}
		initActionBar();
	}
	/**
	 * Secret types 1 and 2 get a title-only action bar; any other value, including the -1 default,
	 * also gets the back and more buttons.
	 */
	private void initActionBar() {
		int secretType = intent.getIntExtra("secretType", -1);
		if (secretType == 2 || secretType == 1 ) {
			TitleManager.addView(this, Integer.valueOf(R.string.action_bar_secret_detail));
		}else{
			TitleManager.addView(this, R.drawable.action_bar_back, Integer.valueOf(R.string.action_bar_secret_detail), null, R.drawable.action_bar_more);
		}
	}
	/**
	 * Draws the header counts and content. Text and image stay hidden unless non-empty, and the
	 * time only shows when createTime is non-null. Comment and like controls show when the viewer
	 * is not the author or not signed in; for the author they are hidden only when type is "4000".
	 */
	private void initEntityInfo(String contentText,String contentImg,String contentImgOriginal,int supportNum,int reviewNum,String type,String isSupported,String userId,Long createTime) {
		if (!TextUtils.isEmpty(contentText)) {
			mContentText.setText(SmileUtils.getSmiledText(this, contentText), BufferType.SPANNABLE);// 文本内容
			mContentText.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(contentImg)) {
			// The image is widened to MATCH_PARENT so MyImageLoadingListener can derive its height
			// from the view width once the bitmap arrives.
			ImageManager.display(TextManager.getMapImageUrl(contentImg), mContentImg, false, new MyImageLoadingListener(mContentImg));
			android.widget.LinearLayout.LayoutParams mContentImgParams = (android.widget.LinearLayout.LayoutParams) mContentImg.getLayoutParams();
			mContentImgParams.width = LayoutParams.MATCH_PARENT;
			mContentImg.setVisibility(View.VISIBLE);
		}
		mSupportText.setText(String.valueOf(supportNum));
		// isSupported is a string flag; only "1" counts as already liked.
		if (TextUtils.equals("1", isSupported)) {// 已支持
			mSupportIcon.setImageResource(R.drawable.support_ani);
		} else {
			mSupportIcon.setImageResource(R.drawable.support_nor);
		}
		mComment.setText(String.valueOf(reviewNum));
		if (createTime != null) {
			mTime.setText(TextManager.formatTime(this, createTime));
			mTime.setVisibility(View.VISIBLE);
		}
		if (mySelf == null || !TextUtils.equals(userId, mySelf.getUserId())) {
			mComment.setVisibility(View.VISIBLE);
			mLinSupport.setVisibility(View.VISIBLE);
		} else {// 自己发的
			if (TextUtils.equals(type, "4000")) {
				mComment.setVisibility(View.GONE);
				mLinSupport.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 加载用户信息
	 * @param userInfo 
	 */
	private void initUserInfo(User userInfo) {
		if (userInfo != null) {
			String portrait = "";
			String nickName = "";
			if (secret!=null) {
				if (secret.getIsSecret().equals("1")) {
					// mySelf may be null here, so the author branch is taken only for a signed-in
					// viewer whose id matches.
					if (mySelf != null && mySelf.getUserId().equals(userInfo.getUserId())) {
						//本人
						setAnonymous(true);
						mLinAnonymous.setVisibility(View.VISIBLE);
						portrait = mySelf.getTempHeadImg();
						nickName = userInfo.getNickName();
					}else{
						//别人
						setAnonymous(false);
						mLinAnonymous.setVisibility(View.INVISIBLE);
						if (User.isBoy(userInfo.getIdentityType())) {
							portrait ="drawable://2130838408";
						}else{
							portrait ="drawable://2130838408";
						}
						nickName = rs.getString(R.string.sectet_anonymity);
					}
				}else{
					//非匿名
					setAnonymous(false);
					mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
					portrait = User.getPortrait(mySelf, userInfo);
					nickName = userInfo.getNickName();
				}
			}else{
				portrait = User.getPortrait(mySelf, userInfo);
				nickName = userInfo.getNickName();
			}
			// mLinAnonymous was just set in this call for anonymous secrets, so INVISIBLE here
			// means the viewer is not the author; then identity type "3000" is passed instead of
			// the real one.
			if (secret!=null&&secret.getIsSecret().equals("1") && mLinAnonymous.getVisibility()==View.INVISIBLE) {//匿名
					User.setUserInfo(mPortrait, mName, header_bottle_detail_hlv, portrait, "3000", nickName, userInfo.getIsVIP(),userInfo.getLevel(),userInfo.getBadgeList());
			}else{
				User.setUserInfo(mPortrait, mName, header_bottle_detail_hlv, portrait, userInfo.getIdentityType(), nickName, userInfo.getIsVIP(),userInfo.getLevel(),userInfo.getBadgeList());
			}
		}
	}
	/**
	 * 初始化评论
	 * 
	 * @param comments
	 */
	private void initComments(List<SecretReviewModel> comments) {
		if (comments != null && comments.size() != 0) {
				mInfos.clear();
				mInfos.addAll(comments);
				adapterComments.reset(mInfos);
				MHandler.sendSuccessMsg(1000, handler);
		} else {
				mInfos.clear();
				adapterComments.reset(mInfos);
				MHandler.sendSuccessMsg(1000, handler);
		}
	}
	@Override
	public void initEvents() {
		// Touching the comment box brings up the soft keyboard and closes the emoji panel; the
		// pull listener drives paging and the receiver is unregistered in onDestroy.
		mCommentEt.setOnTouchListener(this);// 输入框获取焦点
		mEmojiKeyboard.setEventListener(this);// 表情
		mPullView.setOnRefreshListener(this);//上拉加载
		BroadcastUtil.register(this, receiver, new IntentFilter(ACTION));
		super.initEvents();
	}
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		/** 匿名 */
		case R.id.bottle_detail_comments_anonymous:
			boolean isChecked = mAnonymous.isChecked();
			setAnonymous(isChecked);
			break;
		/** 表情 */
		case R.id.bottle_detail_face_ib:
			setFace();
			break;
		/** 发送 */
		case R.id.bottle_detail_send_ib:
			if (UserManager.getInstance().checkIsWarn()) {
				return;
			} else {
				// Replying to a named user bypasses the gap tip; only a top-level comment is
				// blocked while isCommented is set.
				if (isCommented && TextUtils.isEmpty(toUserId)) {
					To.show(this, R.string.toast_comment_gap_tip);
				} else {
					String content = TextManager.getStringByET(mCommentEt);
					// True only for non-empty text that also passes checkContent; the empty check
					// short-circuits so checkContent is not called for blank input.
					boolean isOK = !(TextUtils.isEmpty(content) || !TextManager.checkContent(mCommentEt, this));
					if (isOK) {
						addComment(content);
					}
				}
			}
			break;
		case R.id.bottle_detail_portrait:
			if (UserManager.getInstance().userInfoOrUserStateError(this)) {
				return;
			}
			if (secret != null) {
				// Opens the author's zone only for the author themselves or when the secret is not
				// anonymous, so an anonymous author stays hidden from others.
				if (TextUtils.equals(mySelf.getUserId(), secret.getUserInfo().getUserId()) || (!(secret.getIsSecret().equals("1")))) {
					String otherUserId = secret.getUserInfo().getUserId();
					SkipManager.goVzone(this, otherUserId, 1);//进入相应空间
				}
			}
			break;
		/** 返回 */
		case R.id.action_bar_left_iv:
			// Same result extras as onBackPressed, so the caller gets the counts and position from
			// either way out.
			Intent data=new Intent();
			data.putExtra("supportNum", supportNum);
			data.putExtra("commentNum", commentNum);
			data.putExtra("position", position);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.action_bar_right_iv:
			showMoreDialog();
			break;
		/** 支持 */
		case R.id.comm_support_container:
		if(UserManager.getInstance().userInfoOrUserStateError(this)){
			return;
		}else{
			if (isSupport) {//用户已点赞
				To.show(this, R.string.toast_praised);
			}else{//用户未点赞
				if (mySelf != null && secret != null) {
					// The animation starts before the request; the count and flag are changed
					// later in handler case 1014 when the server answers.
					UIManager.supportAni(mSupportIcon,secret.getIsSupported());
					MyJSONObject param = new MyJSONObject();
					param.put("id", secret.getSecretId());
					param.put("userId", mySelf.getUserId());
					// Every request for this secret here sends type 1000, as do comment posting
					// and comment support.
					param.put("type", 1000);
					DataService.supportSecret(param, this, handler);
				}
			}
		}
			break;
		/** 评论 */
		case R.id.comm_comment:
			if (UserManager.getInstance().checkIsWarn()) {
				return;
			} else {
				if(UserManager.getInstance().userInfoOrUserStateError(this)){
					return;
				}else{
					// Clears the reply target so the next send posts a top-level comment on the
					// secret.
					mCommentEt.requestFocus();
					mCommentEt.setHint("");
					mCommentEt.setText("");
					parentId = "0";
					toUserId = "";
					toIsSecret = "0";
					mFaceContainer.setVisibility(View.GONE);
					UIManager.showSoftInput(this, mCommentEt);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps the toggle's checked state and text color in step: white when checked, gray otherwise;
	 * addComment reads the checked state as isSecret.
	 */
	private void setAnonymous(boolean isChecked) {
		if (isChecked) {
			mAnonymous.setTextColor(getResources().getColor(R.color.white));
		}else{
			mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
		}
		mAnonymous.setChecked(isChecked);
	}
	/**
	 * 显示更多页面
	 */
	private void showMoreDialog() {
		// 获取瓶子用户、当前用户ID。
		if(UserManager.getInstance().userInfoOrUserStateError(this)){
			return;
		}
		if (secret == null) {
			To.show(this, R.string.toast_error);
			return;
		}
		final User userInfo = secret.getUserInfo();
		if (userInfo == null) {
			To.show(this, R.string.toast_error);
			return;
		}
		UIManager.hideSoftInputIsShow(this, mCommentEt);
		final  ArrayList<DialogData> list = new ArrayList<DialogData>();
		String mySelfId = mySelf.getUserId();
		if (TextUtils.equals(userInfo.getUserId(), mySelfId)) {
			list.add(new DialogData(R.string.delete));
		} else {
			list.add(new DialogData(R.string.report));
			list.add(new DialogData(R.string.dialog_action_sheet_no_interest));
		}
		final String copyMySelfId=mySelfId;
		final int type = 5;// 5表示秘密举报类型
		UIManager.getDialogListActionSheet(this, list,
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final int itemName = list.get(position).itemName;
						switch (itemName) {
						/** 删除 */
						case R.string.delete:
						case R.string.dialog_action_sheet_no_interest:
							MyJSONObject param = new MyJSONObject();
							param.put("secretId", secret.getSecretId());
							param.put("userId", mySelf.getUserId());
							if (itemName == R.string.dialog_action_sheet_no_interest) {
								param.put("delType", 101);
							} else {
								param.put("delType", 100);
							}
							DataService.delSecret(param, SecretDetailActivity.this, handler);
							break;
							/** 举报 */
						case R.string.report:
							// Report type 5 marks a secret report; comment reports in case 1009
							// use type 4.
							SkipManager.goReport(SecretDetailActivity.this, secret.getSecretId(), copyMySelfId, userInfo.getUserId(), userInfo.getNickName(), type, secret.getContent());
							break;
						default:
							break;
						}
					}
				}
				).show();
	}
	/**
	 * 键盘表情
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
	
	/**
	 * 增加评论
	 */
	private void addComment(String content) {
		if (mySelf == null || secret == null) {
			return;
		}
		MyJSONObject param = new MyJSONObject();
		param.put("userId", mySelf.getUserId());
		param.put("id", secret.getSecretId());
		param.put("reContent", content);
		param.put("parentId", parentId);
		param.put("toUserId", toUserId);
		param.put("isSecret", mAnonymous.isChecked() ? "1" : "0");
		param.put("toIsSecret", toIsSecret);
		param.put("type", 1000);
		DataService.commentSecret(param, this, handler);
	}
	
	/**
	 * Every message first ends any running pull refresh, so a paging spinner stops on any server
	 * reply, not only the page result.
	 */
	private Handler handler = new MHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			mPullView.onRefreshComplete();
			super.handleMessage(msg);
			switch (msg.what) {
			// 删除评论
			case 1004: {
				// Collects every matching comment first and removes them afterwards, because
				// removing from mInfos while iterating it would throw
				// ConcurrentModificationException.
				String reId=(String) msg.obj;
				LinkedList<SecretReviewModel> comments=new LinkedList<SecretReviewModel>();
				updataMInfos(adapterComments.getList());
				for(SecretReviewModel comment:mInfos){
					if(TextUtils.equals(reId, comment.getReId())){
						comments.add(comment);
					}
				}
				for (SecretReviewModel comment : comments) {
					mInfos.remove(comment);
					DaoSecretComment.deleteComment(comment);
				}
				// The header count is set from the list size after removal, for example 5 loaded
				// comments minus one gives "4"; the stored secret's review count is decremented
				// separately.
				if (mInfos.size() > 0) {
					mComment.setText(String.valueOf(mInfos.size()));
				}else{
					mComment.setText("0");
				}
				commentNum--;
				// Setting the result here lets the caller update its row even if the user then
				// leaves by back, which sets a new result.
				Intent data=new Intent();
				data.putExtra("DeleteDone", true);
				data.putExtra("bottleId", bottleId);
				data.putExtra("position", position);
				setResult(RESULT_OK, data);
				adapterComments.reset(mInfos);
				adapterComments.notifyDataSetChanged();
				int commentCount = secret.getReviewNum();
                commentCount--;
				secret.setReviewNum(commentCount);
				addOrReplaceSecret();
			}
				break;
			case 1005: {
				SecretReviewModel m = (SecretReviewModel) msg.obj;
				// The reply target is stored before the checks, so it keeps the tapped comment's
				// values even when the reply is refused.
				parentId = m.getParentId();
				toUserId = m.getUserId();
				toIsSecret = m.getIsSecret();
				if (TextUtils.equals(toUserId, mySelf.getUserId()) || UserManager.getInstance().checkIsWarn() || UserManager.getInstance().userInfoOrUserStateError(SecretDetailActivity.this)) {
					return;
				}else{
					mCommentEt.setText("");
					String name = m.getNickName();
					if (m != null && TextUtils.equals(m.getIsSecret(), "1")) {
						// Anonymous comments are shown as a fixed Chinese label in the hint
						// instead of the commenter's nickname.
						name = "匿名用户";
					}
					mCommentEt.setHint(rs.getString(R.string.reply)+ name);
					mCommentEt.requestFocus();
					UIManager.showSoftInput(SecretDetailActivity.this, mCommentEt);
				}
			}
				break;
			// 评论秘密
			case 1006: {
				UIManager.hideSoftInputIsShow(SecretDetailActivity.this,mCommentEt);
				To.show(SecretDetailActivity.this,R.string.toast_comment_success);
				mCommentEt.setText("");
				HashMap<String, Object> commentMap = (HashMap<String, Object>) msg.obj;
				int resultCode = (Integer) commentMap.get("code");
				if (resultCode == 8001) {// 秘密不存在
					delSecret(secret);
					To.show(SecretDetailActivity.this,R.string.toast_secret_not_exist);
					finish();
					return;
				} else if (resultCode == 8002) {// 评论不存在
					To.show(SecretDetailActivity.this,R.string.toast_comment_not_exist);
					return;
				}
				ReviewInfoModel  comment = (ReviewInfoModel ) commentMap.get("comment");
				if (secret != null) {
					int commentCount = secret.getReviewNum();
					commentCount++;
					secret.setReviewNum(commentCount);
					mComment.setText(String.valueOf(commentCount));
					addOrReplaceSecret();
				}
				SecretReviewModel reviewModel = new SecretReviewModel(comment.getReviewInfo());
				// A reply counts as second level when a parent was targeted and the returned
				// review is not its own parent; otherwise it is handled as a new top-level
				// comment.
				if (!TextUtils.equals("0", parentId)
						&& !TextUtils.equals(reviewModel.getReId(), reviewModel.getParentId())) {// 二级评论
					updataMInfos(adapterComments.getList());
					// position ends at the index of the first comment whose parentId matches, or
					// at mInfos.size() when none does, which the bounds check below skips.
					int position = 0;
					for (SecretReviewModel  s : mInfos) {
						if (parentId.equals(s.getParentId())) {
							position = mInfos.indexOf(s);
							break;
						}
						position++;
					}
					if (position < mInfos.size()) {
						List<SecretReviewModel> subReviewList = mInfos.get(position).getSubReviewList();
						if (subReviewList == null) {
							subReviewList = new ArrayList<SecretReviewModel>();
						}
						subReviewList.add(reviewModel);
						int subReviewCount = mInfos.get(position).getSubReviewNum();
						mInfos.get(position).setSubReviewNum(subReviewCount + 1);
						mInfos.get(position).setSubReviewList(subReviewList);
						adapterComments.reset(mInfos);
					}
				} else {
					// With a full page of 20 rows loaded the new comment is not appended here;
					// below that it is added to the end and recorded in mNewComments for later
					// paging.
					if (adapterComments.getCount() >= 20) {// 达到一页的条目数
						To.show(SecretDetailActivity.this,R.string.toast_comment_success);
					} else {
						if (mNewComments == null) {
							mNewComments = new LinkedList<SecretReviewModel>();
						}
						reviewModel.setTempHeadImg(mySelf.getTempHeadImg());
						mNewComments.add(reviewModel);
						updataMInfos(adapterComments.getList());
						mInfos.addLast(reviewModel);
						adapterComments.reset(mInfos);
					}
				}
				adapterComments.notifyDataSetChanged();
			}
				break;
				/**
				 * 点击评论的支持
				 */
			case 1007:
				// Tap on a comment's like button from the adapter; the server reply arrives as
				// message 1008.
				if(UserManager.getInstance().userInfoOrUserStateError(SecretDetailActivity.this)){
					return;
				}else{
					SecretReviewModel model = (SecretReviewModel) msg.obj;
					MyJSONObject param = new MyJSONObject();
					param.put("userId", mySelf.getUserId());
					if (secret != null) {
						param.put("reId", model.getReId());
						param.put("id", secret.getSecretId());
						param.put("type", 1000);
						DataService.supportSecretComment(param, model, SecretDetailActivity.this, handler);
					}
				}
				break;
			/**
			 * 点击评论的支持服务器返回
			 */
			case 1008: {
				final HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				int code = (Integer) hashMap.get("code");
				if (code == 8001) {// 秘密不存在
					delSecret(secret);
					To.show(SecretDetailActivity.this, R.string.toast_secret_not_exist);
					finish();
					return;
				} else if (code == 8002) {// 评论不存在
					To.show(SecretDetailActivity.this,R.string.toast_comment_not_exist);
					return;
				}
				SecretReviewModel getComment = (SecretReviewModel) hashMap.get("comment");
				// The server toggles the like, so the local flag and count are flipped to match:
				// "1" to "0" with count minus one, otherwise the reverse.
				if (TextUtils.equals(getComment.getIsSupported(), "1")) {// 取消支持
					getComment.setIsSupported("0");
					getComment.setSupportNum(getComment.getSupportNum() - 1);
				} else {// 支持
					getComment.setIsSupported("1");
					getComment.setSupportNum(getComment.getSupportNum() + 1);
				}
				adapterComments.notifyDataSetChanged();				
			}
				break;
			/**
			 * 点击评论拿到的是评论的信息，先判断是否是自己回复的评论，如果是就要删除，另外举报删除，不感兴趣推荐删除
			 */
			case 1009:
				if(UserManager.getInstance().userInfoOrUserStateError(SecretDetailActivity.this)){
					return;
				}else{
					final SecretReviewModel comment1 = (SecretReviewModel) msg.obj;
					if (comment1 == null) {
						return;
					}
					final String mySelfId = mySelf.getUserId();
					String entityUsreId = null;
					if (secret != null) {
						User uinfo = secret.getUserInfo();
						if (uinfo != null) {
							entityUsreId = uinfo.getUserId();
						}
					}
					// Without the secret author's id the option set cannot be chosen, so the tap
					// is ignored.
					if (TextUtils.isEmpty(entityUsreId)) {
						return;
					}
					UIManager.hideSoftInputIsShow(SecretDetailActivity.this,mCommentEt);
					final  ArrayList<DialogData> list1 = new  ArrayList<DialogData>();
					if (TextUtils.equals(entityUsreId, mySelfId)) {
						list1.add(new DialogData(R.string.delete));
						list1.add(new DialogData(R.string.report));
					} else if (TextUtils.equals(mySelfId, comment1.getUserId())) {
						list1.add(new DialogData(R.string.delete));
					} else {
						list1.add(new DialogData(R.string.report));
						list1.add(new DialogData(R.string.dialog_action_sheet_no_interest));
					}
					final int type = 4;// 4评论的举报类型
					UIManager.getDialogListActionSheet(SecretDetailActivity.this, list1, new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view, int position, long id) {
										final int itemName = list1.get(position).itemName;
										switch (itemName) {
										/** 删除 */
										case R.string.delete:
										case R.string.dialog_action_sheet_no_interest:
											MyJSONObject param = new MyJSONObject();
											param.put("userId", mySelfId);
											param.put("reId", comment1.getReId());
											if (secret != null) {
												param.put("id", secret.getSecretId());
												param.put("type",1000);
												if (itemName == R.string.dialog_action_sheet_no_interest) {
													param.put("delType", 101);
												} else {
													param.put("delType", 100);
												}
												DataService.delSecretComment(param, SecretDetailActivity.this, handler);
											}

											break;
											/** 举报 */
										case R.string.report:
											String entityId = secret.getSecretId();
											// A comment report id joins the secret id and review
											// id with an underscore, for example "12_34".
											SkipManager.goReport(SecretDetailActivity.this, entityId + "_" + comment1.getReId(),mySelfId, comment1.getUserId(), comment1.getNickName(), type, comment1.getReContent());
											break;
										default:
											break;
										}
									}
								}
							).show();
				}
				break;
			case 1000:
				adapterComments.notifyDataSetChanged();
				break;
			case 1010: {// 秘密评论拿到数据
				// Page of older comments requested by onRefresh. Locally added comments are
				// dropped, the page is cached, and mInfos is cut at the first row whose id equals
				// the page's first id before the page is appended. Example: mInfos [a,b,c,d',e']
				// with d' and e' from the cache and a page [d,e,f] gives cut index 3 and result
				// [a,b,c,d,e,f].
				QuerySecertReviewList list = (QuerySecertReviewList) msg.obj;
				updataMInfos(adapterComments.getList());
				if (mInfos != null && !mInfos.isEmpty() && mNewComments != null && mNewComments.size() > 0) {
					for (SecretReviewModel m : mNewComments) {
						for (int i = mInfos.size() - 1; i >= 0; --i) {
							if (TextUtils.equals(m.getReId(),mInfos.get(i).getReId())) {
								mInfos.remove(i);
								break;
							}
						}
					}
				}
				// Cleared after every page, so each locally posted comment is filtered only once,
				// before the first page that may contain it.
				mNewComments.clear();
				List<SecretReviewModel> chatRecordItems = list.getReviewList();
				LogUtil.d(tag, mInfos.size() + "");
				if (null != chatRecordItems && chatRecordItems.size() != 0) {
					// 将加载的评论保存到数据库中
					DaoSecretComment.saveOrUpdateAll(list.getReviewList(),secret.getSecretId());
					adapterComments.getList();
					int position = -1;
					String reviewId = chatRecordItems.get(0).getReId();
					for (int i = mInfos.size() - 1; i >= 0; --i) {
						if (TextUtils.equals(mInfos.get(i).getReId(),reviewId)) {
							position = i;
							break;
						}
					}
					if (position != -1) {
						mInfos.subList(position, mInfos.size()).clear();
					}
					mInfos.addAll(chatRecordItems);
					adapterComments.reset(mInfos);
					MHandler.sendSuccessMsg(1000, handler);
				} else {
					// An empty page means no older comments, so pull-up is turned off.
					mPullView.setMode(Mode.DISABLED);
				}
			}
			break;
			case 1011:
				mPullView.setMode(Mode.DISABLED);
				break;
			case 1014: {
				// Reply to the like on the secret: 8001 removes the secret locally and closes;
				// anything else flips isSupported and adjusts the count by one before saving and
				// broadcasting.
				int code1 = (Integer) msg.obj;
				if (code1 == 8001) {// 秘密不存在
					delSecret(secret);
					To.show(SecretDetailActivity.this,R.string.toast_secret_not_exist);
					finish();
					return;
				}
				if (secret != null) {
					int supportNum = secret.getSupportNum();
					if (TextUtils.equals("1", secret.getIsSupported())) {// 取消支持
						secret.setIsSupported("0");
						supportNum--;
						secret.setSupportNum(supportNum);
						mSupportText.setText(String.valueOf(secret.getSupportNum()));
					} else {// 支持
						secret.setIsSupported("1");
						supportNum++;
						secret.setSupportNum(supportNum);
						mSupportText.setText(String.valueOf(secret.getSupportNum()));
					}
					addOrReplaceSecret();
				}
			}
				break;
			case 1015:
				delSecret(secret);
				finish();
				break;
			case 1012: {
				// The reply is either an Integer status code or a QuerySecertInfo. Status 8001
				// removes the secret locally and closes, 100061 closes with a content warning, and
				// other codes are ignored.
				Object object = msg.obj;
				if (object instanceof Integer) {
					int statusCode = (Integer) msg.obj;
					if (8001 == statusCode) {// 秘密不存在
						delSecret(secret);
						SecretDetailActivity.this.showToast(R.string.toast_secret_not_exist);
						SecretDetailActivity.this.finish();
						return;
					}else if (statusCode== 100061) {
						SecretDetailActivity.this.showToast(R.string.toast_this_secret_is_pornographic_and_can_not_be_viewed);
						SecretDetailActivity.this.finish();
						return;
					}
					return;
				}
				if (object instanceof QuerySecertInfo) {
					QuerySecertInfo info = (QuerySecertInfo) msg.obj;
					if (info != null) {
						// 0表示数据返回成功
						if (String.valueOf(0).equals(info.getCode())) {
							secret = info.getSecretInfo();
							if (secret != null) {
								secret.setClientState(0);
								secret.setServerState(1);
								User userInfo = secret.getUserInfo();
								initUserInfo(userInfo);
								initEntityInfo(secret.getContent(), secret.getUrl(), null,secret.getSupportNum(), secret.getReviewNum(), "0", secret.getIsSupported(),secret.getUserInfo().getUserId(),secret.getCreateTime());
								// A secret whose first review list is empty gets pull-up disabled,
								// as there is nothing older to page.
								if (secret.getReviewList() == null || 0==secret.getReviewList().size()) {
									mPullView.setMode(Mode.DISABLED);
								}
								initComments(secret.getReviewList());
								
								addOrReplaceSecret();
							}
						}else{//其他errorCode返回提示
							SecretDetailActivity.this.showToast(info.getMsg());
						}
					} else {// 服务器返回为空
						SecretDetailActivity.this.showToast(R.string.toast_error);
						SecretDetailActivity.this.finish();
					}
				}
			}
				break;
			case 1002:
				SecretDetailActivity.this.showToast(R.string.toast_praise_success);
				// Only this confirmation sets isSupport, so a failed like request leaves the
				// button usable.
				isSupport = true;//用户此时已点赞
				break;
			case 1003: {
				To.show(SecretDetailActivity.this,R.string.toast_del_success);
				Intent data1 = new Intent();
				data1.putExtra("DeleteDone", true);
				data1.putExtra("bottleId", bottleId);
				data1.putExtra("position", position);
				setResult(RESULT_OK, data1);
				finish();
			}
				break;
			case 1016:
				if(UserManager.getInstance().userInfoOrUserStateError(SecretDetailActivity.this)){
					return;
				}else{
					String userid = (String) msg.obj;
					SkipManager.goVzone(SecretDetailActivity.this,userid,1);
				}
				break;
				// 刷新评论支持数
			case RECEIVER_BRANCH_FERSH_COMMENT: {
				SecretReviewModel model = (SecretReviewModel) msg.obj;
				DaoSecretComment.updateWithNum(model.getReId(), model.getSupportNum(), model.getSubReviewNum(), model.getIsSupported());
				 String reid = model.getReId();
				 int supportNum = model.getSupportNum();
				 int subReviewNum = model.getSubReviewNum();
				 String isSupport = model.getIsSupported();
				 for (int i=0;i < mInfos.size(); i++) {
				 SecretReviewModel s = mInfos.get(i);
				 if (TextUtils.equals(s.getReId(),reid)) {
				 s.setSupportNum(supportNum);
				 s.setSubReviewNum(subReviewNum);
				 s.setIsSupported(isSupport);
				 mInfos.remove(i);
				 mInfos.add(i, s);
				 break;
				 }
				 }
				 adapterComments.reset(mInfos);
				 adapterComments.notifyDataSetChanged();
			}
				break;
			case RECEIVER_BRANCH_DELETE_COMMENT: {
				String id = (String) msg.obj;
				DaoSecretComment.deleteCommentById(id);
				// The loop breaks right after the removal, so the for-each iterator is never
				// advanced after mInfos changes.
				for (SecretReviewModel m : mInfos) {
					if (TextUtils.equals(m.getReId(), id)) {
						mInfos.remove(m);
						break;
					}
				}
				adapterComments.reset(mInfos);
				adapterComments.notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onBackPressed() {
		Intent data=new Intent();
		data.putExtra("supportNum", supportNum);
		data.putExtra("commentNum", commentNum);
		data.putExtra("position", position);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(UserManager.getInstance().userInfoOrUserStateError(this)){
			return;
		}else{
			SecretReviewModel model = (SecretReviewModel) parent.getItemAtPosition(position);
			parentId = model.getParentId();
			toUserId = model.getUserId();
			toIsSecret = model.getIsSecret();
			if (TextUtils.equals(toUserId, mySelf.getUserId())) {
			}
			else{//回复
				mCommentEt.setText("");
				String name = model.getNickName();
				if (model != null && TextUtils.equals(model.getIsSecret(), "1")) {
					name = "匿名用户";
				}
				mCommentEt.setHint(rs.getString(R.string.reply)+ name);
				mCommentEt.requestFocus();
				UIManager.showSoftInput(this, mCommentEt);
			}
		}
	}


	//触摸输入框时弹出软键盘并收起表情
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
            case R.id.bottle_detail_comments_et:
                UIManager.showSoftInput(this, mCommentEt);
                mFaceContainer.setVisibility(View.GONE);
                mFace.setImageResource(R.drawable.selector_face);
                break;
		}
			// Returning false lets the EditText still take the touch, so focus and cursor
			// placement work as usual.
			return false;
	}
	
	@Override
	public void onBackspace() {
		EmojiKeyboard.backspace(mCommentEt);
		
	}
	
	@Override
	public void onEmojiSelected(String res) {
		EmojiKeyboard.input(mCommentEt, res);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		MyJSONObject param = new MyJSONObject();
		String userId = "0000000000";
		if (mySelf != null) {
			userId = mySelf.getUserId();
		}
		param.put("secretId", secret.getSecretId());
		param.put("userId", userId);
		updataMInfos(adapterComments.getList());
		// Stays "0" when mInfos is empty, so the first page is requested; an empty id on the last
		// comment ends paging through message 1011.
		String reviewId = "0";
		if (mInfos != null && !mInfos.isEmpty() && mNewComments != null && mNewComments.size() > 0) {
			for (SecretReviewModel m : mNewComments) {
				for (int i = mInfos.size() - 1; i >= 0; --i) {
					if (TextUtils.equals(m.getReId(),mInfos.get(i).getReId())) {
						mInfos.remove(i);
						break;
					}
				}
			}
		}
		
		if (mInfos != null && !mInfos.isEmpty()) {
			reviewId = mInfos.get(mInfos.size() - 1).getReId();
		}
		if (TextUtils.isEmpty(reviewId)) {
			mPullView.onRefreshComplete();
            MHandler.sendSuccessMsg(1011, handler);
		} else {
			// The cache query needs a numeric id; a non-numeric id skips the cache but still asks
			// the server.
			if (TextManager.isIntStr(reviewId)) {
				List<SecretComment> comments = DaoSecretComment.queryCommentBySecretId(secret.getSecretId(), Integer.parseInt(reviewId));
				Gson gson = new Gson();
				List<SecretReviewModel> datas = new ArrayList<SecretReviewModel>();
				if (comments != null) {
					for (SecretComment secretComment : comments) {
						SecretReviewModel reviewModel = gson.fromJson(secretComment.getData(), SecretReviewModel.class);
						datas.add(reviewModel);
					}
				}
				mInfos.addAll(datas);
				adapterComments.reset(mInfos);
				MHandler.sendSuccessMsg(1000, handler);
			}
			param.put("reId", reviewId);
			param.put("pageNum", 20);
			DataService.querySecretReview(param, this,1010, handler);
		}
	}
	/**
	 * Replaces the contents of mInfos with the given list, keeping the same LinkedList instance
	 * that the other methods use.
	 */
	public void updataMInfos(LinkedList<SecretReviewModel> list) {
		mInfos.clear();
		mInfos.addAll(list);
	}
	
	/**
	 * 加载图片回调，动态调整ImageView高度
	 */
	private class MyImageLoadingListener implements ImageLoadingListener{
		
		private View mContentImg;
		
		public MyImageLoadingListener(View mContentImg) {
			this.mContentImg = mContentImg;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			//自动动态调整大小
			if (mContentImg != null && loadedImage != null) {
				// Scales the height to keep the bitmap's aspect ratio at the view's width, for
				// example 800x600 shown 400 wide gives height 300.
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int currWidth = view.getWidth();
				android.widget.LinearLayout.LayoutParams mContentImgParams = (android.widget.LinearLayout.LayoutParams) mContentImg.getLayoutParams();
				mContentImgParams.height = (currWidth * height) / width;
			}

		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			
		}
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			
		}
		
	}
	
	/**
	 * Turns broadcasts on ACTION into screen updates: branch 1 reloads the current user and shows
	 * the comment bar, branch 2 redraws the header from a Secret extra, and branches 3 and 4 are
	 * passed to the handler under the same codes.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			final int branch = intent.getIntExtra("broadcast_extra_branch", -1);
			switch (branch) {
			case RECEIVER_BRANCH_FERSH:
				mySelf = UserManager.getInstance(ctx).getCurrentUser();
				mBottomContainer.setVisibility(View.VISIBLE);
				break;
			// 刷新秘密
			case RECEIVER_BRANCH_FERSH_SECRET: {
				Secret s = (Secret) intent.getSerializableExtra("secret");
				initEntityInfo(s.content, s.url, s.url, s.supportNum, s.reviewNum, "0", s.isSupported + "", s.userInfo.getUserId(), s.createTime);
			}
				break;
			case RECEIVER_BRANCH_FERSH_COMMENT: {
				String reid = intent.getStringExtra("reId");
				// Missing int extras read as -1 and are written into the model and cache as they
				// are.
				int supportNum = intent.getIntExtra("supportNum", -1);
				int subReviewNum = intent.getIntExtra("subReviewNum", -1);
				String isSupport = intent.getStringExtra("isSupport");
				SecretReviewModel model = new SecretReviewModel();
				model.setReId(reid);
				model.setSupportNum(supportNum);
				model.setSubReviewNum(subReviewNum);
				model.setIsSupported(isSupport);
				MHandler.sendSuccessMsg(RECEIVER_BRANCH_FERSH_COMMENT, model, handler);
			}
				break;
			case RECEIVER_BRANCH_DELETE_COMMENT: {
				String reid = intent.getStringExtra("reId");
				MHandler.sendSuccessMsg(RECEIVER_BRANCH_DELETE_COMMENT, reid, handler);
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds a Secret from the model; when this user's local table holds it, the secret list is
	 * told to refresh (code 8) and the row is updated, and the "my secrets" list is always
	 * notified (code 1).
	 */
	private void addOrReplaceSecret(){
		// 更新列表中信息
		Secret secret1 = secret.bulidSecret();
		if (mySelf != null && DaoSecret.querySecretById(String.valueOf(secret1.secretId), mySelf.getUserId()) != null) {
			BroadcastUtil.bToSecret(this, secret1, 8);// 刷新列表
			DaoSecret.update2222(secret1);
		}
		BroadcastUtil.bToMySecret(this, secret1, 1);//刷新我的列表
	}
	/**
	 * Same lookup as addOrReplaceSecret but with code 3 to both lists and a delete of the local
	 * row.
	 */
	private void delSecret(SecretInfoModel secretNew){
		Secret secret1 = secretNew.bulidSecret();
		if (mySelf != null && DaoSecret.querySecretById(String.valueOf(secret1.secretId), mySelf.getUserId()) != null) {
			BroadcastUtil.bToSecret(this, secret1, 3);//删除列表
			DaoSecret.delete(secret1);
		}
		BroadcastUtil.bToMySecret(this, secret1, 3);//刷新我的列表
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver was registered through BroadcastUtil; any exception from unregistering
			// is swallowed so super.onDestroy still runs.
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
}
