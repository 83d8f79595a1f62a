package com.belnemex.httpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session the app server keeps in a cookie, as every *HttpClientImpl uses it: a request answered
 * 403 logs in again with the stored token and is sent once more. The app's fixed server address is
 * reached through an http proxy on 127.0.0.1 that plays the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CustomApplication is built once #3 and #6 fill its gaps
public class SyncHttpClientTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private HttpServer mServer;
    private final List<String> mCalls = new ArrayList<String>();
    private Context mContext;

    @Before
    public void startServer() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/stuunion/client/", this::answer);
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().replace("/stuunion/client/", "");
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        mCalls.add(action);
        int code = 200;
        String reply;
        if (action.equals("login!autoLogin") && "token=t1".equals(exchange.getRequestURI().getQuery())) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/stuunion");
            reply = "{\"resultCode\":1,\"data\":{\"token\":\"t1\"}}";
        } else if (!cookie.contains("JSESSIONID=s1")) {
            code = 403;
            reply = "";
        } else {
            // the uploaded file's bytes, read out of the multipart body
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"logoUpload\"; filename=\"head.jpg\"")) + 4;
            reply = "{\"resultCode\":1,\"data\":{\"imageUrl\":\"" + body.substring(start, body.indexOf("\r\n--", start)) + "\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void uploadIsSentAgainWithItsBytesAfter403AndTheSessionOutlivesTheClient() throws IOException {
        UserDetail user = new UserDetail();
        user.token = "t1";
        UserDetailsManager.saveUserDetails(mContext, user);
        File head = mFolder.newFile("head.jpg");
        try (OutputStream out = new FileOutputStream(head)) {
            out.write("JPEG-bytes".getBytes(StandardCharsets.UTF_8));
        }

        ImagePath.ImagePathData first = MyHttpClientFactory.buildSynHttpClient(mContext).uploadImage(head.getPath());
        assertEquals("JPEG-bytes", first.mData.imageUrl);
        assertEquals(List.of("user!uploadImage", "login!autoLogin", "user!uploadImage"), mCalls);

        // a new client sends the stored session cookie: no second login
        ImagePath.ImagePathData second = MyHttpClientFactory.buildSynHttpClient(mContext).uploadImage(head.getPath());
        assertEquals("JPEG-bytes", second.mData.imageUrl);
        assertEquals(4, mCalls.size());

        // the code of the last answer, and null when nothing answers
        SyncHttpClient client = new SyncHttpClient();
        client.get("http://app-server.example:80/stuunion/client/user!getUserInfo");
        assertEquals(403, client.getResponseCode());
        mServer.stop(0);
        assertNull(client.get("http://app-server.example:80/stuunion/client/user!getUserInfo"));
    }
}
