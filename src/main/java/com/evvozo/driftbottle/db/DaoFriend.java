/*
 * Stores, for the signed-in user, fan, follow and friend relations in one Friend table, where type
 * 0 is a fan, 1 a follow and 2 a friend. Every method limits rows to belongUserId equal to the
 * current user's id, and does nothing or returns an empty result when no user is signed in. init
 * must run first to set the shared static Dao, which every other method uses. save inserts,
 * updates or removes entries, then turns any user who is both a fan and a follow into a friend
 * row; the query methods answer membership tests and return capped lists. Every method but init
 * locks on the class, so reads and writes never interleave.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.entity.Friend;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/******************************************
 * 类描述：          所有粉丝 关注  好友
 ******************************************/
public class DaoFriend {

    static String tag = DaoFriend.class.getSimpleName();
    /**
     * Set once by init and null until then; a null Dao makes the other methods throw inside their
     * try blocks, where the error is caught.
     */
    private static Dao<Friend, Integer> daoFriend;

    /**
     * Only the first successful call sets the Dao, and later calls keep it even when given another
     * helper. A failure is printed and leaves the field null, so a later call can try again.
     */
    public static void init(DBHelper dbHelper) {
        try {
            if (daoFriend == null) {
                daoFriend = dbHelper.getDao(Friend.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one entry in a one-element list so it follows the same rules as the list form; a null
     * entry does nothing.
     */
    public static synchronized void save(Friend f, int type) {
        if (f != null) {
            ArrayList<Friend> list = new ArrayList<Friend>(1);
            list.add(f);
            save(list, type);
        }
    }

    /**
     * saveType -1 keeps each entry's own type, and any other value overrides it. Entries with
     * state 1 mark removals and are handled after all inserts and updates. Other entries are
     * matched on userId, owner and type, then either overwrite the found row or are inserted. No
     * transaction wraps these writes, so an exception stops the work and leaves earlier rows
     * written; it is printed, not rethrown.
     */
    public static synchronized void save(final List<Friend> list, final int saveType) {
        final User mySelf = UserManager.getInstance().getCurrentUser();

        if (list == null || list.isEmpty() || mySelf == null) {
            return;
        }

        try {
            // One builder serves every row because each where() call starts a fresh condition that
            // replaces the previous one.
            QueryBuilder<Friend, Integer> qb = daoFriend.queryBuilder();
            QueryBuilder<Friend, Integer> qbFriends = null;
            DeleteBuilder<Friend, Integer> db = null;
            DeleteBuilder<Friend, Integer> dbAttention = null;

            List<Friend> delDBList = new ArrayList<Friend>();
            for (Friend newFriend : list) {
                if (newFriend != null) {
                    // With saveType -1 and an entry of type 1, the lookup uses type 1. With
                    // saveType 0, the entry is stored as a fan whatever its own type.
                    int type = (saveType == -1 ? newFriend.type : saveType);

                    // The owner defaults to the current user and the target to the embedded
                    // userInfo's id; without them the lookups below would match nothing.
                    if (TextUtils.isEmpty(newFriend.belongUserId)) {
                        newFriend.belongUserId = mySelf.getUserId();
                    }
                    if (TextUtils.isEmpty(newFriend.userId) && newFriend.userInfo != null) {
                        newFriend.userId = newFriend.userInfo.getUserId();
                    }
                    // The resolved type is written onto the removal entry so the deletion pass can
                    // branch on it.
                    if (newFriend.state == 1) {
                        newFriend.type = type;
                        delDBList.add(newFriend);
                    } else {
                        qb.where().eq("userId", newFriend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);
                        Friend oldFriend = qb.queryForFirst();
                        if (oldFriend != null) {
                            newFriend.type = type;
                            // Reusing the found row's _id makes update overwrite that row instead
                            // of adding a duplicate for the same user, owner and type.
                            newFriend._id = oldFriend._id;
                            daoFriend.update(newFriend);
                        } else {
                            newFriend.type = type;
                            daoFriend.create(newFriend);
                        }
                    }
                }
            }

            if (!delDBList.isEmpty()) {
                db = daoFriend.deleteBuilder();
                for (Friend friend : delDBList) {
                    // Losing a fan drops the fan row. If a friend row exists, that row is
                    // rewritten as a follow (type 1) under its own _id, because the current user
                    // still follows them.
                    if (friend.type == 0) {//粉丝
                        //删除粉丝
                        db.where().eq("userId", friend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 0);
                        db.delete();
                        //删除朋友
                        qb.where().eq("userId", friend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 2);
                        Friend oldFriend = qb.queryForFirst();
                        if (oldFriend != null) {
                            //创建一条关注
                            friend.type = 1;
                            friend._id = oldFriend._id;
                            daoFriend.update(friend);
                        }
                    } else if (friend.type == 1) {//关注
                        //删除关注
                        db.where().eq("userId", friend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 1);
                        // Losing a follow removes the follow row and any friend row, since a
                        // friend needs both directions; a fan row for that user is left in place.
                        db.delete();

                        //删除朋友
                        db.where().eq("userId", friend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 2);
                        db.delete();

                    } else {
                        // Any other type deletes only this entry through delete(Friend),
                        // by its current type.
                        delete(friend);
                    }
                }
            }


            // After the writes, every fan and every follow of the current user is loaded so mutual
            // pairs can be found.
            QueryBuilder<Friend, Integer> qbFans = daoFriend.queryBuilder();
            qbFans.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", 0);
            List<Friend> allFans = qbFans.query();
            QueryBuilder<Friend, Integer> qbAttention = daoFriend.queryBuilder();
            qbAttention.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", 1);
            List<Friend> allAttentions = qbAttention.query();

            if (!allFans.isEmpty() && !allAttentions.isEmpty()) {
                // retainAll keeps only the follows that Friend.equals reports equal to some fan;
                // these are the pairs turned into friends below.
                allAttentions.retainAll(allFans);
                if (!allAttentions.isEmpty()) {
                    qbFriends = daoFriend.queryBuilder();
                    dbAttention = daoFriend.deleteBuilder();
                    // Each mutual pair loses its follow row and gets a new or refreshed friend row
                    // built from the follow entry. The fan row stays, so queryIsFanOrFriend still
                    // matches it.
                    for (Friend newFriend : allAttentions) {
                        dbAttention.where().eq("userId", newFriend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 1);
                        dbAttention.delete();

                        newFriend.type = 2;
                        qbFriends.where().eq("userId", newFriend.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", 2);
                        Friend oldFriend = qbFriends.queryForFirst();
                        // An existing friend row is overwritten by its _id. Otherwise the follow
                        // entry, whose own row was just deleted, is inserted as the friend row.
                        if (oldFriend != null) {
                            newFriend._id = oldFriend._id;
                            daoFriend.update(newFriend);
                        } else {
                            daoFriend.create(newFriend);
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询是否是朋友或者粉丝
     *
     * @param userId
     * @return true 是  false 否
     */
    public static synchronized boolean queryIsFanOrFriend(String userId) {
        boolean result = false;
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null || TextUtils.isEmpty(userId)) {
            return result;
        }
        try {

            // The where clause is (type 0 AND userId AND owner) OR (type 2 AND userId AND owner),
            // and any match gives true. Query errors are swallowed and give false.
            QueryBuilder<Friend, Integer> qb = daoFriend.queryBuilder();
            Where<Friend, Integer> where = qb.where();
            //type=0 粉丝  type=2 好友
            where.or(where.and(where.eq("type", 0), where.eq("userId", userId), where.eq("belongUserId", mySelf.getUserId()))
                    , where.and(where.eq("type", 2), where.eq("userId", userId), where.eq("belongUserId", mySelf.getUserId())));
            Friend fan = qb.queryForFirst();
            result = fan != null;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 查询是否关注
     *
     * @param userId
     * @return 空为不关注
     */
    public static synchronized Friend queryIsAttention(String userId) {
        Friend result = null;
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null || TextUtils.isEmpty(userId)) {
            return result;
        }
        try {

            // Same shape as the fan check but with type 1 or 2, since a friend row replaces the
            // follow row. Returns the first match, or null when nothing matches or an error
            // occurs.
            QueryBuilder<Friend, Integer> qb = daoFriend.queryBuilder();
            Where<Friend, Integer> where = qb.where();
            where.or(where.and(where.eq("type", 1), where.eq("userId", userId), where.eq("belongUserId", mySelf.getUserId()))
                    , where.and(where.eq("type", 2), where.eq("userId", userId), where.eq("belongUserId", mySelf.getUserId())));
            result = qb.queryForFirst();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 查询好友
     *
     * @param userId
     * @return true 是  false 不是
     */
    public static synchronized boolean queryIsFriend(String userId) {
        boolean result = false;
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf == null || TextUtils.isEmpty(userId)) {
            return result;
        }
        try {

            // Only a type 2 row counts, and errors give false.
            QueryBuilder<Friend, Integer> qb = daoFriend.queryBuilder();
            qb.where().eq("type", 2).and().eq("userId", userId).and().eq("belongUserId", mySelf.getUserId());
            Friend fan = qb.queryForFirst();
            result = fan != null;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the current user's rows of one type. Follows are always capped, and fans only for
     * non-VIP users, by a count read from preferences; friends and a VIP's fans come back in full.
     */
    public static synchronized List<Friend> queryAll(int type) {
        List<Friend> list = new ArrayList<Friend>();
        User mySelf = UserManager.getInstance().getCurrentUser();

        if (mySelf == null) {
            return list;
        }
        try {
            QueryBuilder<Friend, Integer> qb = daoFriend.queryBuilder();
            qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("type", type);


            if (type == 1) {
                int num;
                if (mySelf.getIsVIP() == 1) {
                    //vip
                    num = PreferencesManager.getInt(MyApplication.getApp(), "1attention", 100);
                } else {
                    num = PreferencesManager.getInt(MyApplication.getApp(), "0attention", 10);
                }


                // Skipping count minus cap rows keeps the last num rows in the database's default
                // order. With 25 follows and a non-VIP cap of 10, the offset is 15 and rows 16 to
                // 25 are returned. Fewer rows than the cap give a negative offset, which is
                // clamped to 0 so all rows are returned.
                long offset = qb.countOf() - num;
                if (offset < 0) {
                    offset = 0;
                }
                qb.offset(offset);
                qb.limit(num);
            } else if (type == 0 && mySelf.getIsVIP() != 1) {
                // A non-VIP user gets at most the last 5 fans by default, using the same offset
                // rule as follows.
                int num = PreferencesManager.getInt(MyApplication.getApp(), "0fans", 5);

                long offset = qb.countOf() - num;
                if (offset < 0) {
                    offset = 0;
                }
                qb.offset(offset);
                qb.limit(num);
            }
            qb.setCountOf(false); // countOf() left the builder counting
            list = qb.query();
            LogUtil.e(tag, "查到到的list====" + list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * A null entry does nothing; otherwise the entry is deleted by its own type.
     */
    public static synchronized void delete(Friend f) {

        if (f != null) {
            ArrayList<Friend> list = new ArrayList<Friend>(1);
            list.add(f);
            delete(list);
        }
    }

    /**
     * Passes -1 so each entry keeps its own type.
     */
    public static synchronized void delete(List<Friend> list) {
        delete(list, -1);
    }

    /**
     * type -1 deletes each entry by its own type; any other value is first written into every
     * entry, which changes the caller's objects. Rows match on userId, type and the current user
     * as owner, never the entry's own belongUserId. An exception stops the loop after the rows
     * already deleted.
     */
    public static synchronized void delete(List<Friend> list, int type) {

        User mySelf = UserManager.getInstance().getCurrentUser();
        if (list == null || list.isEmpty() || mySelf == null) {
            return;
        }

        try {
            DeleteBuilder<Friend, Integer> db = daoFriend.deleteBuilder();

            for (Friend f : list) {
                if (type != -1) {
                    f.type = type;
                }
                db.where().eq("userId", f.userId).and().eq("belongUserId", mySelf.getUserId()).and().eq("type", f.type);
                db.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
