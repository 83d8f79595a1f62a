/*
 * Clips the ImageView's normal drawing to a circle centered in the padded content area, then
 * optionally strokes a border ring on top. The border width and color come from XML attributes and
 * default to 0 and white. The Paint is configured once in the constructor.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnemex.greencampus.R;

/**
 * 圆形图片（头像），可选边框：borderWidth、borderColor
 */
public class CircleImageView extends ImageView {
    private int mBorderWidth;
    private Paint mBorderPaint;
    /**
     * Reused across draws and reset each time, so onDraw allocates no new Path.
     */
    private Path mClipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int borderColor = Color.WHITE;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.circle_image_view);
            mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.circle_image_view_borderWidth, 0);
            borderColor = typedArray.getColor(R.styleable.circle_image_view_borderColor, Color.WHITE);
            typedArray.recycle();
        }
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Center of the content box: with width 100, paddingLeft 10 and paddingRight 0, cx = 55.
        float cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the smaller content side: a 100 × 80 box with no padding gives 40.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // When padding leaves no room, nothing is drawn, not even the image.
        if (radius <= 0) {
            return;
        }
        // 只在圆内绘制图片
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restoreToCount limit the clip to the image, so the border drawn below is not
        // clipped.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            // A stroke is centered on its path, so insetting by half the width keeps the whole
            // ring inside the circle. Width 4 at radius 40 draws at 38, covering 36 to 40.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
