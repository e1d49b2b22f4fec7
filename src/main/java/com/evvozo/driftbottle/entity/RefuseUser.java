/*
 * Keeps two serialized lists of blocked users in files read and written through MyApplication.
 * blackUserList takes users of either block type, while myBlackUserList takes only users added
 * with BLACK_TYPE_BLACKLIST. Adding and removing each read the lists, change them and save them
 * inside a Thread queued on Th. The two lookups instead read the files in the caller's own thread.
 * Matching always uses a probe RefuseUser with only its userId set, so indexOf and remove depend
 * on the equals inherited from User.
 */
package com.evvozo.driftbottle.entity;

import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.Th;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 黑名单
 */
public class RefuseUser extends User implements Serializable {
	
	
	private static final long serialVersionUID = 1L;

	/**
	 * File keys passed to readObject and saveObject; the two lists are stored independently.
	 */
	public static final String SAVE_FILE_NAME_MYBLACKUSERLIST = "myBlackUserList";//保存文件文件名
	
	public static final String SAVE_FILE_NAME_BLACKUSERLIST = "blackUserList";
	
	public static final int BLACK_TYPE_REPORT = 0;//被举报加入黑名单
	public static final int BLACK_TYPE_BLACKLIST = 1;//拉黑加入黑名单
	
	public int blackType;//黑名单 类型   0:被举报  1:黑名单
	
	/**
	 * 添加用户到拒绝接收列表中
	 * @param userId
	 */
	public static void addUserToRefuseUserList(final String userId,final int blackType){
		// Both lists are read fresh from their files each time, and a null result (no saved file)
		// becomes an empty list before use.
		Th.getInstance().addTask(new Thread(){
			@Override
			public void run() {
				
				RefuseUser blackListUser = new RefuseUser();
				blackListUser.setUserId(userId);
				
				MyApplication myApp = MyApplication.getApp();
				ArrayList<RefuseUser> blackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_BLACKUSERLIST);
				if(blackUserList==null){
					blackUserList = new ArrayList<RefuseUser>();
				}
				
				ArrayList<RefuseUser> myBlackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_MYBLACKUSERLIST);
				if(myBlackUserList==null){
					myBlackUserList = new ArrayList<RefuseUser>();
				}
				
				
				// A report adds the user only to blackUserList, while a block adds to both lists.
				// Each list is saved only when the user was not already there, so repeating a call
				// creates no duplicate and no rewrite.
				if(blackType==BLACK_TYPE_REPORT){
					int index = blackUserList.indexOf(blackListUser);
					if(index==-1){
						blackUserList.add(blackListUser);
						myApp.saveObject(blackUserList, SAVE_FILE_NAME_BLACKUSERLIST);
					}
				}else if(blackType==BLACK_TYPE_BLACKLIST){
					int index = blackUserList.indexOf(blackListUser);
					if(index==-1){
						blackUserList.add(blackListUser);
						myApp.saveObject(blackUserList, SAVE_FILE_NAME_BLACKUSERLIST);
					}
					
					int index2 = myBlackUserList.indexOf(blackListUser);
					if(index2==-1){
						myBlackUserList.add(blackListUser);
						myApp.saveObject(myBlackUserList, SAVE_FILE_NAME_MYBLACKUSERLIST);
					}
				}
				printblackList();
				
				super.run();
			}
			
		});
		
	}
	
	/**
	 * 从拒绝接收列表移除用户
	 */
	public static void removeUserFromRefuseUserList(final String userId){
		Th.getInstance().addTask(new Thread(){
			@Override
			public void run() {
				
				RefuseUser blackListUser = new RefuseUser();
				blackListUser.setUserId(userId);
				
				MyApplication myApp = MyApplication.getApp();
				
				ArrayList<RefuseUser> myBlackList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_MYBLACKUSERLIST);
				// Removal ignores block type and takes the user out of both lists. A list that is
				// missing or empty is skipped without saving, but a non-empty list is saved even
				// if the user was not in it.
				if(myBlackList!=null&&!myBlackList.isEmpty()){
					myBlackList.remove(blackListUser);
					myApp.saveObject(myBlackList, SAVE_FILE_NAME_MYBLACKUSERLIST);
				}
				
				ArrayList<RefuseUser> blackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_BLACKUSERLIST);
				if(blackUserList!=null&&!blackUserList.isEmpty()){
					blackUserList.remove(blackListUser);
					myApp.saveObject(blackUserList, SAVE_FILE_NAME_BLACKUSERLIST);
				}
				
				printblackList();
				
				super.run();
			}
			
		});
	}
	
	public static void printblackList(){
	}
	
	/**
	 * 查看用户是否在拒绝接收ERROR_LIST中
	 * @param userId
	 * @return
	 */
	public static RefuseUser userIsInRefuseUserList(String userId){
		// Returns the stored entry, or null. myBlackUserList is consulted only when blackUserList
		// is null or empty, so a non-empty blackUserList decides the answer alone.
		RefuseUser refuseUser = null;
		printblackList();
		MyApplication myApp = MyApplication.getApp();
		ArrayList<RefuseUser> blackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_BLACKUSERLIST);
		ArrayList<RefuseUser> myBlackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_MYBLACKUSERLIST);
		
		if(blackUserList!=null&&!blackUserList.isEmpty()){
			RefuseUser blackListUser = new RefuseUser();
			blackListUser.setUserId(userId);
			int index = blackUserList.indexOf(blackListUser);
			if(index!=-1){
				refuseUser = blackUserList.get(index);
			}
		}else if(myBlackUserList!=null&&!myBlackUserList.isEmpty()){
			RefuseUser blackListUser = new RefuseUser();
			blackListUser.setUserId(userId);
			int index = myBlackUserList.indexOf(blackListUser);
			if(index!=-1){
				refuseUser = myBlackUserList.get(index);
			}
		}
		return refuseUser;
	}
	/**
	 * Reads only myBlackUserList, so it is true only for users added with BLACK_TYPE_BLACKLIST and
	 * not yet removed.
	 */
	public static boolean userIsInBlacklist(String userId){
		RefuseUser refuseUser = null;
		printblackList();
		MyApplication myApp = MyApplication.getApp();
		ArrayList<RefuseUser> myBlackUserList = (ArrayList<RefuseUser>) myApp.readObject(SAVE_FILE_NAME_MYBLACKUSERLIST);
		
		if(myBlackUserList!=null&&!myBlackUserList.isEmpty()){
			RefuseUser blackListUser = new RefuseUser();
			blackListUser.setUserId(userId);
			int index = myBlackUserList.indexOf(blackListUser);
			if(index!=-1){
				refuseUser = myBlackUserList.get(index);
			}
		}
		return refuseUser!=null;
	}

}
