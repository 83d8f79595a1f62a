// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): Weibo sign-in. authorize
// answers at once, on the main thread, as a signed-in Weibo user: onComplete with a bundle holding
// uid (system property greencampus.weibo.uid, default "weibo-uid-10001"), a fresh access_token and
// expires_in (seconds). No Weibo activity is started, so authorizeCallBack finds nothing.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle answer = new Bundle();
        answer.putString("uid", System.getProperty("greencampus.weibo.uid", "weibo-uid-10001"));
        answer.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        answer.putString("expires_in", "2592000");
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
