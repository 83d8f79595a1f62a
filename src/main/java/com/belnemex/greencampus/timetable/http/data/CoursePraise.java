/*
 * Holds the current user's rating of a course plus the good and bad counts, as int fields wrapped
 * by CoursePraiseData.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;

public class CoursePraise
{
	// 0: 没有 1：好评 2：差评 课程评价
	@Expose
	public int myPraise;

	// 好评
	@Expose
	public int good;

	// 差评
	@Expose
	public int bad;

	public static class CoursePraiseData extends JsonData<CoursePraise>
	{

	}
}
