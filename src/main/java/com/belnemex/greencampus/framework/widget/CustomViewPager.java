/*
 * Wraps a ViewPager inflated from a layout, adding a row of indicator images and an optional timed
 * advance to the next page. A single Runnable on mHandler moves to the next page, wrapping from
 * the last to the first. It does not repost itself; instead every page selection cancels the
 * pending post and, when allowed, posts it again 5 seconds later, which keeps the cycle going.
 * Attaching to and detaching from the window start and stop that cycle. setAdapter must come
 * before notifyDataSetChanged, and both rebuild the indicator row because its images are created
 * from mPageCount.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 事由：补充viewpager额外帮助功能
 */
public class CustomViewPager extends FrameLayout {
    private View mMainView;
    private ViewPager mViewPager;
    private Context mContext;
    private ViewPagerNavigation mNavigation;
    private CustomOnPageChangeListener mListener;
    private int mCurrentPageIndex;
    private int mPageCount;
    private Handler mHandler;
    /**
     * Delay in milliseconds passed to postDelayed between automatic page changes.
     */
    private final int TIME = 5000; // 每5秒转换一页
    private int mDrawableId;
    private int mGravity;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginBottom;
    private int mPadding;
    private boolean mAutoEnd;
    private boolean mAutoSlider;

    public CustomViewPager(Context context) {
        super(context);
        initMemberVariable(context);
        initAtrribute(context, null);
        initView();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMemberVariable(context);
        initAtrribute(context, attrs);
        initView();
    }

