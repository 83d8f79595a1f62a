/*
 * Shows a paged list of "Found" records fetched from the server, with the last page-one response
 * cached in preferences. Each query builds a QueryFindThingsRunable on a new thread, and the
 * thread posts its result to CustomerHandler with an event code. The handler dispatches to
 * handleNormalEvent, handleRefreshEvent or handleMoreEvent, which update the adapter, the
 * pull-to-load flag, the state view and mPage. A normal load runs on first creation and on retry,
 * and it falls back to the cache when the server result is unusable. Refresh reloads page 1, and
 * More requests page mPage + 1 and appends the results. The add icon opens publishing for a
 * logged-in user and the login screen otherwise.
 */
package com.belnemex.greencampus.lostFound.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.lostFound.activity.PublishActivity;
import com.belnemex.greencampus.lostFound.adapter.LostFoundAdapter;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.data.LostFoundType;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;
import com.belnemex.greencampus.lostFound.http.params.QueryingLostListParams;

import java.lang.ref.WeakReference;

public class FoundFragment extends Fragment {

    /**
     * These values are used as Message.what codes; CustomerHandler compares incoming messages
     * against them to choose a handler method.
     */
    private final int EVENT_NORMAL = 1;
    private final int EVENT_MORE = 2;
    private final int EVENT_Refresh = 3;
    /**
     * Number of pages currently shown: 0 before any success, set to 1 by any page-one result or
     * cache load, and raised by one for each non-empty More result.
     */
    private int mPage;
    private XListView mFindListView;
    private LostFoundAdapter mAdapter;
    /**
     * Created in the constructor, so it binds to the Looper of the constructing thread, and
     * results are handled on that thread.
     */
    private CustomerHandler mHandler;
    private ImageView mAddingIV;
    private RequestStateView mRequestStateView;

    /**
     * The root view is kept across onCreateView calls, so views are wired and the initial query is
     * started only once per fragment instance.
     */
    private View mMainView;

    public FoundFragment() {
        super();
        mPage = 0;
        mHandler = new CustomerHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.sw_fragment_find_lost,
                    container, false);

            initView();
            initListener();

