/*
 * Holds the paging, schedule, school and user fields for a classmate query as string pairs in
 * RequestParams, with the page and row counts turned into decimal text.
 */
package com.belnemex.greencampus.timetable.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryClassmateParams extends RequestParams{

	public void setPage(int page) {
		put("page", String.valueOf(page));
	}
	
	public void setRow(int row) {
		put("rows", String.valueOf(row));
	}
	
	public void setScheduleId(String scheduleId) {
		put("scheduleId", scheduleId);
	}
	
	public void setSchoolId(String schoolId) {
		put("schoolId", schoolId);
	}
	public void seteduUserName(String eduUserName){
		put("eduUserName",eduUserName);
	}
}
