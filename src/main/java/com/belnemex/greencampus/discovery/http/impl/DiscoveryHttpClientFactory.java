/*
 * Hands out the blocking discovery client. Each call builds a new DiscoveryHttpClientImpl;
 * requests made through it block the calling thread.
 */
package com.belnemex.greencampus.discovery.http.impl;

import android.content.Context;

import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;

/**
 * 获取发现模块http请求客户端的工厂类
 */
public class DiscoveryHttpClientFactory {

    /**
     * 获取一个同步的客户端请求实例，其请求会阻塞调用所在的线程
     *
     * @param context 上下文环境
     * @return 客户端请求实例
     */
    public static DiscoveryHttpClient buildSynHttpClient(Context context) {
        // Passes the application context, so a client kept alive past an Activity does not hold on
        // to that Activity.
        return new DiscoveryHttpClientImpl(context.getApplicationContext());
    }
}
