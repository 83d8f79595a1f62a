/*
 * Shows a paged collection list, 20 items per request, with a clear-all action behind a confirm
 * dialog. Each query or clear runs a synchronous HTTP call on a new thread, which posts one event
 * code and its payload to CustomHandler. The handler calls back into the activity on the thread
 * that created it, so every list and view update happens there. mPage is shared state: each query
 * runnable copies it when created, and it is raised only after a page is shown. The first page is
 * cached in preferences and replayed when a first load fails.
 */
package com.belnemex.greencampus.homepage.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.homepage.adapter.MyCollectionAdapter;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCollectionActivity extends BaseActivity {
	
	/**
	 * Event codes carried in Message.what from the runnables to CustomHandler; the handler tells
	 * results apart only by this value, so the codes must stay distinct.
	 */
	private final int EVENT_ACCOUT_EXCPTION = 0;
	private final int EVENT_COLLECT_OK = 1;
	private final int EVENT_COLLECT_ERROR = 2;
	private final int EVENT_COLLECT_MORE_OK = 3;
	private final int EVENT_COLLECT_MORE_ERROR = 4;
	private final int EVENT_REMOVE_ALL_OK=5;
	private final int EVENT_REMOVE_ALL_ERROR=6;
	
	@ViewId(R.id.request_state_view)
	private RequestStateView mStateView;
	@ViewId(R.id.collection_lv)
	private XListView mCollectionList;
	@ViewId(R.id.collection_clrear)
	private TextView mClearText;
	private MyCollectionAdapter mAdapter;
	
	/**
	 * Page the next query asks for. It is set to 1 for a first load or refresh and raised by one
	 * after each page is shown, so after the first page arrives load-more asks for page 2.
	 */
	private int mPage;
	
	/**
	 * Created with the activity, so it delivers messages on the activity's thread; worker threads
	 * only post to it.
	 */
	private CustomHandler mHandler = new CustomHandler(this);

	@Override
	protected int getLayoutId() {
		return R.layout.my_collection;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		queryCollection(false);
	}
	
	/**
	 * Every call reports RESULT_OK to the caller, whichever way the screen is closed.
	 */
	@Override
	public void finish() {
		this.setResult(RESULT_OK);
		super.finish();
	}
	
	private void init() {
		mAdapter = new MyCollectionAdapter(this);
		mStateView.setContentViewId(R.id.collection_lv);
		mCollectionList.setAdapter(mAdapter);
		mCollectionList.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refreshCollection();
						
			}
			
			@Override
			public void onLoadMore() {
				queryCollection(true);				
			}
		});
		mClearText.setVisibility(View.GONE);
	}
	
	public void layoutOnClick(View view) {
		switch (view.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.collection_clrear:
			goClearCollection();
			break;
		default:
			break;
		}
	}
	
	private void goClearCollection() {
		CustomAlterDialog dialog = new CustomAlterDialog(this);
		dialog.setMessage(R.string.clear_all_collection);
		dialog.setOnConfirmClikListener(new CustomAlterDialog.OnConfirmClickListener() {
			
			@Override
			public void Onclick() {
				ClearAllCollection();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Restarts from page 1 but, unlike queryCollection(false), leaves the state view as it is.
	 */
	private void refreshCollection() {
		mPage = 1;
		new Thread(new QueryCollectionRunnable()).start();
	}
	
	private void queryCollection(boolean isLoadMore) {
		if (!isLoadMore) {
			mPage = 1;
			mStateView.showRequestStatus();
		}
		
		// The runnable copies mPage in its field initializer on this calling thread, so the page
		// is fixed before the worker starts.
		new Thread(new QueryCollectionRunnable()).start();
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen alive; a message
	 * that arrives after the activity is collected is dropped.
	 */
	private static class CustomHandler extends Handler {

		private WeakReference<MyCollectionActivity> mActivityRef;
		
		public CustomHandler(MyCollectionActivity activity) {
			mActivityRef = new WeakReference<MyCollectionActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyCollectionActivity activity = mActivityRef.get();
			if (activity != null) {
				if (msg.what == activity.EVENT_COLLECT_OK) {
					activity.handlerCollection(true, (Collection.CollectionListData) msg.obj);
				} else if (msg.what == activity.EVENT_COLLECT_ERROR) {
					activity.handlerCollection(false, null);
				} else if (msg.what == activity.EVENT_COLLECT_MORE_OK) {
					activity.handlerMoreData((Collection.CollectionListData) msg.obj);
				} else if (msg.what == activity.EVENT_COLLECT_MORE_ERROR) {
					activity.mCollectionList.stopLoadMore();
				} else if (msg.what==activity.EVENT_REMOVE_ALL_OK) {
					activity.handlerClearAll(true);
				} else if (msg.what==activity.EVENT_REMOVE_ALL_ERROR) {
					activity.handlerClearAll(false);
				}else if (msg.what == activity.EVENT_ACCOUT_EXCPTION) {
					CustomApplication app = (CustomApplication) activity.getApplication();
					app.askTologin(activity);
				}
			}
		}
	}

	/**
	 * Called with a fresh first page and, through initCollctionData, with the cached one, which is
	 * written back. Example: a count of 45 with 20 items leaves load-more on and moves mPage from
	 * 1 to 2.
	 */
	private void handlerCollection(boolean isSuccess, Collection.CollectionListData data) {
		if (isSuccess) {
			PreferenceUtils.putString(this, "DataCache", "CollectionCache", GsonUtils.objectToJson(data));
			mCollectionList.stopRefresh();
			mCollectionList.stopLoadMore();
			if (data.count == 0 || data.data == null || data.data.size() == 0) {
				mCollectionList.setPullLoadEnable(false);
				mStateView.showNothingStatus();
			} else {
				mAdapter.setCollections(data.data, false);
				mCollectionList.setPullLoadEnable(mAdapter.getCount() < data.count);
				mPage++;
				mStateView.showSuccessfulStatus();
				mClearText.setVisibility(View.VISIBLE);
			}
		} else {
			// A failed first load falls back to the cached first page if one is stored.
			initCollctionData();
		}
	}
	
	private void initCollctionData() {
		String dataJson = PreferenceUtils.getString(this, "DataCache", "CollectionCache", null);
		if (StringUtils.isNullOrEmpty(dataJson)) {
			mStateView.showFailedStatus();
		} else {
			Collection.CollectionListData data = GsonUtils.parseJson(dataJson, Collection.CollectionListData.class);
			handlerCollection(true, data);
		}
	}
	
	/**
	 * Compares the adapter count with the server total to decide whether more can be loaded; for
	 * example, 40 items against a count of 45 keeps load-more on.
	 */
	private void handlerMoreData(Collection.CollectionListData data) {
		mCollectionList.stopLoadMore();
		if (data.data == null) {
			mCollectionList.setPullLoadEnable(false);
		} else {
			mAdapter.setCollections(data.data, true);
			mCollectionList.setPullLoadEnable(mAdapter.getCount() < data.count);
			mPage++;
		}
	}
	
	/**
	 * Runs only after the user confirms in goClearCollection's dialog.
	 */
	private void ClearAllCollection() {
		new Thread(new ClearAllCollectionRunnable()).start();
		mStateView.showRequestStatus();
	}
	
	/**
	 * The loading state ends on either outcome; a failure keeps the current items and shows a
	 * toast.
	 */
	private void handlerClearAll(boolean isSuccess) {
		mStateView.showSuccessfulStatus();
		if (isSuccess) {
			mAdapter.setCollections(new ArrayList<>(), false);
			// Overwrites the cached first page so a later failed load cannot replay the removed
			// items.
			PreferenceUtils.putString(this, "DataCache", "CollectionCache", "");
			mCollectionList.setPullLoadEnable(false);
		} else {
			ToastUtils.showToast(this, R.string.clear_all_collection_failed);
		}
		
	}
	/**
	 * The response is checked in a fixed order: no response is an error, a login code other than 1
	 * asks for login before the result code is read, and only a result code of 1 counts as
	 * success.
	 */
	private class ClearAllCollectionRunnable implements Runnable
	{
		@Override
		public void run() {
			MyHttpClient client = MyHttpClientFactory.buildSynHttpClient(MyCollectionActivity.this);
			JsonData.StringData result = client.removeAllCollection();
			Message message = null;
			if (result==null) {
				message = mHandler.obtainMessage(EVENT_REMOVE_ALL_ERROR);
			}else if (result.mLoginCode != 1) {
				message = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			}else if (result.mResultCode != 1) {
				message = mHandler.obtainMessage(EVENT_REMOVE_ALL_ERROR);
			} else {
				message = mHandler.obtainMessage(EVENT_REMOVE_ALL_OK);
			}
			
			message.sendToTarget();
		}
		
	}
	private class QueryCollectionRunnable implements Runnable {

		/**
		 * Copied from mPage on the creating thread, so later changes to mPage cannot change which
		 * page this request asks for.
		 */
		private final int mRequestPage = mPage;

		@Override
		public void run() {
			MyHttpClient httpClient = MyHttpClientFactory.buildSynHttpClient(MyCollectionActivity.this);					
			Collection.CollectionData collectionData = httpClient.QueryMyCollection(mRequestPage,20);
			
			Message message = null;
			if (collectionData == null) {
				// The page requested decides whether a failure is treated as a first load or as
				// load-more.
				message = mHandler.obtainMessage(mRequestPage <= 1 ? EVENT_COLLECT_ERROR : EVENT_COLLECT_MORE_ERROR);
				
			} else if (collectionData.mLoginCode != 1) {
				message = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
			}else if (collectionData.mResultCode != 1) {
				message = mHandler.obtainMessage(mRequestPage <= 1 ? EVENT_COLLECT_ERROR : EVENT_COLLECT_MORE_ERROR);
			} else {
				// Page 1 results go to handlerCollection and later pages to handlerMoreData; both
				// cast msg.obj from mData.
				message = mHandler.obtainMessage(mRequestPage > 1 ? EVENT_COLLECT_MORE_OK : EVENT_COLLECT_OK, 
						collectionData.mData);
			}
			
			message.sendToTarget();
		}
		
	}

}
