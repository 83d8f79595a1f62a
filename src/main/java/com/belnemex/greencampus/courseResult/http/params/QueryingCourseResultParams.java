/*
 * Holds the request params for both grade queries. Each setter stores one value under the server's
 * key, so the Java name and the sent key can differ: admissionYear is sent as enterYear and the
 * account as eduUserName.
 */
package com.belnemex.greencampus.courseResult.http.params;

import com.belnemex.httpClient.RequestParams;

public class QueryingCourseResultParams extends RequestParams {

    public void setSchoolId(String schoolId) {
        put("schoolId", schoolId);
    }

    public void setAdmissionYear(String admissionYear) {
        put("enterYear", admissionYear);
    }

    public void setYearCode(String yearCode) {
        put("yearCode", yearCode);
    }

    public void setTermCode(String termCode) {
        put("termCode", termCode);
    }

    public void setEducationalAccount(String educationalAccount) {
        put("eduUserName", educationalAccount);
    }

    public void setEducationalPassword(String educationalPassword) {
        put("eduPassword", educationalPassword);
    }
}
