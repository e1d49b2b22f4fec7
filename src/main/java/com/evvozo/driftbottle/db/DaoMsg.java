/*
 * Keeps the local table of chat messages in step with the app by saving, deleting, paging and
 * patching the game data stored inside each message. Every member is static and shares one Dao,
 * which init must set before any other call. Most reads and writes are limited to the current user
 * through the belongUserId column, and they do nothing or return empty results when no user is
 * signed in. Multi-row writes run inside TransactionManager.callInTransaction, so an exception
 * inside the callable rolls that batch back, and the failures each method catches are printed
 * rather than rethrown. The synchronized methods all lock the class, so a nested call such as
 * updateMsgFGIGameState2 into save reenters the lock instead of blocking.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Game;
import com.evvozo.driftbottle.entity.GameBottleInfo;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.entity.PushInfo;
import com.evvozo.driftbottle.model.BottleInfo;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoMsg
{
	/**
	 * Shared by every method and null until init runs; init only assigns it while it is null, so a
	 * later call with another helper keeps the first Dao.
	 */
	private static Dao<Msg, Integer> daoMsg;
	
	/**
	 * Values for the from argument of queryAll: FROM_CHAT returns every message of a conversation,
	 * while FROM_FGI returns only types 5000 and 5004.
	 */
	public static final int FROM_CHAT = 1 ;
	public static final int FROM_FGI = 2 ;
	
	public static final int UPDATE_MSG_STATE_NOR = 1 ;//消息固有的状态
	public static final int UPDATE_MSG_STATE_REACHED_AND_READED = 2 ;//已经到达&已阅读
	
	public static void init(DBHelper dbhelper)
	{
		try
		{
			if(daoMsg == null)
				daoMsg = dbhelper.getDao(Msg.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 存本地 <br/>
	 * 如果存在就覆盖
	 */
	public static  void save(final Msg msg)
	{
		// Wraps one message so the single and batch forms share the synchronized, transactional
		// save.
		ArrayList<Msg> msgs = new ArrayList<Msg>(1);
		msgs.add(msg);
		save(msgs) ;
	}
	
	/**
	 * 存本地 <br/>
	 * 如果存在就覆盖
	 */
	public static synchronized void save(final ArrayList<Msg> msgs)
	{
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (msgs == null || msgs.size() == 0 || mySelf == null)
			return;
		
		try
		{
			Callable<Boolean> callable =  new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
					Msg oldMsg = null ;
					
					for (Msg newMsg :  msgs)
					{
						// Null entries and messages that Msg.isFromBeach accepts are never stored
						// here.
						if (newMsg == null || Msg.isFromBeach(newMsg))//是来自漂流瓶的消息
							continue ;
						
						// where() on the reused builder starts a new condition for each message,
						// so this lookup matches only the current msgId.
						qb.where().eq("msgId", newMsg.msgId) ;
						oldMsg = qb.queryForFirst();
						// The existing row is replaced, not updated: delete removes it, but only
						// if belongUserId also matches the current user, and then a fresh row is
						// created below.
						if(oldMsg != null)
							delete(oldMsg);
						
						// Stamps ownership so the user-scoped queries in this class can find the
						// row.
						newMsg.belongUserId = mySelf.getUserId();
						daoMsg.create(newMsg);
					}
					
					return true ;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改对应的msg的状态，此方法只能修改整个消息的状态，对于游戏消息，游戏状态是存放在对应的Game对象中
	 * @param msg
	 */
	public static void updateMsgState(Msg msg)
	{
		if(msg == null)
			return ;
		
		ArrayList<Msg> list = new ArrayList<Msg>(1);
		list.add(msg);
		updateMsgState(list);
	}
	
	public static synchronized void updateMsgState(final ArrayList<Msg> msgs)
	{
		if (msgs == null || msgs.isEmpty())
			return;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
					
					for (Msg msg :  msgs)
					{
						// Only the state column changes, matched by msgId alone with no
						// belongUserId filter; a msgId with no stored row changes nothing and
						// raises no error.
						ub.where().eq("msgId", msg.msgId);
						
						ub.updateColumnValue("state", msg.state);
						
						ub.update();
					}
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static synchronized void update(final Msg newMsg)
	{
		if (newMsg == null)
			return;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
					qb.where().eq("msgId", newMsg.msgId);
					Msg oldMsg = qb.queryForFirst() ;
					
					// Copies the stored row's _id onto newMsg so daoMsg.update, which matches by
					// id, overwrites that row with every field of newMsg; if no row has this
					// msgId, nothing is written.
					if(oldMsg != null)
					{
						newMsg._id = oldMsg._id ;
						daoMsg.update(newMsg) ;
					}
					
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 把所有消息中游戏瓶ID匹配的游戏状态修改为未查看
	 * @param pushs
	 */
	public static synchronized void updateMsgStateToUnLook(final ArrayList<PushInfo> pushs)
	{
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null || pushs == null || pushs.isEmpty())
			return;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
					QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
					List<Msg> list = null ;
					
					Game oldGame = null ;
					Msg.MsgContent msgContent = null;
					for (PushInfo push :  pushs)
					{
						// For each push, the current user's whole message list is reloaded, and
						// every message whose embedded game has the push's gameBottleId is
						// rewritten.
						qb.where().eq("belongUserId", mySelf.getUserId());
						
						list = qb.query() ;
						// Returning false ends the callable without an exception, so the
						// transaction is not rolled back, but no later push is processed.
						if(list == null || list.isEmpty())
							return false ;
						
						for(Msg oldMsg : list)
						{
							if(oldMsg == null || (msgContent = oldMsg.msgContent) == null || (oldGame = msgContent.game) == null)
								continue ;
							
							if(!TextUtils.equals(oldGame.bottleId, push.gameBottleId))
								continue ;
							
							// gameState becomes 1 when the push has no content and 6 otherwise;
							// the push content, even if empty, is copied either way.
							if(TextUtils.isEmpty(push.content))
								oldGame.gameState = 1 ;
							else
								oldGame.gameState = 6;
							
							oldGame.content = push.content ;
							msgContent.game = oldGame;
							ub.where().eq("msgId", oldMsg.msgId);
							// The whole serialized msgContent column is rewritten, because the
							// game lives inside it and has no columns of its own.
							ub.updateColumnValue("msgContent", msgContent);
							ub.update();
						}
					}
					
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//修改本地数据库对应的msg的游戏状态，此方法修改的是游戏Game中的状态state
	public static synchronized void updateMsgGameState(final Msg msg)
	{
		updateMsgGameState(msg, null) ;
	}
	/**
	 * 修改本地数据库对应的msg的游戏状态，此方法修改的是游戏Game中的状态state
	 * @param msg
	 * @param bottleId 游戏瓶ID
	 */
	public static synchronized void updateMsgGameState(final Msg msg, final String bottleId)
	{
		// A null or beach message returns without touching the database.
		if(msg == null || Msg.isFromBeach(msg))//是来自漂流瓶的消息
			return ;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					User mySelf = UserManager.getInstance().getCurrentUser();
					
					QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
					// Candidates are all messages in the same conversation owned by the current
					// user; only those whose game has the same bottleId as msg's game are changed.
					qb.where().eq("conId", msg.conId).and().eq("belongUserId", mySelf.getUserId());
					
					List<Msg> list = qb.query() ;
					if (list == null || list.isEmpty())
						return true;
					
					Game oldGame = null ;
					Game newGame = null ;
					Msg.MsgContent oldMsgContent = null ;
					Msg.MsgContent newMsgContent = msg.msgContent ;
					
					UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
					
					for (Msg oldMsg : list)
					{
						if(oldMsg == null)
							continue ;
						
						oldMsgContent = oldMsg.msgContent ;
						if(newMsgContent == null || oldMsgContent == null)
							continue ;
						
						oldGame = oldMsgContent.game ;
						newGame = newMsgContent.game ;
						if(oldGame == null ||  newGame == null || !TextUtils.equals(oldGame.bottleId, newGame.bottleId))
							continue ;
						
						ub.where().eq("msgId", oldMsg.msgId);
						// gameState, content, createrState, receiverState and isFirst are always
						// copied; fgiContent, gameEndTime, creater and receiver are copied only
						// when the new value is non-empty, positive or non-null, so a sparse Game
						// cannot wipe richer stored data.
						oldGame.gameState = newGame.gameState;
						oldGame.content = newGame.content ;
						
						if(!TextUtils.isEmpty(newGame.fgiContent))
							oldGame.fgiContent = newGame.fgiContent ;
						
						if(newGame.gameEndTime > 0)
							oldGame.gameEndTime = newGame.gameEndTime ;
						
						oldGame.createrState = newGame.createrState ;
						oldGame.receiverState = newGame.receiverState ;
						
						if(!TextUtils.isEmpty(bottleId))//在某些地方没有游戏瓶ID
							oldGame.bottleId = bottleId ;
						
						oldGame.isFirst = newGame.isFirst ;
						if(newGame.creater != null)//在某些地方没有那么详细的游戏信息
							oldGame.creater = newGame.creater ;
						if(newGame.receiver != null)//在某些地方没有那么详细的游戏信息
							oldGame.receiver = newGame.receiver ;
						
						oldMsgContent.game = oldGame;
						// Written per row, using the msgId condition set for this oldMsg above.
						ub.updateColumnValue("msgContent", oldMsgContent);
						
						ub.update();
					}
					
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static synchronized Msg updateMsgFGIGameState2(GameBottleInfo gameBottleInfo)
	{
		return updateMsgFGIGameState2(gameBottleInfo, null) ;
	}
	/**
	 * 修改本地数据库对应的msg的游戏状态，此方法修改的是游戏Game中的状态state 
	 * @param gameBottleInfo 通过此参数更新其他Game的数据
	 * @param bottleId 游戏瓶ID
	 */
	public static synchronized Msg updateMsgFGIGameState2(final GameBottleInfo gameBottleInfo, final String bottleId)
	{
		// Returns the last message changed, or null when nothing matched or an error occurred;
		// unlike the other writers, this method runs outside a transaction.
		Msg msg = null ;
		
		if(gameBottleInfo == null)
			return msg ;
		
		try
		{
			User mySelf = UserManager.getInstance().getCurrentUser();
			
			QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
			User receiveUserInfo = gameBottleInfo.receiveUserInfo;
			String conId = null ;
			// The conversation is keyed by the other player: if the receiver is the current user,
			// the creator's id is used, otherwise the receiver's. For example, with receiver "u1",
			// current user "u1" and creator "u2", conId is "u2"; with receiver "u3", conId is
			// "u3".
			if(receiveUserInfo != null && TextUtils.equals(receiveUserInfo.userId, mySelf.userId))
				conId = gameBottleInfo.createUserInfo.userId ;
			else
				conId = receiveUserInfo.userId ;
			
			qb.where().eq("conId", conId).and().eq("belongUserId", mySelf.getUserId());
			
			List<Msg> list = qb.query() ;
			if (list == null || list.isEmpty())
				return msg;
			
			Game oldGame = null ;
			Msg.MsgContent oldMsgContent = null ;
			
			UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
			
			for (Msg oldMsg : list)
			{
				// Only type 5016 messages that hold a game qualify.
				if(oldMsg == null || (oldMsgContent = oldMsg.msgContent) == null || (oldGame = oldMsgContent.game) == null
						|| oldMsg.msgType != 5016)
					continue ;
				
				// The playNum must match. The check that follows leaves the whole loop, not just
				// this message, when the stored game's end time is still after server time and
				// createState is 4.
				if(!TextUtils.equals(oldGame.playNum, gameBottleInfo.playNum))
					continue ;
				
				/***********
				 * 还没有被接收且该漂流瓶的游戏还没有结束的话，直接退出
				 */
				if((oldGame.gameEndTime -TextManager.getServerTime()) > 0 && gameBottleInfo.createState == 4)
					break ;
					
				ub.where().eq("msgId", oldMsg.msgId);
				
				//更新游戏信息到本地数据库
				Msg.updateGameByGameBottleInfo(gameBottleInfo, oldGame);
				
				// Msg.updateGameByGameBottleInfo has already written gameBottleInfo's data into
				// oldGame in place, and this keeps the content pointing at it.
				oldMsgContent.game = oldGame;
				if(!TextUtils.isEmpty(bottleId))//在某些地方没有游戏瓶ID
				{
					// With a bottleId, the message gets the current server time and is stored
					// through save, which deletes and recreates the row in its own transaction
					// while reentering the class lock.
					oldMsg.createTime = TextManager.getServerTime() ;
					oldMsgContent.game.score = null ;//防止积分被重复增加
					DaoMsg.save(oldMsg) ;
				}
				else
				{
					// Without a bottleId, only the msgContent column of the matched row is
					// rewritten.
					ub.updateColumnValue("msgContent", oldMsgContent);
					ub.update();
				}
				
				// The loop keeps going, so when several messages match, the last one processed is
				// returned.
				msg = oldMsg ;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return msg ;
	}
	
	public static synchronized void delete(Msg msg)
	{
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (msg == null || mySelf == null)
			return;
		
		try
		{
			DeleteBuilder<Msg, Integer> db = daoMsg.deleteBuilder();
			// A row is removed only when both the msgId and the current user's ownership match; a
			// null msg or no signed-in user does nothing.
			db.where().eq("msgId", msg.msgId).and().eq("belongUserId", mySelf.getUserId()) ;
			db.delete();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除某个人的所有聊天消息
	 * @param conId
	 */
	public static void deleteByConId(String conId)
	{
		List<Conversation> delCons = new ArrayList<Conversation>(1);
		// Wraps the id in a Conversation so both forms go through the same transaction.
		delCons.add(new Conversation(conId)) ;
		
		deleteByConId(delCons) ;
	}
	
	public static synchronized void deleteByConId(final List<Conversation> delCons)
	{
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (delCons == null || delCons.isEmpty() || mySelf == null)
			return;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					DeleteBuilder<Msg, Integer> db = daoMsg.deleteBuilder();
					for (Conversation con : delCons)
					{
						if (con == null)
							continue;
						
						// Each non-null conversation removes every row with its conId that the
						// current user owns; one failure rolls back the whole batch.
						db.where().eq("conId", con.conId).and().eq("belongUserId", mySelf.getUserId());
						db.delete();
					}
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据会话id分页获取和该会话id相关的消息
	 * @param conId
	 * @return
	 */
	public static synchronized List<Msg> queryAll(String conId, int startIndex)
	{
		return queryAll(conId, startIndex, FROM_CHAT);
	}
	
	/**
	 * 根据会话id分页获取和该会话id相关的消息
	 * @param conId
	 * @return
	 */
	public static synchronized List<Msg> queryAll(String conId, int startIndex, int from)
	{
		List<Msg> list = new ArrayList<Msg>();
		
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null)
			return list;
		
		try
		{
			QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
			
			if (from == FROM_FGI)
			{
				// FROM_FGI keeps only types 5000 and 5004; any other from value falls back to the
				// whole conversation.
				Where<Msg, Integer> where = qb.where();
				where.or(
						where.eq("belongUserId", mySelf.getUserId()).and().eq("conId", conId).and().eq("msgType", 5000),
						where.eq("belongUserId", mySelf.getUserId()).and().eq("conId", conId).and().eq("msgType", 5004));
			}
			else
				qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("conId", conId);
				
			// Pages count back from the end of the filtered rows, 20 at a time, with startIndex
			// the number already loaded. With 50 rows, startIndex 0 gives offset 30 and limit 20
			// (rows 30–49); startIndex 40 gives pos -10, so limit 10 at offset 0 (rows 0–9). No
			// ordering is set, so the end follows the order in which the database returns rows.
			long pos = qb.countOf() - startIndex - 20;
			int limit = 20;
			
			if (pos < 0)
			{
				limit += pos;
				pos = 0;
			}
			qb.offset(pos);
			qb.limit(limit);
			qb.setCountOf(false); // countOf() left the builder counting
			list = qb.query();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	public static synchronized List<Msg> queryAll()
	{
		List<Msg> list = new ArrayList<Msg>();
		try
		{
			// Returns every stored row of every user with no filtering, or the empty list if the
			// query fails.
			list = daoMsg.queryForAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return list;
	}


	/**
	 * 查询对应的本地消息
	 * @param bottleId
	 */
	public static synchronized Msg queryMsgByBottleId(String bottleId)
	{
		Msg msg = null ;
		
		User mySelf = UserManager.getInstance().getCurrentUser() ;
		if(mySelf == null || TextUtils.isEmpty(bottleId))
			return msg ;
		
		try
		{
			QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
			// The current user's messages are loaded and scanned in memory, because the bottleId
			// lives inside the serialized content; the first message whose game bottleId matches
			// is returned, otherwise null.
			qb.where().eq("belongUserId", mySelf.getUserId());
			List<Msg> list = qb.query() ;
			
			for(Msg oldMsg : list)
			{
				if(oldMsg == null || oldMsg.msgContent == null || oldMsg.msgContent.game == null)
					continue ;
				
				if(TextUtils.equals(oldMsg.msgContent.game.bottleId, bottleId))
				{
					msg = oldMsg ;
					break ;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return msg ;
	}
	
	/**
	 * 查询漂流瓶是否存在聊天消息
	 * @param bottleInfo
	 */
	public static synchronized Msg queryIsHasMsgByBottleId(BottleInfo bottleInfo, User receiver)
	{
		Msg msg = null;
		
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null || bottleInfo == null || receiver == null)
			return msg;
		
		try
		{
			QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
			// Searches only the conversation with receiver, and compares the bottle part of the
			// content, not the game, against bottleInfo.bottleId.
			qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("conId", receiver.getUserId());
			
			List<Msg> list = qb.query() ;
			for (Msg oldMsg : list)
			{
				if(oldMsg == null || oldMsg.msgContent == null || oldMsg.msgContent.bottle == null)
					continue ;
				
				if(TextUtils.equals(oldMsg.msgContent.bottle.bottleId, bottleInfo.bottleId))
				{
					msg = oldMsg ;
					break ;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return msg;
	}
	
	/**
	 * 查询对应的本地消息<br/>
	 * conId 不能为空
	 * @param bottleId
	 * @param conId
	 */
	public static Msg queryMsgByBottleId(String bottleId, String conId)
	{
		Msg msg = null;
		
		User mySelf = UserManager.getInstance().getCurrentUser();
		// Same scan as the one-argument form, narrowed to one conversation; an empty bottleId or
		// conId returns null without a query, and this method is not synchronized.
		if (mySelf == null || TextUtils.isEmpty(bottleId) || TextUtils.isEmpty(conId))
			return msg;
		
		try
		{
			QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
			qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("conId", conId);
			
			List<Msg> list = qb.query();
			for (Msg oldMsg : list)
			{
				if (oldMsg == null || oldMsg.msgContent == null || oldMsg.msgContent.game == null)
					continue;
				
				if (TextUtils.equals(oldMsg.msgContent.game.bottleId, bottleId))
				{
					msg = oldMsg;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return msg;
	}
	
	
	public static void updateMsgContent(final Msg msg)
	{
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null)
			return ;
		
		try
		{
			Callable<Boolean> callable =  new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					// An empty msgId ends the callable with false, and nothing is written.
					if(TextUtils.isEmpty(msg.msgId))
						return false ;
						
					UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
					// Only the msgContent column is replaced, on the row with this msgId owned by
					// the current user.
					ub.where().eq("msgId", msg.msgId).and().eq("belongUserId", mySelf.getUserId());
					ub.updateColumnValue("msgContent", msg.msgContent);
					
					ub.update();
					
					return true ;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	
	//v7增加的
	public static void onUpgrade_v7()
	{
		try
		{
			// Adds the msgType column that moveMsgType fills and the FROM_FGI query filters on; it
			// has to run before either.
			daoMsg.executeRaw("ALTER TABLE   " + Msg.TABLE_NAME + "  ADD COLUMN  msgType INTEGER") ;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void moveMsgType()
	{
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null)
			return;
		
		try
		{
			Callable<Boolean> callable = new Callable<Boolean>()
			{
				@Override
				public Boolean call() throws Exception
				{
					// Reads every row with no belongUserId filter, although a signed-in user is
					// still required; rows without content are skipped.
					QueryBuilder<Msg, Integer> qb = daoMsg.queryBuilder();
					List<Msg> list = qb.query() ;
					if(list == null || list.isEmpty())
						return true ;
					
					Msg.MsgContent msgContent = null ;
					UpdateBuilder<Msg, Integer> ub = daoMsg.updateBuilder();
					for (Msg newMsg :  list)
					{
						msgContent = newMsg.msgContent ;
						if(msgContent == null)
							continue ;
						
						ub.where().eq("msgId", newMsg.msgId);
						// Copies the type kept inside the serialized content into the msgType
						// column so it can be queried directly.
						ub.updateColumnValue("msgType", msgContent.msgType);
						
						ub.update();
					}
					
					
					return true;
				}
			};
			
			TransactionManager.callInTransaction(daoMsg.getConnectionSource(), callable);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

	}
}
