/*
 * Shows a list of comments as rows, where a row is either a top-level comment with portrait, like
 * count and a more button, or a reply that names its target and hides those controls. getView
 * picks the row background from the row's position and widens the divider when the next row is a
 * reply. Anonymous comments (flag "1") hide the real portrait and name unless the author is the
 * current user. Taps on names, portrait, the more button or the like area become MHandler messages
 * to the handler set by setHandler. Callers change the data through the add, reset and remove
 * methods or getList, then refresh the list.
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
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SmileUtils;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 评论列表适应器
 */
public class CommentsAdapter extends BaseAdapter {

	/** 类型:秘密详情 */
	public static final int TYPE_SECRET_DETAIL = 1;

	/** 上下文 */
	private Context context;
	/** 资源 */
	private Resources rs;
	/** 评论列表 */
	private LinkedList<Comment> list;
	/**
	 * Formats times as two-digit month and day followed by 24-hour hour and minute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	/** Handler */
	private Handler handler;
	/** 我自己的Id */
	private String mySelfId;
	/** 默认左右边距 */
	private int defaultMargin;
	/** 附加边距 */
	private int addMargin;

	/**
	 * Starts at 0; only TYPE_SECRET_DETAIL changes behaviour, by showing the more button on the
	 * user's own top-level comments.
	 */
	private int type;
	
