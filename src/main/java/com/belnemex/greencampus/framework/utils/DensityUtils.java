/*
 * Reads the screen size and the status bar height from the context's resources. It also measures
 * views that have not been laid out yet, building measure specs from each view's layout params
 * before reading the measured size.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕与 view 尺寸（像素）
 */
public class DensityUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度 */
	public static int getStatusHeight(Context context) {
		// Looks up the status bar height as a framework dimension resource by name. An id of 0
		// means the resource was not found, so the height falls back to 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 还没布局的 view 按内容测量出的宽度 */
	public static int getMeasurWidth(View view) {
		// measure must run first, or getMeasuredWidth returns whatever an earlier pass left, or 0.
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getMeasurHeigt(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	// 布局参数里的固定尺寸优先，否则按内容
	private static void measure(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		view.measure(getSpec(lp == null ? 0 : lp.width), getSpec(lp == null ? 0 : lp.height));
	}

	private static int getSpec(int size) {
		// A positive size such as lp.width 120 becomes EXACTLY 120. A size of 0, MATCH_PARENT
		// (-1), WRAP_CONTENT (-2) or missing params becomes UNSPECIFIED, so the view reports its
		// content size.
		return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}
}
