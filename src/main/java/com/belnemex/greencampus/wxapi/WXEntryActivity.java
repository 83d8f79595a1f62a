/*
 * Receives WeChat callbacks for this app and turns them into app actions. Both onCreate and
 * onNewIntent build and register an IWXAPI, then hand the incoming intent to WXHandler. WXHandler
 * sorts responses by type. A login result goes to sendAuth, which opens LoginActivity with the
 * returned code. A share result goes to shared, which shows a toast.
 */
package com.belnemex.greencampus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity {
    private IWXAPI mWXApi;
    /**
     * One handler instance serves both onCreate and onNewIntent. It is an inner class, so it can
     * call finish and the result helpers directly.
     */
    private WXHandler mWXHandler = new WXHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
                true);
        mWXApi.registerApp("YOUR_WX_APP_ID");
        mWXApi.handleIntent(getIntent(), mWXHandler);
    }

    /**
     * Runs when an already running instance gets a new WeChat intent. getIntent would still return
     * the old intent, so the new one must be handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
                true);
        mWXApi.registerApp("YOUR_WX_APP_ID");
        mWXApi.handleIntent(intent, mWXHandler);
    }

    private class WXHandler implements IWXAPIEventHandler {

        /**
         * Requests sent from WeChat are not processed; the activity just closes.
         */
        @Override
        public void onReq(BaseReq req) {
            finish();
        }

        @Override
        public void onResp(BaseResp resp) {
            switch (resp.getType()) {
                // 授权登录
                case 1:
                    sendAuth(resp);
                    break;

                // 分享到微信
                case 2:
                    shared(resp);
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

    //微信Auth结果
    private void sendAuth(BaseResp resp) {
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity is started whatever the error code. Only a successful reply whose state
        // equals the login marker adds the weixinCode extra, so a failed or mismatched login
        // reaches it with no code.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                if (auth.state.equals("com.belnemex.grenncampus.wxLogin")) {
                    intent.putExtra("weixinCode", auth.code);
                }
                break;
            default:

                break;
        }
        startActivity(intent);
        finish();
    }

    //微信分享结果
    private void shared(BaseResp resp) {
        String result = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = getString(R.string.share_success);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = getString(R.string.share_auth_denien);
                break;
            default:
                break;
        }
        // Any error code other than success or auth denied leaves result null, so no toast
        // appears.
        if (!StringUtils.isNullOrEmpty(result)) {
            ToastUtils.showToast(this, result);
        }

        finish();
    }
}
