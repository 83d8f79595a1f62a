/*
 * Builds the IM HTTP client and gives it the application context instead of whatever context the
 * caller passed.
 */
package com.belnemex.greencampus.instantMessage.http.impl;

import android.content.Context;

import com.belnemex.greencampus.instantMessage.http.ImHttpClient;

public class ImHttpClientFactory {

	public static ImHttpClient buildSynHttpClient(Context context) {
		return new ImHttpClientImpl(context.getApplicationContext());
	}
}
