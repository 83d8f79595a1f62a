/*
 * Builds the news endpoint URLs by appending fixed action paths to the base URLs from
 * BaseUrlFactory. The package-private methods serve NewsHttpClientImpl; the public ones can also
 * be called from other packages.
 */
package com.belnemex.greencampus.news.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class NewsUrlFactory extends BaseUrlFactory {

	static String getNewsListUrl() { // 新闻列表
		return getInterfaceBaseUrl() + "/bulletin!queryBulletinList";
	}

	/**
	 * Public although NewsHttpClientImpl also uses it for the banner query.
	 */
	public static String getNewsBannerUrl() {
		return getInterfaceBaseUrl() + "/bulletin!querySlideBulletinList";
	}

	/**
	 * The only URL built on the web base rather than the interface base. The newsId is appended as
	 * given, so "42" gives the web base followed by "/news.html?newsId=42".
	 */
	public static String getNewsContentUrl(String newsId) { // 新闻内容页
		return getWebBaseUrl() + "/news.html?newsId=" + newsId;
	}

	static String getNewsHitsUrl() {
		return getInterfaceBaseUrl() + "/bulletin!updateBulletinHits";
	}

	static String getAddingNewCommentUrl() { // 添加新闻评论
		return getInterfaceBaseUrl() + "/comment!addBulletinComment";
	}

	static String getNewsCommentListUrl() { // 新闻评论列表
		return getInterfaceBaseUrl() + "/bulletin!queryBulletinCommentList";
	}

	/**
	 * Points at the interface base like the others; no method of NewsHttpClientImpl calls it.
	 */
	public static String getSchoolNewsLogUrl() { // 新闻计数器
		return getInterfaceBaseUrl() + "/bulletin!addSchoolNewsLog";
	}

	static String getDictionaryDatabaseUrl() { // 字典表
		return getInterfaceBaseUrl() + "/bulletin!queryBulletinTypeList";
	}

	static String removeNewsCommentUrl() {
		return getInterfaceBaseUrl() + "/comment!removeBulletinComment";
	}

	static String getQueryingNewsMyCommmentUrl() {
		return getInterfaceBaseUrl() + "/comment!queryMyBulletinCommentList";
	}

	static String getUnreadNewsCommmentUrl() {
		return getInterfaceBaseUrl() + "/comment!getUnreadBulletinCommentCount";
	}
}
