/*
 * Shows one course in two tabs, course details and teacher comments, and lets the user delete the
 * course. Each tab is a fragment that receives the activity's intent extras. On start, a
 * background thread looks up the schedule id in the local timetable store, and the delete button
 * appears only if the course is found there. Confirming the delete dialog runs deleteCourse on
 * another worker thread, which posts an OK or error Message to CustomHandler: OK closes the
 * screen, and an error shows a toast. The KEY_IS_CUSTOM value decides both whether the tabs show
 * and which delete path runs.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.fragment.CourseDetailsFragment;
import com.belnemex.greencampus.timetable.fragment.CousreCommentFragment;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;

import java.lang.ref.WeakReference;

public class CourseDetailsActivty extends Activity {

	public static final String KEY_SCHEDULE_ID = "scheduleId";
	public static final String KEY_COURSE_NAME = "courseName";
	public static final String KEY_IS_CUSTOM = "isCustom";

	/**
	 * Codes posted by deleteCourse and matched by CustomHandler.
	 */
	private final int EVENT_DELETE_COURSE_OK = 1;
	private final int EVENT_DELETE_COURSE_ERROR = 2;

	private String mScheduleId;
	/**
	 * Read with Bundle.getInt, so a missing extra yields 0. That takes the branches for values
	 * other than 8 and 9: the tabs are visible and deletion goes through deleteTimetableCourse.
	 */
	private int mIsCustom;

	private ClickListener mListener;
	private CustomAlterDialog mDeleteDialog;

	private ImageView mBack;
	private ImageView mDelete;

	private TextView mCourseName;
	private TextView mCouserDetails;
	private View mCouserDetailsHighLightView;
	private TextView mTeacherEvaluation;
	private View mTeacherEvaluationHighLightView;

	private LinearLayout mSelectedLayout;

	private RelativeLayout mLineLayout;

	private CourseDetailsFragment mCourseDetailsFragment;
	private CousreCommentFragment mTeacherEvalutionFragment;
	
	/**
	 * Built on the main thread during construction, so delete results posted from the worker
	 * thread are handled on the UI thread.
	 */
	private CustomHandler mHandler = new CustomHandler(this);
	
	private static class CustomHandler extends Handler {
        
        /**
         * Weak so that a pending delete result does not keep a finished activity alive; results
         * arriving afterwards are ignored.
         */
        private WeakReference<CourseDetailsActivty> activityRef;
        
        public CustomHandler(CourseDetailsActivty activty) {
             activityRef = new WeakReference<CourseDetailsActivty>(activty);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            CourseDetailsActivty activity = activityRef.get();
            if(activity != null) {
                if (msg.what == activity.EVENT_DELETE_COURSE_OK) {
                    activity.finish();
                } else if (msg.what == activity.EVENT_DELETE_COURSE_ERROR) {
                    ToastUtils.showToast(activity,
			                R.string.error_deleting_course);
                }
            }
        }
        
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScheduleId = getIntent().getExtras().getString(KEY_SCHEDULE_ID);
		mIsCustom = getIntent().getExtras().getInt(KEY_IS_CUSTOM);
		initView();
		initListener();
		queryMyTimeTable();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is first offered to the comment fragment, and only while it is
		// attached; when the fragment does not take the event, the normal dispatch runs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// a touch consumed by the comment fragment is not passed on
			if (mTeacherEvalutionFragment.isAdded() && mTeacherEvalutionFragment.dispatchTouchEvent(ev)) {
				return false;
			}
			return super.dispatchTouchEvent(ev);
		}
		// For every other action this matches the default dispatch, which adds a user-interaction
		// callback only on ACTION_DOWN: the window's views get the event first, then onTouchEvent.
		return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
	}

	@Override
	public void finish() {
		// Cancels any toast still showing, such as the delete error, so it does not outlive the
		// screen.
		ToastUtils.cancelToast();
		super.finish();
	}

	private void initView() {
		setContentView(R.layout.kcb_activity_course_details);
		mBack = (ImageView) findViewById(R.id.back_image);
		mDelete = (ImageView) findViewById(R.id.delete_image);
		mCouserDetails = (TextView) findViewById(R.id.course_detail_textview);
		mCourseName = (TextView) findViewById(R.id.course_name);
		mCourseName.setText(getIntent().getExtras().getString(KEY_COURSE_NAME));
		mTeacherEvaluation = (TextView) findViewById(R.id.teacher_evaluation_textview);
		mCouserDetailsHighLightView = (View) findViewById(R.id.highlight_course_detail);
		mTeacherEvaluationHighLightView = (View) findViewById(R.id.highlight_teacher_evaluation);
		mSelectedLayout = (LinearLayout) findViewById(R.id.selected_text_layout);
		mLineLayout = (RelativeLayout) findViewById(R.id.selected_line_layout);
		// Stays hidden until queryMyTimeTableRunnable finds the course in the local store.
		mDelete.setVisibility(View.GONE);

		mCourseDetailsFragment = new CourseDetailsFragment();
		
		// Both fragments get the same extras, including the schedule id, the course name and the
		// custom value.
		mCourseDetailsFragment.setArguments(getIntent().getExtras());
		mTeacherEvalutionFragment = new CousreCommentFragment();
		mTeacherEvalutionFragment.setArguments(getIntent().getExtras());

		mCouserDetails.setSelected(true);
		mCouserDetailsHighLightView.setSelected(true);
		mTeacherEvaluation.setSelected(false);
		mTeacherEvaluationHighLightView.setSelected(false);

		replaceFragment(mCourseDetailsFragment);

		mDeleteDialog = new CustomAlterDialog(this);
		mDeleteDialog.setMessage(R.string.delete_course);
		// For the values 8 and 9 the tab row and its underline are hidden, so only the details
		// fragment can ever show.
		if (mIsCustom == 8 || mIsCustom == 9) {
			mSelectedLayout.setVisibility(View.GONE);
			mLineLayout.setVisibility(View.GONE);
		} else {
			mSelectedLayout.setVisibility(View.VISIBLE);
			mLineLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mListener = new ClickListener();
		mCouserDetails.setOnClickListener(mListener);
		mTeacherEvaluation.setOnClickListener(mListener);
		mBack.setOnClickListener(mListener);
		mDelete.setOnClickListener(mListener);
		mDeleteDialog.setOnConfirmClikListener(new DeleteClickListener());
	}

	private void replaceFragment(Fragment mFragment) {
		// A fragment that is already added is skipped, so tapping the current tab commits no new
		// transaction.
		if (mFragment != null && !mFragment.isAdded()) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, mFragment);
			fragmentTransaction.commit();
		}
	}

	private void selectCouseDetailsFragment() {
		mCouserDetails.setSelected(true);
		mCouserDetailsHighLightView.setSelected(true);
		mTeacherEvaluation.setSelected(false);
		mTeacherEvaluationHighLightView.setSelected(false);
		replaceFragment(mCourseDetailsFragment);
	}

	private void selectTeacherEvalutionFragment() {
		mCouserDetails.setSelected(false);
		mCouserDetailsHighLightView.setSelected(false);
		mTeacherEvaluation.setSelected(true);
		mTeacherEvaluationHighLightView.setSelected(true);
		replaceFragment(mTeacherEvalutionFragment);
	}

	private void queryMyTimeTable() {
		Thread thread = new Thread(new queryMyTimeTableRunnable());
		thread.start();
	}

	private class queryMyTimeTableRunnable implements Runnable {

		@Override
		public void run() {
			// The local store is read here on the worker thread, off the UI thread.
			final Course course = TimetableProviderMannager.getInstance(
					CourseDetailsActivty.this).queryCourseByScheduleId(
					mScheduleId);
			// The delete button shows only when the course exists in the local store; views change
			// on the UI thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDelete.setVisibility(course != null ? View.VISIBLE : View.GONE);
				}
			});
		}

	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.delete_image:
				mDeleteDialog.show();
				break;
			case R.id.course_detail_textview:
				selectCouseDetailsFragment();
				break;
			case R.id.teacher_evaluation_textview:
				selectTeacherEvalutionFragment();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Starts the delete on a new thread because the HTTP client used by deleteCourse is
	 * synchronous.
	 */
	private class DeleteClickListener implements CustomAlterDialog.OnConfirmClickListener {

		@Override
		public void Onclick() {
			Thread thread = new Thread(new DeletingCourseRunnable());
			thread.start();
		}

	}

	private class DeletingCourseRunnable implements Runnable {

		@Override
		public void run() {
			deleteCourse();
		}

	}

	private void deleteCourse() {
		KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(this);
		JsonData.StringData result = null;
		// The value 9 deletes through the server's custom-course call. The value 8 removes only
		// the local record and reports success at once, with no network call. Any other value uses
		// the timetable-course call.
		if (mIsCustom == 9) {
			result = client.deleteCustomerCourse(mScheduleId);
		} else if (mIsCustom == 8) {
			TimetableProviderMannager.getInstance(this).deleteCourseByScheduleIds(mScheduleId);
			Message msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_OK);
			msg.sendToTarget();
			// Returns early so that the server-result handling below is skipped.
			return;
		} else {
			result = client.deleteTimetableCourse(mScheduleId);
		}

		Message msg;
		// The local record is removed only after the server returns result code 1; a null result
		// or any other code leaves the record in place and posts the error.
		if (result != null
				&& result.mResultCode == 1) {
			TimetableProviderMannager.getInstance(this).deleteCourseByScheduleIds(mScheduleId);
			msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_OK);
		} else {
			msg = mHandler.obtainMessage(EVENT_DELETE_COURSE_ERROR);
		}
		msg.sendToTarget();
	}

}
