/*
 * Shows a single comment thread under a secret post and lets the viewer reply to it, like it or
 * delete it. initDatas reads the secret and root comment ids from the launching Intent, builds the
 * list adapter and sends one query whose result comes back to the shared handler as message 1000.
 * That branch fills the header through initUserInfo and initEntityInfo, loads the root comment and
 * its replies through initComments, and aims the reply target (parentId, toUserId, toIsSecret) at
 * the root comment. Later requests for comments, likes and deletes also pass the same handler.
 * Their result branches update the secret model, mInfos and the counters, then spread the changes
 * through broadcasts and the local secret table.
 */
package com.evvozo.driftbottle;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvozo.driftbottle.adapter.SecretCommentAdapter;
import com.evvozo.driftbottle.db.DaoSecret;
import com.evvozo.driftbottle.db.DaoSecretComment;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.BaseUserInfo;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.QuerySecretReviewInfo;
import com.evvozo.driftbottle.model.ReviewInfoModel;
import com.evvozo.driftbottle.model.SecretReviewInfoModel;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.BroadcastUtil;
import com.elmetec.manager.ImageManager;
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
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 秘密评论<br>
 */
public class SecretOneCommentActivity extends BaseActivity implements View.OnTouchListener, EmojiKeyboard.EventListener {
	public static final String ACTION = SecretOneCommentActivity.class.getSimpleName();
	
	/**
	 * Message code posted by initComments after the list is reset. Its branch also opens a reply
	 * to the comment whose reId matches the replyId passed in the launching Intent.
	 */
	public static final int REFRESH_LIST_VIEW = 0;
	public static final int RECEIVER_BRANCH_FERSH = 1;
	private ToggleButton mAnonymous;
	private ImageView mPortrait, mContentImg, mSupportIcon;
	private TextView mName, mComment, mSupportText;
	private EmojiTextView mContentText;
	private PasteEditText mCommentEt;
	private ImageButton mFace;
	private LinearLayout mCourseContainer, header_bottle_detail_hlv, mLinSupport;
	private View mFaceContainer, mBottomContainer, mLinAnonymous;
	
	/**
	 * Sent back under the key "position" in the result Intent that message 1004 sets after a
	 * delete.
	 */
	private int position;
	/**
	 * Root comment id from the launching Intent. It is also sent as reId in the thread query.
	 */
	private String commentReId;
	/**
	 * replyId names a comment to open for reply once the list first refreshes. It is cleared after
	 * that first use.
	 */
	private String replyId, lastReId = "0";
	private int commentNum = 0, supportNum = 0, replyPosition;
	/**
	 * Current reply target that addComment sends. "0", "" and "0" mean a reply to the secret
	 * itself, the state the comm_comment click restores.
	 */
	private String parentId = "0", toUserId = "", toIsSecret = "0";
	/**
	 * isPause is set in onPause so that onResume knows to reload the thread.
	 */
	private boolean isCommented = false, isPause = false;
	
	private PullToRefreshListView mPullView;   //下拉刷新listView
	private ListView mListView;
	private SecretCommentAdapter adapterComments;
	/**
	 * Holds the root comment first and then its replies, in the order initComments builds them.
	 * Message 1004 removes entries from it.
	 */
	private LinkedList<SecretReviewModel> mInfos;   //列表实体
	private Resources rs;
	
	private EmojiKeyboard mEmojiKeyboard;
	private User mySelf;
	private BottleInfo bottleInfo;
	private boolean isSupport;
	
