/*
 * Shows the signed-in user's own topics in a paged list, with a remind bar for unread messages
 * about them and a filter picker that can open the collected topics instead. Each network query
 * runs on a new thread with a synchronous client and posts its result as a Message to
 * CustomHandler, which calls the matching handler method on the main thread. A first-page result
 * is saved to a preference cache, and a later failed query falls back to that cache. A load-more
 * result is appended to mMyTopicList and advances mPage. Results from the detail and
 * collected-topic screens come back through onActivityResult.
 */
package com.belnemex.greencampus.campusBBS.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.TopicAdapter;
import com.belnemex.greencampus.campusBBS.dialog.MyTopicFilterPicker;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.data.UnreadTopicMessage;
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
 * 我的话题：自己发表的话题(可删除)，筛选到收藏的话题，以及关于我的话题的新消息入口
 */
public class MyTopicActivity extends BaseActivity {

	/**
	 * Message what codes sent by the worker runnables and dispatched in
	 * CustomHandler.handleMessage; each value must stay distinct.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_MY_TOPIC_OK = 1;
	private final int EVENT_MY_TOPIC_ERROR = 2;
	private final int EVENT_MY_TOPIC_MORE_OK = 3;
	private final int EVENT_MY_TOPIC_MORE_ERROR = 4;
	private final int EVENT_UNREAD_MESSAGE = 5;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_TOPIC_DETAIL = 1;
	private final int REQUEST_COLLECT_TOPIC = 2;

	/**
	 * Created with the activity on the main thread, so it posts to the main looper; it holds the
	 * activity only weakly.
	 */
	private CustomHandler mHandler = new CustomHandler(this);

	@ViewId(R.id.my_topic_listview)
	private XListView mTopicListView;

	@ViewId(R.id.request_state_view)
	private RequestStateView mRequestStateView;

	@ViewId(R.id.filter_image)
	private ImageView mFilterImage;

	@ViewId(R.id.tv_remind)
	private TextView mRemindView;

	private TopicAdapter mAdapter;
	private MyTopicFilterPicker mFilterPicker;
	/**
	 * The same list object is handed to the adapter; a first-page result replaces it and a
	 * load-more result appends to it.
	 */
	private List<Topic> mMyTopicList;
	/**
	 * Adapter index of the row last opened in the detail screen, used to replace that row when the
	 * detail screen returns.
	 */
	private int mSelectTopic;
	// 最后加载的页码
	private int mPage = 1;
	/**
	 * Count from the last unread query; it is passed to the messages screen and reset to 0 once
	 * that screen is opened.
	 */
	private int mUnreadCount;

