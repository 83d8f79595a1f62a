/*
 * Stores the filters and paging for a course list query in RequestParams: numeric week, weekday,
 * period and paging arguments become decimal strings, while names, ids and year and term codes are
 * stored as given.
 */
package com.belnemex.greencampus.timetable.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingCourseListParams extends RequestParams {

	public void setCourseName(String courseName) {
		put("courseName", courseName);
	}
	
	public void setClassId(String classId) {
		put("classId", classId);
	}
	
	public void setWeek(int week) {
		put("week", String.valueOf(week));
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		put("iweekday", String.valueOf(dayOfWeek));
	}
	
	public void setBeginPeriod(int begin) {
		put("beginPeriod", String.valueOf(begin));
	}
	
	public void setEndPeriod(int end) {
		put("endPeriod", String.valueOf(end));
	}
	
	public void setPage(int page) {
		put("page", String.valueOf(page));
	}

	/**
	 * Stored under the plural key rows, as in QueryClassmateParams.
	 */
	public void setRow(int row) {
		put("rows", String.valueOf(row));
	}
	public void setYearCode(String yearCode){
		put("yearCode",yearCode);
	}
	public void setTermCode(String termCode){
		put("termCode",termCode);
	}
}
