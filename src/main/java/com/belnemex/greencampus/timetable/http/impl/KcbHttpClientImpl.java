/*
 * Wraps the timetable server's endpoints as blocking calls. Each method fills in request
 * parameters, sends a GET or POST through the inherited mSynClient to a URL from KcbUrlFactory
 * (the interface base URL plus a fixed path), and turns the JSON reply into a typed result with
 * GsonUtils. Most methods read the client's response code right after the first request. On 403
 * they call the inherited login(): they return null if it yields nothing, return an empty result
 * whose mLoginCode holds the login result code if that code is not 1, and otherwise send the same
 * request once more. The code is read from the shared client rather than returned by the call, so
 * each method relies on no other request going through mSynClient between the call and the check.
 * queryTimetableCourse, refreshCourse and querySemesterList skip the 403 step, and updateCourseLog
 * retries whatever the login returns.
 */
package com.belnemex.greencampus.timetable.http.impl;

import android.content.Context;

import com.belnemex.greencampus.framework.http.data.JsonData.StringData;
import com.belnemex.greencampus.framework.http.data.UserDetail.UserDetailData;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.timetable.http.KcbHttpClient;
import com.belnemex.greencampus.timetable.http.data.Classmate.ClassmateListData;
import com.belnemex.greencampus.timetable.http.data.Course.CourseData;
import com.belnemex.greencampus.timetable.http.data.Course.CourseListData;
import com.belnemex.greencampus.timetable.http.data.CoursePraise.CoursePraiseData;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply.KcbCommentData;
import com.belnemex.greencampus.timetable.http.data.SemesterDetail.SemesterData;
import com.belnemex.greencampus.timetable.http.params.AddingCommentParams;
import com.belnemex.greencampus.timetable.http.params.AddingCustomCourseParams;
import com.belnemex.greencampus.timetable.http.params.QueryClassmateParams;
import com.belnemex.greencampus.timetable.http.params.QueryCourseParams;
import com.belnemex.greencampus.timetable.http.params.QueryingCourseListParams;
import com.belnemex.httpClient.RequestParams;

/**
 * mSynClient and login() are not declared in this class, so every method below depends on what
 * BaseHttpClientImpl sets up.
 */
