// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuthListener): the answer to a Weibo
// sign-in; onComplete's bundle is read by Oauth2AccessToken.parseAccessToken.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
