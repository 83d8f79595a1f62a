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
		s.action("bulletin!queryBulletinCommentList", false, this::comments);
		s.action("comment!addBulletinComment", true, c -> c.once(this::addComment));
		s.action("comment!removeBulletinComment", true, c -> store.removeComment(Store.BULLETIN, c.p("commentId"),
				c.userId()) ? Reply.ok() : Reply.fail(Reply.NOT_FOUND, "no such comment of yours"));
		s.action("comment!queryMyBulletinCommentList", true, this::myComments);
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

	private Reply comments(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : Views.reversed(store.comments)) {
			if (cm.kind.equals(Store.BULLETIN) && cm.targetId.equals(c.p("bulletinId")))
				list.add(Views.flatComment(c, cm));
		}
		return Reply.page(c, list);
	}

	/** bulletinId, content, [commentId, replyUserId], isAnonym: 4 when the comment answered is gone, 99 banned words. */
	private Reply addComment(Call c) {
		if (bulletin(c) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such news");
		Store.Comment parent = null;
		if (c.has("commentId")) {
			parent = store.comment(Store.BULLETIN, c.p("commentId"));
			if (parent == null)
				return Reply.fail(Reply.NOT_FOUND, "the comment answered is gone");
		}
		if (!c.has("content"))
			return Reply.fail(Reply.PARAMS, "content missing");
		if (store.banned(c.p("content")))
			return Reply.fail(Reply.BANNED, "banned words");
		store.addComment(Store.BULLETIN, c.p("bulletinId"), c.user(), c.p("content"), c.flag("isAnonym"), parent);
		return Reply.ok();
	}

	/** NewsMyComment: my comments and the answers to them, with the news and the writer's school. */
	private Reply myComments(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : Views.aboutMe(store, Store.BULLETIN, c.userId())) {
			Map<String, Object> m = Views.flatComment(c, cm);
			Store.User u = store.users.get(cm.userId);
			Store.School school = u == null || u.schoolId == null ? null : store.school(u.schoolId);
			Store.Article a = store.article(store.seed.news, cm.targetId);
			m.put("bulletinId", cm.targetId);
			m.put("schoolName", school == null ? "" : school.schoolName);
			m.put("bulletin", a == null ? Reply.map("id", cm.targetId, "status", "2") : detail(c, a));
			list.add(m);
		}
		return Reply.page(c, list);
	}

	private void page(Call c) throws Exception {
		Store.Article a = store.article(store.seed.news, c.p("newsId"));
		if (a == null) {
			c.send(404, "text/html;charset=UTF-8", "<html><body>not found</body></html>".getBytes("UTF-8"));
			return;
		}
		c.sendHtml(a.title, a.content);
	}
}
