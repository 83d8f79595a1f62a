/*
 * Tests the firing side of class alarms: BootReceiver, AlramBroadcastReceiver and
 * AlramRemindDialog, checked against Robolectric's AlarmManager shadow. Each test starts from a
 * fresh timetable database with the teaching week set to 3, and stores courses and alarms
 * directly. It then sends a boot or an alarm broadcast and waits until an alarm is scheduled. Only
 * then does it check the stored alarm dates and the schedule id carried by the scheduled
 * PendingIntent.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.course;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.dialog.AlramRemindDialog;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.receiver.AlramBroadcastReceiver;
import com.belnemex.greencampus.timetable.receiver.BootReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The alarm's side: AlarmManager, AlramBroadcastReceiver and its dialog, BootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlarmReceiversTest {

    /**
     * Alarm dates are kept as minute-precision text in this pattern, so whole dates compare as
     * strings.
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
        TimetableTests.setTeachingWeek(app, 3);
    }

    /**
     * Stores an alarm for the course at the given time, cut to the minute.
     */
    private Alram alarm(String scheduleId, Calendar at) {
        Alram alram = new Alram();
        alram.courseScheduleId = scheduleId;
        alram.alramDate = format.format(at.getTime());
        db.insertAlram(alram);
        return alram;
    }

    /**
     * After a boot the past alarm moves on a week and is set again with its course. When it goes off
     * in a teaching week of that course ("1-5" from the server, week 3 now) the reminder shows, and
     * the nearest alarm left is set with its own course.
     */
    @Test
    public void bootSetsTheNextAlarmWhichRingsInTheCoursesWeeks() throws Exception {
        // Both courses have weeks "1-5", which hold the current week 3.
        db.insertCourse(course("C1", 0, "线性代数", "1-5", 1, 1, 2));
        db.insertCourse(course("C2", 0, "大学英语", "1-5", 3, 3, 4));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        alarm("C1", yesterday);

        // onReceive is called directly with the boot action.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("an alarm set in AlarmManager", () -> alarms.peekNextScheduledAlarm() != null);
        Calendar nextWeek = (Calendar) yesterday.clone();
        nextWeek.add(Calendar.DATE, 7);
        // The past alarm moves exactly one week: yesterday plus seven days.
        assertEquals(format.format(nextWeek.getTime()), db.queryAlramByScheduleId("C1").alramDate);
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.type);
        // Yesterday moved a week is six days ahead: 6 × 24 × 3600 × 1000 = 518,400,000 ms. The
        // two-minute margin covers the date's cut to the minute and the time the test takes.
        long inSixDays = SystemClock.elapsedRealtime() + 6 * 24 * 3600 * 1000L;
        assertTrue(Math.abs(scheduled.triggerAtTime - inSixDays) < 120 * 1000L);
        assertEquals("C1", courseOf(scheduled));

        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DATE, 2);
        // C2, due in two days, is stored before the firing, so it is the nearest alarm left.
        alarm("C2", inTwoDays);
        alarms.fireAlarm(scheduled);
        waitFor("the reminder and the next alarm", () -> ShadowDialog.getLatestDialog() instanceof AlramRemindDialog
                && alarms.peekNextScheduledAlarm() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reminder shows the current time as HH:mm.
        assertEquals(new SimpleDateFormat("HH:mm", Locale.CHINA).format(Calendar.getInstance().getTime()),
                ((TextView) dialog.findViewById(R.id.tv_remind_time)).getText().toString());
        dialog.findViewById(R.id.dissmiss_btn).performClick();
        assertTrue(!dialog.isShowing());
        // After dismissal, the alarm scheduled is C2's.
        assertEquals("C2", courseOf(alarms.getNextScheduledAlarm()));
    }

    /** Two alarms missed over two weeks: each moves on by its own weeks, none takes another's date. */
    @Test
    public void bootAfterTwoWeeksKeepsEachAlarmsOwnDate() throws Exception {
        db.insertCourse(course("C1", 0, "线性代数", "1-5", 1, 1, 2));
        db.insertCourse(course("C2", 0, "大学英语", "1-5", 3, 3, 4));
        Calendar fifteenDaysAgo = Calendar.getInstance();
        fifteenDaysAgo.add(Calendar.DATE, -15);
        alarm("C1", fifteenDaysAgo);
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        alarm("C2", threeDaysAgo);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("an alarm set in AlarmManager", () -> alarms.peekNextScheduledAlarm() != null);
        // C2, three days back, moves one week to four days ahead. C1, fifteen days back, is still
        // past after two weeks, so it lands later than that; C2 is therefore the nearest.
        threeDaysAgo.add(Calendar.DATE, 7);
        assertEquals(format.format(threeDaysAgo.getTime()), db.queryAlramByScheduleId("C2").alramDate);
        assertEquals("C2", courseOf(alarms.peekNextScheduledAlarm()));
    }

    private static String courseOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The schedule id rides on the intent saved in the alarm's PendingIntent.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID);
    }

    /** Outside the course's weeks the alarm stays silent; the next one is still set. */
    @Test
    public void noReminderOutsideTheCoursesWeeks() throws Exception {
        // Weeks "5-8,10" leave out week 3, so this course has no class now.
        db.insertCourse(course("C3", 0, "数据结构", "5-8,10", 4, 5, 6));
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR, 1);
        alarm("C3", soon);

        Intent ring = new Intent(app, AlramBroadcastReceiver.class).putExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID, "C3");
        // The broadcast goes through Robolectric's dispatch to AlramBroadcastReceiver, as a fired
        // alarm would.
        app.sendBroadcast(ring);
        waitFor("an alarm set in AlarmManager", () -> alarms.peekNextScheduledAlarm() != null);
        // The next alarm is set, yet no dialog ever showed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
