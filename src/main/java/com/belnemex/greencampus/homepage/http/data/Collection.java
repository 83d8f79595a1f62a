/*
 * Holds one saved item from the user's collection list. CollectionData is the top-level response
 * that QueryMyCollection parses, and its payload is a CollectionListData page of these items. Only
 * fields marked @Expose are the ones Gson maps from the JSON.
 */
package com.belnemex.greencampus.homepage.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class Collection {

	/**
	 * This is the outer type given to GsonUtils.parseJson. On a failed re-login it is created
	 * empty, with only mLoginCode set.
	 */
	public static class CollectionData extends JsonData<CollectionListData> {

	}

	public static class CollectionListData extends JsonDataList<Collection> {

	}

	/**
	 * 收藏id
	 */
	@Expose
	public String collectionId;

	/**
	 * 对应校园的id或者是帖子的id
	 */
	@Expose
	public String id;

	/**
	 * 学校名称
	 */
	@Expose
	public String schoolName;

	/**
	 * 头像url
	 */
	@Expose
	public String portraitThumbnailUrl;

	/**
	 * 主题(帖子或者是校园)
	 */
	@Expose
	public String title;

	/**
	 * 内容
	 */
	@Expose
	public String content;

	/**
	 * 来源
	 */
	@Expose
	public String source;

	/**
	 * 副标题
	 */
	@Expose
	public String subTitle;

	@Expose
	public String thumbnailUrl;

	/**
	 * 收藏类型
	 */
	@Expose
	public String type;

	/**
	 * 入库时间
	 */
	@Expose
	public String insertTime;
}
