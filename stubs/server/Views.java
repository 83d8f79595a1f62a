package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reply shapes that several areas share: the user's details, an image, an article/news comment. */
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
