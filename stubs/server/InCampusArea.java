// Part of the app-server stand-in (see AppServer.java): the campus tab's ads and bulletins.
package server;

import java.util.ArrayList;
import java.util.List;

/** inCampus: the school's banner ads and the educational-system log-in (InCampusUrlFactory). */
class InCampusArea {

	private final Store store;

	InCampusArea(AppServer s) {
		store = s.store;
		s.action("common!querySchoolAdvertList", false, this::ads);
		// gerLoginURL() is the interface root itself
		s.action("", false, this::educationalLogin);
	}

	/** schoolId, page, rows; an ad without a school shows everywhere. */
	private Reply ads(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Ad ad : store.seed.ads) {
			if (ad.schoolId == null || !c.has("schoolId") || ad.schoolId.equals(c.p("schoolId")))
				list.add(Reply.map("adType", ad.adType, "imageUrl1", c.url(ad.imageUrl1), "imageUrl2",
						c.url(ad.imageUrl2), "imageUrl3", c.url(ad.imageUrl3), "gotoUrl", ad.gotoUrl,
						"content", ad.content));
		}
		return Reply.page(c, list);
	}

	/**
	 * LoginParams (userName/password or eduName/eduPassword, schoolId): a seeded educational account
	 * of that school is accepted and kept on the logged-in user.
	 */
	private Reply educationalLogin(Call c) {
		String name = c.has("eduName") ? c.p("eduName") : c.p("userName");
		String password = c.has("eduPassword") ? c.p("eduPassword") : c.p("password");
		if (store.eduAccount(c.p("schoolId"), name, password) == null)
			return Reply.fail(Reply.WRONG, "educational account or password wrong");
		Store.User u = c.user();
		if (u != null) {
			u.eduName = name;
			u.eduPassword = password;
		}
		return Reply.ok();
	}
}
