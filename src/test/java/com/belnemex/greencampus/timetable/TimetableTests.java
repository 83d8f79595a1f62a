package com.belnemex.greencampus.timetable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.belnemex.greencampus.homepage.http.params.UpdatingPersonalInfoParams;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Shared set-up of the timetable tests. */
public final class TimetableTests {

    private TimetableTests() {
    }

    /** The manager is a singleton holding the first test's application: start each test on its own. */
    public static TimetableProviderMannager freshDatabase(Context context) throws Exception {
        Field field = TimetableProviderMannager.class.getDeclaredField("sDAO");
        field.setAccessible(true);
        field.set(null, null);
        return TimetableProviderMannager.getInstance(context);
    }

    /**
     * A logged-in student of 东湖大学 (school 1, educational system open), entered 2025, with an
     * educational account: registered on the server stand-in, the school sent with user!updateMyInfo
     * and stored as the bind screen and the educational login store it.
     */
    public static UserDetail student(Context context) {
        UserDetail user = TestServer.registerUser(context);
        UpdatingPersonalInfoParams params = new UpdatingPersonalInfoParams();
        params.setSchoolId("1");
        params.setEnterYear("2025");
        MyHttpClientFactory.buildSynHttpClient(context).updatePersonalInfo(params);
        UserDetailsManager.saveSchoolInfo(context, "1", "东湖大学", "1", "2025");
        UserDetailsManager.saveEducationalinfo(context, "2025001", "pw");
        CacheData.init(UserDetailsManager.getUserDetails(context));
        return UserDetailsManager.getUserDetails(context);
    }

    /** The current semester the timetable screen caches for the other screens. */
    public static void setCurrentSemester(Context context, String yearCode, String termCode) {
        PreferenceUtils.putString(context, "DataCache", "currenSemesterCache",
                "{\"yearCode\":\"" + yearCode + "\",\"termCode\":\"" + termCode + "\"}");
    }

    /** The row of a list (headers included) whose view holds this text, or null. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores an opening day that makes today fall in the given teaching week. */
    public static void setTeachingWeek(Context context, int week) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7) - (week - 1) * 7);
        PreferenceUtils.putString(context, "login", "openingDay",
                new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(day.getTime()));
    }

    public static Course course(String scheduleId, int type, String name, String week, int weekday, int begin, int end) {
        Course course = new Course();
        course.scheduleId = scheduleId;
        course.scheduleType = type;
        course.courseName = name;
        course.room = name + "教室";
        course.teacherName = name + "老师";
        course.week = week;
        course.iweekday = String.valueOf(weekday);
        course.beginPeriod = String.valueOf(begin);
        course.endPeriod = String.valueOf(end);
        course.beginTime = "08:00";
        course.endTime = "09:40";
        course.yearCode = "2026-2027";
        course.termCode = "01";
        return course;
    }
}
