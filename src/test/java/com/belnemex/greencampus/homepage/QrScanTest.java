/*
 * Runs CaptureActivity with PreviewCamera reading frames from the file named by a system property,
 * so changing the property changes what the camera sees. First comes a plain white frame: the scan
 * fails with a toast and nothing starts. Then the property points at another user's QR code, and
 * after a second of main-looper time the same screen opens that user's page and finishes. A fresh
 * CaptureActivity then reads the code at once and opens OthersHomepageActivity with the same
 * userId.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.barCode.activity.CaptureActivity;
import com.belnemex.greencampus.homepage.barCode.encoding.BarCodeGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import camera.PreviewCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: the camera (stand-in) sees another user's QR code; the scan opens their homepage, a blank picture is refused and scanning goes on. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	/**
	 * Holds the picture files that the camera property points at.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scanningAUsersCodeOpensTheirPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserDetail other = TestServer.registerUser(app);
		TestServer.registerUser(app); // me, scanning

		// A null text gives an all-white picture, which holds no code to read.
		System.setProperty(PreviewCamera.PICTURE_PROPERTY, picture(null).getPath());
		Activity blank = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Screens.waitForToast(app.getString(R.string.hp_scan_failed));
		assertEquals(null, shadowOf(blank).getNextStartedActivity());

		// the screen keeps scanning: the code brought into view later is read too
		System.setProperty(PreviewCamera.PICTURE_PROPERTY, picture(other.userId).getPath());
		// Advancing the main looper clock by a second lets the screen's next scan attempt run on
		// the new picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(other.userId, shadowOf(blank).getNextStartedActivity().getStringExtra("userId"));
		assertTrue(blank.isFinishing());

		// The property still names the code picture, so this screen reads it on its first attempt.
		Activity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Intent opened = shadowOf(scan).getNextStartedActivity();
		assertEquals(OthersHomepageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(other.userId, opened.getStringExtra("userId"));
		assertTrue(scan.isFinishing());
	}

	// the grey picture the camera takes of a QR code of text, or of a blank wall
	private File picture(String text) throws Exception {
		// Writes a binary PGM (P5) file: an ASCII header with width, height and a maximum value of
		// 255, followed by one byte per pixel. The picture starts all white, and a non-null text
		// overwrites it with the generated 200 by 200 QR bitmap.
		int size = 200;
		int[] pixels = new int[size * size];
		Arrays.fill(pixels, Color.WHITE);
		if (text != null)
			BarCodeGenerator.generateQRCode(text, size).getPixels(pixels, 0, size, 0, 0, size, size);
		File file = folder.newFile();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(("P5\n" + size + " " + size + "\n255\n").getBytes(StandardCharsets.US_ASCII));
			// The red channel is used as the grey level, so white becomes 255 and black becomes 0.
			for (int pixel : pixels)
				out.write(Color.red(pixel));
		}
		return file;
	}
}
