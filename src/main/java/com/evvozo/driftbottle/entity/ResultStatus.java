/*
 * Integer result codes returned by the server, each a public constant named with its value.
 * Callers compare a response status against these, with 0 meaning success and the rest marking
 * specific failures such as missing users, deleted conversations, missing entities or rate limits.
 */
package com.evvozo.driftbottle.entity;

/**
 * 服务端结果状态码
 */
public final class ResultStatus {

	/** 成功 */
	public static final int SUCCESS = 0;
	
	/** 1000 无更多数据 */
	public static final int NOT_HAVE_MORE_DATA_1000 = 1000;

	/** 100002 用户不存在 */
	public static final int USER_NOT_EXIST_100002 = 100002;
	
	/** 100010 会话被删除 */
	public static final int RESULT_STATUS_100010 = 100010;

	/** 100005 删除会话 */
	public static final int DEL_CONVERSATION_100005 = 100005;
	
	/** 100060 该用户启用了密语转发功能，向他投递设定了回复密语的漂流瓶，可以让他转发密语给您 */
	public static final int RESULT_STATUS_100060 = 100060;
	
	/** 100061 该用户启用了密语转发功能，向他（她）赠送瓶子时，可以让他（她）转发密语给您 */
	public static final int RESULT_STATUS_100061 = 100061;
	
	/** 100027 该用户在您的黑名单列表中 */
	public static final int RESULT_STATUS_100027 = 100027;

	/** 未登入密语限制 */
	public static final int UNLOGIN_SECRET_LIMIT_8000 = 8000;
	
	/** 密语不存在 */
	public static final int ENTITY_NOT_EXIST_8001 = 8001;
	
	/** 评论不存在 */
	public static final int COMMENT_NOT_EXIST_8002 = 8002;
	
	/** 红包已被领取16到3小时之前的红包已失效 */
	public static final int OPEN_RED_PACKET_FAIL_8003 = 8003;
	
	/** 不是个性瓶 */
	public static final int NOT_SPECIAL_BOTTLE_8004 = 8004;
	/** 实体不存在 */
	public static final int ENTITY_NOT_8005 = 8005;
	
	/** 8007 会话不一致 */
	public static final int ResultStatus_8007 = 8007;

	/** 8012 会话不合法 */
	public static final int RESULT_STATUS_8012 = 8012;
	
	/** 密码错误 */
	public static final int AUTH_FAILE_99994 = 99994;

	public static final int DEVICE_ERROR_8009 = 8009;
	
	/** 8017 10分钟内-请稍后发布 */
	public static final int RESULT_STATUS_8017 = 8017;

	/**
	 * The private constructor blocks instantiation, so the class serves only as a holder of
	 * constants.
	 */
	private ResultStatus() {

	}

}
