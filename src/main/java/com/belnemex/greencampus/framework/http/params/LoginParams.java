/*
 * Collects login request fields as string key/value pairs in the inherited RequestParams, with one
 * setter per server field name.
 */
package com.belnemex.greencampus.framework.http.params;

import com.belnemex.httpClient.RequestParams;

public class LoginParams extends RequestParams {
	public void setAccount(String value) {
		// The account value is sent under the key userName.
		put("userName", value);
	}

	public void setPassword(String value) {
		put("password", value);
	}

	public void setValidationCode(String validation) {
		put("code", validation);
	}

	public void setSchoolId(String value) {
		put("schoolId", value);
	}

	public void setEduName(String value) {
		put("eduName", value);
	}

	public void setEduPassword(String value) {
		put("eduPassword", value);
	}
}
