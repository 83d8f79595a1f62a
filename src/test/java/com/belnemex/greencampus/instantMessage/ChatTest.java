/*
 * Drives one conversation end to end through real activities. b opens a chat with a, an empty send
 * is refused with a toast, and then a text is sent. a then logs in, sees the text, long-presses it
 * and forwards it back to b through ForwardMessageActivity and a confirm dialog. Started
 * activities are read from Robolectric shadows and built by hand from the captured intents, so
 * each screen's output intent becomes the next screen's input. setUp leaves b logged in, which is
 * why the first chat screen belongs to b.
 */
package com.belnemex.greencampus.instantMessage;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.instantMessage.activity.ChatActivity;
import com.belnemex.greencampus.instantMessage.activity.ForwardMessageActivity;
import com.easemob.chat.ChatServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with a friend (ChatActivity) and forwarding a message (ForwardMessageActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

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
	}

	/**
	 * Creates, starts and resumes a ChatActivity for the intent; its userId extra names the other
	 * party.
	 */
	private ChatActivity chat(Intent intent) {
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * Casts the body to TextMessageBody, so a message with any other body type would throw
	 * ClassCastException.
	 */
	private static String text(EMMessage message) {
		return ((TextMessageBody) message.getBody()).getMessage();
	}

	@Test
	public void sentTextReachesTheFriendWhoForwardsIt() {
		// setUp left b logged in, so this is b's chat with a.
		ChatActivity bChat = chat(new Intent(app, ChatActivity.class).putExtra("userId", a.userId));
		bChat.findViewById(R.id.btn_send).performClick();
		// Sending with an empty box only shows the send_message_null toast.
		assertEquals(app.getString(R.string.send_message_null), ShadowToast.getTextOfLatestToast());
		((EditText) bChat.findViewById(R.id.et_sendmessage)).setText("你好");
		bChat.findViewById(R.id.btn_send).performClick();
		ListView bList = bChat.findViewById(R.id.message_list);
		// Polls until the adapter holds the one sent message.
		Screens.waitFor("the sent message", () -> bList.getAdapter().getCount() == 1);
		// The title shows the partner's nick name.
		assertEquals(a.nickName, ((TextView) bChat.findViewById(R.id.title_text)).getText().toString());

		// Switches the device to a, so the message shows up as received.
		ChatUsers.logIn(app, a);
		ChatActivity aChat = chat(new Intent(app, ChatActivity.class).putExtra("userId", b.userId));
		ListView aList = aChat.findViewById(R.id.message_list);
		// Waits on the child count rather than the adapter count because the row view itself is
		// read next.
		Screens.waitFor("the received message", () -> aList.getChildCount() == 1);
		assertEquals("你好", ((TextView) aList.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());

		// A long press on row 0 starts the forward picker, captured below as the next started
		// intent.
		aList.getOnItemLongClickListener().onItemLongClick(aList, aList.getChildAt(0), 0, 0);
		Intent forward = shadowOf(aChat).getNextStartedActivity();
		ForwardMessageActivity picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().get();
		ExpandableListView contacts = picker.findViewById(R.id.contacts_listview);
		// Flat position 1 is the row after the first group header, b being a's only friend.
		contacts.performItemClick(null, 1, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Confirming ends in a started chat with the chosen friend, whose userId the next
		// assertion checks.
		confirm.findViewById(R.id.confirm_button).performClick();
		Intent again = shadowOf(picker).getNextStartedActivity();
		assertEquals(b.userId, again.getStringExtra("userId"));
		// Opening that chat sends the forwarded text; the wait below then expects two messages in
		// a's conversation with b.
		chat(again);
		Screens.waitFor("the forwarded message", () -> EMChatManager.getInstance().getConversation(b.userId).getAllMessages().size() == 2);
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(b.userId).getAllMessages();
		// Index 1 is the forwarded copy: it is sent from a and keeps the original text.
		assertEquals(a.userId, messages.get(1).getFrom());
		assertEquals("你好", text(messages.get(1)));
	}
}
