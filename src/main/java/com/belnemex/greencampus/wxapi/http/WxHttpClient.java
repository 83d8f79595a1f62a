/*
 * The contract for the two WeChat OAuth steps. First an authorization code is exchanged for a
 * token, then the profile is fetched using that token and its openid.
 */
package com.belnemex.greencampus.wxapi.http;

import com.belnemex.greencampus.wxapi.http.data.WxTokenData;
import com.belnemex.greencampus.wxapi.http.data.WxUserInfo;
import com.belnemex.greencampus.wxapi.http.params.WxParams;

public interface WxHttpClient {

    public WxTokenData queryWxAccessToken(WxParams wxParams);
    public WxUserInfo queryWxUserInfo(String access_token, String openid);
}
