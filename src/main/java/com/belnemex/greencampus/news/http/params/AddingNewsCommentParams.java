/*
 * Collects the form fields for posting a comment on a news item; each setter passes one value to
 * the inherited put under a fixed request key.
 */
package com.belnemex.greencampus.news.http.params;

import com.belnemex.httpClient.RequestParams;

public class AddingNewsCommentParams extends RequestParams {
	public void setNewsId(String id) {
		// The news id goes out under the key bulletinId.
		put("bulletinId", id);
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
		// Both boolean flags here are sent as the text 1 or 0, not true or false.
		put("isAnonym", String.valueOf(isAnonym ? 1 : 0));
	}

	public void setUniqueId(String uuid) {
		put("uniqueId", uuid);
	}

	public void setRetry(boolean isRetry) {
		put("isRetry", String.valueOf(isRetry ? 1 : 0));
	}
}
