/*
 * Shows a list of week labels, marks one week as selected and gives the current week a formatted
 * label. Callers pass 1-based week numbers to setSelectWeek and setCurrentWeek. Each setter
 * triggers a redraw, and getView turns the number into a 0-based row by subtracting one.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.List;

public class CurrentWeekAdatper extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private List<String> mWeekList;

    /**
     * Both week fields are 1-based. The default 0 maps to row -1, which no position matches, so
     * nothing is selected or labelled current until a setter is called.
     */
    private int mSelectWeek;

    private int mCurrentWeek;

    public CurrentWeekAdatper(Context context, List<String> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mWeekList = data;
        // 默认从未选择的状态开始
        mSelectWeek = 0;
        // 从无效状态开始
        mCurrentWeek = 0;
    }

    @Override
    public int getCount() {

        return mWeekList.size();
    }

    @Override
    public Object getItem(int position) {

        return (mWeekList != null && mWeekList.size() > 0 && mWeekList.size() > position) ? mWeekList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public void setSelectWeek(int selectWeek) {

        mSelectWeek = selectWeek;
        notifyDataSetChanged();
    }

    public void setCurrentWeek(int currentWeek) {

        mCurrentWeek = currentWeek;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.kcb_adapter_current_week, null);
            holder.mWeekName = (TextView) convertView.findViewById(R.id.week_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置选择项
        if (position == mSelectWeek - 1) { // id从1开始，但列表的索引从0开始
            // Example: setSelectWeek(3) selects only the row at position 2. Every other row is
            // deselected explicitly, because a recycled view can still carry the selected state
            // from an earlier row.
            holder.mWeekName.setSelected(true);
        } else {
            holder.mWeekName.setSelected(false);
        }

        // 设置显示文字
        if (position == mCurrentWeek - 1) { // id从1开始，但列表的索引从0开始
            // The current week's label is wrapped in the current_week format string. With
            // mCurrentWeek at 5, row 4 gets the formatted text and the other rows show their plain
            // label.
            holder.mWeekName.setText(mContext.getString(R.string.current_week, mWeekList
                    .get(position)));
        } else {
            holder.mWeekName.setText(mWeekList.get(position));
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView mWeekName;
    }
}
