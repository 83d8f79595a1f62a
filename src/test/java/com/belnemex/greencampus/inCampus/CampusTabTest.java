/*
 * Exercises the campus tab of MainActivity against the test server in three tests. The first binds
 * a school for a user without one, then uses the tab's banner, news and tiles. The second searches
 * schools in SelectSchoolActivity, including paging, and the third completes a stored school that
 * lacks an enter year. Results are passed by hand: the test takes the intent a screen started for
 * a result, builds the target from it, and answers with receiveResult. Rows are found by their
 * text, and waitFor polls until background loads settle.
 */
package com.belnemex.greencampus.inCampus;

import static com.belnemex.greencampus.Screens.adapterOf;
import static com.belnemex.greencampus.Screens.idle;
import static com.belnemex.greencampus.timetable.TimetableTests.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.courseResult.activity.CourseResultsActivity;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CustomViewPager;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.inCampus.activitys.EducationalLoginActivity;
import com.belnemex.greencampus.inCampus.activitys.InCampusBindInfoActivity;
import com.belnemex.greencampus.inCampus.dialog.BindSchoolDialog;
import com.belnemex.greencampus.lostFound.activity.LostFoundActivity;
import com.belnemex.greencampus.news.activity.NewsDetailActivity;
import com.belnemex.greencampus.news.activity.SchoolNewsActivity;
import com.belnemex.greencampus.timetable.activity.TimetableActivty;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Schools;

