/*
 * True only when the external storage state is exactly MEDIA_MOUNTED; a read-only mount counts as
 * absent.
 */
package com.belnemex.greencampus.framework.utils;

import android.os.Environment;

/**
 * 外部存储
 */
public class SdCardUtils {

	/** 外部存储是否已挂载可写 */
	public static boolean exist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
