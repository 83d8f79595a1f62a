package com.belnemex.greencampus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps the job tests take on the app's screens. The screens answer through Handlers fed by worker
 * threads, so a test runs the main looper until the state it waits for appears.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs what is due on the main looper now (posted view updates, handler messages). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock moving on as on a device (so frames are laid out), until done
	 * holds; fails after 10 s.
	 */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the latest toast says text. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether a shown TextView of the screen says text. */
	public static boolean shows(Activity screen, String text) {
		return texts(screen.getWindow().getDecorView()).contains(text);
	}

	/** What the shown TextViews under view say, in their order (empty ones left out). */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The screen's own adapter behind a list, under the header/footer wrapper if it has one. */
	@SuppressWarnings("unchecked")
	public static <T extends Adapter> T adapterOf(ListView list) {
		Adapter adapter = list.getAdapter();
		return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/** A row as the list binds it, so its listeners are the ones a tap reaches. */
	public static View row(ListView list, int position) {
		return adapterOf(list).getView(position, null, list);
	}
}
