/*
 * Runs the account screens under Robolectric against the AppServer that TestServer starts:
 * registration, password and SMS-code login, password reset, and QQ and WeChat login. Helpers type
 * into fields by id, press buttons, and wait for a toast or for the screen to finish with
 * RESULT_OK, then read the stored UserDetail. Verification codes are read from the server's last
 * SMS for the phone, so a code request must finish before the code is typed. Login tests start
 * from a fresh registration and then remove the stored user, so the login screen acts for a
 * logged-out user.
 */
package com.belnemex.greencampus.framework.activities;

import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.ResetPasswordActivity;
import com.belnemex.greencampus.wxapi.WXEntryActivity;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AppServer;

/** The account jobs, from the screens a user starts them at, under CustomApplication. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Kept so tests can inspect what the server recorded: users, SMS codes and request URIs.
	 */
	private AppServer mServer;

	@Before
	public void setUp() {
		mServer = TestServer.start();
		// Chat state is reset before each test, so the chat-login waits depend on this test's own
		// login.
		ChatServer.reset();
	}

	private static void waitToast(int text) {
		waitForToast(RuntimeEnvironment.getApplication().getString(text));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** A phone with an account and password "secret", registered through RegisteredActivity. */
	private String registerThroughScreen() {
		// btn_exit submits the form. Finishing with RESULT_OK counts as success, and the new user
		// is then stored as logged in, as the first test checks.
		RegisteredActivity screen = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		String phone = TestServer.newPhone();
		type(screen, R.id.registered_number, phone);
		type(screen, R.id.registered_emil_code, askCode(screen, R.id.tv_get_validation_code, phone));
		type(screen, R.id.registered_password, "secret");
		type(screen, R.id.registered_repassword, "secret");
		click(screen, R.id.btn_exit);
		waitFor("registration", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return phone;
	}

	/**
	 * The user comes from UserDetailsManager, not from the screen, once the screen has finished
	 * with RESULT_OK.
	 */
	private static UserDetail waitLoggedIn(LoginActivity screen) {
		waitFor("login", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return UserDetailsManager.getUserDetails(screen);
	}

	@Test
	public void registerThenLogInWithPasswordBindsPushAndChat() {
		String phone = registerThroughScreen();
		assertTrue(UserDetailsManager.isLogined(RuntimeEnvironment.getApplication()));
		UserDetailsManager.removeUserDetails(RuntimeEnvironment.getApplication());

		// the same phone cannot register twice
		RegisteredActivity again = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		type(again, R.id.registered_number, phone);
		// With a made-up code, the server still answers user_exist for a phone already registered.
		type(again, R.id.registered_emil_code, "000000");
		type(again, R.id.registered_password, "secret");
		type(again, R.id.registered_repassword, "secret");
		click(again, R.id.btn_exit);
		waitToast(R.string.user_exist);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// login_by_normal switches to the username/password form; submitting it empty gives a
		// toast.
		click(login, R.id.login_by_normal);
		click(login, R.id.btn_exit);
		waitToast(R.string.enter_username_or_password);
		type(login, R.id.user_name, phone);
		type(login, R.id.user_password, "wrong");
		click(login, R.id.btn_exit);
		// A wrong password gives a toast and the screen stays open.
		waitToast(R.string.passeord_error);
		assertFalse(login.isFinishing());

		type(login, R.id.user_password, "secret");
		click(login, R.id.btn_exit);
		UserDetail user = waitLoggedIn(login);
		// The stored userId maps to a server user with the registered phone.
		assertEquals(phone, mServer.user(user.userId).phone);
		// the password goes in the body, not in a URL that logs keep
		assertFalse(mServer.lastUri("login!register").contains("secret"));
		assertFalse(mServer.lastUri("login!login").contains("secret"));
		// The push installation id reaches the server; the chat service logs the user in
		waitFor("push id", () -> mServer.user(user.userId).installationsId != null);
		waitFor("chat login", () -> EMChat.getInstance().isLoggedIn());
	}

	/** Back on MainActivity after registering, the new user is logged in to chat too. */
	@Test
	public void registerThenMainLogsInToChat() {
		// MainActivity exists before registering; pausing and resuming it afterwards is what the
		// chat-login wait depends on.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		registerThroughScreen();
		main.pause().resume();
		waitFor("chat login", () -> EMChat.getInstance().isLoggedIn());
	}

	/** Asks for a code on the screen and waits for the one the server sends next. */
	private String askCode(Activity screen, int button, String phone) {
		// The previous code is remembered so a stale one, such as the registration code, is not
		// returned. The wait ends when the last code is non-null and different.
		String before = mServer.lastSmsCode(phone);
		click(screen, button);
		waitFor("a new code", () -> mServer.lastSmsCode(phone) != null && !mServer.lastSmsCode(phone).equals(before));
		return mServer.lastSmsCode(phone);
	}

	@Test
	public void logInWithSmsCode() {
		String phone = registerThroughScreen();
		UserDetailsManager.removeUserDetails(RuntimeEnvironment.getApplication());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_number, phone);
		String code = askCode(login, R.id.get_validation_code, phone);
		// A wrong code first gives invalid_code; the real code then logs in.
		type(login, R.id.user_validation_code, "000000");
		click(login, R.id.btn_exit);
		waitToast(R.string.invalid_code);
		type(login, R.id.user_validation_code, code);
		click(login, R.id.btn_exit);
		waitLoggedIn(login);
	}

	@Test
	public void resetPasswordThenLogInWithIt() {
		String phone = registerThroughScreen();
		UserDetailsManager.removeUserDetails(RuntimeEnvironment.getApplication());

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.registered_number, phone);
		type(reset, R.id.registered_emil_code, askCode(reset, R.id.get_registered_code, phone));
		type(reset, R.id.registered_password, "newsecret");
		type(reset, R.id.registered_repassword, "newsecret");
		// finish_select submits the reset, and success is shown by a toast; the new password then
		// logs in.
		click(reset, R.id.finish_select);
		waitToast(R.string.reset_password_success);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_by_normal);
		type(login, R.id.user_name, phone);
		type(login, R.id.user_password, "newsecret");
		click(login, R.id.btn_exit);
		waitLoggedIn(login);
	}

	@Test
	public void logInWithQqAndWeChat() {
		LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// QQ login finishes the screen with RESULT_OK without another screen, and the server user
		// gets a qq value.
		click(qq, R.id.login_qq);
		UserDetail qqUser = waitLoggedIn(qq);
		assertNotNull(mServer.user(qqUser.userId).qq);
		UserDetailsManager.removeUserDetails(RuntimeEnvironment.getApplication());

		// WeChat answers through WXEntryActivity, which hands the code back to the open login screen
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity wx = controller.get();
		click(wx, R.id.login_weixin);
		Intent toWeChat = shadowOf(wx).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), toWeChat.getComponent().getClassName());
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, toWeChat).setup().get();
		Intent back = shadowOf(entry).getNextStartedActivity();
		assertNotNull(back.getStringExtra(LoginActivity.KEY_WEIXIN_CODE));
		// newIntent delivers the code to the same LoginActivity created above, which is why its
		// controller is kept.
		controller.newIntent(back);
		UserDetail wxUser = waitLoggedIn(wx);
		assertNotNull(mServer.user(wxUser.userId).weixin);
	}
}
