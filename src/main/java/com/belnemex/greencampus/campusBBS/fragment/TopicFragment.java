/*
 * Lists forum topics with three sort tabs, a school/sex filter, pull-to-refresh and load-more
 * paging. queryTopics runs a QueryingTopicRunnable on a new thread; it calls the HTTP client
 * synchronously and posts an event code to CustomerHandler, which hands the result to the normal,
 * refresh or more handler on the handler's thread. First-page results are cached in preferences
 * under "topicCache" plus the sort type, and a failed normal request falls back to that cache.
 * mTopic remembers the opened topic so the detail screen's result can patch its counters both in
 * the list and in the cache.
 */
package com.belnemex.greencampus.campusBBS.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.activity.PublishTopicActivity;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.campusBBS.adapter.TopicAdapter;
import com.belnemex.greencampus.campusBBS.dialog.FilterDialog;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.data.Topic.TopicList;
import com.belnemex.greencampus.campusBBS.http.data.Topic.TopicListData;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams.SortType;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.http.data.UserDetail.Sex;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends BaseFragment {

	private TopicAdapter mAdapter;
	private List<Topic> mTopicList = new ArrayList<Topic>();
	private SortType mSortType = SortType.Newest;
	/**
	 * Pages loaded from the server: 0 after a cache fallback, 1 after a first-page load, plus one
	 * per successful load-more; More requests ask for mPage + 1.
	 */
	private int mPage = 0;

	@ViewId(R.id.iv_add_topic)
	private ImageView mAddingImg;

	@ViewId(R.id.topic_listview)
	private XListView mTopicListView;

	@ViewId(R.id.new_topic)
	private TextView mNewTopic;

	@ViewId(R.id.praise_topic)
	private TextView mPraiseTopic;

	@ViewId(R.id.hot_topic)
	private TextView mHotTopic;

	@ViewId(R.id.tv_filter)
	private TextView mFilter;

	@ViewId(R.id.net_state_view)
	private RequestStateView mRequestStateView;
	private FilterDialog mFilterDialog;
	private Sex mSex = Sex.Unknown;
	private String mSchoolId = null;

	/**
	 * Six message codes, one per request type (Normal, More, Refresh) and outcome; CustomerHandler
	 * maps each to its handler method.
	 */
	private final int EVENT_TOPIC_OK = 1;
	private final int EVENT_TOPIC_ERROR = 2;
	private final int EVENT_MORE_TOPIC_OK = 3;
	private final int EVENT_MORE_TOPIC_ERROR = 4;
	private final int EVENT_REFRESH_TOPIC_OK = 5;
	private final int EVENT_REFRESH_TOPIC_ERROR = 6;

	/**
	 * The Handler is built during field initialisation, so messages are handled on the looper of
	 * the thread that creates the fragment.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	private Topic mTopic;

	private final int REQUEST_PUBLISH_CODE = 0;
	private final int REQUEST_TOPIC_DETAIL = 1;

	@Override
	protected int getLayoutId() {
		return R.layout.tb_fragment_topic;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup and the first query happen only while mMainView is null; later calls return the
		// existing view without querying again.
		if (mMainView == null) {
			super.onCreateView(inflater, container, savedInstanceState);
			initView();
			initListener();
			queryTopics(RequestType.Normal);
		}
		return mMainView;
	}

	@Override
	protected void handleResult(int requestCode, int resultCode, Intent data) {
		// Ignores any result other than RESULT_OK; a returned topic is merged into the list, and a
		// publish triggers a refresh of page 1.
		if (resultCode == Activity.RESULT_OK)
			if (requestCode == REQUEST_TOPIC_DETAIL) {
				handleTopicDetailEvent(data);
			} else if (requestCode == REQUEST_PUBLISH_CODE) {
				queryTopics(RequestType.Refresh);
			}
	}

	private void handleTopicDetailEvent(Intent data) {
		// Copies goodNum, collectId, praise and commentNum onto mTopic, the item last opened from
		// the list, then redraws the list and patches the cache.
		Topic topic = (Topic) data.getSerializableExtra("topicdata");
		if (topic != null) {
			mTopic.goodNum = topic.goodNum;
			mTopic.collectId = topic.collectId;
			mTopic.praise = topic.praise;
			mTopic.commentNum = topic.commentNum;
			mAdapter.refreshData(mTopicList, false);
			modifyCacheData(topic);
		}
	}

	private void modifyCacheData(Topic topic) {
		Activity activity = getActivity();
		if (activity != null) {
			// The cache holds one JSON TopicList per sort type, read here with the current
			// mSortType.
			String datajson = PreferenceUtils.getString(activity, "DataCache",
					"topicCache" + mSortType, null);
			TopicList topicListData = GsonUtils.parseJson(datajson, TopicList.class);
			// Updates only the first cached topic whose id matches and writes the cache back just
			// then; with no match the stored JSON is left as it was.
			if (topicListData != null && topicListData.data != null)
				for (Topic localTopic : topicListData.data)
					if (localTopic.id.equals(topic.id)) {
						localTopic.goodNum = topic.goodNum;
						localTopic.collectId = topic.collectId;
						localTopic.praise = topic.praise;
						localTopic.commentNum = topic.commentNum;
						PreferenceUtils.putString(activity, "DataCache",
								"topicCache" + mSortType, GsonUtils.objectToJson(topicListData));
						break;
					}
		}
	}

	private void initView() {
		mRequestStateView.setContentViewId(R.id.topic_listview);
		// The list gets one header view, so the list's click positions are offset by
		// getHeaderViewsCount in ItemClickListener.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_height_10dp, mTopicListView, false);
		mTopicListView.addHeaderView(view);

		mAdapter = new TopicAdapter(getActivity());
		mTopicListView.setAdapter(mAdapter);

		mFilterDialog = new FilterDialog(getActivity());

		// Tab selection matches the initial mSortType of Newest.
		mNewTopic.setSelected(true);
		mPraiseTopic.setSelected(false);
		mHotTopic.setSelected(false);
	}

	private void initListener() {
		ClickListener listener = new ClickListener();
		mNewTopic.setOnClickListener(listener);
		mPraiseTopic.setOnClickListener(listener);
		mHotTopic.setOnClickListener(listener);
		mFilter.setOnClickListener(listener);
		mAddingImg.setOnClickListener(listener);

		mTopicListView.setOnItemClickListener(new ItemClickListener());
		mFilterDialog.setOnFilterListner(new FilterListener());
		mRequestStateView.setOnRetryListener(new RetryLisener());
		mAdapter.setOnDepartmentClickListener(new SchoolClickedListener());
		mTopicListView.setXListViewListener(new LoadDataListener());
	}

	private void loadLocalTopics() {
		mPage = 0;
		// Page 0 marks that no server page is loaded, so a later load-more would ask for page 1.
		mTopicList = new ArrayList<Topic>();

		Activity activity = getActivity();
		if (activity != null) {
			if (!NetworkUtils.isConnectivityActive(activity))
				ToastUtils.showToast(activity, R.string.network_is_disconnected);

			String datajson = PreferenceUtils.getString(activity, "DataCache",
					"topicCache" + mSortType, null);
			TopicList topicListData = GsonUtils.parseJson(datajson, TopicList.class);
			// Missing, unparsable or empty cache shows the failed status; the offline toast above
			// is shown either way.
			if (topicListData == null || topicListData.data == null || topicListData.data.size() == 0) {
				mRequestStateView.showFailedStatus();
			} else {
				mTopicList = topicListData.data;
				mAdapter.refreshData(mTopicList, false);
				// Load-more stays off for cached data, since the cache holds only the first page
				// stored by a normal or refresh load.
				mTopicListView.setPullLoadEnable(false);
				// setStackFromBottom acts only when the value changes, so it is first set to true
				// if false, ensuring the final false call is a real change.
				if (!mTopicListView.isStackFromBottom())
					mTopicListView.setStackFromBottom(true);
				mTopicListView.setStackFromBottom(false);
				mRequestStateView.showSuccessfulStatus();
			}
		}
	}

	private void sortTopicList(SortType sortType) {
		mSortType = sortType;
		mNewTopic.setSelected(sortType == SortType.Newest);
		mPraiseTopic.setSelected(sortType == SortType.MostPraise);
		mHotTopic.setSelected(sortType == SortType.MostComment);
		queryTopics(RequestType.Normal);
	}

	private void queryTopics(RequestType type) {
		Runnable runnable = new QueryingTopicRunnable(type);
		Thread thread = new Thread(runnable);
		thread.start();
		// Only a normal request shows the full loading state; refresh and load-more use the list's
		// own indicators.
		if (type == RequestType.Normal)
			mRequestStateView.showRequestStatus();
	}

	private void goToAddingTopic() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		// Without a login this opens the login screen and requests no result, so nothing refreshes
		// afterwards.
		if (UserDetailsManager.isLogined(activity)) {
			Intent intent = new Intent(activity, PublishTopicActivity.class);
			startActivityForResult(intent, REQUEST_PUBLISH_CODE);
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void hanldeNormalEvent(boolean successful, TopicList topicListData) {
		if (successful) {
			Activity activity = getActivity();
			if (activity == null)
				return;

			// A success with no payload shows the empty state; a non-null payload is cached even
			// when its data list is empty.
			if (topicListData == null) {
				mRequestStateView.showNothingStatus();
			} else {
				PreferenceUtils.putString(activity, "DataCache",
						"topicCache" + mSortType, GsonUtils.objectToJson(topicListData));

				if (topicListData.data != null && topicListData.data.size() != 0) {
					mPage = 1;
					mTopicList = topicListData.data;
					mAdapter.refreshData(mTopicList, false);
					// Load-more is enabled while fewer topics are shown than the server's total
					// count, for example 20 of 45.
					mTopicListView.setPullLoadEnable(mTopicList.size() < topicListData.count);
					if (!mTopicListView.isStackFromBottom())
						mTopicListView.setStackFromBottom(true);
					mTopicListView.setStackFromBottom(false);
					mRequestStateView.showSuccessfulStatus();
				} else {
					mRequestStateView.showNothingStatus();
				}
			}
		} else {
			loadLocalTopics();
		}
	}

	private void handleRefreshEvent(boolean successful, TopicList topicListData) {
		// The refresh spinner is stopped first for every outcome; on failure or an empty result
		// the current list and cache stay unchanged.
		mTopicListView.stopRefresh();
		if (successful) {
			Activity activity = getActivity();
			if (activity == null || topicListData == null || topicListData.data == null
					|| topicListData.data.size() == 0)
				return;

			PreferenceUtils.putString(activity, "DataCache",
					"topicCache" + mSortType, GsonUtils.objectToJson(topicListData));

			mPage = 1;
			mTopicList = topicListData.data;
			mAdapter.refreshData(mTopicList, false);
			mRequestStateView.showSuccessfulStatus();
			if (mTopicList.size() >= topicListData.count)
				mTopicListView.setPullLoadEnable(false);
			else
				mTopicListView.setPullLoadEnable(true);
			if (!mTopicListView.isStackFromBottom())
				mTopicListView.setStackFromBottom(true);
			mTopicListView.setStackFromBottom(false);
		}
	}

	private void handleMoreEvent(boolean successful, TopicList topicListData) {
		// Appends the next page; a failed or empty page leaves mPage and the list as they were.
		mTopicListView.stopLoadMore();
		if (successful) {
			Activity activity = getActivity();
			if (activity == null || topicListData == null || topicListData.data == null
					|| topicListData.data.size() == 0)
				return;

			mTopicList.addAll(topicListData.data);
			mAdapter.refreshData(mTopicList, false);
			// For example, 40 of 45 keeps load-more on, while 45 of 45 turns it off.
			if (mTopicList.size() >= topicListData.count)
				mTopicListView.setPullLoadEnable(false);
			else
				mTopicListView.setPullLoadEnable(true);

			// Advanced only after an append, so a failed page is retried with the same number.
			mPage++;
		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.new_topic:
				sortTopicList(SortType.Newest);
				break;
			case R.id.praise_topic:
				sortTopicList(SortType.MostPraise);
				break;
			case R.id.hot_topic:
				sortTopicList(SortType.MostComment);
				break;
			case R.id.tv_filter:
				mFilterDialog.showAtLocation(mMainView, Gravity.CENTER, 0, 0);
				break;
			case R.id.iv_add_topic:
				goToAddingTopic();
				break;
			}
		}

	}

	private static class CustomerHandler extends Handler {
		/**
		 * Holds the fragment weakly so a queued message does not keep it reachable; messages that
		 * arrive after the fragment is gone or detached are dropped.
		 */
		private WeakReference<TopicFragment> mFragment;

		public CustomerHandler(TopicFragment fragment) {
			mFragment = new WeakReference<TopicFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TopicFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null)
				return;

			if (msg.what == fragment.EVENT_TOPIC_OK) {
				TopicList topicListData = (TopicList) msg.obj;
				fragment.hanldeNormalEvent(true, topicListData);
			} else if (msg.what == fragment.EVENT_TOPIC_ERROR) {
				fragment.hanldeNormalEvent(false, null);
			} else if (msg.what == fragment.EVENT_MORE_TOPIC_OK) {
				TopicList topicListData = (TopicList) msg.obj;
				fragment.handleMoreEvent(true, topicListData);
			} else if (msg.what == fragment.EVENT_MORE_TOPIC_ERROR) {
				fragment.handleMoreEvent(false, null);
			} else if (msg.what == fragment.EVENT_REFRESH_TOPIC_OK) {
				TopicList topicListData = (TopicList) msg.obj;
				fragment.handleRefreshEvent(true, topicListData);
			} else if (msg.what == fragment.EVENT_REFRESH_TOPIC_ERROR) {
				fragment.handleRefreshEvent(false, null);
			}
		}

	}

	private enum RequestType {
		Normal, Refresh, More
	}

	private class QueryingTopicRunnable implements Runnable {

		private QueryingTopicParams mParam;
		private RequestType mType;

		public QueryingTopicRunnable(RequestType type) {
			mType = type;
			mParam = new QueryingTopicParams();
			// Runs on the calling thread, so school, sex, sort and page are captured when the
			// request is made; school is sent only when non-empty and sex only when known.
			if (!StringUtils.isNullOrEmpty(mSchoolId))
				mParam.setschoolId(mSchoolId);
			if (mSex != Sex.Unknown)
				mParam.setSex(mSex.getValue());
			mParam.setSortRule(mSortType);
			// More asks for the page after mPage; normal and refresh always ask for page 1, 20
			// rows each.
			mParam.setPage(type == RequestType.More ? mPage + 1 : 1);
			mParam.setRows(20);
		}

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null)
				return;

			BBSHttpClient httpClient = BBSHttpClientFactory.buildSynHttpClient(getActivity());
			TopicListData httpResult = httpClient.queryAllTopic(mParam);
			Message msg;
			// Only result code 1 counts as success; the payload mData may still be null, which the
			// normal handler shows as empty.
			if (httpResult != null && httpResult.mResultCode == 1) {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_TOPIC_OK, httpResult.mData);
				} else {
					msg = mHandler.obtainMessage(
							mType == RequestType.Refresh ? EVENT_REFRESH_TOPIC_OK : EVENT_TOPIC_OK, httpResult.mData);
				}
			} else {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_TOPIC_ERROR);
				} else if (mType == RequestType.Refresh) {
					msg = mHandler.obtainMessage(EVENT_REFRESH_TOPIC_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_TOPIC_ERROR);
				}
			}
			msg.sendToTarget();
		}

	}

	private class FilterListener implements FilterDialog.OnFilterListener {

		@Override
		public void onFiltered(String schoolId, Sex sex) {
			// Replaces both filter values and reloads from page 1 with a full loading state.
			mSchoolId = schoolId;
			mSex = sex;
			queryTopics(RequestType.Normal);
		}

	}

	private class RetryLisener implements RequestStateView.OnRetryListener {

		@Override
		public void onClick() {
			queryTopics(RequestType.Normal);
		}

	}

	private class LoadDataListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			queryTopics(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {
			queryTopics(RequestType.More);
		}

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Activity activity = getActivity();
			if (activity == null)
				return;
			
			// Positions include the header: with one header, position 1 maps to item 0 and a tap
			// on the header is ignored.
			int count = mTopicListView.getHeaderViewsCount();
			if(position >= count) {
				mTopic = mAdapter.getItem(position - count);
				if (mTopic != null) {
					Intent intent = new Intent(activity, TopicDetailActivity.class);
					intent.putExtra("topicId", mTopic.id);
					// Only the id is passed; the detail screen returns the updated topic under
					// "topicdata", handled in handleTopicDetailEvent.
					startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
				}
			}
		}

	}
	
	private class SchoolClickedListener implements TopicAdapter.OnSchoolClickListener {

		@Override
		public void onClick(Topic topic) {
			// Sets only the school filter from the tapped topic; the sex filter and sort order are
			// kept.
			mSchoolId = topic.schoolId;
			queryTopics(RequestType.Normal);
		}

	}

}
