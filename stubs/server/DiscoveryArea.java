// Part of the app-server stand-in (see AppServer.java): the discovery actions (categories, articles, comments, praise, collections).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * discovery: article categories, articles and banners, comments, praise, collections, comments
 * about me, and the article page discover.html (DiscoveryUrlFactory).
 */
class DiscoveryArea {

	private final Store store;

	DiscoveryArea(AppServer s) {
		store = s.store;
		s.action("article!queryArticleTypeList", false, c -> Reply.list(categories(c, store.seed.articleCategories),
				store.seed.articleCategories.size()));
		s.action("article!queryArticleTypeBanners", false, this::categoryBanners);
		s.action("article!queryArticleList", false, c -> Reply.page(c, articles(c, false)));
		s.action("article!querySlideArticleList", false, c -> Reply.page(c, articles(c, true)));
		s.action("article!queryArticleCommentList", false, c -> Views.flatComments(c, Store.ARTICLE, c.p("articleId")));
		s.action("comment!addArticleComment", true, c -> c.once(this::addComment));
		s.action("comment!removeArticleComment", true, c -> Views.removeComment(c, Store.ARTICLE));
		s.action("user!addArticleCollection", true, c -> article(c) == null ? Reply.fail(Reply.NOT_FOUND, "no such article")
				: Reply.ok(store.collect(c.userId(), "0", c.p("articleId"))));
		s.action("user!delArticleCollection", true, c -> store.uncollect(c.userId(), c.p("collectId")) ? Reply.ok()
				: Reply.fail(Reply.NOT_FOUND, "no such collection"));
		s.action("user!addArticlePraise", true, c -> article(c) == null ? Reply.fail(Reply.NOT_FOUND, "no such article")
				: Reply.ok(store.togglePraise(Store.ARTICLE, c.p("articleId"), c.userId()) ? "1" : ""));
		s.action("comment!queryMyArticleCommentList", true, c -> Views.myComments(c, Store.ARTICLE,
				store.seed.articles, "article", this::detail));
		s.action("comment!getUnreadArticleCommentCount", true, c -> Reply.ok(String.valueOf(
				Views.unread(store, Store.ARTICLE, c.userId(), c.p("lastReadTime")))));
		s.page(AppServer.ROOT + "/webview/discover.html", this::page);
	}

	private Store.Article article(Call c) {
		return store.article(store.seed.articles, c.p("articleId"));
	}

	/** DiscoveryCategory tree; thumbnails as URLs. */
	static List<Object> categories(Call c, List<Store.Category> list) {
		List<Object> out = new ArrayList<>();
		for (Store.Category cat : list) {
			out.add(Reply.map("code", cat.code, "name", cat.name, "displayMode", cat.displayMode,
					"thumbnail", c.url(cat.thumbnail),
					"subTypes", categories(c, cat.subTypes == null ? new ArrayList<>() : cat.subTypes)));
		}
		return out;
	}

	/** The sub-categories shown in a category's banner (those with a picture). */
	private Reply categoryBanners(Call c) {
		List<Store.Category> subs = new ArrayList<>();
		for (Store.Category cat : store.seed.articleCategories) {
			if (cat.subTypes == null || (c.has("typeCode") && !cat.code.equals(c.p("typeCode"))))
				continue;
			for (Store.Category sub : cat.subTypes) {
				if (sub.thumbnail != null)
					subs.add(sub);
			}
		}
		return Reply.list(categories(c, subs), subs.size());
	}

	/** The viewer: the logged-in user, else the userId the app sends. */
	static String viewer(Call c) {
		return c.user() != null ? c.userId() : c.p("userId");
	}

	/** DiscoveryDetail as the viewer sees it. */
	private Map<String, Object> detail(Call c, Store.Article a) {
		String viewer = viewer(c);
		Store.Category type = store.category(store.seed.articleCategories, a.typeCode);
		return Reply.map("id", a.id, "title", a.title, "subTitle", a.subTitle, "author", a.author,
				"typeCode", a.typeCode, "typeName", type == null ? null : type.name, "thumbnail", c.url(a.thumbnail),
				"status", a.status, "publishTime", a.publishTime, "updateTime", a.updateTime, "content", a.content,
				"collectId", store.collectId(viewer, "0", a.id),
				"praise", store.praised(Store.ARTICLE, a.id, viewer) ? "1" : "",
				"goodNum", store.praiseCount(Store.ARTICLE, a.id), "hits", a.hits,
				"commentNum", store.commentCount(Store.ARTICLE, a.id));
	}

	/** typeCode (a category or one of its sub-categories), newest first; slides only for the banner. */
	private List<Object> articles(Call c, boolean slides) {
		List<Object> list = new ArrayList<>();
		Store.Category type = c.has("typeCode") ? store.category(store.seed.articleCategories, c.p("typeCode")) : null;
		List<Store.Article> sorted = new ArrayList<>(store.seed.articles);
		sorted.sort((a, b) -> b.publishTime.compareTo(a.publishTime));
		for (Store.Article a : sorted) {
			if (slides && !a.slide)
				continue;
			if (c.has("typeCode") && !a.typeCode.equals(c.p("typeCode"))
					&& (type == null || store.category(type.subTypes == null ? new ArrayList<>() : type.subTypes, a.typeCode) == null))
				continue;
			list.add(detail(c, a));
		}
		return list;
	}

	/** articleId and the comment (Views.addComment). */
	private Reply addComment(Call c) {
		if (article(c) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such article");
		return Views.addComment(c, Store.ARTICLE, c.p("articleId"));
	}

	/** The page the detail screen's WebView shows; each view counts as a hit. */
	private void page(Call c) throws Exception {
		Store.Article a = store.article(store.seed.articles, c.p("newsId"));
		if (a == null) {
			c.sendPageNotFound();
			return;
		}
		a.hits++;
		c.sendHtml(a.title, a.content);
	}
}
