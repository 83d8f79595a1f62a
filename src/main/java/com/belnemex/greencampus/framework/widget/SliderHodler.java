/*
 * Turns a HorizontalScrollView into a two-pane sliding drawer: its single child wraps a menu pane
 * and a content pane, and the scroll position decides which one is shown. On the first measure the
 * pane widths are recorded and resized according to the direction read from the XML attributes,
 * and the first layout scrolls to the closed position. When the finger lifts, the view snaps open
 * or closed around the halfway point, and every scroll change drives the scale, alpha and offset
 * effects. mIsOpen is shared by the touch handling and the open/close methods. Registered
 * CustomViewPagers keep their horizontal drags while the drawer is closed, unless they are on
 * their first page.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平滚动的HorizontalScrollView
 */
public class SliderHodler extends HorizontalScrollView {
    /**
     * 滑动方向
     */
    private final int SLIDING_LEFT = 1, SLIDING_RIHGT = 2;
    /**
     * 是否需要缩放效果
     */
    private boolean mScale;
    /**
     * 初次进入
     */
    private boolean mIsFirst;
    /**
     * 左侧边栏宽度
     */
    private int mLeftViewWidth;
    /**
     * 右侧边栏宽度
     */
    private int mRightViewWidth;
    /**
     * 左侧的View
     */
    private ViewGroup mMenu;
    /**
     * 右侧的View
     */
    private ViewGroup mContent;
    /**
     * 当前方向(默认为SLIDING_RIHGT)
     */
    private int mSliderdDirection = SLIDING_RIHGT;
    /**
     * 用户按下的位置
     */
    private float mDownX;
    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 半个左侧边栏宽度
     */
    private int mHalfLeftViewWidth;
    /**
     * 半个右侧边栏宽度
     */
    private int mHalfRightViewWidth;
    /**
     * 菜单状态
     */
    public boolean mIsOpen;
    /**
     * 忽略的ViewPager列表
     */
    private List<CustomViewPager> mIgnoredViewList;
    /**
     * 是否消费触屏事件
     */
    private boolean mSlider;

