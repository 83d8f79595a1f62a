/*
 * Holds one chat contact as plain fields with getters and setters. The unread message count has a
 * setter but no getter, so this class can store that count but cannot read it back.
 */
package com.belnemex.greencampus.instantMessage.http.data;

/**
 * 聊天联系人：用户名(即userId)、昵称、头像、排序用的首字母和未读消息数。
 * 字段不加@Expose，保存的用户资料格式不变。
 */
public class User {

	private String username;
	private String nick;
	private String avatar;
	private String header;
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
