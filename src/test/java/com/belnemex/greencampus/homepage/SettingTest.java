/*
 * Has two tests of SettingActivity. The first shows the registered phone, opens
 * EditBindNumberActivity from the bind row, and logs out after confirmation. It then replays the
 * old session cookie to show the server now rejects it, and checks the restart into MainActivity
 * as a fresh task. The second runs the update check against the test server: it offers 2.0.0 and
 * hands the download to the package installer. Once the installed versionCode is raised to 200,
 * the same check reports the app as the newest.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.EditBindNumberActivity;
import com.belnemex.greencampus.homepage.activitys.SettingActivity;
import com.belnemex.httpClient.PersistentCookieStore;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and logout, and the update check from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void showsThePhoneAndLogsOut() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(me.phone, ((TextView) settings.findViewById(R.id.bind_number_text)).getText().toString());
		settings.findViewById(R.id.bind_number).performClick();
		assertEquals(EditBindNumberActivity.class.getName(),
				shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The session cookie is taken before logout so it can be replayed afterwards; get(0)
		// expects registration to have stored one.
		Cookie session = new PersistentCookieStore(app).getCookies().get(0);
		settings.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// The login flag is cleared as soon as the confirm button is pressed, while the cookie
		// store empties later and is waited for.
		assertFalse(UserDetailsManager.isLogined(app));
		// the server ends the session and the app forgets its cookie
		Screens.waitFor("the cookies cleared", () -> new PersistentCookieStore(app).getCookies().isEmpty());
		// A plain HttpURLConnection skips the app's client and cookie store, so only the replayed
		// cookie identifies the caller.
		HttpURLConnection call = (HttpURLConnection) new URL(TestServer.clientUrl() + "/user!initInstallationsId").openConnection();
		call.setRequestProperty("Cookie", session.getName() + "=" + session.getValue());
		assertEquals(403, call.getResponseCode());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The flags are compared exactly, so any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void offersANewerVersionAndFetchesIt() {
		Application app = RuntimeEnvironment.getApplication();
		// No user is registered in this test, so the server is started here, before the screen is
		// built.
		TestServer.start();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.update).performClick();
		Screens.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：2.0.0", ((TextView) update.findViewById(R.id.update_version_text)).getText().toString());
		update.findViewById(R.id.confirm_button).performClick();
		// peekNextStartedActivity leaves the intent in place while polling, so
		// getNextStartedActivity can take it next.
		Screens.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());

		// With the installed versionCode at 200, the same check ends in the app_is_newest toast
		// instead of the dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
		settings.findViewById(R.id.update).performClick();
		Screens.waitForToast(app.getString(R.string.app_is_newest));
	}
}
