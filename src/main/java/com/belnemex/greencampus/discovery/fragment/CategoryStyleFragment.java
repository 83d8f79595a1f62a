/*
 * Shows one category's subcategories in a grid, with a swipeable banner header that is loaded in
 * the background. onCreateView reads the "Category" argument, builds the grid and a banner view
 * that is not yet attached, then starts a worker thread that queries banners. CustomerHandler
 * passes the result back to handleBannerData. On success the JSON is cached in preferences under a
 * key that includes the category code. On failure the cached copy is shown instead. Tapping a
 * banner page opens SingleCategoryActivity, and swiping updates the title and the "n/total"
 * counter from mBannerList.
 */
package com.belnemex.greencampus.discovery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.SingleCategoryActivity;
import com.belnemex.greencampus.discovery.adapter.CategoryStyleAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.CustomViewPager;
import com.belnemex.greencampus.framework.widget.HeaderFooterGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryStyleFragment extends BaseFragment{
	/**
	 * The grid of subcategories; the banner becomes its header only after banner data has been
	 * turned into pages.
	 */
	@ViewId(R.id.category_list)
	private HeaderFooterGridView mCategoryGV;
	private CategoryStyleAdapter mAdapter;
	/**
	 * Parsed from the "Category" argument on every onCreateView call; its code makes each
	 * category's banner cache key distinct.
	 */
	private DiscoveryCategory mCategory;
	
	/**
	 * The banner header view; it is detached and re-added each time banner pages are rebuilt.
	 */
	private View mCategoryBanner;
	private HeadViewHolder mViewHolder;
	/**
	 * Backs the banner title and counter; it stays null until banner data is loaded, and
	 * onPageSelected indexes it by page position.
	 */
	private List<DiscoveryCategory> mBannerList;
	
	private final int EVENT_BANNER = 1;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * worker-thread messages are handled there.
	 */
	private CustomerHandler mHandler = new CustomerHandler(this);
	
	@Override
	protected int getLayoutId() {
		return R.layout.kb_fragment_category_style;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCategory = GsonUtils.parseJson(getArguments().getString("Category"), DiscoveryCategory.class);
		// A non-null mMainView means the view was already built, so setup and the banner query are
		// skipped and the existing view is returned.
		if (mMainView == null) {
			super.onCreateView(inflater, container, savedInstanceState);
			initView();
			initListener();
			startQueryBanner();
		} 
		return mMainView;
	}
	
	private void initView() {
		mViewHolder = new HeadViewHolder();
		// Inflated against the grid with attachToRoot false, so it gets layout params but is not
		// attached yet.
		mCategoryBanner = LayoutInflater.from(getActivity()).inflate(R.layout.kb_view_category_banner, mCategoryGV, false);
		Injector.inject(mViewHolder, mCategoryBanner);
		initBannerSize();
		// The header is added before setAdapter and removed right after, so the grid shows no
		// banner until banner data arrives and adds it again.
		mCategoryGV.addHeaderView(mCategoryBanner);
		
		mAdapter = new CategoryStyleAdapter(getActivity(), mCategory.subCategories == null ? new ArrayList<DiscoveryCategory>() : mCategory.subCategories);
		mCategoryGV.setAdapter(mAdapter);
		mCategoryGV.removeHeaderView(mCategoryBanner);
		// An empty pager adapter is set so that notifyDataSetChanged later has pages to replace.
		mViewHolder.mCustomViewPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(new ArrayList<View>()));
	}
	
	private void initListener() {
		mViewHolder.mCustomViewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	/**
	 * Sizes the banner to the full screen width while keeping a 360:130 ratio. For example, at
	 * density 3 with a 1080 px screen: 1080 * 390 / 1080 = 390 px high. Multiplying before
	 * dividing limits the loss from integer division. The cast requires the pager's parent to be a
	 * FrameLayout.
	 */
	private void initBannerSize() {
		Resources resource = getActivity().getResources();
		int radioWidth = resource.getDimensionPixelOffset(R.dimen.dimen_360dp);
		int radioHeight = resource.getDimensionPixelOffset(R.dimen.dimen_130dp);
		int screenWidth = DensityUtils.getScreenWidth(getActivity());
		int viewHeight = screenWidth * radioHeight / radioWidth;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewHolder.mCustomViewPager.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = viewHeight;
		mViewHolder.mCustomViewPager.setLayoutParams(layoutParams);
	}
	
	/**
	 * Fallback used when the network query fails: it rebuilds the banner from the cached JSON. If
	 * no usable cache exists it returns, and the banner stays detached.
	 */
	private void loadLocalBanner() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		// Going offline only shows a toast; the cached data is still read afterwards.
		if (!NetworkUtils.isConnectivityActive(activity)) {
			ToastUtils.showToast(activity, R.string.network_is_disconnected);
		}
		String queryResult = PreferenceUtils.getString(activity, "DataCache", "discoveryBannerCache" + mCategory.code, null);
		DiscoveryCategory.DiscoveryCategoryListData listData = GsonUtils.parseJson(queryResult, DiscoveryCategory.DiscoveryCategoryListData.class);
		if (listData == null || listData.mData == null
				|| ((DiscoveryCategory.DiscoveryCategoryList) listData.mData).data == null
				|| ((DiscoveryCategory.DiscoveryCategoryList) listData.mData).data.size() == 0) {
			return;
		}
		mBannerList = ((DiscoveryCategory.DiscoveryCategoryList) listData.mData).data;
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < ((DiscoveryCategory.DiscoveryCategoryList) listData.mData).data.size(); i++) {
			ImageView imageView = new ImageView(activity);
			View view = initBannerCategoryView(imageView, mBannerList.get(i));
			if (view != null) {
				viewList.add(view);
			}
		}
		mViewHolder.mCustomViewPager.notifyDataSetChanged(viewList);
		// The title and counter start on the first entry, for example "1/3" for three banners.
		mViewHolder.mBannerTitle.setText(mBannerList.get(0).name);
		mViewHolder.mBannerOrder.setText("1/" + mBannerList.size());
		// A View can have only one parent, so any earlier attachment is removed before the header
		// is added again.
		if (mCategoryBanner.getParent() != null) {
			((ViewGroup)mCategoryBanner.getParent()).removeView(mCategoryBanner);
		}
		mCategoryGV.addHeaderView(mCategoryBanner);
	}
	/**
	 * 加载类型轮播
	 */
	private void startQueryBanner() {
		// A plain thread that is not tied to the fragment lifecycle; its run method checks
		// getActivity only once, before the query.
		Thread thread = new Thread(new CategoryBannerRunnable());
		thread.start();
	}
	
	private class CategoryBannerRunnable implements Runnable {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				// The synchronous client blocks this worker thread, not the UI thread.
				DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(activity);
				DiscoveryCategory.DiscoveryCategoryListData bannerData = client.queryBannerCategory();
				// bannerData may be null; the message carries it to the handler thread either way.
				mHandler.obtainMessage(EVENT_BANNER, bannerData).sendToTarget();
			}
		}
	}
	
	private void handleBannerData(DiscoveryCategory.DiscoveryCategoryListData object) {
		Activity activity = getActivity();
		if (activity != null) {
			// A null result, or a result code other than 1, falls back to the cache.
			if (object == null || object.mResultCode != 1) {
				loadLocalBanner();
			} else {
				// The response is cached before the empty check, so an empty successful reply
				// replaces the cache and leaves the banner hidden.
				PreferenceUtils.putString(activity, "DataCache", 
						"discoveryBannerCache" + mCategory.code, GsonUtils.objectToJson(object));
				if (object.mData == null
						|| ((DiscoveryCategory.DiscoveryCategoryList) object.mData).data == null
						|| ((DiscoveryCategory.DiscoveryCategoryList) object.mData).data.size() == 0) {
					return;
				}
				mBannerList = ((DiscoveryCategory.DiscoveryCategoryList) object.mData).data;
				List<View> viewList = new ArrayList<View>();
				for (int i = 0; i < ((DiscoveryCategory.DiscoveryCategoryList) object.mData).data.size(); i++) {
					ImageView imageView = new ImageView(activity);
					View view = initBannerCategoryView(imageView, mBannerList.get(i));
					if (view != null) {
						viewList.add(view);
					}
				}
				mViewHolder.mCustomViewPager.notifyDataSetChanged(viewList);
				mViewHolder.mBannerTitle.setText(mBannerList.get(0).name);
				mViewHolder.mBannerOrder.setText("1/" + mBannerList.size());
				if (mCategoryBanner.getParent() != null) {
					((ViewGroup)mCategoryBanner.getParent()).removeView(mCategoryBanner);
				}
				mCategoryGV.addHeaderView(mCategoryBanner);
			}
		}
	}
	
	/**
	 * Builds one banner page. A bitmap returned directly is shown cropped; a null return shows the
	 * placeholder, and the listener set here updates the same view when it calls back. Returns
	 * null when the fragment has no activity.
	 */
	private View initBannerCategoryView(ImageView imageView, DiscoveryCategory discoveryCategory) {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		final ImageView finalImageView = imageView;
		ImageDownloader downloader = new ImageDownloader(activity, ImageDownloader.ImageType.DISCOVER_CONTENT);
		downloader.setOnDownloadListener(new ImageDownloadListener(finalImageView));
		String adImageUrl = discoveryCategory.thumbnail;
		Bitmap bm = downloader.downloadImage(adImageUrl);
		if (bm == null) {
			finalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			finalImageView.setImageResource(R.drawable.ic_default_load);
		} else {
			finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			finalImageView.setImageBitmap(bm);
		}
		finalImageView.setOnClickListener(new ViewPageClickListener(discoveryCategory));
		return finalImageView;
	}
	
	/**
	 * Static, and holding only a weak reference, so a pending download does not keep the page view
	 * reachable.
	 */
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
		private WeakReference<ImageView> mImageViewRef;

		public ImageDownloadListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			ImageView finalImageView = mImageViewRef.get();
			if (finalImageView != null) {
				finalImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				finalImageView.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onFailed() {
			ImageView finalImageView = mImageViewRef.get();
			if (finalImageView != null) {
				finalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				finalImageView.setImageResource(R.drawable.ic_default_load);
			}
		}
		
	}
	
	/**
	 * Serializes the category to JSON under "Category", the same key and format this fragment
	 * reads its own argument from.
	 */
	private void showCategoryDetail(DiscoveryCategory category) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, SingleCategoryActivity.class);
		intent.putExtra("Category", GsonUtils.objectToJson(category));
		startActivity(intent);
	}
	
	/**
	 * Static, with a weak reference to the fragment, so queued messages do not keep it alive.
	 * Messages are ignored once the fragment is gone or detached.
	 */
	private static class CustomerHandler extends Handler {
		private WeakReference<CategoryStyleFragment> mFragment;

		public CustomerHandler(CategoryStyleFragment fragment) {
			mFragment = new WeakReference<CategoryStyleFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CategoryStyleFragment fragment = mFragment.get();
			if (fragment != null && fragment.getActivity() != null) {
				// Only EVENT_BANNER is acted on; any other what value is ignored.
				if (msg.what == fragment.EVENT_BANNER) {
					fragment.handleBannerData((DiscoveryCategory.DiscoveryCategoryListData)msg.obj);
				}
			}
		}
	}
	
	/**
	 * Keeps the title and counter in step with the pager; selecting position 2 of 5 banners shows
	 * "3/5".
	 */
	private class PageChangeListener implements CustomViewPager.CustomOnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			mViewHolder.mBannerTitle.setText(mBannerList.get(position).name);
			mViewHolder.mBannerOrder.setText(new StringBuilder().append(position + 1).append("/").append(mBannerList.size()).toString());
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
	}
	
	/**
	 * Each banner page gets its own listener bound to its own category.
	 */
	private class ViewPageClickListener implements View.OnClickListener {
		private DiscoveryCategory mDiscoveryCategory;
		
		public ViewPageClickListener(DiscoveryCategory discoveryCategory) {
			mDiscoveryCategory = discoveryCategory;
		}

		@Override
		public void onClick(View v) {
			showCategoryDetail(mDiscoveryCategory);
			
		}
	}
	
	/**
	 * Its fields are filled by Injector.inject from the banner view using the ViewId ids.
	 */
	private class HeadViewHolder {
		@ViewId(R.id.banner)
		public CustomViewPager mCustomViewPager;
		@ViewId(R.id.banner_title)
		public TextView mBannerTitle;
		@ViewId(R.id.banner_order)
		public TextView mBannerOrder;
	}

}
