// Part of the app-server stand-in (see AppServer.java): the forum actions (topics, comments, praise, collections, messages, image uploads).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * campusBBS: topics (list, mine, a user's, collected, related), images, praise, collections,
 * comments and answers, messages about my topics, and the share page share.html (BBSUrlFactory).
 */
class CampusBbsArea {

	private final Store store;

	CampusBbsArea(AppServer s) {
		store = s.store;
		s.action("topic!uploadTopicImage", true, c -> upload(c, "uploadImage"));
		s.action("common!queryTopicList", false, this::list);
		s.action("topic!queryMyTopicList", true, c -> Reply.page(c, topics(c, t -> t.userId.equals(c.userId()))));
		s.action("topic!queryUserTopicList", false, c -> Reply.page(c, topics(c, t -> t.userId.equals(c.p("userId"))
				&& (!t.anon || t.userId.equals(c.userId())))));
		s.action("topic!queryTopicCollectionList", true, c -> Reply.page(c, topics(c,
				t -> store.collection(c.userId(), "1", t.id) != null)));
		s.action("topic!queryTopicRelateList", true, c -> Reply.page(c, topics(c, t -> !t.userId.equals(c.userId())
				&& commented(t, c.userId()))));
		s.action("common!getTopicById", false, c -> {
			Store.Topic t = store.topic(c.p("topicId"));
			return t == null ? Reply.fail(Reply.NOT_FOUND, "topic gone") : Reply.ok(topic(c, t));
		});
		s.action("topic!addTopic", true, c -> c.once(this::add));
		s.action("topic!removeTopic", true, this::remove);
		s.action("topic!addTopicCollection", true, c -> store.topic(c.p("topicId")) == null
				? Reply.fail(Reply.NOT_FOUND, "topic gone") : Reply.ok(store.collect(c.userId(), "1", c.p("topicId"))));
		s.action("topic!delTopicCollection", true, c -> store.uncollect(c.userId(), c.p("collectId")) ? Reply.ok()
				: Reply.fail(Reply.NOT_FOUND, "no such collection"));
		s.action("topic!addTopicPraise", true, this::praise);
		s.action("comment!addTopicComment", true, c -> c.once(this::addComment));
		s.action("common!queryTopicCommentList", false, this::comments);
		s.action("comment!removeTopicComment", true, c -> Views.removeComment(c, Store.TOPIC));
		s.action("log!addTopicLog", false, c -> Reply.ok());
		s.action("topic!queryUnreadTopicMessages", true, this::unread);
		s.action("topic!queryTopicMessageList", true, this::messages);
		s.action("topic!removeAllTopicMessages", true, c -> {
			store.topicMessages.removeIf(m -> m.ownerId.equals(c.userId()));
			return Reply.ok();
		});
		s.page(AppServer.ROOT + "/webview/share.html", this::page);
	}

	/** ImagePath of an uploaded image (multipart field); also user!uploadImage's answer. */
	static Reply upload(Call c, String field) {
		Call.Upload file = c.file(field);
		if (file == null || file.bytes.length == 0)
			return Reply.fail(Reply.PARAMS, "no image sent as " + field);
		return Reply.ok(Views.image(c, c.store.saveImage(file.bytes, file.fileName)));
	}

	private boolean commented(Store.Topic t, String userId) {
		for (Store.Comment cm : store.comments) {
			if (cm.kind.equals(Store.TOPIC) && cm.targetId.equals(t.id) && cm.userId.equals(userId))
				return true;
		}
		return false;
	}

