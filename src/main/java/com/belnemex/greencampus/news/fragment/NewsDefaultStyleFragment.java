/*
 * Shows one news category as a paged list with an optional banner carousel as its list header,
 * loading both over the network and falling back to cached JSON kept in preferences. Each request
 * runs on its own thread through a synchronous NewsHttpClient and posts its outcome as a Message
 * to CustomerHandler, which calls the matching handle method on the handler's thread. The worker
 * threads change no views and set only mQueryTime, which the handlers then persist. Opening an
 * item starts NewsDetailActivity for a result, so a changed comment count comes back through
 * handleResult and is written into both the shown item and the cache.
 */
package com.belnemex.greencampus.news.fragment;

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
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.NetworkUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CustomViewPager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.framework.widget.XListView;
import com.belnemex.greencampus.news.activity.NewsDetailActivity;
import com.belnemex.greencampus.news.adapter.NewsDefaultStyleAdapter;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsCategory;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;
import com.belnemex.greencampus.news.http.params.QueryingNewsParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsDefaultStyleFragment extends BaseFragment {

    /**
     * Message codes: each request kind has an OK and an ERROR code, and CustomerHandler maps each
     * code to its handle method.
     */
    private final int EVENT_NEWS_OK = 1;
    private final int EVENT_NEWS_ERROR = 2;
    private final int EVENT_MORE_NEWS_OK = 3;
    private final int EVENT_MORE_NEWS_ERROR = 4;
    private final int EVENT_REFRESH_NEWS_OK = 5;
    private final int EVENT_REFRESH_NEWS_ERROR = 6;
    private final int EVENT_BANNER_OK = 7;
    private final int EVENT_BANNER_ERROR = 8;
    
    /**
     * Request code for NewsDetailActivity, matched again in handleResult.
     */
    private final int REQUEST_DETAIL = 1;

    @ViewId(R.id.net_state_view)
    private RequestStateView mRequestStateView;
    @ViewId(R.id.news_list)
    private XListView mNewsLv;
    @ViewId(R.id.banner_title)
    private TextView mBannerTitle;
    @ViewId(R.id.banner_order)
    private TextView mBannerOrder;
    @ViewId(R.id.banner)
    private CustomViewPager mCustomViewPager;

    private NewsCategory mCategory;
    private NewsDefaultStyleAdapter mAdapter;
    private View mBannerView;
    /**
     * Server request time of the last successful normal or refresh query, seeded from preferences
     * and saved back by the normal and refresh handlers.
     */
    private String mQueryTime;
    /**
     * Number of pages currently shown: 0 after falling back to cache, 1 after a normal or refresh
     * load, and one more after each extra page loaded.
     */
    private int mPage = 0;
    /**
     * Item last opened by showNewsDetail, whose comment count handleResult updates.
     */
    private NewsDetail mNewsDetail;
    /**
     * Created at field initialization, so it is bound to the looper of the thread that constructs
     * the fragment, and the handle methods run there.
     */
    private CustomerHandler mHandler = new CustomerHandler(this);
    private List<NewsDetail> mNewsList = new ArrayList<NewsDetail>();
    /**
     * Banner items in pager order; onPageSelected indexes into this list by page position.
     */
    private List<NewsDetail> mBannerList;

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_default_style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The category is parsed from the Category argument on every call, but views, listeners
        // and queries are set up only while mMainView is null, so a later call returns the
        // existing view without reloading.
        String categoryStr = getArguments().getString("Category");
        mCategory = GsonUtils.parseJson(categoryStr, NewsCategory.class);
        if (mMainView == null) {
            mQueryTime =  PreferenceUtils.getString(getActivity(),"refreshTime","newsRefeshTime", "");
            super.onCreateView(inflater, container, savedInstanceState);
            initView();
            initListener();
            startQueryData();
        }
        return mMainView;
    }
    
    @Override
    protected void handleResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the detail screen is used; the returned news carries the
        // updated comment count.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_DETAIL){
            NewsDetail commentedNews = (NewsDetail) data.getSerializableExtra("news");
            if(commentedNews != null){
                if(mNewsDetail != null){
                    mNewsDetail.commentCount = commentedNews.commentCount;
                    mAdapter.notifyDataSetChanged();
                }
                
                Activity activity = getActivity();
                if(activity == null){
                    return;
                }
                
                // The same count is written into this category's cached list, matching by id. The
                // cache is rewritten on the first match only and is left untouched when no cached
                // item has that id.
                String cacheString = PreferenceUtils.getString(activity,"DataCache","newsCache" + mCategory.code,null);
                NewsDetail.NewsList newsList = GsonUtils.parseJson(cacheString, NewsDetail.NewsList.class);
                if(newsList != null && newsList.data != null){
                    for(NewsDetail news : newsList.data){
                        if(news.id.equals(commentedNews.id)){
                            news.commentCount = commentedNews.commentCount;
                            PreferenceUtils.putString(activity, "DataCache", "newsCache" + mCategory.code, GsonUtils.objectToJson(newsList));
                            break;
                        }
                    }
                }
                
            }
        }
    }

    private void initView() {
        mRequestStateView.setContentViewId(R.id.news_list);
        // Injector.inject runs against the banner view before mCustomViewPager is used below.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.news_view_news_banner, mNewsLv, false);
        Injector.inject(this, mBannerView);
        mAdapter = new NewsDefaultStyleAdapter(getActivity(), new ArrayList<NewsDetail>());
        // Adding the header before setAdapter makes the list wrap its adapter for headers, so the
        // banner can be added again later. Removing it right away keeps it hidden until banner
        // data arrives.
        mNewsLv.addHeaderView(mBannerView);
        mNewsLv.setAdapter(mAdapter);
        mNewsLv.removeHeaderView(mBannerView);
        mCustomViewPager.setAdapter(new CustomViewPager.CustomerViewPagerAdapter(new ArrayList<View>()));
    }

    private void initListener() {
        mNewsLv.setXListViewListener(new LoadDataListener());
        mCustomViewPager.setOnPageChangeListener(new PageChangeListener());
        mNewsLv.setOnItemClickListener(new ItemClickListener());
        mRequestStateView.setOnRetryListener(new RetryListener());
    }
    
    /**
     * Fallback when the first query fails. It warns when there is no connection, shows the cached
     * list for this category, and shows the failed state if that cache is missing or empty. Paging
     * resets to 0 and pull-to-load is turned off, since cached data is not paged further.
     */
    private void loadLocalNews() {
        mNewsList = new ArrayList<NewsDetail>();
        mPage = 0;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if(!NetworkUtils.isConnectivityActive(activity)){
            ToastUtils.showToast(activity,R.string.network_is_disconnected);
        }
        String cacheString = PreferenceUtils.getString(activity, "DataCache", "newsCache" + mCategory.code, null);
        NewsDetail.NewsList newsList = GsonUtils.parseJson(cacheString, NewsDetail.NewsList.class);
        if(newsList == null || newsList.data == null || newsList.data.size() == 0){
            mRequestStateView.showFailedStatus();
            return;
        }
        mAdapter.setData(newsList.data);
        mNewsLv.setPullLoadEnable(false);
        mRequestStateView.showSuccessfulStatus();
    }
    
    /**
     * Fallback when the banner query fails: rebuilds the banner from its cached JSON, if any; with
     * no cache the banner header stays hidden.
     */
    private void initBannerData() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if(!NetworkUtils.isConnectivityActive(activity)){
            ToastUtils.showToast(activity,R.string.network_is_disconnected);
        }
        String cacheString = PreferenceUtils.getString(activity, "DataCache", "newsBannerCache" + mCategory.code, null);
        if(StringUtils.isNullOrEmpty(cacheString)){
            return;
        }
        NewsDetail.NewsList newsList = GsonUtils.parseJson(cacheString, NewsDetail.NewsList.class);
        handlerBannerData(newsList);
    }

    /**
     * Starts the list and banner queries on two separate threads, so their replies can arrive in
     * either order.
     */
    private void startQueryData() {
        startQueryingNewses();
        stratQueryBanner();
    }

    private void queryNewses(RequestType type) {
        // Each call starts a new thread, and the request parameters, including the page number,
        // are fixed when the runnable is constructed here.
        Thread thread = new Thread(new QueryingNewsRunnable(type));
        thread.start();
    }

    private void startQueryingNewses() {
        queryNewses(RequestType.Normal);
        mRequestStateView.showRequestStatus();
    }

    /**
     * On success, mQueryTime is saved even when the reply carries no list. A non-null list is
     * cached as JSON before its emptiness is checked, so an empty reply replaces the cache with
     * the empty list and shows the nothing state.
     */
    private void handleNormalEvent(boolean success, NewsDetail.NewsList dataList) {
        if (!success) {
        	loadLocalNews();
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PreferenceUtils.putString(activity,"refreshTime","newsRefeshTime", mQueryTime);
        if (dataList == null) {
            mRequestStateView.showNothingStatus();
            return;
        }
        PreferenceUtils.putString(activity, "DataCache", "newsCache" + mCategory.code, GsonUtils.objectToJson(dataList));
        if(dataList.data == null || dataList.data.size() == 0){
            mRequestStateView.showNothingStatus();
            return;
        }
        // mPage becomes 1 and mNewsList takes the reply's own list object, to which later pages
        // are appended.
        mPage = 1;
        mNewsList = dataList.data;
        fillNewsData(dataList);
        mRequestStateView.showSuccessfulStatus();
    }

    private void fillNewsData(NewsDetail.NewsList newsList) {
        mAdapter.setData(newsList.data);
        // count is the total number of items available. With 20 items and count 45, pull-to-load
        // stays on; with count 20 it is turned off.
        if (newsList.data.size() >= newsList.count) {
            mNewsLv.setPullLoadEnable(false);
        } else {
            mNewsLv.setPullLoadEnable(true);
        }
    }

    private void handleMoreEvent(boolean success, NewsDetail.NewsList dataList) {
        // stopLoadMore runs first so the footer stops loading on every outcome, including failures
        // and empty replies.
        mNewsLv.stopLoadMore();
        if (!success) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if(dataList == null || dataList.data == null || dataList.data.size() == 0){
            return;
        }
        mNewsList.addAll(dataList.data);
        mAdapter.setData(mNewsList);
        // The accumulated size, not the page size, is compared to count. With count 45, the second
        // page brings the total to 40 (still enabled) and the third to 45 (disabled). mPage
        // advances only after a non-empty page.
        if (mNewsList.size() >= dataList.count) {
            mNewsLv.setPullLoadEnable(false);
        } else {
            mNewsLv.setPullLoadEnable(true);
        }
        mPage = mPage + 1;
    }

    private void handleRefreshEvent(boolean success, NewsDetail.NewsList dataList) {
        // Like the normal handler, except that failure keeps the current list instead of showing
        // the cache. An empty reply leaves both list and cache unchanged while still saving
        // mQueryTime.
        mNewsLv.stopRefresh();
        if (!success) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null ||dataList == null) {
            return;
        }
        PreferenceUtils.putString(activity,"refreshTime","newsRefeshTime", mQueryTime);
        if(dataList.data == null || dataList.data.size() == 0){
            return;
        }
        PreferenceUtils.putString(activity, "DataCache", "newsCache" + mCategory.code, GsonUtils.objectToJson(dataList));
        mPage = 1;
        mNewsList = dataList.data;
        fillNewsData(dataList);
        mRequestStateView.showSuccessfulStatus();
    }

    private void stratQueryBanner() {
        Thread thread = new Thread(new queryNewsBannerRunnable());
        thread.start();
    }

    private void handlerBannerData(NewsDetail.NewsList dataList) {
        Activity activity = getActivity();
        // An absent or empty banner list leaves the header and cache as they are.
        if (activity == null || dataList == null || dataList.data == null || dataList.data.size() == 0) {
            return;
        }
        PreferenceUtils.putString(activity, "DataCache", "newsBannerCache" + mCategory.code, GsonUtils.objectToJson(dataList));
        // Removing before adding keeps the banner header from being added twice when banner data
        // arrives again, for example after a retry.
        mNewsLv.removeHeaderView(mBannerView);
        mNewsLv.addHeaderView(mBannerView);
        mBannerList = dataList.data;
        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < dataList.data.size(); i++) {
            // Each banner item gets its own new ImageView, set up by initBannerView.
            ImageView view = new ImageView(activity);
            View bannerView = initBannerView(view, mBannerList.get(i));
            if (bannerView != null) {
                viewList.add(bannerView);
            }
        }
        mCustomViewPager.notifyDataSetChanged(viewList);
        // The indicator starts at the first item; with 3 items it reads "1/3".
        mBannerTitle.setText(mBannerList.get(0).title);
        mBannerOrder.setText("1/" + mBannerList.size());
    }

    private View initBannerView(View view, NewsDetail news) {
        Activity activity = getActivity();
        // Returns null when the fragment is detached, and the caller then leaves that item out of
        // the pager.
        if(activity == null){
            return null;
        }
        ImageView imageView = (ImageView) view;
        ImageDownloader downloader = new ImageDownloader(activity,ImageDownloader.ImageType.DISCOVER_CONTENT);
        downloader.setOnDownloadListener(new DownloadListener(imageView));
        String imagUrl = news.thumbnail;
        // A non-null bitmap is shown cropped at once. Otherwise the placeholder is centered, and
        // the DownloadListener set above replaces it when the download reports success or failure.
        Bitmap bitmap = downloader.downloadImage(imagUrl);
        if (bitmap == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic_default_load);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        }
        
        imageView.setOnClickListener( new ViewPageClickListener(news));
        return imageView;
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Messages that arrive
     * after the fragment is collected or detached from its activity are dropped.
     */
    private static class CustomerHandler extends Handler {

        private WeakReference<NewsDefaultStyleFragment> mFragment;

        public CustomerHandler(NewsDefaultStyleFragment fragment) {
            mFragment = new WeakReference<NewsDefaultStyleFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsDefaultStyleFragment fragment = mFragment.get();

            if (fragment != null && fragment.getActivity() != null) {
                if (msg.what == fragment.EVENT_NEWS_OK) {
                    fragment.handleNormalEvent(true,(NewsDetail.NewsList) msg.obj);
                } else if (msg.what == fragment.EVENT_NEWS_ERROR) {
                    fragment.handleNormalEvent(false,null);
                } else if (msg.what == fragment.EVENT_MORE_NEWS_OK) {
                    fragment.handleMoreEvent(true, (NewsDetail.NewsList) msg.obj);
                } else if (msg.what == fragment.EVENT_MORE_NEWS_ERROR) {
                    fragment.handleMoreEvent(false, null);
                } else if (msg.what == fragment.EVENT_REFRESH_NEWS_OK) {
                    fragment.handleRefreshEvent(true, (NewsDetail.NewsList) msg.obj);
                } else if (msg.what == fragment.EVENT_REFRESH_NEWS_ERROR) {
                    fragment.handleRefreshEvent(true, null);
                } else if (msg.what == fragment.EVENT_BANNER_OK) {
                    fragment.handlerBannerData((NewsDetail.NewsList) msg.obj);
                } else if (msg.what == fragment.EVENT_BANNER_ERROR){
                    fragment.initBannerData();
                }
            }
        }
    }

    private class QueryingNewsRunnable implements Runnable {
        private RequestType mType;
        private QueryingNewsParams mParam;
        private int mQueryPage;

        public QueryingNewsRunnable(RequestType type) {
            mType = type;
            // More asks for the page after the last one shown, so mPage 1 gives page 2. Normal and
            // Refresh always ask for page 1, and every request asks for 20 rows.
            mQueryPage = mType == RequestType.More ? mPage + 1 : 1;
            mParam = new QueryingNewsParams();
            mParam.setCategoryCode(mCategory.code);
            mParam.setPage(mQueryPage);
            mParam.setRow(20);
            mParam.setSchoolId(UserDetailsManager.getSchoolId(getActivity()));
        }

        @Override
        public void run() {
            // Runs on the worker thread. A result code of 1 counts as success, and any other code
            // or a null reply becomes the matching error event.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            NewsHttpClient httpClient = NewsHttpClientFactory.buildSynHttpClient(activity);
            NewsDetail.NewsListData newsListData = httpClient.queryNewsList(mParam);
            Message message = null;
            if(newsListData != null && newsListData.mResultCode == 1){
                if (mType == RequestType.More) {
                    message = mHandler.obtainMessage(EVENT_MORE_NEWS_OK,newsListData.mData);
                } else {
                    // Only Normal and Refresh record the server request time. It is set before the
                    // message is sent, so the handler saves the new value.
                    mQueryTime = newsListData.mRequestTime;
                    int event = (mType == RequestType.Refresh) ? EVENT_REFRESH_NEWS_OK : EVENT_NEWS_OK;
                    message = mHandler.obtainMessage(event, newsListData.mData);
                }
            }else{
                if (mType == RequestType.More) {
                    message = mHandler.obtainMessage(EVENT_MORE_NEWS_ERROR);
                } else if (mType == RequestType.Refresh) {
                    message = mHandler.obtainMessage(EVENT_REFRESH_NEWS_ERROR);
                } else {
                    message = mHandler.obtainMessage(EVENT_NEWS_ERROR);
                }
            }
            message.sendToTarget();
        }
    }

    private class queryNewsBannerRunnable implements Runnable {

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            NewsHttpClient httpClient = NewsHttpClientFactory.buildSynHttpClient(activity);
            // Banner items are queried by category code only, and a failed reply triggers the
            // cache fallback in initBannerData.
            NewsDetail.NewsListData newsListData = httpClient.queryNewsBannerList(mCategory.code);
            Message message = null;
            if(newsListData != null && newsListData.mResultCode == 1){
                message = mHandler.obtainMessage(EVENT_BANNER_OK, newsListData.mData);
            }else{
                message = mHandler.obtainMessage(EVENT_BANNER_ERROR);
            }
            message.sendToTarget();
        }
    }

    /**
     * 网络监听器
     */
    private class RetryListener implements RequestStateView.OnRetryListener {
        @Override
        public void onClick() {
            // Retry repeats both the list and the banner query.
            NewsDefaultStyleFragment.this.startQueryData();
        }
    }

    /**
     * banner条点击监听器
     */
    private class ViewPageClickListener implements View.OnClickListener {

        private NewsDetail mNewsDetail;

        public ViewPageClickListener(NewsDetail news) {
            mNewsDetail = news;
        }

        @Override
        public void onClick(View v) {
            showNewsDetail(mNewsDetail);
        }
    }

    /**
     * 新闻项目的点击监听器
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header views such as the banner; with one header, position 1
            // is adapter item 0. Positions outside the adapter range, such as footers, are
            // ignored.
            int innerPosition = position - mNewsLv.getHeaderViewsCount();
            if (innerPosition >= 0 && innerPosition < mAdapter.getCount()) {
                NewsDetail news = mAdapter.getItem(innerPosition);
                showNewsDetail(news);
            }
        }
    }

    /**
     * 加载数据监听器
     */
    private class LoadDataListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            queryNewses(RequestType.Refresh);
        }

        @Override
        public void onLoadMore() {
            queryNewses(RequestType.More);
        }
    }

    /**
     * 展示新闻具体内容
     */
    private void showNewsDetail(NewsDetail detail) {
        Activity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }
        // The hit count is raised locally before the item is passed on, and the item is remembered
        // so handleResult can update its comment count.
        detail.hits++;
        Intent intent = new Intent(parentActivity, NewsDetailActivity.class);
        intent.putExtra("news", detail);
        startActivityForResult(intent,REQUEST_DETAIL);
        mNewsDetail = detail;
    }

    /**
     * ViewPage的项目滚动监听器
     */
    private class PageChangeListener implements CustomViewPager.CustomOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // position indexes mBannerList, so selecting the second of three items shows "2/3".
            mBannerTitle.setText(mBannerList.get(position).title);
            mBannerOrder.setText((position + 1) + "/" + mBannerList.size());
        }
    }

    
    /**
     * 下载监听器
     */
    private class DownloadListener implements ImageDownloader.OnDownloadListener {

        private ImageView mImageView;

        public DownloadListener(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            // Success and failure use the same scale types as the immediate case in
            // initBannerView: cropped bitmap or centered placeholder.
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onFailed() {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImageView.setImageResource(R.drawable.ic_default_load);
        }
    }
    
    /**
     * 获取新闻事件
     */
    private enum RequestType {
        /**
         * 普通事件
         */
        Normal,
        
        /**
         * 刷新事件，
         */
        Refresh,
        
        /**
         * 加载更多事件
         */
        More
    }
}
