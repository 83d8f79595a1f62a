/*
 * Array adapter for an expression grid: each item is a drawable name that is resolved at runtime
 * and shown in the row's image view.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belnemex.greencampus.R;

import java.util.List;

/**
 * 表情网格的适配器：每一项是表情名("ee_N")，显示同名的drawable
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given, so a reused row keeps its layout
        // and only its image changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.tb_row_expression, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        // Finds the drawable by name in this app's package; a name with no such drawable yields id
        // 0.
        int resId = getContext().getResources().getIdentifier(filename, "drawable",
                getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
