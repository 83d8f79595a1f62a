package com.belnemex.greencampus.discovery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.concurrent.Callable;

/** Steps the discovery and news job tests share: wait for a worker thread's answer, bind a list row. */
public final class ScreenSteps {

    private ScreenSteps() {
    }

    /** Runs the main looper until the condition holds (the screens answer through Handlers); 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** The list's own adapter, under the header/footer wrapper. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseAdapter> T adapterOf(ListView list) {
        return (T) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A row as the list binds it, so its listeners are the ones a tap reaches. */
    public static View row(ListView list, int position) {
        return adapterOf(list).getView(position, null, list);
    }
}
