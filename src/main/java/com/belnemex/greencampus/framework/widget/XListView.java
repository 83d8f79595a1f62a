/*
 * ListView with pull-to-refresh and load-more delegated to a PullLoadHelper that owns the header
 * and footer logic. Touch events and computeScroll passes go to the helper first and then to
 * ListView. setAdapter has the helper set up its footer before the adapter is installed, so the
 * footer becomes part of the wrapped list.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 刷新头部是第一个header，点击位置减去getHeaderViewsCount()即为适配器中的位置。
 */
public class XListView extends ListView implements PullLoadHelper.Owner {
    private final PullLoadHelper mHelper = new PullLoadHelper(this);

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Must run before super.setAdapter, because older ListView versions only accept footers
        // added before an adapter is set.
        mHelper.addFooterOnce();
        super.setAdapter(adapter);
    }

    @Override
    public PullLoadHelper getPullLoadHelper() {
        return mHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The helper sees every event first, but its result is discarded, so ListView's return
        // value alone reports whether the event was handled.
        mHelper.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // The helper's scroll step runs before ListView's own on every computeScroll pass.
        mHelper.computeScroll();
        super.computeScroll();
    }

    /**
     * 刷新与加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
