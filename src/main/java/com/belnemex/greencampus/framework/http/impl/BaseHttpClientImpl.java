/*
 * Base for the HTTP clients. It owns one blocking SyncHttpClient whose cookies go through a
 * PersistentCookieStore built on the context. It also provides a token login that subclasses call
 * to restore a session before retrying a request.
 */
package com.belnemex.greencampus.framework.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.httpClient.PersistentCookieStore;
import com.belnemex.httpClient.RequestParams;
import com.belnemex.httpClient.SyncHttpClient;

public class BaseHttpClientImpl {

	protected SyncHttpClient mSynClient;
	
	protected Context mContext;

	public BaseHttpClientImpl(Context context) {
		mContext = context;
		mSynClient = new SyncHttpClient();
		mSynClient.setCookieStore(new PersistentCookieStore(context));
		mSynClient.setTimeout(10000);
	}

	/**
	 * Posts the token kept by UserDetailsManager to the auto-login endpoint and returns the parsed
	 * envelope. bindPushService treats a null result as failure and any resultCode other than
	 * RESULT_OK as a rejected login.
	 */
	public UserDetail.UserDetailData login() {
		String token = UserDetailsManager.getToken(mContext);
		RequestParams requestParams = new RequestParams();
		requestParams.put("token", token);
		String urlString = BaseUrlFactory.getLoginUrlWithToken();
		String responseString = mSynClient.post(urlString, requestParams);
		return GsonUtils.parseJson(responseString, UserDetail.UserDetailData.class);
	}


}
