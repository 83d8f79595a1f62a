// Part of the app-server stand-in (see AppServer.java): reply shapes and comment actions several areas share.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Reply shapes that several areas share: the user's details, an image, an article/news comment;
 * and the comment actions they share.
 */
class Views {

	/** UserDetail; self adds the token, the chat password and the educational account. */
	static Map<String, Object> user(Call c, Store.User u, boolean self) {
		Store.School school = u.schoolId == null ? null : c.store.school(u.schoolId);
		List<Object> hobbies = new ArrayList<>();
		for (String id : u.hobbies) {
			Store.Named h = c.store.find(c.store.seed.hobbies, id);
			if (h != null)
				hobbies.add(Reply.map("id", h.id, "name", h.name));
		}
		Store.Named love = c.store.find(c.store.seed.loveStates, u.loveStatus);
		Map<String, Object> m = Reply.map("userId", u.userId, "userName", u.userName, "nickName", u.nickName,
				"sex", u.sex, "logoPath", c.url(u.logoPath), "schoolId", u.schoolId,
				"schoolName", school == null ? null : school.schoolName,
				"schoolShortName", school == null ? null : school.schoolShortName,
				"openEdu", school == null ? "0" : school.openEdu, "phone", u.phone, "qq", u.qq,
				"sinaWeibo", u.sinaWeibo, "renren", u.renren, "weixin", u.weixin, "hxStatus", "1",
				"birthday", u.birthday, "lastLoginTime", u.lastLoginTime,
				"enterYear", u.enterYear, "email", u.email, "description", u.description,
				"images", images(c, u.images), "hobbies", hobbies,
				"loveStatusMap", love == null ? null : Reply.map("name", love.name, "code", love.code));
		if (self) {
			m.put("token", u.token);
			m.put("hxPassword", u.hxPassword);
			m.put("eduName", u.eduName);
			m.put("eduPassword", u.eduPassword);
		}
		return m;
	}

	/** ImagePath: imagePath is what the app sends back, imageUrl what it downloads. */
	static Map<String, Object> image(Call c, String path) {
		return Reply.map("imageUrl", c.url(path), "thumbnailUrl", c.url(path), "imagePath", path,
				"thumbnailPath", path);
	}

	static List<Object> images(Call c, List<String> paths) {
		List<Object> list = new ArrayList<>();
		for (String p : paths)
			list.add(image(c, p));
		return list;
	}

	/** A user's nick name, or "" for an anonymous writer. */
	static String nick(Store.User u, boolean anon) {
		return anon || u == null ? "" : u.nickName;
	}

	static String logo(Call c, Store.User u, boolean anon) {
		return anon || u == null ? "" : c.url(u.logoPath);
	}

	/**
	 * DiscoveryComment / NewsComment: isAnonym "0"/"1", with the comment it answers as
	 * parentComment. An anonymous writer's nick name and head are left out.
	 */
	static Map<String, Object> flatComment(Call c, Store.Comment cm) {
		Store.User u = c.store.users.get(cm.userId);
		Store.Comment parent = cm.parentId == null ? null : c.store.comment(cm.kind, cm.parentId);
		return Reply.map("id", cm.id, "userId", cm.userId, "content", cm.content, "isAnonym", cm.anon ? "1" : "0",
				"insertTime", cm.insertTime, "logoPath", logo(c, u, cm.anon), "nickName", nick(u, cm.anon),
				"parentComment", parent == null ? null : flatComment(c, parent));
	}

	/** The comments on an article or bulletin that are the user's or answer the user's, newest first. */
	static List<Store.Comment> aboutMe(Store store, String kind, String userId) {
		List<Store.Comment> list = new ArrayList<>();
		for (Store.Comment cm : store.comments) {
			if (!cm.kind.equals(kind))
				continue;
			if (cm.userId.equals(userId) || userId.equals(cm.replyUserId))
				list.add(0, cm);
		}
		return list;
	}

	/** The comments on targetId, newest first (DiscoveryComment / NewsComment), a page of them. */
	static Reply flatComments(Call c, String kind, String targetId) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : reversed(c.store.comments)) {
			if (cm.kind.equals(kind) && cm.targetId.equals(targetId))
				list.add(flatComment(c, cm));
		}
		return Reply.page(c, list);
	}

	/**
	 * AboutMeComment / NewsMyComment: my comments and the answers to them, each with the writer's
	 * school and what it is on (name + "Id", and name: its detail, or status "2" when it is gone).
	 */
	static Reply myComments(Call c, String kind, List<Store.Article> targets, String name,
			BiFunction<Call, Store.Article, Map<String, Object>> detail) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : aboutMe(c.store, kind, c.userId())) {
			Map<String, Object> m = flatComment(c, cm);
			Store.User u = c.store.users.get(cm.userId);
			Store.School school = u == null || u.schoolId == null ? null : c.store.school(u.schoolId);
			Store.Article a = c.store.article(targets, cm.targetId);
			m.put(name + "Id", cm.targetId);
			m.put("schoolName", school == null ? "" : school.schoolName);
			m.put(name, a == null ? Reply.map("id", cm.targetId, "status", "2") : detail.apply(c, a));
			list.add(m);
		}
		return Reply.page(c, list);
	}

	/** content, [commentId, replyUserId], isAnonym on targetId: 4 when the comment answered is gone, 99 banned words. */
	static Reply addComment(Call c, String kind, String targetId) {
		Store.Comment parent = null;
		if (c.has("commentId")) {
			parent = c.store.comment(kind, c.p("commentId"));
			if (parent == null)
				return Reply.fail(Reply.NOT_FOUND, "the comment answered is gone");
		}
		if (!c.has("content"))
			return Reply.fail(Reply.PARAMS, "content missing");
		if (c.store.banned(c.p("content")))
			return Reply.fail(Reply.BANNED, "banned words");
		c.store.addComment(kind, targetId, c.user(), c.p("content"), c.flag("isAnonym"), parent);
		return Reply.ok();
	}

	/** commentId: the user's own comment and the answers under it. */
	static Reply removeComment(Call c, String kind) {
		return c.store.removeComment(kind, c.p("commentId"), c.userId()) ? Reply.ok()
				: Reply.fail(Reply.NOT_FOUND, "no such comment of yours");
	}

	/** How many answers to the user's comments others wrote after lastReadTime. */
	static int unread(Store store, String kind, String userId, String lastReadTime) {
		int n = 0;
		for (Store.Comment cm : store.comments) {
			if (cm.kind.equals(kind) && userId.equals(cm.replyUserId) && !cm.userId.equals(userId)
					&& (lastReadTime == null || cm.insertTime.compareTo(lastReadTime) > 0))
				n++;
		}
		return n;
	}

	/** The newest first. */
	static <T> List<T> reversed(List<T> list) {
		List<T> r = new ArrayList<>(list);
		java.util.Collections.reverse(r);
		return r;
	}
}
