/*
 * Checks that GsonUtils.parseJson maps the server's envelope fields and nested page data onto
 * NewsListData, and that it returns null for truncated JSON and for null input instead of
 * throwing.
 */
package com.belnemex.greencampus.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnemex.greencampus.news.http.data.NewsDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's envelope as every client reads it through GsonUtils. */
@RunWith(RobolectricTestRunner.class)
public class GsonUtilsTest {

    @Test
    public void readsListEnvelopeAndRejectsMalformedInput() {
        // Envelope keys map to m-prefixed fields. The inner data object carries the page list and
        // a total count, which is 12 here although only one item is sent.
        String json = "{\"requestTime\":\"2026-12-17 10:00:00\",\"statusCode\":true,\"resultCode\":1,"
                + "\"resultMsg\":\"ok\",\"data\":{\"data\":[{\"id\":\"7\",\"title\":\"Open day\"}],\"count\":12}}";
        NewsDetail.NewsListData reply = GsonUtils.parseJson(json, NewsDetail.NewsListData.class);
        assertTrue(reply.mStatusCode);
        assertEquals(1, reply.mResultCode);
        assertEquals("ok", reply.mResultMsg);
        assertEquals(12, reply.mData.count);
        assertEquals("Open day", reply.mData.data.get(0).title);

        assertNull(GsonUtils.parseJson("{\"statusCode\":true,", NewsDetail.NewsListData.class));
        assertNull(GsonUtils.parseJson(null, NewsDetail.NewsListData.class));
    }
}
