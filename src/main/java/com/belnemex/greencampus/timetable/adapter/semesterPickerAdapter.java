/*
 * Feeds SemesterDetail items to a popup list, with one popup_list_item row per item that shows
 * only the item's name. refreshData replaces the list and redraws; the list starts empty, so
 * getCount is zero until then.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;

import java.util.ArrayList;
import java.util.List;

public class semesterPickerAdapter extends BaseAdapter {
    
    private Context mContext;
    
    /**
     * Semester items now shown; refreshData stores the caller's list itself, not a copy.
     */
    private List<SemesterDetail> mSexList;
    
    public semesterPickerAdapter(Context context) {
        mContext = context;
        mSexList = new ArrayList<SemesterDetail>();
    }
    
    public void refreshData(List<SemesterDetail> sexList) {
        mSexList = sexList;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mSexList.size();
    }
    
    @Override
    public SemesterDetail getItem(int position) {
        return mSexList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initView();
        }
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.mPopupInfo.setText(getItem(position).name);
        return convertView;
    }
    
    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mPopupInfo = (TextView)view.findViewById(R.id.infos);
        view.setTag(holder);
        return view;
    }
    
    private class ViewHolder {
        public TextView mPopupInfo;
    }
}
