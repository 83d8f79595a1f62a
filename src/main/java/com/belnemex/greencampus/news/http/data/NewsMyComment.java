/*
 * Gson-mapped entry in the current user's own comment list, as returned by queryNewsMyCommentList.
 * Besides the comment fields, it embeds the commented news item from the JSON key bulletin and,
 * for a reply, the answered comment from parentComment. NewsMyCommentListData wraps one page of
 * entries.
 */
package com.belnemex.greencampus.news.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class NewsMyComment { // 用户全部评论的封装bean

	@Expose
	public String id; // 评论ID

	@Expose
	public String bulletinId; // 回复新闻的id

	@Expose
	public String nickName; // 用户昵称

	@Expose
	public String isAnonym; // 是否是匿名

	@Expose
	public String content; // 评论的内容

	@Expose
	public String insertTime; // 插入的时间

	@Expose
	public String logoPath; // 用户的图标地址

	@Expose
	@SerializedName("parentComment")
	public NewsComment relativeComment; // 相关评论

	@Expose
	@SerializedName("bulletin")
	public NewsDetail newsDetail; // 评论的新闻详情

	@Expose
	public String schoolName; // 该用户的学校名字

	@Expose
	public String userId; // 用户的ID

	public static class NewsMyCommentList extends JsonDataList<NewsMyComment> { // Json封装的数据列表

	}

	public static class NewsMyCommentListData extends JsonData<NewsMyCommentList> { // Json封装的可判断结果的数据

	}
}
