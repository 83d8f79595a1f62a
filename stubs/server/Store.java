// Part of the app-server stand-in (see AppServer.java): the state it keeps in memory, loaded from seed.json.
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's state, all in memory: what the seed file gives (schools, hobbies, semesters,
 * courses, articles, news, ads, educational accounts ...) and what the app creates while the server runs.
 * Callers hold the lock on the store (AppServer does, around every action).
 */
public class Store {

	public static final String SEED_PROPERTY = "greencampus.server.seed";
	public static final String SEED_FILE = "stubs/server/seed.json";

	// ---- seed data ----
	static class App {
		String appName, description, versionName, pkgName;
		int versionNumber;
	}

	static class School {
		String schoolId, schoolName, schoolShortName, openEdu;
		double lat, lng;
		boolean hot;
	}

	static class Named {
		String id, code, name;
	}

	static class Semester {
		String name, startDate, yearCode, termCode;
	}

	static class Category {
		String code, name, displayMode, thumbnail;
		List<Category> subTypes;
	}

	/** An article (discovery) or a piece of school news (bulletin). */
	static class Article {
		String id, typeCode, schoolId, title, subTitle, author, thumbnail, content, publishTime, updateTime;
		String status = "1";
		boolean slide;
		int hits;
	}

	static class Ad {
		String schoolId, imageUrl1, imageUrl2, imageUrl3, gotoUrl, content;
		int adType;
	}

	static class Grade {
		String yearCode, termCode, courseName, totalScore, gradeTypeName, testModeName;
		int isPassed;
	}

	/** A student's record in the school's educational system: number and password, the courses taken (scheduleIds), the grades. */
	static class EduAccount {
		String number, password, schoolId;
		List<String> courses = new ArrayList<>();
		List<Grade> grades = new ArrayList<>(), makeUpGrades = new ArrayList<>();
	}

	/** Field names are the ones the app's Course reads; ownerId (a custom course's user) stays on the server. */
	static class Course {
		String schoolId, scheduleId, courseId, courseName, courseProperty, teacherName, room, studentCount, classId,
				week, weekOther, beginPeriod, endPeriod, iweekday, beginTime, endTime, yearCode, termCode,
				semesterName, stuId, updateTime, insertTime;
		int scheduleType;
		transient String ownerId;
	}

	static class Seed {
		App app;
		List<School> schools = new ArrayList<>();
		List<Named> hobbies = new ArrayList<>(), loveStates = new ArrayList<>(), lostCategories = new ArrayList<>();
		List<Semester> semesters = new ArrayList<>();
		List<Course> courses = new ArrayList<>();
		List<Category> articleCategories = new ArrayList<>(), newsCategories = new ArrayList<>();
		List<Article> articles = new ArrayList<>(), news = new ArrayList<>();
		List<Ad> ads = new ArrayList<>();
		List<EduAccount> eduAccounts = new ArrayList<>();
		List<String> bannedWords = new ArrayList<>();
	}

	// ---- what the app creates ----
	/** A user as the server keeps it (tests read it through AppServer.user). */
	public static class User {
		public String userId, userName, nickName, password, phone, token, hxPassword;
		public String sex = "0", logoPath, schoolId, enterYear, birthday, description, loveStatus;
		public String qq, weixin, sinaWeibo, renren, eduName, eduPassword, email, lastLoginTime, installationsId;
		public List<String> hobbies = new ArrayList<>();
		public List<String> images = new ArrayList<>();
	}

	/** A comment on an article, a bulletin, a topic or a course; parentId is the comment answered. */
	static class Comment {
		String id, kind, targetId, userId, content, parentId, rootId, replyUserId, insertTime;
		boolean anon;
	}

	static class Collect {
		String id, userId, type, itemId, insertTime;
	}

	static class Topic {
		String id, userId, schoolId, content, insertTime;
		boolean anon, top;
		List<String> images = new ArrayList<>();
	}

	static class Lost {
		String id, userId, schoolId, content, contactName, contactPhone, categoryCode, insertTime;
		int lostType;
		List<String> images = new ArrayList<>();
	}

