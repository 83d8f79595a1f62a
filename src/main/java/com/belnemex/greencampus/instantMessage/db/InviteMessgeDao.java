/*
 * Reads and writes rows of the invite-messages table in the current account's database, copying
 * each column to and from an InviteMessage field.
 */
package com.belnemex.greencampus.instantMessage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belnemex.greencampus.instantMessage.http.data.InviteMessage;
import com.belnemex.greencampus.instantMessage.http.data.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请、同意和入群申请消息，新的在前。
 */
public class InviteMessgeDao {

	/**
	 * Fetched once at construction, so the DAO keeps using the helper of the account that was
	 * stored at that moment.
	 */
	private DbOpenHelper mHelper;

	public InviteMessgeDao(Context context) {
		mHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存并回填id */
	public void saveMessage(InviteMessage message) {
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("groupid", message.getGroupId());
		values.put("groupname", message.getGroupName());
		values.put("reason", message.getReason());
		// The ordinal is stored, which is why getMessagesList can rebuild the status by indexing
		// values().
		values.put("status", message.getStatus().ordinal());
		values.put("time", message.getTime());
		values.put("nick", message.getNickName());
		values.put("logo", message.getLogoPath());
		// insert returns the new row id, or -1 on error, and that value is written back into the
		// message as an int.
		long id = mHelper.getWritableDatabase().insert(DbOpenHelper.TABLE_INVITES, null, values);
		message.setId((int) id);
	}

	public void updateMessage(int msgId, ContentValues values) {
		// Updates the row with this id. The keys in values must be the table's column names, for
		// example "status".
		mHelper.getWritableDatabase().update(DbOpenHelper.TABLE_INVITES, values, "id = ?",
				new String[] { String.valueOf(msgId) });
	}

	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> messages = new ArrayList<InviteMessage>();
		Cursor cursor = mHelper.getReadableDatabase().query(DbOpenHelper.TABLE_INVITES,
				new String[] { "id", "username", "groupid", "groupname", "reason", "status", "time", "nick", "logo" },
				null, null, null, null, "time DESC, id DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage message = new InviteMessage();
				message.setId(cursor.getInt(0));
				message.setFrom(cursor.getString(1));
				message.setGroupId(cursor.getString(2));
				message.setGroupName(cursor.getString(3));
				message.setReason(cursor.getString(4));
				// Indexes values() by the stored ordinal, so the enum order must match what was
				// written.
				message.setStatus(InviteMesageStatus.values()[cursor.getInt(5)]);
				message.setTime(cursor.getLong(6));
				message.setNickName(cursor.getString(7));
				message.setLogoPath(cursor.getString(8));
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	/** 删除某人的全部好友邀请消息(入群申请不动) */
	public void deleteMessage(String from) {
		// The groupid IS NULL condition limits the delete to friend invites and acceptances, so
		// group applications from the same user stay.
		mHelper.getWritableDatabase().delete(DbOpenHelper.TABLE_INVITES, "username = ? AND groupid IS NULL",
				new String[] { from });
	}
}
