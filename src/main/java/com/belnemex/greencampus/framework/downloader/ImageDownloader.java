/*
 * Loads a bitmap for a URL, first from a local file path derived from the URL and image type, and
 * otherwise by fetching it on a new background thread. downloadImage either returns a cached
 * bitmap at once or returns null. In the null case the fetched result arrives later through a
 * Handler, which calls the listener on the thread that started the load. The listener must be set
 * before downloadImage, because it is copied into the handler when a load starts, and one instance
 * keeps a single handler field for all its loads.
 */
package com.belnemex.greencampus.framework.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.io.File;

public class ImageDownloader {
	/**
	 * Message code used both when posting a fetch result and when dispatching it in handleMessage.
	 */
	public static final int EVENT_LOAD = 0;
	
	public interface OnDownloadListener {
		public void onSuccess(Bitmap bitmap);
		public void onFailed();
	}
	
	public enum ImageType {
		HEAD, DISCOVER_CONTENT, BBS_CONTENT, HOME_PAGE, News, LOST_THING, ADVERTISEMENT,
	}
	
	private Context mContext;
	private ImageType mImageType;
	private int mImageWidth;
	private int mImageHeight;
	private OnDownloadListener mCompletedListener;
	private CustomerHandler mHandler;

	public ImageDownloader(Context context, ImageType imageType) {
		// Both sides default to the screen width, so the requested size is a square whose side is
		// the screen width.
		this(context, imageType, DensityUtils.getScreenWidth(context),
				DensityUtils.getScreenWidth(context));
	}

	public ImageDownloader(Context context, ImageType imageType, int imageWidth,
			int imageHeight) {
		mContext = context;
		mImageType = imageType;
		// A width or height of 0 is replaced by the screen width, so passing 0 for either side
		// means screen width.
		mImageWidth = imageWidth == 0 ? DensityUtils
				.getScreenWidth(mContext) : imageWidth;
		mImageHeight = imageHeight == 0 ? DensityUtils
				.getScreenWidth(mContext) : imageHeight;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		mCompletedListener = listener;
	}

	/**
	 * Returns null for a null or empty URL without calling the listener. A bitmap found in the
	 * cache is returned directly, and the listener is not called for it.
	 */
	public Bitmap downloadImage(String urlString) {
		Bitmap bitmap = null;
		if (StringUtils.isNullOrEmpty(urlString)) {
			return bitmap;
		}

		String localPath = FilePathManager.getLocalImgPath(urlString, mImageType);

		File localFile = new File(localPath);
		if (localFile.exists()) {
			bitmap = ImageLoader.loadBitmapFromMemory(localPath);
			// The file exists but the loader gave no bitmap, so the image is fetched again to the
			// same path.
			if (bitmap == null) {
				loadImageInThread(urlString, localPath, mImageWidth, mImageHeight);
			}
		} else {
			loadImageInThread(urlString, localPath, mImageWidth, mImageHeight);
		}
		return bitmap;
	}

	// 自定义handler处理子线程发来的消息
	@SuppressLint("HandlerLeak")
	private static class CustomerHandler extends Handler {
		/**
		 * The handler runs on the thread whose Looper was current when it was built, so
		 * downloadImage must be called on a thread that has a Looper. A null bitmap becomes
		 * onFailed, any other bitmap becomes onSuccess, and nothing happens when no listener was
		 * set.
		 */
		private OnDownloadListener mListener;
		
		public CustomerHandler(OnDownloadListener listener) {
			mListener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_LOAD:

				if (mListener != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap == null) {
						mListener.onFailed();
					} else
						mListener.onSuccess(bitmap);
				}
				break;
			}
		}

	}
	

	private void loadImageInThread(String urlString, String localPath, int w, int h) {
		// A new handler is built for each load, holding the listener set at this moment, and it
		// replaces the handler of any earlier load.
		mHandler = new CustomerHandler(mCompletedListener);
		Thread thread = new Thread(new LoadRunnable(urlString, localPath, w, h));
		thread.start();
	}

	private class LoadRunnable implements Runnable {
		private String mUrlString;
		private String mLocalPath;
		private int mWidth;
		private int mHeight;

		public LoadRunnable(String urlString, String localPath, int w, int h) {
			mUrlString = urlString;
			mLocalPath = localPath;
			mWidth = w;
			mHeight = h;
		}

		@Override
		public void run() {
			Bitmap bitmap = ImageLoader.loadBitmapFromServer(mUrlString, mLocalPath, mWidth,
					mHeight);
			// mHandler is read when the fetch finishes, so the result goes to whichever handler
			// the latest load installed.
			mHandler.obtainMessage(EVENT_LOAD, bitmap).sendToTarget();
		}
	}
	
	
}
