// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app's Weibo key and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
