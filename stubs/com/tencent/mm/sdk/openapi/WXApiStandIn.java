// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI: WeChat counts as installed and new
// enough, and answers every request at once with success, the way WeChat does: it starts the
// app's <package>.wxapi.WXEntryActivity with the answer in the intent's extras, which
// handleIntent decodes. A sign-in answers with the code of the system property
// greencampus.wx.code (default "wx-auth-code") and the request's state.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiStandIn implements IWXAPI {

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_STATE = "wxapi_resp_state";

    private final Context mContext;

    WXApiStandIn(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // New enough for sharing to the timeline.
        return 0x21020001;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String packageName = mContext.getPackageName();
        Intent answer = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        if (!(mContext instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        answer.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            answer.putExtra(EXTRA_TYPE, 1);
            answer.putExtra(EXTRA_CODE, System.getProperty("greencampus.wx.code", "wx-auth-code"));
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            answer.putExtra(EXTRA_TYPE, 2);
        } else {
            return false;
        }
        mContext.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
