/*
 * Runs one pull-down and footer-tap script against XListView, XExpandListView and
 * XMultiColumnListView. Each list is wired to one shared listener that records "refresh" and
 * "more" in mCalls. checkPullAndLoad calls stopRefresh, stopLoadMore and setPullLoadEnable by name
 * through reflection, so one helper serves all three classes. A second test checks that
 * XMultiColumnListView reports clicked positions counting headers, as ListView does.
 */
package com.belnemex.greencampus.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.framework.widget.pinterestLike.XMultiColumnListView;
import com.belnemex.greencampus.framework.widget.pinterestLike.internal.PLA_AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The pull-to-refresh / load-more lists that every paged screen drives through IXListViewListener. */
@RunWith(RobolectricTestRunner.class)
public class PullLoadListTest {
    /**
     * Listener calls in order; checkPullAndLoad clears it before each list, so each list's script
     * starts from empty.
     */
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * The expandable and multi-column lists take their own listener interfaces, so their anonymous
     * listeners forward to this one.
     */
    private final XListView.IXListViewListener mListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mCalls.add("refresh");
        }

        @Override
        public void onLoadMore() {
            mCalls.add("more");
        }
    };

    @Test
    public void pullDownRefreshesAndFooterTapLoadsMoreOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = Arrays.asList("a", "b", "c");

        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        list.setXListViewListener(mListener);
        checkPullAndLoad(activity, list);

        XExpandListView expandList = new XExpandListView(activity);
        Map<String, String> group = Collections.singletonMap("name", "g");
        // One group with one child, each a map with key "name", gives the expandable list content
        // to lay out.
        expandList.setAdapter(new SimpleExpandableListAdapter(activity, Collections.singletonList(group),
                android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                Collections.singletonList(Collections.singletonList(group)), android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
        expandList.setXListViewListener(new XExpandListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                mListener.onLoadMore();
            }
        });
        checkPullAndLoad(activity, expandList);

        XMultiColumnListView multiList = new XMultiColumnListView(activity);
        multiList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        multiList.setXListViewListener(new XMultiColumnListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                mListener.onLoadMore();
            }
        });
        checkPullAndLoad(activity, multiList);
    }

    /** Steps shared by the three lists; setPullLoadEnable, stopRefresh and stopLoadMore are the calls every caller makes. */
    private void checkPullAndLoad(Activity activity, ListView list) {
        mCalls.clear();
        // Replaces the activity's content each time, so only the list under test is attached and
        // receives the drags.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();

        // A 390-pixel drag from near the top passes the list's pull distance and fires onRefresh
        // once.
        drag(list, 10, 400);
        drag(list, 10, 400); // still refreshing: no second request
        assertEquals(Arrays.asList("refresh"), mCalls);
        // stopRefresh ends the refresh; idling runs any work it posts before the next drag.
        invoke(list, "stopRefresh");
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 10, 40); // too short a pull
        drag(list, 10, 400);
        assertEquals(Arrays.asList("refresh", "refresh"), mCalls);

        mCalls.clear();
        // footerOf builds the footer view from the list's adapter rather than taking it from the
        // laid-out children.
        View footer = footerOf(list);
        footer.performClick(); // load-more off by default (nothing more to load)
        assertEquals(0, mCalls.size());
        // setPullLoadEnable(true) turns footer taps on: the first tap fires onLoadMore, and the
        // next is ignored until stopLoadMore.
        invoke(list, "setPullLoadEnable", true);
        footer.performClick();
        footer.performClick(); // still loading
        assertEquals(Arrays.asList("more"), mCalls);
        invoke(list, "stopLoadMore");
        // After stopLoadMore a tap loads again, giving the second "more".
        footer.performClick();
        // Disabling again blocks taps even though nothing is loading, so the count stays at two.
        invoke(list, "setPullLoadEnable", false);
        footer.performClick();
        assertEquals(Arrays.asList("more", "more"), mCalls);
    }

    @Test
    public void multiColumnClicksCountHeadersAsListViewDoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XMultiColumnListView list = new XMultiColumnListView(activity);
        // The header is added before setAdapter, so positions handed to the listener count one
        // header ahead of the items.
        list.addHeaderView(new TextView(activity));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("0", "1", "2", "3", "4")));
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Subtracting getHeaderViewsCount turns the reported position into the adapter
                // index; the assertion checks that the clicked view shows that index.
                clicked.add(position - parent.getHeaderViewsCount());
                assertEquals(String.valueOf(clicked.get(0)), ((TextView) view).getText().toString());
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // two columns: the second row holds items 2 and 3
        ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + 1);
        ((ViewGroup) row).getChildAt(1).performClick();
        assertEquals(Arrays.asList(3), clicked);
    }

    /**
     * Relies on the list's wrapping adapter putting the footer at its last position.
     */
    private static View footerOf(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /**
     * Looks up a public method on the list's runtime class: with no args a no-argument method,
     * otherwise one taking a single boolean, matching setPullLoadEnable. Reflection failures
     * become an AssertionError that fails the test.
     */
    private static void invoke(ListView list, String method, Object... args) {
        try {
            if (args.length == 0) {
                list.getClass().getMethod(method).invoke(list);
            } else {
                list.getClass().getMethod(method, boolean.class).invoke(list, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends DOWN, five evenly spaced MOVEs and UP at x 50, then idles the main looper so work
     * posted on release runs. Trace for 10 to 400: the moves land at 88, 166, 244, 322 and 400;
     * for 10 to 40 at 16, 22, 28, 34 and 40.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
