/*
 * Gson model for one entry returned by queryAboutMeCommentList: a comment with its author's
 * display fields, the comment it answers and the article it was posted on. Only @Expose fields
 * take part in parsing, and the two nested classes give the JsonData envelope and list shape the
 * response is parsed into.
 */
package com.belnemex.greencampus.discovery.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class AboutMeComment {

    @Expose
    public String id;

    @Expose
    public String userId;

    @Expose
    public String content;

    @Expose
    public String isAnonym;

    @Expose
    public String articleId;

    @Expose
    public String logoPath;

    @Expose
    public String nickName;

    @Expose
    public String insertTime;

    @Expose
    public String schoolName;

    /**
     * Filled from the JSON key parentComment; because it is a DiscoveryComment, it can itself hold
     * a further parentComment.
     */
    @Expose
    @SerializedName(value = "parentComment")
    public DiscoveryComment relativeComment;

    @Expose
    @SerializedName(value = "article")
    public DiscoveryDetail discoveryDetail;

    /**
     * Parse responses into this envelope type, not into AboutMeCommentList, so that result and
     * login codes are read too.
     */
    public static class AboutMeCommentListData extends
            JsonData<AboutMeCommentList> {

    }

    public static class AboutMeCommentList extends
            JsonDataList<AboutMeComment> {

    }
}
