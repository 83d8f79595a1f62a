/*
 * Re-arms the timetable alarm after the device finishes booting. On BOOT_COMPLETED it starts a
 * thread that asks the provider for an alarm, moves a time already past forward a week, saves it
 * and queries again. It then schedules one wakeup broadcast to AlramBroadcastReceiver, which
 * carries the chain on from there. The context and provider are kept in fields that onReceive sets
 * before the thread starts.
 */
package com.belnemex.greencampus.timetable.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.data.Alram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mTimetableProviderMannager = TimetableProviderMannager.getInstance(mContext);
		// Alarms set through AlarmManager do not survive a reboot, so they are re-armed here;
		// other actions are ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			startRegisterAlram();
		}

	}

	private Context mContext;
	private TimetableProviderMannager mTimetableProviderMannager;

	private void startRegisterAlram() {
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
			Alram alram = mTimetableProviderMannager.queryAlramByDate(queryTime);
			if (alram == null) {
				return alram;
			} else {
				try {
					Date alramcDate = sdf.parse(alram.alramDate);
					Calendar alramcalendar = Calendar.getInstance();
					alramcalendar.setTime(alramcDate);
					// move past alarms forward by a week and query again
					if (System.currentTimeMillis() > alramcalendar.getTimeInMillis()) {
						alramcalendar.add(Calendar.DAY_OF_MONTH, 7);
						alram.alramDate = sdf.format(alramcalendar.getTime());
						mTimetableProviderMannager.insertAlram(alram);
						// The recursive result replaces the saved one, so the recursion ends with
						// an alarm in the future or null.
						alram = queryNearAlram();
					}
				} catch (ParseException e) {
					Log.e("TimetableActivty", String.valueOf(e.getMessage()));
				}
				// On a parse error the alarm is returned with its stored date.
				return alram;
			}
		}
	}

	private void registAlram(Alram alram) {
		if (alram == null) {
			Toast.makeText(mContext, mContext.getString(R.string.alram_setting_failed), Toast.LENGTH_LONG).show();
		} else {
			// The intent carries the alarm's course, which the receiver checks.
			Intent killintent = new Intent(mContext, AlramBroadcastReceiver.class);
			killintent.putExtra(AlramBroadcastReceiver.KEY_SCHEDULE_ID, alram.courseScheduleId);
			// Uses the same target class and request code 0 as AlramBroadcastReceiver, so this
			// replaces whichever alarm is pending there, and FLAG_UPDATE_CURRENT puts in this
			// course's extra.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, killintent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRingTime(alram.alramDate), sender);
		}
	}

	/**
	 * Example: with elapsedRealtime at 1,000,000 ms and the alarm 60,000 ms after the current
	 * wall-clock time, the trigger is 1,060,000 ms.
	 */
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
			long selectTime = mCalendar.getTimeInMillis();

			// convert the wall-clock alarm time into the elapsed-realtime base
			return elapsedRealtime + (selectTime - systemCurrentTime);
		} catch (ParseException e) {
			Log.e("TimetableActivty", String.valueOf(e.getMessage()));
			// Zero lies in the past on the elapsed clock, so the alarm would fire at once.
			return 0;
		}
	}

}
