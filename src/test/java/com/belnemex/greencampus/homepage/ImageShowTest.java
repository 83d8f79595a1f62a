/*
 * Opens the image viewer on the second of three server-hosted images and checks its position/count
 * counter. It then moves to the third image, waits for it to load, long-presses it and saves it
 * through the popup. MediaStore.Images.Media.insertImage is replaced by the DeviceGallery shadow,
 * which records each path it receives, so the test can check that the saved file was handed to the
 * gallery. External storage is marked mounted before the viewer is built.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer: opened on a photo with its counter, swiped on, a long press saves the photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageShowTest.DeviceGallery.class)
public class ImageShowTest {

	/** The device's gallery (MediaStore) that a saved picture is handed to. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceGallery {
		/**
		 * Holds the path argument of each insertImage call, in call order, and the final assertion
		 * reads it.
		 */
		static final List<String> pictures = new ArrayList<>();

		@Implementation
		protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
			pictures.add(path);
			// Returns a content URI that ends in the running count; for example, the first insert
			// ends in /1.
			return "content://media/external/images/media/" + pictures.size();
		}
	}

	@Test
	public void swipesThroughImagesAndSavesOne() {
		Application app = RuntimeEnvironment.getApplication();
		// Set before the viewer is built, so the activity sees mounted storage from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImagePath.ImagePathList list = new ImagePath.ImagePathList();
		list.data = new ArrayList<>();
		for (String name : new String[] { "a1", "a2", "a3" }) {
			ImagePath image = new ImagePath();
			image.imageUrl = TestServer.baseUrl() + "/stuunion/seed/" + name + ".png";
			list.data.add(image);
		}
		// The count is set by hand to match the three entries in data.
		list.count = 3;
		Intent open = new Intent(app, ImageShowActivity.class)
				.putExtra("imageList", GsonUtils.objectToJson(list)).putExtra("imagePosition", 1);
		Activity viewer = Robolectric.buildActivity(ImageShowActivity.class, open).setup().get();
		TextView counter = viewer.findViewById(R.id.image_count_view);
		assertEquals("2/3", counter.getText().toString());

		ViewPager pager = viewer.findViewById(R.id.iamge_pager);
		// Changing the page updates the counter at once with no wait: index 2 reads 3/3.
		pager.setCurrentItem(2);
		assertEquals("3/3", counter.getText().toString());
		// The pager builds pages lazily and the image loads on its own schedule, so the poll runs
		// until a page for the third URL exists and its progress view is gone.
		Screens.waitFor("the third image", () -> {
			View third = page(pager, list.data.get(2).imageUrl);
			return third != null && third.findViewById(R.id.load_progress).getVisibility() == View.GONE;
		});
		View page = page(pager, list.data.get(2).imageUrl);

		page.findViewById(R.id.load_image).performLongClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		picker.getContentView().findViewById(R.id.save_photo_view).performClick();
		// The save is checked straight after the click. The directory must hold exactly one
		// non-empty file, and that file's path must be the only one the gallery received.
		File[] saved = new File(FilePathManager.getSavingPicDirectory()).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
		assertEquals(Collections.singletonList(saved[0].getPath()), DeviceGallery.pictures);
	}

	// the pager's page of the image at url, or null while it is not built
	private static View page(ViewPager pager, String url) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages are matched by their ImagePath tag rather than by child index, because a
			// ViewPager's child order need not follow page order; every child must carry such a
			// tag or the cast fails.
			if (url.equals(((ImagePath) pager.getChildAt(i).getTag()).imageUrl))
				return pager.getChildAt(i);
		}
		return null;
	}
}
