/*
 * Shows a campus home screen with an advertisement banner pager, a pull-to-refresh news list and
 * shortcut buttons for the timetable, course results, lost-and-found and more news. On first view
 * creation it loads the stored user details into CacheData's static fields. If the school id, open
 * state or year is missing, it asks the user to bind a school. Otherwise it starts two worker
 * threads that query news and advertisements, and they post their outcome as Message codes to
 * CustomerHandler, which calls back into the fragment on the thread that constructed it.
 * Successful lists are saved as JSON in the "DataCache" preferences and displayed, and failures
 * fall back to those saved copies.
 */
package com.belnemex.greencampus.inCampus.fragments;

import static com.belnemex.greencampus.framework.utils.StringUtils.isNullOrEmpty;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.courseResult.activity.CourseResultsActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.OnDownloadListener;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CustomViewPager;
import com.belnemex.greencampus.framework.widget.CustomViewPager.CustomerViewPagerAdapter;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.framework.widget.XListView.IXListViewListener;
import com.belnemex.greencampus.homepage.http.data.School;
import com.belnemex.greencampus.inCampus.CacheData;
import com.belnemex.greencampus.inCampus.activitys.EducationalLoginActivity;
import com.belnemex.greencampus.inCampus.activitys.InCampusBindInfoActivity;
import com.belnemex.greencampus.inCampus.adapter.CampusDynamicsAdapter;
import com.belnemex.greencampus.inCampus.dialog.BindSchoolDialog;
import com.belnemex.greencampus.inCampus.dialog.BindSchoolDialog.OnConfirmClickListener;
import com.belnemex.greencampus.inCampus.http.InCampusHttpClient;
import com.belnemex.greencampus.inCampus.http.data.AdviertisementDetail;
import com.belnemex.greencampus.inCampus.http.data.AdviertisementDetail.AdviertisementList;
import com.belnemex.greencampus.inCampus.http.data.AdviertisementDetail.AdviertisementListData;
import com.belnemex.greencampus.inCampus.http.impl.InCampusClientFactory;
import com.belnemex.greencampus.inCampus.http.params.AdParams;
import com.belnemex.greencampus.lostFound.activity.LostFoundActivity;
import com.belnemex.greencampus.news.activity.SchoolNewsActivity;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.data.NewsDetail.NewsList;
import com.belnemex.greencampus.news.http.data.NewsDetail.NewsListData;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;
import com.belnemex.greencampus.news.http.params.QueryingNewsParams;
import com.belnemex.greencampus.timetable.activity.TimetableActivty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InCampusFragment extends BaseFragment {

	/**
	 * Request code passed to startActivityForResult for the bind screen; handleResult acts only
	 * when this code comes back with RESULT_OK.
	 */
	private final int REQUEST_BIND_INFO = 1;
	/**
	 * Message codes posted by the worker runnables; CustomerHandler compares msg.what against
	 * these through its fragment reference, so each value must stay distinct.
	 */
	private final int EVENT_REFRESH_ERROR = 2;
	private final int EVENT_REFRESH_OK = 3;
	private final int EVENT_NEWS_ERROR = 4;
	private final int EVENT_NEWS_OK = 5;
	private final int EVENT_DOWNLOAD_AD = 6;
	private final int EVENT_DOWNLOAD_AD_ERROR = 7;

	/**
	 * Normal is the initial load, which shows the request-status view and uses the EVENT_NEWS
	 * codes; Refresh comes from the list's pull-down and uses the EVENT_REFRESH codes, which end
	 * with stopRefresh.
	 */
	private enum RequestType {
		Normal, Refresh;
	}

	/**
	 * initView reads these annotated fields right after super.onCreateView, so they must already
	 * point at the inflated views by then.
	 */
	@ViewId(R.id.show_more_info)
	private LinearLayout mShowInfoLayout;
	@ViewId(R.id.school_bbs_nothing)
	private LinearLayout mSchoolBbsNothing;
	@ViewId(R.id.school_course)
	private TextView mSchoolCourse;
	@ViewId(R.id.school_score)
	private TextView mSchoolScore;
	@ViewId(R.id.school_lost_and_found)
	private TextView mSchoolLostFind;
	@ViewId(R.id.campus_dynamics_lv)
	private XListView mNewsLv;
	@ViewId(R.id.net_state_view)
	private RequestStateView mRequestStateView;
	@ViewId(R.id.banner)
	private CustomViewPager mCustomViewPager;

	private CampusDynamicsAdapter mAdapter;
	/**
	 * Created in the constructor so it exists before any worker thread can call obtainMessage on
	 * it.
	 */
	private CustomerHandler mHandler;
	@ViewId(R.id.school_bbs_title)
	private TextView mTitle;

	public InCampusFragment() {
		super();
		mHandler = new CustomerHandler(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.schoolbbs_main_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mMainView is kept across view recreation, so the setup below runs once per fragment
		// instance; later calls return the same view without re-querying or re-showing the bind
		// dialog.
		if (null == mMainView) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Must run before initView, because the title and needSchoolInfo read the CacheData
			// fields this fills.
			loadCacheData();
			initView();
			initListener();
		}
		return mMainView;
	}

	private void initView() {
		mRequestStateView.setContentViewId(R.id.bbs_nothing_layout);
		initBannerSize();
		mNewsLv.setPullLoadEnable(false);
		mAdapter = new CampusDynamicsAdapter(getActivity(), new ArrayList<NewsDetail>());
		mNewsLv.setAdapter(mAdapter);

		// A single default image fills the banner until advertisements or the cached banner list
		// replace it through notifyDataSetChanged.
		List<View> viewList = new ArrayList<View>();
		ImageView iv = new ImageView(getActivity());
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		iv.setImageResource(R.drawable.xn_default_ic_banner);
		viewList.add(iv);
		mCustomViewPager.setAdapter(new CustomerViewPagerAdapter(viewList));

		// A null or empty short name is replaced with an empty string, so the formatted title
		// never shows "null".
		mTitle.setText(getString(R.string.title_info_text, isNullOrEmpty(CacheData.sSchoolShortName) ? ""
		                : CacheData.sSchoolShortName));

		if (needSchoolInfo()) {
			mSchoolBbsNothing.setVisibility(View.VISIBLE);
			mNewsLv.setVisibility(View.GONE);
			askToSelectSchool();
		} else {
			mSchoolBbsNothing.setVisibility(View.GONE);
			mNewsLv.setVisibility(View.VISIBLE);
			startQueryData();
		}

	}

	private void loadCacheData() {
		UserDetail detail = UserDetailsManager.getUserDetails(getActivity());
		if (null != detail) {
			CacheData.init(detail);
		}
	}

	/**
	 * Sizes the banner to the full screen width and keeps the 360:135 ratio of the two dimension
	 * resources; for example, a 1080 px wide screen at density 3 gives 1080 * 405 / 1080 = 405 px
	 * of height. The multiplication comes before the division so integer division does not lose
	 * precision, and the cast requires the pager's layout params to be FrameLayout params.
	 */
	private void initBannerSize() {
		// 计算广告条宽高
		Resources res = getActivity().getResources();

		int adBannerImageWidth = res.getDimensionPixelOffset(R.dimen.dimen_360dp);
		int adBannerImageHeight = res.getDimensionPixelOffset(R.dimen.dimen_135dp);

		int adBannerViewWidth = DensityUtils.getScreenWidth(getActivity());
		int adBannerViewHeight = adBannerViewWidth * adBannerImageHeight / adBannerImageWidth;
		// 设置广告条宽高
		FrameLayout.LayoutParams adLayoutParams = (LayoutParams) mCustomViewPager.getLayoutParams();
		adLayoutParams.width = adBannerViewWidth;
		adLayoutParams.height = adBannerViewHeight;
		mCustomViewPager.setLayoutParams(adLayoutParams);
	}

	private void startQueryBanner() {
		Thread thread = new Thread(new QueryAdRunnable());
		thread.start();
	}

	/**
	 * Starts the news and banner queries together and switches from the "nothing" layout to the
	 * list; this is also the path taken after a successful bind.
	 */
	private void startQueryData() {
		startQueryingNews(RequestType.Normal);
		startQueryBanner();
		mNewsLv.setVisibility(View.VISIBLE);
		mSchoolBbsNothing.setVisibility(View.GONE);
	}

	/**
	 * The thread only posts a message to mHandler, so showing the status here on the calling
	 * thread is safe; refreshes skip it because the list shows its own pull indicator.
	 */
	private void startQueryingNews(RequestType type) {
		Thread thread = new Thread(new NewsRunnable(type));
		thread.start();
		if (type == RequestType.Normal) {
			mRequestStateView.showRequestStatus();
		}
	}

	/**
	 * Confirming the dialog opens the bind screen for a result, and the outcome returns through
	 * handleResult.
	 */
	private void askToSelectSchool() {
		BindSchoolDialog bindSchoolDialog = new BindSchoolDialog(getActivity());
		bindSchoolDialog.show();
		bindSchoolDialog.setOnConfirmClikListener(new OnConfirmClickListener() {

			@Override
			public void Onclick() {
				Intent intent = new Intent(getActivity(), InCampusBindInfoActivity.class);
				startActivityForResult(intent, REQUEST_BIND_INFO);
			}
		});
	}

	private void initListener() {
		ClickListener listener = new ClickListener();
		mShowInfoLayout.setOnClickListener(listener);
		mSchoolCourse.setOnClickListener(listener);
		mSchoolScore.setOnClickListener(listener);
		mSchoolLostFind.setOnClickListener(listener);
		mNewsLv.setXListViewListener(new LoadDataListener());
	}

	/**
	 * After a successful bind, CacheData is read again for the title and the queries start with
	 * its current school id.
	 */
	@Override
	protected void handleResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_BIND_INFO == requestCode && Activity.RESULT_OK == resultCode) {
			mTitle.setText(getString(R.string.title_info_text, isNullOrEmpty(CacheData.sSchoolShortName) ? ""
			                : CacheData.sSchoolShortName));
			startQueryData();
		}
	}

	/**
	 * One shared listener routes each shortcut by view id; ids not listed are ignored.
	 */
	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.school_course:
				showTimeTable();
				break;

			case R.id.school_score:
				showCourseResult();
				break;

			case R.id.school_lost_and_found:
				showLostFound();
				break;

			case R.id.show_more_info:
				showMorwNews();
				break;
			default:
				break;
			}
		}

	}

	private void showMorwNews() {
		if (needSchoolInfo()) {
			askToSelectSchool();
		} else {
			Intent intent = new Intent(getActivity(), SchoolNewsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Any one of school id, open state or year being null or empty counts as unbound, and every
	 * shortcut then shows the bind dialog instead of navigating.
	 */
	private boolean needSchoolInfo() {
		return isNullOrEmpty(CacheData.sSchoolId) || isNullOrEmpty(CacheData.sOpenState) || isNullOrEmpty(CacheData.sYear);
	}

	/**
	 * Both the educational account and password must be present before course results can open
	 * directly.
	 */
	private boolean needEducationalInfo() {
		return isNullOrEmpty(CacheData.sEducationnalAccount) || isNullOrEmpty(CacheData.sEducationnalPwd);
	}

	/**
	 * The checks run in a fixed order: school binding first, then whether the school's open state
	 * is supported, then educational credentials, and only then the results screen. A missing
	 * credential therefore leads to the login screen only for bound, supported schools.
	 */
	private void showCourseResult() {
		Activity activity = getActivity();
		if (null != activity) {
			if (needSchoolInfo()) {
				askToSelectSchool();
			} else if (false == School.isSupportedSchool(CacheData.sOpenState)) {
				ToastUtils.showToast(activity, R.string.tip_unsupported_school);
			} else if (needEducationalInfo()) {
				Intent intent = new Intent(activity, EducationalLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, CourseResultsActivity.class);
				startActivity(intent);
			}
		}
	}

	private void showLostFound() {
		Activity activity = getActivity();
		if (null != activity) {
			if (needSchoolInfo()) {
				askToSelectSchool();
			} else {
				Intent intent = new Intent(activity, LostFoundActivity.class);
				startActivity(intent);
			}
		}
	}

	private void showTimeTable() {
		if (needSchoolInfo()) {
			askToSelectSchool();
		} else {
			Intent intent = new Intent(getActivity(), TimetableActivty.class);
			startActivity(intent);
		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
	 * Messages are dropped once the fragment is collected or no longer attached to an activity.
	 */
	private static class CustomerHandler extends Handler {

		private WeakReference<InCampusFragment> mFragment;

		public CustomerHandler(InCampusFragment fragment) {
			mFragment = new WeakReference<InCampusFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			InCampusFragment fragment = mFragment.get();
			if (null != fragment && null != fragment.getActivity()) {
				if (msg.what == fragment.EVENT_NEWS_ERROR) {
					fragment.handleNewsEvent(false, null);
				} else if (msg.what == fragment.EVENT_NEWS_OK) {
					fragment.handleNewsEvent(true, (NewsList) msg.obj);
				} else if (msg.what == fragment.EVENT_DOWNLOAD_AD) {
					fragment.handleAdvertisement((AdviertisementList) msg.obj);
				} else if (msg.what == fragment.EVENT_DOWNLOAD_AD_ERROR) {
					fragment.loadLocalBanner();
				} else if (msg.what == fragment.EVENT_REFRESH_OK) {
					fragment.handleRefreshEvent(true, (NewsList) msg.obj);
				} else if (msg.what == fragment.EVENT_REFRESH_ERROR) {
					fragment.handleRefreshEvent(true, null);
				}
			}
		}
	}

	/**
	 * A null or empty list leaves the current banners (the placeholder or a cached set) unchanged.
	 * Otherwise the list is saved under "XNBannerCache" for loadLocalBanner before the pager is
	 * rebuilt with one view per advertisement, in list order.
	 */
	private void handleAdvertisement(AdviertisementList adList) {
		if (null == adList || null == adList.data || adList.data.size() == 0) {
			return;
		}

		Activity mActivity = getActivity();
		if (null == mActivity) {
			return;
		}

		PreferenceUtils.putString(mActivity, "DataCache", "XNBannerCache", GsonUtils.objectToJson(adList));

		List<View> viewList = new ArrayList<View>();
		for (AdviertisementDetail detail : adList.data) {
			viewList.add(initBannerViews(detail));
		}

		mCustomViewPager.notifyDataSetChanged(viewList);

	}
	
	/**
	 * Uses imageUrl3 of each advertisement. A bitmap returned right away is shown cropped; on
	 * null, the default image is shown centred, and the DownloadListener attached beforehand can
	 * later set the downloaded bitmap or the default image.
	 */
	private View initBannerViews(AdviertisementDetail detail){
		ImageView iv = new ImageView(getActivity());
		OnDownloadListener onDownloadListener = new DownloadListener(iv);
		ImageDownloader downloadImage = new ImageDownloader(getActivity(), ImageType.ADVERTISEMENT);
		downloadImage.setOnDownloadListener(onDownloadListener);
		Bitmap bitmap = downloadImage.downloadImage(detail.imageUrl3);
		if (null == bitmap) {
			iv.setImageResource(R.drawable.ic_default_load);
			iv.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ScaleType.CENTER_CROP);
		}
		
		return iv;
	}

	/**
	 * A successful but empty response is treated like a failure and falls back to the cached news.
	 * Only a non-empty list overwrites the "XNNewCache" entry, so the cache never holds an empty
	 * list written by this method.
	 */
	private void handleNewsEvent(boolean successful, NewsList dataList) {
		if (successful) {
			Activity activity = getActivity();
			if (null != activity) {
				if (null == dataList || null == dataList.data || 0 == dataList.data.size()) {
					loadLocalNews();
					return;
				}
				// update ui
				PreferenceUtils.putString(activity, "DataCache", "XNNewCache", GsonUtils.objectToJson(dataList));
				mAdapter.setData(dataList.data);
				mRequestStateView.showSuccessfulStatus();
			}
		} else {
			loadLocalNews();
		}
	}

	/**
	 * With no usable cached news, the list is hidden and the status view shows a failure if a
	 * connection is active, or a network message if not. With cached news, it is displayed and a
	 * toast reports the lost connection when offline.
	 */
	private void loadLocalNews() {
		Activity activity = getActivity();
		if (null != activity) {
			String datajson = PreferenceUtils.getString(activity, "DataCache", "XNNewCache", null);
			NewsList newsList = GsonUtils.parseJson(datajson, NewsList.class);
			if (null == newsList || null == newsList.data || newsList.data.size() == 0) {
				mSchoolBbsNothing.setVisibility(View.VISIBLE);
				mNewsLv.setVisibility(View.GONE);
				if(NetworkUtils.isConnectivityActive(activity)){
					mRequestStateView.showFailedStatus();
				}else{
					mRequestStateView.showNetWorkStatus();
				}
			} else {
				mAdapter.setData(newsList.data);
				mRequestStateView.showSuccessfulStatus();
				if (!NetworkUtils.isConnectivityActive(activity)) {
					ToastUtils.showToast(activity, R.string.network_is_disconnected);
				}
			}
		}
	}

	/**
	 * The refresh indicator always stops. The adapter data is replaced only by a non-empty list,
	 * so an empty or missing result keeps the items already shown.
	 */
	private void handleRefreshEvent(boolean successful, NewsList dataList) {
		mNewsLv.stopRefresh();
		if (successful) {
			Activity activity = getActivity();
			// update ui
			if (null != activity && null != dataList && null != dataList.data && 0 != dataList.data.size()) {
				mAdapter.setData(dataList.data);
			}
		}

	}

	/**
	 * Holds the ImageView weakly so a pending download does not keep a discarded banner view
	 * alive; each callback does nothing once the view is gone.
	 */
	private static class DownloadListener implements OnDownloadListener {

		private WeakReference<ImageView> mImageViewRef;

		public DownloadListener(ImageView iv) {
			mImageViewRef = new WeakReference<ImageView>(iv);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			ImageView iv = mImageViewRef.get();
			if (null != iv) {
				iv.setImageBitmap(bitmap);
				iv.setScaleType(ScaleType.CENTER_CROP);
			}
		}

		@Override
		public void onFailed() {
			ImageView iv = mImageViewRef.get();
			if (null != iv) {
				iv.setImageResource(R.drawable.ic_default_load);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}

	}

	/**
	 * Rebuilds the banner from the JSON saved by handleAdvertisement. With no saved entry or an
	 * empty list, the pager keeps whatever it already shows.
	 */
	private void loadLocalBanner() {
		Activity activity = getActivity();
		if (null != activity) {
			String dataBanner = PreferenceUtils.getString(activity, "DataCache", "XNBannerCache", null);
			AdviertisementList advertisementList = GsonUtils.parseJson(dataBanner, AdviertisementList.class);
			if (null != advertisementList && null != advertisementList.data && 0 != advertisementList.data.size()) {
				List<View> viewList = new ArrayList<View>();
				for (AdviertisementDetail detail : advertisementList.data) {
					viewList.add(initBannerViews(detail));
				}
				
				mCustomViewPager.notifyDataSetChanged(viewList);
			}
		}
	}

	/**
	 * Parameters are captured when the runnable is built, on the calling thread, so the request
	 * uses the school id of that moment, page 1 and 20 rows. run() executes on the worker thread
	 * with a synchronous client, and only a result code of 1 with a non-null response counts as
	 * success. The message code depends on mType, and nothing is posted when the fragment has no
	 * activity.
	 */
	private class NewsRunnable implements Runnable {

		private QueryingNewsParams mParam;
		private RequestType mType;

		public NewsRunnable(RequestType type) {
			mType = type;
			mParam = new QueryingNewsParams();
			mParam.setSchoolId(CacheData.sSchoolId);
			mParam.setPage(1);
			mParam.setRow(20);
		}

		@Override
		public void run() {
			Activity activity = getActivity();
			if (null != activity) {
				NewsHttpClient client = NewsHttpClientFactory.buildSynHttpClient(activity);
				NewsListData newsListData = client.queryNewsList(mParam);
				Message msg;
				if (null != newsListData && newsListData.mResultCode == 1) {
					msg = mHandler.obtainMessage(mType == RequestType.Refresh ? EVENT_REFRESH_OK : EVENT_NEWS_OK,
					                newsListData.mData);
				} else {
					msg = mHandler.obtainMessage(mType == RequestType.Refresh ? EVENT_REFRESH_ERROR : EVENT_NEWS_ERROR);
				}
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Same pattern as NewsRunnable for advertisements: the school id is captured at construction,
	 * with page 1 and 20 rows. Success also requires non-null mData, and anything else posts
	 * EVENT_DOWNLOAD_AD_ERROR, which makes the handler load the cached banner.
	 */
	private class QueryAdRunnable implements Runnable {

		private int mQueryPage = 1;
		private AdParams mParam;

		public QueryAdRunnable() {
			mParam = new AdParams();
			mParam.setSchoolId(CacheData.sSchoolId);
			mParam.setPage(mQueryPage);
			mParam.setRow(20);
		}

		@Override
		public void run() {
			InCampusHttpClient client = InCampusClientFactory.buildSynHttpClient(getActivity());
			AdviertisementListData response = client.queryAdviertisement(mParam);
			Message msg;
			if (null != response && response.mResultCode == 1 && null != response.mData) {
				msg = mHandler.obtainMessage(EVENT_DOWNLOAD_AD, response.mData);
			} else {
				msg = mHandler.obtainMessage(EVENT_DOWNLOAD_AD_ERROR);
			}
			msg.sendToTarget();
		}
	}

	/**
	 * Only pull-to-refresh is wired to a query; onLoadMore does nothing, and initView disables
	 * pull-to-load on the list.
	 */
	private class LoadDataListener implements IXListViewListener {

		@Override
		public void onRefresh() {
			startQueryingNews(RequestType.Refresh);
		}

		@Override
		public void onLoadMore() {

		}

	}

}
