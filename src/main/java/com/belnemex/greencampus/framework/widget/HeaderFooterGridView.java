/*
 * Lets a GridView show full-row header views above its adapter's items. Each header is wrapped in
 * a container measured to the grid's inner width. A wrapper adapter reports one row of cells per
 * header before the real items: the first cell holds the header and the rest are invisible
 * placeholders of the same height. Adding or removing a header notifies the current wrapper so the
 * grid lays out again.
 */
package com.belnemex.greencampus.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部的GridView：每个头部占满一整行，可在setAdapter前后加入或移除
 */
public class HeaderFooterGridView extends GridView {
    /**
     * Kept in insertion order; entry i is the header for row i.
     */
    private List<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
    private HeaderAdapter mAdapter;

    public HeaderFooterGridView(Context context) {
        super(context);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        mHeaders.add(container);
        if (mAdapter != null) {
            // Without this, an adapter that is already set would keep reporting the old cell
            // count.
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        for (FullWidthLayout container : mHeaders) {
            // Each container holds exactly one child, the view given to addHeaderView.
            if (container.getChildAt(0) == view) {
                container.removeView(view);
                // Returning right after the remove stops the for-each loop from continuing over
                // the changed list, which would throw ConcurrentModificationException.
                mHeaders.remove(container);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.release();
        }
        // A null adapter clears the grid instead of wrapping null.
        mAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    private int getColumnCount() {
        int count = getNumColumns();
        // A count of 0 or less is treated as one column, so the cell arithmetic below never
        // divides by zero.
        return count > 0 ? count : 1;
    }

    /**
     * 头部容器：宽度撑满整个GridView
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width minus padding so the header spans all columns, not
            // one cell. Before the grid is measured this width is 0, and the incoming spec is
            // kept.
            int width = HeaderFooterGridView.this.getMeasuredWidth() - HeaderFooterGridView.this.getPaddingLeft()
                    - HeaderFooterGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 头部所在行其余格子的占位，高度与头部相同
     */
    private static class Placeholder extends View {
        private final View mHeader;

        Placeholder(Context context, View header) {
            super(context);
            mHeader = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's last measured height so the row lines up; if the header has not
            // been measured yet, the height is 0.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
        }
    }

    /**
     * 前面每个头部占一行（头部 + 占位），之后是原适配器的条目
     */
    private class HeaderAdapter extends WrapperAdapter {
        HeaderAdapter(ListAdapter inner) {
            super(inner);
        }

        private int headerCells() {
            // Example: 2 headers in a 3-column grid take 6 cells, positions 0 to 5.
            return mHeaders.size() * getColumnCount();
        }

        @Override
        public int getCount() {
            return headerCells() + mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : mInner.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : mInner.getItemId(position - cells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so this cannot be true.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && mInner.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mInner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // 头部与占位不参与复用
            return position < cells ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mInner.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                // With 3 columns, position 3 returns header 1 itself, while position 4 gives 4 % 3
                // = 1 and gets a placeholder.
                FullWidthLayout header = mHeaders.get(position / getColumnCount());
                if (position % getColumnCount() == 0) {
                    return header;
                }
                // A new placeholder is made on every call, because these positions are never given
                // a recycled view.
                return new Placeholder(parent.getContext(), header);
            }
            return mInner.getView(position - cells, convertView, parent);
        }
    }
}
