/*
 * Decodes local image files into Bitmaps scaled to fit a box and keeps them in one process-wide
 * LRU cache. It also downloads remote images to a local path before decoding them, and writes
 * reduced copies to the temp folder. Every load goes through decodeBitmap, which reads the bounds,
 * subsamples by a power of two, then scales exactly. loadBitmapImage keys the cache by path plus
 * size, while the download and memory methods key it by the bare local path, so only those two
 * share entries.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 本地图片的读取（带内存缓存）、网络图片的下载和小图的生成。
 * 读出的图都按给定的宽高缩小（保持比例，不超过宽高）。
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	// 内存缓存，占可用内存的 1/8，按 KB 计
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are in KB to match the maxMemory/1024/8 capacity, and the floor of 1 stops
			// tiny bitmaps from costing nothing. For example, a 100 × 100 ARGB_8888 bitmap is
			// 40000 bytes and counts as 39.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	/** 读本地图片，缩到 w × h 以内，结果进缓存 */
	public static Bitmap loadBitmapImage(String path, int w, int h) {
		// Example key "/sdcard/a.jpg#200x200"; the same file at another size is decoded and cached
		// separately.
		String key = path + "#" + w + "x" + h;
		Bitmap bitmap = sCache.get(key);
		// A recycled bitmap can still sit in the cache, so it is decoded again and replaces the
		// entry.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = decodeBitmap(path, w, h);
			if (bitmap != null) {
				sCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/** 已下载的图片：先找缓存，再读文件（不超过屏幕大小）；没有时为 null */
	public static Bitmap loadBitmapFromMemory(String localPath) {
		Bitmap bitmap = sCache.get(localPath);
		if (bitmap == null || bitmap.isRecycled()) {
			// Resources.getSystem gives the whole display's metrics without needing a Context.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			bitmap = decodeBitmap(localPath, dm.widthPixels, dm.heightPixels);
			if (bitmap != null) {
				sCache.put(localPath, bitmap);
			}
		}
		return bitmap;
	}

	/** 下载 url 存到 localPath，返回缩到 w × h 以内的图，失败时为 null。在工作线程调用 */
	public static Bitmap loadBitmapFromServer(String url, String localPath, int w, int h) {
		File file = new File(localPath);
		// Data goes to a .tmp file first and is moved onto localPath only when fully written, so a
		// failed download leaves nothing at the final path.
		File temp = new File(localPath + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Any status other than 200, redirects included, returns null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			if (FileUtils.writeStreamToFile(in, temp, true) == null || !FileUtils.renameFile(temp, file, true)) {
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e);
			temp.delete();
			return null;
		} finally {
			CloseableObjectUtils.close(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		Bitmap bitmap = decodeBitmap(localPath, w, h);
		if (bitmap != null) {
			sCache.put(localPath, bitmap);
		} else {
			// 不是图片，不留在缓存目录里
			file.delete();
		}
		return bitmap;
	}

	/** 读本地图片，缩到 w × h 以内，不进缓存（调用者可以 recycle） */
	public static Bitmap loadBitmapWithoutCache(String path, int w, int h) {
		return decodeBitmap(path, w, h);
	}

	/** 把 srcPath 的图片缩到 w × h 以内，存为临时目录下的新文件；返回其路径，失败时为 null */
	public static String generateSmallImage(String srcPath, int w, int h, Bitmap.CompressFormat format) {
		Bitmap bitmap = decodeBitmap(srcPath, w, h);
		if (bitmap == null) {
			return null;
		}
		String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
		String path = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ext);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			if (!bitmap.compress(format, 90, out)) {
				new File(path).delete();
				return null;
			}
			return path;
		} catch (Exception e) {
			Log.e(TAG, srcPath + ": " + e);
			new File(path).delete();
			return null;
		} finally {
			CloseableObjectUtils.close(out);
			// The bitmap is never cached here, so it is recycled on every path once written.
			bitmap.recycle();
		}
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	// 先按 2 的幂采样读入，仍大于 w × h 时再按比例缩小
	private static Bitmap decodeBitmap(String path, int w, int h) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that BitmapFactory cannot read reports non-positive bounds, so null is returned
		// without a full decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles sample while the next power of two still leaves the image at least w × h. For
		// 1000 × 800 into 200 × 200, sample 4 gives 250 × 200, and 8 would give 125 × 100, so
		// sample stays 4. A w or h of 0 or less skips sampling and scaling.
		while (w > 0 && h > 0 && options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		// Continuing the example, 250 × 200 gives scale min(0.8, 1.0) = 0.8, so the result is 200
		// × 160.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can return the same object, and recycling it then would destroy the
		// result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
