/*
 * Stores the current user's gift records, one list per type value, keyed by giftUId within owner
 * and type. init must set the shared Dao first. save inserts or updates a batch in a transaction
 * and removes type 0 entries flagged isBack. queryAll reads pages of 20 by newest giveTime, and
 * delete and deleteAll remove rows. deleteTimeOutData removes rows older than 90 days once 60 or
 * more exist, and onUpgrade_v7 adds the type column the other methods filter on.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.Gift;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.Th;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoGift {

    /**
     * Set once by init and null until then; every other method reaches it inside a try block.
     */
    private static Dao<Gift, Integer> daoGift;
    private static String tag = DaoGift.class.getSimpleName();

    public static void init(DBHelper dbHelper) {
        try {
            if (daoGift == null) {
                daoGift = dbHelper.getDao(Gift.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is written into every entry, replacing whatever it carried, and forms part of the
     * lookup key together with giftUId and owner. Null entries are skipped.
     */
    public static synchronized void save(final List<Gift> list, final int type) {

        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (list == null || list.size() == 0 || mySelf == null) {
            return;
        }
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    QueryBuilder<Gift, Integer> qb = daoGift.queryBuilder();
                    DeleteBuilder<Gift, Integer> db = daoGift.deleteBuilder();
                    for (Gift info : list) {
                        if (info != null) {
                            if (TextUtils.isEmpty(info.belongUserId)) {
                                info.belongUserId = mySelf.getUserId();
                            }
                            info.type = type;
                            // For type 0, an entry with isBack 1 deletes its stored row instead of
                            // being saved, and continue skips the insert or update. For other
                            // types isBack has no effect here.
                            if (info.isBack == 1 && type == 0) {

                                db.where().eq("giftUId", info.giftUId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);
                                db.delete();
                                continue;
                            }

                            // A match reuses the old row's _id so update overwrites it; no match
                            // inserts a new row.
                            qb.where().eq("giftUId", info.giftUId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);
                            Gift oldInfo = qb.queryForFirst();
                            if (oldInfo != null) {
                                info._id = oldInfo._id;
                                daoGift.update(info);
                            } else {
                                daoGift.create(info);

                            }
                        }
                    }
                    return true;
                }
            };
            // Any exception rolls back the whole batch and is printed, not rethrown.
            TransactionManager.callInTransaction(daoGift.getConnectionSource(), callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startIndex is a row offset, giving 20 rows per call, newest giveTime first.
     */
    public synchronized static List<Gift> queryAll(int startIndex, int type) {
        List<Gift> list = new ArrayList<Gift>();
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null) {
            return list;
        }
        try {
            QueryBuilder<Gift, Integer> qb = daoGift.queryBuilder();
            qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);
            qb.offset(startIndex);
            qb.limit(20);
            qb.orderBy("giveTime", false);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * msgId is matched against giftUId. An empty id or no signed-in user does nothing.
     */
    public static synchronized void delete(final String msgId, final int type) {

        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(msgId) || mySelf == null) {
            return;
        }
        try {

            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DeleteBuilder<Gift, Integer> db = daoGift.deleteBuilder();
                    db.where().eq("belongUserId", mySelf.getUserId()).and().eq("giftUId",
                            msgId).and().eq("type", type);
                    db.delete();
                    return true;
                }
            };
            TransactionManager.callInTransaction(daoGift.getConnectionSource(), callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteTimeOutData() {

        // The pruning callable is handed to addTask inside a Thread subclass. It uses the same
        // 60-row, 90-day rule as for game notifications, but across every type of the current
        // user.
        Th.getInstance().addTask(new Thread() {
            @Override
            public void run() {
                try {
                    Callable<Boolean> callable = new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            QueryBuilder<Gift, Integer> qb = daoGift.queryBuilder();
                            qb.where().eq("belongUserId", UserManager.getInstance().getCurrentUserId());
                            if (qb.countOf() < 60) {
                                return false;
                            }
                            DeleteBuilder<Gift, Integer> db = daoGift.deleteBuilder();
                            // The cutoff is the server time minus 7,776,000,000 ms, computed in
                            // long arithmetic because 1000l is a long.
                            db.where().le("giveTime", TextManager.getServerTime() - 2160 * 60 * 60 * 1000l)
                                    .and().eq("belongUserId", UserManager.getInstance().getCurrentUserId());
                            db.delete();
                            return true;
                        }
                    };
                    TransactionManager.callInTransaction(daoGift.getConnectionSource(), callable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Thread.run on a thread built without a Runnable does nothing, so this call only
                // ends run.
                super.run();
            }
        });

    }

    /**
     * A raw ALTER TABLE adds the type column. Rows already present get NULL in it, so queries
     * filtering on a type value no longer match them. Running this when the column already exists
     * throws, and the SQLException is only printed.
     */
    public static void onUpgrade_v7() {
        try {
            daoGift.executeRaw("ALTER TABLE   " + Gift.TABLE_NAME + "  ADD COLUMN  type INTEGER");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes all of the current user's gifts of one type, without a transaction; only
     * SQLException is caught.
     */
    public static synchronized void deleteAll(int type) {
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null) {
            return;
        }
        try {
            DeleteBuilder<Gift, Integer> db = daoGift.deleteBuilder();
            db.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