    public CustomViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMemberVariable(context);
        initAtrribute(context, attrs);
        initView();
    }

    /**
     * 事由：设置适配器
     *
     * @param adapter：适配器
     */
    public void setAdapter(CustomerViewPagerAdapter adapter) {
        // The pending advance is cancelled first. mPageCount must be set before initNavigation,
        // which builds one image per page.
        cancelScheduleSliding();
        mPageCount = adapter.getCount();
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentPageIndex);
        initNavigation();
        addScheduleSliding();
    }

    public void notifyDataSetChanged(List<View> list) {
        cancelScheduleSliding();
        // Requires that setAdapter was called first with a CustomerViewPagerAdapter, since the
        // current adapter is cast and used directly.
        CustomerViewPagerAdapter adapter = (CustomerViewPagerAdapter) mViewPager.getAdapter();
        adapter.setData(list);
        mPageCount = list.size();
        initNavigation();
        addScheduleSliding();
    }

    public int getViewCount() {
        return mPageCount;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    public void setOnPageChangeListener(CustomOnPageChangeListener listener) {
        mListener = listener;
    }

    private void initMemberVariable(Context context) {
        mContext = context;
        mCurrentPageIndex = 0;
        mHandler = new Handler();
    }

    /**
     * 初始化自定义参数
     */
    private void initAtrribute(Context context, AttributeSet attrs) {
        // Indices 0 to 7 refer to attributes of R.styleable.customer_viewpager. The defaults are a
        // 3 px gap, no margins, auto-end off and auto-slide on.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customer_viewpager);
            // 默认的图片
            mDrawableId = typedArray.getResourceId(0, -1);
            // 默认的布局位置
            int gavity = typedArray.getInteger(2, Gravity.CENTER);
            // BOTTOM is always part of the row's gravity. For example, an attribute value of LEFT
            // becomes LEFT|BOTTOM.
            mGravity = gavity | Gravity.BOTTOM;
            // 默认之间的相隔距离
            mPadding = typedArray.getDimensionPixelSize(1, 3);
            // 默认左边的margin
            mMarginLeft = typedArray.getDimensionPixelSize(3, 0);
            // 默认右边的margin
            mMarginRight = typedArray.getDimensionPixelSize(4, 0);
            // 默认底边的margin
            mMarginBottom = typedArray.getDimensionPixelSize(5, 0);
            // 是否自动停止
            mAutoEnd = typedArray.getBoolean(6, false);
            // 是否滚动
            mAutoSlider = typedArray.getBoolean(7, true);
            typedArray.recycle();
        } else {
            // Without attributes, every other field keeps its Java default. mAutoSlider is false,
            // so no timed advance is ever posted; mDrawableId is 0, and the margins and gap are 0.
            mGravity = Gravity.CENTER | Gravity.BOTTOM;
        }
    }

    /**
     * 事由： 初始化一些视图 参数: 没有参数 返回值: 没有返回值
     */
    private void initView() {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.view_customer_view_pager, this);
        mViewPager = (ViewPager) mMainView.findViewById(R.id.advertisement_shower);
        if (mDrawableId != -1) {
            // mPageCount is still 0 here, so this adds an empty indicator row that setAdapter
            // later replaces.
            initNavigation();
        }
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any pending advance is dropped so the next one is timed from this selection,
                // whether it came from the runnable or from a swipe.
                cancelScheduleSliding();
                if (mNavigation != null) {
                    mNavigation.setImageSelectorIndex(position);
                }
                mCurrentPageIndex = position;

                // With mAutoEnd set, the cycle stops on the last page, and a swipe back to an
                // earlier page restarts it.
                if (!mAutoEnd) {
                    addScheduleSliding();
                } else {
                    if (position != mPageCount - 1) {
                        addScheduleSliding();
                    }
                }

                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });

        UIUtils.setScrollDuration(mViewPager, 1000L);
    }

    /**
     * 事由： 初始化底下的图片选择器 参数: 没有参数 返回值: 没有返回值
     */
    private void initNavigation() {
        if (mNavigation != null) {
            // The old row is removed first so that rebuilding after a data change does not stack
            // rows.
            removeView(mNavigation);
        }
        mNavigation = new ViewPagerNavigation(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = mGravity;
        params.setMargins(mMarginLeft, 0, mMarginRight, mMarginBottom);
        mNavigation.setLayoutParams(params);
        addView(mNavigation);
    }

    private Runnable run = new Runnable() {

        @Override
        public void run() {
            // With zero or one page there is nothing to rotate. Returning without setCurrentItem
            // means no new selection occurs, so the cycle ends until something reschedules it.
            if (mPageCount == 1 || mPageCount == 0) {
                return;
            }

            // For example, with 3 pages index 0 goes to 1, 1 to 2, and 2 back to 0. setCurrentItem
            // then fires onPageSelected, which posts the next run.
            if (mCurrentPageIndex < mPageCount - 1) {
                mCurrentPageIndex = mCurrentPageIndex + 1;
            } else if (mCurrentPageIndex == mPageCount - 1) {
                mCurrentPageIndex = 0;
            }
            mViewPager.setCurrentItem(mCurrentPageIndex);
        }
    };

    private void cancelScheduleSliding() {
        mHandler.removeCallbacks(run);
    }

    private void addScheduleSliding() {
        // Posting the same Runnable again would queue a second copy, which is why each caller
        // cancels first.
        if (mAutoSlider) {
            mHandler.postDelayed(run, TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cancelScheduleSliding();
        // Restarts the cycle on reattach unless auto-end is on and the last page is showing. With
        // no pages, 0 != -1, so a run is posted but returns at once.
        if (!mAutoEnd || mCurrentPageIndex != mPageCount - 1) {
            addScheduleSliding();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback keeps the Handler from running the Runnable after the view has
        // left the window.
        cancelScheduleSliding();
        super.onDetachedFromWindow();
    }

    /**
     * 事由：静态类，用于viewpager填如数据
     */
    public static class CustomerViewPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        public CustomerViewPagerAdapter(List<View> viewList) {
            super();
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough to
            // match keys to views.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each View in the list is added directly, so it must not already have a parent.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View)
                container.removeView((View) object);
        }

        /**
         * Reporting POSITION_NONE for every item makes ViewPager discard and re-instantiate all
         * pages on notifyDataSetChanged, so setData shows the new views.
         */
        @Override
        public int getItemPosition(Object object) {
            // 这时刷新视图
            return POSITION_NONE;
        }

        /**
         * 事由：刷新数据 参数：View列表 返回值：没有返回值
         */
        public void setData(List<View> data) {
            // The given list itself is kept, so later changes the caller makes to it affect this
            // adapter. notifyDataSetChanged then refreshes the pager.
            mViewList = data;
            notifyDataSetChanged();
        }
    }

    /**
     * 事由：图片选择器
     */
    private class ViewPagerNavigation extends LinearLayout {
        private List<ImageView> mImageViewList = new ArrayList<ImageView>();

        public ViewPagerNavigation(Context context) {
            super(context);
            initViews(context);
        }

        /**
         * 事由： 选择器初始化
         */
        private void initViews(Context context) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
            setOrientation(LinearLayout.HORIZONTAL);
            // mPageCount is read from the outer view when the row is built, so fewer than two
            // pages gives an empty row.
            if (mPageCount < 2) {
                return;
            }
            for (int i = 0; i < mPageCount; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(mPadding, 0, 0, 0);
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(params);
                imageView.setContentDescription(null);
                // Every indicator uses the same drawable, and the current page differs only
                // through setSelected, starting with the first image.
                imageView.setImageResource(mDrawableId);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setSelected(i == 0);
                mImageViewList.add(imageView);
                addView(imageView);
            }
        }

        public void setImageSelectorIndex(int currentIndex) {
            defaultSetView();
            // Clears every image and then selects one. The index must be below the number of
            // images.
            mImageViewList.get(currentIndex).setSelected(true);
        }

        private void defaultSetView() {
            for (ImageView view : mImageViewList) {
                view.setSelected(false);
            }
        }
    }

    public interface CustomOnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
