/*
 * Request parameters for adding a comment, each setter storing one value under a fixed key, with
 * the two flags sent as "1" or "0".
 */
package com.belnemex.greencampus.discovery.http.params;

import com.belnemex.httpClient.RequestParams;

public class AddingDiscoveryCommentParams extends RequestParams{

    public void setDiscoveryId(String id){
        // The discovery id goes out under the key "articleId", not "discoveryId".
        put("articleId",id);
    }

    public void setContent(String content){
        put("content",content);
    }

    public void setCommentId(String commentId){
        put("commentId",commentId);
    }

    public void setReplyUserId(String replyId){
        put("replyUserId",replyId);
    }

    public void setAnonym(boolean isAnonym){
        // A boolean is sent as text: true becomes "1" and false becomes "0".
        put("isAnonym",String.valueOf(isAnonym ?1:0));
    }

    public void setUniqueId(String uuid){
        put("uniqueId",uuid);
    }

    public void setRetry(boolean isRetry){
        // Same encoding as the anonymity flag: true is "1", false is "0".
        put("isRetry",String.valueOf(isRetry ? 1:0));
    }
}
