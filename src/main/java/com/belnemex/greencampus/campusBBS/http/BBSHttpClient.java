package com.belnemex.greencampus.campusBBS.http;

import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.data.TopicMessage;
import com.belnemex.greencampus.campusBBS.http.data.UnreadTopicMessage;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.CommentingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;

/**
 * 校园社区Http请求功能集
 */
public interface BBSHttpClient {
    /**
     * 发表话题
     * 
     * @param addingTopicParams 发表话题的参数
     * @return 返回请求结果
     */
    public JsonData.StringData addTopic(AddingTopicParams addingTopicParams);
    
    /**
     * 发表评论
     * 
     * @param commentingTopicParams 发表评论的参数
     * @return 返回请求结果
     */
    public JsonData.StringData commentTopic(CommentingTopicParams commentingTopicParams);
    
    /**
     * 收藏话题
     * 
     * @param topicId 要收藏的话题的id
     * @return 返回请求结果
     */
    public JsonData.StringData collectTopic(String topicId);
    
    /**
     * 取消收藏话题 
     * 
     * @param collectId 要取消收藏的话题的CollectId
     * @return 返回请求结果
     */
    public JsonData.StringData discollectTopic(String collectId);
    
    /**
     * 赞扬话题 
     * 
     * @param topicId 要赞扬的话题的id
     * @return 返回请求结果
     */
    public JsonData.StringData praiseTopic(String topicId);
    
    
    /**
     * 删除话题
     * <p/>
     * 属于需要登录的服务
     *
     * @param topicId 要删除的话题的id
     * @return 删除结果
     */
    public JsonData.StringData removeTopic(String topicId);

    /**
     * 查询话题列表
     * <p/>
     *
     * @param queryingTopicParams 查询话题列表的参数
     * @return 返回指定的话题列表
     */
    public Topic.TopicListData queryAllTopic(QueryingTopicParams queryingTopicParams);

    /**
     * 查询个人话题
     *
     * @param queryingTopicParams 查询话题列表的参数
     * @return 返回指定的话题列表
     */
    public Topic.TopicListData queryPersonalTopic(QueryingTopicParams queryingTopicParams);

    /**
     * 查询自己收藏的话题
     *
     * @param queryingTopicParams 查询话题列表的参数
     * @return 返回指定的话题列表
     */
    public Topic.TopicListData queryCollectedTopic(QueryingTopicParams queryingTopicParams);

    /**
     * 查询话题详细信息
     * <p/>
     * 未登录时可以不带用户id
     *
     * @param topicId 要查询的话题的id
     * @return 返回话题详细信息
     */
    public Topic.TopicDetailData queryTopicDetail(String topicId);

    /**
     * 上传图片到服务器中
     *
     * @param imagePath 要上传图片的路径
     * @return 返回图片上传成功后的图片路径
     */
    public ImagePath.ImagePathData uploadTopicImage(String imagePath);

    /**
     * 查询话题的评论
     *
     * @param topicId 话题id
     * @param page    当前页数
     * @param row     每页行数
     * @return 返回请求结果
     */
    public BBSCommentReply.BBSCommentData queryTopicComment(String topicId, int page, int row);

    /**
     * 删除自己发表的话题下的评论
     *
     * @param topicId   评论所属的话题id
     * @param commentId 要删除的评论的id
     * @return 返回请求结果
     */
    public JsonData.StringData removeTopicComment(String topicId, String commentId);

    /**
     * 提交用户浏览
     * <p/>
     * 此功能只提交用户浏览
     *
     * @return 返回请求结果
     */
    public JsonData.StringData updateTopicHits();

    /**
     * 查看是否有未查看的回复消息，如果有则告诉他总共有多少回复消息，最后话题的头像
     *
     * @return 返回未读消息的情况
     */
    public UnreadTopicMessage.UnreadTopicMessageData queryUnreadMessage();

    /**
     * 根据页数及行数查询回复列表
     *
     * @param page 页数
     * @param row  行数
     * @return 返回消息列表
     */
    public TopicMessage.TopicMessageListData queryMyTopicMessage(int page, int row);

    /**
     * 删除所有回复消息
     */
    public JsonData.StringData removeAllTopiceMessage();

    /**
     * 根据用户id，查询该用户发表的话题
     *
     * @param queryingTopicParams 查询话题列表的参数
     * @return 返回指定的话题列表
     */
    public Topic.TopicListData queryOtherTopic(QueryingTopicParams queryingTopicParams);

}
