/*
 * Collects profile fields into a RequestParams map for a personal-info update, one key per setter,
 * with each value passed through as a string.
 */
package com.belnemex.greencampus.homepage.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 功能：更改个人信息的参数
 */
public class UpdatingPersonalInfoParams extends RequestParams{

	public void setNickName(String nickName){
		put("nickName", nickName);
	}

	public void setSignature(String signatrue) {
		// The signature goes out under the key "description", not "signature".
		put("description", signatrue);
	}

	public void setSex(String sex) {
		put("sex", sex);
	}

	public void setEnterYear(String enterYear) {
		put("enterYear", enterYear);
	}

	public void setSchoolId(String schoolId) {
		put("schoolId", schoolId);
	}

	public void setLoveStatus(String loveStatus) {
		put("loveStatus", loveStatus);
	}

	public void setLogoPath(String logoPath) {
		put("logoPath", logoPath);
	}

	public void setBirthday(String birthday) {
		put("birthday", birthday);
	}

	public void setHobbies(String hobbies) {
		put("hobbies", hobbies);
	}
}
