package com.belnemex.greencampus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belnemex.greencampus.framework.activities.MainActivity;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.inCampus.fragments.InCampusFragment;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app starts from its launcher activity under CustomApplication,
 * against the server stand-in, for a returning student of 东湖大学 (registered, school bound), prints the
 * texts its first screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the screenshot's size, so the banner spans the screen
public class StartTest {

	@Test
	public void startsOnTheCampusTab() throws Exception {
		// native graphics and its NIO class references load on the main thread, before the app's workers decode
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		TestServer.start();
		TestServer.registerUser(RuntimeEnvironment.getApplication());
		UserDetailsManager.saveSchoolInfo(RuntimeEnvironment.getApplication(), "1", "东湖大学", "1", "2025");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = main.getWindow().getDecorView();
		List<String> texts = Screens.texts(root);
		System.out.println("First screen: " + texts);
		assertTrue(texts.containsAll(List.of("校园", "发现", "论坛", "好友", "我的")));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof InCampusFragment);

		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
