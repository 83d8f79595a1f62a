/*
 * Keeps the signed-in user's UserDetail as one JSON string in PreferenceUtils under category
 * "login" and key "loginInformation", and reads single fields back from it. Every getter reloads
 * and re-parses the whole record through getUserDetails and returns null when that yields null, so
 * nothing is cached between calls. The school and educational save methods do a read-modify-write:
 * they load the record, or start a blank one, set their fields and write the whole object back,
 * leaving other stored fields as they were.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.UserDetail;

public class UserDetailsManager {
    /**
     * 在登陆成功之后保存用户信息
     */
    public static void saveUserDetails(Context context, UserDetail userDetail) {
        // The whole object is serialized, so this call replaces any earlier record rather than
        // merging with it. A partial update must first load the record, as saveSchoolInfo does.
        String userDetailsStr = GsonUtils.objectToJson(userDetail);
        String category = "login";
        String key = "loginInformation";

        PreferenceUtils.putString(context, category, key, userDetailsStr);
    }

    /**
     * 注销的时候移除用户信息
     */
    public static void removeUserDetails(Context context) {
        String category = "login";
        String key = "loginInformation";

        // Category and key must match the literals used in saveUserDetails and getUserDetails, or
        // the stored record would stay behind after logout.
        PreferenceUtils.remove(context, category, key);
    }

    /**
     * 取出用户信息
     *
     * @param context 一个Context上下文
     * @return UserDetail实体
     */
    public static UserDetail getUserDetails(Context context) {
        String key = "loginInformation";
        String category = "login";

        // When no record is stored, null is the value handed to GsonUtils.parseJson. Callers in
        // this class treat a null result as meaning there is no user.
        String userDetailsStr = PreferenceUtils.getString(context, category, key, null);
        return GsonUtils.parseJson(userDetailsStr, UserDetail.class);
    }

    /**
     * 获取UserId
     *
     * @param context 一个Context上下文
     * @return UserId
     */
    public static String getUserId(Context context) {
        UserDetail userDetail = UserDetailsManager.getUserDetails(context);
        return userDetail == null ? null : userDetail.userId;
    }

    /**
     * Returns the stored userName field, not userId, and null when no record is loaded.
     */
    public static String getUserAccount(Context context) {
        UserDetail userDetail = UserDetailsManager.getUserDetails(context);
        return userDetail == null ? null : userDetail.userName;
    }

    /**
     * 获取用户的Token
     *
     * @param context 一个Context上下文
     * @return token
     */
    public static String getToken(Context context) {
        UserDetail userDetail = UserDetailsManager.getUserDetails(context);
        return userDetail == null ? null : userDetail.token;
    }

    /**
     * 判断用户是否登录，只要用户Id和Token不为空即为已经登录
     *
     * @param context 一个Context上下文对象
     * @return 是否登录了，true，已经登录了
     */
    public static boolean isLogined(Context context) {
        UserDetail userDetails = getUserDetails(context);
        // Logged in means a record exists and both userId and token are non-empty per
        // StringUtils.isNullOrEmpty. A record created only by saveSchoolInfo or
        // saveEducationalinfo has neither field, so it still counts as logged out.
        return !(userDetails == null || StringUtils.isNullOrEmpty(userDetails.userId) ||
                StringUtils.isNullOrEmpty(userDetails.token));
    }

    /**
     * 获取学校名
     *
     * @param context 一个Context对象
     * @return 学校名
     */
    public static String getSchoolName(Context context) {
        UserDetail userDetails = getUserDetails(context);
        return userDetails == null ? null : userDetails.schoolName;
    }

    /**
     * 保存学校信息，可用于修改学校信息
     *
     * @param context    Context对象
     * @param schoolId   学校ID
     * @param schoolName 学校名称
     * @param openEdu    提示教务系统是否开放
     * @param enterYear  入学年份
     */
    public static void saveSchoolInfo(Context context, String schoolId, String schoolName, String openEdu, String
            enterYear) {
        UserDetail userDetail = getUserDetails(context);

        // With no stored record a fresh UserDetail is filled, so after logout this writes a record
        // that holds only school data.
        if (userDetail == null) {
            userDetail = new UserDetail();
        }

        userDetail.schoolName = schoolName;
        userDetail.schoolId = schoolId;
        userDetail.enterYear = enterYear;
        userDetail.openEdu = openEdu;
        saveUserDetails(context, userDetail);
    }

    /**
     * 获取学校Id
     *
     * @param context Context
     * @return 学校ID
     */
    public static String getSchoolId(Context context) {
        UserDetail userDetails = getUserDetails(context);
        return userDetails == null ? null : userDetails.schoolId;
    }

    // ==============下面是环信账号相关操作===================

    /**
     * 从UserDetail提供环信账号
     *
     * @param userDetail UserDetail
     * @return 返回HuanXinAccount实例
     */
    public static HuanXinAccount getHuanXinAccount(UserDetail userDetail) {
        // userDetail must not be null, since its fields are read directly. The account name is the
        // user's userId, paired with hxPassword.
        HuanXinAccount huanXinAccount = new HuanXinAccount();
        huanXinAccount.account = userDetail.userId;
        huanXinAccount.password = userDetail.hxPassword;
        return huanXinAccount;
    }

    /**
     * 保存教务系统账号
     */
    public static void saveEducationalinfo(Context context, String eduId, String eduPass) {
        UserDetail userDetail = getUserDetails(context);
        // Both branches set the same two fields and save. They differ only in whether the other
        // fields come from the stored record or start empty.
        if (userDetail != null) {
            userDetail.eduName = eduId;
            userDetail.eduPassword = eduPass;
            saveUserDetails(context, userDetail);
        } else {
            userDetail = new UserDetail();
            userDetail.eduName = eduId;
            userDetail.eduPassword = eduPass;
            saveUserDetails(context, userDetail);
        }
    }

    /**
     * 提供入学年份
     *
     * @param context Context
     * @return 入学年份
     */
    public static String getEnterYear(Context context) {
        UserDetail userDetail = getUserDetails(context);
        return userDetail == null ? null : userDetail.enterYear;
    }

    /**
     * 提供教务系统账号 --- 学号
     */
    public static String getEducationalId(Context context) {
        UserDetail userDetail = getUserDetails(context);
        return userDetail == null ? null : userDetail.eduName;
    }

    /**
     * 提供教务系统密码
     */
    public static String getEducationalPass(Context context) {
        UserDetail userDetail = getUserDetails(context);
        return userDetail == null ? null : userDetail.eduPassword;
    }

    /**
     * 环信账号实体类 存放环信相关信息
     */
    public static class HuanXinAccount {
        public String account;
        public String password;
    }
}
