/*
 * Holds the request params for the semester list. The constructor presets descending sort by year
 * and by term, and the setters add the school and admission year under their server keys.
 */
package com.belnemex.greencampus.courseResult.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingSemesterParams extends RequestParams {

    public QueryingSemesterParams() {
        // 按学年降序
        put("sortBy", "desc");
        // 按学期降序
        put("termSortBy", "desc");
    }

    /**
     * 设置学校编号
     * @param schoolId 学校编号
     */
    public void setSchoolId(String schoolId) {
        put("schoolId", schoolId);
    }

    /**
     * 设置入学年份
     * @param admissionYear 入学年份
     */
    public void setAdmissionYear(String admissionYear) {
        put("enterYear", admissionYear);
    }
}
