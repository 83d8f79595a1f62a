/*
 * Reads and writes timetable courses and course alarms through a ContentResolver, against two
 * content URIs that share one authority. Cursor rows become Course and Alram objects through two
 * private mappers, and each query closes its cursor in a finally block. Both inserts delete any
 * existing row with the same schedule id before inserting, so they behave as upserts. Week strings
 * are expanded from ranges into single weeks on insert, which lets the week filters split on
 * commas and compare whole entries. Courses with scheduleType 8 are handled apart: they can be
 * queried on their own and are kept when the other courses are cleared.
 */
package com.belnemex.greencampus.timetable.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.util.ArrayList;
import java.util.List;

public class TimetableProviderMannager {

    /**
     * Shared instance, created by the first getInstance call and returned unchanged to every later
     * caller.
     */
    private static TimetableProviderMannager sDAO;

    Context mContext;

    private ContentResolver mResolver;

    public static final String AUTHORITY = "com.belnemex.greencampus.TimeTable.course";

    /**
     * Both URIs use the same authority and differ only in their last path segment, course or
     * alram.
     */
    public final static Uri CONTENT_COURES_URI = Uri.parse("content://" + AUTHORITY + "/"
            + "course");

    public final static Uri CONTENT_ALRAM_URI = Uri.parse("content://" + AUTHORITY + "/"
            + "alram");

    /**
     * Projection for every course query. getCourse looks each column up by name, so any column it
     * reads must stay listed here; insertCourse writes the same 22 names.
     */
    public final static String[] COURES_COLUMNS = new String[] {
            "beginPeriod", "beginTime", "classId", "courseId",
            "courseName", "courseProperty", "endPeriod", "endTime",
            "scheduleId", "insertTime", "room", "semesterCode",
            "semesterName", "stuId", "teacherName", "updateTime",
            "week", "weekOther", "weekday", "scheduleType",
            "yearCode", "termCode"
    };

    /**
     * Projection for alarm queries; insertAlram keeps at most one alarm per courseScheduleId by
     * deleting the old one first.
     */
    public final static String[] ALRAM_COLUMNS = new String[] {
            "courseScheduleId", "alramDate"
    };

