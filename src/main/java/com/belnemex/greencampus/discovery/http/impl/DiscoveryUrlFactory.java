/*
 * Builds the server URLs for the discovery calls by joining a fixed action path to a base URL from
 * BaseUrlFactory. The request getters are package-private and are used only by
 * DiscoveryHttpClientImpl. getHtmlContentUrl is public and targets the web base instead, for
 * showing an article page.
 */
package com.belnemex.greencampus.discovery.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class DiscoveryUrlFactory extends BaseUrlFactory {

    /**
     * Each getter calls getInterfaceBaseUrl() on every use, so it reflects whatever base the
     * parent returns at that moment.
     */
    static String getQueryingListUrl() {
        return getInterfaceBaseUrl() + "/article!queryArticleList";
    }

    static String getQueryingBannersUrl() {
        return getInterfaceBaseUrl() + "/article!querySlideArticleList";
    }

    static String getRemovingCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!removeArticleComment";
    }

    static String getAddingCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!addArticleComment";
    }

    static String getQueryingCommentUrl() {
        return getInterfaceBaseUrl() + "/article!queryArticleCommentList";
    }

    static String getCollectingUrl() {
        return getInterfaceBaseUrl() + "/user!addArticleCollection";
    }

    static String getDiscollectingUrl() {
        return getInterfaceBaseUrl() + "/user!delArticleCollection";
    }

    static String getQueryingCategoryUrl() {
        return getInterfaceBaseUrl() + "/article!queryArticleTypeList";
    }

    static String getBannerCategoryUrl() {
        return getInterfaceBaseUrl() + "/article!queryArticleTypeBanners";
    }

    /**
     * Read by queryAboutMeCommentList, which posts page and rows to this path.
     */
    static String getQueryingAboutMeCommmentUrl() {
        return getInterfaceBaseUrl() + "/comment!queryMyArticleCommentList";
    }

    static String getQueryingUnreadedReplyCountUrl() {
        return getInterfaceBaseUrl() + "/comment!getUnreadArticleCommentCount";
    }

    static String getPraiseUrl() {
        return getInterfaceBaseUrl() + "/user!addArticlePraise";
    }

    /**
     * newsId is appended as given with no URL encoding, e.g. newsId 42 yields the web base
     * followed by /discover.html?newsId=42.
     */
    public static String getHtmlContentUrl(String newsId) {
        return getWebBaseUrl() + "/discover.html?newsId=" + newsId;
    }
}
