/*
 * Shows another user's photos as square thumbnails in inflated photo items, with the item check
 * box always hidden. Each row first looks for a local file derived from the image URL and decodes
 * it at thumbnail size. If there is no such file, it starts an ImageDownloader for the thumbnail
 * URL and shows either the bitmap handed back at once or a default picture. One shared listener
 * holds the adapter only weakly and refreshes every row when any download succeeds, so the rows
 * are drawn again.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.OnDownloadListener;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OtherPhotoAlbumAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter. setImagePathList copies entries into it, so the caller's list can
	 * change later without affecting what is shown.
	 */
	private List<ImagePath> mImagePathList = new ArrayList<>(); 
	private Context mContext;	
	private ImageDownloadListener mListener;
	
	public OtherPhotoAlbumAdapter(Context context) {
		mContext = context;
		mListener = new ImageDownloadListener(this);
	}

	/**
	 * Replaces every entry, and an empty list empties the grid. imagePathList must not be null,
	 * because addAll needs a collection.
	 */
	public void setImagePathList(List<ImagePath> imagePathList) {
		mImagePathList.clear();
		mImagePathList.addAll(imagePathList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mImagePathList.size();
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_adapter_photoitem, viewGroup, false);
            viewHolder.mPhotoImage = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
     
		// Background and scale type are reset on every call because a recycled item may come from
		// any row.
		viewHolder.mPhotoImage.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.mPhotoImage.setScaleType(ScaleType.CENTER_CROP);
		final ImagePath image = getItem(position);
		{
			// The decode and the download both use the same square pixel size, taken from
			// dimen_114dp.
			int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_114dp);
			String imagePath = FilePathManager.getLocalImgPath(image.imageUrl,
					ImageType.HOME_PAGE);
			if (new File(imagePath).exists()) {
				Bitmap bitmap = ImageLoader.loadBitmapImage(
						imagePath, imageSize, imageSize);
				viewHolder.mPhotoImage.setImageBitmap(bitmap);
			} else {
				// A fresh downloader is created on each draw of a row whose local file is missing.
				// The shared listener is attached so that a later success triggers a redraw.
				ImageDownloader download = new ImageDownloader(mContext,
						ImageType.HOME_PAGE, imageSize, imageSize);
				download.setOnDownloadListener(mListener);
				Bitmap bitmap = download.downloadImage(getItem(position)
						.thumbnailUrl);
				// A null result means no bitmap is ready yet. The default picture fills in until
				// the listener refreshes the grid.
				if (bitmap != null) {
					viewHolder.mPhotoImage.setImageBitmap(bitmap);
				} else {
					viewHolder.mPhotoImage.setImageResource(R.drawable.ic_topic_img_default);
				}

			}
		}
		viewHolder.mCheckBox.setVisibility(View.GONE);

        return convertView;
	}

	/**
	 * Static and holding only a weak reference, so a pending download does not keep the adapter
	 * reachable. Once the adapter is collected, success callbacks do nothing.
	 */
	private static class ImageDownloadListener implements OnDownloadListener {
		private WeakReference<OtherPhotoAlbumAdapter> mAdapterRef;

		public ImageDownloadListener(OtherPhotoAlbumAdapter adapter) {
			mAdapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			OtherPhotoAlbumAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				// The bitmap argument is not used. Instead every visible row reruns getView and
				// tries its local file again.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
    /**
     * Caches the image and check box of an inflated item, so findViewById runs only once per item,
     * not on each reuse.
     */
    private class ViewHolder {
        public ImageView mPhotoImage;
        public CheckBox mCheckBox;

    }
}
