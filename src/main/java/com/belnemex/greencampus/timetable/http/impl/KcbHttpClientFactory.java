/*
 * Builds a new KcbHttpClientImpl on each call, handing it the application context instead of the
 * caller's context.
 */
package com.belnemex.greencampus.timetable.http.impl;

import android.content.Context;

import com.belnemex.greencampus.timetable.http.KcbHttpClient;

public class KcbHttpClientFactory
{
	public static KcbHttpClient buildSynHttpClient(Context context)
	{
		return new KcbHttpClientImpl(context.getApplicationContext());
	}
}
