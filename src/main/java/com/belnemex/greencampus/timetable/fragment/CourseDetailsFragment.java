/*
 * Shows the details of one timetable entry: course info, up to four classmate avatars and the
 * alarm state, for the schedule id passed in the fragment arguments. The first onCreateView
 * inflates the layout, wires the listeners and calls queryData. queryData starts four worker
 * threads: course detail (local store, then HTTP), a first page of classmates over HTTP, the alarm
 * from the local store, and a local lookup that shows or hides the alarm row. Three workers post
 * Message codes to CustomHandler, which sends each range of codes to handleCourseDetail,
 * handleClassmateEvent or handleAlram to update the views; the fourth uses runOnUiThread. Retry
 * re-runs queryData, and an OK result from the alarm screen re-reads the alarm.
 */
package com.belnemex.greencampus.timetable.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.timetable.activity.AlramSettingActivity;
import com.belnemex.greencampus.timetable.activity.ClassmateListActivity;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Alram;
import com.belnemex.greencampus.timetable.http.data.Classmate;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.QueryClassmateParams;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课程详情
 * 
 */
public class CourseDetailsFragment extends Fragment {
	/**
	 * CustomHandler routes messages by range with <= checks, so these codes must stay grouped: 0–2
	 * for course detail, 3–4 for classmates and 5–6 for the alarm.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_COURSE_DETAIL_OK = 1;
	private final int EVENT_COURSE_DETAIL_ERROR = 2;
	private final int EVENT_ClASSMATE_LIST_OK = 3;
	private final int EVENT_ClASSMATE_LIST_ERROR = 4;
	private final int EVENT_ALRAM_OK = 5;
	private final int EVENT_ALRAM_ERROR = 6;
	/**
	 * Request code for the alarm settings screen; onActivityResult matches on it.
	 */
	private final int RESULT_ALRAM = 1;
	private String mScheduleId;
	private View mMainView;
	private TextView mName;
	private TextView mRoom;
	private TextView mTeacher;
	private TextView mLectureNumber;
	private TextView mWeekNumber;
	private TextView mTime;
	private TextView mAlramView;
	private LinearLayout mAlramShowView;
	private LinearLayout mMoreClassmateLayout;
	private LinearLayout mAlarmLayout;
	private LinearLayout mClassmateArea;
	private TextView mMoreClassmateNumber;
	private CircleImageView mClassmateHead1;
	private CircleImageView mClassmateHead2;
	private CircleImageView mClassmateHead3;
	private CircleImageView mClassmateHead4;
	private CircleImageView[] mClassmateArray;
	private RequestStateView mNetStateView;

