/*
 * Shows a paged list of lost-item posts (queried with type LostFoundType.Lost) and lets a
 * logged-in user open the publish screen. Each query runs on a new worker thread that calls the
 * blocking HTTP client. The result goes to CustomerHandler as an event code, and the handler hands
 * it to handleNormalEvent, handleRefreshEvent or handleMoreEvent on the handler's thread.
 * Successful first-page responses are saved as JSON under "lostCache", and a failed normal load
 * falls back to that cache. mPage records the last page shown, so each load-more request asks for
 * mPage + 1.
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

/**
 * 寻物界面
 */
public class LostFragment extends Fragment {

    // 普通的事件
    private final int EVENT_NORMAL = 1;

    // 加载更多
    private final int EVENT_MORE = 2;

    // 刷新事件
    private final int EVENT_Refresh = 3;

    // 软件的主界面
    private View mMainView;

    // 发布内容的按钮
    private ImageView mAddingIV;

    // 请求状态
    private RequestStateView mRequestStateView;

    // 数据列表
    private XListView mFindListView;

    // 适配器
    private LostFoundAdapter mAdapter;

    // 当前的页码
    private int mPage = 0;

    // 处理器
    private CustomerHandler mHandler;

    // 请求类型枚举
    private enum RequestType {
        Normal, Refresh, More
    }

    /**
     * The handler is created with the fragment, so it is bound to the looper of the thread that
     * builds the fragment; that is where handleMessage and all list updates run.
     */
    public LostFragment() {
        mHandler = new CustomerHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field, so later onCreateView calls return the same tree
        // without repeating the initial query.
        if (mMainView == null) {
            mMainView = inflater.inflate(R.layout.sw_fragment_find_lost,
                    container, false);
            // 初始化界面
            initView();
            // 初始化监听事件
            initListener();
            // 请求网络数据
            queryLostFound(RequestType.Normal);
        }
        return mMainView;
    }

    // 初始化界面
    private void initView() {
        mFindListView = (XListView) mMainView
                .findViewById(R.id.find_lost_listview);
        mRequestStateView = (RequestStateView) mMainView
                .findViewById(R.id.net_state_view);
        mRequestStateView.setContentViewId(R.id.find_lost_listview);
        mAddingIV = (ImageView) mMainView.findViewById(R.id.iv_add_content);
        mAdapter = new LostFoundAdapter(getActivity());
        mFindListView.setAdapter(mAdapter);
    }

    // 初始化监听事件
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