            queryLostFound(RequestType.Normal);
        }
        return mMainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        mFindListView = (XListView) mMainView.findViewById(
                R.id.find_lost_listview);
        mRequestStateView = (RequestStateView) mMainView
                .findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.find_lost_listview);
        mAddingIV = (ImageView) mMainView.findViewById(R.id.iv_add_content);

        mAdapter = new LostFoundAdapter(getActivity());
        mFindListView.setAdapter(mAdapter);
    }

    private void initListener() {
        mRequestStateView.setOnRetryListener(new RetryListener());
        mFindListView.setXListViewListener(new LoadDataListener());
        mAddingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishActivity();
            }
        });
    }

    private void showPublishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!UserDetailsManager.isLogined(activity)) {
                login();
            } else {
                Intent intent = new Intent(activity, PublishActivity.class);
                // Tells PublishActivity to publish a Found entry.
                intent.putExtra("publishType",
                        LostFoundType.Found.getValue()
                );
                // Started from the activity, so the result goes to the activity, not to this
                // fragment's onActivityResult.
                activity.startActivityForResult(intent, 0x01);
            }
        }
    }

    private void login() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void queryLostFound(RequestType type) {
                // Every call starts its own thread; nothing cancels or orders overlapping
                // requests.
                Thread thread = new Thread(new QueryFindThingsRunable(type));
                thread.start();
        // Only the initial or retry load shows the loading status; refresh and load-more end
        // through stopRefresh and stopLoadMore instead.
        if (type == RequestType.Normal) {
            mRequestStateView.showRequestStatus();
        }
    }

    public void refresh() {
        queryLostFound(RequestType.Refresh);
    }

    /**
     * Falls back to the cached JSON from the last successful page-one response. When the cache is
     * missing or empty, it shows the failed state if a network is active and the no-network state
     * if not.
     */
    private void loadLocalData() {
        Activity activity = getActivity();
        if (activity != null) {
            String datajson = PreferenceUtils.getString(activity,
                    "DataCache", "foundCache", null
            );
            LostFound.LostFoundListData data = GsonUtils.parseJson(datajson,
                    LostFound.LostFoundListData.class
            );
            if (data == null
                    || data.mResultCode != 1
                    || data.mData == null
                    || data.mData.data == null
                    || data.mData.data.size() == 0) {
                if (NetworkUtils.isConnectivityActive(activity)) {
                    mRequestStateView.showFailedStatus();
                } else {
                    mRequestStateView.showNetWorkStatus();
                }
            } else {
                mAdapter.refreshData(data.mData.data);
                // Paging stays enabled while fewer items are shown than the server total; for
                // example, 20 of 45 enables it and 45 of 45 disables it.
                mFindListView.setPullLoadEnable(
                        data.mData.data.size() < data.mData.count
                );
                mRequestStateView.showSuccessfulStatus();
                // The cache is written only from page-one responses, so the shown data counts as
                // one page.
                mPage = 1;
                if (!NetworkUtils.isConnectivityActive(activity)) {
                    ToastUtils.showToast(activity,
                            R.string.network_is_disconnected
                    );
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class CustomerHandler extends Handler {
        private WeakReference<FoundFragment> mFragmentRef;

        public CustomerHandler(FoundFragment fragment) {
            mFragmentRef = new WeakReference<FoundFragment>(
                    fragment
            );
        }

        @Override
        public void handleMessage(Message msg) {
            FoundFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // msg.obj can be null when the client returns no result; each handler method
                // checks for that.
                if (msg.what == fragment.EVENT_NORMAL) {
                    fragment.handleNormalEvent((LostFound.LostFoundListData) msg.obj
                    );
                } else if (msg.what == fragment.EVENT_Refresh) {
                    fragment.handleRefreshEvent((LostFound.LostFoundListData) msg.obj
                    );
                } else if (msg.what == fragment.EVENT_MORE) {
                    fragment.handleMoreEvent((LostFound.LostFoundListData) msg.obj
                    );
                }
            }
        }
    }

    private void handleNormalEvent(LostFound.LostFoundListData data) {
        Activity activity = getActivity();
        if (activity != null) {
            // A null response or a result code other than 1 counts as a failure and switches to
            // the cache.
            if (data == null || data.mResultCode != 1) {
                loadLocalData();
            } else {
                // The cache is written before the emptiness check, so a successful but empty
                // response replaces earlier cached data.
                PreferenceUtils.putString(activity, "DataCache",
                        "foundCache", GsonUtils.objectToJson(data)
                );
                if (data.mData == null
                        || data.mData.data == null
                        || data.mData.data.size() == 0) {
                    mRequestStateView.showNothingStatus();
                } else {
                    mAdapter.refreshData(data.mData.data);
                    mFindListView.setPullLoadEnable(
                            data.mData.data.size() < data.mData.count
                    );
                    mRequestStateView.showSuccessfulStatus();
                    mPage = 1;
                }
            }
        }
    }

    /**
     * Stops the refresh indicator first, so it ends even when the request fails; on failure, the
     * current list and state view are left as they are.
     */
    private void handleRefreshEvent(LostFound.LostFoundListData data) {
        mFindListView.stopRefresh();
        Activity activity = getActivity();
        if (activity != null
                && data != null
                && data.mResultCode == 1) {
            PreferenceUtils.putString(activity, "DataCache",
                    "foundCache", GsonUtils.objectToJson(data)
            );
            if (data.mData != null && data.mData.data != null
                    && data.mData.data.size() != 0) {
                mAdapter.refreshData(data.mData.data);
                mFindListView.setPullLoadEnable(
                        data.mData.data.size() < data.mData.count
                );
                mRequestStateView.showSuccessfulStatus();
                mPage = 1;
            }
            else
            {
                mRequestStateView.showNothingStatus();
            }
        }

    }

    /**
     * Appends the next page. The paging test compares the adapter's total count to the server
     * count; for example, 40 shown of 45 keeps load-more enabled. mPage advances only on a
     * non-empty success, so a failed page is requested again with the same number.
     */
    private void handleMoreEvent(LostFound.LostFoundListData data) {
        mFindListView.stopLoadMore();
        Activity activity = getActivity();
        if (activity != null
                && data != null
                && data.mResultCode == 1
                && data.mData != null
                && data.mData.data != null
                && data.mData.data.size() != 0) {
            mAdapter.addData(data.mData.data);
            mFindListView.setPullLoadEnable(
                    mAdapter.getCount() < data.mData.count
            );
            mRequestStateView.showSuccessfulStatus();
            mPage++;
        }

    }

    private class LoadDataListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            queryLostFound(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryLostFound(RequestType.More);
        }
    }

    /**
     * Builds the request on the calling thread, 20 rows per page, with the page fixed at
     * construction: More asks for mPage + 1, and Normal and Refresh ask for 1.
     */
    private class QueryFindThingsRunable implements Runnable {
        private RequestType mType;
        private QueryingLostListParams mParams;

        public QueryFindThingsRunable(RequestType type) {
            mType = type;
            mParams = new QueryingLostListParams();
            mParams.setRow(20);
            mParams.setType(LostFoundType.Found.getValue());
            int page = mType == RequestType.More ? mPage + 1 : 1;
            mParams.setPage(page);
        }

        @Override
        public void run() {
            // If the fragment is detached by the time the thread runs, no request is made and no
            // message is posted.
            Activity activity = getActivity();
            if (activity != null) {
                LostFoundHttpClient client = LostFoundHttpClientFactory
                        .buildSynHttpClient(
                                activity
                        );
                // The school filter is sent only when a school id is cached and non-empty.
                if (!StringUtils.isNullOrEmpty(CacheData.sSchoolId)) {
                    mParams.setSchoolId(CacheData.sSchoolId);
                }
                // A synchronous request that blocks this worker thread, not the UI thread.
                LostFound.LostFoundListData result = client
                        .queryLostFoundList(mParams);
                Message msg;
                // The event code mirrors the request type, so the handler runs the matching update
                // path.
                if (mType == RequestType.More) {
                    msg = mHandler.obtainMessage(EVENT_MORE,
                            result
                    );
                } else if (mType == RequestType.Refresh) {
                    msg = mHandler.obtainMessage(EVENT_Refresh,
                            result
                    );
                } else {
                    msg = mHandler.obtainMessage(EVENT_NORMAL,
                            result
                    );
                }
                msg.sendToTarget();
            }
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            // A retry runs as a normal load, so it shows the loading status again and can fall
            // back to the cache.
            queryLostFound(RequestType.Normal);
        }
    }

    private enum RequestType {
        Normal, Refresh, More
    }
}
