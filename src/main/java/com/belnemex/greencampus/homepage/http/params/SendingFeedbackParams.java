/*
 * Fills a RequestParams map with the text, unique id and retry flag of a feedback submission.
 */
package com.belnemex.greencampus.homepage.http.params;

import com.belnemex.httpClient.RequestParams;

/**
 * 功能：发送意见反馈的参数
 */
public class SendingFeedbackParams extends RequestParams{

	public void setContent(String content){
		put("content", content);
	}
	
	public void setUniqueId(String uuid){
		put("uniqueId", uuid);
	}
	
	public void setRetry(boolean isRetry){
		// The flag is sent as "1" or "0" rather than "true" or "false".
		put("isRetry", String.valueOf(isRetry?1:0));
	}
}
