/*
 * Models a course comment as received from the server. Each comment carries its author fields and
 * a list of replies read from the JSON key childs. CourseCommentListData wraps a CourseCommentList
 * whose elements are CourseComment, giving concrete types for parsing a list response.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

public class CourseComment
{

	// 编号
	@Expose
	public String id;

	// 课程安排主键
	@Expose
	public String scheduleId;

	// 学生ID
	@Expose
	public String stuId;

	// 用户ID
	@Expose
	public String userId;

	// 评论内容
	@Expose
	public String content;

	// 标识：0：评论；1：好评；2：差评
	@Expose
	public String flag;

	// 更新时间
	@Expose
	public String updateTime;

	// 插入时间
	@Expose
	public String insertTime;

	// 学生昵称
	@Expose
	public String nickName;

	// 评论头像
	@Expose
	public String logoPath;

	/**
	 * 课程评论回复列表
	 */
	@Expose
	@SerializedName("childs")
	public List<CourseCommentReply> replyList;

	/**
	 * Concrete element type lets reflection read CourseComment from the superclass signature.
	 */
	public static class CourseCommentList extends JsonDataList<CourseComment>
	{

	}

	public static class CourseCommentListData extends JsonData<CourseCommentList>
	{

	}

	/**
	 * Reply element of replyList; it is static nested, so it is built without an enclosing
	 * CourseComment instance.
	 */
	public static class CourseCommentReply
	{
		// 父级ID，无为0
		@Expose
		public String parentId;

		// 回复学生ID
		@Expose
		public String replyStuId;

		// 回复学生名称
		@Expose
		public String replyStuName;

		// 编号
		@Expose
		public String id;

		// 课程安排主键
		@Expose
		public String scheduleId;

		// 学生ID
		@Expose
		public String stuId;

		// 评论内容
		@Expose
		public String content;

		// 0：课程回复；1：好评；2：差评
		@Expose
		public String flag;

		// 更新时间
		@Expose
		public String updateTime;

		// 插入时间
		@Expose
		public String insertTime;

		@Expose
		// 学生昵称
		public String nickName;
	}
}
