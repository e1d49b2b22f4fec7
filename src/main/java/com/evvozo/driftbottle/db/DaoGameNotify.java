/*
 * Keeps the current user's game notifications in a local table, split by bottleType and keyed by
 * bUId within each owner. init must set the shared Dao before any other call. save inserts or
 * updates a batch, queryAll reads pages of 20 newest first, updateState changes one notification's
 * state, and deleteTimeOutData and deleteAll remove rows. save, updateState and deleteTimeOutData
 * run inside a database transaction, so an exception rolls back all of that call's changes.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.model.GameNotify;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.elmetec.manager.TextManager;
import com.elmetec.manager.UserManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/******************************************
 * 类描述：             游戏通知
 ******************************************/
public class DaoGameNotify {

    /**
     * Set once by init and null until then, so the other methods fail inside their try blocks
     * until init has run.
     */
    private static Dao<GameNotify, Integer> daoGameNotify;

    public static void init(DBHelper dbHelper) {
        try {
            if (daoGameNotify == null) {
                daoGameNotify = dbHelper.getDao(GameNotify.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A notification without an owner gets the current user's id. A row with the same bUId and
     * owner is overwritten by reusing its _id; otherwise a new row is inserted. The lookup ignores
     * bottleType, and null entries are skipped.
     */
    public static synchronized void save(final List<GameNotify> list) {
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (list == null || list.size() == 0 || mySelf == null) {
            return;
        }
        try {

            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    QueryBuilder<GameNotify, Integer> qb = daoGameNotify.queryBuilder();
                    for (GameNotify newNotify : list) {
                        if (newNotify != null) {

                            if (TextUtils.isEmpty(newNotify.belongUserId)) {
                                newNotify.belongUserId = mySelf.getUserId();
                            }
                            qb.where().eq("bUId", newNotify.bUId).and().eq("belongUserId",
                                    mySelf.getUserId());
                            GameNotify oldMsg = qb.queryForFirst();
                            if (oldMsg != null) {
                                newNotify._id = oldMsg._id;
                                daoGameNotify.update(newNotify);
                            } else {
                                daoGameNotify.create(newNotify);
                            }
                        }
                    }
                    return true;
                }
            };
            // Any exception rolls back the whole batch and is printed, not rethrown.
            TransactionManager.callInTransaction(daoGameNotify.getConnectionSource(), callable);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startIndex is a row offset, not a page number: 0 gives the 20 newest rows and 20 gives the
     * next 20.
     */
    public synchronized static List<GameNotify> queryAll(int startIndex, String bottleType) {

        List<GameNotify> list = new ArrayList<GameNotify>();
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null) {
            return list;
        }
        try {

            QueryBuilder<GameNotify, Integer> qb = daoGameNotify.queryBuilder();
            qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("bottleType", bottleType);
            qb.orderBy("createTime", false);
            qb.offset(startIndex);
            qb.limit(20);
            list = qb.query();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Only the state column changes, for every row of the current user with this bUId; the
     * object's other fields are ignored.
     */
    public static synchronized void updateState(final GameNotify gameNotify) {
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (gameNotify == null || mySelf == null) {
            return;
        }
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    UpdateBuilder<GameNotify, Integer> ub = daoGameNotify.updateBuilder();
                    ub.where().eq("bUId", gameNotify.bUId).and().eq("belongUserId", mySelf.getUserId());
                    ub.updateColumnValue("state", gameNotify.state);
                    ub.update();

                    return true;
                }
            };
            TransactionManager.callInTransaction(daoGameNotify.getConnectionSource(), callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有通知超过 3 个月的数据
     */
    public static void deleteTimeOutData(final String bottleType) {

        // Nothing is removed while the user has fewer than 60 notifications of this bottleType.
        // From 60 on, rows older than 2160 hours (90 days) are deleted. Unlike the other methods,
        // this one neither locks the class nor checks for a signed-in user.
        try {
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    QueryBuilder<GameNotify, Integer> qb = daoGameNotify.queryBuilder();
                    qb.where().eq("belongUserId", UserManager.getInstance().getCurrentUserId()).and().eq("bottleType", bottleType);
                    if (qb.countOf() < 60) {
                        return false;
                    }
                    DeleteBuilder<GameNotify, Integer> db = daoGameNotify.deleteBuilder();
                    // 2160 * 60 * 60 = 7,776,000 fits in an int. Multiplying by the long 1000l
                    // gives 7,776,000,000 ms in long arithmetic, a value too large for an int.
                    db.where().le("createTime", TextManager.getServerTime() - 2160 * 60 * 60 * 1000l)
                            .and().eq("belongUserId", UserManager.getInstance().getCurrentUserId()).and().eq("bottleType", bottleType);
                    db.delete();
                    return true;
                }
            };
            TransactionManager.callInTransaction(daoGameNotify.getConnectionSource(), callable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every notification of the given bottleType for the current user, without a
     * transaction; only SQLException is caught.
     */
    public static synchronized void deleteAll(String bottleType) {
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null) {
            return;
        }
        try {
            DeleteBuilder<GameNotify, Integer> db = daoGameNotify.deleteBuilder();
            db.where().eq("belongUserId", mySelf.getUserId()).and().eq("bottleType", bottleType);
            db.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
