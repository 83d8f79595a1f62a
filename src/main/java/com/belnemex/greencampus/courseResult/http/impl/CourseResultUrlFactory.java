/*
 * Builds the three endpoint URLs by appending a fixed path to the base from BaseUrlFactory, so
 * moving the server only changes that base.
 */
package com.belnemex.greencampus.courseResult.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class CourseResultUrlFactory extends BaseUrlFactory {

    static String getCourseResultUrl() {
        return getInterfaceBaseUrl() + "/courseGrade!queryCourseGradeList";
    }

    static String getReturningCourseUrl() {
        return getInterfaceBaseUrl() + "/courseGrade!queryCourseMakeUpGradeList";
    }

    static String getSemesterUrl() {
        return getInterfaceBaseUrl() + "/semester!querySemesterList";
    }
}
