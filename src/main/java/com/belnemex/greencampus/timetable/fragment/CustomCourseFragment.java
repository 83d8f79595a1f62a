/*
 * Shows the user's custom timetable courses in a pull-to-refresh list, combining courses stored on
 * the device with pages fetched from the server. Loading runs on background threads: each worker
 * posts a Message to CustomHandler, and the handler calls the matching handle method to update
 * mCourseList, the adapter and the status view. A full reload clears the list and starts two
 * workers, a local read and, for logged-in users, a server query for page 1. Stored courses are
 * uploaded when a user is logged in, and a reload follows once any upload succeeds. Pulling up
 * fetches the next page of 20.
 */
package com.belnemex.greencampus.timetable.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.dialog.RemindDialog;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.activity.CustomCourseActivity;
import com.belnemex.greencampus.timetable.adapter.CustomCourseAdapter;
import com.belnemex.greencampus.timetable.db.TimetableProviderMannager;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.AddingCustomCourseParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 展示自定义课程表
 */
public class CustomCourseFragment extends Fragment {

    /**
     * Inflated once and cached, so later onCreateView calls return the same view without querying
     * again.
     */
    private View mMainView;
    private RequestStateView mNetStateView;
    private XListView mListView;
    private LinearLayout addCoureseLayout;

