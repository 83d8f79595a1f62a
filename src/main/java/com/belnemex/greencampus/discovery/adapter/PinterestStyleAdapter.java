/*
 * Feeds a Pinterest-style grid with DiscoveryDetail items, showing a title, read and comment
 * counts, and a thumbnail requested at the column width. Rows are recycled through a ViewHolder
 * kept in the view tag. Before each image or placeholder is set, its width and height are passed
 * to the ScaleImageView. When no bitmap is returned, one of three placeholder drawables is shown,
 * chosen by position. A weakly held listener refreshes the grid when a download succeeds.
 */
package com.belnemex.greencampus.discovery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.widget.pinterestLike.ScaleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pinterest风格适配器
 * 
 */
public class PinterestStyleAdapter extends BaseAdapter {

    /**
     * The starting value of 400 is replaced in the constructor by a dimension resource, and
     * setColumWidth can change it later. It is the width passed to every download request.
     */
    private int mColumWidth = 400;
    
    private Drawable[] mDefaultDrawables;

    private List<DiscoveryDetail> mDiscoveryList;

    private Context mContext;
    
    private ImageDownloadListener mListener;
    
    public PinterestStyleAdapter(Context context, List<DiscoveryDetail> dataList) {

        mContext = context;
        mDiscoveryList = dataList;
        mColumWidth = context.getResources().getDimensionPixelOffset(R.dimen.dimen_169dp);
        Resources resources = context.getResources();
        // Three placeholders, cycled by position in loadImage.
        mDefaultDrawables = new Drawable[3];
        mDefaultDrawables[0] = resources.getDrawable(R.drawable.ic_pinterest_01);
        mDefaultDrawables[1] = resources.getDrawable(R.drawable.ic_pinterest_02);
        mDefaultDrawables[2] = resources.getDrawable(R.drawable.ic_pinterest_03);
        mListener = new ImageDownloadListener(this);
    }
    
    /**
     * 更新数据
     * @param newsList
     */
    public void setData(List<DiscoveryDetail> newsList) {
        
        mDiscoveryList = newsList;
        notifyDataSetChanged();
    }
    
    /**
     * 设置列宽
     * @param width
     */
    public void setColumWidth(int width) {
        // Affects only downloads started after the call. No refresh is triggered, so rows already
        // bound keep their images until they are bound again.
        mColumWidth = width;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.kb_adapter_pinterest_style, parent, false);
            Injector.inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        filldata(viewHolder, position);
        return view;
    }

    private void filldata(ViewHolder viewHolder, int position) {

        DiscoveryDetail detail = getItem(position);
        viewHolder.mTitle.setText(StringUtils.getLegalString(detail.title));
        // The format strings are filled with the item's hits and commentNum.
        viewHolder.mReadedCount.setText(mContext.getString(R.string.kb_read_count,detail.hits));
        viewHolder.mCommentCount.setText(mContext.getString(R.string.kb_comment_count, detail.commentNum));
        loadImage(viewHolder, position);
    }
    
    private void loadImage(ViewHolder viewHolder, int position) {

        // Passes the column width and a height of 0 as the requested size.
        ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.DISCOVER_CONTENT, mColumWidth, 0);
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(getItem(position).thumbnail);
        if (bitmap != null) {
            // The real bitmap size is handed to the ScaleImageView before the bitmap is set.
            viewHolder.mImage.setImageWidth(bitmap.getWidth());
            viewHolder.mImage.setImageHeight(bitmap.getHeight());
            viewHolder.mImage.setImageBitmap(bitmap);
        } else {
            // Using position % 3 cycles the placeholders: positions 0, 3 and 6 get the first one,
            // 1 and 4 the second, and 2 and 5 the third, so neighboring cells differ.
            Drawable drawable = mDefaultDrawables[position % 3];
            viewHolder.mImage.setImageWidth(drawable.getIntrinsicWidth());
            viewHolder.mImage.setImageHeight(drawable.getIntrinsicHeight());
            viewHolder.mImage.setImageDrawable(drawable);
        }
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public DiscoveryDetail getItem(int position) {

        // Returns null when the list is null or empty, or when position is at or past its size.
        return mDiscoveryList != null && mDiscoveryList.size() > 0 && mDiscoveryList.size() > position ? mDiscoveryList.get(position) : null;
    }

    @Override
    public int getCount() {

        return mDiscoveryList.size();
    }

    private class ViewHolder {
        
        @ViewId(R.id.discovery_img)
        public ScaleImageView mImage;

        @ViewId(R.id.discovery_title)
        public TextView mTitle;

        @ViewId(R.id.readed_count)
        public TextView mReadedCount;

        @ViewId(R.id.comment_count)
        public TextView mCommentCount;
    }
    
    /**
     * Keeps the adapter only through a weak reference and does nothing once it has been collected.
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

        private WeakReference<PinterestStyleAdapter> mAdapterRef;
        
        public ImageDownloadListener(PinterestStyleAdapter adapter) {
            mAdapterRef = new WeakReference<PinterestStyleAdapter>(adapter);
        }
        
        @Override
        public void onSuccess(Bitmap bitmap) {
            
            PinterestStyleAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                // Rebinds all visible cells rather than only the one whose thumbnail arrived.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {}
    }
}
