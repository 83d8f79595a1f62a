/*
 * Implements each FrameworkHttpClient call the same way: take the endpoint from
 * FrameworkUrlFactory, send a GET or POST through the inherited SyncHttpClient, and parse the body
 * with GsonUtils into the matching envelope type. Each call blocks the calling thread until the
 * response arrives. Only bindPushService handles an expired session, by logging in again with the
 * stored token and retrying.
 */
package com.belnemex.greencampus.framework.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.FrameworkHttpClient;
import com.belnemex.greencampus.framework.http.RequestResult;
import com.belnemex.greencampus.framework.http.data.ApplicationDetail;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.http.params.RegisterParam;
import com.belnemex.greencampus.framework.http.params.ThirdPartLoginParams;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.httpClient.RequestParams;

public class FrameworkHttpClientImpl extends BaseHttpClientImpl implements FrameworkHttpClient {

	public FrameworkHttpClientImpl(Context context) {
		super(context);
	}
	
	@Override
	public ApplicationDetail.ApplicationData queryApplicationUpdate(String pkgName) {
		String urlString = FrameworkUrlFactory.getCheckingUpdateUrl();
		RequestParams params = new RequestParams();
		params.put("pkgName", pkgName);
		String result = mSynClient.get(urlString, params);
		ApplicationDetail.ApplicationData applicationData = GsonUtils.parseJson(result, ApplicationDetail.ApplicationData.class);
		return applicationData;
	}
	
	
	@Override
	public JsonData.StringData loginOut() {
		String resultString = mSynClient.get(FrameworkUrlFactory.getLoginOutUrl());
		JsonData.StringData stringData = GsonUtils.parseJson(resultString, JsonData.StringData.class);
		return stringData;
	}

	@Override
	public JsonData.StringData getValidationCode(String phone, int mode) {
		String urlString = FrameworkUrlFactory.getValidationCodeUrl();
		RequestParams params = new RequestParams();
		params.put("phoneNum", phone);
		// The mode is sent as its decimal string, so 2 becomes "2". Its value is not checked
		// against any set of allowed values here.
		params.put("mode", String.valueOf(mode));
		
		String responseString = mSynClient.get(urlString, params);
		JsonData.StringData validationData = GsonUtils.parseJson(responseString, JsonData.StringData.class);
		return validationData;
	}

	@Override
	public UserDetail.UserDetailData register(RegisterParam param) {
		// The parameter object is posted directly as the request params, and login and
		// thirdPartLogin below do the same with theirs.
		String responseString = mSynClient.post(FrameworkUrlFactory.getRegisterUrl(), param);
		UserDetail.UserDetailData registerData = GsonUtils.parseJson(responseString, UserDetail.UserDetailData.class);
		return registerData;
	}

	@Override
	public UserDetail.UserDetailData login(LoginParams params) {
		String urlString = FrameworkUrlFactory.getLoginUrl();
		String responseString = mSynClient.post(urlString, params);
		UserDetail.UserDetailData loginData = GsonUtils.parseJson(responseString, UserDetail.UserDetailData.class);
		return loginData;
	}

	@Override
	public UserDetail.UserDetailData thirdPartLogin(ThirdPartLoginParams params) {
		String urlString = FrameworkUrlFactory.getThridPartLoginUrl();
		String responseString = mSynClient.post(urlString, params);
		UserDetail.UserDetailData thirdPartLoginData = GsonUtils.parseJson(responseString, UserDetail.UserDetailData.class);
		return thirdPartLoginData;
	}

	@Override
	public JsonData.StringData bindPushService(String registrationId) {
		String responseString;
		JsonData.StringData stringData;

		RequestParams params = new RequestParams();
		params.put("installationsId", registrationId);
		responseString = mSynClient.get(FrameworkUrlFactory.getBindingPushServiceUrl(), params);

		// session expired: log in again with the stored token and retry once
		if (mSynClient.getResponseCode() == 403) {
			// A second 403 on the retry is not caught again; its body goes straight to the parse
			// below.
			UserDetail.UserDetailData loginData = login();
			if (loginData == null) {
				return null;
			}
			if (loginData.mResultCode != RequestResult.RESULT_OK) {
				// Example: if re-login answers with resultCode 113, the caller gets mLoginCode
				// 113, mData null and mResultCode left at 0. A login failure can then be told from
				// a bind failure by mLoginCode differing from 1.
				stringData = new JsonData.StringData();
				stringData.mLoginCode = loginData.mResultCode;
				return stringData;
			}
			// Sent with the same params object, only after a re-login answered with RESULT_OK.
			responseString = mSynClient.get(FrameworkUrlFactory.getBindingPushServiceUrl(), params);

		}

		stringData = GsonUtils.parseJson(responseString, JsonData.StringData.class);

		return stringData;
	}

}
