/*
 * Parameters for the token exchange. Each setter puts its value under the key name the token
 * endpoint reads.
 */
package com.belnemex.greencampus.wxapi.http.params;

import com.belnemex.httpClient.RequestParams;

public class WxParams extends RequestParams {

    public void setAppid(String appid) {
        put("appid",appid);
    }

    public void setSecret(String secret) {
        put("secret",secret);
    }

    public void setCode(String code) {
        put("code", code);
    }
}
