/*
 * Maps one community topic from the server's JSON and wraps it for the two reply shapes:
 * TopicListData holds a TopicList of topics for the list queries, and TopicDetailData holds a
 * single Topic for the detail query. BBSHttpClientImpl parses responses into these wrappers
 * through GsonUtils. Flags such as isAnonym and isTop arrive as strings, while goodNum and
 * commentNum are ints. The collectId held here is the value discollectTopic takes to undo a
 * collection, not the topic id.
 */
package com.belnemex.greencampus.campusBBS.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;
import java.util.List;

/**
 * 话题信息
 * <p/>
 * 对应的接口有:
 * <li /> #{@link Topic.TopicList} 话题数据项目
 * <li /> #{@link Topic.TopicListData} 话题数据集合
 * <li /> #{@link Topic.TopicDetailData} 话题详细数据
 */
public class Topic implements Serializable {
    /**
     * Java serialization compares this id when it reads a Topic back, so changing it makes Topics
     * serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 话题信息数据
     */
    public static class TopicList extends JsonDataList<Topic> {
    }

    /**
     * 有关话题系统的数据项目
     */
    public static class TopicListData extends JsonData<TopicList> {
    }

    /**
     * 有关话题系统的数据项目
     */
    public static class TopicDetailData extends JsonData<Topic> {
    }

    /**
     * 话题ID
     */
    @Expose
    public String id;

    /**
     * 学校ID
     */
    @Expose
    public String schoolId;

    /**
     * 学校名称
     */
    @Expose
    public String schoolName;
    /**
     * 系名称
     */
    @Expose
    public String facultiesName;
    /**
     * 用户Id
     */
    @Expose
    public String userId;

    /**
     * 用户昵称
     */
    @Expose
    public String nickName;
    /**
     * 用户头像
     */
    @Expose
    public String logoPath;

    /**
     * 性别
     */
    @Expose
    public String sex;

    /**
     * 是否是匿名用户 0:普通用户，1：匿名用户
     */
    @Expose
    public String isAnonym;

    /**
     * 生成时间
     */
    @Expose
    public String insertTime;

    /**
     * 内容
     */
    @Expose
    public String content;

    /**
     * 赞扬信息
     */
    @Expose
    public String praise;

    /**
     * 收藏标志符
     */
    @Expose
    public String collectId;

    /**
     * 是否置顶
     */
    @Expose
    public String isTop;

    /**
     * 点赞数
     */
    @Expose
    public int goodNum;

    /**
     * 评论数
     */
    @Expose
    public int commentNum;

    /**
     * 缩略图路径
     */
    @Expose
    public String thumbnailUrl;
    /**
     * 图片列表
     */
    @Expose
    public List<ImagePath> images;

}
