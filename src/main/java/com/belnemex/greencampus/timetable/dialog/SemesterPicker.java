/*
 * A full-screen popup that lists semesters. Picking a row passes that row's SemesterDetail from
 * the adapter to an optional callback and closes the popup. Tapping the outer layout also closes
 * it. The constructor inflates the view and creates the adapter before it attaches listeners.
 * setPickerList replaces the adapter data, and when there are more than SHOW_MAX_ITEM entries it
 * caps the content height so the list scrolls.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.adapter.semesterPickerAdapter;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;

import java.util.List;

/**
 * 学期选择控件
 */
public class SemesterPicker extends PopupWindow {
	private LinearLayout mPopupLayout;
	private LinearLayout mContentLayout;
	private ListView mSexListView;

    private Context mContext;
    private semesterPickerAdapter mAdapter;
	private OnSemesterPicked mOnInfoPicked;

	/**
	 * The number of rows that stay visible before the content height is capped.
	 */
	private final int SHOW_MAX_ITEM = 6;

	public SemesterPicker(Context context) {
		super(context);
        // mContext must be assigned before initView, because the layout inflation and the resource
        // lookups there read it.
        mContext = context;
		initView();
		initListener();
	}

	public void setOnSemesterPicked(OnSemesterPicked listener) {
		this.mOnInfoPicked = listener;
	}

	public void setPickerList(List<SemesterDetail> pickList) {
		this.mAdapter.refreshData(pickList);

		if (pickList.size() > SHOW_MAX_ITEM) {
			// 对内容布局进行高宽设定
			int itemHeight = this.mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_40dp);
			int titleHeight = this.mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_30dp);
			int layoutWidth = this.mContext.getResources()
					.getDimensionPixelOffset(R.dimen.dimen_240dp);
			// The height works out to six 40dp rows plus a 30dp title, which is 270dp. The width
			// is 240dp. All values are converted to pixels.
			ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth,
					itemHeight * SHOW_MAX_ITEM + titleHeight);
			this.mContentLayout.setLayoutParams(layoutParams);
		}
	}

	private void initListener() {
		this.mSexListView.setOnItemClickListener(new ItemClickListener());
        // The outer layout fills the whole window, which is MATCH_PARENT in both directions, so it
        // catches taps around the list and uses them to dismiss the popup.
        mPopupLayout.setClickable(true);
        mPopupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SemesterPicker.this.dismiss();
			}
		});
	}

	private void initView() {
		{
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.kcb_popup_select_semester, null);
			this.setContentView(view);
			this.setAnimationStyle(android.R.style.Animation_Dialog);
			// Filling the screen lets mPopupLayout act as the backdrop whose click closes the
			// picker.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setFocusable(true);
			this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_popupwindow));
			this.setOutsideTouchable(true);

            mSexListView = (ListView) view.findViewById(R.id.popup_list);
            mPopupLayout = (LinearLayout) view.findViewById(R.id.popup_layout);
            mContentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

			this.mAdapter = new semesterPickerAdapter(mContext);
			this.mSexListView.setAdapter(this.mAdapter);
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            // The row position indexes straight into the adapter's current data.
            if (mOnInfoPicked != null) {
                mOnInfoPicked.Onclick(SemesterPicker.this.mAdapter.getItem(position));
            }
            dismiss();
		}
	}

	///////////////////////////////////////////////////////////////
	// callback
	///////////////////////////////////////////////////////////////
	public interface OnSemesterPicked {
		void Onclick(SemesterDetail info);
	}
}
