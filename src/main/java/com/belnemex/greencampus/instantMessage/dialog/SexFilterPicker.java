/*
 * Popup offering three gender filters that reports the chosen one to an onFilterListener and then
 * closes. The constructor inflates the layout and sizes the window, then wires one shared click
 * listener to all three options. The caller sets the callback with setOnFilterListner and shows
 * the popup itself.
 */
package com.belnemex.greencampus.instantMessage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;

public class SexFilterPicker extends PopupWindow {
	private Context mContext;
	private onFilterListener mFilterListener;
	private TextView mFilterWoman;
	private TextView mFilterMan;
	private TextView mFilterAll;

	public SexFilterPicker(Context context) {
		mContext = context;
		initView();
		initListener();
	}

	public void setOnFilterListner(onFilterListener onFilterListner) {
		mFilterListener = onFilterListner;
	}

	public interface onFilterListener {

		void FilterWoman();

		void FilterMan();
		
		void FilterAll();

	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.im_popup_sex_filter, null);
		setContentView(view);
		setWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_123dp));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with outside-touchable lets a touch outside the popup dismiss it.
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_corner_bg));
		setOutsideTouchable(true);
		mFilterWoman = (TextView) view.findViewById(R.id.filter_woman);
		mFilterMan = (TextView) view.findViewById(R.id.filter_man);
		mFilterAll=(TextView) view.findViewById(R.id.filter_all);
	}

	private void initListener() {
		ClickListener listener = new ClickListener();
		mFilterWoman.setOnClickListener(listener);
		mFilterMan.setOnClickListener(listener);
		mFilterAll.setOnClickListener(listener);
	}

	/**
	 * Dispatches by view id to the matching callback, then dismisses. With no listener set it
	 * returns first, so the popup stays open.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mFilterListener == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.filter_all:
				mFilterListener.FilterAll();
				break;
			case R.id.filter_woman:
				mFilterListener.FilterWoman();
				break;
			case R.id.filter_man:
				mFilterListener.FilterMan();
				break;
			default:
				break;
			}
			dismiss();
		}
	}
}
