/*
 * Lays out hobby tags as coloured TextViews that flow into rows, like a simple wrapping tag cloud.
 * The view is a vertical LinearLayout whose children are horizontal rows, and each tag is appended
 * to the last row unless that makes the row wider than an available width, in which case a fresh
 * row is started. setData swaps in a new list and rebuilds everything through
 * notifyDataSetChanged, which clears all rows and reruns initView. getHobbiesStr joins the hobby
 * ids in list order for submitting.
 */
package com.belnemex.greencampus.homepage.widght;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.homepage.http.data.Hobby;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义爱好view
 */
public class CustomHobbyView extends LinearLayout {

    public CustomHobbyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    public CustomHobbyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CustomHobbyView(Context context) {
        this(context, null, 0);
    }
    
    /**
     * Starts empty, so the build run from the constructors adds no rows until setData supplies
     * data; setData keeps the caller's list by reference.
     */
    private List<Hobby> mHobbies = new ArrayList<Hobby>();
    
    public void setData(List<Hobby> mHobbies) {
        this.mHobbies = mHobbies;
        notifyDataSetChanged();
    }
    
    /**
     * 获取爱好字符串，用于提交数据
     */
    public String getHobbiesStr() {
        // Ids are collected in list order, so the submitted string follows the order shown on
        // screen.
        List<String> ids = new ArrayList<String>();
        for(Hobby h : mHobbies) {
            ids.add(h.id);
        }
        return StringUtils.formatStringList(ids);
    }
    
    public void notifyDataSetChanged() {
        // Rows must be removed first, because initView always appends to the last existing row.
        removeAllViews();
        initView();
    }
    
    private void initView() {
        setOrientation(VERTICAL);
        // If the screen is 1080px and the two dimensions resolve to 300px and 60px, the row limit
        // is 1080 - 300 - 60 * 3 = 600px.
        int maxWidth = DensityUtils.getScreenWidth(getContext())
                - getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_100dp)
                - getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_20dp) * 3;// 实际可用的宽度
        for(int i = 0; i < mHobbies.size(); i++) {
            LinearLayout layout = getChildLinerLayout();
            TextView tv = createView(i);
            layout.addView(tv);
            // The row is measured with the tag already in it; on overflow the tag is moved to a
            // newly appended row without a second check, so a tag wider than the limit still gets
            // a row to itself.
            if (DensityUtils.getMeasurWidth(layout) > maxWidth) {
                layout.removeView(tv);
                LinearLayout newLayout = createLinerLaytout();
                addView(newLayout);
                getChildLinerLayout().addView(tv);
            }
        }
    }
    
    /**
     * Returns the last row, creating and adding the first row on demand when the view has no
     * children yet.
     */
    private LinearLayout getChildLinerLayout() {
        LinearLayout layout;
        if (getChildCount() == 0) {
            layout = createLinerLaytout();
            addView(layout);
        } else {
            layout = (LinearLayout) getChildAt(getChildCount() - 1);
        }
        return layout;
    }
    
    private LinearLayout createLinerLaytout() {
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        layout.setPadding(0, padding, padding, padding);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }
    
    private TextView createView(int i) {
        if (i > mHobbies.size()) {
            return null;
        }
        TextView tv = new TextView(getContext());
        // Size is given in raw pixels, so the dimension already converted to pixels is not scaled
        // again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_12dp));
        tv.setTextColor(Color.WHITE);
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
        tv.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, padding, padding, padding);
        tv.setLayoutParams(lp);
        // Backgrounds cycle through four shapes by position, e.g. index 5 gives 5 % 4 = 1 and the
        // second shape.
        switch (i % 4) {
        case 0:
            tv.setBackgroundResource(R.drawable.shape_hobby_bg_1);
            break;
        case 1:
            tv.setBackgroundResource(R.drawable.shape_hobby_bg_2);
            break;
        case 2:
            tv.setBackgroundResource(R.drawable.shape_hobby_bg_3);
            break;
        case 3:
            tv.setBackgroundResource(R.drawable.shape_hobby_bg_4);
            break;
        default:
            break;
        }
        tv.setText(mHobbies.get(i).name);
        return tv;
    }
}
