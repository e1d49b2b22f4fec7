/*
 * Lists the replies under one answer of a question bottle, keeping a Holder in each row's tag so
 * child views are looked up once per inflated row. Each row shows the author's name, or a
 * placeholder for other users' anonymous replies, followed by "回复" and the target's name when the
 * reply is aimed at someone, with the target hidden too when anonymous and not the current user.
 * Position decides the last row's look: its divider is hidden and its right panel gets a
 * bottom-rounded background. A report view appears only on other users' replies and posts message
 * 1012, and the avatar posts 1013 with the user id for non-anonymous replies by others.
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
import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.VoQuestionBottleReviewItem;
import com.elmetec.manager.DateUtil;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.UserManager;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.List;

public class QuestionBottleAnswerMoreAdapter extends BaseAdapter {

	private Context context;

	/**
	 * ListView需要的数据
	 */
	private List<VoQuestionBottleReviewItem> mList;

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
	 * @param context 上下文
	 * @param handler 调用方的Handler
	 * @param data 适配器数据
	 */
	public QuestionBottleAnswerMoreAdapter(Context context, MHandler handler,
			List<VoQuestionBottleReviewItem> data) {
		this.mList = data;
		this.context = context;
		this.handler = handler;
		myself = UserManager.getInstance(context).getCurrentUser();
	}

	@Override
	public int getCount() {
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

	/**
	 * Caches a row's child views; it is stored as the row's tag when the row is inflated and read
	 * back when the row is reused.
	 */
	static class Holder {
		ImageView ivUserHead;
		TextView tvUserName;
		EmojiTextView tvContent;
		TextView tvTime;
		TextView tvReport;
		TextView tvAnonymily;
		View linRightView;
		View lineNor;
		View lineTop;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listitem_question_bottle_answer_comment, null);
			
			holder = new Holder();
			
			holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_question_comment_item_head_image);
			
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_question_comment_item_name);
			
			holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_question_comment_item_content);
			
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_question_comment_item_time);
			
			holder.tvReport = (TextView) convertView.findViewById(R.id.tv_question_comment_item_report);
			
			holder.tvAnonymily = (TextView) convertView.findViewById(R.id.listitem_comment_anonymily);
			
			holder.linRightView = convertView.findViewById(R.id.lin_question_bottle_answer_item_right);
			
			holder.lineNor = convertView.findViewById(R.id.nor_line);
			
			convertView.setTag(holder);
		}else {
			// Reused rows come only from this adapter's single layout, so their tag is always a
			// Holder.
			holder = (Holder) convertView.getTag();
		}

		// 从数组中获取当前item的model
		final VoQuestionBottleReviewItem model = mList.get(position);
		
		
		// Only the last position hides its divider; with 3 replies, only position 2 does.
		if (position == mList.size() -1) {
			holder.lineNor.setVisibility(View.GONE);
		}else {
			holder.lineNor.setVisibility(View.VISIBLE);
		}

		// It starts as null, and every branch below sets it before anything is appended.
		String userName  = null;
		// 如果匿名的话
		if (TextUtils.equals(model.getIsSecret(), ANONYMOUS)) {
			// 匿名帖是自己发的
			if (TextUtils.equals(myself.getUserId(),model.getUserId())) {
				holder.tvAnonymily.setVisibility(View.VISIBLE);
				// 加载头像
				ImageManager.displayPortrait(model.getHeadImg(), holder.ivUserHead);
				// 加载用户昵称
				userName = model.getNickName();
			} else {
				holder.tvAnonymily.setVisibility(View.INVISIBLE);
				// 加载头像
				if (User.isBoy(model.getIdentityType())) {
					holder.ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				} else {
					holder.ivUserHead.setImageResource(R.drawable.secret_anonymity_head_boy);
				}
				// 加载用户昵称
				userName = "匿名用户";
			}
		} else {
			holder.tvAnonymily.setVisibility(View.INVISIBLE);
			// 加载头像
			ImageManager.displayPortrait(model.getHeadImg(), holder.ivUserHead);
			// 加载用户昵称
			userName = model.getNickName();
		}

		// An empty target user id means the reply answers no one in particular, so no target text
		// is added.
		if (!TextUtils.isEmpty(model.getToUserId())) {
			// The target's anonymity can override the marker set above: a reply by the current
			// user posted anonymously but aimed at a public user ends with the marker INVISIBLE.
			if (TextUtils.equals(model.getToIsSecret(), ANONYMOUS)) {
				// 被回复的匿名用户是自己
				if (TextUtils.equals(myself.getUserId(),
						model.getToUserId())) {
					holder.tvAnonymily.setVisibility(View.VISIBLE);
					userName += "回复" + model.getToNickName();

				} else {
					// The target's name is withheld when the target is anonymous and is not the
					// current user.
					userName +="回复匿名用户";
				}
			}else {
				holder.tvAnonymily.setVisibility(View.INVISIBLE);
				userName += "回复" + model.getToNickName();
			}
		}
		
		holder.tvUserName.setText(userName);

		holder.tvContent.setText(" " + model.getReContent());

		// The creation time is shown as a date string in DateUtil.TIME_FORMAT.
		holder.tvTime.setText(DateUtil.longToDateString(model.getCreateTime(), DateUtil.TIME_FORMAT));

		// The current user's own replies hide the report view entirely instead of offering delete.
		if (TextUtils.equals(model.getUserId(), UserManager.getInstance(context).getCurrentUserId())) {

			holder.tvReport.setVisibility(View.GONE);

		} else {
			holder.tvReport.setVisibility(View.VISIBLE);
			holder.tvReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Message 1012 carries the whole reply model.
					MHandler.sendSuccessMsg(1012, model, handler);
				}
			});
		}
		//如果是最后一条评论
		if(position == mList.size() -1){
			// Only the last row gets the rounded bottom background, matching its hidden divider.
			holder.linRightView.setBackgroundResource(R.drawable.bg_radius5_white_solid_bottom);
		} else {
			holder.linRightView.setBackgroundResource(R.drawable.bg_white_solid);
		}
		// The avatar listener is attached on every row; the check inside decides at tap time
		// whether anything is sent.
		holder.ivUserHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果不是自己才能点击头像,并且是非匿名才能点击头像
				if (!TextUtils.equals(model.getUserId(), myself.getUserId())
						&& !TextUtils.equals(model.getIsSecret(), ANONYMOUS)) {

					// Message 1013 carries only the reply author's user id.
					MHandler.sendSuccessMsg(1013, model.getUserId(), handler);
				}
			}
		});
		return convertView;
	}

	/**
	 * 取得适配器的列表list
	 * 
	 * @return
	 */
	public List<VoQuestionBottleReviewItem> getmList() {
		return mList;
	}

	/**
	 * 赋值到适配器的mList
	 * 
	 * @param mList
	 */
	public void setmList(List<VoQuestionBottleReviewItem> mList) {
		// Replacing the list does not refresh the view, so the caller must call
		// notifyDataSetChanged.
		this.mList = mList;
	}
}
