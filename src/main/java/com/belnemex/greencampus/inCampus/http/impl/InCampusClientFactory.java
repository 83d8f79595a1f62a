/*
 * Builds the in-campus client and hands it the application context, so no activity is held by it.
 */
package com.belnemex.greencampus.inCampus.http.impl;

import android.content.Context;

import com.belnemex.greencampus.inCampus.http.InCampusHttpClient;

public class InCampusClientFactory {

	public static InCampusHttpClient buildSynHttpClient(Context context){
		return new InCampusHttpClientImpl(context.getApplicationContext());
	}
}
