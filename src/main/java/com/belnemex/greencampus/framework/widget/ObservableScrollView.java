/*
 * Forwards every scroll change to one optional listener after ScrollView's own handling, passing
 * the new and old horizontal and vertical offsets.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first so the view's scroll state is updated before the listener sees
        // it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        /**
         * l and t are the new scroll x and y, and oldl and oldt are the previous ones, all in
         * pixels.
         */
        void onScrollChanged(ObservableScrollView parent, int l, int t, int oldl, int oldt);
    }
}
