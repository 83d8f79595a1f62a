/*
 * Collects the query fields for listing news; each setter passes one value to the inherited put,
 * with the numbers sent as decimal text.
 */
package com.belnemex.greencampus.news.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingNewsParams extends RequestParams {
	public void setPage(int page) {
		put("page", String.valueOf(page));
	}

	public void setRow(int row) {
		// The row count is sent under the plural key rows.
		put("rows", String.valueOf(row));
	}

	public void setCategoryCode(String code) {
		put("typeCode", code);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setSchoolId(String schoolId) {
		put("schoolId", schoolId);
	}
}
