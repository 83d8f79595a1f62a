/*
 * Drives pull-to-refresh and load-more for a ListView by watching touch moves and resizing a
 * header view and a footer view. The owning list must pass every touch event to onTouchEvent and
 * every computeScroll call to computeScroll. After a release, a Scroller animates the header or
 * footer back, and computeScroll applies each step. Flags keep a refresh or load from starting
 * twice until stopRefresh or stopLoadMore is called.
 */
package com.belnemex.greencampus.framework.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的共用逻辑，XListView、XExpandListView、XMultiColumnListView 共用。
 * 刷新头部作为第一个header加入列表，故计入getHeaderViewsCount()，与ListView的位置一致；
 * 底部在setAdapter时作为footer加入。列表实现Owner，其开关与回调即转给各自的PullLoadHelper。
 */
public class PullLoadHelper {
    /**
     * Finger movement is divided by 1.8, so a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
    private static final int SCROLL_DURATION = 400;
    /**
     * Says which view the single Scroller is animating. Starting a new bounce-back replaces the
     * target of the previous one.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    private final ListView mListView;
    private final XListViewHeader mHeader;
    private final XListViewFooter mFooter;
    private final Scroller mScroller;
    /**
     * The footer must be pulled past 50 dp before a release starts loading; that is 150 px on a
     * density-3 screen.
     */
    private final int mPullLoadDelta;
    private XListView.IXListViewListener mListener;
    private boolean mFooterAdded;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * -1 means no touch is being tracked, so the next event sets the starting Y.
     */
    private float mLastY = -1;
    private int mScrollBack;

    /**
     * 用PullLoadHelper的列表：刷新、加载更多的开关与回调
     */
    public interface Owner {
        PullLoadHelper getPullLoadHelper();

        /**
         * These default methods let each list class offer the same API just by implementing
         * getPullLoadHelper.
         */
        default void setPullRefreshEnable(boolean enable) {
            getPullLoadHelper().setPullRefreshEnable(enable);
        }

        default void setPullLoadEnable(boolean enable) {
            getPullLoadHelper().setPullLoadEnable(enable);
        }

        default void stopRefresh() {
            getPullLoadHelper().stopRefresh();
        }

        default void stopLoadMore() {
            getPullLoadHelper().stopLoadMore();
        }

        default void setXListViewListener(XListView.IXListViewListener listener) {
            getPullLoadHelper().setListener(listener);
        }
    }

    public PullLoadHelper(ListView listView) {
        mListView = listView;
        mScroller = new Scroller(listView.getContext(), new DecelerateInterpolator());
        mPullLoadDelta = (int) (50 * listView.getResources().getDisplayMetrics().density);
        mHeader = new XListViewHeader(listView.getContext());
        // Added in the constructor so it becomes the list's first header, at position 0;
        // isSelectable false keeps it from being clicked.
        listView.addHeaderView(mHeader, null, false);
        mFooter = new XListViewFooter(listView.getContext());
        // The footer starts hidden and is not added to the list until addFooterOnce.
        mFooter.hide();
    }

    /**
     * 在第一次setAdapter之前调用，保证“查看更多”在所有footer之后
     */
    public void addFooterOnce() {
        // The flag stops the footer from being added twice.
        if (!mFooterAdded) {
            mFooterAdded = true;
            mListView.addFooterView(mFooter, null, false);
        }
    }

    public void setListener(XListView.IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling refresh also sets the header's content visibility, but the header stays in the
        // list either way.
        mHeader.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooter.hide();
            mFooter.setOnClickListener(null);
            mFooter.setClickable(false);
        } else {
            // Re-enabling clears any load in progress so the footer can start a new one.
            mPullLoading = false;
            mFooter.show();
            mFooter.setState(XListViewFooter.STATE_NORMAL);
            mFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeader.setState(XListViewHeader.STATE_NORMAL);
            // Animates the header from its refreshing height back to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Unlike stopRefresh there is no animation here; the footer margin is reset when the
            // finger is released.
            mFooter.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    /**
     * 由列表的onTouchEvent先调用，之后列表照常处理事件
     */
    public void onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // A MOVE with no preceding DOWN therefore gets a first delta of 0 instead of a jump.
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used so the delta is not skewed by the list's own scrolling.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows while the first item is visible and the user pulls down. While
                // the header is open it also follows upward moves, so the user can push it closed.
                if (mListView.getFirstVisiblePosition() == 0 && (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉高头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && isAtBottom() && (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉高底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // ACTION_UP、ACTION_CANCEL
                mLastY = -1;
                if (mListView.getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was released taller than its content
                    // height.
                    if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > mHeader.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeader.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // This also runs right after a refresh starts; the header then animates to its
                    // content height and stays there.
                    resetHeaderHeight();
                }
                if (isAtBottom()) {
                    // With mPullLoadDelta at 150, a 160 px margin starts loading on release, while
                    // 120 px only bounces back.
                    if (mEnablePullLoad && mFooter.getBottomMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
    }

    /**
     * 由列表的computeScroll调用，完成头部/底部的回弹
     */
    public void computeScroll() {
        // Returns false once the animation has ended, so no value is set after the last step.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeader.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooter.setBottomMargin(mScroller.getCurrY());
            }
            // postInvalidate causes another draw, and so another computeScroll, until the Scroller
            // finishes.
            mListView.postInvalidate();
        }
    }

    private boolean isAtBottom() {
        // True when the last adapter position, footer included, is on screen.
        return mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }

    private void updateHeaderHeight(float delta) {
        mHeader.setVisibleHeight((int) delta + mHeader.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            mHeader.setState(mHeader.getVisibleHeight() > mHeader.getContentHeight()
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // setSelection(0) pins the list to the top, so the growing header pushes the items down
        // instead of scrolling them.
        mListView.setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeader.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // 刷新中且头部未完全露出时不动
        if (mPullRefreshing && height <= mHeader.getContentHeight()) {
            return;
        }
        // Example: content height 60 and visible height 100 while refreshing animates by -40 to
        // 60; when not refreshing, the header animates to 0.
        int finalHeight = mPullRefreshing ? mHeader.getContentHeight() : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        mListView.invalidate();
    }

    private void updateFooterHeight(float delta) {
        int margin = mFooter.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // The state is left alone while loading, so the loading display stays.
            mFooter.setState(margin > mPullLoadDelta ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
        }
        mFooter.setBottomMargin(margin);
    }

    private void resetFooterHeight() {
        int margin = mFooter.getBottomMargin();
        if (margin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            mListView.invalidate();
        }
    }

    private void startLoadMore() {
        // Stops both the pull path and a footer click from starting a second load before
        // stopLoadMore is called.
        if (mPullLoading || !mEnablePullLoad) {
            return;
        }
        mPullLoading = true;
        mFooter.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }
}