	static class Feedback {
		String userId, content, insertTime;
		int flag;
	}

	static class TopicMessage {
		String ownerId, topicId, actionType, actionUser, content, insertTime;
		boolean read;
	}

	static class Image {
		final byte[] bytes;
		final String type;

		Image(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	public static final String ARTICLE = "article", BULLETIN = "bulletin", TOPIC = "topic", COURSE = "course";

	final Seed seed;
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Course> customCourses = new ArrayList<>();
	final Map<String, Set<String>> myCourses = new HashMap<>();      // userId -> scheduleIds
	final Map<String, Integer> coursePraise = new HashMap<>();       // scheduleId|userId -> 1 / -1
	final List<Comment> comments = new ArrayList<>();
	final Set<String> praises = new HashSet<>();                     // kind|targetId|userId
	final List<Collect> collections = new ArrayList<>();
	final List<Topic> topics = new ArrayList<>();
	final List<Lost> losts = new ArrayList<>();
	final List<Feedback> feedbacks = new ArrayList<>();
	final List<TopicMessage> topicMessages = new ArrayList<>();
	final Map<String, Image> images = new HashMap<>();               // stored path -> bytes
	final Map<String, Reply> done = new HashMap<>();                 // userId|uniqueId -> first reply
	final Map<String, Long> smsSentAt = new HashMap<>();             // phone|mode -> millis
	final Map<String, String> wxTokens = new HashMap<>();            // WeChat access_token -> openid
	private long lastId = 1000;

	Store(Seed seed) {
		this.seed = seed;
	}

	/** Reads the seed named by -Dgreencampus.server.seed, else stubs/server/seed.json. */
	public static Store load() {
		String file = System.getProperty(SEED_PROPERTY, SEED_FILE);
		try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			return new Store(new Gson().fromJson(in, Seed.class));
		} catch (IOException e) {
			throw new IllegalStateException("seed file not readable: " + file, e);
		}
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	boolean banned(String... texts) {
		for (String t : texts) {
			if (t == null)
				continue;
			for (String w : seed.bannedWords) {
				if (t.contains(w))
					return true;
			}
		}
		return false;
	}

	// ---- look-ups ----
	User userByPhone(String phone) {
		if (phone == null || phone.isEmpty())
			return null;
		for (User u : users.values()) {
			if (phone.equals(u.phone))
				return u;
		}
		return null;
	}

	User userByToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.token))
				return u;
		}
		return null;
	}

	School school(String id) {
		for (School s : seed.schools) {
			if (s.schoolId.equals(id))
				return s;
		}
		return null;
	}

	Named find(List<Named> list, String idOrCode) {
		for (Named n : list) {
			if (idOrCode != null && (idOrCode.equals(n.id) || idOrCode.equals(n.code)))
				return n;
		}
		return null;
	}

	Course course(String scheduleId) {
		for (Course c : seed.courses) {
			if (c.scheduleId.equals(scheduleId))
				return c;
		}
		for (Course c : customCourses) {
			if (c.scheduleId.equals(scheduleId))
				return c;
		}
		return null;
	}

	Semester semester(String yearCode, String termCode) {
		for (Semester s : seed.semesters) {
			if (s.yearCode.equals(yearCode) && s.termCode.equals(termCode))
				return s;
		}
		return null;
	}

	/** The school's educational account of that number (any school's without schoolId); null when unknown or the password is wrong. */
	EduAccount eduAccount(String schoolId, String number, String password) {
		for (EduAccount a : seed.eduAccounts) {
			if (a.number.equals(number) && (schoolId == null || schoolId.isEmpty() || a.schoolId.equals(schoolId)))
				return a.password.equals(password) ? a : null;
		}
		return null;
	}

	/** The newest semester of the seed. */
	Semester currentSemester() {
		Semester last = null;
		for (Semester s : seed.semesters) {
			if (last == null || (s.yearCode + s.termCode).compareTo(last.yearCode + last.termCode) > 0)
				last = s;
		}
		return last;
	}

	Article article(List<Article> list, String id) {
		for (Article a : list) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	Category category(List<Category> list, String code) {
		for (Category c : list) {
			if (c.code.equals(code))
				return c;
			if (c.subTypes != null) {
				Category sub = category(c.subTypes, code);
				if (sub != null)
					return sub;
			}
		}
		return null;
	}

	Topic topic(String id) {
		for (Topic t : topics) {
			if (t.id.equals(id))
				return t;
		}
		return null;
	}

	Comment comment(String kind, String id) {
		for (Comment c : comments) {
			if (c.kind.equals(kind) && c.id.equals(id))
				return c;
		}
		return null;
	}

	int commentCount(String kind, String targetId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.kind.equals(kind) && c.targetId.equals(targetId))
				n++;
		}
		return n;
	}

	// ---- praise and collections ----
	/** Praises or takes the praise back; true when it is praised afterwards. */
	boolean togglePraise(String kind, String targetId, String userId) {
		String key = kind + "|" + targetId + "|" + userId;
		if (praises.remove(key))
			return false;
		praises.add(key);
		return true;
	}

	boolean praised(String kind, String targetId, String userId) {
		return userId != null && praises.contains(kind + "|" + targetId + "|" + userId);
	}

	int praiseCount(String kind, String targetId) {
		int n = 0;
		String prefix = kind + "|" + targetId + "|";
		for (String p : praises) {
			if (p.startsWith(prefix))
				n++;
		}
		return n;
	}

	/** type "0" = article, "1" = topic (as the app's Collection reads it). */
	Collect collection(String userId, String type, String itemId) {
		for (Collect c : collections) {
			if (c.userId.equals(userId) && c.type.equals(type) && c.itemId.equals(itemId))
				return c;
		}
		return null;
	}

	String collect(String userId, String type, String itemId) {
		Collect c = collection(userId, type, itemId);
		if (c == null) {
			c = new Collect();
			c.id = newId();
			c.userId = userId;
			c.type = type;
			c.itemId = itemId;
			c.insertTime = now();
			collections.add(c);
		}
		return c.id;
	}

	String collectId(String userId, String type, String itemId) {
		Collect c = userId == null ? null : collection(userId, type, itemId);
		return c == null ? "" : c.id;
	}

	/** Removes the user's collection with this id; false when there is none. */
	boolean uncollect(String userId, String collectId) {
		for (Iterator<Collect> it = collections.iterator(); it.hasNext(); ) {
			Collect c = it.next();
			if (c.userId.equals(userId) && c.id.equals(collectId)) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	// ---- comments ----
	/** Adds a comment; parent may be null (a new thread) or the comment answered. */
	Comment addComment(String kind, String targetId, User user, String content, boolean anon, Comment parent) {
		Comment c = new Comment();
		c.id = newId();
		c.kind = kind;
		c.targetId = targetId;
		c.userId = user.userId;
		c.content = content;
		c.anon = anon;
		c.insertTime = now();
		if (parent != null) {
			c.parentId = parent.id;
			c.rootId = parent.rootId != null ? parent.rootId : parent.id;
			c.replyUserId = parent.userId;
		}
		comments.add(c);
		return c;
	}

	/** Removes the user's own comment and the replies under it; false when it is not theirs. */
	boolean removeComment(String kind, String id, String userId) {
		Comment c = comment(kind, id);
		if (c == null || !c.userId.equals(userId))
			return false;
		comments.removeIf(x -> x.kind.equals(kind) && (x.id.equals(id) || id.equals(x.rootId)));
		return true;
	}

	// ---- images ----
	/** Keeps an uploaded image and gives the path it is served under (below /stuunion/). */
	String saveImage(byte[] bytes, String fileName) {
		String ext = "jpg";
		if (fileName != null && fileName.lastIndexOf('.') > 0)
			ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		String path = "upload/" + newId() + "." + ext;
		images.put(path, new Image(bytes, "png".equals(ext) ? "image/png" : "gif".equals(ext) ? "image/gif" : "image/jpeg"));
		return path;
	}
}
