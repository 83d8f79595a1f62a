package com.belnemex.greencampus.framework.http;

import android.content.Context;

import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The app's own clients against the server stand-in, called as the screens call them: the
 * log-in by stored token after a 403 (the upload's re-send is in SyncHttpClientTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkHttpClientTest {

	private AppServer server;
	private Context context;
	private FrameworkHttpClient http;

	@Before
	public void setUp() {
		server = TestServer.start();
		context = RuntimeEnvironment.getApplication();
		http = FrameworkHttpClientFactory.buildSynHttpClient(context);
	}

	@Test
	public void callAnswered403LogsInByTokenAndIsSentOnce() {
		UserDetail user = TestServer.registerUser(context);
		server.expireSessions();
		assertEquals(1, http.bindPushService("installation-1").mResultCode);
		assertEquals("installation-1", server.user(user.userId).installationsId);
		assertFalse(server.lastUri("login!autoLogin").contains(user.token)); // the token goes in the body

		// a token the server no longer knows: its log-in code comes back, nothing is sent again
		user.token = "unknown";
		UserDetailsManager.saveUserDetails(context, user);
		server.expireSessions();
		JsonData.StringData refused = http.bindPushService("installation-2");
		assertEquals(4, refused.mLoginCode);
		assertNull(refused.mData);
		assertEquals("installation-1", server.user(user.userId).installationsId);
	}
}
