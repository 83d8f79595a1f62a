/*
 * Asks the package manager whether any activity can handle an intent, so that a caller can check
 * before starting it.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentChecker {
	/**
	 * 检测是否有Intent可以接收
	 */
	public static boolean isAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the same set that
		// startActivity can reach.
		return list.size() > 0;
	}
}
