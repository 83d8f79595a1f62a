/*
 * Drives the phone-binding screen against the test server. It requests an SMS code for a fresh
 * number, submits a code that cannot match, and then submits the code the server actually sent. A
 * successful bind is checked in three places: the activity result, the cached user details and the
 * server's user record.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.BindPhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Bind a phone number: an SMS code in mode 1, a wrong code refused, the right one binds it. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumberTest {

	@Test
	public void bindsThePhoneTheCodeWasSentTo() {
		AppServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserDetail user = TestServer.registerUser(app);
		String phone = TestServer.newPhone();
		Activity screen = Robolectric.buildActivity(BindPhoneNumberActivity.class).setup().get();

		((EditText) screen.findViewById(R.id.bind_number)).setText(phone);
		TextView getCode = screen.findViewById(R.id.get_bind_code);
		getCode.performClick();
		// The get-code button turns disabled right after the click, before any code has arrived.
		assertFalse(getCode.isEnabled());
		// Polls until the server has recorded a code for this number, because the wrong-code and
		// right-code steps both read that code.
		Screens.waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);

		EditText code = screen.findViewById(R.id.bind_emil_code);
		// Picks a wrong code that is sure to differ from the real one: if the server sent 000000
		// the test types 111111, otherwise it types 000000.
		code.setText("000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
		screen.findViewById(R.id.bing_confire).performClick();
		Screens.waitForToast(app.getString(R.string.invalid_code));
		// A refused code must leave the screen open so the user can try again.
		assertFalse(screen.isFinishing());

		// The right code is read from the server again, so it is the same code the wait above saw.
		code.setText(server.lastSmsCode(phone));
		screen.findViewById(R.id.bing_confire).performClick();
		Screens.waitFor("the screen to close", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(phone, UserDetailsManager.getUserDetails(app).phone);
		assertEquals(phone, server.user(user.userId).phone);
	}
}