	public CommentsAdapter(Context context) {
		super();
		this.context = context;
		list = new LinkedList<Comment>();
		rs = context.getResources();
		// Read once here; every anonymity and ownership check in getView compares against this id.
		mySelfId = UserManager.getInstance(context).getCurrentUserId();
		defaultMargin = rs.getDimensionPixelSize(R.dimen.dimen8);
		// Indent that clears the portrait column: two default margins plus the portrait size. For
		// example, with 16px margins and a 72px portrait it is 16*2+72 = 104px.
		addMargin = defaultMargin * 2
				+ rs.getDimensionPixelSize(R.dimen.portrait_size_36);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the live list, so a caller's edits show up in the rows once the list is refreshed.
	 */
	public LinkedList<Comment> getList() {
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
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given, so every view state below is set again on each
		// call to replace what the previous item left.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_comment, null);
		}
		final ImageView mPortrait = ViewHolder.get(convertView, R.id.listitem_comment_portrait);
		final TextView mUserName1 = ViewHolder.get(convertView, R.id.listitem_comment_name);
		final TextView mUserName2 = ViewHolder.get(convertView, R.id.listitem_comment_othername);
		TextView mReply = ViewHolder.get(convertView, R.id.listitem_comment_reply);
		TextView mContentText = ViewHolder.get(convertView, R.id.listitem_comment_content);
		TextView mTime = ViewHolder.get(convertView, R.id.listitem_comment_time);
		ImageView mCommMore = ViewHolder.get(convertView, R.id.listitem_comment_comm_more);
		TextView mSupportText = ViewHolder.get(convertView, R.id.listitem_comment_support_text);
		TextView mAnonymily = ViewHolder.get(convertView, R.id.listitem_comment_anonymily);
		final ImageView mSupportIcon = ViewHolder.get(convertView, R.id.listitem_comment_suport_icon);
		final View mSupportContainer = ViewHolder.get(convertView, R.id.listitem_comment_support_container);
		View mCommentsContainer = ViewHolder.get(convertView, R.id.listitem_comment_container);
		final View mLine = ViewHolder.get(convertView, R.id.listitem_comment_line);
		
		mCommentsContainer.setVisibility(View.GONE);
		mLine.setVisibility(View.VISIBLE);
		// A single-item list takes the first-row background, because the position 0 test runs
		// before the last-row test.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid2);
		} else if (position == getCount() - 1) {
			// 最后一条不显示分隔线
			mLine.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid4);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid3);
		}
		final Comment comment = list.get(position);
		//资料不为空，且是匿名状态
		if(comment.getIsSecret()!=null && comment.getIsSecret().equals("1")){
			//如果是匿名的评论者是本人
			if(TextUtils.equals(mySelfId, comment.getUserId())){
				//显示用户头像和昵称
				ImageManager.displayPortrait(comment.getHeadImg(), mPortrait);
				mUserName1.setText(comment.getNickName());
				//显示匿名标记
				mAnonymily.setVisibility(View.VISIBLE);
			}else{
				//隐藏匿名标记
				mAnonymily.setVisibility(View.INVISIBLE);
				//显示默认头像
				if (User.isBoy(comment.getIdentityType())) {
					ImageManager.displayPortrait("drawable://" + R.drawable.secret_anonymity_head_boy, mPortrait);
				} else {
					ImageManager.displayPortrait("drawable://" + R.drawable.secret_anonymity_head_boy, mPortrait);
				}
				mUserName1.setText(context.getResources().getString(R.string.sectet_anonymity));
			}
			
		}else{
			//不是匿名的状态，则显示头像和昵称
			mAnonymily.setVisibility(View.INVISIBLE);
			//显示用户头像和昵称
			ImageManager.displayPortrait(comment.getHeadImg(), mPortrait);
			mUserName1.setText(comment.getNickName());
		}
		final String commentUserId = comment.getUserId();
		final String commentToUserId = comment.getToUserId();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
		params.rightMargin = defaultMargin;
		params.leftMargin = defaultMargin;
		// Overrides the divider choice made above: the divider is hidden only on a last row that
		// is not also the first.
		mLine.setVisibility(position > 0 && position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
		// When the next row is a reply, the divider starts at addMargin so it lines up under the
		// name column and not the portrait.
		if (position + 1 < getCount()) {
			Comment nextComment = list.get(position + 1);
			if (!TextUtils.isEmpty(nextComment.getToUserId())) {
				params.leftMargin = addMargin;
			}
		}

		// No target user means a top-level comment. For these the more button is hidden only when
		// the viewer wrote it and type is not TYPE_SECRET_DETAIL.
		if (TextUtils.isEmpty(commentToUserId)) {
			mReply.setVisibility(View.GONE);
			mUserName2.setVisibility(View.GONE);
			mPortrait.setVisibility(View.VISIBLE);
			if(TextUtils.equals(commentUserId, mySelfId)){
				if(type == TYPE_SECRET_DETAIL){
					mCommMore.setVisibility(View.VISIBLE);
					mSupportContainer.setVisibility(View.VISIBLE);
				}else{
					mCommMore.setVisibility(View.INVISIBLE);
					mSupportContainer.setVisibility(View.VISIBLE);
				}
			}else{
				mCommMore.setVisibility(View.VISIBLE);
				mSupportContainer.setVisibility(View.VISIBLE);
			}
			mSupportText.setText(String.valueOf(comment.getSupportNum()));
		} else {
			mReply.setVisibility(View.VISIBLE);
			mUserName2.setVisibility(View.VISIBLE);
			// An anonymous reply target shows the real nickname only to that target.
			if(TextUtils.equals("1", comment.getToIsSecret())){
				if(TextUtils.equals(mySelfId, comment.getToUserId())){
					mUserName2.setText(comment.getToNickName());
				}else{
					mUserName2.setText(context.getResources().getString(R.string.sectet_anonymity));
				}
			}else{
				mUserName2.setText(comment.getToNickName());
			}
			mCommMore.setVisibility(View.INVISIBLE);
			mSupportContainer.setVisibility(View.INVISIBLE);
			mPortrait.setVisibility(View.INVISIBLE);
		}
		if (TextUtils.equals("1", comment.getIsSupported())) {
			mSupportIcon.setImageResource(R.drawable.support_small_ani);
		} else {
			mSupportIcon.setImageResource(R.drawable.support_small_nor);
		}

		// Listeners are set again on every bind so a recycled row never acts on the comment it
		// showed before.
		mUserName2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果是匿名状态并查看的不是当前用户，则不执行跳转
				if(!TextUtils.equals("1", comment.getToIsSecret()) || TextUtils.equals(mySelfId, comment.getToUserId())){
					MHandler.sendSuccessMsg(1016, commentToUserId, handler);
				}
			}
		});

		mUserName1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果是匿名状态并查看的不是当前用户，则不执行跳转
				if(!TextUtils.equals("1", comment.getIsSecret()) || TextUtils.equals(mySelfId, comment.getUserId())){
					MHandler.sendSuccessMsg(1016, commentUserId, handler);
				}
			}
		});

		mPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果是匿名状态并查看的不是当前用户，则不执行跳转
				if(!TextUtils.equals("1", comment.getIsSecret()) || TextUtils.equals(mySelfId, comment.getUserId())){
					MHandler.sendSuccessMsg(1016, commentUserId, handler);
				}
			}
		});

		mCommMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MHandler.sendSuccessMsg(1009, comment, handler);
			}
		});

		mSupportContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Animates from the current isSupported value. The adapter does not change that
				// flag itself, so the icon set above follows it on the next bind.
				UIManager.supportAni(mSupportIcon, comment.getIsSupported());
				MHandler.sendSuccessMsg(1007, comment, handler);
			}
		});

		Long time1 = comment.getReTime();
		Long time2 = comment.getCreateTime();
		// A nonzero reply time wins, otherwise the creation time is used: for example reTime 0 and
		// createTime 5000 gives 5000. A result of 0 or less leaves the time blank.
		long time = time1 == 0 ? time2 : time1;
		if (time > 0) {
			mTime.setText(sdf.format(time));
		} else {
			mTime.setText("");
		}
		mContentText.setText(SmileUtils.getSmiledText(context, comment.getReContent()), TextView.BufferType.SPANNABLE);
		return convertView;
	}

	/**
	 * Null or empty input changes nothing. Like every mutator here, it does not refresh the list.
	 */
	public void addItemLast(List<Comment> datas) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		list.addAll(datas);
	}

	public void addItem2Top(Comment data) {
		// Inserts after the first item, so the list must already hold at least one comment or
		// LinkedList.add throws IndexOutOfBoundsException.
		list.add(1, data);
	}

	public void addItemTop(List<Comment> datas) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		// Walking backwards with addFirst keeps the batch in order at the head: [C] plus [A,B]
		// becomes [A,B,C].
		for (int i = datas.size() - 1; i >= 0; i--) {
			Comment info = datas.get(i);
			list.addFirst(info);
		}
	}

	public void reset(List<Comment> datas) {
		// Clears first, so null or empty input leaves an empty list.
		list.clear();
		if (datas == null || datas.size() == 0) {
			return;
		}
		list.addAll(datas);
	}

	public void remove(Comment bottle) {
		// Removes the first element equal to the argument by Comment.equals; if none matches,
		// nothing changes.
		list.remove(bottle);
	}

}
