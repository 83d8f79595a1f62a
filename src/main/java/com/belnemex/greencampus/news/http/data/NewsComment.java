/*
 * Gson-mapped single comment on a news item. A reply carries the comment it answers, read from the
 * JSON key parentComment, so reply chains nest as deep as the server sends them. NewsCommentData
 * wraps one page of comments for queryNewsComment.
 */
package com.belnemex.greencampus.news.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class NewsComment {  //新闻评论类

	@Expose
	public String id; // 评论ID

	@Expose
	public String nickName; // 昵称

	/**
	 * The anonymity flag is kept as a string, exactly as the server sends it.
	 */
	@Expose
	public String isAnonym; // 是否匿名

	@Expose
	public String content; // 评论内容

	@Expose
	public String insertTime;// 插入数据库的时间

	@Expose
	public String logoPath; // 头像

	@Expose
	@SerializedName("parentComment")
	public NewsComment relativeComment;// 回复的是评论，那将其父评论也一起赋值

	@Expose
	public String userId; // 用户ID

	public static class NewsCommentList extends JsonDataList<NewsComment> {  // 用于展示的bean列表

	}

	public static class NewsCommentData extends JsonData<NewsCommentList> {

	}
}
