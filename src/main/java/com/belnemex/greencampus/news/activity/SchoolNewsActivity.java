/*
 * Builds the news screen's category tabs from a background fetch and keeps a red dot on the
 * my-comments button in step with the unread reply count. onCreate wires the back and comment
 * buttons and starts CategoryRunnable. onResume starts UnreadRunnable each time the screen comes
 * back while the user is logged in. Both worker threads post their results to CustomHandler, which
 * calls handleCategoryEvent or handleUnreadEvent on the main thread, so all view and tab changes
 * happen there.
 */
package com.belnemex.greencampus.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.BaseActivity;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CategoryTabs;
import com.belnemex.greencampus.news.fragment.NewsDefaultStyleFragment;
import com.belnemex.greencampus.news.http.data.NewsCategory;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 校园新闻：每个新闻分类（queryNewsDictionary，失败时读缓存）一个标签和一个NewsDefaultStyleFragment；
 * 右上角“我的评论”打开NewsMyCommentActivity，有未读回复时显示红点
 */
public class SchoolNewsActivity extends BaseActivity {

    @ViewId(R.id.back_image)
    private ImageView mBackImage;
    @ViewId(R.id.tv_comment)
    private TextView mCommentTV;
    @ViewId(R.id.red_dot)
    private View mRedDot;
    @ViewId(R.id.news_tabs)
    private LinearLayout mTabLayout;

    /**
     * These are message codes for CustomHandler. They are instance fields, so the handler reads
     * them through the activity it holds.
     */
    private final int EVENT_CATEGORY = 1;
    private final int EVENT_UNREAD = 2;

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, the main thread.
     */
    private CustomHandler mHandler = new CustomHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.news_activity_school_news;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCommentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserDetailsManager.isLogined(SchoolNewsActivity.this)) {
                    // The dot is cleared at once instead of waiting for the next onResume check.
                    mRedDot.setVisibility(View.GONE);
                    startActivity(new Intent(SchoolNewsActivity.this, NewsMyCommentActivity.class));
                } else {
                    startActivity(new Intent(SchoolNewsActivity.this, LoginActivity.class));
                }
            }
        });
        // The network call runs off the main thread, and its result comes back through mHandler.
        new Thread(new CategoryRunnable()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 未读回复数：自上次打开“我的评论”(NewsMyCommentActivity记下的requestTime)以来的回复
        if (UserDetailsManager.isLogined(this)) {
            // An empty string is passed when no time has been stored yet.
            new Thread(new UnreadRunnable(PreferenceUtils.getString(this, PreferenceUtils.NAME_REFRESH_TIME, "newsMyComment", ""))).start();
        } else {
            mRedDot.setVisibility(View.GONE);
        }
    }

    private void handleCategoryEvent(NewsCategory.CategoryListData data) {
        List<NewsCategory> categories = null;
        // Success means result code 1 with data. The fresh list is then cached as JSON, so a later
        // failed fetch can still build the tabs.
        if (data != null && data.mResultCode == 1 && data.mData != null) {
            PreferenceUtils.putString(this, PreferenceUtils.NAME_DATA_CACHE, PreferenceUtils.KEY_NEWS_CATEGORY_CACHE, GsonUtils.objectToJson(data.mData));
            categories = data.mData.data;
        } else {
            // Any failure, including a null response, falls back to the last cached list.
            NewsCategory.CategoryList cache = GsonUtils.parseJson(PreferenceUtils.getString(this,
                    PreferenceUtils.NAME_DATA_CACHE, PreferenceUtils.KEY_NEWS_CATEGORY_CACHE, null), NewsCategory.CategoryList.class);
            if (cache != null) {
                categories = cache.data;
            }
        }
        // With no categories from either source, no tabs are built and the screen stays empty.
        if (categories == null || categories.size() == 0) {
            return;
        }
        CategoryTabs tabs = new CategoryTabs(mTabLayout, getFragmentManager(), R.id.news_pagers);
        for (int i = 0; i < categories.size(); i++) {
            NewsDefaultStyleFragment fragment = new NewsDefaultStyleFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its whole category, serialized as JSON under the key Category.
            bundle.putString("Category", GsonUtils.objectToJson(categories.get(i)));
            fragment.setArguments(bundle);
            tabs.addTab(categories.get(i).name, fragment);
        }
        // The first category is selected so a page shows immediately.
        tabs.selectTab(0);
    }

    private void handleUnreadEvent(StringData data) {
        // The dot shows only for a successful response whose count text is neither empty nor "0".
        // For example, "3" shows it, while "0" or a failed request hides it.
        boolean unread = data != null && data.mResultCode == 1 && !StringUtils.isNullOrEmpty(data.mData) && !"0".equals(data.mData);
        mRedDot.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    private class CategoryRunnable implements Runnable {
        @Override
        public void run() {
            NewsCategory.CategoryListData data = NewsHttpClientFactory.buildSynHttpClient(SchoolNewsActivity.this).queryNewsDictionary();
            // The result is posted even when it is null, and handleCategoryEvent treats null as a
            // failure.
            mHandler.obtainMessage(EVENT_CATEGORY, data).sendToTarget();
        }
    }

    private class UnreadRunnable implements Runnable {
        private String mLastReadTime;

        public UnreadRunnable(String lastReadTime) {
            mLastReadTime = lastReadTime;
        }

        @Override
        public void run() {
            StringData data = NewsHttpClientFactory.buildSynHttpClient(SchoolNewsActivity.this).getUnreadedReplyCount(mLastReadTime);
            mHandler.obtainMessage(EVENT_UNREAD, data).sendToTarget();
        }
    }

    /**
     * The handler is static and holds only a weak reference, so pending messages do not keep a
     * closed activity in memory. Messages that arrive after the activity is gone or finishing are
     * dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<SchoolNewsActivity> mActivityRef;

        public CustomHandler(SchoolNewsActivity activity) {
            mActivityRef = new WeakReference<SchoolNewsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SchoolNewsActivity activity = mActivityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == activity.EVENT_CATEGORY) {
                activity.handleCategoryEvent((NewsCategory.CategoryListData) msg.obj);
            } else if (msg.what == activity.EVENT_UNREAD) {
                activity.handleUnreadEvent((StringData) msg.obj);
            }
        }
    }
}
