/*
 * Feeds a grid or list with thumbnails of the images in an ImagePath list, followed by one extra
 * trailing tile, with at most SHOW_MAX_NUMBER + 1 cells in all. The trailing tile is an add-image
 * icon until four images are present; from then on it becomes a "more" label, and images past the
 * fourth are not drawn. Each thumbnail is decoded from a local cache file when one exists.
 * Otherwise an ImageDownloader fetches it, and the shared weakly-held listener refreshes the
 * adapter when a download reports success.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示用户上传的话题的适配器
 */
public class AddImageAdapter extends BaseAdapter {
    /**
     * 展示图片的最大张数
     */
    public static final int SHOW_MAX_NUMBER = 4;

    private Context mContext;
    /**
     * 存储图片地址的集合
     */
    private List<ImagePath> mImagePathList = new ArrayList<ImagePath>();
    /**
     * 展示图片监听器
     */
    private ImageDownloadListener mListener;

    /**
     * One listener is created here and shared by every ImageDownloader that getView creates.
     */
    public AddImageAdapter(Context context) {
        mContext = context;
        mListener = new ImageDownloadListener(this);
    }

    /**
     * 设置图片数据源
     *
     * @param imagePathList 图片数据源
     */
    public void setImagePathList(List<ImagePath> imagePathList) {
        // Stores the caller's list reference as it is, so changes the caller makes later appear
        // after the next refresh; a null list would make getCount throw.
        mImagePathList = imagePathList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the images plus one trailing tile, capped at five: two images give 3 cells, four
        // give 5, and ten still give 5.
        return mImagePathList.size() < SHOW_MAX_NUMBER + 1 ? mImagePathList.size() + 1
                : SHOW_MAX_NUMBER + 1;
    }

    @Override
    public ImagePath getItem(int index) {
        // Valid only for image positions; the trailing position has no entry, so getView never
        // calls this for it.
        return mImagePathList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initView(parent);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The last position is always the trailing tile, never an image.
        if (position == getCount() - 1) {
            // 最后一张图片为添加图片时
            if (getCount() - 1 == SHOW_MAX_NUMBER) {
                // Reached once four or more images exist; clearing the bitmap stops a recycled
                // cell from still showing an earlier thumbnail under the label.
                holder.mMoreText.setVisibility(View.VISIBLE);
                holder.mTopicImage.setImageBitmap(null);
            } else {
                holder.mTopicImage.setImageResource(R.drawable.my_ic_add_image);
                holder.mMoreText.setVisibility(View.GONE);
            }

            // CENTER draws the icon at its own size, while thumbnails below use CENTER_CROP to
            // fill the square cell.
            holder.mTopicImage.setScaleType(ScaleType.CENTER);
        } else {
            // 展示已选择图片的缩略图
            holder.mMoreText.setVisibility(View.GONE);
            holder.mTopicImage.setScaleType(ScaleType.CENTER_CROP);
            ImagePath data = getItem(position);
            // One pixel size serves as both width and height, so thumbnails are decoded and
            // requested as squares.
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_59dp);
            // The local cache path is derived from imageUrl, while the download below uses
            // thumbnailUrl.
            String imagePath = FilePathManager.getLocalImgPath(data.imageUrl,
                    ImageType.HOME_PAGE);

            File file = new File(imagePath);
            if (file.exists()) {
                Bitmap resultBitmap = ImageLoader.loadBitmapImage(imagePath, size, size);
                holder.mTopicImage.setImageBitmap(resultBitmap);
            } else {
                // A null result shows the placeholder; when a download later reports success, the
                // listener calls notifyDataSetChanged so rows are drawn again.
                ImageDownloader downloader = new ImageDownloader(mContext, ImageType.HOME_PAGE,
                        size, size);
                downloader.setOnDownloadListener(mListener);
                Bitmap bitmap = downloader.downloadImage(getItem(position).thumbnailUrl);
                if (bitmap != null) {
                    holder.mTopicImage.setImageBitmap(bitmap);
                } else {
                    holder.mTopicImage.setImageResource(R.drawable.ic_pinterest_02);
                }
            }

        }
        return convertView;
    }

    /**
     * Inflates against the parent without attaching, and tags the view with its holder so later
     * recycling skips the findViewById lookups.
     */
    private View initView(ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.home_adapter_upload_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mTopicImage = (ImageView) convertView.findViewById(R.id.topic_image);
        holder.mMoreText = (TextView) convertView.findViewById(R.id.tv_more);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        public ImageView mTopicImage;
        public TextView mMoreText;
    }

    /**
     * 展示图片后该刷新适配器
     */
    private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {
        /**
         * Holds the adapter weakly; if it has been collected, onSuccess does nothing.
         */
        private WeakReference<AddImageAdapter> mAdapterRef;

        public ImageDownloadListener(AddImageAdapter adapter) {
            mAdapterRef = new WeakReference<AddImageAdapter>(adapter);
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            AddImageAdapter adapter = mAdapterRef.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
