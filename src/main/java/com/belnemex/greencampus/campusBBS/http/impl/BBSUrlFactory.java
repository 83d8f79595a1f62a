/*
 * Builds the server endpoint URLs for the campus community client by appending a fixed action path
 * to getInterfaceBaseUrl() from the base factory; one method instead builds a share-page link on
 * getWebBaseUrl(). Most methods are package-private, so only code in this package, such as
 * BBSHttpClientImpl, can call them.
 */
package com.belnemex.greencampus.campusBBS.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

/**
 * 校园社区的服务端接口地址
 */
public class BBSUrlFactory extends BaseUrlFactory {
    
    /**
     * 查询Topic列表
     */
    static String getTopicListUrl() {
        // The common! paths (topic list, detail, comment list) are the ones the client sends
        // without a login retry on 403.
        return getInterfaceBaseUrl() + "/common!queryTopicList";
    }

    /**
     * 查询个人topic
     */
    static String getPersonalTopicUrl() {
        // The topic! and comment! paths that the client uses are retried after login when the
        // server answers 403.
        return getInterfaceBaseUrl() + "/topic!queryMyTopicList";
    }

    /**
     * 查看他人topic
     */
    static String getOtherTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryUserTopicList";
    }


    /**
     * 查询收藏的topic
     */
    static String getCollectedTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryTopicCollectionList";
    }


    /**
     * 查询Topic详细信息
     */
    static String getTopicDetailUrl() {
        return getInterfaceBaseUrl() + "/common!getTopicById";
    }


    /**
     * 用户上传图片
     */
    static String getUploadingTopicImageUrl() {
        return getInterfaceBaseUrl() + "/topic!uploadTopicImage";
    }


    /**
     * 用户发表Topic的接口
     */
    static String getAddingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopic";
    }


    /**
     * 用户删除自己的Topic申请
     */
    static String getRemovingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!removeTopic";
    }


    /**
     * topic收藏请求
     */
    static String getCollectingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopicCollection";
    }


    /**
     * 取消topic收藏请求
     */
    static String getDiscollectingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!delTopicCollection";
    }


    /**
     * 赞扬话题请求
     */
    static String getPraisingTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!addTopicPraise";
    }

    /**
     * 评论topic
     */
    static String getCommentingTopicUrl() {
        return getInterfaceBaseUrl() + "/comment!addTopicComment";
    }

    /**
     * 查询topic的评论列表
     */
    static String getTopicCommentListUrl() {
        return getInterfaceBaseUrl() + "/common!queryTopicCommentList";
    }

    /**
     * 查询和我相关的话题
     */
    static String getAboutMeTopicUrl() {
        return getInterfaceBaseUrl() + "/topic!queryTopicRelateList";
    }

    /**
     * 删除话题评论
     */
    static String removeTopicCommentUrl() {
        return getInterfaceBaseUrl() + "/comment!removeTopicComment";
    }

    /**
     * 统计用户浏览习惯
     */
    static String getUpdatingTopicHits() {

        // Browsing-log endpoint, requested with a plain GET and no retry.
        return getInterfaceBaseUrl() + "/log!addTopicLog";
    }

    /**
     * 获得分享话题的url地址
     */
    public static String getHtmlContentUrl(String topicId) {
        // Built on the web base rather than the interface base the other methods use.
        String webBaseUrl = getWebBaseUrl();

        // topicId is concatenated without URL encoding, so it must already be safe in a query
        // string: id 42 gives the web base followed by /share.html?topicId=42.
        String htmlContentUrl = "/share.html?topicId=" + topicId;

        return webBaseUrl + htmlContentUrl;
    }


    /**
     * 查询是否有未读回复消息
     */
    public static String getUnreadMessageUrl() {
        // Public, unlike the other interface-path methods, so it can be called from outside this
        // package.
        return getInterfaceBaseUrl() + "/topic!queryUnreadTopicMessages";
    }

    /**
     * 查询回复列表
     */
    static String getTopicMessageUrl() {
        return getInterfaceBaseUrl() + "/topic!queryTopicMessageList";
    }

    /**
     * 删除回复列表的所有消息
     */
    static String getRemoveAllMessageUrl() {
        return getInterfaceBaseUrl() + "/topic!removeAllTopicMessages";
    }

}
