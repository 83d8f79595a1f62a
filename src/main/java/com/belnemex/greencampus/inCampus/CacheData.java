/*
 * Holds process-wide static copies of the user's school details and academic-office login so
 * screens can read them without reloading. The save methods each overwrite a subset, init copies
 * every field from a UserDetail, and clearData resets them all to null. Values live only in
 * memory, so they are lost when the process ends unless reloaded through init.
 */
package com.belnemex.greencampus.inCampus;

import com.belnemex.greencampus.framework.http.data.UserDetail;

/**
 * 缓存校园热点界面的用户常用信息
 */
public class CacheData {
    public static String sEducationnalAccount = null;// 教务处账号
    public static String sEducationnalPwd = null;// 教务处密码
    public static String sYear = null; // 入校年份
    public static String sSchoolId = null;
    public static String sSchoolShortName = null;
    public static String sOpenState = null;
    
    /**
     * The parameter order (id, short name, open state, enter year) differs from the field order,
     * so callers must pass open state before year.
     */
    public static void saveSchoolInfo(String id, String shortName, String openState, String enterYear) {
        sSchoolId = id;
        sSchoolShortName = shortName;
        sYear = enterYear;
        sOpenState = openState;
    }
    
    public static void saveEducationnalInfo(String account, String pwd) {
        sEducationnalAccount = account;
        sEducationnalPwd = pwd;
    }
    
    public static void saveEnterYear(String year) {
        sYear = year;
    }
    
    /**
     * Overwrites every field, including with nulls taken from detail. The short name is read from
     * schoolName, the field UserDetailsManager.saveSchoolInfo writes.
     */
    public static void init(UserDetail detail) {
        sEducationnalAccount = detail.eduName;
        sEducationnalPwd = detail.eduPassword;
        sYear = detail.enterYear;
        sSchoolId = detail.schoolId;
        sSchoolShortName = detail.schoolName;
        sOpenState = detail.openEdu;
    }
    
    public static void clearData() {
        sEducationnalAccount = null;
        sEducationnalPwd = null;
        sYear = null;
        sSchoolId = null;
        sSchoolShortName = null;
        sOpenState = null;
    }
}
