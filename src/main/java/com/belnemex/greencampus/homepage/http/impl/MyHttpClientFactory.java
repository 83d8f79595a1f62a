/*
 * Builds a MyHttpClientImpl that holds the application context rather than the caller's context.
 */
package com.belnemex.greencampus.homepage.http.impl;

import android.content.Context;

import com.belnemex.greencampus.homepage.http.MyHttpClient;

public class MyHttpClientFactory {
	public static MyHttpClient buildSynHttpClient(Context context) {
		return new MyHttpClientImpl(context.getApplicationContext());
	}
}
