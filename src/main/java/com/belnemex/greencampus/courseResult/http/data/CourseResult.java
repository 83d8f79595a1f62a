/*
 * Models one course grade as parsed from JSON, plus two response wrappers: a flat grade list for
 * one semester, and a list of terms, each filling courseResultList from the JSON key gradeList.
 */
package com.belnemex.greencampus.courseResult.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;

import java.util.List;

public class CourseResult {

    @Expose public String courseName;
    @Expose public String gradeTypeName;
    // 考试方式
    @Expose public String testModeName;
    // 是否通过的标志
    @Expose public int isPassed;
    // 总成绩
    @Expose public String totalScore;

    /**
     * 学期成绩列表
     */
    public static class CourseResultListData extends JsonData<List<CourseResult>> {

    }

    /**
     * 学期
     */
    public static class TermReturningCourse {

        // 学期名字
        @Expose public String name;

        // 该学期所有的返校考
        @Expose
        @SerializedName("gradeList")
        public List<CourseResult> courseResultList;
    }

    /**
     * 返校考成绩列表
     */
    public static class ReturningCourseResultListData extends JsonData<List<TermReturningCourse>> {

    }
}
