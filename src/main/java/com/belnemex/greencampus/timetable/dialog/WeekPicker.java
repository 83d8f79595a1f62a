/*
 * A popup that lists 25 week labels. Picking a row reports its 0-based position to an optional
 * listener, marks that week as selected in the adapter and closes the popup. The constructor must
 * call initView before fillData, because fillData sets the adapter on the list that initView looks
 * up. setCurrentWeek takes a 1-based week number, highlights it as both the selected and the
 * current week, and scrolls to its row.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.adapter.CurrentWeekAdatper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表->全部课程视图中周次选择的POPUP
 */
public class WeekPicker extends PopupWindow {
	private ListView mWeekList;
    private List<String> mWeekNameList;
	private Context mContext;
    private CurrentWeekAdatper mAdapter;
    private OnWeeKSelectListener mWeekSelectListener;

	public WeekPicker(Context context) {
		this.mContext = context;
		this.initView();
		this.fillData();
	}

    private void fillData() {
        mWeekNameList = new ArrayList<String>();

        for (int i = 1; i <= 25; i++) {
            // Each label is formatted from a string resource using the week number 1 to 25.
            mWeekNameList.add(mContext.getString(R.string.index_weeks, i));
        }

        mAdapter = new CurrentWeekAdatper(mContext, mWeekNameList);
        mWeekList.setAdapter(mAdapter);
    }

	private void initView() {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.kcb_popup_weeks, null);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setBackgroundDrawable(this.mContext.getResources().getDrawable(
				R.drawable.ic_popwindow_background));
		setOutsideTouchable(true);

		this.mWeekList = (ListView) view.findViewById(R.id.week_list);
		this.mWeekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long id) {
				// The listener receives the 0-based position, and the adapter receives the 1-based
				// week. For example, row 4 gives onSelect(4) and setSelectWeek(5). The adapter
				// mark is only updated when a listener is set.
				if(mWeekSelectListener != null) {
					mWeekSelectListener.onSelect(position);
					mAdapter.setSelectWeek(position + 1);
				}
                dismiss();
			}
		});
	}

    public void setCurrentWeek(int week) {
        mAdapter.setSelectWeek(week);
        mAdapter.setCurrentWeek(week);
        // Week 1 maps to list row 0, so setCurrentWeek(7) scrolls to row 6.
        mWeekList.setSelection(week - 1);
    }

    public void setOnWeekSelectListener(OnWeeKSelectListener listener) {
        this.mWeekSelectListener = listener;
    }

	public interface OnWeeKSelectListener {
		void onSelect(int position);
	}
}
