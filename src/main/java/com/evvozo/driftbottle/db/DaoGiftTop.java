/*
 * Keeps a gift ranking list for each logged-in user in a local ORMLite table, with a batch upsert,
 * a clear, and paged reads. `init` fills the static DAO once and must run before the other
 * methods. `save`, `deleteAll` and `queryAll` all read the current user from `UserManager` and
 * return early, or return an empty list, when there is none. Because the methods are static and
 * synchronized, concurrent callers are serialized on the class.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.GiftTop;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoGiftTop {
	private static Dao<GiftTop, Integer> daoGiftTop;
	
	public static void init(DBHelper dbHelper){
		try {
			if (daoGiftTop == null) 
				daoGiftTop = dbHelper.getDao(GiftTop.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 批量插入礼物排行榜
	 * @param giftNotes
	 */
	public static synchronized void save(final List<GiftTop> giftNotes){
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(giftNotes == null || giftNotes.size()==0 || mySelf == null)
			return;
		
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {

				public Boolean call() throws Exception {
					QueryBuilder<GiftTop, Integer> qb = daoGiftTop.queryBuilder();
					// Rows are matched by `recordId` plus the current user's id; an existing row
					// lends its `_id` so `update` replaces it in place, and unmatched entries are
					// inserted.
					for (GiftTop giftTop : giftNotes) {
						if (giftTop == null) continue;
						// Entries without an owner take the current user's id before being stored.
						if(TextUtils.isEmpty(giftTop.belongUserId))
							giftTop.belongUserId = mySelf.getUserId();
						// 替换前先查询
						qb.where().eq("recordId", giftTop.recordId).and().eq("belongUserId", mySelf.getUserId());
						GiftTop oldMsg = qb.queryForFirst();
						if (oldMsg != null) {
							giftTop._id = oldMsg._id;
							daoGiftTop.update(giftTop);
						} else {
							daoGiftTop.create(giftTop);
						}
					}
					return true;
				}

			};
			// The loop runs inside one transaction, so an exception undoes every write of the
			// batch; the exception is printed and not rethrown.
			TransactionManager.callInTransaction(daoGiftTop.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 清空记录 */
	public static synchronized void deleteAll(){
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null)
			return;
		try {
			DeleteBuilder<GiftTop, Integer> db = daoGiftTop.deleteBuilder();
			// Only the current user's rows are removed; other accounts' rankings in the same table
			// stay.
			db.where().eq("belongUserId", mySelf.getUserId());
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**分页查询*/
	public static synchronized List<GiftTop> queryAll(int startIndex){
		List<GiftTop> list = new ArrayList<GiftTop>();
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null)
			return list;
		
		try {
			QueryBuilder<GiftTop, Integer> qb = daoGiftTop.queryBuilder();
			// Returns up to 20 rows starting at `startIndex`; no ordering is set, so row order is
			// whatever the database returns.
			qb.where().eq("belongUserId", mySelf.getUserId());
			qb.offset(startIndex);
			qb.limit(20);
			list=qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
