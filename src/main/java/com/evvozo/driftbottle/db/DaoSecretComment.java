/*
 * Keeps private-chat review comments in the local database so they can be queried, paged, updated
 * and deleted by reply id. Each SecretReviewModel is stored whole as Gson JSON in a SecretComment
 * row, with its reId parsed into an integer sortCode used for paging. Most operations go through
 * the greenDAO SecretCommentDao taken from the application's DaoSession. save(SecretComment) first
 * writes through an ORMLite Dao inside a transaction and then also inserts through greenDAO, so
 * init(DBHelper) must have run before it. All methods are static; the singleton from getInstance
 * only holds a Context.
 */
package com.evvozo.driftbottle.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.model.DaoSession;
import com.evvozo.driftbottle.model.SecretComment;
import com.evvozo.driftbottle.model.SecretCommentDao;
import com.evvozo.driftbottle.model.SecretReviewModel;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elmetec.manager.LogUtil;
import com.elmetec.manager.UserManager;

import java.util.List;
import java.util.concurrent.Callable;

/****
 * 私聊评论的dao
 * 
 */

public class DaoSecretComment {

	/**
	 * Log tag used by the LogUtil.i calls in this class.
	 */
	private static String tag = DaoSecretComment.class.getSimpleName();

	private Context context;
	private static DaoSecretComment instance;
	/**
	 * ORMLite Dao shared by every caller; it is set once by init(DBHelper) and read only by
	 * save(SecretComment).
	 */
	private static Dao<SecretComment, Integer> daoSecretComment;

