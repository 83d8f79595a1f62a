/*
 * Checks the chat tab's contacts list and the chat login made when the helper starts. setUp makes
 * a and b friends and then logs out fully, so each test starts with no stored user and no chat
 * session. The first test only stores a as the user and lets MainActivity log in to chat, list b,
 * and open ChatActivity and NewFriendsMsgActivity. The second test simulates a restart: a logs in,
 * another user invites a while a is offline, and a new CustomHXSDKHelper's onInit must bring back
 * a's session, contacts and invitation listener.
 */
package com.belnemex.greencampus.instantMessage;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.instantMessage.activity.ChatActivity;
import com.belnemex.greencampus.instantMessage.activity.NewFriendsMsgActivity;
import com.belnemex.greencampus.instantMessage.db.InviteMessgeDao;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat log-in and the contacts list of the chat tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	private CustomApplication app;
	private UserDetail a, b;

	@Before
	public void setUp() {
		TestServer.start();
		ChatServer.reset();
		app = (CustomApplication) RuntimeEnvironment.getApplication();
		a = ChatUsers.register(app);
		b = ChatUsers.register(app);
		ChatUsers.befriend(app, a, b);
		// befriend ends with b logged in; this logout makes both tests start cold.
		ChatUsers.logOut(app);
	}

	@Test
	public void chatTabListsTheFriendsOfTheStoredUserAndOpensChatAndInvitations() {
		// Only the stored user is set, so MainActivity has to perform the chat login itself.
		UserDetailsManager.saveUserDetails(app, a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_chat).performClick();
		// Lets the tab switch and the login callback run before the list is read.
		Screens.idle();
		ExpandableListView list = main.findViewById(R.id.contacts_listview);
		// One group holding a single child, b.
		Screens.waitFor("the friends", () -> list.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(b.nickName, ((UserDetail) adapter.getChild(0, 0)).getNick());

		// Flat position 1 is the first child row below group 0.
		list.performItemClick(null, 1, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.userId, chat.getStringExtra("userId"));
		// The new-friends entry opens the invitations screen.
		main.findViewById(R.id.newfriend_layout).performClick();
		assertEquals(NewFriendsMsgActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void coldStartRestoresTheStoredChatLoginItsContactsAndListeners() {
		ChatUsers.logIn(app, a);
		// another user invites a while a's process is gone
		EMChatManager.getInstance().logout(null);
		// c is a new user who signs in to chat without changing the app's stored user.
		UserDetail c = ChatUsers.register(app);
		ChatUsers.signInChatOnly(c);
		// The invitation waits on the chat server while a is offline.
		EMContactManager.getInstance().addContact(a.userId, "hello");
		// Leaves no chat session open before the helper restarts.
		EMChatManager.getInstance().logout(null);

		// A new helper instance whose onInit must log in again from stored data.
		CustomHXSDKHelper restarted = new CustomHXSDKHelper();
		restarted.onInit(app);
		// Contacts come back without any logIn call from the test.
		assertTrue(restarted.getContactList().containsKey(b.userId));
		// The invitation arrives after the restore, and the first stored invite must come from c.
		Screens.waitFor("the invitation", () -> new InviteMessgeDao(app).getMessagesList().size() > 0
				&& c.userId.equals(new InviteMessgeDao(app).getMessagesList().get(0).getFrom()));
		// The chat session belongs to a again.
		assertEquals(a.userId, EMChatManager.getInstance().getCurrentUser());
	}
}
