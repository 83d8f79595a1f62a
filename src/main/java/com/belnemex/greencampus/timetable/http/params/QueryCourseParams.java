/*
 * Gathers the school, year, term and login fields for a course query into the inherited
 * RequestParams, each setter storing its argument unchanged under one fixed key.
 */
package com.belnemex.greencampus.timetable.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryCourseParams extends RequestParams {
	public void setSchoolId(String schoolId) {
		put("schoolId", schoolId);
	}
	public void setYearCode(String yearCode){
		put("yearCode", yearCode);
	}
	public void setTermCode(String termCode){
		put("termCode",termCode);
	}
	public void setEduUserName(String eduUserName){
		put("eduUserName",eduUserName);
	}
	public void setEduPassword(String eduPassword){
		put("eduPassword",eduPassword);
	}
	
}
