/*
 * Gson-mapped summary of one news item. It is shared by the list and banner queries and is also
 * embedded in a user's comment record. NewsListData wraps one page of these for queryNewsList and
 * queryNewsBannerList.
 */
package com.belnemex.greencampus.news.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;

// 用于生成所有类型的新闻的基类。每个字段上可能会多出来几个字段
public class NewsDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	public String id; // 内容ID

	@Expose
	public String collectId;

	@Expose
	public String title; // 标题

	@Expose
	public String subTitle; // 副标题

	@Expose
	public String author; // 作者姓名

	@Expose
	public String thumbnail; // 缩略图

	@Expose
	public String publishTime; // 发布时间

	/**
	 * The counters are ints, so they read as 0 when the JSON omits them; the text fields stay null
	 * instead.
	 */
	@Expose
	public int hits; // 点击数

	@Expose
	public int commentCount; // 评论数

	@Expose
	public String typeName; // 新闻类型名字(如教务新闻)

	@Expose
	public String categoryName; // 新闻类别名字，如果有该内容，则其格式为类似(动画效果+首页)的格式

	@Expose
	public String categoryCode; // 类别代码

	@Expose
	public String updateTime; // 更新时间

	@Expose
	public String status; // 内容状态，0：关闭（停用），1：启用

	public static class NewsList extends JsonDataList<NewsDetail> {  // 将一页的主页数据封装

	}

	public static class NewsListData extends JsonData<NewsList> {

	}
}
