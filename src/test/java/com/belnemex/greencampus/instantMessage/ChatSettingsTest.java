/*
 * Checks that the new-message setting in SettingActivity, toggled by clicks, decides whether an
 * incoming chat message raises a system notification, and that after the sound option is clicked
 * the notice carries only the vibrate default. The message helper sends as user a and waits until
 * the message is in a's conversation. It then logs b in and blocks on a latch until the chat event
 * arrives, so the app's own handling has run before notifications are counted. Both users share
 * one application and one chat manager, so every step switches the logged-in user through
 * ChatUsers.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.SettingActivity;
import com.belnemex.greencampus.instantMessage.model.HXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat notification, sound and vibrate settings (SettingActivity, HXSDKModel). */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

	private CustomApplication app;
	private UserDetail a, b;

	/** a sends text to b; b's device then logs in and gets it. */
	private void message(String text) {
		// Sending needs a's chat session; logIn first logs out whoever is current, here b, left
		// logged in by befriend.
		ChatUsers.logIn(app, a);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(b.userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The send callback ignores every outcome, so delivery is seen only by polling a's local
		// conversation with b until it is non-empty.
		Screens.waitFor("the message", () -> EMChatManager.getInstance().getConversation(b.userId).getAllMessages().size() > 0);
		// registered after the app's listener, so it hears the message once the app has handled it
		CountDownLatch heard = new CountDownLatch(1);
		// Counts the latch down on an event; with a count of 1, any later events change nothing.
		EMEventListener listener = m -> heard.countDown();
		EMChatManager.getInstance().registerEventListener(listener);
		// Logging b in is what brings the stored message to this device and raises the event.
		ChatUsers.logIn(app, b);
		try {
			// Fails the test if no event arrives within 10 seconds.
			assertTrue(heard.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Removed so this listener does not carry over into the next message call, which registers
		// its own with a new latch.
		EMChatManager.getInstance().unregisterEventListener(listener);
		// Lets queued main-thread work, such as posting the notification, finish before the caller
		// counts notices.
		Screens.idle();
	}

	@Test
	public void newMessageNoticeFollowsTheSettings() {
		TestServer.start();
		ChatServer.reset();
		app = (CustomApplication) RuntimeEnvironment.getApplication();
		a = ChatUsers.register(app);
		b = ChatUsers.register(app);
		ChatUsers.befriend(app, a, b);
		// Robolectric's record of posted notifications; its size is checked after each message.
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// b is still logged in from befriend, so this settings screen acts for b.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// One click turns new-message notices off, and reading the model back confirms that the
		// change is persisted.
		settings.findViewById(R.id.mew_message_notice).performClick();
		assertFalse(new HXSDKModel(app).getSettingMsgNotification());
		message("不提醒");
		// No notification is posted while the setting is off.
		assertEquals(0, notices.size());

		// A fresh screen reads the stored settings; with notices off, the seeting_parameter block
		// is hidden.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.seeting_parameter).getVisibility());
		// Turns notices back on, then clicks the sound option; the assertions below show the
		// outcome.
		settings.findViewById(R.id.mew_message_notice).performClick();
		settings.findViewById(R.id.select_sound).performClick();
		message("提醒");
		// Exactly one, because the earlier message posted none.
		assertEquals(1, notices.size());
		Notification notice = notices.getAllNotifications().get(0);
		assertEquals("提醒", shadowOf(notice).getContentText().toString());
		// defaults equal to DEFAULT_VIBRATE alone means the sound default is not set.
		assertEquals(Notification.DEFAULT_VIBRATE, notice.defaults);
		assertTrue(new HXSDKModel(app).getSettingMsgVibrate());
	}
}
