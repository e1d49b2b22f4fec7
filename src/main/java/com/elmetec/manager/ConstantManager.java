/*
 * Holds the app's shared constants as static final fields on a final class with no methods, so
 * callers read them directly. Because primitive and String constants with constant initializers
 * are inlined into each caller at compile time, changing a value here takes effect only where
 * callers are recompiled. The int codes fall into separate ranges per purpose: content types in
 * 5000–5016, push types in 1000–1030, 2000–2003 and 3001–3007, and request codes in 1–48 plus
 * 1001, 1101 and 1102. The String constants are keys, IDs compared by value, or URL and path
 * fragments.
 */
package com.elmetec.manager;

/**
 * 常量聚集地
 */
public final class ConstantManager {

	/**
	 * These three week IDs sit apart from the other ranking IDs below; the KING group further down
	 * has ALL, DAY and NEW_TOP entries, and its only week entries are these.
	 */
	public static final String KING_WEEK_1 = "hot1001top10021";
	public static final String KING_WEEK_2 = "hot1001top10022";
	public static final String KING_WEEK_3 = "hot1001top10023";
	
	
	
	
    /**********************************    消息类型      *********************************************/
    public static final int CONTENT_TYPE_TEXT = 5000;// 文本消息类型
    /**
     * Content types run from 5000 through 5016 with no gaps. The IMUtils senders that set a type
     * write the same value to both Msg.msgType and MsgContent.msgType.
     */
    public static final int CONTENT_TYPE_IMG = 5001; // 图片消息类型
    public static final int CONTENT_TYPE_CARD = 5002; // 名片消息类型
    public static final int CONTENT_TYPE_VIDEO = 5003; // 视频消息类型
    public static final int CONTENT_TYPE_WEB = 5005; // 网页消息
    public static final int CONTENT_TYPE_SAY_HELLO = 5006; // 招呼消息
    public static final int CONTENT_TYPE_GIFT = 5007; // 礼物消息
    public static final int CONTENT_TYPE_GAME = 5008; // 游戏消息
    /**
     * Declared after 5008 but numbered 5004, which fills the gap between video (5003) and web
     * (5005).
     */
    public static final int CONTENT_TYPE_AUDIO = 5004;// 语音消息
    public static final int CONTENT_TYPE_DEL_BOTTLE_NOTIFY = 5009; // 删除漂流瓶消息
    public static final int CONTENT_TYPE_CREATE_BOTTLE = 5010; //创建漂流瓶消息
    public static final int CONTENT_TYPE_GAME_NOTIFY = 5011; //游戏推送消息
    public static final int CONTENT_TYPE_PACKET = 5012; //红包消息
    public static final int CONTENT_TYPE_PACKET_NOTIFY = 5013; //红包提醒
    public static final int CONTENT_TYPE_MONEY_PIC = 5014; //要求照片提醒
    public static final int CONTENT_TYPE_MONEY_PIC_RECEIVE = 5015; //照片支付提醒
    public static final int CONTENT_TYPE_FGI = 5016; //FGI消息类型

    /**
     * Held as a String, so matching a userId against it is a string comparison, not a numeric one.
     */
    public static final String GHOST_USER = "201405071113018082512"; //会话中的幽灵使者, 后台推送过来的消息记录userId必须为该值
    
    /**********************************    接口定义      *********************************************/
    public static final String MYWEB_URL = "http://www.company.example";  //这是公司的主页
    public static final String SDK_SINAWEIBO_UID = "YOUR_SINAWEIBO_UID"; //新浪微博应用 UID
    /**
     * Ends with the query parameter name and "=", so a bottle id is concatenated directly after
     * it, for example "...share?bottleId=" + "123".
     */
    public static final String SHARE_URL = "http://www.company.example/BottleOss/bottle/share?bottleId="; //分享的URL
    public static final String SHARE_TITLE = "漂流瓶子分享";
    
    public static final String HELPURL = "http://www.company.example/BottleOss/mbhelp.htm";//帮助链接
    /**********************************    配置管理*********************************************/
    public static final String DELFAULT_USER_ID = "0000000000";
    public static final String DELFAULT_AUTH = "0000000000";
    /**
     * The 90L makes the whole product long: 90 × 24 × 3,600,000 = 7,776,000,000 ms, which is
     * larger than Integer.MAX_VALUE (2,147,483,647) and would overflow if computed in int.
     */
    public static final long CACHE_TIME_OUT_TIME = 90L * 24 * 3600000; // 缓存超时 3个月

