/*
 * Backs a list of comments on one secret bottle, keeping the rows in a LinkedList that callers
 * fill through reset, addItemLast, addItemTop, addItem2Top and remove. getView binds each row and
 * applies the secrecy rules, so anonymous commenters and reply targets show a placeholder name and
 * head unless they are the current user. Rows that reply to someone hide the portrait and the
 * comment counter. Taps are not handled here: they are turned into message codes (1001 row, 1002
 * user id, 1009 more button) sent through the Handler given to setHandler.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.SmileUtils;
import com.elmetec.manager.UserManager;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class SecretCommentAdapter extends BaseAdapter {
	private Context context;
	public static final int TYPE_SECRET_DETAIL = 1;
	private LinkedList<SecretReviewModel> list;
	private Handler handler;
	private String secretId;
	private int type;
	/**
	 * The pattern gives month, day, hour and minute in Chinese style; format receives the Long
	 * millisecond value directly.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	private Resources rs;
	/**
	 * The current user's id is read once at construction, so a later change of account is not seen
	 * by this adapter.
	 */
	private String mySelfId;
	private int defaultMargin;
	private int addMargin;
	
	public SecretCommentAdapter(Context context, String secretId) {
		this.context = context;
		this.secretId = secretId;
		list = new LinkedList<SecretReviewModel>();
		rs = context.getResources();
		mySelfId = UserManager.getInstance(context).getCurrentUserId();
		defaultMargin = rs.getDimensionPixelSize(R.dimen.dimen8);
		// Indent for a divider sitting above a reply row: the portrait width plus a default margin
		// on each side, for example 8 + 36 + 8 = 52 px when dimen8 is 8 and portrait_size_36 is
		// 36.
		addMargin = defaultMargin * 2 + rs.getDimensionPixelSize(R.dimen.portrait_size_36);
	}
	
	public void setType(int type) {
		// Until this is called, type is 0, which is not TYPE_SECRET_DETAIL, so the current user's
		// own top-level comments hide the more button and counter.
		this.type = type;
	}
	public LinkedList<SecretReviewModel> getList(){
		return list;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SecretReviewModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever items are inserted above a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_comment, null);
		}
		final ImageView mPortrait = (ImageView) ViewHolder.get(convertView, R.id.listitem_comment_portrait);
	
		final TextView mUserName1 = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_name);
		final TextView mUserName2 = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_othername);
		final TextView mReply = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_reply);
		final TextView mContentText = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_content);
		TextView mTime = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_time);
		ImageView mCommMore = (ImageView) ViewHolder.get(convertView, R.id.listitem_comment_comm_more);
		TextView mCommentText = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_text);
		TextView mAnonymily = (TextView) ViewHolder.get(convertView, R.id.listitem_comment_anonymily);
		View mSupportContainer = ViewHolder.get(convertView, R.id.listitem_comment_support_container);
		View mCommentContainer = ViewHolder.get(convertView, R.id.listitem_comment_container);
		View mLine = ViewHolder.get(convertView, R.id.listitem_comment_line);
		
		RelativeLayout mSecretCommentRoot = (RelativeLayout) ViewHolder.get(convertView, R.id.listitem_comment_root);
	
		// Rows are recycled, so every visibility that a branch below may change is reset or set in
		// both branches.
		mSupportContainer.setVisibility(View.INVISIBLE);
		mLine.setVisibility(View.VISIBLE);
		
		// With a single row, position 0 takes this first branch, so that row keeps its divider and
		// the top background.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid2);
		} else if (position == getCount() - 1) {
			mLine.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid4);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid3);
		}
	
		final SecretReviewModel comment = list.get(position);
		final String commentUserId = comment.getUserId();
		final String commentToUserId = comment.getToUserId();
		// A comment is secret only when isSecret is exactly "1"; null or any other value is
		// treated as public.
		if(comment.getIsSecret() != null && comment.getIsSecret().equals("1")) {//是否保密
			if(TextUtils.equals(mySelfId, comment.getUserId())) {//自己发出的评论
				// The portrait is loaded only for top-level comments, because reply rows hide it
				// further down.
				if(TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getTempHeadImg(), mPortrait);
				}
				mUserName1.setText(comment.getNickName());
				mAnonymily.setVisibility(View.VISIBLE);
			} else {//别人或大神
				mAnonymily.setVisibility(View.INVISIBLE);
				String url = "drawable://";
				if (User.isBoy(comment.getIdentityType())) {
					ImageManager.displayPortrait(url+R.drawable.secret_anonymity_head_boy, mPortrait);
				}else {
					ImageManager.displayPortrait(url+R.drawable.secret_anonymity_head_boy, mPortrait);
				}
				mUserName1.setText(context.getResources().getString(R.string.sectet_anonymity));
			}
		} else {//没有保密
			mAnonymily.setVisibility(View.INVISIBLE);
			if(TextUtils.equals(mySelfId, comment.getUserId())) {//自己发出的评论
				if(TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getTempHeadImg(), mPortrait);
				}
			}else {//别人或大神
				if(TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getHeadImg(), mPortrait);
				}
			}
			mUserName1.setText(comment.getNickName());
		}
		
		//各头像之间线的间距
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mLine.getLayoutParams();
		params.rightMargin = defaultMargin;
		params.leftMargin = defaultMargin;
		
		int nextPosition = position+1;
		// The divider under this row is indented when the next row is a reply, so it lines up with
		// the reply text rather than the portrait; the last row has no next row and keeps the
		// default.
		if(nextPosition < getCount()) {
			SecretReviewModel nextComment = list.get(nextPosition);
			if(!TextUtils.isEmpty(nextComment.getToUserId())) {
				params.leftMargin = addMargin;
			}
		}
		
		
		if(!TextUtils.isEmpty(commentToUserId)) {
			mReply.setVisibility(View.VISIBLE);
			mUserName2.setVisibility(View.VISIBLE);
			// The reply target's name is hidden behind the anonymity string when the target is
			// secret, unless the target is the current user.
			if(TextUtils.equals("1", comment.getToIsSecret())) {
				if(TextUtils.equals(mySelfId, comment.getToUserId())) {
					mUserName2.setText(comment.getToNickName());
				}else {
					mUserName2.setText(context.getResources().getString(R.string.sectet_anonymity));
				}
			}else {
				mUserName2.setText(comment.getToNickName());
			}
			
			mCommMore.setVisibility(View.INVISIBLE);
			mCommentContainer.setVisibility(View.INVISIBLE);
			//回复评论时头像隐藏
			mPortrait.setVisibility(View.INVISIBLE);
		}else {
			mReply.setVisibility(View.GONE);
			mUserName2.setVisibility(View.GONE);
			mPortrait.setVisibility(View.VISIBLE);
			
			// Someone else's comment always gets the more button and counter, while the current
			// user's own comment gets them only on the detail screen.
			if(TextUtils.equals(commentUserId, mySelfId)) {
				if(type == TYPE_SECRET_DETAIL) {
					mCommMore.setVisibility(View.VISIBLE);
					mCommentContainer.setVisibility(View.VISIBLE);
				}else {
					mCommMore.setVisibility(View.INVISIBLE);
					mCommentContainer.setVisibility(View.INVISIBLE);
				}
			}else {
				mCommMore.setVisibility(View.VISIBLE);
				mCommentContainer.setVisibility(View.VISIBLE);
			}
			
			mCommentText.setText(String.valueOf(comment.getSubReviewNum()));
		}
		
		
		
		Long createTime = comment.getCreateTime();
		// A null or non-positive time clears the text, so a recycled row never shows the previous
		// comment's time.
		if(createTime != null && createTime > 0) {
			mTime.setText(sdf.format(createTime));
		}else {
			mTime.setText("");
		}
		
		mContentText.setText(SmileUtils.getSmiledText(context, comment.getReContent()), TextView.BufferType.SPANNABLE);
		// Listeners are set again on every bind so each one captures this row's comment and ids,
		// not those of the row the view last showed.
		mSecretCommentRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MHandler.sendSuccessMsg(1001, comment, handler);
			}
		});
		
		mUserName2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same secrecy rule as the displayed name: a tap on a secret target sends
				// nothing unless the target is the current user.
				if(TextUtils.equals("1", comment.getToIsSecret())) {//是否保密
					if(TextUtils.equals(mySelfId, comment.getToUserId())) {//回复的是自己
						MHandler.sendSuccessMsg(1002, commentToUserId, handler);
					}else {//别人或大神
						//不响应
					}
				} else {
					MHandler.sendSuccessMsg(1002, commentToUserId, handler);
				}
			}
		});
		
		mUserName1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name and portrait taps both send 1002 with the commenter's id, and both stay
				// silent for a secret comment written by someone else.
				if(TextUtils.equals("1", comment.getIsSecret())) {//是否保密
					if(TextUtils.equals(mySelfId, comment.getUserId())) {//自己发出的评论
						MHandler.sendSuccessMsg(1002, commentUserId, handler);
					}else {//别人或大神
						//不响应
					}
				} else {
					MHandler.sendSuccessMsg(1002, commentUserId, handler);
				}
			}
		});
		
		mPortrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.equals("1", comment.getIsSecret())) {//是否保密
					if(TextUtils.equals(mySelfId, comment.getUserId())) {//自己发出的评论
						MHandler.sendSuccessMsg(1002, commentUserId, handler);
					}else {//别人或大神
						//不响应
					}
				} else {
					MHandler.sendSuccessMsg(1002, commentUserId, handler);
				}
			}
		});
		
		mCommMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MHandler.sendSuccessMsg(1009, comment, handler);
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * 跳转到匿名瓶子的一条评论详情页
	 * @param secretId
	 * @param commentId
	 * @param code
	 */
	public void goToSecretOneComment(String secretId, String commentId, int code) {
		// Uses the secretId argument, not the field given to the constructor, and passes null for
		// the third argument.
		SkipManager.goSecretOneComment(secretId, commentId, null, context, code);
	}


	/**
	 * 将集合中的评论添加到底部
	 * @param datas
	 */
	public void addItemLast(List<SecretReviewModel> datas) {
		// None of these mutators calls notifyDataSetChanged, so the caller must do so before the
		// list view shows the change.
		if(datas == null || datas.size() == 0) {
			return;
		}
		
		this.list.addAll(datas);
	}

	/**
	 * 将评论插入到第二个位置
	 * @param data
	 */
	public void addItem2Top(SecretReviewModel data) {
		// Inserts after the first element, so the list must already hold at least one comment; on
		// an empty LinkedList, add(1, ...) throws IndexOutOfBoundsException.
		this.list.add(1, data);
	}

	/**
	 * 将集合中的评论添加到头部
	 * @param datas
	 */
	public void addItemTop(List<SecretReviewModel> datas) {
		if(datas == null || datas.size() == 0) {
			return;
		}
		// Walks backwards so that addFirst keeps the incoming order: with list [C] and datas [A,
		// B], B goes in first, giving [B, C], then A gives [A, B, C].
		for (int i = datas.size() - 1; i >= 0; i--) {
			SecretReviewModel info = datas.get(i);
			this.list.addFirst(info);
		}
	}

	/**
	 * 重置数据
	 * @param datas
	 */
	public void reset(List<SecretReviewModel> datas) {
		// Clears first, so a null or empty argument leaves the adapter empty rather than
		// unchanged.
		this.list.clear();
		if(datas == null || datas.size() == 0) {
			return;
		}
		this.list.addAll(datas);
	}
	/**
     * 移除评论
     * @param bottle
     */
	public void remove(SecretReviewModel bottle) {
		// LinkedList.remove(Object) drops only the first element equal to the argument, compared
		// through SecretReviewModel's equals.
		this.list.remove(bottle);
	}
	
}
