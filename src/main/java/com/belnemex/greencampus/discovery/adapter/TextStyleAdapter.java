/*
 * Backs a list of text-style discovery items, binding each DiscoveryDetail to a recycled row and
 * wiring its collect, praise, share and comment taps. Collect and praise taps check login, then
 * run a blocking HTTP call on a new thread. The worker thread changes the shared DiscoveryDetail
 * in place and posts the StringData result to CustomHandler. The handler calls the matching
 * handle*Event method, which shows a toast, opens login, or refreshes rows so filldata shows the
 * changed fields. Share taps are passed on to the OnSharedListener, and comment-count taps open
 * DiscoveryDetailActivity.
 */
package com.belnemex.greencampus.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextStyleAdapter extends BaseAdapter {
    private List<DiscoveryDetail> mDiscoveryList;

    private OnSharedListener mOnSharedListener;

    private Context mContext;

    /**
     * Message codes worker runnables put in msg.what; CustomHandler compares against these same
     * fields to pick the handler method, so codes must stay distinct.
     */
    private final int EVENT_COLLECTION = 1;

    private final int EVENT_PRAISE = 2;

    private final int EVENT_DISCOLLECTION = 3;

    /**
     * Built in the constructor, so it delivers to the constructing thread's looper; that is why
     * toasts and notifyDataSetChanged from worker results run there rather than on the network
     * thread.
     */
    private CustomHandler mHandler;

    /**
     * Holds the adapter only weakly so queued messages don't keep it alive; if the adapter has
     * been collected, any result message is silently dropped.
     */
    private static class CustomHandler extends Handler {
        private WeakReference<TextStyleAdapter> mAdapterRef;

        public CustomHandler(TextStyleAdapter adapter) {
            mAdapterRef = new WeakReference<TextStyleAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            TextStyleAdapter adapter = mAdapterRef.get();

            if (adapter != null) {
                if (msg.what == adapter.EVENT_COLLECTION) {
                    adapter.handleCollectionEvent((StringData) msg.obj);
                } else if (msg.what == adapter.EVENT_PRAISE) {
                    adapter.handlePraiseEvent((StringData) msg.obj);
                } else if (msg.what == adapter.EVENT_DISCOLLECTION) {
                    adapter.handleDiscollectionEvent((StringData) msg.obj);
                }
            }
        }
    }

    private class ViewHolder {
        @ViewId(R.id.discory_content)
        public TextView mContentTV;

        @ViewId(R.id.tv_comment_count)
        public TextView mCommentCountTV;

        @ViewId(R.id.tv_collection)
        public TextView mCollectionTV;

        @ViewId(R.id.tv_praise)
        public TextView mPraiseTV;

        @ViewId(R.id.share_image)
        public ImageView mShareIV;
    }

    public TextStyleAdapter(Context context, List<DiscoveryDetail> dataList) {
        mContext = context;
        mDiscoveryList = dataList;
        mHandler = new CustomHandler(this);
    }

    /**
     * Keeps the given list by reference; later outside changes to it show up on the next refresh.
     */
    public void setData(List<DiscoveryDetail> newsList) {
        mDiscoveryList = newsList;
        notifyDataSetChanged();        
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_text_style, parent, false);
            Injector.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        filldata(position, viewHolder);
        initListeners(position, viewHolder);

        return view;
    }

    /**
     * Selected state means "already done": a non-empty collectId marks the item collected and a
     * non-empty praise marks it praised.
     */
    private void filldata(int position, ViewHolder viewHolder) {
        DiscoveryDetail detail = getItem(position);

        viewHolder.mContentTV.setText(StringUtils.getLegalString(detail.content));

        viewHolder.mCollectionTV.setSelected(!StringUtils.isNullOrEmpty(detail.collectId));
        viewHolder.mPraiseTV.setSelected(!StringUtils.isNullOrEmpty(detail.praise));
        viewHolder.mPraiseTV.setText(String.valueOf(detail.goodNum));
        viewHolder.mCommentCountTV.setText(String.valueOf(detail.commentNum));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mDiscoveryList.size();
    }

    @Override
    public DiscoveryDetail getItem(int position) {
        // Returns null for a null or empty list or a position at or past the end.
        if (mDiscoveryList != null && mDiscoveryList.size() > 0 && mDiscoveryList.size() > position) {
            return mDiscoveryList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Each listener captures the detail for this position, so taps act on that exact object, which
     * the workers then change in place.
     */
    private void initListeners(int position, ViewHolder viewHolder) {
        final DiscoveryDetail detail = mDiscoveryList.get(position);

        viewHolder.mCollectionTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collectOrDiscolllect(detail);
            }
        });

        viewHolder.mPraiseTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseDiscovery(detail);
            }
        });

        viewHolder.mShareIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSharedListener != null) {
                    mOnSharedListener.onShared(detail);
                }
            }
        });

        viewHolder.mCommentCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscoverDetail(detail);
            }
        });
    }

    public void setOnSharedListener(OnSharedListener listener) {
        mOnSharedListener = listener;
    }

    private void showDiscoverDetail(DiscoveryDetail detail) {
        Intent intent = new Intent(mContext, DiscoveryDetailActivity.class);
        intent.putExtra("discovery", detail);        
        mContext.startActivity(intent);
    }

    private void login() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * A null or empty collectId means not yet collected, so the same tap collects the item or
     * removes it depending on current state.
     */
    private void collectOrDiscolllect(DiscoveryDetail detail) {
        if (StringUtils.isNullOrEmpty(detail.collectId)) {
            collectDiscovery(detail);
        } else {
            discolllectDiscovery(detail);
        }
    }

    /**
     * Removal is keyed by collectId, not the item id; without a login the login screen opens and
     * no request is sent.
     */
    private void discolllectDiscovery(DiscoveryDetail detail) {
        if (UserDetailsManager.isLogined(mContext)) {
            Thread thread = new Thread(new DiscollectionRunnable(detail));
            thread.start();
        } else {
            login();
        }
    }

    private void collectDiscovery(DiscoveryDetail detail) {
        if (UserDetailsManager.isLogined(mContext)) {
            Thread thread = new Thread(new CollectionRunnable(detail));
            thread.start();
        } else {
            login();
        }
    }

    /**
     * Each tap starts a new thread with no guard, so rapid taps can send several requests for one
     * item.
     */
    private void praiseDiscovery(DiscoveryDetail detail) {
        if (UserDetailsManager.isLogined(mContext)) {
            Thread thread = new Thread(new PraiseRunnable(detail));
            thread.start();
        } else {
            login();
        }
    }

    /**
     * Login code is checked first: a non-1 login code forces login even if the result code is 1. A
     * null result falls to the error toast. On success the detail was already changed by the
     * worker, so notifyDataSetChanged just redraws it.
     */
    private void handleCollectionEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(mContext, R.string.kb_collection_ok);
            notifyDataSetChanged();
        } else {
            ToastUtils.showToast(mContext, R.string.kb_collection_error);
        }
    }

    private void handleDiscollectionEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(mContext, R.string.kb_discollection_ok);
            notifyDataSetChanged();
        } else {
            ToastUtils.showToast(mContext, R.string.kb_discollection_error);
        }
    }

    private void handlePraiseEvent(StringData data) {
        if (data != null && data.mLoginCode != 1) {
            login();
        } else if (data != null && data.mResultCode == 1) {
            ToastUtils.showToast(mContext, R.string.kb_praise_ok);
            notifyDataSetChanged();
        } else {
            ToastUtils.showToast(mContext, R.string.kb_praise_error);
        }
    }

    public interface OnSharedListener {
        public void onShared(DiscoveryDetail detail);
    }

    /**
     * The server's mData is taken as the item's new praise id: non-empty means now praised and
     * goodNum rises by one, empty means unpraised and goodNum drops, never below zero. Example:
     * goodNum 5 with a non-empty reply gives 6; goodNum 0 with an empty reply stays 0.
     */
    private class PraiseRunnable implements Runnable {
        private DiscoveryDetail mDetail;

        public PraiseRunnable(DiscoveryDetail detail) {
            mDetail = detail;
        }

        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(mContext);
            StringData result = client.praiseDiscovery(mDetail.id);
            if (result != null && result.mLoginCode == 1 && result.mResultCode == 1) {
                synchronized (mDetail) {
                    mDetail.praise = result.mData;
                    if (!StringUtils.isNullOrEmpty(mDetail.praise)) {
                        mDetail.goodNum++;
                    } else {
                        mDetail.goodNum = mDetail.goodNum > 0 ? mDetail.goodNum - 1 : 0;
                    }
                }
            }

            // Posted even on failure or a null result, so the UI thread always gets an answer and
            // can show the error toast.
            mHandler.obtainMessage(EVENT_PRAISE, result).sendToTarget();
        }
    }

    private class DiscollectionRunnable implements Runnable {
        private DiscoveryDetail mDetail;

        public DiscollectionRunnable(DiscoveryDetail detail) {
            mDetail = detail;
        }

        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(mContext);
            StringData result = client.discollectDiscovery(mDetail.collectId);
            if (result != null && result.mLoginCode == 1 && result.mResultCode == 1) {
                // Clearing collectId makes the next tap on this item collect it again.
                mDetail.collectId = null;
            }

            mHandler.obtainMessage(EVENT_DISCOLLECTION, result).sendToTarget();
        }

    }

    private class CollectionRunnable implements Runnable {
        private DiscoveryDetail mDetail;

        public CollectionRunnable(DiscoveryDetail detail) {
            mDetail = detail;
        }

        @Override
        public void run() {
            DiscoveryHttpClient client = DiscoveryHttpClientFactory.buildSynHttpClient(mContext);
            StringData result = client.collectDiscovery(mDetail.id);
            if (result != null && result.mLoginCode == 1 && result.mResultCode == 1) {
                // The returned mData becomes the collectId, which later removal requests send and
                // which filldata uses for the selected state.
                mDetail.collectId = result.mData;
            }

            mHandler.obtainMessage(EVENT_COLLECTION, result).sendToTarget();
        }
    }
}