    // 显示发布界面
    private void showPublishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            // Users who are not logged in are sent to the login screen instead of the publish
            // screen.
            if (!UserDetailsManager.isLogined(activity)) {
                login();
            } else {
                Intent intent = new Intent(activity,
                        PublishActivity.class);
                // The publish screen is told to publish a Lost entry. Because the request is
                // started on the activity, its result goes to the activity rather than to this
                // fragment, which has no onActivityResult.
                intent.putExtra("publishType", LostFoundType.Lost.getValue());
                activity.startActivityForResult(intent,
                        1);
            }
        }
    }

    // 登录
    private void login() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

    private class RetryListener implements RequestStateView.OnRetryListener {

        @Override
        public void onClick() {
            queryLostFound(RequestType.Normal);
        }
    }

    // 查询寻物的信息
    private void queryLostFound(RequestType type) {
        // Each call starts its own thread, so overlapping requests each post a message and are
        // handled in the order they finish.
        Thread thread = new Thread(new QueryFindThingsRunable(type));
        thread.start();
        // Only a Normal load shows the full-screen loading status; refresh and load-more use the
        // list's own indicators, which the handlers stop.
        if (type == RequestType.Normal) {
            mRequestStateView.showRequestStatus();
        }
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        queryLostFound(RequestType.Refresh);
    }

    // 加载本地的数据
    private void loadLocalData() {
        Activity activity = getActivity();
        if (activity != null) {
            String datajson = PreferenceUtils.getString(activity,
                    "DataCache", "lostCache", null);
            LostFound.LostFoundListData data = GsonUtils.parseJson(datajson,
                    LostFound.LostFoundListData.class);
            // 如果获取成功
            if (data != null
                    && data.mResultCode == 1
                    && data.mData != null && data.mData.data != null
                    && data.mData.data.size() != 0) {
                mAdapter.refreshData(data.mData.data);
                // More pages can be loaded while fewer items are shown than the server's total;
                // for example, 20 of 45 enables pull-up loading.
                mFindListView.setPullLoadEnable(data.mData.data.size() < data.mData.count);
                mRequestStateView.showSuccessfulStatus();
                // The cache only ever holds a page-1 response, so the page counter restarts at 1.
                mPage = 1;
                // 如果没有网络，提醒用户
                if (!NetworkUtils.isConnectivityActive(activity)) {
                    ToastUtils.showToast(activity,
                            R.string.network_is_disconnected);
                }
            } else {
                // 无数据
                if (NetworkUtils.isConnectivityActive(activity)) {
                    mRequestStateView.showFailedStatus();
                } else {
                    // 没有网络
                    mRequestStateView.showNetWorkStatus();
                }
            }
        }
    }

    // 处理普通的事件
    private void handleNormalEvent(LostFound.LostFoundListData data) {
        Activity activity = getActivity();

        if (activity != null) {
            // A null result (no response) or a result code other than 1 falls back to the cached
            // list.
            if (data == null
                    || data.mResultCode != 1) {
                loadLocalData();
            } else {
                // 缓存数据
                PreferenceUtils.putString(activity, "DataCache", "lostCache",
                        GsonUtils.objectToJson(data));
                // 有数据
                if (data.mData != null && data.mData.data != null
                        && data.mData.data.size() != 0) {
                    mAdapter.refreshData(data.mData.data);
                    mFindListView.setPullLoadEnable(data.mData.data.size() < data.mData.count);
                    mRequestStateView.showSuccessfulStatus();
                    mPage = 1;
                } else {
                    // A successful response with no items shows the empty state instead of the
                    // list.
                    mRequestStateView.showNothingStatus();
                }
            }
        }
    }

    // 处理刷新事件
    private void handleRefreshEvent(LostFound.LostFoundListData data) {
        // The refresh indicator is stopped first, before any other check, so it ends even when the
        // fragment is detached or the request failed.
        mFindListView.stopRefresh();
        Activity activity = getActivity();

        if (activity != null) {
            // A failed refresh leaves the current list and status unchanged; unlike a normal load,
            // it does not read the cache.
            if (data != null
                    && data.mResultCode == 1) {
                // 缓存数据
                PreferenceUtils.putString(activity, "DataCache", "lostCache",
                        GsonUtils.objectToJson(data));
                // 有数据
                if (data.mData != null && data.mData.data != null
                        && data.mData.data.size() != 0) {
                    mAdapter.refreshData(data.mData.data);
                    mFindListView.setPullLoadEnable(data.mData.data.size() < data.mData.count);
                    mRequestStateView.showSuccessfulStatus();
                    mPage = 1;
                } else {
                    mRequestStateView.showNothingStatus();
                }
            }
        }
    }

    /**
     * Appends a further page to the list; failures and empty pages change nothing beyond stopping
     * the load-more indicator.
     */
    private void handleMoreEvent(LostFound.LostFoundListData data) {
        mFindListView.stopLoadMore();
        Activity activity = getActivity();
        if (activity != null) {
            if (data != null
                    && data.mResultCode == 1) {
                if (data.mData != null && data.mData.data != null
                        && data.mData.data.size() != 0) {
                    mAdapter.addData(data.mData.data);
                    // The check uses the adapter's total after appending; for example, 40 items
                    // shown with count 45 keeps loading enabled, and 45 disables it.
                    mFindListView.setPullLoadEnable(mAdapter.getCount() < data.mData.count);
                    mRequestStateView.showSuccessfulStatus();
                    // The counter moves on only when a page brought items, so a failed load-more
                    // asks for the same page next time.
                    mPage += 1;
                }
            }
        }
    }

    // 查询寻物列表的任务
    private class QueryFindThingsRunable implements Runnable {

        // 查询参数
        private QueryingLostListParams mParams;

        // 请求的类型
        private RequestType mType;

        /**
         * Parameters are built in the constructor on the calling thread, so mPage is read when the
         * request is made. For example, mPage 2 gives page 3 for More, while Normal and Refresh
         * always ask for page 1.
         */
        public QueryFindThingsRunable(RequestType type) {
            mType = type;
            mParams = new QueryingLostListParams();
            // Pages hold 20 rows.
            mParams.setRow(20);
            mParams.setType(LostFoundType.Lost.getValue());
            mParams.setPage(mType == RequestType.More ? mPage + 1 : 1);
        }

        @Override
        public void run() {

            // If the fragment is detached when the thread runs, no query is made and no message is
            // posted.
            Activity activity = getActivity();
            if (activity != null) {
                // 真正查询的逻辑
                LostFoundHttpClient client = LostFoundHttpClientFactory
                        .buildSynHttpClient(activity);
                // 按学校过滤
                if (!StringUtils.isNullOrEmpty(CacheData.sSchoolId)) {
                    mParams.setSchoolId(CacheData.sSchoolId);
                }
                // Blocking network call on the worker thread; the result may be null and is passed
                // on unchanged.
                LostFound.LostFoundListData result = client.queryLostFoundList(mParams);
                Message msg;
                // The event code tells the handler which of the three handlers applies.
                if (mType == RequestType.More) {
                    msg = mHandler.obtainMessage(EVENT_MORE, result);
                } else if (mType == RequestType.Refresh) {
                    msg = mHandler.obtainMessage(EVENT_Refresh, result);
                } else {
                    msg = mHandler.obtainMessage(EVENT_NORMAL, result);
                }
                msg.sendToTarget();
            }
        }

    }

    /**
     * Static class holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class CustomerHandler extends Handler {

        private WeakReference<LostFragment> mFragmentRef;

        public CustomerHandler(LostFragment fragment) {
            mFragmentRef = new WeakReference<LostFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LostFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                // The event codes are instance constants, so they are read through the fragment
                // that was just resolved.
                if (msg.what == fragment.EVENT_NORMAL) {
                    // 普通事件
                    fragment.handleNormalEvent((LostFound.LostFoundListData) msg.obj);
                } else if (msg.what == fragment.EVENT_Refresh) {
                    fragment.handleRefreshEvent((LostFound.LostFoundListData) msg.obj);
                } else if (msg.what == fragment.EVENT_MORE) {
                    fragment.handleMoreEvent((LostFound.LostFoundListData) msg.obj);
                }
            }
        }

    }

    /**
     * Connects the list's pull-down gesture to a page-1 refresh and its pull-up gesture to loading
     * the next page.
     */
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
}