    /**
     * Key strings. Renaming a constant is harmless, but changing its quoted value breaks any
     * lookup that was made with the old text.
     */
    public static final String SAVE_MY_ALBUM = "save_my_album";
    public static final String TOP_UPDATE = "top_update";
    public static final String MY_SKIP = "my_skip";
    public static final String SKIN_STORE_MAX_UPDATETIME = "skin_store_max_updatetime";
    public static final String MY_SKIN_MAX_UPDATETIME = "my_skin_max_updatetime";
    /**
     * An action string: a broadcast sender and receiver match only when both use this exact text.
     */
    public static final String USERINFOCHANGE_BROADCAST_ACTION = "com.evvozo.driftbottle.userinfochangereceiver";

    /**********************************    定时器管理      *********************************************/
    public static final int GAME_TIME_OUT_TIME = 24 * 60 * 60 * 1000; // 提示炉亮完的时间
    /**
     * Evaluates to 60 × 1000 × 2 = 120,000 ms (two minutes). The line above gives 24 × 60 × 60 ×
     * 1000 = 86,400,000 ms, which still fits in int.
     */
    public static final int IM_MAX_TIME_OUT = 60 * 1000 * 2;
    /**
     * 30,000 ms, a quarter of IM_MAX_TIME_OUT.
     */
    public static final int MAX_START_AFTER_MAX_TIME_OUT = 30 * 1000; //消息接受超时重连时间
    /**
     * A count of attempts, not a duration like its neighbours.
     */
    public static final int IM_RECONNECT_NUMBER = 10; //im连接重连次数


    /**********************************    图片管理      *********************************************/
    public static final String PREFIX_HTTP = "http://";
    public static final String PREFIX_FILE = "file://";
    public static final String PREFIX_DRAWABLE = "drawable://";

    /**********************************    请求码管理      *********************************************/
    public static final int REQUEST_CODE_PHOTO_CAMERA = 0x1;// 照相
    /**
     * Hex and decimal literals are mixed across the request codes, so compare decimal values when
     * checking for clashes; this block runs 1–3 and 12–21 (0xc–0x15).
     */
    public static final int REQUEST_CODE_PHOTO_ALBUM = 0x2;// 相册
    public static final int REQUEST_CODE_PHOTO_CROP_RESULT = 0x3;// 剪切后的数据
    public static final int REQUEST_CODE_GIFT_TANKS = 0xc;// 送礼后获取鱼缸数据
    public static final int REQUEST_CODE_SET_CHAT_BG = 0xd;// 设置聊天背景
    public static final int REQUEST_CODE_SET_CONVERSATION = 0xe;// 设置会话
    public static final int REQUEST_CODE_SEL_MONEY_PIC = 0xf;//付费后返回发照片界面
    public static final int REQUEST_CODE_SE_MONEY_PIC2 = 0x10;//付费后返回发照片界面
    public static final int REQUEST_CODE_SEE_MONEY_IMG = 0x11; // 查看付费照片后返回
    public static final int REQUEST_CODE_TELEPHONE_BOOTH_FILTER = 0x12; //电话亭选择地区后的回调
    public static final int REQUEST_CODE_GO_FGI = 0x13; //电话后去FGI
    public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 0x14; //查看打不过就跑后回调
    public static final int REQUEST_CODE_GROUP_DETAIL = 0x15; // 查群详情 退群后回调
    /**
     * Decimal 23 follows 0x15 (21); no request code in this class uses 22.
     */
    public static final int REQUEST_CODE_SELECT_VIDEO = 23; // 选择视频
    public static final int REQUEST_CODE_SELECT_FILE = 24; // 选择文件
//============================================拍场识别======================================
    public static final int REQUEST_CODE_PLAY_GAME = 0x9;// 拍场识别 - 拍场-漂流瓶
    public static final int REQUEST_CODE_SIGN_BOTTLE = 0x7;// 拍场识别 - 签名-漂流瓶(初始化的时候，从网络获取，并且将其改成布尔值true保存在本地)
    public static final int REQUEST_CODE_QUESTION_BOTTLE = 0xa;// 拍场识别 - 问答-漂流瓶
    public static final int REQUEST_CODE_NOR_BOTTLE = 0xb;// 拍场识别 - 普通-漂流瓶
    /**
     * 0x3e9 is 1001 in decimal, far above the small codes around it.
     */
    public static final int REQUEST_CODE_EXCHANGE_CHARM = 0x3e9; //魅力值换礼物后回调
    public static final int REQUEST_CODE_ATTESTATION = 1101; // 认证
    public static final int REQUEST_CODE_AUDIO_SIGN = 1102; // 语音签名
    //============================================IM模块======================================
    public static final int REQUEST_CODE_CREATE_SECRET = 0x4;// 创建秘密瓶
    public static final int REQUEST_CODE_CREATE_BOTTLE = 0x5;// 创建普通瓶
    public static final int REQUEST_CODE_SYA_HELLO = 0x6;// 对话界面打招呼功能
    public static final int REQUEST_CODE_SEND_GIFT = 0x8; //给某人送礼界面
    /**
     * 0x19 is 25, continuing after the decimal 23 and 24 above.
     */
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 0x19; //添加到黑名单界面
    //============================================聊天模块==========================
    public static final int REQUEST_CODE_EMPTY_HISTORY = 0x1a; // 清空聊天记录
    public static final int REQUEST_CODE_CONTEXT_MENU = 0x1b;
    
