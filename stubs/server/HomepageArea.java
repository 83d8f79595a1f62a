// Part of the app-server stand-in (see AppServer.java): the my-page actions (profile, photos, hobbies, schools, collections, feedback, phone).
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * homepage: profile, head image and album, schools, hobbies, love states, other users' pages,
 * collections, feedback and the phone binding (MyUrlFactory; login!resetPassword is FrameworkArea's).
 */
class HomepageArea {

	private final Store store;

	HomepageArea(AppServer s) {
		store = s.store;
		s.action("user!updateMyInfo", true, this::updateMyInfo);
		s.action("user!uploadImage", true, c -> CampusBbsArea.upload(c, "logoUpload"));
		s.action("user!getUserInfo", false, c -> {
			Store.User u = store.users.get(c.p("userId"));
			return u == null ? Reply.fail(Reply.NOT_FOUND, "no such user") : Reply.ok(Views.user(c, u, u == c.user()));
		});
		s.action("common!getHobbyInfo", false, c -> Reply.page(c, store.seed.hobbies));
		s.action("common!getLoveStatus", false, c -> Reply.page(c, store.seed.loveStates));
		s.action("common!getSpecificSchoolInfo", false, this::searchSchools);
		s.action("common!getNearHotSchoolInfo", false, this::nearHotSchools);
		s.action("user!addMyImages", true, c -> {
			c.user().images.addAll(LostFoundArea.paths(c.p("imagePath")));
			return Reply.ok();
		});
		s.action("user!removeMyImages", true, c -> {
			c.user().images.removeAll(LostFoundArea.paths(c.p("imagePath")));
			return Reply.ok();
		});
		s.action("user!getMyPhotoesById", true, c -> Reply.page(c, Views.reversed(Views.images(c, c.user().images))));
		s.action("user!getUserPhotoesById", false, c -> {
			Store.User u = store.users.get(c.p("userId"));
			return u == null ? Reply.fail(Reply.NOT_FOUND, "no such user") : Reply.page(c, Views.reversed(Views.images(c, u.images)));
		});
		s.action("user!setPhone", true, this::setPhone);
		s.action("user!queryUserCollectionList", true, this::collections);
		s.action("user!removeUserCollection", true, this::removeCollection);
		s.action("user!removeAllUserCollection", true, c -> {
			store.collections.removeIf(x -> x.userId.equals(c.userId()));
			return Reply.ok();
		});
		s.action("comment!queryFeedbackList", true, this::feedbacks);
		s.action("comment!addFeedback", true, c -> c.once(this::addFeedback));
	}

	/** Sets the fields sent: nickName, description, sex, enterYear, schoolId, loveStatus, logoPath, birthday, hobbies. */
	private Reply updateMyInfo(Call c) {
		if (store.banned(c.p("nickName"), c.p("description")))
			return Reply.fail(Reply.BANNED, "banned words");
		if (c.has("schoolId") && store.school(c.p("schoolId")) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such school");
		Store.User u = c.user();
		if (c.p("nickName") != null)
			u.nickName = c.p("nickName");
		if (c.p("description") != null)
			u.description = c.p("description");
		if (c.p("sex") != null)
			u.sex = c.p("sex");
		if (c.p("enterYear") != null)
			u.enterYear = c.p("enterYear");
		if (c.p("schoolId") != null)
			u.schoolId = c.p("schoolId");
		if (c.p("loveStatus") != null)
			u.loveStatus = c.p("loveStatus");
		if (c.p("logoPath") != null)
			u.logoPath = c.p("logoPath");
		if (c.p("birthday") != null)
			u.birthday = c.p("birthday");
		if (c.p("hobbies") != null)
			u.hobbies = LostFoundArea.paths(c.p("hobbies"));
		return Reply.ok();
	}

	private Object school(Store.School s, String flag) {
		return Reply.map("schoolId", s.schoolId, "schoolName", s.schoolName, "schoolShortName", s.schoolShortName,
				"schoolFlag", flag, "openEdu", s.openEdu);
	}

	/** keywords, page, rows. */
	private Reply searchSchools(Call c) {
		List<Object> list = new ArrayList<>();
		String key = c.has("keywords") ? c.p("keywords") : "";
		for (Store.School s : store.seed.schools) {
			if (s.schoolName.contains(key) || s.schoolShortName.contains(key))
				list.add(school(s, "2"));
		}
		return Reply.page(c, list);
	}

	/** lat, lng: schools within 50 km (schoolFlag "1", nearest first), then the hot ones ("2"). */
	private Reply nearHotSchools(Call c) {
		List<Object> list = new ArrayList<>();
		List<Store.School> near = new ArrayList<>();
		try {
			double lat = Double.parseDouble(c.p("lat")), lng = Double.parseDouble(c.p("lng"));
			for (Store.School s : store.seed.schools) {
				if (km(lat, lng, s.lat, s.lng) <= 50)
					near.add(s);
			}
			near.sort((a, b) -> Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng)));
		} catch (RuntimeException noPosition) {
			// no usable position: hot schools only
		}
		for (Store.School s : near)
			list.add(school(s, "1"));
		for (Store.School s : store.seed.schools) {
			if (s.hot && !near.contains(s))
				list.add(school(s, "2"));
		}
		return Reply.page(c, list);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** code asked for in mode 1 in this session: that phone becomes the user's. */
	private Reply setPhone(Call c) {
		String phone = c.session.smsPhone;
		if (!FrameworkArea.useCode(c, null, 1, c.p("code")))
			return Reply.fail(Reply.WRONG_CODE, "wrong code");
		Store.User other = store.userByPhone(phone);
		if (other != null && other != c.user())
			return Reply.fail(Reply.EXISTS, "phone already registered");
		c.user().phone = phone;
		return Reply.ok(phone);
	}

	/** Collection: type "0" article, "1" topic; newest first. */
	private Reply collections(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Collect x : Views.reversed(store.collections)) {
			if (!x.userId.equals(c.userId()))
				continue;
			if ("0".equals(x.type)) {
				Store.Article a = store.article(store.seed.articles, x.itemId);
				if (a != null)
					list.add(Reply.map("collectionId", x.id, "id", a.id, "schoolName", "", "portraitThumbnailUrl", "",
							"title", a.title, "content", a.content, "source", a.author, "subTitle", a.subTitle,
							"thumbnailUrl", c.url(a.thumbnail), "type", x.type, "insertTime", x.insertTime));
			} else {
				Store.Topic t = store.topic(x.itemId);
				if (t == null)
					continue;
				Store.User u = store.users.get(t.userId);
				Store.School school = t.schoolId == null ? null : store.school(t.schoolId);
				list.add(Reply.map("collectionId", x.id, "id", t.id, "schoolName", school == null ? "" : school.schoolName,
						"portraitThumbnailUrl", Views.logo(c, u, t.anon), "title", "", "content", t.content,
						"source", Views.nick(u, t.anon), "subTitle", "",
						"thumbnailUrl", t.images.isEmpty() ? "" : c.url(t.images.get(0)), "type", x.type,
						"insertTime", x.insertTime));
			}
		}
		return Reply.page(c, list);
	}

	/** id (the collection's id, or the collected item's id with its type), type. */
	private Reply removeCollection(Call c) {
		String id = c.p("id"), type = c.p("type");
		boolean removed = store.collections.removeIf(x -> x.userId.equals(c.userId())
				&& (x.id.equals(id) || (x.itemId.equals(id) && (type == null || x.type.equals(type)))));
		return removed ? Reply.ok() : Reply.fail(Reply.NOT_FOUND, "no such collection");
	}

	/** FeedbackMessage: the user's feedback (flag 0) and answers to it (flag 1), oldest first. */
	private Reply feedbacks(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Feedback f : store.feedbacks) {
			if (f.userId.equals(c.userId()))
				list.add(Reply.map("content", f.content, "insertTime", f.insertTime, "flag", f.flag,
						"nickName", f.flag == 0 ? c.user().nickName : "", "userId", f.flag == 0 ? f.userId : ""));
		}
		return Reply.page(c, list);
	}

	private Reply addFeedback(Call c) {
		if (!c.has("content"))
			return Reply.fail(Reply.PARAMS, "content missing");
		if (store.banned(c.p("content")))
			return Reply.fail(Reply.BANNED, "banned words");
		Store.Feedback f = new Store.Feedback();
		f.userId = c.userId();
		f.content = c.p("content");
		f.insertTime = Store.now();
		store.feedbacks.add(f);
		return Reply.ok();
	}
}
