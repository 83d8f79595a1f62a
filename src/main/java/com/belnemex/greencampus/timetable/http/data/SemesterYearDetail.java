/*
 * Groups term codes and names under an academic year, read from a list of years wrapped in
 * SemesterData.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

public class SemesterYearDetail
{
	public static class SemesterTermDetail
	{
		@Expose
		public String termCode;

		@Expose
		public String termName;
	}

	@Expose
	public String yearCode;

	@Expose
	public String yearName;

	@Expose
	@SerializedName("semesters")
	private List<SemesterTermDetail> termList;

	public static class SemesterDetailList extends JsonDataList<SemesterYearDetail>
	{
	}

	/**
	 * Shares its simple name with SemesterDetail.SemesterData, so code that imports both needs
	 * qualified names.
	 */
	public static class SemesterData extends JsonData<SemesterDetailList>
	{

	}
}
