/*
 * Caches secret records locally through an ORMLite DAO, grouped by owning user (belongUserId) and
 * by a numeric type listed in the queryAll doc as 0 to 3. init must run first, because every other
 * method reads the static DAO it sets. Batch writes upsert rows matched by clientId, with owner
 * and type also matched in saveMySecret, while lookups and paging filter on the current user from
 * UserManager. Several writes run inside callInTransaction, and delete(List) hands its work to the
 * Th task queue, so it finishes after the caller has returned. Pruning drops rows older than 90
 * days once a type holds 60 or more of the user's rows.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.entity.Secret;
import com.evvozo.driftbottle.model.SecretInfoModel;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoSecret {
	private static Dao<Secret, Integer> daoSecret;

	private static String tag = DaoSecret.class.getSimpleName();

	public static void init(DBHelper dbHelper) {
		try {
			if (daoSecret == null) {// 避免重复初始化
				daoSecret = dbHelper.getDao(Secret.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Upserts each secret keyed on clientId and type without a transaction, so rows written before
	 * an SQLException stay written.
	 */
	public static synchronized void save(List<Secret> list,boolean isUpdateClientId) {
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			for (Secret newSecret : list) {
				String clientId = newSecret.clientId;
				qb.where().eq("clientId", clientId).and().eq("type",
						newSecret.type);
				Secret oldSecret = qb.queryForFirst();
				// The lookup above used the original clientId. When isUpdateClientId is set, the
				// server has assigned a non-zero secretId and serverState is 1, clientId is
				// rewritten to the secretId text, so the matched row takes the new key. For
				// example, clientId "abc" with secretId 42 updates the row found under "abc" and
				// stores it as "42".
				if (isUpdateClientId && 
						newSecret.secretId != 0 && !TextUtils.equals(newSecret.clientId,String.valueOf(newSecret.secretId))&& newSecret.serverState == 1) {
					newSecret.clientId = String.valueOf(newSecret.secretId);
				}
				if (oldSecret != null) {
					newSecret._id = oldSecret._id;
					daoSecret.update(newSecret);
				} else {
					daoSecret.create(newSecret);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void saveMySecret(final List<Secret> list,final int freshType) {
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(list == null || list.size() == 0 || mySelf == null){
			return ;
		}
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
					DeleteBuilder<Secret, Integer> db = daoSecret.deleteBuilder();
					// For freshType 0, this holds the current user's type-3 row with the highest
					// secretId. It is read once before the loop, so rows inserted by this batch do
					// not raise the threshold.
					Secret maxInfo = null;
					if(freshType == 0){
						QueryBuilder<Secret, Integer> qb1 = daoSecret.queryBuilder();
						qb1.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", 3);
						qb1.orderBy("secretId", false);
						maxInfo = qb1.queryForFirst();
					}
					for(Secret info : list){
						if(info == null){
							continue;
						}
						if(TextUtils.isEmpty(info.belongUserId)){
							info.belongUserId = mySelf.getUserId();
						}
						// Every row saved here is forced to type 3, whatever type it arrived with.
						info.type = 3;

						// State 1 deletes the stored row with the same clientId, owner and type
						// instead of saving it.
						if(info.state == 1){
							db.where().eq("clientId", info.clientId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", info.type);
							db.delete();
						}else{
							qb.where().eq("clientId", info.clientId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", info.type);
							Secret oldMsg = qb.queryForFirst();
							if(oldMsg != null){
								info._id = oldMsg._id;
								daoSecret.update(info);
							}else{
								// With freshType 0, an unseen row is inserted only if its secretId
								// exceeds the stored maximum. If the stored maximum is 100,
								// incoming 101 is created and 99 is dropped, while existing rows
								// are still updated above. Other freshType values insert every
								// unseen row.
								if(freshType == 0){
									if(maxInfo != null){
										int maxInfoBidInt = maxInfo.secretId;
										int infoBidInt = info.secretId;
										if(infoBidInt > maxInfoBidInt){
											daoSecret.create(info);
										}
									}else{
										daoSecret.create(info);
									}
								}else{
									daoSecret.create(info);
								}
							}
						}
					}
					return true;
				}
			};
			TransactionManager.callInTransaction(daoSecret.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized List<Secret> queryMySelfAll(int startIndex) {

		List<Secret> list = new ArrayList<Secret>();
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			return list;
		}
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", 3);
			// Returns the current user's type-3 rows in pages of 20, newest createTime first,
			// skipping startIndex rows.
			qb.offset(startIndex);
			qb.limit(20);
			qb.orderBy("createTime", false);
			list = qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static synchronized void save(Secret secret,boolean isUpdateClientId) {
		List<Secret> list = new ArrayList<Secret>(1);
		list.add(secret);
		save(list,isUpdateClientId);
	}

	/**
	 * 更新
	 * @param secret
	 */
	public static synchronized void justUpdate(SecretInfoModel secret) {
		// The row is found by secretId alone, for any owner, and update then rewrites every row
		// sharing that row's clientId. Comments are saved only when such a row exists.
		Secret dbSecret = querySecret(secret);
		if(dbSecret != null){
			update(dbSecret,secret);
			DaoSecretComment.saveOrUpdateAll(secret.getReviewList(), secret.getSecretId());
		}
	}
	
	
	public static synchronized Secret querySecret(SecretInfoModel secret) {
		Secret s = null;
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			// Returns the first match, or null when there is none or the query throws.
			qb.where().eq("secretId", secret.getSecretId());
			s = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static synchronized Secret querySecretById(String secretId,String belongUserId) {
		Secret s = null;
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			qb.where().eq("secretId", secretId).and().eq("belongUserId", belongUserId);
			s = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Runs asynchronously on the Th queue, so the rows may still exist when this method returns.
	 */
	public static void delete(final List<Secret> list) {
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (list == null || list.isEmpty() || mySelf == null) {
			return;
		}
		// The transaction runs on the queued task, so the list and user captured here are read
		// later.
		Th.getInstance().addTask(new Thread() {
			@Override
			public void run() {
				try {
					Callable<Boolean> callable = new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							DeleteBuilder<Secret, Integer> db = daoSecret
									.deleteBuilder();
							for (Secret secret : list) {
								// 每条记录使用新的条件
								Where<Secret, Integer> where = db.where();
								where.and(where.eq("belongUserId", mySelf.getUserId()),
										secret.secretId != 0 ? where.or(where.eq("clientId", secret.clientId),
										where.eq("secretId", secret.secretId)) : where.eq("clientId", secret.clientId));
								// Each pass deletes rows of the current user that match on
								// clientId, or on either clientId or secretId when secretId is
								// non-zero.
								db.delete();
							}
							return true;
						}
					};
					TransactionManager.callInTransaction(
							daoSecret.getConnectionSource(), callable);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
			}
		});
	}

	public static synchronized void delete(Secret secret) {
		if (secret != null) {
			List<Secret> list = new ArrayList<Secret>(1);
			list.add(secret);
			delete(list);
		}
	}

	public static synchronized void update2222(Secret newSecret) {
		if (newSecret != null) {
			try {
				UpdateBuilder<Secret, Integer> ub = daoSecret.updateBuilder();
				// Matches on clientId for any owner and type, and changes only these three
				// counters.
				ub.where().eq("clientId", newSecret.clientId);
				ub.updateColumnValue("isSupported", newSecret.isSupported);
				ub.updateColumnValue("supportNum", newSecret.supportNum);
				ub.updateColumnValue("reviewNum", newSecret.reviewNum);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取关注秘换列表中他人发布的最新秘换的secretId
	 */
	public static synchronized int queryMaxAttentionSecretId() {
		// Stays 0 when there is no user or no type-1 row posted by someone else.
		int id = 0;
		String mySelfId = UserManager.getInstance().getCurrentUserId();
		if(!TextUtils.isEmpty(mySelfId)){
			try {
				QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
				qb.where().eq("belongUserId", mySelfId).and().eq("type", 1);
				List<Secret> list = qb.query();
				if(list != null && !list.isEmpty()){
					// Scans the user's type-1 rows in memory, skipping their own posts. For
					// example, secretIds 5 (own), 9 and 7 give 9.
					for(Secret s : list){
						if(s == null || s.userInfo == null){
							continue;
						}
						String userId = s.userInfo.getUserId();
						if(!TextUtils.equals(userId, mySelfId)){
							if(id == 0 || s.secretId > id){
								id = s.secretId;
							}
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return id;
	}
	
	/**
	 * type
	 * 0 周边秘换
	 * 1 关注秘换
	 * 2 热门秘换
	 * 3 我秘换的
	 * @return
	 */
	public static synchronized List<Secret> queryAll(int secretType) {
		List<Secret> list= new ArrayList<Secret>();
		String mySelfId = UserManager.getInstance().getCurrentUserId();
		if(TextUtils.isEmpty(mySelfId)){
			return list;
		}
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			qb.where().eq("belongUserId", mySelfId).and().eq("type", secretType);
			// Type 2 is ordered by recommendId descending and all other types by createTime
			// descending; no page limit applies.
			if(secretType == 2){
				qb.orderBy("recommendId", false);
			}else{
				qb.orderBy("createTime", false);
			}
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
     * 删除指定用户所有秘换列表
     * type
     *  0 周边秘换
     *  1 关注秘换
     *  2 热门秘换
     *  3 我秘换的
     *  @param secretType
     */
	public static synchronized void deleteAll(int secretType) {
		User mySelf = UserManager.getInstance().getCurrentUser();
		if (mySelf == null) {
			return;
		}
		try {
			DeleteBuilder<Secret, Integer> db = daoSecret.deleteBuilder();
			// Deletes every row of the given type for the current user, in one statement without a
			// transaction.
			db.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", secretType);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除由列表中好友发布的关注秘换
	 *@param friends
	 */
	public static void deleteSecretByFriendId(final List<Friend> friends){
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if (friends == null || friends.isEmpty() || mySelf == null) {
			return;
		}
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				QueryBuilder<Secret, Integer> qb = daoSecret
						.queryBuilder();
				qb.where().eq("type", 1).and().eq("belongUserId", mySelf.getUserId());
				List<Secret> list0 = qb.query();
				if(list0 != null && !list0.isEmpty()){
					DeleteBuilder<Secret, Integer> db = daoSecret
							.deleteBuilder();
					for(Secret oldSecret : list0){
						if(oldSecret  == null){
							continue;
						}
						User user = oldSecret.userInfo;
						for(Friend friend : friends){
							// The break stops the friend scan at the first author match, so each
							// stored secret is deleted at most once.
							if(friend.userInfo != null && user != null && TextUtils.equals(user.getUserId(), friend.userInfo.getUserId())){
								// Deletion is by secretId, so every type-1 row of this owner
								// sharing that secretId goes with it.
								db.where().eq("type", 1).and().eq("belongUserId", mySelf.getUserId()).and().eq("secretId", oldSecret.secretId);
								db.delete();
								break;
							}
						}
					}
				}
				return true;
				}
			};
			TransactionManager
		.callInTransaction(daoSecret.getConnectionSource(), callable);
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * 删除超过三个月的指定类型秘换
	 */
	public static void deleteTimeOutData(int type) {
		try {
			QueryBuilder<Secret, Integer> qb = daoSecret.queryBuilder();
			qb.where().eq("belongUserId", UserManager.getInstance().getCurrentUserId()).and().eq("type", type);
			// Counts only the current user's rows of this type; below 60, nothing is pruned.
			if(qb.countOf() < 60){
				return;
			}
			DeleteBuilder<Secret, Integer> db = daoSecret.deleteBuilder();
			// The cutoff is server time minus 7,776,000,000 ms (90 days). This condition filters
			// only on createTime and type.
			db.where().le("createTime", TextManager.getServerTime() - 7776000000L).and().eq("type", type);
			db.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除各类型超时的秘换数据
	 */
	public static void deleteTimeOutData() {
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Each type checks its own 60-row threshold. Exceptions are caught inside each
					// pass, so one failing type does not stop the later ones.
					deleteTimeOutData(0);
					deleteTimeOutData(1);
					deleteTimeOutData(2);
					deleteTimeOutData(3);
					return true;
				}
			};
			TransactionManager.callInTransaction(daoSecret.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新
	 * @param secret
	 */
	public static synchronized void update(Secret secret,SecretInfoModel s){
		try {
			UpdateBuilder<Secret, Integer> ub = daoSecret.updateBuilder();
			// Overwrites the listed columns of rows matching the stored clientId with the model's
			// values. userInfo is written only when non-null, so an existing author is kept
			// otherwise.
			ub.where().eq("clientId", secret.clientId);
			ub.updateColumnValue("belongUserId", s.getBeLongUserId());
			ub.updateColumnValue("content", s.getContent());
			ub.updateColumnValue("url", s.getUrl());
			ub.updateColumnValue("supportNum", s.getSupportNum());
			ub.updateColumnValue("reviewNum", s.getReviewNum());
			ub.updateColumnValue("contentType", s.getContentType());
			ub.updateColumnValue("clientState", s.getClientState());
			ub.updateColumnValue("serverState", s.getServerState());
			ub.updateColumnValue("createTime", s.getCreateTime());
			ub.updateColumnValue("isSecret", s.getIsSecret());
			ub.updateColumnValue("isSupported", s.getIsSupported());
			User info = s.getUserInfo();
			if(info != null){
				ub.updateColumnValue("userInfo", info);
			}
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void onUpgrade_v7() {
		try {
			// Adds an integer wgType column to the secret table through raw SQL; any SQLException
			// is printed and swallowed.
			daoSecret.executeRaw("ALTER TABLE   " + Secret.TABLE_NAME
					+ "  ADD COLUMN  wgType INTEGER");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
