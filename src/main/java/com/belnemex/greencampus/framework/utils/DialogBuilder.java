/*
 * Creates a spinner-style ProgressDialog with the given title and message and returns it unshown,
 * so the caller decides when to show and dismiss it.
 */
package com.belnemex.greencampus.framework.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 常用对话框
 */
public class DialogBuilder {

	/** 一个转圈的进度对话框（未显示） */
	public static ProgressDialog buildProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}
}
