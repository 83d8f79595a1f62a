/*
 * Implements the news calls over the synchronous client inherited from BaseHttpClientImpl. Each
 * method takes its endpoint from NewsUrlFactory, sends a GET or POST with RequestParams, and
 * parses the body with GsonUtils into the matching JsonData wrapper. Session-bound calls read the
 * client's response code directly after the request; on HTTP 403 they call login() and send the
 * same request once more. The retried response is parsed without a second code check.
 */
package com.belnemex.greencampus.news.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsCategory;
import com.belnemex.greencampus.news.http.data.NewsComment;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.data.NewsMyComment;
import com.belnemex.greencampus.news.http.params.AddingNewsCommentParams;
import com.belnemex.greencampus.news.http.params.QueryingNewsParams;
import com.belnemex.httpClient.RequestParams;

import java.net.HttpURLConnection;

public class NewsHttpClientImpl extends BaseHttpClientImpl implements NewsHttpClient {
	public NewsHttpClientImpl(Context context) {
		super(context);
	}

	@Override
	public NewsDetail.NewsListData queryNewsList(QueryingNewsParams params) {
		String requestUri = NewsUrlFactory.getNewsListUrl();
		String json = mSynClient.get(requestUri, params);
		return GsonUtils.parseJson(json, NewsDetail.NewsListData.class);
	}

	@Override
	public NewsComment.NewsCommentData queryNewsComment(String newsId, int page, int row) {
		// The row argument goes out under the key rows, and both numbers are sent as strings; for
		// example, page 2 and row 20 become "2" and "20".
		RequestParams params = new RequestParams();
		params.put("bulletinId", newsId);
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(row));

		String requestUri = NewsUrlFactory.getNewsCommentListUrl();
		String json = mSynClient.get(requestUri, params);
		return GsonUtils.parseJson(json, NewsComment.NewsCommentData.class);
	}

	@Override
	public JsonData.StringData removeNewsComment(String commentId) {
		String json;
		RequestParams params = new RequestParams();
		params.put("commentId", commentId);

		String requestUri = NewsUrlFactory.removeNewsCommentUrl();
		json = mSynClient.post(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			UserDetail.UserDetailData userDetail = login();
			if (userDetail == null)
				return null;
			else if (userDetail.mResultCode != 1) {

				JsonData.StringData stringData = new JsonData.StringData();
				stringData.mLoginCode = userDetail.mResultCode;
				return stringData;
			} else {
				json = mSynClient.post(requestUri, params);
			}
		}

		return GsonUtils.parseJson(json, JsonData.StringData.class);
	}

	@Override
	public JsonData.StringData updateNewsHits(String id) {
		String json;
		RequestParams params = new RequestParams();
		params.put("bulletinId", id);

		String requestUri = NewsUrlFactory.getNewsHitsUrl();
		json = mSynClient.post(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			// The login result is ignored here: the POST is repeated whatever login() returned.
			login();
			json = mSynClient.post(requestUri, params);
		}

		return GsonUtils.parseJson(json, JsonData.StringData.class);
	}

	@Override
	public JsonData.StringData publishNewsComment(AddingNewsCommentParams params) {
		String json;

		String requestUri = NewsUrlFactory.getAddingNewCommentUrl();
		json = mSynClient.post(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			UserDetail.UserDetailData userDetail = login();
			if (userDetail == null)
				return null;
			else if (userDetail.mResultCode != 1) {

				JsonData.StringData stringData = new JsonData.StringData();
				stringData.mLoginCode = userDetail.mResultCode;
				return stringData;
			} else {
				json = mSynClient.post(requestUri, params);
			}
		}

		return GsonUtils.parseJson(json, JsonData.StringData.class);
	}

	@Override
	public NewsCategory.CategoryListData queryNewsDictionary() {
		String requestUri = NewsUrlFactory.getDictionaryDatabaseUrl();
		// The dictionary GET takes no parameters and has no 403 retry.
		String json = mSynClient.get(requestUri);
		return GsonUtils.parseJson(json, NewsCategory.CategoryListData.class);
	}

	@Override
	public NewsDetail.NewsListData queryNewsBannerList(String typeId) {
		String requestUri = NewsUrlFactory.getNewsBannerUrl();
		String json;
		RequestParams params = new RequestParams();
		// The argument is sent under the key typeCode.
		params.put("typeCode", typeId);

		json = mSynClient.get(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			// The outcome of login() is not inspected; the GET is sent once more regardless.
			login();
			json = mSynClient.get(requestUri, params);
		}

		return GsonUtils.parseJson(json, NewsDetail.NewsListData.class);
	}

	@Override
	public NewsMyComment.NewsMyCommentListData queryNewsMyCommentList(int page, int row) {
		String requestUri = NewsUrlFactory.getQueryingNewsMyCommmentUrl();
		String json;

		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(row));

		json = mSynClient.post(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			// A failed login yields a new NewsMyCommentListData with only mLoginCode assigned
			// here, using the same null and result-code rules as removeNewsComment.
			UserDetail.UserDetailData userDetail = login();
			if (userDetail == null)
				return null;
			else if (userDetail.mResultCode != 1) {

				NewsMyComment.NewsMyCommentListData listData = new NewsMyComment.NewsMyCommentListData();
				listData.mLoginCode = userDetail.mResultCode;
				return listData;
			} else {
				json = mSynClient.post(requestUri, params);
			}
		}

		return GsonUtils.parseJson(json, NewsMyComment.NewsMyCommentListData.class);
	}

	@Override
	public JsonData.StringData getUnreadedReplyCount(String lastTime) {
		String requestUri = NewsUrlFactory.getUnreadNewsCommmentUrl();
		String json;

		RequestParams params = new RequestParams();
		// The caller's time string is sent unchanged under the key lastReadTime.
		params.put("lastReadTime", lastTime);

		json = mSynClient.post(requestUri, params);

		// Http请求失败，请求的页面不正确，登陆失败或用户需要重新登陆
		if (mSynClient.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
			// As in updateNewsHits, the POST is repeated without looking at what login() returned.
			login();
			json = mSynClient.post(requestUri, params);
		}

		return GsonUtils.parseJson(json, JsonData.StringData.class);
	}

}
