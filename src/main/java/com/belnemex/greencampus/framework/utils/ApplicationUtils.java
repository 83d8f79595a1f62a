/*
 * Reads the version name, version code and install state of a package through getPackageInfo. A
 * package that is not installed gives null, -1 or false, because getPackageInfo turns
 * NameNotFoundException into null.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装应用的信息
 */
public class ApplicationUtils {

	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? null : info.versionName;
	}

	/** 没有安装时为 -1 */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getPackageInfo(context, packageName);
		return info == null ? -1 : info.versionCode;
	}

	public static boolean isInastalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/**
	 * Flag 0 asks for the basic package info only, which is enough for the version fields.
	 */
	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
