/*
 * Supplies thumbnail cells for a grid of one post's images, showing at most a set number of the
 * given image paths. getView reuses each cell's holder, and fillData asks an ImageDownloader for
 * the thumbnail, showing a default picture while none is returned. When a download succeeds, the
 * shared listener invalidates the adapter, so the grid rebinds and fillData asks again.
 * setMaxImageCount has to be called for any cell to appear, since the limit starts at zero.
 */
package com.belnemex.greencampus.lostFound.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAdatper extends BaseAdapter{
	private Context mContext;
	private List<ImagePath> mImagePathList;
	/**
	 * Upper bound on the number of cells; it stays zero until setMaxImageCount runs, so getCount
	 * returns 0 until then.
	 */
	private int mMaxImageCount;
	private ImageDownloadListener mListener;
	
	public ImageAdatper(Context context){
		mContext = context;
		mImagePathList = new ArrayList<ImagePath>();
		mListener = new ImageDownloadListener(this);
	}
	
	public void setMaxImageCount(int maxImageCount){
		mMaxImageCount = maxImageCount;
	}
	
	public void refreshData(List<ImagePath> imagePathList){
		mImagePathList = imagePathList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The smaller of list size and limit; for example, 12 paths with a limit of 9 give 9
		// cells, and 4 paths give 4.
		return mImagePathList.size() < mMaxImageCount ? mImagePathList.size() : mMaxImageCount;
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
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sw_adapter_things_image, parent, false);
			// The holder's fields are assigned only here, from the ids in their @ViewId
			// annotations.
			Injector.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		fillData(viewHolder, position);
		return convertView;
	}
	
	private void fillData(ViewHolder viewHolder, int position){
		int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.things_image_size);
		ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.LOST_THING, imageSize, imageSize);
		download.setOnDownloadListener(mListener);
		// A null bitmap means no image is available yet, so the default drawable fills the cell
		// until a successful download triggers a rebind.
		Bitmap bitmap = download.downloadImage(getItem(position).thumbnailUrl);
		if(bitmap != null){
			viewHolder.mTopicImage.setImageBitmap(bitmap);
		}else{
			viewHolder.mTopicImage.setImageResource(R.drawable.ic_topic_img_default);
		}
	}
	
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener{
		/**
		 * Held weakly so a pending download does not keep the adapter reachable; once the adapter
		 * is collected, the callback does nothing.
		 */
		private WeakReference<ImageAdatper> mAdapterRef;
		
		public ImageDownloadListener(ImageAdatper adapter){
			mAdapterRef = new WeakReference<ImageAdatper>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			ImageAdatper adapter  = mAdapterRef.get();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
	
	private class ViewHolder{
		@ViewId(R.id.topic_image)
		public ImageView mTopicImage;
	}
}
