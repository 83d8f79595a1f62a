/*
 * Checks SyncHttpClient's session handling against the test server. An upload answered 403 after
 * the server drops its sessions must log in again and resend the same bytes. The session cookie
 * must then still work for a new client after the stored user details are removed. A second test
 * checks that getResponseCode reports the last status, or -1 with a null body when nothing
 * answers.
 */
package com.belnemex.httpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.http.impl.MyHttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session the app server keeps in a cookie, as every *HttpClientImpl uses it (against the
 * server stand-in): a request answered 403 logs in again with the stored token and is sent once more.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncHttpClientTest {

    /**
     * The rule deletes its temporary files after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void uploadIsSentAgainWithItsBytesAfter403AndTheSessionOutlivesTheClient() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.registerUser(context);
        File head = mFolder.newFile("head.jpg");
        // The bytes include carriage return, line feed, dashes and values above 0x7F. Any change
        // to the bytes on their way through the upload would fail the byte-for-byte comparison
        // below.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, '\r', '\n', '-', '-', (byte) 0x80, (byte) 0xFF, (byte) 0xD9};
        Files.write(head.toPath(), jpeg);

        // With sessions expired, the first upload is answered 403 and has to go through the
        // re-login and resend path.
        TestServer.start().expireSessions();
        ImagePath.ImagePathData first = MyHttpClientFactory.buildSynHttpClient(context).uploadImage(head.getPath());
        assertEquals(1, first.mResultCode);
        // Downloads the stored image from the returned URL to prove the resent body arrived
        // unchanged.
        try (InputStream in = new URL(first.mData.imageUrl).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }

        // without a stored token only the session cookie kept for a new client can carry the upload
        UserDetailsManager.removeUserDetails(context);
        ImagePath.ImagePathData second = MyHttpClientFactory.buildSynHttpClient(context).uploadImage(head.getPath());
        assertEquals(1, second.mResultCode);
    }

    @Test
    public void responseCodeOfTheLastCallAndNullWhenNothingAnswers() throws IOException {
        // A new client has no session, so this endpoint answers 403, and getResponseCode must
        // report that status.
        SyncHttpClient client = new SyncHttpClient();
        client.get(TestServer.clientUrl() + "/user!uploadImage");
        assertEquals(403, client.getResponseCode());

        int closedPort;
        // Binding port 0 gets a free port, which is closed again at once, so nothing listens
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A failed connection makes get return null and sets the response code to -1, replacing
        // the earlier 403.
        assertNull(client.get("http://127.0.0.1:" + closedPort + "/stuunion/client/user!uploadImage"));
        assertEquals(-1, client.getResponseCode());
    }
}
