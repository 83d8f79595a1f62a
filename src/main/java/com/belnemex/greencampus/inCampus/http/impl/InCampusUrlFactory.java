/*
 * Builds in-campus endpoint URLs from the inherited interface base URL. Login uses the base
 * unchanged, and adverts append a path.
 */
package com.belnemex.greencampus.inCampus.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class InCampusUrlFactory  extends BaseUrlFactory{
	
	static String gerLoginURL() {
		return "" + getInterfaceBaseUrl();
	}
	
	static String gerADURL() {
		return getInterfaceBaseUrl() + "/common!querySchoolAdvertList";
	}
}
