/*
 * Fetches a student's course results for one semester on a background thread and shows them in a
 * list. queryCourseResultData is the entry point: it records the semester, bumps a query sequence
 * number, and starts a runnable that calls the HTTP client and posts an OK or ERROR message,
 * tagged with that number, to a handler. The handler ignores replies from superseded queries; on
 * success it displays the list and caches it in preferences under a per-semester key. On error it
 * reloads from that cache, showing the failed state only if nothing is cached. An empty result
 * shows a "no score" image whose tap asks the host activity for the next term's results.
 */
package com.belnemex.greencampus.courseResult.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.activity.CourseResultsActivity;
import com.belnemex.greencampus.courseResult.adapter.ResultAdapter;
import com.belnemex.greencampus.courseResult.http.CourseResultHttpClient;
import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.courseResult.http.impl.CourseResultHttpClientFactory;
import com.belnemex.greencampus.courseResult.http.params.QueryingCourseResultParams;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.inCampus.CacheData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseResultsFragment extends Fragment {
	/**
	 * Message codes for the handler; the sequence number of the query that produced a message
	 * travels in arg1.
	 */
	private final int EVENT_RESULTS_OK = 0x01;
	private final int EVENT_RESULTS_ERROR = 0x02;

	private View mMainView;
	private ListView mResultListView;
	private RequestStateView mRequestStateView;
	private ImageView mNoScore;

	private ResultAdapter mAdapter;

	private List<CourseResult> mCourseResultList;
	/**
	 * Set by every query and read by retry and by both cache accesses, which build their key from
	 * its year and term codes. Those paths therefore need a query to have run first.
	 */
	private SemesterDetail mCurrentSemerter;
	/**
	 * Incremented once per query and captured by each runnable when it is created. For example, if
	 * query A gets 1 and query B then gets 2, A's late reply carries arg1 = 1, which no longer
	 * matches, so it is discarded.
	 */
	private int mQuerySeq;

	/**
	 * Holds the fragment only weakly; once the fragment has been collected, incoming messages are
	 * ignored.
	 */
	private static class CustomerHandler extends Handler {
		private WeakReference<CourseResultsFragment> mFragmentRef;

		public CustomerHandler(CourseResultsFragment courseFragment) {
			mFragmentRef = new WeakReference<CourseResultsFragment>(
					courseFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CourseResultsFragment courseFragment = mFragmentRef.get();
			if (courseFragment == null) {
				return;
			}
			// A result of an earlier query is dropped once a newer query has started.
			if (msg.arg1 != courseFragment.mQuerySeq) {
				return;
			}
			if (msg.what == courseFragment.EVENT_RESULTS_ERROR) {
				// The error path does not show a failure directly; initData first tries the cached
				// copy for the current semester.
				courseFragment.initData();

			} else if (msg.what == courseFragment.EVENT_RESULTS_OK) {
				CourseResult.CourseResultListData data = (CourseResult.CourseResultListData) msg.obj;
				courseFragment.handleCourseResultData(data.mData);
			}
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread constructing the fragment. handleMessage
	 * therefore runs there, not on the worker thread, which is where the views are updated.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and then reused on later calls, so lookups and listeners are
		// set up only on the first call.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.cj_fragment_course_result,
					container, false);

			initView();
			initListener();

		}

		return mMainView;
	}

	private void initView() {
		mResultListView = (ListView) mMainView
				.findViewById(R.id.checked_results_list);
		mRequestStateView = (RequestStateView) mMainView
				.findViewById(R.id.net_state_view);

		mRequestStateView.setContentViewId(R.id.checked_results_list);

		mNoScore = (ImageView) mMainView.findViewById(R.id.no_score);

		mAdapter = new ResultAdapter(getActivity());
		mResultListView.setAdapter(mAdapter);
	}

	private void initListener() {
		mRequestStateView.setOnRetryListener(new retryQuery());

		mNoScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the fragment to be hosted by CourseResultsActivity.
				CourseResultsActivity activity = (CourseResultsActivity) getActivity();
				activity.getNextTermResults();
			}
		});
	}

	// Falls back to the cached results of the current semester when the query fails
	private void initData() {
		final Activity activity = getActivity();
		if (activity != null) {
			// The toast is informational only; the cache lookup below runs whether or not the
			// network is up.
			if (!NetworkUtils.isConnectivityActive(activity)) {
				ToastUtils.showToast(activity,
						R.string.network_is_disconnected);
			}
			// This is the same key that handleCourseResultData writes: "scoreCache" followed by
			// the semester's year and term codes, so it still hits after a restart.
			String datajson = PreferenceUtils.getString(activity,
					"DataCache",
					"scoreCache" + mCurrentSemerter.yearCode + mCurrentSemerter.termCode, null);
			// With no cached copy, the request view switches to its failed state, from which the
			// user can retry.
			if (StringUtils.isNullOrEmpty(datajson)) {
				mRequestStateView.showFailedStatus();

			} else {
				List<CourseResult> courseResultList = GsonUtils.parseJson(
						datajson, new TypeToken<ArrayList<CourseResult>>() {
						});

				handleCourseResultData(courseResultList);
			}
		}

	}

	public void queryCourseResultData(SemesterDetail semester) {
		mCurrentSemerter = semester;
		// The increment must come before the runnable is constructed, because the runnable's mSeq
		// initializer reads mQuerySeq at that moment.
		mQuerySeq++;
		QueryingCourseResultParams params = new QueryingCourseResultParams();
		params.setYearCode(semester.yearCode);
		params.setTermCode(semester.termCode);
		params.setSchoolId(CacheData.sSchoolId);
		params.setEducationalAccount(CacheData.sEducationnalAccount);
		params.setEducationalPassword(CacheData.sEducationnalPwd);

		Thread thread = new Thread(new CourseResultDataRunnable(params));
		thread.start();

		mRequestStateView.showRequestStatus();
	}

	private class retryQuery implements
			com.belnemex.greencampus.framework.widget.RequestStateView.OnRetryListener {

		@Override
		public void onClick() {
			// Before any query has run, no semester is known, so retry does nothing.
			if (mCurrentSemerter != null) {
				queryCourseResultData(mCurrentSemerter);
			}
		}
	}

	private class CourseResultDataRunnable implements Runnable {
		private QueryingCourseResultParams mParams;
		private final int mSeq = mQuerySeq;

		public CourseResultDataRunnable(QueryingCourseResultParams params) {
			mParams = params;
		}

		@Override
		public void run() {
			// If the fragment is detached when the thread runs, no client is built and no message
			// is sent.
			Activity activity = getActivity();
			if (activity != null) {
				CourseResultHttpClient client = CourseResultHttpClientFactory
						.buildSynHttpClient(activity);

				CourseResult.CourseResultListData resultData = client
						.queryCourseResult(mParams);

				Message msg = null;
				// Only result code 1 counts as success; a null reply or any other code takes the
				// error path and so falls back to the cache.
				if (resultData != null
						&& resultData.mResultCode == 1) {
					msg = mHandler.obtainMessage(EVENT_RESULTS_OK, mSeq, 0, resultData);
				} else {
					msg = mHandler.obtainMessage(EVENT_RESULTS_ERROR, mSeq, 0);
				}

				msg.sendToTarget();
			}

		}

	}

	private void hideNoScoreView(Context context) {
		Animation animViewGone = AnimationUtils.loadAnimation(context,
				R.anim.anim_view_gone);
		// The hide animation plays only when the image is not already gone, so repeated successful
		// loads do not replay it.
		if (mNoScore.getVisibility() != View.GONE) {
			mNoScore.startAnimation(animViewGone);
			mNoScore.setVisibility(View.GONE);
		}
		mRequestStateView.setVisibility(View.VISIBLE);
	}

	private void showNoScoreView(Context context) {
		Animation animViewVisible = AnimationUtils.loadAnimation(context,
				R.anim.anim_view_visible);
		mNoScore.startAnimation(animViewVisible);
		mNoScore.setVisibility(View.VISIBLE);
		mRequestStateView.setVisibility(View.GONE);
	}

	private void handleCourseResultData(List<CourseResult> courseResultList) {
		Activity activity = getActivity();
		if (activity != null) {
			// A null or empty list shows the "no score" image and skips the cache write, so an
			// empty reply never overwrites an earlier cached list.
			if (courseResultList == null || courseResultList.size() == 0) {
				showNoScoreView(activity);
			} else {
				hideNoScoreView(activity);
				mCourseResultList = courseResultList;
				mAdapter.refreshData(mCourseResultList);
				// Uses the same key that initData reads. When the list itself came from the cache,
				// this simply writes it back re-serialized.
				PreferenceUtils.putString(activity,
						"DataCache",
						"scoreCache" + mCurrentSemerter.yearCode + mCurrentSemerter.termCode,
						GsonUtils.objectToJson(courseResultList));
				mRequestStateView.showSuccessfulStatus();
			}
		}
	}
}
