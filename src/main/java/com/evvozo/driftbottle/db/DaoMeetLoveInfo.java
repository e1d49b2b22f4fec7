/*
 * Caches entries built from `VoMeetLoveInfo` as `DBMeetLoveInfoModel` rows, keyed by an owner user
 * id that the caller passes in, with `flagId` identifying an entry within one owner's rows.
 * `saveAll` calls `queryCountByFlagId` for each entry and passes only unseen ones to `save`.
 * Reading is newest-first by descending `flagId`: `queryTop` returns the first page, and
 * `queryMore` continues below a given `flagId`. `init` must fill the static DAO before any other
 * call.
 */
package com.evvozo.driftbottle.db;

import com.evvozo.driftbottle.model.DBMeetLoveInfoModel;
import com.evvozo.driftbottle.model.VoMeetLoveInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.elmetec.manager.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DaoMeetLoveInfo {
	
	public static final String tag = "DaoMeetLoveInfo";
	private static Dao<DBMeetLoveInfoModel, Integer> daoMeetLoveInfo;
	
	public static void init(DBHelper dbHelper){
		try {
			if (daoMeetLoveInfo == null) {
				daoMeetLoveInfo = dbHelper.getDao(DBMeetLoveInfoModel.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据FlagId查找出，是否有同一个userId下，是否存在该FlagId的数据
	 */
	public static long queryCountByFlagId(int flagId , String userId){
		// Counts rows matching both `flagId` and owner. An `SQLException` is printed and reported
		// as 0, which `saveAll` then treats as not yet stored.
		long count = 0;
		 
		try {
			QueryBuilder<DBMeetLoveInfoModel, Integer> qb = daoMeetLoveInfo.queryBuilder();
			qb.where().eq("flagId", flagId).and().eq("belongUserId", userId);
			qb.setCountOf(true);	
			PreparedQuery<DBMeetLoveInfoModel> preparedQuery = qb.prepare();
			count =  daoMeetLoveInfo.countOf(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		return count;
	}
	
	
	/**
	 * 批量插入，当本地没有该条数据，就插入；如果有，就不插入
	 * @param list
	 * @param belongUserId 那个id下的缘表
	 */
	public static void saveAll(List<VoMeetLoveInfo> list ,String belongUserId){
		// A null list is ignored. Entries are checked and inserted one by one with no enclosing
		// transaction, so a failed insert, which is logged inside `save`, does not stop the loop
		// or undo earlier inserts.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				VoMeetLoveInfo voMeetLoveInfo = list.get(i);
				// 判断是否有该条数据
				if (queryCountByFlagId(voMeetLoveInfo.getFlagId(), belongUserId) == 0) {
					save(voMeetLoveInfo,belongUserId);
				}
			}
		}
		
	
		
	}
	
	/**
	 * 保存一条缘的信息 
	 * @param voMeetLoveInfo
	 * @param belongUserId 那个id下的缘表
	 */
	public static void save(VoMeetLoveInfo voMeetLoveInfo,String belongUserId){
		// `save` always inserts a new row and does no duplicate check of its own; `saveAll` does
		// that by counting first.
		DBMeetLoveInfoModel model = new DBMeetLoveInfoModel(voMeetLoveInfo,belongUserId);
		try {
			daoMeetLoveInfo.create(model);
			LogUtil.d(DaoMeetLoveInfo.tag , "save one DBMeetLoveInfoModel success");
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.d(DaoMeetLoveInfo.tag , "save one DBMeetLoveInfoModel fali:\n"  + e.getMessage());
		}
	}
	
	/**
	 * 根据flagId删除记录
	 * @param flagId 当前的id
	 * @param userId userId
	 */
	public static void deleteOneByFlagId(int flagId , String userId){
		try {
			DeleteBuilder<DBMeetLoveInfoModel, Integer> db = daoMeetLoveInfo.deleteBuilder();
			// The filter requires both owner and `flagId`, so the same `flagId` under another user
			// is left untouched.
			db.where().eq("belongUserId", userId).and().eq("flagId", flagId);
			db.delete();
			
			daoMeetLoveInfo.delete(db.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void delete() {
	}
	
	public static void updata() {
	}
	
	/**
	 * 根据flagId获取消息
	 * @param userId   当前的user id
	 * @param flagId   要查询的flagId
	 * @param num   未使用
	 * @return
	 */
	public static List<DBMeetLoveInfoModel> queryByFlagId(String userId ,int flagId ,int num){
		// Returns every row of this owner with this `flagId`. On `SQLException` the result is null
		// rather than an empty list, so callers must check for null.
		List<DBMeetLoveInfoModel> list = new ArrayList<DBMeetLoveInfoModel>();
		try {
			QueryBuilder<DBMeetLoveInfoModel, Integer> qb = daoMeetLoveInfo.queryBuilder();			
			qb.where().eq("belongUserId", userId).and().eq("flagId",flagId);
			qb.query();
			list = daoMeetLoveInfo.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * 往后翻页获取消息（分页）
	 * @param userId   当前的user id
	 * @param flagId   从该flagId之前开始
	 * @param num   每页的数据总数
	 * @return
	 */
	public static List<DBMeetLoveInfoModel> queryMore(String userId ,int flagId ,int num){
		List<DBMeetLoveInfoModel> list = new ArrayList<DBMeetLoveInfoModel>();
		try {
			QueryBuilder<DBMeetLoveInfoModel, Integer> qb = daoMeetLoveInfo.queryBuilder();			
			// Using `le` with `flagId - 1` selects rows strictly below `flagId`. For example,
			// passing 50 with `num` 10 returns up to ten rows with `flagId` 49 or lower, largest
			// first; the caller passes the smallest `flagId` it already holds. It returns null on
			// `SQLException`.
			qb.where().eq("belongUserId", userId).and().le("flagId",flagId - 1);
			qb.orderBy("flagId", false);
			
			qb.limit(num);
			qb.query();
			list = daoMeetLoveInfo.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * 获取置顶消息数据
	 * @param userId 当前的user Id
	 * @param num
	 * @return
	 */
	public static List<DBMeetLoveInfoModel> queryTop(String userId ,int num){
		// Returns the `num` rows with the highest `flagId` for this owner, which form the first
		// page before any `queryMore` call; it returns null on `SQLException`.
		List<DBMeetLoveInfoModel> list = new ArrayList<DBMeetLoveInfoModel>();
		try {
			QueryBuilder<DBMeetLoveInfoModel, Integer> qb = daoMeetLoveInfo.queryBuilder();			
			qb.where().eq("belongUserId", userId);
			qb.orderBy("flagId", false);
			
			qb.limit(num);
			qb.query();
			list = daoMeetLoveInfo.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
}
