/*
 * Tests the details screen and the classmate list for course C101 against the test server. setUp
 * gives C101 two takers, a registered classmate and the logged-in student, and copies the
 * student's 2025-2026 term 01 timetable into a fresh local database. As a result the course is at
 * once on the phone, on the server and shared. open builds CourseDetailsActivty from the schedule
 * id, a custom flag of 0 and the name. text reads a TextView's string. The first test checks the
 * details and deletes the course; the second follows the classmate list to a homepage.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.timetable.activity.AlramSettingActivity;
import com.belnemex.greencampus.timetable.activity.ClassmateListActivity;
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

/** Course details and classmates, opened from a course of the timetable. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    private Application app;
    /**
     * Fresh per test; the delete test checks the course is gone from it.
     */
    private TimetableProviderMannager db;
    /**
     * Kept so the list row can be found by nickname and the homepage intent checked against its
     * userId.
     */
    private UserDetail classmate;
    private UserDetail me;

    /** A classmate took 线性代数 (C101, a course no other test takes); then the student logs in, takes it too and has it on the phone. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TimetableTests.freshDatabase(app);
        // The classmate must add C101 before student() logs the student in. A new client is then
        // built for the student's own add.
        classmate = TestServer.registerUser(app);
        KcbHttpClientFactory.buildSynHttpClient(app).addTimetableCourse("C101");
        me = TimetableTests.student(app);
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(app);
        client.addTimetableCourse("C101");
        QueryCourseParams params = new QueryCourseParams();
        params.setYearCode("2025-2026");
        params.setTermCode("01");
        // Only the courses of 2025-2026 term 01 are written to the phone; the details assertions
        // read what was stored here.
        for (Course course : client.queryTimetableCourse(params).mData.data) {
            db.insertCourse(course);
        }
    }

    /**
     * The three extras are what the details screen is given; KEY_IS_CUSTOM 0 marks a school
     * course, not a custom one.
     */
    private Activity open(String scheduleId, String name) {
        Intent intent = new Intent(app, CourseDetailsActivty.class).putExtra(CourseDetailsActivty.KEY_SCHEDULE_ID, scheduleId)
                .putExtra(CourseDetailsActivty.KEY_IS_CUSTOM, 0).putExtra(CourseDetailsActivty.KEY_COURSE_NAME, name);
        return Robolectric.buildActivity(CourseDetailsActivty.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Details from the phone, the classmates' heads, the alarm row, then delete. */
    @Test
    public void detailsClassmatesAndDelete() throws Exception {
        Activity activity = open("C101", "线性代数");
        // Both icons appear only after the screen's loads finish; a visible second classmate icon
        // means at least two classmates were loaded.
        waitFor("classmates and the delete icon", () -> activity.findViewById(R.id.icon_classmate2).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.delete_image).getVisibility() == View.VISIBLE);
        assertEquals("教一101", text(activity, R.id.tv_course_room));
        assertEquals("王老师", text(activity, R.id.tv_course_teacher));
        // Day, periods and time come from the course stored in setUp: Monday periods 1-2, 08:00 to
        // 09:40.
        assertEquals("周一 1-2节", text(activity, R.id.tv_lecture_number));
        assertEquals("08:00~09:40", text(activity, R.id.tv_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alram_view).getVisibility());
        // The alarm row is shown but reads 未开启, so no alarm is set for a fresh course.
        assertEquals("未开启", text(activity, R.id.tv_alarm));

        activity.findViewById(R.id.alram_layout).performClick();
        // The alarm screen gets the course's start time, 08:00, as its begin time.
        Intent alarm = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlramSettingActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("08:00", alarm.getStringExtra(AlramSettingActivity.KEY_BEIGIN_TIME));

        activity.findViewById(R.id.delete_image).performClick();
        // Confirming the delete dialog finishes the screen and removes C101 both locally and from
        // the server's term list, whose count drops to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the details closed", activity::isFinishing);
        assertNull(db.queryCourseByScheduleId("C101"));
        QueryCourseParams params = new QueryCourseParams();
        params.setYearCode("2025-2026");
        params.setTermCode("01");
        assertEquals(0, KcbHttpClientFactory.buildSynHttpClient(app).queryTimetableCourse(params).mData.count);
    }

    /** The classmates of a course, from its details, each opening their homepage. */
    @Test
    public void classmatesOpenTheirHomepage() throws Exception {
        Activity details = open("C101", "线性代数");
        details.findViewById(R.id.classmate_layout).performClick();
        // The started intent is then used to build ClassmateListActivity, so the list gets exactly
        // the extras the details screen put.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(ClassmateListActivity.class.getName(), intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(ClassmateListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_classmate);
        // The list holds both takers of C101, the classmate and the student.
        waitFor("both classmates listed", () -> row(list, classmate.nickName) != null && row(list, me.nickName) != null);
        View row = row(list, classmate.nickName);
        // performItemClick needs an adapter position, which is the row's child index plus the
        // first visible position.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        Intent homepage = shadowOf(activity).getNextStartedActivity();
        assertEquals(OthersHomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // The homepage is opened with the classmate's id under "userId".
        assertEquals(classmate.userId, homepage.getStringExtra("userId"));
    }
}
