// Part of the app-server stand-in (see AppServer.java): WeChat's two sign-in calls.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * wechat: WeChat's two sign-in calls (WxUrlFactory), on this server's port under /sns. The openid
 * is derived from the code the WeChat app handed over; the access token is remembered.
 */
class WechatArea {

	private final Store store;

	WechatArea(AppServer s) {
		store = s.store;
		s.page("/sns/oauth2/access_token", this::accessToken);
		s.page("/sns/userinfo", this::userInfo);
	}

	/** appid, secret, code, grant_type=authorization_code -> access_token, openid. */
	private void accessToken(Call c) throws Exception {
		if (!c.has("code") || !c.has("appid") || !"authorization_code".equals(c.p("grant_type"))) {
			c.sendJson(200, Reply.GSON.toJson(Reply.map("errcode", 40029, "errmsg", "invalid code")));
			return;
		}
		String openid = "wx" + hex(c.p("code")).substring(0, 26);
		String token = UUID.randomUUID().toString().replace("-", "");
		store.wxTokens.put(token, openid);
		c.sendJson(200, Reply.GSON.toJson(Reply.map("access_token", token, "expires_in", 7200,
				"refresh_token", UUID.randomUUID().toString().replace("-", ""), "openid", openid,
				"scope", "snsapi_userinfo", "unionid", "u" + openid)));
	}

	/** access_token, openid -> nickname, sex, headimgurl, openid. */
	private void userInfo(Call c) throws Exception {
		String openid = store.wxTokens.get(c.p("access_token"));
		if (openid == null || !openid.equals(c.p("openid"))) {
			c.sendJson(200, Reply.GSON.toJson(Reply.map("errcode", 40001, "errmsg", "invalid access_token")));
			return;
		}
		c.sendJson(200, Reply.GSON.toJson(Reply.map("openid", openid, "nickname", "微信用户" + openid.substring(2, 6),
				"sex", "1", "headimgurl", c.url("seed/wx_" + openid + ".png"), "unionid", "u" + openid)));
	}

	private static String hex(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
