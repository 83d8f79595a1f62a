/*
 * Drives the timetable screen in Robolectric against the test server, with each test starting from
 * a reset database manager, a registered student and today set in teaching week 3. The private
 * open() builds the activity and polls until an imported course appears in the grid, so later
 * checks see the finished import. The tests then read the grid through courseView, which finds
 * blocks by the Course tag each block carries. They also read the week popup, the overlap pager
 * and the intents the screen starts.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.timetable.TimetableTests.course;
import static com.belnemex.greencampus.Screens.idle;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.activity.AddingCourseActivity;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.activity.TimetableActivty;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.dialog.GuideDialog;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The week's timetable, opened from the campus tab's timetable tile (no extras). */
@RunWith(RobolectricTestRunner.class)
public class TimetableScreenTest {

    private Application app;
    private TimetableProviderMannager db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager is a singleton, so it is reset here to make it use this test's application
        // rather than one left over from an earlier test.
        db = TimetableTests.freshDatabase(app);
        TimetableTests.student(app);
        // Dates the opening day so that today is in week 3. The header therefore reads week 3 as
        // the current week, and the grid starts on week 3.
        TimetableTests.setTeachingWeek(app, 3);
    }

    /** The course block the grid shows for a course name, or null. */
    static View courseView(Activity activity, String name) {
        // Course blocks are direct children of timetable_body, and only they carry a Course tag.
        // Cells and other children fail the instanceof check and are skipped.
        ViewGroup body = activity.findViewById(R.id.timetable_body);
        for (int i = 0; i < body.getChildCount(); i++) {
            Object tag = body.getChildAt(i).getTag();
            if (tag instanceof Course && name.equals(((Course) tag).courseName)) {
                return body.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the timetable and waits until the imported courses are in the grid. */
    private Activity open() throws Exception {
        Activity activity = Robolectric.buildActivity(TimetableActivty.class).setup().get();
        // 数据结构 is never inserted locally, so its block shows up only after the import from the
        // server has reached the grid.
        waitFor("the imported courses in the grid", () -> courseView(activity, "数据结构") != null);
        return activity;
    }

    /**
     * First visit: the guide; the semesters load and the started one becomes the current semester
     * the other screens read; the student's courses come from the educational system into the local
     * database and the grid of teaching week 3; WeekPicker shows week 1 without the course of weeks 2-17.
     */
    @Test
    public void semestersImportedCoursesAndTheWeekGrid() throws Exception {
        Activity activity = open();
        // On the first visit the latest dialog is the guide, and its OK button must close it.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        guide.findViewById(R.id.guide_image_ok).performClick();
        assertFalse(guide.isShowing());

        // The current semester is stored as JSON in the DataCache preferences, so it is parsed
        // back here to check which semester was chosen.
        SemesterDetail current = GsonUtils.parseJson(
                PreferenceUtils.getString(app, "DataCache", "currenSemesterCache", null), SemesterDetail.class);
        assertEquals("2026-2027学年第一学期", current.name);
        assertEquals(2, db.getCourseListByWeek("3", "2026-2027", "01").size());
        // The import request recorded by the server must not carry the educational password in its
        // URI.
        assertFalse(TestServer.start().lastUri("common!importCourseSchedule").contains("eduPassword"));
        assertEquals("第3周(本周)", ((TextView) activity.findViewById(R.id.current_week)).getText().toString());
        View structures = courseView(activity, "数据结构");
        assertNotNull(structures);
        TextView room = structures.findViewById(R.id.course_classroom);
        assertEquals("实验楼402", room.getText().toString());
        // The expected size is 10sp converted to pixels with the display metrics, allowing for
        // half a pixel of rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, app.getResources().getDisplayMetrics()),
                room.getTextSize(), 0.5f);

        activity.findViewById(R.id.current_week).performClick();
        PopupWindow weeks = shadowOf(app).getLatestPopupWindow();
        ListView list = weeks.getContentView().findViewById(R.id.week_list);
        // Clicking row 0 of the popup list picks week 1. This changes both the header and which
        // courses the grid draws.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("第1周", ((TextView) activity.findViewById(R.id.current_week)).getText().toString());
        assertNotNull(courseView(activity, "概率论"));
        assertNull(courseView(activity, "数据结构"));

        // Clearing the dialog record means a null on reopening proves the guide is not shown a
        // second time.
        ShadowDialog.reset();
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A wrong educational password: the educational system refuses the import and the screen says so. */
    @Test
    public void wrongEducationalPasswordShowsTheImportError() {
        // Overwrites the stored password, and CacheData is reloaded so the activity builds its
        // import request from the new credentials.
        UserDetailsManager.saveEducationalinfo(app, "2025001", "wrong");
        CacheData.init(UserDetailsManager.getUserDetails(app));
        Robolectric.buildActivity(TimetableActivty.class).setup();
        waitForToast(app.getString(R.string.kcb_error_import_course));
    }

    /**
     * Local courses on the same cell, one of them covering it: tapping the grid's course opens the
     * overlapping courses, and one of them its details; an empty cell's plus opens the adding screen
     * for that day, period and week; a long press deletes a course from the server and the grid.
     */
    @Test
    public void overlappingCoursesEmptyCellAndDelete() throws Exception {
        // Course arguments are id, type, name, week, weekday, begin and end period. 吉他 takes
        // periods 2-3 of day 2, and 自习 covers the same day from period 1 to 6.
        Course guitar = course("L1", 8, "吉他", "3", 2, 2, 3);
        db.insertCourse(guitar);
        db.insertCourse(course("L2", 8, "自习", "3", 2, 1, 6));
        Activity activity = open();
        // Dismisses the guide, which the first open shows.
        ShadowDialog.getLatestDialog().dismiss();

        courseView(activity, "吉他").performClick();
        PopupWindow lap = shadowOf(app).getLatestPopupWindow();
        ViewPager pages = lap.getContentView().findViewById(R.id.lap_view_pager);
        // Three pages means the imported 概率论 shares the cell with the two local courses.
        assertEquals(3, pages.getAdapter().getCount());
        // Lets the pager lay out its page views before they are searched.
        idle();
        View page = null;
        // Page views are searched by their Course tag, because child order need not follow adapter
        // order.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if ("概率论".equals(((Course) pages.getChildAt(i).getTag()).courseName)) {
                page = pages.getChildAt(i);
            }
        }
        page.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailsActivty.class.getName(), details.getComponent().getClassName());
        assertEquals("C201", details.getStringExtra(CourseDetailsActivty.KEY_SCHEDULE_ID));
        // 0 marks an imported course. The default of -1 would show that the extra was missing.
        assertEquals(0, details.getIntExtra(CourseDetailsActivty.KEY_IS_CUSTOM, -1));

        // The cell id is derived from the period and column. The adding intent below reads it back
        // as day 7, period 5.
        View sundayFifth = activity.findViewById(R.id.timetable_body).findViewById((5 - 1) * 8 + 1 + 1);
        sundayFifth.performClick();
        ViewGroup body = activity.findViewById(R.id.timetable_body);
        // The plus view is read as the last child of the body after the tap on the empty cell.
        body.getChildAt(body.getChildCount() - 1).performClick();
        Intent adding = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddingCourseActivity.class.getName(), adding.getComponent().getClassName());
        assertEquals(7, adding.getIntExtra(AddingCourseActivity.KEY_DAY_OF_WEEK, 0));
        assertEquals(5, adding.getIntExtra(AddingCourseActivity.KEY_LECTURE_INDEX, 0));
        assertEquals(3, adding.getIntExtra(AddingCourseActivity.KEY_WEEK, 0));

        View structures = courseView(activity, "数据结构");
        structures.performLongClick();
        structures.findViewById(R.id.delete_btn).performClick();
        // The delete is polled because it goes through the server before the block leaves the
        // grid. Afterwards, C202 must also be gone from the local database.
        waitFor("the course gone from the grid", () -> courseView(activity, "数据结构") == null);
        assertNull(db.queryCourseByScheduleId("C202"));
    }
}