/** The campus tab, the first tab of the launcher MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to show news rows below the banner and tiles
public class CampusTabTest {

    /**
     * Runs before each test, so every test has the server before any activity is built.
     */
    @Before
    public void startServer() {
        TestServer.start(); // before the app's URL factories read where it is
    }

    /**
     * Takes and removes the next started intent and returns its class name; it fails with an
     * exception if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * A logged-in user without a school: the bind dialog leads to InCampusBindInfoActivity (enter year,
     * school from SelectSchoolActivity), which saves the school here and on the server; the tab then
     * shows the school's banner ads and top news, and its tiles open their screens.
     */
    @Test
    public void bindSchoolThenBannerNewsAndTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserDetail user = TestServer.registerUser(app);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user has no school, so MainActivity's setup shows the bind dialog, and it is the
        // latest dialog.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindSchoolDialog);
        assertEquals(View.VISIBLE, main.findViewById(R.id.school_bbs_nothing).getVisibility());
        bind.findViewById(R.id.confr_btn).performClick();
        // This request is kept because MainActivity is later answered with the same intent.
        ShadowActivity.IntentForResult bindRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InCampusBindInfoActivity.class.getName(), bindRequest.intent.getComponent().getClassName());

        // Building from the request intent passes along whatever extras MainActivity put on it.
        Activity info = Robolectric.buildActivity(InCampusBindInfoActivity.class, bindRequest.intent).setup().get();
        // Saving without a year only shows a toast and leaves the screen open.
        info.findViewById(R.id.save_view).performClick();
        assertEquals("请选择入学年份", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.enter_year_layout).performClick();
        // The popup is taken first, then idle() lets its list fill before rows are looked up.
        PopupWindow years = shadowOf(app).getLatestPopupWindow();
        idle();
        ListView yearList = years.getContentView().findViewById(R.id.popup_list);
        // The year list is expected to start ten years before the current year: in year Y its
        // first row, at position 0, is Y-10, shown with the 级 suffix.
        String firstYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10);
        yearList.performItemClick(row(yearList, firstYear), 0, 0);
        assertEquals(firstYear + "级", ((TextView) info.findViewById(R.id.enter_year_view)).getText().toString());
        info.findViewById(R.id.select_school_layout).performClick();
        ShadowActivity.IntentForResult schoolRequest = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(SelectSchoolActivity.class.getName(), schoolRequest.intent.getComponent().getClassName());
        // The chosen school comes back as a JSON string under KEY_SELECTED_SCHOOL.
        shadowOf(info).receiveResult(schoolRequest.intent, Activity.RESULT_OK, new Intent().putExtra(
                SelectSchoolActivity.KEY_SELECTED_SCHOOL,
                "{\"schoolId\":\"1\",\"schoolName\":\"东湖大学\",\"schoolShortName\":\"东大\",\"openEdu\":\"1\"}"));
        // With a year and a school set, saving finishes the screen and stores the school locally
        // at once, while the server is updated in the background.
        info.findViewById(R.id.save_view).performClick();
        assertTrue(info.isFinishing());
        UserDetail saved = UserDetailsManager.getUserDetails(app);
        assertEquals("1", saved.schoolId);
        assertEquals(firstYear, saved.enterYear);
        // TestServer.start() is used here to reach the server's record of the user.
        waitFor("the school on the server", () -> "1".equals(TestServer.start().user(user.userId).schoolId));
        assertEquals(firstYear, TestServer.start().user(user.userId).enterYear);

        // MainActivity gets RESULT_OK with no data; it shows the school from the stored user.
        shadowOf(main).receiveResult(bindRequest.intent, Activity.RESULT_OK, null);
        assertEquals("东湖大学校园", ((TextView) main.findViewById(R.id.school_bbs_title)).getText().toString());
        ListView news = main.findViewById(R.id.campus_dynamics_lv);
        CustomViewPager banner = main.findViewById(R.id.banner);
        // The banner and the news load in the background, so the test waits for both: a known news
        // row and two banner views.
        waitFor("the top news and two ads", () -> row(news, "东湖大学运动会开幕") != null && banner.getViewCount() == 2);

        main.findViewById(R.id.school_course).performClick();
        assertEquals(TimetableActivty.class.getName(), started(main));
        main.findViewById(R.id.school_score).performClick();
        // With no educational login stored, the score tile opens the login screen; once CacheData
        // holds one, the same tile opens CourseResultsActivity.
        assertEquals(EducationalLoginActivity.class.getName(), started(main));
        CacheData.saveEducationnalInfo("2025001", "pw");
        main.findViewById(R.id.school_score).performClick();
        assertEquals(CourseResultsActivity.class.getName(), started(main));
        main.findViewById(R.id.school_lost_and_found).performClick();
        assertEquals(LostFoundActivity.class.getName(), started(main));
        main.findViewById(R.id.show_more_info).performClick();
        assertEquals(SchoolNewsActivity.class.getName(), started(main));
        // The click goes to the row's infos_layout rather than the list item, and the news travels
        // under KEY_NEWS.
        row(news, "东湖大学运动会开幕").findViewById(R.id.infos_layout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra(NewsDetailActivity.KEY_NEWS));

        // the next start reads the school back from the stored user: no dialog, the same title
        CacheData.clearData();
        // Dropping the first launch's dialogs means the check below sees only dialogs from the new
        // launch.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("东湖大学校园", ((TextView) again.findViewById(R.id.school_bbs_title)).getText().toString());
        // The assertion also holds when no dialog was shown at all.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof BindSchoolDialog));
    }

    /**
     * SelectSchoolActivity: a second search asks for its own first page too, so it finds its school;
     * a search of 45 schools shows 20, and the list's footer loads the next pages until all are shown.
     */
    @Test
    public void searchesSchoolsTwice() {
        // The search runs on text change, with no button to press.
        Activity schools = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
        ListView list = schools.findViewById(R.id.select_school_lv);
        EditText search = schools.findViewById(R.id.search_view);
        search.setText("江城");
        // Waiting until the other school is gone shows the second result replaced the first rather
        // than being added to it.
        waitFor("江城理工学院 alone", () -> row(list, "江城理工学院") != null && row(list, "东湖大学") == null);
        search.setText("东湖");
        waitFor("东湖大学", () -> row(list, "东湖大学") != null);

        // Adds 45 schools with this name as a prefix; the last, at index 44, is 星河学院45.
        Schools.add(TestServer.start(), "星河学院", 45);
        search.setText("星河学院");
        // Pages hold 20 schools, so 45 load as 20, 40 and 45 over three requests.
        waitFor("the first page", () -> adapterOf(list).getCount() == 20);
        // list.getAdapter() counts the footer row, so its last position is the footer, while
        // adapterOf counts only the schools. The same footer view is clicked once for each further
        // page and is no longer clickable after the last.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        waitFor("the second page", () -> adapterOf(list).getCount() == 40);
        footer.performClick();
        waitFor("the last page", () -> adapterOf(list).getCount() == 45);
        assertEquals("星河学院45", ((School) adapterOf(list).getItem(44)).schoolName);
        assertFalse(footer.isClickable());
    }

    /** A school stored without its enter year: binding keeps the school's open state, so the tab stops asking. */
    @Test
    public void bindingTheYearKeepsTheSchool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A school is stored locally with no enter year and no user is registered; MainActivity
        // still shows the bind dialog.
        UserDetailsManager.saveSchoolInfo(app, "1", "东湖大学", "1", null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.confr_btn).performClick();
        ShadowActivity.IntentForResult bindRequest = shadowOf(main).getNextStartedActivityForResult();
        Activity info = Robolectric.buildActivity(InCampusBindInfoActivity.class, bindRequest.intent).setup().get();
        // The stored school is filled in, so only the year has to be picked.
        assertEquals("东湖大学", ((TextView) info.findViewById(R.id.select_school_text)).getText().toString());
        info.findViewById(R.id.enter_year_layout).performClick();
        idle();
        ListView yearList = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
        // After idle() the list is laid out, and child 0 is the first year.
        yearList.performItemClick(yearList.getChildAt(0), 0, 0);
        info.findViewById(R.id.save_view).performClick();
        // The school's openEdu value of "1" survives the save.
        assertEquals("1", UserDetailsManager.getUserDetails(app).openEdu);

        shadowOf(main).receiveResult(bindRequest.intent, Activity.RESULT_OK, null);
        // With the bind complete, the course tile opens the timetable directly.
        main.findViewById(R.id.school_course).performClick();
        assertEquals(TimetableActivty.class.getName(), started(main));
    }
}
