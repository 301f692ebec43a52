/*
 * Collects string keys for tokens, login state and user profile fields, user type values, request
 * codes, external storage paths, asset paths for theme and chat background thumbnails, and channel
 * values. As an interface extending ServerPublic it also exposes the server URLs and XMPP settings
 * to any class that implements it.
 */
package net.drariria.constant;

import android.os.Environment;

import java.io.File;

public interface GlobalConstant extends ServerPublic {
	
	String NEW_INSTALL = "new_install";
	
	String CURRENT_VERSION_NAME = "current_version_name";

	String TOKEN = "token";
	String TOKEN_EXPIRE = "token_expire";

	String CHAT_BG_USER_ID = "chat_bg_user_id";
	String UPDATE_NOTICE_TIME = "update_notice_time";
	String WARNED = "warned";
	String USER_INFO = "user_info";
	String USER_ID = "user_id";
	String TAG = "drariria";

	String CHAT_BG_POSITION = "chat_bg_position";
	String SHARE_POSITION = "share_position";
	String THEME_POSITION = "position";

	String DESKCREATED = "desk_created";
	String USER_FIRSTGUIDE ="user_firstguide";
	
	String USER_ACCOUNT = "user_account";
	String USER_PWD = "user_pwd";
	String IS_LOGIN = "is_login";
	String AUTO_LOGIN = "auto_login";

	String USER_HEADIMG = "user_headimg";
	String USER_NAME = "user_name";
	String USER_THEME = "user_theme";
	String USER_SCHOOL_NAME = "user_school_name";
	String USER_TYPE = "user_type";// 用户个人或机构
	
	String START_URL = "start_url";

	/**
	 * Person and organization user types use values 0 and 2.
	 */
	int USER_YTPE_PERSON = 0;
	int USER_YTPE_FACTION = 2;
	int NEWFRIEND_NOTIFACTIONID = 1;
	
	/**
	 * Evaluated once when the interface is initialized, from the external storage directory at
	 * that moment.
	 */
	String SDCARD = Environment.getExternalStorageDirectory().toString();
	/**
	 * Each path ends with a separator, so a file name can be appended directly, as in STORAGE_TEMP
	 * + "a.jpg".
	 */
	String STORAGE_ROOT = SDCARD + File.separator + "drariria" + File.separator;
	String STORAGE_TEMP = STORAGE_ROOT + "temp" + File.separator;
	String STORAGE_CACHE_FOLDE_ROOT = STORAGE_ROOT + "cache" + File.separator;
	
	
	int NOTZERO=1;
	/**
	 * Request codes 21, 22, 23, 10, 11 and 600 are all distinct, so each identifies one request.
	 */
	int CAMERA_SMALL_PICTURE = 22;
	int UPLOAD_CAMERA_PICTURE = 21;
	int CHOOSE_BIG_PICTURE = 23;
	int EDITR_INFO = 10;
	int CHANGE_THEME = 11;
	
	int CHAT_BG = 600;
	
	/**
	 * 42 thumbnails numbered 01 to 42, at array indexes 0 to 41.
	 */
	String[] bg_theme_thumb = {
			"assets/thumb_mind_bg_01.jpg",
			"assets/thumb_mind_bg_02.jpg",
			"assets/thumb_mind_bg_03.jpg",
			"assets/thumb_mind_bg_04.jpg",
			"assets/thumb_mind_bg_05.jpg",
			"assets/thumb_mind_bg_06.jpg", 
			"assets/thumb_mind_bg_07.jpg",
			"assets/thumb_mind_bg_08.jpg",
			"assets/thumb_mind_bg_09.jpg",
			"assets/thumb_mind_bg_10.jpg", 
			"assets/thumb_mind_bg_11.jpg",
			"assets/thumb_mind_bg_12.jpg",
			"assets/thumb_mind_bg_13.jpg",
			"assets/thumb_mind_bg_14.jpg", 
			"assets/thumb_mind_bg_15.jpg",
			"assets/thumb_mind_bg_16.jpg", 
			"assets/thumb_mind_bg_17.jpg",
			"assets/thumb_mind_bg_18.jpg",
			"assets/thumb_mind_bg_19.jpg", 
			"assets/thumb_mind_bg_20.jpg",
			"assets/thumb_mind_bg_21.jpg",
			"assets/thumb_mind_bg_22.jpg",
			"assets/thumb_mind_bg_23.jpg", 
			"assets/thumb_mind_bg_24.jpg",
			"assets/thumb_mind_bg_25.jpg",
			"assets/thumb_mind_bg_26.jpg", 
			"assets/thumb_mind_bg_27.jpg",
			"assets/thumb_mind_bg_28.jpg",
			"assets/thumb_mind_bg_29.jpg", 
			"assets/thumb_mind_bg_30.jpg",
			"assets/thumb_mind_bg_31.jpg",
			"assets/thumb_mind_bg_32.jpg",
			"assets/thumb_mind_bg_33.jpg", 
			"assets/thumb_mind_bg_34.jpg",
			"assets/thumb_mind_bg_35.jpg",
			"assets/thumb_mind_bg_36.jpg", 
			"assets/thumb_mind_bg_37.jpg",
			"assets/thumb_mind_bg_38.jpg",
			"assets/thumb_mind_bg_39.jpg", 
			"assets/thumb_mind_bg_40.jpg",
			"assets/thumb_mind_bg_41.jpg", 
			"assets/thumb_mind_bg_42.jpg", 
			};
	/**
	 * 13 thumbnails numbered 01 to 13, at array indexes 0 to 12.
	 */
	String[] bg_chat_thumb = {
			"assets/thumb_xiaoyuanbang_01.jpg",
			"assets/thumb_xiaoyuanbang_02.jpg",
			"assets/thumb_xiaoyuanbang_03.jpg",
			"assets/thumb_xiaoyuanbang_04.jpg", 
			"assets/thumb_xiaoyuanbang_05.jpg",
			"assets/thumb_xiaoyuanbang_06.jpg",
			"assets/thumb_xiaoyuanbang_07.jpg",
			"assets/thumb_xiaoyuanbang_08.jpg",
			"assets/thumb_xiaoyuanbang_09.jpg", 
			"assets/thumb_xiaoyuanbang_10.jpg",
			"assets/thumb_xiaoyuanbang_11.jpg", 
			"assets/thumb_xiaoyuanbang_12.jpg",
			"assets/thumb_xiaoyuanbang_13.jpg", 
	};

	String Channel = "360手机助手";
	String ChannelInt = "100009";
	
}
