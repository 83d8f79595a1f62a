// Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): QQ sign-in. login answers at once,
// on the main thread, as a signed-in QQ user: onComplete with a JSONObject holding openid (system
// property greencampus.qq.openid, default "qq-openid-10001"), a fresh access_token and
// expires_in (seconds). No QQ activity is started, so the activity-result calls find nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final Map<String, Tencent> sInstances = new HashMap<String, Tencent>();

    private String mAccessToken;
    private String mOpenId;
    private long mExpiresAt;

    private Tencent() {
    }

    /** One instance per app id, so a logout elsewhere ends the session the login made. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = sInstances.get(appId);
        if (tencent == null) {
            tencent = new Tencent();
            sInstances.put(appId, tencent);
        }
        return tencent;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", System.getProperty("greencampus.qq.openid", "qq-openid-10001"));
            answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            answer.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
    }

    public synchronized boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
    }

    /** @param expiresIn seconds from now */
    public synchronized void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public synchronized void setOpenId(String openId) {
        mOpenId = openId;
    }

    public synchronized String getOpenId() {
        return mOpenId;
    }

    public synchronized QQToken getQQToken() {
        return new QQToken(isSessionValid() ? mAccessToken : null, mOpenId);
    }

    public synchronized void logout(Context context) {
        mAccessToken = null;
        mOpenId = null;
    }

    /** @return false: no QQ activity was started, so no result is QQ's */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
