package com.belnemex.greencampus;

import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryUrlFactory;
import com.belnemex.greencampus.framework.http.data.ApplicationDetail;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.impl.FrameworkUrlFactory;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.homepage.http.data.Collection;
import com.belnemex.greencampus.wxapi.http.data.WxTokenData;
import com.belnemex.greencampus.wxapi.http.data.WxUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server calls the jobs rest on, sent as the app's clients send them (GET query, POST form,
 * multipart upload) and read back through the app's own data classes. UserDetail does not compile
 * yet, so user replies are read as JsonData of a JsonObject.
 */
public class AppServerTest {

	private static AppServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.start();
	}

	/** One phone: its own cookies, as PersistentCookieStore keeps them. */
	static class Device {
		final CookieManager cookies = new CookieManager();
		int status;

		String get(String action, String... params) throws IOException {
			return send("GET", TestServer.clientUrl() + "/" + action + "?" + form(params), null, null);
		}

		String post(String action, String... params) throws IOException {
			return send("POST", TestServer.clientUrl() + "/" + action, "application/x-www-form-urlencoded",
					form(params).getBytes(StandardCharsets.UTF_8));
		}

		String upload(String action, String field, String fileName, byte[] bytes) throws IOException {
			String boundary = "----b0undary";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
					+ fileName + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(bytes);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return send("POST", TestServer.clientUrl() + "/" + action, "multipart/form-data; boundary=" + boundary,
					body.toByteArray());
		}

		String send(String method, String url, String type, byte[] body) throws IOException {
			return new String(fetch(method, url, type, body), StandardCharsets.UTF_8);
		}

		byte[] fetch(String method, String url, String type, byte[] body) throws IOException {
			URI uri = URI.create(url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			for (Map.Entry<String, List<String>> h : cookies.get(uri, new HashMap<>()).entrySet()) {
				for (String v : h.getValue())
					conn.addRequestProperty(h.getKey(), v);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body);
				}
			}
			status = conn.getResponseCode();
			cookies.put(uri, conn.getHeaderFields());
			try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return in == null ? new byte[0] : in.readAllBytes();
			}
		}

		private static String form(String... params) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			return sb.toString();
		}
	}

	static JsonData<JsonObject> user(String json) {
		return GsonUtils.parseJson(json, new TypeToken<JsonData<JsonObject>>() {
		});
	}

	static int code(String json) {
		return GsonUtils.parseJson(json, JsonData.StringData.class).mResultCode;
	}

	/** Registers phone on device (J4) and gives the reply's user. */
	static JsonObject register(Device d, String phone, String password) throws IOException {
		assertEquals(1, code(d.get("login!getSmsCode", "phoneNum", phone, "mode", "1")));
		JsonData<JsonObject> reply = user(d.get("login!register", "phoneNum", phone, "password", password,
				"code", server.lastSmsCode(phone)));
		assertEquals(1, reply.mResultCode);
		return reply.mData;
	}

	@Test
	public void registerThenLogInByPasswordOrSmsCode() throws IOException {
		Device phone = new Device();
		assertEquals(4, code(phone.get("login!getSmsCode", "phoneNum", "13900000001", "mode", "0")));
		assertEquals(1, code(phone.get("login!getSmsCode", "phoneNum", "13900000001", "mode", "1")));
		assertEquals(603, code(phone.get("login!register", "phoneNum", "13900000001", "password", "pw1",
				"code", "000000x")));
		JsonData<JsonObject> registered = user(phone.get("login!register", "phoneNum", "13900000001",
				"password", "pw1", "code", server.lastSmsCode("13900000001")));
		assertEquals(1, registered.mResultCode);
		assertFalse(registered.mData.get("token").getAsString().isEmpty());
		assertEquals(3, code(phone.get("login!getSmsCode", "phoneNum", "13900000001", "mode", "1")));

		Device other = new Device();
		assertEquals(5, code(other.get("login!login", "userName", "13900000001", "password", "wrong")));
		assertEquals(1, code(other.get("login!getSmsCode", "phoneNum", "13900000001", "mode", "0")));
		// a code is good only in the session that asked for it
		assertEquals(603, code(new Device().get("login!login", "userName", "13900000001",
				"code", server.lastSmsCode("13900000001"))));
		JsonData<JsonObject> byCode = user(other.get("login!login", "userName", "13900000001",
				"code", server.lastSmsCode("13900000001")));
		assertEquals(1, byCode.mResultCode);
		assertEquals(registered.mData.get("userId"), byCode.mData.get("userId"));
	}

	@Test
	public void expiredSessionIsRefusedUntilTheTokenLogsInAgain() throws IOException {
		Device phone = new Device();
		String token = register(phone, "13900000002", "pw2").get("token").getAsString();
		assertEquals(1, code(phone.post("user!addArticleCollection", "articleId", "A1")));

		server.expireSessions();
		phone.get("user!queryUserCollectionList", "page", "1", "rows", "20");
		assertEquals(403, phone.status);
		assertEquals(1, user(phone.get("login!autoLogin", "token", token)).mResultCode);
		Collection.CollectionData list = GsonUtils.parseJson(
				phone.get("user!queryUserCollectionList", "page", "1", "rows", "20"), Collection.CollectionData.class);
		assertEquals(200, phone.status);
		assertEquals(1, list.mData.count);
		assertEquals("A1", list.mData.data.get(0).id);
	}

	@Test
	public void articlesComeInPagesAndCommentsWithBannedWordsAreRefused() throws IOException {
		Device phone = new Device();
		register(phone, "13900000003", "pw3");
		DiscoveryDetail.DiscoveryListData page3 = GsonUtils.parseJson(
				phone.get("article!queryArticleList", "page", "3", "rows", "2"), DiscoveryDetail.DiscoveryListData.class);
		assertEquals(5, page3.mData.count);
		assertEquals(1, page3.mData.data.size());

		assertEquals(99, code(phone.post("comment!addArticleComment", "articleId", "A2", "content", "代考找我",
				"isAnonym", "0", "uniqueId", "c1", "isRetry", "0")));
		assertEquals(1, code(phone.post("comment!addArticleComment", "articleId", "A2", "content", "有用",
				"isAnonym", "0", "uniqueId", "c2", "isRetry", "0")));
		// a retry with the same uniqueId adds nothing
		assertEquals(1, code(phone.post("comment!addArticleComment", "articleId", "A2", "content", "有用",
				"isAnonym", "0", "uniqueId", "c2", "isRetry", "1")));
		DiscoveryComment.DiscoveryCommentData comments = GsonUtils.parseJson(
				phone.get("article!queryArticleCommentList", "articleId", "A2", "page", "1", "rows", "20"),
				DiscoveryComment.DiscoveryCommentData.class);
		assertEquals(1, comments.mData.count);
		assertEquals("有用", comments.mData.data.get(0).content);
	}

	@Test
	public void uploadedImageIsServedAndShownOnTheTopic() throws IOException {
		Device phone = new Device();
		register(phone, "13900000004", "pw4");
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, (byte) 0xFF, (byte) 0xD9};
		ImagePath.ImagePathData uploaded = GsonUtils.parseJson(
				phone.upload("topic!uploadTopicImage", "uploadImage", "a.jpg", jpeg), ImagePath.ImagePathData.class);
		assertArrayEquals(jpeg, phone.fetch("GET", uploaded.mData.imageUrl, null, null));

		assertEquals(1, code(phone.post("topic!addTopic", "content", "捡到一把伞", "isAnonym", "0",
				"imagePaths", uploaded.mData.imagePath, "uniqueId", "t1", "isRetry", "0")));
		Topic.TopicListData topics = GsonUtils.parseJson(
				phone.get("common!queryTopicList", "page", "1", "rows", "20", "sortBy", "new"), Topic.TopicListData.class);
		Topic topic = topics.mData.data.get(0);
		assertEquals("捡到一把伞", topic.content);
		assertEquals(uploaded.mData.imageUrl, topic.images.get(0).imageUrl);
		// praise is a toggle: data says whether it is praised afterwards
		assertEquals("1", GsonUtils.parseJson(phone.post("topic!addTopicPraise", "topicId", topic.id),
				JsonData.StringData.class).mData);
		assertEquals("", GsonUtils.parseJson(phone.post("topic!addTopicPraise", "topicId", topic.id),
				JsonData.StringData.class).mData);
	}

	@Test
	public void weChatSignInGivesOneAccountPerOpenId() throws IOException {
		Device phone = new Device();
		String sns = "http://" + System.getProperty("greencampus.wx.host") + "/sns";
		WxTokenData token = GsonUtils.parseJson(phone.send("GET", sns + "/oauth2/access_token?appid=app&secret=s"
				+ "&code=wxcode1&grant_type=authorization_code", null, null), WxTokenData.class);
		assertEquals(0, token.errcode);
		WxUserInfo info = GsonUtils.parseJson(phone.send("GET", sns + "/userinfo?access_token=" + token.access_token
				+ "&openid=" + token.openid, null, null), WxUserInfo.class);
		assertEquals(token.openid, info.openid);

		JsonData<JsonObject> first = user(phone.get("login!manualLogin", "openId", info.openid, "connType", "4",
				"nickName", info.nickname, "logoPath", info.headimgurl));
		JsonData<JsonObject> again = user(new Device().get("login!manualLogin", "openId", info.openid,
				"connType", "4", "nickName", info.nickname));
		assertEquals(1, again.mResultCode);
		assertEquals(first.mData.get("userId"), again.mData.get("userId"));
		assertEquals(info.nickname, again.mData.get("nickName").getAsString());
	}

	@Test
	public void urlFactoriesReachTheStandIn() throws IOException {
		Device phone = new Device();
		String page = phone.send("GET", DiscoveryUrlFactory.getHtmlContentUrl("A1"), null, null);
		assertTrue(page.contains("开学第一周指南"));

		ApplicationDetail.ApplicationData app = GsonUtils.parseJson(
				phone.get("app!getLastAppInfo", "pkgName", "com.belnemex.greencampus"),
				ApplicationDetail.ApplicationData.class);
		byte[] apk = phone.fetch("GET", FrameworkUrlFactory.getDownloadingAppUrl(app.mData.pkgName), null, null);
		assertEquals(200, phone.status);
		assertTrue(app.mData.versionCode > 0);
		assertArrayEquals(new byte[] {'P', 'K'}, Arrays.copyOf(apk, 2));
	}
}
