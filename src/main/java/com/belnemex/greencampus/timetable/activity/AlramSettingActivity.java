/*
 * Reminder settings screen for one course schedule entry, opened with its schedule id and start
 * time. The time wheels start at five minutes before the course begins. Two worker threads then
 * load the course, which limits the weekday wheel to its weekday, and any stored alarm, which
 * fills the wheels and turns the switch on. They post the results to CustomHandler, which runs
 * them on the thread that created the activity. Saving inserts or deletes alarm rows. Another
 * worker then finds the nearest stored alarm, and the handler registers it with AlarmManager
 * through a single shared PendingIntent, so only one system alarm exists at a time.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.WheelView;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.receiver.AlramBroadcastReceiver;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 课程提醒设置
 */
public class AlramSettingActivity extends Activity {
	/**
	 * Intent extra keys; the start time is read as hour and minute separated by a colon.
	 */
	public static String				KEY_SCHEDULE_ID	= "scheduleId";
	public static String				KEY_BEIGIN_TIME	= "beginTime";

	private ImageView					mBack;
	private Linstener					mLinstener;

	private WheelViewListener			mWheelViewListener;

	private Button						mSave;

	private WheelView					mWeekWheel;

	private WheelView					mHourWheel;
	private WheelView					mMinuteWheel;

	private LinearLayout				mWheelLayout;

	private ImageView					mAlramSwich;
	private String						mScheduleId;
	private String						mBegaiTime;
	private Alram						mAlram;
	private Course						mCourse;
	/**
	 * Message codes shared by the worker runnables and CustomHandler.
	 */
	private final int					EVENT_ALRAM_OK			= 1;
	private final int					EVENT_REGISTER_ALRAM_OK	= 2;
	private final int					EVENT_COURSE_OK			= 3;
	private final int					EVENT_COURSE_ERROR		= 4;
	private CustomHandler				mHandler;
	private TimetableProviderMannager	mTimetableProviderMannager;
	private String[]					mHourArray;
	private String[]					mMinArray;
	private String[]					mWeekArray;
	/**
	 * Weekday with Monday as 1; only refreshDayofWeekDate changes it, so it stays 1 unless a
	 * course is loaded.
	 */
	private int							mWeekNum				= 1;

	/**
	 * Selected hour and minute, written by initView, fillData and the wheel listener, and read
	 * when computing the ring time.
	 */
	private int							mHour					= 0;
	private int							mMinute					= 0;

	public AlramSettingActivity() {
		// The no-argument Handler binds to the looper of the thread building the activity, so
		// queued messages run there.
		mHandler = new CustomHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is attached only now; the constructor is too early for getApplicationContext.
		mTimetableProviderMannager = TimetableProviderMannager.getInstance(this);
		mScheduleId = getIntent().getExtras().getString(KEY_SCHEDULE_ID);
		mBegaiTime = getIntent().getExtras().getString(KEY_BEIGIN_TIME);
		initMemberVariable();
		initView();
		initLinstener();
		queryCourse();
		// The two queries run on separate threads, so either result may arrive first.
		queryAlram();
	}

	@Override
	public void finish() {
		ToastUtils.cancelToast();
		super.finish();
	}

	private void initMemberVariable() {
		// Wheel items are the plain numbers 0 to 23 and 0 to 59, so an item's position equals its
		// value.
		mHourArray = new String[24];
		for (int i = 0; i < 24; i++)
			mHourArray[i] = i + "";

		mMinArray = new String[60];
		for (int i = 0; i < 60; i++)
			mMinArray[i] = i + "";
	}

