/*
 * Builds the synchronous BBS client, handing it the application context instead of the caller's
 * context.
 */
package com.belnemex.greencampus.campusBBS.http.impl;

import android.content.Context;

import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;

public class BBSHttpClientFactory {
    public static BBSHttpClient buildSynHttpClient(Context context) {
        return new BBSHttpClientImpl(context.getApplicationContext());
    }
}
