/*
 * Tests the adding screen as opened from one timetable cell, with the day, period and week given
 * as extras. setUp empties the local database and sets the current semester to 2026-2027 term 01.
 * openCell builds AddingCourseActivity for a cell. onServer scans that semester's server timetable
 * for a schedule id. The logged-in test adds and removes a school course, checking the local store
 * and the server each time, then widens the list to all times, searches by name and opens a
 * course's details. The other test checks that the school tab asks a logged-out user to log in.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.timetable.activity.AddingCourseActivity;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.QueryCourseParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Add a school course from the timetable's empty cell (AddingCourseActivity, OfficialCourseFragment). */
@RunWith(RobolectricTestRunner.class)
public class SchoolCourseTest {

    private Application app;
    private TimetableProviderMannager db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TimetableTests.freshDatabase(app);
        TimetableTests.setCurrentSemester(app, "2026-2027", "01");
    }

    private Activity openCell(int dayOfWeek, int period, int week) {
        Intent intent = new Intent(app, AddingCourseActivity.class).putExtra(AddingCourseActivity.KEY_DAY_OF_WEEK, dayOfWeek)
                .putExtra(AddingCourseActivity.KEY_LECTURE_INDEX, period).putExtra(AddingCourseActivity.KEY_WEEK, week);
        return Robolectric.buildActivity(AddingCourseActivity.class, intent).setup().get();
    }

    /**
     * Linear scan of the server's timetable for the semester fixed in setUp; true at the first
     * matching scheduleId.
     */
    private boolean onServer(String scheduleId) {
        QueryCourseParams params = new QueryCourseParams();
        params.setYearCode("2026-2027");
        params.setTermCode("01");
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(app);
        for (Course course : client.queryTimetableCourse(params).mData.data) {
            if (course.scheduleId.equals(scheduleId)) {
                return true;
            }
        }
        return false;
    }

    /** The cell's courses (Thursday, period 5, week 3), add one, remove it, search by name, open one. */
    @Test
    public void searchAddAndRemove() throws Exception {
        TimetableTests.student(app);
        // Thursday (4), period 5, week 3: the header reads 周四第五节, and the list holds 数据结构 but not
        // 概率论.
        Activity activity = openCell(4, 5, 3);
        ListView list = activity.findViewById(R.id.course_list);
        waitFor("数据结构 listed", () -> row(list, "数据结构") != null);
        assertEquals("周四第五节", ((TextView) activity.findViewById(R.id.time_bucket)).getText().toString());
        assertNull(row(list, "概率论"));

        // The same button adds or removes, depending on its label.
        Button add = row(list, "数据结构").findViewById(R.id.delete_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // The label and the local row change at once, while the server copy arrives later, hence
        // the waitFor.
        assertEquals("删除", add.getText().toString());
        assertNotNull(db.queryCourseByScheduleId("C202"));
        waitFor("C202 in the timetable on the server", () -> onServer("C202"));

        // Removing asks for confirmation, unlike adding.
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the add button back", () -> "添加".equals(row(list, "数据结构").<Button>findViewById(R.id.delete_btn).getText().toString()));
        assertNull(db.queryCourseByScheduleId("C202"));
        // Not polled: the test expects the server removal done once the label has turned back.
        assertTrue(!onServer("C202"));

        // Clicking the time header drops the cell filter and lists courses of every time; the
        // search then narrows the list by name.
        activity.findViewById(R.id.time_bucket).performClick();
        waitFor("the courses of every time", () -> row(list, "概率论") != null);
        ((EditText) activity.findViewById(R.id.search_value)).setText("概率");
        waitFor("the search result", () -> row(list, "概率论") != null && row(list, "数据结构") == null);
        // The item position comes from getPositionForView, and the started details intent carries
        // C201 with a custom flag of 0.
        list.performItemClick(row(list, "概率论"), list.getPositionForView(row(list, "概率论")), 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailsActivty.class.getName(), details.getComponent().getClassName());
        assertEquals("C201", details.getStringExtra(CourseDetailsActivty.KEY_SCHEDULE_ID));
        assertEquals(0, details.getExtras().get(CourseDetailsActivty.KEY_IS_CUSTOM));
    }

    /** Logged out, the school tab asks for a login first. */
    @Test
    public void schoolTabNeedsALogin() throws Exception {
        TimetableTests.student(app);
        // Clearing the saved user after student() leaves the app logged out; the school info is
        // saved so the screen still has a school.
        UserDetailsManager.saveUserDetails(app, null);
        com.belnemex.greencampus.inCampus.CacheData.saveSchoolInfo("1", "东湖大学", "1", "2025");
        Activity activity = openCell(4, 5, 3);
        // Logged out, the screen opens on the custom tab, and the school tab starts LoginActivity
        // for a result.
        assertTrue(activity.findViewById(R.id.customer_course_area).isSelected());
        activity.findViewById(R.id.school_course_area).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
