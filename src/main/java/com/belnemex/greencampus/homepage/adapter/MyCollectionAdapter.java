/*
 * Shows the user's saved items, both BBS topics (type "1") and discovery entries, with thumbnails
 * and avatars loaded through ImageDownloader. Tapping a row opens the matching detail screen. The
 * delete icon asks for confirmation, then sends a removal request on a new thread. That thread
 * posts the outcome to a handler bound to the thread that built the adapter. The handler either
 * removes the item, shows a failure toast, or asks the user to log in again.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.framework.CustomApplication;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog.OnConfirmClickListener;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.homepage.http.MyHttpClient;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏的适配器
 */
public class MyCollectionAdapter extends BaseAdapter {
    private Context mContext;
    /** 收藏消息的集合 */
    private List<Collection> mCollections;
    /** 展示图片的监听器 */
    private ImageDownloadListener mListener;
    /** 处理自定义消息的handler */
    private CustomerHandler mHandler;
    /** 自定义事件：登录状态异常 */
    private final int EVENT_ACCOUT_EXCPTION = 0;
    /** 自定义事件：取消收藏成功 */
    private final int EVENT_COLLECT_OK = 1;
    /** 自定义事件：取消收藏失败 */
    private final int EVENT_COLLECT_ERROR = 2;

    /**
     * The handler is created here with no looper argument, so it binds to this thread's Looper,
     * and removal results are handled on this thread.
     */
    public MyCollectionAdapter(Context context) {
        mCollections = new ArrayList<Collection>();
        mContext = context;
        mHandler = new CustomerHandler(this);
        mListener = new ImageDownloadListener(this);
    }

    /**
     * 设置集合
     * 
     * @param collections 加载到的最后集合
     * @param isMore true 加载更多 false 加载刷新
     */
    public void setCollections(List<Collection> collections, boolean isMore) {
        // A refresh (isMore false) clears the list before appending. For example, 10 items plus a
        // page of 10 with isMore true give 20, while isMore false leaves only the new 10.
        if (!isMore) {
            mCollections.clear();
        }

        // The elements are copied into the adapter's own list, so collections must not be null.
        mCollections.addAll(collections);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCollections.size();
    }

    @Override
    public Collection getItem(int position) {
        return mCollections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 显示每条收藏信息
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initView(parent);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Collection collection = getItem(position);

        holder.mCollectionSource.setText(StringUtils.getLegalString(collection.source));

        // The formatted time and the school name are joined by an ideographic space.
        String time = DateUtils.getTimestampString(StringUtils.getLegalString(collection.insertTime));
        holder.mCollectionSchool.setText(StringUtils.getLegalString(StringUtils
                .getLegalString(time)
                + "\u3000" + StringUtils.getLegalString(collection.schoolName)));
        // Text fallback order: subTitle, then content, then title.
        String content = collection.subTitle;
        if (StringUtils.isNullOrEmpty(collection.subTitle)) {
            if (StringUtils.isNullOrEmpty(collection.content)) {
                content = collection.title;
            } else {
                content = collection.content;
            }
        }

        // Converts emoticon codes in the text into spans, which is why the text is set as
        // SPANNABLE.
        Spannable span = SmileUtils.getSmiledText(mContext,
                StringUtils.getLegalString(content));

        holder.mCollectionDetail.setText(span, BufferType.SPANNABLE);

        // Type "1" is labelled as BBS and every other type as discovery, while the click handler
        // below only opens types "1" and "0".
        if ("1".equals(collection.type)) {
            holder.mCollectionType.setText(StringUtils.getLegalString(mContext
                    .getString(R.string.bbs_text)));
        } else {
            holder.mCollectionType.setText(StringUtils.getLegalString(mContext
                    .getString(R.string.discovery_text)));
        }

        // Both sizes are dimension resources converted to whole pixels.
        int headSize = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_35dp);
        int CollectionImageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
        // Rows without a thumbnail URL hide the image entirely.
        if (StringUtils.isNullOrEmpty(collection.thumbnailUrl)) {
            holder.mCollectionImage.setVisibility(View.GONE);
        } else {
            holder.mCollectionImage.setVisibility(View.VISIBLE);
            // A null bitmap shows the loading placeholder; on a reported success the listener
            // refreshes the adapter so the row is drawn again.
            ImageDownloader downloader = new ImageDownloader(mContext,
                    ImageType.BBS_CONTENT, CollectionImageSize,
                    CollectionImageSize);
            downloader.setOnDownloadListener(mListener);
            Bitmap bitmap = downloader.downloadImage(collection.thumbnailUrl);
            if (bitmap == null) {
                holder.mCollectionImage.setImageResource(R.drawable.ic_default_load);
            } else {
                holder.mCollectionImage.setImageBitmap(bitmap);
            }
        }

