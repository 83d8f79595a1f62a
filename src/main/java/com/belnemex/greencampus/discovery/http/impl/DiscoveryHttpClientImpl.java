/*
 * Sends discovery requests synchronously through the inherited mSynClient and turns each JSON body
 * into a typed model with GsonUtils. URLs come from DiscoveryUrlFactory. Calls tied to the current
 * user follow one pattern: send the request, and if the response code is 403, call the inherited
 * login() and, when it succeeds, send the same request once more and parse that second body. When
 * login fails, those calls return an otherwise empty result whose mLoginCode holds the login
 * result code, so callers can tell a login failure apart from a server error.
 */
package com.belnemex.greencampus.discovery.http.impl;

import android.content.Context;

import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.AboutMeComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryCategory;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.httpClient.RequestParams;

public class DiscoveryHttpClientImpl extends BaseHttpClientImpl implements
        DiscoveryHttpClient {

    /**
     * mContext, mSynClient and login() used below all come from BaseHttpClientImpl.
     */
    public DiscoveryHttpClientImpl(Context context) {
        super(context);
    }

    @Override
    public DiscoveryDetail.DiscoveryListData queryDiscoveryList(
            QueryingDiscoveryParams queryingDiscoveryParams) {
        final String url = DiscoveryUrlFactory.getQueryingListUrl();

        // The user id is set on the caller's params object only when one is stored; otherwise the
        // list is requested without it.
        String userId = UserDetailsManager.getUserId(mContext);
        if (!StringUtils.isNullOrEmpty(userId)) {
            queryingDiscoveryParams.setUserId(userId);
        }

        // The params object is passed whole to the GET, including any userId just set on it.
        final String json = mSynClient.get(url, queryingDiscoveryParams);
        return GsonUtils.parseJson(json, DiscoveryDetail.DiscoveryListData.class);
    }

    @Override
    public DiscoveryDetail.DiscoveryListData queryBanners(String typeCode) {
        final String url = DiscoveryUrlFactory.getQueryingBannersUrl();
        final RequestParams params = new RequestParams();
        // The category code is sent as typeCode to pick which banners come back.
        params.put("typeCode", typeCode);

        final String json = mSynClient.get(url, params);
        return GsonUtils.parseJson(json, DiscoveryDetail.DiscoveryListData.class);
    }

    @Override
    public JsonData.StringData removeDiscoveryComment(String commentId) {
        final RequestParams params = new RequestParams();
        params.put("commentId", commentId);

        final String url = DiscoveryUrlFactory.getRemovingCommentUrl();
        // getResponseCode is read right after this post, so it reflects this request and must be
        // checked before any other request is sent on mSynClient.
        String json = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            // A null login result makes the whole call return null, so callers must handle null as
            // well as an error envelope.
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            // A result code of 1 counts as a successful login; the same params are posted once
            // more, and if that also gets 403 its body is parsed as-is with no further retry.
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                // Only mLoginCode is set on this result; for example, a login result code of 2
                // comes back as a StringData whose mLoginCode is 2 and whose other fields keep
                // their defaults.
                final JsonData.StringData errorData = new JsonData.StringData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData addDiscoveryComment(AddingDiscoveryCommentParams params) {
        final String url = DiscoveryUrlFactory.getAddingCommentUrl();

        // Posts the caller's params object directly and reuses it unchanged for the retry.
        String json = mSynClient.post(url, params);

        // Same 403, login and single-retry handling as removeDiscoveryComment.
        if (mSynClient.getResponseCode() == 403) {
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                final JsonData.StringData errorData = new JsonData.StringData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }

    @Override
    public DiscoveryComment.DiscoveryCommentData queryDiscoveryComment(String discoveryId, int pageIdx,
                                                                       int pageSize) {
        final RequestParams params = new RequestParams();
        params.put("articleId", discoveryId);
        // Page index and size are turned into strings, e.g. pageIdx 2 and pageSize 20 become
        // page=2 and rows=20; this read does not retry on 403.
        params.put("page", String.valueOf(pageIdx));
        params.put("rows", String.valueOf(pageSize));
        final String url = DiscoveryUrlFactory.getQueryingCommentUrl();
        final String json = mSynClient.get(url, params);
        return GsonUtils.parseJson(json, DiscoveryComment.DiscoveryCommentData.class);
    }

    @Override
    public JsonData.StringData collectDiscovery(String discoveryId) {
        final String url = DiscoveryUrlFactory.getCollectingUrl();
        final RequestParams params = new RequestParams();
        params.put("articleId", discoveryId);
        // Adding a collection is a POST and goes through the 403, login and retry path.
        String json = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                final JsonData.StringData errorData = new JsonData.StringData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData discollectDiscovery(String collectId) {
        final String url = DiscoveryUrlFactory.getDiscollectingUrl();
        final RequestParams params = new RequestParams();
        // The collection is removed by its collectId, not by the article id.
        params.put("collectId", collectId);

        String json = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                final JsonData.StringData errorData = new JsonData.StringData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }

    @Override
    public DiscoveryCategory.DiscoveryCategoryListData queryCategory() {
        final String url = DiscoveryUrlFactory.getQueryingCategoryUrl();
        // A plain GET with no parameters and no 403 handling; the result depends only on the
        // server.
        final String json = mSynClient.get(url);
        return GsonUtils.parseJson(json, DiscoveryCategory.DiscoveryCategoryListData.class);
    }

    @Override
    public DiscoveryCategory.DiscoveryCategoryListData queryBannerCategory() {
        final String url = DiscoveryUrlFactory.getBannerCategoryUrl();
        // Parses into the same category envelope as queryCategory, so DisplayMode and
        // subCategories apply to banner categories too.
        final String json = mSynClient.get(url);
        return GsonUtils.parseJson(json, DiscoveryCategory.DiscoveryCategoryListData.class);
    }

    @Override
    public AboutMeComment.AboutMeCommentListData queryAboutMeCommentList(int pageIdx, int pageSize) {
        final String url = DiscoveryUrlFactory.getQueryingAboutMeCommmentUrl();
        final RequestParams params = new RequestParams();
        params.put("page", String.valueOf(pageIdx));
        params.put("rows", String.valueOf(pageSize));
        // This query is sent as a POST with paging params, unlike the comment query above, which
        // uses GET.
        String json = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                // A login failure here returns an empty AboutMeCommentListData carrying
                // mLoginCode, not a StringData.
                final AboutMeComment.AboutMeCommentListData errorData = new AboutMeComment.AboutMeCommentListData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, AboutMeComment.AboutMeCommentListData.class);
    }

    @Override
    public JsonData.StringData getUnreadedReplyCount(String lastReadTime) {
        final String url = DiscoveryUrlFactory.getQueryingUnreadedReplyCountUrl();
        final RequestParams params = new RequestParams();
        params.put("lastReadTime", lastReadTime);
        String json = mSynClient.get(url, params);

        // Unlike the other retrying calls, the login result is not checked here: the GET is always
        // repeated after login() and the second body is parsed, so this method never returns null
        // from this branch.
        if (mSynClient.getResponseCode() == 403) {
            login();
            json = mSynClient.get(url, params);
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData praiseDiscovery(String discoveryId) {
        final String url = DiscoveryUrlFactory.getPraiseUrl();
        final RequestParams params = new RequestParams();
        // Praise is sent as articleId and goes through the same 403, login and single-retry path
        // as collecting.
        params.put("articleId", discoveryId);

        String json = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            final UserDetail.UserDetailData userDetail = login();
            if (userDetail == null)
                return null;
            if (userDetail.mResultCode == 1) {
                json = mSynClient.post(url, params);
            } else {
                final JsonData.StringData errorData = new JsonData.StringData();
                errorData.mLoginCode = userDetail.mResultCode;
                return errorData;
            }
        }

        return GsonUtils.parseJson(json, JsonData.StringData.class);
    }
}
