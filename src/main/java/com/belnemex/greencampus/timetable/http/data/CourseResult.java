/*
 * Models exam scores in two forms. CourseResultListData carries a flat list.
 * ReturningCourseResultListData groups results by semester, and each entry reads the JSON key
 * gradeList into courseResultList.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

public class CourseResult
{
	@Expose
	public String courseName;

	@Expose
	public String totalScore;

	@Expose
	public String gradeTypeName;

	@Expose
	public String testModeName;

	@Expose
	public int isPassed;

	public static class CourseResultList extends JsonDataList<CourseResult>
	{
	}

	public static class CourseResultListData extends JsonData<CourseResultList>
	{

	}

	public static class ReturningCourseResultInTerm
	{
		@Expose
		public String semesterName;

		/**
		 * 成绩列表
		 */
		@Expose
		@SerializedName("gradeList")
		public List<CourseResult> courseResultList;
	}

	/**
	 * Payload is a plain List, one ReturningCourseResultInTerm per semester, not a JsonDataList.
	 */
	public static class ReturningCourseResultListData extends JsonData<List<ReturningCourseResultInTerm>>
	{

	}
}
