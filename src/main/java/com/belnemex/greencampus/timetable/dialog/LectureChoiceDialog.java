/*
 * Lets the user pick a weekday and a range of lecture periods from 1 to 12 on three wheels, and
 * reports the choice through OnConfirmClickListener. initMemberValue must run before initView,
 * because initView hands its lists to the wheels. Each wheel selection updates its matching field,
 * and the end wheel is pushed forward whenever it would fall before the begin wheel. Confirm
 * passes the current fields to the listener, if one is set, and then dismisses; cancel only
 * dismisses.
 */
package com.belnemex.greencampus.timetable.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.widget.WheelView;

import java.util.ArrayList;

/**
 * 节数选择dialog
 * 
 */
public class LectureChoiceDialog extends Dialog {
	private WheelView mBeginLectureWheel, mEndLectrueWheel;// 开始节数wheelview、结束节数wheelview

	private WheelView mDayofWeekWheel;// 星期几wheelview

	private Button mConfirmbtn;// 确认按钮

	private Button mCancelbtn;// 取消按钮

	private int mDayofWeek;// 星期几

	private int mBeginLectureNum;// 开始节数

	private int mEndlectureNum;// 结束节数

	private ArrayList<String> mDayofWeekList;// 星期几文字列表

	private ArrayList<String> mLectureList;// 节数列表

	private WheelViewListener mWheelViewListener;// 滑轮监听事件

	private ClickListener mClickListener;// 点击监听事件

	private String mDayofWeekString;// 星期几的表示

	/**
	 * Upper bound for the lecture wheels: the list gets one entry for each period from 1 up to
	 * this value.
	 */
	private int mMaxLectureNum;// 一天最多的节数

	private OnConfirmClickListener mOnConfirmClickListener;

	public LectureChoiceDialog(Context context) {
		super(context, R.style.DialogStyle);
		initMemberValue(context);

		initView();
		initListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the first show, and each wheel is then set with setSeletion(0).
		mDayofWeekWheel.setSeletion(0);
		mBeginLectureWheel.setSeletion(0);
		mEndLectrueWheel.setSeletion(0);
	}

	/**
	 * 设置确认按钮的监听事件
	 * 
	 * @param clickListener
	 */
	public void setOnConfirmClikListener(OnConfirmClickListener clickListener) {
		mOnConfirmClickListener = clickListener;

	}

	private void initMemberValue(Context context) {
		mMaxLectureNum = 12;
		mDayofWeekList = new ArrayList<String>();
		String[] array = context.getResources().getStringArray(
				R.array.week_name_list_monday);
		for (String string : array) {
			mDayofWeekList.add(string);
		}

		mLectureList = new ArrayList<String>();
		for (int i = 1; i <= mMaxLectureNum; i++) {
			// 第n大节
			mLectureList.add(context.getResources().getString(
					R.string.lecture_num_value, i));
		}
		// These defaults stand until a wheel reports a selection, so an immediate confirm reports
		// the first weekday name with 1, 1 and 1.
		mDayofWeek = 1;
		mBeginLectureNum = 1;
		mEndlectureNum = 1;
		mDayofWeekString = array[0];
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.kcb_dialog_lectrue_number);

		mDayofWeekWheel = (WheelView) findViewById(R.id.dayofweek_wheel);
		mBeginLectureWheel = (WheelView) findViewById(R.id.begin_wheel);
		mEndLectrueWheel = (WheelView) findViewById(R.id.end_wheel);
		mCancelbtn = (Button) findViewById(R.id.cancel_button);
		mConfirmbtn = (Button) findViewById(R.id.confirm_button);

		mDayofWeekWheel.setOffset(1);
		mDayofWeekWheel.setItems(mDayofWeekList);

		mBeginLectureWheel.setOffset(1);
		mBeginLectureWheel.setItems(mLectureList);

		mEndLectrueWheel.setOffset(1);
		mEndLectrueWheel.setItems(mLectureList);

	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		mWheelViewListener = new WheelViewListener();
		mClickListener = new ClickListener();
		mConfirmbtn.setOnClickListener(mClickListener);
		mCancelbtn.setOnClickListener(mClickListener);

		mDayofWeekWheel.setOnWheelViewListener(mWheelViewListener);
		mBeginLectureWheel.setOnWheelViewListener(mWheelViewListener);
		mEndLectrueWheel.setOnWheelViewListener(mWheelViewListener);

	}

	/**
	 * 滑轮监听器
	 * 
	 */
	private class WheelViewListener implements WheelView.OnWheelViewListener {

		@Override
		public void onSelected(View view, int selectedIndex, String item) {
			switch (view.getId()) {
			case R.id.dayofweek_wheel: {
				// The weekday string and number are stored together so that the confirm callback
				// gets a matching pair.
				mDayofWeek = selectedIndex;
				mDayofWeekString = item;
				break;
			}
			case R.id.begin_wheel: {
				// A new begin past the current end drags the end wheel to position
				// mBeginLectureNum - 1; for example, begin 5 with end 3 calls setSeletion(4).
				mBeginLectureNum = selectedIndex;
				if (mEndlectureNum < mBeginLectureNum) {
					mEndLectrueWheel.setSeletion(mBeginLectureNum - 1);
				}
				break;
			}
			case R.id.end_wheel: {
				mEndlectureNum = selectedIndex;
				// Moving the end before the begin snaps the end wheel back to the same position
				// mBeginLectureNum - 1 used by the begin case.
				if (mEndlectureNum < mBeginLectureNum) {
					mEndLectrueWheel.setSeletion(mBeginLectureNum - 1);
				}
				break;
			}
			}

		}

	}

	/**
	 * 按钮的点击监听事件
	 * 
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_button:
				dismiss();
				break;
			case R.id.confirm_button: {
				// The listener is optional and runs before dismiss; cancel never calls it.
				if (mOnConfirmClickListener != null) {
					mOnConfirmClickListener.Onclick(mDayofWeekString,
							mDayofWeek, mBeginLectureNum, mEndlectureNum);
				}
				dismiss();
				break;
			}

			}
		}

	}

	/**
	 * 确认按钮的点击监听事件
	 * 
	 */
	public interface OnConfirmClickListener {
		/**
		 * dayofWeekNum, beginNum and endNum are the selectedIndex values the wheels last reported,
		 * or 1 for a wheel that has not reported yet.
		 */
		void Onclick(String dayofWeekString, int dayofWeekNum, int beginNum,
				int endNum);
	}

}
