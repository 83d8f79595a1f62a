package com.belnemex.greencampus.timetable.http;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.timetable.http.data.Classmate;
import com.belnemex.greencampus.timetable.http.data.Course;
import com.belnemex.greencampus.timetable.http.data.CoursePraise;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail;
import com.belnemex.greencampus.timetable.http.params.AddingCommentParams;
import com.belnemex.greencampus.timetable.http.params.AddingCustomCourseParams;
import com.belnemex.greencampus.timetable.http.params.QueryClassmateParams;
import com.belnemex.greencampus.timetable.http.params.QueryCourseParams;
import com.belnemex.greencampus.timetable.http.params.QueryingCourseListParams;

/**
 * A interface for doing http requests of the timetable module.
 * 
 */
public interface KcbHttpClient
{
    /**
     * 查询课程表
     * 
     * @param params
     */
    Course.CourseListData queryTimetableCourse(QueryCourseParams params);

    /**
     * 刷新课程表
     * 
     * @param params
     */
    JsonData.StringData refreshCourse(QueryCourseParams params);

    /**
     * 查询学生的手动添加课程
     * 
     */

    Course.CourseListData queryCustomerCourse(int page, int row, String yearCode, String termCode);

    /**
     * 查询自定义课程
     * 
     * @param scheduleId
     */

    Course.CourseData queryCustomScheduleById(String scheduleId);

    /**
     * 查询学期列表
     * 
     * @param yearCode
     * @param termCode
     */

    SemesterDetail.SemesterData querySemesterList(String yearCode, String termCode);

    /**
     * 查询课程详情
     * 
     * @param scheduleId
     */

    Course.CourseData queryCourseDetail(String scheduleId);

    /**
     * 查询校内课表
     * 
     */
    Course.CourseListData queryCourseScheduleList(QueryingCourseListParams courseParams);

    /**
     * 添加课程评论
     * 
     * @param commentParams
     */
    JsonData.StringData addComment(AddingCommentParams commentParams);

    /**
     * 获取课评列表
     * 
     * @param scheduleId
     * @param page
     * @param row
     */
    KcbCommentReply.KcbCommentData queryCourseComment(String scheduleId, int page, int row);

    /**
     * 删除课评
     * 
     * @param commentId
     */
    JsonData.StringData removeCourseComment(String commentId);

    /**
     * 添加自定义课程
     * 
     * @param courseParams
     */
    Course.CourseData addCustomerCourse(AddingCustomCourseParams courseParams);

    /**
     * 删除自定义课程
     * 
     * @param scheduleId
     */
    JsonData.StringData deleteCustomerCourse(String scheduleId);

    /**
     * 添加课程
     * 
     * @param scheduleId
     */

    JsonData.StringData addTimetableCourse(String scheduleId);

    /**
     * 删除课程
     * 
     * @param scheduleId
     */
    JsonData.StringData deleteTimetableCourse(String scheduleId);

    /**
     * 查询开学时间
     * 
     */

    JsonData.StringData queryOpeningDay();

    /**
     * 查询本周课程
     * 
     * @param week
     * @param day
     */

    Course.CourseListData queryCurrentCourse(int week, int day);

    /**
     * Takes no arguments and returns the same string-payload type as the add and delete calls.
     */
    JsonData.StringData updateCourseLog();

    /**
     * 添加课程点赞
     * 
     * @param scheduleId
     * @param isPraise
     */
    JsonData.StringData addCoursePraise(String scheduleId, boolean isPraise);

    /**
     * Takes the same scheduleId used by addCoursePraise, so a count can be read back for the entry
     * that was praised.
     */
    CoursePraise.CoursePraiseData queryCoursePraiseCount(String scheduleId);

    /**
     * All filtering and paging for the classmate list travels in QueryClassmateParams rather than
     * separate arguments.
     */
    Classmate.ClassmateListData queryClassmateList(QueryClassmateParams params);

    /**
     * Returns the framework's UserDetail wrapper rather than a timetable data type, so its fields
     * follow the shared user model.
     */
    UserDetail.UserDetailData queryClassmateDetail(String id);
}
