/*
 * Stores profile visitors in the local database through an ORMLite Dao that init(DBHelper) must
 * set first. save upserts a batch in one transaction, matching existing rows by recordId and
 * stamping each visitor with the current user's id. queryAll reads one user's visitors, newest
 * visit first, up to a given count.
 */
package com.evvozo.driftbottle.db;

import com.evvozo.driftbottle.model.User;
import com.evvozo.driftbottle.model.Visitor;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DaoVisitor {
    /**
     * Shared by save and queryAll; it stays null until init(DBHelper) succeeds.
     */
    private static Dao<Visitor, Integer> daoVisitor;
    
    public static void init(DBHelper dbHelper) {

        try {
            if (daoVisitor == null) {
                daoVisitor = dbHelper.getDao(Visitor.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量保存访客
     * 
     */
    public static synchronized void save(final List<Visitor> visitorList, final User mySelf) {

        // A null or empty list, or a missing user, returns without opening a transaction.
        if (visitorList == null || visitorList.size() == 0 || mySelf == null) {
            return;
        }

        try {
            Callable<Boolean> aCallable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    QueryBuilder<Visitor, Integer> qb = daoVisitor.queryBuilder();

                    for (Visitor visitor : visitorList) {

                        // Null entries are skipped, so the rest of the batch is still written.
                        if (visitor == null) {
                            continue;
                        }

                        // Rows are matched by recordId only, so a visitor row already stored under
                        // another owner is overwritten and moved to this user.
                        qb.where().eq("recordId", visitor.recordId);

                        Visitor oldMsg = qb.queryForFirst();

                        // The owner is set on every visitor before writing, replacing any value it
                        // arrived with.
                        visitor.belongUserId = mySelf.getUserId();
                        if (oldMsg != null) {
                            // Keeping the old _id makes update overwrite that row.
                            visitor._id = oldMsg._id;
                            daoVisitor.update(visitor);
                        }
                        else {
                            daoVisitor.create(visitor);
                        }
                    }
                    return true;
                }
            };

            // All upserts commit together; an exception is printed and the whole batch is rolled
            // back.
            TransactionManager.callInTransaction(daoVisitor.getConnectionSource(), aCallable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前用户，按访问时间倒序查询访客
     * 
     */
    public static synchronized List<Visitor> queryAll(User user, int count) {

        // The result is an empty list rather than null when the user is missing or the query
        // throws.
        List<Visitor> visitorList = new ArrayList<Visitor>();

        if (user == null) {
            return visitorList;
        }

        try {
            QueryBuilder<Visitor, Integer> qb = daoVisitor.queryBuilder();
            qb.where().eq("belongUserId", user.getUserId());
            // false means descending, so the most recent visitsTime comes first.
            qb.orderBy("visitsTime", false);
            qb.offset(0);
            // count caps the number of rows returned, starting from the first row.
            qb.limit(count);
            visitorList = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visitorList;
    }

}
