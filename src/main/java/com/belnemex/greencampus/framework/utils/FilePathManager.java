/*
 * Builds paths under a GreenCampus folder on external storage. Cached network images get a
 * per-type subfolder and a file named by the MD5 of their URL; there is also a temp folder and a
 * folder under the public Pictures directory. The two directory getters create their folder on
 * every call, while the image path getter does not create its folder.
 */
package com.belnemex.greencampus.framework.utils;

import android.os.Environment;

import com.belnemex.greencampus.framework.downloader.ImageDownloader;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地文件的位置：外部存储下的 GreenCampus 目录
 */
public class FilePathManager {

	private static final String ROOT = "GreenCampus";

	private static String getRootDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT;
	}

	/** 网络图片的本地缓存路径：按类型分目录，文件名为地址的 MD5 */
	public static String getLocalImgPath(String url, ImageDownloader.ImageType type) {
		// The lowercased enum name is the subfolder. String.valueOf turns a null url into "null",
		// so every null url maps to the same file name.
		return getRootDirectory() + File.separator + "images" + File.separator + type.name().toLowerCase()
				+ File.separator + md5(String.valueOf(url));
	}

	/** 临时文件目录（拍照、压缩后的图片），已创建 */
	public static String getTempDirectory() {
		return makeDirs(getRootDirectory() + File.separator + "temp");
	}

	/** 用户保存图片的目录（相册可见），已创建 */
	public static String getSavingPicDirectory() {
		return makeDirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
				+ File.separator + ROOT);
	}

	private static String makeDirs(String path) {
		// mkdirs returns false both on failure and when the folder already exists; the result is
		// ignored and the path is returned either way.
		new File(path).mkdirs();
		return path;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// %032x pads to 32 hex digits with leading zeros, because BigInteger drops the leading
			// zero bytes of the 16-byte digest.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the decimal String.hashCode becomes the file name, and two
			// URLs can then share a name.
			return String.valueOf(text.hashCode());
		}
	}
}
