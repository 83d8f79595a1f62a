/*
 * Collects the form fields for adding a comment as string key/value pairs in the inherited
 * RequestParams, with one setter per field; booleans are sent as "1" or "0".
 */
package com.belnemex.greencampus.timetable.http.params;

import com.belnemex.httpClient.RequestParams;

public class AddingCommentParams extends RequestParams {

	public void setArticleId(String id) {
		put("articleId", id);
	}
	public void setNewsId(String id) {
		put("bulletinId", id);
	}
	public void setScheduleId(String scheduleId) {
		put("scheduleId", scheduleId);
	}
	
	public void setContent(String content) {
		put("content", content);
	}
	
	public void setCommentId(String commentId) {
		put("commentId", commentId);
	}
	
	public void setReplyUserId(String replyId) {
		put("replyUserId", replyId);
	}
	
	public void setAnonym(boolean isAnonym) {
		put("isAnonym", String.valueOf(isAnonym ? 1 : 0));
	}
	
	public void setUniqueId(String uuid) {
		put("uniqueId", uuid);
	}
	
	public void setRetry(boolean isRetry) {
		put("isRetry", String.valueOf(isRetry ? 1 : 0));
	}
	/**
	 * Writes the same replyUserId key as setReplyUserId, so whichever of the two is called last
	 * decides the value.
	 */
	public void setReplyStuId(String replyUserId){
		put("replyUserId", replyUserId);
	}
}
