package com.belnemex.greencampus;

import android.content.Context;

import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.http.params.RegisterParam;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import server.AppServer;

/**
 * The app server stand-in (stubs/server) for tests: started once per class loader on a free port of
 * 127.0.0.1, with the system properties BaseUrlFactory and WxUrlFactory read pointed at it.
 * Call start() before the app's code first touches a *UrlFactory: they read the properties once.
 * The returned server gives the SMS codes it "sent" (lastSmsCode(phone)), a user's state
 * (user(userIdOrPhone)) and can drop all sessions (expireSessions()), so the next user call gets 403.
 */
public final class TestServer {

	private static AppServer server;
	private static final AtomicInteger phones = new AtomicInteger();

	private TestServer() {
	}

	public static synchronized AppServer start() {
		if (server == null) {
			try {
				server = new AppServer().start("127.0.0.1", 0);
			} catch (IOException e) {
				throw new IllegalStateException("app server stand-in did not start", e);
			}
		}
		String port = String.valueOf(server.port());
		System.setProperty("greencampus.server.host", "127.0.0.1");
		System.setProperty("greencampus.server.port", port);
		System.setProperty("greencampus.wx.scheme", "http");
		System.setProperty("greencampus.wx.host", "127.0.0.1:" + port);
		return server;
	}

	/** http://127.0.0.1:PORT, the root of every path the app builds. */
	public static String baseUrl() {
		return "http://127.0.0.1:" + start().port();
	}

	/** http://127.0.0.1:PORT/stuunion/client, where the client actions live. */
	public static String clientUrl() {
		return baseUrl() + "/stuunion/client";
	}

	/** A phone number no test of this server has used: the stand-in answers 601 to a second code within 60 s. */
	public static String newPhone() {
		return String.format("170%08d", phones.incrementAndGet());
	}

	/**
	 * A new user with a token, registered through the app's FrameworkHttpClient (code in mode 1, then
	 * login!register) and stored as RegisteredActivity stores it: its session cookie is kept too.
	 */
	public static UserDetail registerUser(Context context) {
		AppServer s = start();
		String phone = newPhone();
		FrameworkHttpClient http = FrameworkHttpClientFactory.buildSynHttpClient(context);
		http.getValidationCode(phone, 1);
		RegisterParam param = new RegisterParam();
		param.setPhoneNumber(phone);
		param.setPassword("pw");
		param.setValidationCode(s.lastSmsCode(phone));
		UserDetail user = http.register(param).mData;
		UserDetailsManager.saveUserDetails(context, user);
		return user;
	}

	/** Logs a user of registerUser in again by password and stores it, as LoginActivity does. */
	public static void logIn(Context context, UserDetail user) {
		LoginParams params = new LoginParams();
		params.setAccount(start().user(user.userId).phone);
		params.setPassword("pw");
		UserDetailsManager.saveUserDetails(context, FrameworkHttpClientFactory.buildSynHttpClient(context).login(params).mData);
	}
}