public class KcbHttpClientImpl extends BaseHttpClientImpl implements
		KcbHttpClient {

	/**
	 * The context is only handed to the base class; this class keeps no state of its own.
	 */
	public KcbHttpClientImpl(Context context) {
		super(context);
	}

	@Override
	public CourseListData queryCourseScheduleList(QueryingCourseListParams params) {
		String url = KcbUrlFactory.getCourseScheduleUrl();
		String jsonStr = mSynClient.get(url, params);

		CourseListData courseListData = null;
		// Read immediately after the first get, so the code belongs to that request and not to a
		// later one.
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			// A null login result ends the call with null, so callers must check for null before
			// reading mLoginCode.
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				// Only a login result code of exactly 1 leads on to the retry. Any other value,
				// for example 0, comes back in an otherwise empty list so the caller can tell a
				// login failure from parsed data.
				courseListData = new CourseListData();
				courseListData.mLoginCode = userDetailData.mResultCode;
				return courseListData;
			}
			// The retry uses the same url and params objects, and its response code is not read,
			// so its body is parsed as it is.
			jsonStr = mSynClient.get(url, params);
		}

		courseListData = GsonUtils.parseJson(jsonStr, CourseListData.class);

		return courseListData;
	}

	@Override
	public CourseData queryCourseDetail(String scheduleId) {
		String url = KcbUrlFactory.getCourseDetailUrl();
		RequestParams params = new RequestParams();
		// The detail lookup sends only the schedule id; the login and retry steps below mirror
		// queryCourseScheduleList.
		params.put("scheduleId", scheduleId);

		String jsonStr = mSynClient.get(url, params);
		CourseData courseData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				courseData = new CourseData();
				courseData.mLoginCode = userDetailData.mResultCode;
				return courseData;
			}
			jsonStr = mSynClient.get(url, params);
		}

		// On the normal path and after a successful retry, jsonStr holds the latest body, so only
		// one parse is needed.
		courseData = GsonUtils.parseJson(jsonStr, CourseData.class);
		return courseData;
	}

	@Override
	public CourseData queryCustomScheduleById(String scheduleId) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);

		// The URL is fetched from the factory again for the retry, which gives the same string
		// because the path is fixed.
		String jsonStr = mSynClient.get(KcbUrlFactory
				.getCustomCourseDetailUrl(), params);
		CourseData courseData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				courseData = new CourseData();
				courseData.mLoginCode = userDetailData.mResultCode;
				return courseData;
			}
			jsonStr = mSynClient.get(KcbUrlFactory.getCustomCourseDetailUrl(),
					params);
		}

		courseData = GsonUtils.parseJson(jsonStr, CourseData.class);
		return courseData;
	}

	@Override
	public CourseData addCustomerCourse(AddingCustomCourseParams params) {
		String url = KcbUrlFactory.getAddingCustomerCourseUrl();
		// The adding request is a POST, and the retry below sends the same params again, so a
		// server that acted on the first request will see it twice.
		String jsonStr = mSynClient.post(url, params);

		CourseData courseData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				courseData = new CourseData();
				courseData.mLoginCode = userDetailData.mResultCode;
				return courseData;
			}
			jsonStr = mSynClient.post(url, params);
		}
		courseData = GsonUtils.parseJson(jsonStr, CourseData.class);
		return courseData;
	}

	@Override
	public StringData deleteCustomerCourse(String scheduleId) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);

		// Removal is also a POST keyed only by scheduleId.
		String jsonStr = mSynClient.post(KcbUrlFactory
				.getRemovingCustomerCourseUrl(), params);

		StringData result = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				result = new StringData();
				result.mLoginCode = userDetailData.mResultCode;
				return result;
			}
			jsonStr = mSynClient.post(KcbUrlFactory
					.getRemovingCustomerCourseUrl(), params);
		}

		result = GsonUtils.parseJson(jsonStr, StringData.class);
		return result;
	}

	@Override
	public CourseListData queryCustomerCourse(int page, int row,
			String yearCode, String termCode) {
		RequestParams params = new RequestParams();
		// page and row go out as decimal strings under the keys "page" and "rows", for example
		// page 2 and row 20 become "2" and "20".
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(row));
		// The year and term are sent only as a pair. If either is null or empty, for example a
		// year code with an empty term code, neither key is added and the server gets only the
		// paging values.
		if (!StringUtils.isNullOrEmpty(yearCode)
				&& !StringUtils.isNullOrEmpty(termCode)) {
			params.put("yearCode", yearCode);
			params.put("termCode", termCode);
		}

		String url = KcbUrlFactory.getCustomerCourseUrl();
		String jsonStr = mSynClient.get(url, params);

		CourseListData courseListData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				courseListData = new CourseListData();
				courseListData.mLoginCode = userDetailData.mResultCode;
				return courseListData;
			}
			jsonStr = mSynClient.get(KcbUrlFactory.getCustomerCourseUrl(),
					params);
		}

		courseListData = GsonUtils.parseJson(jsonStr, CourseListData.class);
		return courseListData;
	}

	@Override
	public CourseListData queryTimetableCourse(QueryCourseParams params) {
		String url = KcbUrlFactory.getTimetableCourseUrl();
		// No response code is checked here, so a 403 body goes straight to the parser with no
		// login attempt.
		String jsonStr = mSynClient.post(url, params);
		CourseListData courseListData = GsonUtils.parseJson(jsonStr,
				CourseListData.class);
		return courseListData;
	}

	@Override
	public StringData refreshCourse(QueryCourseParams params) {
		String url = KcbUrlFactory.getRefreshCourseUrl();
		// Like queryTimetableCourse, this POST has no 403 handling and returns whatever GsonUtils
		// makes of the body.
		String jsonStr = mSynClient.post(url, params);
		StringData stringData = GsonUtils.parseJson(jsonStr, StringData.class);
		return stringData;
	}

	@Override
	public StringData addTimetableCourse(String scheduleId) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);

		// Adds an existing schedule to the user's timetable by id; the 403 step below repeats the
		// POST after a successful login.
		String jsonStr = mSynClient.post(KcbUrlFactory
				.getAddingTimtableCourseUrl(), params);

		StringData result = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				result = new StringData();
				result.mLoginCode = userDetailData.mResultCode;
				return result;
			}
			jsonStr = mSynClient.post(KcbUrlFactory
					.getAddingTimtableCourseUrl(), params);
		}

		result = GsonUtils.parseJson(jsonStr, StringData.class);
		return result;
	}

	@Override
	public StringData deleteTimetableCourse(String scheduleId) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);

		// The mirror of addTimetableCourse, with a different path and the same single scheduleId
		// parameter.
		String jsonStr = mSynClient.post(KcbUrlFactory
				.getRemovingTimtableCourseUrl(), params);

		StringData result = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				result = new StringData();
				result.mLoginCode = userDetailData.mResultCode;
				return result;
			}
			jsonStr = mSynClient.post(KcbUrlFactory
					.getRemovingTimtableCourseUrl(), params);
		}
		result = GsonUtils.parseJson(jsonStr, StringData.class);
		return result;
	}

	@Override
	public ClassmateListData queryClassmateList(QueryClassmateParams params) {
		String url = KcbUrlFactory.getClassmateListUrl();
		// The classmate query passes its params object straight to get, so the keys come from
		// QueryClassmateParams.
		String jsonStr = mSynClient.get(url, params);
		ClassmateListData classmateListData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				classmateListData = new ClassmateListData();
				classmateListData.mLoginCode = userDetailData.mResultCode;
				return classmateListData;
			}
			jsonStr = mSynClient.get(url, params);
		}
		classmateListData = GsonUtils.parseJson(jsonStr,
				ClassmateListData.class);
		return classmateListData;
	}

	@Override
	public StringData addComment(AddingCommentParams params) {
		String url = KcbUrlFactory.getAddingCommentUrl();
		// A comment is posted once, or twice when the first attempt gets a 403 and login returns
		// result code 1.
		String jsonStr = mSynClient.post(url, params);

		StringData stringData = null;
		int responseCode = mSynClient.getResponseCode();
		//403: log in again and retry
		if(responseCode == 403) {
			UserDetailData userDetailData = login();
			if(userDetailData == null) {
				return null;
			} else if(userDetailData.mResultCode != 1) {
				stringData = new StringData();
				stringData.mLoginCode = userDetailData.mResultCode;
				return stringData;
			}
			jsonStr = mSynClient.post(url, params);
		}
		stringData = GsonUtils.parseJson(jsonStr, StringData.class);

		return stringData;
	}

	@Override
	public StringData removeCourseComment(String commentId) {
		RequestParams params = new RequestParams();
		// The comment is named by id alone. The URL method used below is package-private in
		// KcbUrlFactory, so this call only compiles from the same package.
		params.put("commentId", commentId);

		String url = KcbUrlFactory.removeCourseCommentUrl();
		String jsonStr = mSynClient.post(url, params);

		StringData result = null;
		int responseCode = mSynClient.getResponseCode();
		//403: log in again and retry
		if(responseCode == 403) {
			UserDetailData userDetailData = login();
			if(userDetailData == null) {
				return null;
			} else if(userDetailData.mResultCode != 1) {
				result = new StringData();
				result.mLoginCode = userDetailData.mResultCode;
				return result;
			}
			jsonStr = mSynClient.post(url, params);
		}

		result = GsonUtils.parseJson(jsonStr, StringData.class);

		return result;
	}

	@Override
	public KcbCommentData queryCourseComment(String scheduleId, int page, int row) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);
		// Paging follows the same "page" and "rows" keys as queryCustomerCourse, sent alongside
		// the schedule id.
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(row));

		String jsonStr = mSynClient.get(KcbUrlFactory.getCommentListUrl(),
				params);

		KcbCommentData kcbCommentData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				kcbCommentData = new KcbCommentData();
				kcbCommentData.mLoginCode = userDetailData.mResultCode;
				return kcbCommentData;
			}
			jsonStr = mSynClient
					.get(KcbUrlFactory.getCommentListUrl(), params);
		}

		kcbCommentData = GsonUtils.parseJson(jsonStr, KcbCommentData.class);
		return kcbCommentData;
	}

	@Override
	public StringData addCoursePraise(String scheduleId, boolean isPraise) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);
		// The flag is sent as "1" for true and "0" for false rather than as a boolean word.
		params.put("isPraise", String.valueOf(isPraise ? 1 : 0));
		String jsonStr = mSynClient.post(KcbUrlFactory.getPraiseUrl(), params);
		StringData stringData = null;
		int responseCode = mSynClient.getResponseCode();
		//403: log in again and retry
		if(responseCode == 403) {
			UserDetailData userDetailData = login();
			if(userDetailData == null) {
				return null;
			} else if(userDetailData.mResultCode != 1) {
				stringData = new StringData();
				stringData.mLoginCode = userDetailData.mResultCode;
				return stringData;
			}
			jsonStr = mSynClient.post(KcbUrlFactory.getPraiseUrl(), params);
		}
		stringData = GsonUtils.parseJson(jsonStr, StringData.class);
		return stringData;
	}

	@Override
	public CoursePraiseData queryCoursePraiseCount(String scheduleId) {
		RequestParams params = new RequestParams();
		params.put("scheduleId", scheduleId);
		// Reads the praise count with a GET; the result type differs, but the login handling is
		// the same as in the other methods.
		String jsonStr = mSynClient.get(KcbUrlFactory.getPraiseCountUrl(),
				params);
		CoursePraiseData coursePraiseData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				coursePraiseData = new CoursePraiseData();
				coursePraiseData.mLoginCode = userDetailData.mResultCode;
				return coursePraiseData;
			}
			jsonStr = mSynClient.get(KcbUrlFactory.getPraiseCountUrl(), params);
		}

		coursePraiseData = GsonUtils.parseJson(jsonStr, CoursePraiseData.class);
		return coursePraiseData;
	}

	@Override
	public UserDetailData queryClassmateDetail(String userId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		String url = KcbUrlFactory.getClassmateInfoUrl();
		String jsonStr = mSynClient.get(url, params);

		UserDetailData userDetailData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			// The login result is held in loginData so that userDetailData can be the returned
			// value. Both have the type UserDetailData, and on a failed login the result's
			// mLoginCode is copied from loginData.mResultCode.
			UserDetailData loginData = login();
			if (loginData == null)
				return null;
			else if (loginData.mResultCode != 1) {
				userDetailData = new UserDetailData();
				userDetailData.mLoginCode = loginData.mResultCode;
				return userDetailData;
			}
			jsonStr = mSynClient.get(url, params);
		}

		userDetailData = GsonUtils.parseJson(jsonStr, UserDetailData.class);
		return userDetailData;
	}

	@Override
	public CourseListData queryCurrentCourse(int page, int row) {
		RequestParams params = new RequestParams();
		// The current course query takes only paging values, with no year, term or schedule
		// filter.
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(row));

		String url = KcbUrlFactory.getCurrentCourseUrl();
		String jsonStr = mSynClient.get(url, params);

		CourseListData courseListData = null;
		int responseCode = mSynClient.getResponseCode();
		// 403: log in again and retry
		if (responseCode == 403) {
			UserDetailData userDetailData = login();
			if (userDetailData == null)
				return null;
			else if (userDetailData.mResultCode != 1) {
				courseListData = new CourseListData();
				courseListData.mLoginCode = userDetailData.mResultCode;
				return courseListData;
			}
			jsonStr = mSynClient.get(url, params);
		}

		courseListData = GsonUtils.parseJson(jsonStr, CourseListData.class);

		return courseListData;
	}

	@Override
	public StringData queryOpeningDay() {
		// The opening day request has no parameters, so the single-argument get is used.
		String jsonStr = mSynClient.get(KcbUrlFactory.getOpeningDayUrl());
		StringData stringData = null;
		int responseCode = mSynClient.getResponseCode();
		//403: log in again and retry
		if(responseCode == 403) {
			UserDetailData userDetailData = login();
			if(userDetailData == null) {
				return null;
			} else if(userDetailData.mResultCode != 1) {
				stringData = new StringData();
				stringData.mLoginCode = userDetailData.mResultCode;
				return stringData;
			}
			jsonStr = mSynClient.get(KcbUrlFactory.getOpeningDayUrl());
		}
		// After a successful retry, jsonStr holds the second body; without a 403 it is still the
		// first one.
		stringData = GsonUtils.parseJson(jsonStr, StringData.class);
		return stringData;
	}

	@Override
	public StringData updateCourseLog() {
		// The course log request also goes out with no parameters.
		String jsonStr = mSynClient.get(KcbUrlFactory.getCourseLogUrl());
		int responseCode = mSynClient.getResponseCode();
		if(responseCode == 403) {
			// The login result is discarded. The request is repeated even when login returns null
			// or a result code other than 1, and the result never carries mLoginCode.
			login();
			jsonStr = mSynClient.get(KcbUrlFactory.getCourseLogUrl());
		}
		return GsonUtils.parseJson(jsonStr, StringData.class);
	}

	@Override
	public SemesterData querySemesterList(String schoolId, String enterYear) {
		String url = KcbUrlFactory.getSemesterUrl();
		RequestParams params = new RequestParams();

		params.put("schoolId", schoolId);
		params.put("enterYear", enterYear);

		// The semester list takes a school id and an entry year. The body is parsed without
		// reading the response code, so a 403 is neither retried nor reported through mLoginCode.
		String body = mSynClient.get(url, params);
		return GsonUtils.parseJson(body, SemesterData.class);
	}

}
