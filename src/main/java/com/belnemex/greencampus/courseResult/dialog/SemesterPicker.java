/*
 * Shows a full-screen, focusable popup holding a grid of semesters and reports which grid cell the
 * user taps. The caller hands in the semester list through refreshData, which stores it and
 * forwards it to the grid's adapter, and registers an OnSemesterSelectListener to receive the
 * tapped position. The constructor creates the adapter, then builds the views, then wires the
 * listeners. A tap on the surrounding popup layout, rather than on a grid cell, closes the window.
 */
package com.belnemex.greencampus.courseResult.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.adapter.SemesterAdapter;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;

import java.util.List;

public class SemesterPicker extends PopupWindow {
	private Context mContext;

	private LinearLayout mPupupWiondowLayout;
	private GridView mSemesterGridView;

	private List<SemesterDetail> mSemesterList;

	private SemesterAdapter mAdapter;
	private OnSemesterSelectListener mSemesterSelectListener;

	/**
	 * The adapter is created first because initView attaches it to the grid, and initListener runs
	 * after initView because it needs the views that initView looks up.
	 */
	public SemesterPicker(Context context) {
		this.mContext = context;

		mAdapter = new SemesterAdapter(mContext);

		initView();
		initListener();
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.cj_popupwindow_semester, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));

		setOutsideTouchable(true);

		mPupupWiondowLayout = (LinearLayout) view.findViewById(R.id.popup_layout);

		mSemesterGridView = (GridView) view.findViewById(R.id.semester_grid);
		mSemesterGridView.setAdapter(mAdapter);

	}

	private void initListener() {
		mSemesterGridView.setOnItemClickListener(new ItemClickListener());

		// The popup covers the whole screen, so this layout acts as the backdrop: a tap that lands
		// on it rather than on a grid cell dismisses the picker.
		mPupupWiondowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The same list is kept here so that onItemClick can bound the tapped position by its size.
	 */
	public void refreshData(List<SemesterDetail> SemesterList) {
		this.mSemesterList = SemesterList;
		mAdapter.refreshData(mSemesterList);
	}

	public void setOnSemesterSelectListener(
			OnSemesterSelectListener onSemesterSelectListener) {
		mSemesterSelectListener = onSemesterSelectListener;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// With no listener set, item taps are ignored, and so are taps on the blank padding cell.
			if (mSemesterSelectListener != null && position < mSemesterList.size()) {
				// Only the grid position is passed on, so the listener must index its own copy of
				// the semester list in the same order it was given to refreshData.
				mSemesterSelectListener.onSelect(position);
			}
		}

	}

	public interface OnSemesterSelectListener {

		void onSelect(int position);
	}
}
