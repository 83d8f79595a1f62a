/*
 * A small dropdown popup with two topic filters, my topics and collected topics. Each one is
 * forwarded to an onFilterListener callback, and then the popup closes.
 */
package com.belnemex.greencampus.campusBBS.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;

public class MyTopicFilterPicker extends PopupWindow{

    private TextView mFilterMyTopic;
    private TextView mFilterCollectTopic;
    private onFilterListener mFilterListener;
    private Context mContext;

    public MyTopicFilterPicker(Context context) {
        mContext = context;
        initView();
        initListener();
    }
    
    public void setOnFilterListner(onFilterListener filterListener){
        this.mFilterListener=filterListener;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tb_popup_collect_filter, null);
        setContentView(view);
        // Fixed width of 123dp in pixels, with the height wrapping the two options.
        setWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_123dp));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a tap outside can close it.
        setFocusable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_corner_bg));
        setOutsideTouchable(true);

        mFilterMyTopic = (TextView) view.findViewById(R.id.filter_my_topic);
        mFilterCollectTopic=(TextView)view.findViewById(R.id.filter_collect_topic);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mFilterMyTopic.setOnClickListener(listener);
        mFilterCollectTopic.setOnClickListener(listener);
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // With no listener set, taps do nothing and the popup stays open.
            if(mFilterListener==null)
                return;
            
            switch(view.getId())
            {
                case R.id.filter_my_topic:
                   // The callback runs before dismiss, so the listener is called while the popup
                   // is still showing.
                   mFilterListener.filterMyTopic();
                   dismiss();
                   break;
                case R.id.filter_collect_topic:
                    mFilterListener.filterCollectTopic();
                    dismiss();
                    break;
            }
            
        }
        
    }
    
    /**
     * Implemented by the caller. Exactly one method is called for each option tap.
     */
    public interface onFilterListener{
        public void filterMyTopic();
        
        public void filterCollectTopic();
    }
}
