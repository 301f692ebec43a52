/*
 * Holds app-wide constants: result codes, time values, section indexes, SQLite table and column
 * names with their CREATE statements, broadcast action names and extra keys, list type codes,
 * switch keys and login results. Table and column names here must agree with the CREATE
 * statements, since SQLite resolves them by text.
 */
package net.drariria.constant;

public class Constant {
	public static final String PACKAGE_NAME="net.drariria";	
	public static final String PERMISSION_WEIXINSHARE_URL="http://t.portal-host.example:8081/schoolyard-web/detail/c/";
	public static final String ISTEST="1";
	
	// 成功/失败
	public static final int SUCCESS = 1;
	/**
	 * Each result code is distinct, so a single int can report which outcome occurred.
	 */
	public static final int FAILED = 0;
	public static final int NET_FAILED = 2;
	public static final int TIME_OUT = 3;

	public static final int ONEDATESECONDS = 24*60*60;//一天86400
	/**
	 * Pattern for SimpleDateFormat with a 24-hour hour field (HH) and seconds.
	 */
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Consecutive indexes 0 to 4, one per main section.
	 */
	public static final int HOME = 0;
	public static final int MESSAGE = 1;
	public static final int DESCOVER = 2;
	public static final int CONTACTS = 3;
	public static final int ME = 4;

	// 数据库表名
	public static final String MSG_HISTORY = "im_msg_his";
	public static final String MSG_CONVERSATION = "im_conversation";
	public static final String MSG_NOTICE = "im_notice";

	// 创建数据库表的语句
	public static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE im_msg_his "
			+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "msg_from NVARCHAR, " 
			+ "msg_time NVARCHAR, "
			+ "content NVARCHAR, " 
			+ "msg_type INTEGER, " 
			+ "msg_status INTEGER, "
			+ "is_read INTEGER, " 
			+ "msg_reserved NVARCHAR);";

	/**
	 * conversation_id is a text primary key, so SQLite keeps one row per conversation id; a second
	 * plain insert with the same id fails.
	 */
	public static final String CREATE_CONVERSATION_TABLE = "CREATE TABLE im_conversation "
			+ "(conversation_id NVARCHAR NOT NULL PRIMARY KEY, " 
			+ "conversation_from_userId NVARCHAR, " 
			+ "conversation_nickname NVARCHAR, " 
			+ "conversation_headimg NVARCHAR, "
			+ "conversation_chatcontent NVARCHAR, " 
			+ "conversation_chatdate NVARCHAR)";

	/**
	 * Notice rows get an autoincrement _id, so identical notices are stored as separate rows.
	 */
	public static final String CREATE_MSG_NOTICE_TABLE = "CREATE TABLE im_notice "
			+ "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "notice_from NVARCHAR, " 
			+ "notice_time NVARCHAR, " 
			+ "notice_content NVARCHAR, " 
			+ "notice_status INTEGER, "
			+ "msg_reserved NVARCHAR);";

	/**
	 * Column names for im_conversation queries; each must match its column in
	 * CREATE_CONVERSATION_TABLE.
	 */
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String CONVERSATION_FROMID = "conversation_from_userId";
	public static final String CONVERSATION_NICKNAME = "conversation_nickname";
	public static final String CONVERSATION_HEADIMG = "conversation_headimg";
	public static final String CONVERSATION_CHATCONTENT = "conversation_chatcontent";
	public static final String CONVERSATION_CHATDATE = "conversation_chatdate";

	/**
	 * NOTICE_FROM through NOTICE_STATUS match columns of CREATE_MSG_NOTICE_TABLE.
	 */
	public static final String NOTICE_FROM = "notice_from";
	public static final String NOTICE_TIME = "notice_time";
	public static final String NOTICE_CONTENT = "notice_content";
	public static final String NOTICE_STATUS = "notice_status";
	public static final String NOTICE_RESERVED = "notice_reserved";

	public static final String ShareFileName = "switch";
	
	public static final int UNREAD = 0;// 信息未读
	public static final int READED = 1;// 信息已读

	public static final String CLEAR_UNREAD_FLAG = "clear_unread_flag";

	
	// 广播常量
	public static final String REFRESH_FOLLOW_SCHOOL_CIRCLE = "refresh_follow_school_circles";

	/**
	 * Key names for the new-item counts, kept distinct so each count can be stored and read
	 * separately.
	 */
	public static final String NEW_SCHOOLS_CIRCLE = "newSchoolsCircle";
	public static final String NEW_SAME_SESSION_FELLOW = "newSameSessionFellow";
	public static final String NEW_WALLET_COUNT = "new_wallet";
	public static final String NEW_TODAY_COUNT = "new_today";
	
