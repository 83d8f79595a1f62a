/*
 * Shows the logged-in user's own lost-and-found posts, fetched with queryPrivateLostFound, in a
 * paged list. Tapping an entry opens the editor with that entry passed as JSON. Each query runs on
 * a new worker thread, and the result goes through CustomerHandler to the normal, refresh or
 * load-more handler on the handler's thread. Those handlers check the server's login code as well
 * as its result code. A login code other than 1 on a normal load opens the login screen, and a
 * failed normal load falls back to the JSON cached under "privateLostFoundCache". The fragment
 * reloads the first page whenever onActivityResult is called.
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
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.lostFound.activity.LostFoundEditorActvity;
import com.belnemex.greencampus.lostFound.activity.PublishActivity;
import com.belnemex.greencampus.lostFound.adapter.PersonalLostFoundAdpter;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.data.LostFoundType;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;
import com.belnemex.greencampus.lostFound.http.params.QueryingLostListParams;

import java.lang.ref.WeakReference;

/**
 * class PersonalLostFoundFragment
 * 
 * 我的寻物
 * 
 */
public class PersonalLostFoundFragment extends Fragment {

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
	private PersonalLostFoundAdpter mAdapter;

	// 当前的页码
	private int mPage = 0;

	// 处理器
	private CustomerHandler mHandler;

	// 请求类型枚举
	private enum RequestType {
		Normal, Refresh, More
	}

