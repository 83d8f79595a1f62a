/*
 * Builds the news client on the application context, never on the Context passed in.
 */
package com.belnemex.greencampus.news.http.impl;

import android.content.Context;

import com.belnemex.greencampus.news.http.NewsHttpClient;

public class NewsHttpClientFactory {

	public static NewsHttpClient buildSynHttpClient(Context context) {
		return new NewsHttpClientImpl(context.getApplicationContext());
	}
}
