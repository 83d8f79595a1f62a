/*
 * Walks through changing the avatar from the profile screen. A tap on the head opens a picker
 * popup, and take picture starts a camera capture. The test writes the shot and then the crop
 * output itself, and the profile uploads the cropped file. It ends by checking the success toast,
 * that the server holds a logo path for the user, and that the stored logoPath downloads exactly
 * the cropped bytes.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.photoselector.crop.CropImage;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A new head from the camera, cropped, uploaded and saved as the user's logo. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

	/** The device's media scanner, which the framework asks about a camera's file:// output: it keeps the file's address. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method call with EXTRA_STREAM set to a file URI of the path argument; the
		 * other operations do nothing.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadsTheCroppedCameraShotAsHead() throws IOException {
		AppServer server = TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		UserDetail me = TestServer.registerUser(app);
		// A resolvable activity for ACTION_IMAGE_CAPTURE gives the profile a camera to start.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Mounted storage and the scanner provider are set before the activity is built, so they
		// are in place when it prepares the capture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

		profile.findViewById(R.id.my_head).performClick();
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.take_picture).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// No camera runs: the test writes bytes to the EXTRA_OUTPUT file itself, and they only
		// need to differ from the crop's.
		write(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "the whole shot");
		// RESULT_OK with a null intent means the profile must take the shot from the output file
		// it chose.
		shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// Different bytes in the crop output let the last check prove the upload sent the cropped
		// file, not the shot.
		write(crop.intent.getParcelableExtra("output"), "the cropped head");
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// Waits for the success toast before reading the stored details, so the upload's result is
		// in place.
		Screens.waitForToast(app.getString(R.string.upload_head_success));
		String logo = UserDetailsManager.getUserDetails(app).logoPath;
		assertNotNull(server.user(me.userId).logoPath);
		// Downloads from the stored logoPath URL and compares the bytes with the crop output.
		assertArrayEquals("the cropped head".getBytes(StandardCharsets.UTF_8), get(logo));
	}

	/**
	 * Writes to the URI's path directly, so it serves only file URIs.
	 */
	private static void write(Uri file, String content) throws IOException {
		Files.write(Paths.get(file.getPath()), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the URL's whole body into memory; try-with-resources closes the stream even when
	 * reading fails.
	 */
	private static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