    /**
     * 0x1c (28) is also the value of REQUEST_CODE_PLAYING_GAME two lines down. A switch over
     * request codes cannot list both as case labels, and a result for either comes back with the
     * same int.
     */
    public static final int REQUEST_CODE_MAP = 0x1c;  // 地图分享经纬度
    /**
     * 0x1e is 30 and is declared before the 0x1d (29) codes below.
     */
    public static final int REQUEST_CODE_LOCATION = 0x1e;  // 请求定位
    public static final int REQUEST_CODE_PLAYING_GAME = 0x1c; //正在玩游戏中

    /**
     * 0x1d (29) is shared with REQUEST_CODE_PICTURE, so the two cannot be told apart by value.
     */
    public static final int REQUEST_CODE_PLAYED_GAME = 0x1d; //玩完游戏

    public static final int REQUEST_CODE_PICTURE = 0x1d; //查看图片

    /**
     * 0x1f and 0x20 are 31 and 32, which close the gap up to the earning block's 33.
     */
    public static final int REQUEST_CODE_NET_DISK = 0x1f; // 网盘功能
    public static final int REQUEST_CODE_QQ = 0x20; //qq分享
    //============================================赚取金币模块==========================
    public static final int REQUEST_CODE_EDIT_USER_INFO_ADDRESS = 0x21; //编辑用户信息
    public static final int REQUEST_CODE_EDIT_USER_INFO_JOB = 0x22; //编辑用户信息
    public static final int REQUEST_CODE_ONE = 0x23; //前往玩游戏领金币
    public static final int REQUEST_CODE_TWO = 0x24;//约会推荐
    public static final int REQUEST_CODE_THREE = 0x25;//前往招呼界面
    public static final int REQUEST_CODE_FOUR = 0x26; //打招呼
    /**
     * REQ_CODE_ONE to REQ_CODE_FOUR (39–42) are distinct values from REQUEST_CODE_ONE to
     * REQUEST_CODE_FOUR (35–38), despite the similar names.
     */
    public static final int REQ_CODE_ONE = 0x27; //玩游戏后回调
    public static final int REQ_CODE_TWO = 0x28; //认证拍照后回调
    public static final int REQ_CODE_THREE = 0x29; //发红包后回调
    public static final int REQ_CODE_FOUR = 0x2a;  //购买道具后回调
    public static final int REQUEST_CODE_BUYPROP = 43; // 购买道具
    public static final int REQUEST_CODE_LOGIN_RESET = 44; // 登录重置
    public static final int REQUEST_CODE_SEND_PACKET = 45; // 发红包
    public static final int REQUEST_CODE_REORDER_VIDEO = 46; // 录制视频
    public static final int REQUEST_CODE_VIDEO_ALBUM = 47; // 视频相册
    public static final int REQUEST_CODE_RECHARGE_MONEY = 48; // 充值

