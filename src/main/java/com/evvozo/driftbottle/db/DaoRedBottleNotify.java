/*
 * Keeps red-bottle notification rows in a local database through an ORMLite DAO, with every row
 * tied to an owning user by belongUserId. init must run first, because every other method reads
 * the static DAO it sets. Writes, paging and deletes all filter on the user currently returned by
 * UserManager, so one user's rows are never read or changed on another user's behalf. Batch saves
 * and single deletes run inside callInTransaction, and pruning drops rows older than 90 days only
 * once the user has at least 60 of them.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.RedBottleNotify;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 红包消息业务操作相关
 */
public class DaoRedBottleNotify {
	/**
	 * Shared by every method; it stays null until init succeeds, and any call made before that
	 * fails on this field.
	 */
	private static Dao<RedBottleNotify, Integer> daoRedBottleNotify;
	private static String tag = DaoRedBottleNotify.class.getSimpleName();
	
	public static void init(DBHelper dbHelper) {
		try {
			if (daoRedBottleNotify == null) {// 避免重复初始化
				daoRedBottleNotify = dbHelper.getDao(RedBottleNotify.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存提醒消息
	 * @param list
	 */
	public static synchronized void save(final List<RedBottleNotify> list) {
		final User mySelf = UserManager.getInstance().getCurrentUser();
		// Returns quietly when there is nothing to save or no logged-in user, so no row is ever
		// written without an owner.
		if(list == null || list.size() == 0 || mySelf == null){
			return ;
		}
		try {
			// The whole batch runs in one transaction, so an exception on any row rolls back the
			// rows before it; the exception is then caught and printed below.
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					QueryBuilder<RedBottleNotify,Integer> qb = daoRedBottleNotify.queryBuilder();
					DeleteBuilder<RedBottleNotify, Integer> db = daoRedBottleNotify.deleteBuilder();
					for(RedBottleNotify giftNote : list){
						if(giftNote == null){
							continue;
						}
						// Rows without an owner take the current user's id, so the belongUserId
						// filters used by the other methods find them.
						if(TextUtils.isEmpty(giftNote.belongUserId)){
							giftNote.belongUserId = mySelf.getUserId();
						}
						// State 1 marks a notification for removal, so the stored row with the
						// same msgId and owner is deleted. Any other state is an upsert: a match
						// has its _id copied so update overwrites it, otherwise a new row is
						// created.
						if(giftNote.state == 1){
							db.where().eq("msgId", giftNote.msgId).and().eq("belongUserId", mySelf.getUserId());
							db.delete();
						}else{
							qb.where().eq("msgId", giftNote.msgId).and().eq("belongUserId", mySelf.getUserId());
							RedBottleNotify oldMsg = qb.queryForFirst();
							if(oldMsg != null){
								giftNote._id = oldMsg._id;
								daoRedBottleNotify.update(giftNote);
							}else{
								daoRedBottleNotify.create(giftNote);
							}
						}
					}
					return true;
				}
			};
			TransactionManager.callInTransaction(daoRedBottleNotify.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得所有提醒消息
	 * @return
	 */
	public static synchronized List<RedBottleNotify> queryAll(int startIndex) {
		// Stays empty when there is no user, and also when the query throws.
		List<RedBottleNotify> list = new ArrayList<RedBottleNotify>();
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			return list;
		}
		try {
			QueryBuilder<RedBottleNotify, Integer> qb = daoRedBottleNotify.queryBuilder();
			qb.where().eq("belongUserId", mySelf.getUserId());
			// Pages of 20, newest getTime first. For example, startIndex 40 returns the 41st to
			// 60th newest rows.
			qb.offset(startIndex);
			qb.limit(20);
			qb.orderBy("getTime", false);
			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 删除
	 * @param msgId
	 */
	public static synchronized void delete(final String msgId) {
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(TextUtils.isEmpty(msgId) || mySelf == null){
			return ;
		}
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					DeleteBuilder<RedBottleNotify, Integer> db = daoRedBottleNotify.deleteBuilder();
					// Only the current user's row with this msgId is removed.
					db.where().eq("belongUserId", mySelf.getUserId()).and().eq("msgId", msgId);
					db.delete();
					return true;
				}
			};
			TransactionManager.callInTransaction(daoRedBottleNotify.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除超过三个月的红包提醒数据
	 */
	public static void deleteTimeOutData() {
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					QueryBuilder<RedBottleNotify, Integer> qb = daoRedBottleNotify.queryBuilder();
					qb.where().eq("belongUserId", UserManager.getInstance().getCurrentUserId());
					// Pruning is skipped until the current user holds 60 or more rows.
					if(qb.countOf() < 60){
						return false;
					}
					DeleteBuilder<RedBottleNotify, Integer> db = daoRedBottleNotify.deleteBuilder();
					// 7776000000 ms is 90 × 86,400,000 ms, or 90 days. Rows whose getTime is at or
					// before server time minus that are deleted.
					db.where().le("getTime", TextManager.getServerTime() - 7776000000L).and().eq("belongUserId", UserManager.getInstance().getCurrentUserId());
					db.delete();
					return true;
				}
			};
			TransactionManager.callInTransaction(daoRedBottleNotify.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 删除当前用户所有红包提醒
     */
	public static synchronized void deleteAll(){
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			return;
		}
		try {
			// A single delete statement with no transaction; it removes every row owned by the
			// current user.
			DeleteBuilder<RedBottleNotify, Integer> db = daoRedBottleNotify.deleteBuilder();
			db.where().eq("belongUserId", mySelf.getUserId());
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
