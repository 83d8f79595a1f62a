package com.belnemex.greencampus.framework.http;

import android.content.Context;

import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.http.params.RegisterParam;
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
 * The app's own clients against the server stand-in, called as the screens call them: register
 * (RegisteredActivity), log-in by password or SMS code (LoginActivity), a paged list, and the
 * log-in by stored token after a 403 (J8; the upload's re-send is in SyncHttpClientTest).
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

	private UserDetail.UserDetailData login(String account, String password, String code) {
		LoginParams params = new LoginParams();
		params.setAccount(account);
		if (password != null)
			params.setPassword(password);
		else
			params.setValidationCode(code);
		return http.login(params);
	}

	@Test
	public void registerThenLogInByPasswordOrSmsCode() {
		String phone = TestServer.newPhone();
		assertEquals(4, http.getValidationCode(phone, 0).mResultCode);
		assertEquals(4, login(phone, "pw1", null).mResultCode);

		assertEquals(1, http.getValidationCode(phone, 1).mResultCode);
		RegisterParam param = new RegisterParam();
		param.setPassword("pw1");
		param.setValidationCode(server.lastSmsCode(phone));
		param.setPhoneNumber(phone);
		UserDetail registered = http.register(param).mData;
		assertFalse(registered.token.isEmpty());
		assertEquals(3, http.getValidationCode(phone, 1).mResultCode);

		assertEquals(5, login(phone, "wrong", null).mResultCode);
		assertEquals(registered.userId, login(phone, "pw1", null).mData.userId);

		assertEquals(1, http.getValidationCode(phone, 0).mResultCode);
		assertEquals(603, login(phone, null, "000000x").mResultCode);
		assertEquals(registered.userId, login(phone, null, server.lastSmsCode(phone)).mData.userId);
	}

	@Test
	public void discoveryListComesPageByPage() {
		DiscoveryHttpClient discovery = DiscoveryHttpClientFactory.buildSynHttpClient(context);
		String[] ids = new String[2];
		for (int page = 1; page <= 2; page++) {
			QueryingDiscoveryParams params = new QueryingDiscoveryParams();
			params.setCategoryCode("01");
			params.setPage(page);
			params.setRow(1);
			DiscoveryDetail.DiscoveryList list = discovery.queryDiscoveryList(params).mData;
			assertEquals(2, list.count);
			assertEquals(1, list.data.size());
			ids[page - 1] = list.data.get(0).id;
		}
		// newest first
		assertEquals("A2", ids[0]);
		assertEquals("A1", ids[1]);
	}

	@Test
	public void callAnswered403LogsInByTokenAndIsSentOnce() {
		UserDetail user = TestServer.registerUser(context);
		server.expireSessions();
		assertEquals(1, http.bindPushService("installation-1").mResultCode);
		assertEquals("installation-1", server.user(user.userId).installationsId);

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
