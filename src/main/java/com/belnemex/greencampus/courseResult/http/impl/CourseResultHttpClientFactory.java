/*
 * Builds the course-result client that sends its requests through the synchronous client.
 */
package com.belnemex.greencampus.courseResult.http.impl;

import android.content.Context;

import com.belnemex.greencampus.courseResult.http.CourseResultHttpClient;

public class CourseResultHttpClientFactory {

    public static CourseResultHttpClient buildSynHttpClient(Context context) {
        // Passes the application context rather than the caller's, so a client kept beyond an
        // Activity does not keep that Activity alive.
        return new CourseResultHttpClientImpl(context.getApplicationContext());
    }
}
