/*
 * Runs synchronous IM requests: user search, same-school and same-hobby user lists, and the chat
 * account status. Each request is a GET through the inherited mSynClient. A 403 response code
 * triggers the inherited login(). A null login result makes the method return null. A login result
 * code other than 1 returns an empty result whose mLoginCode carries that code. Otherwise the same
 * request is sent once more, and Gson parses the body. The three user queries share queryUsers,
 * and the status query repeats the same steps inline.
 */
package com.belnemex.greencampus.instantMessage.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.instantMessage.http.ImHttpClient;
import com.belnemex.greencampus.instantMessage.http.params.QueryUsersParams;
import com.belnemex.httpClient.RequestParams;

/**
 * 每个请求：发送，403时登录再发一次，解析。
 */
public class ImHttpClientImpl extends BaseHttpClientImpl implements ImHttpClient {

	public ImHttpClientImpl(Context context) {
		super(context);
	}

	@Override
	public UserDetail.UserDetailListData serachUser(String keyword) {
		// A plain RequestParams is enough here, because search sends only the keyword, with no
		// page, rows or sex.
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		return queryUsers(ImUrlFactory.getSearchUserUrl(), params);
	}

	@Override
	public UserDetail.UserDetailListData getSameSchoolUser(QueryUsersParams params) {
		return queryUsers(ImUrlFactory.getSameSchoolUserUrl(), params);
	}

	@Override
	public UserDetail.UserDetailListData getSameHobbyUser(QueryUsersParams params) {
		return queryUsers(ImUrlFactory.getSameHobbyUserUrl(), params);
	}

	private UserDetail.UserDetailListData queryUsers(String url, RequestParams params) {
		// The response code is read right after this call, so the 403 check refers to this request
		// and not to the retry.
		String json = mSynClient.get(url, params);
		UserDetail.UserDetailListData listData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				listData = new UserDetail.UserDetailListData();
				listData.mLoginCode = data.mResultCode;
				return listData;
			}
			json = mSynClient.get(url, params);
		}
		return GsonUtils.parseJson(json, UserDetail.UserDetailListData.class);
	}

	@Override
	public JsonData.StringData getUserHxStatus() {
		String url = ImUrlFactory.getHxStatusUrl();
		String json = mSynClient.get(url);
		JsonData.StringData stringData;
		if (mSynClient.getResponseCode() == 403) {
			UserDetail.UserDetailData data = login();
			if (data == null) {
				return null;
			}
			if (data.mResultCode != 1) {
				stringData = new JsonData.StringData();
				stringData.mLoginCode = data.mResultCode;
				return stringData;
			}
			json = mSynClient.get(url);
		}
		return GsonUtils.parseJson(json, JsonData.StringData.class);
	}
}
