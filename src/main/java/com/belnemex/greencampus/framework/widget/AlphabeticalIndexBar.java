/*
 * Draws the letters A to Z stacked in equal horizontal bands and reports which letter a finger is
 * over. onDraw splits the current height into 26 bands and centres each letter in its band.
 * dispatchTouchEvent maps the touch Y to a band index with the same proportion and forwards it to
 * the listener. mShowBackgroud is set by touch handling and read by onDraw, which tints the whole
 * bar while a press or move is in progress.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnemex.greencampus.R;

/**
 * 字母索引条
 */

public class AlphabeticalIndexBar extends View {

    private String[] mAlphabetical = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};

    private float mFontHeight; // 字体实际高度 (根据矩形的顶点坐标算出)
    private int mTextSize;
    private Paint mLetterPaint;
    private int mLetterHeight; // 每一项的高度,由父容器高度 / 数组的个数

    private OnTouchLetterChangeListenner mListenner;

    private boolean mShowBackgroud;

    Paint paint = new Paint();

    public AlphabeticalIndexBar(Context context) {
        this(context, null);
    }

    public AlphabeticalIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabeticalIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributer(context, attrs);
    }

    /**
     * 初始化数据
     *
     * @param context context对象
     * @param attrs   属性集合
     */
    private void initAttributer(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.base_android);
            // Text size comes from attribute index 0 of R.styleable.base_android in pixels,
            // defaulting to 30 px.
            mTextSize = typedArray.getDimensionPixelOffset(0, 30);
            typedArray.recycle();
        } else {
            mTextSize = 30;
        }

        mLetterPaint = new Paint();
        mLetterPaint.setColor(getResources().getColor(R.color.color_666666));
        mLetterPaint.setTextSize(mTextSize);
        mLetterPaint.setAntiAlias(true);
        // Font metrics are taken only here, and onDraw reuses mFontHeight on every frame.
        Paint.FontMetrics fontMetrics = mLetterPaint.getFontMetrics();
        // 计算基线的文字高度 底线的最大值 - 顶线的最小值(负数)
        mFontHeight = fontMetrics.bottom - fontMetrics.top;

        mShowBackgroud = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制矩形背景
        if (mShowBackgroud) {
            canvas.drawColor(getResources().getColor(R.color.color_26000000));
        }

        // 设置每项的间距,以及绘制点（画笔）
        int width = getWidth();
        int height = getHeight();

        // Integer division drops the remainder. For example, height 530 gives bands of 20 px and
        // leaves 10 px unused at the bottom.
        mLetterHeight = height / mAlphabetical.length;

        // 只要文字不为空 中心点需要绘制文本的高度 （y = 移动坐标 + 一半的文字高度）
        // 横向坐标：父控件宽度-文字的宽度 / 2
        for (int i = 0; i < mAlphabetical.length; i++) {
            float x = width / 2 - mLetterPaint.measureText(mAlphabetical[i])/ 2;
            // The baseline sits at the band bottom minus half the spare space. For example, a 20
            // px band and font height 16 put letter i at y = 20i + 18, while x centres each letter
            // by its measured width.
            float y = mLetterHeight * i + mLetterHeight - (mLetterHeight - mFontHeight) /2;

            canvas.drawText(mAlphabetical[i],
                    x, y,
                    mLetterPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float moveY = event.getY();

        // Uses the full height rather than mLetterHeight. For example, touch y 130 on a 520 px bar
        // gives 130/520*26 = 6.5, truncated to 6, which is "G". The cast truncates toward zero, so
        // a slightly negative y still yields 0, and only a y at least one band above the top
        // reaches the index < 0 branch.
        int index = (int) (moveY / getHeight() * mAlphabetical.length);

        if (mListenner != null) {
            if (index >= 0 && index < mAlphabetical.length) {
                // Down and move turn the background on, while up and any other action, such as
                // cancel, turn it off. Each case reports the current letter and redraws.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 如果按下绘制颜色
                        mShowBackgroud = true;
                        mListenner.onTouchLetterChange(mShowBackgroud, index,
                                mAlphabetical[index]);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mShowBackgroud = true;
                        mListenner.onTouchLetterChange(mShowBackgroud, index,
                                mAlphabetical[index]);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        mShowBackgroud = false;
                        mListenner.onTouchLetterChange(mShowBackgroud, index,
                                mAlphabetical[index]);
                        invalidate();
                        break;
                    default:
                        mShowBackgroud = false;
                        mListenner.onTouchLetterChange(mShowBackgroud, index,
                                mAlphabetical[index]);
                        invalidate();
                        break;
                }
            } else if (index < 0) {
                // Touches beyond either end clamp to the first or last letter and always clear the
                // background, whatever the action.
                mShowBackgroud = false;
                mListenner.onTouchLetterChange(mShowBackgroud, 0, mAlphabetical[0]);
                invalidate();
            } else {
                mShowBackgroud = false;
                mListenner.onTouchLetterChange(mShowBackgroud, mAlphabetical.length - 1,
                        mAlphabetical[mAlphabetical.length - 1]);
                invalidate();
            }
        }

        // Returning true consumes every event, even without a listener, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * 让控件回调Action方法
     *
     * @param listenner OnTouchLetterChangeListenner接口实体
     */
    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.mListenner = listenner;
    }

    /**
     * 对外声明的一个接口
     */
    public interface OnTouchLetterChangeListenner {
        // 第一个参数：是否绘制背景图片
        // 第二个参数：返回的是当前索引
        // 第三个参数：返回的是当前的字母
        void onTouchLetterChange(boolean showBg, int index, String alphabetical);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
