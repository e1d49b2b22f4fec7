/*
 * Caches the current user's exchange order records in the ChangeNote table, each row scoped by
 * belongUserId and matched by orderId. init must fetch the static DAO first. save merges a batch
 * in one transaction, while delete, queryAll and deleteAll act on the same user's rows. The static
 * synchronized methods serialize on the class lock.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.model.ChangeNote;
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

public class DaoChangeNote {

    /**
     * Holds the ChangeNote DAO, set once by init and shared by every method in this class.
     */
    private static Dao<ChangeNote, Integer> daoBottleInfo;

    public static void init(DBHelper dbHelper) {
        try {
            if (daoBottleInfo == null) {
                daoBottleInfo = dbHelper.getDao(ChangeNote.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存订单记录
     *
     * @param gifts
     */
    public static synchronized void save(final List<ChangeNote> gifts) {
        // The user is read once and captured by the callable; a null or empty list, or no user,
        // skips the save.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (gifts != null && gifts.size() != 0 && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        QueryBuilder<ChangeNote, Integer> qb = daoBottleInfo.queryBuilder();
                        // Both builders are reused through the loop, and each where() call gives
                        // them a fresh clause.
                        DeleteBuilder<ChangeNote, Integer> db = daoBottleInfo.deleteBuilder();

                        for (ChangeNote giftNote : gifts) {
                            if (giftNote == null) {
                                continue;
                            }
                            // Records without an owner are filed under the current user before
                            // they are matched.
                            if (TextUtils.isEmpty(giftNote.belongUserId)) {
                                giftNote.belongUserId = mySelf.getUserId();
                            }

                            // State 3 removes the order: its stored row is deleted and the record
                            // is not written back.
                            if (giftNote.state == 3) {
                                db.where().eq("orderId", giftNote.orderId).and().eq("belongUserId", mySelf.getUserId());
                                db.delete();
                                continue;
                            }
                            qb.where().eq("orderId", giftNote.orderId).and().eq("belongUserId", mySelf.getUserId());
                            ChangeNote oldMsg = qb.queryForFirst();
                            // A stored order keeps its _id so update replaces that row; there is
                            // no bId threshold here, so every unseen orderId is inserted.
                            if (oldMsg != null) {
                                giftNote._id = oldMsg._id;
                                daoBottleInfo.update(giftNote);
                            } else {
                                daoBottleInfo.create(giftNote);
                            }
                        }
                        return true;
                    }
                };
                // One transaction covers the batch; any exception rolls all of it back and is only
                // printed.
                TransactionManager.callInTransaction(daoBottleInfo.getConnectionSource(), callable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除该换钻订单
     *
     * @param id
     */
    public static synchronized void delete(final String id) {
        // Deletes the order with this orderId for the current user; an empty id or no user does
        // nothing.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(id) && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DeleteBuilder<ChangeNote, Integer> db = daoBottleInfo.deleteBuilder();
                        db.where().eq("belongUserId", mySelf.getUserId()).and().eq("orderId", id);
                        db.delete();
                        return true;
                    }
                };
                TransactionManager.callInTransaction(daoBottleInfo.getConnectionSource(), callable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns pages of 20 rows, newest createTime first, starting at row startIndex; no user or an
     * error gives an empty list.
     */
    public synchronized static List<ChangeNote> queryAll(int startIndex) {
        List<ChangeNote> result = new ArrayList<ChangeNote>();
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null) {
            return result;
        } else {
            try {
                QueryBuilder<ChangeNote, Integer> qb = daoBottleInfo.queryBuilder();
                qb.where().eq("belongUserId", mySelf.getUserId());
                qb.offset(startIndex);
                qb.limit(20);
                qb.orderBy("createTime", false);
                result = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    public static synchronized void deleteAll() {
        // Clears all of the current user's orders in one statement without a transaction.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                DeleteBuilder<ChangeNote, Integer> db = daoBottleInfo.deleteBuilder();
                db.where().eq("belongUserId", mySelf.getUserId());
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
