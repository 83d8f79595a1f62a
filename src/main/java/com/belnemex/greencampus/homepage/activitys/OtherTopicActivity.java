/*
 * Loads another user's topics through a synchronous BBS client on a new thread per request. Each
 * result goes to CustomHandler, which calls the matching handler method on the activity's thread.
 * mPage holds the last page shown: a first load or refresh asks for page 1, and load-more asks for
 * mPage + 1. mMyTopicList is the shown list; a first page replaces it and each further page is
 * appended. A failed first load falls back to the cached first page, and tapping a topic opens its
 * detail screen.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.campusBBS.adapter.TopicAdapter;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lists the topics of the user passed in the "userId" extra, 20 per page. The first page is cached
 * under "DataCache"/"myTopicCache" followed by the user id.
 */
public class OtherTopicActivity extends BaseActivity {

	/**
	 * Message.what codes compared in CustomHandler; REQUEST_TOPIC_DETAIL is instead the request
	 * code for the detail screen.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_MY_TOPIC_OK=3;
	private final int EVENT_MY_TOPIC_ERROR=4;
	private final int EVENT_MY_TOPIC_MORE_OK=5;
	private final int EVENT_MY_TOPIC_MORE_ERROR=6;
	private final int REQUEST_TOPIC_DETAIL=1;
	
	private CustomHandler mHandler = new CustomHandler(this);
	
	@ViewId(R.id.my_comment)
	private ImageView mMyCommentImage;
	
	@ViewId(R.id.topic_listview)
	private XListView mTopicListView;
	
	private TopicAdapter mAdapter;
	
	private List<Topic> mMyTopicList;

	@ViewId(R.id.request_state_view)
	private RequestStateView mRequestStateView;
	
	/**
	 * Last page loaded. After the first page it is 1, so load-more asks for page 2 and success
	 * raises it to 2.
	 */
	private int mPage=1;
	private String mUserId;

	@Override
	protected int getLayoutId() {
		return R.layout.my_other_topic;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getIntent().getStringExtra("userId");
		init();
		initListener();
		startQueryMyTopic();
	}

	private void init() {
		mRequestStateView.setContentViewId(R.id.topic_listview);
		mAdapter = new TopicAdapter(this);
		mTopicListView.setAdapter(mAdapter);
	}
	
	private void initListener() {
		mTopicListView.setOnItemClickListener(new ItemClickListener());
		mTopicListView.setXListViewListener(new LoadDataListener());
		mRequestStateView.setOnRetryListener(new ReTryLisener());
	}
	
	/**
	 * Used for the first load and for retry, and shows the loading state; refreshTopicList sends
	 * the same page 1 query without showing it.
	 */
	private void startQueryMyTopic() {
		Thread thread = new Thread(new QueryMyTopicRunnable(false));
		thread.start();
		mRequestStateView.showRequestStatus();
	}
	private void loadMoreTopic(){
		Thread thread = new Thread(new QueryMyTopicRunnable(true));
		thread.start();
	}
	private void refreshTopicList() {
		Thread thread = new Thread(new QueryMyTopicRunnable(false));
		thread.start();
	}
	/**
	 * Handles a first page, fresh or replayed from cache, and rewrites the cache either way. mPage
	 * returns to 1, and load-more stays on while fewer items are shown than the server count, for
	 * example 20 of 45.
	 */
	private void hanlderTopicData(Topic.TopicList topicListData) {
		mPage = 1;
		mTopicListView.stopRefresh();
		if (topicListData != null&& topicListData.data!=null) {
				PreferenceUtils.putString(this, "DataCache", "myTopicCache" + mUserId,
						GsonUtils.objectToJson(topicListData));
				mMyTopicList = topicListData.data;
				mAdapter.refreshData(mMyTopicList, false);
				mRequestStateView.showSuccessfulStatus();
				if ( mMyTopicList.size()>= topicListData.count) {
					mTopicListView.setPullLoadEnable(false);
				} else {
					mTopicListView.setPullLoadEnable(true);
				}
		} else {
			// A null payload or list shows the failed state without reading the cache; only
			// handlerTopicDataFailed falls back to it.
			mRequestStateView.showFailedStatus();
		}	
	}
	
	private void handlerTopicDataFailed() {
		mTopicListView.stopRefresh();
		initTopicData();
	}
	
	private void initTopicData() {
		// The disconnected toast only informs; the cache is still read below.
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		}

