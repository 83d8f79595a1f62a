/*
 * Reads and writes single typed values in the app's private SharedPreferences files. Each method
 * takes a file name (the NAME_ constants) as key and an entry name (the KEY_ constants) as name.
 * The grouping comments show which file each entry is meant for, but nothing checks this, so any
 * entry name works with any file. Each method is synchronized on the class and every write uses
 * commit, so writes land on storage before the call returns.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于Preference的工具类
 */
public class PreferenceUtils {

    // 基础命名
    public static final String NAME_APP_PARAMS = "appParams";
    /**
     * The NAME_ values are passed as the key argument and select a separate preferences file.
     */
    public static final String NAME_LOGIN = "login";
    public static final String NAME_PUSH = "pushService";
    public static final String NAME_GUIDE = "guide";
	public static final String NAME_REFRESH_TIME = "refreshTime";
    public static final String NAME_DATA_CACHE = "DataCache";
    public static final String NAME_NO_LOGIN_INFO = "noLoginInfo";

    // 负责app相关参数命名 NAME_APP_PARAMS
    public static final String KEY_VERSION_CODE = "versionCode";	//上次版本号

    // 负责登录功能命名 NAME_LOGIN
    public static final String KEY_LOGIN_INFO = "loginInformation";
    /**
     * Kept beside the login information, so the comment above suggests it lives in the login file.
     */
    public static final String KEY_OPENING_DAY = "openingDay";

    // 负责消息推送功能命名 NAME_PUSH
    public static final String KEY_MESSAGE_REMIND = "messageRemind";
    /**
     * These two sit with the message reminder setting in the push file.
     */
    public static final String KEY_MESSAGE_VIBRATE = "vibrate";
    public static final String KEY_MESSAGE_VOICE = "voice";

    // 负责引导页 NAME_GUIDE
    public static final String KEY_CHAT_SHOW_CODE = "chatShowGuideCode";
    /**
     * The three guide entries each hold a separate value per screen.
     */
    public static final String KEY_HOMEPAGE_SHOW_CODE = "homepageShowGuideCode";
    public static final String KEY_TIMETABLE_SHOW_CODE = "timetableShowGuideCode";

    // 新闻刷新时间
    public static final String KEY_NEWS_REFRESH_TIME = "newsRefeshTime";

    // 头条新闻专用
    public static final String KEY_XN_BNANNER = "XNBannerCache";
    /**
     * This pair is meant for headline news only, apart from the general news caches below.
     */
    public static final String KEY_XN_NEWS = "XNNewCache";
    
	// 通聊
	public static final String KEY_CHANNEL = "channel";
	/**
	 * These chat entries have no file named by the comments; the caller must pick one
	 * consistently, or a read will miss what was written.
	 */
	public static final String KEY_TOPIC_MESSAGE_CACHE = "topic_message";
    public static final String KEY_MY_INVOLVED_CACHE = "involvedCache";
    public static final String KEY_COLLECT_TOPIC_CACHE = "collectTopicCache";
    public static final String KEY_MY_TOPIC_CACHE ="myTopicCache";
    public static final String KEY_ABOUT_ME_COMMMENT_TIME = "aboutMeCommment";
    
    // 缓存命名NAME_DATA_CACHE
    public static final String KEY_TOPIC_CACHE = "topicCache";
    
    /**
     * The cache entries below are grouped for the NAME_DATA_CACHE file.
     */
    public static final String KEY_NEWS_BANNER_CACHE = "newsBannerCache";
    public static final String KEY_NEWS_CATEGORY_CACHE = "newsCategoryCache";
    public static final String KEY_NEWS_CACHE = "newsCache";
    public static final String KEY_LOST_CACHE = "lostCache";
    public static final String KEY_PRIVATE_LOSTFOUND_CACHE = "privateLostFoundCache"; //个人失物招领记录缓存
    public static final String KEY_FOUND_CACHE = "foundCache";
    public static final String KEY_DISCOVERY_BANNER_CACHE = "discoveryBannerCache";
    public static final String KEY_DISCOVERY_CATEGORY_CACHE = "discoveryCategoryCache";
    public static final String KEY_DISCOVERY_CACHE = "discoveryCache";
    public static final String KEY_PERSONAL_INFO_CACHE = "personalInformation";
    //成绩
    public static final String KEY_SEMESTER_CACHE = "semesterCache";
    /**
     * The timetable first-refresh flag is listed under the score group, even though its name
     * refers to the timetable.
     */
    public static final String KEY_SCORE_CACHE = "scoreCache";
    public static final String KEY_CURRENT_SEMESTER_CACHE = "currenSemesterCache";
    public static final String KEY_TIMETABLE_FIRST_REFRESH = "first_refresh";
    
    //爱好
    public static final String KEY_HOBBY_CACHE ="HobbyCache";
    //爱情状态
    public static final String KEY_LOVE_STATE_CACHE="LoveStateCache";
    //兴趣爱好或者同校
    public static final String KEY_HOBBY_SCHOOL="sameHobbyOrSchool";
    //收藏
    public static final String KEY_COLLECTION_CACHE ="CollectionCache";
	//新鲜事缓存
	public static final String KEY_COMMUNICATION = "communication";
	//反馈意见专用
	public static final String KEY_FEEDBACK = "feedback";
    //评论我的
    public static final String KEY_ABOUT_ME_COMMENT_CACHE = "aboutMeCommentCache";
    //我加入的社团
    public static final String KEY_GROUP_ID_CACHE = "groupIdCache";


    /**
     * Returns defaultVal when the entry is absent; if the entry was stored as another type,
     * SharedPreferences throws a ClassCastException instead.
     */
    public synchronized static long getLong(Context context, String key, String name, long defaultVal) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preference.getLong(name, defaultVal);
    }

    /**
     * The boolean from commit is ignored, so a failed write goes unreported.
     */
    public synchronized static void putLong(Context context, String key, String name, long value) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().putLong(name, value).commit();
    }

    /**
     * Returns defaultVal, which may be null, when the entry is absent.
     */
    public synchronized static String getString(Context context, String key, String name, String defaultVal) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preference.getString(name, defaultVal);
    }

    public synchronized static void putString(Context context, String key, String name, String value) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().putString(name, value).commit();
    }

    /**
     * Same lookup as getLong, but for flags.
     */
    public synchronized static boolean getBoolean(Context context, String key, String name, boolean defaultVal) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preference.getBoolean(name, defaultVal);
    }

    public synchronized static void putBoolean(Context context, String key, String name, boolean value) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().putBoolean(name, value).commit();
    }

    /**
     * Stored ints and longs are separate types, so a value written with putLong cannot be read
     * here.
     */
    public synchronized static int getInt(Context context, String key, String name, int defaultVal) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return preference.getInt(name, defaultVal);
    }

    public synchronized static void putInt(Context context, String key, String name, int value) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().putInt(name, value).commit();
    }

    /**
     * Removing an entry that is absent leaves the file unchanged.
     */
    public synchronized static void remove(Context context, String key, String name) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().remove(name).commit();
    }

    /**
     * Clears every entry in the one named file only; the other files keep their data.
     */
    public synchronized static void removeAll(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        preference.edit().clear().commit();
    }
}
