package com.belnemex.httpClient;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 同步的 http 客户端（在工作线程里调用）。Cookie 从设置的 CookieStore 读出并存回，
 * 所以每次新建的客户端也能带上同一个会话。I/O 出错时返回 null。
 */
public class SyncHttpClient {

    private static final String TAG = "SyncHttpClient";

    private static CloseableHttpClient sHttpClient;

    private CookieStore mCookieStore;
    private int mTimeout = 10000;
    private int mResponseCode;

    private static synchronized CloseableHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = HttpClients.custom().useSystemProperties().build();
        }
        return sHttpClient;
    }

    public void setCookieStore(CookieStore cookieStore) {
        mCookieStore = cookieStore;
    }

    /** 连接和读取的超时，毫秒 */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /** 最近一次请求的 http 状态码，I/O 出错时为 -1 */
    public int getResponseCode() {
        return mResponseCode;
    }

    public String get(String url) {
        return get(url, null);
    }

    public String get(String url, RequestParams params) {
        if (params != null) {
            String query = params.getParamString();
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        return execute(new HttpGet(url));
    }

    public String post(String url, RequestParams params) {
        HttpPost post = new HttpPost(url);
        if (params != null) {
            post.setEntity(params.getEntity());
        }
        return execute(post);
    }

    private String execute(HttpRequestBase request) {
        mResponseCode = -1;
        request.setConfig(RequestConfig.custom().setConnectTimeout(mTimeout)
                .setConnectionRequestTimeout(mTimeout).setSocketTimeout(mTimeout).build());
        HttpClientContext context = HttpClientContext.create();
        if (mCookieStore != null) {
            context.setCookieStore(mCookieStore);
        }
        CloseableHttpResponse response = null;
        try {
            response = getHttpClient().execute(request, context);
            mResponseCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, request.getURI() + ": " + e);
            mResponseCode = -1;
            return null;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
