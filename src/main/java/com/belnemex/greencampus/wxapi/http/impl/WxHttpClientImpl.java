/*
 * The synchronous implementation of WxHttpClient. Each query takes its URL from WxUrlFactory and
 * adds query parameters. It then runs a GET through the inherited mSynClient and returns the body
 * string. GsonUtils parses that body into the matching data class. The network work happens inside
 * the call, so these methods must not run on the Android main thread.
 */
package com.belnemex.greencampus.wxapi.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.wxapi.http.WxHttpClient;
import com.belnemex.greencampus.wxapi.http.data.WxTokenData;
import com.belnemex.greencampus.wxapi.http.data.WxUserInfo;
import com.belnemex.greencampus.wxapi.http.params.WxParams;
import com.belnemex.httpClient.RequestParams;

public class WxHttpClientImpl extends BaseHttpClientImpl implements WxHttpClient {

    public WxHttpClientImpl(Context c) {
        super(c);
    }

    @Override
    public WxTokenData queryWxAccessToken(WxParams wxParams) {
        String url = WxUrlFactory.getWxTokenUrl();
        // grant_type is added here, so callers only set appid, secret and code. It is written into
        // the caller's WxParams object, so a reused object keeps the key.
        wxParams.put("grant_type","authorization_code");
        String result  = mSynClient.get(url, wxParams);
       return GsonUtils.parseJson(result, WxTokenData.class);
    }

    @Override
    public WxUserInfo queryWxUserInfo(String access_token, String openid) {
        // Unlike the token call, this builds a plain RequestParams from its two arguments. Nothing
        // is added to caller state.
        String url = WxUrlFactory.getWxUserInfoUrl();
        RequestParams params = new RequestParams();
        params.put("access_token",access_token);
        params.put("openid",openid);
        String result  = mSynClient.get(url, params);
        return GsonUtils.parseJson(result, WxUserInfo.class);
    }


}
