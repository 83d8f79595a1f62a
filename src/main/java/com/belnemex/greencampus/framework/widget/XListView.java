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
public class XListView extends ListView {
    private PullLoadHelper mHelper;

    public XListView(Context context) {
        super(context);
        mHelper = new PullLoadHelper(this);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new PullLoadHelper(this);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHelper = new PullLoadHelper(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mHelper.addFooterOnce();
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mHelper.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mHelper.setPullLoadEnable(enable);
    }

    public void stopRefresh() {
        mHelper.stopRefresh();
    }

    public void stopLoadMore() {
        mHelper.stopLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mHelper.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mHelper.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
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
