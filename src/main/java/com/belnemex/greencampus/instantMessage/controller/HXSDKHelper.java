/*
 * Base chat helper: one static instance, an application context and notification-settings model
 * set once by onInit, and the chat id and password kept in a preferences file that logout wipes.
 */
package com.belnemex.greencampus.instantMessage.controller;

import android.content.Context;

import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.instantMessage.model.HXSDKModel;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 聊天SDK的助手：唯一实例(构造时登记)、提醒设置、保存的聊天账号和退出。
 */
public abstract class HXSDKHelper {

	private static final String NAME_HX_ACCOUNT = "hxAccount";
	private static final String KEY_HX_ID = "hxId";
	private static final String KEY_HX_PASSWORD = "hxPassword";

	/**
	 * Set by each constructor, so the last helper built is the one that getInstance returns. It is
	 * null before any helper is built.
	 */
	private static HXSDKHelper sInstance;

	protected Context mAppContext;
	private HXSDKModel mModel;

	public HXSDKHelper() {
		sInstance = this;
	}

	public static HXSDKHelper getInstance() {
		return sInstance;
	}

	/**
	 * 在Application.onCreate里调用一次；再次调用什么也不做。
	 */
	public synchronized boolean onInit(Context context) {
		// A second call leaves the existing context and model in place.
		if (mAppContext != null) {
			return false;
		}
		// The application context is kept, so the helper does not hold on to any activity that
		// might be passed in.
		mAppContext = context.getApplicationContext();
		mModel = new HXSDKModel(mAppContext);
		return true;
	}

	public HXSDKModel getModel() {
		return mModel;
	}

	public String getHXId() {
		return PreferenceUtils.getString(mAppContext, NAME_HX_ACCOUNT, KEY_HX_ID, null);
	}

	public void setHXId(String hxId) {
		PreferenceUtils.putString(mAppContext, NAME_HX_ACCOUNT, KEY_HX_ID, hxId);
	}

	public String getPassword() {
		return PreferenceUtils.getString(mAppContext, NAME_HX_ACCOUNT, KEY_HX_PASSWORD, null);
	}

	public void setPassword(String password) {
		PreferenceUtils.putString(mAppContext, NAME_HX_ACCOUNT, KEY_HX_PASSWORD, password);
	}

	/**
	 * 退出聊天服务器并忘掉保存的账号；callback可为null。
	 */
	public void logout(EMCallBack callback) {
		// Both the id and the password are removed before the SDK logout, so the next onInit does
		// not log in again.
		PreferenceUtils.removeAll(mAppContext, NAME_HX_ACCOUNT);
		EMChatManager.getInstance().logout(callback);
	}
}
