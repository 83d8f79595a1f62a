/*
 * Declares the blocking calls the discovery screens make against the server: listing articles and
 * banners, paging, adding and removing comments, collecting, uncollecting and praising an article,
 * reading categories, and fetching the comments and unread-reply count for the current user. Each
 * call returns a framework JsonData wrapper parsed from the response body. The implementation in
 * this package retries the user-specific calls once after a fresh login when the server answers
 * 403.
 */
package com.belnemex.greencampus.discovery.http;

import com.belnemex.greencampus.discovery.http.data.AboutMeComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.http.data.JsonData;

public interface DiscoveryHttpClient {

    public DiscoveryDetail.DiscoveryListData queryDiscoveryList(
            QueryingDiscoveryParams queryingDiscoveryParams);

    public DiscoveryDetail.DiscoveryListData queryBanners(String typeCode);

    public JsonData.StringData removeDiscoveryComment(String commentedId);

    public JsonData.StringData addDiscoveryComment(
            AddingDiscoveryCommentParams params);

    /**
     * pageIdx and pageSize go to the server unchanged as the page and rows parameters.
     */
    public DiscoveryComment.DiscoveryCommentData queryDiscoveryComment(String discoveryId,
                                                                       int pageIdx, int pageSize);

    public JsonData.StringData collectDiscovery(String discoveryId);

    /**
     * Takes a collection id, sent as collectId, whereas collectDiscovery takes the article id.
     */
    public JsonData.StringData discollectDiscovery(String collectId);

    public DiscoveryCategory.DiscoveryCategoryListData queryCategory();

    public AboutMeComment.AboutMeCommentListData queryAboutMeCommentList(int pageIdx, int pageSize);

    public JsonData.StringData getUnreadedReplyCount(String lastReadTime);

    public JsonData.StringData praiseDiscovery(String discoveryId);

    public DiscoveryCategory.DiscoveryCategoryListData queryBannerCategory();
}
