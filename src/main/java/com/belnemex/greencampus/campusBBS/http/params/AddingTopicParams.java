/*
 * Builds the form fields for posting a topic: each setter stores one string value in the inherited
 * RequestParams map, booleans as "1" or "0", and an image path list joined into one string by
 * StringUtils.formatStringList.
 */
package com.belnemex.greencampus.campusBBS.http.params;

import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.httpClient.RequestParams;

import java.util.List;

/**
 * @FileName: AddingTopicParams.java
 * @Description: 添加话题请求参数
 */

public class AddingTopicParams extends RequestParams {

    public void setContent(String content) {
        put("content", content);
    }

    public void setAnonym(boolean isAnonym) {
        put("isAnonym", String.valueOf(isAnonym ? 1 : 0));
    }

    /**
     * Stores the joined image path list under the imagePaths key.
     */
    public void setSortRule(List<String> imagePaths) {
        String imageSting = StringUtils.formatStringList(imagePaths);
        put("imagePaths", imageSting);
    }

    public void setUniqueId(String uuid) {
        put("uniqueId", uuid);
    }

    public void setRetry(boolean isRetry) {
        put("isRetry", String.valueOf(isRetry ? 1 : 0));
    }
}
