/*
 * Measures a GridView at its full content height and sends touches that land outside any item to
 * an optional listener.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度为所有行的高度，用于嵌在列表项或ScrollView中。
 * 触摸在没有条目的空白处时交给OnTouchInvalidPositionListener，返回false则事件交还给父控件（如列表项的点击）。
 */
public class CustomGridView extends GridView {
    private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes GridView lay out every row and report their total
        // height. The value is shifted right by 2 because the top two bits of a MeasureSpec hold
        // the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // pointToPosition returns INVALID_POSITION for gaps between cells and the space after the
        // last item. There the listener's result is returned and GridView's own handling is
        // skipped.
        if (mTouchInvalidPositionListener != null && isEnabled()
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            return mTouchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPositionListener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @param motionEvent 触摸动作（MotionEvent.ACTION_*）
         * @return 是否消费该事件
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }
}