	/** Topic as the viewer sees it; an anonymous writer's nick name and head are left out. */
	private Map<String, Object> topic(Call c, Store.Topic t) {
		String viewer = DiscoveryArea.viewer(c);
		Store.User u = store.users.get(t.userId);
		Store.School school = t.schoolId == null ? null : store.school(t.schoolId);
		return Reply.map("id", t.id, "schoolId", t.schoolId, "schoolName", school == null ? "" : school.schoolName,
				"facultiesName", "", "userId", t.userId, "nickName", Views.nick(u, t.anon),
				"logoPath", Views.logo(c, u, t.anon), "sex", u == null ? "0" : u.sex, "isAnonym", t.anon ? "1" : "0",
				"insertTime", t.insertTime, "content", t.content,
				"praise", store.praised(Store.TOPIC, t.id, viewer) ? "1" : "",
				"collectId", store.collectId(viewer, "1", t.id), "isTop", t.top ? "1" : "0",
				"goodNum", store.praiseCount(Store.TOPIC, t.id), "commentNum", store.commentCount(Store.TOPIC, t.id),
				"thumbnailUrl", t.images.isEmpty() ? "" : c.url(t.images.get(0)), "images", Views.images(c, t.images));
	}

	private List<Object> topics(Call c, java.util.function.Predicate<Store.Topic> which) {
		List<Object> list = new ArrayList<>();
		for (Store.Topic t : Views.reversed(store.topics)) {
			if (which.test(t))
				list.add(topic(c, t));
		}
		return list;
	}

	/** page, rows, sortBy new|good|hot, [schoolId], [sex 1/2]; top topics first. */
	private Reply list(Call c) {
		List<Store.Topic> list = new ArrayList<>();
		for (Store.Topic t : Views.reversed(store.topics)) {
			Store.User u = store.users.get(t.userId);
			if (c.has("schoolId") && !c.p("schoolId").equals(t.schoolId))
				continue;
			if (c.has("sex") && !"0".equals(c.p("sex")) && (u == null || !c.p("sex").equals(u.sex)))
				continue;
			list.add(t);
		}
		Comparator<Store.Topic> order = (a, b) -> Boolean.compare(b.top, a.top);
		if ("good".equals(c.p("sortBy")))
			order = order.thenComparing((a, b) -> store.praiseCount(Store.TOPIC, b.id) - store.praiseCount(Store.TOPIC, a.id));
		else if ("hot".equals(c.p("sortBy")))
			order = order.thenComparing((a, b) -> store.commentCount(Store.TOPIC, b.id) - store.commentCount(Store.TOPIC, a.id));
		list.sort(order);
		List<Object> out = new ArrayList<>();
		for (Store.Topic t : list)
			out.add(topic(c, t));
		return Reply.page(c, out);
	}

	/** content, isAnonym, imagePaths (joined imagePath of uploads): 99 banned words. */
	private Reply add(Call c) {
		if (!c.has("content") && !c.has("imagePaths"))
			return Reply.fail(Reply.PARAMS, "content missing");
		if (store.banned(c.p("content")))
			return Reply.fail(Reply.BANNED, "banned words");
		Store.Topic t = new Store.Topic();
		t.id = store.newId();
		t.userId = c.userId();
		t.schoolId = c.user().schoolId;
		t.content = c.p("content");
		t.anon = c.flag("isAnonym");
		t.images = LostFoundArea.paths(c.p("imagePaths"));
		t.insertTime = Store.now();
		store.topics.add(t);
		return Reply.ok(t.id);
	}

	private Reply remove(Call c) {
		Store.Topic t = store.topic(c.p("topicId"));
		if (t == null || !t.userId.equals(c.userId()))
			return Reply.fail(Reply.NOT_FOUND, "no such topic of yours");
		store.topics.remove(t);
		store.comments.removeIf(cm -> cm.kind.equals(Store.TOPIC) && cm.targetId.equals(t.id));
		store.collections.removeIf(x -> x.type.equals("1") && x.itemId.equals(t.id));
		store.topicMessages.removeIf(m -> m.topicId.equals(t.id));
		return Reply.ok();
	}

	/** A message for the topic's writer about what another user did (actionType 1 comment, 2 praise). */
	private void tell(Store.Topic t, String actionUser, String actionType, String content) {
		if (t.userId.equals(actionUser))
			return;
		Store.TopicMessage m = new Store.TopicMessage();
		m.ownerId = t.userId;
		m.topicId = t.id;
		m.actionType = actionType;
		m.actionUser = actionUser;
		m.content = content;
		m.insertTime = Store.now();
		store.topicMessages.add(m);
	}

