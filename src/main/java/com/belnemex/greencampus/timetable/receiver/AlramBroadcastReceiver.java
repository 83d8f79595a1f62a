/*
 * Handles a fired class alarm. It works out the current teaching week from the stored opening day,
 * shows a system-level reminder dialog only when the alarm's course meets that week, and drops the
 * alarms of a course no longer in the database. Either way it then starts a thread that fetches an
 * alarm, moves a past time forward a week and saves it, and arms one wakeup alarm aimed at this
 * receiver again, so each firing schedules the next.
 */
package com.belnemex.greencampus.timetable.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.dialog.AlramRemindDialog;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.http.data.Course;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlramBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Intent extra naming the course schedule; BootReceiver uses the same key when it arms this
	 * receiver.
	 */
	public static String KEY_SCHEDULE_ID = "scheduleId";
	private String mScheduleId;
	private Context mContext;
	private TimetableProviderMannager mTimetableProviderMannager;

	@Override
	public void onReceive(Context context, Intent data) {
		// Kept in fields because isRing, the dialog and the background thread all read them after
		// this method.
		mScheduleId = data.getStringExtra(KEY_SCHEDULE_ID);
		mContext = context;
		mTimetableProviderMannager = TimetableProviderMannager.getInstance(mContext);
		if (isRing()) {

			showAlramDialog();
		}
		// Runs even when no dialog is shown, so the alarm chain continues.
		startRegisterAlram();
	}

	private boolean isRing() {
		try {
			String openingDay = PreferenceUtils.getString(mContext, "login", "openingDay", null);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date openDay = sdf.parse(openingDay);
			Date now = new Date();
			// teaching week number, counted from 1 starting with the week of the opening day
			int currentWeek = (int) (((now.getTime() - DateUtils.getBeginDayOfWeek(openDay).getTime()) / (1000 * 60 * 60 * 24)
					/ 7) + 1);
			// Worked number: 17 days after the start of the opening week gives 17 / 7 = 2 in
			// integer division, plus 1, so week 3; only weeks 1 to 25 go on to the course check.
			if (currentWeek > 0 && currentWeek <= 25) {
				Course course = mTimetableProviderMannager.queryCourseByScheduleId(mScheduleId);
				if (course != null) {
					// week holds comma-separated week numbers, so "1,3,5" with currentWeek 3
					// matches and returns true.
					String weeks = course.week;
					String[] week = weeks.split(",");
					for (String s : week) {
						if (currentWeek == Integer.parseInt(s)) {
							return true;
						}
					}
				} else {

					// The course is gone from the database, so its alarms are removed and nothing
					// rings.
					mTimetableProviderMannager.deleteAlramByScheduleIds(mScheduleId);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void startRegisterAlram() {
		// Database work and scheduling run off the thread that onReceive is called on.
		Thread thread = new Thread(new QueryAlramRunnable());
		thread.start();
	}

	private class QueryAlramRunnable implements Runnable {

		@Override
		public void run() {
			Alram alram = queryNearAlram();
			if (alram != null) {
				registAlram(alram);
			}
		}

		private Alram queryNearAlram() {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String queryTime = sdf.format(calendar.getTime());
			TimetableProviderMannager timetableProviderMannager = TimetableProviderMannager.getInstance(mContext);
			Alram alram = timetableProviderMannager.queryAlramByDate(queryTime);
			if (alram == null) {
				return alram;
			} else {
				try {
					Date alramcDate = sdf.parse(alram.alramDate);
					Calendar alramcalendar = Calendar.getInstance();
					alramcalendar.setTime(alramcDate);//将闹钟时间转成日历格式，便于对时间日进行操作
					// Every pass returns, so this acts as an if: a past alarm is moved seven days
					// and saved with insertAlram, and the query starts over until the result is in
					// the future or null.
					while (System.currentTimeMillis() > alramcalendar.getTimeInMillis()) {
						alramcalendar.add(Calendar.DAY_OF_MONTH, 7);//在原闹钟日期上加一周
						alram.alramDate = sdf.format(alramcalendar.getTime());
						mTimetableProviderMannager.insertAlram(alram);
						return queryNearAlram();
					}
				} catch (ParseException e) {
					Log.e("TimetableActivty", String.valueOf(e.getMessage()));
					return alram;
				}

			}
			return alram;
		}
	}

	/**
	 * Cancels the dialog held in the field before showing a new one; TYPE_SYSTEM_ALERT lets it
	 * appear from a receiver with no activity window.
	 */
	private void showAlramDialog() {
		if (mAlramDialog != null) {
			mAlramDialog.cancel();
			mAlramDialog = null;
		}
		mAlramDialog = new AlramRemindDialog(mContext);
		mAlramDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mAlramDialog.show();
	}

	private AlramRemindDialog mAlramDialog;

	private void registAlram(Alram alram) {
		if (alram == null) {
			Toast.makeText(mContext, mContext.getString(R.string.alram_setting_failed), Toast.LENGTH_LONG).show();
		} else {
			Intent killintent = new Intent(mContext, AlramBroadcastReceiver.class);
			killintent.putExtra(KEY_SCHEDULE_ID, alram.courseScheduleId);
			// Same target and request code 0 make this PendingIntent match earlier ones, so set()
			// replaces the pending alarm; extras are not compared, so FLAG_UPDATE_CURRENT puts in
			// this alarm's course.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, killintent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP wakes the device and counts from boot, which is why
			// firstRingTime converts the wall-clock date.
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRingTime(alram.alramDate), sender);
		}
	}

	private long firstRingTime(String time) {
		try {
			long elapsedRealtime = SystemClock.elapsedRealtime();
			long systemCurrentTime = System.currentTimeMillis();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			Date date = sdf.parse(time);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

			mCalendar.setTime(date);
			// setTime fixes the instant that sdf parsed in the default zone, so neither the GMT+8
			// zone nor the earlier setTimeInMillis changes this value.
			long selectTime = mCalendar.getTimeInMillis();

			// convert the wall-clock alarm time into the elapsed-realtime base
			return elapsedRealtime + (selectTime - systemCurrentTime);
		} catch (ParseException e) {
			Log.e("TimetableActivty", String.valueOf(e.getMessage()));
			// Zero is already in the past on the elapsed clock, so AlarmManager fires such an
			// alarm at once.
			return 0;
		}
	}

}
