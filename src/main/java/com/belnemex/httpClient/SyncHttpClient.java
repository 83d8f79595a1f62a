package com.belnemex.httpClient;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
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
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainSocketFactory()).register("https", new TlsSocketFactory()).build();
            sHttpClient = HttpClients.custom().useSystemProperties()
                    .setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build();
        }
        return sHttpClient;
    }

    // android.jar 带有旧版的 org.apache.http.conn.ssl 和 ConnectTimeoutException，会盖住 httpclient 4.5 的同名类，
    // 所以这里的 socket 工厂不用 SSLConnectionSocketFactory，连接超时也不经过 ConnectTimeoutException。
    private static class PlainSocketFactory extends PlainConnectionSocketFactory {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            try {
                return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            } catch (SocketTimeoutException e) {
                throw new ConnectException(host + ": connect timed out");
            }
        }
    }

    private static class TlsSocketFactory extends PlainSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS"); // 检查证书上的主机名
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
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
