// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request to WeChat; the
// transaction comes back in its response.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
