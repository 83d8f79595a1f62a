/*
 * ImageView for column cells. Its measured width is the width its parent offers, and its height
 * follows the image ratio given through setImageWidth and setImageHeight. Either setter triggers a
 * new layout. While either dimension is unset, the view measures as a square.
 */
package com.belnemex.greencampus.framework.widget.pinterestLike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度随父控件，高度按图片宽高比缩放的ImageView（瀑布流条目用）
 */
public class ScaleImageView extends ImageView {
    private int mImageWidth;
    private int mImageHeight;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
        // A changed dimension changes the measured height, so a new layout pass is requested;
        // setImageHeight does the same.
        requestLayout();
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is nothing to scale from, so normal ImageView measuring
        // applies.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (mImageWidth > 0 && mImageHeight > 0) {
            // The height spec is ignored. Long arithmetic keeps width*height from overflowing int
            // before the division: width 500 with an 800x1200 image gives 500*1200/800 = 750.
            setMeasuredDimension(width, (int) ((long) width * mImageHeight / mImageWidth));
        } else {
            // 尺寸未知（如无固有尺寸的占位图）时显示为正方形
            setMeasuredDimension(width, width);
        }
    }
}
