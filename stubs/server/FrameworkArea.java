// Part of the app-server stand-in (see AppServer.java): log-in, SMS codes, registration, password reset, push binding and the app version.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * framework: log-in (password, SMS code, third party, token), register, SMS codes, reset password,
 * push binding, update check and the APK download (FrameworkUrlFactory, BaseUrlFactory, MyUrlFactory's
 * login!resetPassword).
 */
class FrameworkArea {

	private static final long SMS_INTERVAL_MS = 60_000;
	private final SecureRandom random = new SecureRandom();
	private final AppServer server;
	private final Store store;

	FrameworkArea(AppServer s) {
		server = s;
		store = s.store;
		s.action("login!getSmsCode", false, this::smsCode);
		s.action("login!register", false, this::register);
		s.action("login!login", false, this::login);
		s.action("login!manualLogin", false, this::manualLogin);
		s.action("login!autoLogin", false, this::autoLogin);
		s.action("login!loginOut", false, c -> {
			c.session.userId = null;
			return Reply.ok();
		});
		s.action("login!resetPassword", false, this::resetPassword);
		s.action("app!getLastAppInfo", false, this::lastAppInfo);
		s.action("user!initInstallationsId", true, c -> {
			c.user().installationsId = c.p("installationsId");
			return Reply.ok();
		});
		s.page(AppServer.ROOT + "/serv/appdownload", this::download);
	}

	/** phoneNum, mode (0 = a registered phone: log-in, reset; 1 = a new phone: register, bind). */
	private Reply smsCode(Call c) {
		String phone = c.p("phoneNum");
		int mode = c.i("mode", 0);
		if (!c.has("phoneNum"))
			return Reply.fail(Reply.PARAMS, "phoneNum missing");
		boolean registered = store.userByPhone(phone) != null;
		if (mode == 1 && registered)
			return Reply.fail(Reply.EXISTS, "phone already registered");
		if (mode != 1 && !registered)
			return Reply.fail(Reply.NOT_FOUND, "phone not registered");
		long now = System.currentTimeMillis();
		Long last = store.smsSentAt.get(phone + "|" + mode);
		if (last != null && now - last < SMS_INTERVAL_MS)
			return Reply.fail(Reply.TOO_OFTEN, "codes asked too often");
		store.smsSentAt.put(phone + "|" + mode, now);
		String code = String.format("%06d", random.nextInt(1_000_000));
		c.session.smsPhone = phone;
		c.session.smsCode = code;
		c.session.smsMode = mode;
		server.sendSms(phone, code);
		return Reply.ok();
	}

	/** True when this session asked for code for phone in mode; the code is then used up. */
	static boolean useCode(Call c, String phone, int mode, String code) {
		Sessions.Session s = c.session;
		if (s.smsCode == null || !s.smsCode.equals(code) || s.smsMode != mode || (phone != null && !phone.equals(s.smsPhone)))
			return false;
		s.smsCode = null;
		return true;
	}

	private Reply register(Call c) {
		String phone = c.p("phoneNum");
		if (!c.has("phoneNum"))
			return Reply.fail(Reply.PARAMS, "phoneNum missing");
		if (store.userByPhone(phone) != null)
			return Reply.fail(Reply.EXISTS, "phone already registered");
		if (!useCode(c, phone, 1, c.p("code")))
			return Reply.fail(Reply.WRONG_CODE, "wrong code");
		if (!c.has("password"))
			return Reply.fail(Reply.WRONG, "password missing");
		Store.User u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
		u.phone = phone;
		u.userName = phone;
		u.password = c.p("password");
		return loggedIn(c, u);
	}

