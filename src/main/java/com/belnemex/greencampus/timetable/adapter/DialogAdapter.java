/*
 * Binds a list of strings to rows of the kcb_adapter_dialog_person layout, each row's TextView
 * showing the string at that position.
 */
package com.belnemex.greencampus.timetable.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程对话框适配器
 *
 */
public class DialogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument, so a null argument leaves this field
     * null.
     */
    private List<String> mStringItemList = new ArrayList<String>();
    /**
     * Reassigned on every getView call, so it only refers to the text view of the most recently
     * bound row.
     */
    private TextView mText;

    public DialogAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mStringItemList = list;
    }

    @Override
    public int getCount() {
        return mStringItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list or a position at or past the end rather than throwing.
        return mStringItemList != null && mStringItemList.size() > 0
                && mStringItemList.size() > position ? mStringItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.kcb_adapter_dialog_person, null);
        }
        initView(position, convertView);
        return convertView;
    }

    private void initView(int position, View view) {
        // The text view is looked up again on every bind, recycled views included, since no holder
        // is cached.
        mText = (TextView) view.findViewById(R.id.adapter_text);
        String itemValue = mStringItemList.get(position);
        mText.setText(itemValue);

    }

}
