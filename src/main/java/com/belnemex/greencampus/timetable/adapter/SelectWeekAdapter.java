/*
 * Shows week numbers in a grid: position p shows p + 1 and is enabled when the SparseBooleanArray
 * holds true under key p + 1. The count is the number of entries in the array, so keys 1 to n give
 * a grid showing 1 to n. notifyDataSetChanged(SparseBooleanArray) swaps in a new array and
 * redraws.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;

/**
 * 选择界面周数适配类
 */
public class SelectWeekAdapter extends BaseAdapter {
    private Context mContext;
    private SparseBooleanArray mWeekNumList;

    public SelectWeekAdapter(Context context, SparseBooleanArray weekNumList) {
        mContext = context;
        mWeekNumList = weekNumList;
    }

    @Override
    public int getCount() {
        return mWeekNumList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the value stored under key position + 1; e.g. position 0 reads week 1.
        return mWeekNumList != null && mWeekNumList.size() > 0
                && mWeekNumList.size() > position ? mWeekNumList.get(position + 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (converView == null) {
            holder = new ViewHolder();
            converView = LayoutInflater.from(mContext).inflate(R.layout.kcb_adapter_week_grid, null);
            holder.mWeekNum = (TextView) converView.findViewById(R.id.week_gridview_item);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        holder.mWeekNum.setText((position + 1) + "");
        // SparseBooleanArray.get returns false for a missing key, so a week absent from the array
        // is shown disabled.
        holder.mWeekNum.setEnabled(mWeekNumList.get(position + 1));
        return converView;
    }

    /**
     * Replaces the array before the normal refresh, so getCount and getView read the new values.
     */
    public void notifyDataSetChanged(SparseBooleanArray weekNumList) {
        mWeekNumList = weekNumList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView mWeekNum;
    }
}
