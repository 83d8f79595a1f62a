package com.belnemex.greencampus.timetable.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

/**
 * Builds endpoint URLs from getInterfaceBaseUrl() plus a fixed "/module!method" path. Each path
 * has to match the server's name exactly, case included, since nothing here checks it.
 */
public class KcbUrlFactory extends BaseUrlFactory {

	/**
	 * @return URl for getting course schedule list.
	 */
	public static String getCourseScheduleUrl() {
		return getInterfaceBaseUrl() + "/course!queryCourseScheduleList";
	}

	/**
	 * @return URL for getting course detail.
	 */
	public static String getCourseDetailUrl() {
		return getInterfaceBaseUrl() + "/common!getCourseScheduleById";
	}

	/**
	 * @return URL for getting customized course detail.
	 */
	public static String getCustomCourseDetailUrl() {
		return getInterfaceBaseUrl() + "/course!getCustomScheduleById";
	}

	/**
	 * @return URL for adding customized course.
	 */
	public static String getAddingCustomerCourseUrl() {
		return getInterfaceBaseUrl() + "/course!addCustomCourse";
	}

	/**
	 * @return URL for removing customized course.
	 */
	public static String getRemovingCustomerCourseUrl() {
		return getInterfaceBaseUrl() + "/course!removeCustomCourse";
	}

	/**
	 * @return URL for getting customized course.
	 */
	public static String getCustomerCourseUrl() {
		return getInterfaceBaseUrl() + "/course!queryCustomCourseList";
	}

	/**
	 * @return URl for getting present timetable course list.
	 */
	public static String getTimetableCourseUrl() {
		return getInterfaceBaseUrl() + "/common!queryMyCourseList";
	}

	/**
	 * @return URl for refreshing timetable course list.
	 */
	public static String getRefreshCourseUrl() {
		return getInterfaceBaseUrl() + "/common!importCourseSchedule";
	}

	/**
	 * @return URl for adding course to timetable.
	 */
	public static String getAddingTimtableCourseUrl() {
		return getInterfaceBaseUrl() + "/course!addCourse";
	}

	/**
	 * @return URl for removing course from timetable.
	 */
	public static String getRemovingTimtableCourseUrl() {
		return getInterfaceBaseUrl() + "/course!removeCourse";
	}

	/**
	 * @return URl for getting classmate list.
	 */
	public static String getClassmateListUrl() {
		return getInterfaceBaseUrl() + "/common!queryCourseUserList";
	}

	/**
	 * @return URl for adding course comment.
	 */
	public static String getAddingCommentUrl() {
		return getInterfaceBaseUrl() + "/course!addComment";
	}

	/**
	 * @return URl for getting comment list.
	 */
	public static String getCommentListUrl() {
		return getInterfaceBaseUrl() + "/common!queryCourseCommentList";
	}

	/**
	 * @return URl for adding praise.
	 */
	public static String getPraiseUrl() {
		return getInterfaceBaseUrl() + "/course!addPraise";
	}

	/**
	 * @return URl for getting praise count.
	 */
	public static String getPraiseCountUrl() {
		return getInterfaceBaseUrl() + "/common!getCoursePraiseCount";
	}

	/**
	 * URL used by queryCurrentCourse, which sends page and rows.
	 */
	public static String getCurrentCourseUrl() {
		return getInterfaceBaseUrl() + "/course!queryClassCourseScheduleList";
	}

	/**
	 * URL used by queryOpeningDay, which is called without parameters.
	 */
	public static String getOpeningDayUrl() {
		return getInterfaceBaseUrl() + "/semester!selectSemesterFirstDay";
	}

	/**
	 * URL used by queryClassmateDetail; the user is passed as "userId".
	 */
	public static String getClassmateInfoUrl() {
		return getInterfaceBaseUrl() + "/user!getUserInfoByUserId";
	}

	/**
	 * Package-private, unlike most methods here, so only code in this package can build it.
	 */
	static String removeCourseCommentUrl() {
		return getInterfaceBaseUrl() + "/course!removeCourseComment";
	}

	/**
	 * Package-private as well; querySemesterList sends schoolId and enterYear to it without any
	 * 403 re-login.
	 */
	static String getSemesterUrl() {
		return getInterfaceBaseUrl() + "/semester!querySemesterList";
	}

	/**
	 * URL used by updateCourseLog, under the "log" module rather than course, common, semester or
	 * user.
	 */
	public static String getCourseLogUrl(){
		return getInterfaceBaseUrl() + "/log!addCourseLog";
	}
}
