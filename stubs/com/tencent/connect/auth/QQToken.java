// Stand-in for the QQ connect SDK (com.tencent.connect.auth.QQToken): a QQ session's token and
// user id.
package com.tencent.connect.auth;

public class QQToken {

    private final String mAccessToken;
    private final String mOpenId;

    public QQToken(String accessToken, String openId) {
        mAccessToken = accessToken;
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
