/*
 * Presents the things_type_list string array as a full-screen popup list and hands the chosen
 * row's index and text to a listener before dismissing itself. Construction runs initView,
 * initListener and then fillData, because the listeners and the adapter need the views located in
 * initView. The adapter reads the shared mTypeList field directly. A tap on the surrounding
 * picker_layout closes the popup with no selection.
 */
package com.belnemex.greencampus.lostFound.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThingsTypePicker extends PopupWindow {
    private ListView mTypeView;
    private List<String> mTypeList;
    private Context mContext;
    private LinearLayout mPickerLayout;
    /**
     * Optional; when it is unset, a tap still dismisses the popup but no result is delivered.
     */
    private OnItemSelectListener mItemSelectListener;
    private TextAdapter mAdapter;

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public ThingsTypePicker(Context context) {
        super();
        mContext = context;
        mTypeList = new ArrayList<String>();
        // Has to come first, because the next two calls use the ListView and LinearLayout found
        // here.
        initView();
        initListener();
        fillData();
    }

    private void fillData() {
        mTypeList = new ArrayList<String>();
        String[] typeArray = mContext.getResources().getStringArray(
                R.array.things_type_list);
        // Keeps the array order, so row N shows array element N.
        Collections.addAll(mTypeList, typeArray);
        mAdapter = new TextAdapter();
        mTypeView.setAdapter(mAdapter);
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.sw_picker_things_type, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // Focusable lets the popup receive key events such as back.
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        // The background drawable accompanies outside-touchable, because outside-touch handling
        // for the popup relies on its background.
        setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.shape_popupwindow));
        setOutsideTouchable(true);

        // This layout uses the same list id as the publish-type picker.
        mTypeView = (ListView) view.findViewById(R.id.things_type_listview);

        mPickerLayout = (LinearLayout) view.findViewById(R.id.picker_layout);
    }

    private void initListener() {
        mPickerLayout.setOnClickListener(new ClickListener());
        mTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mItemSelectListener != null) {
                    // The text comes from mTypeList at the tapped position, through the adapter.
                    mItemSelectListener.onSelect(position, mAdapter.getItem(position)
                    );
                }
                dismiss();
            }
        });
    }

    /**
     * Binds mTypeList to plain centred TextView rows, with each row's position used as its id.
     */
    private class TextAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTypeList.size();
        }

        @Override
        public String getItem(int potision) {
            return mTypeList.get(potision);
        }

        @Override
        public long getItemId(int potision) {
            return potision;
        }

        @Override
        public View getView(int potision, View view, ViewGroup viewGroup) {
            // Height, width, gravity, colour and size are set once, when a row is first built;
            // recycled rows only get new text.
            if (view == null) {
                view = new TextView(mContext);
                TextView textView = (TextView) view;
                textView.setMinimumHeight(mContext
                        .getResources().getDimensionPixelOffset(
                                R.dimen.things_type_picker_item_height));
                textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.parseColor("#333333"));
                // The text size is read as a pixel dimension and applied with PX units, so no
                // further sp scaling happens.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(
                        R.dimen.things_type_picker_textSize));
            }
            TextView textView = (TextView) view;
            textView.setText(getItem(potision));
            return view;
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only picker_layout carries this listener, so any other id does nothing.
            switch (view.getId()) {
                case R.id.picker_layout:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * position is the zero-based row index, and type is that row's text.
     */
    public interface OnItemSelectListener {
        public void onSelect(int position, String type);
    }
}
