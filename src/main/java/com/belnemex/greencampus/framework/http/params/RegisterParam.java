/*
 * Builds registration request parameters by storing each value under its server field name in the
 * inherited RequestParams.
 */
package com.belnemex.greencampus.framework.http.params;

import com.belnemex.httpClient.RequestParams;

public class RegisterParam extends RequestParams {
	public void setPhoneNumber(String value) {
		// The phone number is sent under the key phoneNum.
		put("phoneNum", value);
	}

	public void setPassword(String value) {
		put("password", value);
	}

	public void setValidationCode(String validation) {
		put("code", validation);
	}

	public void setRegisterType(int value) {
		// The int register type is stored as its decimal string, so 2 becomes "2".
		put("registerType", String.valueOf(value));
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

	public void setQQUid(String qqUid) {
		put("qqUid", qqUid);
	}
}
