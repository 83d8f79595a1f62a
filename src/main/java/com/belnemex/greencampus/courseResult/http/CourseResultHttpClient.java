/*
 * Declares the three course-result queries: a student's semester list, the grades for one
 * semester, and the make-up exam grades grouped by term.
 */
package com.belnemex.greencampus.courseResult.http;

import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.courseResult.http.params.QueryingCourseResultParams;
import com.belnemex.greencampus.courseResult.http.params.QueryingSemesterParams;

public interface CourseResultHttpClient {

    /**
     * The yearCode and termCode in each returned semester correspond to the setters that
     * QueryingCourseResultParams offers.
     */
    SemesterDetail.SemesterData querySemesterList(QueryingSemesterParams params);

    CourseResult.CourseResultListData queryCourseResult(QueryingCourseResultParams params);

    CourseResult.ReturningCourseResultListData queryReturningCourse(QueryingCourseResultParams params);
}
