// Part of the app-server stand-in (see AppServer.java): the lost-and-found actions.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * lostFound: lost (lostType 0) and found (1) posts, my posts, the category dictionary
 * (LostFoundUrlFactory; its image upload is CampusBbsArea's topic!uploadTopicImage).
 */
class LostFoundArea {

	private final Store store;

	LostFoundArea(AppServer s) {
		store = s.store;
		s.action("common!queryLostList", false, this::list);
		s.action("lost!queryMyLostList", true, this::myList);
		s.action("lost!addLost", true, c -> c.once(this::add));
		s.action("lost!updateLost", true, c -> c.once(this::update));
		s.action("lost!removeLost", true, c -> {
			Store.Lost lost = mine(c);
			if (lost == null)
				return Reply.fail(Reply.NOT_FOUND, "no such post of yours");
			store.losts.remove(lost);
			return Reply.ok();
		});
		s.action("common!queryDict", false, c -> Reply.page(c, store.seed.lostCategories));
	}

	/** Joined image paths (StringUtils.formatStringList) as a list. */
	static List<String> paths(String joined) {
		List<String> list = new ArrayList<>();
		if (joined != null) {
			for (String p : joined.split(",")) {
				if (!p.trim().isEmpty())
					list.add(p.trim());
			}
		}
		return list;
	}

	private Map<String, Object> post(Call c, Store.Lost lost) {
		Store.User u = store.users.get(lost.userId);
		Store.Named category = store.find(store.seed.lostCategories, lost.categoryCode);
		return Reply.map("id", lost.id, "userId", lost.userId, "logoPath", u == null ? "" : c.url(u.logoPath),
				"contactName", lost.contactName, "contactPhone", lost.contactPhone, "categoryCode", lost.categoryCode,
				"categoryName", category == null ? null : category.name, "content", lost.content,
				"insertTime", lost.insertTime, "lostType", lost.lostType, "images", Views.images(c, lost.images));
	}

	/** lostType, page, rows, [schoolId, keywords, categoryCode]: newest first. */
	private Reply list(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Lost lost : Views.reversed(store.losts)) {
			if (c.has("lostType") && lost.lostType != c.i("lostType", -1))
				continue;
			if (c.has("schoolId") && lost.schoolId != null && !lost.schoolId.equals(c.p("schoolId")))
				continue;
			if (c.has("categoryCode") && !c.p("categoryCode").equals(lost.categoryCode))
				continue;
			if (c.has("keywords") && (lost.content == null || !lost.content.contains(c.p("keywords"))))
				continue;
			list.add(post(c, lost));
		}
		return Reply.page(c, list);
	}

	private Reply myList(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Lost lost : Views.reversed(store.losts)) {
			if (lost.userId.equals(c.userId()))
				list.add(post(c, lost));
		}
		return Reply.page(c, list);
	}

	private Store.Lost mine(Call c) {
		for (Store.Lost lost : store.losts) {
			if (lost.id.equals(c.p("lostId")) && lost.userId.equals(c.userId()))
				return lost;
		}
		return null;
	}

	/** Sets what the form sent: lostType, content, contactName, contactPhone, imagePaths, categoryCode. */
	private void fill(Call c, Store.Lost lost) {
		if (c.has("lostType"))
			lost.lostType = c.i("lostType", 0);
		if (c.p("content") != null)
			lost.content = c.p("content");
		if (c.p("contactName") != null)
			lost.contactName = c.p("contactName");
		if (c.p("contactPhone") != null)
			lost.contactPhone = c.p("contactPhone");
		if (c.p("categoryCode") != null)
			lost.categoryCode = c.p("categoryCode");
		if (c.p("imagePaths") != null)
			lost.images = paths(c.p("imagePaths"));
	}

	private Reply add(Call c) {
		if (!c.has("content"))
			return Reply.fail(Reply.PARAMS, "content missing");
		if (store.banned(c.p("content"), c.p("contactName")))
			return Reply.fail(Reply.BANNED, "banned words");
		Store.Lost lost = new Store.Lost();
		lost.id = store.newId();
		lost.userId = c.userId();
		lost.schoolId = c.user().schoolId;
		lost.insertTime = Store.now();
		fill(c, lost);
		store.losts.add(lost);
		return Reply.ok(lost.id);
	}

	private Reply update(Call c) {
		Store.Lost lost = mine(c);
		if (lost == null)
			return Reply.fail(Reply.NOT_FOUND, "no such post of yours");
		if (store.banned(c.p("content"), c.p("contactName")))
			return Reply.fail(Reply.BANNED, "banned words");
		fill(c, lost);
		return Reply.ok(lost.id);
	}
}
