// Part of the app-server stand-in (see AppServer.java): the grades actions.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * courseResult: grades of a semester and make-up grades, from the educational account
 * (CourseResultUrlFactory; its semester list is TimetableArea's semester!querySemesterList).
 */
class CourseResultArea {

	private final Store store;

	CourseResultArea(AppServer s) {
		store = s.store;
		s.action("courseGrade!queryCourseGradeList", false, this::grades);
		s.action("courseGrade!queryCourseMakeUpGradeList", false, this::makeUpGrades);
	}

	private static Map<String, Object> grade(Store.Grade g) {
		return Reply.map("courseName", g.courseName, "totalScore", g.totalScore, "gradeTypeName", g.gradeTypeName,
				"testModeName", g.testModeName, "isPassed", g.isPassed);
	}

	/** schoolId, yearCode, termCode, eduUserName, eduPassword: a plain list of CourseResult. */
	private Reply grades(Call c) {
		Store.EduAccount account = c.eduAccount();
		if (account == null)
			return Reply.fail(Reply.WRONG, "unknown educational account or wrong password");
		List<Object> list = new ArrayList<>();
		for (Store.Grade g : account.grades) {
			if (g.yearCode.equals(c.p("yearCode")) && g.termCode.equals(c.p("termCode")))
				list.add(grade(g));
		}
		return Reply.ok(list);
	}

	/** schoolId, enterYear, eduUserName, eduPassword: [{name (semester), gradeList}], newest first. */
	private Reply makeUpGrades(Call c) {
		Store.EduAccount account = c.eduAccount();
		if (account == null)
			return Reply.fail(Reply.WRONG, "unknown educational account or wrong password");
		Map<String, List<Object>> bySemester = new LinkedHashMap<>();
		List<Store.Grade> sorted = new ArrayList<>(account.makeUpGrades);
		sorted.sort((a, b) -> (b.yearCode + b.termCode).compareTo(a.yearCode + a.termCode));
		for (Store.Grade g : sorted) {
			Store.Semester s = store.semester(g.yearCode, g.termCode);
			String name = s != null ? s.name : g.yearCode + " " + g.termCode;
			bySemester.computeIfAbsent(name, k -> new ArrayList<>()).add(grade(g));
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : bySemester.entrySet())
			list.add(Reply.map("name", e.getKey(), "gradeList", e.getValue()));
		return Reply.ok(list);
	}
}
