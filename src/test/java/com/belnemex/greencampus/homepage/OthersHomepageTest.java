/*
 * Builds another user's data while logged in as that user: two uploaded album photos and one
 * topic. It then registers a second user, and the screens are viewed as that second user. The
 * homepage must show their nickname and newest topic, show add friend and hide send message, and
 * open the image viewer from the photo grid. The topics screen started from it must list their
 * topic, and the album screen must show both photos and also open the viewer. Viewer launches are
 * checked only through the started intent.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.homepage.activitys.OtherTopicActivity;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.OthersPhotoAlbumActivity;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another user's homepage (profile, photos, newest topic), their topics and their album. */
@RunWith(RobolectricTestRunner.class)
public class OthersHomepageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsAnotherUsersPageTopicsAndAlbum() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		UserDetail other = TestServer.registerUser(app);
		MyHttpClient http = MyHttpClientFactory.buildSynHttpClient(app);
		for (String photo : new String[] { "older", "newer" })
			http.addMyImage(http.uploadImage(photo(photo).getPath()).mData.imagePath);
		AddingTopicParams topic = new AddingTopicParams();
		topic.setContent("图书馆三楼有空位");
		topic.setAnonym(false);
		topic.setSortRule(Collections.<String>emptyList());
		topic.setUniqueId("t1");
		topic.setRetry(false);
		BBSHttpClientFactory.buildSynHttpClient(app).addTopic(topic);
		// This later registration is the viewing user, so the homepage below belongs to someone
		// else.
		TestServer.registerUser(app); // me

		Intent open = new Intent(app, OthersHomepageActivity.class).putExtra("userId", other.userId);
		Activity page = Robolectric.buildActivity(OthersHomepageActivity.class, open).setup().get();
		Screens.waitFor("their profile", () -> other.nickName.equals(text(page, R.id.tv_nick)));
		Screens.waitFor("their newest topic", () -> "图书馆三楼有空位".equals(text(page, R.id.my_bbs_info)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_add_friend).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_send_message).getVisibility());
		GridView photos = page.findViewById(R.id.Image_list);
		assertEquals(3, photos.getCount()); // two photos and the trailing cell
		// Position 1 is the second photo; the viewer must get index 1 and a list of 2, so the
		// trailing cell is not passed on.
		photos.performItemClick(null, 1, 1);
		assertViewerAt(page, 1, 2);

		page.findViewById(R.id.bbs_layout).performClick();
		Intent topics = shadowOf(page).getNextStartedActivity();
		assertEquals(other.userId, topics.getStringExtra("userId"));
		Activity list = Robolectric.buildActivity(OtherTopicActivity.class, topics).setup().get();
		ListView topicList = list.findViewById(R.id.topic_listview);
		// Polls until at least one data row exists beyond the header and footer views.
		Screens.waitFor("their topics", () -> topicList.getCount() > topicList.getHeaderViewsCount() + topicList.getFooterViewsCount());
		assertEquals("图书馆三楼有空位", ((Topic) topicList.getItemAtPosition(topicList.getHeaderViewsCount())).content);

		Intent albumIntent = new Intent(app, OthersPhotoAlbumActivity.class).putExtra("userId", other.userId);
		Activity album = Robolectric.buildActivity(OthersPhotoAlbumActivity.class, albumIntent).setup().get();
		GridView grid = album.findViewById(R.id.photo_albun_grid);
		// The album grid has no trailing cell, so its count is exactly the two photos.
		Screens.waitFor("their album", () -> grid.getCount() == 2);
		grid.performItemClick(null, 1, 1);
		assertViewerAt(album, 1, 2);
	}

	// the image viewer was opened on photo index of count
	private static void assertViewerAt(Activity from, int index, int count) {
		Intent viewer = shadowOf(from).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
		// -1 is the default when the extra is missing, which then fails the comparison.
		assertEquals(index, viewer.getIntExtra("imagePosition", -1));
		// The JSON extra is parsed back into an ImagePathList to count its entries.
		assertEquals(count, GsonUtils.parseJson(viewer.getStringExtra("imageList"), ImagePath.ImagePathList.class).data.size());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private File photo(String content) throws IOException {
		// The file is named after the content plus .jpg, and its body is just the content's bytes;
		// TemporaryFolder.newFile throws if that name already exists.
		File file = folder.newFile(content + ".jpg");
		Files.write(file.toPath(), content.getBytes());
		return file;
	}
}
