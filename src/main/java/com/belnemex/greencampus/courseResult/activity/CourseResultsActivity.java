/*
 * Shows a student's course results for each semester, with a second tab for make-up results.
 * onCreate builds the views, wires the listeners and starts a background thread that fetches the
 * semester list. The result comes back through CustomerHandler on the main thread, where
 * handleSemesterEvent caches it in preferences or falls back to the cached copy. Once
 * mSemesterList is set, mSemesterIndex picks the semester whose name is shown and whose results
 * CourseResultsFragment queries; the picker, the retry button and getNextTermResults change or
 * reload that selection. RequestStateView switches between loading, success, empty, failure and
 * offline states.
 */
package com.belnemex.greencampus.courseResult.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.dialog.SemesterPicker;
import com.belnemex.greencampus.courseResult.fragment.CourseResultsFragment;
import com.belnemex.greencampus.courseResult.fragment.MakeUpFragment;
import com.belnemex.greencampus.courseResult.http.CourseResultHttpClient;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.courseResult.http.impl.CourseResultHttpClientFactory;
import com.belnemex.greencampus.courseResult.http.params.QueryingSemesterParams;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.inCampus.CacheData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: CourseResultsActivity.java
 * @Description: 教务成绩查询界面
 */
public class CourseResultsActivity extends Activity {

    /**
     * 学期信息查询Event
     */
    private final int EVENT_SEMERSTER = 1;

    /**
     * 点击事件处理
     */
    private ClickListener mListener;

    /**
     * 学期点击控件
     */
    private RelativeLayout mSemesterLayout;

    /**
     * 补考成绩点击控件
     */
    private RelativeLayout mMakeUpLayout;

    /**
     * 返回图标
     */
    private ImageView mBackImage;

    /**
     * 当前显示学期
     */
    private TextView mSemesterView;

    /**
     * 本学期成绩
     */
    private CourseResultsFragment mResultsFragment;

    /**
     * 补考成绩
     */
    private MakeUpFragment mMakeUpFragment;

    /**
     * 主线程Handler
     */
    private CustomerHandler mHandler = new CustomerHandler(this);

    /**
     * 学期信息
     */
    private List<SemesterDetail> mSemesterList;

    /**
     * 学期选择下拉框
     */
    private SemesterPicker mSemesterPicker;

    /**
     * 网络请求状态类
     */
    private RequestStateView mRequestStateView;

