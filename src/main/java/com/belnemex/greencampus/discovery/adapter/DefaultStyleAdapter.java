/*
 * Lists DiscoveryDetail articles, and each row holds two alternative layouts. An item whose
 * thumbnail is null or empty shows the text-only layout. Any other item shows the image layout,
 * with the thumbnail fetched at a fixed 108dp by 80dp. filldata converts updateTime from
 * "yyyy-MM-dd hh:mm:ss" to month-day form and fills the title, author, read count and comment
 * count in whichever layout is used. When a download reports success, the adapter, held through a
 * weak reference, calls notifyDataSetChanged so the rows rebind and pick up the image.
 */
package com.belnemex.greencampus.discovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DefaultStyleAdapter extends BaseAdapter {

    private Context mContext;
    private List<DiscoveryDetail> mDiscoveryList;
    private ImageDownloadListener mListener;

    public DefaultStyleAdapter(Context mContext, List<DiscoveryDetail> dataList) {
        this.mContext = mContext;
        this.mDiscoveryList = dataList;
        this.mListener = new ImageDownloadListener(this);
    }

    /**
     * Replaces the list reference. getCount calls size on it directly, so a null list fails there.
     */
    public void setData(List<DiscoveryDetail> newsList) {
        this.mDiscoveryList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Copied into a local so the inflated view can be assigned without reassigning the
        // parameter.
        View convertView = view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.kb_adapter_default_style, parent, false);
            Injector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        filldata(viewHolder, position);
        return convertView;
    }

    private void filldata(ViewHolder viewHolder, int position) {

        DiscoveryDetail detail = getItem(position);
        // getLegalString runs before the conversion, and only the month and day of updateTime are
        // kept.
        String dateString = DateUtils.getDateTrans("yyyy-MM-dd hh:mm:ss",
                "MM-dd", StringUtils.getLegalString(detail.updateTime));

        // 没有缩略图
        if (StringUtils.isNullOrEmpty(detail.thumbnail)) {
            // Both layouts get their visibility set on every bind, because a recycled row may come
            // from the other kind of item.
            viewHolder.mImgLayout.setVisibility(View.GONE);
            viewHolder.mNoImgLayout.setVisibility(View.VISIBLE);
            viewHolder.mNoImgTitle.setText(StringUtils.getLegalString(detail.title));
            viewHolder.mNoImgTime.setText(dateString);
            viewHolder.mNoImgSource.setText(detail.author);
            // hits and commentNum fill the format arguments of the kb_read_count and
            // kb_comment_count strings.
            viewHolder.mNoImgReadCount.setText(mContext.getString(R.string.kb_read_count, detail.hits));
            viewHolder.mNoImgCommentCount.setText(
                    mContext.getString(R.string.kb_comment_count, detail.commentNum));
        } else { // 有缩略图
            viewHolder.mImgLayout.setVisibility(View.VISIBLE);
            viewHolder.mNoImgLayout.setVisibility(View.GONE);
            viewHolder.mTitle.setText(StringUtils.getLegalString(detail.title));
            viewHolder.mTime.setText(dateString);
            viewHolder.mSource.setText(detail.author);
            viewHolder.mReadCount.setText(mContext.getString(R.string.kb_read_count, detail.hits));
            viewHolder.mCommentCount.setText(mContext.getString(R.string.kb_comment_count, detail.commentNum));
            // Images are requested only in this branch, so text-only items start no download.
            loadImage(viewHolder, position);
        }
    }

    private void loadImage(ViewHolder viewHolder, int position) {
        // A fixed size is used instead of the measured view size, so every request asks for the
        // same dimensions.
        int imageWidth = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.dimen_108dp);
        int imageHeight = mContext.getResources()
                .getDimensionPixelOffset(R.dimen.dimen_80dp);

        ImageDownloader download = new ImageDownloader(mContext,
                ImageDownloader.ImageType.DISCOVER_CONTENT, imageWidth, imageHeight);
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(getItem(position).thumbnail);
        if (bitmap != null) {
            // The scale type is set in both branches. A real bitmap uses CENTER_CROP to fill the
            // frame, while the placeholder uses CENTER_INSIDE so it is not enlarged, and a
            // recycled row never keeps the other mode.
            viewHolder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mImage.setImageBitmap(bitmap);
        } else {
            viewHolder.mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.mImage.setImageResource(R.drawable.ic_default_load);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DiscoveryDetail getItem(int position) {
        // Returns null when the list is null or empty, or when the position is at or beyond its
        // size.
        return mDiscoveryList != null && mDiscoveryList.size() > 0
                && mDiscoveryList.size() > position ? mDiscoveryList.get(position) : null;
    }

    @Override
    public int getCount() {
        return mDiscoveryList.size();
    }

    /**
     * Holds two groups of views, one per layout. filldata writes to only the group whose layout is
     * visible.
     */
    private class ViewHolder {
        // 有缩略图
        @ViewId(R.id.adapter_news_title)
        public TextView mTitle;
        @ViewId(R.id.adapter_news_time)
        public TextView mTime;
        @ViewId(R.id.discovery_source)
        public TextView mSource;
        @ViewId(R.id.adapter_read_count)
        public TextView mReadCount;
        @ViewId(R.id.adapter_comment_count)
        public TextView mCommentCount;
        @ViewId(R.id.adapter_news_img)
        public ImageView mImage;
        @ViewId(R.id.layout_with_img)
        public RelativeLayout mImgLayout;

        // 没有缩略图
        @ViewId(R.id.tv_title)
        public TextView mNoImgTitle;
        @ViewId(R.id.tv_time)
        public TextView mNoImgTime;
        @ViewId(R.id.tv_source)
        public TextView mNoImgSource;
        @ViewId(R.id.tv_read_count)
        public TextView mNoImgReadCount;
        @ViewId(R.id.tv_comment_count)
        public TextView mNoImgCommentCount;
        @ViewId(R.id.layout_without_img)
        public RelativeLayout mNoImgLayout;
    }

    /**
     * Static with a weak reference, so a pending download does not keep the adapter alive.
     * Failures keep the ic_default_load placeholder.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<DefaultStyleAdapter> mAdapterRef;

        public ImageDownloadListener(DefaultStyleAdapter adapter) {
            mAdapterRef = new WeakReference<DefaultStyleAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            DefaultStyleAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
        }
    }
}
