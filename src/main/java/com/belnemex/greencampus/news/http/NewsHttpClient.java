package com.belnemex.greencampus.news.http;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.news.http.data.NewsCategory;
import com.belnemex.greencampus.news.http.data.NewsComment;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.data.NewsMyComment;
import com.belnemex.greencampus.news.http.params.AddingNewsCommentParams;
import com.belnemex.greencampus.news.http.params.QueryingNewsParams;

/**
 * Synchronous news API: each call blocks until the server answers and returns the parsed body.
 * Calls that hit HTTP 403 log in again and send the request once more. Some of them return null
 * when login gives no answer.
 */
public interface NewsHttpClient {

	/** 获取新闻列表
	 * @param params
	 * @return
	 */
	NewsDetail.NewsListData queryNewsList(QueryingNewsParams params);

	/** 获取新闻评论列表
	 * @param newsId
	 * @param page
	 * @param row
	 * @return
	 */
	NewsComment.NewsCommentData queryNewsComment(String newsId, int page, int row);

	/** 删除某个评论
	 * @param commentId
	 * @return
	 */
	JsonData.StringData removeNewsComment(String commentId);

	/** 更新新闻点击数
	 * @param id
	 * @return
	 */
	JsonData.StringData updateNewsHits(String id);

	/** 添加新闻评论
	 * @param params
	 * @return
	 */
	JsonData.StringData publishNewsComment(AddingNewsCommentParams params);

	/**  获取新闻的字典表，通常用于获取新闻的分类
	 * @return
	 */
	NewsCategory.CategoryListData queryNewsDictionary();

	/** 获取新闻的幻灯列表
	 * @param TypeId 分类ID
	 * @return
	 */
	NewsDetail.NewsListData queryNewsBannerList(String TypeId);

	/** 获取用户的新闻评论
	 * @param page 当前页码
	 * @param row 每页行数
	 * @return
	 */
	NewsMyComment.NewsMyCommentListData queryNewsMyCommentList(int page, int row);

	/**  获取新闻的未读评论数量
	 * @param lastTime 最后一次阅读时间
	 * @return
	 */
	JsonData.StringData getUnreadedReplyCount(String lastTime);
}