	private void initView() {
		setContentView(R.layout.kcb_activity_alram_setting);
		mBack = (ImageView) findViewById(R.id.back_image);
		mSave = (Button) findViewById(R.id.save_view);
		mAlramSwich = (ImageView) findViewById(R.id.alram_siwch_image);
		mWeekWheel = (WheelView) findViewById(R.id.week_wheel);
		mHourWheel = (WheelView) findViewById(R.id.hour_wheel);
		mMinuteWheel = (WheelView) findViewById(R.id.minute_wheel);
		mWheelLayout = (LinearLayout) findViewById(R.id.wheel_layout);

		// The offset of 1 set here is why the wheel listener subtracts 1 from the reported index.
		mHourWheel.setOffset(1);
		mHourWheel.setItems(Arrays.asList(mHourArray));

		mMinuteWheel.setOffset(1);
		mMinuteWheel.setItems(Arrays.asList(mMinArray));

		// The wheels stay hidden until a stored alarm is found or the switch is turned on.
		mWheelLayout.setVisibility(View.INVISIBLE);
		mAlramSwich.setSelected(false);

		try {
			if (!StringUtils.isNullOrEmpty(mBegaiTime)) {
				String[] time = mBegaiTime.split(":");

				// The default is five minutes before the start. For example, 08:03 gives minute
				// -2, which becomes 58 with hour 7. For 00:02 the hour drops to -1 and wraps to
				// 23.
				int hour = Integer.parseInt(time[0]);
				int min = (Integer.parseInt(time[1]) - 5);
				if (min < 0) {
					min = (min + 60);
					hour = hour - 1;
				}
				if (hour < 0) {
					hour = hour + 24;
				}

				mHourWheel.setSeletion(hour);
				mMinuteWheel.setSeletion(min);
				mHour = hour;
				mMinute = min;
			} else {
				// Without a start time, the wheels and fields start at 1:01.
				mHourWheel.setSeletion(1);
				mMinuteWheel.setSeletion(1);
				mHour = 1;
				mMinute = 1;
			}
		} catch (Exception e) {
		}
	}

	private void initLinstener() {
		mLinstener = new Linstener();
		mWheelViewListener = new WheelViewListener();
		mBack.setOnClickListener(mLinstener);
		mSave.setOnClickListener(mLinstener);
		mAlramSwich.setOnClickListener(mLinstener);
		mWeekWheel.setOnWheelViewListener(mWheelViewListener);
		mHourWheel.setOnWheelViewListener(mWheelViewListener);
		mMinuteWheel.setOnWheelViewListener(mWheelViewListener);
	}

	private void queryAlram() {
		Thread thread = new Thread(new QueryAlramRunnable());
		thread.start();
	}

	private void queryCourse() {
		Thread thread = new Thread(new QueryCourseRunable());
		thread.start();
	}

	private void refreshDayofWeekDate() {
		String[] weeks = getResources().getStringArray(R.array.week_name_list_monday);
		if (mCourse != null) {
			// iweekday is a 1-based index into the Monday-first name list, so 3 shows only
			// weeks[2].
			mWeekNum = Integer.parseInt(mCourse.iweekday);
			mWeekArray = new String[] { weeks[Integer.parseInt(mCourse.iweekday) - 1] };
		} else {
			// Without a course, every weekday name is listed, but picking one does not change
			// mWeekNum.
			mWeekArray = weeks;
		}
		mWeekWheel.setOffset(1);
		mWeekWheel.setItems(Arrays.asList(mWeekArray));
	}

