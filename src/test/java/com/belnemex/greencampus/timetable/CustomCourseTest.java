/*
 * Tests adding custom courses from the adding screen's custom tab, once logged out and once logged
 * in. setUp empties the database and sets the current semester to 2026-2027 term 01. fillForm
 * opens a new CustomCourseActivity, fills name, room and teacher, and picks Sunday periods 3-4 and
 * weeks 3 and 5 in two dialogs. It returns the form unconfirmed. listed reads scheduleType from
 * the list's adapter data, and serverCustomCourses lists the server's custom course names for that
 * semester. Logged out, the course stays in the local store. Logged in, a local course of type 8
 * is uploaded, and the list and store keep the server's copy of type 9.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.course;
import static com.belnemex.greencampus.Screens.idle;
import static com.belnemex.greencampus.timetable.TimetableTests.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.dialog.RemindDialog;
import com.belnemex.greencampus.framework.widget.WheelView;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.activity.AddingCourseActivity;
import com.belnemex.greencampus.timetable.activity.CustomCourseActivity;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Custom courses from the adding screen's custom tab (CustomCourseFragment, CustomCourseActivity). */
@RunWith(RobolectricTestRunner.class)
public class CustomCourseTest {

    private Application app;
    private TimetableProviderMannager db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TimetableTests.freshDatabase(app);
        // The form stores this term code, and serverCustomCourses queries the same semester.
        TimetableTests.setCurrentSemester(app, "2026-2027", "01");
    }

    /** Fills the form: name, room, teacher, Sunday periods 3-4 (LectureChoiceDialog), weeks 3 and 5. */
    private Activity fillForm(String name) {
        Activity form = Robolectric.buildActivity(CustomCourseActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.course_name)).setText(name);
        ((EditText) form.findViewById(R.id.couse_classroom)).setText("琴房");
        ((EditText) form.findViewById(R.id.couse_teacher_name)).setText("陈老师");
        // Opens the lecture dialog; idle lets its wheels fill before any selection.
        form.findViewById(R.id.couse_lecture_num).performClick();
        Dialog lectures = ShadowDialog.getLatestDialog();
        idle();
        ((WheelView) lectures.findViewById(R.id.dayofweek_wheel)).setSeletion(6);
        ((WheelView) lectures.findViewById(R.id.begin_wheel)).setSeletion(2);
        // Idle after each wheel change so it is handled before the next selection is made.
        idle();
        ((WheelView) lectures.findViewById(R.id.end_wheel)).setSeletion(3);
        idle();
        lectures.findViewById(R.id.confirm_button).performClick();
        // Wheel indices count from zero: day 6 is Sunday, begin 2 is period 3 and end 3 is period
        // 4. The stored weekday is then "7".
        assertEquals("周日 3 - 4节", ((TextView) form.findViewById(R.id.couse_lecture_num)).getText().toString());
        form.findViewById(R.id.couse_week_num).performClick();
        Dialog weeks = ShadowDialog.getLatestDialog();
        idle();
        GridView grid = weeks.findViewById(R.id.week_gridview);
        // Grid children 2 and 4 are weeks 3 and 5, which gives the label "3,5周".
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        weeks.findViewById(R.id.confirm_button).performClick();
        assertEquals("3,5周", ((TextView) form.findViewById(R.id.couse_week_num)).getText().toString());
        // Returned unconfirmed so each test clicks confirm itself and checks what follows.
        return form;
    }

    /** The type of the listed course of that name, or -1. */
    private static int listed(ListView list, String name) {
        // Items that are not Course are skipped; the first match by name decides.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Course && name.equals(((Course) item).courseName)) {
                return ((Course) item).scheduleType;
            }
        }
        // -1 when absent, so waitFor keeps polling until the wanted type appears.
        return -1;
    }

    private List<String> serverCustomCourses() {
        List<String> names = new ArrayList<String>();
        // Only page 1 with up to 20 entries, for the semester set in setUp.
        for (Course course : KcbHttpClientFactory.buildSynHttpClient(app).queryCustomerCourse(1, 20, "2026-2027", "01").mData.data) {
            names.add(course.courseName);
        }
        return names;
    }

    /** Logged out: the course is kept on the phone only, shows in the list, and a login is suggested. */
    @Test
    public void addOffline() throws Exception {
        // No student() call, so no user is logged in; only the school info is saved.
        CacheData.saveSchoolInfo("1", "东湖大学", "1", "2025");
        Activity adding = Robolectric.buildActivity(AddingCourseActivity.class).setup().get();
        adding.findViewById(R.id.adding_course).performClick();
        // The request is kept so its result can be delivered by hand later.
        ShadowActivity.IntentForResult request = shadowOf(adding).getNextStartedActivityForResult();
        assertEquals(CustomCourseActivity.class.getName(), request.intent.getComponent().getClassName());

        Activity form = fillForm("吉他");
        form.findViewById(R.id.confirm_button).performClick();
        // Logged out, confirm finishes the form at once, so no wait is needed, unlike the
        // logged-in case.
        assertTrue(form.isFinishing());
        Course stored = db.getLocalCustomerCourse().get(0);
        assertEquals("吉他", stored.courseName);
        assertEquals("3,5", stored.week);
        // Stored as weekday "7" for Sunday and weeks "3,5" without the 周 suffix, in the term set
        // by setUp.
        assertEquals("7", stored.iweekday);
        assertEquals("01", stored.termCode);

        // Delivering RESULT_OK makes the screen show a RemindDialog and reload its list, which
        // then shows the course and its period line.
        shadowOf(adding).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemindDialog);
        ListView list = adding.findViewById(R.id.course_list);
        waitFor("吉他 listed", () -> row(list, "吉他") != null);
        assertTrue(row(list, "节次：周日3-4节") != null);
    }

    /**
     * Logged in: a course kept on the phone is uploaded and listed as the server's copy, so deleting
     * it removes it there; a new one goes to the server and into the list.
     */
    @Test
    public void uploadDeleteAndAddLoggedIn() throws Exception {
        TimetableTests.student(app);
        // A local custom course (type 8) on Sunday periods 3-4, weeks 3 and 5, inserted before the
        // screen opens.
        Course offline = course("local-1", 8, "吉他", "3,5", 7, 3, 4);
        db.insertCourse(offline);
        Activity adding = Robolectric.buildActivity(AddingCourseActivity.class).setup().get();
        // Opening the custom tab while logged in sets off the upload; the wait ends only when the
        // server has it and no local custom course is left.
        adding.findViewById(R.id.customer_course_area).performClick();
        idle();
        ListView list = adding.findViewById(R.id.course_list);
        waitFor("the upload", () -> serverCustomCourses().contains("吉他") && db.getLocalCustomerCourse().isEmpty());
        // The only stored course is now the server's type 9 copy.
        assertEquals(9, db.getAllCourse().get(0).scheduleType);

        waitFor("the server's copy listed", () -> listed(list, "吉他") == 9); // the list shows the server's copy
        // Because the listed item is the server's copy, deleting it empties both the server list
        // and the local store.
        row(list, "吉他").findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("吉他 gone", () -> row(list, "吉他") == null);
        assertTrue(serverCustomCourses().isEmpty());
        assertTrue(db.getAllCourse().isEmpty());

        adding.findViewById(R.id.adding_course).performClick();
        ShadowActivity.IntentForResult request = shadowOf(adding).getNextStartedActivityForResult();
        Activity form = fillForm("篮球");
        form.findViewById(R.id.confirm_button).performClick();
        // Logged in, finishing is awaited rather than asserted at once.
        waitFor("the form closed", () -> form.isFinishing());
        // The new course went to the server, and its local copy also has type 9.
        assertEquals(List.of("篮球"), serverCustomCourses());
        assertEquals(9, db.getAllCourse().get(0).scheduleType);
        // The list shows the new course only after the result is delivered to the adding screen.
        shadowOf(adding).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor("篮球 listed", () -> row(list, "篮球") != null);
    }
}
