// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): a Weibo session from the
// sign-in answer (keys uid, access_token, expires_in in seconds; see SsoHandler).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private final String mToken;
    private final long mExpiresAt;

    private Oauth2AccessToken(String token, long expiresAt) {
        mToken = token;
        mExpiresAt = expiresAt;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            // no expiry: the session is not valid
        }
        return new Oauth2AccessToken(values.getString("access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return mToken != null && !mToken.isEmpty() && System.currentTimeMillis() < mExpiresAt;
    }
}
