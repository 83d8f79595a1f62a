// Part of the app-server stand-in (see AppServer.java): the chat part's user searches and chat account status.
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * instantMessage: finding people (search, same school, same hobby) and the chat account status
 * (ImUrlFactory). Users come back as UserDetail rows; the user asking is never among them.
 */
class ImArea {

	private final Store store;

	ImArea(AppServer s) {
		store = s.store;
		s.action("user!searchUser", true, this::search);
		s.action("user!getSameSchoolUser", true, this::sameSchool);
		s.action("user!getSameHobbyUser", true, this::sameHobby);
		// the chat account is opened with the user (hxPassword), so it always exists
		s.action("user!getHxStatus", true, c -> Reply.ok("1"));
	}

	/** keyword: part of a nick name, or a whole user name or phone. */
	private Reply search(Call c) {
		String key = c.has("keyword") ? c.p("keyword").trim() : "";
		List<Object> list = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			if (u != c.user() && !key.isEmpty() && ((u.nickName != null && u.nickName.contains(key))
					|| key.equals(u.userName) || key.equals(u.phone)))
				list.add(Views.user(c, u, false));
		}
		return Reply.list(list, list.size());
	}

	/** page, rows, sex (0 all, 1 male, 2 female); 4 when the user has no school. */
	private Reply sameSchool(Call c) {
		Store.User me = c.user();
		if (me.schoolId == null)
			return Reply.fail(Reply.NOT_FOUND, "no school");
		List<Object> list = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			if (u != me && me.schoolId.equals(u.schoolId) && sexMatches(c, u))
				list.add(Views.user(c, u, false));
		}
		return Reply.page(c, list);
	}

	/** page, rows, sex; users sharing a hobby with the user; 4 when the user has none. */
	private Reply sameHobby(Call c) {
		Store.User me = c.user();
		if (me.hobbies.isEmpty())
			return Reply.fail(Reply.NOT_FOUND, "no hobbies");
		List<Object> list = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			if (u != me && sexMatches(c, u) && u.hobbies.stream().anyMatch(me.hobbies::contains))
				list.add(Views.user(c, u, false));
		}
		return Reply.page(c, list);
	}

	private static boolean sexMatches(Call c, Store.User u) {
		int sex = c.i("sex", 0);
		return sex == 0 || String.valueOf(sex).equals(u.sex);
	}
}
