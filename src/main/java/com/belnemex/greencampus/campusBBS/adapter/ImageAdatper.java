/*
 * Shows thumbnails for a list of image paths, limited to a maximum count the caller sets. Each row
 * holds one ImageView whose bitmap is requested from ImageDownloader at a fixed square size. Until
 * the bitmap arrives a placeholder is shown, and a finished download refreshes the adapter through
 * a weakly held listener so the row is rebound.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.ImagePath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAdatper extends BaseAdapter {
    private Context mContext;
    private List<ImagePath> mImagePathList;
    /**
     * Starts at 0, so getCount returns 0 and nothing is shown until setMaxImageCount is called.
     */
    private int mMaxImageCount;
    private ImageDownloadListener mListener;

    /**
     * Held weakly so an unfinished download does not keep the adapter reachable; success only
     * calls notifyDataSetChanged.
     */
    private static class ImageDownloadListener implements
            ImageDownloader.OnDownloadListener {

        private WeakReference<ImageAdatper> mAdapterRef;

        public ImageDownloadListener(ImageAdatper adapter) {
            mAdapterRef = new WeakReference<ImageAdatper>(adapter);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            ImageAdatper adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed() {

        }
    }

    public ImageAdatper(Context context) {
        mContext = context;
        mImagePathList = new ArrayList<ImagePath>();
        mListener = new ImageDownloadListener(this);
    }

    public void setMaxImageCount(int maxCount) {
        mMaxImageCount = maxCount;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void refreshData(List<ImagePath> data) {
        mImagePathList = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the smaller of list size and cap: 5 paths with a cap of 3 give 3 rows, and 2 paths
     * give 2.
     */
    @Override
    public int getCount() {
        return mImagePathList.size() < mMaxImageCount ? mImagePathList.size()
                : mMaxImageCount;
    }

    @Override
    public ImagePath getItem(int position) {
        return mImagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initView(parent);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        fillData(holder, position);
        return convertView;
    }

    private View initView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.tb_adapter_topic_image, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.mTopicImage = (ImageView) view.findViewById(R.id.topic_image);
        view.setTag(holder);
        return view;
    }

    /**
     * The thumbnail is requested at dimen_96dp in pixels on both sides. A null bitmap means it is
     * not ready yet, so the placeholder shows until the listener's refresh rebinds this row.
     */
    private void fillData(ViewHolder holder, int position) {

        int imageSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.dimen_96dp);
        ImageDownloader download = new ImageDownloader(mContext,
                ImageType.BBS_CONTENT, imageSize, imageSize);
        download.setOnDownloadListener(mListener);
        Bitmap bitmap = download.downloadImage(getItem(position).thumbnailUrl);
        if (bitmap != null) {
            holder.mTopicImage.setImageBitmap(bitmap);
        } else {
            holder.mTopicImage.setImageResource(R.drawable.ic_pinterest_02);
        }
    }

    private class ViewHolder {
        public ImageView mTopicImage;
    }
}
