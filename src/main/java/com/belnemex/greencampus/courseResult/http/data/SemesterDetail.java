/*
 * Holds one semester entry from the semester query; SemesterData wraps the whole list response.
 */
package com.belnemex.greencampus.courseResult.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;

import java.util.List;

public class SemesterDetail {

    // 学期名称
    @Expose
    public String name;

    // 学期号码
    @Expose
    public String termCode;

    // 学年代码
    @Expose
    public String yearCode;

    /**
     * Entries arrive in server order; see the sort keys QueryingSemesterParams sends.
     */
    public static class SemesterData extends JsonData<List<SemesterDetail>> {}
}
