/*
 * Describes one classmate's profile as Gson-exposed string fields. The nested subclasses give the
 * list and its wrapper concrete types for parsing a response.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;

public class Classmate implements Serializable
{
	/**
	 * Kept fixed so serialized Classmate objects stay readable after compatible edits to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	// 用户ID
	@Expose
	public String userId;

	// 用户名
	@Expose
	public String userName;

	// 学生ID
	@Expose
	public String stuId;

	// 学号
	@Expose
	public String stuCode;

	// 姓名
	@Expose
	public String name;

	// 头像
	@Expose
	public String logoPath;

	// 性别
	@Expose
	public String sex;

	// 学历
	@Expose
	public String education;

	// 学院名称
	@Expose
	public String facultiesName;

	// 专业名称
	@Expose
	public String majorsName;

	// 入学年份
	@Expose
	public String enterYear;

	// 昵称
	@Expose
	public String nickname;

	// 介绍
	@Expose
	public String description;

	// 电话
	@Expose
	public String phone;

	// 插入时间
	@Expose
	public String opInsertTime;

	// 更新时间
	@Expose
	public String opUpdateTime;

	/**
	 * Empty subclass pins the generic argument to Classmate in its class signature, where
	 * reflection can read it.
	 */
	public static class ClassmateList extends JsonDataList<Classmate>
	{

	}

	/**
	 * Wraps ClassmateList the same way, one level up.
	 */
	public static class ClassmateListData extends JsonData<ClassmateList>
	{

	}
}
