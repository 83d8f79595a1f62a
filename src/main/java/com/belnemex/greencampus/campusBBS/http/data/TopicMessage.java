/*
 * Maps one reply or action message about a topic: the topic's id, content and thumbnail, plus the
 * acting user's details and the reply text. queryMyTopicMessage parses each page of these into the
 * nested envelope.
 */
package com.belnemex.greencampus.campusBBS.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

/**
 * 关于话题的消息
 */
public class TopicMessage {
    /**
     * Envelope that queryMyTopicMessage parses into; its payload is a TopicMessageList.
     */
    public static class TopicMessageListData extends JsonData<TopicMessageList> {
    }

    /**
     * Holds the requested page of messages.
     */
    public static class TopicMessageList extends JsonDataList<TopicMessage> {
    }

    /**
     * 话题id
     */
    @Expose
    public String topicId;
    /**
     * 消息类型
     */
    @Expose
    public String actionType;
    /**
     * 话题内容
     */
    @Expose
    public String topicContent;
    /**
     * 话题缩略图
     */
    @Expose
    public String topicThumbnail;
    /**
     * 校园名称
     */
    @Expose
    public String schoolName;
    /**
     * 操作的用户
     */
    @Expose
    public String actionUser;
    /**
     * 用户昵称
     */
    @Expose
    public String nickName;
    /**
     * 头像路径
     */
    @Expose
    public String logoPath;
    /**
     * 回复的内容
     */
    @Expose
    public String content;
    /**
     * 回复时间
     */
    @Expose
    public String insertTime;
}
