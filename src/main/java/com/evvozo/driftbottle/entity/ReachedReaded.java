package com.evvozo.driftbottle.entity;

import java.io.Serializable;
import java.util.List;

//阅后即焚
public class ReachedReaded implements Serializable {
	/**
	 * Field names are kept as they are because this class is Java-serialized; renaming a field
	 * drops its value from existing data.
	 */
	private static final long serialVersionUID = 5689658005583267007L;
	public int id;//到达记录的id  用来清除数据
	
	//conversationId，  receiverId， cids， senderId，sid，subType,createTime
	public int subType;//通知子类型 1已达  2已焚
	public String receiverId;//已达id
	public int sid;// 信息编号，对应通知：订阅信息已达编号
	public String conId;// 会话id
	public List<String> cids;// 消息号列表
	public long createTime;// 毫秒值
	public String senderId;
	public ReachedReaded() {		
	}
	
}
