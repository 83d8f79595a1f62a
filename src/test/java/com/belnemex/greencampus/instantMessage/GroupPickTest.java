/*
 * Follows the group-creation path from the chat tab. The group entry starts
 * GroupPickContactsActivity for result, one contact is checked, and the save button returns
 * RESULT_OK with the chosen ids in newmembers. Handing that result back to MainActivity creates
 * the group, as the im_group_created toast shows. b is logged in from befriend, so a is the one
 * contact to pick.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.instantMessage.activity.GroupPickContactsActivity;
import com.easemob.chat.ChatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking contacts for a new group from the chat tab's group entry. */
@RunWith(RobolectricTestRunner.class)
public class GroupPickTest {

	@Test
	public void checkedFriendsFormANewGroup() {
		TestServer.start();
		ChatServer.reset();
		CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
		UserDetail a = ChatUsers.register(app), b = ChatUsers.register(app);
		ChatUsers.befriend(app, a, b);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_chat).performClick();
		// Lets the tab's views and contacts load before the group entry is clicked.
		Screens.idle();
		main.findViewById(R.id.group_chat_layout).performClick();
		// Kept so that the same request intent can be passed back to MainActivity along with the
		// result.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

		GroupPickContactsActivity picker = Robolectric.buildActivity(GroupPickContactsActivity.class,
				request.intent).setup().get();
		ExpandableListView list = picker.findViewById(R.id.contacts_listview);
		// Lets the list lay out so that its row views exist.
		Screens.idle();
		// Clicks flat position 1, the first row under group 0, passing that row's view; its check
		// box must then be checked.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check_contact)).isChecked());
		picker.findViewById(R.id.save_menber).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The result array holds a's id and nothing else.
		assertArrayEquals(new String[] { a.userId }, result.getStringArrayExtra("newmembers"));

		// MainActivity receives the picker's result as if the picker had returned.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
		Screens.waitForToast(app.getString(R.string.im_group_created));
	}
}
