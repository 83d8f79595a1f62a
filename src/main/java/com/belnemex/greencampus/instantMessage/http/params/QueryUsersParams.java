/*
 * Typed setters that store each int as its decimal string under the keys page, rows and sex.
 */
package com.belnemex.greencampus.instantMessage.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 查询同校/同兴趣的人的请求参数
 */
public class QueryUsersParams extends RequestParams {

	public void setPage(int page) {
		put("page", String.valueOf(page));
	}

	public void setRow(int rows) {
		put("rows", String.valueOf(rows));
	}

	/** 0 全部，1 男，2 女 */
	public void setSex(int sex) {
		put("sex", String.valueOf(sex));
	}
}
