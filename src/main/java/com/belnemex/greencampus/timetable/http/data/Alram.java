/*
 * Plain holder pairing a course schedule ID with an alarm time string.
 */
package com.belnemex.greencampus.timetable.http.data;

public class Alram
{
	// 课程表ID
	public String courseScheduleId;

	// 闹钟时间
	public String alramDate;
}
