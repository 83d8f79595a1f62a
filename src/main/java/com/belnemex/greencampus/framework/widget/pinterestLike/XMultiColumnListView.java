/*
 * Column list with pull-to-refresh and load-more, delegating to a PullLoadHelper the same way
 * XListView does. Touch events and computeScroll passes reach the helper before the column list's
 * own handling. setAdapter sets up the helper's footer before MultiColumnListView wraps the
 * adapter into rows, so the footer spans the full width like a header.
 */
package com.belnemex.greencampus.framework.widget.pinterestLike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.belnemex.greencampus.framework.widget.PullLoadHelper;
import com.belnemex.greencampus.framework.widget.XListView;

/**
 * 支持下拉刷新、加载更多的多列列表，用法同XListView
 */
public class XMultiColumnListView extends MultiColumnListView implements PullLoadHelper.Owner {
    private final PullLoadHelper mHelper = new PullLoadHelper(this);

    public XMultiColumnListView(Context context) {
        super(context);
    }

    public XMultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Runs before the parent's setAdapter, which wraps the adapter and installs it on the
        // ListView, because older ListView versions only accept footers added before an adapter is
        // set.
        mHelper.addFooterOnce();
        super.setAdapter(adapter);
    }

    @Override
    public PullLoadHelper getPullLoadHelper() {
        return mHelper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mHelper.onTouchEvent(ev);
        // The helper's result is ignored; the column list's own return value decides whether the
        // event is consumed.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        mHelper.computeScroll();
        // The helper's scroll step runs before the list's own on every computeScroll pass.
        super.computeScroll();
    }

    /**
     * Declares no methods of its own; it exposes the XListView callback type under a name nested
     * in this class.
     */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }
}
