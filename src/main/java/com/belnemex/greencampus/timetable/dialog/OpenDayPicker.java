/*
 * Lets the user pick a course start date on year, month and day wheels and reports it as a
 * "year-month-day" string. The year list holds last year and this year and the month list holds 1
 * to 12. The day list is rebuilt when the month or year changes, so February follows the leap-year
 * rule and other months get 30 or 31 days. setOpenData moves the wheels to a date in that same
 * format, and confirm joins the selected entries back into it before calling OnOpenDayPicked and
 * dismissing.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 开课日期选择dialog
 * 
 */
public class OpenDayPicker extends Dialog {

	private WheelView mYearWheel;// 年wheelview

	private WheelView mMonthWheel;// 月wheelview

	private WheelView mDayWheel;// 日wheelview

	private TextView mConfirmView;// 确认按钮

	private TextView mCancelView; // 取消按钮

	private List<String> mYearList;// 年份list

	private List<String> mMonthList;// 月list

	private List<String> mDayList;// 天数list

	/**
	 * Optional; when it is null, confirm only dismisses.
	 */
	private OnOpenDayPicked mOnBrithDayPicked;

	/**
	 * Both years are read when the dialog is built. end_year is exclusive, so the year list holds
	 * last year and the current year (an autumn term opened last year runs into January).
	 */
	private final int start_year = Calendar.getInstance()
			.get(Calendar.YEAR) - 1;// 开始年

	private final int end_year = Calendar.getInstance()
			.get(Calendar.YEAR) + 1;// 结束年
	
	/**
	 * The lists are filled before initView hands them to the wheels, and the day list starts with
	 * 31 entries.
	 */
	public OpenDayPicker(Context context) {
		super(context, R.style.DialogStyle);
		mYearList = new ArrayList<String>();
		mYearList.clear();
		// For a current year Y this adds Y - 1 and Y, two entries.
		for (int index = start_year; index < end_year; index++) {
			mYearList.add(String.valueOf(index));
		}
		mMonthList = new ArrayList<String>();
		mMonthList.clear();
		for (int i = 1; i < 13; i++) {
			mMonthList.add(String.valueOf(i));
		}

		mDayList = new ArrayList<String>();
		setDays(31);

		initView();
		initListener();
	}

	/**
	 * 设置开课日期选择的监听
	 * 
	 * @param monitorListener
	 */
	public void setOnOpenDayPicked(OnOpenDayPicked monitorListener) {
		mOnBrithDayPicked = monitorListener;
	}

	/**
	 * 设置每月的天数
	 * 
	 * @param days
	 */
	private void setDays(int days) {
		// Rewrites the shared mDayList in place; callers then pass it to mDayWheel.setItems so the
		// wheel shows the new length.
		mDayList.clear();
		for (int i = 1; i < days + 1; i++) {
			mDayList.add(String.valueOf(i));
		}
	}

	/**
	 * 按指定格式重置开课日期
	 * 
	 * @param openDay
	 */
	public void setOpenData(String openDay) {
		try {
			// Expects numbers joined by '-', year first. The year index is the year minus
			// start_year, so this year maps to 1 and last year to 0; month 9 and day 1 map to
			// indexes 8 and 0. A missing part or a non-number throws and is ignored, and wheels
			// already moved before the failure stay moved. The day list is not rebuilt for the
			// given month here.
			String[] date = openDay.split("-");
			mYearWheel.setSeletion(Integer.parseInt(date[0]) - start_year);
			mMonthWheel.setSeletion(Integer.parseInt(date[1]) - 1);
			mDayWheel.setSeletion(Integer.parseInt(date[2]) - 1);

		} catch (Exception e) {
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.kcb_popup_open_data);

		mYearWheel = (WheelView) findViewById(R.id.year_wheel);
		mMonthWheel = (WheelView) findViewById(R.id.month_wheel);
		mDayWheel = (WheelView) findViewById(R.id.day_wheel);
		mConfirmView = (TextView) findViewById(R.id.confirm_text);
		mCancelView = (TextView) findViewById(R.id.cancel_text);

		mYearWheel.setOffset(2);
		mYearWheel.setItems(mYearList);
		mMonthWheel.setOffset(2);
		mMonthWheel.setItems(mMonthList);
		mDayWheel.setOffset(2);
		mDayWheel.setItems(mDayList);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		WheelViewListener mWheelViewListener = new WheelViewListener();
		ClickListener mClickListener = new ClickListener();
		mConfirmView.setOnClickListener(mClickListener);
		mCancelView.setOnClickListener(mClickListener);

		mYearWheel.setOnWheelViewListener(mWheelViewListener);
		mMonthWheel.setOnWheelViewListener(mWheelViewListener);
		mDayWheel.setOnWheelViewListener(mWheelViewListener);

	}

	/**
	 * 滑轮的监听事件
	 * 
	 */
	private class WheelViewListener implements WheelView.OnWheelViewListener {

		@Override
		public void onSelected(View view, int selectedIndex, String item) {
			// Both values are read from the wheels rather than from selectedIndex, so the year
			// case sees the current month and the month case sees the current year.
			int year = Integer.parseInt(mYearList.get(mYearWheel
					.getSeletedIndex()));
			int month = Integer.parseInt(mMonthList.get(mMonthWheel
					.getSeletedIndex()));
			switch (view.getId()) {
			case R.id.year_wheel:
				// A year change matters only in February: a year divisible by 400, or by 4 but not
				// by 100, gets 29 days, otherwise 28. Other months keep the current day list,
				// which is still handed to the wheel.
				if (month == 2) {
					if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
						setDays(29);
					} else {
						setDays(28);
					}
				}
				mDayWheel.setItems(mDayList);
				break;
			case R.id.month_wheel:
				// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, February follows the leap-year
				// rule, and 4, 6, 9 and 11 fall through to the default of 30.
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
					if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
						setDays(29);
					} else {
						setDays(28);
					}
					break;
				default:
					setDays(30);
				}
				mDayWheel.setItems(mDayList);
				break;

			}
			// setItems moves a day past a shorter month's end to its last day: 31 becomes 28 in
			// February.
		}
	}

	/**
	 * 按钮的点击监听
	 * 
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_text: {
				StringBuilder temp = new StringBuilder();
				if (mOnBrithDayPicked != null) {
					// Entries are not zero-padded, so the result looks like "Y-9-1", the same
					// shape setOpenData parses.
					temp.append(mYearList.get(mYearWheel.getSeletedIndex()))
							.append("-")
							.append(mMonthList.get(mMonthWheel.getSeletedIndex()))
							.append("-")
							.append(mDayList.get(mDayWheel.getSeletedIndex()));
					mOnBrithDayPicked.Onclick(temp.toString());
				}
				dismiss();
				break;
			}
			case R.id.cancel_text:
				dismiss();
				break;
			}
		}
	}

	/**
	 * 设置开课日期选择监听接口
	 * 
	 */
	public interface OnOpenDayPicked {
		void Onclick(String openDay);
	}

}
