/*
 * Holds one hobby option as an id and name pair. HobbyData wraps a HobbyListData list, and
 * queryHobby returns it.
 */
package com.belnemex.greencampus.homepage.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class Hobby {

	public static class HobbyData extends JsonData<HobbyListData> {

	}

	public static class HobbyListData extends JsonDataList<Hobby> {

	}

	@Expose
	public String id;

	@Expose
	public String name;
	
	public boolean selected;

}