    public SliderHodler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the attributes and sets mIsFirst, which gates the one-time setup in onMeasure and
        // onLayout.
        initAtrribute(context, attrs);
    }

    public SliderHodler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderHodler(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs only until the first onLayout clears mIsFirst. It needs exactly one ViewGroup child
        // that holds two ViewGroups, otherwise the casts or child lookups fail.
        if (mIsFirst) {
            //其内部的直接子View只有一个，其中第一个子View为菜单，第二个为内容
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            mMenu = (ViewGroup) wrapper.getChildAt(0);
            mContent = (ViewGroup) wrapper.getChildAt(1);
            // The widths are taken before the layout params are overwritten below, so they reflect
            // each pane's own size.
            mLeftViewWidth = DensityUtils.getMeasurWidth(mMenu);
            mRightViewWidth = DensityUtils.getMeasurWidth(mContent);
            // The halves are the snap thresholds used on ACTION_UP; for example, a 600 px menu
            // gives a threshold of 300.
            mHalfLeftViewWidth = mLeftViewWidth / 2;
            mHalfRightViewWidth = mRightViewWidth / 2;
            // With SLIDING_RIHGT the menu keeps its width and the content fills the screen, so the
            // scroll range equals mLeftViewWidth; SLIDING_LEFT mirrors this with the range
            // mRightViewWidth.
            if (mSliderdDirection == SLIDING_RIHGT) {
                mMenu.getLayoutParams().width = mLeftViewWidth;
                mContent.getLayoutParams().width = mScreenWidth;
            }
            if (mSliderdDirection == SLIDING_LEFT) {
                mMenu.getLayoutParams().width = mScreenWidth;
                mContent.getLayoutParams().width = mRightViewWidth;
            }
        }
        // super runs after the params are changed, so the new widths take effect in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mIsFirst) {
            if (mSliderdDirection == SLIDING_RIHGT) {
                // Scrolling by the menu width pushes the menu off the left edge, so the drawer
                // starts closed.
                scrollTo(mLeftViewWidth, 0);
                mIsOpen = false;
            }
            if (mSliderdDirection == SLIDING_LEFT) {
                // At 0 the full-screen menu pane is shown and the content sits off the right edge,
                // which counts as closed in this direction.
                scrollTo(0, 0);
                mIsOpen = false;
            }
        }
        // Cleared after the first layout so that later layouts keep the current scroll position.
        mIsFirst = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding disabled, both touch methods return false and the events stay with the
        // children.
        if (!mSlider) {
            return false;
        }
        // While the drawer is open, the ignored pagers are not consulted and normal scroll
        // interception applies.
        if (mIsOpen) {
            return super.onInterceptTouchEvent(ev);
        }
        // 判断按下点是否在有效view上
        CustomViewPager v = inIgnoredView(ev);
        // 不在忽略的CustomViewPager上，拦截处理
        if (v == null) {
            return super.onInterceptTouchEvent(ev);
        }

        // 如果在忽略的CustomViewPager上，但是当前正在第一个页面，也能进行拦截处理
        if (v.getCurrentPageIndex() == 0) {
            // On a pager's first page, only a rightward drag of more than 10 px is stolen: a down
            // at x=100 and a move to x=111 gives 11 > 10 and the drawer intercepts, while leftward
            // moves stay with the pager.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getX() - mDownX > 10) {
                        return true;
                    }
                    // 偏差量太小，不拦截
                    return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
        // A pager past its first page keeps the whole gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlider) {
            return false;
        }
        int action = ev.getAction();
        switch (action) {
            // Only ACTION_UP is consumed here; down and move events go to super so that the drag
            // scrolls normally.
            case MotionEvent.ACTION_UP:
                int scrollX = getScrollX();
                if (mSliderdDirection == SLIDING_RIHGT) {
                    // With a 600 px menu, lifting at scrollX 250 (≤ 300) snaps to 0 and opens the
                    // drawer, while lifting at 350 returns to 600 and closes it.
                    if (scrollX > mHalfLeftViewWidth) {
                        smoothScrollTo(mLeftViewWidth, 0);//直接到第二页
                        mIsOpen = false;//关闭
                    } else {
                        smoothScrollTo(0, 0);//直接收回来
                        mIsOpen = true;//打开
                    }
                }
                if (mSliderdDirection == SLIDING_LEFT) {
                    // Here, scrolling toward mRightViewWidth reveals the content pane, and
                    // crossing half of its width counts as open.
                    if (scrollX < mHalfRightViewWidth) {
                        smoothScrollTo(0, 0);
                        mIsOpen = false;//关闭
                    } else {
                        smoothScrollTo(mRightViewWidth, 0);
                        mIsOpen = true;//打开
                    }
                }
                // 消费掉
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // scrollScale is l divided by the menu width: 0 when fully open and 1 when closed. At
        // l=300 of 600 it is 0.5, giving a menu scale of 0.85, alpha 0.8 and an offset of 210 px,
        // and a content scale of 0.9.
        if (mSliderdDirection == SLIDING_RIHGT) {
            // 滚动过程中的缩放值
            float scrollScale = l * 1.0f / mLeftViewWidth;
            // 1~0.7
            float leftScale = 1 - 0.3f * scrollScale;
            // 0.8~1
            float rightScale = 0.8f + 0.2f * scrollScale;
            // The pivot at the content's left edge, centred vertically, makes the content shrink
            // toward the menu side.
            if (mScale) {
                // 设置左边菜单的缩放
                mMenu.setScaleX(leftScale);
                mMenu.setScaleY(leftScale);
                // 设置左边菜单透明度
                mMenu.setAlpha(0.6f + 0.4f * (1 - scrollScale));
                // 设置菜单字的偏移
                mMenu.setTranslationX(mLeftViewWidth * scrollScale * 0.7f);
                // 设置右边内容的缩放
                // 中心点x
                mContent.setPivotX(0);
                // 中心点y，纵向居中
                mContent.setPivotY(mContent.getHeight() / 2);
                mContent.setScaleX(rightScale);
                mContent.setScaleY(rightScale);
            }
        }
        // In this direction scrollScale runs from 0 at the closed position to 1 when fully open.
        // The menu shrinks and shifts by up to 15% of the screen width, and its alpha is left
        // unchanged.
        if (mSliderdDirection == SLIDING_LEFT) {
            // 滚动过程中的缩放值
            float scrollScale = l * 1.0f / mRightViewWidth;
            // 1~0.7
            float leftScale = 1 - 0.3f * scrollScale;
            // 0.8~1
            float rightScale = 0.8f + 0.2f * scrollScale;
            if (mScale) {
                // 设置左边菜单的缩放
                mMenu.setScaleX(leftScale);
                mMenu.setScaleY(leftScale);
                // 设置菜单字的偏移
                mMenu.setTranslationX(mScreenWidth * scrollScale * 0.15f);
                // 设置右边内容的缩放
                // 中心点x
                mContent.setPivotX(0);
                // 中心点y，纵向居中
                mContent.setPivotY(mContent.getHeight() / 2);
                mContent.setScaleX(rightScale);
                mContent.setScaleY(rightScale);
            }
        }
    }

    /**
     * 设置是否缩放
     */
    public void setScale(boolean isScale) {
        this.mScale = isScale;
    }

    /**
     * 设置是否可以左右滑动
     */
    public void setSlider(boolean isSlider) {
        this.mSlider = isSlider;
    }

    /**
     * 打开菜单
     */
    public void openMenu() {
        // mIsOpen flips at once while the smooth scroll is still running, so an immediate toggle
        // sees the new state.
        if (mIsOpen)
            return;
        if (mSliderdDirection == SLIDING_RIHGT) {
            this.smoothScrollTo(0, 0);
        }
        if (mSliderdDirection == SLIDING_LEFT) {
            this.smoothScrollTo(mRightViewWidth, 0);
        }
        mIsOpen = true;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (!mIsOpen)
            return;
        if (mSliderdDirection == SLIDING_RIHGT) {
            this.smoothScrollTo(mLeftViewWidth, 0);
        }
        if (mSliderdDirection == SLIDING_LEFT) {
            this.smoothScrollTo(0, 0);
        }
        mIsOpen = false;
    }

    /**
     * 立即关闭菜单
     */
    public void closeMenuImmediately() {
        // Jumps to the closed position without animation; scrollTo still fires onScrollChanged, so
        // the effects update to match.
        if (!mIsOpen)
            return;
        if (mSliderdDirection == SLIDING_RIHGT) {
            scrollTo(mLeftViewWidth, 0);
        }
        if (mSliderdDirection == SLIDING_LEFT) {
            scrollTo(0, 0);
        }
        mIsOpen = false;
    }

    /**
     * 切换菜单状态
     */
    public void toggle() {
        if (mIsOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void initAtrribute(Context context, AttributeSet attrs) {
        mIgnoredViewList = new ArrayList<CustomViewPager>();
        mIsFirst = true;
        mScreenWidth = DensityUtils.getScreenWidth(context);
        // Sliding is enabled by default until setSlider(false) is called.
        mSlider = true;
        if (attrs != null) {
            // Styleable index 0 is read as the scale flag (default true) and index 1 as the
            // direction (default SLIDING_RIHGT). A direction other than 1 or 2 matches none of the
            // direction branches, so no widths are set and no scroll or snap happens.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.slidier_view);
            // 获取属性设置的缩放
            mScale = typedArray.getBoolean(0, true);
            //获取方向属性
            mSliderdDirection = typedArray.getInt(1, SLIDING_RIHGT);
            typedArray.recycle();
        } else {
            // Without attributes, scaling is on and the direction keeps its field default of
            // SLIDING_RIHGT.
            mScale = true;
        }
    }

    public void addIgnoredView(CustomViewPager v) {
        // Duplicates are allowed; the list is only checked while the drawer is closed.
        mIgnoredViewList.add(v);
    }

    /**
     * Removes every registered pager, not a single one.
     */
    public void removeIgnoredView() {
        mIgnoredViewList.clear();
    }

    /**
     * 按下点在忽略的CustomViewPager上
     */
    private CustomViewPager inIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        if (this.mIgnoredViewList != null) {
            for (CustomViewPager v : mIgnoredViewList) {
                v.getHitRect(rect);
                // The pager's hit rect, in its parent's coordinates, is compared with the touch
                // point in this view's coordinates, and the first match in insertion order wins.
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    return v;
                }
            }
        }
        return null;
    }
}