	/**
	 * Action name and extra keys that carry one message's fields.
	 */
	public static final String NEW_MESSAGE_ACTION = "new_message_action";
	public static final String MSG_FROM = "msg_from";
	public static final String MSG_TIME = "msg_time";
	public static final String MSG_CONTENT = "msg_content";
	public static final String MSG_TYPE = "msg_type";
	public static final String MSG_STATUS = "msg_status";
	public static final String MSG_ISREAD = "msg_isread";
	public static final String MSG_RESERVED = "msg_reserved";
	/**
	 * Direction and send status are separate fields: INCOMING and SENDING both equal 0, so a value
	 * only has meaning together with the field it came from.
	 */
	public static final int INCOMING = 0; // 收到的消息
	public static final int OUTGOING = 1; // 发送的消息
	public static final int SENDING = 0; // 发送中
	public static final int SEND_SUCC = 1; // 发送成功
	public static final int SEND_FAIL = 2; // 发送失败
	public static final String DELETE_CIRCLE_ACTION="delete_circle_action";
	/**
	 * List type codes run 0x01 to 0x15 (1 to 21) with no gaps or repeats; a new code must take an
	 * unused value to stay unique.
	 */
	public static final int CIRCLE_LIST = 0x01;
	public static final int USER_IMG = 0x02;
	public static final int USER_ACTIVITY_LIST = 0x03;
	public static final int NEW_FRIENDS_LIST = 0x04;
	public static final int USER_FAV_LIST = 0x05;
	public static final int USER_ACTIVITY_DETAIL = 0x06;
	public static final int TODAY_DYNAMIC = 0x07;
	public static final int USER_MYCIRCLE_DONATE_LIST = 0x08;
	public static final int USER_CIRCLE_DONATE_LIST = 0x09;
	public static final int USER_ACTIVITY_DONATE_LIST = 0x0A;
	public static final int USER_ACTIVITY_JOIN_LIST = 0x0B;
	public static final int USER_APPLY_WITH_DRAW = 0x0C;
	public static final int USER_ME = 0x0D;
	public static final int USER_DONATE_CIECLE = 0x0E;
	public static final int COMMENT_LSIT = 0x0F;
	public static final int CIRCLE_DETAIL = 0x10;
	public static final int MY_CIRCLE_LIST = 0x11;
	public static final int FOLLOW_SCHOOL_LIST = 0x12;
	public static final int MY_FOLLOW_USER_LIST = 0x13;
	public static final int SCHOOL_FELLOW_ACTIVITY = 0x14;
	public static final int DONATE_USER_LIST = 0x15;

	/**
	 * Refresh action names; each string is distinct, so a receiver can tell requests apart by
	 * action alone.
	 */
	public static final String REFRESH_CIRCLES = "refresh_circles";
	public static final String REFRESH_MY_CIRCLES = "refresh_my_circles";
	public static final String REFRESH_ACTIVITIES = "refresh_activities";
	public static final String REFRESH_SHARE_LIST = "refresh_share_list";
	public static final String REFRESH_CHATLSIT = "refresh_chatlsit";
	public static final String REFRESH_ALL_LIST = "refresh_all_list";
	public static final String REFRESH_CONTACTS = "refresh_contacts";

	public static final String NEW_FRIENDS = "new_friends";// 未处理的好友请求数
	public static final String NEW_COMMENT = "new_comment";// 未读的评论数
	public static final String NEW_ACTIVITY_COUNT = "new_activity";// 最新活动数
	public static final String NEW_CIRCLES_COUNT = "new_circles";// 最新动态数
	public static final String UPDATE_UNREAD_COUNT = "update_unread_count";
	
	public static final String sPSound = "checked_sound";// 声音开关
	public static final String sPVibrate = "checked_vibrate";// 震动开关
	public static final String sPNotice = "checked_notice";// 消息提示开关

	public static final String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";
	public static final String DONATED_REPORT = "donated_share_report";
	public static final String MASTER_REPORT = "master_report";
	public static final String FLASH_MAIN = "flash_main";
	/**
	 * Not final: defaultIndex is mutable static state shared by the whole process, starting at 0.
	 */
	public static int defaultIndex = 0;
	
	/**
	 * Login outcomes; LOGIN_ERROR 0 and LOGIN_FAILED 2 are separate failure kinds.
	 */
	public static final int LOGIN_ERROR = 0;
	public static final int LOGIN_SECCESS = 1;
	public static final int LOGIN_FAILED = 2;

}
