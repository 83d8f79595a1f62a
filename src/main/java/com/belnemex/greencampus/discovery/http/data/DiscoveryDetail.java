/*
 * Gson model for one article as listed by queryDiscoveryList and queryBanners. It holds text and
 * metadata as strings and counters as ints. It is Serializable so an article can be handed between
 * components. The nested classes give the JsonData envelope and list shape used for both list
 * calls.
 */
package com.belnemex.greencampus.discovery.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

import java.io.Serializable;

public class DiscoveryDetail implements Serializable{

	private static final long serialVersionUID = 1L;

	@Expose
	public String id;

	@Expose
	public String title;

	@Expose
	public String subTitle;

	@Expose
	public String author;

	@Expose
	public String typeCode;

	@Expose
	public String typeName;

	@Expose
	public String thumbnail;

	@Expose
	public String status;

	@Expose
	public String publishTime;

	@Expose
	public String updateTime;

	@Expose
	public String content;

	@Expose
	public String collectId;

	@Expose
	public String praise;

	/**
	 * The int counters stay 0 when the key is missing from the JSON, so 0 can mean either absent
	 * or a real zero.
	 */
	@Expose
	public int goodNum;

	@Expose
	public int hits;

	@Expose
	public int commentNum;

	/**
	 * Envelope type that both list calls parse their responses into.
	 */
	public static class DiscoveryListData extends JsonData<DiscoveryList> {
	}

	public static class DiscoveryList extends JsonDataList<DiscoveryDetail> {
	}
}