    /**********************************    功能管理/ 打点ID ID**********************************************/
    public static final String CHARM_ALL_1 = "hot1000top10001"; //全区魅力榜1
    public static final String CHARM_ALL_2 = "hot1000top10002"; //全区魅力榜2
    public static final String CHARM_ALL_3 = "hot1000top10003"; //全区魅力榜3
    public static final String CHARM_WEEK_1 = "hot1001top10001"; //周魅力榜1
    public static final String CHARM_WEEK_2 = "hot1001top10002"; //周魅力榜2
    public static final String CHARM_WEEK_3 = "hot1001top10003"; //周魅力榜3
    public static final String CHARM_DAY_1 = "hot1002top10001"; //日魅力榜1
    public static final String CHARM_DAY_2 = "hot1002top10002"; //日魅力榜2
    public static final String CHARM_DAY_3 = "hot1002top10003"; //日魅力榜3
    public static final String CHARM_NEW_TOP_1 = "hot1003top10001"; //榜样1
    public static final String CHARM_NEW_TOP_2 = "hot1003top10002"; //榜样2
    public static final String CHARM_NEW_TOP_3 = "hot1003top10003"; //榜样3

    public static final String KING_ALL_1 = "hot1000top10021"; //全区富豪榜1
    public static final String KING_ALL_2 = "hot1000top10022"; //全区富豪榜2
    public static final String KING_ALL_3 = "hot1000top10023"; //全区富豪榜3
    
    public static final String KING_DAY_1 = "hot1002top10021"; //日财富榜1
    public static final String KING_DAY_2 = "hot1002top10022"; //日财富榜2
    public static final String KING_DAY_3 = "hot1002top10023"; //日财富榜3
    public static final String KING_NEW_TOP_1 = "hot1003top10021"; //榜样1
    public static final String KING_NEW_TOP_2 = "hot1003top10022"; //榜样2
    public static final String KING_NEW_TOP_3 = "hot1003top10023"; //榜样3

    public static final String WEALTH_ALL_1 = "hot1000top10011"; //全区财富榜1
    public static final String WEALTH_ALL_2 = "hot1000top10012"; //全区财富榜2
    public static final String WEALTH_ALL_3 = "hot1000top10013"; //全区财富榜3
    public static final String WEALTH_WEEK_1 = "hot1001top10011"; //周财富榜1
    public static final String WEALTH_WEEK_2 = "hot1001top10012"; //周财富榜2
    public static final String WEALTH_WEEK_3 = "hot1001top10013"; //周财富榜3
    public static final String WEALTH_DAY_1 = "hot1002top10011"; //日财富榜1
    public static final String WEALTH_DAY_2 = "hot1002top10012"; //日财富榜2
    public static final String WEALTH_DAY_3 = "hot1002top10013"; //日财富榜3
    public static final String WEALTH_NEW_TOP_1 = "hot1003top10011"; //榜样1
    public static final String WEALTH_NEW_TOP_2 = "hot1003top10012"; //榜样2
    public static final String WEALTH_NEW_TOP_3 = "hot1003top10013"; //榜样3

    public static final String GIFT_TOP_1 = "hot1000top10041"; //礼物榜1
    public static final String GIFT_TOP_2 = "hot1000top10042"; //礼物榜2
    public static final String GIFT_TOP_3 = "hot1000top10043"; //礼物榜3
    /**********************************    返回码管理      *********************************************/
    public static final int RESULT_CODE_FGI_TIME_OUT = 0x1; //fgi超时时返回码
    public static final int RESULT_CODE_FGI_CLOSE = 0x2; //放弃游戏返回
    public static final int RESULT_CODE_FGI_GAME_OVER = 0x3; //游戏结束

    /**********************************    性别管理      *********************************************/
    public static final int GENDER_ALL = 1000;  //全部
    public static final int GENDER_GRIL = 1001;  //妹
    public static final int GENDER_BOY = 1002; //汉子

    /**********************************    权限管理    *********************************************/
    public static final int DEFAULT_UNVIP_VISITOR_NUM = 10; //非会员最大访客数
    public static final int DEFAULT_VIP_VISITOR_NUM = 30; //会员最大访客数
    public static final int DEFAULT_NO_LIMIT = 99999;//无限制
    public static final int UPVIP_MAX_LOOK_PHOTO_NUMBER = 4; //高级会员最大查看同一个人对站的照片数量

    /**********************************    IMAGELOADER管理      *********************************************/
    public static final String IMAGELOADER_CACHE =  "driftbottle/cache";

    /**********************************    下拉加一管理      *********************************************/
    public static final int ADD_DATA_TO_TOP = 0; //列表增加数据到头部
    public static final int ADD_DATA_TO_LAST = 1; //列表增加数据到尾部

    /**********************************    分页管理      *********************************************/
    public static final int PAGE_NUM = 20; //每页个数
    /**
     * Derived as 20 × 3 = 60, so changing PAGE_NUM also changes this value.
     */
    public static final int PAGE_NUM_DOWM = PAGE_NUM * 3; //向下拉刷新个数
    /**
     * 10,000 is a cap well above one page of 20.
     */
    public static final int PAGE_MAX_NUM = 10000; //分页最大个数

