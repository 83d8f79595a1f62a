/*
 * Shows a dialog with year, month and day wheels and reports the chosen date as an unpadded
 * "year-month-day" string. The constructor fills the year and month lists and a 31-entry day list,
 * then builds the views, then wires the listeners, because initView feeds those lists to the
 * wheels and initListener needs the views. When the month wheel settles, or the year wheel while
 * February is selected, the day list is rebuilt to that month's length and handed back to the day
 * wheel. Confirm builds the string from the three selected indices, passes it to the registered
 * callback if any, then dismisses.
 */
package com.belnemex.greencampus.homepage.popuwindows;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:出生日期选择控件
 */
public class BirthDayPicker extends Dialog {

	private ClickListener mClickListener;
	private WheelViewListener mWheelViewListener;
	private WheelView mYearWheel, mMonthWheel, mDayWheel;
	private TextView mConfirmView , mCancelView ;
	private OnBrithDayPicked mOnBrithDayPicked;
	/**
	 * Years run from start_year inclusive to end_year exclusive, so the wheel lists 1980 to 2009,
	 * 30 entries.
	 */
	private final int start_year = 1980; 
	private final int end_year = 2010;
	
	private List<String> mYearList = new ArrayList<String>();
	private List<String> mMonthList = new ArrayList<String>();
	private List<String> mDayList = new ArrayList<String>();
	
	public BirthDayPicker(Context context) {
		super(context ,R.style.DialogStyle);
		
		mYearList.clear();
		for (int i = start_year; i < end_year; i++) {
			mYearList.add(String.valueOf(i));
		}
		
		mMonthList.clear();
		for (int i = 1; i < 13; i++) {
			mMonthList.add(String.valueOf(i));
		}
		
		setDays(31);
		initView();
		initListener();
	}
	
	
	public void setOnBrithDayPicked(OnBrithDayPicked li){
		mOnBrithDayPicked = li;
	}
	
	private void setDays( int days){
		mDayList.clear();
		// Fills "1" up to days inclusive, so setDays(28) gives 28 entries.
		for (int i = 1; i < days+1; i++) {
			mDayList.add(String.valueOf(i));
		}
	}
	
	/**
	 * Each part becomes a wheel index by subtracting the first value, e.g. "1995-6-15" selects
	 * year index 15, month index 5 and day index 14. A null string, too few parts or a non-numeric
	 * part throws, and the exception is caught and only the input is logged.
	 */
	public void setBirthData(String birthDay){
		try {
			String[] birth = birthDay.split("-");
			mYearWheel.setSeletion(Integer.parseInt(birth[0])- start_year);
			mMonthWheel.setSeletion(Integer.parseInt(birth[1])-1);
			mDayWheel.setSeletion(Integer.parseInt(birth[2])-1);
		} catch (Exception e) {
			Log.d("com.belnemex.greencampus", birthDay);
		}
	}
	
	private void initView() {
		setContentView(R.layout.select_birth_data);
		
		mYearWheel = (WheelView)findViewById(R.id.year_wheel);
		mMonthWheel = (WheelView)findViewById(R.id.month_wheel);
		mDayWheel = (WheelView)findViewById(R.id.day_wheel);
		
		mConfirmView = (TextView)findViewById(R.id.confirm_text);
		mCancelView = (TextView)findViewById(R.id.cancel_text);

		mYearWheel.setOffset(2); // 设置上下偏移
		mYearWheel.setItems(mYearList);
		
		mMonthWheel.setOffset(2);
		mMonthWheel.setItems(mMonthList);
		
		mDayWheel.setOffset(2);
		mDayWheel.setItems(mDayList);
	}
	
	private void initListener() {
		
		mWheelViewListener = new WheelViewListener();
		mClickListener = new ClickListener();
		
		mConfirmView.setOnClickListener(mClickListener);
		mCancelView.setOnClickListener(mClickListener);
		
		mYearWheel.setOnWheelViewListener(mWheelViewListener);
		mMonthWheel.setOnWheelViewListener(mWheelViewListener);
		mDayWheel.setOnWheelViewListener(mWheelViewListener);
	}
	
	/**
	 * 滑轮监听事件
	 */
	private class WheelViewListener implements WheelView.OnWheelViewListener {

		@Override
		public void onSelected(View view, int selectedIndex, String item) {

			// Year and month come from the current wheel selections rather than the event
			// arguments, so each wheel's event sees the other wheel's value.
			int year = Integer.parseInt(mYearList.get(mYearWheel.getSeletedIndex()));
			int month = Integer.parseInt(mMonthList.get(mMonthWheel
					.getSeletedIndex()));
			switch (view.getId()) {

			case R.id.year_wheel:
				if (month == 2) {
					// Gregorian leap rule: 1996 and 2000 give 29 days, 1999 gives 28.
					if ((year % 4 == 0 && year % 100 != 0)
							|| year % 400 == 0) {
						setDays(29);
					} else
						setDays(28);
				}
				mDayWheel.setItems(mDayList);
				break;
				
			case R.id.month_wheel:
				// 31, 30 or 28/29 days by month; the default covers months 4, 6, 9 and 11.
				switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					setDays(31);
					break;
				case 2:
					if ((year % 4 == 0 && year % 100 != 0)
							|| year % 400 == 0) {
						setDays( 29);
					} else
						setDays( 28);
					break;
				default:
					setDays(30);
					break;
				}
				mDayWheel.setItems(mDayList);
				break;
				
			default:
				break;
			}
		}
	}
	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.confirm_text:
				// 事实选择以后的监听事件
				if (mOnBrithDayPicked != null) {
					// Parts are joined unpadded, e.g. "1995-6-5", the same shape setBirthData
					// splits.
					String brithDay = mYearList.get(mYearWheel.getSeletedIndex()) + "-"
					+ mMonthList.get(mMonthWheel.getSeletedIndex()) + "-"
					+ mDayList.get(mDayWheel.getSeletedIndex());
					mOnBrithDayPicked.Onclick(brithDay);
				}
				dismiss();
				break;
				
			case R.id.cancel_text:
				dismiss();
				break;
				

			default:
				break;
			}
		}
	}
	
	public interface OnBrithDayPicked{
		public void Onclick(String birthDay);
	}
	
}