        // Without a portrait URL, the default head is shown.
        if (StringUtils.isNullOrEmpty(collection.portraitThumbnailUrl)) {
            holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
        } else {
            holder.mHeadImage.setVisibility(View.VISIBLE);
            ImageDownloader downloader = new ImageDownloader(mContext, ImageType.HEAD,
                    headSize, headSize);
            downloader.setOnDownloadListener(mListener);
            Bitmap bitmap = downloader.downloadImage(collection.portraitThumbnailUrl);
            if (bitmap == null) {
                holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
            } else {
                holder.mHeadImage.setImageBitmap(bitmap);
            }
        }

        // The listener is set again on every bind so it captures this row's collection; a recycled
        // view would otherwise open the item it showed before.
        holder.mCollectionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Type "1" opens the topic by id; type "0" passes a DiscoveryDetail built from the
                // collection's fields; any other type does nothing.
                if ("1".equals(collection.type)) {
                    Intent intent = new Intent(mContext, TopicDetailActivity.class);
                    intent.putExtra("topicId", collection.id);
                    mContext.startActivity(intent);
                } else if ("0".equals(collection.type)) {
                    DiscoveryDetail discoveryDetail = new DiscoveryDetail();
                    discoveryDetail.id = collection.id;
                    discoveryDetail.thumbnail = collection.thumbnailUrl;
                    discoveryDetail.title = collection.title;
                    discoveryDetail.collectId = collection.collectionId;
                    discoveryDetail.subTitle = collection.subTitle;
                    Intent intent = new Intent(mContext, DiscoveryDetailActivity.class);
                    intent.putExtra("discovery", discoveryDetail);
                    mContext.startActivity(intent);
                }
            }
        });

        holder.mDeleteImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CustomAlterDialog dialog = new CustomAlterDialog(mContext);
                dialog.setMessage(R.string.sure_to_remove_collection);
                dialog.setOnConfirmClikListener(new OnConfirmClickListener() {
                    @Override
                    public void Onclick() {
                        // Each confirm starts a new thread, so repeated confirms send repeated
                        // requests.
                        new Thread(new RemoveCollectRunnable(collection)).start();
                    }
                });
                dialog.show();
            }
        });

        return convertView;
    }

    private View initView(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.my_collection_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.mHeadImage = (CircleImageView) convertView
                .findViewById(R.id.my_head);
        holder.mCollectionSource = (TextView) convertView
                .findViewById(R.id.collection_source);
        holder.mCollectionSchool = (TextView) convertView
                .findViewById(R.id.collection_school);
        holder.mCollectionImage = (ImageView) convertView
                .findViewById(R.id.collection_image);
        holder.mCollectionDetail = (TextView) convertView
                .findViewById(R.id.collection_detail);
        holder.mCollectionType = (TextView) convertView
                .findViewById(R.id.collection_type);
        holder.mCollectionLayout = (RelativeLayout) convertView
                .findViewById(R.id.collection_layout);
        holder.mDeleteImage = (ImageView) convertView
                .findViewById(R.id.delete_image);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView mHeadImage;
        private TextView mCollectionSource;
        private TextView mCollectionSchool;
        private ImageView mCollectionImage;
        private TextView mCollectionDetail;
        private TextView mCollectionType;
        private RelativeLayout mCollectionLayout;
        private ImageView mDeleteImage;
    }

    /**
     * 展示图片监听器
     */
    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener {
        /**
         * Weak reference: once the adapter is collected, download callbacks are ignored.
         */
        private WeakReference<MyCollectionAdapter> mAdapterRef;

        public ImageDownloadListener(MyCollectionAdapter adapter) {
            mAdapterRef = new WeakReference<MyCollectionAdapter>(
                    adapter);
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            MyCollectionAdapter adapter = mAdapterRef
                    .get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the Looper it was bound to, and is held by the adapter while holding the adapter
     * only weakly.
     */
    private static class CustomerHandler extends Handler {

        private WeakReference<MyCollectionAdapter> madapter;

        public CustomerHandler(MyCollectionAdapter adapter) {
            madapter = new WeakReference<MyCollectionAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCollectionAdapter adapter = madapter.get();
            if (adapter != null) {
                // The codes are the adapter's constants: 1 carries the removed Collection in obj,
                // 2 reports failure, and 0 means the login state is invalid.
                if (msg.what == adapter.EVENT_COLLECT_OK) {
                    adapter.handlerCollect(true, (Collection) msg.obj);
                } else if (msg.what == adapter.EVENT_COLLECT_ERROR) {
                    adapter.handlerCollect(false, null);
                } else if (msg.what == adapter.EVENT_ACCOUT_EXCPTION) {
                    // Assumes the application object is a CustomApplication, which owns the login
                    // prompt.
                    CustomApplication customApplication = (CustomApplication) adapter.mContext
                            .getApplicationContext();
                    customApplication.askTologin(adapter.mContext);
                }
            }
        }
    }

    /**
     * 发起请求 去除收藏
     */
    private class RemoveCollectRunnable implements Runnable {

        private Collection mCollection;

        public RemoveCollectRunnable(Collection collection) {
            mCollection = collection;
        }

        @Override
        public void run() {
            // Uses a synchronous client, which is why this runs on its own thread rather than the
            // one that owns the handler.
            MyHttpClient client = MyHttpClientFactory
                    .buildSynHttpClient(mContext);
            StringData result = client.removeCollection(mCollection.id,
                    mCollection.type);

            Message msg = null;
            // Checks run in order: no response means error, login code other than 1 means a login
            // problem, result code other than 1 means error, and only 1 and 1 means success. For
            // example, login 1 with result 0 gives EVENT_COLLECT_ERROR.
            if (result == null) {
                msg = mHandler.obtainMessage(EVENT_COLLECT_ERROR);
            } else if (result.mLoginCode != 1) {
                msg = mHandler.obtainMessage(EVENT_ACCOUT_EXCPTION);
            } else if (result.mResultCode != 1) {
                msg = mHandler.obtainMessage(EVENT_COLLECT_ERROR);
            } else {
                msg = mHandler.obtainMessage(EVENT_COLLECT_OK, mCollection);
            }
            // Posting to the handler moves the list change off this worker thread.
            msg.sendToTarget();
        }
    }

    /**
     * 处理取消收藏的响应
     * 
     * @param isSueccss true 成功 false失败
     * @param collection 操作的收藏消息
     */
    private void handlerCollect(boolean isSueccss, Collection collection) {
        if (isSueccss) {
            // Removes the object carried by the message, which is the collection captured when the
            // row was bound; the refresh then redraws the list without it.
            mCollections.remove(collection);
            notifyDataSetChanged();
        } else {
            // On failure no collection is passed, so the user is only shown a toast.
            ToastUtils.showToast(mContext, R.string.delete_collection_failed);
        }
    }

}
