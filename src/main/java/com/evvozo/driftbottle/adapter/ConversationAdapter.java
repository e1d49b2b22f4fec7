package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.SayHelloActivity;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.ImageManager;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UIManager;
import com.elmetec.manager.UserManager;
import com.selrelio.ui.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 会话列表 */
public class ConversationAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's list is used directly, not copied, so changes show up on both sides.
	 */
	private List<Conversation> list;
	private Resources rs;
	private User mySelf;
	/** 选中待删除的会话，为null时不处于删除状态 */
	private HashMap<String, String> selMap;
	
	public ConversationAdapter(List<Conversation> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		rs = context.getResources();
		// Read once at construction and may be null; the red-packet cases check for that.
		mySelf = UserManager.getInstance().getCurrentUser();
	}

	/**
	 * 更新记录的最后一次聊天的内容区域。如果有，返回true。否则返回false
	 */
	public boolean updateLastMsg(Msg msg) {
		boolean result = false;
		// The lookup only works if Conversation equality matches on the id passed to this
		// constructor.
		int index = list.indexOf(new Conversation(msg.conId));
		if (index != -1) {
			//之前已有记录已存在同样记录,更新之前那条记录
			Conversation oldCon = list.get(index);
			// Only the preview message changes. Position, unread count and updateTime are left as
			// they are.
			oldCon.lastMessage = msg;
			result = true;
		}
		return result;
	}
	
	public List<Conversation> getList() {
		return list;
	}

	/**
	 * 清空未读消息数。如果有变化，返回true。否则返回false。
	 */
	public boolean clearUnReadMsgCount(Conversation con) {
		boolean result = false;
		int index = list.indexOf(con);
		if(index != -1){
			Conversation oldCon = list.get(index);
			if (oldCon.unReadMsgCount > 0) {
				oldCon.unReadMsgCount = 0;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 添加或移除记录
	 * @param conId 聊天id
	 */
	public void addOrDelSel(String conId){
		// A null map means not in delete state, so the first toggle enters it. Deselecting every
		// entry leaves an empty map, and that still counts as delete state.
		if (selMap == null) {
			selMap = new HashMap<String, String>();
		}
		if (selMap.containsKey(conId)) {
			selMap.remove(conId);
		} else {
			selMap.put(conId, conId);
		}
	}
	
	/** 清除删除状态 */
	public void clearDelState() {
		selMap = null;
	}
	
	/** 是否处于删除状态 */
	public boolean isDelState(){
		return selMap != null;
	}
	
	/**
	 * Returns the live map, or null when not in delete state.
	 */
	public HashMap<String, String> getSelMap(){
		return selMap;
	}

	/** 从列表中删除一条记录,删除成功返回true，否则返回false */
	public boolean remove(Conversation con) {
		return list.remove(con);
	}

	/** 从列表中删除几条记录 */
	public boolean remove(ArrayList<Conversation> cons) {
		// Removes every entry equal to any element of cons. The result is true if anything was
		// removed.
		return list.removeAll(cons);
	}
	
	/**
	 * 添加或更新一条会话，并把它放到最前面
	 * @return 始终返回false
	 */
	public boolean addOrUpdateConversation(Conversation newCon) {
		boolean result = false;
		if (newCon != null) {
			// An existing equal entry is replaced by newCon and moved to index 0. A null newCon is
			// ignored.
			int index = list.indexOf(newCon);
			if (index != -1) {
				//之前已有记录已存在同样记录,则用新的记录替换老旧的记录
				list.remove(index);
			}
			list.add(0, newCon);
		}
		return result;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listitem_chathistory_greeting2, null);
		}
		
		ImageView mPortrait = (ImageView) convertView.findViewById(R.id.avatar);
		TextView mUnReadNumber = (TextView) convertView.findViewById(R.id.unread_msg_number);
		TextView mUserName = (TextView) convertView.findViewById(R.id.name);
		EmojiTextView mContent = (EmojiTextView) convertView.findViewById(R.id.message);
		TextView mTime = (TextView) convertView.findViewById(R.id.time);
		View mMsgSendState = convertView.findViewById(R.id.msg_state);
		ImageView mMsgDelState = (ImageView)convertView.findViewById(R.id.cb_check2);
		
		Conversation itemInfo = (Conversation) getItem(position);
		if (itemInfo != null) {
			String conId = itemInfo.conId;
			if(selMap == null){
				mMsgDelState.setVisibility(View.INVISIBLE);
			}else{
				mMsgDelState.setVisibility(View.VISIBLE);
				// Values are the ids themselves, so a non-null value means the id is selected.
				mMsgDelState.setImageResource(selMap.get(conId)!=null ? R.drawable.del_cb_c : R.drawable.del_cb_n);
			}
			// Holds a color resource id; it is resolved to a color when applied below.
			int textColor = R.color.light_black;
			// These fixed ids get their own label, color and icon. Every other conversation needs
			// a non-null user.
			if (TextUtils.equals(conId, "99999910")) {
				mUserName.setText(R.string.conversation_sys_notify);
				textColor = R.color.conversation_sys_notify;
				mPortrait.setImageResource(R.drawable.conversation_sys_notify);
			} else if (TextUtils.equals(conId, "99999914")) {
				mUserName.setText(R.string.conversation_visit);
				textColor = R.color.conversation_visit;
				mPortrait.setImageResource(R.drawable.conversation_visit);
			} else if (TextUtils.equals(conId, "99999999")) {
				mUserName.setText(R.string.conversation_gift);
				textColor = R.color.conversation_gift;
				mPortrait.setImageResource(R.drawable.conversation_gift);
			} else if (TextUtils.equals(conId, "99999912")) {
				mUserName.setText(R.string.conversation_game);
				textColor = R.color.conversation_game;
				mPortrait.setImageResource(R.drawable.conversation_game);
			} else if (TextUtils.equals(conId, "99999915")) {
				mUserName.setText(R.string.conversation_red_packet);
				textColor = R.color.action_bar_bg_red_packet;
				mPortrait.setImageResource(R.drawable.bottle_type_red_packet);
			}else if (TextUtils.equals(conId, "99999923")) {
				mUserName.setText(R.string.conversation_hi);
				textColor = R.color.conversation_hi;
				mPortrait.setImageResource(R.drawable.conversation_hi);
			} else {
				User userInfo = itemInfo.user;
				mUserName.setText(userInfo.getNickName());
				ImageManager.displayPortrait(userInfo.getHeadImg(), mPortrait);
			}
			mUserName.setTextColor(rs.getColor(textColor));
			UIManager.setRedPointSize(mUnReadNumber, itemInfo.unReadMsgCount);

			Msg lastMessage = itemInfo.lastMessage;
			if (lastMessage != null) {
				// Stays empty when a case breaks early, such as a 5013 message without both sender
				// and receiver.
				String contentRes = "";
				int msgType = lastMessage.msgContent.msgType;
				switch (msgType) {
				case 5000:// 文字消息
				case 5009:
				case 5011:
					// The text is padded with one space on each side.
					contentRes = " " + lastMessage.msgContent.text + " ";
					break;
				case 5001:// 图片
					contentRes = rs.getString(R.string.conversation_content_img);
					break;
				case 5002:// 名片
					contentRes = rs.getString(R.string.conversation_content_card);
					break;
				case 5003:// 视频
					contentRes = rs.getString(R.string.conversation_content_video);
					break;
				case 5004:// 音频
					contentRes = rs.getString(R.string.conversation_content_audio);
					break;
				case 5005:// 链接
					contentRes = rs.getString(R.string.conversation_content_web);
					break;
				case 5006:// 打招呼
					// Decided by the hosting context's class name. Inside SayHelloActivity the
					// real greeting text is shown.
					if (!TextUtils.equals(context.getClass().getSimpleName(), SayHelloActivity.class.getSimpleName())) {
						contentRes = rs.getString(R.string.conversation_content_say_hello);
					} else {
						contentRes = " " + lastMessage.msgContent.text + " ";
					}
					break;
				case 5007:// 礼物
					if (TextUtils.equals(conId, "99999999")) {
						contentRes = rs.getString(R.string.conversation_content_gift1);
					} else {
						contentRes = rs.getString(R.string.conversation_content_gift);
					}
					break;
				case 5008:// 游戏
					contentRes = rs.getString(R.string.conversation_content_game);
					break;
				case 5010: {// 漂流瓶
					BottleInfo bottleInfo = lastMessage.msgContent.bottle;
					// Bottle types 4009 and 4007 get fixed labels. Any other type, or no bottle at
					// all, falls back to the message text.
					if (bottleInfo != null && TextUtils.equals(bottleInfo.bottleType, "4009")) {
						contentRes = rs.getString(R.string.conversation_content_game_2);
					} else if(bottleInfo != null && TextUtils.equals(bottleInfo.bottleType, "4007")){
						contentRes = rs.getString(R.string.conversation_content_meet);
					}else{
						contentRes = " " + lastMessage.msgContent.text + " ";
					}
				}
					break;
				case 5012: {// 发红包
					User receiver = lastMessage.msgReceiver;
					// This is false when mySelf or receiver is null. The else branch reads the
					// receiver's nickname, so a 5012 message sent by the current user needs a
					// receiver.
					boolean receive = receiver != null && mySelf != null && TextUtils.equals(mySelf.getUserId(), receiver.getUserId());
					if (receive) {
						contentRes = rs.getString(R.string.conversation_content_get_a_packet);
					} else {
						contentRes = rs.getString(R.string.conversation_content_send_a_packet1) + receiver.getNickName() + rs.getString(R.string.conversation_content_send_a_packet2);
					}
				}
					break;
				case 5013: {// 发红包后回复的信息
					User receiver = lastMessage.msgReceiver;
					User sender = lastMessage.msgSender;
					if (receiver == null) {
						break;
					}
					if (sender == null) {
						break;
					}
					String content = lastMessage.msgContent.text;
					if (!TextUtils.isEmpty(content)) {
						// Text containing this phrase counts as a claimed packet and shows the
						// target user's name. If the bottle or target is missing, the preview
						// stays empty.
						if (content.contains("你的红包")) {// 已领取
							BottleInfo bottle = lastMessage.msgContent.bottle;
							if (bottle != null) {
								User target = bottle.redPacketTargetUser;
								if (target != null) {
									contentRes = target.getNickName() + rs.getString(R.string.conversation_content_send_a_packet);
								}
							}
						} else {
							contentRes = String.format(rs.getString(R.string.conversation_content_send_a_packet3), sender.nickName);
						}
					}
				}
					break;
				case 5014: {// 给了金钱图片
					User receiver = lastMessage.msgReceiver;
					User sender = lastMessage.msgSender;
					if (sender == null) {
						break;
					}
					if (receiver == null) {
						break;
					}
					boolean receive = TextManager.isReceive(receiver, mySelf);
					if (receive) {
						contentRes = String.format(rs.getString(R.string.conversation_content_get_a_money_img), sender.nickName);
					} else {
						contentRes = String.format(rs.getString(R.string.conversation_content_i_give_to), receiver.nickName);
					}
				}
					break;
				case 5015: {// 看了对方的金钱图片
					User receiver = lastMessage.msgReceiver;
					User sender = lastMessage.msgSender;
					if (sender == null) {
						break;
					}
					if (receiver == null) {
						break;
					}
					boolean receive = TextManager.isReceive(receiver, mySelf);
					if (receive) {
						contentRes = String.format(rs.getString(R.string.conversation_content_xxx_see_your_money_pic), sender.nickName);
					} else {
						contentRes = String.format(rs.getString(R.string.conversation_content_i_see_xxx_money_pic), receiver.nickName);
					}
				}
					break;
				case 5016:{  //FGI
					User receiver = lastMessage.msgReceiver;
					User sender = lastMessage.msgSender;
					if (sender == null) {
						break;
					}
					if (receiver == null) {
						break;
					}
					boolean receive = TextManager.isReceive(receiver, mySelf);
					if (receive) {
						contentRes = rs.getString(R.string.conversation_receive_fgi_from_xx);
					} else {
						contentRes = rs.getString(R.string.conversation_send_fgi_to_xx);
					}
				}
				break;
				default:
					contentRes = rs.getString(R.string.conversation_content_default);
					break;
				}
				mContent.setText(contentRes);
				// Send-state 1 shows the marker. Without a last message, neither the preview nor
				// the marker is touched here.
				mMsgSendState.setVisibility(lastMessage.state == 1 ? View.VISIBLE : View.GONE);
			}
			mTime.setText(TextManager.formatTime(context, itemInfo.updateTime));
		}
		return convertView;
	}

}
