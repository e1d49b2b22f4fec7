/*
 * Keeps the current user's drift bottle list in the BottleInfo table, with every row scoped by
 * belongUserId. init must run first to fetch the shared static DAO. save merges a batch inside one
 * transaction, deleting, updating or inserting each bottle by bottleId, while delete, queryAll and
 * deleteAll act on the same user's rows. Every method but init is static synchronized, so calls
 * into this class run one at a time.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.model.BottleInfo;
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

public class DaoBottleInfo {

    private static Dao<BottleInfo, Integer> daoBottleInfo;

    /**
     * Fetches the DAO only on the first call; if getDao fails the error is printed and the field
     * stays null.
     */
    public static void init(DBHelper dbHelper) {
        try {
            if (daoBottleInfo == null) {
                daoBottleInfo = dbHelper.getDao(BottleInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存漂流瓶
     *
     * @param bottles
     * @param type
     */
    public static synchronized void save(final List<BottleInfo> bottles, final int type) {
        // The user is read once and captured by the callable, so the whole batch is filed under
        // that one user; a null or empty list, or no user, skips the save.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (bottles != null && bottles.size() != 0 && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        QueryBuilder<BottleInfo, Integer> qb = daoBottleInfo.queryBuilder();
                        DeleteBuilder<BottleInfo, Integer> db = daoBottleInfo.deleteBuilder();

                        BottleInfo maxInfo = null;

                        // For type 0 the user's row with the highest bId is looked up once, before
                        // the loop, to serve as the threshold for inserting new bottles.
                        if (type == 0) {
                            QueryBuilder<BottleInfo, Integer> qb2 = daoBottleInfo.queryBuilder();
                            qb2.where().eq("belongUserId", mySelf.getUserId());
                            qb2.orderBy("bId", false);
                            maxInfo = qb2.queryForFirst();
                        }

                        // Reusing qb and db across iterations works because each where() call
                        // gives the builder a fresh clause.
                        for (BottleInfo info : bottles) {
                            if (info == null) {
                                continue;
                            }
                            if (TextUtils.isEmpty(info.belongUserId)) {
                                info.belongUserId = mySelf.getUserId();
                            }

                            // State 1 marks a bottle for removal: its stored row is deleted and
                            // the bottle is not written back.
                            if (info.state == 1) {
                                db.where().eq("bottleId", info.bottleId).and().eq("belongUserId", mySelf.getUserId());
                                db.delete();
                                continue;
                            }

                            qb.where().eq("bottleId", info.bottleId).and().eq("belongUserId", mySelf.getUserId());
                            BottleInfo oldMsg = qb.queryForFirst();

                            // A stored row keeps its _id so update overwrites it in place; this
                            // happens for every type, with no bId check.
                            if (oldMsg != null) {
                                info._id = oldMsg._id;
                                daoBottleInfo.update(info);
                            } else {
                                if (type == 0) {

                                    //只需要保存大于数据库最大值的新的bid
                                    if (maxInfo != null) {

                                        final String maxInfoBidStr = maxInfo.bId;
                                        final String infoBidStr = info.bId;
                                        if (TextManager.isIntStr(maxInfoBidStr) && TextManager.isIntStr(infoBidStr)) {
                                            long maxInfoBidInt = Long.parseLong(maxInfo.bId);
                                            long infoBidInt = Long.parseLong(info.bId);
                                            if (infoBidInt > maxInfoBidInt) {
                                                daoBottleInfo.create(info);
                                            }
                                        }
                                    } else {
                                        daoBottleInfo.create(info);
                                    }

                                } else {
                                    daoBottleInfo.create(info);
                                }
                            }
                        }
                        return true;
                    }
                };
                // The whole loop runs in one transaction, so an exception rolls back the batch and
                // is then only printed here.
                TransactionManager.callInTransaction(daoBottleInfo.getConnectionSource(), callable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除该漂流瓶
     *
     * @param id
     */
    public static synchronized void delete(final String id) {
        // Deletes the bottle with this bottleId among the current user's rows; an empty id or no
        // logged-in user does nothing.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(id) && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DeleteBuilder<BottleInfo, Integer> db = daoBottleInfo.deleteBuilder();
                        db.where().eq("belongUserId", mySelf.getUserId()).and().eq("bottleId", id);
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
     * Returns one page of 20 rows, newest createTime first, so startIndex 40 gives the third page;
     * with no user or on error it returns an empty list.
     */
    public static synchronized List<BottleInfo> queryAll(int startIndex) {
        List<BottleInfo> result = new ArrayList<BottleInfo>();
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                QueryBuilder<BottleInfo, Integer> qb = daoBottleInfo.queryBuilder();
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
        // Removes every bottle of the current user in a single delete statement, without a
        // transaction; with no user nothing happens.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                DeleteBuilder<BottleInfo, Integer> db = daoBottleInfo.deleteBuilder();
                db.where().eq("belongUserId", mySelf.getUserId());
                db.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
