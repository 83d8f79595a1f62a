/*
 * Base ListView for the column lists that keeps its own item-click listener, with a callback typed
 * to this class. Subclasses report clicks by calling performPlaItemClick with the view, position
 * and id they choose. That method plays the click sound and calls the stored listener, or does
 * nothing when none is set.
 */
package com.belnemex.greencampus.framework.widget.pinterestLike.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 多列列表的基类：条目点击通过PLA_AdapterView.OnItemClickListener回调，
 * position与ListView一致（含header个数）
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ListView {
    private OnItemClickListener mPlaItemClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overloads ListView's setOnItemClickListener rather than overriding it, since the parameter
     * is this class's own interface. A listener set on the ListView method is separate and is not
     * called by performPlaItemClick.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mPlaItemClickListener = listener;
    }

    protected boolean performPlaItemClick(View view, int position, long id) {
        // Without a listener the click is not handled: no sound plays and false is returned.
        if (mPlaItemClickListener == null) {
            return false;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        mPlaItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }
}
