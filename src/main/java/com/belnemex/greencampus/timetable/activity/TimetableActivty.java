/*
 * Shows one week of courses from the local course database and keeps that database in step with
 * the server. onCreate loads the cached current semester, works out the current week and starts
 * SemesterRunnable. When the semester list arrives, handleSemesters may pick and save a current
 * semester, fills in a missing opening day, redraws and starts ImportRunnable. Semester queries,
 * imports and deletions run on plain threads and report back through CustomHandler, which applies
 * them on the main thread. Before replacing courses, an import checks under mImportLock that its
 * semester is still mSemester. Every redraw goes through refreshTable, which reads mSelectWeek,
 * mCurrentWeek, mOpeningDay and mSemester.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.dialog.GuideDialog;
import com.belnemex.greencampus.timetable.dialog.LapCoursePicker;
import com.belnemex.greencampus.timetable.dialog.WeekPicker;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.QueryCourseParams;
import com.belnemex.greencampus.timetable.widght.TimetableView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课程表：一周的课程。学期列表来自服务器，当前学期缓存在 DataCache/currenSemesterCache，
 * 课程从服务器导入本地数据库后按周显示。
 */
public class TimetableActivty extends Activity {

	/**
	 * The request code for TableSettingActivity, whose result may carry a newly chosen semester.
	 */
	private final int REQUEST_TABLE_SETTING = 1;

	private final int EVENT_SEMESTER_OK = 1;
	private final int EVENT_SEMESTER_ERROR = 2;
	private final int EVENT_IMPORT_OK = 3;
	private final int EVENT_IMPORT_ERROR = 4;
	private final int EVENT_DELETE_OK = 5;
	private final int EVENT_DELETE_ERROR = 6;

	private TextView mWeekView;
	private TimetableView mTimetableView;
	private WeekPicker mWeekPicker;
	private LapCoursePicker mLapCoursePicker;

	private List<SemesterDetail> mSemesterList = new ArrayList<SemesterDetail>();
	/**
	 * Written only on the main thread and read by the import threads, which is why it is volatile.
	 */
	private volatile SemesterDetail mSemester;
	/**
	 * Serializes the check-and-replace step, so two imports cannot interleave their delete and
	 * insert calls.
	 */
	private final Object mImportLock = new Object();
	private Date mOpeningDay;
	/**
	 * Weeks are 1-based. mCurrentWeek is today's teaching week, and mSelectWeek is the week shown.
	 */
	private int mCurrentWeek = 1;
	private int mSelectWeek = 1;

