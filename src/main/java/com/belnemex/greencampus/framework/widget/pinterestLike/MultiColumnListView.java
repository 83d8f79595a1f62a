/*
 * List view that shows a plain ListAdapter in columns by wrapping it in a row adapter. Row r holds
 * inner items r*columns through r*columns+columns-1 side by side in equal-weight cells, while
 * header views still take full rows. Column count and cell padding come from XML attributes, with
 * the landscape count chosen when the device is in landscape. Each cell handles its own clicks and
 * reports them through performPlaItemClick, with the header count added to the inner position. On
 * each size change the cell width is computed and reported to a registered listener, including one
 * registered after the width is already known.
 */
package com.belnemex.greencampus.framework.widget.pinterestLike;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.widget.WrapperAdapter;
import com.belnemex.greencampus.framework.widget.pinterestLike.internal.PLA_AdapterView;

/**
 * 多列列表（瀑布流的简化实现）：每行并排放plaColumnNumber个条目，header照常占整行。
 * 条目点击的position = getHeaderViewsCount() + 条目在适配器中的位置。
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
    /**
     * Stays 2 when the view is created without attributes; init otherwise keeps it at least 1,
     * since getCount, getView and onSizeChanged divide or loop by it.
     */
    private int mColumnCount = 2;
    private int mColumnPaddingLeft;
    private int mColumnPaddingRight;
    /**
     * 0 until onSizeChanged computes a positive width; setOnColumWidthConfirmListener reads 0 as
     * not yet known.
     */
    private int mColumnWidth;
    private RowAdapter mRowAdapter;
    private OnColumWidthConfirmListener mColumWidthListener;

    public MultiColumnListView(Context context) {
        super(context);
        init(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
            int portrait = a.getInteger(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2);
            // The landscape count falls back to the portrait count, which itself falls back to 2.
            int landscape = a.getInteger(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, portrait);
            mColumnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
            mColumnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
            a.recycle();
            // Orientation is read only here, so the column count stays fixed for the life of this
            // view.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Zero or negative attribute values become 1, which keeps every division by
            // mColumnCount defined.
            mColumnCount = Math.max(1, isLandscape ? landscape : portrait);
        }
        // Rows are never enabled, so the list divider and selector are switched off.
        setDivider(null);
        setSelector(android.R.color.transparent);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mRowAdapter != null) {
            // The old wrapper stops observing its inner adapter before it is replaced, so it no
            // longer forwards that adapter's changes.
            mRowAdapter.release();
        }
        // A null adapter is passed through as null instead of being wrapped.
        mRowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(mRowAdapter);
    }

    public void setOnColumWidthConfirmListener(OnColumWidthConfirmListener listener) {
        mColumWidthListener = listener;
        // A listener set after the width is known is called at once, so it does not miss the
        // value.
        if (listener != null && mColumnWidth > 0) {
            listener.onConfirmed(mColumnWidth);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inner width split evenly, minus each cell's side padding, with the integer remainder
        // dropped. Example: w=1080, no view padding, 2 columns, cell padding 8 and 8 gives 1080/2
        // - 16 = 524.
        int columnWidth = (w - getPaddingLeft() - getPaddingRight()) / mColumnCount - mColumnPaddingLeft - mColumnPaddingRight;
        // Only positive, changed widths are stored and reported, so a resize that keeps the same
        // column width does not call the listener again.
        if (columnWidth > 0 && columnWidth != mColumnWidth) {
            mColumnWidth = columnWidth;
            if (mColumWidthListener != null) {
                mColumWidthListener.onConfirmed(columnWidth);
            }
        }
    }

    /**
     * 列宽确定（或改变）时回调
     */
    public interface OnColumWidthConfirmListener {
        void onConfirmed(int columnWidth);
    }

    /**
     * 把原适配器的条目按行组合，每行一个LinearLayout，每格一个FrameLayout
     */
    private class RowAdapter extends WrapperAdapter {
        RowAdapter(ListAdapter inner) {
            super(inner);
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last row counts: 7 items in 3 columns give (7+2)/3 = 3 rows,
            // and 0 items give 0.
            return (mInner.getCount() + mColumnCount - 1) / mColumnCount;
        }

        @Override
        public Object getItem(int row) {
            // Rows carry no data object, so the row index serves as both item and id.
            return row;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Matches isEnabled, which is false for every row.
            return false;
        }

        @Override
        public boolean isEnabled(int row) {
            // 行本身不可点，点击由每格处理
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = (LinearLayout) convertView;
            // A recycled row already holds one cell per column. New rows get one FrameLayout per
            // column with zero width and weight 1, so all cells share the row width equally.
            if (rowView == null) {
                rowView = new LinearLayout(parent.getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int c = 0; c < mColumnCount; c++) {
                    FrameLayout cell = new FrameLayout(parent.getContext());
                    cell.setPadding(mColumnPaddingLeft, 0, mColumnPaddingRight, 0);
                    rowView.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
            int count = mInner.getCount();
            for (int c = 0; c < mColumnCount; c++) {
                FrameLayout cell = (FrameLayout) rowView.getChildAt(c);
                // Inner position of this cell: with 3 columns, row 2 column 1 is item 7.
                final int index = row * mColumnCount + c;
                // Cells past the last item in a partial final row stay INVISIBLE rather than GONE,
                // so the other cells keep their column width. Any click listener left from an
                // earlier binding is also cleared.
                if (index >= count) {
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                    continue;
                }
                cell.setVisibility(View.VISIBLE);
                // The cell's tag records the view type of the child it holds.
                int type = mInner.getItemViewType(index);
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // 只复用同类型的条目视图
                View reuse = old != null && Integer.valueOf(type).equals(cell.getTag()) ? old : null;
                final View item = mInner.getView(index, reuse, cell);
                // A different view replaces the cell's content. It is first detached from any
                // other parent, because addView throws for a view that already has a parent.
                if (item != old) {
                    cell.removeAllViews();
                    if (item.getParent() != null) {
                        ((ViewGroup) item.getParent()).removeView(item);
                    }
                    cell.addView(item);
                }
                // Set after the child is in place, so the tag always describes the cell's current
                // child.
                cell.setTag(type);
                // A new listener is attached on every bind, so it captures this cell's current
                // index and item view.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the click if the inner data has shrunk below this index since the
                        // cell was bound.
                        if (index < mInner.getCount()) {
                            performPlaItemClick(item, getHeaderViewsCount() + index, mInner.getItemId(index));
                        }
                    }
                });
            }
            return rowView;
        }
    }
}
