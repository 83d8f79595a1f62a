// Stand-in for the QQ connect SDK (com.tencent.connect.UserInfo): the signed-in QQ user's profile.
// getUserInfo answers on the main thread: onComplete with a JSONObject holding nickname (system
// property greencampus.qq.nickname, default "QQ用户") and figureurl / figureurl_qq_1 /
// figureurl_qq_2 (greencampus.qq.figureurl, default "http://qq.example/head/10001.png"), or
// onError when the token holds no session.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (mToken == null || mToken.getAccessToken() == null) {
            main.post(() -> listener.onError(new UiError(100030, "not signed in to QQ")));
            return;
        }
        final JSONObject answer = new JSONObject();
        try {
            String head = System.getProperty("greencampus.qq.figureurl", "http://qq.example/head/10001.png");
            answer.put("nickname", System.getProperty("greencampus.qq.nickname", "QQ用户"));
            answer.put("figureurl", head);
            answer.put("figureurl_qq_1", head);
            answer.put("figureurl_qq_2", head);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(answer));
    }
}
