/*
 * Builds the discovery tab. On the first view creation it fetches the category list on a worker
 * thread and makes one tab per category, each holding a fragment chosen by that category's display
 * mode. A successful reply is cached in preferences and a failed one falls back to that cache;
 * with no categories at all, no tabs are built. On each resume, a logged-in user's unread reply
 * count decides whether the red dot shows. Workers post to CustomHandler, which calls the handle
 * methods on the main thread.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.AboutMeCommentActivity;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.fragments.BaseFragment;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CategoryTabs;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 发现页（主界面的发现标签）：分类来自queryCategory（失败时读缓存），每个分类一个标签，
 * 按displayMode显示对应样式的Fragment（同SingleCategoryActivity）；“评论我的”打开AboutMeCommentActivity，
 * 有未读回复时显示红点
 */
public class DiscoveryFragment extends BaseFragment {

    @ViewId(R.id.tv_comment)
    private TextView mCommentTV;
    @ViewId(R.id.red_dot)
    private View mRedDot;
    @ViewId(R.id.news_tabs)
    private LinearLayout mTabLayout;

    /**
     * Message codes dispatched in CustomHandler.
     */
    private final int EVENT_CATEGORY = 1;
    private final int EVENT_UNREAD = 2;

    private CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.kb_fragment_discovery;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept in mMainView; later calls return the same view without
        // setting up the listener or the category query again.
        if (mMainView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            mCommentTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (UserDetailsManager.isLogined(activity)) {
                        // The dot is hidden at once on tap; the next resume recomputes it from the
                        // server.
                        mRedDot.setVisibility(View.GONE);
                        startActivity(new Intent(activity, AboutMeCommentActivity.class));
                    } else {
                        startActivity(new Intent(activity, LoginActivity.class));
                    }
                }
            });
            // Categories are fetched once per fragment instance, not on every resume.
            new Thread(new CategoryRunnable()).start();
        }
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 未读回复数：自上次打开“评论我的”(AboutMeCommentActivity记下的requestTime)以来的回复
        Activity activity = getActivity();
        // The stored time is read with an empty default, so an empty string is sent when the
        // comment screen has never recorded one.
        if (UserDetailsManager.isLogined(activity)) {
            new Thread(new UnreadRunnable(PreferenceUtils.getString(activity, PreferenceUtils.NAME_REFRESH_TIME,
                    PreferenceUtils.KEY_ABOUT_ME_COMMMENT_TIME, ""))).start();
        } else {
            mRedDot.setVisibility(View.GONE);
        }
    }

    private void handleCategoryEvent(DiscoveryCategory.DiscoveryCategoryListData data) {
        Activity activity = getActivity();
        List<DiscoveryCategory> categories = null;
        // Only a result code of 1 with data counts as success; the whole mData object is cached so
        // that the fallback can parse it back as a DiscoveryCategoryList.
        if (data != null && data.mResultCode == 1 && data.mData != null) {
            PreferenceUtils.putString(activity, PreferenceUtils.NAME_DATA_CACHE, PreferenceUtils.KEY_DISCOVERY_CATEGORY_CACHE, GsonUtils.objectToJson(data.mData));
            categories = data.mData.data;
        } else {
            // On failure the last cached list is used; if nothing parses, categories stays null.
            DiscoveryCategory.DiscoveryCategoryList cache = GsonUtils.parseJson(PreferenceUtils.getString(activity,
                    PreferenceUtils.NAME_DATA_CACHE, PreferenceUtils.KEY_DISCOVERY_CATEGORY_CACHE, null), DiscoveryCategory.DiscoveryCategoryList.class);
            if (cache != null) {
                categories = cache.data;
            }
        }
        // With no categories from either source, the tab area stays empty.
        if (categories == null || categories.size() == 0) {
            return;
        }
        // Tabs use the child fragment manager, so the category fragments belong to this fragment
        // and its pager container.
        CategoryTabs tabs = new CategoryTabs(mTabLayout, getChildFragmentManager(), R.id.news_pagers);
        for (int i = 0; i < categories.size(); i++) {
            tabs.addTab(categories.get(i).name, createCategoryFragment(categories.get(i)));
        }
        // The first category is selected right away.
        tabs.selectTab(0);
    }

    /**
     * 按displayMode选择样式，参数"Category"为分类的JSON（同SingleCategoryActivity）
     */
    private BaseFragment createCategoryFragment(DiscoveryCategory category) {
        // Text, Pinterest and Category modes each have their own fragment; any other value uses
        // the default style.
        DiscoveryCategory.DisplayMode displayMode = DiscoveryCategory.DisplayMode.generateDisplayMode(category.displayMode);
        BaseFragment fragment;
        if (displayMode == DiscoveryCategory.DisplayMode.Text) {
            fragment = new TextStyleFragment();
        } else if (displayMode == DiscoveryCategory.DisplayMode.Pinterest) {
            fragment = new PinterestStyleFragment();
        } else if (displayMode == DiscoveryCategory.DisplayMode.Category) {
            fragment = new CategoryStyleFragment();
        } else {
            fragment = new DefaultStyleFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("Category", GsonUtils.objectToJson(category));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void handleUnreadEvent(StringData data) {
        // The dot shows only for a successful reply whose data is a non-empty string other than
        // "0"; e.g. "3" shows it, while "0", "" or a failed reply hide it.
        boolean unread = data != null && data.mResultCode == 1 && !StringUtils.isNullOrEmpty(data.mData) && !"0".equals(data.mData);
        mRedDot.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    private class CategoryRunnable implements Runnable {
        @Override
        public void run() {
            // The activity is read on the worker thread; if the fragment is already detached,
            // nothing is queried or posted.
            Activity activity = getActivity();
            if (activity != null) {
                DiscoveryCategory.DiscoveryCategoryListData data = DiscoveryHttpClientFactory.buildSynHttpClient(activity).queryCategory();
                mHandler.obtainMessage(EVENT_CATEGORY, data).sendToTarget();
            }
        }
    }

    private class UnreadRunnable implements Runnable {
        private String mLastReadTime;

        public UnreadRunnable(String lastReadTime) {
            mLastReadTime = lastReadTime;
        }

        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null) {
                StringData data = DiscoveryHttpClientFactory.buildSynHttpClient(activity).getUnreadedReplyCount(mLastReadTime);
                mHandler.obtainMessage(EVENT_UNREAD, data).sendToTarget();
            }
        }
    }

    /**
     * Drops messages once the fragment is collected or has no activity, so the handle methods can
     * use getActivity without a null check.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<DiscoveryFragment> mFragment;

        public CustomHandler(DiscoveryFragment fragment) {
            mFragment = new WeakReference<DiscoveryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DiscoveryFragment fragment = mFragment.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            if (msg.what == fragment.EVENT_CATEGORY) {
                fragment.handleCategoryEvent((DiscoveryCategory.DiscoveryCategoryListData) msg.obj);
            } else if (msg.what == fragment.EVENT_UNREAD) {
                fragment.handleUnreadEvent((StringData) msg.obj);
            }
        }
    }
}
