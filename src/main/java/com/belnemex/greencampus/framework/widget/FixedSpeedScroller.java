/*
 * Runs every scroll for mDuration milliseconds, 250 unless set, whatever duration the caller asks
 * for.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定滚动时长的Scroller，替换ViewPager的mScroller以控制翻页速度
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 250;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void setFixedDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration is discarded and mDuration is used instead, as in the
        // four-argument overload below.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
