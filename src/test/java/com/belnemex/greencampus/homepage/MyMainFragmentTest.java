/*
 * Opens the my tab of MainActivity while logged out. It checks that the login button shows, the
 * feedback entry does not, and the login button starts LoginActivity. It then registers a user
 * directly, in place of the login screen, and collects two discovery items. Cycling the activity
 * from pause back to resume makes the same page view show the user's name and newest collection,
 * and the settings entry must start SettingActivity.
 */
package com.belnemex.greencampus.homepage;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.SettingActivity;
import com.belnemex.greencampus.homepage.fragments.MyMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-page tab of MainActivity, logged out (login, register) and after logging in (name, newest collection). */
@RunWith(RobolectricTestRunner.class)
public class MyMainFragmentTest {

	@Test
	public void showsLoginThenTheUserAndNewestCollection() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_tab_my).performClick();
		// Runs pending main-looper work so the tab switch has attached its fragment before the
		// page is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View page = myPage(main);
		assertTrue(page.findViewById(R.id.btn_login).isShown());
		assertFalse(page.findViewById(R.id.tv_feedback).isShown());
		page.findViewById(R.id.btn_login).performClick();
		// Only the started intent is checked; LoginActivity itself is never built.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		UserDetail me = TestServer.registerUser(app); // as LoginActivity stores the user
		DiscoveryHttpClientFactory.buildSynHttpClient(app).collectDiscovery("A1");
		DiscoveryHttpClientFactory.buildSynHttpClient(app).collectDiscovery("A3");
		// The page variable still refers to the view fetched before this cycle, so the assertions
		// below need that same view to update in place.
		controller.pause().stop().restart().start().resume();
		Screens.waitFor("the newest collection", () -> page.findViewById(R.id.collection_context_layout).isShown());
		assertFalse(page.findViewById(R.id.btn_login).isShown());
		assertEquals(me.nickName, ((TextView) page.findViewById(R.id.login_name)).getText().toString());
		// A3 was collected after A1, so it is the newest and the one shown.
		assertEquals("摄影社作品", ((TextView) page.findViewById(R.id.tv_context)).getText().toString()); // A3's subtitle

		page.findViewById(R.id.tv_setting).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
	}

	private static View myPage(MainActivity main) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MyMainFragment)
				return f.getView();
		}
		// Fails the test outright when no MyMainFragment is attached, instead of returning null.
		throw new AssertionError("no my page");
	}
}