	/** userName (phone or user name) with password, or with an SMS code asked for in mode 0. */
	private Reply login(Call c) {
		String name = c.p("userName");
		Store.User u;
		if (c.has("code")) {
			u = store.userByPhone(name);
			if (u == null)
				return Reply.fail(Reply.NOT_FOUND, "user not registered");
			if (!useCode(c, name, 0, c.p("code")))
				return Reply.fail(Reply.WRONG_CODE, "wrong code");
		} else {
			u = store.userByPhone(name);
			for (Store.User x : store.users.values()) {
				if (u == null && name != null && name.equals(x.userName))
					u = x;
			}
			if (u == null)
				return Reply.fail(Reply.NOT_FOUND, "user not registered");
			if (u.password == null || !u.password.equals(c.p("password")))
				return Reply.fail(Reply.WRONG, "wrong password");
		}
		return loggedIn(c, u);
	}

	/** openId with connType (1 Weibo, 2 QQ, 3 Renren, 4 WeChat); a new openId makes a new user. */
	private Reply manualLogin(Call c) {
		String openId = c.p("openId");
		int type = c.i("connType", 0);
		if (!c.has("openId") || type < 1 || type > 4)
			return Reply.fail(Reply.PARAMS, "openId or connType missing");
		for (Store.User u : store.users.values()) {
			if (openId.equals(type == 1 ? u.sinaWeibo : type == 2 ? u.qq : type == 3 ? u.renren : u.weixin))
				return loggedIn(c, u);
		}
		Store.User u = newUser(c.has("nickName") ? c.p("nickName") : "用户" + Math.floorMod(openId.hashCode(), 10000));
		u.userName = "u" + u.userId;
		u.logoPath = c.p("logoPath");
		u.description = c.p("description");
		if (type == 1)
			u.sinaWeibo = openId;
		else if (type == 2)
			u.qq = openId;
		else if (type == 3)
			u.renren = openId;
		else
			u.weixin = openId;
		return loggedIn(c, u);
	}

	private Reply autoLogin(Call c) {
		Store.User u = c.has("token") ? store.userByToken(c.p("token")) : null;
		if (u == null)
			return Reply.fail(Reply.NOT_FOUND, "unknown token");
		return loggedIn(c, u);
	}

	/** password, code (asked for in mode 0 in this session). */
	private Reply resetPassword(Call c) {
		String phone = c.session.smsPhone;
		if (!useCode(c, null, 0, c.p("code")))
			return Reply.fail(Reply.WRONG_CODE, "wrong code");
		Store.User u = store.userByPhone(phone);
		if (u == null)
			return Reply.fail(Reply.NOT_FOUND, "user not registered");
		if (!c.has("password"))
			return Reply.fail(Reply.WRONG, "password missing");
		u.password = c.p("password");
		return Reply.ok();
	}

	private Store.User newUser(String nickName) {
		Store.User u = new Store.User();
		u.userId = store.newId();
		u.nickName = nickName;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.hxPassword = Long.toHexString(random.nextLong());
		store.users.put(u.userId, u);
		return u;
	}

	/** Puts u on the session; school and educational account sent along fill what u lacks. */
	private Reply loggedIn(Call c, Store.User u) {
		if (u.schoolId == null && c.has("schoolId"))
			u.schoolId = c.p("schoolId");
		if (u.eduName == null && c.has("eduName")) {
			u.eduName = c.p("eduName");
			u.eduPassword = c.p("eduPassword");
		}
		u.lastLoginTime = Store.now();
		c.session.userId = u.userId;
		return Reply.ok(Views.user(c, u, true));
	}

	private Reply lastAppInfo(Call c) {
		Store.App app = store.seed.app;
		if (c.has("pkgName") && !c.p("pkgName").equals(app.pkgName))
			return Reply.fail(Reply.NOT_FOUND, "unknown package");
		return Reply.ok(Reply.map("appName", app.appName, "description", app.description, "versionName",
				app.versionName, "versionNumber", app.versionNumber, "pkgName", app.pkgName));
	}

	/** The APK of the latest version: a small zip standing in for the package. */
	private void download(Call c) throws Exception {
		Store.App app = store.seed.app;
		if (c.has("pkgName") && !c.p("pkgName").equals(app.pkgName)) {
			c.send(404, "text/plain", "unknown package".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write((app.appName + " " + app.versionName + " (" + app.versionNumber + ")\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + app.pkgName + ".apk\"");
		c.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
	}
}
