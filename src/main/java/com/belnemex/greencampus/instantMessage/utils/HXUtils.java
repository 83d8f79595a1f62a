/*
 * Checks whether a user is a chat contact by looking the id up in the contact map held by the
 * application object. A null userId gives false without touching the map.
 */
package com.belnemex.greencampus.instantMessage.utils;

import android.content.Context;

import com.belnemex.greencampus.framework.CustomApplication;

public class HXUtils {

	/** 是否在聊天联系人里 */
	public static boolean isMyFriend(Context context, String userId) {
		CustomApplication application = (CustomApplication) context.getApplicationContext();
		return userId != null && application.getContactList().containsKey(userId);
	}
}
