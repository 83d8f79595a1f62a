/*
 * One semester's name, start date and codes; SemesterData wraps a plain list of them, not a
 * JsonDataList.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;

import java.util.List;

public class SemesterDetail
{
	@Expose
	public String name;

	@Expose
	public String startDate;

	@Expose
	public String termCode;

	@Expose
	public String yearCode;

	public static class SemesterData extends JsonData<List<SemesterDetail>>
	{

	}
}