    /**
     * getInstance passes the application context here, so the shared instance does not hold on to
     * a shorter-lived context such as an Activity.
     */
    public TimetableProviderMannager(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    public static TimetableProviderMannager getInstance(Context context) {

        // Only the first caller's context is used; contexts passed later are ignored once the
        // instance exists.
        if (null == sDAO) {
            sDAO = new TimetableProviderMannager(context.getApplicationContext());
        }
        return sDAO;
    }

    /**
     * 根据scheduleId查询课表信息
     */
    public Course queryCourseByScheduleId(String scheduleId) {
        // A null or empty id returns null without querying the provider.
        if (!hasLength(scheduleId)) {
            return null;
        }
        Cursor c = null;
        try {
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS,
                    "scheduleId" + "=?", new String[] {
                        scheduleId
                    }, null);
            // With no sort order, if several rows share the id, only the first row the provider
            // yields is mapped.
            if (c != null && c.moveToNext()) {
                return getCourse(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据courseName查询课表信息
     */
    public Course queryCourseByCourseName(String courseName) {
        // Matches the name exactly, and returns the first matching row or null.
        if (!hasLength(courseName)) {
            return null;
        }
        Cursor c = null;
        try {
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS,
                    "courseName" + "=?", new String[] {
                        courseName
                    }, null);
            if (c != null && c.moveToNext()) {
                return getCourse(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据scheduleIds删除课表信息
     */
    public void deleteCourseByScheduleIds(String... scheduleIds) {
        // Issues one delete per id; with no ids, nothing is deleted.
        for (String scheduleId : scheduleIds) {
            mResolver.delete(CONTENT_COURES_URI, "scheduleId" + "=?", new String[] {
                scheduleId
            });
        }
    }

    /**
     * 删除所有课表数据
     */
    public void deleteAllCourse() {
        // A null selection removes every course row, including the local custom ones with
        // scheduleType 8.
        mResolver.delete(CONTENT_COURES_URI, null, null);
    }

    /**
     * 清空数据库,并除了个人自定义之外还原
     */
    public void deleteAllCourseWithoutLocalCustom() {
        // Loads every course, then deletes each one whose scheduleType is not 8, one delete per
        // course by its scheduleId.
        List<Course> list = getAllCourse();
        for (Course course : list) {
            if (course.scheduleType != 8) {
                deleteCourseByScheduleIds(course.scheduleId);
            }
        }
    }

    /**
     * 插入课表
     * 
     * @param course
     * @return 如果成功，返回插入ID号; 异常返回0
     */
    public long insertCourse(Course course) {
        // A null course returns 0 without touching the provider.
        if (course == null) {
            return 0;
        }
        // Replaces any stored row with the same scheduleId. A null or empty scheduleId makes the
        // lookup return null, so nothing is deleted first.
        if (queryCourseByScheduleId(course.scheduleId) != null) {
            deleteCourseByScheduleIds(course.scheduleId);
        }
        ContentValues values = new ContentValues();
        values.put("beginPeriod", course.beginPeriod);
        values.put("beginTime", course.beginTime);
        values.put("classId", course.classId );
        values.put("courseId", course.courseId);
        values.put("courseName", course.courseName);
        values.put("courseProperty", course.courseProperty);
        values.put("endPeriod", course.endPeriod);
        values.put("endTime", course.endTime);
        values.put("scheduleId", course.scheduleId);
        values.put("insertTime", course.insertTime);
        values.put("room", course.room);
        values.put("semesterCode", course.semesterCode);
        values.put("semesterName", course.semesterName);
        values.put("stuId", course.stuId);
        values.put("teacherName", course.teacherName);
        values.put("updateTime", course.updateTime);
        // Stored expanded, so "1-3,5" is written as "1,2,3,5".
        values.put("week", expandWeeks(course.week));
        values.put("weekOther", course.weekOther);
        values.put("weekday", course.iweekday);
        // scheduleType is stored as text; getLocalCustomerCourse matches it against "8" and
        // getCourse parses it back into an int.
        values.put("scheduleType", String.valueOf(course.scheduleType));
        values.put("yearCode", course.yearCode);
        values.put("termCode", course.termCode);
        Uri result = mResolver.insert(CONTENT_COURES_URI, values);
        // The returned URI's last path segment is parsed as the new row id.
        return Long.parseLong(result.getLastPathSegment());
    }

    /**
     * 根据学周获取课表
     * 
     * @param weekOfTearm 学周
     */
    public List<Course> getCourseListByWeek(String weekOfTearm, String yearCode, String termCode) {
        List<Course> result = new ArrayList<Course>();
        Cursor c = null;
        try {
            // The provider filters by year and term; the week filter is applied in Java below.
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS,
                    "yearCode" + "=? and " + "termCode" + "=?", new String[] {
                            yearCode, termCode
                    }, null);
            while (c != null && c.moveToNext()) {
                Course res = getCourse(c);
                // Each comma-separated entry is compared as a whole string, so week "3" matches
                // "1,2,3" but not "13". If a week appears twice in the list, the course is added
                // twice.
                String[] weekes = res.week.split(",");
                for (String weeks : weekes) {
                    if (weekOfTearm.equals(weeks)) {
                        result.add(res);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 根据选择的周，星期，节数获取课程安排
     */
    public List<Course> getCourseBySelection(String week, String weekday, String beginPeriod,
            String endPeriod) {
        // Both bounds must be numeric strings, or parseInt throws NumberFormatException.
        int begin = Integer.parseInt(beginPeriod);
        int end = Integer.parseInt(endPeriod);
        Cursor c = null;
        List<Course> result = new ArrayList<Course>();
        try {
            // Only weekday is filtered by the provider; the period overlap and week checks run per
            // row in Java.
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS, "weekday" + "=?",
                    new String[] {
                        weekday
                    }, null);
            while (c != null && c.moveToNext()) {
                Course course = getCourse(c);
                // Keeps a course when its begin or its end period falls inside begin..end, both
                // ends inclusive, or when it covers the whole selection. For a selection of 3-4, a
                // course of 2-3 matches on its end, and a course of 1-6 covers it.
                if ((Integer.parseInt(course.beginPeriod) >= begin && Integer
                        .parseInt(course.beginPeriod) <= end)
                        || (Integer.parseInt(course.endPeriod) >= begin && Integer
                                .parseInt(course.endPeriod) <= end)
                        || (Integer.parseInt(course.beginPeriod) <= begin && Integer
                                .parseInt(course.endPeriod) >= end)) {
                    // The same whole-entry week match as in getCourseListByWeek, applied only to
                    // courses whose periods overlap the selection.
                    String[] weekes = course.week.split(",");
                    for (String weeks : weekes) {
                        if (week.equals(weeks)) {
                            result.add(course);
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 查询所有本地自定义课程
     */
    public List<Course> getLocalCustomerCourse() {
        Cursor c = null;
        List<Course> result = new ArrayList<Course>();
        try {
            // The value "8" is passed as a string because scheduleType is stored as text.
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS, "scheduleType" + "=?",
                    new String[] {
                        "8"
                    }, null);
            while (c != null && c.moveToNext()) {
                Course course = getCourse(c);
                result.add(course);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 查询所有课表
     */
    public List<Course> getAllCourse() {
        List<Course> result = new ArrayList<Course>();
        Cursor c = null;
        try {
            // With no selection and no sort order, every course row is returned in the provider's
            // order.
            c = mResolver.query(CONTENT_COURES_URI, COURES_COLUMNS, null, null, null);
            while (c != null && c.moveToNext()) {
                Course course = getCourse(c);
                result.add(course);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Columns are looked up by name, so their order in COURES_COLUMNS does not matter.
     */
    private Course getCourse(Cursor c) {
        Course course = new Course();
        course.beginPeriod = c.getString(c.getColumnIndex("beginPeriod"));
        course.beginTime = c.getString(c.getColumnIndex("beginTime"));
        course.classId = c.getString(c.getColumnIndex("classId"));
        course.courseId = c.getString(c.getColumnIndex("courseId"));
        course.courseName = c.getString(c.getColumnIndex("courseName"));
        course.courseProperty = c.getString(c.getColumnIndex("courseProperty"));
        course.endPeriod = c.getString(c.getColumnIndex("endPeriod"));
        course.endTime = c.getString(c.getColumnIndex("endTime"));
        course.scheduleId = c.getString(c.getColumnIndex("scheduleId"));
        course.insertTime = c.getString(c.getColumnIndex("insertTime"));
        course.room = c.getString(c.getColumnIndex("room"));
        course.semesterCode = c.getString(c.getColumnIndex("semesterCode"));
        course.semesterName = c.getString(c.getColumnIndex("semesterName"));
        course.stuId = c.getString(c.getColumnIndex("stuId"));
        course.teacherName = c.getString(c.getColumnIndex("teacherName"));
        course.updateTime = c.getString(c.getColumnIndex("updateTime"));
        course.week = c.getString(c.getColumnIndex("week"));
        course.weekOther = c.getString(c.getColumnIndex("weekOther"));
        course.iweekday = c.getString(c.getColumnIndex("weekday"));
        String scheduleType = c.getString(c.getColumnIndex("scheduleType"));
        // A null or empty scheduleType leaves the Course field at its default value instead of
        // throwing on parse.
        if (!StringUtils.isNullOrEmpty(scheduleType)) {
            course.scheduleType = Integer.parseInt(scheduleType);
        }
        course.yearCode = c.getString(c.getColumnIndex("yearCode"));
        course.termCode = c.getString(c.getColumnIndex("termCode"));
        return course;
    }

    /**
     * 查询所有课表提醒
     */
    public List<Alram> getAllAlram() {
        List<Alram> result = new ArrayList<Alram>();
        Cursor c = null;
        try {
            // Sorted by courseScheduleId.
            c = mResolver.query(CONTENT_ALRAM_URI, ALRAM_COLUMNS, null, null,
                    "courseScheduleId");
            while (c != null && c.moveToNext()) {
                Alram course = getAlram(c);
                result.add(course);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns every alarm ordered by alramDate, ascending; queryAlramByDate uses this as its
     * fallback.
     */
    public List<Alram> getAllAlramByOrder() {
        List<Alram> result = new ArrayList<Alram>();
        Cursor c = null;
        try {
            c = mResolver.query(CONTENT_ALRAM_URI, ALRAM_COLUMNS, null, null, "alramDate");
            while (c != null && c.moveToNext()) {
                Alram course = getAlram(c);
                result.add(course);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * 插入课表提醒
     * 
     * @param alram 课表提醒
     */
    public long insertAlram(Alram alram) {
        // A null alarm returns 0 without touching the provider.
        if (alram == null) {
            return 0;
        }
        // Removes the existing alarm for this courseScheduleId, so the insert replaces it.
        if (queryAlramByScheduleId(alram.courseScheduleId) != null) {
            deleteAlramByScheduleIds(alram.courseScheduleId);
        }
        ContentValues values = new ContentValues();
        values.put("courseScheduleId", alram.courseScheduleId);
        values.put("alramDate", alram.alramDate);
        Uri result = mResolver.insert(CONTENT_ALRAM_URI, values);
        return Long.parseLong(result.getLastPathSegment());
    }

    /**
     * 根据提醒时间查询课表提醒
     */
    public Alram queryAlramByDate(String alramDate) {
        if (!hasLength(alramDate)) {
            return null;
        }
        Cursor c = null;
        try {
            // Asks for alarms dated strictly after the given value, ordered by date. The " limit
            // 1" is carried inside the sort-order string, so at most the earliest later alarm
            // comes back.
            c = mResolver.query(CONTENT_ALRAM_URI, ALRAM_COLUMNS, "alramDate" + ">?",
                    new String[] {
                        alramDate
                    }, "alramDate" + " limit 1");
            if (c != null && c.moveToNext()) {
                return getAlram(c);
            }
            else {
                // When no alarm is later than the given date, wraps around to the earliest alarm
                // overall. For example, with alarms at 08:00 and 14:00 and a query for 15:00, the
                // 08:00 alarm is returned.
                List<Alram> list = getAllAlramByOrder();
                if (list.size() > 0) {
                    return getAllAlramByOrder().get(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据courseScheduleId查询课表提醒
     */
    public Alram queryAlramByScheduleId(String courseScheduleId) {
        // A null or empty id returns null without querying the provider.
        if (!hasLength(courseScheduleId)) {
            return null;
        }
        Cursor c = null;
        try {
            c = mResolver.query(CONTENT_ALRAM_URI, ALRAM_COLUMNS, "courseScheduleId" + "=?",
                    new String[] {
                        courseScheduleId
                    }, null);
            // Only the first matching row is mapped; insertAlram keeps at most one per id.
            if (c != null && c.moveToNext()) {
                return getAlram(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 根据scheduleIds删除提醒
     */
    public void deleteAlramByScheduleIds(String... scheduleIds) {
        // Deletes by courseScheduleId, once per id; with no ids, nothing is deleted.
        for (String scheduleId : scheduleIds) {
            mResolver.delete(CONTENT_ALRAM_URI, "courseScheduleId" + "=?", new String[] {
                scheduleId
            });
        }
    }

    /**
     * 删除所有课表提醒
     */
    public void deleteAllAlram() {
        // A null selection removes every alarm row.
        mResolver.delete(CONTENT_ALRAM_URI, null, null);
    }

    private Alram getAlram(Cursor c) {
        Alram alram = new Alram();
        alram.courseScheduleId = c.getString(c.getColumnIndex("courseScheduleId"));
        alram.alramDate = c.getString(c.getColumnIndex("alramDate"));
        return alram;
    }

    /**
     * Server weeks come as ranges ("1-5,7-8"); they are stored one week per entry ("1,2,3,4,5,7,8")
     * because the week queries here and the alarm receiver compare single weeks.
     */
    private static String expandWeeks(String week) {
        // A null week stays null and is stored as null.
        if (week == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Tracing "1-3, 5": the part "1-3" gives begin 1 and end 3, which adds "1,2,3". The part "
        // 5" is trimmed, gives begin and end 5, and adds ",5". The result is "1,2,3,5".
        for (String part : week.split(",")) {
            String[] range = part.trim().split("-");
            try {
                int begin = Integer.parseInt(range[0].trim());
                // For a part with no dash, range has one element, so begin equals end and that one
                // week is appended. If begin is greater than end, the loop appends nothing.
                int end = Integer.parseInt(range[range.length - 1].trim());
                for (int i = begin; i <= end; i++) {
                    builder.append(builder.length() > 0 ? "," : "").append(i);
                }
            } catch (NumberFormatException e) {
                // not a week number: kept as it is
                builder.append(builder.length() > 0 ? "," : "").append(part);
            }
        }
        // An empty input fails to parse, the empty part is appended unchanged, and the result is
        // "".
        return builder.toString();
    }

    private boolean hasLength(String str) {
        return str != null && str.length() > 0;
    }
}
