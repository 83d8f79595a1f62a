package com.belnemex.greencampus.instantMessage;

import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.instantMessage.controller.HXSDKHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Users of the chat tests: registered on the app server stand-in (TestServer) and logged in to the
 * chat stand-in the way MainActivity.loginChat does (stored user, then the chat account
 * userId/hxPassword, then CustomApplication.initListener).
 */
final class ChatUsers {

	private ChatUsers() {
	}

	/** A new registered user, not logged in anywhere on this "device". */
	static UserDetail register(CustomApplication app) {
		UserDetail user = TestServer.registerUser(app);
		UserDetailsManager.removeUserDetails(app);
		return user;
	}

	/** Logs out as SettingActivity does: chat (helper) and the stored user. */
	static void logOut(CustomApplication app) {
		((CustomHXSDKHelper) HXSDKHelper.getInstance()).logout(null);
		UserDetailsManager.removeUserDetails(app);
	}

	/** Logs out whoever was logged in and logs user in. */
	static void logIn(final CustomApplication app, final UserDetail user) {
		logOut(app);
		UserDetailsManager.saveUserDetails(app, user);
		signInChat(user, () -> {
			app.setUserName(user.userId);
			app.setPassword(user.hxPassword);
			app.initListener();
		});
		Screens.idle();
	}

	/** Logs user in to the chat stand-in only (another device of that user). */
	static void signInChatOnly(UserDetail user) {
		signInChat(user, () -> {
		});
	}

	/** Logs user in to the chat stand-in; then runs on its success, before the call returns. */
	private static void signInChat(UserDetail user, Runnable then) {
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().login(user.userId, user.hxPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				then.run();
				done.countDown();
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		try {
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Makes a and b friends on the chat stand-in (a invites, b accepts); b stays logged in. */
	static void befriend(CustomApplication app, UserDetail a, UserDetail b) {
		logIn(app, a);
		EMContactManager.getInstance().addContact(b.userId, "hi");
		logIn(app, b);
		EMChatManager.getInstance().acceptInvitation(a.userId);
		Screens.waitFor("the friendship", () -> app.getContactList().containsKey(a.userId));
	}
}
