/*
 * Checks the feedback chat list: at first it holds only the greeting row, a send with empty input
 * is refused with a toast, and a non-empty message is appended as the second row and clears the
 * input. Rows are counted and read through the list's adapter, with footer views left out of the
 * count.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.homepage.activitys.FeedBackActivity;
import com.belnemex.greencampus.homepage.http.data.FeedbackMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Feedback: the greeting and the sent messages, an empty one refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void sendsFeedbackAndListsIt() {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.registerUser(app);
		Activity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.feedback_view);
		// Waits for exactly one row, the greeting, before anything is sent.
		Screens.waitFor("the greeting", () -> messages(list) == 1);
		assertEquals(app.getString(R.string.feedback_default), message(list, 0).content);

		screen.findViewById(R.id.feedback_btn).performClick();
		Screens.waitForToast(app.getString(R.string.feedback_content_empty));

		EditText input = screen.findViewById(R.id.feedback_edittext);
		input.setText("课表能不能加上提醒");
		screen.findViewById(R.id.feedback_btn).performClick();
		Screens.waitFor("the sent message in the list", () -> messages(list) == 2);
		assertEquals("课表能不能加上提醒", message(list, 1).content);
		// The sent row carries flag 0; the greeting's flag is not checked.
		assertEquals(0, message(list, 1).flag);
		assertEquals("", input.getText().toString());
	}

	// rows without the footer
	private static int messages(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A missing adapter counts as zero rows, so polling can start before the list has data;
		// footers are subtracted because the adapter's count includes them.
		return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
	}

	private static FeedbackMessage message(ListView list, int i) {
		// Index i goes straight to the adapter, so this helper assumes no header rows come before
		// the messages.
		return (FeedbackMessage) list.getAdapter().getItem(i);
	}
}
