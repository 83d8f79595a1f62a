/*
 * Gathers third-party sign-in fields into the inherited RequestParams under fixed key names: open
 * id, connection type, profile data, and school and edu credentials.
 */
package com.belnemex.greencampus.framework.http.params;

import com.belnemex.httpClient.RequestParams;

public class ThirdPartLoginParams extends RequestParams {
	public void setOpenId(String value) {
		put("openId", value);
	}

	public void setConnType(int value) {
		// The connection type is stored as a decimal string, so 1 becomes "1".
		put("connType", String.valueOf(value));
	}

	public void setNickName(String value) {
		put("nickName", value);
	}

	public void setLogoPath(String value) {
		put("logoPath", value);
	}

	public void setDescription(String value) {
		put("description", value);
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
