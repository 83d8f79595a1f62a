// Part of the app-server stand-in (see AppServer.java): the timetable actions (semesters, courses, custom courses, course comments and praise, classmates).
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * timetable: the school's courses, the user's timetable and custom courses, classmates, course
 * comments and praise, semesters (KcbUrlFactory; semester!querySemesterList serves courseResult too).
 */
class TimetableArea {

	private final Store store;

	TimetableArea(AppServer s) {
		store = s.store;
		s.action("course!queryCourseScheduleList", true, this::searchCourses);
		s.action("common!getCourseScheduleById", false, c -> detail(c, false));
		s.action("course!getCustomScheduleById", true, c -> detail(c, true));
		s.action("course!addCustomCourse", true, c -> c.once(this::addCustomCourse));
		s.action("course!removeCustomCourse", true, this::removeCustomCourse);
		s.action("course!queryCustomCourseList", true, this::customCourses);
		s.action("common!queryMyCourseList", false, this::myCourses);
		s.action("common!importCourseSchedule", false, this::importCourses);
		s.action("course!addCourse", true, this::addCourse);
		s.action("course!removeCourse", true, c -> {
			mine(c.userId()).remove(c.p("scheduleId"));
			return Reply.ok();
		});
		s.action("course!queryClassCourseScheduleList", true, c -> Reply.page(c, coursesOf(c.userId(), null, null)));
		s.action("common!queryCourseUserList", false, this::classmates);
		s.action("course!addComment", true, c -> c.once(this::addComment));
		s.action("common!queryCourseCommentList", false, this::comments);
		s.action("course!removeCourseComment", true, c -> store.removeComment(Store.COURSE, c.p("commentId"), c.userId())
				? Reply.ok() : Reply.fail(Reply.NOT_FOUND, "no such comment of yours"));
		s.action("course!addPraise", true, this::praise);
		s.action("common!getCoursePraiseCount", false, this::praiseCount);
		s.action("semester!querySemesterList", false, this::semesters);
		s.action("semester!selectSemesterFirstDay", false, c -> Reply.ok(store.currentSemester().startDate));
		s.action("user!getUserInfoByUserId", true, c -> {
			Store.User u = store.users.get(c.p("userId"));
			return u == null ? Reply.fail(Reply.NOT_FOUND, "no such user") : Reply.ok(Views.user(c, u, u == c.user()));
		});
		s.action("log!addCourseLog", false, c -> Reply.ok());
	}