    /**********************************    声音管理      *********************************************/
    public static final int MAX_AUDIO_TIME = 1000 * 60; //语音最大录制时间
    public static final int MIN_SIGN_RECORD_TIME = 2000; //签名最小录制时间
    public static final int MIN_RECORD_TIME = 1000;//按钮按下录制最小时间
    /**
     * Fractions of screen width: the maximum 0.5 is twice the minimum 0.25.
     */
    public static final float MAX_AUDIO_WIDTH_OF_SCREEN = 0.5f;//录音条占屏幕的最大的宽度
    public static final float MIN_AUDIO_WIDTH_OF_SCREEN =0.25f;//录音条占屏幕的最小的宽度

    public static final String BROADCAST_EXTRA_BRANCH = "broadcast_extra_branch";  //广播的额外信息标识
    public static final String INTENT_EXTRA_BRANCH = "intent_extra_branch";     //跳转到新页面的额外信息标识
    /**
     * Holds only the prefix "LV."; a level number is appended to form the badge text.
     */
    public static final String BADGE_LV = "LV.";     //等级提示LV.0--LV.15
    public static final String BADGE_VIP = "VIP";    //VIP

    /**
     * Holds only the text "/140". No int 140 is defined here, so any numeric limit kept elsewhere
     * must match it.
     */
    public static final String TEXT_LIMIT_DEFAULT_140 = "/140"; //默认文字限制最大140个字

    /**
     * Key strings in camelCase, unlike the lower-case underscore keys above.
     */
    public static final String MAX_MSG_ID = "maxMsgId"; //新消息最大id
    public static final String MAX_PUSH_ID = "maxPushId"; //全部推送消息最大id
    public static final String MAX_REACH_AND_READED_ID = "maxReachAndReadedId"; //以读或以发消息最大id

    /**********************************    红包类排行管理        **********************************************/
    public static final long MIN_LEN_PWD = 6;
    /**
     * Two fixed amounts, 50 and 100, with the second double the first.
     */
    public static final int FGI_MONEY_50 = 50; //50魅力值
    public static final int FGI_MONEY_100 = 100; //100魅力值

    public static final int YK_MAX_PICKUP_NUM = 3; //优客碰一碰最大一次扫描次数

    /**********************************    数据库相关管理     *********************************************/
    public static final String DB_NAME = "driftBottle_store"; //数据库名称

    /**********************************     名称相关管理     *********************************************/
    public static final String CONVERSATION_SYS_NOTIFY = "99999910"; //系统通知

    public static final String CONVERSATION_RED_PACKET = "99999915"; //红包
    public static final String CONVERSATION_VISIT = "99999914"; //访问
    /**
     * 99999923 appears twice, as CONVERSATION_SAY_HELLO and CONVERSATION_HI, so both constants
     * name the same conversation ID.
     */
    public static final String CONVERSATION_SAY_HELLO = "99999923"; //皮卡丘
    public static final String CONVERSATION_HI = "99999923"; //皮卡丘
    /**
     * 99999999 sits apart from the 9999991x and 9999992x values of the other conversation IDs.
     */
    public static final String CONVERSATION_GIFT = "99999999"; //礼物
    public static final String CONVERSATION_GAME = "99999912"; //魔法棒
    public static final String CONVERSATION_MEET = "99999916"; //约会推荐


