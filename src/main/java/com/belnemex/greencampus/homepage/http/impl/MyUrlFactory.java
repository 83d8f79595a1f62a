/*
 * Each method appends one fixed endpoint path to the base address from
 * BaseUrlFactory.getInterfaceBaseUrl(). The methods are package-private statics, so only classes
 * in this package, such as MyHttpClientImpl, can call them. The base is read again on every call,
 * so a URL always reflects the current base.
 */
package com.belnemex.greencampus.homepage.http.impl;

import com.belnemex.greencampus.framework.http.impl.BaseUrlFactory;

public class MyUrlFactory extends BaseUrlFactory {

	static String getCollectionUrl() {
		// This concatenates with a slash. If the base were B, the result would be
		// B/user!queryUserCollectionList, so the base must not already end in a slash or the path
		// gets two.
		return getInterfaceBaseUrl() + "/user!queryUserCollectionList";
	}

	static String getModifyPersonalInfoUrl() {
		return getInterfaceBaseUrl() + "/user!updateMyInfo";
	}

	static String getQueryHobbyUrl() {
		return getInterfaceBaseUrl() + "/common!getHobbyInfo";
	}

	static String getQueryLoveStateUrl() {
		return getInterfaceBaseUrl() + "/common!getLoveStatus";
	}

	static String getQuerySchoolWithSearchUrl() {
		return getInterfaceBaseUrl() + "/common!getSpecificSchoolInfo";
	}

	static String getQueryNearHotSchoolUrl() {
		return getInterfaceBaseUrl() + "/common!getNearHotSchoolInfo";
	}

	static String getUploadHeadUrl() {
		return getInterfaceBaseUrl() + "/user!uploadImage";
	}

	static String getUserInfoUrl() {
		return getInterfaceBaseUrl() + "/user!getUserInfo";
	}

	static String getRemoveAllCollectionUrl() {
		return getInterfaceBaseUrl() + "/user!removeAllUserCollection";
	}
	static String getAddMyImageUrl() {
		return getInterfaceBaseUrl() + "/user!addMyImages";
	}
	static String getRemoveMyImageUrl() {
		return getInterfaceBaseUrl() + "/user!removeMyImages";
	}
	static String getResetPasswordUrl() {
		// This is the only endpoint under login!; the others sit under user!, common! or comment!.
		return getInterfaceBaseUrl() + "/login!resetPassword";
	}
	static String getBindNumberUrl() {
		return getInterfaceBaseUrl() + "/user!setPhone";
	}
	static String getPhotoAlbumUrl() {
		return getInterfaceBaseUrl() + "/user!getMyPhotoesById";
	}
	static String getOthersPhotoUrl() {
		return getInterfaceBaseUrl() + "/user!getUserPhotoesById";
	}
	static String getFeedbackListUrl() {
		return getInterfaceBaseUrl() + "/comment!queryFeedbackList";
	}
	static String getSendingFeedbackUrl() {
		return getInterfaceBaseUrl() + "/comment!addFeedback";
	}
	static String getRemoveCollectionUrl() {
		return getInterfaceBaseUrl() + "/user!removeUserCollection";
	}

}
