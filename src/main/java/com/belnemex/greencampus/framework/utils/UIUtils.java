/*
 * Sets the duration of ViewPager page animations by swapping its private scroller for a
 * FixedSpeedScroller through reflection.
 */
package com.belnemex.greencampus.framework.utils;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.belnemex.greencampus.framework.widget.FixedSpeedScroller;

import java.lang.reflect.Field;

public class UIUtils {
    // 通过反射替换ViewPager的Scroller以固定滚动时长
    public static void setScrollDuration(final ViewPager viewpager, long duration) {
        try{
            Field mScroller = null;
            // The private field name must match the ViewPager in use; if it does not, the catch
            // below logs the error and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
            // The long duration is cast to int, so values above Integer.MAX_VALUE wrap around.
            scroller.setFixedDuration((int) duration);
            mScroller.set(viewpager, scroller);
        } catch (Throwable e) {
            Log.e("UIUtils", e.getMessage());
        }
    }

}
