/*
 * Gson mapping of the user-info reply, matched by field name. sex is kept as a string, and errcode
 * stays 0 when the reply omits it.
 */
package com.belnemex.greencampus.wxapi.http.data;

import com.google.gson.annotations.Expose;

/**
 * 微信用户信息
 */
public class WxUserInfo {

    @Expose
    public String openid;
    @Expose
    public String nickname;
    @Expose
    public String sex;
    @Expose
    public String headimgurl;
    @Expose
    public String unionid;

    //错误码
    @Expose
    public int errcode;

    //错误描述
    @Expose
    public String errmsg;

}
