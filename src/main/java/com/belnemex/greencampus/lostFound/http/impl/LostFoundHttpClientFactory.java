/*
 * Creates the lost-and-found client and passes it the application context, so the client never
 * keeps a shorter-lived context such as an Activity.
 */
package com.belnemex.greencampus.lostFound.http.impl;

import android.content.Context;

import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;

public class LostFoundHttpClientFactory
{
    public static LostFoundHttpClient buildSynHttpClient(Context context)
    {
        return new LostFoundHttpClientImpl(context.getApplicationContext());
    }
}
