/*
 * Stores chat conversations per user in the Conversation table, each row matched by conId and
 * belongUserId. conType 0 rows form the chat list and conType 1 rows the say-hello list, and
 * conversations for which Conversation.isFromBeach is true are never saved and never have their
 * unread count written. The save overloads all funnel into one list-based save that merges new and
 * existing rows and keeps the stored unread counter. The update methods change single columns in
 * place. init must run first, and DBHelper calls onUpgrade_v7 during an upgrade to add the bgUrl
 * column.
 */
package com.evvozo.driftbottle.db;

import android.text.TextUtils;

import com.evvozo.driftbottle.entity.Conversation;
import com.evvozo.driftbottle.entity.Msg;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 会话消息操作类
 */
public class DaoConversation {

    private static String tag = DaoConversation.class.getSimpleName();
    /**
     * Shared ORMLite DAO, set once by init and used by every other method, including onUpgrade_v7.
     */
    private static Dao<Conversation, Integer> daoConversation;

    public static void init(DBHelper dbHelper) {
        try {
            if (daoConversation == null) {
                daoConversation = dbHelper.getDao(Conversation.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询未读消息个数
     *
     * @return 返回总未读个数
     */
    public static synchronized int queryUnreadMsgsCount() {
        // Sums unReadMsgCount over the user's chat-list conversations (conType 0) that have unread
        // messages, so counts of 2 and 5 give 7; no user or a query error returns 0.
        int result = 0;
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
                qb.where().eq("belongUserId", mySelf.getUserId()).and().gt("unReadMsgCount", 0).and().eq("conType", 0);
                List<Conversation> convs = qb.query();
                if (convs != null && !convs.isEmpty()) {
                    for (Conversation con : convs) {
                        result = result + con.unReadMsgCount;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存或更新会话
     *
     * @param con             会话信息
     * @param isAddUnReadMsgs 是否未读消息加1
     * @return 保存成功或更新成功返回true, 保存失败返回false
     */
    public static boolean save(Conversation con, boolean isAddUnReadMsgs) {
        // Wraps the single conversation in a list and uses the default that a newly created
        // conversation starts at one unread message.
        ArrayList<Conversation> cons = new ArrayList<Conversation>(1);
        cons.add(con);
        return save(cons, isAddUnReadMsgs, true);
    }


    /**
     * 保存或更新会话
     *
     * @param con
     * @param isAddUnReadMsgs
     * @param isInitAddUnReadMsgs 插入新聊天的时候，是否将其未读消息置一
     * @return
     */
    public static boolean save(Conversation con, boolean isAddUnReadMsgs, boolean isInitAddUnReadMsgs) {
        // Like the two-argument form, but the caller chooses whether a newly created conversation
        // starts at one unread message.
        ArrayList<Conversation> cons = new ArrayList<Conversation>(1);
        cons.add(con);
        return save(cons, isAddUnReadMsgs, isInitAddUnReadMsgs);
    }

    /**
     * 保存或更新会话消息
     *
     * @param cons            会话消息列表
     * @param isAddUnReadMsgs 是否未读消息加1
     * @return 有会话保存或更新成功返回true, 否则返回false
     */
    public static boolean save(ArrayList<Conversation> cons, boolean isAddUnReadMsgs) {
        // List form, with isInitAddUnReadMsgs defaulting to true.
        return save(cons, isAddUnReadMsgs, true);
    }

    /**
     * 保存或更新会话消息
     *
     * @param cons                保存的聊天
     * @param isAddUnReadMsgs     是否未读消息加1
     * @param isInitAddUnReadMsgs 插入新聊天的时候，是否将其未读消息置一
     * @return 有会话保存或更新成功返回true, 否则返回false
     */
    public synchronized static boolean save(ArrayList<Conversation> cons,
                                            boolean isAddUnReadMsgs, boolean isInitAddUnReadMsgs) {
        // Turns true once any conversation is created or updated, so a list holding only null or
        // beach conversations returns false.
        boolean reuslt = false;
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (cons != null && mySelf != null) {
            try {
                QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
                // This loop runs without a transaction: an exception stops it, leaves the rows
                // already written, and is printed and reported.
                for (Conversation con : cons) {
                    if (con == null || Conversation.isFromBeach(con)) {
                        continue;
                    }
                    String mySelfId = mySelf.getUserId();

                    QueryBuilder<Conversation, Integer> qb3 = daoConversation.queryBuilder();
                    qb3.where().eq("conId", con.conId).and().eq("belongUserId", mySelfId);
                    qb3.countOf();
                    qb.where().eq("conId", con.conId).and().eq("belongUserId", mySelfId);
                    Conversation oldCon = qb.queryForFirst();
                    // On update the stored counter wins over the incoming one: with a stored count
                    // of 3 the row gets 4 when isAddUnReadMsgs is true and stays at 3 otherwise.
                    if (oldCon != null) {// update
                        if (isAddUnReadMsgs) {// 添加未读消息个数
                            con.unReadMsgCount = oldCon.unReadMsgCount + 1;
                        } else {
                            con.unReadMsgCount = oldCon.unReadMsgCount;
                        }
                        LogUtil.e(tag, "更新了============" + con.conId);
                        // The stored _id lets update overwrite the same row, and a non-empty
                        // stored bgUrl replaces the incoming value, so a background set with
                        // updateConversationBg survives the refresh.
                        con._id = oldCon._id;
                        if (!TextUtils.isEmpty(oldCon.bgUrl)) {
                            con.bgUrl = oldCon.bgUrl;
                        }
                        daoConversation.update(con);

                    } else {// create
                        // 如果是聊天列里的会话，其未读消息要本来就是1
                        if (isInitAddUnReadMsgs) {
                            // The counter is set to 1 only when the flag is true; otherwise the
                            // incoming conversation's own count is stored unchanged.
                            con.unReadMsgCount = 1;
                        }
                        // New rows are always filed under the current user, whatever belongUserId
                        // the caller set.
                        con.belongUserId = mySelfId;
                        LogUtil.e(tag, "创建了============" + con.conId);
                        daoConversation.create(con);
                    }
                    reuslt = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                DataService.reportError(null, e);
            }
        }
        return reuslt;
    }

    /**
     * 删除会话
     *
     * @param con 已知会话信息，若不存在则无影响
     */
    public static void delete(Conversation con) {
        // Skips silently when con is null or no user is logged in, then reuses the batch delete.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (con != null && mySelf != null) {
            ArrayList<Conversation> cons = new ArrayList<Conversation>(1);
            cons.add(con);
            delete(cons);
        }
    }

    /**
     * 删除批量会话
     *
     * @param cons 会话信息
     */
    public static synchronized void delete(ArrayList<Conversation> cons) {
        // Each conversation is deleted by conId for the current user through the reused builder;
        // with no transaction, a failure midway keeps the deletions already made.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (cons != null && mySelf != null && !cons.isEmpty()) {
            try {
                DeleteBuilder<Conversation, Integer> db = daoConversation.deleteBuilder();
                for (Conversation con : cons) {
                    db.where().eq("conId", con.conId).and().eq("belongUserId", mySelf.getUserId());
                    db.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除所有的搭讪会话
     */
    public static synchronized void deleteSayHelloCon() {
        // Removes every say-hello conversation (conType 1) of the current user in one statement.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                DeleteBuilder<Conversation, Integer> db = daoConversation.deleteBuilder();
                db.where().eq("conType", 1).and().eq("belongUserId", mySelf.getUserId());
                db.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询会话信息
     *
     * @param conId 会话ID
     * @return 查询到数据返回Conversation，没查询到数据则返回null
     */
    public static synchronized Conversation queryConversation(String conId, int conType) {
        // A negative conType drops the type filter, so -1 finds a conversation of any type with
        // this conId, while 0 or 1 limits the match to that list; an empty conId, no user or an
        // error gives null.
        User mySelf = UserManager.getInstance().getCurrentUser();
        Conversation con = null;

        if (mySelf != null && !TextUtils.isEmpty(conId)) {
            try {
                QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
                Where<Conversation, Integer> where = qb.where();
                where.eq("belongUserId", mySelf.getUserId()).and().eq("conId", conId);
                if (conType >= 0) {
                    where.and().eq("conType", conType);
                }
                con = qb.queryForFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return con;
    }

    /**
     * 查询所有聊天列表所有会话
     */
    public static synchronized List<Conversation> queryAll() {
        // Returns only chat-list conversations (conType 0), most recently updated first, or an
        // empty list when there is no user or the query fails.
        List<Conversation> list = new ArrayList<Conversation>();
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (mySelf != null) {
            try {
                QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
                qb.where().eq("belongUserId", mySelf.getUserId()).and().eq("conType", 0);
                qb.orderBy("updateTime", false);
                list = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 查询陌生人会话列表
     *
     * @return
     */
    public static synchronized List<Conversation> querySayHelloAll() {
        // Returns say-hello conversations (conType 1) in no set order; no user or an error gives
        // an empty list.
        User mySelf = UserManager.getInstance().getCurrentUser();
        List<Conversation> list = new ArrayList<Conversation>();

        if (mySelf == null) {
            return list;
        } else {
            try {
                QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
                qb.where().eq("conType", 1).and().eq("belongUserId", mySelf.getUserId());
                list = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * 更新会话的未读消息个数
     *
     * @param con
     */
    public static synchronized void updateUnReadMsgCount(Conversation con) {
        // Writes con.unReadMsgCount exactly as given, touching only that column of the matching
        // row; beach conversations are skipped, as in save.
        User mySelf = UserManager.getInstance().getCurrentUser();
        if (con != null && mySelf != null && !Conversation.isFromBeach(con)) {
            try {
                UpdateBuilder<Conversation, Integer> ub = daoConversation.updateBuilder();
                ub.where().eq("conId", con.conId).and().eq("belongUserId", mySelf.getUserId());
                ub.updateColumnValue("unReadMsgCount", con.unReadMsgCount);
                ub.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void updateLastMsg(final Msg msg) {
        // Stores the whole Msg in the lastMessage column of the conversation whose conId matches
        // the message, inside a transaction; if no row matches, nothing changes.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (msg != null && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        UpdateBuilder<Conversation, Integer> ub = daoConversation.updateBuilder();
                        ub.where().eq("conId", msg.conId).and().eq("belongUserId", mySelf.getUserId());
                        ub.updateColumnValue("lastMessage", msg);
                        ub.update();
                        return true;
                    }
                };
                TransactionManager.callInTransaction(daoConversation.getConnectionSource(), callable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void updateConversationBg(final String conId, final String path) {
        // Sets only bgUrl, and later saves keep this background because save copies a non-empty
        // stored bgUrl over the incoming one.
        final User mySelf = UserManager.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(conId) && mySelf != null) {
            try {
                Callable<Boolean> callable = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        UpdateBuilder<Conversation, Integer> ub = daoConversation.updateBuilder();
                        ub.where().eq("conId", conId).and().eq("belongUserId", mySelf.getUserId());
                        ub.updateColumnValue("bgUrl", path);
                        ub.update();
                        return true;
                    }
                };
                TransactionManager.callInTransaction(daoConversation.getConnectionSource(), callable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 判断会话是否已经删除
     *
     * @param conId
     * @return
     */
    public static synchronized boolean queryIsDelete(String conId) {
        // Returns true when the current user has no row for this conId, and also when no user is
        // logged in or the query fails, since result starts as true.
        User mySelf = UserManager.getInstance().getCurrentUser();
        boolean result = true;

        if (mySelf == null) {
            return result;
        }

        try {
            QueryBuilder<Conversation, Integer> qb = daoConversation.queryBuilder();
            qb.where().eq("conId", conId).and().eq("belongUserId", mySelf.getUserId());
            if (null == qb.queryForFirst()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 增加会话背景列 bgUrl
     */
    public static void onUpgrade_v7() {
        try {
            // Adds the bgUrl column to an existing Conversation table for the version 7 schema; a
            // SQLException, such as one raised when the column already exists, is only printed.
            daoConversation.executeRaw("ALTER TABLE   " + Conversation.TABLE_NAME + "  ADD COLUMN  bgUrl VARCHAR");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
