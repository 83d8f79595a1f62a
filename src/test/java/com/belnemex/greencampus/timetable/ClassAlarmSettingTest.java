/*
 * Drives AlramSettingActivity to turn a class alarm on and then off. Each step checks the stored
 * Alram row, the alarm held by the AlarmManager shadow and the activity result. The database
 * starts fresh for each test. open starts the screen with a schedule id and a begin time of
 * "08:00", then waits for the stored alarm and the course's day to load before the switch and save
 * are tapped.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.course;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.activity.AlramSettingActivity;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.receiver.AlramBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** A class alarm set and cleared on AlramSettingActivity (started from the course details). */
@RunWith(RobolectricTestRunner.class)
public class ClassAlarmSettingTest {

    /**
     * Stored alarm dates use this minute-precision pattern, so the expected date is formatted the
     * same way.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private Application app;
    private TimetableProviderMannager db;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TimetableTests.freshDatabase(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Activity open(String scheduleId) throws Exception {
        Intent intent = new Intent(app, AlramSettingActivity.class)
                .putExtra(AlramSettingActivity.KEY_SCHEDULE_ID, scheduleId)
                .putExtra(AlramSettingActivity.KEY_BEIGIN_TIME, "08:00");
        Activity activity = Robolectric.buildActivity(AlramSettingActivity.class, intent).setup().get();
        // the stored alarm shows (or hides the wheels) and the course's day fills the week wheel
        ViewGroup days = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.week_wheel)).getChildAt(0);
        View wheels = activity.findViewById(R.id.wheel_layout);
        // The wheels stay INVISIBLE until the stored alarm is read; any other visibility means it
        // has loaded.
        waitFor("the stored alarm and the course's day", () -> wheels.getVisibility() != View.INVISIBLE && days.getChildCount() > 0);
        return activity;
    }

    /**
     * Set: the default is five minutes before class, on the course's day; the alarm is stored at the
     * next such time and handed to AlarmManager. Clear: this course's alarm goes, the other course's
     * alarm is set in its place.
     */
    @Test
    public void setThenClearAClassAlarm() throws Exception {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        // DAY_OF_WEEK runs Sunday = 1 to Saturday = 7. Monday 2 gives (2+5)%7+1 = 1 and Sunday 1
        // gives (1+5)%7+1 = 7, so this is tomorrow's weekday counted from Monday.
        int weekday = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday .. 7 = Sunday
        db.insertCourse(course("C1", 0, "线性代数", "1-16", weekday, 1, 2));
        // Five minutes before the 08:00 begin time is 07:55, tomorrow being the course's next day.
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 55);

        Activity activity = open("C1");
        // With no stored alarm, the wheels are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.wheel_layout).getVisibility());
        activity.findViewById(R.id.alram_siwch_image).performClick();
        activity.findViewById(R.id.save_view).performClick();

        assertEquals(format.format(next.getTime()), db.queryAlramByScheduleId("C1").alramDate);
        waitFor("an alarm set in AlarmManager", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // The trigger, in elapsed time, is now plus the milliseconds until 07:55 tomorrow.
        long expected = SystemClock.elapsedRealtime() + next.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(Math.abs(scheduled.triggerAtTime - expected) < 120 * 1000L);
        assertEquals("C1", shadowOf(scheduled.operation).getSavedIntent().getStringExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID));
        assertEquals("上课提醒已设置", ShadowToast.getTextOfLatestToast());
        // Saving ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        Alram other = new Alram();
        other.courseScheduleId = "C2";
        // C2's alarm, three days ahead, is the one left once C1's is cleared.
        other.alramDate = format.format(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L);
        db.insertAlram(other);
        activity = open("C1");
        // The switch opens selected, since C1's alarm is stored.
        assertTrue(activity.findViewById(R.id.alram_siwch_image).isSelected());
        activity.findViewById(R.id.alram_siwch_image).performClick();
        activity.findViewById(R.id.save_view).performClick();

        assertNull(db.queryAlramByScheduleId("C1"));
        waitFor("the other course's alarm set", () -> alarms.peekNextScheduledAlarm() != null && "C2".equals(shadowOf(
                alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID)));
        // Only C2's alarm is scheduled; C1's no longer is.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
