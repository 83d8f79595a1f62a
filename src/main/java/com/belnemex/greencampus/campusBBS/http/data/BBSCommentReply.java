package com.belnemex.greencampus.campusBBS.http.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.util.List;

/**
 * 话题评论回复信息
 * <p/>
 * 对应的接口有:
 * <li /> #{@link BBSCommentReply.BBSCommentList} 话题评论数据项目
 * <li /> #{@link BBSCommentReply.BBSCommentData} 话题评论数据
 * <li /> #{@link com.belnemex.greencampus.campusBBS.http.BBSHttpClient}#queryTopicComment(String, int, int) 根据话题查询话题评论列表
 */
public class BBSCommentReply {
    /**
     * 回复id
     */
    @Expose
    public String id;
    /**
     * 回复人id
     */
    @Expose
    public String userId;
    /**
     * 回复人的昵称
     */
    @Expose
    public String nickName;
    /**
     * 是否对方匿名 1是，0否
     */
    @Expose
    public int replyIsAnonym;
    /**
     * 被回复人id
     */
    @Expose
    public String replyUserId;
    /**
     * 被回复人姓名
     */
    @Expose
    public String replyUserName;
    /**
     * 回复内容
     */
    @Expose
    public String content;
    /**
     * 是否匿名 0 普通，1匿名
     */
    @Expose
    public String isAnonym;

    /**
     * BBSComment 接口
     */
    public static class BBSCommentData extends JsonData<BBSCommentList> {
    }

    /**
     * 话题的评论列表
     */
    public static class BBSCommentList extends JsonDataList<Comment> {
    }

    /**
     * Topic的评论功能项
     */
    public static class Comment {
        /**
         * 评论id
         */
        @Expose
        public String id;

        /**
         * 回复人id
         */
        @Expose
        public String userId;

        /**
         * 回复人昵称
         */
        @Expose
        public String nickName;

        /**
         * 回复人头像路径
         */
        @Expose
        public String logoPath;

        /**
         * 是否匿名 0 普通用户，1匿名用户
         */
        @Expose
        public int isAnonym;

        /**
         * 回复时间
         */
        @Expose
        public String insertTime;

        /**
         * 回复内容
         */
        @Expose
        public String content;

        /**
         * 回复发表人学号 回复评论时有用
         */
        @Expose
        public String replyStuId;

        /**
         * 子回复列表
         */
        @Expose
        @SerializedName("childs")
        public List<BBSCommentReply> replyList;
    }
}
