/*
 * Reads and writes three boolean chat alert switches, one PreferenceUtils key each. Every public
 * getter and setter goes through the private get and set helpers. Those helpers fix the preference
 * file name, so all three switches live in one file. The context is kept exactly as it was given.
 */
package com.belnemex.greencampus.instantMessage.model;

import android.content.Context;

import com.belnemex.greencampus.framework.utils.PreferenceUtils;

/**
 * 聊天消息的提醒设置：通知、声音、振动，保存在"pushService"偏好文件里，默认都打开。
 */
public class HXSDKModel {

	private Context mContext;

	public HXSDKModel(Context context) {
		mContext = context;
	}

	public boolean getSettingMsgNotification() {
		return get(PreferenceUtils.KEY_MESSAGE_REMIND);
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		set(PreferenceUtils.KEY_MESSAGE_REMIND, paramBoolean);
	}

	public boolean getSettingMsgSound() {
		return get(PreferenceUtils.KEY_MESSAGE_VOICE);
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		set(PreferenceUtils.KEY_MESSAGE_VOICE, paramBoolean);
	}

	public boolean getSettingMsgVibrate() {
		return get(PreferenceUtils.KEY_MESSAGE_VIBRATE);
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		set(PreferenceUtils.KEY_MESSAGE_VIBRATE, paramBoolean);
	}

	private boolean get(String name) {
		// The true default here is what makes a switch that was never set read as on.
		return PreferenceUtils.getBoolean(mContext, PreferenceUtils.NAME_PUSH, name, true);
	}

	private void set(String name, boolean value) {
		PreferenceUtils.putBoolean(mContext, PreferenceUtils.NAME_PUSH, name, value);
	}
}
