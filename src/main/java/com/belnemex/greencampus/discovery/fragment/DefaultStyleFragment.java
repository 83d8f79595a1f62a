/*
 * Shows one discovery category as a list of items with a swipeable banner header, loading both
 * from the server and falling back to locally cached JSON. Each query runs on a new worker thread,
 * which posts a Message to CustomerHandler; the handler then calls the matching handle* method,
 * which updates the adapter, the pager and the request state view. Successful list and banner
 * responses are written to preferences under keys built from the category code, and those entries
 * are read back when a request fails. The list supports pull-to-refresh and page-by-page loading,
 * tracked by mPage. Tapping an item or banner image opens the detail screen, and its result is
 * merged back into both the visible item and the cache.
 */
package com.belnemex.greencampus.discovery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.adapter.DefaultStyleAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail.DiscoveryList;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail.DiscoveryListData;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.OnDownloadListener;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.CustomViewPager;
import com.belnemex.greencampus.framework.widget.CustomViewPager.CustomOnPageChangeListener;
import com.belnemex.greencampus.framework.widget.CustomViewPager.CustomerViewPagerAdapter;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultStyleFragment extends BaseFragment {

	/**
	 * Message codes posted by the worker runnables and dispatched in
	 * CustomerHandler.handleMessage; they are instance fields, so the static handler reads them
	 * through the fragment it resolves.
	 */
	private final int EVENT_DISCOVERY_OK = 1;
	private final int EVENT_DISCOVERY_ERROR = 2;
	private final int EVENT_MORE_DISCOVERY_OK = 3;
	private final int EVENT_MORE_DISCOVERY_ERROR = 4;
	private final int EVENT_REFRESH_DISCOVERY_OK = 5;
	private final int EVENT_REFRESH_DISCOVERY_ERROR = 6;
	private final int EVENT_BANNER_OK = 7;
	private final int EVENT_BANNER_ERROR = 8;

	/**
	 * Request code passed to startActivityForResult in showDiscoveryDetail; handleResult ignores
	 * any result that does not carry it.
	 */
	private final int REQUEST_DETAIL = 1;

	@ViewId(R.id.banner)
	private CustomViewPager mCustomViewPager;
	@ViewId(R.id.net_state_view)
	private RequestStateView mRequestStateView;
	@ViewId(R.id.banner_title)
	private TextView mBannerTitle;
	@ViewId(R.id.banner_order)
	private TextView mBannerOrder;
	@ViewId(R.id.discovery_list)
	private XListView mDiscoveryLv;

	private View mBannerView;
	private DefaultStyleAdapter mAdapter;
	private CustomerHandler mHandler = new CustomerHandler(this);

	/**
	 * Number of the last page merged from the server; 1 after a normal load or refresh,
	 * incremented by each successful load-more, and reset to 0 when the list falls back to cached
	 * data.
	 */
	private int mPage = 0;
	private DiscoveryDetail mDiscoveryDetail;
	/**
	 * Accumulated items shown in the list; load-more appends the next page to it before handing it
	 * to the adapter.
	 */
	private List<DiscoveryDetail> mDiscoveryList = new ArrayList<DiscoveryDetail>();
	/**
	 * Banner items in pager order, indexed by PageChangeListener to show the title and position of
	 * the selected page.
	 */
	private List<DiscoveryDetail> mBannerList;
	private DiscoveryCategory mCategory;

	@Override
	protected int getLayoutId() {
		return R.layout.kb_fragment_default_style;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The category arrives as JSON in the "Category" argument, and its code keys both the
		// requests and the cache entries.
		mCategory = GsonUtils.parseJson(getArguments().getString("Category"), DiscoveryCategory.class);
		// When the fragment's view is recreated, mMainView is already set, so the existing view is
		// returned without rebuilding it or querying again.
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
		// The detail screen returns the possibly updated item as the "discovery" extra; only its
		// collectId and commentNum are merged back.
		if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_DETAIL)
			return;
		DiscoveryDetail discoveryDetail = (DiscoveryDetail) data.getSerializableExtra("discovery");

		if (discoveryDetail != null) {
			// mDiscoveryDetail is the same object the adapter displays, so updating it and calling
			// notifyDataSetChanged refreshes that row.
			if (mDiscoveryDetail != null) {
				mDiscoveryDetail.collectId = discoveryDetail.collectId;
				mDiscoveryDetail.commentNum = discoveryDetail.commentNum;
				mAdapter.notifyDataSetChanged();
			}

			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			String datajson = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code, null);
			DiscoveryList localData = GsonUtils.parseJson(datajson, DiscoveryList.class);
			if (localData == null) {
				return;
			}
			if (localData.data == null) {
				return;
			}
			// The cached list is patched too, so a later offline fallback shows the updated
			// counts; matching is by id, and only the first match is written.
			for (DiscoveryDetail discovery : localData.data) {
				if (discovery.id.equals(discoveryDetail.id)) {
					discovery.collectId = discoveryDetail.collectId;
					discovery.commentNum = discoveryDetail.commentNum;
					// 保存数据
					PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(localData));
					break;
				}
			}
		}
	}

	private void initView() {
		mRequestStateView.setContentViewId(R.id.discovery_list);

		// The banner layout is inflated with the list as parent for layout params but not
		// attached, and Injector fills the banner-related @ViewId fields from it.
		mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_view_discovery_banner, mDiscoveryLv, false);
		Injector.inject(this, mBannerView);
		// 初始化Adapter
		mAdapter = new DefaultStyleAdapter(getActivity(), new ArrayList<DiscoveryDetail>());
		// The header is attached before setAdapter and removed right after, so the list is set up
		// to accept the banner header that handlerBannerData adds once banner data exists.
		mDiscoveryLv.addHeaderView(mBannerView);
		mDiscoveryLv.setAdapter(mAdapter);
		// 把header去掉
		mDiscoveryLv.removeHeaderView(mBannerView);

		// The pager starts with an empty page list, and handlerBannerData later supplies the real
		// image views.
		mCustomViewPager.setAdapter(new CustomerViewPagerAdapter(new ArrayList<View>()));
	}

	private void initListener() {
		mDiscoveryLv.setXListViewListener(new LoadDataListener());
		mCustomViewPager.setOnPageChangeListener(new PageChangeListener());
		mDiscoveryLv.setOnItemClickListener(new ItemClickListener());
		mRequestStateView.setOnRetryListener(new RetryListener());
	}

	/**
	 * 加载本地数据信息
	 */
	private void loadLocalDiscovery() {
		// Starts from an empty list and page 0, so no server pages count as loaded while cached
		// data is shown.
		mDiscoveryList = new ArrayList<DiscoveryDetail>();
		mPage = 0;
		Activity activity = getActivity();
		if (activity == null)
			return;
		// An offline network only triggers a toast; the cache is read either way.
		boolean isOpened = NetworkUtils.isConnectivityActive(activity);
		if (!isOpened) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}

		// 获取本地缓存数据
		String datajson = PreferenceUtils.getString(activity, "DataCache", "discoveryCache" + mCategory.code, null);

		DiscoveryList localData = GsonUtils.parseJson(datajson, DiscoveryList.class);
		if (localData == null || localData.data == null || localData.data.size() == 0) {
			mRequestStateView.showFailedStatus();
		} else {
			mAdapter.setData(localData.data);
			// Cached data is shown as a single block, so loading more pages is turned off.
			mDiscoveryLv.setPullLoadEnable(false);
			mRequestStateView.showSuccessfulStatus();
		}
	}

	/**
	 * Fallback when the banner request fails: the cached banner JSON, if any, goes through the
	 * same path as a fresh response.
	 */
	private void initBannerData() {
		Activity activity = getActivity();
		if (activity == null)
			return;
		boolean isOpened = NetworkUtils.isConnectivityActive(activity);
		if (!isOpened) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}
		String datajson = PreferenceUtils.getString(activity, "DataCache", "discoveryBannerCache" + mCategory.code, null);

		if (!StringUtils.isNullOrEmpty(datajson)) {
			DiscoveryList discoveryDetailList = GsonUtils.parseJson(datajson, DiscoveryList.class);
			handlerBannerData(discoveryDetailList);
		}
	}

	/**
	 * 查询数据
	 */
	private void startQueryData() {
		// The list and banner requests run on separate threads, and their results can arrive in
		// either order.
		startQueryingDiscoveryes();
		stratQueryBanner();
	}

	/**
	 * 请求发现列表数据
	 * 
	 * @param type
	 *            请求类型
	 */
	private void queryDiscoveryes(RequestType type) {
		// Each call starts a new thread; nothing stops a refresh and a load-more from running at
		// the same time.
		Thread requestNewsListThread = new Thread(new QueryingDicoveryesRunnable(type));
		requestNewsListThread.start();
	}

	/**
	 * 请求普通类型的信息数据
	 */
	private void startQueryingDiscoveryes() {
		queryDiscoveryes(RequestType.Normal);
		// The loading state is shown right after the thread starts; handleNormalEvent later
		// switches it to success, nothing or failure.
		mRequestStateView.showRequestStatus();
	}

	/**
	 * 处理信息普通请求的结果
	 * 
	 * @param result
	 *            是否请求成功
	 * @param discoveryList
	 *            请求到的信息数据
	 */
	private void handleNormalEvent(boolean result, DiscoveryList discoveryList) {
		// On failure the list falls back to cached data; on success the response is cached even
		// when it holds no items.
		if (result) {
			Activity activity = getActivity();
			if (activity == null)
				return;
			if (discoveryList == null) {
				mRequestStateView.showNothingStatus();
			} else {
				// 保存数据
				PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));

				if (discoveryList.data == null || discoveryList.data.size() == 0) {
					mRequestStateView.showNothingStatus();
					return;
				}

				// 缓存当前请求的页码数
				mPage = 1;
				mDiscoveryList = discoveryList.data;

				fillDiscoveryData(discoveryList);
				mRequestStateView.showSuccessfulStatus();
			}
		} else {
			loadLocalDiscovery();
		}
	}

	/**
	 * 将获取到的数据显示到列表
	 * 
	 * @param discoveryList
	 *            数据
	 */
	private void fillDiscoveryData(DiscoveryList discoveryList) {
		mAdapter.setData(discoveryList.data);

		// count is the server's total, so pull-to-load stays on while fewer items are loaded. For
		// example, with count 45 and 20 items it stays enabled, and with 45 items it is disabled.
		if (discoveryList.data.size() >= discoveryList.count) {
			mDiscoveryLv.setPullLoadEnable(false);
		} else {
			mDiscoveryLv.setPullLoadEnable(true);
		}
	}

	private void handleMoreEvent(boolean result, DiscoveryList discoveryList) {
		// The load-more indicator is stopped first, so it also ends when the request fails or
		// returns nothing.
		mDiscoveryLv.stopLoadMore();
		if (result) {
			Activity activity = getActivity();
			if (activity == null)
				return;

			// An empty page leaves the list and mPage unchanged.
			if (discoveryList == null || discoveryList.data == null || discoveryList.data.size() == 0) {
				return;
			}
			mDiscoveryList.addAll(discoveryList.data);
			mAdapter.setData(mDiscoveryList);

			// Compares the total loaded so far with the server count. For example, with count 45,
			// pages of 20 bring the total to 40 and then 45, and pull-to-load is disabled after
			// the third page.
			if (mDiscoveryList.size() >= discoveryList.count) {
				mDiscoveryLv.setPullLoadEnable(false);
			} else {
				mDiscoveryLv.setPullLoadEnable(true);
			}
			// Advanced only after a non-empty page is merged, so a failed load-more retries the
			// same page.
			mPage++;
		}
	}

	private void handleRefreshEvent(boolean result, DiscoveryList discoveryList) {
		// The refresh indicator stops whatever the outcome, and an empty or missing response keeps
		// the current list.
		mDiscoveryLv.stopRefresh();

		if (result) {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (discoveryList == null || discoveryList.data == null || discoveryList.data.size() == 0) {
				return;
			}

			// 保存数据
			PreferenceUtils.putString(activity, "DataCache", "discoveryCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));

			// A refresh replaces the list with page 1 and resets paging, as in the normal load.
			mPage = 1;
			mDiscoveryList = discoveryList.data;

			fillDiscoveryData(discoveryList);
			mRequestStateView.showSuccessfulStatus();
		}
	}

	/**
	 * 开始查询banner
	 */
	private void stratQueryBanner() {
		Thread queryBannerThread = new Thread(new queryNewsBannerRunnable());
		queryBannerThread.start();
	}

	/**
	 * 填充banner数据
	 * 
	 * @param discoveryList
	 *            发现信息列表
	 */
	private void handlerBannerData(DiscoveryList discoveryList) {
		Activity activity = getActivity();
		if (activity == null)
			return;
		// An empty banner response leaves any existing banner in place and does not overwrite the
		// cache.
		if (discoveryList == null || discoveryList.data == null || discoveryList.data.size() == 0) {
			return;
		}
		// 保存数据
		PreferenceUtils.putString(activity, "DataCache", "discoveryBannerCache" + mCategory.code, GsonUtils.objectToJson(discoveryList));

		// 将banner添加到LisView的header中（重试时先去掉已加的）
		mDiscoveryLv.removeHeaderView(mBannerView);
		// Calling this again (after a retry or a cache fallback) would otherwise stack a second
		// banner header.
		mDiscoveryLv.addHeaderView(mBannerView);

		mBannerList = discoveryList.data;
		List<View> views = new ArrayList<View>();

		// 迭代发现列表，显示到banner中
		for (int i = 0; i < discoveryList.data.size(); i++) {
			// Each banner item gets its own new ImageView; initBannerView returns null if the
			// fragment has been detached, and such views are skipped.
			View view = new ImageView(activity);
			view = initBannerView(view, mBannerList.get(i));
			if (view != null) {
				views.add(view);
			}
		}
		mCustomViewPager.notifyDataSetChanged(views);

		// 初始化显示标题
		mBannerTitle.setText(mBannerList.get(0).title);
		mBannerOrder.setText(1 + "/" + mBannerList.size());
	}

	private View initBannerView(View convertView, DiscoveryDetail discoveryDetail) {
		Activity activity = getActivity();
		if (activity == null)
			return null;

		ImageView adImageIv = (ImageView) convertView;

		// A bitmap returned right away is shown cropped. A null return shows the placeholder, and
		// the listener swaps in the image when the download finishes.
		ImageDownloader downloader = new ImageDownloader(activity, ImageType.DISCOVER_CONTENT);
		downloader.setOnDownloadListener(new ImageDownloadListener(adImageIv));
		// 获取图片网络地址
		String adImageUrl = discoveryDetail.thumbnail;
		Bitmap bitmap = downloader.downloadImage(adImageUrl);
		if (bitmap == null) {
			adImageIv.setScaleType(ScaleType.CENTER_INSIDE);
			adImageIv.setImageResource(R.drawable.ic_default_load);
		} else {
			adImageIv.setScaleType(ScaleType.CENTER_CROP);
			adImageIv.setImageBitmap(bitmap);
		}
		// Tapping a banner opens the same detail screen as a list row.
		adImageIv.setOnClickListener(new ViewPageClickListener(discoveryDetail));

		return adImageIv;
	}

	private void showDiscoveryDetail(DiscoveryDetail discoveryDetail) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		// 点击列表项之后，更新本地浏览次数
		discoveryDetail.hits++;

		Intent intent = new Intent(activity, DiscoveryDetailActivity.class);
		intent.putExtra("discovery", discoveryDetail);
		startActivityForResult(intent, REQUEST_DETAIL);

		// Remembered so handleResult can apply the detail screen's changes to this item.
		mDiscoveryDetail = discoveryDetail;
	}

	/**
	 * Normal is the first load with the request state view, Refresh is pull-down (page 1), and
	 * More is pull-up (the next page).
	 */
	private static enum RequestType {
		Normal, Refresh, More
	}

	/**
	 * 事件处理器
	 */
	private static class CustomerHandler extends Handler {
		private WeakReference<DefaultStyleFragment> mFragment;

		public CustomerHandler(DefaultStyleFragment fragment) {
			mFragment = new WeakReference<DefaultStyleFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			DefaultStyleFragment fragment = mFragment.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}

			if (msg.what == fragment.EVENT_DISCOVERY_OK) {
				fragment.handleNormalEvent(true, (DiscoveryList) msg.obj);
			} else if (msg.what == fragment.EVENT_DISCOVERY_ERROR) {
				fragment.handleNormalEvent(false, null);
			} else if (msg.what == fragment.EVENT_MORE_DISCOVERY_OK) {
				fragment.handleMoreEvent(true, (DiscoveryList) msg.obj);
			} else if (msg.what == fragment.EVENT_MORE_DISCOVERY_ERROR) {
				fragment.handleMoreEvent(false, null);
			} else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_OK) {
				fragment.handleRefreshEvent(true, (DiscoveryList) msg.obj);
			} else if (msg.what == fragment.EVENT_REFRESH_DISCOVERY_ERROR) {
				fragment.handleRefreshEvent(true, null);
			} else if (msg.what == fragment.EVENT_BANNER_OK) {
				fragment.handlerBannerData((DiscoveryList) msg.obj);
			} else if (msg.what == fragment.EVENT_BANNER_ERROR) {
				fragment.initBannerData();
			}
		}
	}

	/**
	 * 请求发现列表数据
	 *
	 */
	private class QueryingDicoveryesRunnable implements Runnable {
		/**
		 * mType selects both the page to request and which event codes are posted back.
		 */
		private RequestType mType;
		private int mQueryPage;
		private QueryingDiscoveryParams mParam;

		public QueryingDicoveryesRunnable(RequestType type) {
			mType = type;
			// Page numbers are read on the calling thread when the runnable is built. For example,
			// More with mPage 2 requests page 3, while Normal and Refresh request page 1.
			mQueryPage = mType == RequestType.More ? mPage + 1 : 1;

			// 初始化请求参数
			mParam = new QueryingDiscoveryParams();
			mParam.setCategoryCode(mCategory.code);
			mParam.setPage(mQueryPage);
			// Pages hold 20 rows.
			mParam.setRow(20);
		}

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null)
				return;
			// Runs on the worker thread with a synchronous client; a null response or any result
			// code other than 1 is treated as failure.
			DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(activity);
			DiscoveryListData discoveryListData = client.queryDiscoveryList(mParam);
			Message msg;
			if (discoveryListData != null && discoveryListData.mResultCode == 1) {
				if (mType == RequestType.More) {
					msg = mHandler.obtainMessage(EVENT_MORE_DISCOVERY_OK, discoveryListData.mData);
				} else {
					msg = mHandler.obtainMessage(mType == RequestType.Refresh ? EVENT_REFRESH_DISCOVERY_OK : EVENT_DISCOVERY_OK, discoveryListData.mData);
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
			msg.sendToTarget();
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include header rows. For example, with the banner header present,
			// position 3 maps to adapter index 2, and a tap on the header gives -1 and is ignored.
			int index = position - mDiscoveryLv.getHeaderViewsCount();
			if (index >= 0 && index < mAdapter.getCount()) {
				showDiscoveryDetail(mAdapter.getItem(index));
			}
		}
	}

	private class LoadDataListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			queryDiscoveryes(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {
			queryDiscoveryes(RequestType.More);
		}

	}

	private class PageChangeListener implements CustomOnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the title and the "position/total" text in step with the swiped page; for
			// example, position 2 of 5 shows "3/5".
			mBannerTitle.setText(mBannerList.get(position).title);
			mBannerOrder.setText((position + 1) + "/" + mBannerList.size());
		}
	}

	private class RetryListener implements RequestStateView.OnRetryListener {
		@Override
		public void onClick() {
			// A retry reissues both the list and the banner queries.
			startQueryData();
		}
	}

	private class ViewPageClickListener implements View.OnClickListener {
		/**
		 * The item this banner image opens, captured when the image view was built.
		 */
		private DiscoveryDetail mDiscoveryDetail;

		public ViewPageClickListener(DiscoveryDetail discoveryDetail) {
			mDiscoveryDetail = discoveryDetail;
		}

		@Override
		public void onClick(View v) {
			showDiscoveryDetail(mDiscoveryDetail);
		}
	}

	private static class ImageDownloadListener implements OnDownloadListener {
		/**
		 * Weak, so a pending download does not keep a discarded banner view alive; results for a
		 * collected view are dropped.
		 */
		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void onSuccess(Bitmap imageBitmap) {
			ImageView adImageIv = mImageViewRef.get();
			if (adImageIv != null) {
				adImageIv.setScaleType(ScaleType.CENTER_CROP);
				adImageIv.setImageBitmap(imageBitmap);
			}
		}

		@Override
		public void onFailed() {
			ImageView adImageIv = mImageViewRef.get();
			if (adImageIv != null) {
				adImageIv.setScaleType(ScaleType.CENTER_INSIDE);
				adImageIv.setImageResource(R.drawable.ic_default_load);
			}
		}
	}

	/**
	 * 请求banners数据
	 *
	 */
	private class queryNewsBannerRunnable implements Runnable {
		public queryNewsBannerRunnable() {
		}

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null)
				return;

			DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(activity);
			DiscoveryListData discoveryListData = client.queryBanners(mCategory.code);

			Message msg;
			if (discoveryListData != null && discoveryListData.mResultCode == 1) {
				msg = mHandler.obtainMessage(EVENT_BANNER_OK, discoveryListData.mData);
			} else {
				msg = mHandler.obtainMessage(EVENT_BANNER_ERROR);
			}
			msg.sendToTarget();
		}
	}
}
