/*
 * Checks that binding a root view fills each @ViewId field with the descendant carrying that id.
 * It also checks that a second bind, with a root lacking one of the ids, replaces only the field
 * whose id is present and leaves the other on its earlier view.
 */
package com.belnemex.greencampus.framework.annotation;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** @ViewId fields filled from a root view, as holders, screens and fragments bind their views. */
@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    /**
     * bind hands the root to BaseViewHolder's setContentView, the call this test relies on to run
     * the field injection.
     */
    static class Holder extends BaseViewHolder {
        /**
         * Ids 1 and 2 are plain numbers matched against the ids that withId sets, not layout
         * resources.
         */
        @ViewId(1)
        private TextView mTitle;
        @ViewId(2)
        private View mBanner;

        void bind(View root) {
            setContentView(root);
        }
    }

    private static FrameLayout root(Context context, View... children) {
        FrameLayout layout = new FrameLayout(context);
        for (View child : children) {
            layout.addView(child);
        }
        return layout;
    }

    private static <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    @Test
    public void fillsFieldsAndKeepsThoseWhoseIdTheViewLacks() {
        Context context = RuntimeEnvironment.getApplication();
        TextView title = withId(new TextView(context), 1);
        View banner = withId(new View(context), 2);
        Holder holder = new Holder();
        holder.bind(root(context, title, banner));
        assertSame(title, holder.mTitle);
        assertSame(banner, holder.mBanner);

        // a header view injected into the same object a second time, as the discovery and news lists do
        View headerBanner = withId(new View(context), 2);
        // This root holds only id 2, so mTitle must keep the first title while mBanner moves to
        // the new view.
        holder.bind(root(context, headerBanner));
        assertSame(title, holder.mTitle);
        assertSame(headerBanner, holder.mBanner);
    }
}
