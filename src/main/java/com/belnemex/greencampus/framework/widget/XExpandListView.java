/*
 * Expandable list that delegates pull-to-refresh and load-more to a PullLoadHelper built with this
 * view as its owner. Each touch event and each computeScroll pass goes to the helper before
 * ExpandableListView's own handling. setAdapter has the helper set up its footer before the
 * adapter is installed.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 支持下拉刷新、加载更多的ExpandableListView，用法同XListView
 */
public class XExpandListView extends ExpandableListView implements PullLoadHelper.Owner {
    private final PullLoadHelper mHelper = new PullLoadHelper(this);

    public XExpandListView(Context context) {
        super(context);
    }

    public XExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Footer setup comes before super.setAdapter, since older ListView versions only accept
        // footer views added before an adapter is set.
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
        // The helper's return value is ignored, so the list's own result decides whether the event
        // is consumed.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        mHelper.computeScroll();
        super.computeScroll();
    }

    /**
     * Declares no methods of its own; it exposes the XListView callback type under a name nested
     * in this class.
     */
    public interface IXListViewListener extends XListView.IXListViewListener {
    }
}
