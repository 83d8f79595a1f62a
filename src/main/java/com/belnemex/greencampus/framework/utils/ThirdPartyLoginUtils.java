/*
 * Starts sign-in with QQ, WeChat or Weibo through each platform's SDK. Each method only sends the
 * request, and the result arrives through the platform's own callback path. For WeChat, the fixed
 * state value goes out with the request so that the code handling the response can match it.
 */
package com.belnemex.greencampus.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 第三方登录工具
 */
public class ThirdPartyLoginUtils {

	public static final String WEI_XIN_AUTH_STATE = "com.belnemex.grenncampus.wxLogin";
	
	/**
	 * 使用QQ登录
	 */
	public static void loginByQQ(Tencent tencent, Activity activity, IUiListener listener) {
		// When the session is already valid nothing happens and the listener is not called by this
		// method.
		if (!tencent.isSessionValid()) {
			tencent.login(activity, "all", listener);
		}
	}
	
	/**
	 * 使用微信登录
	 */
	public static void loginByWX(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		// The app id is registered before sendReq so that WeChat accepts the request.
		api.registerApp("YOUR_WX_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat returns this state unchanged in its auth response, so the response handler can
		// compare it to WEI_XIN_AUTH_STATE.
		req.state = WEI_XIN_AUTH_STATE;
		api.sendReq(req);
	}
	
	
	/**
	 * 使用微博登录
	 * @return 返回SSO对象，用于回调的时候，提供帮助信息
	 */
	public static SsoHandler loginByWeiBo(Activity activity, WeiboAuthListener weiboListener) {
		AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", null);
		SsoHandler mSsoHandler = new SsoHandler(activity, mAuthInfo);
		// Authorization begins here, and weiboListener receives the result once the Weibo flow
		// completes.
		mSsoHandler.authorize(weiboListener);
		
		return mSsoHandler;
	}
}
