/*
 * Declares the server calls for account and app-level operations: registering, requesting an SMS
 * validation code, password and third-party login, logout, checking for an app update, and binding
 * a push installation id. Each call returns a parsed JSON envelope whose data part holds the typed
 * result.
 */
package com.belnemex.greencampus.framework.http;

import com.belnemex.greencampus.framework.http.data.ApplicationDetail;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.http.params.RegisterParam;
import com.belnemex.greencampus.framework.http.params.ThirdPartLoginParams;

public interface FrameworkHttpClient {
	public UserDetail.UserDetailData register(RegisterParam param);
	
	public JsonData.StringData getValidationCode(String phone, int mode);
	
	public UserDetail.UserDetailData login(LoginParams params);
	
	public UserDetail.UserDetailData thirdPartLogin(ThirdPartLoginParams params);
	
	public ApplicationDetail.ApplicationData queryApplicationUpdate(String pkgName);
	
	public JsonData.StringData loginOut();

	public JsonData.StringData bindPushService(String installationsId);
}