	@Override
	protected int getLayoutId() {
		return R.layout.tb_activity_my_topic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the state view which content view its request, nothing, failed and successful
		// states apply to.
		mRequestStateView.setContentViewId(R.id.my_topic_listview);
		mAdapter = new TopicAdapter(this);
		mTopicListView.setAdapter(mAdapter);
		mFilterPicker = new MyTopicFilterPicker(this);
		initListener();
		// The topic list and the unread count are fetched on two separate threads at once, so
		// their results may arrive in either order.
		startQueryMyTopic();
		new Thread(new QueryUnreadRunnable()).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled detail or collect screen leaves the list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_TOPIC_DETAIL && data != null) {
			// The detail screen returns the topic with its new counts; it replaces the tapped row.
			Topic topic = (Topic) data.getSerializableExtra(TopicDetailActivity.KEY_TOPIC_DATA);
			// Bounds check, because a refresh may have replaced the list while the detail screen
			// was open, leaving fewer rows than the tapped index.
			if (topic != null && mMyTopicList != null && mSelectTopic < mMyTopicList.size()) {
				mMyTopicList.set(mSelectTopic, topic);
				mAdapter.refreshData(mMyTopicList, true);
			}
		} else if (requestCode == REQUEST_COLLECT_TOPIC) {
			// Collected topics may have changed in that screen, so the first page is fetched again
			// without showing the loading state.
			refreshTopicList();
		}
	}

	/**
	 * Handles the back, filter and remind views; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.filter_image:
			mFilterPicker.showAsDropDown(mFilterImage);
			break;
		case R.id.tv_remind:
			showTopicMessages();
			break;
		default:
			break;
		}
	}

	private void initListener() {
		mTopicListView.setOnItemClickListener(new ItemClickListener());
		mTopicListView.setXListViewListener(new LoadDataListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
		mFilterPicker.setOnFilterListner(new FilterListener());
	}

	/**
	 * Opening the messages counts as reading them, so the caller may clear its unread mark.
	 */
	private void showTopicMessages() {
		Intent intent = new Intent(this, MyTopicCommentActivity.class);
		intent.putExtra(MyTopicCommentActivity.KEY_UNREAD_COUNT, mUnreadCount);
		startActivity(intent);
		mUnreadCount = 0;
		mRemindView.setVisibility(View.GONE);
		setResult(RESULT_OK);
	}

	/**
	 * Full reload of page 1 that also shows the in-progress state; used at start, on retry and
	 * when the own-topics filter is picked.
	 */
	private void startQueryMyTopic() {
		new Thread(new QueryMyTopicRunnable(false)).start();
		mRequestStateView.showRequestStatus();
	}

	/**
	 * Reloads page 1 without the loading state, for pull-to-refresh and for the return from
	 * collected topics.
	 */
	private void refreshTopicList() {
		new Thread(new QueryMyTopicRunnable(false)).start();
	}

	/**
	 * Asks for page mPage + 1; mPage itself advances only when that page arrives with rows.
	 */
	private void loadMoreTopic() {
		new Thread(new QueryMyTopicRunnable(true)).start();
	}

	/**
	 * Applies a first-page result. mPage is reset to 1 first, so the next load-more asks for page
	 * 2. A null result or null data shows the failed state, and an empty list shows the nothing
	 * state.
	 */
	private void handlerTopicData(Topic.TopicList topicListData) {
		mPage = 1;
		mTopicListView.stopRefresh();
		if (topicListData != null && topicListData.data != null) {
			// The cache is written before the empty check, so an empty result also replaces older
			// cached topics.
			PreferenceUtils.putString(this, "DataCache", PreferenceUtils.KEY_MY_TOPIC_CACHE,
					GsonUtils.objectToJson(topicListData));
			if (topicListData.data.size() == 0) {
				mRequestStateView.showNothingStatus();
				return;
			}
			mMyTopicList = topicListData.data;
			// true: my own topics, each row offers delete
			mAdapter.refreshData(mMyTopicList, true);
			mRequestStateView.showSuccessfulStatus();
			// Load-more stays enabled while fewer rows are held than the server's total, e.g. 20
			// of 45 enables it and 45 of 45 disables it.
			mTopicListView.setPullLoadEnable(mMyTopicList.size() < topicListData.count);
		} else {
			mRequestStateView.showFailedStatus();
		}
	}

	/**
	 * On failure it warns when there is no connectivity, then shows the last cached first page, if
	 * any, through handlerTopicData, which writes the same cache back.
	 */
	private void handlerTopicDataFailed() {
		mTopicListView.stopRefresh();
		if (!NetworkUtils.isConnectivityActive(this)) {
			ToastUtils.showToast(this, R.string.network_is_disconnected);
		}
		String datajson = PreferenceUtils.getString(this, "DataCache",
				PreferenceUtils.KEY_MY_TOPIC_CACHE, null);
		if (StringUtils.isNullOrEmpty(datajson)) {
			mRequestStateView.showFailedStatus();
		} else {
			handlerTopicData(GsonUtils.parseJson(datajson, Topic.TopicList.class));
		}
	}

	/**
	 * Appends a further page. An empty or missing page only stops the footer spinner, so load-more
	 * stays enabled and can be tried again.
	 */
	private void handlerMoreTopicData(Topic.TopicList topicListData) {
		mTopicListView.stopLoadMore();
		if (topicListData != null && topicListData.data != null && topicListData.data.size() > 0) {
			// Page 2 arriving moves mPage from 1 to 2, so the next load-more asks for page 3.
			mPage++;
			mMyTopicList.addAll(topicListData.data);
			mAdapter.refreshData(mMyTopicList, true);
			mTopicListView.setPullLoadEnable(mMyTopicList.size() < topicListData.count);
		}
	}

	/**
	 * A count of zero or less hides the remind bar; otherwise the bar shows with the number
	 * formatted into the string.
	 */
	private void handlerUnreadMessage(UnreadTopicMessage message) {
		mUnreadCount = message.count;
		if (mUnreadCount > 0) {
			mRemindView.setText(getString(R.string.bbs_new_message_count, mUnreadCount));
			mRemindView.setVisibility(View.VISIBLE);
		} else {
			mRemindView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs one page query off the main thread. The page number is fixed in the constructor, which
	 * runs on the calling thread, so the worker never reads mPage.
	 */
	private class QueryMyTopicRunnable implements Runnable {
		private boolean mIsMore;
		private QueryingTopicParams mParams;

		public QueryMyTopicRunnable(boolean isMore) {
			mIsMore = isMore;
			mParams = new QueryingTopicParams();
			// The first page is always 1; a load-more asks for the page after the last one loaded,
			// with 20 rows a page.
			mParams.setPage(isMore ? mPage + 1 : 1);
			mParams.setRows(20);
		}

		@Override
		public void run() {
			BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(MyTopicActivity.this);
			Topic.TopicListData topicData = client.queryPersonalTopic(mParams);
			Message msg;
			// A non-null reply whose login code is not 1 is treated as a lost session and takes
			// priority over the result code; a null reply falls through to the error branch.
			if (topicData != null && topicData.mLoginCode != 1) {
				msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			} else if (topicData != null && topicData.mResultCode == 1) {
				// Only the mData part travels to the handler, which casts it to Topic.TopicList.
				msg = mHandler.obtainMessage(mIsMore ? EVENT_MY_TOPIC_MORE_OK : EVENT_MY_TOPIC_OK, topicData.mData);
			} else {
				msg = mHandler.obtainMessage(mIsMore ? EVENT_MY_TOPIC_MORE_ERROR : EVENT_MY_TOPIC_ERROR);
			}
			msg.sendToTarget();
		}
	}

	private class QueryUnreadRunnable implements Runnable {
		@Override
		public void run() {
			BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(MyTopicActivity.this);
			UnreadTopicMessage.UnreadTopicMessageData result = client.queryUnreadMessage();
			// Only a successful reply with data is posted; any other result leaves the remind bar
			// as it is.
			if (result != null && result.mResultCode == 1 && result.mData != null) {
				mHandler.obtainMessage(EVENT_UNREAD_MESSAGE, result.mData).sendToTarget();
			}
		}
	}

	/**
	 * Static class with a weak reference, so queued messages do not hold the activity; once it has
	 * been collected, messages are dropped.
	 */
	private static class CustomHandler extends Handler {
		private WeakReference<MyTopicActivity> mActivityRef;

		public CustomHandler(MyTopicActivity activity) {
			mActivityRef = new WeakReference<MyTopicActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyTopicActivity activity = mActivityRef.get();
			if (activity != null) {
				// The what codes are instance fields, so they are read through the activity that
				// the reference yields.
				if (msg.what == activity.EVENT_MY_TOPIC_OK) {
					activity.handlerTopicData((Topic.TopicList) msg.obj);
				} else if (msg.what == activity.EVENT_MY_TOPIC_ERROR) {
					activity.handlerTopicDataFailed();
				} else if (msg.what == activity.EVENT_MY_TOPIC_MORE_OK) {
					activity.handlerMoreTopicData((Topic.TopicList) msg.obj);
				} else if (msg.what == activity.EVENT_MY_TOPIC_MORE_ERROR) {
					// A failed load-more only stops the footer spinner; the rows and the page
					// number stay as they were.
					activity.mTopicListView.stopLoadMore();
				} else if (msg.what == activity.EVENT_UNREAD_MESSAGE) {
					activity.handlerUnreadMessage((UnreadTopicMessage) msg.obj);
				} else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
					// On a lost session the application asks the user to log in again from this
					// activity.
					CustomApplication app = (CustomApplication) activity.getApplication();
					app.askTologin(activity);
				}
			}
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include header views, so they are subtracted to get the adapter
			// index, and a tap on a header is ignored; e.g. with one header, position 3 is adapter
			// row 2.
			int headerCount = mTopicListView.getHeaderViewsCount();
			if (position >= headerCount) {
				Topic topic = mAdapter.getItem(position - headerCount);
				if (topic != null) {
					mSelectTopic = position - headerCount;
					Intent intent = new Intent(MyTopicActivity.this, TopicDetailActivity.class);
					// Only the id is sent; the detail screen returns the whole updated topic under
					// KEY_TOPIC_DATA.
					intent.putExtra(TopicDetailActivity.KEY_TOPIC_ID, topic.id);
					startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
				}
			}
		}
	}

	private class FilterListener implements MyTopicFilterPicker.onFilterListener {
		@Override
		public void filterMyTopic() {
			// Picking own topics reloads the list in place, with the loading state.
			startQueryMyTopic();
		}

		@Override
		public void filterCollectTopic() {
			// 收藏的话题在单独的界面里，返回时如有改动则刷新
			Intent intent = new Intent(MyTopicActivity.this, CollectTopicActivity.class);
			startActivityForResult(intent, REQUEST_COLLECT_TOPIC);
		}
	}

	/**
	 * Pull-to-refresh reloads page 1, and the footer asks for the next page.
	 */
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

	private class RetryListener implements RequestStateView.OnRetryListener {
		@Override
		public void onClick() {
			// The retry button in the failed state restarts the full first-page query with the
			// loading state.
			startQueryMyTopic();
		}
	}
}
