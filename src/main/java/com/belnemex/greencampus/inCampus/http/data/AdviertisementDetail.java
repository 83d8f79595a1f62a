/*
 * Gson model for one advert, with a type, up to three image URLs, a target URL and text. The
 * nested types wrap a list of adverts in JsonDataList and JsonData.
 */
package com.belnemex.greencampus.inCampus.http.data;

import com.google.gson.annotations.Expose;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.http.data.JsonDataList;

public class AdviertisementDetail {
	
	@Expose
	public int adType ; 
	
	@Expose
	public String imageUrl1 ; 
	
	@Expose
	public String imageUrl2 ; 
	
	@Expose
	public String imageUrl3 ;
	
	@Expose
	public String gotoUrl ; 
	
	@Expose
	public String content; 
	
	public static class AdviertisementList extends JsonDataList<AdviertisementDetail>{
		
	}
	
	public static class AdviertisementListData extends JsonData<AdviertisementList>{}
}