	/**
	 * Created as a field initializer, so the Handler binds to the Looper of the thread that
	 * constructs the fragment, and handle* methods run there.
	 */
	private CustomHandler mHandler = new CustomHandler(this);
	/**
	 * Holds the classmates from the last successful query and stays null until one arrives; the
	 * avatar click handlers index into it.
	 */
	private List<Classmate> mClassmateList;
	private clickListener mListener;
	private Course mCourseDetail;
	private Alram mAlram;
	/**
	 * A value of 8 or 9 marks a custom schedule with no classmates; 9 also selects the
	 * custom-schedule HTTP query in queryCourseDetail.
	 */
	private int mIsCustom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs non-null arguments; a missing "isCustom" reads as 0, which is treated as a regular
		// course.
		mScheduleId = getArguments().getString("scheduleId");
		mIsCustom = getArguments().getInt("isCustom");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView returns the already filled tree and
		// does not query again.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.fragment_course_details,
					container, false);
			initView();
			initLinstener();
			queryData();
		} 
		return mMainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result reloads the alarm; a cancelled settings screen leaves the current
		// display unchanged.
		if (requestCode == RESULT_ALRAM && resultCode == Activity.RESULT_OK) {
			queryAlram();
		}
	}

	private void initView() {
		mName = (TextView) mMainView.findViewById(R.id.tv_course_name);
		mRoom = (TextView) mMainView.findViewById(R.id.tv_course_room);
		mTeacher = (TextView) mMainView.findViewById(R.id.tv_course_teacher);
		mLectureNumber = (TextView) mMainView.findViewById(R.id.tv_lecture_number);
		mWeekNumber = (TextView) mMainView.findViewById(R.id.tv_week_number);
		mTime = (TextView) mMainView.findViewById(R.id.tv_time);
		mAlramView = (TextView) mMainView.findViewById(R.id.tv_alarm);
		mAlramShowView = (LinearLayout) mMainView.findViewById(R.id.alram_view);
		mMoreClassmateLayout = (LinearLayout) mMainView
				.findViewById(R.id.classmate_layout);
		mAlarmLayout = (LinearLayout) mMainView.findViewById(R.id.alram_layout);
		mNetStateView = (RequestStateView) mMainView
				.findViewById(R.id.net_state_view);
		mNetStateView.setContentViewId(R.id.course_detail_scrollview);
		mClassmateArea = (LinearLayout) mMainView
				.findViewById(R.id.classmate_area);
		mMoreClassmateNumber = (TextView) mMainView
				.findViewById(R.id.more_classmate_number);
		mClassmateHead1 = (CircleImageView) mMainView
				.findViewById(R.id.icon_classmate1);
		mClassmateHead2 = (CircleImageView) mMainView
				.findViewById(R.id.icon_classmate2);
		mClassmateHead3 = (CircleImageView) mMainView
				.findViewById(R.id.icon_classmate3);
		mClassmateHead4 = (CircleImageView) mMainView
				.findViewById(R.id.icon_classmate4);
		mClassmateArray = new CircleImageView[] { mClassmateHead1,
				mClassmateHead2, mClassmateHead3, mClassmateHead4 };
		// custom schedules (types 8 and 9) have no classmates
		if (mIsCustom == 8
				|| mIsCustom == 9) {
			mClassmateArea.setVisibility(View.GONE);
		} else {
			mClassmateArea.setVisibility(View.VISIBLE);
		}
		// The "+N" label stays hidden until addClassmateHead learns there are more than four
		// classmates.
		mMoreClassmateNumber.setVisibility(View.GONE);

	}

	private void initLinstener() {
		mListener = new clickListener();
		mMoreClassmateLayout.setOnClickListener(mListener);
		mNetStateView.setOnRetryListener(new RetryListener());
		mAlarmLayout.setOnClickListener(mListener);
		mClassmateHead1.setOnClickListener(mListener);
		mClassmateHead2.setOnClickListener(mListener);
		mClassmateHead3.setOnClickListener(mListener);
		mClassmateHead4.setOnClickListener(mListener);
	}

	private void queryData() {
		// The four queries run in parallel, so their results can arrive in any order; only this
		// call switches the state view to its requesting status.
		startQueryingDetail();
		startQueryingClassmate();
		queryAlram();
		queryMyTimeTable();
	}
	
	private void fillData(){
		Activity activity = getActivity();
		if (activity != null) {
			// iweekday is used as a 1-based index. For example, iweekday "3" with periods 1 and 2
			// gives weeks[2] + " 1-2" + the unit string. It must parse as an int within the array
			// length.
			String[] weeks = activity.getResources().getStringArray(R.array.week_name_list_monday);
			mName.setText(mCourseDetail.courseName);
			mRoom.setText(mCourseDetail.room);
			mTeacher.setText(mCourseDetail.teacherName);
			if (mCourseDetail.iweekday != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(weeks[Integer.parseInt(mCourseDetail.iweekday) - 1]);
				builder.append(" ");
				builder.append(mCourseDetail.beginPeriod);
				builder.append("-");
				builder.append(mCourseDetail.endPeriod);
				builder.append(activity.getString(R.string.unit_lecture));
				mLectureNumber.setText(builder.toString());
			}
			String weekText;
			// A non-empty weekOther takes precedence over week; either one gets the week unit
			// appended.
			if (mCourseDetail.weekOther == null ||
					mCourseDetail.weekOther.isEmpty()) {
				weekText = mCourseDetail.week + activity.getString(R.string.unit_week);
			} else {
				weekText = mCourseDetail.weekOther + activity.getString(R.string.unit_week);
			}
			mWeekNumber.setText(weekText);
			// The unknown-time text appears only when both times are empty. If only one is
			// missing, the two are still joined: beginTime "08:00" with an empty endTime shows
			// "08:00~".
			if (StringUtils.isNullOrEmpty(mCourseDetail.beginTime)
				&& StringUtils.isNullOrEmpty(mCourseDetail.endTime)) {
				mTime.setText(activity.getString(R.string.unkown_time));
			} else {
				mTime.setText(mCourseDetail.beginTime + "~"
							+ mCourseDetail.endTime);
			}
		}
	}

	/**
	 * Count is the server's total number of classmates. mClassmateList holds only the requested
	 * page, at most four rows, which fill the four avatar slots in order.
	 */
	private void addClassmateHead(int Count) {
		Activity activity = getActivity();
		if (activity != null) {
			mClassmateHead1.setVisibility(Count > 0 ? View.VISIBLE : View.GONE);
			mClassmateHead2.setVisibility(Count > 1 ? View.VISIBLE : View.GONE);
			mClassmateHead3.setVisibility(Count > 2 ? View.VISIBLE : View.GONE);
			mClassmateHead4.setVisibility(Count > 3 ? View.VISIBLE : View.GONE);
			// For example, a Count of 7 shows "+3". Above 1004 the extra count is replaced by the
			// ellipsis string.
			if (Count > 4) {
				mMoreClassmateNumber.setVisibility(View.VISIBLE);
				mMoreClassmateNumber.setText("+" + (Count - 4));
				if (Count > 1000 + 4) {
					mMoreClassmateNumber.setText(getString(R.string.ellipsis));
				}
			}
			// The loop is bounded by both Count and the four slots, and it reads the first
			// min(Count, 4) list entries.
			for (int i = 0; i < Count && i < 4; i++) {
				Classmate classmate = mClassmateList.get(i);
				// The avatar view's measured width is used as the requested image width and
				// height.
				int imageSize = DensityUtils
						.getMeasurWidth(mClassmateArray[i]);
				ImageDownloader imageDownloader = new ImageDownloader(
						activity, ImageDownloader.ImageType.HEAD, imageSize,
						imageSize);
				imageDownloader
						.setOnDownloadListener(new ImageDownloadListener(
								mClassmateArray[i]));
				// A null return shows the default head for now. If the download later succeeds,
				// ImageDownloadListener replaces it with the bitmap.
				Bitmap bitmap = imageDownloader.downloadImage(classmate.logoPath);
				if (bitmap == null) {
					mClassmateArray[i]
							.setImageResource(R.drawable.ic_default_head);
				} else {
					mClassmateArray[i].setImageBitmap(bitmap);
				}

			}
		}
	}

	private void showClassmateDetail(Classmate classmate) {
		Activity activity = getActivity();
		if (activity != null) {
			// A logged-in user goes to the classmate's homepage keyed by userId. Otherwise only
			// the login screen opens, and the chosen classmate is not passed on.
			if (UserDetailsManager.isLogined(activity)) {
				Intent intent = new Intent(getActivity(), OthersHomepageActivity.class);
				intent.putExtra("userId", classmate.userId);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	private void fillAlramData() {
		Activity activity = getActivity();
		if (activity != null) {
			if (mAlram != null) {
				try {
					// alramDate must match "yyyy-MM-dd HH:mm", and only the HH:mm part is shown.
					// If parsing fails, the exception is swallowed and the previous text and
					// selected state stay.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
					Date date = sdf.parse(mAlram.alramDate);
					sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
					mAlramView.setText(sdf.format(date));
					// The selected state marks the alarm as on; the off branch clears it.
					mAlramView.setSelected(true);
				} catch (Exception e) {
				}
			} else {
				mAlramView.setText(activity.getString(R.string.alarm_off));
				mAlramView.setSelected(false);
			}
		}
	}

	private void toastText(int strResId) {
		Activity activity = getActivity();
		if (activity != null) {
			ToastUtils.showToast(activity, strResId);
		}
	}

	private void showAlarmSettingUI() {
		Intent intent = new Intent(getActivity(), AlramSettingActivity.class);
		// Reads mCourseDetail.beginTime, so it needs a course detail already set by
		// handleCourseDetail.
		intent.putExtra(AlramSettingActivity.KEY_SCHEDULE_ID, mScheduleId);
		intent.putExtra(AlramSettingActivity.KEY_BEIGIN_TIME,
				mCourseDetail.beginTime);
		startActivityForResult(intent, RESULT_ALRAM);
	}

	private void showMoreClassMateUI() {
		Intent intent = new Intent(getActivity(), ClassmateListActivity.class);
		intent.putExtra(ClassmateListActivity.KEY_SCHEDULE_ID, mScheduleId);
		startActivity(intent);
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the fragment alive. Messages
	 * arriving after it is collected are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<CourseDetailsFragment> mFragmentRef;

		public CustomHandler(CourseDetailsFragment fragment) {
			mFragmentRef = new WeakReference<CourseDetailsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseDetailsFragment fragment = mFragmentRef.get();
			if (fragment != null) {
				if (msg.what <= 2) {
					fragment.handleCourseDetail(msg);
				} else if (msg.what <= 4) {
					fragment.handleClassmateEvent(msg);
				} else if (msg.what <= 6) {
					fragment.handleAlram(msg);
				}
			}
		}
	}

	/**
	 * Holds the avatar view weakly. onFailed does nothing, leaving whatever image was set when the
	 * download started.
	 */
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			ImageView imageView = mImageViewRef.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed() {
		}

	}

	/*---------------------- 异步操作 ---------------------- */

	private class queryMyTimeTableRunnable implements Runnable {

		@Override
		public void run() {
			// Runs on a worker thread. The alarm row is visible only when the schedule id exists
			// in the local timetable store.
			Activity activity = getActivity();
			if (activity != null) {
				final Course course = TimetableProviderMannager
						.getInstance(activity).queryCourseByScheduleId(
								mScheduleId);
				// views change on the UI thread only
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAlramShowView.setVisibility(course != null ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}

	private void queryMyTimeTable() {
		Thread thread = new Thread(new queryMyTimeTableRunnable());
		thread.start();
	}

	private class CourseDetailRunnable implements Runnable {
		@Override
		public void run() {
			queryCourseDetail();
		}
	}

	/**
	 * Runs on a worker thread. A course found in the local store is posted as OK with no network
	 * call. Otherwise a synchronous HTTP query runs; mIsCustom 9 uses the custom-schedule query. A
	 * null reply posts an error. Login code 1 with result code 1 and data posts OK; login code 1
	 * with anything else posts an error. Any other login code posts the account event.
	 */
	private void queryCourseDetail() {
		// When the fragment is detached, no message is posted and the state view keeps its
		// requesting status.
		Activity activity = getActivity();
		if (activity != null) {
			Course course = TimetableProviderMannager.getInstance(activity)
					.queryCourseByScheduleId(mScheduleId);
			if (course != null) {
				Message msg = mHandler.obtainMessage(EVENT_COURSE_DETAIL_OK,
						course);
				msg.sendToTarget();
			} else {
				KcbHttpClient httpClient = KcbHttpClientFactory
						.buildSynHttpClient(activity);
				Course.CourseData courseData = null;
				if (mIsCustom == 9) {
					courseData = httpClient.queryCustomScheduleById(mScheduleId);
				} else {
					courseData = httpClient.queryCourseDetail(mScheduleId);
				}
				Message msg;
				if (courseData == null) {
					msg = mHandler.obtainMessage(EVENT_COURSE_DETAIL_ERROR);
				} else if (courseData.mLoginCode == 1) {
					if(courseData.mResultCode == 1 && courseData.mData != null){
						msg = mHandler.obtainMessage(EVENT_COURSE_DETAIL_OK, courseData.mData);
					} else {
						msg = mHandler.obtainMessage(EVENT_COURSE_DETAIL_ERROR);
					}
				} else {
					msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
				}
				msg.sendToTarget();
			}
		}
	}

	private class ClassmateListRunnable implements Runnable {

		@Override
		public void run() {
			QueryClassmateParams params = new QueryClassmateParams();
			// Requests page 1 with four rows, matching the four avatar slots; the total count
			// comes back separately.
			params.setPage(1);
			params.setRow(4);
			params.setScheduleId(mScheduleId);
			// The school id is read from the static cache when the thread runs, not when the
			// fragment was created.
			params.setSchoolId(CacheData.sSchoolId);
			queryClassmate(params);
		}
	}

	private void queryClassmate(QueryClassmateParams params) {
		Activity activity = getActivity();
		if (activity != null) {
			// Custom schedules post no message at all; their classmate area was already hidden by
			// initView.
			if (mIsCustom != 8
					&& mIsCustom != 9) {
				KcbHttpClient httpClient = KcbHttpClientFactory
						.buildSynHttpClient(activity);
				Classmate.ClassmateListData listData = httpClient
						.queryClassmateList(params);
				Message msg;
				// Both a null reply and any result code other than 1 lead to the classmate error
				// toast.
				if (listData == null || listData.mResultCode != 1) {
					msg = mHandler.obtainMessage(EVENT_ClASSMATE_LIST_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_ClASSMATE_LIST_OK,
							listData.mData);
				}
				msg.sendToTarget();
			}
		}
	}

	private class QueryAlramRunnable implements Runnable {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				Alram alram = null;
				alram = TimetableProviderMannager.getInstance(activity)
						.queryAlramByScheduleId(mScheduleId);
				Message msg;
				// A missing local alarm posts the error code, which handleAlram shows as "alarm
				// off", not as a failure.
				if (alram == null) {
					msg = mHandler.obtainMessage(EVENT_ALRAM_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_ALRAM_OK, alram);
				}
				msg.sendToTarget();
			}
		}

	}

	private void startQueryingDetail() {
		Thread thread = new Thread(new CourseDetailRunnable());
		thread.start();
		// The handler result cannot run before this line when the handler's Looper is this calling
		// thread's, so the requesting status is never shown over a finished result.
		mNetStateView.showRequestStatus();
	}

	private void startQueryingClassmate() {
		Thread thread = new Thread(new ClassmateListRunnable());
		thread.start();
	}

	private void queryAlram(){
		Thread thread = new Thread(new QueryAlramRunnable());
		thread.start();
	}

	/**
	 * The account event marks the request as failed and then opens the login screen if the
	 * fragment is still attached.
	 */
	private void handleCourseDetail(Message msg) {
		if (msg.what == EVENT_COURSE_DETAIL_OK) {
			mCourseDetail = (Course) msg.obj;
			mNetStateView.showSuccessfulStatus();
			fillData();
		} else if(msg.what == EVENT_COURSE_DETAIL_ERROR) {
			toastText(R.string.error_course_detail);
			mNetStateView.showFailedStatus();
		} else if (msg.what == EVENT_ACCOUT_EXCPTION) {
			mNetStateView.showFailedStatus();
			Activity activity = getActivity();
			if (activity != null) {
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}

	private void handleClassmateEvent(Message msg) {
		if (msg.what == EVENT_ClASSMATE_LIST_OK) {
			if (msg.obj != null) {
				Classmate.ClassmateList listData = (Classmate.ClassmateList) msg.obj;
				if (listData.data != null) {
					mClassmateList = listData.data;
					// Uses the server's total count, not the list size, so the "+N" label reflects
					// all classmates.
					addClassmateHead(listData.count);
				}
			}
		} else if (msg.what == EVENT_ClASSMATE_LIST_ERROR) {
			toastText(R.string.error_classmate_list);
		}
	}

	private void handleAlram(Message msg) {
		if (msg.what == EVENT_ALRAM_OK) {
			mAlram = (Alram) msg.obj;
			fillAlramData();
		} else if (msg.what == EVENT_ALRAM_ERROR) {
			// Clears any earlier alarm so that fillAlramData shows the off state.
			mAlram = null;
			fillAlramData();
		}
	}
	
	/*---------------------- 监听器 ---------------------- */

	private class RetryListener implements
			RequestStateView.OnRetryListener {
		@Override
		public void onClick() {
			// Retry re-runs all four queries, not only the course detail that drives the state
			// view.
			queryData();
		}
	}

	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classmate_layout:
				showMoreClassMateUI();
				break;
			case R.id.icon_classmate1:
				// Avatar n maps to list index n-1, the same order addClassmateHead fills them;
				// avatars become visible only after the list is set.
				showClassmateDetail(mClassmateList.get(0));
				break;
			case R.id.icon_classmate2:
				showClassmateDetail(mClassmateList.get(1));
				break;
			case R.id.icon_classmate3:
				showClassmateDetail(mClassmateList.get(2));
				break;
			case R.id.icon_classmate4:
				showClassmateDetail(mClassmateList.get(3));
				break;
			case R.id.alram_layout:
				showAlarmSettingUI();
				// Has the same effect as break here, since nothing follows the switch.
				return;
			default:
				break;
			}
		}

	}
}