	/** "1-5,7-8,10" as a set of week numbers. */
	static Set<Integer> weeks(String week) {
		Set<Integer> set = new HashSet<>();
		if (week == null)
			return set;
		for (String part : week.split(",")) {
			String[] range = part.trim().split("-");
			try {
				int from = Integer.parseInt(range[0].trim());
				int to = range.length > 1 ? Integer.parseInt(range[1].trim()) : from;
				for (int w = from; w <= to; w++)
					set.add(w);
			} catch (NumberFormatException e) {
				// not a week number: skipped
			}
		}
		return set;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Set<String> mine(String userId) {
		return store.myCourses.computeIfAbsent(userId, k -> new java.util.LinkedHashSet<>());
	}

	private boolean inSemester(Store.Course course, String yearCode, String termCode) {
		return yearCode == null || yearCode.isEmpty() || termCode == null || termCode.isEmpty()
				|| (yearCode.equals(course.yearCode) && termCode.equals(course.termCode));
	}

	/** The course with the count of users who took it. */
	private Store.Course withCount(Store.Course course) {
		int n = 0;
		for (Set<String> ids : store.myCourses.values()) {
			if (ids.contains(course.scheduleId))
				n++;
		}
		course.studentCount = String.valueOf(n);
		return course;
	}

	/** The user's timetable: the school courses taken plus their own courses, of one semester (or all). */
	private List<Store.Course> coursesOf(String userId, String yearCode, String termCode) {
		List<Store.Course> list = new ArrayList<>();
		for (String id : mine(userId)) {
			Store.Course course = store.course(id);
			if (course != null && inSemester(course, yearCode, termCode))
				list.add(withCount(course));
		}
		for (Store.Course course : store.customCourses) {
			if (course.ownerId.equals(userId) && inSemester(course, yearCode, termCode))
				list.add(course);
		}
		return list;
	}

	/** courseName, classId, yearCode+termCode, iweekday, beginPeriod..endPeriod, week; the user's school. */
	private Reply searchCourses(Call c) {
		String school = c.user().schoolId;
		int begin = c.i("beginPeriod", 0), end = c.i("endPeriod", 0), week = c.i("week", 0);
		List<Store.Course> list = new ArrayList<>();
		for (Store.Course course : store.seed.courses) {
			if (school != null && !school.equals(course.schoolId))
				continue;
			if (!inSemester(course, c.p("yearCode"), c.p("termCode")))
				continue;
			if (c.has("courseName") && !course.courseName.contains(c.p("courseName")))
				continue;
			if (c.has("classId") && !c.p("classId").equals(course.classId))
				continue;
			if (c.has("iweekday") && num(course.iweekday) != c.i("iweekday", 0))
				continue;
			if (begin > 0 && (num(course.endPeriod) < begin || num(course.beginPeriod) > (end > 0 ? end : begin)))
				continue;
			if (week > 0 && !weeks(course.week).contains(week))
				continue;
			list.add(withCount(course));
		}
		return Reply.page(c, list);
	}

	private Reply detail(Call c, boolean custom) {
		Store.Course course = store.course(c.p("scheduleId"));
		if (course == null || (custom && !c.userId().equals(course.ownerId)))
			return Reply.fail(Reply.NOT_FOUND, "no such course");
		return Reply.ok(course.ownerId == null ? withCount(course) : course);
	}

	/** courseName, room, teacherName, week, iweekday, beginPeriod, endPeriod, [yearCode, termCode]. */
	private Reply addCustomCourse(Call c) {
		if (!c.has("courseName"))
			return Reply.fail(Reply.PARAMS, "courseName missing");
		Store.Semester semester = c.has("yearCode") ? store.semester(c.p("yearCode"), c.p("termCode")) : null;
		if (semester == null)
			semester = store.currentSemester();
		Store.Course course = new Store.Course();
		course.scheduleId = store.newId();
		course.scheduleType = 9;
		course.ownerId = c.userId();
		course.courseName = c.p("courseName");
		course.room = c.p("room");
		course.teacherName = c.p("teacherName");
		course.week = c.p("week");
		course.iweekday = c.p("iweekday");
		course.beginPeriod = c.p("beginPeriod");
		course.endPeriod = c.p("endPeriod");
		course.yearCode = c.has("yearCode") ? c.p("yearCode") : semester.yearCode;
		course.termCode = c.has("termCode") ? c.p("termCode") : semester.termCode;
		course.semesterName = semester.name;
		course.insertTime = course.updateTime = Store.now();
		store.customCourses.add(course);
		return Reply.ok(course);
	}

	private Reply removeCustomCourse(Call c) {
		Store.Course course = store.course(c.p("scheduleId"));
		if (course == null || !c.userId().equals(course.ownerId))
			return Reply.fail(Reply.NOT_FOUND, "no such course of yours");
		store.customCourses.remove(course);
		return Reply.ok();
	}

	private Reply customCourses(Call c) {
		List<Store.Course> list = new ArrayList<>();
		for (Store.Course course : store.customCourses) {
			if (course.ownerId.equals(c.userId()) && inSemester(course, c.p("yearCode"), c.p("termCode")))
				list.add(course);
		}
		return Reply.page(c, list);
	}

	/** The courses an account took in a semester (every semester without one), as the educational system has them. */
	private List<Store.Course> educational(Store.EduAccount account, String yearCode, String termCode) {
		List<Store.Course> list = new ArrayList<>();
		for (String id : account.courses) {
			Store.Course course = store.course(id);
			if (course != null && inSemester(course, yearCode, termCode))
				list.add(withCount(course));
		}
		return list;
	}

	/** schoolId, yearCode, termCode, eduUserName, eduPassword: the logged-in user's timetable, else the educational one. */
	private Reply myCourses(Call c) {
		if (c.user() != null)
			return Reply.page(c, coursesOf(c.userId(), c.p("yearCode"), c.p("termCode")));
		if (!c.has("eduUserName"))
			return Reply.fail(Reply.NOT_LOGGED_IN, "log in or give an educational account");
		Store.EduAccount account = c.eduAccount();
		if (account == null)
			return Reply.fail(Reply.WRONG, "unknown educational account or wrong password");
		return Reply.page(c, educational(account, c.p("yearCode"), c.p("termCode")));
	}

	/** Takes the account's courses of every semester from the educational system into the user's timetable. */
	private Reply importCourses(Call c) {
		Store.EduAccount account = c.eduAccount();
		if (account == null)
			return Reply.fail(Reply.WRONG, "unknown educational account or wrong password");
		if (c.user() != null) {
			for (Store.Course course : educational(account, null, null))
				mine(c.userId()).add(course.scheduleId);
		}
		return Reply.ok();
	}

	private Reply addCourse(Call c) {
		Store.Course course = store.course(c.p("scheduleId"));
		if (course == null || course.ownerId != null)
			return Reply.fail(Reply.NOT_FOUND, "no such course");
		mine(c.userId()).add(course.scheduleId);
		return Reply.ok();
	}

	/** scheduleId, schoolId, page, rows: the users who took the course. */
	private Reply classmates(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.User u : store.users.values()) {
			if (!mine(u.userId).contains(c.p("scheduleId")))
				continue;
			Store.School school = u.schoolId == null ? null : store.school(u.schoolId);
			list.add(Reply.map("userId", u.userId, "userName", u.userName, "nickname", u.nickName, "sex", u.sex,
					"logoPath", c.url(u.logoPath), "enterYear", u.enterYear, "description", u.description,
					"facultiesName", school == null ? null : school.schoolShortName));
		}
		return Reply.page(c, list);
	}

