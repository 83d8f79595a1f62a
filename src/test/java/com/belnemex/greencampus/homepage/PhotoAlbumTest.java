/*
 * Drives the user's own photo album against the test server. One photo is uploaded and attached
 * through a synchronous client before the screen opens. A second photo comes back from the photo
 * picker, and two deletes then run in edit mode. After each step the grid's item count, the user's
 * image list on the server and the locally stored user details are checked. The grid's cell 0
 * opens the add popup, so counts of 2, 3 and 1 mean one, two and zero photos.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.PhotoAlbumActivity;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My album: add a photo from the picker (upload, then addMyImages), then pick one in edit mode and delete it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

	/**
	 * Each test gets a fresh folder that is removed afterwards; photo() creates its files here.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void addsAndDeletesPhotos() throws IOException {
		// The server must be running before the user is registered and the client is built, since
		// both call it.
		AppServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyHttpClient http = MyHttpClientFactory.buildSynHttpClient(app);
		// uploadImage returns the stored path in mData.imagePath. addMyImage then attaches that
		// path to the user, so the album opens with one photo and the grid count is 2.
		String first = http.uploadImage(photo("first").getPath()).mData.imagePath;
		http.addMyImage(first);
		Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		GridView grid = album.findViewById(R.id.photo_albun_grid);
		Screens.waitFor("the album", () -> grid.getCount() == 2);

		// Cell 0 is the add cell: clicking it shows a popup whose local_picture button starts
		// PhotoSelectorActivity for a result.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.local_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		PhotoModel picked = new PhotoModel();
		picked.setOriginalPath(photo("second").getPath());
		// The result lists the picked photos under "photos" as an ArrayList of PhotoModel, here
		// with only the original path set. The album uploads and adds that photo, which gives 3
		// cells.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("photos", new ArrayList<>(Collections.singletonList(picked))));
		Screens.waitFor("the added photo", () -> grid.getCount() == 3);
		// The new photo sits at position 1, right after the add cell, and first in the stored
		// user's image list.
		ImagePath added = (ImagePath) grid.getAdapter().getItem(1);
		assertEquals(2, server.user(me.userId).images.size());
		assertEquals(added.imagePath, UserDetailsManager.getUserDetails(app).images.get(0).imagePath);

		// tv_edit switches the album into edit mode, which shows delete_layout with the delete
		// button.
		album.findViewById(R.id.tv_edit).performClick();
		assertEquals(View.VISIBLE, album.findViewById(R.id.delete_layout).getVisibility());
		// performItemClick needs the cell's child view, so the test waits until all three cells
		// are laid out before picking position 1, the newer photo.
		Screens.waitFor("the grid's cells", () -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		album.findViewById(R.id.delete_btn).performClick();
		// Nothing is deleted until the confirm button of the dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// Both the grid and the server must show the delete before the checks run; only the first
		// upload is left.
		Screens.waitFor("the album without it", () -> grid.getCount() == 2 && server.user(me.userId).images.size() == 1);
		assertEquals(first, server.user(me.userId).images.get(0));
		assertEquals(first, UserDetailsManager.getUserDetails(app).images.get(0).imagePath);

		// the delete left edit mode with nothing picked: a second delete removes the photo it picks
		assertEquals(View.GONE, album.findViewById(R.id.delete_layout).getVisibility());
		// Entering edit mode again must start with no cell picked.
		album.findViewById(R.id.tv_edit).performClick();
		// The check boxes appear only in edit mode; the test waits for them, then checks that the
		// earlier pick did not carry over.
		Screens.waitFor("the check boxes", () -> grid.getChildAt(1).findViewById(R.id.cb_photo_lpsi).isShown());
		assertFalse(grid.getChildAt(1).<CheckBox>findViewById(R.id.cb_photo_lpsi).isChecked());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		album.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// A count of 1 is the add cell alone, and the server's list is empty.
		Screens.waitFor("the empty album", () -> grid.getCount() == 1 && server.user(me.userId).images.isEmpty());
	}

	/**
	 * Writes the given text as the bytes of "<content>.jpg"; only the path is used, not image
	 * data. newFile fails on a name that already exists, so each content can be used once per
	 * test.
	 */
	private File photo(String content) throws IOException {
		File file = folder.newFile(content + ".jpg");
		Files.write(file.toPath(), content.getBytes());
		return file;
	}
}
