/*
 * Performs the campus community's HTTP calls synchronously and turns each JSON reply into the type
 * the interface declares. Each method asks BBSUrlFactory for its endpoint, builds or takes the
 * request parameters, sends them with the inherited mSynClient, and parses the returned string
 * with GsonUtils. Most methods check the client's response code after the call and, on 403, log in
 * through the inherited login() and repeat the request once. Two public reads, queryAllTopic and
 * queryTopicDetail, add the stored user id taken from the context.
 */
package com.belnemex.greencampus.campusBBS.http.impl;

import android.content.Context;
import android.util.Log;

import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.data.TopicMessage;
import com.belnemex.greencampus.campusBBS.http.data.UnreadTopicMessage;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.CommentingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.BaseHttpClientImpl;
import com.belnemex.greencampus.framework.utils.CloseableObjectUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.httpClient.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A method that retries gives the caller one of three outcomes: the parsed reply, null when
 * login() returns null, or an otherwise empty envelope whose mLoginCode holds login()'s result
 * code when that code is not 1.
 */
public class BBSHttpClientImpl extends BaseHttpClientImpl implements BBSHttpClient {

    /**
     * The context goes to the base class; mContext, which queryAllTopic and queryTopicDetail read
     * for the stored user id, is inherited from there.
     */
    public BBSHttpClientImpl(Context context) {
        super(context);
    }

