/*
 * Shows, hides or toggles the on-screen keyboard through the InputMethodManager service taken from
 * the given context.
 */
package com.belnemex.greencampus.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 用于显示隐藏软键盘
 */
public class SoftKeyboardUtils {
	// 隐藏软键盘
	public static void closeBoard (Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// An activity context can hide the keyboard for its whole window through the decor view's
		// token, so no focused view is needed.
		if (context instanceof Activity) {
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
			return;
		}
		// Without an activity this toggles, so it shows the keyboard when it is hidden.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// 隐藏view所在窗口的软键盘
	public static void hideSystemKeyBoard(Context context, View view){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view must be attached to a window for its token to point at the keyboard's window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// SHOW_FORCED 强制 显示软键盘
	public static void ShowKeyboard(Context context, View v) {
		// Focus is requested first because the input method shows for the focused view.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	// 切换软键盘的显示状态
	public static void ToggleKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With show flags 0 and HIDE_NOT_ALWAYS, the toggle hides a keyboard that was not forced
		// open and shows one that is hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
