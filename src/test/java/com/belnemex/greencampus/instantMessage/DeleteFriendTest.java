/*
 * Deletes a friend from OthersHomepageActivity and checks the effect on both accounts and on the
 * chat tab. befriend leaves b logged in, so b opens a's homepage, uses the delete control,
 * confirms in the dialog and waits for the page to close. The contact then has to be gone from the
 * application's list, from the chat contact manager and from the MainActivity list that is already
 * open. Logging in as a afterwards shows the removal reached a's side too.
 */
package com.belnemex.greencampus.instantMessage;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Deleting a friend from their homepage. */
@RunWith(RobolectricTestRunner.class)
public class DeleteFriendTest {

	@Test
	public void deletingAFriendEndsTheFriendshipOnBothSidesAndLeavesTheChatTab() {
		TestServer.start();
		ChatServer.reset();
		CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
		UserDetail a = ChatUsers.register(app), b = ChatUsers.register(app);
		ChatUsers.befriend(app, a, b);
		// Opened before the delete so the test can watch the already open list update.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_chat).performClick();
		Screens.idle();
		ExpandableListView list = main.findViewById(R.id.contacts_listview);
		Screens.waitFor("the friends", () -> list.getExpandableListAdapter().getGroupCount() == 1);

		OthersHomepageActivity page = Robolectric.buildActivity(OthersHomepageActivity.class,
				new Intent(app, OthersHomepageActivity.class).putExtra("userId", a.userId)).setup().get();
		// The delete control is visible on a friend's page.
		assertEquals(View.VISIBLE, page.findViewById(R.id.delete_image).getVisibility());
		page.findViewById(R.id.delete_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// The page finishing marks the end of the delete.
		Screens.waitFor("the homepage to close", page::isFinishing);
		assertFalse(app.getContactList().containsKey(a.userId));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(a.userId));
		// The open tab drops to zero groups without being reopened.
		Screens.waitFor("an empty friends list", () -> list.getExpandableListAdapter().getGroupCount() == 0);

		// a's own contact list no longer holds b.
		ChatUsers.logIn(app, a);
		assertFalse(app.getContactList().containsKey(b.userId));
	}
}
