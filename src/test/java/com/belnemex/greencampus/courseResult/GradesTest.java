/*
 * Tests the educational login, the grades screen and its semester picker in Robolectric against
 * the server that TestServer starts. setUp puts into CacheData the school and the educational
 * account that InCampusFragment would leave there. Each test then starts the screen without extras
 * and waits for the asynchronous queries to settle. tearDown clears CacheData, whose fields are
 * static, so that one test's account or enter year never reaches the next.
 */
package com.belnemex.greencampus.courseResult;

import static com.belnemex.greencampus.Screens.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.courseResult.activity.CourseResultsActivity;
import com.belnemex.greencampus.courseResult.dialog.SemesterPicker;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.inCampus.activitys.EducationalLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grades from the campus tab's tile against the server stand-in. InCampusFragment
 * starts both screens without extras, with the school and the educational account in CacheData.
 */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

	/**
	 * The application context, used for strings and for the stored user details.
	 */
	private Context context;

	@Before
	public void setUp() {
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
		// Every test starts from this school information and this account, and changes them where
		// needed.
		CacheData.saveSchoolInfo("1", "东大", "1", "2025");
		CacheData.saveEducationnalInfo("2025001", "pw");
	}

	@After
	public void tearDown() {
		// CacheData is static, so clearing it keeps values from reaching other tests run in the
		// same class loader.
		CacheData.clearData();
	}

	/** The id and password are needed; remembered ones are kept for this run and stored with the user. */
	@Test
	public void educationalLoginKeepsTheAccount() {
		// Clearing the account makes the login screen start empty.
		CacheData.saveEducationnalInfo(null, null);
		Activity activity = Robolectric.buildActivity(EducationalLoginActivity.class).setup().get();
		// On this screen btn_exit is the login button.
		View login = activity.findViewById(R.id.btn_exit);

		login.performClick();
		// With both fields empty, login only shows a toast and does not finish.
		assertEquals(context.getString(R.string.enter_infos), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.user_id)).setText("20140002");
		((EditText) activity.findViewById(R.id.user_password)).setText("secret");
		// check is ticked before logging in; the UserDetailsManager assertions below depend on the
		// account being remembered.
		activity.findViewById(R.id.check).performClick();
		login.performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("20140002", CacheData.sEducationnalAccount);
		assertEquals("secret", CacheData.sEducationnalPwd);
		assertEquals("20140002", UserDetailsManager.getEducationalId(context));
		assertEquals("secret", UserDetailsManager.getEducationalPass(context));
	}

	/** The newest semester first, without grades yet, its image leads to the one before; another one from the picker; a failed mark shows. */
	@Test
	public void gradesOfASemester() {
		final CourseResultsActivity activity = Robolectric.buildActivity(CourseResultsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.checked_results_list);
		final TextView semester = (TextView) activity.findViewById(R.id.semester_view);
		// The newest semester comes first and has no grades, so its no_score view is shown instead
		// of the list.
		waitFor("the newest semester without grades", () -> activity.findViewById(R.id.no_score).getVisibility() == View.VISIBLE);
		assertEquals("2026-2027学年第一学期", semester.getText().toString());
		// Tapping the no-grades image moves to the semester before, where the server has one
		// grade.
		activity.findViewById(R.id.no_score).performClick();
		waitFor("the grades of the semester before", () -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals("2025-2026学年第二学期", semester.getText().toString());
		assertEquals("大学物理", text(row(list, 0), R.id.course_name_text));
		// The server records the last URI for each action, and the grade query sends no
		// eduPassword.
		assertFalse(TestServer.start().lastUri("courseGrade!queryCourseGradeList").contains("eduPassword"));

		activity.findViewById(R.id.semester_layout).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		AdapterView<?> grid = (AdapterView<?>) picker.getContentView().findViewById(R.id.semester_grid);
		// With enter year 2025 there are 4 semesters, newest first: 0 is 2026-2027 first term, 1
		// is 2025-2026 second term and 2 is 2025-2026 first term.
		assertEquals(4, grid.getAdapter().getCount());
		// Position 2 is the 2025-2026 first term, as checked below.
		grid.performItemClick(null, 2, 2);

		// Picking a semester closes the picker.
		assertFalse(picker.isShowing());
		assertEquals("2025-2026学年第一学期", semester.getText().toString());
		waitFor("the other semester's grades", () -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
		View english = row(list, 1);
		assertEquals("大学英语", text(english, R.id.course_name_text));
		assertEquals("52", text(english, R.id.test_score_text));
		// The score of 52 shows the make-up mark, while the first row, with no such score, hides
		// it.
		assertEquals(View.VISIBLE, english.findViewById(R.id.make_up_image).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.make_up_image).getVisibility());
	}

	/** An odd list of semesters gets a blank grid cell, kept out of the screen's list and deaf to taps. */
	@Test
	public void oddSemesterListPadsOnlyTheGrid() {
		SemesterPicker picker = new SemesterPicker(context);
		List<SemesterDetail> semesters = new ArrayList<>(Arrays.asList(new SemesterDetail(), new SemesterDetail(),
				new SemesterDetail()));
		List<Integer> picked = new ArrayList<>();
		// The listener receives the picked position, so picked collects the positions the picker
		// reports.
		picker.setOnSemesterSelectListener(picked::add);
		picker.refreshData(semesters);
		AdapterView<?> grid = (AdapterView<?>) picker.getContentView().findViewById(R.id.semester_grid);
		// Position 3 is the blank padding cell, and a tap on it reports nothing.
		grid.performItemClick(null, 3, 3);
		grid.performItemClick(null, 2, 2);

		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(3, semesters.size());
		// Only the tap on position 2 is reported; the caller's list stays at 3, as the padding
		// goes into the grid alone.
		assertEquals(Arrays.asList(2), picked);
	}

	/** Errors: no semester for the enter year; a failed query shows the grades cached by an earlier run. */
	@Test
	public void noSemesterAndAFailedQuery() {
		// No semester exists for enter year 2027, so the screen shows its empty-database state.
		CacheData.saveEnterYear("2027");
		final Activity empty = Robolectric.buildActivity(CourseResultsActivity.class).setup().get();
		waitFor("the no-semester state", () -> empty.findViewById(R.id.state_database_null).getVisibility() == View.VISIBLE);
		empty.finish();

		CacheData.saveEnterYear("2025");
		// This run loads and caches the one grade of 2025-2026 second term.
		final Activity first = Robolectric.buildActivity(CourseResultsActivity.class).setup().get();
		final ListView firstList = (ListView) first.findViewById(R.id.checked_results_list);
		waitFor("the newest semester without grades", () -> first.findViewById(R.id.no_score).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.no_score).performClick();
		waitFor("the grades", () -> firstList.getAdapter().getCount() == 1);
		first.finish();

		// Without a password the grade query fails, while the semester list below still loads.
		CacheData.saveEducationnalInfo("2025001", null);
		final Activity again = Robolectric.buildActivity(CourseResultsActivity.class).setup().get();
		final ListView list = (ListView) again.findViewById(R.id.checked_results_list);
		final TextView semester = (TextView) again.findViewById(R.id.semester_view);
		waitFor("the semesters", () -> "2026-2027学年第一学期".equals(semester.getText().toString()));
		again.findViewById(R.id.semester_layout).performClick();
		AdapterView<?> grid = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.semester_grid);
		// Position 1 is 2025-2026 second term, the semester the earlier run cached.
		grid.performItemClick(null, 1, 1);
		waitFor("the cached grades", () -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		// 91 comes from the cache of that earlier run.
		assertEquals("91", text(row(list, 0), R.id.test_score_text));
	}

	/** Make-up grades by semester; a wrong educational password fails the query, whose retry loads them. */
	@Test
	public void makeUpGrades() {
		// The screen starts with the right password; the wrong one is set afterwards, so it only
		// reaches the make-up query.
		final Activity activity = Robolectric.buildActivity(CourseResultsActivity.class).setup().get();
		CacheData.saveEducationnalInfo("2025001", "wrong");
		activity.findViewById(R.id.make_up_layout).performClick();
		final View container = activity.findViewById(R.id.fragment_container);
		// The failed-state view is null until the make-up fragment inflates, so it is checked
		// before its visibility.
		waitFor("the failed query", () -> container.findViewById(R.id.state_query_failed) != null
				&& container.findViewById(R.id.state_query_failed).getVisibility() == View.VISIBLE);

		CacheData.saveEducationnalInfo("2025001", "pw");
		// With the password restored, tapping the failed state runs the query again.
		container.findViewById(R.id.state_query_failed).performClick();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.make_up_course_list);
		waitFor("the make-up grades", () -> list.getExpandableListAdapter().getGroupCount() == 1 && list.getVisibility() == View.VISIBLE);
		// The single semester group shows expanded without being tapped.
		assertTrue(list.isGroupExpanded(0));
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("2025-2026学年第一学期", text(group, R.id.semester_view));
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("大学英语", text(child, R.id.course_name_text));
		assertEquals("75", text(child, R.id.test_score_text));
	}

	/**
	 * Text of the TextView with this id in a bound row or group.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
