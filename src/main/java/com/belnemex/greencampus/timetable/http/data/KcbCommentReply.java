/*
 * Models a two-level comment thread: KcbCommentData wraps a CommentList of KcbComment. Each
 * KcbComment reads its replies from the JSON key childs as KcbCommentReply objects. Replies name
 * both their author and the user replied to, each with its own anonymity flag.
 */
package com.belnemex.greencampus.timetable.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

public class KcbCommentReply
{
	@Expose
	public String commentId;

	@Expose
	public String userId;

	@Expose
	public String content;
	
	@Expose
	public String replyUserId;
	
	@Expose
	public String replyUserName;
	
	@Expose
	public int isAnonym;
	
	@Expose
	public int replyIsAnonym;
	
	@Expose
	public String nickname;
	
	/**
	 * Holds top-level comments, not replies, even though it sits in the reply class.
	 */
	public static class CommentList extends JsonDataList<KcbComment>
	{
		
	}
	
	public static class KcbCommentData extends JsonData<CommentList>
	{
		
	}

	public static class KcbComment
	{
		@Expose
		public String commentId;
		@Expose
		public String userId;
		@Expose
		public String nickname;
		@Expose
		public String content;
		@Expose
		public int isAnonym;
		@Expose
		public String logoPath;
		@Expose
		public String insertTime;

		@Expose
		@SerializedName("childs")
		public List<KcbCommentReply> replyList;
	}
}
