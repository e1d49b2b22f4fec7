/*
 * Stores gift records for the logged-in user in a local ORMLite table and reads them back in
 * pages. `init` must run once with the `DBHelper` before any other method, because `save`,
 * `queryAll` and `deleteAll` all use the static DAO that it fills. Each operation scopes rows by
 * the current user's id from `UserManager`. When no user is logged in, it does nothing or returns
 * an empty list. The static synchronized methods lock on the class, so calls from different
 * threads run one at a time.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.GiftNote;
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

public class DaoGiftNote {

	private static Dao<GiftNote, Integer> daoGiftNote;
	
	public static void init(DBHelper dbHelper){
		try {
			// The DAO is created only on the first call and later calls keep it; if `getDao`
			// throws, the field stays null.
			if (daoGiftNote == null) 
				daoGiftNote = dbHelper.getDao(GiftNote.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 批量插入礼物记录
	 * @param giftNotes
	 */
	public static synchronized void save(final List<GiftNote> giftNotes){
		final User mySelf = UserManager.getInstance().getCurrentUser();
		if(giftNotes == null || giftNotes.size()==0 || mySelf == null)
			return;
		
		try {
			Callable<Boolean> callable = new Callable<Boolean>() {

				public Boolean call() throws Exception {
					QueryBuilder<GiftNote, Integer> qb = daoGiftNote.queryBuilder();
					// Each record is looked up by `recordId` within the current user's rows. On a
					// match, the stored primary key `_id` is copied onto the incoming object so
					// `update` overwrites that row rather than adding a duplicate; otherwise a new
					// row is created.
					for (GiftNote giftNote : giftNotes) {
						if (giftNote == null) continue;
						// Records with no owner are stamped with the current user's id, so the
						// user-scoped queries below can find them.
						if(TextUtils.isEmpty(giftNote.belongUserId))
							giftNote.belongUserId = mySelf.getUserId();
						// 替换前先查询
						qb.where().eq("recordId", giftNote.recordId).and().eq("belongUserId", mySelf.getUserId());
						GiftNote oldMsg = qb.queryForFirst();
						if (oldMsg != null) {
							giftNote._id = oldMsg._id;
							daoGiftNote.update(giftNote);
						} else {
							daoGiftNote.create(giftNote);
						}
					}
					return true;
				}

			};
			// All creates and updates commit as one transaction; any exception rolls back the
			// whole batch and is only printed.
			TransactionManager.callInTransaction(daoGiftNote.getConnectionSource(), callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized List<GiftNote> queryAll(int startIndex){
		List<GiftNote> list = new ArrayList<GiftNote>();
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null)
			return list;
		
		try {
			QueryBuilder<GiftNote, Integer> qb = daoGiftNote.queryBuilder();
			// Returns pages of 20 rows, highest `recordId` first: `startIndex` 0 gives rows 1–20,
			// and `startIndex` 20 gives rows 21–40.
			qb.where().eq("belongUserId", mySelf.getUserId());
			qb.offset(startIndex);
			qb.limit(20);
			qb.orderBy("recordId", false);
			list=qb.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**  清空记录 */
	public static synchronized void deleteAll(){
		User mySelf = UserManager.getInstance().getCurrentUser();
		if(mySelf == null)
			return;
		try {
			DeleteBuilder<GiftNote, Integer> db = daoGiftNote.deleteBuilder();
			db.where().eq("belongUserId", mySelf.getUserId());
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
