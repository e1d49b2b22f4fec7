/*
 * Builds and sends broadcast Intents that carry data and a "broadcast_extra_branch" code to
 * specific screens, each addressed by that screen's ACTION constant. It also registers receivers
 * for those broadcasts. For each target, the short overloads fill the arguments they lack with
 * null or -1 and pass everything to one full-argument method, which puts every extra and sends the
 * Intent. This class never reads the branch integer; each receiver uses it to choose what to do,
 * so a sender and its receiver must agree on its values.
 */
package com.elmetec.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.evvozo.driftbottle.BottleDetailActivity;
import com.evvozo.driftbottle.Chat2Activity;
import com.evvozo.driftbottle.FansActivity;
import com.evvozo.driftbottle.GameRecordActivity;
import com.evvozo.driftbottle.LoginChoseActivity;
import com.evvozo.driftbottle.MainActivity;
import com.evvozo.driftbottle.MeetingLogActivity;
import com.evvozo.driftbottle.MlscActivity;
import com.evvozo.driftbottle.MyBottleActivity;
import com.evvozo.driftbottle.MySecretActivity;
import com.evvozo.driftbottle.QuestionBottleActivity;
import com.evvozo.driftbottle.SayHelloActivity;
import com.evvozo.driftbottle.SearchUserActivity;
import com.evvozo.driftbottle.SecretDetailActivity;
import com.evvozo.driftbottle.SetActivity;
import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.PushInfo;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.fragment2.AttentionFragment;
import com.evvozo.driftbottle.fragment2.ConversationFragment;
import com.evvozo.driftbottle.fragment2.FGIStartChatFragment;
import com.evvozo.driftbottle.fragment2.FGIStartTopFragment;
import com.evvozo.driftbottle.fragment2.FriendFragment;
import com.evvozo.driftbottle.fragment2.MainDiscoverFragment;
import com.evvozo.driftbottle.fragment2.MainFragment;
import com.evvozo.driftbottle.fragment2.MainMeFragment;
import com.evvozo.driftbottle.fragment2.NewMlscFragment;
import com.evvozo.driftbottle.fragment2.SecretFragment;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.VoQuestionBottleAnswerUserInfo;

import java.util.ArrayList;

public class BroadcastUtil {
	/** Held by this app alone, as the manifest declares it. */
	private static final String PERMISSION_BROADCAST = "com.evvozo.driftbottle.permission.BROADCAST";

	/** Registers a screen's receiver so that only this app and the system reach it, not other apps. */
	public static Intent register(Context c, BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 (TIRAMISU) the overload with an export flag exists, so the receiver is
		// marked not exported. Older releases lack that flag, so broadcasters must instead hold
		// PERMISSION_BROADCAST. Either way the return value is registerReceiver's result: a
		// matching sticky Intent, or null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return c.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return c.registerReceiver(receiver, filter, PERMISSION_BROADCAST, null);
	}

	/***不知道是从哪里进入Tchat，传入Msg List message*****/
	public static void bToChat(ArrayList<Msg> msgList, int branch, Context c){
		// -1 is the state every overload passes when it has none. The list reaches the receiver as
		// "msgList", and also as "msg" when it holds exactly one message.
		bToChat(null, null, msgList, null, -1, branch, c);
	}
	
	public static void bToChat(int newState,Context c){
		// A state update always uses branch 4, and state is its only payload.
		bToChat(null, null,null, null,newState,4, c);
	}
	
	public static void bToChat(GameBottleInfo gameBottleInfo, int branch, Context c){
		// The game bottle info travels under "gameBottleInfo", and the message list stays null.
		bToChat(null, gameBottleInfo, null, null, -1, branch, c);
	}
	/***不知道是从哪里进入Tchat，传入Msg message*****/
	public static void bToChat(Msg msg, int branch, Context c){
		// A message for which Msg.isFromBeach is true produces no broadcast at all.
		if(Msg.isFromBeach(msg)){
			return;
		}else{
			ArrayList<Msg> ml = null;
			// If msg is null and passes the check, ml stays null, so the receiver gets no list
			// rather than a list holding null.
			if(msg != null){
				ml = new ArrayList<Msg>(1);
				ml.add(msg);
			}
			bToChat(null, null, ml, null, -1, branch, c);
		}
	}
	
