/*
 * Lays out CustomGridView inside a ScrollView and HeaderFooterGridView as the content view, then
 * checks measuring, touch routing and header placement. The first test expects the grid to grow
 * tall enough for all rows and to report taps that hit no item to its listener. The second adds a
 * header after the adapter, checks that it spans the full inner width above the items, and checks
 * that removing it moves the items back to the top.
 */
package com.belnemex.greencampus.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grids of image rows (forum, lost and found) and of the discovery categories. */
@RunWith(RobolectricTestRunner.class)
public class GridWidgetsTest {

    @Test
    public void imageGridShowsAllRowsAndHandsBlankTouchesToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomGridView grid = new CustomGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("1", "2", "3", "4", "5", "6", "7")));
        final List<Integer> actions = new ArrayList<Integer>();
        // Receives the action of a touch that lands on no item; the test expects the false return
        // to make the grid's dispatch return false, leaving the event to the parent.
        grid.setOnTouchInvalidPositionListener(new CustomGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                actions.add(motionEvent);
                return false; // let the row under the grid take the tap
            }
        });
        // A ScrollView measures its child with no height limit, the case in which the grid must
        // size itself to all its rows.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid);
        activity.setContentView(scroll);
        // Running the main looper's queued tasks completes layout before children are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // 7 items in 3 columns: all three rows are laid out, none scrolled away inside the grid
        assertEquals(7, grid.getChildCount());
        View last = grid.getChildAt(6);
        // Grid height equal to the last child's bottom plus list padding shows the grid is exactly
        // as tall as its rows.
        assertEquals(grid.getHeight(), last.getBottom() + grid.getListPaddingBottom());

        // the blank cells right of item 7, then item 1
        assertFalse(tap(grid, grid.getWidth() - 5, last.getTop() + 5));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN), actions);
        View first = grid.getChildAt(0);
        // A tap on an item returns true without reaching the listener, so the list still holds the
        // one earlier action.
        assertTrue(tap(grid, first.getLeft() + 5, first.getTop() + 5));
        assertEquals(1, actions.size());
    }

    @Test
    public void headerAddedAfterSetAdapterSpansTheGridAboveTheItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderFooterGridView grid = new HeaderFooterGridView(activity);
        grid.setNumColumns(2);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "3")));
        TextView banner = new TextView(activity);
        banner.setText("banner");
        banner.setHeight(100);
        // The header is added after setAdapter, the order the test name says the grid must handle.
        grid.addHeaderView(banner);
        activity.setContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(banner.isShown());
        // Header width equals grid width less horizontal padding, so it spans both columns rather
        // than one cell.
        assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), banner.getWidth());
        TextView firstItem = findText(grid, "1");
        // The first item starts at or below the header's height, placing it under the header.
        assertTrue(firstItem.getTop() >= banner.getHeight());

        grid.removeHeaderView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isShown());
        // After removal and another layout pass, the first item sits at the very top, so the
        // header leaves no space behind.
        assertEquals(0, findText(grid, "1").getTop());
    }

    /**
     * Scans direct children only, which works because each item view is itself a TextView; throws
     * AssertionError when none shows the text.
     */
    private static TextView findText(ViewGroup grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Sends a lone ACTION_DOWN with no UP, enough to reach the grid's touch check, and returns
     * what the view's dispatch returns.
     */
    private static boolean tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
