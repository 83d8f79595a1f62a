/*
 * Edits the remaining profile rows on PersonalInfoActivity and saves them with Done. Sex, enter
 * year and love state come from list popups tapped through pick, and the birthday comes from a
 * wheel dialog. School and hobbies come from activities started for a result, which the test
 * builds from their intents and feeds back by hand. Done is disabled at first, enabled by the end,
 * and disabled again once the save finishes; after that the server record and the cached details
 * must hold every value.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.WheelView;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;
import com.belnemex.greencampus.homepage.activitys.SelectHobbyActivity;
import com.belnemex.greencampus.homepage.activitys.SelectSchoolActivity;
import com.belnemex.greencampus.homepage.http.data.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's other rows: sex and enter year (InfoPicker), birthday, love state, school
 * (SelectSchoolActivity on the location stand-in) and hobbies (SelectHobbyActivity), sent by Done.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	@Test
	public void editsProfileRowsAndSavesThemWithDone() {
		AppServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		// Set before any screen is built; the school list below expects 东湖大学 as its first entry
		// for these coordinates.
		System.setProperty("greencampus.location.latitude", "30.53"); // beside 东湖大学
		System.setProperty("greencampus.location.longitude", "114.36");
		Activity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		TextView done = profile.findViewById(R.id.tv_complete);
		// Nothing has been edited yet, so Done starts disabled.
		assertFalse(done.isEnabled());

		profile.findViewById(R.id.info_select_sex).performClick();
		// Row 1 of the sex picker shows 女 and is saved as sex "2".
		pick(app, 1);
		assertEquals("女", text(profile, R.id.select_sex_hint));
		profile.findViewById(R.id.enter_year_layout).performClick();
		// Row 10 of the year picker is expected to be the current calendar year; it is shown with
		// the 级 suffix and saved as the bare year.
		pick(app, 10);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(year + "级", text(profile, R.id.start_hint_time));
		profile.findViewById(R.id.select_brith_time).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		// day 31, then February: the day falls to February's last
		((WheelView) birthday.findViewById(R.id.day_wheel)).setSeletion(30);
		// Idles between wheel changes so the day selection has settled before the month changes.
		shadowOf(Looper.getMainLooper()).idle();
		((WheelView) birthday.findViewById(R.id.month_wheel)).setSeletion(1);
		shadowOf(Looper.getMainLooper()).idle();
		birthday.findViewById(R.id.confirm_text).performClick();
		// Day index 30 is the 31st and month index 1 is February, so the day is clamped to
		// February's last day, 29 in the leap year 1980 the dialog shows.
		assertEquals("1980-2-29", text(profile, R.id.brith_time_hint));
		// The click is repeated inside the poll, because the love-state popup may not open until
		// its states have loaded.
		Screens.waitFor("the love states", () -> {
			profile.findViewById(R.id.love_state_layout).performClick();
			return shadowOf(app).getLatestPopupWindow().isShowing();
		});
		pick(app, 1);
		// Row 1 shows 单身 and is saved as loveStatus "1".
		assertEquals("单身", text(profile, R.id.select_love_hint));

		profile.findViewById(R.id.info_select_school).performClick();
		ShadowActivity.IntentForResult schoolRequest = shadowOf(profile).getNextStartedActivityForResult();
		Activity schools = Robolectric.buildActivity(SelectSchoolActivity.class, schoolRequest.intent).setup().get();
		ListView schoolList = schools.findViewById(R.id.select_school_lv);
		Screens.waitFor("nearby schools", () -> schoolList.getCount() > schoolList.getHeaderViewsCount() + schoolList.getFooterViewsCount());
		int first = schoolList.getHeaderViewsCount();
		School near = (School) schoolList.getItemAtPosition(first);
		assertEquals("东湖大学", near.schoolName);
		// The nearby school is expected to carry schoolFlag "1".
		assertEquals("1", near.schoolFlag);
		// Picking a school finishes the selection screen at once; its result intent is then handed
		// to the profile by hand.
		schoolList.performItemClick(null, first, 0);
		assertTrue(schools.isFinishing());
		shadowOf(profile).receiveResult(schoolRequest.intent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
		assertEquals("东湖大学", text(profile, R.id.select_hint_school));

		profile.findViewById(R.id.hobby_layout).performClick();
		ShadowActivity.IntentForResult hobbyRequest = shadowOf(profile).getNextStartedActivityForResult();
		Activity hobbies = Robolectric.buildActivity(SelectHobbyActivity.class, hobbyRequest.intent).setup().get();
		ListView hobbyList = hobbies.findViewById(R.id.select_hobby_iv);
		// Waits for at least two hobby rows to be laid out, because the clicks below pass child
		// views 0 and 1.
		Screens.waitFor("the hobbies", () -> hobbyList.getChildCount() > 1);
		// Tapping the first two rows selects the hobbies later saved as "1" and "2".
		hobbyList.performItemClick(hobbyList.getChildAt(0), 0, 0);
		hobbyList.performItemClick(hobbyList.getChildAt(1), 1, 1);
		hobbies.findViewById(R.id.finish_select).performClick();
		shadowOf(profile).receiveResult(hobbyRequest.intent, Activity.RESULT_OK, shadowOf(hobbies).getResultIntent());
		assertTrue(profile.findViewById(R.id.hobby_list).isShown());

		assertTrue(done.isEnabled());
		done.performClick();
		// The test treats Done turning disabled again as the sign that the save has finished.
		Screens.waitFor("the save", () -> !done.isEnabled());
		// A successful save shows the update_nickname_successfully text.
		assertEquals(app.getString(R.string.update_nickname_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		server.Store.User saved = server.user(me.userId);
		assertEquals("2", saved.sex);
		assertEquals(year, saved.enterYear);
		assertEquals("1980-2-29", saved.birthday);
		assertEquals("1", saved.loveStatus);
		assertEquals(near.schoolId, saved.schoolId);
		assertEquals(Arrays.asList("1", "2"), saved.hobbies);
		// The cached details get the school's name, while the server check above compares only its
		// id.
		assertEquals("东湖大学", UserDetailsManager.getUserDetails(app).schoolName);
	}

	// taps row i of the list popup that is showing (InfoPicker, LoveStatePicker)
	private static void pick(Application app, int i) {
		// Takes the latest popup the application has shown; it must be open before the tap and
		// closed after it.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.popup_list)).performItemClick(null, i, i);
		assertFalse(popup.isShowing());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