	/**
	 * Unlike the overload above, this one skips the isFromBeach check and also sends the bottle
	 * id.
	 */
	public static void bToChat(Msg msg, String bottleId, int branch, Context c){
		ArrayList<Msg> ml = null;
		if(msg != null){
			ml = new ArrayList<Msg>(1);
			ml.add(msg);
		}
		bToChat(bottleId, null, ml, null, -1, branch, c);
	}
	
	public static void bToChat(String bottleId, GameBottleInfo gameBottleInfo, ArrayList<Msg> msgList, ArrayList<PushInfo> pl, int state, int branch, Context c){
		// Every extra is put even when its value is null, so receivers find each key present,
		// possibly with a null value.
		Intent i = new Intent(Chat2Activity.ACTION);
		i.putExtra("msgList", msgList);
		// Example: a list of one Msg arrives both as "msgList" and as "msg"; a list of two arrives
		// only as "msgList".
		if(msgList != null && msgList.size() == 1){
			i.putExtra("msg", msgList.get(0));
		}
		i.putExtra("pushList", pl);
		i.putExtra("gameBottleInfo", gameBottleInfo);
		i.putExtra("bottleId",bottleId);	// 瓶子id
		i.putExtra("state", state);	// Tchat的状态
		i.putExtra("broadcast_extra_branch", branch);
		// setPackage restricts delivery to receivers inside this app's package.
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	/** 发送视频到聊天界面 */
	public static void bToChatBySendVideo(  String imagePaht, String videoPath, Context c){
		// The video branch is fixed at 7. It carries only the two file paths, and the image path
		// goes under the key "imgPath".
		Intent i = new Intent(Chat2Activity.ACTION);
		i.putExtra("videoPath",videoPath);
		i.putExtra("imgPath",imagePaht);
		i.putExtra("broadcast_extra_branch", 7);
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	public static void bToChat(ArrayList<PushInfo> pl, Context c){
		// A push list always goes out on branch 2, with no state.
		bToChat(null, null, null, pl, -1, 2, c);
	}
	
	public static void bToConversation(Context c, int branch){
		// This sends only the branch, with "cons", "conId" and "msg" all null.
		bToConversation( null,null,null, c,  branch);
	}
	
	/***不知道是从哪里进入Tconversation，传入Conversation list message*****/
	public static void bToConversation(ArrayList<Conversation> cons, Context c, int branch){
		bToConversation(cons, null,null, c,  branch);
	}
	
	/***不知道是从哪里进入Tconversation，传入Conversation*****/
	public static void bToConversation(Conversation con, Context c, int branch){
		// The same beach check as the chat sender applies: a matching conversation sends nothing.
		if(Conversation.isFromBeach(con)){
			return;
		}
		// A single conversation is wrapped in a one-element list, so receivers always read
		// conversations from "cons".
		ArrayList<Conversation> l = new ArrayList<Conversation>(1);
		l.add(con);
		bToConversation(l, null,null, c,  branch);
	}
	
	public static void bToConversation( int number,Context c, int branch){
		bToConversation( null,null,null, c,  branch);
	}
	
	/***不知道是从哪里进入Tconversation、要告诉Tconversation 这条发生改变的消息，传入ds*****/
	public static void bToConversation(Msg msg, Context c, int branch){
		bToConversation( null,null,msg, c,  branch);
	}
	
	/***不知道是从哪里进入Tconversation、打开指定的id，传入conversationId*****/
	public static void bToConversation(String conId, Context c, int branch){
		bToConversation( null,conId,null, c,  branch);
	}
	
	/****Tconverstion 的广播发送***/
	private static void bToConversation(ArrayList<Conversation> cons, String conversationId, Msg msg, Context c, int branch){
		// The payload has three keys, and each public overload fills at most one of them.
		Intent i = new Intent(ConversationFragment.ACTION);
		i.putExtra("cons", cons);						// 会话列表集合（刷新时，可能会传入不止传入一个会话Model）
		i.putExtra("conId", conversationId);	// 会话单例id
		i.putExtra("msg", msg);				// 消息单例
		i.putExtra("broadcast_extra_branch", branch);
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	public static void bToMainFragment(int branch, Context c){
		// When no sub type is given, subType is sent as -1.
		bToMainFragment(-1, branch, c);
	}
	
	public static void bToMainFragment(int subType, int branch, Context c){
		Intent i = new Intent(MainFragment.ACTION);
		i.putExtra("broadcast_extra_branch", branch);
		i.putExtra("subType", subType);
		c.sendBroadcast(i);
	}
	
	/***需要处理打招呼界面的响应，传入Conversation*****/
	public static void bToSayHello(Conversation con, Context c, int branch){
		// A conversation that fails the beach check produces no say-hello broadcast.
		if(Conversation.isFromBeach(con)){
			return;
		}
		ArrayList<Conversation> cons = new ArrayList<Conversation>(1);
		cons.add(con);
		bToSayHello(cons, null, null, c, branch);
	}
	
	/***需要处理打招呼界面的响应，传入Msg*****/
	public static void bToSayHello(Msg msg, Context c, int branch){
		bToSayHello(null, null, msg, c, branch);
	}
	
	public static void bToSayHello(ArrayList<Conversation> cons, Context c, int branch){
		bToSayHello(cons, null, null, c, branch);
	}
	
	public static void bToSayHello(String conId, Context c, int branch){
		bToSayHello(null, conId, null, c, branch);
	}
	
	/**通知打招呼**/
	public static void bToSayHello(ArrayList<Conversation> cons, String conversationId, Msg msg,  Context c, int branch){
		// This uses the same three keys as the conversation broadcast, so one payload shape serves
		// both the say-hello screen and the conversation screen.
		Intent intent = new Intent(SayHelloActivity.ACTION);
		intent.putExtra("cons", cons);
		intent.putExtra("conId", conversationId);
		intent.putExtra("msg", msg);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	/**
	 * 告知更新本地用户资料
	 * @param c
	 * @param isLogout
	 * @param isLogin
	 */
	public static void bToUpdateUserInfo(Context c, boolean isLogout, boolean isLogin){
		// The action is a literal string rather than a screen constant, so the receiver must
		// register for exactly this text.
		Intent i = new Intent("com.evvozo.driftbottle.userinfochangereceiver");
		i.putExtra("isLogout", isLogout);
		i.putExtra("isLogin", isLogin);
		c.sendBroadcast(i);
	}
	/**告知更新本地用户资料*/
	public static void bToUpdateUserInfo(Context c){
		// Both flags false means the receiver gets neither a logout nor a login signal.
		bToUpdateUserInfo(c, false, false);
	}
	
	public static void bToBottleDetail(Context c, int branch){
		Intent i = new Intent(BottleDetailActivity.ACTION);
		i.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(i);
	}
	
	/***需要Secret界面的响应，传入secret*****/
	public static void bToSecret( Context c, Secret s, int branch){
		// The secret may be null, as with bToSecret(Context, int); the receiver then reads a null
		// "secret" next to the branch.
		Intent i = new Intent(SecretFragment.ACTION);
		i.putExtra("broadcast_extra_branch", branch);
		i.putExtra("secret", s);
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	/***需要Secret更新界面的响应,以便刷新数据*****/
	public static void bToSecret( Context c, int branch){
		bToSecret(c, null, branch);
	}

	/**需要MySecret更新界面的响应,以便刷新数据*****/
	public static void bToMySecret(Context c, Secret s, int branch){
		Intent i = new Intent(MySecretActivity.ACTION);
		i.putExtra("broadcast_extra_branch", branch);
		i.putExtra("secret", s);
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	/**需要SecretComment更新界面的响应,以便刷新数据*****/
	public static void bToSecretComment(Context c, Secret s, int branch){
		Intent i = new Intent(SecretDetailActivity.ACTION);
		i.putExtra("broadcast_extra_branch", branch);
		i.putExtra("secret", s);
		i.setPackage(c.getPackageName());
		c.sendBroadcast(i);
	}
	
	/**需要SecretComment更新界面的响应,以便刷新数据*****/
	public static void bToSecretComment(Context c, Intent intent){
		// The caller's Intent is sent exactly as given, so the caller must already have set its
		// action and extras.
		c.sendBroadcast(intent);
	}
	
	/**需要MySecret更新界面的响应,以便刷新数据*****/
	public static void bToMySecret(Context c, int branch){
		bToMySecret(c, null, branch);
	}
	
	public static void bToQuestionBottle(Context c, VoQuestionBottleAnswerUserInfo answerInfo, int branch){
		Intent intent = new Intent(QuestionBottleActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.putExtra("answerInfo", answerInfo);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	/*****MainMeFragment*****/
	public static void bToMainMe(Context c, int branch){
		Intent intent = new Intent(MainMeFragment.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	public static void bToMyBottles(Context c, BottleInfo bottleInfo, int branch){
		Intent intent = new Intent(MyBottleActivity.ACTION);
		intent.putExtra("bottleInfo", bottleInfo);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	public static void bToMyBottles(Context c, int branch){
		// Passes a null bottleInfo, so only the branch carries meaning.
		bToMyBottles(c, null, branch);
	}
	
	public static void bToHouse(Context c, int branch){
		Intent intent = new Intent(SetActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	public static void bToMain(GameBottleInfo obj, Context c, String msgStr, String phone, int statusCode, int branch){
		// The game info key here is the uppercase "PARAMS1", while the FGI senders use lowercase
		// "params1". Extra keys are case-sensitive, so each receiver must read its own spelling.
		Intent intent = new Intent(MainActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.putExtra("msgStr", msgStr);
		intent.putExtra("statusCode", statusCode);
		intent.putExtra("phone", phone);
		intent.putExtra("PARAMS1", obj);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	public static void bToMain(GameBottleInfo obj, int branch, Context c){
		bToMain(obj, c, null, null, -1, branch);
	}
	
	public static void bToMain(Context c, String msgStr, int statusCode, int branch){
		// statusCode and msgStr travel together with no game info, for example bToMain(c, "text",
		// 200, b) sends statusCode 200 and phone null.
		bToMain(null, c, msgStr, null, statusCode, branch);
	}
	
	public static void bToMain(Context c, String phone){
		// The phone overload always uses branch 14 and statusCode -1.
		bToMain(null, c, null, phone, -1, 14);
	}
	
	public static void bToMain(Context c, int branch){
		bToMain(null, c, null, null, -1, branch);
	}
	
	public static void bToMainDiscover(Context c, int branch){
		Intent intent = new Intent(MainDiscoverFragment.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	public static void bToChatHistory(Context c,String userId, int branch)
	{
	}
	
	public static void bToChatHistory(Context c, int branch)
	{
		bToChatHistory(c,null, branch);
	}
	
	public static void bToLogInSuccess(Context c, int branch)
	{
		Intent intent=new Intent(LoginChoseActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);		
		c.sendBroadcast(intent);
	}
	
	public static void bToMeetLog(Context c, int flagId, int branch){
		Intent intent = new Intent(MeetingLogActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		// flagId is put next to the branch; the receiver decides what it selects.
		intent.putExtra("flagId", flagId);
		c.sendBroadcast(intent);		
	}
	
	public static void btoFansActivity(Context c,int branch){
		Intent intent = new Intent(FansActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	/** 通知关注列表刷新 */
	public static void bToAttentionFragment(Context c, int branch){
		Intent intent = new Intent(AttentionFragment.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	public static void bToFriendFragment(Context c , int branch){
		Intent intent = new Intent(FriendFragment.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	/**通知动漫秀刷新界面*/
	public static void bToNewMlscFragment(Context c, int branch){
		Intent intent = new Intent(NewMlscFragment.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		c.sendBroadcast(intent);
	}
	
	public static void bToMlsc(Context c){
		Intent intent = new Intent(MlscActivity.ACTION);		
		// This Intent carries no extras, not even a branch, so a receiver reading the branch gets
		// whatever default it passes to getIntExtra.
		c.sendBroadcast(intent);
	}
	
	/**通知搜索好友刷新界面*/
	public static void bToSearchUser(Friend f, int branch, Context c){
		Intent intent=new Intent(SearchUserActivity.ACTION);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.putExtra("friend", f);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	/**
	 * 通知SIP服务器注销该用户
	 * @param c
	 */
	public static void bToSipServiceUnRegisterAcc(Context c){
		// The three SIP senders use fixed action strings and carry no extras; the receiving
		// service must be registered for exactly these strings.
		Intent sipIntent = new Intent("com.normetix.service.SIP_UNREGISTER_ACC");
		c.sendBroadcast(sipIntent);
	}
	
	/**
	 * 通知SIP服务注册当前用户
	 * @param c
	 */
	public static void bToSipServiceRegisterAcc(Context c){
		Intent sipIntent = new Intent("com.normetix.service.SIP_REGISTER_ACC_FROM_IM");
		c.sendBroadcast(sipIntent);
	}
	
	/** 通知关闭所有通话界面 */
	public static void bToSipServicefinishAllCall(Context c){
		Intent intent = new Intent("com.normetix.service.ACTION_SIP_FINISH_ALL_CALL");
		c.sendBroadcast(intent);
	}
	
	/* 创建新的游戏，FGIStartTopFragment Fragment */
	public static void bToFGIStartTop(GameBottleInfo obj, int branch, Context c){
		// Game info goes under "params1" and the chat message under "params2", which is the
		// reverse of the parameter order in the full method.
		bToFGIStartTop(null, obj, branch, c);
	}
	
	public static void bToFGIStartTop(Msg chatMsg, int branch, Context c){
		bToFGIStartTop(chatMsg, null, branch, c);
	}
	
	public static void bToFGIStartTop(Msg chatMsg, GameBottleInfo obj, int branch, Context c){
		// Either payload may be null; bToFGIStartTop(int, Context) sends both as null with only
		// the branch.
		Intent intent = new Intent(FGIStartTopFragment.ACTION);
		intent.putExtra("params1", obj);
		intent.putExtra("params2", chatMsg);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	public static void bToFGIStartTop(int branch, Context c){
		bToFGIStartTop(null, null, branch, c);
	}
	
	/**
	 * 创建新的游戏，FGIStartChatFragment Fragment
	 * @param list
	 * @param branch
	 * @param c
	 */
	public static void bToFGIStartChat(ArrayList<Msg> list, int branch, Context c){
		bToFGIStartChat(list, null, -1, null, branch, c);
	}
	
	public static void bToFGIStartChat(Msg msg, int branch, Context c){
		bToFGIStartChat(null, msg, -1, null, branch, c);
	}
	
	public static void bToFGIStartChat(int state, Context c){
		// A state update to the start-chat screen always uses branch 4, the same value the chat
		// screen uses for state.
		bToFGIStartChat(null, null, state, null, 4, c);
	}
	
	public static void bToFGIStartChat(String playNum, Context c){
		// The play number always goes out on branch 10, with state -1.
		bToFGIStartChat(null, null, -1, playNum, 10, c);
	}
	
	public static void bToFGIStartChat(ArrayList<Msg> list, Msg msg, int state, String playNum, int branch, Context c){
		Intent intent = new Intent(FGIStartChatFragment.ACTION);
		// Here "params1" holds a Msg, whereas for the start-top action it holds game info. The
		// same key therefore means a different type per action, and receivers must cast by action.
		intent.putExtra("params1", msg);
		intent.putExtra("params2", list);
		intent.putExtra("params3", playNum);
		intent.putExtra("state", state);
		intent.putExtra("broadcast_extra_branch", branch);
		intent.setPackage(c.getPackageName());
		c.sendBroadcast(intent);
	}
	
	/**
	 * 通知游戏记录界面
	 * @param c
	 */
	public static void bToGameRecord(Context c){
		// No extras are sent; the game record screen gets only the action.
		Intent intent = new Intent(GameRecordActivity.ACTION);
		c.sendBroadcast(intent);
	}
}
