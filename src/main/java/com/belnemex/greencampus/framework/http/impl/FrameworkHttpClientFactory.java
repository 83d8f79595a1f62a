/*
 * Creates a new FrameworkHttpClientImpl on each call and hands it the application context, so the
 * client does not keep the caller's short-lived context alive.
 */
package com.belnemex.greencampus.framework.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.FrameworkHttpClient;

public class FrameworkHttpClientFactory {
	public static FrameworkHttpClient buildSynHttpClient(Context context) {
		return new FrameworkHttpClientImpl(context.getApplicationContext());
	}
}
