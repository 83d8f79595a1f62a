/*
 * A broadcast receiver that registers this app with WeChat. On each broadcast it receives, it
 * creates an IWXAPI for the app id and registers that id, so WeChat can recognise the app.
 */
package com.belnemex.greencampus.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信应用程序注册
 *  注册到微信，否则该app不会被微信识别
 */
public class WeiXinRegister extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context,
                "YOUR_WX_APP_ID");
        // 将该app注册到微信，否则该app不会被微信识别
        api.registerApp("YOUR_WX_APP_ID");
    }
}
