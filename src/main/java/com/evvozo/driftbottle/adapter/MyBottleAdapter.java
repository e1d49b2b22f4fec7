/*
 * Renders the current user's own bottles as list rows and keeps the caller-supplied list in step
 * with fetched pages and server deletions. getView picks a row variant from bottleType, fills its
 * counters, and wires a delete action sheet whose server callback removes the row and refreshes.
 * Tapping a row opens a screen chosen by the same type. addData merges a fetched page into the
 * list the adapter was built with, and getId returns the bId at either end of it. The adapter
 * edits that same list object rather than a copy of it.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.DialogData;
import com.evvozo.driftbottle.entity.MHandler;
import com.evvozo.driftbottle.entity.MyJSONObject;
import com.evvozo.driftbottle.entity.ViewHolder;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.SkipManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

public class MyBottleAdapter extends BaseAdapter {
	private Context context;
	private List<BottleInfo> list;
	/**
	 * Compared against model.isSecret. A value of "1" shows the anonymous badge, and any other
	 * value, null included, leaves the badge invisible.
	 */
	private static final String ANONYMOUS = "1";
	private Resources rs;
	/**
	 * Read once in the constructor. Every row header is drawn from this user, not from the bottle,
	 * so a later change of current user does not reach this adapter.
	 */
	private User mSelf;
	
	public MyBottleAdapter(List<BottleInfo> list, Context context) {
		this.context = context;
		this.list = list;
		rs = context.getResources();
		mSelf = UserManager.getInstance().getCurrentUser();
	}

	/**
	 * A type of 0 gives the first item's bId, and any other value gives the last item's. When the
	 * list is null or empty it returns "0"; the null check runs before getCount, which would
	 * otherwise dereference the list.
	 */
	public String getId(int type) {
		String bId = "0";
		if (list != null && getCount() != 0) {
			if (type == 0) {
				bId = list.get(0).bId;
			} else {
				bId = list.get(getCount() - 1).bId;
			}
		}
		return bId;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_my_bottle, null);
		}
		// ViewHolder.get looks up each child on the row being bound, so recycled and fresh rows
		// are handled alike.
		ImageView iv_head = ViewHolder.get(convertView, R.id.listitem_talk_portrait);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		LinearLayout tv_level = ViewHolder.get(convertView, R.id.listitem_talk_level);
		ImageView btnDelete = ViewHolder.get(convertView, R.id.bt_delete);
		EmojiTextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);	
		TextView tvRedPacketPrice = ViewHolder.get(convertView, R.id.red_packet_price);
		TextView tvRedPacketPS = ViewHolder.get(convertView, R.id.red_packet_ps_text);
		TextView mChatNum = ViewHolder.get(convertView, R.id.tv_number);
		TextView mLookNum = ViewHolder.get(convertView, R.id.tv_useNum);
		TextView mCommentNum = ViewHolder.get(convertView, R.id.tv_red_packet_num);
		View mRedPackView = ViewHolder.get(convertView, R.id.red_packet_view);
		View questionBottleRoot = ViewHolder.get(convertView, R.id.rel_question_talk_root);
		View norTalkRoot = ViewHolder.get(convertView, R.id.rel_nor_talk_root);
		LinearLayout linAnonymous = ViewHolder.get(convertView, R.id.lin_anonymous);
		TextView questionAnswerTxt = ViewHolder.get(convertView, R.id.tv_question_talk_answer);
		View mMissPic = ViewHolder.get(convertView, R.id.listitem_secret_miss_pic);
		
		final BottleInfo model = list.get(position);
		// A wgType of 1 shows the miss picture, and the row click handler below then ignores taps
		// on this row.
		final boolean isMiss = (model.wgType == 1)?true:false;
		if(isMiss){
			mMissPic.setVisibility(View.VISIBLE);
		}else{
			mMissPic.setVisibility(View.GONE);
		}
		
		// The header always shows the signed-in user's portrait, name, level and badges, whatever
		// bottle the row holds.
		User.setUserInfo(iv_head, tv_name, tv_level, 
				mSelf.getTempHeadImg(), 
				mSelf.getIdentityType(), 
				mSelf.getNickName(), 
				mSelf.getIsVIP(), 
				mSelf.getLevel(),
				mSelf.getBadgeList());
		
		final String bottleType = model.bottleType;
		// Every view the type branches toggle is reset here first. A recycled row would otherwise
		// keep the previous item's visibility.
		mLookNum.setVisibility(View.GONE);
		mCommentNum.setVisibility(View.GONE);
		mChatNum.setVisibility(View.GONE);
		mRedPackView.setVisibility(View.GONE);
		questionBottleRoot.setVisibility(View.GONE);
		norTalkRoot.setVisibility(View.VISIBLE);
		
		// For 4000 only the view count shows. 4012 shows the claim count and the money panel, and
		// 4014 or 4015 swap to the question layout. Every other type shows both the chat and view
		// counts.
		if (TextUtils.equals(bottleType, "4000")) {
			mLookNum.setVisibility(View.VISIBLE);
		}else if(TextUtils.equals(bottleType, "4012")){
			mCommentNum.setVisibility(View.VISIBLE);
			mRedPackView.setVisibility(View.VISIBLE);
			String content = model.content;
			tvRedPacketPrice.setText(model.money+"\n" + "扇贝");
			if(!TextUtils.isEmpty(content)){
				tvRedPacketPS.setText("附言:"+content);
			}else{
				// Clearing the text explicitly stops a recycled row's postscript from showing
				// under an empty one.
				tvRedPacketPS.setText("");
			}
		}else if(TextUtils.equals(bottleType, "4014") || TextUtils.equals(bottleType, "4015")){
			questionBottleRoot.setVisibility(View.VISIBLE);
			norTalkRoot.setVisibility(View.GONE);
			
			if(TextUtils.equals(model.isSecret, ANONYMOUS)){
				linAnonymous.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the badge's space in the layout.
				linAnonymous.setVisibility(View.INVISIBLE);
			}
			
			String answerNum = model.answerNum+"";
			String playCom;
			if(TextUtils.equals(bottleType, "4014")){
				playCom = answerNum+"条回答";
				questionAnswerTxt.setBackgroundResource(R.drawable.bg_circle_black_5);
			}else{
				playCom = answerNum+"个回复";
				questionAnswerTxt.setBackgroundResource(R.drawable.bg_fishing_sign_bottle_comm_num);
			}
			SpannableString sp = new SpannableString(playCom);  
		    // Only the number is coloured. With an answerNum of 12 the text is "12条回答", and the
		    // span covers indices 0 to 2, which are the two digits.
		    sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue_theme)), 0, answerNum.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			questionAnswerTxt.setText(sp);
		}else{
			mChatNum.setVisibility(View.VISIBLE);
			mLookNum.setVisibility(View.VISIBLE);
		}
		
		if(!TextUtils.isEmpty(model.content)){
			tv_content.setVisibility(View.VISIBLE);
			if(TextUtils.equals(bottleType, "4012")){
				// For 4012 the body shows a fixed resource string, because the content already
				// appears as the postscript in the money panel.
				tv_content.setText(rs.getText(R.string.red_packet_my_talk_txt));
			}else{
				tv_content.setText(model.content);
			}
		}else{
			tv_content.setVisibility(View.GONE);
		}
		
		
		if (!TextUtils.isEmpty(model.shortPic)) {
			iv_pic.setVisibility(View.VISIBLE);
			ImageManager.display(model.shortPic, iv_pic);
		} else {
			iv_pic.setVisibility(View.GONE);
		}
		
		// These texts are set on every row, even while hidden, so a recycled row that later shows
		// them never holds stale numbers.
		mChatNum.setText(String.valueOf(model.reviewNum));
		mLookNum.setText(String.valueOf(model.useNum));
		mCommentNum.setText(model.openNum + "人领取");
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local list shadows the field. The index `who` refers to this one-entry
				// list, so R.string.delete is the only case that can match.
				final ArrayList<DialogData> list = new ArrayList<DialogData>();
				list.add(new DialogData(R.string.delete));
				UIManager.getDialogListActionSheet(context, list, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int who, long id) {
						
						switch (list.get(who).itemName) {
						case R.string.delete:
							MyJSONObject param = new MyJSONObject();
							param.put("userId", mSelf.getUserId());
							param.put("bottleId", model.bottleId);
							// The request carries the current user's id and the bottle's bottleId.
							// On a reply whose what is 1003, the row is refreshed only if remove
							// actually found the bottle.
							DataService.delBottle(param, context, new MHandler(context){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									
									switch (msg.what) {
									case 1003:
										if(remove(model))
											notifyDataSetChanged();
										break;

									default:
										break;
									}
								}
							});
							break;

						default:
							break;
						}
					}
				}).show();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Miss rows fall through with no action. Each branch passes the last int through
				// to SkipManager unchanged, and only 4014 and the default forward the position.
				if(!isMiss){
					if(TextUtils.equals(bottleType, "4012")){
						SkipManager.goRedPackDetail(model, mSelf, 2, context);
					}else if(TextUtils.equals(bottleType, "4014")){
						SkipManager.goQuestionBottle(context, model.bottleId, position, 10);
					}else if(TextUtils.equals(bottleType, "4015")){
						SkipManager.goSignBottle(model, context, 7);
					}else{
						SkipManager.goBottleDetail(model.bottleId, position, 11, context);
					}
				}
			}});
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg) {
		return list.get(arg);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the position, so ids shift whenever items are inserted or removed.
		return arg0;
	}

	/**
	 * This uses List.remove(Object) and therefore BottleInfo's equality. It returns false when no
	 * match exists and does not refresh the view.
	 */
	public boolean remove(BottleInfo bottle) {
		return list.remove(bottle);
	}
	
	public List<BottleInfo> getList() {
		return list;
	}
	
	/**
	 * 添加数据 
	 * location 
	 * 		0 添加到集合的顶端
	 * 		1 从集合的尾端添加进去
	 */
	public boolean addData(ArrayList<BottleInfo> list, int location) {
		// Any nonzero location is treated as 1, which appends.
		location = (location==0)?0:1;
		boolean bln = false;
		if (list != null && list.size() != 0) {
			List<BottleInfo> addList = new ArrayList<BottleInfo>();
			List<BottleInfo> deleteList = new ArrayList<BottleInfo>();
			String maxInfoBidStr = null;
			String infoBidStr = null;
			BottleInfo tmpInfo = null;
			if (location == 0) { // 等于0才要进行检测
				// The head item is captured before anything changes, and only for insertion at the
				// top, as the bound new items must exceed.
				if (this.list != null && !this.list.isEmpty()) {
					tmpInfo = this.list.get(0); // 获取列表中id最大的昵信
				}
			}
			
			for (BottleInfo info : list) {
				// Items with a state of 1 are collected here and removed after the additions.
				if (info.state == 1) { // 不显示，因此要先删除列表中的该数据
					deleteList.add(info);
				} else {
					// An item already in the list, by equality, is replaced in place. Because set
					// returns the element it replaced, bln becomes true when that element was
					// non-null.
					int index = this.list.indexOf(info);
					if (index != -1) {
						if (this.list.set(index, info) != null) {
							bln = true;
						}else{
							bln = false;
						}
					} else {
						// A new item inserted at the top is kept only if both bIds parse as
						// integers and its bId is larger than the head's. With a head of "120",
						// "125" is added, while "118" or a non-numeric id is dropped. With an
						// empty list every item is added.
						if (location == 0) { // 检测列表中的信是否已经存在
							if (null != tmpInfo) {
								maxInfoBidStr = tmpInfo.bId;
								infoBidStr = info.bId;
								if (TextManager.isIntStr(maxInfoBidStr) && TextManager.isIntStr(infoBidStr)) {
									long maxInfoBidInt = Long.parseLong(tmpInfo.bId);
									long infoBidInt = Long.parseLong(info.bId);
									if (infoBidInt > maxInfoBidInt) { // 说明数据无重复
										addList.add(info);
									}
								}
							} else {
								addList.add(info);
							}
						}else {
							addList.add(info);
						}
					}
				}
			}
			// New items keep their incoming order and go in as one block, either at index 0 or at
			// the end.
			if (!addList.isEmpty()) {
				if (location == 0) {
					bln = this.list.addAll(0, addList);
				} else {
					bln = this.list.addAll(addList);
				}
			}
			if (!deleteList.isEmpty()) {
				bln = this.list.removeAll(deleteList);
			}
		}
		// The result reflects the last operation that ran: removeAll if anything was deleted, else
		// addAll, else the last set. No notifyDataSetChanged is made, so the caller must make it.
		return bln;
	}
}