	/** scheduleId, content, [commentId, replyUserId], isAnonym. */
	private Reply addComment(Call c) {
		if (store.course(c.p("scheduleId")) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such course");
		Store.Comment parent = null;
		if (c.has("commentId")) {
			parent = store.comment(Store.COURSE, c.p("commentId"));
			if (parent == null)
				return Reply.fail(Reply.NOT_FOUND, "the comment answered is gone");
		}
		if (store.banned(c.p("content")))
			return Reply.fail(Reply.BANNED, "banned words");
		store.addComment(Store.COURSE, c.p("scheduleId"), c.user(), c.p("content"), c.flag("isAnonym"), parent);
		return Reply.ok();
	}

	/** KcbComment list: threads newest first, each with its answers (childs) oldest first. */
	private Reply comments(Call c) {
		List<Object> list = new ArrayList<>();
		for (Store.Comment cm : Views.reversed(store.comments)) {
			if (!cm.kind.equals(Store.COURSE) || !cm.targetId.equals(c.p("scheduleId")) || cm.rootId != null)
				continue;
			Store.User u = store.users.get(cm.userId);
			List<Object> childs = new ArrayList<>();
			for (Store.Comment r : store.comments) {
				if (!cm.id.equals(r.rootId))
					continue;
				Store.Comment answered = store.comment(Store.COURSE, r.parentId);
				Store.User to = store.users.get(r.replyUserId);
				boolean toAnon = answered != null && answered.anon;
				childs.add(Reply.map("commentId", r.id, "userId", r.userId, "content", r.content,
						"replyUserId", r.replyUserId, "replyUserName", Views.nick(to, toAnon),
						"isAnonym", r.anon ? 1 : 0, "replyIsAnonym", toAnon ? 1 : 0,
						"nickname", Views.nick(store.users.get(r.userId), r.anon)));
			}
			list.add(Reply.map("commentId", cm.id, "userId", cm.userId, "nickname", Views.nick(u, cm.anon),
					"content", cm.content, "isAnonym", cm.anon ? 1 : 0, "logoPath", Views.logo(c, u, cm.anon),
					"insertTime", cm.insertTime, "childs", childs));
		}
		return Reply.page(c, list);
	}

	/** scheduleId, isPraise 1 (like) / 0 (dislike); one vote per user, 3 when already voted. */
	private Reply praise(Call c) {
		if (store.course(c.p("scheduleId")) == null)
			return Reply.fail(Reply.NOT_FOUND, "no such course");
		String key = c.p("scheduleId") + "|" + c.userId();
		if (store.coursePraise.containsKey(key))
			return Reply.fail(Reply.EXISTS, "already voted");
		store.coursePraise.put(key, c.flag("isPraise") ? 1 : -1);
		return Reply.ok();
	}

	/** CoursePraise: myPraise 1 like / -1 dislike / 0 none, good, bad. */
	private Reply praiseCount(Call c) {
		int good = 0, bad = 0;
		String prefix = c.p("scheduleId") + "|";
		for (Map.Entry<String, Integer> e : store.coursePraise.entrySet()) {
			if (e.getKey().startsWith(prefix)) {
				if (e.getValue() > 0)
					good++;
				else
					bad++;
			}
		}
		Integer my = c.user() == null ? null : store.coursePraise.get(prefix + c.userId());
		return Reply.ok(Reply.map("myPraise", my == null ? 0 : my, "good", good, "bad", bad));
	}

	/** schoolId, enterYear, sortBy/termSortBy (desc by default): a plain list of semesters. */
	private Reply semesters(Call c) {
		List<Store.Semester> list = new ArrayList<>();
		int enterYear = c.i("enterYear", 0);
		for (Store.Semester s : store.seed.semesters) {
			if (num(s.yearCode.split("-")[0]) >= enterYear)
				list.add(s);
		}
		boolean asc = "asc".equals(c.p("sortBy"));
		list.sort((a, b) -> asc ? (a.yearCode + a.termCode).compareTo(b.yearCode + b.termCode)
				: (b.yearCode + b.termCode).compareTo(a.yearCode + a.termCode));
		return Reply.ok(list);
	}
}
