/*
 * Renders news items as rows in one of two layouts, chosen per item by whether it has a thumbnail.
 * getView reuses a recycled row through the ViewHolder kept in its tag, then filldata writes
 * title, date, author and counts into the visible layout. For the image layout, loadImage asks
 * ImageDownloader for the thumbnail and shows a placeholder when none comes back at once. A later
 * successful download reaches the one shared ImageDownloadListener, which calls
 * notifyDataSetChanged so the visible rows are bound again.
 */
package com.belnemex.greencampus.news.adapter;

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
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.news.http.data.NewsDetail;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 信息发现 默认模板适配器
 * 
 * @file NewsDefaultStyleAdapter.java
 */
public class NewsDefaultStyleAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list read by getCount and getItem; setData replaces the reference rather than
     * copying the contents.
     */
    private List<NewsDetail> mDiscoveryList;
    /**
     * Created once with the adapter and shared by every download the adapter starts.
     */
    private ImageDownloadListener mListener;

    public NewsDefaultStyleAdapter(Context context, List<NewsDetail> dataList) {
        mContext = context;
        mDiscoveryList = dataList;
        mListener = new ImageDownloadListener(this);
    }

    /**
     * Swaps in the given list object and redraws all rows from it.
     */
    public void setData(List<NewsDetail> newsList) {
        mDiscoveryList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A null view means no row can be recycled, so one is inflated and its holder bound once;
        // recycled rows carry the holder in their tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_default_style, parent, false);
            // Fills the holder's fields from their ViewId annotations, looking each id up in the
            // inflated row.
            Injector.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        filldata(viewHolder, position);

        return view;
    }

    /**
     * Both layouts live in the same row and exactly one is made visible, so a recycled row that
     * showed the other kind is switched over here.
     */
    private void filldata(ViewHolder viewHolder, int position) {
        NewsDetail discovery = getItem(position);
        // Both branches show the same date text, so it is built once before the branch.
        String dateString = DateUtils.getDateTrans("yyyy-MM-dd hh:mm:ss", "MM-dd", StringUtils.getLegalString(discovery.updateTime));

        // A null or empty thumbnail picks the text-only layout; only the image layout starts a
        // download.
        if (StringUtils.isNullOrEmpty(discovery.thumbnail)) {
            viewHolder.mImgLayout.setVisibility(View.GONE);
            viewHolder.mNoImgLayout.setVisibility(View.VISIBLE);
            viewHolder.mNoImgTitle.setText(StringUtils.getLegalString(discovery.title));
            viewHolder.mNoImgTime.setText(dateString);
            viewHolder.mNoImgSource.setText(discovery.author);
            // hits and commentCount are format arguments of the count strings, so the wording
            // comes from the string resources.
            viewHolder.mNoImgReadCount.setText(mContext.getString(R.string.kb_read_count, discovery.hits));
            viewHolder.mNoImgCommentCount.setText(mContext.getString(R.string.kb_comment_count, discovery.commentCount));
        } else {
            viewHolder.mImgLayout.setVisibility(View.VISIBLE);
            viewHolder.mNoImgLayout.setVisibility(View.GONE);
            viewHolder.mTitle.setText(StringUtils.getLegalString(discovery.title));
            viewHolder.mTime.setText(dateString);
            viewHolder.mSource.setText(discovery.author);
            viewHolder.mReadCount.setText(mContext.getString(R.string.kb_read_count, discovery.hits));
            viewHolder.mCommentCount.setText(mContext.getString(R.string.kb_comment_count, discovery.commentCount));
            loadImage(viewHolder, position);
        }
    }

    private void loadImage(ViewHolder viewHolder, int position) {
        // The requested size is the 108dp by 80dp dimension pair converted to pixels for the
        // current screen.
        final int imageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_108dp);
        final int ImageHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_80dp);
        ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.DISCOVER_CONTENT, imageWidth, ImageHeight);
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(getItem(position).thumbnail);
        // A ready bitmap is center-cropped to fill the frame; the placeholder is kept whole and
        // centered.
        if (bitmap != null) {
            viewHolder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mImage.setImageBitmap(bitmap);
        } else {
            viewHolder.mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.mImage.setImageResource(R.drawable.ic_default_load);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public NewsDetail getItem(int position) {
        // Returns null for a null or empty list or a position at or past the end; for example,
        // size 3 and position 3 give null.
        return (mDiscoveryList != null && mDiscoveryList.size() > 0 && mDiscoveryList.size() > position) ? mDiscoveryList.get(position)
                : null;
    }

    @Override
    public int getCount() {
        // Requires a non-null list.
        return mDiscoveryList.size();
    }

    /**
     * Static, with only a weak reference, so a pending download does not keep the adapter
     * reachable; once the adapter is collected, a success does nothing.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        private WeakReference<NewsDefaultStyleAdapter> mAdapterRef;

        public ImageDownloadListener(NewsDefaultStyleAdapter adapter) {
            mAdapterRef = new WeakReference<NewsDefaultStyleAdapter>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            NewsDefaultStyleAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                // The bitmap argument is not used; redrawing makes loadImage request the image
                // again.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {
        }
    }

    /**
     * Fields named NoImg belong to the text-only layout and the others to the image layout; both
     * sets are injected from the same row.
     */
    private class ViewHolder {

        @ViewId(R.id.layout_with_img)
        public RelativeLayout mImgLayout;
        @ViewId(R.id.layout_without_img)
        public RelativeLayout mNoImgLayout;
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
        @ViewId(R.id.adapter_news_title)
        public TextView mTitle;
        @ViewId(R.id.adapter_news_img)
        public ImageView mImage;
        @ViewId(R.id.adapter_news_time)
        public TextView mTime;
        @ViewId(R.id.discovery_source)
        public TextView mSource;
        @ViewId(R.id.adapter_read_count)
        public TextView mReadCount;
        @ViewId(R.id.adapter_comment_count)
        public TextView mCommentCount;

    }
}
