// Part of the app-server stand-in (see AppServer.java): the school-news actions.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * news: school news (bulletins) by category and school, banners, hits, comments, my comments, and
 * the news page news.html (NewsUrlFactory).
 */
class NewsArea {

	private final Store store;

	NewsArea(AppServer s) {
		store = s.store;
		s.action("bulletin!queryBulletinTypeList", false, c -> Reply.list(DiscoveryArea.categories(c,
				store.seed.newsCategories), store.seed.newsCategories.size()));
		s.action("bulletin!queryBulletinList", false, c -> Reply.page(c, news(c, false)));
		s.action("bulletin!querySlideBulletinList", false, c -> Reply.page(c, news(c, true)));
		s.action("bulletin!updateBulletinHits", false, c -> {
			Store.Article a = bulletin(c);
			if (a == null)
				return Reply.fail(Reply.NOT_FOUND, "no such news");
			a.hits++;
			return Reply.ok();
		});
		s.action("bulletin!addSchoolNewsLog", false, c -> Reply.ok());
		s.action("bulletin!queryBulletinCommentList", false, c -> Views.flatComments(c, Store.BULLETIN, c.p("bulletinId")));
		s.action("comment!addBulletinComment", true, c -> c.once(this::addComment));
		s.action("comment!removeBulletinComment", true, c -> Views.removeComment(c, Store.BULLETIN));
		s.action("comment!queryMyBulletinCommentList", true, c -> Views.myComments(c, Store.BULLETIN,
				store.seed.news, "bulletin", this::detail));
		s.action("comment!getUnreadBulletinCommentCount", true, c -> Reply.ok(String.valueOf(
				Views.unread(store, Store.BULLETIN, c.userId(), c.p("lastReadTime")))));
		s.page(AppServer.ROOT + "/webview/news.html", this::page);
	}

	private Store.Article bulletin(Call c) {
		return store.article(store.seed.news, c.p("bulletinId"));
	}

	/** NewsDetail. */
	private Map<String, Object> detail(Call c, Store.Article a) {
		Store.Category type = store.category(store.seed.newsCategories, a.typeCode);
		return Reply.map("id", a.id, "collectId", "", "title", a.title,
				"subTitle", a.subTitle, "author", a.author, "thumbnail", c.url(a.thumbnail), "publishTime", a.publishTime,
				"hits", a.hits, "commentCount", store.commentCount(Store.BULLETIN, a.id),
				"typeName", type == null ? null : type.name, "categoryName", type == null ? null : type.name,
				"categoryCode", a.typeCode, "updateTime", a.updateTime, "status", a.status);
	}

	/** [typeCode], [schoolId] (news without a school is everyone's), newest first. */
	private List<Object> news(Call c, boolean slides) {
		List<Store.Article> sorted = new ArrayList<>(store.seed.news);
		sorted.sort((a, b) -> b.publishTime.compareTo(a.publishTime));
		List<Object> list = new ArrayList<>();
		for (Store.Article a : sorted) {
			if (slides && !a.slide)
				continue;
			if (c.has("typeCode") && !c.p("typeCode").equals(a.typeCode))
				continue;
			if (c.has("schoolId") && a.schoolId != null && !a.schoolId.equals(c.p("schoolId")))
				continue;
			list.add(detail(c, a));
		}
		return list;
	}

	/** bulletinId and the comment (Views.addComment). */
	private Reply addComment(Call c) {
		if (bulletin(c) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such news");
		return Views.addComment(c, Store.BULLETIN, c.p("bulletinId"));
	}

	private void page(Call c) throws Exception {
		Store.Article a = store.article(store.seed.news, c.p("newsId"));
		if (a == null) {
			c.sendPageNotFound();
			return;
		}
		c.sendHtml(a.title, a.content);
	}
}
