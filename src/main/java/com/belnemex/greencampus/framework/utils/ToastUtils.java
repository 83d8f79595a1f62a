/*
 * Keeps the last Toast in a static field and cancels it before showing the next one. Each Toast is
 * built on the application context, so the field never holds an activity.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：新的提示替换还在显示的旧提示
 */
public class ToastUtils {

	private static Toast sToast;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showToast(Context context, String text) {
		cancelToast();
		sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		sToast.show();
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