		String datajson = PreferenceUtils.getString(this, "DataCache",
				"myTopicCache" + mUserId, null);
		if (StringUtils.isNullOrEmpty(datajson)) {
			mRequestStateView.showFailedStatus();
		} else {
			// Going through hanlderTopicData shows the cached page exactly like a fresh one,
			// including resetting mPage.
			Topic.TopicList data = GsonUtils.parseJson(datajson, Topic.TopicList.class);
			hanlderTopicData(data);
		}
	}
	
	/**
	 * Appends to mMyTopicList and passes the whole list to the adapter. With a count of 45, pages
	 * of 20, 20 and 5 reach 45 items and switch load-more off.
	 */
	private void handlerMoreTopicData(Topic.TopicList topicListData) {
		mTopicListView.stopLoadMore();
		if (topicListData != null&& topicListData.data!=null) {
			// A zero server count shows the empty state over the list and leaves mPage unchanged.
			if (topicListData.count==0) {
				mRequestStateView.showNothingStatus();
			}else{
				mPage++;
				mMyTopicList.addAll(topicListData.data);
				mAdapter.refreshData(mMyTopicList, true);
				if ( mMyTopicList.size()>= topicListData.count) {
					mTopicListView.setPullLoadEnable(false);
				} else {
					mTopicListView.setPullLoadEnable(true);
				}
			}
		} else {
			mRequestStateView.showFailedStatus();
		}	
	}
	/**
	 * Built on the calling thread, so the page is computed from mPage when the user asks, not when
	 * the worker runs.
	 */
	private class QueryMyTopicRunnable implements Runnable {

		private boolean mIsMore;
		private QueryingTopicParams mParams;
		
		public QueryMyTopicRunnable(boolean isMore) {
			mIsMore = isMore;
			int mQueryPage;
			if (isMore) {
				mQueryPage = mPage + 1;
			} else {
				mQueryPage = 1;
			}
			QueryingTopicParams params=new QueryingTopicParams();
			params.setUserId(mUserId);
			params.setPage(mQueryPage);
			params.setRows(20);
			mParams=params;
		}
		
		@Override
		public void run() {
			BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(OtherTopicActivity.this);
			Topic.TopicListData topicData = client.queryOtherTopic(mParams);
			Message msg = null;
			// Only a non-null response with result code 1 counts as success; anything else is
			// reported as an error for the same kind of request.
			if (topicData != null && topicData.mResultCode == 1) {
				msg = mHandler.obtainMessage(mIsMore ? EVENT_MY_TOPIC_MORE_OK : EVENT_MY_TOPIC_OK, topicData.mData);
			} else {
				msg = mHandler.obtainMessage(mIsMore ? EVENT_MY_TOPIC_MORE_ERROR : EVENT_MY_TOPIC_ERROR);
			}

			msg.sendToTarget();
		}

	}
	
	private static class CustomHandler extends Handler {
		
		private WeakReference<OtherTopicActivity> mActivityRef;
		public CustomHandler(OtherTopicActivity activity) {
			mActivityRef = new WeakReference<OtherTopicActivity>(activity);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	OtherTopicActivity activity =mActivityRef.get();
        	if (activity != null) {
        		if (msg.what == activity.EVENT_MY_TOPIC_OK) {
        			activity.hanlderTopicData((Topic.TopicList) msg.obj);
				} else if (msg.what ==activity.EVENT_MY_TOPIC_ERROR) {
					activity.handlerTopicDataFailed();
				} else if (msg.what == activity.EVENT_MY_TOPIC_MORE_OK) {
					activity.handlerMoreTopicData((Topic.TopicList) msg.obj);
				} else if (msg.what == activity.EVENT_MY_TOPIC_MORE_ERROR) {
					// A failed load-more only stops the load-more indicator; the shown list and
					// mPage are kept.
					activity.mTopicListView.stopLoadMore();
				} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
					CustomApplication app = (CustomApplication) activity.getApplication();
					app.askTologin(activity);
				}
        		}
        }

    }
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Click positions include header views, so the header count is subtracted to get the
			// adapter index, and taps on headers are ignored.
			int headerCount = mTopicListView.getHeaderViewsCount();
			if (position >= headerCount) {
				final Topic topic = mAdapter.getItem(position - headerCount);
				if (topic != null) {
					Intent intent = new Intent(OtherTopicActivity.this, TopicDetailActivity.class);
					intent.putExtra("topicId", topic.id);
					startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
				}
			}
		}

	}
	
	private class LoadDataListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			refreshTopicList();
			
		}

		@Override
		public void onLoadMore() {
			loadMoreTopic();
			
		}

	}
	
	private class ReTryLisener implements RequestStateView.OnRetryListener{

		@Override
		public void onClick() {
			// Retry repeats the full first load and shows the loading state.
			startQueryMyTopic();
			
		}
		
	}
}
