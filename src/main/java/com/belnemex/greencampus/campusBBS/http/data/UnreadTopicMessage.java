/*
 * Holds the unread-reply summary, a count and one avatar path, which queryUnreadMessage returns.
 */
package com.belnemex.greencampus.campusBBS.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;

/**
 * 查看未读消息
 */
public class UnreadTopicMessage {
    /**
     * 头像路径
     */
    @Expose
    public String logoPath;
    /**
     * 总数
     */
    @Expose
    public int count;


    /**
     * Envelope that queryUnreadMessage parses into.
     */
    public static class UnreadTopicMessageData extends JsonData<UnreadTopicMessage> {
    }
}
