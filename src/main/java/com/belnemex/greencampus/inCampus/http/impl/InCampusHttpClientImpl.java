package com.belnemex.greencampus.inCampus.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.inCampus.http.InCampusHttpClient;
import com.belnemex.greencampus.inCampus.http.data.AdviertisementDetail;
import com.belnemex.greencampus.inCampus.http.params.AdParams;
import com.belnemex.greencampus.framework.http.params.LoginParams;

public class InCampusHttpClientImpl  extends BaseHttpClientImpl implements InCampusHttpClient {

	public InCampusHttpClientImpl(Context context) {
		super(context);
	}

	@Override
	public JsonData.StringData login(LoginParams param) {
		String url = InCampusUrlFactory.gerLoginURL();
		// Login parameters go out as a POST body through the inherited mSynClient, and the raw
		// response string is parsed into StringData.
		String response = mSynClient.post(url, param);
		return GsonUtils.parseJson(response, JsonData.StringData.class);
	}

	@Override
	public AdviertisementDetail.AdviertisementListData queryAdviertisement(AdParams params) {
		String url = InCampusUrlFactory.gerADURL();
		// The school id, page and rows parameters are sent as a GET request, and the reply is
		// parsed into an advert list.
		String response = mSynClient.get(url, params);
		return GsonUtils.parseJson(response, AdviertisementDetail.AdviertisementListData.class);
	}


	

}
