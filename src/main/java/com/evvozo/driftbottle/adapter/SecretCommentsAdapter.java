/*
 * Feeds the comments on one secret post into an Android list, binding each comment row and up to
 * two of its replies beneath it. getView reads a SecretReviewModel from the backing LinkedList and
 * hides names and avatars of anonymous authors unless the author is the current user. It wires
 * clicks either to messages sent through the shared Handler or to the full reply page for that
 * comment. The list changes only through the add, reset and remove methods, and none of them
 * notify the list view, so callers must refresh it themselves. setHandler should run before any
 * row is clicked, since every message goes to that handler.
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
import com.elmetec.manager.To;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public class SecretCommentsAdapter extends BaseAdapter{
	/**
	 * Value for setType that lets the more button show on the current user's own top-level
	 * comments; any other type, including the default 0, hides it there.
	 */
	public static final int TYPE_SECRET_DETAIL = 1;
	
	/**
	 * Pattern for month, day, hour and minute; format receives the Long creation time, which
	 * SimpleDateFormat reads as epoch milliseconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
	private Handler handler;
	/**
	 * Backing data in display order; getList hands out this same instance, so changes made through
	 * it show up on the next redraw.
	 */
	private LinkedList<SecretReviewModel> list;
	private Context context;
	private String secretId;
	private Resources rs;
	/**
	 * Current user id, read once in the constructor and compared with author and target ids to
	 * decide when anonymous names may be shown.
	 */
	private String mySelfId;
	private int addMargin;
	private int defaultMargin;
	/**
	 * Stays 0 until setType is called; it is only compared against TYPE_SECRET_DETAIL.
	 */
	private int type;

	public SecretCommentsAdapter(Context context,String secretId) {
		this.context = context;
		this.secretId = secretId;
		list = new LinkedList<SecretReviewModel>();
		rs = context.getResources();
		mySelfId = UserManager.getInstance(context).getCurrentUserId();
		defaultMargin = rs.getDimensionPixelSize(R.dimen.dimen8);
		// Indent for dividers above replies: two default margins plus the portrait width, so the
		// line starts past the avatar column. For instance, if dimen8 resolved to 16 px and the
		// portrait to 72 px, the indent would be 16 * 2 + 72 = 104 px.
		addMargin = defaultMargin * 2 + rs.getDimensionPixelSize(R.dimen.portrait_size_36);
	}

	public void setType(int type) {
		this.type = type;
	}

	public LinkedList<SecretReviewModel> getList() {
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
		// Row position doubles as id, so ids shift when items are inserted near the top.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the visibility, text and listeners of whatever comment they showed
		// last, so everything below is reset or overwritten on each call.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_secret_comments, null);
		}
		ImageView mPortrait = ViewHolder.get(convertView,
				R.id.listitem_comment_portrait);
		TextView mUserName1 = ViewHolder.get(convertView,
				R.id.listitem_comment_name);
		TextView mUserName2 = ViewHolder.get(convertView,
				R.id.listitem_comment_othername);
		TextView mReply = ViewHolder.get(convertView,
				R.id.listitem_comment_reply);
		TextView mContentText = ViewHolder.get(convertView,
				R.id.listitem_comment_content);
		TextView mTime = ViewHolder.get(convertView,
				R.id.listitem_comment_time);
		ImageView mCommMore = ViewHolder.get(convertView,
				R.id.listitem_comment_comm_more);
		TextView mCommentNum = ViewHolder.get(convertView,
				R.id.listitem_comment_text);
		TextView mAnonymily = ViewHolder.get(convertView,
				R.id.listitem_comment_anonymily);
		View mLine = ViewHolder.get(convertView, R.id.listitem_comment_line_1);
		
		RelativeLayout mSecretCommentRoot = ViewHolder.get(convertView, R.id.listitem_comment_root);
		RelativeLayout mSecretCommentRecommentOne = ViewHolder.get(convertView, R.id.listitem_comment_recomment_1);
		TextView mRecommentUserName1One = ViewHolder.get(convertView, R.id.listitem_recomment_name_1);
		TextView mRecommentUserName2One = ViewHolder.get(convertView, R.id.listitem_recomment_othername_1);
		TextView mRecommentContentTextOne = ViewHolder.get(convertView, R.id.listitem_recomment_content_1);
		TextView mRecommentTimeOne = ViewHolder.get(convertView, R.id.listitem_recomment_time_1);
		TextView mRecommentMoreOne = ViewHolder.get(convertView, R.id.listitem_recomment_more_item_1);
		TextView mRecommentReplyOne = ViewHolder.get(convertView, R.id.listitem_recomment_reply_1);
		TextView mRecommentAnonymilyOne = ViewHolder.get(convertView, R.id.listitem_recomment_anonymily_1);
		
		View mLine2 = ViewHolder.get(convertView, R.id.listitem_comment_line_2);
		RelativeLayout mSecretCommentRecommentTwo = ViewHolder.get(convertView, R.id.listitem_comment_recomment_2);
		TextView mRecommentUserName1Two = ViewHolder.get(convertView, R.id.listitem_recomment_name_2);
		TextView mRecommentUserName2Two = ViewHolder.get(convertView, R.id.listitem_recomment_othername_2);
		TextView mRecommentContentTextTwo = ViewHolder.get(convertView, R.id.listitem_recomment_content_2);
		TextView mRecommentTimeTwo = ViewHolder.get(convertView, R.id.listitem_recomment_time_2);
		TextView mRecommentMoreTwo = ViewHolder.get(convertView, R.id.listitem_recomment_more_item_2);
		TextView mRecommentReplyTwo = ViewHolder.get(convertView, R.id.listitem_recomment_reply_2);
		TextView mRecommentAnonymilyTwo = ViewHolder.get(convertView, R.id.listitem_recomment_anonymily_2);
		
		View mLine3 = ViewHolder.get(convertView, R.id.listitem_comment_line_3);
		
		// Default divider state for a row without replies; the reply branches further down turn
		// the other lines on.
		mLine.setVisibility(View.VISIBLE);
		mLine2.setVisibility(View.GONE);
		mLine3.setVisibility(View.GONE);
		
		convertView.setBackgroundResource(R.drawable.bg_5radius_gray_light_solid3);
		
		SecretReviewModel comment = list.get(position);
		final String commentUserId = comment.getUserId();
		final String commentToUserId = comment.getToUserId();
		
		// Anonymous comment: the author sees their own nickname and the anonymity marker, and
		// everyone else sees the anonymous label and the anonymous head image.
		if (comment.getIsSecret() != null
				&& comment.getIsSecret().equals("1")) {
			if (TextUtils.equals(mySelfId, comment.getUserId())) {
				// Only top-level comments load an avatar, because replies hide the portrait
				// further down.
				if (TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getTempHeadImg(),
							mPortrait);
				}
				mUserName1.setText(comment.getNickName());
				mAnonymily.setVisibility(View.VISIBLE);
			} else {
				mAnonymily.setVisibility(View.INVISIBLE);
				if (User.isBoy(comment.getIdentityType())) {
					mPortrait
							.setImageResource(R.drawable.secret_anonymity_head_boy);
				} else {
					mPortrait.setImageResource(R.drawable.secret_anonymity_head_boy);
				}
				mUserName1.setText(context.getResources().getString(R.string.sectet_anonymity));
			}
		} else {
			mAnonymily.setVisibility(View.INVISIBLE);
			if (TextUtils.equals(mySelfId, comment.getUserId())) {
				if (TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getTempHeadImg(),
							mPortrait);
				}
			} else {
				// Other users' comments use getHeadImg, while the current user's own use
				// getTempHeadImg.
				if (TextUtils.isEmpty(commentToUserId)) {
					ImageManager.displayPortrait(comment.getHeadImg(),
							mPortrait);
				}
			}
			mUserName1.setText(comment.getNickName());
		}
		
		// Appending an empty string makes the count a String, so setText does not treat the number
		// as a resource id.
		mCommentNum.setText((comment.getSubReviewNum()) + "");
		// Whether this comment is a reply
		if (!TextUtils.isEmpty(commentToUserId)) {
			mReply.setVisibility(View.VISIBLE);
			mUserName2.setVisibility(View.VISIBLE);
			// A reply target who posted anonymously is named only when that target is the current
			// user.
			if (TextUtils.equals("1", comment.getToIsSecret())) {
				if (TextUtils.equals(mySelfId, comment.getToUserId())) {
					mUserName2.setText(comment.getToNickName());
				} else {
					mUserName2.setText(context.getResources().getString(R.string.sectet_anonymity));
				}
			} else {
				mUserName2.setText(comment.getToNickName());
			}
			// Replies show neither an avatar nor the more button.
			mCommMore.setVisibility(View.INVISIBLE);
			mPortrait.setVisibility(View.INVISIBLE);
		} else {
			mReply.setVisibility(View.GONE);
			mUserName2.setVisibility(View.GONE);
			mPortrait.setVisibility(View.VISIBLE);
			// More button on top-level comments: always shown for other users' comments, and for
			// the current user's own only when type is TYPE_SECRET_DETAIL.
			if (TextUtils.equals(commentUserId, mySelfId)) {
				if (type == TYPE_SECRET_DETAIL) {
					mCommMore.setVisibility(View.VISIBLE);
				} else {
					mCommMore.setVisibility(View.INVISIBLE);
				}
			} else {
				mCommMore.setVisibility(View.VISIBLE);
			}
		}
		// Comment time
		Long createTime = comment.getCreateTime();
		// Null or non-positive times show as empty text instead of a formatted date.
		if (createTime != null && createTime > 0)
			mTime.setText(sdf.format(createTime));
		else
			mTime.setText("");
		
		// Comment content
		mContentText.setText(SmileUtils.getSmiledText(context,
				comment.getReContent()), TextView.BufferType.SPANNABLE);

		// Reply list
		List<SecretReviewModel> reCommentList = comment.getSubReviewList();
		
		// Both reply rows hide when there are no sub-replies; only the first two entries of the
		// list are ever shown, whatever its length.
		if (reCommentList == null || reCommentList.size() == 0) {
			mSecretCommentRecommentOne.setVisibility(View.GONE);
			mSecretCommentRecommentTwo.setVisibility(View.GONE);
		} else if (reCommentList.size() >= 1) {
			// First reply
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLine.getLayoutParams();
			// The divider above the first reply is indented by changing its layout params in
			// place, so it starts past the avatar column.
			params.rightMargin = defaultMargin;
			params.leftMargin = defaultMargin;
			params.leftMargin = addMargin;
			
			mLine.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.GONE);
			mLine3.setVisibility(View.GONE);
			
			mSecretCommentRecommentOne.setVisibility(View.VISIBLE);
			mSecretCommentRecommentTwo.setVisibility(View.GONE);
			// The first reply is bound with the same anonymity rules as the parent comment, but it
			// never gets an avatar.
			final SecretReviewModel reCommentModel = reCommentList.get(0);
			
			final String reCommentToUserId = reCommentModel.getToUserId();
			
			Long reCreateTime = reCommentModel.getCreateTime();
			if (reCreateTime != null && reCreateTime > 0)
				mRecommentTimeOne.setText(sdf.format(reCreateTime));
			else
				mRecommentTimeOne.setText("");
			
			mRecommentContentTextOne.setText(
					SmileUtils.getSmiledText(context, reCommentModel.getReContent()),
					TextView.BufferType.SPANNABLE);
			
			if (reCommentModel.getIsSecret() != null
					&& reCommentModel.getIsSecret().equals("1")) {
				if (TextUtils.equals(mySelfId, reCommentModel.getUserId())) {
					mRecommentUserName1One.setText(reCommentModel.getNickName());
					mRecommentAnonymilyOne.setVisibility(View.VISIBLE);
				} else {
					mRecommentAnonymilyOne.setVisibility(View.INVISIBLE);
					mRecommentUserName1One.setText(context
							.getResources().getString(R.string.sectet_anonymity));
				}
			} else {
				mRecommentAnonymilyOne.setVisibility(View.INVISIBLE);
				mRecommentUserName1One.setText(reCommentModel.getNickName());
			}
			
			if (!TextUtils.isEmpty(reCommentToUserId)) {
				mRecommentReplyOne.setVisibility(View.VISIBLE);
				mRecommentUserName2One.setVisibility(View.VISIBLE);
				if (TextUtils.equals("1", reCommentModel
						.getToIsSecret())) {
					if (TextUtils.equals(mySelfId, reCommentModel
							.getToUserId())) {
						mRecommentUserName2One
								.setText(reCommentModel.getToNickName());
					} else
						mRecommentUserName2One.setText(context
								.getResources().getString(R.string.sectet_anonymity));
				} else {
					mRecommentUserName2One.setText(reCommentModel
							.getToNickName());
				}
			} else {
				mRecommentReplyOne.setVisibility(View.GONE);
				mRecommentUserName2One.setVisibility(View.GONE);
			}
			
			// Tapping the reply row sends message 1005 with the reply model to the handler; this
			// listener is replaced below when the comment has three or more replies.
			mSecretCommentRecommentOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MHandler.sendSuccessMsg(
							1005,
							reCommentModel, handler);
				}
			});
			
			mRecommentUserName2One.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Aborts when UserManager reports a user state error; the same guard precedes
					// every profile and navigation click in this method.
					if (UserManager.getInstance().userStateError())
						return;

					// Nothing is sent for an anonymous target unless that target is the current
					// user; otherwise message 1016 carries the target user id.
					if (TextUtils.equals("1",
							reCommentModel.getToIsSecret())
							&& !TextUtils.equals(mySelfId,
									reCommentModel.getToUserId()))
						return;
					MHandler.sendSuccessMsg(
							1016,
							reCommentModel.getToUserId(), handler);
				}
			});
			
			mRecommentUserName1One.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (UserManager.getInstance().userStateError())
						return;

					if (TextUtils.equals("1", reCommentModel
							.getIsSecret())
							&& !TextUtils.equals(mySelfId, reCommentModel
									.getUserId()))
						return;
					MHandler.sendSuccessMsg(
							1016,
							reCommentModel.getUserId(), handler);
				}
			});
			// The second divider sits under the first reply.
			mLine2.setVisibility(View.VISIBLE);
		}
		// This is a separate if rather than an else-if, so a list with two or more entries fills
		// both rows after the first block has run.
		if (reCommentList != null && reCommentList.size() >= 2) {
			// Second reply
			mLine.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.VISIBLE);
			mLine3.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLine2.getLayoutParams();
			params.rightMargin = defaultMargin;
			params.leftMargin = defaultMargin;
			params.leftMargin = addMargin;
			
			mSecretCommentRecommentTwo.setVisibility(View.VISIBLE);
			// The more link stays hidden unless the count check below finds three or more replies.
			mRecommentMoreTwo.setVisibility(View.INVISIBLE);
			// The second reply repeats the first reply's binding and click rules on the second set
			// of views.
			final SecretReviewModel reCommentModel = reCommentList.get(1);
			
			final String reCommentToUserId = reCommentModel.getToUserId();
			
			Long reCreateTime = reCommentModel.getCreateTime();
			if (reCreateTime != null && reCreateTime > 0)
				mRecommentTimeTwo.setText(sdf.format(reCreateTime));
			else
				mRecommentTimeTwo.setText("");
			
			mRecommentContentTextTwo.setText(
					SmileUtils.getSmiledText(context, reCommentModel.getReContent()),
					TextView.BufferType.SPANNABLE);
			
			if (reCommentModel.getIsSecret() != null
					&& reCommentModel.getIsSecret().equals("1")) {
				if (TextUtils.equals(mySelfId, reCommentModel.getUserId())) {
					mRecommentUserName1Two.setText(reCommentModel.getNickName());
					mRecommentAnonymilyTwo.setVisibility(View.VISIBLE);
				} else {
					mRecommentAnonymilyTwo.setVisibility(View.INVISIBLE);
					mRecommentUserName1Two.setText(context
							.getResources().getString(R.string.sectet_anonymity));
				}
			} else {
				mRecommentAnonymilyTwo.setVisibility(View.INVISIBLE);
				mRecommentUserName1Two.setText(reCommentModel.getNickName());
			}
			
			if (!TextUtils.isEmpty(reCommentToUserId)) {
				mRecommentReplyTwo.setVisibility(View.VISIBLE);
				mRecommentUserName2Two.setVisibility(View.VISIBLE);
				if (TextUtils.equals("1", reCommentModel
						.getToIsSecret())) {
					if (TextUtils.equals(mySelfId, reCommentModel
							.getToUserId())) {
						mRecommentUserName2Two
								.setText(reCommentModel.getToNickName());
					} else
						mRecommentUserName2Two.setText(context
								.getResources().getString(R.string.sectet_anonymity));
				} else {
					mRecommentUserName2Two.setText(reCommentModel
							.getToNickName());
				}
			} else {
				mRecommentReplyTwo.setVisibility(View.GONE);
				mRecommentUserName2Two.setVisibility(View.GONE);
			}
			
			mSecretCommentRecommentTwo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MHandler.sendSuccessMsg(
							1005,
							reCommentModel, handler);
				}
			});
			
			mRecommentUserName2Two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (UserManager.getInstance().userStateError())
						return;

					if (TextUtils.equals("1",
							reCommentModel.getToIsSecret())
							&& !TextUtils.equals(mySelfId,
									reCommentModel.getToUserId()))
						return;

					MHandler.sendSuccessMsg(
							1016,
							reCommentModel.getToUserId(), handler);
				}
			});
			
			mRecommentUserName1Two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (UserManager.getInstance().userStateError())
						return;

					if (TextUtils.equals("1", reCommentModel
							.getIsSecret())
							&& !TextUtils.equals(mySelfId, reCommentModel
									.getUserId()))
						return;
					MHandler.sendSuccessMsg(
							1016,
							reCommentModel.getUserId(), handler);
				}
			});
		}
		// Any reply at all adds the bottom divider.
		if (reCommentList != null && reCommentList.size() != 0) {
			mLine3.setVisibility(View.VISIBLE);
		}
		
		// With three or more replies by getSubReviewNum, both reply rows open the full reply page
		// instead of sending 1005. This must come after the per-reply listeners, because
		// setOnClickListener keeps only the last one. For example, a count of 5 with two listed
		// replies shows both rows plus the more link, and tapping either row opens the page.
		if (reCommentList != null && reCommentList.size() != 0
				&& comment.getSubReviewNum() >= 3) {
			// More replies: open the full reply list
			mLine.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.VISIBLE);
			mLine3.setVisibility(View.VISIBLE);
			
			mRecommentMoreTwo.setVisibility(View.VISIBLE);
			mSecretCommentRecommentTwo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserManager.getInstance().userStateError())
						return;

					goToSecretOneComment(secretId, comment.getReId(), 0);
				}
			});
			mSecretCommentRecommentOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserManager.getInstance().userStateError())
						return;

					goToSecretOneComment(secretId, comment.getReId(), 0);
				}
			});
		}
		
		// The more link always opens the full reply page; its visibility decides whether it can be
		// tapped, since invisible views get no touches.
		mRecommentMoreTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().userStateError())
					return;

				goToSecretOneComment(secretId, comment.getReId(), 0);
			}
		});
		
		// Click listeners
		mSecretCommentRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row body sends message 1005 with the whole comment.
				MHandler.sendSuccessMsg(1005,
						comment, handler);
			}
		});

		// The target-name click follows the reply-row rule: nothing is sent for an anonymous
		// target other than the current user, otherwise message 1016 carries the target id.
		mUserName2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().userStateError())
					return;

				if (TextUtils.equals("1", comment.getToIsSecret())
						&& !TextUtils.equals(mySelfId, comment.getToUserId()))
					return;
				MHandler.sendSuccessMsg(1016,
						commentToUserId, handler);
			}
		});

		mUserName1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().userStateError())
					return;

				if (TextUtils.equals("1", comment.getIsSecret())
						&& !TextUtils.equals(mySelfId, comment.getUserId()))
					return;
				MHandler.sendSuccessMsg(1016,
						commentUserId, handler);
			}
		});
		// The portrait click uses the same anonymity check as the author name, even though replies
		// keep the portrait invisible.
		mPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().userStateError())
					return;
				if (TextUtils.equals("1", comment.getIsSecret())
						&& !TextUtils.equals(mySelfId, comment.getUserId()))
					return;
				MHandler.sendSuccessMsg(1016,
						commentUserId, handler);
			}
		});
		mCommMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserManager.getInstance().userStateError())
					return;

				// The more button sends message 1009 with the comment; only the user state guard
				// applies here, not the anonymity check.
				MHandler.sendSuccessMsg(1009,
						comment, handler);
			}
		});

		return convertView;
	}

	/** Opens the comment detail page if the network is available */
	public void goToSecretOneComment(String secretId, String commentId,
			int code) {
		// Without a connection a toast is shown and no page opens; the code argument is passed to
		// SkipManager unchanged.
		if (DataService.isNetworkConnected(context)) {
			SkipManager.goSecretOneComment(secretId, commentId, null, context,
					code);
		} else {
			To.show(context, R.string.toast_no_net);
		}
	}
	
	public void addItemLast(List<SecretReviewModel> datas) {
		// Null or empty input leaves the list unchanged; otherwise the entries are appended in
		// their given order.
		if (datas == null || datas.size() == 0) {
			return;
		}
		list.addAll(datas);
	}
	
	public void addOneItemLast(SecretReviewModel data) {
		// A null item is ignored rather than stored.
		if (data == null) {
			return;
		}
		list.add(data);
	}

	/**
	 * Inserts the comment right after the first item of the list.
	 */
	public void addItem2Top(SecretReviewModel data) {
		// LinkedList.add(1, ...) throws IndexOutOfBoundsException on an empty list, so at least
		// one item must already be present; the item at index 0 stays first.
		list.add(1, data);
	}

	public void addItemTop(List<SecretReviewModel> datas) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		// Walking from the end and calling addFirst keeps the batch in its own order ahead of
		// existing items: with datas [A, B] and list [X], B goes in first giving [B, X], then A
		// giving [A, B, X].
		for (int i = datas.size() - 1; i >= 0; i--) {
			SecretReviewModel info = (SecretReviewModel) datas.get(i);
			list.addFirst(info);
		}
	}

	/** Clears the list and adds the given data */
	public void reset(List<SecretReviewModel> datas) {
		// Clearing happens first, so null or empty input leaves an empty list.
		list.clear();
		if (datas == null || datas.size() == 0)
			return;
		list.addAll(datas);
	}
	
	public void remove(SecretReviewModel bottle) {
		// Removes the first element equal to the argument by equals; an item that is not in the
		// list is ignored.
		list.remove(bottle);
	}
}
