// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    /** WeChat answers by starting the app's <package>.wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Decodes WeChat's answer from that activity's intent; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
