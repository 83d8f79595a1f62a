/*
 * Shared string keys, action names and numeric limits, with no state and no methods. Every field
 * is a static final primitive or string with a constant initializer, so each is a compile-time
 * constant that the compiler copies into the classes that use it. After changing a value, rebuild
 * those classes as well, or they keep the old one.
 */
package com.belnemex.greencampus.framework;

public class Constants {

	/**
	 * Unlike the short action names below, this one is a full package-style string.
	 */
	public static final String ACTION_FEEDBACK = "com.belnemex.greencampus.feedback";

	//账号异常
	public static final String ACCOUNT_EXCEPTION = "com.belnemex.greencampus.AccountException";
	
	/**
	 * Short action names, compared as exact strings, so any change must match every sender and
	 * receiver.
	 */
	public static final String ACTION_LOGIN = "login";

	public static final String ACTION_INFO_MODIFY = "infoModify";

	public static final String ACTION_NEW_MESSAGE = "newMessage";
	/**
	 * 好友请求
	 */
	public static final String ACTION_CONTACT_INVITED = "contactInvited"; // 收到好友邀请
	public static final String ACTION_CONTACT_DELETED = "contactDeleted"; // 被删除时回调此action
	public static final String ACTION_CONTACT_ADDED = "contactAdded"; // 增加了联系人时回调此action
	public static final String ACTION_CONTACT_AGREED = "contactAgreed"; // 被同意
	public static final String ACTION_CONTACT_REFUSED = "contactRefused"; // 被拒绝

	//群组
	public static final String ACTION_GROUP_APPLICATION_ACCEPT = "groupApplicationAccept";
	public static final String ACTION_GROUP_APPLICATION_RECEIVED = "groupApplicationReceive";

	//监听账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACTION_HX_LOGIN = "Login_success";
	
	/**
	 * Fixed item identifiers, kept apart from the action names above.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	/**
	 * Names of message attributes; their values are the keys, not the data.
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEI_BO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEI_XIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	public static final int WEI_XIN_TIMELINE_VERSION = 0x21020001;
	/**
	 * 微信缩略图大小
	 */
	public static final int WEI_XIN_THUMB_SIZE = 150;

	public static final int IMAGE_MAX_SIZE = 800;
	public static final int HEAD_MAX_SIZE = 300;
	
	
	/**
	 * Three separate guide version codes, each 1, so each guide's value can be changed on its own.
	 */
	public static final int HOMEPAGE_GUIDE_SHOW_VERSON_CODE = 1;
	public static final int TIMETABLE_GUIDE_SHOW_VERSON_CODE = 1;
	public static final int CHAT_GUIDE_SHOW_VERSON_CODE = 1;

	/**
	 * KEY_USER_ID is the same literal "userId" that QueryingDiscoveryParams.setUserId puts as its
	 * key.
	 */
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_DETAIL = "userdetail";
	public static final String KEY_GROUP_ID = "groupId";

	/*******************分辨率定义********************/
	public static final float DENSITY_HDPI = 1.5f;
	/**
	 * Density scale factors: medium is 1.0 and high is 1.5, so 20 units at medium density become
	 * 20 × 1.5 = 30 at high density.
	 */
	public static final float DENSITY_MDPI = 1.0f;


	/** 每页行数 */
	public static final int ROW_NUM = 20;


}
