/*
 * Shows a short preview strip of another user's photos: at most SHOW_MAX_NUMBER thumbnail cells,
 * followed by one trailing cell. When there are exactly four photo cells, the trailing cell shows
 * its "more" text over an empty image; otherwise it hides both its text and its image. Photo cells
 * decode a local file at thumbnail size or fall back to a download with a default picture. A
 * weakly held listener refreshes the strip when a download succeeds.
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
import com.belnemex.greencampus.framework.downloader.ImageDownloader.OnDownloadListener;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SeeOtherPotoAdapter extends BaseAdapter {
	/**
	 * Cap on photo cells. getCount adds one more for the trailing cell.
	 */
	public static final int SHOW_MAX_NUMBER = 4;
	private List<ImagePath> mImagePathList = new ArrayList<>(); 
	private Context mContext;	
	private ImageDownloadListener mListener;
	
	public SeeOtherPotoAdapter(Context context) {
		mContext = context;
		mListener = new ImageDownloadListener(this);
	}

	public void setImagePathList(List<ImagePath> imagePathList) {
		mImagePathList = imagePathList;
		notifyDataSetChanged();
	}
	
	/**
	 * Examples: 6 photos give 4 + 1 = 5, 4 photos also give 5, 2 photos give 3, and an empty list
	 * gives 1, which is only the trailing cell.
	 */
	@Override
	public int getCount() {
		int imageCount = mImagePathList.size();
		if(imageCount > SHOW_MAX_NUMBER) {
			return SHOW_MAX_NUMBER + 1;
		} else {
			return imageCount+1;
		}
	}
	@Override
	public ImagePath getItem(int position) {
		// Uses the position as the index with no offset. getView never passes the trailing
		// position here, since that position equals the number of photo cells.
		return mImagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = initView(parent);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		//if the last item display the "more" item
		if(position == (getCount()-1)) {
			// getCount() - 1 is the number of photo cells, so this holds whenever the list has
			// four or more images. With 6 images the last position is 4 and the text shows; with 3
			// images the last position is 3 and it is hidden.
			if((getCount()-1) == 4) {
				viewHolder.mMoreText.setVisibility(View.VISIBLE);
				// Clearing the bitmap removes a photo left over in a recycled cell.
				viewHolder.mTopicImage.setImageBitmap(null);
			} else {
				viewHolder.mMoreText.setVisibility(View.GONE);
				// Both children are hidden. The photo branch makes the image visible again if this
				// view is later reused for a photo.
				viewHolder.mTopicImage.setVisibility(View.GONE);
			}
			viewHolder.mTopicImage.setScaleType(ScaleType.CENTER);
		} else {
			viewHolder.mTopicImage.setScaleType(ScaleType.CENTER_CROP);
			// Needed because a recycled trailing cell may have had its image hidden.
			viewHolder.mTopicImage.setVisibility(View.VISIBLE);
			viewHolder.mMoreText.setVisibility(View.GONE);
			final ImagePath image = getItem(position);
			{
				// Thumbnails here are square, using the dimen_59dp pixel size for both the decode
				// and the download.
				int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_59dp);
				String imagePath = FilePathManager.getLocalImgPath(image.imageUrl,
						ImageType.HOME_PAGE);
				if (new File(imagePath).exists()) {
					Bitmap bitmap = ImageLoader.loadBitmapImage(
							imagePath, imageSize, imageSize);
					viewHolder.mTopicImage.setImageBitmap(bitmap);
				} else {
					ImageDownloader download = new ImageDownloader(mContext,
							ImageType.HOME_PAGE, imageSize, imageSize);
					download.setOnDownloadListener(mListener);
					Bitmap bitmap = download.downloadImage(getItem(position)
							.thumbnailUrl);
					// A null bitmap means the download is still pending, so the default picture
					// shows until a refresh.
					if (bitmap != null) {
						viewHolder.mTopicImage.setImageBitmap(bitmap);
					} else {
						viewHolder.mTopicImage.setImageResource(R.drawable.ic_topic_img_default);
					}

				}
			}
		}

		return convertView;
	}
	
	/**
	 * Inflates one cell and stores its holder as the tag, which getView reads back on every call.
	 */
	private View initView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.home_adapter_upload_image, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTopicImage = (ImageView) view
				.findViewById(R.id.topic_image);
		viewHolder.mMoreText = (TextView) view.findViewById(R.id.tv_more);
		view.setTag(viewHolder);

		return view;
	}

	/**
	 * A weak reference keeps pending downloads from holding the adapter. A success redraws every
	 * cell, and a failure changes nothing.
	 */
	private static class ImageDownloadListener implements OnDownloadListener {
		private WeakReference<SeeOtherPotoAdapter> mAdapterRef;

		public ImageDownloadListener(SeeOtherPotoAdapter adapter) {
			mAdapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			SeeOtherPotoAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
	private class ViewHolder {
		public ImageView mTopicImage;
		public TextView mMoreText;
	}

}
