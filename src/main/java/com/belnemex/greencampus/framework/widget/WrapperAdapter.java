/*
 * Base for adapters that wrap another ListAdapter. The constructor registers an observer on the
 * inner adapter that passes its changed and invalidated events on to this adapter's own observers.
 * release() unregisters that observer; until it is called, the inner adapter holds this wrapper
 * through it.
 */
package com.belnemex.greencampus.framework.widget;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 包在原适配器外的适配器（HeaderFooterGridView、MultiColumnListView共用）：原适配器的数据变化
 * 转告自己的观察者；换下时调用release()注销
 */
public abstract class WrapperAdapter extends BaseAdapter {
    protected final ListAdapter mInner;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    protected WrapperAdapter(ListAdapter inner) {
        mInner = inner;
        inner.registerDataSetObserver(mObserver);
    }

    public void release() {
        mInner.unregisterDataSetObserver(mObserver);
    }
}