    /**
     * Message codes for CustomHandler; each is distinct, so the handler can tell the events apart
     * by msg.what.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    private final int EVENT_COURSE_OK = 1;
    private final int EVENT_COURSE_ERROR = 2;
    private final int EVENT_APPEND_OK = 3;
    private final int EVENT_APPEND_ERROR = 4;
    private final int EVENT_LOCAL_COURSE = 5;

    private final int REQUEST_ADD_COURSE = 1;

    private CustomCourseAdapter mAdapter;

    /**
     * Cleared after the first time the reminder dialog is shown, so it appears at most once per
     * fragment instance.
     */
    private boolean mShowRemind = true;
    private List<Course> mCourseList = new ArrayList<Course>();
    /**
     * The handler is built during field initialisation, so it is bound to the looper of the thread
     * that constructs the fragment. It holds the fragment only weakly so queued messages don't
     * keep it alive.
     */
    private CustomHandler mHandler = new CustomHandler(this);
    /**
     * Last server page merged into the list; reset to 1 by a full load and incremented by each
     * non-empty append.
     */
    private int mCurrentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new CustomCourseAdapter(getActivity(), new ArrayList<Course>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.kcb_fragment_customer_course, container, false);
            initView();
            initLinstener();
            // The first load is a full reload (isAppended false), which clears the list and reads
            // stored courses.
            startQueryThread(false);
        }

        return mMainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_COURSE: {
                    // Only a successful return from the add screen started with REQUEST_ADD_COURSE
                    // triggers a reload.
                    if (mShowRemind && !UserDetailsManager.isLogined(activity)) {
                        mShowRemind = false;
                        RemindDialog dialog = new RemindDialog(activity);
                        dialog.setTipsMessage(R.string.kcb_dialog_info);
                        dialog.setConfirmButtonText(R.string.kcb_btn_info);
                        dialog.show();
                    }
                    startQueryThread(false);
                    break;
                }
            }
        }
    }


    private void initView() {
        mListView = (XListView)mMainView.findViewById(R.id.course_list);
        mNetStateView = (RequestStateView)mMainView.findViewById(R.id.net_state_view);
        mNetStateView.setContentViewId(R.id.course_list);
        mListView.setAdapter(mAdapter);
        // Pull-up loading stays off until a successful load shows the server has more rows than
        // are listed.
        mListView.setPullLoadEnable(false);
        addCoureseLayout = (LinearLayout) mMainView.findViewById(R.id.adding_course);
    }

    private void initLinstener() {
        mListView.setOnItemClickListener(new ItemClickListener());
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the list and runs only the server query, so stored courses are
                // not re-read or re-uploaded here.
                mCourseList.clear();
                Thread thread = new Thread(new QueryRunnable(false));
                thread.start();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
        addCoureseLayout.setOnClickListener(new ClickListener());
    }

    /**
     * Reloads the list. Stored courses are read on a full reload, but the server is queried only when a user
     * is logged in. When isAppended is false the in-memory list is emptied first, so a fresh load
     * starts over.
     */
    private void startQueryThread(boolean isAppended) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!isAppended) {
            mCourseList.clear();
            new Thread(new QueryLocalCourseRunable()).start();
        }
            if (UserDetailsManager.isLogined(activity)) {
            Thread thread = new Thread(new QueryRunnable(isAppended));
            thread.start();

                if (!isAppended) {
                    // The request status is shown only for a full server reload, not for appends,
                    // which use the list footer instead.
                    mNetStateView.showRequestStatus();
                }
        }
    }

    private void loadMoreData() {
        startQueryThread(true);
    }


    /**
     * Runs on a worker thread and makes a blocking request, so it must not be called on the UI
     * thread. It reports the outcome only by sending a message to mHandler.
     */
    private void queryCustomCourse(boolean isAppended) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(activity);

        // The current semester comes from cached JSON. When nothing is cached or it cannot be
        // parsed, a default SemesterDetail supplies the year and term codes.
        String currentSemesterJson = PreferenceUtils.getString(activity, "DataCache", "currenSemesterCache", null);
        SemesterDetail currentSemeter = GsonUtils.parseJson(currentSemesterJson, SemesterDetail.class);
        if (currentSemeter == null) {
            currentSemeter = new SemesterDetail();
        }
        Course.CourseListData result;
        if (isAppended) {
            // Appends request the page after the last merged one: after a full load mCurrentPage
            // is 1, so page 2 is fetched.
            result = client.queryCustomerCourse(mCurrentPage+1, 20,
                    currentSemeter.yearCode, currentSemeter.termCode);
        } else {
            result = client.queryCustomerCourse(1, 20, currentSemeter.yearCode, currentSemeter.termCode);

        }
        Message msg;
        if (result == null) {
            msg = mHandler.obtainMessage(isAppended?EVENT_APPEND_ERROR:EVENT_COURSE_ERROR);
        } else {
            // The login code is checked before the result code, so an account problem is reported
            // as EVENT_ACCOUT_EXCPTION even for an append.
            if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else {
                if (result.mResultCode != 1) {
                    msg = mHandler.obtainMessage(isAppended?EVENT_APPEND_ERROR:EVENT_COURSE_ERROR);
                } else {
                    msg = mHandler.obtainMessage(isAppended?EVENT_APPEND_OK:EVENT_COURSE_OK, result.mData);

                }
            }
        }
        msg.sendToTarget();
    }

    private void showAddCourseUI() {
        Intent intent = new Intent(getActivity(), CustomCourseActivity.class);
        startActivityForResult(intent, REQUEST_ADD_COURSE);
    }


    /**
     * Called on the handler's thread. Local courses may already be in mCourseList, so server rows
     * are appended after them rather than replacing them.
     */
    private void handleQueryingCourseEvent(boolean successful, Course.CourseList courses) {
        mListView.stopRefresh();
        if (successful) {
            // The empty status is shown only when the server reports zero and no stored courses
            // were added either.
            if (courses.count == 0 && mCourseList.size() == 0) {
                mNetStateView.showNothingStatus();
            } else {
                mNetStateView.showSuccessfulStatus();
            }

            mCurrentPage =1;
            mCourseList.addAll(courses.data!=null?courses.data:new ArrayList<Course>());
            mAdapter.setData(mCourseList);
            // Pull-up loading stays on while fewer rows are listed than the server total. For
            // example, with 20 of 45 shown it stays on, and at 45 of 45 it turns off. Stored
            // courses count toward the size too.
            mListView.setPullLoadEnable(mCourseList.size()<courses.count);
        } else {
            // A failed full load shows the failure status and a toast. The rows already in the
            // list are kept.
            mNetStateView.showFailedStatus();
            Activity activity = getActivity();
            if (activity != null) {
                ToastUtils.showToast(activity, R.string.customer_course_null);
            }
        }
    }

    private void handleAppendingEvent(boolean successful, Course.CourseList courses) {
        mListView.stopLoadMore();
        if (successful) {
            // An empty page leaves mCurrentPage unchanged, so the next pull asks for the same page
            // again. A failed append only stops the footer.
            if (courses.data != null && courses.data.size() > 0) {
                mCurrentPage++;
                mCourseList.addAll(courses.data);
                mAdapter.setData(mCourseList);
                mListView.setPullLoadEnable(mCourseList.size()<courses.count);
            }
        }
    }

    /**
     * Stored courses are added to the same list that server results fill. When logged in, they are
     * also uploaded in the background, and the list is loaded again afterwards.
     */
    private void handlerLocalCourse(List<Course> localCourseList) {
        // The local and server workers run independently, so their results can reach the list in
        // either order.
        mCourseList.addAll(localCourseList);
        mAdapter.setData(mCourseList);
        Activity activity = getActivity();
        if (activity != null && UserDetailsManager.isLogined(activity)) {
            new Thread(new AddingRunnable(localCourseList)).start();
        }
    }

    /**
     * Runs the handle methods on the looper thread, away from the worker threads that produce the
     * results.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<CustomCourseFragment> mFragementRef;

        public CustomHandler(CustomCourseFragment fragment) {
            mFragementRef = new WeakReference<CustomCourseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomCourseFragment fragment = mFragementRef.get();
            // The fragment may already be collected by the time a worker's message arrives, and
            // then the message is dropped.
            if (fragment == null) {
                return;
            }

            if (msg.what == fragment.EVENT_COURSE_OK) {
                fragment.handleQueryingCourseEvent(true,(Course.CourseList)msg.obj);
            } else if (msg.what == fragment.EVENT_COURSE_ERROR) {
                fragment.handleQueryingCourseEvent(false, null);
            } else if (msg.what == fragment.EVENT_APPEND_OK) {
                fragment.handleAppendingEvent(true, (Course.CourseList)msg.obj);
            } else if (msg.what == fragment.EVENT_APPEND_ERROR) {
                fragment.handleAppendingEvent(false, null);
            } else if (msg.what == fragment.EVENT_LOCAL_COURSE) {
                fragment.handlerLocalCourse((List<Course>) msg.obj);
            } else if (msg.what == fragment.EVENT_ACCOUT_EXCPTION) {
                // On an account error, both the refresh and load-more indicators are stopped,
                // because the failing request may have been either one.
                fragment.mListView.stopRefresh();
                fragment.mListView.stopLoadMore();
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    CustomApplication customApplication = (CustomApplication) activity.getApplication();
                    customApplication.askTologin(activity);
                }
                fragment.mNetStateView.showFailedStatus();
            }
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adding_course:
                    showAddCourseUI();
                    break;
                default:
                    break;
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The list adds header views ahead of the adapter's rows, so the header count is
            // subtracted to get the adapter index.
            Course course = (Course)mAdapter.getItem(position - mListView.getHeaderViewsCount());
            if (course != null) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivty.class);
                intent.putExtra("scheduleId", course.scheduleId);
                // scheduleType is passed under the key "isCustom", which is the key the details
                // screen receives it by.
                intent.putExtra("isCustom", course.scheduleType);
                intent.putExtra("courseName", course.courseName);
                startActivity(intent);
            }
        }
    }

    private class QueryRunnable implements Runnable {

        private boolean mIsAppended;

        public QueryRunnable(boolean isAppended) {
            mIsAppended = isAppended;
        }

        @Override
        public void run() {
            queryCustomCourse(mIsAppended);
        }
    }

    private class QueryLocalCourseRunable implements Runnable {

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Reads stored courses on the worker thread and passes the list to the handler, which
            // merges it into the UI list.
            List<Course> courseLists = TimetableProviderMannager.getInstance(activity).getLocalCustomerCourse();
            Message message = mHandler.obtainMessage(EVENT_LOCAL_COURSE, courseLists);
            message.sendToTarget();
        }
    }

    /**
     * Uploads stored courses one at a time on a worker thread.
     */
    private class AddingRunnable implements Runnable {

        private List<Course> mLocalCourseList;
        private AddingRunnable(List<Course> localCourses) {
            mLocalCourseList = localCourses;
        }

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            boolean uploaded = false;
            for (Course localCourse : mLocalCourseList) {
                AddingCustomCourseParams params = new AddingCustomCourseParams();
                params.setCourseName(localCourse.courseName);
                params.setClassroom(localCourse.room);
                params.setTeacher(localCourse.teacherName);
                params.setWeek(localCourse.week);
                params.setDayOfWeek(localCourse.iweekday);
                params.setBeginPeriod(localCourse.beginPeriod);
                params.setEndPeriod(localCourse.endPeriod);
                params.setRetry(false);
                params.setUniqueId(localCourse.scheduleId);
                params.setYearCode(localCourse.yearCode);
                params.setTermCode(localCourse.termCode);
                // A new blocking client is built for each course. Each request is independent, so
                // one failure does not stop the rest.
                KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(activity);
                Course.CourseData result = client.addCustomerCourse(params);
                // A course is replaced only when the server accepts it: the server's copy is
                // inserted, then the local row with the same scheduleId is deleted. A rejected
                // course stays stored and is uploaded again on the next full reload.
                if (result != null && result.mResultCode == 1) {
                    uploaded = true;
                    Course resultCourse = result.mData;
                    //更新数据库
                    TimetableProviderMannager.getInstance(activity).insertCourse(resultCourse);
                    TimetableProviderMannager.getInstance(activity).deleteCourseByScheduleIds(localCourse.scheduleId);
                }
            }
            // 上传后重新加载，列表换成服务器的副本（本地那份已删除）
            if (uploaded) {
                // The reload is posted to the handler so that startQueryThread, which touches the
                // list and the status view, runs on the handler's thread rather than on this
                // worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startQueryThread(false);
                    }
                });
            }
        }
    }
}
