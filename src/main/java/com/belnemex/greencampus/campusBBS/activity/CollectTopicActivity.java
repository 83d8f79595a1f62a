/*
 * Loads a paged list of topics from the client's collected-topic query and shows it in a
 * pull-to-refresh XListView. Each query runs on a new background thread and posts its result to
 * CustomerHandler, which runs the matching update on the main thread, so mMyTopicList, mPage and
 * the views are only changed there. A successful first page replaces the list and is cached as
 * JSON in preferences. A failed first page falls back to that cache. A topic opened for detail can
 * come back changed and replace its row.
 */
package com.belnemex.greencampus.campusBBS.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.adapter.TopicAdapter;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectTopicActivity extends Activity {

    /**
     * Message codes for CustomerHandler; REQUEST_TOPIC_DETAIL is an activity request code, so
     * sharing the value 1 with EVENT_TOPIC_OK causes no clash.
     */
    private final int EVENT_TOPIC_OK = 1;
    private final int EVENT_TOPIC_ERROR = 2;
    private final int EVENT_MORE_TOPIC_OK = 3;
    private final int EVENT_MORE_TOPIC_ERROR = 4;
    private final int REQUEST_TOPIC_DETAIL = 1;


    private ImageView mBack;

    private XListView mTopicListView;
    private TopicAdapter mAdapter;
    /**
     * Adapter index of the topic last opened for detail, used to put the returned topic back at
     * the same slot.
     */
    private int mSelectTopic;

    private RequestStateView mRequestStateView;

    private CustomerHandler mHandler = new CustomerHandler(this);

    /**
     * mPage is the last page merged into the list; mTotalCount is the server's total, compared
     * with the list size to decide whether pull-to-load-more stays enabled.
     */
    private int mPage = 1;
    private int mTotalCount = 0;

    private List<Topic> mMyTopicList = new ArrayList<Topic>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful detail result replaces the entry, so the row shows the topic as the
        // detail screen left it without reloading.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TOPIC_DETAIL) {
            Topic data1 = (Topic)data.getSerializableExtra("topicdata");
            mMyTopicList.set(mSelectTopic, data1);
            mAdapter.refreshData(mMyTopicList, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // The query starts after the views and listeners exist, because its handler callbacks
        // update them.
        startQueryMyTopic();
    }

    @Override
    public void finish() {
        ToastUtils.cancelToast();
        // setResult must run before super.finish() for the caller to receive RESULT_OK when the
        // adapter reports an operation.
        if (mAdapter.getOperated()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.tb_activity_collect_topic);
        mTopicListView = (XListView)findViewById(R.id.topic_listview);
        mBack = (ImageView)findViewById(R.id.back_image);
        mRequestStateView = (RequestStateView) findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.topic_listview);
        mAdapter = new TopicAdapter(this);
        mTopicListView.setAdapter(mAdapter);
    }

    private void initListener() {
        ClickListener listener = new ClickListener();
        mBack.setOnClickListener(listener);
        mTopicListView.setOnItemClickListener(new ItemClickListener());
        mTopicListView.setXListViewListener(new LoadDataListener());
        mRequestStateView.setOnRetryListener(new ReTryLisener());
    }

    /**
     * Fallback after a failed first-page query: warns if offline, then shows the last cached page
     * or the failed status when no cache exists.
     */
    private void initData() {
        if (!NetworkUtils.isConnectivityActive(this)) {
            ToastUtils.showToast(this, (R.string.network_is_disconnected));
        }
        String datajson = PreferenceUtils.getString(this, "DataCache", "collectTopicCache", null);
        if (StringUtils.isNullOrEmpty(datajson)) {
          mRequestStateView.showFailedStatus();
        }
        else {
          hanlderTopicData(GsonUtils.parseJson(datajson, Topic.TopicList.class));
        }
    }

    /**
     * Used on create and on retry; unlike refreshTopicList it also switches the state view to its
     * loading status.
     */
    private void startQueryMyTopic(){
        Thread thread = new Thread(new QueryMyTopicRunnable(false));
        thread.start();
        mRequestStateView.showRequestStatus();
    }

    private void loadMoreTopic() {
        Thread thread = new Thread(new QueryMyTopicRunnable(true));
        thread.start();
    }

    private void refreshTopicList() {
        Thread thread = new Thread(new QueryMyTopicRunnable(false));
        thread.start();
    }

    private class QueryMyTopicRunnable implements Runnable {

        private boolean mIsMore = false;

        private int mQueryPage = 1;

        /**
         * The page is fixed here on the main thread, not when run: with mPage 2 a load-more asks
         * for page 3, while a refresh always asks for page 1.
         */
        public QueryMyTopicRunnable(boolean isMore) {
            mIsMore = isMore;

            if (isMore) {
                mQueryPage = mPage + 1;
            } else {
                mQueryPage = 1;
            }
        }

        @Override
        public void run() {
            BBSHttpClient client = BBSHttpClientFactory.buildSynHttpClient(CollectTopicActivity.this);
            QueryingTopicParams params = new QueryingTopicParams();
            params.setPage(mQueryPage);
            // Twenty rows per page; the paging arithmetic relies on this matching what the server
            // returns.
            params.setRows(20);
            Topic.TopicListData response = client.queryCollectedTopic(params);
            Message msg;
            // Only result code 1 counts as success; a null response or any other code posts the
            // matching error event with no payload.
            if (response != null && response.mResultCode == 1) {
                msg = mHandler.obtainMessage(mIsMore ? EVENT_MORE_TOPIC_OK: EVENT_TOPIC_OK, response.mData);
            }
            else {
                msg = mHandler.obtainMessage(mIsMore ? EVENT_MORE_TOPIC_ERROR: EVENT_TOPIC_ERROR);
            }
            msg.sendToTarget();
        }
    }

    /**
     * Handles a first page, either fresh or from cache, so it resets paging to page 1 and stops
     * the refresh indicator before checking the data.
     */
    private void hanlderTopicData(Topic.TopicList topicListData) {
        mPage = 1;
        mTopicListView.stopRefresh();
        if (topicListData != null && topicListData.data != null) {
            PreferenceUtils.putString(this, "DataCache", "collectTopicCache", GsonUtils.objectToJson(topicListData));
            // A count of 0 shows the empty status and leaves the previous list in place.
            if (topicListData.count == 0) {
                mRequestStateView.showNothingStatus();
            } else {
                mTotalCount = topicListData.count;
                mMyTopicList = topicListData.data;
                mAdapter.refreshData(mMyTopicList, false);
                mRequestStateView.showSuccessfulStatus();
                // Example: count 45 with 20 rows leaves load-more enabled; after two more pages
                // the size reaches 45 and it is disabled.
                if (mMyTopicList.size() >= mTotalCount) {
                    mTopicListView.setPullLoadEnable(false);
                }
                else {
                    mTopicListView.setPullLoadEnable(true);
                }
            }
        } else {
            mRequestStateView.showFailedStatus();
        }
    }

    private void handlerTopicDataFailed() {
        mTopicListView.stopRefresh();
        initData();
    }

    /**
     * mPage advances only when a page is merged, so a failed load-more retries the same page next
     * time.
     */
    private void handlerMoreTopicData(Topic.TopicList topicListData) {
        mTopicListView.stopLoadMore();
        if (topicListData != null && topicListData.data != null) {
            if (topicListData.count == 0) {
                mRequestStateView.showNothingStatus();
            } else {
                mPage += 1;
                // Appends to the list object taken from the first page's response, which the
                // adapter also received.
                mMyTopicList.addAll(topicListData.data);
                mAdapter.refreshData(mMyTopicList, false);
                if (mMyTopicList.size() >= mTotalCount) {
                    mTopicListView.setPullLoadEnable(false);
                }
            }
        } else {
            mRequestStateView.showFailedStatus();
        }
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; messages arriving after it is collected are dropped. It is created as a
     * field during construction, so it is bound to the main thread's looper.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<CollectTopicActivity> mActivity;

        public CustomerHandler(CollectTopicActivity activity) {
            mActivity = new WeakReference<CollectTopicActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            CollectTopicActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == activity.EVENT_TOPIC_OK) {
                    activity.hanlderTopicData((Topic.TopicList)msg.obj);
                }
                else if (msg.what == activity.EVENT_MORE_TOPIC_OK) {
                    activity.handlerMoreTopicData((Topic.TopicList)msg.obj);
                }
                else if (msg.what == activity.EVENT_MORE_TOPIC_ERROR) {
                    // A failed load-more only stops the footer; the list and page number stay as
                    // they were.
                    activity.mTopicListView.stopLoadMore();
                }
                else if (msg.what == activity.EVENT_TOPIC_ERROR) {
                    activity.handlerTopicDataFailed();
                }
            }
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header views first; with one header, position 3 maps to adapter
            // item 2.
            int topicHeaderCount = mTopicListView.getHeaderViewsCount();
            if (position >= topicHeaderCount) {
                Topic data1 = mAdapter.getItem(position - topicHeaderCount);
                if (data1 != null) {
                    Intent intent = new Intent(CollectTopicActivity.this, TopicDetailActivity.class);
                    intent.putExtra("topicId", data1.id);
                    startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
                    mSelectTopic = position - topicHeaderCount;
                }
            }
        }
    }

    private class ReTryLisener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            // Retry reruns the full first-page query with the loading status.
            startQueryMyTopic();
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

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the back image is handled; it goes through finish() so the result logic runs.
            switch (view.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
