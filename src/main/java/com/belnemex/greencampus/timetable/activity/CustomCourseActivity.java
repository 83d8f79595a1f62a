/*
 * Collects a custom course (name, room, teacher, weekday and periods, week range) from text fields
 * and two picker dialogs, checks it, then stores it in one of two ways. With no logged-in user, it
 * builds a Course with the cached semester's codes and inserts it into the timetable provider at
 * once. Otherwise a worker thread sends it through the synchronous HTTP client, inserts the course
 * the server returns, and reports back to the main thread through a weakly referencing Handler.
 * The dialog listeners fill the fields that isLegalData reads, and a unique id is kept across a
 * failed send so an unchanged resubmission goes out flagged as a retry.
 */
package com.belnemex.greencampus.timetable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.SoftKeyboardUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.dialog.LectureChoiceDialog;
import com.belnemex.greencampus.timetable.dialog.SelectWeekDialog;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.AddingCustomCourseParams;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class CustomCourseActivity extends Activity {
    private ImageView mBackIamge;

    private EditText mCourseNameView;
    private EditText mCourseRoomView;
    private EditText mCourseTeacher;

    private TextView mLectureNum;
    private TextView mWeekNumView;

    private Button mConfimBtn;

    private LectureChoiceDialog mLectureChoiceDialog;
    private SelectWeekDialog mSelectWeekDialog;

    private WeekNumConfirmListener mWeekNumConfirmListener;
    private LectrueNumConfirmListener mConfirmListener;
    private ClickListener mOnClickLinstener;
    private RequestStateView mNetStateView;

    private String mCourseName;
    private String mTeracherName;
    private String mCourseRoom;
    /**
     * mDayofweek, mBeginPeriod and mEndPeriod stay 0 until the lecture dialog confirms, and
     * isLegalData rejects 0 as "not chosen".
     */
    private int mDayofweek;
    private int mBeginPeriod;
    private int mEndPeriod;
    private String mWeekNumber;
    /**
     * Unique id sent with the server request; it is reused on a retry with unchanged inputs and
     * regenerated otherwise.
     */
    private String mUuid;

    /**
     * These codes are instance fields rather than static, so CustomHandler reads them through the
     * activity it holds.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0x0000;
    private final int EVENT_SYN_ADD_COURSE_OK = 0x0001;
    private final int EVENT_SYN_ADD_COURSE_ERROR = 0x0002;

    /**
     * Snapshot of the last inputs that passed validation, compared on the next confirm to decide
     * whether a retry still matches.
     */
    private String mFCourseName;
    private String mFTeracherName;
    private String mFWeekNumber;
    private String mFCourseRoom;
    private int mFDayofweek;
    private int mFBeginPeriod;
    private int mFEndPeriod;

    /**
     * Set true after a server error and cleared on success or when the inputs change, so it marks
     * only a resend of the same course.
     */
    private boolean mIsRetry = false;

    private CustomHandler mHandler = new CustomHandler(this);

    /**
     * Holds the activity through a WeakReference so a pending message does not keep a closed
     * screen alive; if the activity has been collected, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<CustomCourseActivity> mActivityRef;

        public CustomHandler(CustomCourseActivity activity) {
            mActivityRef = new WeakReference<CustomCourseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomCourseActivity activity = mActivityRef.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_SYN_ADD_COURSE_OK) {
                    activity.finishAddingProcess();
                } else if (msg.what == activity.EVENT_SYN_ADD_COURSE_ERROR) {
                    // Switches from the progress state back to the form before the error toast, so
                    // the user can press confirm again.
                    activity.mNetStateView.showSuccessfulStatus();
                    ToastUtils.showToast(activity,
                            R.string.error_add_course);
                    // The next confirm keeps mUuid and sends retry=true, unless isLegalData finds
                    // the inputs changed.
                    activity.mIsRetry = true;
                } else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
                    // A login code other than 1 means the server did not accept the session, so
                    // the application is asked to prompt for login.
                    CustomApplication app = (CustomApplication) activity.getApplication();
                    app.askTologin(activity);
                    activity.mNetStateView.showSuccessfulStatus();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initLinstener();
    }

    @Override
    public void finish() {
        ToastUtils.cancelToast();
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.kcb_activity_customer_course);
        mBackIamge = (ImageView) findViewById(R.id.back_image);
        mCourseNameView = (EditText) findViewById(R.id.course_name);
        mCourseRoomView = (EditText) findViewById(R.id.couse_classroom);
        mCourseTeacher = (EditText) findViewById(R.id.couse_teacher_name);
        mLectureNum = (TextView) findViewById(R.id.couse_lecture_num);
        mWeekNumView = (TextView) findViewById(R.id.couse_week_num);
        mConfimBtn = (Button) findViewById(R.id.confirm_button);
        mNetStateView = (RequestStateView) findViewById(R.id.net_state_view);

        // The state view toggles between this content layout and its request-progress display.
        mNetStateView.setContentViewId(R.id.content_layout);

        mLectureChoiceDialog = new LectureChoiceDialog(this);
        mSelectWeekDialog = new SelectWeekDialog(this);

    }

    private void initLinstener() {
        mOnClickLinstener = new ClickListener();
        mConfirmListener = new LectrueNumConfirmListener();
        mWeekNumConfirmListener = new WeekNumConfirmListener();

        mLectureNum.setOnClickListener(mOnClickLinstener);
        mWeekNumView.setOnClickListener(mOnClickLinstener);
        mBackIamge.setOnClickListener(mOnClickLinstener);
        mConfimBtn.setOnClickListener(mOnClickLinstener);

        mLectureChoiceDialog
                .setOnConfirmClikListener(mConfirmListener);
        mSelectWeekDialog
                .setOnConfirmClikListener(mWeekNumConfirmListener);
    }

    /**
     * Shared ending for the local and server paths: it clears the retry state, returns RESULT_OK
     * to the caller and closes the screen.
     */
    private void finishAddingProcess() {
        mNetStateView.showSuccessfulStatus();
        setResult(RESULT_OK);
        SoftKeyboardUtils.hideSystemKeyBoard(this, mCourseNameView);
        mIsRetry = false;
        finish();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_image:
                    SoftKeyboardUtils.hideSystemKeyBoard(CustomCourseActivity.this, mCourseNameView);
                    finish();
                    break;
                case R.id.couse_lecture_num:
                    showLectureDialog();
                    break;
                case R.id.couse_week_num:
                    showSelectWeekNumDialog();
                    break;
                case R.id.confirm_button:
                    // Validation and the choice between local insert and server send happen in
                    // startAddingThread.
                    startAddingThread();
                    break;
            }
        }
    }

    private void showLectureDialog() {
        mLectureChoiceDialog.show();
    }

    private void showSelectWeekNumDialog() {
        mSelectWeekDialog.show();
    }

    private class LectrueNumConfirmListener implements
            LectureChoiceDialog.OnConfirmClickListener {

        @Override
        public void Onclick(String dayofWeeksString, int dayofWeek,
                            int beginLectureNum, int endLectureNum) {
            // Builds the label; for example, "Mon", 3 and 4 give "Mon 3 - 4" plus the unit string,
            // while 3 and 3 give just "Mon 3" plus the unit.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(dayofWeeksString);
            stringBuilder.append(" " + beginLectureNum);
            if (endLectureNum != beginLectureNum) {
                stringBuilder.append(" - " + endLectureNum);
            }
            stringBuilder.append(getString(R.string.unit_lecture));
            mLectureNum.setText(stringBuilder);

            // Store day of week and periods
            mDayofweek = dayofWeek;
            mBeginPeriod = beginLectureNum;
            mEndPeriod = endLectureNum;
        }

    }

    private class WeekNumConfirmListener implements
            SelectWeekDialog.OnConfirmClickListener {
        @Override
        public void Onclick(String week) {
            // The label shows the week text plus the unit string, and the raw text is kept for the
            // request and for validation.
            mWeekNumView.setText(new StringBuilder(String.valueOf(week)).append(
                    getString(R.string.unit_week)).toString());

            // Store week number
            mWeekNumber = week;

        }

    }

    private void startAddingThread() {
        if (isLegalData()) {
            // Not logged in: the course is saved only on the device, with no network call and no
            // progress state.
            if (!UserDetailsManager.isLogined(CustomCourseActivity.this)) {
                String currentSemesterJson = PreferenceUtils.getString(CustomCourseActivity.this, "DataCache", "currenSemesterCache", null);
                // If the semester cache is absent or unparsable, an empty SemesterDetail stands in
                // so the field reads below have an object.
                SemesterDetail currentSemeter = GsonUtils.parseJson(currentSemesterJson, SemesterDetail.class);
                if (currentSemeter == null) {
                    currentSemeter = new SemesterDetail();
                }
                Course course = new Course();
                course.courseName = mCourseName;
                course.room = mCourseRoom;
                course.beginPeriod = String.valueOf(mBeginPeriod);
                course.endPeriod = String.valueOf(mEndPeriod);
                course.teacherName = mTeracherName;
                course.week = mWeekNumber;
                course.scheduleType = 8;
                course.iweekday = String.valueOf(mDayofweek);
                // The local path gets its own fresh random scheduleId; mUuid is used only for
                // server requests.
                course.scheduleId = UUID.randomUUID().toString();

                course.yearCode = currentSemeter.yearCode;
                course.termCode = currentSemeter.termCode;
                TimetableProviderMannager.getInstance(this).insertCourse(course);
                finishAddingProcess();
            } else {
                // Progress is shown before the thread starts; every handler branch returns the
                // view to its normal state.
                mNetStateView.showRequestStatus();
                Thread thread = new Thread(new AddingRunnable());
                thread.start();

            }
        }
    }

    private class AddingRunnable implements Runnable {

        /**
         * All values are copied in the constructor on the main thread, so the request carries the
         * inputs as they were when confirm was pressed.
         */
        private AddingCustomCourseParams mParams = new AddingCustomCourseParams();

        private AddingRunnable() {
            mParams.setCourseName(mCourseName);
            mParams.setClassroom(mCourseRoom);
            mParams.setTeacher(mTeracherName);
            mParams.setWeek(mWeekNumber);
            mParams.setDayOfWeek(mDayofweek);
            mParams.setBeginPeriod(mBeginPeriod);
            mParams.setEndPeriod(mEndPeriod);
            mParams.setRetry(mIsRetry);
            mParams.setUniqueId(mUuid);
            //get current semester from cache
            String currentSemesterJson = PreferenceUtils.getString(CustomCourseActivity.this, "DataCache", "currenSemesterCache", null);
            SemesterDetail currentSemeter = GsonUtils.parseJson(currentSemesterJson, SemesterDetail.class);
            if (currentSemeter == null) {
                currentSemeter = new SemesterDetail();
            }
            //pass semester codes only when both are known
            if (!StringUtils.isNullOrEmpty(currentSemeter.yearCode) && !StringUtils.isNullOrEmpty(currentSemeter.termCode)) {
                mParams.setYearCode(currentSemeter.yearCode);
                mParams.setTermCode(currentSemeter.termCode);
            }
        }

        @Override
        public void run() {
            addCustomCourse(mParams);
        }
    }

    /**
     * Checks the fields in a fixed order (name, room, teacher, lecture, weeks), shows the toast
     * for the first failure and returns false. When all checks pass, it also updates the uuid,
     * retry flag and snapshot as a side effect, so it must run before AddingRunnable is
     * constructed.
     */
    private boolean isLegalData() {
        boolean isLegal = false;
        mCourseName = mCourseNameView.getText().toString();
        mTeracherName = mCourseTeacher.getText().toString();
        mCourseRoom = mCourseRoomView.getText().toString();

        if (mCourseName.isEmpty()) {
            ToastUtils.showToast(CustomCourseActivity.this,
                    R.string.course_name_null);
        } else if (mCourseRoom.isEmpty()) {
            ToastUtils.showToast(CustomCourseActivity.this,
                    R.string.course_room_null);
        } else if (mTeracherName.isEmpty()) {
            ToastUtils.showToast(CustomCourseActivity.this,
                    R.string.course_teacher_null);
        } else if (mDayofweek == 0 || mEndPeriod == 0 || mBeginPeriod == 0) {
            ToastUtils.showToast(CustomCourseActivity.this,
                    R.string.lectrue_num_null);
        } else if (mWeekNumber == null || mWeekNumber.isEmpty()) {
            ToastUtils.showToast(CustomCourseActivity.this,
                    R.string.week_num_null);
        } else {
            isLegal = true;
            // Without a pending retry, or on the first submission, every confirm gets a new id.
            if (StringUtils.isNullOrEmpty(mUuid) || mIsRetry == false) {
                mIsRetry = false;
                mUuid = UUID.randomUUID().toString();
            }

            // Example: a send fails, so mIsRetry becomes true. If the user then edits the room and
            // confirms, the room no longer equals mFCourseRoom, so the retry flag is cleared and a
            // new id is made. With no edits, the same id goes out with retry=true.
            if (mIsRetry == true) {
                if (!mCourseName.equals(mFCourseName)
                        || !mTeracherName.equals(mFTeracherName)
                        || !mCourseRoom.equals(mFCourseRoom)
                        || mDayofweek != mFDayofweek
                        || mEndPeriod != mFEndPeriod
                        || mBeginPeriod != mFBeginPeriod
                        || !mWeekNumber.equals(mFWeekNumber)) {
                    mIsRetry = false;
                    mUuid = UUID.randomUUID().toString();
                }
            }

            // The snapshot is saved on each valid confirm, whichever branch ran above.
            mFCourseName = mCourseName;
            mFTeracherName = mTeracherName;
            mFCourseRoom = mCourseRoom;
            mFDayofweek = mDayofweek;
            mFEndPeriod = mEndPeriod;
            mFBeginPeriod = mBeginPeriod;
            mFWeekNumber = mWeekNumber;
        }
        return isLegal;

    }

    /**
     * Runs on the worker thread and blocks on the HTTP call. A null result or a result code other
     * than 1 counts as an error, and a login code other than 1 counts as an account problem. Only
     * on success is the server's returned course inserted, still on this thread, before OK is
     * posted.
     */
    private void addCustomCourse(AddingCustomCourseParams params) {
        KcbHttpClient httpcClient = KcbHttpClientFactory
                .buildSynHttpClient(CustomCourseActivity.this);
        Course.CourseData result = httpcClient.addCustomerCourse(params);
        Message msg = null;
        if (result == null) {
            msg = mHandler.obtainMessage(EVENT_SYN_ADD_COURSE_ERROR);
        } else if (result.mLoginCode != 1) {
            msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
        } else if (result.mResultCode != 1) {
            msg = mHandler.obtainMessage(EVENT_SYN_ADD_COURSE_ERROR);
        } else {
            Course course = result.mData;
            TimetableProviderMannager.getInstance(CustomCourseActivity.this).insertCourse(course);
            msg = mHandler.obtainMessage(EVENT_SYN_ADD_COURSE_OK);
        }

        // Each branch above assigns msg, so exactly one event reaches the handler per attempt.
        msg.sendToTarget();
    }

}
