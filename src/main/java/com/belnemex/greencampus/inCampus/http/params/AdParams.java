/*
 * Request parameters for the advert query, stored as strings under the keys schoolId, page and
 * rows.
 */
package com.belnemex.greencampus.inCampus.http.params;

import com.belnemex.httpClient.RequestParams;

public class AdParams extends RequestParams {
	//学校id
	public void setSchoolId(String id){
		 put("schoolId",id);
	}
	
	public void setPage(int page) {
		put("page", String.valueOf(page));
	}
	
	public void setRow(int row) {
		put("rows", String.valueOf(row));
	}
}
