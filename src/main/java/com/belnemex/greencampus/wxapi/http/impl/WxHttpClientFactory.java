/*
 * Builds the WeChat HTTP client. It passes the application context rather than the caller's
 * context, so the client never holds a reference to an activity.
 */
package com.belnemex.greencampus.wxapi.http.impl;

import android.content.Context;

import com.belnemex.greencampus.wxapi.http.WxHttpClient;

/**
 * 与微信相关的创建类
 */
public class WxHttpClientFactory {

    /**
     * 创建WxHttpClient实例
     */
    public static WxHttpClient buildSynHttpClient(Context c) {
        return new WxHttpClientImpl(c.getApplicationContext());
    }
}
