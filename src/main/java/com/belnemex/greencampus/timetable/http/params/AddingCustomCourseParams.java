/*
 * Builds the request fields for adding a custom course, with each setter storing one string under
 * a fixed key in the inherited RequestParams; the int and String overloads of a setter write the
 * same key, so the last call wins.
 */
package com.belnemex.greencampus.timetable.http.params;

import com.belnemex.httpClient.RequestParams;

public class AddingCustomCourseParams extends RequestParams {

	public void setCourseName(String courseName) {
		put("courseName", courseName);
	}

	public void setClassroom(String classroom) {
		put("room", classroom);
	}
	
	public void setTeacher(String teacherName) {
		put("teacherName", teacherName);
	}
	
	/**
	 * String.valueOf on a String returns it unchanged, and a null week becomes the text "null".
	 */
	public void setWeek(String week) {
		put("week", String.valueOf(week));
	}
	
	public void setDayOfWeek(int dayOfWeek) {
		put("iweekday", String.valueOf(dayOfWeek));
	}
	
	public void setDayOfWeek(String dayOfWeek) {
		put("iweekday", dayOfWeek);
	}
	
	public void setBeginPeriod(int begin) {
		put("beginPeriod", String.valueOf(begin));
	}
	
	public void setBeginPeriod(String begin) {
		put("beginPeriod", begin);
	}
	
	public void setEndPeriod(int end) {
		put("endPeriod", String.valueOf(end));
	}
	
	public void setEndPeriod(String end) {
		put("endPeriod", end);
	}
	
	public void setUniqueId(String uuid) {
		put("uniqueId", uuid);
	}
	
	/**
	 * true is sent as "1" and false as "0".
	 */
	public void setRetry(boolean isRetry) {
		put("isRetry", String.valueOf(isRetry ? 1 : 0));
	}
	public void setYearCode(String yearCode){
		put("yearCode", yearCode);
	}
	public void setTermCode(String termCode){
		put("termCode",termCode);
	}
	
}
