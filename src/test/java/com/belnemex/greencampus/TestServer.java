package com.belnemex.greencampus;

import java.io.IOException;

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
}
