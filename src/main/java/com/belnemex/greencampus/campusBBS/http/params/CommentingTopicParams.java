/*
 * Builds the form fields for commenting on a topic: each setter writes one string entry into the
 * inherited RequestParams map, with flags sent as "1" or "0".
 */
package com.belnemex.greencampus.campusBBS.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * @FileName: CommentingTopicParams.java
 * @Description: 评论话题请求参数
 */

public class CommentingTopicParams extends RequestParams {

    public void setContent(String content) {
        put("content", content);
    }

    public void setTopicId(String topicId) {
        put("topicId", topicId);
    }

    public void setcommentId(String commentId) {
        put("commentId", commentId);
    }

    /**
     * The key sent is replyUserId.
     */
    public void setReplyedUserId(String userId) {
        put("replyUserId", userId);
    }

    /**
     * isAnonym is a boxed Boolean that is unboxed here, so it must not be null.
     */
    public void setAnonym(Boolean isAnonym) {
        put("isAnonym", (isAnonym ? "1" : "0"));
    }

    public void setUniqueId(String uuid) {
        put("uniqueId", uuid);
    }

    public void setRetry(boolean isRetry) {
        put("isRetry", String.valueOf(isRetry ? 1 : 0));
    }

}
