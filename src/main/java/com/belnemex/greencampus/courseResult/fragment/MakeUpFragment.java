/*
 * Loads the student's make-up courses once, grouped by term, and shows them in an expandable list
 * whose groups all stay open. The query starts the first time the view is created, runs on a
 * background thread, and returns through a weakly referenced handler as an OK or ERROR message. A
 * failure shows the request view's failed state, and its retry runs the same query again. A
 * non-empty reply fills the adapter and expands every group; an empty reply swaps the request view
 * for a "no make-up courses" layout. Nothing is cached, and replies carry no sequence number.
 */
package com.belnemex.greencampus.courseResult.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.adapter.MakeUpAdapter;
import com.belnemex.greencampus.courseResult.http.CourseResultHttpClient;
import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.courseResult.http.impl.CourseResultHttpClientFactory;
import com.belnemex.greencampus.courseResult.http.params.QueryingCourseResultParams;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.inCampus.CacheData;

import java.lang.ref.WeakReference;
import java.util.List;

public class MakeUpFragment extends Fragment {
	private final int EVENT_RESULTS_OK = 0x01;
	private final int EVENT_RESULTS_ERROR = 0x02;
	private View mMainView;
	private ExpandableListView mCourseResultList;
	private RequestStateView mRequestStateView;
	private LinearLayout mNoMakeUpLayout;

	private MakeUpAdapter mAdapter;
	private List<CourseResult.TermReturningCourse> mResultList;

	/**
	 * With no sequence check, a retry started while an earlier request is still pending means both
	 * replies are handled, in the order they arrive.
	 */
	private static class CustomerHandler extends Handler {
		private WeakReference<MakeUpFragment> mFrReference;

		public CustomerHandler(MakeUpFragment makeUpFragment) {
			mFrReference = new WeakReference<MakeUpFragment>(makeUpFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MakeUpFragment makeUpFragment = mFrReference.get();
			if (makeUpFragment == null) {
				return;
			}
			if (msg.what == makeUpFragment.EVENT_RESULTS_ERROR) {
				makeUpFragment.mRequestStateView.showFailedStatus();
			} else if (msg.what == makeUpFragment.EVENT_RESULTS_OK) {
				CourseResult.ReturningCourseResultListData data = (CourseResult.ReturningCourseResultListData) msg.obj;
				if (data != null) {
					makeUpFragment.handlerMakeUpData(data.mData);
				}
			}
		}
	}

	private CustomerHandler mHandler = new CustomerHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.cj_fragment_returning_course,
					container, false);

			initView();
			initListener();
			// Querying happens only on the first inflation; later onCreateView calls reuse the
			// view and start no new request.
			queryMakeUpData();
		}

		return mMainView;
	}

	private void initView() {
		mCourseResultList = (ExpandableListView) mMainView
				.findViewById(R.id.make_up_course_list);
		mNoMakeUpLayout = (LinearLayout) mMainView
				.findViewById(R.id.no_make_up_layout);

		mRequestStateView = (RequestStateView) mMainView
				.findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.make_up_course_list);
		mAdapter = new MakeUpAdapter(getActivity());
		mCourseResultList.setAdapter(mAdapter);
	}

	private void initListener() {
		mCourseResultList.setOnGroupClickListener(new GroupViewClick());

		mRequestStateView.setOnRetryListener(new retryQuery());
	}

	private void queryMakeUpData() {
		QueryingCourseResultParams params = new QueryingCourseResultParams();
		params.setSchoolId(CacheData.sSchoolId);
		// No year or term code is set, only the admission year along with school and credentials,
		// so this query is not tied to one semester.
		params.setAdmissionYear(CacheData.sYear);
		params.setEducationalAccount(CacheData.sEducationnalAccount);
		params.setEducationalPassword(CacheData.sEducationnalPwd);

		Thread thread = new Thread(new MakeUpCourseRunnable(params));
		thread.start();
		// Undoes what an earlier empty reply did in handlerMakeUpData, so a re-run query shows the
		// loading state again.
		mNoMakeUpLayout.setVisibility(View.GONE);
		mRequestStateView.setVisibility(View.VISIBLE);
		mRequestStateView.showRequestStatus();
	}

	private class MakeUpCourseRunnable implements Runnable {
		private QueryingCourseResultParams mParams;

		public MakeUpCourseRunnable(QueryingCourseResultParams params) {
			mParams = params;
		}

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				CourseResultHttpClient client = CourseResultHttpClientFactory
						.buildSynHttpClient(activity);
				CourseResult.ReturningCourseResultListData resultData = client
						.queryReturningCourse(mParams);

				Message msg = null;
				if (resultData != null
						&& resultData.mResultCode == 1) {
					// Only the message code and the reply object are set here; arg1 is left
					// unused.
					msg = mHandler.obtainMessage(EVENT_RESULTS_OK, resultData);
				} else {
					msg = mHandler.obtainMessage(EVENT_RESULTS_ERROR);
				}
				msg.sendToTarget();
			}
		}
	}

	private void handlerMakeUpData(List<CourseResult.TermReturningCourse> returningCourseList) {
		if (returningCourseList.size() != 0) {
			mResultList = returningCourseList;
			mAdapter.refreshData(mResultList);
			// This runs after refreshData so that getGroupCount reflects the new data; with three
			// terms, groups 0, 1 and 2 are expanded.
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mCourseResultList.expandGroup(i);
			}

			mRequestStateView.showSuccessfulStatus();
		} else {
			// For an empty list, the request view is hidden entirely rather than marked
			// successful, leaving only the "no make-up" layout visible.
			mRequestStateView.setVisibility(View.GONE);
			mNoMakeUpLayout.setVisibility(View.VISIBLE);
		}
	}

	private class retryQuery implements RequestStateView.OnRetryListener {
		@Override
		public void onClick() {
			queryMakeUpData();
		}
	}

	// Consumes group clicks so the groups stay expanded
	private class GroupViewClick implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view,
				int groupPosition, long id) {
			// Returning true tells the list the click is handled, so its default expand/collapse
			// toggle does not run.
			return true;
		}

	}
}