	private CustomHandler mHandler = new CustomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcb_activity_timetable);
		mWeekView = (TextView) findViewById(R.id.current_week);
		mTimetableView = (TimetableView) findViewById(R.id.timetable_view);
		mWeekPicker = new WeekPicker(this);
		mLapCoursePicker = new LapCoursePicker(this);
		initListener();

		// Until a semester with both year and term codes is set, refreshTable shows no courses.
		mSemester = GsonUtils.parseJson(PreferenceUtils.getString(this, "DataCache", "currenSemesterCache", null),
				SemesterDetail.class);
		// This must come after mWeekPicker is created, since computeCurrentWeek updates the
		// picker.
		computeCurrentWeek();
		showGuide();
		new Thread(new SemesterRunnable()).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 其他界面可能增删了课程
		refreshTable();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TABLE_SETTING && resultCode == RESULT_OK && data != null) {
			SemesterDetail semester = GsonUtils.parseJson(
					data.getStringExtra(TableSettingActivity.KEY_CURRENT_SEMESTER), SemesterDetail.class);
			// Only a named semester that differs in year or term code counts as a change. Picking
			// the same semester again starts no import.
			boolean changed = semester != null && !StringUtils.isNullOrEmpty(semester.name) && !isSame(semester, mSemester);
			if (changed) {
				saveCurrentSemester(semester);
			}
			// 开学日期可能已改
			computeCurrentWeek();
			// The table is redrawn before the import starts, so the new semester's local courses
			// show right away. EVENT_IMPORT_OK redraws it again later.
			refreshTable();
			if (changed) {
				startImport();
			}
		}
	}

	private void initListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_image:
					finish();
					break;
				case R.id.current_week:
					mWeekPicker.showAsDropDown(mWeekView);
					break;
				case R.id.table_setting:
					Intent intent = new Intent(TimetableActivty.this, TableSettingActivity.class);
					// The semester list stays empty until SemesterRunnable's result has been
					// handled.
					intent.putExtra(TableSettingActivity.KEY_SEMESTER_LIST, GsonUtils.objectToJson(mSemesterList));
					startActivityForResult(intent, REQUEST_TABLE_SETTING);
					break;
				case R.id.add_course_image:
					startActivity(new Intent(TimetableActivty.this, AddingCourseActivity.class));
					break;
				default:
					break;
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.table_setting).setOnClickListener(listener);
		findViewById(R.id.add_course_image).setOnClickListener(listener);
		mWeekView.setOnClickListener(listener);

		mWeekPicker.setOnWeekSelectListener(new WeekPicker.OnWeeKSelectListener() {
			@Override
			public void onSelect(int position) {
				// Picker positions are 0-based, so position 0 is week 1.
				mSelectWeek = position + 1;
				refreshTable();
			}
		});

		// 空格子：列为星期（7 为周日），行为节次
		mTimetableView.setOnTableCellClickListener(new TimetableView.OnTableCellClickListener() {
			@Override
			public void onClick(int columnIndex, int rowIndex) {
				Intent intent = new Intent(TimetableActivty.this, AddingCourseActivity.class);
				intent.putExtra(AddingCourseActivity.KEY_DAY_OF_WEEK, columnIndex);
				intent.putExtra(AddingCourseActivity.KEY_LECTURE_INDEX, rowIndex);
				intent.putExtra(AddingCourseActivity.KEY_WEEK, mSelectWeek);
				startActivity(intent);
			}
		});

		mTimetableView.setOnCourseClickListener(new TimetableView.OnCourseClickListener() {
			@Override
			public void onClick(Course course) {
				List<Course> lapList = getLapCourses(course);
				if (lapList.size() > 1) {
					mLapCoursePicker.refreshdata(lapList);
					mLapCoursePicker.showAtLocation(mTimetableView, Gravity.CENTER, 0, 0);
				} else {
					Intent intent = new Intent(TimetableActivty.this, CourseDetailsActivty.class);
					intent.putExtra(CourseDetailsActivty.KEY_SCHEDULE_ID, course.scheduleId);
					intent.putExtra(CourseDetailsActivty.KEY_IS_CUSTOM, course.scheduleType);
					intent.putExtra(CourseDetailsActivty.KEY_COURSE_NAME, course.courseName);
					startActivity(intent);
				}
			}
		});

		mTimetableView.setOnCourseDeleteListener(new TimetableView.OnCourseDeleteListener() {
			@Override
			public void onDelete(Course course) {
				// The view changes only when EVENT_DELETE_OK arrives, after the thread has
				// finished.
				new Thread(new DeleteRunnable(course)).start();
			}
		});
	}

	/** 首次进入显示引导 */
	private void showGuide() {
		// The flag is cleared right after showing, so the guide appears only on the first visit.
		if (PreferenceUtils.getBoolean(this, "guide", "timetableShowGuideCode", true)) {
			new GuideDialog(this).show();
			PreferenceUtils.putBoolean(this, "guide", "timetableShowGuideCode", false);
		}
	}

	/** 同一学期、同一周、同一天且节次相交的课程 */
	private List<Course> getLapCourses(Course course) {
		List<Course> result = new ArrayList<Course>();
		// The database filter covers week, weekday and periods; the semester check is done here in
		// memory.
		List<Course> list = TimetableProviderMannager.getInstance(this).getCourseBySelection(
				String.valueOf(mSelectWeek), course.iweekday, course.beginPeriod, course.endPeriod);
		for (Course lap : list) {
			// With no current semester nothing matches, so the result is empty.
			if (isSameSemester(lap)) {
				result.add(lap);
			}
		}
		return result;
	}

	private boolean isSameSemester(Course course) {
		return mSemester != null && TextUtils.equals(course.yearCode, mSemester.yearCode)
				&& TextUtils.equals(course.termCode, mSemester.termCode);
	}

	/**
	 * 当前教学周 = (今天 - 开学日所在周的周一) / 7 + 1，限制在 WeekPicker 的 1..25
	 */
	private void computeCurrentWeek() {
		String openingDay = PreferenceUtils.getString(this, "login", "openingDay", null);
		mOpeningDay = parseDate(openingDay);
		if (mOpeningDay == null) {
			// Without a parseable opening day, the current week falls back to 1.
			mCurrentWeek = 1;
		} else {
			mCurrentWeek = weekOfDate(mOpeningDay, new Date());
		}
		// Every recompute moves the shown week back to the current week.
		mSelectWeek = mCurrentWeek;
		mWeekPicker.setCurrentWeek(mCurrentWeek);
	}

	private static int weekOfDate(Date openingDay, Date date) {
		// Days are counted from the start of the opening day's week, as DateUtils gives it. If
		// today is 10 days after that start, days is 10 and week is 10/7+1 = 2. Days before that
		// start give a zero or negative week, which is clamped to 1; for example -10 days gives
		// -1/…, that is 10/7 truncated to -1, plus 1, which is 0 and becomes 1.
		long days = (date.getTime() - DateUtils.getBeginDayOfWeek(openingDay).getTime()) / (1000 * 60 * 60 * 24);
		int week = (int) (days / 7) + 1;
		return Math.max(1, Math.min(week, 25));
	}

	/**
	 * 所选周第一列（周日）的日期：表格按周日、周一……周六排列
	 */
	private Date getBeginDateOfSelectWeek() {
		Calendar calendar = Calendar.getInstance();
		if (mOpeningDay == null) {
			// Without an opening day, the week containing today is shown, whatever week is
			// selected.
			calendar.setTime(DateUtils.getBeginDayOfWeek());
		} else {
			calendar.setTime(DateUtils.getBeginDayOfWeek(mOpeningDay));
			// Week n starts (n-1)*7 days after the opening week's start; for example, week 3
			// starts 14 days later.
			calendar.add(Calendar.DATE, (mSelectWeek - 1) * 7);
		}
		// Steps back to that week's Sunday. Calendar.SUNDAY is 1, so a Wednesday (4) moves back 3
		// days and a Sunday stays where it is.
		calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		return calendar.getTime();
	}

	private void refreshTable() {
		// The current-week wording is added only when the shown week is today's week.
		mWeekView.setText(mSelectWeek == mCurrentWeek ? getString(R.string.current_week,
				getString(R.string.index_weeks, mSelectWeek)) : getString(R.string.index_weeks, mSelectWeek));
		mTimetableView.setBeginDateOfWeek(getBeginDateOfSelectWeek());
		List<Course> courses = new ArrayList<Course>();
		// The query needs both codes. Without them an empty list is passed, which clears the
		// table.
		if (mSemester != null && mSemester.yearCode != null && mSemester.termCode != null) {
			courses = TimetableProviderMannager.getInstance(this).getCourseListByWeek(String.valueOf(mSelectWeek),
					mSemester.yearCode, mSemester.termCode);
		}
		mTimetableView.setData(courses);
	}

	private static Date parseDate(String date) {
		if (StringUtils.isNullOrEmpty(date)) {
			return null;
		}
		try {
			// Numeric fields also parse with fewer digits, so this pattern reads the unpadded
			// yyyy-M-d form that handleSemesters stores.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
		} catch (ParseException e) {
			// Unparseable text is treated as no date.
			return null;
		}
	}

	private static boolean isSame(SemesterDetail a, SemesterDetail b) {
		// Semesters match on year and term codes only; a null on either side gives false.
		return a != null && b != null && TextUtils.equals(a.yearCode, b.yearCode) && TextUtils.equals(a.termCode, b.termCode);
	}

	private void saveCurrentSemester(SemesterDetail semester) {
		mSemester = semester;
		// Cached so the next launch starts with this semester before the list arrives.
		PreferenceUtils.putString(this, "DataCache", "currenSemesterCache", GsonUtils.objectToJson(semester));
	}

	/**
	 * 学期列表到达：没有缓存的当前学期（或不在列表中）时选已开学的最近一个学期；
	 * 还没有开学日期时取该学期的开学日期。
	 */
	private void handleSemesters(List<SemesterDetail> list) {
		mSemesterList = list;
		SemesterDetail current = null;
		for (SemesterDetail semester : list) {
			// When the cached semester is found in the fresh list, nothing is saved and mSemester
			// stays as it was.
			if (isSame(semester, mSemester)) {
				current = semester;
			}
		}
		// With no match, the semester with the latest start date not after today is chosen. For
		// start dates 40 and 120 days ago and one 30 days ahead, the one from 40 days ago wins. If
		// none has started or has a readable date, the first in the list is used. An empty list
		// leaves mSemester unchanged.
		if (current == null && list.size() > 0) {
			Date today = new Date();
			for (SemesterDetail semester : list) {
				Date start = parseDate(semester.startDate);
				if (start != null && !start.after(today)
						&& (current == null || start.after(parseDate(current.startDate)))) {
					current = semester;
				}
			}
			saveCurrentSemester(current == null ? list.get(0) : current);
		}
		// The opening day is written only when none is stored, taken from the current semester's
		// start date, so a stored value is never overwritten here.
		if (StringUtils.isNullOrEmpty(PreferenceUtils.getString(this, "login", "openingDay", null)) && mSemester != null) {
			Date start = parseDate(mSemester.startDate);
			if (start != null) {
				PreferenceUtils.putString(this, "login", "openingDay",
						new SimpleDateFormat("yyyy-M-d", Locale.CHINA).format(start));
				// Recomputed so the week number uses the new opening day before the redraw below.
				computeCurrentWeek();
			}
		}
		refreshTable();
		// Every arrival of the semester list starts an import, even when the semester was already
		// current.
		startImport();
	}

	/** 学校开放教务系统且有教务账号 */
	private static boolean hasEducationalAccount() {
		return School.isSupportedSchool(CacheData.sOpenState)
				&& !StringUtils.isNullOrEmpty(CacheData.sEducationnalAccount)
				&& !StringUtils.isNullOrEmpty(CacheData.sEducationnalPwd);
	}

	/**
	 * 已登录或有教务账号时，从服务器取本学期课程
	 */
	private void startImport() {
		if (mSemester != null && (UserDetailsManager.isLogined(this) || hasEducationalAccount())) {
			// The semester is captured now, and the thread compares it with mSemester before
			// writing.
			new Thread(new ImportRunnable(mSemester)).start();
		}
	}

	private class SemesterRunnable implements Runnable {
		@Override
		public void run() {
			KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(TimetableActivty.this);
			SemesterDetail.SemesterData result = client.querySemesterList(CacheData.sSchoolId, CacheData.sYear);
			if (result != null && result.mResultCode == 1 && result.mData != null) {
				mHandler.obtainMessage(EVENT_SEMESTER_OK, result.mData).sendToTarget();
			} else {
				mHandler.obtainMessage(EVENT_SEMESTER_ERROR).sendToTarget();
			}
		}
	}

	/**
	 * 有教务账号时第一次先让服务器从教务系统导入，再取我的课程；本地自定义课程保留，
	 * 其余换成服务器的课程。
	 */
	private class ImportRunnable implements Runnable {
		private SemesterDetail mImportSemester;

		ImportRunnable(SemesterDetail semester) {
			mImportSemester = semester;
		}

		@Override
		public void run() {
			KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(TimetableActivty.this);
			QueryCourseParams params = new QueryCourseParams();
			params.setSchoolId(CacheData.sSchoolId);
			params.setYearCode(mImportSemester.yearCode);
			params.setTermCode(mImportSemester.termCode);
			params.setEduUserName(CacheData.sEducationnalAccount);
			params.setEduPassword(CacheData.sEducationnalPwd);
			// The refresh is sent on each import until one succeeds, because first_refresh is
			// cleared only on result code 1. A null response neither clears the flag nor shows an
			// error.
			if (hasEducationalAccount()
					&& PreferenceUtils.getBoolean(TimetableActivty.this, "DataCache", "first_refresh", true)) {
				JsonData.StringData refresh = client.refreshCourse(params);
				if (refresh != null && refresh.mResultCode == 1) {
					PreferenceUtils.putBoolean(TimetableActivty.this, "DataCache", "first_refresh", false);
				} else if (refresh != null) {
					// 教务系统拒绝了账号或密码：提示导入失败，仍显示已有的课程
					mHandler.obtainMessage(EVENT_IMPORT_ERROR).sendToTarget();
				}
			}
			// The course query runs whether or not the refresh worked, so courses already on the
			// server still arrive.
			Course.CourseListData result = client.queryTimetableCourse(params);
			if (result == null || result.mResultCode != 1 || result.mData == null) {
				mHandler.obtainMessage(EVENT_IMPORT_ERROR).sendToTarget();
				return;
			}
			TimetableProviderMannager manager = TimetableProviderMannager.getInstance(TimetableActivty.this);
			synchronized (mImportLock) {
				// 期间已切换到其他学期：由新学期的导入负责
				if (!isSame(mImportSemester, mSemester)) {
					return;
				}
				// Delete and insert stay inside the lock. A null course list still clears every
				// course that is not a local custom one.
				manager.deleteAllCourseWithoutLocalCustom();
				if (result.mData.data != null) {
					for (Course course : result.mData.data) {
						manager.insertCourse(course);
					}
				}
			}
			// Posted after the lock is released, and the handler only redraws from the database.
			mHandler.obtainMessage(EVENT_IMPORT_OK).sendToTarget();
		}
	}

	/** 长按课程后点删除：9 服务器自定义课程，8 本地课程，其余为课表课程 */
	private class DeleteRunnable implements Runnable {
		private Course mCourse;

		DeleteRunnable(Course course) {
			mCourse = course;
		}

		@Override
		public void run() {
			JsonData.StringData result = null;
			if (mCourse.scheduleType != 8) {
				KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(TimetableActivty.this);
				result = mCourse.scheduleType == 9 ? client.deleteCustomerCourse(mCourse.scheduleId)
						: client.deleteTimetableCourse(mCourse.scheduleId);
			}
			// The local row is removed only after the server confirms, so a failed request leaves
			// the course in the table.
			if (mCourse.scheduleType == 8 || (result != null && result.mResultCode == 1)) {
				TimetableProviderMannager.getInstance(TimetableActivty.this).deleteCourseByScheduleIds(mCourse.scheduleId);
				// The course is sent back so the view can remove it without reloading.
				mHandler.obtainMessage(EVENT_DELETE_OK, mCourse).sendToTarget();
			} else {
				mHandler.obtainMessage(EVENT_DELETE_ERROR).sendToTarget();
			}
		}
	}

	private static class CustomHandler extends Handler {
		private WeakReference<TimetableActivty> mActivityRef;

		CustomHandler(TimetableActivty activity) {
			mActivityRef = new WeakReference<TimetableActivty>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TimetableActivty activity = mActivityRef.get();
			// Results for an activity that is gone or finishing are dropped.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if (msg.what == activity.EVENT_SEMESTER_OK) {
				// The cast relies on SemesterRunnable posting result.mData as the semester list.
				activity.handleSemesters((List<SemesterDetail>) msg.obj);
			} else if (msg.what == activity.EVENT_SEMESTER_ERROR) {
				ToastUtils.showToast(activity, R.string.kcb_error_query_semester);
			} else if (msg.what == activity.EVENT_IMPORT_OK) {
				activity.refreshTable();
			} else if (msg.what == activity.EVENT_IMPORT_ERROR) {
				ToastUtils.showToast(activity, R.string.kcb_error_import_course);
			} else if (msg.what == activity.EVENT_DELETE_OK) {
				activity.mTimetableView.deleteCourse((Course) msg.obj);
			} else if (msg.what == activity.EVENT_DELETE_ERROR) {
				ToastUtils.showToast(activity, R.string.error_deleting_course);
			}
		}
	}
}