	/**
	 * Creates the handler with the fragment, binding it to the constructing thread's looper, where
	 * every list update later runs.
	 */
	public PersonalLostFoundFragment() {
		mHandler = new CustomerHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is reused on later calls, so the first query runs only once per
		// fragment instance.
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

	/**
	 * Reloads the first page for any request or result code before passing the call to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		queryLostFound(RequestType.Normal);
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 初始化界面
	private void initView() {
		mFindListView = (XListView) mMainView
				.findViewById(R.id.find_lost_listview);
		mRequestStateView = (RequestStateView) mMainView
				.findViewById(R.id.net_state_view);
		mRequestStateView.setContentViewId(R.id.find_lost_listview);
		mAddingIV = (ImageView) mMainView.findViewById(R.id.iv_add_content);
		mAdapter = new PersonalLostFoundAdpter(getActivity());
		mFindListView.setAdapter(mAdapter);
	}

	// 初始化监听事件
	private void initListener() {
		mRequestStateView.setOnRetryListener(new RetryListener());
		mFindListView.setXListViewListener(new LoadDataListener());
		// Tapping a row opens that post in the editor.
		mFindListView.setOnItemClickListener(new ItemClick());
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
			if (!UserDetailsManager.isLogined(activity)) {
				login();
			} else {
				Intent intent = new Intent(activity, PublishActivity.class);
				// The publish screen is started with the Found type value, and request code 1 on
				// the activity.
				intent.putExtra("publishType", LostFoundType.Found.getValue());
				activity.startActivityForResult(intent, 1);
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
		// Each call starts its own thread; concurrent requests each post a result message.
		Thread thread = new Thread(new QueryFindThingsRunable(type));
		thread.start();
		// The full-screen loading status is shown only for Normal loads.
		if (type == RequestType.Normal) {
			mRequestStateView.showRequestStatus();
		}
	}

	// 加载本地的数据
	private void loadLocalData() {
		Activity activity = getActivity();
		if (activity != null) {
			String datajson = PreferenceUtils.getString(activity, "DataCache",
					"privateLostFoundCache", null);
			LostFound.LostFoundListData data = GsonUtils.parseJson(datajson,
					LostFound.LostFoundListData.class);
			// 如果获取成功
			if (data != null
					&& data.mResultCode == 1
					&& data.mData != null && data.mData.data != null
					&& data.mData.data.size() != 0) {
				mAdapter.refreshData(data.mData.data);
				// Pull-up loading stays enabled while the cached page holds fewer items than the
				// total count.
				mFindListView.setPullLoadEnable(data.mData.data.size() < data.mData.count);
				mRequestStateView.showSuccessfulStatus();
				// 如果没有网络，提醒用户
				if (!NetworkUtils.isConnectivityActive(activity)) {
					ToastUtils.showToast(activity,
							R.string.network_is_disconnected);
				}
			} else {
				// 无数据
				if (NetworkUtils.isConnectivityActive(activity)) {
					// With no usable cache, the failed status is shown when a connection exists,
					// and the no-network status when it does not.
					mRequestStateView.showFailedStatus();
				} else {
					// 没有网络
					mRequestStateView.showNetWorkStatus();
				}
			}
		}
	}

	// 启动编辑Activity
	private void startEditActivity(LostFound lostFound) {
		Activity activity = getActivity();
		if (activity != null) {
			// The whole entry is serialized to JSON and passed in the "foundlostData" extra. The
			// editor is started from the activity with request code 1.
			String dataJson = GsonUtils.objectToJson(lostFound);
			Intent intent = new Intent(activity, LostFoundEditorActvity.class);
			intent.putExtra("foundlostData", dataJson);
			activity.startActivityForResult(intent, 1);
		}
	}

	// 处理普通的事件
	private void handleNormalEvent(LostFound.LostFoundListData data) {
		Activity activity = getActivity();

		if (activity != null) {
			// The login check comes before the result check: a response whose login code is not 1
			// opens the login screen, with no cache fallback and no change to the status view.
			if (data != null
					&& data.mLoginCode != 1) {
				login();
			} else if (data == null
					|| data.mResultCode != 1) {
				// Only a null result or a failed result code reaches the cache fallback.
				loadLocalData();
			} else {
				// 缓存数据
				PreferenceUtils.putString(activity, "DataCache", "privateLostFoundCache",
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

	// 处理刷新事件
	private void handleRefreshEvent(LostFound.LostFoundListData data) {
		mFindListView.stopRefresh();
		Activity activity = getActivity();

		if (activity != null) {
			// A refresh updates the list only when both the login code and the result code are 1;
			// otherwise the current list stays as it is.
			if (data != null
					&& data.mLoginCode == 1
					&& data.mResultCode == 1) {
				// 缓存数据
				PreferenceUtils.putString(activity, "DataCache", "privateLostFoundCache",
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

	private void handleMoreEvent(LostFound.LostFoundListData data) {
		// Stops the load-more indicator before any check, so it ends on every outcome.
		mFindListView.stopLoadMore();
		Activity activity = getActivity();
		if (activity != null) {
			if (data != null
					&& data.mLoginCode == 1
					&& data.mResultCode == 1) {
				if (data.mData != null && data.mData.data != null
						&& data.mData.data.size() != 0) {
					mAdapter.addData(data.mData.data);
					// Loading stays enabled while the adapter holds fewer items than the total;
					// for example, 60 items with count 61 keeps it on.
					mFindListView.setPullLoadEnable(mAdapter.getCount() < data.mData.count);
					mRequestStateView.showSuccessfulStatus();
					// The page counter advances only on a non-empty page, so a failed load-more
					// retries the same page.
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
		 * Only row count and page are set; the request for a page is built from mPage when the
		 * task is created.
		 */
		public QueryFindThingsRunable(RequestType type) {
			mType = type;
			mParams = new QueryingLostListParams();
			mParams.setRow(20);
			// Load-more asks for the page after the last one shown, for example 2 when mPage is 1.
			// Normal and Refresh always ask for page 1.
			mParams.setPage(mType == RequestType.More ? mPage + 1 : 1);
		}

		@Override
		public void run() {

			Activity activity = getActivity();
			if (activity != null) {
				// 真正查询的逻辑
				LostFoundHttpClient client = LostFoundHttpClientFactory
						.buildSynHttpClient(activity);

				// Blocking call on the worker thread that fetches the current user's own entries;
				// a null result is forwarded as is.
				LostFound.LostFoundListData result = client.queryPrivateLostFound(mParams);
				Message msg;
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
	 * Holds the fragment weakly, so pending messages do not keep it alive, and drops messages once
	 * it has been collected.
	 */
	private static class CustomerHandler extends Handler {

		private WeakReference<PersonalLostFoundFragment> mFragmentRef;

		public CustomerHandler(PersonalLostFoundFragment fragment) {
			mFragmentRef = new WeakReference<PersonalLostFoundFragment>(
					fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonalLostFoundFragment fragment = mFragmentRef.get();
			if (fragment != null) {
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

	private class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Activity activity = getActivity();
			if (activity != null) {
				// List positions include header rows, so the header count is subtracted; for
				// example, with one header, position 3 maps to adapter item 2. Taps on headers are
				// ignored.
				int count = mFindListView.getHeaderViewsCount();
				if (position >= count) {
					LostFound lostFound = mAdapter.getItem(position - count);
					if (lostFound != null) {
						startEditActivity(lostFound);
					}
				}
			}
		}
	}

	/**
	 * Connects pull-down to a page-1 refresh and pull-up to loading the next page.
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
