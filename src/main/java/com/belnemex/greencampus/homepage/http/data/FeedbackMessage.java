/*
 * Holds one reply in the feedback thread. FeedbackMessageListData is what queryFeedback parses,
 * and it wraps a FeedbackMessageList of these entries.
 */
package com.belnemex.greencampus.homepage.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class FeedbackMessage {
	/**
	 * When re-login fails, this is returned empty, with only mLoginCode filled in.
	 */
	public static class FeedbackMessageListData extends
			JsonData<FeedbackMessageList> {

	}

	public static class FeedbackMessageList extends
			JsonDataList<FeedbackMessage> {

	}

	/**
	 * 意见建议回复内容
	 */
	@Expose
	public String content;

	/**
	 * 回复时间
	 */
	@Expose
	public String insertTime;

	/**
	 * 消息来源标识
	 */
	@Expose
	public int flag;

	/**
	 * 回复人
	 */
	@Expose
	public String nickName;

	/**
	 * 回复人id
	 */
	@Expose
	public String userId;
}