    /************   消息来源管理        ***********/
    /**
     * 推送消息类型
     **/
    public static final int PUSH_TYPE_REPORT = 1000; //消息推送类型 心跳报告
    /**
     * Push types 1000–1014 are declared slightly out of order (1002 before 1001). The range then
     * jumps to 1020–1030, so 1015–1019 are not defined here.
     */
    public static final int PUSH_TYPE_NEW_GIFT = 1002; //有人送礼
    public static final int PUSH_TYPE_RECHARGE_SUCCESS_NEW_NOTIFY = 1001; // 充值成功
    public static final int PUSH_TYPE_GIFT_S_NEW_NOTIFY = 1003; //礼物提醒
    public static final int PUSH_TYPE_OFFICE_NEW_NOTIFY = 1004; //系统通知
    public static final int PUSH_TYPE_GAME = 1005; //有人玩游戏
    public static final int PUSH_TYPE_VIP_SUCCESS_NEW_NOTIFY = 1006; //会员升级
    public static final int PUSH_TYPE_UPDATE_USER_STATE = 1007; //取消会员升级
    public static final int PUSH_TYPE_RED_VISTOR_NEW_NOTIFY = 1008; //有人访问
    public static final int PUSH_TYPE_ADD_TO_REFUSEUSER = 1009; //有人添加你到黑名单
    public static final int PUSH_TYPE_REMOVE_FROM_REFUSEUSER = 1010; //有人把你移除了黑名单
    public static final int PUSH_TYPE_VZONE_GAME = 1011; //有人对你玩游戏
    public static final int PUSH_TYPE_MONEY_PIC_PAY_SUCCESS = 1012; //照片支付成功
    public static final int PUSH_TYPE_APPLY_SUCCESS = 1013; //申请照片支付成功
    public static final int PUSH_TYPE_USER_WARN = 1014; //用户警告
    public static final int PUSH_TYPE_BOTTLE_NEW_NOTIFY = 1020; //有人回复漂流瓶
    public static final int PUSH_TYPE_SECRET_NEW_NOTIFY = 1021; //有人回复漂流瓶
    public static final int PUSH_TYPE_RED_BOTTLE_NEW_NOTIFY = 1022; //有人回复红包漂流瓶
    public static final int PUSH_TYPE_MEET = 1023; // 有人约会
    public static final int PUSH_TYPE_PIC_NOT_PASS = 1024; // 照片未通过
    public static final int PUSH_TYPE_BEACH_GAME = 1025; // 海滩游戏
    public static final int PUSH_TYPE_ATTENTION = 1026; // 有人关注
    public static final int PUSH_TYPE_MEETING_CALL_LIKE_SUCCESS_NEW_NOTIFY = 1027; //发出招呼 , 喜欢
    public static final int PUSH_TYPE_RECHARGE_TELEPHONE_SUCCESS_NEW_NOTIFY = 1028; //充话费
    public static final int PUSH_TYPE_CALL_AUTH_RESULT = 1029; //通话认证结果
    public static final int PUSH_TYPE_MEETING_CALL_HATE_SUCCESS_NEW_NOTIFY = 1030; //发出招呼 , 不喜欢

    /**
     * 串口消息
     **/
    public static final int PUSH_TYPE_RECHARGE_SIP_RESTART = 3001;//充值时重启SIP
    /**
     * Serial-port codes 3001–3007 form their own contiguous block with no overlap with the other
     * push types.
     */
    public static final int PUSH_TYPE_ACCEPT_CHALLENGE = 3002;//FGI接收应战
    public static final int PUSH_TYPE_ACCEPT_CHALLENGE_START = 3003;//FGI发送开始游戏
    public static final int PUSH_TYPE_ACCEPT_CHALLENGED_EXIT = 3004;//FGI发送被迫退出游戏
    public static final int PUSH_TYPE_FGI_TIMEOUT = 3005; //FGI挑战时某一方超时
    public static final int PUSH_TYPE_FGI_GO_ON_CHALLENGE = 3006; //FGI游戏一轮完成后对方点击继续挑战
    public static final int PUSH_TYPE_FGI_UNCHALLENGE_EXIT = 3007; //FGI游戏一轮完成后对方点击退出

    /**
     * 游戏推送消息
     **/
    public static final int PUSH_TYPE_GAME_RESULT_NEW_NOTIFY = 2000; //有人回复你的结果通知
    /**
     * Status pushes 2000–2003 form a separate block from the 1000s and 3000s.
     */
    public static final int PUSH_TYPE_REACHED_NOTIFY = 2001; // 我发送的状态推送
    public static final int PUSH_TYPE_READED_USER = 2002; //我已读的状态
    public static final int PUSH_TYPE_READED_SERVER = 2003; //对方已读我的消息

    /**********************************    IM模块管理      *********************************************/
    public static final long FGI_MAX_TIME = 30 * 1000; //用户挑战类型
    /**
     * 60,000, twice FGI_MAX_TIME.
     */
    public static final long FGI_WAIT_MAX_TIME = 60 * 1000;
    /**
     * Written as a literal 3,600,000, which is one hour if read in milliseconds like its
     * neighbours.
     */
    public static final long fgi_yingz_meiyouchuquan = 3600000;

    /**
     * Each of these two values equals its own field name.
     */
    public static final String testtestste = "testtestste";
    public static final String testtestste22222222 = "testtestste22222222";
}
