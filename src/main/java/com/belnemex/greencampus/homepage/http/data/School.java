/*
 * Holds one school entry. SchoolData and SchoolListData wrap a list of these, and both school
 * queries return them.
 */
package com.belnemex.greencampus.homepage.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class School {

	public static class SchoolData extends JsonData<SchoolListData> {

	}

	public static class SchoolListData extends JsonDataList<School> {

	}

	/**
	 * Only the exact string "1" counts as supported. For example, "1" gives true, while "01", "0"
	 * and null all give false. null does not throw, because equals is called on the literal.
	 */
	public static boolean isSupportedSchool(String openEdu) {
		return "1".equals(openEdu);
	}

	/**
	 * 学校id
	 */
	@Expose
	public String schoolId;

	/**
	 * 学校名称
	 */
	@Expose
	public String schoolName;

	/**
	 * 学校简称
	 */
	@Expose
	public String schoolShortName;

	@Expose
	public String schoolFlag;
	
	
	/**
	 * 1：该学校已开放，可以进行选择
	 */
	@Expose
	public String openEdu;
}