    /**
     * The caller's AddingTopicParams object is posted as the request parameters on both attempts.
     */
    @Override
    public JsonData.StringData addTopic(AddingTopicParams addingTopicParams) {
        // Holds the body of whichever attempt ran last, and that body is what gets parsed.
        String resultString = null;

        String url = BBSUrlFactory.getAddingTopicUrl();

        // 访问请求
        resultString = mSynClient.post(url, addingTopicParams);
        // Read straight after the post, since getResponseCode() takes no argument and reports on
        // the shared client's latest call. A 403 triggers login(); with result code 1 the same
        // params are posted once more, and a second 403 is not handled again: its body is parsed
        // as is.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                // Login failure is reported through an empty envelope: for a login result code of
                // 2 the caller gets mLoginCode 2 and no payload, which tells it apart from a
                // server reply.
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }

            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, addingTopicParams);
        }
        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData removeTopic(String topicId) {
        String resultString = null;

        String url = BBSUrlFactory.getRemovingTopicUrl();

        // 访问请求
        RequestParams params = new RequestParams();
        // The same RequestParams instance is posted again on retry, so it is built only once.
        params.put("topicId", topicId);

        resultString = mSynClient.post(url, params);
        // Same login-and-retry-once flow as addTopic.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }

            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, params);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData collectTopic(String topicId) {
        String resultString = null;

        String url = BBSUrlFactory.getCollectingTopicUrl();

        // 访问请求
        RequestParams params = new RequestParams();
        // Collecting is keyed by the topic id, whereas discollectTopic needs the collectId value
        // instead of this id.
        params.put("topicId", topicId);

        resultString = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, params);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData discollectTopic(String collectId) {
        String resultString = null;

        String url = BBSUrlFactory.getDiscollectingTopicUrl();

        // 访问请求
        RequestParams params = new RequestParams();
        params.put("collectId", collectId);

        resultString = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }

            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, params);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData praiseTopic(String topicId) {
        String resultString = null;

        String url = BBSUrlFactory.getPraisingTopicUrl();

        // 访问请求
        RequestParams params = new RequestParams();
        // Praise is sent with just the topic id and uses the same 403 flow as the other posts.
        params.put("topicId", topicId);

        resultString = mSynClient.post(url, params);
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, params);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData commentTopic(CommentingTopicParams commentingTopicParams) {
        String resultString = null;

        String url = BBSUrlFactory.getCommentingTopicUrl();

        // 访问请求
        resultString = mSynClient.post(url, commentingTopicParams);
        // The retry posts the caller's params object unchanged; it is not rebuilt between
        // attempts.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData targetData = new JsonData.StringData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }

            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, commentingTopicParams);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    /**
     * No status check here: whatever the server answers, including a 403 body, goes straight to
     * the parser.
     */
    @Override
    public Topic.TopicListData queryAllTopic(QueryingTopicParams queryingTopicParams) {
        String resultString = null;

        String url = BBSUrlFactory.getTopicListUrl();

        //加入用户Id
        String userId = UserDetailsManager.getUserId(mContext);
        // Writes into the caller's params object, so that instance keeps the user id after the
        // call; with no stored id (null or empty) the params keep any userId already set.
        if (!StringUtils.isNullOrEmpty(userId))
            queryingTopicParams.setUserId(userId);

        // 访问请求
        resultString = mSynClient.get(url, queryingTopicParams);

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicListData queryPersonalTopic(QueryingTopicParams queryingTopicParams) {
        String resultString = null;

        String url = BBSUrlFactory.getPersonalTopicUrl();

        // 访问请求
        resultString = mSynClient.get(url, queryingTopicParams);
        // GET form of the login-and-retry-once flow; the failure envelope is a TopicListData
        // carrying only mLoginCode.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                Topic.TopicListData targetData = new Topic.TopicListData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }

            // 成功登陆后再次尝试请求
            resultString = mSynClient.get(url, queryingTopicParams);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicListData queryCollectedTopic(QueryingTopicParams queryingTopicParams) {
        String resultString = null;

        String url = BBSUrlFactory.getCollectedTopicUrl();

        // 访问请求
        resultString = mSynClient.get(url, queryingTopicParams);
        // Same flow as queryPersonalTopic, against the collected-topics endpoint.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                Topic.TopicListData targetData = new Topic.TopicListData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.get(url, queryingTopicParams);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, Topic.TopicListData.class);
    }

    @Override
    public Topic.TopicDetailData queryTopicDetail(String topicId) {
        String resultString = null;

        // 准备请求参数
        RequestParams requestParams = new RequestParams();
        requestParams.put("topicId", topicId);

        //添加用户Id
        String userId = UserDetailsManager.getUserId(mContext);
        // Without a stored user id only topicId is sent; this read has no 403 retry.
        if (!StringUtils.isNullOrEmpty(userId))
            requestParams.put("userId", userId);

        String url = BBSUrlFactory.getTopicDetailUrl();

        // 访问请求
        resultString = mSynClient.get(url, requestParams);

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, Topic.TopicDetailData.class);
    }

    @Override
    public BBSCommentReply.BBSCommentData queryTopicComment(String topicId, int page, int row) {
        String resultString = null;

        // 准备请求参数
        RequestParams requestParams = new RequestParams();
        requestParams.put("topicId", topicId);
        // page and row go out as decimal strings, row under the key rows: page 2 and row 10 send
        // page=2 and rows=10.
        requestParams.put("page", String.valueOf(page));
        requestParams.put("rows", String.valueOf(row));

        String url = BBSUrlFactory.getTopicCommentListUrl();

        // 访问请求
        resultString = mSynClient.get(url, requestParams);

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, BBSCommentReply.BBSCommentData.class);
    }

    @Override
    public ImagePath.ImagePathData uploadTopicImage(String imagePath) {
        // Stays null on the early file error, so a missing image yields null without any request
        // being sent.
        ImagePath.ImagePathData imagePathData = null;
        FileInputStream fs = null;

        File uploadImage = new File(imagePath);

        try {
            fs = new FileInputStream(uploadImage);
        } catch (FileNotFoundException e) {
            // Appending an empty string turns a null exception message into the text null, so
            // Log.e always gets a string.
            Log.e("ZteSynHttpClientImpl", e.getMessage() + "");
            return imagePathData;
        }


        String fileName = uploadImage.getName();

        //把文件加入到参数列表中
        RequestParams params = new RequestParams();
        // The stream is attached under the key uploadImage with the file's own name, so a path
        // ending in a.jpg is sent as a.jpg.
        params.put("uploadImage", fs, fileName);

        String url = BBSUrlFactory.getUploadingTopicImageUrl();

        // 请求访问
        String resultString = mSynClient.post(url, params);
        // Closed right after the first post and before the status check, so a retry has to open a
        // fresh stream.
        CloseableObjectUtils.close(fs);

        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                // Returned with only mLoginCode set, as in the other methods' login-failure case.
                imagePathData = new ImagePath.ImagePathData();

                imagePathData.mLoginCode = userDetailData.mResultCode;

                return imagePathData;
            }
            // 成功登陆后再次尝试请求
            try {
                // Reopens the file for the retry; if it is gone by now the method returns null
                // instead of the failure envelope.
                fs = new FileInputStream(uploadImage);
            } catch (FileNotFoundException e) {
                Log.e("ZteSynHttpClientImpl", e.getMessage() + "");
                return null;
            }
            // The fresh stream goes in under the same key and file name, and is closed once the
            // second post returns.
            params.put("uploadImage", fs, fileName);
            resultString = mSynClient.post(url, params);
            CloseableObjectUtils.close(fs);
        }

        // 解析json数据
        return GsonUtils.parseJson(resultString, ImagePath.ImagePathData.class);
    }

    @Override
    public JsonData.StringData removeTopicComment(String topicId, String commentId) {
        String resultString = null;
        RequestParams params = new RequestParams();
        // Both the topic id and the comment id are posted together, and the call is retried once
        // after login on 403.
        params.put("topicId", topicId);
        params.put("commentId", commentId);

        String url = BBSUrlFactory.removeTopicCommentUrl();

        // 请求访问
        resultString = mSynClient.post(url, params);

        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData jsonData = new JsonData.StringData();

                jsonData.mLoginCode = userDetailData.mResultCode;

                return jsonData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.post(url, params);
        }

        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public JsonData.StringData updateTopicHits() {
        String resultString = null;

        // A parameterless GET with no status check; the parsed reply is the only result, even on
        // 403.
        String url = BBSUrlFactory.getUpdatingTopicHits();

        // 访问请求
        resultString = mSynClient.get(url);

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public UnreadTopicMessage.UnreadTopicMessageData queryUnreadMessage() {
        String url = BBSUrlFactory.getUnreadMessageUrl();

        String resultString = mSynClient.get(url);

        // This retry ignores login()'s result: the GET is repeated even when login returned null
        // or a failing code, so no mLoginCode envelope is built and the caller sees only the
        // parsed second reply.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            // 成功登陆后再次尝试请求
            login();

            resultString = mSynClient.get(url);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, UnreadTopicMessage.UnreadTopicMessageData.class);
    }

    @Override
    public TopicMessage.TopicMessageListData queryMyTopicMessage(int page, int row) {
        String resultString = null;

        String url = BBSUrlFactory.getTopicMessageUrl();

        // 准备参数
        RequestParams params = new RequestParams();
        // Same paging encoding as queryTopicComment: page 1 and row 20 send page=1 and rows=20.
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(row));

        // 访问请求
        resultString = mSynClient.get(url, params);

        // The retry reuses the same paging params; a login failure returns a TopicMessageListData
        // holding only mLoginCode.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                TopicMessage.TopicMessageListData jsonData = new TopicMessage.TopicMessageListData();

                jsonData.mLoginCode = userDetailData.mResultCode;

                return jsonData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.get(url, params);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, TopicMessage.TopicMessageListData.class);
    }

    @Override
    public JsonData.StringData removeAllTopiceMessage() {
        String url = BBSUrlFactory.getRemoveAllMessageUrl();

        // Deletion is a GET without parameters; it follows the usual login-and-retry-once flow.
        String resultString = mSynClient.get(url);

        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                JsonData.StringData jsonData = new JsonData.StringData();

                jsonData.mLoginCode = userDetailData.mResultCode;

                return jsonData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.get(url);
        }

        return GsonUtils.parseJson(resultString, JsonData.StringData.class);
    }

    @Override
    public Topic.TopicListData queryOtherTopic(QueryingTopicParams queryingTopicParams) {
        String resultString = null;

        String url = BBSUrlFactory.getOtherTopicUrl();

        // 访问请求
        resultString = mSynClient.get(url, queryingTopicParams);

        // The user to look up comes only from the caller's params; unlike queryAllTopic, nothing
        // is added to them here before the GET and its possible retry.
        if (mSynClient.getResponseCode() == 403) {
            // 如果权限不够，则尝试使用用户信息登录
            UserDetail.UserDetailData userDetailData = login();

            // 无法登录时判断
            if (userDetailData == null)
                return null;
            else if (userDetailData.mResultCode != 1) {
                Topic.TopicListData targetData = new Topic.TopicListData();

                targetData.mLoginCode = userDetailData.mResultCode;

                return targetData;
            }
            // 成功登陆后再次尝试请求
            resultString = mSynClient.get(url, queryingTopicParams);
        }

        // 返回解析后的数据
        return GsonUtils.parseJson(resultString, Topic.TopicListData.class);
    }

}