    /**
     * 当前显示的学期
     */
    private int mSemesterIndex = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The order matters: the views must exist before listeners are attached to them, and
        // before querySemesterData sets the loading state on mRequestStateView.
        initView();
        initListener();
        querySemesterData();
    }

    /**
     * 获取下个学期的成绩
     */
    public void getNextTermResults() {
        // 若成绩view已被添加，请求网络数据
        if (mSemesterIndex >= mSemesterList.size() - 1) {
            // mSemesterList must already be loaded. At the last index, for example index 4 of a
            // 5-item list, only a toast is shown.
            ToastUtils.showToast(this, R.string.tip_last_term);
        } else {
            // The index advances even when the results fragment is not attached; in that case only
            // the label update and the query are skipped.
            mSemesterIndex ++;
            if (mResultsFragment.isAdded()) {
                mSemesterView.setText(mSemesterList.get(mSemesterIndex).name);
                mResultsFragment.queryCourseResultData(mSemesterList.get(mSemesterIndex));
            }
        }
    }

    /**
     * 初始化视图信息
     */
    private void initView() {
        setContentView(R.layout.cj_activity_course_results);
        mBackImage = (ImageView) findViewById(R.id.back_image);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.content_layout);
        mSemesterLayout = (RelativeLayout) findViewById(R.id.semester_layout);
        mMakeUpLayout = (RelativeLayout) findViewById(R.id.make_up_layout);
        mSemesterView = (TextView) findViewById(R.id.semester_view);
        mResultsFragment = new CourseResultsFragment();
        mMakeUpFragment = new MakeUpFragment();
        mSemesterPicker = new SemesterPicker(this);
        // Makes semester results the initial tab before any semester data exists; results are
        // queried later, once a semester list arrives.
        showSemesterResults();
    }

    /**
     * 加载缓存数据
     */
    private void loadLocalData() {
        // 读取缓存数据
        String datajson = PreferenceUtils.getString(this, "DataCache",
                "semesterCache", null);
        // The cache holds the JSON list that handleSemesterEvent writes after a successful fetch.
        List<SemesterDetail> semesterList = GsonUtils.parseJson(datajson,
                new TypeToken<ArrayList<SemesterDetail>>() {
                });

        // 填充界面数据
        if (semesterList == null || semesterList.size() == 0) {
            // When there are no cached semesters, a live connection means the request itself
            // failed; otherwise the offline view is shown.
            if (NetworkUtils.isConnectivityActive(this)) {
                mRequestStateView.showFailedStatus();
            } else {
                mRequestStateView.showNetWorkStatus();
            }
        } else {
            mSemesterList = semesterList;
            mSemesterPicker.refreshData(mSemesterList);
            // Keeps the current mSemesterIndex, which is 0 on first load, so a retry shows the
            // same semester again.
            mSemesterView.setText(mSemesterList.get(mSemesterIndex).name);
            if (mResultsFragment.isAdded()) {
                mResultsFragment.queryCourseResultData(mSemesterList.get(mSemesterIndex));
            }
            mRequestStateView.showSuccessfulStatus();

            // Cached data is shown, but the user is still told when the device is offline.
            if (!NetworkUtils.isConnectivityActive(this)) {
                ToastUtils.showToast(this, R.string.network_is_disconnected);
            }
        }
    }

    /**
     * 初始化视图监听
     */
    private void initListener() {
        mListener = new ClickListener();
        mBackImage.setOnClickListener(mListener);
        mSemesterLayout.setOnClickListener(mListener);
        mMakeUpLayout.setOnClickListener(mListener);
        mSemesterPicker.setOnSemesterSelectListener(new SemesterSelectListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
    }

    /**
     * 处理学期信息查询Event
     *
     * @param data 学期信息查询结果
     */
    private void handleSemesterEvent(SemesterDetail.SemesterData data) {
        // Only result code 1 counts as success. A null result or any other code falls through to
        // the cached list.
        if (data != null && data.mResultCode == 1) {
            if (data.mData == null || data.mData.size() == 0) {
                // A successful but empty list shows the empty state and leaves the cache
                // untouched.
                mRequestStateView.showNothingStatus();
            } else {
                // 写入缓存
                PreferenceUtils.putString(this, "DataCache",
                        "semesterCache", GsonUtils.objectToJson(data.mData));

                // The fresh list has just replaced the cache, so loadLocalData can show it when a
                // later request fails.
                mSemesterList = data.mData;
                mSemesterPicker.refreshData(mSemesterList);
                mSemesterView.setText(mSemesterList.get(mSemesterIndex).name);
                // The fragment may not be attached yet, because fragment commits run
                // asynchronously, or the make-up tab may be showing; in either case no query is
                // sent.
                if (mResultsFragment.isAdded()) {
                    mResultsFragment.queryCourseResultData(mSemesterList.get(mSemesterIndex));
                }
                mRequestStateView.showSuccessfulStatus();
            }
        } else {
            // 加载缓存
            loadLocalData();
        }
    }

    /**
     * 切换到指定view
     *
     * @param fragment 待显示的视图
     */
    private void replaceFragment(Fragment fragment) {
        // Skips a fragment that is already attached, so tapping the current tab again does not
        // replace it with itself.
        if (fragment != null && !fragment.isAdded()) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 显示学期成绩
     */
    private void showSemesterResults() {
        mSemesterLayout.setSelected(true);
        mMakeUpLayout.setSelected(false);
        replaceFragment(mResultsFragment);
    }

    /**
     * 显示补考成绩
     */
    private void showMakeUpResults() {
        mSemesterLayout.setSelected(false);
        mMakeUpLayout.setSelected(true);
        replaceFragment(mMakeUpFragment);
    }

    /**
     * 显示学期选择
     */
    private void showSemesterPicker() {
        mSemesterPicker.showAsDropDown(mSemesterLayout);
    }

    /**
     * 查询学期信息
     */
    private void querySemesterData() {
        QueryingSemesterParams params = new QueryingSemesterParams();
        params.setSchoolId(CacheData.sSchoolId);
        params.setAdmissionYear(CacheData.sYear);

        // Each call starts a new thread so the blocking HTTP call stays off the main thread; its
        // result returns through mHandler.
        Thread thread = new Thread(new SemesterDataRunnable(params));
        thread.start();
        // The loading state is set right after start. The result is posted to the main thread's
        // queue, so it is handled only after this method returns.
        mRequestStateView.showRequestStatus();
    }

    /**
     * 点击事件监听
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick( View view ) {
            switch (view.getId()) {
                case R.id.back_image:
                    CourseResultsActivity.this.finish();
                    break;

                case R.id.semester_layout:
                    // Opens the picker and switches to the semester results tab. The state view is
                    // forced to its success state whatever the request's outcome.
                    showSemesterPicker();
                    showSemesterResults();
                    mRequestStateView.showSuccessfulStatus();
                    break;

                case R.id.make_up_layout:
                    showMakeUpResults();
                    mRequestStateView.showSuccessfulStatus();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 学期信息查询
     */
    private class SemesterDataRunnable implements Runnable {
        private QueryingSemesterParams mParams;

        public SemesterDataRunnable( QueryingSemesterParams params ) {
            mParams = params;
        }

        @Override
        public void run() {
            // Runs on the worker thread, so the synchronous client blocks here until the request
            // finishes.
            CourseResultHttpClient client = CourseResultHttpClientFactory
                    .buildSynHttpClient(CourseResultsActivity.this);
            SemesterDetail.SemesterData data = client.querySemesterList(mParams);
            // data may be null. obtainMessage carries it as msg.obj to CustomerHandler, whose
            // handleSemesterEvent treats null as a failure.
            mHandler.obtainMessage(EVENT_SEMERSTER, data).sendToTarget();
        }
    }

    /**
     * 学期选择监听
     */
    private class SemesterSelectListener implements SemesterPicker.OnSemesterSelectListener {
        @Override
        public void onSelect(int position) {
            // position indexes mSemesterList directly. Unlike getNextTermResults, the query is
            // sent without checking that the fragment is attached.
            mSemesterIndex = position;
            SemesterDetail semester = mSemesterList.get(position);
            mSemesterView.setText(semester.name);
            mResultsFragment.queryCourseResultData(semester);
            mSemesterPicker.dismiss();
        }
    }

    /**
     * 网络请求重试
     */
    private class RetryListener implements RequestStateView.OnRetryListener {
        @Override
        public void onClick() {
            querySemesterData();
        }
    }

    /**
     * 主线程Handler
     */
    private static class CustomerHandler extends Handler {

        /**
         * Holds the activity weakly so queued messages do not keep a finished activity in memory;
         * if the activity has been collected, the message is dropped.
         */
        private WeakReference<CourseResultsActivity> mActivityRef;

        /**
         * The handler is created together with the activity, so it uses the main thread's looper
         * and handleMessage runs there.
         */
        public CustomerHandler( CourseResultsActivity activity ) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage( Message msg ) {
            CourseResultsActivity activity = mActivityRef.get();
            if (activity != null) {
                // EVENT_SEMERSTER is the only message type handled; any other message is ignored.
                if (msg.what == activity.EVENT_SEMERSTER) {
                    activity.handleSemesterEvent((SemesterDetail.SemesterData) msg.obj);
                }
            }
        }
    }
}
