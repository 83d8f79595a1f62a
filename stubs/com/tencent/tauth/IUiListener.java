// Stand-in for the QQ connect SDK (com.tencent.tauth.IUiListener): the answer to a QQ call;
// onComplete gets a JSONObject.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
