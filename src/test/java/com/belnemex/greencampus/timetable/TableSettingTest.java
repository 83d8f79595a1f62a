/*
 * Tests TableSettingActivity on its own and as opened from the timetable. semester builds a
 * SemesterDetail from a display name, a year code and a term code. The first test passes a
 * two-semester JSON list and an opening day stored in the "login" preferences. It then picks the
 * second semester, changes the opening day with the wheels and checks the result the screen
 * returns. The second test lets the timetable open the settings with its own list and picks an
 * earlier semester. It then delivers the result back and checks that the grid now shows that
 * semester's courses.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.Screens.idle;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.timetable.TimetableScreenTest.courseView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.widget.WheelView;
import com.belnemex.greencampus.timetable.activity.TableSettingActivity;
import com.belnemex.greencampus.timetable.activity.TimetableActivty;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The table settings the timetable opens with its semesters: the semester and the opening day. */
@RunWith(RobolectricTestRunner.class)
public class TableSettingTest {

    /**
     * Only the fields the screen shows or returns are set: name, year code and term code.
     */
    private static SemesterDetail semester(String name, String year, String term) {
        SemesterDetail semester = new SemesterDetail();
        semester.name = name;
        semester.yearCode = year;
        semester.termCode = term;
        return semester;
    }

    @Test
    public void pickSemesterAndOpeningDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an autumn term that opened last year
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Derived from the current year minus one, so the test holds in any year; the stored form
        // is unpadded, year-month-day.
        PreferenceUtils.putString(app, "login", "openingDay", lastYear + "-9-1");
        String list = GsonUtils.objectToJson(Arrays.asList(semester("2025-2026学年第二学期", "2025-2026", "02"),
                semester("2025-2026学年第一学期", "2025-2026", "01")));
        // The semester list is passed as JSON; the screen shows its first entry as the current
        // semester.
        Activity activity = Robolectric.buildActivity(TableSettingActivity.class,
                new Intent(app, TableSettingActivity.class).putExtra(TableSettingActivity.KEY_SEMESTER_LIST, list))
                .setup().get();
        TextView term = activity.findViewById(R.id.current_term_view);
        assertEquals("2025-2026学年第二学期", term.getText().toString());
        assertEquals(lastYear + "-9-1", ((TextView) activity.findViewById(R.id.open_day_view)).getText().toString());

        activity.findViewById(R.id.current_term_layout).performClick();
        // The picker is a PopupWindow, so it is found through the application shadow; item 1 is
        // the second semester in the list.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ListView semesters = picker.getContentView().findViewById(R.id.popup_list);
        semesters.performItemClick(semesters.getChildAt(1), 1, 1);
        assertEquals("2025-2026学年第一学期", term.getText().toString());

        activity.findViewById(R.id.open_day_layout).performClick();
        Dialog openDay = ShadowDialog.getLatestDialog();
        idle();
        ((WheelView) openDay.findViewById(R.id.month_wheel)).setSeletion(9);
        idle();
        openDay.findViewById(R.id.confirm_text).performClick();
        assertEquals(lastYear + "-10-1", PreferenceUtils.getString(app, "login", "openingDay", null));
        // day 31, then February: the day falls to February's last
        activity.findViewById(R.id.open_day_layout).performClick();
        idle();
        ((WheelView) openDay.findViewById(R.id.day_wheel)).setSeletion(30);
        idle();
        ((WheelView) openDay.findViewById(R.id.month_wheel)).setSeletion(1);
        idle();
        openDay.findViewById(R.id.confirm_text).performClick();
        // YearMonth gives 29 for a leap year and 28 otherwise, so the expected string follows the
        // year the test runs in.
        assertEquals(lastYear + "-2-" + YearMonth.of(lastYear, 2).lengthOfMonth(),
                PreferenceUtils.getString(app, "login", "openingDay", null));

        activity.findViewById(R.id.back_image).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes with RESULT_OK and the picked semester as JSON, whose term code is "01".
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("01", GsonUtils.parseJson(result.getStringExtra(TableSettingActivity.KEY_CURRENT_SEMESTER),
                SemesterDetail.class).termCode);
    }

    /** From the timetable: the import took the student's courses of every semester, so an earlier semester picked here shows its own. */
    @Test
    public void earlierSemesterShowsItsCourses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TimetableTests.freshDatabase(app);
        TimetableTests.student(app);
        // Teaching week 3 decides which week the grid draws; 数据结构 shows for the current semester.
        TimetableTests.setTeachingWeek(app, 3);
        Activity timetable = Robolectric.buildActivity(TimetableActivty.class).setup().get();
        waitFor("this semester's courses", () -> courseView(timetable, "数据结构") != null);

        timetable.findViewById(R.id.table_setting).performClick();
        ShadowActivity.IntentForResult request = shadowOf(timetable).getNextStartedActivityForResult();
        // The settings screen is built from the timetable's own request intent, so it gets the
        // semester list the timetable passes.
        Activity setting = Robolectric.buildActivity(TableSettingActivity.class, request.intent).setup().get();
        setting.findViewById(R.id.current_term_layout).performClick();
        ListView semesters = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
        // Item 1 of the timetable's list is 2025-2026 term 02, an earlier semester whose courses
        // the import also stored.
        semesters.performItemClick(semesters.getChildAt(1), 1, 1);
        assertEquals("2025-2026学年第二学期", ((TextView) setting.findViewById(R.id.current_term_view)).getText().toString());
        setting.findViewById(R.id.back_image).performClick();

        // The settings result is delivered by hand; the grid then shows 大学物理 of that semester and
        // no longer shows 数据结构.
        shadowOf(timetable).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        waitFor("that semester's courses", () -> courseView(timetable, "大学物理") != null);
        assertNull(courseView(timetable, "数据结构"));
    }
}