	private void fillData() {
		if (mAlram == null) {
			mWheelLayout.setVisibility(View.GONE);
			mAlramSwich.setSelected(false);
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				// On a parse error the wheels keep their earlier values, but the alarm is still
				// shown as switched on.
				Date alramDate = format.parse(mAlram.alramDate);
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(alramDate);
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
				mHourWheel.setSeletion(mHour);
				mMinuteWheel.setSeletion(mMinute);
			} catch (ParseException e) {
				Log.e("TimetableActivty", e.getMessage() + "");
			}
			mWheelLayout.setVisibility(View.VISIBLE);
			mAlramSwich.setSelected(true);
		}
	}

	private void AlramSwich() {
		// The switch is read before it is flipped, so the wheel visibility always matches the new
		// state.
		mWheelLayout.setVisibility(mAlramSwich.isSelected() ? View.GONE : View.VISIBLE);
		mAlramSwich.setSelected(!mAlramSwich.isSelected());
	}

	private void SaveAlramSetting() {
		// The new row is stored first, then the nearest stored alarm is registered on a worker
		// thread. Turning the switch off cancels the system alarm, deletes this schedule's rows and
		// registers the nearest alarm left, if any.
		if (mAlramSwich.isSelected()) {
			/* 更新闹钟到数据库数据库 */
			mAlram = new Alram();
			mAlram.courseScheduleId = mScheduleId;
			mAlram.alramDate = courseFristRingTime();
			mTimetableProviderMannager.insertAlram(mAlram);
			stratRegistAlram();
		} else {
			/* 删除系统闹钟 */
			cancelAlram();
			/* 删除数据库中闹钟数据 */
			mTimetableProviderMannager.deleteAlramByScheduleIds(mScheduleId);
			/* 其他课程的提醒仍在：重新注册最近的一个 */
			if (mTimetableProviderMannager.getAllAlram().size() > 0) {
				stratRegistAlram();
			}
		}

		// The screen closes before the worker's message arrives; registAlram runs only if the
		// handler can still reach this activity.
		AlramSettingActivity.this.setResult(Activity.RESULT_OK);
		finish();
	}

	private void stratRegistAlram() {
		Thread thread = new Thread(new QueryNearAlramRunnable());
		thread.start();
	}

	/** 注册闹钟 */
	private void registAlram(Alram alram) {
		if (alram == null) {
			// A null alarm means the nearest-alarm query found nothing, so the user is told that
			// setting it failed.
			ToastUtils.showToast(this, R.string.alram_setting_failed);
		} else {
			Intent intent = new Intent(this, AlramBroadcastReceiver.class);
			intent.putExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID, alram.courseScheduleId);

			// Request code 0 with the same receiver makes this PendingIntent match the one in
			// cancelAlram. Extras play no part in that match, so only one course alarm (the nearest,
			// carrying its own course id) is ever scheduled, and a new one replaces the old.
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The wall-clock ring time is converted into a device-uptime value, because
			// ELAPSED_REALTIME_WAKEUP counts from boot.
			alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRingTime(alram.alramDate), sender);
			ToastUtils.showToast(this, R.string.alram_setting_success);
		}
	}

	/**
	 * 计算提醒时机
	 * 
	 * @return 从开机到提醒时间的毫秒数
	 */
	private long firstRingTime(String alramDate) {
		// Remains 0 if the date cannot be parsed.
		long firstTime = 0;
		try {
			long firstTimes = SystemClock.elapsedRealtime();
			long systemTimes = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			Date Date = format.parse(alramDate);
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// setTime replaces the instant, so selectTime is the parsed date's milliseconds; the
			// date is parsed in the device's default zone.
			calendar.setTime(Date);
			long selectTime = calendar.getTimeInMillis();
			long times = selectTime - systemTimes;

			// Uptime now plus the wait. With uptime at 1,000,000 ms and the ring time 30 minutes
			// away, the result is 1,000,000 + 1,800,000 = 2,800,000 ms.
			firstTime = firstTimes + times;
		} catch (ParseException e) {
			Log.e("TimetableActivty", e.getMessage() + "");
		}
		return firstTime;
	}

	/* 取消闹钟 */
	private void cancelAlram() {
		Intent intent = new Intent(this, AlramBroadcastReceiver.class);
		// Same receiver and request code 0 as in registAlram, so this matches and cancels the
		// alarm scheduled there.
		final PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.cancel(pIntent);
	}

	/** 按所选星期和时间计算下一次提醒时间，已过则推迟一周 */
	private String courseFristRingTime() {
		// Seconds and milliseconds stay as they are now, but the yyyy-MM-dd HH:mm format drops
		// them.
		long systemTime = System.currentTimeMillis();
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.HOUR_OF_DAY, mHour);

		int currentDayofWeek = calendar.get(Calendar.DAY_OF_WEEK);
		/* 周一为1的星期号转换为Calendar的星期号 */
		int settingDayofWeek = mWeekNum % 7 + 1;
		// Moves to the chosen weekday of the current Sunday-started week. On a Wednesday (4) with
		// Monday (2) chosen, the date moves back two days.
		calendar.add(Calendar.DAY_OF_MONTH, settingDayofWeek - currentDayofWeek);

		long selectTime = calendar.getTimeInMillis();
		// A time already past, including earlier today on the same weekday, is pushed one week
		// ahead. In the Wednesday example, that gives next Monday.
		if (systemTime > selectTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 7);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(calendar.getTime());
	}

	private static class CustomHandler extends Handler {
		/**
		 * A weak reference, so queued worker messages do not keep a finished activity alive;
		 * messages are dropped once it is gone.
		 */
		WeakReference<AlramSettingActivity>	mActivityRef;

		public CustomHandler(AlramSettingActivity activity) {
			mActivityRef = new WeakReference<AlramSettingActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			AlramSettingActivity activity = mActivityRef.get();
			if (activity != null) {
				if (msg.what == activity.EVENT_ALRAM_OK) {
					activity.mAlram = (Alram) msg.obj;
					activity.fillData();
				} else if (msg.what == activity.EVENT_COURSE_OK) {
					activity.mCourse = (Course) msg.obj;
					activity.refreshDayofWeekDate();
				} else if (msg.what == activity.EVENT_COURSE_ERROR) {
					// A missing course still fills the weekday wheel, using the full list of
					// names.
					activity.refreshDayofWeekDate();
				} else if (msg.what == activity.EVENT_REGISTER_ALRAM_OK) {
					Alram alram = (Alram) msg.obj;
					activity.registAlram(alram);
				}
			}
		}
	}

	private class Linstener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.save_view:
					SaveAlramSetting();
					break;
				case R.id.alram_siwch_image:
					AlramSwich();
					break;
				default:
					break;
			}
		}
	}

	/** 查询闹钟 */
	private class QueryAlramRunnable implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread; the result, which may be null, is handed to fillData
			// through the handler.
			Alram alram = mTimetableProviderMannager.queryAlramByScheduleId(mScheduleId);
			Message msg = mHandler.obtainMessage(EVENT_ALRAM_OK, alram);
			msg.sendToTarget();
		}
	}

	private class QueryCourseRunable implements Runnable {
		@Override
		public void run() {
			Course course = mTimetableProviderMannager.queryCourseByScheduleId(mScheduleId);
			Message msg = null;
			if (course == null) {
				msg = mHandler.obtainMessage(EVENT_COURSE_ERROR);
			} else {
				msg = mHandler.obtainMessage(EVENT_COURSE_OK, course);
			}
			msg.sendToTarget();
		}
	}

	/** 查询最近的闹钟 */
	private class QueryNearAlramRunnable implements Runnable {
		@Override
		public void run() {
			Alram alram = queryNearAlram();
			Message msg = mHandler.obtainMessage(EVENT_REGISTER_ALRAM_OK, alram);
			msg.sendToTarget();
		}

		/**
		 * Looks up the stored alarm for the current minute as returned by queryAlramByDate. If
		 * that alarm's time has already passed, it is moved forward 7 days and stored again with
		 * insertAlram, and the search repeats, so the result ends up in the future.
		 */
		private Alram queryNearAlram() {
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String alramDate = format.format(calendar.getTime());

			Alram alram = mTimetableProviderMannager.queryAlramByDate(alramDate);
			try {
				Date date = format.parse(alram.alramDate);

				java.util.Calendar alramcCalendar = java.util.Calendar.getInstance();
				alramcCalendar.setTime(date);

				if (System.currentTimeMillis() > alramcCalendar.getTimeInMillis()) {
					alramcCalendar.add(Calendar.DAY_OF_MONTH, 7);
					alram.alramDate = format.format(alramcCalendar.getTime());

					mTimetableProviderMannager.insertAlram(alram);
					alram = queryNearAlram();
				}
			} catch (ParseException e) {
				Log.e("TimetableActivty", e.getMessage() + "");
			}
			return alram;
		}
	}

	private class WheelViewListener implements WheelView.OnWheelViewListener {
		@Override
		public void onSelected(View view, int selectedIndex, String item) {
			switch (view.getId()) {
				case R.id.hour_wheel:
					// Undoes the wheel offset of 1; week wheel selections fall through to the
					// default case and are ignored.
					mHour = selectedIndex - 1;
					break;
				case R.id.minute_wheel:
					mMinute = selectedIndex - 1;
					break;
				default:
					break;

			}
		}
	}
}
