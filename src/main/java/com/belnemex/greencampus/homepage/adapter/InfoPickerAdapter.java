/*
 * Lists plain strings, one per row, in a text view inflated from popup_list_item; refreshData
 * swaps in a new list and redraws.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.ArrayList;
import java.util.List;

public class InfoPickerAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mSexList;

    public InfoPickerAdapter(Context context) {
        mContext = context;
        mSexList = new ArrayList<String>();
    }

    /**
     * Keeps the caller's list reference; a null list would break getCount.
     */
    public void refreshData(List<String> sexList) {
        mSexList = sexList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSexList.size();
    }

    @Override
    public String getItem(int position) {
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

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPopupInfo.setText(getItem(position));
        return convertView;
    }

    private View initView() {
        // Inflating with no parent means layout_ attributes on the item's root are ignored, so the
        // row gets the list's default layout params.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.mPopupInfo = (TextView) convertView.findViewById(R.id.infos);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        public TextView mPopupInfo;
    }

}
