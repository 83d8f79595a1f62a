// Part of the app-server stand-in (see AppServer.java): one request: its parameters (query, form, multipart) and session.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: its parameters (query string, form body or multipart body), uploaded files, session
 * and user, and the way to answer it.
 */
class Call {

	static class Upload {
		final String fileName;
		final byte[] bytes;

		Upload(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	final AppServer server;
	final Store store;
	final HttpExchange ex;
	final Map<String, String> params = new HashMap<>();
	final Map<String, Upload> files = new HashMap<>();
	Sessions.Session session;

	Call(AppServer server, HttpExchange ex) throws IOException {
		this.server = server;
		this.store = server.store;
		this.ex = ex;
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
			parseMultipart(body, type);
		else if (body.length > 0)
			parseForm(new String(body, StandardCharsets.UTF_8));
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** Splits a multipart/form-data body; ISO-8859-1 keeps each byte as one char. */
	private void parseMultipart(byte[] body, String type) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary="))
				boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null)
			return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (name == null)
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null)
				files.put(name, new Upload(fileName, bytes));
			else
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	// ---- parameters ----
	String p(String name) {
		return params.get(name);
	}

	boolean has(String name) {
		String v = params.get(name);
		return v != null && !v.isEmpty();
	}

	int i(String name, int def) {
		try {
			return has(name) ? Integer.parseInt(p(name).trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	boolean flag(String name) {
		return "1".equals(p(name)) || "true".equals(p(name));
	}

	/** The file sent under name, or else the only file sent. */
	Upload file(String name) {
		Upload u = files.get(name);
		return u != null || files.size() != 1 ? u : files.values().iterator().next();
	}

	// ---- session ----
	Store.User user() {
		return session == null || session.userId == null ? null : store.users.get(session.userId);
	}

	String userId() {
		Store.User u = user();
		return u == null ? null : u.userId;
	}

	/** The educational account named by eduUserName and eduPassword (of schoolId), or null: the caller answers the failure. */
	Store.EduAccount eduAccount() {
		return store.eduAccount(p("schoolId"), p("eduUserName"), p("eduPassword"));
	}

	/**
	 * Runs a write once per uniqueId of a user: a retry (isRetry=1, same uniqueId) gets the first
	 * reply again and adds nothing.
	 */
	Reply once(AppServer.Action action) throws Exception {
		if (!has("uniqueId") || user() == null)
			return action.run(this);
		String key = userId() + "|" + p("uniqueId");
		Reply first = store.done.get(key);
		if (first != null)
			return first;
		Reply r = action.run(this);
		if (r.code == Reply.OK)
			store.done.put(key, r);
		return r;
	}

	// ---- addresses ----
	/** http://host:port as the client addressed this server. */
	String base() {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "localhost:" + server.port());
	}

	/** The URL of a stored path (upload/..., seed/...); full URLs stay as they are. */
	String url(String path) {
		if (path == null || path.isEmpty())
			return "";
		if (path.startsWith("http://") || path.startsWith("https://"))
			return path;
		return base() + AppServer.ROOT + "/" + path;
	}

	// ---- answer ----
	void send(int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	void sendJson(int status, String json) throws IOException {
		send(status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	void sendHtml(String title, String content) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
				+ " content=\"width=device-width\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><div>" + escape(content).replace("\n", "<br>") + "</div></body></html>";
		send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The page asked for is gone. */
	void sendPageNotFound() throws IOException {
		send(404, "text/html;charset=UTF-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