	/**
	 * Thread query result. It stays null until message 1000 arrives, which is why most handler
	 * branches check it first.
	 */
	private SecretReviewInfoModel secret;
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comments);
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	@Override
	public void initViews() {
		// The header is inflated without a parent and added to the ListView as a header view, so
		// it scrolls with the comments. initDatas calls setAdapter only after this.
		View headerView = View.inflate(this, R.layout.header_bottle_detail, null);
		
		mPortrait = (ImageView) headerView.findViewById(R.id.bottle_detail_portrait);
		mName = (TextView) headerView.findViewById(R.id.bottle_detail_name);
		header_bottle_detail_hlv = (LinearLayout) headerView.findViewById(R.id.header_bottle_detail_hlv);
		mContentText = (EmojiTextView) headerView.findViewById(R.id.bottle_detail_content_text);
		mContentImg = (ImageView) headerView.findViewById(R.id.bottle_detail_content_img);
		
		mComment = (TextView) headerView.findViewById(R.id.comm_comment);
		// The comment count starts hidden. initEntityInfo may hide it again depending on who is
		// viewing.
		mComment.setVisibility(View.GONE);
		mSupportText = (TextView) headerView.findViewById(R.id.comm_support_text);
		mSupportIcon = (ImageView) headerView.findViewById(R.id.comm_support_icon);
		
		mCourseContainer = (LinearLayout) headerView.findViewById(R.id.ll_gallery);
		
		mPullView = (PullToRefreshListView) findViewById(R.id.bottle_detail_lv);
		mListView = mPullView.getRefreshableView();
		mListView.addHeaderView(headerView);
		
		mEmojiKeyboard = (EmojiKeyboard) findViewById(R.id.bottle_detail_face);
		mFaceContainer = findViewById(R.id.bottle_detail_face_container);
		mCommentEt = (PasteEditText) findViewById(R.id.bottle_detail_comments_et);
		mBottomContainer = findViewById(R.id.bottle_detail_bottom_container);
		
		mFace = (ImageButton) findViewById(R.id.bottle_detail_face_ib);
		mAnonymous = (ToggleButton) findViewById(R.id.bottle_detail_comments_anonymous);
		
		mLinSupport = (LinearLayout) findViewById(R.id.comm_support_container);
		
		mLinAnonymous = headerView.findViewById(R.id.comm_anonymous);	
		
		super.initViews();
	}
	
	@Override
	public void initDatas() {
		// This is null when no one is signed in. The bottom input bar is then hidden and a fixed
		// id is sent as userId.
		mySelf = UserManager.getInstance(this)
				.getCurrentUser();
		rs = getResources();
		ViewGroup.LayoutParams params = mPortrait.getLayoutParams();
		params.width = params.height = rs.getDimensionPixelSize(R.dimen.portrait_size_42);
		
		Intent intent = getIntent();
		commentReId = intent.getStringExtra("commentReId");
		// Replies start out aimed at the root comment, even before the server answers.
		parentId = commentReId;
		replyId = intent.getStringExtra("reId");
		String secretId = intent.getStringExtra("secretId");
		intent.getStringExtra("url");
		replyPosition = 0;
		// Cleared on every call, including the reload from onResume, so the header is always
		// rebuilt from the fresh query result in message 1000.
		secret = null;
		
		// A new list and a new adapter are created on each call, so a reload after a pause
		// replaces every earlier row.
		mInfos = new LinkedList<SecretReviewModel>();
		adapterComments = new SecretCommentAdapter(this, secretId);
		adapterComments.setHandler(handler);
		mListView.setAdapter(adapterComments);
		mAnonymous.setVisibility(View.VISIBLE);
		adapterComments.setType(1);
		mBottomContainer.setVisibility(mySelf == null?View.GONE : View.VISIBLE);
		
		if (secret != null) {
			BaseUserInfo userinfo = secret.getUserInfo();
			User creator = userinfo.buildUser();
			initUserInfo(creator);
			initEntityInfo(secret.getContent(), secret.getUrl(), null, secret.getSupportNum(), secret.getReviewNum(), "0", secret.getIsSupported(),secret.getUserInfo().getUserId());
		}
		MyJSONObject param = new MyJSONObject();
		String mySelfId = "0000000000";
		if(mySelf != null){
			mySelfId = mySelf.getUserId();
		}
		
		param.put("secretId", secretId);
		param.put("reId", commentReId);
		param.put("userId", mySelfId);
		
		// The result is delivered to the handler as message 1000, either as a
		// QuerySecretReviewInfo or as a bare Integer code.
		DataService.querySecretReviewInfo(param, 1000,this, handler);
		
		// Only pull-up is enabled on the list.
		mPullView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	}
	
	private void initActionBar() {
		TitleManager.addView(this, R.string.action_bar_comment_detailed);
	}
	
	/**
	 * Picks the portrait and name shown for the secret's author. With no secret loaded, or a
	 * public secret, the real portrait and nickname are used. For an anonymous secret that the
	 * viewer wrote, the anonymous toggle is switched on, the anonymity marker is shown, and the
	 * viewer's temporary head image is paired with the real nickname. For someone else's anonymous
	 * secret, a fixed drawable and the anonymity label are used and the marker is made invisible.
	 */
	private void initUserInfo(User otherUserInfo) {
		if (otherUserInfo != null) {
			String portraitUrl;
			String nickName;
			if(secret!=null){
				if(secret.getIsSecret().equals("1")){// 秘密
					if(mySelf != null && mySelf.getUserId().equals(otherUserInfo.getUserId())){// 自己匿名状态
						setAnonymous(true);
						mLinAnonymous.setVisibility(View.VISIBLE);
						portraitUrl = mySelf.getTempHeadImg();
						nickName = otherUserInfo.getNickName();
					}else{//别人匿名状态
						setAnonymous(false);
						mLinAnonymous.setVisibility(View.INVISIBLE);
						if(User.isBoy(otherUserInfo.getIdentityType())){
							portraitUrl = "drawable://2130838408";
						}else
							portraitUrl = "drawable://2130838408";
					
						nickName = rs.getString(R.string.sectet_anonymity);
					}
					
					
					
				}else{// 公开
					setAnonymous(false);
					mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
					portraitUrl = User.getPortrait(mySelf, otherUserInfo);
					nickName = otherUserInfo.getNickName();
				}
			}else{
				portraitUrl = User.getPortrait(mySelf, otherUserInfo);
				nickName = otherUserInfo.getNickName();
			}
			 
			
			// The INVISIBLE marker set just above is the only signal for the
			// someone-else's-anonymous branch. That branch passes the fixed identity type "3000"
			// and always uses the gray name color.
			if (secret != null && secret.getIsSecret().equals("1") && mLinAnonymous.getVisibility() == View.INVISIBLE) {
				User.setUserInfo(mPortrait, mName, header_bottle_detail_hlv, portraitUrl, "3000", nickName, otherUserInfo.getIsVIP(),otherUserInfo.getLevel(),otherUserInfo.getBadgeList());
				mName.setTextColor(rs.getColor(R.color.gray_secret_name));
			}else{
				
				User.setUserInfo(mPortrait, mName, header_bottle_detail_hlv, portraitUrl, otherUserInfo.getIdentityType(), nickName, otherUserInfo.getIsVIP(),otherUserInfo.getLevel(),otherUserInfo.getBadgeList());
				
				int color;
				// Only an isVIP value of exactly 1 gets the VIP name color.
				if (otherUserInfo.getIsVIP()==1){//VIP用户
					color = R.color.username_vip;
				}else{//非VIP用户
					color = R.color.gray_secret_name;
				}
				mName.setTextColor(rs.getColor(color));
			}
		}
	}
	
	@Override
	public void initEvents() {
		mCommentEt.setOnTouchListener(this);
		mEmojiKeyboard.setEventListener(this);
		
		super.initEvents();
	}

	/**
	 * Once the content image loads, this sets the image view's height so that the bitmap keeps its
	 * aspect ratio at the view's current width.
	 */
	private class MyImageLoadingListener implements ImageLoadingListener {
		private View mContentImg;
		
		public MyImageLoadingListener(View mContentImg) {
			this.mContentImg = mContentImg;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (mContentImg != null && loadedImage != null) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int currWidth = view.getWidth();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentImg.getLayoutParams();
				// For example, a 800×600 bitmap in a view 400 px wide gives a height of
				// 400*600/800 = 300.
				params.height = currWidth * height / width;
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}

	/**
	 * Routes every result and adapter event by message code. The codes are: 0 refresh, 1000 thread
	 * loaded, 1001 start a reply, 1002 open a user's zone, 1003 and 1007 like a comment, 1004
	 * comment deleted, 1006 comment posted, 1008 comment like result, 1009 long-press menu, 1014
	 * secret like result, and 4000 secret gone.
	 */
	private Handler handler = new MHandler(this){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_LIST_VIEW:
				adapterComments.notifyDataSetChanged();
				if (!TextUtils.isEmpty(replyId)) {
					// Scans the whole list and keeps the last index whose reId equals replyId. A
					// hit is passed to message 1001 to open the reply input for that comment.
					int p = -1;
					for (int i = 0; i < mInfos.size(); i++) {
						SecretReviewModel item = mInfos.get(i);
						if (TextUtils.equals(item.getReId()
								, replyId)) {
							p = i;
						} 
					}
					if (p != -1) {
						MHandler.sendSuccessMsg(1001, mInfos.get(p), handler);
					}
				}
				// Cleared so that later refreshes do not reopen the same reply.
				replyId = "";
				break;
			case 1000: {
				Object obj = msg.obj;
				// An Integer 100061 arrives instead of a model. It shows the toast below and
				// closes the screen.
				if(obj instanceof Integer && (Integer) obj == 100061){
					showToast(R.string.toast_this_secret_is_pornographic_and_can_not_be_viewed);
					finish();
					break;
				}
				
				QuerySecretReviewInfo model = (QuerySecretReviewInfo) msg.obj;
				if (model == null) {
					showToast(R.string.toast_error);
					return ;
				}
				// Result codes 8001 and 8002 both close the screen with the "secret not exist"
				// toast.
				if (TextUtils.equals(model.getCode(), String.valueOf(8001)) || TextUtils.equals(model.getCode(), String.valueOf(8002))) {
					showToast(R.string.toast_secret_not_exist);
					finish();
					break;
				}
				secret = model.getSecretInfo();
				if (secret == null) {
					showToast(R.string.toast_error);
					break;
				}
				secret.setClientState(0);
				secret.setServerState(1);
				
				if (secret != null) {
					BaseUserInfo userinfo = secret.getUserInfo();
					User creator = userinfo.buildUser();
					
					initUserInfo(creator);
					initEntityInfo(secret.getContent(), secret.getUrl(), null, secret.getSupportNum(), secret.getReviewNum(), "0", secret.getIsSupported(),secret.getUserInfo().getUserId());
				}
				// Rebuilds the list from the root comment and its replies.
				initComments(secret.getReviewInfo());
				
				SecretReviewModel reModel = secret.getReviewInfo();
				if (reModel == null) {
					mBottomContainer.setVisibility(View.GONE);
					
				} else {
					
					// The reply target becomes the root comment. If the viewer wrote the root
					// comment, the input bar is hidden instead.
					parentId = reModel.getReId();
					toUserId = reModel.getUserId();
					toIsSecret = reModel.getIsSecret();
					
					if (mySelf != null && !TextUtils.equals(toUserId, mySelf.getUserId())) {
						mBottomContainer.setVisibility(View.VISIBLE);
						mCommentEt.setText("");
						String name = reModel.getNickName();
						// For an anonymous author the hint shows a generic anonymous name instead
						// of the nickname.
						if (model != null && TextUtils.equals(reModel.getIsSecret(), "1")) {
							name = "匿名用户";
						}
						mCommentEt.setHint(rs.getString(R.string.reply) + name);
						mCommentEt.requestFocus();
						// Spreads the freshly loaded counts to other screens and to the stored
						// secret.
						addOrReplaceSecret();
						
						
					} else {
						mBottomContainer.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			// Replying to the root comment (reId equals parentId, or parentId is "0") puts the
			// reply under the root. Replying to any other comment reuses that comment's parent, so
			// threads stay two levels deep. For example, reply r5 with parent r1 gives parentId r1
			// and toUserId set to r5's author. Nothing opens for the viewer's own comments or
			// while checkIsWarn is true.
			case 1001:
				if (mySelf == null) {
					SkipManager.goLoginChose(SecretOneCommentActivity.this);
					break;
				}
				if (bottleInfo != null && TextUtils.equals(String.valueOf(bottleInfo.bottleType), "4001")) {
					break;
				}
				SecretReviewModel  model = (SecretReviewModel) msg.obj;
								
				if (TextUtils.equals(model.getReId(), model.getParentId()) || TextUtils.equals("0", model.getParentId())) {
					parentId = model.getReId();
				} else {
					parentId = model.getParentId();
				}
				toUserId = model.getUserId();
				toIsSecret = model.getIsSecret();
				if (!TextUtils.equals(toUserId, mySelf.getUserId())) {
					if (!UserManager.getInstance()
							.checkIsWarn()) {
						
						mBottomContainer.setVisibility(View.VISIBLE);
						mCommentEt.setText("");
						String name = model.getNickName();
						if (model != null && TextUtils.equals(model.getIsSecret(), "1")) {
							name = "匿名用户";
						}
						mCommentEt.setHint(rs.getString(R.string.reply) + name);
						mCommentEt.requestFocus();
						UIManager.showSoftInput(SecretOneCommentActivity.this, mCommentEt);					
					}
				} 
				break;
			case 1002://跳转圈圈
				
				if (mySelf == null) {
					SkipManager.goLoginChose(SecretOneCommentActivity.this);
					break;
				}
				String userId = (String) msg.obj;
				SkipManager.goVzone(SecretOneCommentActivity.this, userId, 1);
				break;
			case 1003://请求添加评论点赞 
				if (mySelf == null) {
					SkipManager.goLoginChose(SecretOneCommentActivity.this);
					break;
				}
				// The comment model travels with the like request. Message 1008 later reads a
				// comment back from the result map and flips its flag.
				SecretReviewModel modelItem = (SecretReviewModel) msg.obj;
				MyJSONObject param = new MyJSONObject();
				param.put("userId", mySelf.getUserId());
				if (secret!= null) {
					param.put("reId", modelItem.getReId());
					param.put("id", secret.getSecretId());
					param.put("type", 1000);
					DataService.supportSecretComment(param,
							modelItem, SecretOneCommentActivity.this,
							handler);	
					
				}
				
				break;
			case 1004: //删除评论回调
				// Collects the deleted comment and every row whose parentId equals it, and only
				// then removes them, so mInfos is never changed while it is being iterated. For
				// example, deleting root r1 with replies r2 and r3 removes all three rows and
				// their stored copies.
				String reId = (String) msg.obj;
				LinkedList<SecretReviewModel> commentsList = new LinkedList<SecretReviewModel>();
				for (SecretReviewModel comment : mInfos) {
					if (TextUtils.equals(reId, comment.getReId()) || TextUtils.equals(reId, comment.getParentId())) {
						commentsList.add(comment);
					}
				}
				for (SecretReviewModel comment: commentsList) {
					mInfos.remove(comment);
					DaoSecretComment.deleteComment(comment);
				}
				if (mInfos.size() > 0) {
					mComment.setText(String.valueOf(mInfos.size()));
				} else {
					mComment.setText("0");
				}				
				adapterComments.reset(mInfos);
				commentNum--;
				
				// Tells the caller that a delete happened so that it can update its own list.
				Intent data = new Intent();
				data.putExtra("DeleteDone", true);
				data.putExtra("position", position);
				setResult(RESULT_OK, data);
				
				adapterComments.notifyDataSetChanged();
				// The secret's review count drops by one for each delete result, however many
				// replies were removed with it.
				int commentNum = secret.getReviewNum();
				secret.setReviewNum(--commentNum);
				addOrReplaceSecret();
				// A broadcast that the root is gone is sent only when the root comment itself was
				// deleted.
				if (secret.getReviewInfo() != null && TextUtils.equals(reId, secret.getReviewInfo().getReId())) {
					deleteComment();
				}
				// The screen closes after every delete result.
				finish();
				break;
			// The keyboard is hidden and the success toast is shown before the result code is
			// checked. Code 8001 closes the screen, and code 8002 only shows the server message.
			case 1006: {
				UIManager.hideSoftInputIsShow(SecretOneCommentActivity.this, mCommentEt);	
				To.show(SecretOneCommentActivity.this, R.string.toast_comment_success);	
				mCommentEt.setText("");
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int resultCode = (Integer) map.get("code");
				
				if (resultCode == 8001) {//秘密不存在
					String str = (String) map.get("msg");
					if (!TextUtils.isEmpty(str)) To.show(SecretOneCommentActivity.this,str);
					finish();
					break;
				}else if(resultCode == 8002){
					String str = (String) map.get("msg");
					if (!TextUtils.isEmpty(str)) To.show(SecretOneCommentActivity.this,str);
					break;
				}
				ReviewInfoModel comment = (ReviewInfoModel) map.get("comment");
				if (secret!= null) {
					// Both the secret's review count and the root's reply count go up by one. For
					// example, a count of 5 becomes 6 in the header.
					int commentS = secret.getReviewNum();
					secret.setReviewNum(++commentS);
					
					int reNum = secret.getReviewInfo().getSubReviewNum();
					secret.getReviewInfo().setSubReviewNum(reNum+1);
					
					mComment.setText(String.valueOf(commentS));
					addOrReplaceSecret();
					addOrReplaceComment();
				}			
				// The new reply is wrapped in a SecretReviewModel and appended at the end of the
				// list.
				List<SecretReviewModel> list = new ArrayList<SecretReviewModel>();
				list.add(new SecretReviewModel(comment.getReviewInfo()));
				
				adapterComments.addItemLast(list);
				adapterComments.notifyDataSetChanged();

				break;
			}
			case 1007://添加评论点赞 
				
				if (mySelf == null) {
					SkipManager.goLoginChose(SecretOneCommentActivity.this);
					break;
				}
				modelItem = (SecretReviewModel) msg.obj;
				param = new MyJSONObject();
				param.put("userId", mySelf.getUserId());
				if (secret!= null) {
					param.put("reId", modelItem.getReId());
					param.put("id", secret.getSecretId());
					param.put("type", 1000);
					DataService.supportSecretComment(param,
								modelItem, SecretOneCommentActivity.this,
								handler);	
						
				}
				
				break;
			// Codes 8001 and 8002 stop the toggle. 8001 also closes the screen, because the secret
			// is gone.
			case 1008: //请求评论点赞回调
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				int resultCode = (Integer) map.get("code");			
				
				if (resultCode == 8001) {//秘密不存在
					To.show(SecretOneCommentActivity.this, R.string.toast_secret_not_exist);
					finish();
					break;
				}else if(resultCode == 8002){
					To.show(SecretOneCommentActivity.this, R.string.toast_comment_not_exist);
					break;
				}
				
				SecretReviewModel comment = (SecretReviewModel) map.get("comment");
				int reSupport = secret.getReviewInfo().getSupportNum();
				boolean isRoot = TextUtils.equals(comment.getReId(), secret.getReviewInfo().getReId());
				// The direction of the toggle follows the comment's local flag. When the liked
				// comment is the root, the root comment's counters are changed in the same direction.
				if (TextUtils.equals(comment.getIsSupported(), "1")) {
					comment.setIsSupported("0");
					comment.setSupportNum(comment.getSupportNum() - 1);
					if (isRoot) {
						secret.getReviewInfo().setSupportNum(reSupport - 1);
						secret.getReviewInfo().setIsSupported("0");
					}
				} else {
					comment.setIsSupported("1");
					comment.setSupportNum(comment.getSupportNum() + 1);
					if (isRoot) {
						secret.getReviewInfo().setSupportNum(reSupport + 1);
						secret.getReviewInfo().setIsSupported("1");
					}
				}
				// Broadcasts the root comment's counters, so the root stays in sync even when a
				// reply was the one liked.
				addOrReplaceComment();
				
				adapterComments.notifyDataSetChanged();

				break;
			// Long-press menu. The secret's author gets Delete and Report for any comment, a
			// comment's own author gets only Delete, and everyone else gets Report and "no
			// interest".
			case 1009: //长按删除评论		
				
				if (mySelf == null) {
					SkipManager.goLoginChose(SecretOneCommentActivity.this);
					break;
				}
				SecretReviewModel item = (SecretReviewModel) msg.obj;
				
				if (item == null) return;
				final SecretReviewModel comment1 = item;
				final String mySelfId = mySelf.getUserId();
				String entityUsreId = null;
				if (secret != null) {
					BaseUserInfo userinfo = secret.getUserInfo();
					User creator = userinfo.buildUser();
					
					if (creator != null) {
						entityUsreId = creator.getUserId();						
					}
				}
				
				// Without a known author id, no menu is shown.
				if (TextUtils.isEmpty(entityUsreId)) {
					return;
				}
				UIManager.hideSoftInputIsShow(SecretOneCommentActivity.this, mCommentEt);
				final ArrayList<DialogData> list =new ArrayList<DialogData>();
				if (TextUtils.equals(entityUsreId, mySelfId)) {
					list.add(new DialogData(R.string.delete));
					list.add(new DialogData(R.string.report));
				} else if (TextUtils.equals(mySelfId, item.getUserId())) {
					list.add(new DialogData(R.string.delete));
				}else {
					list.add(new DialogData(R.string.report));
					list.add(new DialogData(R.string.dialog_action_sheet_no_interest));
				}
				
				UIManager.getDialogListActionSheet(SecretOneCommentActivity.this
						, list, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
								
								int itemName = list.get(pos).itemName;
								
								switch (itemName) {
								case R.string.delete:
								case R.string.dialog_action_sheet_no_interest :
										// Delete and "no interest" both send the same removal
										// request. They differ only in delType (100 or 101), and
										// the result comes back as message 1004.
										MyJSONObject param = new MyJSONObject();
										param.put("userId", mySelfId);
										param.put("reId", comment1.getReId());
										if (secret!= null) {
											param.put("id", secret.getSecretId());
											param.put("type", 1000);
											if (itemName == R.string.dialog_action_sheet_no_interest) {
												param.put("delType", 101);
											} else {
												param.put("delType", 100);
											}
											DataService.delSecretComment(param, SecretOneCommentActivity.this, handler);
										}								
									break;
								
							    case R.string.report:{
							    	String bodyId = secret.getSecretId();
							    	int type = 4;
						        	// The report body joins the secret id and the comment id, for
						        	// example "s1_r9", with type 4.
						        	bodyId += "_" + comment1.getReId();
						        	SkipManager.goReport(SecretOneCommentActivity.this,
						        			bodyId,
						        			mySelfId,
						        			comment1.getUserId(), 
						        			comment1.getNickName(),
						        			type,
						        			comment1.getReContent());
							    	break;
							    }
								default: break;		
								}
									
							}
				
				}).show();
				
				break;
			// Toggles the secret's like state against its local flag. For example, "0" with 7
			// likes becomes "1" with 8. The icon itself was already animated at click time.
			case 1014:
				resultCode = (Integer) msg.obj;			
				
				if (resultCode == 8001) {//秘密不存在
					To.show(SecretOneCommentActivity.this, R.string.toast_secret_not_exist);
					finish();
					break;
				}
				
				if (secret != null) {
					int support = secret.getSupportNum();
					if (TextUtils.equals("1", secret.getIsSupported())) {
						secret.setIsSupported("0");
						support--;
						secret.setSupportNum(support);
						mSupportText.setText(String.valueOf(secret.getSupportNum()));
					} else {
						secret.setIsSupported("1");
						support++;
						secret.setSupportNum(support);
						mSupportText.setText(String.valueOf(secret.getSupportNum()));
					}
					addOrReplaceSecret();
				}
				break;
			case 4000:
				To.show(SecretOneCommentActivity.this, R.string.toast_secret_not_exist);
				finish();
				break;
			}
		};
	};

	/**
	 * A null root leaves the list untouched. Otherwise the list is rebuilt as the root followed by
	 * its replies, and a refresh is posted.
	 */
	private void initComments(SecretReviewModel comments) {
		if (comments != null) {
			mInfos.clear();	
			mInfos.add(comments);
			List<SecretReviewModel> subList = comments.getSubReviewList();
			if (subList != null && subList.size() != 0) {
				mInfos.addAll(subList);
			}
			adapterComments.reset(mInfos);
			MHandler.sendSuccessMsg(REFRESH_LIST_VIEW, handler);
		}
	}
	
	/**
	 * Text and image are shown only when non-empty. If the viewer is the author, both counters are
	 * hidden only when type is "4000", and callers here pass "0". Any other viewer, including a
	 * signed-out one, sees the like container but not the comment count.
	 */
	private void initEntityInfo(String contentText, String contentImg, String contentImgOriginal,  int support, int comment, String type, String isSupport, String bottleUserId) {
		if (!TextUtils.isEmpty(contentText)) {
			mContentText.setText(SmileUtils.getSmiledText(this, contentText),
					TextView.BufferType.SPANNABLE);
			mContentText.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(contentImg)) {
			// The image address is converted by TextManager before loading, and the loading
			// listener resizes the view once the bitmap arrives.
			ImageManager.display(TextManager.getMapImageUrl(contentImg), mContentImg, false, new MyImageLoadingListener(mContentImg));			
			mContentImg.setVisibility(View.VISIBLE);
		}	
		
		
		mSupportText.setText(String.valueOf(support));
		if (TextUtils.equals("1", isSupport)) {
			mSupportIcon.setImageResource(R.drawable.support_ani);
		} else {
			mSupportIcon.setImageResource(R.drawable.support_nor);
		}		
		mComment.setText(String.valueOf(comment));
		
		if (mySelf != null && TextUtils.equals(bottleUserId, mySelf.getUserId())) {
			if (TextUtils.equals(type, "4000")) {
				mComment.setVisibility(View.GONE);
				mLinSupport.setVisibility(View.GONE);
			}
		}else{
			mComment.setVisibility(View.GONE);
			mLinSupport.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottle_detail_comments_anonymous: // 匿名
			setAnonymous(mAnonymous.isChecked());
			break;
		case R.id.bottle_detail_face_ib: // 表情
			setFace();
			break;

		case R.id.bottle_detail_send_ib: 
			if (!UserManager.getInstance().checkIsWarn()) {
				if (isCommented && TextUtils.isEmpty(toUserId)) {
					To.show(this, R.string.toast_comment_gap_tip);
					break;
				}
				// The text is sent only when it is non-empty and also passes
				// TextManager.checkContent.
				String content = TextManager.getStringByET(mCommentEt);
				// Sends only non-empty text that also passes TextManager.checkContent.
				if (!TextUtils.isEmpty(content) && TextManager.checkContent(mCommentEt, this)) {
					addComment(content);	
				}
			}
			break;
		case R.id.bottle_detail_portrait:
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(SecretOneCommentActivity.this);
				break;
			}
			// The author's zone opens only for the viewer's own secret or a public one, so
			// anonymous authors stay hidden.
			if (secret != null && (TextUtils.equals(mySelf.getUserId(), secret.getUserInfo().getUserId()) || !secret.getIsSecret().equals("1")) ) {// 自己或者没后匿名
				String otherUserId = secret.getUserInfo().getUserId();
				SkipManager.goVzone(this, otherUserId, 1);
			}
			
			break;
			
		case R.id.action_bar_left_iv:
			finish();
			break;
		case R.id.comm_support_container:
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				break;
			}
			if (isSupport) {
				To.show(this, R.string.toast_praised);
				break;
			}
			if (mySelf != null && secret != null) {
				// The icon is animated from the current like state before the request goes out.
				// The count changes only when message 1014 returns.
				UIManager.supportAni(mSupportIcon, secret.getIsSupported());
				
				MyJSONObject param = new MyJSONObject();
				param.put("id", secret.getSecretId());
				param.put("userId", mySelf.getUserId());
				param.put("type", 1000);		
				DataService.supportSecret(param, this, handler);	
			}
			
			break;
		case R.id.comm_comment:
			mySelf = UserManager.getInstance(this).getCurrentUser();
			if (mySelf == null) {
				SkipManager.goLoginChose(this);
				break;
			}
			// Resets the reply target to the secret itself and switches from the emoji panel to
			// the keyboard.
			mCommentEt.requestFocus();
			mCommentEt.setHint("");
			mCommentEt.setText("");
			parentId = "0";
			toUserId = "";
			toIsSecret = "0";
			mFaceContainer.setVisibility(View.GONE);
			UIManager.showSoftInput(this, mCommentEt);						
			break;
		default:
			break;
		}
	}

	/**
	 * 显示表情
	 */
	private void setFace() {
		// Toggles between the emoji panel and the soft keyboard, and swaps the button icon to show
		// the other mode.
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
	 * Needs a signed-in user and a loaded secret, and does nothing otherwise. It sends the current
	 * reply target and takes the anonymous flag from the toggle. The result arrives as message
	 * 1006.
	 */
	private void addComment(String content) {
		if (mySelf != null && secret != null) {
			MyJSONObject param = new MyJSONObject();
			param.put("userId", mySelf.getUserId());
			param.put("id", secret.getSecretId());
			param.put("reContent", content);
			param.put("parentId", parentId);
			param.put("toUserId", toUserId);
			param.put("isSecret", mAnonymous.isChecked()?"1" : "0");
			param.put("toIsSecret", toIsSecret);
			param.put("type", 1000);
			DataService.commentSecret(param, this, handler);	
		}
	}
	
	/**
	 * 切换匿名状态
	 * 
	 * @param isChecked
	 */
	private void setAnonymous(boolean isChecked) {
		// White text marks the anonymous toggle as on, and gray marks it as off.
		if (isChecked) {
			mAnonymous.setTextColor(getResources().getColor(R.color.white));
		} else {
			mAnonymous.setTextColor(getResources().getColor(R.color.gray_text));
		}
		mAnonymous.setChecked(isChecked);
	}
	
	/**
	 * The local Secret shadows the field. Broadcasts to the secret lists and the stored-row update
	 * happen only if this user already has the secret stored locally. The comment-screen broadcast
	 * with branch 2 is always sent.
	 */
	private void addOrReplaceSecret() {
		Secret secret = this.secret.bulidSecret();
		
		if (mySelf != null && DaoSecret.querySecretById(String.valueOf(secret.secretId), mySelf.getUserId()) != null) {
			BroadcastUtil.bToSecret(this, secret, 8);
			BroadcastUtil.bToMySecret(this, secret, 1);
			DaoSecret.update2222(secret);
		}
		BroadcastUtil.bToSecretComment(this, secret, 2);
	}
	
	/**
	 * Broadcasts branch 3 with the root comment's id, like count, reply count and like flag, so
	 * that a detail screen can patch its row.
	 */
	private void addOrReplaceComment() {
		SecretReviewModel modle = secret.getReviewInfo();
		Intent i = new Intent(SecretDetailActivity.ACTION);
		i.putExtra("broadcast_extra_branch", 3);
		i.putExtra("reId", modle.getReId());
		i.putExtra("supportNum", modle.getSupportNum());
		i.putExtra("subReviewNum", modle.getSubReviewNum());
		i.putExtra("isSupport", modle.getIsSupported());
		BroadcastUtil.bToSecretComment(this, i);
	}
	
	/**
	 * Broadcasts branch 4 with the root comment's id so that listeners drop it.
	 */
	private void deleteComment() {
		SecretReviewModel modle = secret.getReviewInfo();
		Intent i = new Intent(SecretDetailActivity.ACTION);
		i.putExtra("broadcast_extra_branch", 4);
		i.putExtra("reId", modle.getReId());
		BroadcastUtil.bToSecretComment(this, i);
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
	 * Touching the input closes the emoji panel and shows the keyboard. Returning false lets the
	 * EditText still handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.bottle_detail_comments_et:
				UIManager.showSoftInput(SecretOneCommentActivity.this, mCommentEt);
				mFaceContainer.setVisibility(View.GONE);
				mFace.setImageResource(R.drawable.selector_face);
				break;
		
		}
		return false;
	}
	
	
	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}
	/**
	 * The thread is reloaded only after a pause and only when someone is signed in. If the viewer
	 * resumes while signed out, isPause stays true, so a later resume after signing in still
	 * reloads.
	 */
	@Override
	protected void onResume() {
		mySelf = UserManager.getInstance(this).getCurrentUser();
		if (mySelf != null && isPause == true) {
			isPause = false;
			initDatas();
		}
		
		super.onResume();
	}
}
