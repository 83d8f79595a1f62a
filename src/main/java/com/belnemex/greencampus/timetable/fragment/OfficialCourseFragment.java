/*
 * Shows a searchable, paged list of school courses, optionally narrowed by day of week, start
 * period and week taken from the fragment arguments. Each query runs on a new background thread in
 * synchronizeCourse, which builds the request from the current filters, search text and cached
 * semester. The result goes back to the main thread as a Message through CustomHandler, tagged
 * with a generation number. Only messages whose generation matches mQueryGeneration reach the
 * handlers, which replace the list for a fresh query or append to it for a load-more request.
 */
package com.belnemex.greencampus.timetable.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NumeralConverter;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.adapter.OfficialCourseAdapter;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;
import com.belnemex.greencampus.timetable.http.params.QueryingCourseListParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OfficialCourseFragment extends Fragment
{

    private View mMainView;
    private XListView mListView;
    private TextView mTimeBucket;
    private EditText mSearchEditText;
    private RequestStateView mNetStateView;

    /**
     * Message "what" codes sent by synchronizeCourse and dispatched in CustomHandler; they only
     * need to be distinct.
     */
    private final int EVENT_ACCOUT_EXCPTION = 0;

    private final int EVENT_COURSE_OK = 1;
    private final int EVENT_COURSE_ERROR = 2;

    private final int EVENT_APPEND_OK = 3;
    private final int EVENT_APPEND_ERROR = 4;

    private OfficialCourseAdapter mAdapter;
    /**
     * Backs the adapter: replaced on each successful fresh query and extended by each successful
     * append.
     */
    private List<Course> mCourseList = new ArrayList<Course>();

    private CustomHandler mHandler = new CustomHandler(this);
    /**
     * Filter values, applied to a request only when greater than zero, so 0 and -1 both mean "no
     * filter".
     */
    private int mBeginPeriod = 0;
    private int mSearchdayOfWeek = -1;// 星期
    private int mWeek = -1;// 周

    /**
     * Last page loaded into mCurrentPage; load-more asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 1;
    /**
     * Bumped by every fresh query so replies to older queries are ignored by CustomHandler.
     */
    private int mQueryGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The inflated view is kept across calls, so when the view is re-created the old list is
        // reused and no second initial query is sent.
        if (mMainView == null)
        {
            mMainView = inflater.inflate(R.layout.fragment_school_course, container, false);

            getDataFromArguments();
            initView();
            initLinstener();
            startQueryThread(null, false);
        }
        return mMainView;
    }

    private void getDataFromArguments()
    {
        Bundle bundle = getArguments();
        mSearchdayOfWeek = bundle.getInt("dayOfWeek", -1);
        // The default here is -1 while the field starts at 0; both leave the period filter off.
        mBeginPeriod = bundle.getInt("index", -1);
        mWeek = bundle.getInt("week", -1);
    }

    private void initView()
    {
        mSearchEditText = (EditText) mMainView.findViewById(R.id.search_value);
        mTimeBucket = (TextView) mMainView.findViewById(R.id.time_bucket);
        mListView = (XListView) mMainView.findViewById(R.id.course_list);
        mNetStateView = (RequestStateView) mMainView.findViewById(R.id.net_state_view);
        mNetStateView.setContentViewId(R.id.course_list);

        // With Java's remainder, 7 maps to 0 and the default -1 stays -1.
        String tempStr1 = NumeralConverter.toChineseDayOfWeek(mSearchdayOfWeek % 7);
        String tempStr2 = NumeralConverter.toLowcaseChinese(mBeginPeriod);

        // The time label is shown only when both converted strings pass these StringUtils checks;
        // otherwise it is hidden.
        if (!StringUtils.isIncludeExpression(tempStr1) && !StringUtils.isNullOrEmpty(tempStr2))
        {
            mTimeBucket.setText(getActivity().getString(R.string.course_time, tempStr1, tempStr2));

        } else
        {
            mTimeBucket.setVisibility(View.GONE);
        }

        mAdapter = new OfficialCourseAdapter(getActivity(), new ArrayList<Course>());
        // Pull-to-refresh stays off; only load-more paging is used, and it is switched on once a
        // result shows more rows remain.
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
    }

    private void initLinstener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Subtracts the header count, because the position counts the list's header views
                // and the adapter does not.
                Course course = (Course) mAdapter.getItem(position - mListView.getHeaderViewsCount());

                Activity activity = getActivity();
                if (course != null && activity != null)
                {
                    Intent intent = new Intent(activity, CourseDetailsActivty.class);
                    intent.putExtra("scheduleId", course.scheduleId);
                    // The schedule type is passed under the "isCustom" key.
                    intent.putExtra("isCustom", course.scheduleType);
                    intent.putExtra("courseName", course.courseName);
                    startActivity(intent);
                }
            }
        });

        mNetStateView.setOnRetryListener(new RetryListener());

        mTimeBucket.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the time label drops the day, period and week filters and re-runs the
                // search with only the current text.
                mBeginPeriod = 0;
                mSearchdayOfWeek = -1;// 星期
                mWeek = -1;// 周
                mTimeBucket.setVisibility(View.GONE);
                startQueryThread(mSearchEditText.getText().toString(), false);
            }
        });

        mListView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {

            }

            @Override
            public void onLoadMore()
            {
                loadMoreData();
            }
        });
        mSearchEditText.addTextChangedListener(new CustomerTextWatcher());
    }

    /**
     * Handles a fresh query: a count of 0 shows the empty state, otherwise the list is replaced
     * and paging restarts at page 1.
     */
    private void handleQueryingCourseEvent(boolean successful, Course.CourseList courses)
    {
        mListView.stopRefresh();

        if (successful)
        {
            if (courses.count == 0)
            {
                mNetStateView.showNothingStatus();
            } else
            {
                mNetStateView.showSuccessfulStatus();
                mCurrentPage = 1;
                mCourseList = courses.data != null ? courses.data : new ArrayList<Course>();
                mAdapter.setData(mCourseList);
                // Load-more is enabled while fewer rows are shown than the server total; for
                // example 20 rows of 45 enables it, and 45 of 45 disables it.
                mListView.setPullLoadEnable(mCourseList.size() < courses.count);
            }

        } else
        {
            // On failure courses is null and is not read; the failed state and toast are shown
            // only while the fragment is attached.
            Activity activity = getActivity();
            if (activity != null)
            {
                mNetStateView.showFailedStatus();
                ToastUtils.showToast(activity, R.string.error_official_course);
            }
        }
    }

    private void handleAppendingEvent(boolean successful, Course.CourseList courses)
    {
        mListView.stopLoadMore();
        // The page counter only moves when rows actually arrive, so a failed or empty append
        // leaves the next request on the same page.
        if (successful && courses.data != null && courses.data.size() > 0)
        {
            mCurrentPage++;
            mCourseList.addAll(courses.data);
            mAdapter.setData(mCourseList);
            mListView.setPullLoadEnable(mCourseList.size() < courses.count);
        }
    }

    private class CustomerTextWatcher implements TextWatcher
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Every edit starts a new fresh query, and the generation check drops replies from
            // earlier keystrokes.
            startQueryThread(s.toString(), false);
        }
    }

    private void loadMoreData()
    {
        startQueryThread(mSearchEditText.getText().toString(), true);
    }

    private class RetryListener implements RequestStateView.OnRetryListener
    {
        @Override
        public void onClick()
        {
            // Retry repeats a fresh query with no search text, even if the search box has text.
            startQueryThread(null, false);
        }
    }

    private void startQueryThread(String searchValue, boolean isAppended)
    {
        // Only fresh queries start a new generation; an append keeps the current one, so its reply
        // is dropped if a fresh query starts meanwhile.
        if (!isAppended)
        {
            mQueryGeneration++;
        }
        Thread thread = new Thread(new SchoolCourseRunnable(searchValue, isAppended));
        thread.start();
        if (!isAppended)
        {
            // The loading state is shown only for fresh queries, so load-more does not hide the
            // list.
            mNetStateView.showRequestStatus();
        }
    }

    private class SchoolCourseRunnable implements Runnable
    {
        private String mSearchValue;
        private boolean mIsAppended;
        /**
         * Read when the runnable is constructed on the calling thread, right after the increment,
         * so the thread carries the generation it belongs to.
         */
        private final int mGeneration = mQueryGeneration;

        public SchoolCourseRunnable(String searchValue, boolean isAppended)
        {
            mSearchValue = searchValue;
            mIsAppended = isAppended;
        }

        @Override
        public void run()
        {
            synchronizeCourse(mSearchValue, mIsAppended, mGeneration);
        }
    }

    /**
     * Runs on a worker thread and ends by posting exactly one message with the generation in arg1;
     * if the fragment is detached nothing is sent.
     */
    private void synchronizeCourse(String searchValue, boolean isAppended, int generation)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            KcbHttpClient client = KcbHttpClientFactory.buildSynHttpClient(activity);

            QueryingCourseListParams params = new QueryingCourseListParams();
            // Fresh queries always ask for page 1 of 20 rows; with mCurrentPage at 2, a load-more
            // asks for page 3.
            params.setPage(isAppended ? mCurrentPage + 1 : 1);
            params.setRow(20);

            String currentSemesterJson = PreferenceUtils.getString(activity, "DataCache",
                    "currenSemesterCache", null);

            // The semester comes from a cached JSON string; if it is missing or unparsable an
            // empty SemesterDetail is used, and then no year or term is sent.
            SemesterDetail currenSemeter = GsonUtils.parseJson(currentSemesterJson, SemesterDetail.class);

            if (currenSemeter == null)
            {
                currenSemeter = new SemesterDetail();
            }

            // Year and term are sent only as a pair, and only when both are non-empty.
            if (!StringUtils.isNullOrEmpty(currenSemeter.yearCode) && !StringUtils.isNullOrEmpty(currenSemeter.termCode))
            {
                params.setYearCode(currenSemeter.yearCode);
                params.setTermCode(currenSemeter.termCode);
            }

            if (searchValue != null && searchValue.length() > 0)
            {
                params.setCourseName(searchValue);
            }

            if (mSearchdayOfWeek > 0)
            {
                params.setDayOfWeek(mSearchdayOfWeek);
            }

            if (mBeginPeriod > 0)
            {
                params.setBeginPeriod(mBeginPeriod);
                // Begin and end period are the same, so only courses starting at that one period
                // are matched.
                params.setEndPeriod(mBeginPeriod);
            }

            if (mWeek > 0)
            {
                params.setWeek(mWeek);
            }

            Course.CourseListData result = client.queryCourseScheduleList(params);
            Message msg;

            // A null result counts as a request error, reported as an append or a query error
            // depending on the request.
            if (result == null)
            {
                mHandler.obtainMessage(isAppended ? EVENT_APPEND_ERROR : EVENT_COURSE_ERROR, generation, 0).sendToTarget();
                return;
            } else if (result.mLoginCode != 1)
            {
                mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION, generation, 0).sendToTarget();
                return;
            }

            if (result.mResultCode != 1)
            {
                msg = mHandler.obtainMessage(isAppended ? EVENT_APPEND_ERROR : EVENT_COURSE_ERROR, generation, 0);

            } else
            {
                // The payload is result.mData, which the handler casts to Course.CourseList.
                msg = mHandler.obtainMessage(isAppended ? EVENT_APPEND_OK : EVENT_COURSE_OK, generation, 0, result.mData);
            }
            msg.sendToTarget();
        }
    }

    private static class CustomHandler extends Handler
    {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment alive; once it is
         * collected, messages are dropped.
         */
        private WeakReference<OfficialCourseFragment> mfragmentRef;

        public CustomHandler(OfficialCourseFragment fragment)
        {
            mfragmentRef = new WeakReference<OfficialCourseFragment>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            OfficialCourseFragment fragment = mfragmentRef.get();
            // Messages from an older generation are ignored, so a slow reply cannot overwrite the
            // result of a later search.
            if (fragment != null && msg.arg1 == fragment.mQueryGeneration)
            {
                if (msg.what == fragment.EVENT_COURSE_OK)
                {
                    fragment.handleQueryingCourseEvent(true, (Course.CourseList) msg.obj);
                } else if (msg.what == fragment.EVENT_COURSE_ERROR)
                {
                    fragment.handleQueryingCourseEvent(false, null);
                } else if (msg.what == fragment.EVENT_APPEND_OK)
                {
                    fragment.handleAppendingEvent(true, (Course.CourseList) msg.obj);
                } else if (msg.what == fragment.EVENT_APPEND_ERROR)
                {
                    fragment.handleAppendingEvent(false, null);

                } else if (msg.what == fragment.EVENT_ACCOUT_EXCPTION)
                {
                    // An account error asks the application to prompt for login, but only while
                    // the fragment is still attached.
                    Activity activity = fragment.getActivity();
                    if (activity != null)
                    {
                        CustomApplication customApplication = (CustomApplication) activity.getApplication();
                        customApplication.askTologin(activity);
                    }
                }
            }
        }
    }
}
