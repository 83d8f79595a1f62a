/*
 * Implements each query the same way: build the endpoint URL, send the params through the
 * inherited synchronous client, and parse the response body with GsonUtils into the matching
 * JsonData subclass. The grade and make-up queries use POST, while the semester list uses GET.
 */
package com.belnemex.greencampus.courseResult.http.impl;

import android.content.Context;

import com.belnemex.greencampus.courseResult.http.CourseResultHttpClient;
import com.belnemex.greencampus.courseResult.http.data.CourseResult;
import com.belnemex.greencampus.courseResult.http.data.SemesterDetail;
import com.belnemex.greencampus.courseResult.http.params.QueryingCourseResultParams;
import com.belnemex.greencampus.courseResult.http.params.QueryingSemesterParams;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;

public class CourseResultHttpClientImpl extends BaseHttpClientImpl implements CourseResultHttpClient {

    /**
     * The context goes to BaseHttpClientImpl, and the factory supplies the application context.
     */
    public CourseResultHttpClientImpl(Context context) {
        super(context);
    }

    @Override
    public CourseResult.CourseResultListData queryCourseResult(QueryingCourseResultParams params) {
        String url = CourseResultUrlFactory.getCourseResultUrl();
        // mSynClient comes from BaseHttpClientImpl, and the raw response string goes unchanged to
        // the parser.
        String content = mSynClient.post(url, params);
        return GsonUtils.parseJson(content, CourseResult.CourseResultListData.class);
    }

    @Override
    public CourseResult.ReturningCourseResultListData queryReturningCourse(QueryingCourseResultParams params) {
        String url = CourseResultUrlFactory.getReturningCourseUrl();
        String content = mSynClient.post(url, params);
        return GsonUtils.parseJson(content, CourseResult.ReturningCourseResultListData.class);
    }

    @Override
    public SemesterDetail.SemesterData querySemesterList(QueryingSemesterParams params) {
        String url = CourseResultUrlFactory.getSemesterUrl();
        // Unlike the two grade queries, the semester list is requested with GET rather than POST.
        String content = mSynClient.get(url, params);
        return GsonUtils.parseJson(content, SemesterDetail.SemesterData.class);
    }
}
