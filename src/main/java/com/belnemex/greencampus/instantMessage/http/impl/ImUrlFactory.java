/*
 * Builds each IM endpoint by appending a fixed action path to the inherited interface base URL.
 * The methods are package-private, so they serve the client in this package.
 */
package com.belnemex.greencampus.instantMessage.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

/**
 * 聊天和找人的接口地址
 */
public class ImUrlFactory extends BaseUrlFactory {

	static String getSearchUserUrl() {
		return getInterfaceBaseUrl() + "/user!searchUser";
	}

	static String getSameSchoolUserUrl() {
		return getInterfaceBaseUrl() + "/user!getSameSchoolUser";
	}

	static String getSameHobbyUserUrl() {
		return getInterfaceBaseUrl() + "/user!getSameHobbyUser";
	}

	static String getHxStatusUrl() {
		return getInterfaceBaseUrl() + "/user!getHxStatus";
	}
}