	/** topicId; a toggle: data "1" when praised afterwards, "" when taken back. */
	private Reply praise(Call c) {
		Store.Topic t = store.topic(c.p("topicId"));
		if (t == null)
			return Reply.fail(Reply.NOT_FOUND, "topic gone");
		boolean praised = store.togglePraise(Store.TOPIC, t.id, c.userId());
		if (praised)
			tell(t, c.userId(), "2", "");
		return Reply.ok(praised ? "1" : "");
	}

	/** topicId and the comment (Views.addComment); the topic's writer is told. */
	private Reply addComment(Call c) {
		Store.Topic t = store.topic(c.p("topicId"));
		if (t == null)
			return Reply.fail(Reply.NOT_FOUND, "topic gone");
		Reply added = Views.addComment(c, Store.TOPIC, t.id);
		if (added.code == Reply.OK)
			tell(t, c.userId(), "1", c.p("content"));
		return added;
	}

	/** BBSCommentReply.Comment list: threads oldest first, each with its answers (childs). */
	private Reply comments(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : store.comments) {
			if (!cm.kind.equals(Store.TOPIC) || !cm.targetId.equals(c.p("topicId")) || cm.rootId != null)
				continue;
			Store.User u = store.users.get(cm.userId);
			List<Object> childs = new ArrayList<>();
			for (Store.Comment r : store.comments) {
				if (!cm.id.equals(r.rootId))
					continue;
				Store.Comment answered = store.comment(Store.TOPIC, r.parentId);
				boolean toAnon = answered != null && answered.anon;
				childs.add(Reply.map("id", r.id, "userId", r.userId,
						"nickName", Views.nick(store.users.get(r.userId), r.anon), "isAnonym", r.anon ? "1" : "0",
						"replyIsAnonym", toAnon ? 1 : 0, "replyUserId", r.replyUserId,
						"replyUserName", Views.nick(store.users.get(r.replyUserId), toAnon), "content", r.content));
			}
			list.add(Reply.map("id", cm.id, "userId", cm.userId, "nickName", Views.nick(u, cm.anon),
					"logoPath", Views.logo(c, u, cm.anon), "isAnonym", cm.anon ? 1 : 0, "insertTime", cm.insertTime,
					"content", cm.content, "replyStuId", cm.replyUserId, "childs", childs));
		}
		return Reply.page(c, list);
	}

	/** UnreadTopicMessage: how many messages are unread, with the head of the newest one's user. */
	private Reply unread(Call c) {
		int count = 0;
		String logo = "";
		for (Store.TopicMessage m : store.topicMessages) {
			if (m.ownerId.equals(c.userId()) && !m.read) {
				count++;
				logo = c.url(store.users.get(m.actionUser).logoPath);
			}
		}
		return Reply.ok(Reply.map("logoPath", logo, "count", count));
	}

	/** TopicMessage list, newest first; reading them marks them read. */
	private Reply messages(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.TopicMessage m : Views.reversed(store.topicMessages)) {
			if (!m.ownerId.equals(c.userId()))
				continue;
			m.read = true;
			Store.Topic t = store.topic(m.topicId);
			Store.User u = store.users.get(m.actionUser);
			Store.School school = u.schoolId == null ? null : store.school(u.schoolId);
			list.add(Reply.map("topicId", m.topicId, "actionType", m.actionType,
					"topicContent", t == null ? "" : t.content,
					"topicThumbnail", t == null || t.images.isEmpty() ? "" : c.url(t.images.get(0)),
					"schoolName", school == null ? "" : school.schoolName, "actionUser", m.actionUser,
					"nickName", u.nickName, "logoPath", c.url(u.logoPath), "content", m.content,
					"insertTime", m.insertTime));
		}
		return Reply.page(c, list);
	}

	/** The page a shared topic opens. */
	private void page(Call c) throws Exception {
		Store.Topic t = store.topic(c.p("topicId"));
		if (t == null) {
			c.sendPageNotFound();
			return;
		}
		Store.User u = store.users.get(t.userId);
		c.sendHtml(t.anon || u == null ? "话题" : u.nickName, t.content);
	}
}
