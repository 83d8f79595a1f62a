/*
 * Shows one discovery category as a staggered multi-column list, fetching pages of items on a
 * worker thread and handing each result back to the main thread through a Handler that holds the
 * fragment weakly. There are three kinds of request: the initial load, pull-to-refresh and
 * load-more. The initial load and refresh replace the list, set the page to 1 and save the
 * response as JSON in preferences under a key built from the category code; load-more appends and
 * advances the page. If the initial load fails, the cached JSON is shown with load-more turned
 * off. Tapping an item opens a detail screen for a result, and the returned collect id and comment
 * count are copied into the tapped item and into the cached copy.
 */
package com.belnemex.greencampus.discovery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.adapter.PinterestStyleAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.pinterestLike.MultiColumnListView;
import com.belnemex.greencampus.framework.widget.pinterestLike.XMultiColumnListView;
import com.belnemex.greencampus.framework.widget.pinterestLike.internal.PLA_AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PinterestStyleFragment extends BaseFragment {
    /**
     * Parsed from the "Category" argument on every onCreateView. Its code selects the server
     * category and forms the cache key "discoveryCache" + code.
     */
    private DiscoveryCategory mCategory;
    private PinterestStyleAdapter mAdapter;
    @ViewId(R.id.discovery_list)
    private XMultiColumnListView mDiscoveryLv;
    @ViewId(R.id.net_state_view)
    private RequestStateView mRequestStateView;

    /**
     * Message codes sent by QueryingDicoveryesRunnable and dispatched in CustomerHandler. Each
     * request type has an OK and an ERROR code.
     */
    private final int EVENT_DISCOVERY_OK = 1;
    private final int EVENT_DISCOVERY_ERROR = 2;
    private final int EVENT_MORE_DISCOVERY_OK = 3;
    private final int EVENT_MORE_DISCOVERY_ERROR = 4;
    private final int EVENT_REFRESH_DISCOVERY_OK = 5;
    private final int EVENT_REFRESH_DISCOVERY_ERROR = 6;

    /**
     * Passed to startActivityForResult in showDiscoveryDetail and checked again in handleResult.
     */
    private final int REQUEST_DETAIL = 1;
    /**
     * Number of the last page merged into the list. It is 0 before the first success and after a
     * fall-back to the cache. A More request asks for mPage + 1.
     */
    private int mPage = 0;
    /**
     * The item most recently opened. handleResult writes the returned counts into this same object
     * before calling notifyDataSetChanged.
     */
    private DiscoveryDetail mDiscoveryDetail;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, which is where the handle*Event methods then run.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    /**
     * The items loaded so far. A successful initial load or refresh replaces it, and load-more
     * appends to it.
     */
    private List<DiscoveryDetail> mDiscoveryList = new ArrayList<DiscoveryDetail>();

    @Override
    protected int getLayoutId() {
        return R.layout.kb_fragment_pinterest_style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCategory = GsonUtils.parseJson(getArguments().getString("Category"), DiscoveryCategory.class);
        // mMainView is kept across calls, so setup and the first query run only for the first
        // view. Later calls return the same view.
        if (mMainView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            initView();
            initListener();
            startQueryData();
        }
        return mMainView;
    }

    @Override
    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_DETAIL that carries a "discovery" extra is used. Anything
        // else is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DETAIL) {
                DiscoveryDetail discoveryDetail = (DiscoveryDetail) data.getSerializableExtra("discovery");
                if (discoveryDetail == null) {
                    return;
                }
                if (mDiscoveryDetail != null) {
                    mDiscoveryDetail.collectId = discoveryDetail.collectId;
                    mDiscoveryDetail.commentNum = discoveryDetail.commentNum;
                    mAdapter.notifyDataSetChanged();
                }
                Activity activity = getActivity();
                if (activity != null) {
                    // The cache holds only the last first-page response, because load-more never
                    // writes it. An item from a later page has no match, and the cache is left
                    // unchanged.
                    String json = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code, null);
                    DiscoveryDetail.DiscoveryList discoveryList = GsonUtils.parseJson(json, DiscoveryDetail.DiscoveryList.class);
                    if (discoveryList != null && discoveryList.data != null) {
                        for (DiscoveryDetail detail : discoveryList.data) {
                            // Stops at the first matching id and rewrites the whole cached list
                            // with the updated counts.
                            if (detail.id.equals(discoveryDetail.id)) {
                                detail.collectId = discoveryDetail.collectId;
                                detail.commentNum = discoveryDetail.commentNum;
                                // cache the latest data
                                PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        mRequestStateView.setContentViewId(R.id.discovery_list);
        // A 10dp spacer header. Because of it, list positions are offset by the header count, and
        // ItemClickListener corrects for that.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_height_10dp, mDiscoveryLv, false);
        mDiscoveryLv.addHeaderView(view);
        // The adapter starts empty and is filled later by setData from the handle*Event methods or
        // from the cache.
        mAdapter = new PinterestStyleAdapter(getActivity(), new ArrayList<DiscoveryDetail>());
        mDiscoveryLv.setAdapter(mAdapter);
    }

    private void initListener() {
        mDiscoveryLv.setXListViewListener(new LoadDataListener());
        mDiscoveryLv.setOnItemClickListener(new ItemClickListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
        // The list reports its column width once it is known. The adapter needs that width to lay
        // out its cells.
        mDiscoveryLv.setOnColumWidthConfirmListener(new MultiColumnListView.OnColumWidthConfirmListener() {
            @Override
            public void onConfirmed(int columnWidth) {
                mAdapter.setColumWidth(columnWidth);
            }
        });
    }

    private void loadLocalDiscovery() {
        // Clears the list and sets the page to 0 before showing cached data. Pull-to-load is also
        // turned off, so no More request can follow from here.
        mDiscoveryList = new ArrayList<DiscoveryDetail>();
        mPage = 0;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The toast is only a hint. The cache is read whether or not a network is present.
        if (!NetworkUtils.isConnectivityActive(activity)) {
            ToastUtils.showToast(activity, R.string.network_is_disconnected);
        }
        String json = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code, null);
        DiscoveryDetail.DiscoveryList discoveryList = GsonUtils.parseJson(json, DiscoveryDetail.DiscoveryList.class);
        // A missing, unparsable or empty cache leads to the failed status, which offers a retry.
        if (discoveryList != null && discoveryList.data != null && discoveryList.data.size() != 0) {
            mAdapter.setData(discoveryList.data);
            mDiscoveryLv.setPullLoadEnable(false);
            mRequestStateView.showSuccessfulStatus();
        } else {
            mRequestStateView.showFailedStatus();
        }
    }

    private void startQueryData() {
        startQueryingDiscoveryes();
    }

    /**
     * Each call starts a new thread. The result comes back later as a message to mHandler.
     */
    private void queryDiscoveryes(RequestType type) {
        Thread thread = new Thread(new QueryingDicoveryesRunnable(type));
        thread.start();
    }

    private void startQueryingDiscoveryes() {
        queryDiscoveryes(RequestType.Normal);
        // Setting the request status right after starting the thread is fine, because the result
        // is only applied when the handler runs on this same main thread.
        mRequestStateView.showRequestStatus();
    }

    private void handleNormalEvent(boolean success, DiscoveryDetail.DiscoveryList data) {
        if (success) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (data != null) {
                // The response is cached even when its list is empty, so an empty server answer
                // replaces older cached items.
                PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(data));
                if (data.data == null || data.data.size() == 0) {
                    mRequestStateView.showNothingStatus();
                } else {
                    mPage = 1;
                    mDiscoveryList = data.data;
                    fillDiscoveryData(data);
                    mRequestStateView.showSuccessfulStatus();
                }
            } else {
                mRequestStateView.showNothingStatus();
            }
        } else {
            // On any failure of the initial load, the fragment falls back to the cache.
            loadLocalDiscovery();
        }
    }

    private void fillDiscoveryData(DiscoveryDetail.DiscoveryList data) {
        mAdapter.setData(data.data);
        // count is the server's total. For example, with count 45 and 20 items loaded, 20 < 45, so
        // pull-to-load stays on.
        if (data.data.size() >= data.count) {
            mDiscoveryLv.setPullLoadEnable(false);
        } else {
            mDiscoveryLv.setPullLoadEnable(true);
        }
    }

    private void handleMoreEvent(boolean success, DiscoveryDetail.DiscoveryList data) {
        // The footer indicator is stopped first, whatever the outcome.
        mDiscoveryLv.stopLoadMore();
        if (success) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // An empty or missing page leaves both the list and mPage unchanged, so the next pull
            // asks for the same page again.
            if (data == null || data.data == null || data.data.size() == 0) {
                return;
            }
            mDiscoveryList.addAll(data.data);
            mAdapter.setData(mDiscoveryList);
            // For example, starting from page 1 with 20 items, page 2 returns 20 more: 40 < 45
            // keeps loading on and mPage becomes 2. Page 3 then returns 5: 45 >= 45 turns it off.
            if (mDiscoveryList.size() >= data.count) {
                mDiscoveryLv.setPullLoadEnable(false);
            } else {
                mDiscoveryLv.setPullLoadEnable(true);
            }
            ++mPage;
        }
    }

    private void handleRefreshEvent(boolean success, DiscoveryDetail.DiscoveryList data) {
        // The header indicator is stopped first, whatever the outcome. A refresh error reaches
        // here with null data and returns at the null check, so the current list stays.
        mDiscoveryLv.stopRefresh();
        if (success) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (data == null || data.data == null || data.data.size() == 0) {
                return;
            }
            // cache data
            PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(data));
            mPage = 1;
            mDiscoveryList = data.data;
            fillDiscoveryData(data);
            mRequestStateView.showSuccessfulStatus();
        }
    }

    private void showDiscoveryDetail(DiscoveryDetail discovery) {
        Activity activity = getActivity();
        if (activity != null) {
            // hits is raised on the local object before it is passed to the detail screen.
            discovery.hits++;
            Intent intent = new Intent(activity, DiscoveryDetailActivity.class);
            intent.putExtra("discovery", discovery);
            startActivityForResult(intent, REQUEST_DETAIL);
            // Remembered so that handleResult can update this exact object.
            mDiscoveryDetail = discovery;
        }
    }

    private static class CustomerHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the fragment alive.
         */
        private WeakReference<PinterestStyleFragment> mFragment;

        public CustomerHandler(PinterestStyleFragment fragment) {
            mFragment = new WeakReference<PinterestStyleFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PinterestStyleFragment fragment = mFragment.get();
            // A message is dropped once the fragment has been collected or is no longer attached
            // to an activity.
            if (fragment != null && fragment.getActivity() != null) {
                if (msg.what == fragment.EVENT_DISCOVERY_OK) {
                    DiscoveryDetail.DiscoveryList dataList = (DiscoveryDetail.DiscoveryList) msg.obj;
                    fragment.handleNormalEvent(true, dataList);
                } else if (msg.what == fragment.EVENT_DISCOVERY_ERROR) {
                    fragment.handleNormalEvent(false, null);
                } else if (msg.what == fragment.EVENT_MORE_DISCOVERY_OK) {
                    DiscoveryDetail.DiscoveryList dataList = (DiscoveryDetail.DiscoveryList) msg.obj;
                    fragment.handleMoreEvent(true, dataList);
                } else if (msg.what == fragment.EVENT_MORE_DISCOVERY_ERROR) {
                    fragment.handleMoreEvent(false, null);
                }  else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_OK) {
                    DiscoveryDetail.DiscoveryList dataList = (DiscoveryDetail.DiscoveryList) msg.obj;
                    fragment.handleRefreshEvent(true, dataList);
                } else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_ERROR) {
                    fragment.handleRefreshEvent(true, null);
                }
            }
        }
    }

    /**
     * Decides the page to request and which pair of event codes the runnable sends.
     */
    private static enum RequestType {
        Normal,
        Refresh,
        More
    }

    private class QueryingDicoveryesRunnable implements Runnable {
        private RequestType mType;
        private QueryingDiscoveryParams mParam;
        private int mQueryPage;

        public QueryingDicoveryesRunnable(RequestType type) {
            mType = type;
            // The page is fixed when the runnable is built on the calling thread. Normal and
            // Refresh always ask for page 1. With mPage 2, More asks for page 3.
            mQueryPage = (mType == RequestType.More ? mPage + 1 : 1);
            mParam = new QueryingDiscoveryParams();
            mParam.setCategoryCode(mCategory.code);
            mParam.setPage(mQueryPage);
            // Requests 20 rows per page.
            mParam.setRow(20);
        }

        @Override
        public void run() {
            // Runs on the worker thread. Without an activity, no message is sent at all.
            Activity activity = getActivity();
            Message msg = null;
            if (activity != null) {
                // The synchronous client blocks this worker thread, not the UI.
                DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(activity);
                DiscoveryDetail.DiscoveryListData data = client.queryDiscoveryList(mParam);
                // A null response or any result code other than 1 counts as an error for the
                // current request type.
                if (data == null || data.mResultCode != 1) {
                    if (mType == RequestType.More) {
                        msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_ERROR);
                    } else if (mType == RequestType.Refresh) {
                        msg = mHandler.obtainMessage(EVENT_REFRESH_DISCOVERY_ERROR);
                    } else {
                        msg = mHandler.obtainMessage(EVENT_DISCOVERY_ERROR);
                    }
                } else {
                    if (mType == RequestType.More) {
                        msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_OK, data.mData);
                    } else if (mType == RequestType.Refresh) {
                        msg = mHandler.obtainMessage(EVENT_REFRESH_DISCOVERY_OK, data.mData);
                    } else {
                        msg = mHandler.obtainMessage(EVENT_DISCOVERY_OK, data.mData);
                    }
                }
                msg.sendToTarget();
            }
        }
    }

    private class ItemClickListener implements PLA_AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
            // Converts the list position to an adapter index. With one header, position 1 becomes
            // item 0. Taps on the header come out negative and are ignored.
            position -= mDiscoveryLv.getHeaderViewsCount();
            if (position >= 0 && position < mAdapter.getCount()) {
                DiscoveryDetail detail = (DiscoveryDetail) mAdapter.getItem(position);
                showDiscoveryDetail(detail);
            }
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {
        @Override
        public void onClick() {
            // A retry repeats the full initial load, including its fall-back to the cache.
            startQueryData();
        }
    }

    /**
     * Pull-down is mapped to a Refresh request and pull-up to a More request.
     */
    private class LoadDataListener implements XMultiColumnListView.IXListViewListener {
        @Override
        public void onRefresh() {
            queryDiscoveryes(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryDiscoveryes(RequestType.More);
        }
    }
}
