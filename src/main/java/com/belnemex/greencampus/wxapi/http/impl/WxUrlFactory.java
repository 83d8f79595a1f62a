/*
 * Builds WeChat API addresses from a scheme, a host and the fixed /sns prefix. Each endpoint
 * method appends its own path to that base.
 */
package com.belnemex.greencampus.wxapi.http.impl;

/**
 * 微信URL工厂
 */
public abstract class WxUrlFactory {

    /**
     * The host and scheme come from system properties, with public defaults. They are read once,
     * when the class loads, so changing a property later has no effect.
     */
    private static final String HOST = System.getProperty("greencampus.wx.host", "api.weixin.qq.com");
    private static final String COMMON_PATH = "/sns";
    private static final String SCHEME = System.getProperty("greencampus.wx.scheme", "https");

    protected static String getInterfaceBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SCHEME).append("://").append(HOST).append(COMMON_PATH);
        return sb.toString();
    }

    /**
     * 获取code =》 TOKEN的地址
     *
     * @return
     */
    static String getWxTokenUrl() {
        // With the defaults, the result is the https scheme, the default host, then
        // /sns/oauth2/access_token.
        return getInterfaceBaseUrl() + "/oauth2/access_token";
    }

    static String getWxUserInfoUrl() {
        return getInterfaceBaseUrl() + "/userinfo";
    }
}
