/*
 * Shows a full-screen list popup of LoveState entries, showing each entry's name and handing the
 * tapped LoveState object to an OnLoveStatePicked callback before dismissing. setPickerList keeps
 * the given list and feeds only the names to the InfoPickerAdapter, so adapter rows and list
 * entries share positions. isInitData tells whether a non-empty list has been supplied.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.homepage.adapter.InfoPickerAdapter;
import com.belnemex.greencampus.homepage.http.data.LoveState;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:LisView样式的选择弹出框
 */
public class LoveStatePicker extends PopupWindow {

	private Context mContext;
	private LinearLayout mPopupLayout;
	private ListView mSexListView;
	private OnLoveStatePicked mOnInfoPicked;
	private InfoPickerAdapter mAdapter;
	/**
	 * Starts empty so isInitData returns false until setPickerList supplies entries; its positions
	 * must match the adapter rows.
	 */
	private List<LoveState> mPickList = new ArrayList<LoveState>();
	
	
	public LoveStatePicker(Context context) {
		super(context);
		this.mContext = context;
		initView();
		initListener();
	}

	public void setOnLoveStatePicked(OnLoveStatePicked listener) {
		mOnInfoPicked = listener;
	}

	public void setPickerList(List<LoveState> pickList) {
		// The caller's list object itself is stored, so later changes to it change what a tap
		// returns.
		this.mPickList = pickList;
		
		List<String> stringList = new ArrayList<String>();
		// Names are added in list order, so row i shows pickList.get(i).name.
		for (LoveState loveState : pickList) {
			stringList.add( loveState.name );
		}
		this.mAdapter.refreshData(stringList);
	}

	public boolean isInitData( ){
		return mPickList.size() > 0;
	}
	
	
	private void initListener() {
		mSexListView.setOnItemClickListener(new ItemClickListener());
		mPopupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.homepager_select_sex, null);
		setContentView(view);
		setAnimationStyle(android.R.style.Animation_Dialog);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.shape_popupwindow));
		setOutsideTouchable(true);
		mSexListView = (ListView) view.findViewById(R.id.popup_list);
		mPopupLayout = (LinearLayout) view.findViewById(R.id.popup_layout);

		mAdapter = new InfoPickerAdapter(mContext);
		mSexListView.setAdapter(mAdapter);
	}

	/**
	 * 列表的点击事件
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (mOnInfoPicked != null) {
				// The position indexes the kept list directly, relying on the one-to-one order
				// built in setPickerList.
				mOnInfoPicked.Onclick(mPickList.get(position));
			}

			dismiss();
		}
	}

	/**
	 * 选择点击的结果
	 */
	public interface OnLoveStatePicked {
		public void Onclick(LoveState result);
	}
	
}
