// Part of the app-server stand-in (see AppServer.java): sessions kept by cookie.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions by cookie, as a servlet container keeps them: a request without a known JSESSIONID gets
 * a new session and its Set-Cookie. Log-in puts the user on the session; the SMS code asked for
 * in a session is kept on it.
 */
class Sessions {

	static final String COOKIE = "JSESSIONID";

	static class Session {
		final String id;
		String userId;
		String smsPhone, smsCode;
		int smsMode;

		Session(String id) {
			this.id = id;
		}
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<>();

	Session of(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1]))
						return sessions.get(kv[1]);
				}
			}
		}
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
		return s;
	}

	/** Forgets every session, as a server restart would: the next user call is answered 403. */
	void clear() {
		sessions.clear();
	}
}
