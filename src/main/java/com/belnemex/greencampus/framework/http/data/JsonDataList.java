/*
 * List payload holding the items in data and a count, both read from JSON.
 */
package com.belnemex.greencampus.framework.http.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class JsonDataList<T> {
	@Expose
	public List<T> data;
	@Expose
	public int count;
}
