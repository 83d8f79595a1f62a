/*
 * Stand-in for the app server that every job talks to, http://app-server.example:80/stuunion
 * (its /client interface, the /webview pages and the /serv APK download), and for WeChat's
 * sign-in API (/sns/oauth2/access_token, /sns/userinfo) on the same port.
 * Written from the app's callers (*UrlFactory, *HttpClientImpl, http/data classes); state is kept
 * in memory and starts from stubs/server/seed.json. SMS is a device here: a code is "sent" by
 * writing it to System.out, and lastSmsCode(phone) hands it to tests.
 * Start alone (port 8080):  mvn -q compile exec:java -Dexec.mainClass=server.AppServer
 * or on another port:        java -cp target/classes:<gson jar> server.AppServer PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {

	static final String ROOT = "/stuunion";
	static final String CLIENT = ROOT + "/client";

	/** One action of /stuunion/client/&lt;name&gt;, answered with the envelope. */
	interface Action {
		Reply run(Call c) throws Exception;
	}

	/** Anything else served (web pages, images, the APK, WeChat); answers by itself. */
	interface Page {
		void serve(Call c) throws Exception;
	}

	final Store store;
	final Sessions sessions = new Sessions();
	private final Map<String, Action> actions = new HashMap<>();
	private final Set<String> needUser = new HashSet<>();
	private final Map<String, Page> pages = new HashMap<>();
	private final Map<String, String> lastSms = new ConcurrentHashMap<>();
	private final Map<String, String> lastUri = new ConcurrentHashMap<>();
	private HttpServer http;
	private ExecutorService workers;

	public AppServer() {
		this(Store.load());
	}

	public AppServer(Store store) {
		this.store = store;
		new FrameworkArea(this);
		new InCampusArea(this);
		new TimetableArea(this);
		new CourseResultArea(this);
		new DiscoveryArea(this);
		new NewsArea(this);
		new LostFoundArea(this);
		new CampusBbsArea(this);
		new HomepageArea(this);
		new ImArea(this);
		new WechatArea(this);
		page(ROOT + "/upload/", this::image);
		page(ROOT + "/seed/", this::seedImage);
	}

	/** Registers client action name (e.g. "login!login"); needsUser: without a logged-in session, 403. */
	void action(String name, boolean needsUser, Action action) {
		actions.put(name, action);
		if (needsUser)
			needUser.add(name);
	}

	/** Registers a path served as it is; a path ending in "/" serves everything below it. */
	void page(String path, Page page) {
		pages.put(path, page);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AppServer server = new AppServer().start(null, port);
		System.out.println("app server stand-in on http://localhost:" + server.port() + CLIENT);
	}

	/** Starts on host:port (host null = every interface, port 0 = a free one). */
	public synchronized AppServer start(String host, int port) throws IOException {
		http = HttpServer.create(host == null ? new InetSocketAddress(port) : new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle);
		workers = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(workers);
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			workers.shutdown();
			http = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code "sent" to phone, or null. */
	public String lastSmsCode(String phone) {
		return lastSms.get(phone);
	}

	/** The URI (query string included) of the last call of a client action, as an access log keeps it; null before one. */
	public String lastUri(String action) {
		return lastUri.get(action);
	}

	/** The user with this userId or phone, or null: the state the app's calls left. */
	public Store.User user(String userIdOrPhone) {
		synchronized (store) {
			Store.User u = store.users.get(userIdOrPhone);
			return u != null ? u : store.userByPhone(userIdOrPhone);
		}
	}

	/** Drops every session (as a restart of the real server would): the app must log in again by token. */
	public void expireSessions() {
		sessions.clear();
	}

	/** An uploaded image, by the path its upload answered. */
	private void image(Call c) throws IOException {
		Store.Image image = store.images.get(c.ex.getRequestURI().getPath().substring(ROOT.length() + 1));
		if (image == null)
			c.send(404, "text/plain", "no such image".getBytes());
		else
			c.send(200, image.type, image.bytes);
	}

	/** The seed's pictures (seed/NAME.png): a plain square, its colour taken from the name. */
	private void seedImage(Call c) throws IOException {
		String name = c.ex.getRequestURI().getPath();
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		c.send(200, "image/png", png.toByteArray());
	}

	/** The SMS device: the code goes to the log. */
	void sendSms(String phone, String code) {
		lastSms.put(phone, code);
		System.out.println("[SMS] to " + phone + ": your code is " + code);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Call c = new Call(this, ex);
			String path = ex.getRequestURI().getPath();
			if (path.equals(CLIENT) || path.startsWith(CLIENT + "/")) {
				String name = path.length() > CLIENT.length() ? path.substring(CLIENT.length() + 1) : "";
				Action action = actions.get(name);
				lastUri.put(name, ex.getRequestURI().toString());
				if (action == null) {
					c.sendJson(404, Reply.fail(Reply.NOT_FOUND, "no such action: " + name).toJson());
					return;
				}
				c.session = sessions.of(ex);
				Reply reply;
				synchronized (store) {
					if (needUser.contains(name) && c.user() == null) {
						c.sendJson(403, Reply.fail(Reply.NOT_LOGGED_IN, "not logged in").toJson());
						return;
					}
					reply = action.run(c);
				}
				c.sendJson(200, reply.toJson());
				return;
			}
			Page page = pages.get(path);
			if (page == null && path.lastIndexOf('/') > 0)
				page = pages.get(path.substring(0, path.lastIndexOf('/') + 1));
			if (page == null) {
				c.send(404, "text/plain", "not found".getBytes());
				return;
			}
			synchronized (store) {
				page.serve(c);
			}
		} catch (Exception e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			System.out.println("[app server] " + ex.getRequestURI() + " failed: " + trace);
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException alreadyAnswered) {
				// headers went out before the failure
			}
		} finally {
			ex.close();
		}
	}
}
