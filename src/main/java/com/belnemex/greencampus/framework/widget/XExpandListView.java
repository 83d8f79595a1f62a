package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 支持下拉刷新、加载更多的ExpandableListView，用法同XListView
 */
public class XExpandListView extends ExpandableListView {
    private PullLoadHelper mHelper;

    public XExpandListView(Context context) {
        super(context);
        mHelper = new PullLoadHelper(this);
    }

    public XExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new PullLoadHelper(this);
    }

    public XExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHelper = new PullLoadHelper(this);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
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

    public interface IXListViewListener extends XListView.IXListViewListener {
    }
}
