/*
 * Declares the two synchronous in-campus calls: a login that returns a string payload, and an
 * advert query that returns a list of AdviertisementDetail entries.
 */
package com.belnemex.greencampus.inCampus.http;

import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.inCampus.http.data.AdviertisementDetail;
import com.belnemex.greencampus.inCampus.http.params.AdParams;
import com.belnemex.greencampus.framework.http.params.LoginParams;

public interface InCampusHttpClient {
	
	public JsonData.StringData login(LoginParams param) ; 
	
	public AdviertisementDetail.AdviertisementListData queryAdviertisement(AdParams params) ; 
}
