/*
 * Checks friend requests between two chat users registered on the test server and on ChatServer,
 * switching the signed-in account with ChatUsers.logIn in one CustomApplication. In the first test
 * a sends a request with a reason, and b sees one invitation that InviteMessgeDao keeps per
 * account. b agrees from NewFriendsMsgActivity, and a then has b as a contact with a BEAGREED
 * record. The second test checks that asking oneself or an existing friend only shows a toast and
 * leaves the screen open.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.AddFriendsActivity;
import com.belnemex.greencampus.instantMessage.activity.NewFriendsMsgActivity;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage.InviteMesageStatus;
import com.easemob.chat.ChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A friend request (AddFriendsActivity) and its acceptance (NewFriendsMsgActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

	/**
	 * Set anew in setUp for each test; a and b are the two registered accounts.
	 */
	private CustomApplication app;
	private UserDetail a, b;

	@Before
	public void setUp() {
		TestServer.start();
		// ChatServer is reset before the two accounts are registered on it.
		ChatServer.reset();
		app = (CustomApplication) RuntimeEnvironment.getApplication();
		a = ChatUsers.register(app);
		b = ChatUsers.register(app);
	}

	/**
	 * The target's id goes under "userId" in the launch intent, which is where the screen reads
	 * it.
	 */
	private AddFriendsActivity addFriend(String userId) {
		return Robolectric.buildActivity(AddFriendsActivity.class,
				new Intent(app, AddFriendsActivity.class).putExtra("userId", userId)).setup().get();
	}

	@Test
	public void requestThenAgreeMakesBothFriends() {
		ChatUsers.logIn(app, a);
		AddFriendsActivity add = addFriend(b.userId);
		((EditText) add.findViewById(R.id.send_message)).setText("我是同学");
		add.findViewById(R.id.send_miss).performClick();
		// Sending runs in the background; the screen finishing with RESULT_OK marks success.
		Screens.waitFor("the request sent", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals(app.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());

		ChatUsers.logIn(app, b);
		// b's invitation arrives after b logs in, and the test waits until exactly one is stored.
		Screens.waitFor("the invitation", () -> new InviteMessgeDao(app).getMessagesList().size() == 1);
		// the invitation is b's: another account doesn't see it, and b finds it again after logging out and in
		ChatUsers.logIn(app, a);
		assertEquals(0, new InviteMessgeDao(app).getMessagesList().size());
		ChatUsers.logIn(app, b);
		assertEquals(1, new InviteMessgeDao(app).getMessagesList().size());
		NewFriendsMsgActivity msgs = Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get();
		ListView list = msgs.findViewById(R.id.list);
		// idle() lets the list lay out so that child 0 exists.
		Screens.idle();
		assertEquals(a.nickName, ((TextView) list.getChildAt(0).findViewById(R.id.new_friend_name)).getText().toString());
		assertEquals("我是同学", ((TextView) list.getChildAt(0).findViewById(R.id.new_friend_reson)).getText().toString());
		Button agree = list.getChildAt(0).findViewById(R.id.user_state);
		agree.performClick();
		// The agreement is done when the button is disabled and a appears among b's contacts.
		Screens.waitFor("the agreement", () -> !agree.isEnabled() && app.getContactList().containsKey(a.userId));
		assertEquals(app.getString(R.string.Has_agreed_to), agree.getText().toString());
		assertEquals(InviteMesageStatus.AGREED, new InviteMessgeDao(app).getMessagesList().get(0).getStatus());

		// Back as a, the agreement arrives: b becomes a contact, and a's single record reads
		// BEAGREED.
		ChatUsers.logIn(app, a);
		Screens.waitFor("the agreed notice", () -> app.getContactList().containsKey(b.userId)
				&& new InviteMessgeDao(app).getMessagesList().size() == 1);
		assertEquals(InviteMesageStatus.BEAGREED, new InviteMessgeDao(app).getMessagesList().get(0).getStatus());
	}

	@Test
	public void neitherOneselfNorAFriendIsAskedAgain() {
		// After befriend, b is the signed-in account: asking for b means asking oneself, and
		// asking for a hits the existing friendship.
		ChatUsers.befriend(app, a, b);
		AddFriendsActivity self = addFriend(b.userId);
		self.findViewById(R.id.send_miss).performClick();
		assertEquals(app.getString(R.string.not_add_myself), ShadowToast.getTextOfLatestToast());
		AddFriendsActivity again = addFriend(a.userId);
		again.findViewById(R.id.send_miss).performClick();
		assertEquals(app.getString(R.string.This_user_is_already_your_friend), ShadowToast.getTextOfLatestToast());
		assertFalse(self.isFinishing() || again.isFinishing());
		// Exactly two toasts were shown, one for each refusal.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
