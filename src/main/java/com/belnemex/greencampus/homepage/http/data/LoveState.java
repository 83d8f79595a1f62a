/*
 * Holds one relationship-status option as a name and code pair. queryLoveState returns these
 * inside LoveStateData and LoveStateListData.
 */
package com.belnemex.greencampus.homepage.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class LoveState {

	/**
	 * On a failed re-login this is returned holding only mLoginCode.
	 */
	public static class LoveStateData extends JsonData<LoveStateListData> {

	}

	public static class LoveStateListData extends JsonDataList<LoveState> {

	}

	/**
	 * 情感状态名称
	 */
	@Expose
	public String name;

	/**
	 * 情感状态值
	 */
	@Expose
	public String code;

}
