/*
 * Shows one category's discovery items in a pull-to-refresh list, fetching pages of 20 from the
 * server on worker threads. Each query thread posts a message to CustomerHandler, which passes it
 * to the normal, load-more or refresh handler according to the request type. Successful first
 * pages are saved as JSON in the "DataCache" preferences, under a key built from the category
 * code, and that copy is shown when the initial query fails. mPage and mDiscoveryList track the
 * pages already shown. Tapping an item opens a detail screen, and the collect id and comment count
 * it returns are written back to both the list and the cache.
 */
package com.belnemex.greencampus.discovery.fragment;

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
import android.widget.AdapterView.OnItemClickListener;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.adapter.TextStyleAdapter;
import com.belnemex.greencampus.discovery.adapter.TextStyleAdapter.OnSharedListener;
import com.belnemex.greencampus.discovery.dialog.SharePicker;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail.DiscoveryList;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail.DiscoveryListData;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.RequestStateView.OnRetryListener;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.framework.widget.XListView.IXListViewListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextStyleFragment extends BaseFragment {
	/**
	 * Passed to startActivityForResult in showDiscoveryDetail and matched again in handleResult.
	 */
	private static final int REQUEST_DETAIL = 1;
	private DiscoveryCategory mCategory;
	
	@ViewId(R.id.discovery_list)
	private XListView mDiscoveryLv;
	@ViewId(R.id.net_state_view)
	private RequestStateView mRequestStateView;
	private TextStyleAdapter mAdapter;
	/**
	 * The item last opened through showDiscoveryDetail; handleResult copies the returned changes
	 * into it.
	 */
	private DiscoveryDetail mDiscoveryDetail;
	/**
	 * Number of server pages now shown: 0 before any successful load or when only the cache is
	 * shown. A More request asks for mPage + 1.
	 */
	private int mPage = 0;
	
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the fragment, so
	 * messages sent from query threads are handled on that thread.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	/**
	 * Holds the rows gathered across pages so load-more can append to them. A new first page
	 * replaces it.
	 */
	private List<DiscoveryDetail> mDiscoveryList = new ArrayList<DiscoveryDetail>();
	private SharePicker mSharePicker;

	@Override
	protected int getLayoutId() {
		return R.layout.kb_fragment_text_style;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The category is parsed before anything else because its code forms both the request
		// parameters and the cache key.
		mCategory = GsonUtils.parseJson(getArguments().getString("Category"), DiscoveryCategory.class);
		// When a view already exists, it is returned with its loaded data and no new query is
		// started.
		if(mMainView == null) {
			super.onCreateView(inflater, container, savedInstanceState);
			initView();
			initListener();
			startQueryData();
		}
		return mMainView;
	}
	
	@Override
	protected void handleResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case REQUEST_DETAIL:
				DiscoveryDetail discovery = (DiscoveryDetail) data.getSerializableExtra("discovery");
				if(discovery != null) {
					// This object came from the adapter when the item was clicked, so updating its
					// fields and notifying the adapter refreshes the visible row.
					if(mDiscoveryDetail != null) {
						mDiscoveryDetail.collectId = discovery.collectId;
						mDiscoveryDetail.commentNum = discovery.commentNum;
						mAdapter.notifyDataSetChanged();
					}
					Activity activiy = getActivity();
					if(activiy != null) {
						// The cached copy is patched as well, so a later fallback to the cache
						// shows the new counts. Only the first entry with a matching id is
						// changed, and the cache is rewritten once before the loop stops.
						String datajson = PreferenceUtils.getString(activiy, "DataCache", 
								"discoveryCache" + mCategory.code, null);
						DiscoveryList discoveryList = GsonUtils.parseJson(datajson, DiscoveryList.class);
						if(discoveryList != null && discoveryList.data != null) {
							for(DiscoveryDetail _discovery: discoveryList.data) {
								if(_discovery.id.equals(discovery.id)) {
									_discovery.collectId = discovery.collectId;
									_discovery.commentNum = discovery.commentNum;
									PreferenceUtils.putString(activiy, "DataCache", 
											"discoveryCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));
									break;
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Message codes posted by the query runnable. OK codes carry a DiscoveryList in msg.obj; error
	 * codes carry no object.
	 */
	private final int
		EVENT_DISCOVERY_OK = 1,
		EVENT_DISCOVERY_ERROR = 2,
		EVENT_MORE_DISCOVERY_OK = 3,
		EVENT_MORE_DISCOVERY_ERROR = 4,
		EVENT_REFRESH_DISCOVERY_OK = 5,
		EVENT_REFRESH_DISCOVERY_ERROR = 6;
	/**
	 * Normal is the first load or a retry, Refresh is a pull-down, and More fetches the next page.
	 */
	private enum RequestType {Normal, Refresh, More}
	/**
	 * The sign used to initialize the listView
	 * @param discoveryList
	 */
	private void fillData(DiscoveryList discoveryList) {    
		mAdapter.setData(discoveryList.data);
		// count is compared with the rows received: with count 45 and 20 rows, load-more stays on;
		// with count 20 and 20 rows, it is turned off.
		if ((discoveryList.data.size()) >= discoveryList.count) {
			mDiscoveryLv.setPullLoadEnable(false);
		} else {
			mDiscoveryLv.setPullLoadEnable(true);
		}
	}
	
	private void initView() {
		mSharePicker = new SharePicker(getActivity());
		mRequestStateView.setContentViewId(R.id.discovery_list);
		// Because of this header, list positions are one step past adapter positions, and
		// ItemClickListener subtracts the header count to correct for it.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_height_10dp, mDiscoveryLv, false);
		mDiscoveryLv.addHeaderView(headerView);
		mAdapter = new TextStyleAdapter(getActivity(), new ArrayList<DiscoveryDetail>());
		mDiscoveryLv.setAdapter(mAdapter);
	}
	
	private void initListener() {
		mDiscoveryLv.setXListViewListener(new LoadDataListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
		mAdapter.setOnSharedListener(new OnSharedListener() {
			@Override
			public void onShared(DiscoveryDetail discovery) {
				mSharePicker.setData(discovery);
				mSharePicker.showAtLocation(mDiscoveryLv, Gravity.CENTER, 0, 0);
			}
		});
		mDiscoveryLv.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * This method is used to load local discovery
	 */
	private void loadLocalDiscovery() {
		// Paging restarts at 0 because cached rows are not counted as loaded pages.
		mDiscoveryList = new ArrayList<DiscoveryDetail>();
		mPage = 0;
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The toast is only a warning; the cache is read whether or not a network is active.
		if (!NetworkUtils.isConnectivityActive(activity)) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}
		String cacheStr = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code, null);
		DiscoveryList discoveryList = GsonUtils.parseJson(cacheStr, DiscoveryList.class);
		if (discoveryList == null || discoveryList.data == null || discoveryList.data.size() == 0){
			mRequestStateView.showFailedStatus();
		} else {
			mAdapter.setData(discoveryList.data);
			// Load-more is turned off because mPage is 0 and does not describe the cached rows.
			mDiscoveryLv.setPullLoadEnable(false);
			mRequestStateView.showSuccessfulStatus();
		}
	}
	
	private void startQueryData() {
		startQueryingDiscoveryes();
	}
	
	private void queryDiscoveryes(RequestType type) {
		// Each request runs on a new thread, and nothing stops a second request from starting
		// while one is still running.
		Thread thread = new Thread(new QueryingDicoveryesRunnable(type));
		thread.start();
	}
	
	private void startQueryingDiscoveryes() {
		queryDiscoveryes(RequestType.Normal);
		// The loading state appears at once. The result arrives later through the handler and
		// replaces it.
		mRequestStateView.showRequestStatus();
	}

	private void handleNormalEvent(boolean successful, DiscoveryList dataList) {
		if(successful) {
			Activity activity = getActivity();
			if(activity != null) {
				// A success with no payload shows the empty state and leaves the cache untouched.
				if(dataList == null) {
					mRequestStateView.showNothingStatus();
				} else {
					// The result is cached before the empty check, so an empty first page also
					// replaces the old cache.
					PreferenceUtils.putString(activity, "DataCache", 
							"discoveryCache" + mCategory.code, GsonUtils.objectToJson(dataList));
					if (dataList.data == null ||  dataList.data.size() == 0) {
						mRequestStateView.showNothingStatus();
					} else {
						mPage = 1;
						mDiscoveryList = dataList.data;
						fillData(dataList);
						mRequestStateView.showSuccessfulStatus();
					}
				}
			}
		} else {
			loadLocalDiscovery();
		}
	}
	
	private void handleMoreEvent(boolean successful, DiscoveryList dataList) {
		// The load-more footer is reset first so it stops even when the request failed or returned
		// nothing.
		mDiscoveryLv.stopLoadMore();
		if(successful) {
			Activity activity = getActivity();
			if ((activity != null) && (dataList != null) && 
					(dataList.data != null) && (dataList.data.size() != 0)) {
				mDiscoveryList.addAll(dataList.data);
				mAdapter.setData(mDiscoveryList);
				// With 40 rows and count 45, load-more stays on; after the next 5 rows arrive, 45
				// >= 45 turns it off.
				if (mDiscoveryList.size() >= dataList.count) {
					mDiscoveryLv.setPullLoadEnable(false);
				} else {
					mDiscoveryLv.setPullLoadEnable(true);
				}
				// mPage advances only when rows arrived, so a failed or empty request asks for the
				// same page again next time.
				mPage++;
			}
		}
	}
	
	private void handleRefreshEvent(boolean successful, DiscoveryList dataList) {
		// A failed or empty refresh only stops the spinner, leaving the current list and cache as
		// they were.
		mDiscoveryLv.stopRefresh();
		if(successful) {
			Activity activity = getActivity();
			if(activity != null && dataList != null && dataList.data != null && dataList.data.size() != 0) {
				PreferenceUtils.putString(activity, "DataCache", 
						"discoveryCache" + mCategory.code, GsonUtils.objectToJson(dataList));
				mPage = 1;
				mDiscoveryList = dataList.data;
				fillData(dataList);
				mRequestStateView.showSuccessfulStatus();
			}
		}
	}
	
	/**
	 * Static and holding only a weak reference, so messages still queued do not keep the fragment
	 * alive.
	 */
	private static class CustomerHandler extends Handler {
		private WeakReference<TextStyleFragment> mFragment;
		public CustomerHandler(TextStyleFragment fragment) {
			mFragment = new WeakReference<TextStyleFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			TextStyleFragment fragment = mFragment.get();
			// Messages that arrive after the fragment is gone or detached are dropped.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// The event codes are instance fields, so they are read through the fragment
			// reference.
			if (msg.what == fragment.EVENT_DISCOVERY_OK) {
				fragment.handleNormalEvent(true, (DiscoveryList)msg.obj);
			} else if (msg.what == fragment.EVENT_DISCOVERY_ERROR) {
				fragment.handleNormalEvent(false, null);
			} else if (msg.what == fragment.EVENT_MORE_DISCOVERY_OK) {
				fragment.handleMoreEvent(true, (DiscoveryList)msg.obj);
			} else if (msg.what == fragment.EVENT_MORE_DISCOVERY_ERROR) {
				fragment.handleMoreEvent(false ,null);
			} else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_OK) {
				fragment.handleRefreshEvent(true, (DiscoveryList)msg.obj);
			} else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_ERROR) {
				fragment.handleRefreshEvent(true, null);
			}
		}
	}

	
	private class QueryingDicoveryesRunnable implements Runnable {
		private QueryingDiscoveryParams mParam; 
		private RequestType mType; 
		private int mQueryPage;
		
		public QueryingDicoveryesRunnable(RequestType type) {
			mType = type;
			// The page is fixed here, on the calling thread, when the request is made: with mPage
			// 2 a More request asks for page 3, and Normal or Refresh always ask for page 1.
			mQueryPage = (type == RequestType.More) ? (mPage + 1) : 1;
			
			mParam = new  QueryingDiscoveryParams();
			mParam.setCategoryCode(mCategory.code);
			mParam.setPage(mQueryPage);
			mParam.setRow(20);
		}
		
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			// The client is synchronous, so queryDiscoveryList blocks this worker thread until it
			// returns.
			DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(activity);
			Message msg = null;
			DiscoveryListData discoveryListData = client.queryDiscoveryList(mParam);
			// result code 1 means the query succeeded
			if ((discoveryListData != null) && 
					(discoveryListData.mResultCode == 1)) {
				// On success the payload goes into msg.obj; which message code is used depends
				// only on mType.
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_OK, discoveryListData.mData);
				} else {
					msg = mHandler.obtainMessage((mType == RequestType.Refresh) ? EVENT_REFRESH_DISCOVERY_OK
							: EVENT_DISCOVERY_OK, discoveryListData.mData);
				}
			} else {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_ERROR);
				} else if (mType == RequestType.Refresh) {
					msg = mHandler.obtainMessage(EVENT_REFRESH_DISCOVERY_ERROR);
				} else {
					msg = mHandler.obtainMessage(EVENT_DISCOVERY_ERROR);
				}
			}
			// obtainMessage set mHandler as the target, so this queues the message on the
			// handler's thread.
			msg.sendToTarget();
		}
	}
		
	private class LoadDataListener implements IXListViewListener {
		@Override
		public void onRefresh() {
			queryDiscoveryes(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {
			queryDiscoveryes(RequestType.More);
		}
	}
	
	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// With one header, position 1 maps to item 0. A tap on the header (-1) or on anything
			// past the data fails the bounds check and is ignored.
			int _position = position - mDiscoveryLv.getHeaderViewsCount();
			if(_position >= 0 && _position < mAdapter.getCount()) {
				DiscoveryDetail _data = mAdapter.getItem(_position);
				showDiscoveryDetail(_data);
			}
		}
	}

	private class RetryListener implements OnRetryListener {
		@Override
		public void onClick() {
			// A retry runs the same normal query as the first load, including the loading state.
			startQueryData();
		}
	}

	private void showDiscoveryDetail(DiscoveryDetail discovery) {
		Activity activity = getActivity();
		if(activity != null) {
			// The hit count is raised on the local object before the detail screen gets a copy of
			// it.
			discovery.hits++;
			Intent intent = new Intent(activity, DiscoveryDetailActivity.class);
			intent.putExtra("discovery", discovery);
			startActivityForResult(intent, REQUEST_DETAIL);
			// Remembered so that handleResult can apply the detail screen's changes to this same
			// item.
			mDiscoveryDetail = discovery;
		}
	}
}
