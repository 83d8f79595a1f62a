/*
 * Gson model for one comment on an article, as returned by queryDiscoveryComment. The comment it
 * answers is nested as another DiscoveryComment, and the nested classes give the JsonData envelope
 * and list shape for paged comment responses.
 */
package com.belnemex.greencampus.discovery.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class DiscoveryComment {

    @Expose
    public String id;

    @Expose
    public String userId;

    @Expose
    public String content;

    @Expose
    public String isAnonym;

    @Expose
    public String insertTime;

    @Expose
    public String logoPath;

    @Expose
    public String nickName;

    /**
     * Filled from the JSON key parentComment; it is null when the key is absent.
     */
    @Expose
    @SerializedName(value = "parentComment")
    public DiscoveryComment relativeComment;


    public static class DiscoveryCommentData extends
            JsonData<DiscoveryCommentList> {

    }

    public static class DiscoveryCommentList extends
            JsonDataList<DiscoveryComment> {

    }
}
