/*
 * Seeds three collections for a newly registered user through synchronous HTTP clients: two
 * discovery items and one topic that the user posts and then collects last. The collection screen
 * is expected to list that topic first and open its detail on tap. It must then delete the topic
 * after a confirm dialog and clear the remaining two after another confirm, with the server's
 * count checked after each change. The row helpers turn row numbers into list positions by
 * skipping headers and allowing for scrolling.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.homepage.activitys.MyCollectionActivity;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My collections: open a collected topic, remove one, clear the rest. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

	@Test
	public void opensRemovesAndClearsCollections() {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.registerUser(app);
		BBSHttpClient bbs = BBSHttpClientFactory.buildSynHttpClient(app);
		AddingTopicParams topic = new AddingTopicParams();
		topic.setContent("周末去爬山吗");
		topic.setAnonym(false);
		topic.setSortRule(Collections.<String>emptyList());
		topic.setUniqueId("c1");
		topic.setRetry(false);
		bbs.addTopic(topic);
		QueryingTopicParams mine = new QueryingTopicParams();
		mine.setPage(1);
		mine.setRows(20);
		// The new topic's id is read back as the first entry of the user's own topics, page 1 with
		// 20 rows; this user has posted nothing else.
		String topicId = bbs.queryPersonalTopic(mine).mData.data.get(0).id;
		DiscoveryHttpClientFactory.buildSynHttpClient(app).collectDiscovery("A1");
		DiscoveryHttpClientFactory.buildSynHttpClient(app).collectDiscovery("A2");
		// The topic is collected after the two discovery items, so it is the newest and is
		// expected at row 0.
		bbs.collectTopic(topicId);

		Activity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.collection_lv);
		Screens.waitFor("three collections", () -> rows(list) == 3);
		Collection newest = row(list, 0);
		// The newest row must carry type "1", the type this test expects for a collected topic.
		assertEquals("1", newest.type);
		rowView(list, 0).findViewById(R.id.collection_layout).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the topic id under the key "topicId".
		assertEquals(topicId, detail.getStringExtra("topicId"));

		rowView(list, 0).findViewById(R.id.delete_image).performClick();
		// Deleting takes effect only after the dialog's confirm button is clicked; then both the
		// list and the server must drop to 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Screens.waitFor("the topic gone", () -> rows(list) == 2);
		assertEquals(2, serverCount(app));

		screen.findViewById(R.id.collection_clrear).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Screens.waitFor("an empty list", () -> rows(list) == 0);
		assertEquals(0, serverCount(app));
		screen.finish();
		// Finishing the screen after these changes must report RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	private static int rows(ListView list) {
		// getCount includes header and footer views, so both are removed; for example, 5 items
		// with one header and one footer give 3 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Collection row(ListView list, int i) {
		// Row i is moved past the headers to reach its position in the list.
		return (Collection) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	private static View rowView(ListView list, int i) {
		// getChildAt indexes only the views on screen, so the absolute position is shifted by the
		// first visible position; row 0 with one header and no scrolling is child 1, and an
		// off-screen row gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private static int serverCount(Application app) {
		// Asks the server directly and reads the count field of page 1 with up to 20 rows.
		return MyHttpClientFactory.buildSynHttpClient(app).QueryMyCollection(1, 20).mData.count;
	}
}
