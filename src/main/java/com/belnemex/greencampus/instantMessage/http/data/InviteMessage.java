/*
 * Plain holder for one invite row. The DAO copies each field to and from a table column, and
 * stores the status as the enum's ordinal.
 */
package com.belnemex.greencampus.instantMessage.http.data;

/**
 * 一条好友邀请/同意或入群申请，存于InviteMessgeDao的表里。
 */
public class InviteMessage {

	/**
	 * Filled in from the row id returned by insert in saveMessage, and read back by
	 * getMessagesList.
	 */
	private int id;
	private String from;
	/**
	 * Milliseconds from System.currentTimeMillis when saved. It is the primary sort key, newest
	 * first.
	 */
	private long time;
	private String reason;
	private InviteMesageStatus status;
	/**
	 * Friend invites leave this null, and deleteMessage relies on that to remove only friend rows.
	 */
	private String groupId;
	private String groupName;
	/**
	 * Set to the sender id when the server lookup has no nickname.
	 */
	private String nickName;
	private String logoPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	/**
	 * 存的是ordinal，顺序不能改。
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 对方同意了我的邀请 */
		BEAGREED,
		/** 被申请入群 */
		BEAPPLYED,
		/** 我同意了 */
		AGREED,
		/** 我拒绝了 */
		REFUSED
	}
}
