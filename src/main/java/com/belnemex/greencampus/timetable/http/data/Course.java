package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

/**
 * Every field except scheduleType is a string, so counts, weekdays and periods must be parsed by
 * callers.
 */
public class Course
{
	// stuId 学生ID
	@Expose
	public String stuId;

	// semesterName 2013-2014学年第一学期 学期名称
	@Expose
	public String semesterName;

	// semesterCode 学期代码
	@Expose
	public String semesterCode;

	// yearCode 2013-2014 年份代码
	@Expose
	public String yearCode;

	// termCode 01 学期代号
	@Expose
	public String termCode;

	// scheduleId 36FB3F3CCA7D449AAE7BEA4E76173DBC 课程安排主键
	@Expose
	public String scheduleId;

	// courseId 23_X00211_06_1845_0_0 课程ID
	@Expose
	public String courseId;

	// courseName 线性代数 课程名称
	@Expose
	public String courseName;

	// courseProperty XX 课程属性
	@Expose
	public String courseProperty;

	// teacherName 老师
	@Expose
	public String teacherName;

	// room 公共二机,公共二101,公共二102 教室名
	@Expose
	public String room;

	// studentCount 20 学生数量
	@Expose
	public String studentCount;

	@Expose
	// classId 060202_170_06 班级ID
	public String classId;

	/**
	 * Comma-separated ranges and single weeks: "1-5,7-8" covers weeks 1 to 5, 7 and 8.
	 */
	@Expose
	// week 1-5,7-8,6,10,12-16 正常周
	public String week;

	// weekOther 1-5 特殊周
	@Expose
	public String weekOther;

	@Expose
	// 开始节次
	public String beginPeriod;

	@Expose
	// 结束节次
	public String endPeriod;

	// iweekday 5 星期
	@Expose
	public String iweekday;

	// 上课时间
	@Expose
	public String beginTime;

	@Expose
	// 下课时间
	public String endTime;

	/**
	 * An int rather than a string, so it reads as 0 when the key is absent.
	 */
	@Expose
	// 类型：0：课程；1：约课；2：用户添加
	public int scheduleType;

	// updateTime 2014-02-01 00:00:00 更新时间
	@Expose
	public String updateTime;

	// insertTime 2014-02-01 00:00:00 插入时间
	@Expose
	public String insertTime;

	public static class CourseList extends JsonDataList<Course>
	{

	}

	/**
	 * Wraps one Course; CourseListData below wraps a list of them.
	 */
	public static class CourseData extends JsonData<Course>
	{

	}

	public static class CourseListData extends JsonData<CourseList>
	{

	}
}