	/**
	 * Once the Dao is set, later calls do nothing; an exception from getDao is printed and the
	 * field stays null.
	 */
	public static void init(DBHelper dbHelper) {

		try {
			if (daoSecretComment == null) {
				daoSecretComment = dbHelper.getDao(SecretComment.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取DaoSecretComment的实例
	 * 
	 * @return
	 */

	public static DaoSecretComment getInstance(Context context) {
		// The instance is created lazily on first use, and the Context is stored through the
		// private init(Context).
		if (instance == null) {
			synchronized (DaoSecretComment.class) {
				instance = new DaoSecretComment();
				instance.init(context);
			}
		}
		return instance;
	}

	/**
	 * 批量更新或插入评论
	 * 
	 * @param comment
	 */
	public static void saveOrUpdateAll(List<SecretReviewModel> comment,
			String secretId) {
		// Each model is written one at a time through saveOrUpdate, so every item does its own
		// lookup; a null list throws NullPointerException.
		for (SecretReviewModel msg : comment) {
			saveOrUpdate(msg, secretId);
		}
	}

	public static synchronized void save(final List<SecretReviewModel> modelList,
			final String secretId) {
	}

	/**
	 * 数据库更新 全部评论
	 * 
	 * @param model
	 */
	public static void saveOrUpdate(SecretReviewModel model, String secretId) {

		// 用gson把model序列化成json保存
		Gson gson = new Gson();
		// The whole model becomes the row's data column, so updateWithNum can later rebuild the
		// model from it.
		String modelStr = gson.toJson(model);
		// An existing row is matched by reId alone, not by secretId.
		SecretComment comment = queryComment(model);
		if (comment == null) {
			comment = model.buildSecretComment(modelStr, secretId);
			// sortCode is the reId read as an int; for example, reId "42" gives sortCode 42, which
			// queryCommentBySecretId pages on. A non-numeric reId throws NumberFormatException.
			comment.setSortCode(Integer.parseInt(comment.getReId()));
			save(comment);
		} else {
			comment.setData(modelStr);
			comment.setSortCode(Integer.parseInt(comment.getReId()));
			update(comment);
		}
	}

	/**
	 * 数据库更新 点赞和回复评论数
	 */
	public static void updateWithNum(String reId, int supportNum, int subNum,
			String isSupported) {
		SecretComment comment = queryCommentById(reId);
		if (comment != null) {
			Gson gson = new Gson();
			// The stored JSON is decoded, three counters are overwritten and the model is encoded
			// back, so every other stored field keeps its value.
			SecretReviewModel model = gson.fromJson(comment.getData(),
					SecretReviewModel.class);
			model.setSubReviewNum(subNum);
			model.setSupportNum(supportNum);
			model.setIsSupported(isSupported);
			String modelStr = gson.toJson(model);
			comment.setData(modelStr);
			update(comment);
		}
	}

	/**
	 * 保存私聊评论
	 */
	public static synchronized void save(final SecretComment secretComment) {

		final User mySelf = UserManager.getInstance().getCurrentUser();
		// Nothing is written when the comment is null or no user is logged in.
		if (secretComment == null || mySelf == null) {
			return;
		}
		try {
			Callable<Boolean> aCallable = new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					QueryBuilder<SecretComment, Integer> qb = daoSecretComment
							.queryBuilder();

					// An empty owner is filled with the current user's id before the row is
					// matched and written.
					if (TextUtils.isEmpty(secretComment.belongUserId)) {
						secretComment.belongUserId = mySelf.getUserId();
					}
					// The match uses reId plus the current user's id, so each logged-in user keeps
					// a separate row for the same reply.
					qb.where().eq("reId", secretComment.reId)
							.and()
							.eq("belongUserId", mySelf.getUserId());

					SecretComment oldMsg = qb.queryForFirst();

					if (oldMsg != null) {
						// Copying the old _id makes update overwrite that row instead of adding a
						// second one.
						secretComment._id = oldMsg._id;
						daoSecretComment.update(secretComment);
					} else {
						daoSecretComment.create(secretComment);
					}

					return true;
				}
			};
			// The lookup and the write run in one ORMLite transaction; any exception is printed
			// and swallowed.
			TransactionManager.callInTransaction(
					daoSecretComment.getConnectionSource(), aCallable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same object is then inserted through greenDAO as well; this step runs even if the
		// transaction above threw.
		DaoSession daoSession = MyApplication.getApp().getDaoSession();
		if (daoSession != null) {
			SecretCommentDao dao = daoSession.getSecretCommentDao();
			if (dao != null) {
				dao.insert(secretComment);
			}
		}

	}

	/**
	 * Only the greenDAO store is updated, and nothing happens when the session or dao is missing.
	 */
	public static synchronized void update(SecretComment model) {
		LogUtil.i(tag, "upDate start=======");
		DaoSession daoSession = MyApplication.getApp().getDaoSession();
		if (daoSession != null) {
			SecretCommentDao dao = daoSession.getSecretCommentDao();
			if (dao != null) {
				dao.update(model);
				LogUtil.i(tag, "upDate success=======" + model);
			}
		}
	}

	/**
	 * 根据model从数据库查询
	 * 
	 * @return
	 */
	public static SecretComment queryComment(SecretReviewModel model) {
		// Returns the first greenDAO row whose reId equals the model's reId, or null when there is
		// no session, no dao or no match.
		DaoSession daoSession = MyApplication.getApp().getDaoSession();
		if (daoSession != null) {
			SecretCommentDao dao = daoSession.getSecretCommentDao();
			if (dao != null) {
				de.greenrobot.dao.query.QueryBuilder<SecretComment> query = dao
						.queryBuilder();
				query.where(SecretCommentDao.Properties.ReId.eq(model.getReId()));
				List<SecretComment> list = query.list();
				if (list == null || list.size() == 0) {
					return null;
				}
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * 根据id从数据库查询
	 * 
	 * @param accId
	 * @return
	 */
	public static SecretComment queryCommentById(String accId) {
		LogUtil.i(tag, "query start=======");
		DaoSession daoSession = MyApplication.getApp().getDaoSession();
		if (daoSession != null) {
			SecretCommentDao dao = daoSession.getSecretCommentDao();
			if (dao != null) {
				de.greenrobot.dao.query.QueryBuilder<SecretComment> query = dao
						.queryBuilder();
				// The argument is compared with the ReId column, the same key that queryComment
				// uses.
				query.where(SecretCommentDao.Properties.ReId.eq(accId));

				List<SecretComment> list = query.list();
				if (list == null || list.size() == 0) {
					return null;
				}
				LogUtil.i(tag, "query success=======" + list);
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * 根据私聊ID查询
	 * 
	 * @param msgId
	 */
	public static List<SecretComment> queryCommentBySecretId(String msgId,
			int startCode) {

		DaoSession daoSession = MyApplication.getApp().getDaoSession();
		if (daoSession != null) {
			SecretCommentDao dao = daoSession.getSecretCommentDao();
			if (dao != null) {
				de.greenrobot.dao.query.QueryBuilder<SecretComment> query = dao
						.queryBuilder();
				// The page size is 20 rows, sorted by ascending sortCode.
				query.limit(20);
				// ge(startCode + 1) keeps only rows strictly after startCode; for example,
				// startCode 40 returns rows with sortCode 41 and up for that secretId.
				query.where(
						query.and(SecretCommentDao.Properties.SecretId.eq(msgId),
								SecretCommentDao.Properties.SortCode.ge(startCode + 1)))
						.orderAsc(SecretCommentDao.Properties.SortCode);
				List<SecretComment> list = query.list();
				// An empty result returns null, not an empty list, so callers must check for null.
				if (list == null || list.size() == 0) {
					return null;
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * 从数据库删除
	 */
	public static synchronized void deleteComment(SecretReviewModel model) {
		LogUtil.i(tag, "delete start=======");
		// The row is found by reId first, so a model with no stored row is ignored.
		SecretComment comment = queryComment(model);
		if (comment != null) {
			DaoSession daoSession = MyApplication.getApp().getDaoSession();
			if (daoSession != null) {
				SecretCommentDao dao = daoSession.getSecretCommentDao();
				if (dao != null) {
					dao.delete(comment);
					LogUtil.i(tag, "delete success=======" + model);
				}
			}
		}
	}

	/**
	 * 根据id删除
	 * 
	 * @param id
	 */
	public static synchronized void deleteCommentById(String id) {
		LogUtil.i(tag, "delete start=======");
		// When no row has this reId, nothing is deleted and the success log is skipped.
		SecretComment comment = queryCommentById(id);
		if (comment != null) {
			DaoSession daoSession = MyApplication.getApp().getDaoSession();
			if (daoSession != null) {
				SecretCommentDao dao = daoSession.getSecretCommentDao();
				if (dao != null) {
					dao.delete(comment);
					LogUtil.i(tag, "delete success=======");
				}
			}
		}
	}

	/**
	 * 传上下文
	 * 
	 * @param context
	 */
	private void init(Context context) {

		this.context = context;
	}

}
