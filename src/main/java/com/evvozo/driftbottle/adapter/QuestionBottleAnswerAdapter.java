/*
 * Lists the answers to a question bottle and routes taps on them to the caller's MHandler. getView
 * binds each answer, hiding the identity of anonymous answers written by others, showing delete on
 * the current user's own answers and report on everyone else's, and letting the avatar respond
 * only for non-anonymous answers from other users. Each action posts message 1012, 1013 or 1016
 * through MHandler.sendSuccessMsg, carrying either the answer model or its user id.
 * changeAnswerItemSupportState toggles one answer's support count and flag in place and refreshes
 * the list; setmList swaps the backing list without refreshing.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoQuestionBottleAnswerUserInfo;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.List;

/**
 * 问答瓶 回答详情 的adapter
 */
public class QuestionBottleAnswerAdapter extends BaseAdapter {

	private Context context;

	/**
	 * ListView需要的数据
	 */
	private List<VoQuestionBottleAnswerUserInfo> mList;

	/**
	 * Handler
	 */
	private MHandler handler;

	/**
	 * 当前登录用户的Model
	 */
	private User myself;

	/**
	 * 匿名用户
	 */
	private static final String ANONYMOUS = "1";

	/**
	 * 非匿名用户
	 */
	private static final String PUBLIC = "0";

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            调用方的Handler
	 * @param data
	 *            适配器数据
	 */
	public QuestionBottleAnswerAdapter(Context context, MHandler handler,
			List<VoQuestionBottleAnswerUserInfo> data) {
		this.mList = data;
		this.context = context;
		this.handler = handler;
		// The current user is read once here and used for the anonymity and avatar checks in
		// getView.
		myself = UserManager.getInstance(context).getCurrentUser();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getView indexes mList directly, which is fine because it is
		// only called for positions below this count.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout, and ViewHolder.get looks up each child by id on the row
		// passed in.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_question_bottle_answer, null);
		}

		ImageView ivUserHead = ViewHolder.get(convertView,
				R.id.iv_question_bottle_item_answer_head_image);

		TextView tvUserName = ViewHolder.get(convertView,
				R.id.tv_question_bottle_item_answer_name);

		EmojiTextView tvContent = ViewHolder.get(convertView,
				R.id.tv_question_bottle_item_answer_content);

		TextView tvTime = ViewHolder.get(convertView,
				R.id.tv_question_bottle_item_answer_time);

		TextView tvComments = ViewHolder.get(convertView,
				R.id.tv_question_bottle_item_answer_comments_num);

		TextView tvReport = ViewHolder.get(convertView,
				R.id.tv_question_bottle_item_answer_report);
		
		TextView tvAnonymily = ViewHolder.get(convertView, R.id.listitem_comment_anonymily);

		// 从数组中获取当前item的model
		final VoQuestionBottleAnswerUserInfo model = mList.get(position);

		//如果匿名的话
		if (TextUtils.equals(model.getIsSecret(), ANONYMOUS)) {
			//匿名帖是自己发的
			if (myself != null && TextUtils.equals(myself.getUserId(), model.getUserId())) {
				// The current user viewing their own anonymous answer sees the real avatar and
				// name plus the anonymity marker.
				tvAnonymily.setVisibility(View.VISIBLE);
				//加载头像
				ImageManager.displayPortrait(model.getHeadImg(), ivUserHead);
				//加载用户昵称
				tvUserName.setText(model.getNickName());
			}else{
				// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
				// shift between cases.
				tvAnonymily.setVisibility(View.INVISIBLE);
				//加载头像
				if (User.isBoy(model.getIdentityType())) {
					ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				}else {
					ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				}
				//加载用户昵称
				tvUserName.setText(R.string.anonymity_user);
			}
		}else {
			tvAnonymily.setVisibility(View.INVISIBLE);
			//加载头像
			ImageManager.displayPortrait(model.getHeadImg(), ivUserHead);
			//加载用户昵称
			tvUserName.setText(model.getNickName());
		}

		// A leading space is put before every answer's text.
		tvContent.setText(" " + model.getContent());

		tvTime.setText(TextManager.formatTime(context, model.getCreateTime()));

		// The review count gets a Chinese suffix meaning comments, so 3 becomes "3条评论".
		tvComments.setText(model.getReviewNum() + "条评论");

		// This check uses the id fetched from UserManager at bind time, not the myself stored in
		// the constructor.
		if (TextUtils.equals(model.getUserId(), UserManager.getInstance(context)
				.getCurrentUserId())) {

			tvReport.setText("删除");

			// Listeners are replaced on each bind, so a recycled row posts the model of its
			// current position.
			tvReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Message 1012 carries the whole answer model for the current user's own
					// answer.
					MHandler.sendSuccessMsg(1012, model, handler);
				}
			});

		} else {
			tvReport.setText("举报");
			tvReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Message 1013 carries the whole answer model for someone else's answer.
					MHandler.sendSuccessMsg(1013, model, handler);
				}
			});
		}
		// The avatar listener is attached on every row; the check inside decides at tap time
		// whether anything is sent.
		ivUserHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果不是自己才能点击头像,并且是非匿名才能点击头像
				if (!TextUtils.equals(model.getUserId(),
						myself.getUserId())
						&& !TextUtils.equals(model.getIsSecret(),
								ANONYMOUS)) {

					// Message 1016 carries only the answer author's user id.
					MHandler.sendSuccessMsg(1016,
							model.getUserId(), handler);
				}
			}
		});
		return convertView;
	}

	/**
	 * 改变问瓶item的支持状态
	 * 
	 * @param flagId
	 */
	public void changeAnswerItemSupportState(String flagId, Boolean isSupport) {
		// A null or empty list returns early, without refreshing.
		if (mList == null || mList.size() == 0) {
			return;
		}
		// 遍历所有回答
		for (int i = 0; i < mList.size(); i++) {
			// 如果找到该回答
			if (TextUtils.equals(flagId, mList.get(i).getFlagId())) {

				int num = mList.get(i).getSupportNum();
				// isSupport is unboxed here, so it must not be null; when it is false the item is
				// left unchanged, but the loop still stops and the list still refreshes.
				if (isSupport) {
					// A flag of "0" becomes "1" with the count raised by one; any other flag
					// becomes "0" with the count lowered by one, so count 4 with flag "1" turns
					// into 3 with "0".
					if (TextUtils.equals("0",
							mList.get(i).getIsSupported())) {
						mList.get(i).setSupportNum(num + 1);
						mList.get(i).setIsSupported("1");
					} else {
						mList.get(i).setSupportNum(num - 1);
						mList.get(i).setIsSupported("0");
					}
				}
				// Only the first answer with a matching flagId is changed.
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * 取得适配器的列表list
	 * 
	 * @return
	 */
	public List<VoQuestionBottleAnswerUserInfo> getmList() {
		return mList;
	}

	/**
	 * 赋值到适配器的mList
	 * 
	 * @param mList
	 */
	public void setmList(List<VoQuestionBottleAnswerUserInfo> mList) {
		// Replacing the list does not refresh the view, so the caller must call
		// notifyDataSetChanged.
		this.mList = mList;
	}
}
