/*
 * Gson mapping of the token-exchange reply, matched by field name. If the reply carries no errcode
 * key, errcode keeps the int default of 0.
 */
package com.belnemex.greencampus.wxapi.http.data;

import com.google.gson.annotations.Expose;

public class WxTokenData {

    @Expose
    public String access_token;
    @Expose
    public int expires_in;
    @Expose
    public String refresh_token;
    @Expose
    public String openid;
    @Expose
    public String scope;
    @Expose
    public String unionid;

    @Expose
    public int errcode;
    @Expose
    public String errmsg;
}
